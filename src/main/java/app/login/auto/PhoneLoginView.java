/*
 * Phone-number login form with a button that requests an SMS code. Requesting a code starts a
 * 60-second countdown on that button, and a failed or rejected request ends the countdown at once.
 * Logging in posts the phone number and code, then passes the answer to AccountLoginListener for
 * the LoginMainView beneath this view. Any click whose inputs fail the checks only shows the phone
 * tip toast.
 */
package app.login.auto;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.htsd.sdk.login.LoginActivity;

import org.json.JSONObject;

import app.common.view.BaseDialog;
import app.login.util.StringUtils;
import app.sdk.common.SdkUtils;
import app.sdk.core.base.response.BaseResponse;
import app.sdk.helper.NetworkHelper;
import app.sdk.helper.ToastUtils;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;

/**
 * Phone + SMS code login; the answer goes on like account login.
 */
public class PhoneLoginView extends BaseDialog {
    public final LoginActivity activity;
    public final LoginMainView loginView;
    public EditText phoneInput, codeInput;
    public Button getCodeButton;
    public CountDownTimer countdown;

    public PhoneLoginView(LoginActivity activity) {
        super(activity, StringUtils.getLayoutRes(activity, "htsd_account_bindphone_view"));
        this.activity = activity;
        // This view must be built while a LoginMainView is the activity's top view, or this cast
        // fails.
        this.loginView = (LoginMainView) activity.views.get(activity.views.size() - 1);
        phoneInput = (EditText) findViewById(StringUtils.getIdRes(activity, "phoneEt"));
        codeInput = (EditText) findViewById(StringUtils.getIdRes(activity, "codeEt"));
        getCodeButton = (Button) findViewById(StringUtils.getIdRes(activity, "getverifyBt"));
        getCodeButton.setOnClickListener(this);
        Button loginButton = (Button) findViewById(StringUtils.getIdRes(activity, "confirmBtn"));
        loginButton.setText(StringUtils.getString(activity, "htsd_login"));
        loginButton.setOnClickListener(this);
        findViewById(StringUtils.getIdRes(activity, "deleteIv")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both inputs are read and trimmed before branching, even when the close button was
        // clicked.
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (view.getId() == StringUtils.getIdRes(activity, "deleteIv")) {
            activity.onBackPressed();
        } else if (view.getId() == StringUtils.getIdRes(activity, "getverifyBt") && StringUtils.isPhoneNumber(phone)) {
            // This branch is reached only for a number like "13812345678"; "12812345678" falls
            // through to the tip toast. The countdown starts before the request so it already
            // exists when the failure callback uses it.
            startCountdown();
            SdkUtils.postJson(activity, "https://sdk-api.example/captcha/sendCodePhoneLogin", null, params(phone, null), new HttpCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    BaseResponse result = StringUtils.fromJson(BaseResponse.class, response.body);
                    if (result == null || result.code != 0) {
                        // A rejected or unreadable answer is handled exactly like a network
                        // failure.
                        onFailure(null, null);
                    }
                }

                @Override
                public void onFailure(HttpRequest request, Exception e) {
                    // onFinish restores the button's text and clickability at once, and cancel
                    // then stops any further ticks.
                    countdown.onFinish();
                    countdown.cancel();
                    ToastUtils.show(activity, StringUtils.getString(activity, "htsd_get_phonecode_fail"));
                }
            });
        } else if (view.getId() == StringUtils.getIdRes(activity, "confirmBtn") && StringUtils.isPhoneNumber(phone) && !StringUtils.isEmpty(code)) {
            // The phone number is passed as the account, with an empty password.
            SdkUtils.postJson(activity, "https://sdk-api.example/login/phoneLogin", null, params(phone, code),
                    new AccountLoginListener(loginView, phone, ""));
            loginView.loadingDialog = SdkUtils.showLoadingDialog(activity);
        } else {
            ToastUtils.show(activity, StringUtils.getString(activity, "htsd_phone_tip"));
        }
    }

    private String params(String phone, String code) {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            // For a code request the code is null, and org.json's put removes the key for a null
            // value, so no smsCode field is sent.
            params.put("smsCode", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkHelper.getInstance(activity).addCommonParams(params);
        return params.toString();
    }

    private void startCountdown() {
        countdown = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setClickable(false);
                // Example: with 42500 ms left the button shows "42s", and it stays unclickable
                // until onFinish.
                getCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(StringUtils.getString(activity, "htsd_get_phonecode"));
                getCodeButton.setClickable(true);
            }
        }.start();
    }
}
