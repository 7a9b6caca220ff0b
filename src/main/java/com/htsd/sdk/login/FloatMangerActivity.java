/*
 * Shows the account-centre layout and sends both of its buttons through one click handler. The
 * bind button swaps in BindPhoneView within this activity, and any other click starts an account
 * switch.
 */
package com.htsd.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.login.auto.BindPhoneView;
import app.login.util.StringUtils;
import app.sdk.SdkState;

/**
 * The account centre: bind a phone, or switch to another account.
 */
public class FloatMangerActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringUtils.getLayoutRes(this, "htsd_float_manager"));
        findViewById(StringUtils.getIdRes(this, "bindPhoneBtn")).setOnClickListener(this);
        findViewById(StringUtils.getIdRes(this, "switchAccountBtn")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == StringUtils.getIdRes(this, "bindPhoneBtn")) {
            setContentView(new BindPhoneView(this));
            return;
        }
        // switchAccount is read in LoginActivity.onCreate, which runs only after this handler
        // returns, so setting it after resetToLogin still makes the next login screen skip auto
        // login.
        SdkState.listener.resetToLogin();
        LoginActivity.switchAccount = true;
        finish();
    }
}
