/*
 * Wires the QQ and WeChat buttons of a LoginMainView. The constructor registers this object as the
 * callback of both login manager singletons and hides any button whose SDK did not initialise. A
 * click starts that provider's sign-in, and onResult later posts the returned id to the thirdLogin
 * endpoint, handing the answer to AccountLoginListener as the other login views do. Each manager
 * holds only one callback, so the most recently built listener receives every result.
 */
package app.login.auto;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import app.login.thirdparty.LoginCallback;
import app.login.thirdparty.QQLoginManager;
import app.login.thirdparty.WeiXinLoginManager;
import app.login.thirdparty.WeiXinRegisterReceiver;
import app.login.util.StringUtils;
import app.sdk.common.SdkUtils;
import app.sdk.core.config.ThirdPartyConfig;
import app.sdk.helper.NetworkHelper;
import app.sdk.helper.ToastUtils;

/**
 * QQ and WeChat sign-in on the login view: starts the SDK's login and signs the third-party id in
 * to the SDK server, which then goes on like account login.
 */
public class LoginResultListener implements LoginCallback, View.OnClickListener {
    public final LoginMainView loginView;

    public LoginResultListener(LoginMainView loginView) {
        this.loginView = loginView;
        QQLoginManager.getInstance().callback = this;
        WeiXinLoginManager.getInstance().callback = this;
        // Hidden buttons still get the listener, but a GONE view receives no clicks.
        showButton("qqLoginBtn", QQLoginManager.getInstance().isInitSuccess);
        showButton("wxLoginBtn", WeiXinLoginManager.getInstance().initialized);
    }

    private void showButton(String id, boolean available) {
        View button = loginView.findViewById(StringUtils.getIdRes(loginView.activity, id));
        button.setVisibility(available ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click that is not on the QQ button is treated as WeChat, since only these two
        // buttons are wired to this listener.
        if (view.getId() == StringUtils.getIdRes(loginView.activity, "qqLoginBtn")) {
            QQLoginManager manager = QQLoginManager.getInstance();
            QQLoginManager.tencent = d.i.d.e_2.a(ThirdPartyConfig.qqAppId, loginView.activity);
            manager.listener = manager.new QQListener();
            QQLoginManager.tencent.b(loginView.activity, "all", manager.listener);
            // Returning here keeps the WeChat setup below from also running.
            return;
        }
        WeiXinLoginManager manager = WeiXinLoginManager.getInstance();
        // A new API object is created and registered on every click, replacing the manager's
        // previous one.
        manager.api = WXAPIFactory.createWXAPI(loginView.activity, ThirdPartyConfig.weixinAppId, false);
        manager.api.registerApp(ThirdPartyConfig.weixinAppId);
        // Each click registers another receiver for WeChat's refresh broadcast, tied to this
        // manager.
        loginView.activity.registerReceiver(new WeiXinRegisterReceiver(manager),
                new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP), Context.RECEIVER_EXPORTED);
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = "htsd_login";
        manager.api.sendReq(request);
    }

    public void onResult(Boolean success, String openId, String token, String type) {
        // success must not be null because it is unboxed here; a failure only shows a toast and
        // sends nothing.
        if (!success) {
            ToastUtils.show(loginView.activity, StringUtils.getString(loginView.activity, "htsd_login_fail"));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("openId", openId);
            params.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkHelper.getInstance(loginView.activity).addCommonParams(params);
        // Provider and id are combined as the account key, e.g. type "qq" with openId "abc" gives
        // "qq_abc", and the password is empty.
        SdkUtils.postJson(loginView.activity, "https://sdk-api.example/login/thirdLogin", null, params.toString(),
                new AccountLoginListener(loginView, type + "_" + openId, ""));
        loginView.loadingDialog = SdkUtils.showLoadingDialog(loginView.activity);
    }
}
