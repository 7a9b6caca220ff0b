/*
 * Lazily built singleton that records whether class d.i.d.e_2 can be loaded, and that turns
 * replies delivered to QQListener into LoginResultListener.onResult calls tagged "qq".
 */
package app.login.thirdparty;

import app.login.auto.LoginResultListener;

import app.sdk.util.Logger;

import org.json.JSONObject;

public class QQLoginManager {
    public static QQLoginManager instance;
    public  static d.i.d.e_2 tencent;
    public QQListener listener;
    /**
     * Must also implement LoginResultListener, because every QQListener path casts it to that
     * type; while it is null, results are only logged.
     */
    public LoginCallback callback;
    public boolean isInitSuccess = false;
    /**
     * Class.forName only tests whether the class is present; any exception leaves isInitSuccess
     * false instead of failing construction.
     */
    public QQLoginManager() {
        Class qqClass = null;
        try{
            qqClass = Class.forName("d.i.d.e_2");
        } catch (Exception e){}
        if (qqClass != null){
            isInitSuccess = true;
            Logger.info("QQLoginManager_isInitSuccess:"+isInitSuccess);
        }
    }

    public static synchronized QQLoginManager getInstance() {
        if (instance == null) {
            instance = new QQLoginManager();
        }
        return instance;
    }

    /**
     * 登录QQ
     */
    public class QQListener extends d.i.d.b_2 {
        @Override
        public void c(Object response) {
            // A null or empty JSON reply returns after logging without calling the callback,
            // unlike b and a, which report failure to it.
            if (null == response) {
                Logger.info("QQLoginManager_ qq login 返回为空登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Logger.info("QQLoginManager_ qq login 返回为空登录失败");
                return;
            }
            Logger.info("QQLoginManager_ qq login 登录成功");
            if (callback!=null) {
                // optString returns "" when the key is missing, so success can be reported with an
                // empty openId.
                String openId = jsonResponse.optString("B9BCE3BEFC51D476A41B1A59D8FBF7BA");
                ((LoginResultListener) callback).onResult(true, openId, "", "qq");
            }
        }

        @Override
        public void b(d.i.d.f_2 uiError) {
            Logger.info("QQLoginManager_ qq login onError:" + uiError.c);
            if (callback!=null) {
                ((LoginResultListener) callback).onResult(false, "", "", "qq");
            }
        }

        @Override
        public void a() {
            Logger.info("QQLoginManager_ qq login onCancel");
            if (callback!=null) {
                ((LoginResultListener) callback).onResult(false, "", "", "qq");
            }
        }
    }

}
