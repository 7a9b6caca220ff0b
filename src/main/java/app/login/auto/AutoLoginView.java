/*
 * Shows the stored current account and, after a one-second countdown, finishes the login unless
 * the user presses change account. An account aged 18 or over is reported through the static
 * LoginActivity callback, and the activity is then closed. Younger accounts post their token and
 * hand the reply to AutoLoginListener. The public changingAccount flag is shared with that
 * listener so that replies arriving late are ignored.
 */
package app.login.auto;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.LoginCallback;
import app.sdk.LoginResult;
import app.account.store.AccountDbHelper.AccountRecord;
import app.common.view.BaseDialog;
import app.login.util.StringUtils;
import app.sdk.common.SdkUtils;

import com.htsd.sdk.login.LoginActivity;

import java.util.HashMap;

public class AutoLoginView extends BaseDialog {
	public boolean changingAccount = false;
	public Button changeAccountButton;
	public AccountRecord account;
	public LoginActivity activity;
	public TextView accountLabel;

	public AutoLoginView(final LoginActivity activity) {
		super(activity, StringUtils.getLayoutRes(activity, "htsd_auto_login_view"));
		this.activity = activity;
		// A current account must be stored, because its name is read a few lines below.
		this.account = StringUtils.getCurrentAccount(activity);
		this.changeAccountButton = (Button) this.findViewById(StringUtils.getIdRes(this.activity, "changeAccountBtn"));
		this.changeAccountButton.setOnClickListener(this);
		this.accountLabel = (TextView) this.findViewById(StringUtils.getIdRes(this.activity, "accountTv"));
		this.accountLabel.setText(this.account.accountName);
		// The countdown uses a single one-second interval, so onFinish fires once after 1000 ms
		// and leaves time to change account.
		new CountdownTimer(1000L, 1000L).start();
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == StringUtils.getIdRes(this.activity, "changeAccountBtn")) {
			// The flag is set before switching views so that a pending timer result or server
			// reply becomes a no-op.
			this.changingAccount = true;
			final LoginMainView loginMainView = new LoginMainView(this.activity);
			this.activity.replaceView(loginMainView);
		}
	}

	// Adults finish directly; others are checked against the real-name switches first
	public static void finishLogin(final AutoLoginView autoLoginView) {
		if (autoLoginView.account.age >= 18) {
			if (!autoLoginView.changingAccount) {
				final LoginResult result = new LoginResult();
				result.playerId = autoLoginView.account.openId;
				result.timestamp = autoLoginView.account.timestamp;
				result.sign = autoLoginView.account.sign;
				result.age = autoLoginView.account.age;
				StringUtils.saveCurrentAccount(autoLoginView.activity, autoLoginView.account);
				final LoginCallback callback = LoginActivity.loginCallback;
				// Without a registered callback, nothing is reported and the activity stays open.
				if (callback != null) {
					callback.onLoginSuccess(result);
					autoLoginView.activity.finish();
				}
			}
		} else {
			StringUtils.saveCurrentAccount(autoLoginView.activity, autoLoginView.account);
			final HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("token", autoLoginView.account.token);
			// The reply is handled by a new AutoLoginListener that is bound to this view.
			SdkUtils.postJson(autoLoginView.activity, "https://isp.sdk.example" + "/switchs/realNameSwitchs", postData, "", new AutoLoginListener(autoLoginView));
		}
	}

	/**
	 * The tick interval equals the total time, so onTick has nothing to do.
	 */
	public class CountdownTimer extends CountDownTimer {
		public CountdownTimer(final long millisInFuture, final long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			AutoLoginView.finishLogin(AutoLoginView.this);
		}

		@Override
		public void onTick(final long millisUntilFinished) {
		}
	}
}
