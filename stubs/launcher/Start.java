/*
 * Launcher (not a test): boots the app under Robolectric as Android would, with the stand-in server,
 * runs the actions given as arguments, prints what the screen shows and writes target/screen.png.
 * Actions: click:<id>  type:<id>=<text>  code:<id>=<phone> (the SMS code the stand-in sent)
 *          grant | deny (answer the permission request)  back (the back key)  js:<json> (the game page calls JsToClient)
 *          link:<url> (the page in front follows a link)  payresult:<code> (the pay page reports its result)
 *          restart (a later run of the app)  server:realname=<mode> | server:minors=<true|false> |
 *          server:expire (settings of the stand-in server, through its Java API)
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorratia.h5.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pay.query.PayJsBridge;
import standin.SdkServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    final List<Activity> activities = new ArrayList<Activity>();
    final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

    public static void main(String[] args) {
        // As surefire's argLine does for the tests, so that the start runs alike on Arm and x86.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The sandbox loads its own copy of this class, so the actions travel as a property.
        System.setProperty("start.actions", String.join("\n", args));
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        SdkServer.start();
        controllers.add(Robolectric.buildActivity(MainActivity.class).setup());
        activities.add(controllers.get(0).get());
        settle();
        for (String action : System.getProperty("start.actions", "").split("\n")) {
            if (action.isEmpty()) {
                continue;
            }
            System.out.println("> " + action);
            String name = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
            String id = name.contains("=") ? name.substring(0, name.indexOf('=')) : name;
            String value = name.contains("=") ? name.substring(name.indexOf('=') + 1) : "";
            Activity top = activities.get(activities.size() - 1);
            if (action.startsWith("click:")) {
                find(id).performClick();
            } else if (action.startsWith("type:")) {
                ((TextView) find(id)).setText(value);
            } else if (action.startsWith("code:")) {
                ((TextView) find(id)).setText(SdkServer.smsCode(value));
            } else if (action.equals("grant") || action.equals("deny")) {
                int answer = action.equals("grant") ? 0 : -1;
                // The answer goes straight to the top activity with request code 1024 and these
                // two permissions, whatever the app requested; on Android the system's dialog
                // answers the app's own request.
                top.onRequestPermissionsResult(1024, new String[] { "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE" }, new int[] { answer, answer });
            } else if (action.equals("back")) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (action.startsWith("js:")) {
                ((MainActivity) activities.get(0)).new JsBridge().call(action.substring(3));
            } else if (action.startsWith("link:")) {
                WebView page = webView(top.getWindow().getDecorView());
                // If the client returns false nothing is loaded here, whereas an Android WebView
                // would then load the link itself.
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, name);
            } else if (action.startsWith("payresult:")) {
                ((PayJsBridge) shadowOf(webView(top.getWindow().getDecorView())).getJavascriptInterface("PayJsBridge"))
                        .callback(name, "");
            } else if (action.equals("restart")) {
                // The old activities are dropped without pause, stop or destroy, and the app's
                // static fields keep their values, unlike a fresh process on Android.
                activities.clear();
                controllers.clear();
                controllers.add(Robolectric.buildActivity(MainActivity.class).setup());
                activities.add(controllers.get(0).get());
            } else if (action.startsWith("server:realname=")) {
                SdkServer.setRealNameMode(Integer.parseInt(value));
            } else if (action.startsWith("server:minors=")) {
                SdkServer.setMinorPlayAllowed(Boolean.parseBoolean(value));
            } else if (action.equals("server:expire")) {
                SdkServer.expireTokens();
            }
            settle();
        }
        show();
    }

    /** Lets the main looper and the stand-in server answer, and opens the activities started meanwhile. */
    void settle() throws Exception {
        for (int round = 0; round < 15; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activities.get(activities.size() - 1).getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The new activity covers the top one, which pauses as on Android.
                controllers.get(controllers.size() - 1).pause();
                controllers.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup());
                activities.add(controllers.get(controllers.size() - 1).get());
            }
            // Index 0 is never checked, so a finishing first activity is neither removed nor
            // destroyed, unlike on Android.
            for (int i = activities.size() - 1; i > 0; i--) {
                if (activities.get(i).isFinishing()) {
                    activities.remove(i);
                    ActivityController<? extends Activity> finished = controllers.remove(i);
                    if (i == activities.size()) {
                        finished.pause();
                        controllers.get(i - 1).resume();
                    }
                    finished.stop().destroy();
                }
            }
            Thread.sleep(100);
        }
    }

    View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activities.get(activities.size() - 1).getWindow().getDecorView();
    }

    WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    View find(String id) {
        Activity top = activities.get(activities.size() - 1);
        return root().findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
    }

    void show() throws Exception {
        View root = root();
        System.out.println("Screen: " + activities.get(activities.size() - 1).getClass().getSimpleName()
                + (root != activities.get(activities.size() - 1).getWindow().getDecorView() ? " (dialog)" : ""));
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Game page: " + shadowOf(((MainActivity) activities.get(0)).webView).getLastLoadedUrl());
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            CharSequence text = ((TextView) view).getText();
            System.out.println("  [" + id + "] " + (text.length() > 0 ? text : "(" + ((TextView) view).getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
