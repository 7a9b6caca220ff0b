/*
 * On any broadcast, ignoring the Intent, registers the configured WeiXin app id with the manager's
 * api, which must already be set or the call throws NullPointerException.
 */
package app.login.thirdparty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sdk.core.config.ThirdPartyConfig;

public class WeiXinRegisterReceiver extends BroadcastReceiver {
    public final WeiXinLoginManager manager;

    public WeiXinRegisterReceiver(WeiXinLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        manager.api.registerApp(ThirdPartyConfig.weixinAppId);
    }
}
