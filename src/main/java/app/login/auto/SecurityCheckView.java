/*
 * Reuses the failed-login view with a different layout, so its confirm button also returns to a
 * new LoginMainView.
 */
package app.login.auto;

import com.htsd.sdk.login.LoginActivity;

/**
 * Tells a minor that play is closed now; the only way on is another account.
 */
public class SecurityCheckView extends LoginFailView {

    public SecurityCheckView(LoginActivity activity) {
        super(activity, "htsd_security_check_view");
    }
}
