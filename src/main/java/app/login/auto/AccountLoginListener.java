/*
 * Handles the server reply to an account-and-password login started from LoginMainView's login
 * button, which passes in the view plus the exact account and password it posted. Every outcome
 * first closes the view's loading dialog. A reply with code 0 is copied into a LoginResult,
 * written to shared preferences and to saveLoginInfo, reported to analytics, and then routed by
 * age, bindType and needsVerify to the security check, the game, or a bind or verify dialog.
 * Anything else ends in a toast.
 */
package app.login.auto;

import app.sdk.LoginResult;
import analytics.AnalyticsManager;
import app.common.view.BaseDialog;
import app.sdk.common.SdkUtils;
import app.sdk.helper.ToastUtils;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.login.model.LoginResponse;
import app.login.util.StringUtils;
import app.sdk.util.Logger;
import app.sdk.util.SharedPrefs;

/** 账户登录监听器 处理账户登录请求的响应 */
public class AccountLoginListener implements HttpCallback {

    /** 引用主登录视图 */
    public final LoginMainView loginView;
    /** 登录账号 */
    public final String accountName;
    /** 登录密码 */
    public final String password;

    /**
     * 构造函数
     * @param loginView 主登录视图引用
     * @param accountName 登录账号
     * @param password 登录密码
     */
    public AccountLoginListener(LoginMainView loginView, String accountName, String password) {
        // The view is kept so the callbacks can reach its activity and the loading dialog it shows
        // after posting.
        this.loginView = loginView;
        // Account and password are the raw inputs the request carried; they are stored locally on
        // success because the reply is never read for them.
        this.accountName = accountName;
        this.password = password;
    }

    /**
     * Parses the body into LoginResponse; a null parse or a nonzero code counts as failure.
     */
    @Override
    public void onSuccess(HttpResponse response) {
        // 关闭加载对话框
        SdkUtils.dismissDialog(loginView.loadingDialog);
        
        // 解析登录响应
        LoginResponse loginResponse = StringUtils.fromJson(LoginResponse.class, response.body.toString());
        
        // 处理登录结果
        if (loginResponse != null && loginResponse.code == 0) {
            // 创建登录结果对象
            LoginResult loginResult = new LoginResult();
            // LoginResult gets only openId as playerId, timestamp, sign and age; the tokens go to
            // storage below.
            loginResult.playerId = loginResponse.openId;
            loginResult.timestamp = loginResponse.timestamp;
            loginResult.sign = loginResponse.sign;
            loginResult.age = loginResponse.age;
            
            // 保存登录信息
            SharedPrefs.getInstance(loginView.activity).putValue("dorratia_account_name", accountName);
            // The same values go to shared preferences under fixed keys and, just below, in full
            // through saveLoginInfo with login type 1.
            SharedPrefs.getInstance(loginView.activity).putValue("dorratia_open_id", loginResponse.openId);
            SharedPrefs.getInstance(loginView.activity).putValue("htsd_gl_last_login_type", 1);
            SharedPrefs.getInstance(loginView.activity).putValue("dorratia_token", loginResponse.token);
            SharedPrefs.getInstance(loginView.activity).putValue("dorratia_refresh_token", loginResponse.refreshToken);
            
            // 保存完整登录信息
            StringUtils.saveLoginInfo(loginView.activity, loginResponse.openId, accountName, password, 
                1, loginResponse.token, loginResponse.refreshToken, loginResponse.age, 
                loginResponse.sign, loginResponse.timestamp);
            
            // 记录登录分析数据
            AnalyticsManager.getInstance().onLogin(loginView.activity);
            
            // 处理账号验证流程
            if (loginResponse.age > 0 || loginResponse.bindType == -1) {
                // Routing example: age 18, bindType 1, needsVerify 0 opens SecurityCheckView; age
                // 18, bindType 0 goes straight to onLoginSuccess; age 0, bindType -1 also reaches
                // onLoginSuccess because the outer test passes on bindType alone.
                if (loginResponse.bindType == 1 && loginResponse.age > 0 && loginResponse.needsVerify == 0) {
                    // 显示安全检查界面
                    SecurityCheckView securityCheckView = new SecurityCheckView(loginView.activity);
                    loginView.activity.replaceView(securityCheckView);
                } else {
                    // 直接进入游戏
                    loginView.activity.onLoginSuccess(loginResult);
                }
            } else {
                // 显示账号绑定/验证界面
                BaseDialog dialog;
                // Reached only with age 0 or less and bindType not -1: bindType 0 opens
                // BindAccountView, and any other value, such as 2, opens VerifyAccountView.
                if (loginResponse.bindType == 0) {
                    dialog = new BindAccountView(loginView.activity, loginResult);
                } else {
                    dialog = new VerifyAccountView(loginView.activity, loginResult, true);
                }
                loginView.activity.replaceView(dialog);
            }
        } else {
            // 登录失败处理
            Logger.info("LoginMainView_sdk login fail");
            // A parsed reply with a nonzero code shows its own message; a body that did not parse
            // shows the localized fail text.
            ToastUtils.show(loginView.activity, 
                loginResponse != null ? loginResponse.message : StringUtils.getString(loginView.activity, "htsd_login_fail"));
        }
    }

    /**
     * Transport failure: there is no reply to read, so only the generic fail string is shown after
     * the dialog closes.
     */
    @Override
    public void onFailure(HttpRequest request, Exception exception) {
        // 记录错误日志
        Logger.info("LoginMainView_sdk login error");
        // 关闭加载对话框
        SdkUtils.dismissDialog(loginView.loadingDialog);
        // 显示错误信息
        ToastUtils.show(loginView.activity, StringUtils.getString(loginView.activity, "htsd_login_fail"));
    }
}
