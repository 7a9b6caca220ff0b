/*
 * BindAccountView with an extra skip button, shown only when canSkip is true, that completes the
 * login with the result unchanged.
 */
package app.login.auto;

import android.view.View;

import com.htsd.sdk.login.LoginActivity;

import app.login.util.StringUtils;
import app.sdk.LoginResult;

/**
 * The real-name check of the stricter modes; with canSkip it may be left for later.
 */
public class VerifyAccountView extends BindAccountView {

    public VerifyAccountView(LoginActivity activity, LoginResult result, boolean canSkip) {
        super(activity, result);
        // The layout inflated by the parent must also contain a skipBtn id.
        View skip = findViewById(StringUtils.getIdRes(activity, "skipBtn"));
        skip.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == StringUtils.getIdRes(activity, "skipBtn")) {
            activity.onLoginSuccess(result);
            return;
        }
        // All other clicks, i.e. confirm, run the real-name submission.
        super.onClick(view);
    }
}
