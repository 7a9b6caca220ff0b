/*
 * Base for every test here: it runs under Robolectric, restarts and clears SdkServer before each
 * test, and nulls the app's static singletons so no state carries between tests. The helpers drive
 * the UI the way a user would. startMain and next build activities, view finds a widget by its
 * resource name, and click presses it, each followed by settle. settle is needed because server
 * answers are produced off the main thread and only take effect once their posted work runs on the
 * main looper.
 */
package com.dorratia.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.htsd.sdk.login.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.GdtAnalytics;
import analytics.KsAnalytics;
import analytics.ReyunAnalytics;
import analytics.ToutiaoAnalytics;
import app.account.store.AccountDbHelper;
import app.login.thirdparty.QQLoginManager;
import app.login.thirdparty.WeiXinLoginManager;
import app.sdk.core.permission.PermissionHelper;
import app.sdk.ui.floating.FloatViewManager;
import app.sdk.util.SharedPrefs;
import standin.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, clears the app's singletons between tests and drives the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetApp() {
        // The server is started on every test and then reset, so each test begins with no recorded
        // traces and default server modes.
        SdkServer.start();
        SdkServer.reset();
        AccountDbHelper.instance = null;
        PermissionHelper.instance = null;
        FloatViewManager.instance = null;
        LoginActivity.loginCallback = null;
        LoginActivity.switchAccount = false;
        QQLoginManager.instance = null;
        WeiXinLoginManager.instance = null;
        ToutiaoAnalytics.instance = null;
        ReyunAnalytics.instance = null;
        GdtAnalytics.instance = null;
        // The KsAnalytics holder's instance is kept, so only its enabled flag is cleared.
        // GdtAnalytics.initialized is a separate static flag and is cleared here as well.
        KsAnalytics.InstanceHolder.instance.enabled = GdtAnalytics.initialized = false;
    }

    /** Runs the main looper until the stand-in server's answers have been handled. */
    public static void settle() {
        // Ten rounds of idling plus a 50 ms sleep take about half a second of real time. Each
        // sleep gives background requests a chance to finish and post their results before the
        // next idle runs them.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void agreePrivacy() {
        // A stored agreement makes MainActivity skip the privacy dialog, as
        // laterRunSkipsDialogAndOpensLogin shows.
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putValue("privacy_is_agree", Boolean.TRUE);
    }

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Started intents are taken off the queue in order, and those for other classes are
        // discarded until one names the wanted activity.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends View> T view(View root, String id) {
        // Ids are looked up by name in the com.shzl.qm resources. An unknown name yields id 0, and
        // the view found for it is then not the one intended.
        return root.findViewById(root.getResources().getIdentifier(id, "id", "com.shzl.qm"));
    }

    public static <T extends View> T view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    public static void click(View root, String id) {
        // The settle after each click lets any request the click started be answered before the
        // caller asserts.
        view(root, id).performClick();
        settle();
    }
}
