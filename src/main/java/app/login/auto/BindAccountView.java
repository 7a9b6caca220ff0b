/*
 * Real-name form that sends the name and ID number with the common device fields to the server. An
 * answer code of 110 triggers a token refresh, after which the same body is resent; any other
 * nonzero code only shows a toast. On success the returned age goes onto the pending LoginResult
 * and the saved account, and then either the login completes or SecurityCheckView replaces this
 * view.
 */
package app.login.auto;

import android.view.View;
import android.widget.EditText;

import com.htsd.sdk.login.LoginActivity;

import org.json.JSONObject;

import java.util.HashMap;

import app.account.store.AccountDbHelper.AccountRecord;
import app.common.view.BaseDialog;
import app.login.model.LoginResponse;
import app.login.util.StringUtils;
import app.sdk.LoginResult;
import app.sdk.common.SdkUtils;
import app.sdk.helper.NetworkHelper;
import app.sdk.helper.RefreshCallback;
import app.sdk.helper.ToastUtils;
import app.sdk.helper.TokenRefresher;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.sdk.util.SharedPrefs;

/**
 * Real-name check: name and ID number are verified by the server, then the login completes with
 * the age it computed.
 */
public class BindAccountView extends BaseDialog {
    public final LoginActivity activity;
    public final LoginResult result;
    public EditText nameEt, idCardEt;

    public BindAccountView(LoginActivity activity, LoginResult result) {
        super(activity, StringUtils.getLayoutRes(activity, "htsd_realname_view"));
        this.activity = activity;
        this.result = result;
        // Ids are looked up by name, so these names must exist in the inflated layout or later
        // calls on the views throw.
        nameEt = (EditText) findViewById(StringUtils.getIdRes(activity, "nameEt"));
        idCardEt = (EditText) findViewById(StringUtils.getIdRes(activity, "idCardEt"));
        findViewById(StringUtils.getIdRes(activity, "confirmBtn")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        JSONObject params = new JSONObject();
        try {
            // Trimmed so surrounding spaces are not sent; empty fields are still submitted and
            // left to the server.
            params.put("name", nameEt.getText().toString().trim());
            params.put("idCard", idCardEt.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkHelper.getInstance(activity).addCommonParams(params);
        // The body is kept as a string so a retry after a token refresh resends exactly the same
        // content.
        submit(params.toString());
    }

    public void submit(final String body) {
        HashMap<String, String> header = new HashMap<String, String>();
        // Read again on every call, so a resend after a refresh carries whatever token is then
        // stored, or "" when none is.
        header.put("token", (String) SharedPrefs.getInstance(activity).getValue("dorratia_token", ""));
        SdkUtils.postJson(activity, "https://sdk-api.example/account/realNameAuth", header, body, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                LoginResponse answer = StringUtils.fromJson(LoginResponse.class, response.body);
                // fromJson returns null for a body that is not JSON, and that case falls to the
                // generic failure toast below.
                if (answer != null && answer.code == 110) {
                    TokenRefresher.refresh(activity, new RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            // Resends the unchanged body; submit rebuilds the header from storage.
                            submit(body);
                        }

                        @Override
                        public void onFailure() {
                            ToastUtils.show(activity, StringUtils.getString(activity, "htsd_login_tip"));
                        }
                    });
                } else if (answer == null || answer.code != 0) {
                    ToastUtils.show(activity, answer != null ? answer.message : StringUtils.getString(activity, "htsd_login_fail"));
                } else {
                    result.age = answer.age;
                    // The saved record is updated only when one exists for this player id;
                    // otherwise only the in-memory result carries the age.
                    AccountRecord account = StringUtils.getAccountInfo(activity, result.playerId);
                    if (account != null) {
                        account.age = answer.age;
                        StringUtils.saveAccountInfo(activity, account);
                    }
                    // Example: bindType 1, age 15 and needsVerify 0 lead to SecurityCheckView; the
                    // same with needsVerify 1, or with bindType -1, completes the login.
                    if (answer.bindType == 1 && answer.age > 0 && answer.needsVerify == 0) {
                        activity.replaceView(new SecurityCheckView(activity));
                    } else {
                        activity.onLoginSuccess(result);
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                ToastUtils.show(activity, StringUtils.getString(activity, "htsd_login_fail"));
            }
        });
    }
}
