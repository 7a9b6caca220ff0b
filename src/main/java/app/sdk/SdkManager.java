/*
 * Singleton entry point for login and event reporting. login passes the callback to LoginActivity
 * through static fields and starts that activity, so the result returns only through the callback.
 * reportEvent dispatches on an integer type. Type 1 queues a create-role trace request and
 * notifies GdtAnalytics. Type 3 stores the account and sends a loggedin event. Type 2 only logs.
 * Type 4 shuts tracking down and reports session duration. Type 3 sets ReyunAnalytics.loginTime
 * and type 4 reads it. Any other type only makes sure SdkState exists.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.htsd.sdk.login.LoginActivity;

import org.json.JSONObject;

import analytics.AnalyticsManager;
import analytics.GdtAnalytics;
import analytics.ReportListener;
import analytics.ReyunAnalytics;
import analytics.ToutiaoAnalytics;
import analytics.TraceReporter;
import app.device.DeviceInfo;
import app.login.util.StringUtils;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpTask;
import app.sdk.net.NetExecutor;
import app.sdk.util.AppInfoUtils;
import app.sdk.util.Logger;
import d.b.a.m0;
import d.g.a.c.n;

/**
 * SDK Manager
 *
 */
public class SdkManager {
    /**
     * Created lazily by the synchronized getInstance.
     */
    public static SdkManager instance;
    public Application application = null;

    public void login(final Activity activity, final LoginCallback callback) {
        // Only makes sure the SdkState singleton exists before login starts.
        SdkState.getInstance();
        Logger.info("login invoking");
        // The hand-off uses static fields, so a second login started before the first finishes
        // replaces the callback. switchAccount is reset to false for a plain login.
        LoginActivity.loginCallback = callback;
        LoginActivity.switchAccount = false;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 上报事件
     */
    public void reportEvent(Activity activity, int type, String message) {
        SdkState.getInstance();
        // Type 1: message becomes the playId of the trace URL and is passed to
        // GdtAnalytics.onCreateRole.
        if (type == 1) {
            AnalyticsManager.getInstance();
            ToutiaoAnalytics.getInstance();
            ReyunAnalytics.getInstance();
            GdtAnalytics.getInstance().onCreateRole(message);
            TraceReporter reporter = TraceReporter.getInstance();
            String oaid = DeviceInfo.getOaid(activity);
            String imei = DeviceInfo.getImei(activity);
            // SdkState.gameId is a static int, so it is 0 until assigned.
            String gameId = "" + SdkState.gameId;
            // If getMetaDataString returns null, the concatenation yields the text "null".
            String toutiaoId = "" + AppInfoUtils.getMetaDataString(activity, "HTSD_TOUTIAO_APP_ID");
            // Query values are joined without encoding, so a null oaid or imei appears as the text
            // "null".
            String url = new StringBuffer("https://ads.example/trace/ocean").append("?type=onCreateRole")
                    .append("&oaid=" + oaid).append("&imei=" + imei).append("&gameId=" + gameId)
                    .append("&toutiaoId=" + toutiaoId).append("&playId=" + message).toString();
            ReportListener listener = new ReportListener(reporter);
            HttpRequest request = new HttpRequest(url);
            HttpTask task = new HttpTask(request, null, listener);
            // reportEvent hands the task to NetExecutor.executor and does not wait for it. Any
            // outcome goes to the ReportListener built around TraceReporter.
            NetExecutor.executor.execute(task);
        } else if (type == 3) {
            AnalyticsManager.getInstance();
            ToutiaoAnalytics.getInstance();
            // Type 3: everything inside this block runs only when ReyunAnalytics is enabled.
            if (ReyunAnalytics.getInstance().enabled) {
                Logger.info("ReyunAnalytics onRoleLogin");
                // When a_2.f is null, only a warning is logged and no event is sent, but loginTime
                // below is still set.
                if (d.g.a.b.a_2.f == null) {
                    Log.w("TrackingIO", "setLoginSuccessBusiness Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
                } else if (d.g.a.a.a_2.e(d.g.a.b.a_2.e)) {
                    // The value from a_2.a, given message and the fallback "unknown", is saved
                    // under tracking_login/account so that type 4 can read it back.
                    String account = d.g.a.a.a_2.a(message, "unknown", "setRegisterWithAccountID Warning: param account is NULL");
                    StringUtils.putPreference(d.g.a.b.a_2.f, "tracking_login", "account", account);
                    JSONObject event;
                    // If building the event throws, the error is printed and sending is skipped.
                    // The stored account and loginTime still take effect.
                    try {
                        event = d.g.a.a.g_2.a(d.g.a.b.a_2.f, d.g.a.b.a_2.e, "loggedin", account, d.g.a.b.a_2.g);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        event = null;
                    }
                    if (event != null) {
                        d.g.a.b.a_2.g("loggedin", "login", event, "receive/tkio/loggedin");
                    }
                } else {
                    Log.w("TrackingIO", "setLoginSuccessBusiness Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
                }
                // This starting point is what type 4 subtracts from the exit time.
                ReyunAnalytics.loginTime = System.currentTimeMillis();
            }
            GdtAnalytics.getInstance();
        } else if (type == 2) {
            AnalyticsManager.getInstance();
            if (ToutiaoAnalytics.getInstance().inited) {
                Logger.info("ToutiaoAnalyticsonEventCreateGameRole");
            }
            if (ReyunAnalytics.getInstance().enabled) {
                Logger.info("ReyunAnalytics onEventCreateGameRole");
            }
            GdtAnalytics.getInstance();
            if (GdtAnalytics.initialized) {
                Logger.info("GdtAnalyticsonEventCreateGameRole");
            }
        } else if (type == 4) {
            // Type 4: each component is checked before its exit steps, and a null static is
            // skipped.
            AnalyticsManager.getInstance();
            if (ToutiaoAnalytics.getInstance().inited) {
                Logger.info("ToutiaoAnalyticsexit");
                m0 appLog = d.b.a.a_2.f;
                if (appLog != null) {
                    appLog.d(null);
                }
            }
            if (ReyunAnalytics.getInstance().enabled) {
                Logger.info("ReyunAnalytics exit");
                // The listener is unregistered only when both a_2.l and a_2.m are set.
                d.g.a.b.a_2.j = false;
                if (d.g.a.a.a_2.l != null) {
                    d.g.a.a.d_2 sensorListener = d.g.a.a.a_2.m;
                    if (sensorListener != null) {
                        d.g.a.b.b_2.a(d.g.a.a.i.Tracking).b(new d.g.a.a.e_2(sensorListener));
                        d.g.a.a.a_2.l.unregisterListener(d.g.a.a.a_2.m);
                    }
                }
                // m is cleared even when l was null, so a repeated exit finds nothing to
                // unregister.
                d.g.a.a.a_2.m = null;
                d.g.a.a.a_2.m();
                n tracker = n.i;
                if (tracker != null) {
                    tracker.f = false;
                    tracker.f();
                    // n.i is cleared after tracker.f() runs, so a repeated exit skips this step.
                    n.i = null;
                }
                Handler handler = d.g.a.b.a_2.k;
                if (handler != null) {
                    // Passing null removes every pending callback and message on this handler.
                    handler.removeCallbacksAndMessages(null);
                }
                d.g.a.b.b_2.a(d.g.a.a.i.Tracking).c(new d.g.a.b.g_2(), 500L);
                // If no login was recorded, loginTime is 0 and the duration is 0. Login then exit
                // 95,400 ms later gives _appduration 95, whole seconds truncated.
                long duration = ReyunAnalytics.loginTime == 0 ? 0 : System.currentTimeMillis() - ReyunAnalytics.loginTime;
                // Any failure here drops only the duration event, for example when the event has
                // no "context" object, and the exit continues with GdtAnalytics.
                try {
                    // Reads back the account stored by type 3, or "unknown" if none was saved.
                    JSONObject event = d.g.a.a.g_2.a(d.g.a.b.a_2.f, d.g.a.b.a_2.e, "appduration",
                            StringUtils.getPrefString(d.g.a.b.a_2.f, "tracking_login", "account", "unknown"), d.g.a.b.a_2.g);
                    JSONObject context = event.getJSONObject("context");
                    // The session id input is the context's _deviceid followed by
                    // _create_timestamp; each has a fallback when absent.
                    String sessionId = d.g.a.a.a_2.k(context.optString("_deviceid", "unknown")
                            + context.optLong("_create_timestamp", System.currentTimeMillis()));
                    context.put("_appduration", duration / 1000L);
                    context.put("_sessionid", sessionId);
                    d.g.a.b.a_2.g("appduration", "appduration", event, "receive/tkio/appduration");
                } catch (Throwable e) {
                    // ignore
                }
            }
            GdtAnalytics.getInstance();
            if (GdtAnalytics.initialized) {
                Logger.info("GdtAnalytics exit");
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized SdkManager getInstance() {
        if (SdkManager.instance == null) {
            SdkManager.instance = new SdkManager();
        }
        return instance;
    }
}
