/*
 * Robolectric tests for QQ and WeChat sign-in from the login screen that opens once privacy is
 * agreed. QQ is answered by feeding a result intent back to the activity-for-result that the QQ
 * button starts. WeChat is answered by sending a SendAuth response through MMessageActV2 as if
 * from WeChat's package, then building the WXEntryActivity it is delivered to. Success must close
 * login and load the game URL with the prefixed third-party id as phone. Failure must show
 * htsd_login_fail and keep login open.
 */
package com.dorratia.h5;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.htsd.sdk.login.LoginActivity;
import com.htsd.sdk.login.thirdlogin.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QQ and WeChat sign-in from the login screen, each answer given as that app would give it.
 */
public class ThirdPartyLoginTest extends AppTestBase {

    /**
     * Set up again before each test by openLogin.
     */
    private MainActivity main;
    private LoginActivity login;

    @Before
    public void openLogin() {
        agreePrivacy();
        main = startMain();
        login = next(main, LoginActivity.class);
    }

    @Test
    public void qqAnswerSignsInAndOpensGame() {
        Intent request = pressQQ();
        // The value under the long key is the id that must come back as qq_QQ0PENID42; ret 0 marks
        // an answer without error.
        Intent answer = new Intent().putExtra("key_response",
                "{\"ret\":0,\"B9BCE3BEFC51D476A41B1A59D8FBF7BA\":\"QQ0PENID42\",\"access_token\":\"t\"}");
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, answer);
        settle();
        assertInGame("qq_QQ0PENID42");
    }

    @Test
    public void qqCancelShowsLoginFail() {
        // A cancelled QQ screen returns no data at all, which must end in the login-fail toast.
        shadowOf(login).receiveResult(pressQQ(), Activity.RESULT_CANCELED, null);
        settle();
        assertLoginFail();
    }

    @Test
    public void weixinAnswerThroughEntryActivitySignsInAndOpensGame() {
        // SdkServer issues a code for this id, so the token exchange succeeds and the account
        // becomes WeiXin_oWx_user_1.
        WXEntryActivity entry = answerWeixin(SdkServer.weixinCode("oWx_user_1"));
        assertInGame("WeiXin_oWx_user_1");
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weixinCodeRefusedByTokenEndpointShowsLoginFail() {
        // A code SdkServer never issued makes the exchange fail; the entry activity must still
        // close.
        WXEntryActivity entry = answerWeixin("wx_not_issued");
        assertLoginFail();
        assertTrue(entry.isFinishing());
        // The game page loaded no URL at all, so the failed sign-in did not open the game.
        assertEquals(null, shadowOf(main.webView).getLastLoadedUrl());
    }

    private Intent pressQQ() {
        View button = view(login, "qqLoginBtn");
        assertEquals(View.VISIBLE, button.getVisibility());
        click(login.getWindow().getDecorView(), "qqLoginBtn");
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The QQ request must carry this request code and appId, and its intent is what the answer
        // is matched against.
        assertEquals(11101, started.requestCode);
        assertEquals("101900001", started.intent.getStringExtra("appId"));
        return started.intent;
    }

    /** Presses the WeChat button, then lets WeChat answer the SendAuth request with the given code. */
    private WXEntryActivity answerWeixin(String code) {
        View button = view(login, "wxLoginBtn");
        assertEquals(View.VISIBLE, button.getVisibility());
        click(login.getWindow().getDecorView(), "wxLoginBtn");

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "htsd_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.shzl.qm";
        args.content = "weixin://sendresp?appid=wx5f1c2d3e4a6b7c80";
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        // Wrapping the app so its package reads as WeChat's makes MMessageActV2 send the message
        // as WeChat would.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        Intent delivered = shadowOf(app).getNextStartedActivity();
        // WeChat delivers to <package>.wxapi.WXEntryActivity; the manifest must alias that name to
        // the SDK's WXEntryActivity, checked through targetActivity.
        assertEquals("com.shzl.qm.wxapi.WXEntryActivity", delivered.getComponent().getClassName());
        assertEquals(WXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(delivered, 0).activityInfo.targetActivity);
        // setup runs the entry activity through create, start and resume so it handles the
        // delivered response.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get();
        settle();
        return entry;
    }

    /** The third-party id reaches the server and the game opens as after account login. */
    private void assertInGame(String accountName) {
        assertTrue(login.isFinishing());
        String url = shadowOf(main.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://game.example/index.html?playerId="));
        // The & on both sides of the phone value makes sure the whole account name matches, not
        // just a prefix of it.
        assertTrue(url, url.contains("&sign=") && url.contains("&phone=" + accountName + "&"));
    }

    private void assertLoginFail() {
        // The fail message is looked up by name in the com.shzl.qm package, so the toast text
        // follows that resource.
        assertEquals(login.getString(login.getResources().getIdentifier("htsd_login_fail", "string", "com.shzl.qm")),
                ShadowToast.getTextOfLatestToast());
        // Login stays open after a failure so the player can try again.
        assertFalse(login.isFinishing());
    }
}
