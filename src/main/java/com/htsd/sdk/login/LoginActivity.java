/*
 * Hosts the login flow in one activity that keeps its own stack of views. Each pushed view becomes
 * the whole content and back pops to the view below. A login success is passed to the static
 * callback before the activity closes. The static switchAccount flag forces the full login view
 * even when a saved account exists.
 */
package com.htsd.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import app.login.auto.AutoLoginView;
import app.login.auto.LoginMainView;
import app.login.auto.LoginResultListener;
import app.login.thirdparty.QQLoginManager;
import app.login.util.StringUtils;
import app.sdk.LoginCallback;
import app.sdk.LoginResult;

/**
 * The SDK's login screens: auto login of the saved account, else the login view; views pushed on
 * top are popped by back.
 */
public class LoginActivity extends Activity {
    public static LoginCallback loginCallback;
    public static boolean switchAccount;
    /**
     * The first view shown is at the bottom, and the last element is always the current content.
     */
    public final ArrayList<View> views = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!switchAccount && StringUtils.getCurrentAccount(this) != null) {
            pushView(new AutoLoginView(this));
        } else {
            pushView(new LoginMainView(this));
        }
    }

    public void pushView(View view) {
        views.add(view);
        if (view instanceof LoginMainView) {
            // Each time a LoginMainView is pushed, a LoginResultListener is built around it; the
            // new object is not kept here.
            new LoginResultListener((LoginMainView) view);
        }
        setContentView(view);
    }

    /**
     * Swaps the top view; on an empty stack this is a plain push.
     */
    public void replaceView(View view) {
        if (!views.isEmpty()) {
            views.remove(views.size() - 1);
        }
        pushView(view);
    }

    public void onLoginSuccess(LoginResult result) {
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(result);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (views.size() > 1) {
            views.remove(views.size() - 1);
            setContentView(views.get(views.size() - 1));
            return;
        }
        // With one view left, back falls through to the default and closes the screen.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed on together with QQLoginManager's
        // listener.
        d.i.d.e_2.c(requestCode, resultCode, data, QQLoginManager.getInstance().listener);
    }
}
