/*
 * Registration form that checks the account and password with InputValidator. Valid input is
 * posted with the common fields to the register endpoint. The answer goes to AccountLoginListener
 * for the LoginMainView underneath, and a loading dialog shows meanwhile.
 */
package app.login.auto;

import android.view.View;
import android.widget.EditText;

import com.htsd.sdk.login.LoginActivity;

import org.json.JSONObject;

import app.account.store.InputValidator;
import app.common.view.BaseDialog;
import app.login.util.StringUtils;
import app.sdk.common.SdkUtils;
import app.sdk.helper.NetworkHelper;
import app.sdk.helper.ToastUtils;

/**
 * A new account with a password; once created it is signed in like account login.
 */
public class RegisterView extends BaseDialog {
    public final LoginActivity activity;
    public final LoginMainView loginView;
    public EditText usernameEt, passwordEt;

    public RegisterView(LoginActivity activity) {
        super(activity, StringUtils.getLayoutRes(activity, "htsd_register_view"));
        this.activity = activity;
        // Valid only while a LoginMainView is the activity's top view; otherwise the cast throws.
        this.loginView = (LoginMainView) activity.views.get(activity.views.size() - 1);
        usernameEt = (EditText) findViewById(StringUtils.getIdRes(activity, "loginusernameEt"));
        passwordEt = (EditText) findViewById(StringUtils.getIdRes(activity, "loginpasswordEt"));
        findViewById(StringUtils.getIdRes(activity, "registerBtn")).setOnClickListener(this);
        findViewById(StringUtils.getIdRes(activity, "deleteIv")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == StringUtils.getIdRes(activity, "deleteIv")) {
            activity.onBackPressed();
            return;
        }
        // Unlike the phone view, the input is not trimmed, so spaces reach the validator and the
        // server.
        String account = usernameEt.getText().toString();
        String password = passwordEt.getText().toString();
        String accountCheck = InputValidator.validateAccount(account, activity);
        String passwordCheck = InputValidator.validatePassword(password, activity);
        if (accountCheck != "1" || passwordCheck != "1") {
            // An account problem is reported before a password problem, and only one toast is
            // shown.
            ToastUtils.show(activity, accountCheck != "1" ? accountCheck : passwordCheck);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("account", account);
            params.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkHelper.getInstance(activity).addCommonParams(params);
        // The same account and password go to the listener that handles the server's answer.
        SdkUtils.postJson(activity, "https://sdk-api.example/login/register", null, params.toString(),
                new AccountLoginListener(loginView, account, password));
        // The dialog is not cancelable, so it stays up until code dismisses it.
        loginView.loadingDialog = SdkUtils.showLoadingDialog(activity);
    }
}
