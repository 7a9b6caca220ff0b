/*
 * Robolectric tests that drive MainActivity's JsBridge with JSON action messages and check what
 * comes back to the game page, which report lines and traces a report reaches, and the full
 * payment path. A pay message opens PayActivity, a channel button opens PayWebActivity at the
 * server's pay URL, and that page hands the pay-app link to the system. Its PayJsBridge callback,
 * a load error or a missing pay app then decides the PayResult posted back. The helpers chain in
 * that order (loggedIn, payPage, payInApp), and pageGot reads the reply from the last URL that
 * main.webView loaded.
 */
package com.dorratia.h5;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.htsd.sdk.login.LoginActivity;
import com.htsd.sdk.pay.PayActivity;
import com.htsd.sdk.pay.PayWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.sdk.util.SharedPrefs;
import pay.query.PayJsBridge;
import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game page's JsToClient calls, and payment through the pay page.
 */
public class PayTest extends AppTestBase {

    /**
     * Pay request sent by the game page; amount 600 is shown by PayActivity as 6.00, so the amount
     * is in hundredths.
     */
    private static final String PAY = "{\"action\":\"pay\",\"param\":{\"playerId\":\"p1\",\"roleLevel\":3,"
            + "\"roleName\":\"Ann\",\"roleId\":\"R1\",\"productId\":\"gold60\",\"productName\":\"60 gold\","
            + "\"amount\":600,\"ext\":\"x\",\"time\":17,\"gameOrderNo\":\"G1\",\"sign\":\"s\"}}";

    @Test
    public void loginActionPostsLoginResultToThePage() throws Exception {
        agreePrivacy();
        MainActivity main = startMain();
        // The login action only opens the login screen; the reply is posted after touristLogin
        // finishes, so it must be read after that call.
        main.new JsBridge().call("{\"action\":\"login\",\"param\":{}}");
        touristLogin(main);
        JSONObject result = pageGot(main);
        assertEquals("loginResult", result.getString("action"));
        JSONObject param = result.getJSONObject("param");
        assertEquals(1, param.getInt("code"));
        // The playerId reported to the page must match the open id stored in SharedPrefs under
        // dorratia_open_id by the login.
        assertEquals(SharedPrefs.getInstance(main).getValue("dorratia_open_id", ""), param.getString("playerId"));
        assertTrue(param.getInt("timestamp") > 0);
        assertEquals(32, param.getString("sign").length());
        assertTrue(param.has("age"));
    }

    @Test
    public void reportActionsReachReportEvent() {
        agreePrivacy();
        MainActivity main = startMain();
        MainActivity.JsBridge bridge = main.new JsBridge();
        bridge.call("{\"action\":\"report\",\"param\":{\"reportType\":2,\"roleId\":\"R7\"}}");
        settle();
        String traces = SdkServer.traces().toString();
        // reportType 2 must send an onCreateRole trace carrying the role id; [^,]* keeps type and
        // playId in one comma-free stretch so two traces cannot combine, and \b stops R70 from
        // matching R7.
        assertTrue(traces, traces.matches(".*GET /trace/ocean\\?type=onCreateRole[^,]*&playId=R7\\b.*"));
        assertReported(bridge, "report", "\"reportType\":3,\"roleId\":\"R7\"", "ReyunAnalytics onRoleLogin");
        assertReported(bridge, "gameEventReport", "\"eventName\":\"CreateRoleValid\"", "ToutiaoAnalyticsonEventCreateGameRole");
        assertReported(bridge, "gameEventReport", "\"eventName\":\"gameExit\"", "ToutiaoAnalyticsexit");
    }

    @Test
    public void malformedCallsAreIgnored() {
        agreePrivacy();
        MainActivity main = startMain();
        // Taking the login screen's start here means any activity started by the malformed calls
        // below would show up as the next started one.
        next(main, LoginActivity.class);
        String page = shadowOf(main.webView).getLastLoadedUrl();
        // The first message is cut-off JSON and the second has no param; neither may start an
        // activity or post anything to the page.
        main.new JsBridge().call("{\"action\":\"login\"");
        main.new JsBridge().call("{\"action\":\"pay\"}");
        settle();
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
        assertEquals(page, shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void payThroughWeChatAndThroughAlipay() throws Exception {
        MainActivity main = loggedIn();
        PayWebActivity page = payPage(main, "wxPayBtn", "wxpay");
        payInApp(page, "weixin://wap/pay?prepayid=wx1");
        assertEquals(1, pageGot(main).getJSONObject("param").getInt("code"));
        assertTrue(page.isFinishing());

        // Limiting the pay switches to alipay makes payPage expect the WeChat button to be hidden.
        SdkServer.setPaySwitchs("alipay");
        page = payPage(main, "aliPayBtn", "alipay");
        payInApp(page, "alipays://platformapi/startApp?appId=20000067");
        // The whole reply is compared, so PayResult must carry only the code.
        assertEquals("{\"action\":\"PayResult\",\"param\":{\"code\":1}}", pageGot(main).toString());
    }

    @Test
    public void failedPageLoadOrMissingPayAppEndsInPayResultZero() throws Exception {
        MainActivity main = loggedIn();
        PayWebActivity page = payPage(main, "wxPayBtn", "wxpay");
        WebView web = webView(page);
        // A load error on the pay page (code -2, host lookup) must post PayResult 0 and close the
        // page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "dns", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, pageGot(main).getJSONObject("param").getInt("code"));
        assertTrue(page.isFinishing());

        // Resets the game page's last URL so the pageGot below reads a new reply, not the 0 left
        // by the load error.
        main.webView.loadUrl("about:blank");
        page = payPage(main, "wxPayBtn", "wxpay");
        web = webView(page);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, which
        // imitates a device without WeChat.
        shadowOf(page.getApplication()).checkActivities(true);
        // The link is still consumed (true); the page shows the no-pay-app toast, posts code 0 and
        // finishes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx2"));
        assertEquals("未安装对应的支付应用", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pageGot(main).getJSONObject("param").getInt("code"));
        assertTrue(page.isFinishing());
    }

    /**
     * Agrees to privacy, opens the game page and finishes a tourist login, leaving login's start
     * already consumed.
     */
    private static MainActivity loggedIn() {
        agreePrivacy();
        MainActivity main = startMain();
        touristLogin(main);
        return main;
    }

    private static void touristLogin(MainActivity main) {
        // Presses the one-key button, ticks regCb and enters the game; login finishing shows the
        // login went through.
        LoginActivity login = next(main, LoginActivity.class);
        click(login.getWindow().getDecorView(), "oneKeyBtn");
        click(login.getWindow().getDecorView(), "regCb");
        click(login.getWindow().getDecorView(), "togameBt");
        assertTrue(login.isFinishing());
    }

    /** The game page asks to pay, the player picks a channel; returns the opened pay page. */
    private static PayWebActivity payPage(MainActivity main, String button, String channel) {
        main.new JsBridge().call(PAY);
        PayActivity pay = next(main, PayActivity.class);
        assertEquals("60 gold", ((TextView) view(pay, "productTv")).getText().toString());
        assertEquals("金额：6.00元", ((TextView) view(pay, "amountTv")).getText().toString());
        // The WeChat button must be hidden when the server allows only alipay and visible
        // otherwise.
        assertEquals(channel.equals("alipay") ? ViewGroup.GONE : ViewGroup.VISIBLE, view(pay, "wxPayBtn").getVisibility());
        click(pay.getWindow().getDecorView(), button);
        assertTrue(pay.isFinishing());
        PayWebActivity page = next(pay, PayWebActivity.class);
        // The pay page opens at the server's pay URL with the order number the server issued last
        // and the chosen channel.
        assertEquals("https://pay.example/pay?orderNo=" + SdkServer.lastOrderNo() + "&channel=" + channel,
                shadowOf(webView(page)).getLastLoadedUrl());
        return page;
    }

    /** The pay page's link goes to the system's pay app; then the page reports success. */
    private static void payInApp(PayWebActivity page, String link) {
        WebView web = webView(page);
        // true means the pay page does not load the link itself but starts an ACTION_VIEW intent
        // on it, asserted below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
        ((PayJsBridge) shadowOf(web).getJavascriptInterface("PayJsBridge")).callback("1", "ok");
        settle();
    }

    private static WebView webView(Activity activity) {
        // The web view is taken as the first child of the content root, so each page must set it
        // as its content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The message last posted to the game page through JsCallbackRunnable. */
    private static JSONObject pageGot(MainActivity main) throws Exception {
        String url = shadowOf(main.webView).getLastLoadedUrl();
        String prefix = "javascript:H0305.prototype.ClientToJs('";
        // Replies are posted as javascript:H0305.prototype.ClientToJs('<json>'); the JSON is the
        // text between the prefix and the last two characters.
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        return new JSONObject(url.substring(prefix.length(), url.length() - 2));
    }

    /** The call logs the given line of SdkManager.reportEvent. */
    private static void assertReported(MainActivity.JsBridge bridge, String action, String param, String line) {
        ShadowLog.clear();
        bridge.call("{\"action\":\"" + action + "\",\"param\":{" + param + "}}");
        // Exact match on a message logged under HTSDK after clearing, so only this call's log
        // lines count.
        assertTrue(line, ShadowLog.getLogsForTag("HTSDK").stream().anyMatch(item -> line.equals(item.msg)));
    }
}
