/*
 * Walks every way through the login screen to the game page: account login, the one-key tourist,
 * SMS phone login, registration, picking and deleting saved accounts, and the password and
 * agreement controls. openLogin reaches LoginActivity with consent already stored, and screen
 * returns the top view of login.views, so each step acts on whatever view is showing. assertGame
 * is the shared end check: it requires the exact set of game URL parameters and a finished login.
 * The last test builds an AuthLoginRequest directly to check its JSON.
 */
package com.dorratia.h5;

import android.content.Intent;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.htsd.sdk.common.views.PrivacyWebActivity;
import com.htsd.sdk.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import app.api.request.AuthLoginRequest;
import app.login.auto.LoginMainView;
import app.login.auto.OneKeyLoginView;
import app.login.util.StringUtils;
import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every way through the login screen to the game page.
 */
public class LoginTest extends AppTestBase {
    private MainActivity main;
    private LoginActivity login;

    private View screen() {
        return login.views.get(login.views.size() - 1);
    }

    private void openLogin() {
        agreePrivacy();
        main = startMain();
        login = next(main, LoginActivity.class);
    }

    private void type(String id, String text) {
        ((EditText) view(screen(), id)).setText(text);
    }

    /** Creates a tourist through one-key login, closes its view and returns { account, password }. */
    private String[] tourist() {
        click(screen(), "oneKeyBtn");
        OneKeyLoginView oneKey = (OneKeyLoginView) screen();
        click(oneKey, "deleteIv");
        return new String[] { oneKey.account, oneKey.password };
    }

    private void assertGame(String phone) {
        String url = shadowOf(main.webView).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        assertTrue(url, url.startsWith(App.gameUrl + "?"));
        // The query must hold exactly these nine parameter names, no more and no fewer. phone
        // carries the account name or phone number that was used to log in.
        assertEquals(new HashSet<>(Arrays.asList("playerId", "timestamp", "age", "launchCode", "sign", "phone",
                "imei", "mac", "oaid")), uri.getQueryParameterNames());
        assertEquals(StringUtils.getCurrentAccount(login).openId, uri.getQueryParameter("playerId"));
        assertEquals(phone, uri.getQueryParameter("phone"));
        assertFalse(uri.getQueryParameter("sign").isEmpty());
        assertTrue(Long.parseLong(uri.getQueryParameter("timestamp")) > 0);
        assertTrue(main.startIcon.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, main.webView.getVisibility());
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountLoginChecksInputThenEntersGame() {
        openLogin();
        // Each case breaks one local check, in the order they are applied: account length, then
        // password length, then the unticked agreement box.
        String[][] cases = { { "abc", "secret1", "账号长度为6-12个字符" }, { "player1", "123", "密码长度为6-12个字符" },
                { "player1", "secret1", "请先阅读并同意用户协议和隐私政策" } };
        for (String[] c : cases) {
            type("loginusernameEt", c[0]);
            type("loginpasswordEt", c[1]);
            click(screen(), "loginBtn");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No case got past the local checks, so no dialog was ever opened.
        assertNull(ShadowDialog.getLatestDialog());

        String[] account = tourist();
        type("loginusernameEt", account[0]);
        type("loginpasswordEt", account[1]);
        click(screen(), "regCb");
        click(screen(), "loginBtn");
        assertGame(account[0]);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        openLogin();
        type("loginusernameEt", tourist()[0]);
        type("loginpasswordEt", "wrong99");
        click(screen(), "regCb");
        click(screen(), "loginBtn");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.webView).getLastLoadedUrl());
        assertFalse(login.isFinishing());
    }

    @Test
    public void oneKeyTouristNeedsTickedBoxToEnterGame() {
        openLogin();
        click(screen(), "oneKeyBtn");
        OneKeyLoginView oneKey = (OneKeyLoginView) screen();
        // Each field shows a label followed by a space and the generated value.
        assertTrue(((TextView) view(oneKey, "loginusernameEt")).getText().toString().endsWith(" " + oneKey.account));
        assertTrue(((TextView) view(oneKey, "loginpasswordEt")).getText().toString().endsWith(" " + oneKey.password));
        click(oneKey, "togameBt");
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        click(oneKey, "regCb");
        click(oneKey, "togameBt");
        assertGame(oneKey.account);
        boolean saved = false;
        // Tourist entry must also save a file to the media store and announce it with a scan
        // broadcast.
        for (Intent intent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            saved |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && intent.getDataString().startsWith("content://media/");
        }
        assertTrue(saved);
    }

    @Test
    public void phoneLoginWithSmsCode() {
        openLogin();
        click(screen(), "loginphoneBtn");
        type("phoneEt", "13800138000");
        click(screen(), "getverifyBt");
        TextView getCode = view(screen(), "getverifyBt");
        // After a code is requested, the button shows a seconds countdown such as "60s" and
        // ignores clicks.
        assertTrue(getCode.getText().toString().matches("\\d+s"));
        assertFalse(getCode.isClickable());
        // The server hands out the code it issued for this number.
        type("codeEt", SdkServer.smsCode("13800138000"));
        click(screen(), "confirmBtn");
        assertGame("13800138000");
    }

    @Test
    public void registerChecksInputThenEntersGame() {
        openLogin();
        click(screen(), "registerBtn");
        type("loginusernameEt", "newplayer");
        // Five characters is one below the six-character minimum.
        type("loginpasswordEt", "12345");
        click(screen(), "registerBtn");
        assertEquals("密码长度为6-12个字符", ShadowToast.getTextOfLatestToast());
        type("loginpasswordEt", "secret1");
        click(screen(), "registerBtn");
        assertGame("newplayer");
    }

    @Test
    public void savedAccountsPickFillsFieldsAndDeleteRemoves() {
        // Reuses the register test to leave exactly one saved account before a fresh start.
        registerChecksInputThenEntersGame();
        main = startMain();
        login = next(main, LoginActivity.class);
        click(screen(), "changeAccountBtn");
        LoginMainView loginView = (LoginMainView) screen();
        click(loginView, "arrowDown");
        ListView list = loginView.accountListView;
        assertEquals(1, list.getAdapter().getCount());
        // Picking row 0 must fill in both the stored name and the stored password.
        list.performItemClick(null, 0, 0);
        assertEquals("newplayer", loginView.usernameEt.getText().toString());
        assertEquals("secret1", loginView.passwordEt.getText().toString());

        String openId = StringUtils.getCurrentAccount(login).openId;
        click(loginView, "arrowDown");
        // The delete button sits in a row built by the adapter, and clicking it empties the list,
        // closes the popup and removes the stored account.
        click(list.getAdapter().getView(0, null, list), "accountdeleRl");
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(loginView.accountPopup.isShowing());
        assertNull(StringUtils.getAccountInfo(login, openId));
    }

    @Test
    public void passwordToggleAndAgreementPages() {
        openLogin();
        EditText password = view(screen(), "loginpasswordEt");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(screen(), "isshowpwdIv");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(screen(), "isshowpwdIv");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(screen(), "userAgreeTv");
        // The type extra is 1 for the user agreement and 0 for the privacy policy, the same values
        // the first-run dialog's links send.
        assertEquals(1, next(login, PrivacyWebActivity.class).getIntent().getIntExtra("type", -1));
        click(screen(), "privateAgreeTv");
        assertEquals(0, next(login, PrivacyWebActivity.class).getIntent().getIntExtra("type", -1));
    }

    @Test
    public void authLoginRequestSendsHeaderAndEveryListElement() throws Exception {
        AuthLoginRequest request = new AuthLoginRequest();
        request.body.fieldData.put("scopes", Arrays.asList("a", "b"));
        JSONObject json = new JSONObject(request.toJson());
        assertEquals("authLoginUrl", json.getJSONObject("headerInfos").getString("appKey"));
        // The timestamp must be exactly 14 characters long.
        assertEquals(14, json.getJSONObject("headerInfos").getString("timestamp").length());
        // A list field must be sent as a JSON array with every element in it.
        assertEquals("[\"a\",\"b\"]", json.getJSONObject("content").getJSONObject("fieldData").get("scopes").toString());
    }
}
