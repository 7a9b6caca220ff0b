/*
 * Handles the reply to the guest-creation request sent by LoginMainView's one-key button. It
 * closes the view's loading dialog and parses the body as a LoginResponse. On code 0 it pushes a
 * OneKeyLoginView holding that response so the user sees the new credentials before entering;
 * other outcomes end in a toast.
 */
package app.login.auto;

import app.sdk.common.SdkUtils;
import app.sdk.helper.ToastUtils;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.login.model.LoginResponse;
import app.login.util.StringUtils;
import app.sdk.util.Logger;

/** 快速登录响应监听器 */
public class FastLoginListener implements HttpCallback {

    /**
     * Kept so the callbacks can reach the view's activity and the loading dialog shown after
     * posting.
     */
    public final LoginMainView loginView; // 持有LoginMainView引用

    public FastLoginListener(LoginMainView loginView) {
        this.loginView = loginView;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        // 关闭加载对话框
        SdkUtils.dismissDialog(loginView.loadingDialog);
        
        // 解析响应JSON
        LoginResponse loginInfo = StringUtils.fromJson(LoginResponse.class, response.body.toString());
        
        // 记录日志（响应内容含账号密码和令牌，不写入日志）
        Logger.info("LoginMainView_sdk fast login response");
        
        // 处理登录结果
        if (loginInfo != null && loginInfo.code == 0) {
            // 登录成功
            Logger.info("LoginMainView_sdk fast login success");
            // 显示一键登录界面
            OneKeyLoginView oneKeyLoginView = new OneKeyLoginView(loginView.activity, loginInfo);
            // Nothing is saved here; the response is handed on and stored only when the user
            // confirms in OneKeyLoginView.
            loginView.activity.pushView(oneKeyLoginView);
        } else {
            // 登录失败
            Logger.info("LoginMainView_sdk fast login fail");
            // The server message is shown when the body parsed; otherwise the localized fail text
            // is shown.
            ToastUtils.show(loginView.activity, 
                loginInfo != null ? loginInfo.message : StringUtils.getString(loginView.activity, "htsd_login_fail"));
        }
    }

    /**
     * Network error: the loading dialog is closed and only the generic fail string is shown.
     */
    @Override
    public void onFailure(HttpRequest request, Exception e) {
        // 记录错误日志
        Logger.info("LoginMainView_sdk fast login error");
        // 关闭加载对话框
        SdkUtils.dismissDialog(loginView.loadingDialog);
        // 显示错误信息
        ToastUtils.show(loginView.activity, StringUtils.getString(loginView.activity, "htsd_login_fail"));
    }
}
