/*
 * Receives WeChat's reply through the Open SDK's handleIntent, which calls onReq or onResp. A
 * successful sign-in code is sent in a GET to WeChat's access-token service, and
 * WeiXinEntryCallback handles the answer. Every other reply reports failure to WeiXinLoginManager
 * and closes the screen.
 */
package com.htsd.sdk.login.thirdlogin;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.login.thirdparty.WeiXinEntryCallback;
import app.login.thirdparty.WeiXinLoginManager;
import app.sdk.core.config.ThirdPartyConfig;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpTask;
import app.sdk.net.NetExecutor;
import app.sdk.util.AppInfoUtils;

/**
 * Takes WeChat's sign-in answer and trades its code for the user's openid.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiXinLoginManager manager = WeiXinLoginManager.getInstance();
        // When the manager has no api yet, one is created with the configured app id before the
        // intent is handled.
        if (manager.api == null) {
            manager.api = WXAPIFactory.createWXAPI(this, ThirdPartyConfig.weixinAppId, false);
        }
        manager.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or denied reply, or one that is not an auth response, fails with an empty
        // message.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            WeiXinLoginManager.getInstance().notifyResult(false, "");
            finish();
            return;
        }
        // getMetaDataString returns null for a missing WEIXIN_SECRET entry, and concatenation puts
        // the text null into the URL.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + ThirdPartyConfig.weixinAppId
                + "&secret=" + AppInfoUtils.getMetaDataString(this, "WEIXIN_SECRET")
                + "&code=" + ((SendAuth.Resp) resp).code + "&grant_type=authorization_code";
        // The null body makes HttpTask send a GET; this method does not finish the activity.
        NetExecutor.executor.execute(new HttpTask(new HttpRequest(url), null, new WeiXinEntryCallback(this)));
    }
}
