/*
 * Finishes an automatic login for an account under 18 by handling the reply to the request that
 * finishLogin posts with the account's token. The body is parsed into a LoginResponse. Code 110
 * triggers a token refresh that either retries finishLogin or returns to the main login view. Any
 * other failure shows a toast and the fail view. Success saves the account and either reports the
 * login to the activity or opens a bind, verify or security view. Both callbacks do nothing once
 * the view's changingAccount flag is set.
 */
package app.login.auto;

import app.sdk.LoginResult;
import analytics.AnalyticsManager;
import app.common.view.BaseDialog;
import app.login.model.LoginResponse;
import app.login.util.StringUtils;
import app.sdk.helper.RefreshCallback;
import app.sdk.helper.ToastUtils;
import app.sdk.helper.TokenRefresher;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.sdk.util.Logger;
import app.sdk.util.SharedPrefs;

public class AutoLoginListener implements HttpCallback {
	public final AutoLoginView view;

	public AutoLoginListener(final AutoLoginView view) {
		this.view = view;
	}

	@Override
	public void onSuccess(final HttpResponse response) {
		// The user has already switched to the main login view, and a late reply would otherwise
		// replace that screen.
		if (this.view.changingAccount) {
			return;
		}

		// An unparsable body gives null, which is handled as a failure below.
		final LoginResponse autoLoginAccount = StringUtils.fromJson(LoginResponse.class, response.body.toString());

		BaseDialog nextView = null;
		if (autoLoginAccount == null || autoLoginAccount.code != 0) {
			if (autoLoginAccount != null && autoLoginAccount.code == 110) {
				Logger.info("OutoLoginView_login token invalid,refresh token");
				// The return after this call is needed because nextView is still null and would
				// otherwise be passed to replaceView.
				TokenRefresher.refresh(this.view.activity, new RefreshCallback() {
					/**
					 * 刷新token成功
					 */
					@Override
					public void onSuccess() {
						// Rereads the stored account before the retry, so finishLogin posts again
						// with that account's token.
						AutoLoginListener.this.view.account = StringUtils.getCurrentAccount(AutoLoginListener.this.view.activity);
						AutoLoginView.finishLogin(AutoLoginListener.this.view);
					}

					/**
					 * 刷新token失败
					 */
					@Override
					public void onFailure() {
						ToastUtils.show(AutoLoginListener.this.view.activity, StringUtils.getString(AutoLoginListener.this.view.activity, "htsd_login_fail"));
						final LoginMainView loginMainView = new LoginMainView(AutoLoginListener.this.view.activity);
						AutoLoginListener.this.view.activity.replaceView(loginMainView);
					}
				});
				return;
			}

			Logger.info("OutoLoginView_auto sdk login fail");
			// The server's message is shown whenever the body parsed, even if it is empty.
			ToastUtils.show(this.view.activity, (autoLoginAccount != null) ? autoLoginAccount.message
					: StringUtils.getString(this.view.activity, "htsd_login_fail"));
			nextView = new LoginFailView(this.view.activity);
		} else {
			Logger.info("OutoLoginView_auto sdk login success");
			// The result comes from the locally stored account. Only the age that is saved comes
			// from the reply.
			final LoginResult result = new LoginResult();
			result.playerId = this.view.account.openId;
			result.timestamp = this.view.account.timestamp;
			result.sign = this.view.account.sign;
			result.age = this.view.account.age;
			final LoginResult loginResult = result;
			SharedPrefs.getInstance(this.view.activity).putValue("htsd_gl_last_login_type", 0);
			StringUtils.saveCurrentAccount(this.view.activity, this.view.account);
			StringUtils.saveLoginInfo(this.view.activity, this.view.account.openId, this.view.account.accountName, this.view.account.password, this.view.account.accountType, this.view.account.token, this.view.account.refreshToken, autoLoginAccount.age,
					this.view.account.sign, this.view.account.timestamp);

			AnalyticsManager.getInstance().setUserId(result.playerId);

			// For example, age 0 and bindType 0 gives the bind view, and age 0 and bindType 2
			// gives the verify view. Age 15, bindType 1 and needsVerify 0 gives the security
			// check. Age 15 and bindType 2 reports success directly.
			if (autoLoginAccount.age <= 0 && autoLoginAccount.bindType != -1) {
				if (autoLoginAccount.bindType == 0) {
					nextView = new BindAccountView(this.view.activity, loginResult);
				} else {
					nextView = new VerifyAccountView(this.view.activity, result, true);
				}
			} else if (autoLoginAccount.bindType != 1 || autoLoginAccount.age <= 0 || autoLoginAccount.needsVerify != 0) {
				// The return skips replaceView because no next view is shown.
				this.view.activity.onLoginSuccess(result);
				return;
			} else {
				nextView = new SecurityCheckView(this.view.activity);
			}
		}

		this.view.activity.replaceView(nextView);
	}

	@Override
	public void onFailure(final HttpRequest request, final Exception ex) {
		if (this.view.changingAccount) {
			return;
		}

		Logger.info("OutoLoginView_sdk login error");
		ToastUtils.show(this.view.activity, StringUtils.getString(this.view.activity, "htsd_login_fail"));
		// A network error always leads to the fail view, unlike a parsed reply.
		final LoginFailView loginFailView = new LoginFailView(this.view.activity);
		this.view.activity.replaceView(loginFailView);
	}
}
