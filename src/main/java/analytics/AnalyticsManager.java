/*
 * Starts several ad-attribution trackers from manifest meta-data, forwards registration, login and
 * user-id events to them, and posts its own trace records through TraceReporter. initAnalytics
 * must run first. It sets the flags on ToutiaoAnalytics, ReyunAnalytics, GdtAnalytics and
 * KsAnalytics, and the static tracker fields that getChannelNames, setUserId and parts of
 * onRegister later check. A tracker whose setup fails is marked off and logged, and the others are
 * still tried.
 */
package analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import app.sdk.SdkState;
import app.login.util.StringUtils;
import app.sdk.util.AppInfoUtils;
import app.sdk.util.Logger;

import d.b.a.b3;
import d.b.a.d3;
import d.b.a.g3;
import d.b.a.m0;
import d.b.a.v;
import d.g.a.b.m;

import app.device.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {

    /**
     * The singleton is built when InstanceHolder is first initialised, normally on the first
     * getInstance call, with class-initialisation guaranteeing a single instance.
     */
    public static class InstanceHolder {
        public static final AnalyticsManager instance = new AnalyticsManager();
    }

    public static synchronized AnalyticsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sets up the trackers in a fixed order: ToutiaoAnalytics, ReyunAnalytics, GdtAnalytics, then
     * KsAnalytics. It then sends an "active" trace as a JSON body.
     */
    public void initAnalytics(Activity activity) {
        ToutiaoAnalytics toutiaoAnalytics = ToutiaoAnalytics.getInstance();
        JSONObject payload = null;
        Logger.info("ToutiaoAnalyticstoutiao init");
        String toutiaoAppId = AppInfoUtils.getMetaDataString(activity, "HTSD_TOUTIAO_APP_ID");
        boolean toutiaoStarted = false;
        // Setup needs three things: the flag still true, a non-empty app id, and an id other than
        // "-1". The constructor sets the flag true, so the first call tries setup. A failed call
        // sets it false at the !toutiaoStarted branch, so later calls skip setup too.
        if (toutiaoAnalytics.inited && !StringUtils.isEmpty(toutiaoAppId) && !toutiaoAppId.equals("-1")) {
            boolean classFound;
            try {
                // the bundled AppLog class is present under its shrunk name
                Class.forName("d.b.a.a_2");
                classFound = true;
            } catch (ClassNotFoundException e) {
                Logger.info("not found class com.bytedance.applog.AppLog");
                classFound = false;
            }
            if (classFound) {
                Logger.info("ToutiaoAnalyticstoutiao init start,channel:" + d.b.b.a.a_2.b(activity));
                d.b.a.g_2 config = new d.b.a.g_2(toutiaoAppId + "", "1");
                config.h = d.b.a.p2.a_2.a;
                config.d = new ToutiaoListener(toutiaoAnalytics);
                config.f = true;
                config.k = true;
                config.b = true;
                // AppLog initialisation, done only once per process
                synchronized (d.b.a.a_2.class) {
                    if (d.b.a.a_2.e == null) {
                        b3.a(activity, config.d);
                        b3.b("Inited Begin", null);
                        // e is the guard field, so it is assigned inside the lock before the other
                        // static fields are built.
                        Application application = d.b.a.a_2.e = (Application) activity.getApplicationContext();
                        d.b.a.a_2.a = new d3(application, config);
                        d.b.a.a_2.b = new g3(d.b.a.a_2.e, d.b.a.a_2.a);
                        d.b.a.a_2.d_3 = new v(null);
                        d.b.a.a_2.f = new m0(d.b.a.a_2.e, d.b.a.a_2.a, d.b.a.a_2.b);
                        // Lifecycle callbacks are registered only when config.n is set, and this
                        // method never sets it.
                        if (config.n) {
                            d.b.a.a_2.e.registerActivityLifecycleCallbacks(d.b.a.a_2.d_3);
                        }
                        d.b.a.a_2.c = 1;
                        b3.b("Inited End", null);
                    }
                }
                toutiaoStarted = true;
            }
        }
        // Reached with toutiaoStarted false when the flag, the id or the class check fails.
        if (!toutiaoStarted) {
            toutiaoAnalytics.inited = false;
            Logger.info("ToutiaoAnalyticsToutiaoAnalytics init fail,toutiao class not find or htsdtoutiaoappid is null");
        }
        ReyunAnalytics reyunAnalytics = ReyunAnalytics.getInstance();
        Logger.info("ReyunAnalytics init");
        String reyunAppKey = AppInfoUtils.getMetaDataString(activity, "HTSD_REYUN_APP_KEY");
        // Unlike the ToutiaoAnalytics branch, there is no "-1" check here, so a key of "-1" goes
        // on to the key check below.
        if (reyunAnalytics.enabled && !StringUtils.isEmpty(reyunAppKey)) {
            reyunAnalytics.enabled = true;
            d.g.a.b.a_2.i(true);
            Application application = activity.getApplication();
            d.g.a.b.a_2.e = reyunAppKey;
            // If this key check fails, only a warning is logged and enabled stays true.
            if (!d.g.a.a.a_2.e(reyunAppKey)) {
                Log.w("TrackingIO", "Your appKey is incorrect! init failed!");
            } else {
                d.g.a.b.a_2.g = d.g.a.a.a_2.a("_default_", "unknown", "initWithKeyAndChannelId : channelid is NULL");
                if (application != null && application.getApplicationContext() != null) {
                    Context applicationContext = application.getApplicationContext();
                    d.g.a.b.a_2.f = applicationContext;
                    if (applicationContext == null) {
                        Log.e("TrackingIO", "appContext can not be null!");
                    } else {
                        d.g.a.b.a_2.h_2 = null;
                        String packageName = applicationContext.getPackageName();
                        Context trackingContext = d.g.a.b.a_2.f;
                        // Finds this process's name by matching its pid against the running
                        // processes and stops at the first match. A null service or list leaves
                        // the name null.
                        int myPid = android.os.Process.myPid();
                        ActivityManager activityManager = (ActivityManager) trackingContext.getSystemService(Context.ACTIVITY_SERVICE);
                        String processName = null;
                        if (activityManager != null) {
                            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                            if (runningAppProcesses != null) {
                                for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                                    if (info != null && info.pid == myPid) {
                                        processName = info.processName;
                                        break;
                                    }
                                }
                            }
                        }
                        // Only a process named exactly as the package continues. For example,
                        // package "com.x.game" running as process "com.x.game:push" logs "Only
                        // main process can init sdk".
                        if (processName == null) {
                            Log.e("TrackingIO", "processName is null! init FAILED!");
                        } else if (packageName.equals("unknown")) {
                            Log.e("TrackingIO", "pkgName is unknown! init FAILED!");
                        } else if (packageName.equals(processName)) {
                            Log.i("TrackingIO", "Initial sdk successful!");
                            // The j flag makes the tracking start run once per process, even if
                            // initAnalytics is called again.
                            if (!d.g.a.b.a_2.j) {
                                d.g.a.b.a_2.j = true;
                                d.g.a.b.b_2.a(d.g.a.a.i.Tracking).b(new m(null, null, null, false));
                            }
                        } else {
                            Log.e("TrackingIO", "Only main process can init sdk");
                        }
                    }
                } else {
                    Log.w("TrackingIO", "appContext can not be null!");
                }
            }
        } else {
            reyunAnalytics.enabled = false;
            Logger.info("ReyunAnalytics ReyunAnalytics init fail,reyun class not find or reyunappkey is null");
        }
        GdtAnalytics.getInstance().init(activity);
        KsAnalytics.InstanceHolder.instance.init(activity);
        // org.json's put with a null value removes the key instead of storing null. So player_id,
        // role_id, amount and order_no are absent from this "active" payload.
        String appId = "" + SdkState.gameId;
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String osVersion = Build.VERSION.RELEASE;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String oaid = DeviceInfo.getOaid(activity);
        String imei = DeviceInfo.getImei(activity);
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String channelId = d.b.b.a.a_2.b(activity);
        TraceReporter reporter = TraceReporter.getInstance();
        try {
            payload = new JSONObject();
            payload.put("app_id", appId);
            payload.put("trace_type", "active");
            payload.put("trace_time", format);
            payload.put("player_id", null);
            payload.put("role_id", null);
            payload.put("amount", null);
            payload.put("os", "android");
            payload.put("os_version", osVersion);
            payload.put("brand", brand);
            payload.put("model", model);
            payload.put("oaid", oaid);
            payload.put("imei", imei);
            payload.put("androidid", androidId);
            payload.put("channel_id", channelId);
            payload.put("order_no", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sends a JSON string, while onRegister sends ReportPayload's key=value form to the
        // same reporter.
        reporter.sendTrace(payload.toString());
    }

    /**
     * Joins the labels of the active trackers with no separator. Both the ToutiaoAnalytics and
     * ReyunAnalytics flags add "ocean", so with all four active the result is
     * "oceanoceantecentkuaishou".
     */
    public String getChannelNames() {
        StringBuffer buffer = new StringBuffer().append("" + (ToutiaoAnalytics.getInstance().inited ? "ocean" : "")).append((ReyunAnalytics.getInstance().enabled ? "ocean" : ""));
        // GdtAnalytics' constructor sets the static initialized flag true. If GDT setup never ran,
        // this call alone makes it report as active.
        GdtAnalytics.getInstance();
        return buffer.append((GdtAnalytics.initialized ? "tecent" : "")).append((KsAnalytics.InstanceHolder.instance.enabled ? "kuaishou" : "")).toString();
    }

    /**
     * The two ToutiaoAnalytics events are sent without checking its inited flag, and a
     * JSONException only skips that one event. The Reyun, GDT and KS steps each apply their own
     * guards.
     */
    public void onRegister(Context context, String playerId) {
        ToutiaoAnalytics.getInstance();
        JSONObject trackingParams = null;
        Logger.info("ToutiaoAnalyticsonRegister");
        try {
            JSONObject params = new JSONObject();
            params.put("method", "phone");
            params.put("is_success", "yes");
            d.b.a.a_2.h("register", params);
        } catch (JSONException e) {
            b3.b("U SHALL NOT PASS!", e);
        }
        try {
            JSONObject params = new JSONObject();
            params.put("gamerole_id", playerId);
            d.b.a.a_2.h("create_gamerole", params);
        } catch (JSONException e) {
            b3.b("U SHALL NOT PASS!", e);
        }
        ReyunAnalytics.getInstance();
        Logger.info("ReyunAnalytics onRegister");
        // f is set only by a ReyunAnalytics setup that got past the key check, so registration
        // before initAnalytics only logs a warning.
        if (d.g.a.b.a_2.f == null) {
            Log.w("TrackingIO", "setRegisterWithAccountID Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
        } else if (!d.g.a.a.a_2.e(d.g.a.b.a_2.e)) {
            Log.w("TrackingIO", "setRegisterWithAccountID Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
        } else {
            String account = d.g.a.a.a_2.a(playerId, "unknown", "setRegisterWithAccountID Warning: param account is NULL");
            // A resolved account of "unknown" stops the upload. Otherwise the account is saved to
            // the "tracking_login" preferences before the upload parameters are built.
            if (!"unknown".equals(account)) {
                StringUtils.putPreference(d.g.a.b.a_2.f, "tracking_login", "account", account);
                try {
                    trackingParams = d.g.a.a.g_2.a(d.g.a.b.a_2.f, d.g.a.b.a_2.e, "register", account, d.g.a.b.a_2.g);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Any Throwable while building the parameters leaves them null, and then nothing
                // is uploaded.
                if (trackingParams != null) {
                    d.g.a.b.a_2.g("register", "register", trackingParams, "receive/tkio/register");
                }
            } else {
                Log.w("TrackingIO", "setRegisterWithAccountID Error: param account cannot be NULL! Upload register data failed");
            }
        }
        GdtAnalytics.getInstance().onRegister();
        KsAnalytics.InstanceHolder.instance.onRegister();
        // Only traceType and playerId are set on top of the device info. role_id, amount and
        // order_no are serialised as the text "null", giving for example "&role_id=null".
        ReportPayload reportPayload = new ReportPayload();
        reportPayload.collectDeviceInfo(context);
        reportPayload.traceType = "register";
        reportPayload.playerId = playerId;
        TraceReporter.getInstance().sendTrace(reportPayload.toString());
    }

    public void onLogin(Context context) {
        // the Toutiao and Reyun instances are created, only GDT reports the login
        ToutiaoAnalytics.getInstance();
        ReyunAnalytics.getInstance();
        GdtAnalytics.getInstance().onLogin();
    }

    /**
     * The ToutiaoAnalytics engine field f stays null until the one-time setup block has run, so
     * the user id is dropped in that case. GDT applies its own initialized check.
     */
    public void setUserId(String userId) {
        ReyunAnalytics.getInstance();
        if (ToutiaoAnalytics.getInstance().inited) {
            Logger.info("ToutiaoAnalyticssetUserUniqueID");
            m0 appLogEngine = d.b.a.a_2.f;
            if (appLogEngine != null) {
                appLogEngine.d(userId);
            }
        }
        GdtAnalytics.getInstance().setUserUniqueId(userId);
    }
}
