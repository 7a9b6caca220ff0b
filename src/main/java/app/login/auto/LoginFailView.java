/*
 * A view with one confirm button that always replaces itself with a fresh LoginMainView;
 * subclasses can supply a different layout.
 */
package app.login.auto;

import android.view.View;

import com.htsd.sdk.login.LoginActivity;

import app.common.view.BaseDialog;
import app.login.util.StringUtils;

/**
 * After a failed auto login: the way back to the login view.
 */
public class LoginFailView extends BaseDialog {
    public final LoginActivity activity;

    public LoginFailView(LoginActivity activity) {
        this(activity, "htsd_login_fail_view");
    }

    /**
     * Any layout used here must contain a confirmBtn id, because it is looked up and wired in this
     * constructor.
     */
    public LoginFailView(LoginActivity activity, String layout) {
        super(activity, StringUtils.getLayoutRes(activity, layout));
        this.activity = activity;
        findViewById(StringUtils.getIdRes(activity, "confirmBtn")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        activity.replaceView(new LoginMainView(activity));
    }
}
