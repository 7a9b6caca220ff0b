/*
 * Covers the second-start auto login of a saved account, the real-name binding step, and the
 * play-time check for minors. firstRunAsTourist creates the account, and SdkServer switches steer
 * which check the server asks for and what it answers. The main field always holds the latest
 * MainActivity, so gameUrl reads that activity's WebView, where null means the game was never
 * loaded. top returns the last view pushed onto LoginActivity.views, which is the screen being
 * shown.
 */
package com.dorratia.h5;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.htsd.sdk.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import app.login.auto.BindAccountView;
import app.login.auto.LoginMainView;
import app.login.auto.SecurityCheckView;
import app.login.auto.VerifyAccountView;
import app.sdk.util.SharedPrefs;
import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto login of the saved account, real-name binding, minors' play time.
 */
public class AutoLoginTest extends AppTestBase {

    /**
     * Replaced on every start so gameUrl reads the activity that is now current.
     */
    private MainActivity main;

    @Test
    public void bindShowsServerRefusalThenCompletesWithComputedAge() {
        // Mode 0 leads to BindAccountView after tourist entry, while mode 1 in the later tests
        // leads to VerifyAccountView.
        SdkServer.setRealNameMode(0);
        LoginActivity login = firstRunAsTourist();
        assertTrue(top(login) instanceof BindAccountView);
        // This number has 11 digits, far short of the 18 that idCard builds. The server refuses
        // it, so the toast appears, the bind view stays and no game page loads.
        bind(login, "11010120101");
        assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(top(login) instanceof BindAccountView);
        assertNull(gameUrl());
        bind(login, idCard(15));
        assertTrue(login.isFinishing());
        // The age in the game URL is the one derived from the birth date inside the card number.
        assertTrue(gameUrl(), gameUrl().contains("&age=15&"));
    }

    @Test
    public void adultAutoLoginEntersGameAtOnce() {
        SdkServer.setRealNameMode(0);
        // Bound as an adult, so the later auto login needs no play-time check.
        bind(firstRunAsTourist(), idCard(30));
        String account = (String) SharedPrefs.getInstance(main).getValue("dorratia_account_name", "");
        LoginActivity login = restart();
        assertEquals(account, ((TextView) view(login, "accountTv")).getText().toString());
        assertNull(gameUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // no settle(): an adult is let in without asking the server
        assertTrue(login.isFinishing());
        // The game loads straight from the auto login with the stored age, with no server round
        // trip.
        assertTrue(gameUrl(), gameUrl().contains("&age=30&"));
    }

    @Test
    public void verifiedMinorWithinPlayTimeEntersGame() {
        SdkServer.setRealNameMode(1);
        LoginActivity login = firstRunAsTourist();
        assertTrue(top(login) instanceof VerifyAccountView);
        bind(login, idCard(15));
        login = autoLogin();
        assertTrue(login.isFinishing());
        assertTrue(gameUrl(), gameUrl().contains("&age=15&"));
    }

    @Test
    public void minorOutsidePlayTimeIsStopped() {
        SdkServer.setRealNameMode(1);
        // The minor is bound while playing is still allowed, and the switch is flipped only before
        // the next start.
        bind(firstRunAsTourist(), idCard(15));
        SdkServer.setMinorPlayAllowed(false);
        LoginActivity login = autoLogin();
        assertTrue(top(login) instanceof SecurityCheckView);
        assertFalse(login.isFinishing());
        assertNull(gameUrl());
        // Confirming the security check returns to the login main view rather than entering the
        // game.
        click(top(login), "confirmBtn");
        assertTrue(top(login) instanceof LoginMainView);
    }

    @Test
    public void changeAccountWithinGraceOpensLoginAndNothingElse() {
        firstRunAsTourist();
        LoginActivity login = restart();
        // Pressed before the one-second auto-login delay runs out. The rest of the test shows that
        // the pending auto login neither enters the game nor shows a toast afterwards.
        click(top(login), "changeAccountBtn");
        assertTrue(top(login) instanceof LoginMainView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertTrue(top(login) instanceof LoginMainView);
        assertFalse(login.isFinishing());
        assertNull(gameUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedTokenIsRefreshedAndRefusedRefreshShowsLogin() {
        firstRunAsTourist();
        String token = (String) SharedPrefs.getInstance(main).getValue("dorratia_token", "");
        // The saved token is now refused, so auto login must refresh it, retry, and store the new
        // token. The URL shows age 0 because this tourist bound no real name.
        SdkServer.expireTokens();
        LoginActivity login = autoLogin();
        assertTrue(login.isFinishing());
        assertTrue(gameUrl(), gameUrl().contains("&age=0&"));
        assertNotEquals(token, SharedPrefs.getInstance(main).getValue("dorratia_token", ""));

        // After a server reset the refresh is refused too, so the login main view is shown instead
        // of the game.
        SdkServer.reset();
        login = autoLogin();
        assertTrue(top(login) instanceof LoginMainView);
        assertNull(gameUrl());
    }

    /** First run up to the tourist's "enter game": the game page, or the real-name view. */
    private LoginActivity firstRunAsTourist() {
        agreePrivacy();
        main = startMain();
        LoginActivity login = next(main, LoginActivity.class);
        click(top(login), "oneKeyBtn");
        click(top(login), "regCb");
        click(top(login), "togameBt");
        return login;
    }

    private LoginActivity restart() {
        main = startMain();
        return next(main, LoginActivity.class);
    }

    private LoginActivity autoLogin() {
        LoginActivity login = restart();
        // The one-second idle lets the delayed auto login start before its requests are answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        settle(); // up to three requests in a row (110, refresh, retry)
        return login;
    }

    private static void bind(LoginActivity login, String idCard) {
        ((TextView) view(top(login), "nameEt")).setText("张三");
        ((TextView) view(top(login), "idCardEt")).setText(idCard);
        click(top(login), "confirmBtn");
    }

    private static String idCard(int age) {
        // The birth date is age years and one more day back, so the birthday has just passed and
        // the computed age is exactly age. With the 6-digit prefix, the 8-digit date and 4 more
        // digits, the card is 18 characters long.
        LocalDate birth = LocalDate.now().minusYears(age).minusDays(1);
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    private static View top(LoginActivity login) {
        // The last pushed view is the one on screen.
        return login.views.get(login.views.size() - 1);
    }

    private String gameUrl() {
        return shadowOf(main.webView).getLastLoadedUrl();
    }
}
