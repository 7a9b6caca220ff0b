/*
 * Robolectric tests that drive the game activity, the login screens and the account centre end to
 * end against SdkServer. They check that the floating button appears only after a login and
 * follows pause and resume. They also check that binding a phone validates the number and code and
 * survives expired tokens, and that switching account blanks the game and lets another tourist in.
 * The last two cover a code request that cannot connect, which must re-enable its button, and
 * resetToLogin called from a background thread.
 */
package com.dorratia.h5;

import android.view.View;
import android.widget.TextView;

import com.htsd.sdk.login.FloatMangerActivity;
import com.htsd.sdk.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.login.auto.LoginMainView;
import app.login.util.StringUtils;
import app.sdk.SdkState;
import app.sdk.util.SharedPrefs;
import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating button on the game, the account centre, bind phone and switch account.
 */
public class AccountCentreTest extends AppTestBase {

    /**
     * The number used for every valid code request; SdkServer.smsCode looks up the issued code by
     * it.
     */
    private static final String PHONE = "13800138000";
    private ActivityController<MainActivity> main;

    @Test
    public void buttonShowsAfterLoginHidesOnPauseAndOpensCentre() {
        agreePrivacy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Before any login, the game shows no floating button.
        assertNull(view(main.get(), "htsd_float_view"));
        playAsTourist();
        View content = main.get().findViewById(android.R.id.content);
        View button = view(main.get(), "htsd_float_view");
        assertEquals(content, button.getParent());

        // Pausing detaches the button, and resuming puts the same view back under the content
        // frame.
        main.pause();
        assertNull(view(main.get(), "htsd_float_view"));
        main.resume();
        assertEquals(content, button.getParent());

        button.performClick();
        FloatMangerActivity centre = next(main.get(), FloatMangerActivity.class);
        assertTrue(view(centre, "bindPhoneBtn").isShown());
    }

    @Test
    public void bindPhoneChecksPhoneAndCodeThenMarksAccountBound() {
        FloatMangerActivity centre = openBindPhone();
        type(centre, "phoneEt", "12345");
        click(centre.getWindow().getDecorView(), "getverifyBt");
        assertEquals(StringUtils.getString(centre, "htsd_phone_tip"), ShadowToast.getTextOfLatestToast());
        // A malformed number is refused before any request: a tip toast appears and the server
        // issues no code.
        assertNull(SdkServer.smsCode("12345"));

        sendCode(centre);
        // A wrong code shows the server's error text, keeps the centre open and leaves the account
        // unbound.
        type(centre, "codeEt", "wrong");
        click(centre.getWindow().getDecorView(), "confirmBtn");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(centre.isFinishing());
        assertEquals(0, StringUtils.getCurrentAccount(centre).isBindPhone);

        confirmCode(centre);
        assertEquals(1, StringUtils.getCurrentAccount(centre).isBindPhone);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void expiredTokenDuringBindIsRefreshedAndBindsAgain() {
        FloatMangerActivity centre = openBindPhone();
        String oldToken = token(centre);
        sendCode(centre);
        // Tokens expire between sending and confirming the code, so the bind succeeds only if the
        // token is renewed, which the changed stored token confirms.
        SdkServer.expireTokens();
        confirmCode(centre);
        assertNotEquals(oldToken, token(centre));
        assertEquals(1, StringUtils.getCurrentAccount(centre).isBindPhone);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void switchAccountShowsLoginScreenAndEntersGameAsAnother() {
        FloatMangerActivity centre = openCentre();
        MainActivity game = main.get();
        String firstUrl = shadowOf(game.webView).getLastLoadedUrl();
        String firstId = openId(game);
        // The game is paused first because the login screen will cover it.
        main.pause();
        click(centre.getWindow().getDecorView(), "switchAccountBtn");
        assertTrue(centre.isFinishing());
        // Switching loads a blank game page, hides the WebView and shows the start icon.
        assertEquals("about:blank", shadowOf(game.webView).getLastLoadedUrl());
        assertEquals(View.GONE, game.webView.getVisibility());
        assertEquals(View.VISIBLE, game.startIcon.getVisibility());

        LoginActivity login = next(game, LoginActivity.class);
        // The switch flag makes the new login screen start on the full login view instead of auto
        // login.
        assertTrue(login.views.get(0) instanceof LoginMainView);
        enterAsTourist(login);
        main.resume();
        String secondId = openId(game);
        // A second tourist gets a different open id, and the reloaded game URL carries it as
        // playerId.
        assertNotEquals(firstId, secondId);
        assertTrue(firstUrl.contains("playerId=" + firstId));
        assertTrue(shadowOf(game.webView).getLastLoadedUrl().contains("playerId=" + secondId));
        assertEquals(View.VISIBLE, game.webView.getVisibility());
    }

    @Test
    public void codeRequestThatCannotConnectLetsTheButtonAskAgain() {
        FloatMangerActivity centre = openBindPhone();
        type(centre, "phoneEt", PHONE);
        // Port 1 makes the code request fail to connect; SdkServer.start runs only after the
        // click.
        System.setProperty("standin.SdkServer.port", "1"); // nothing listens there
        click(centre.getWindow().getDecorView(), "getverifyBt");
        SdkServer.start();
        TextView button = view(centre, "getverifyBt");
        // After the failure, the button shows its original label again and stays clickable, so the
        // user can ask again.
        assertEquals(StringUtils.getString(centre, "htsd_get_phonecode"), button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void resetToLoginFromAnotherThreadOpensLoginScreen() throws Exception {
        openCentre();
        Throwable[] thrown = new Throwable[1];
        // resetToLogin runs on a plain thread, and any exception it throws is captured so the test
        // can assert there was none.
        Thread caller = new Thread(SdkState.listener::resetToLogin);
        caller.setUncaughtExceptionHandler((thread, error) -> thrown[0] = error);
        caller.start();
        caller.join();
        settle();
        assertNull(thrown[0]);
        // After settling, the game page is blank and the next started activity is LoginActivity.
        assertEquals("about:blank", shadowOf(main.get().webView).getLastLoadedUrl());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main.get().getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the game and logs in a tourist on the login screen that covers it. */
    private void playAsTourist() {
        // The game is paused while the login screen covers it, then resumed as when the user comes
        // back.
        main.pause();
        enterAsTourist(next(main.get(), LoginActivity.class));
        main.resume();
        settle();
    }

    /**
     * Takes the one-key tourist path: oneKeyBtn, then the regCb checkbox, then togameBt, after
     * which the login screen must be finishing.
     */
    private static void enterAsTourist(LoginActivity login) {
        View root = login.getWindow().getDecorView();
        click(root, "oneKeyBtn");
        root = login.getWindow().getDecorView();
        click(root, "regCb");
        click(root, "togameBt");
        assertTrue(login.isFinishing());
    }

    /**
     * Starts a fresh game with privacy agreed, logs in a tourist and taps the floating button;
     * returns the centre that opens.
     */
    private FloatMangerActivity openCentre() {
        agreePrivacy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        playAsTourist();
        click(main.get().getWindow().getDecorView(), "htsd_float_view");
        return next(main.get(), FloatMangerActivity.class);
    }

    private FloatMangerActivity openBindPhone() {
        FloatMangerActivity centre = openCentre();
        click(centre.getWindow().getDecorView(), "bindPhoneBtn");
        return centre;
    }

    /**
     * Requests a code for PHONE, then checks that the server issued one and that the button text
     * now ends in s.
     */
    private static void sendCode(FloatMangerActivity centre) {
        type(centre, "phoneEt", PHONE);
        click(centre.getWindow().getDecorView(), "getverifyBt");
        assertTrue(SdkServer.smsCode(PHONE) != null);
        assertTrue(((TextView) view(centre, "getverifyBt")).getText().toString().endsWith("s"));
    }

    private static void confirmCode(FloatMangerActivity centre) {
        // Types the code the server issued for PHONE, then confirms.
        type(centre, "codeEt", SdkServer.smsCode(PHONE));
        click(centre.getWindow().getDecorView(), "confirmBtn");
    }

    private static void type(FloatMangerActivity centre, String id, String text) {
        ((TextView) view(centre, id)).setText(text);
    }

    /**
     * Reads the current token as stored in shared preferences, empty when absent.
     */
    private static String token(android.content.Context context) {
        return (String) SharedPrefs.getInstance(context).getValue("dorratia_token", "");
    }

    /**
     * Reads the current open id as stored in shared preferences, empty when absent.
     */
    private static String openId(android.content.Context context) {
        return (String) SharedPrefs.getInstance(context).getValue("dorratia_open_id", "");
    }
}
