/*
 * Covers app start: the game settings read from the manifest, the privacy dialog shown on first
 * run and its two links, the agreement followed by a permission request, each answer to that
 * request, and later runs that skip the dialog. Tests that reach the login screen share
 * assertLoginOpened, which needs the Toutiao tracker started, an "active" trace first on the
 * server, and LoginActivity as the next started activity.
 */
package com.dorratia.h5;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.htsd.sdk.common.views.PrivacyWebActivity;
import com.htsd.sdk.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import analytics.ToutiaoAnalytics;
import app.sdk.util.SharedPrefs;
import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start, the privacy dialog on first run, the permission answer, later runs.
 */
public class MainActivityTest extends AppTestBase {

    /**
     * These are the two permissions requested under code 1024, passed back as the answer in
     * onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = { "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    @Test
    public void appReadsGameSettingsFromManifest() {
        startMain();
        assertEquals("https://game.example/index.html", App.gameUrl);
        // Both values come from the manifest and are read during the app start.
        assertEquals(1001, app.sdk.SdkState.gameId);
    }

    @Test
    public void firstRunShowsPrivacyDialogWithBothLinks() {
        MainActivity activity = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = view(dialog.getWindow().getDecorView(), "htsd_tv_content");
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The span order is fixed: the user agreement comes first and the privacy policy second.
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Clicking the privacy link opens PrivacyWebActivity with type 0, and the agreement link
        // sends type 1. Nothing else is started.
        links[1].onClick(content);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("type", -1));
        links[0].onClick(content);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreeStoresChoiceAndAsksForPermissions() {
        MainActivity activity = startMain();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "htsd_bt_agree");
        assertTrue((Boolean) SharedPrefs.getInstance(activity).getValue("privacy_is_agree", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Agreeing must persist the choice, close the dialog and request both permissions under
        // code 1024.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void grantedPermissionStartsAnalyticsAndLogin() {
        MainActivity activity = startMain();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "htsd_bt_agree");
        // A result of 0 means granted.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] { 0, 0 });
        settle();
        assertLoginOpened(activity);
    }

    @Test
    public void deniedThenCancelStillStartsAnalyticsAndLogin() {
        MainActivity activity = startMain();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "htsd_bt_agree");
        // With one permission denied, the explanation dialog appears, and cancelling it still
        // continues the start.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] { 0, -1 });
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denied.isShowing());
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertLoginOpened(activity);
    }

    @Test
    public void deniedThenSettingsOpensTheAppSettings() {
        MainActivity activity = startMain();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "htsd_bt_agree");
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] { -1, -1 });
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request itself
        }
        // The positive button sends the user to this app's details page in the system settings and
        // starts nothing else.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.shzl.qm", settings.getDataString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterRunSkipsDialogAndOpensLogin() {
        agreePrivacy();
        MainActivity activity = startMain();
        // A stored agreement means no dialog is created at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertLoginOpened(activity);
    }

    private void assertLoginOpened(MainActivity activity) {
        assertTrue(ToutiaoAnalytics.getInstance().inited);
        // The "active" trace must be the first request the server recorded.
        assertTrue(SdkServer.traces().toString(), SdkServer.traces().get(0).contains("\"trace_type\":\"active\""));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
