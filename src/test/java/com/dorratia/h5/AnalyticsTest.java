/*
 * Checks that the analytics trackers start after privacy consent and that register, login, role,
 * exit and purchase events reach each of them. Each tracker's output is read from Robolectric's
 * ShadowLog by tag, and server-side traces come from SdkServer.traces(). Tests drive the real
 * screens through the AppTestBase helpers, and enterGame runs the first-run tourist path so a
 * player id is stored before events are checked. Every expectation goes through logged, which
 * joins all messages of one tag and requires each given fragment as a substring, so the order of
 * events is not checked.
 */
package com.dorratia.h5;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.htsd.sdk.login.LoginActivity;
import com.htsd.sdk.pay.PayActivity;
import com.htsd.sdk.pay.PayWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import analytics.GdtAnalytics;
import analytics.KsAnalytics;
import analytics.ReyunAnalytics;
import analytics.ToutiaoAnalytics;
import app.device.DeviceInfo;
import app.sdk.util.SharedPrefs;
import pay.query.PayJsBridge;
import pay.query.PayQueryThread;
import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Analytics init, and each event reaching the stand-in SDKs' logs and the trace endpoint. */
public class AnalyticsTest extends AppTestBase {

    @Test
    public void initStartsEachTrackerWithAnIdAndPauseResumeReachThem() {
        // Consent is stored before the start so MainActivity skips the dialog and starts the
        // trackers at once.
        agreePrivacy();
        var main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The order is the one flags builds: ToutiaoAnalytics, ReyunAnalytics, GdtAnalytics,
        // KsAnalytics.
        assertEquals("true true true true", flags());
        logged("AppLog", "config appId=210001");
        logged("TrackingIO", "Initial sdk successful!");
        logged("GDTAction", "init userActionId=1110001");
        logged("TurboAgent", "init appId=51001");
        logged("trace", "POST /trace/ocean {\"app_id\":\"1001\",\"trace_type\":\"active\"");
        // The init lines are cleared so the next checks see only what pause and resume logged.
        ShadowLog.clear();
        main.pause().resume();
        logged("AppLog", "page end", "page start com.dorratia.h5.MainActivity");
        logged("GDTAction", "logAction START_APP");
        logged("TurboAgent", "onPagePause", "onPageResume");
        // resetApp nulls the tracker singletons, so the next start builds them again from the
        // manifest values changed below.
        resetApp();
        // This is the installed package's own meta-data, changed in place. With the Toutiao id
        // removed and the Ks id set to "-1", those two trackers must stay off while the other two
        // still start.
        var meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.shzl.qm").applicationInfo.metaData;
        meta.remove("HTSD_TOUTIAO_APP_ID");
        meta.putString("HTSD_KS_APP_ID", "-1");
        startMain();
        assertEquals("false true true false", flags());
        // After resetApp cleared the server, the second start still sends exactly one trace even
        // with two trackers disabled.
        assertEquals(1, SdkServer.traces().size());
    }

    @Test
    public void touristEntryReportsRegisterAndLoginThenAutoLoginTheUserId() {
        // One-key tourist entry is a registration, so both the register and the login events fire
        // for the new player id.
        enterGame();
        String id = playerId();
        logged("AppLog", "onEvent register {\"method\":\"phone\",\"is_success\":\"yes\"}", "create_gamerole {\"gamerole_id\":\"" + id);
        logged("TrackingIO", "send register", "\"who\":\"" + id);
        logged("GDTAction", "onRegister method=Mobile", "onLogin method=Mobile");
        logged("TurboAgent", "onRegister");
        logged("trace", "app_id=1001&trace_type=register&", "&player_id=" + id + "&");
        // The second start shows the saved account. Idling one second lets the delayed auto login
        // fire, and settle lets its answer arrive, after which each tracker is given the user id.
        next(startMain(), LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        logged("AppLog", "setUserUniqueID " + id);
        logged("GDTAction", "setUserUniqueId " + id);
    }

    @Test
    public void roleReportsAndExitReachTrackers() {
        MainActivity main = enterGame();
        js(main, "report", "{reportType:2,roleId:r7}");
        settle();
        logged("GDTAction", "onCreateRole r7");
        // oaid and imei come from the same DeviceInfo calls the app uses, so the expected query
        // does not depend on the test device's values.
        logged("trace", "GET /trace/ocean?type=onCreateRole&oaid=" + DeviceInfo.getOaid(main) + "&imei="
                + DeviceInfo.getImei(main) + "&gameId=1001&toutiaoId=210001&playId=r7");
        // This reaches the create-role handlers of ToutiaoAnalytics and ReyunAnalytics, which log
        // under the shared HTSDK tag.
        js(main, "gameEventReport", "{eventName:CreateRoleValid}");
        logged("HTSDK", "ToutiaoAnalyticsonEventCreateGameRole", "ReyunAnalytics onEventCreateGameRole");
        js(main, "report", "{reportType:3,roleId:r7}");
        logged("TrackingIO", "send loggedin", "\"who\":\"r7\"");
        // loginTime is moved 95 400 back, and the exit event must then report 95 as its
        // whole-second duration.
        ReyunAnalytics.loginTime -= 95_400; // as if the role logged in 95.4 s before the exit
        js(main, "gameEventReport", "{eventName:gameExit}");
        logged("AppLog", "user logout");
        logged("TrackingIO", "send appduration", "\"_appduration\":95,");
    }

    @Test
    public void paidOrderCheckReportsPurchase() {
        MainActivity main = enterGame();
        js(main, "pay", "{playerId:'" + playerId() + "',roleId:r7,productId:p1,productName:Gems,amount:1999,gameOrderNo:G1}");
        PayActivity pay = next(main, PayActivity.class);
        click(pay.getWindow().getDecorView(), "wxPayBtn");
        PayWebActivity web = next(pay, PayWebActivity.class);
        SharedPrefs prefs = SharedPrefs.getInstance(web);
        // The query thread is run synchronously on the test thread with the order data
        // PayWebActivity kept statically and the stored tokens. Because the order is not yet paid,
        // no purchase may be traced.
        new PayQueryThread(web, PayWebActivity.queryBody, (String) prefs.getValue("dorratia_token", ""),
                (String) prefs.getValue("dorratia_refresh_token", ""), PayWebActivity.purchaseInfo).run();
        settle();
        assertFalse(SdkServer.traces().toString().contains("trace_type=purchase")); // unpaid yet
        SdkServer.markPaid(SdkServer.lastOrderNo());
        // The page WebView is the first child of the content view. Its PayJsBridge callback is
        // what starts the next status query after the order is marked paid.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        ((PayJsBridge) shadowOf(page).getJavascriptInterface("PayJsBridge")).callback("1", "ok");
        // Each settle sleeps about half a second, so the 40 rounds allow roughly 20 s for the
        // query's 10 s wait before the checks below fail.
        for (int wait = 0; wait < 40 && !SdkServer.traces().toString().contains("purchase"); wait++) {
            settle(); // PayQueryThread asks after 10 s
        }
        // The same 1999 amount is reported differently by each tracker: as 19, as "19.99", as 1999
        // CNY and as 1999.0.
        logged("AppLog", "onEvent purchase", "\"currency_amount\":19}");
        logged("TrackingIO", "send payment", "\"_currencyAmount\":\"19.99\"");
        logged("GDTAction", "onPurchase user=" + playerId() + ", order=G1, product=p1 x1 (Gems), 1999 CNY");
        logged("TurboAgent", "onPay 1999.0");
        logged("trace", "trace_type=purchase&", "&role_id=r7&amount=1999&", "&order_no=G1");
    }

    /**
     * Clicks happen in this order because entering the game is refused until the agreement box is
     * ticked. The returned activity is the one whose WebView loads the game.
     */
    private static MainActivity enterGame() {
        agreePrivacy();
        MainActivity main = startMain();
        LoginActivity login = next(main, LoginActivity.class);
        for (String id : new String[] { "oneKeyBtn", "regCb", "togameBt" }) {
            click(login.getWindow().getDecorView(), id);
        }
        return main;
    }

    private static void js(MainActivity main, String action, String param) {
        // The action and its param are wrapped in the object literal that JsBridge.call parses.
        // Callers pass param as the inner literal, unquoted where the app accepts that.
        main.new JsBridge().call("{action:" + action + ",param:" + param + "}");
    }

    /**
     * Joins the four trackers' started flags into one string, so a single assertEquals compares
     * them all.
     */
    private static String flags() {
        return ToutiaoAnalytics.getInstance().inited + " " + ReyunAnalytics.getInstance().enabled + " "
                + GdtAnalytics.initialized + " " + KsAnalytics.InstanceHolder.instance.enabled;
    }

    private static String playerId() {
        // Returns the open id saved at login, or an empty string before any login.
        return (String) SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).getValue("dorratia_open_id", "");
    }

    private static void logged(String tag, String... texts) {
        // The pseudo tag "trace" starts from the server's recorded requests, and its log lines are
        // then appended. Any other tag reads the log alone.
        String logs = tag.equals("trace") ? SdkServer.traces().toString() : "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs += item.msg + "\n";
        }
        for (String text : texts) {
            assertTrue(tag + " lacks " + text + " in\n" + logs, logs.contains(text));
        }
    }
}
