/*
 * Lazily created singleton that records whether WXAPIFactory can be loaded and forwards WeiXin
 * login results to the stored callback.
 */
package app.login.thirdparty;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.login.auto.LoginResultListener;

import app.sdk.util.Logger;

public class WeiXinLoginManager {

    public static WeiXinLoginManager instance;
    public boolean initialized = false;

    public IWXAPI api;
    public LoginCallback callback;

    public WeiXinLoginManager() {
        Class cls = null;
        try{
            // Only the presence of the class is checked; any exception leaves initialized false.
            cls = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
        } catch (Exception e){}
        if (cls != null){
            initialized = true;
            Logger.info("WeiXinLoginManager_isInitSuccess:"+initialized);
        }
    }

    public static synchronized WeiXinLoginManager getInstance() {
        if (null == instance) {
            instance = new WeiXinLoginManager();
        }
        return instance;
    }

    /**
     * Does nothing while callback is null; otherwise it casts callback to LoginResultListener and
     * passes the result and id with an empty third argument and the type "WeiXin".
     */
    public void notifyResult(Boolean result, String wxid) {
        if (this.callback != null) {
            ((LoginResultListener) this.callback).onResult(result, wxid, "", "WeiXin");
        }
    }

}
