/*
 * Tests the game page's handling of the back key and of its WebViewClient. The back key must ask
 * before leaving: cancel keeps the game, and OK finishes the activity and calls System.exit(0).
 * That exit is caught with a temporary SecurityManager so the test JVM survives. The client must
 * pass pay-app scheme links to the system, load other links itself, and cancel on SSL errors.
 */
package com.dorratia.h5;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The back key's exit dialog; pay-app links, other links and SSL errors in the game WebView. */
public class GamePageTest extends AppTestBase {

    @Test
    @SuppressWarnings("removal")
    public void backAsksThenCancelKeepsTheGameAndOkFinishesAndExits() {
        agreePrivacy();
        MainActivity main = startMain();
        // Cancel must close the dialog and leave the activity running.
        AlertDialog dialog = pressBack(main, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("提示 确定要退出游戏吗？", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing() || main.isFinishing());
        // This manager allows every permission but turns System.exit into an exception that
        // carries the status. The finally block removes it so later tests run without it.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pressBack(main, AlertDialog.BUTTON_POSITIVE);
            // If pressing OK returns without calling exit, the test fails here.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void payAppLinksGoToTheSystemOthersLoadAndSslErrorsCancel() {
        MainActivity main = startMain();
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        // A pay-app scheme link is taken over by the client: it opens as an ACTION_VIEW intent and
        // nothing loads in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "weixin://wap/pay?id=7"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " weixin://wap/pay?id=7", intent.getAction() + " " + intent.getData());
        assertEquals(null, shadowOf(main.webView).getLastLoadedUrl());
        // An https link also returns true, but the client loads it into the game WebView itself
        // and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "https://game.example/2.html"));
        assertEquals("https://game.example/2.html", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        boolean[] cancelled = { false };
        // Only cancel is overridden, and it records the call, so the assertion shows the client
        // cancelled the load.
        client.onReceivedSslError(main.webView, new SslErrorHandler() {
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://game.example/"));
        assertTrue(cancelled[0]);
    }

    private static AlertDialog pressBack(MainActivity main, int button) {
        // Only the key-down event is sent, and that alone must open the dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        settle();
        return dialog;
    }
}
