/*
 * Dialog for binding a phone number to the signed-in account. The get-code button requests an SMS
 * code and locks itself for 60 seconds through SmsCountdown, and the confirm button posts the
 * phone and code through bindPhone. Both requests send the login token from SharedPrefs in a
 * "token" header. BindPhoneCallback handles the bind reply: success marks the stored AccountRecord
 * as bound and finishes the activity, and code 110 refreshes the token and calls bindPhone again
 * with the same inputs.
 */
package app.login.auto;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.htsd.sdk.login.FloatMangerActivity;

import app.account.store.AccountDbHelper.AccountRecord;
import app.common.view.BaseDialog;

import app.login.util.StringUtils;

import app.sdk.common.SdkUtils;

import app.sdk.helper.NetworkHelper;
import app.sdk.helper.RefreshCallback;
import app.sdk.helper.TokenRefresher;
import app.sdk.helper.ToastUtils;

import app.sdk.core.base.response.BaseResponse;

import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;

import app.sdk.util.Logger;
import app.sdk.util.SharedPrefs;


import java.util.HashMap;

import org.json.JSONObject;

public class BindPhoneView extends BaseDialog {
    /**
     * Public because BindPhoneCodeCallback reads activity, getCodeButton and countdown directly
     * from this view.
     */
    public FloatMangerActivity activity;
    public Button confirmButton;
    public ImageView deleteButton;
    public EditText phoneInput,codeInput;
    public Button getCodeButton;
    /**
     * Set by bindPhone after each post and dismissed by the callbacks; each retry replaces it with
     * a new dialog.
     */
    public Dialog progressDialog;
    public SmsCountdown countdown;

    public  BindPhoneView(FloatMangerActivity act) {
        super(act, StringUtils.getLayoutRes(act,"htsd_account_bindphone_view"));
        this.activity = act;

        confirmButton = (Button) findViewById(StringUtils.getIdRes(activity,"confirmBtn"));
        confirmButton.setOnClickListener(this);
        
        deleteButton = (ImageView) findViewById(StringUtils.getIdRes(activity,"deleteIv"));
        deleteButton.setOnClickListener(this);
        
        phoneInput = (EditText)findViewById(StringUtils.getIdRes(activity,"phoneEt"));
        codeInput = (EditText)findViewById(StringUtils.getIdRes(activity,"codeEt"));
        getCodeButton = (Button) findViewById(StringUtils.getIdRes(activity,"getverifyBt"));
        getCodeButton.setOnClickListener(this);


    }

    /**
     *  绑定手机
     * @param phone 电话号码
     * @param code 短信验证码
     */
    public final void bindPhone(final String phone,final String code) {
        // Read again on every call, so a retry after TokenRefresher sends whatever token is stored
        // under this key at that moment.
        String loginToken  = (String) SharedPrefs.getInstance(activity).getValue("dorratia_token","");

        HashMap<String,String> header = new HashMap<>();
        header.put("token",loginToken);

        NetworkHelper networkHelper = NetworkHelper.getInstance(activity);
        JSONObject bindJson = null;
        try {
            bindJson = new JSONObject();
            bindJson.put("phone", phone);
            bindJson.put("smsCode", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkHelper.addCommonParams(bindJson);
        String bindContent  = bindJson.toString();
        SdkUtils.postJson(activity,"https://api.example/account/bindPhone",header,bindContent,new BindPhoneCallback(this, phone, code));
        // The loading dialog is shown after the request is handed off, and the callbacks dismiss
        // whatever progressDialog holds when they run.
        progressDialog = SdkUtils.showLoadingDialog(activity);
    }


    @Override
    public void onClick(View view) {
        // Ids are resource ids looked up by name. A click on any other view returns silently,
        // while a failed phone or code check falls through to the shared tip toast at the end.
        int id = view.getId();
        //获取验证码
        if (id == StringUtils.getIdRes(activity,"getverifyBt"))
        {
            String phone = phoneInput.getText().toString().trim();
            if (StringUtils.isPhoneNumber(phone)) {
                // The countdown starts before the request is sent, so the button locks at once;
                // BindPhoneCodeCallback unlocks it early if sending fails.
                countdown = new SmsCountdown(60000L, 1000L);
                countdown.start();
                //请求发送绑定手机的验证码
                String loginToken  = (String) SharedPrefs.getInstance(activity).getValue("dorratia_token","");

                HashMap<String,String> header = new HashMap<>();
                header.put("token",loginToken);

                NetworkHelper networkHelper = NetworkHelper.getInstance(activity);
                JSONObject sendJson = null;
                try {
                    sendJson = new JSONObject();
                    sendJson.put("phone", phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                networkHelper.addCommonParams(sendJson);
                String sendContent  = sendJson.toString();
                SdkUtils.postJson(activity,"https://api.example" + "/captcha/sendCodePhoneBindPhone",header,sendContent,new BindPhoneCodeCallback(this));


                return;
            }

        }else if (id == StringUtils.getIdRes(activity,"deleteIv")){
            activity.onBackPressed();
            return;
        }else if (id == StringUtils.getIdRes(activity,"confirmBtn")){
            String phoneNumber = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (StringUtils.isPhoneNumber(phoneNumber) && !StringUtils.isEmpty(code)){
                bindPhone(phoneNumber,code);
                return;
            }
        }else {
            return;
        }
        // Reached only when the get-code phone check or the confirm phone-and-code check fails.
        ToastUtils.show(activity,  StringUtils.getString(activity ,"htsd_phone_tip"));

    }

    
    
    
    /**
     * Ticks every second over 60 seconds; onTick keeps the button unclickable and shows the whole
     * seconds left, and onFinish restores the label and clickability.
     */
    public class SmsCountdown extends CountDownTimer {
        public SmsCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(StringUtils.getString(activity, "htsd_get_phonecode"));
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Integer division truncates; for example, 42700 ms left shows "42s".
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }
    
    
    /**
     * Keeps the phone and code so that the same bind can be sent again after a token refresh.
     */
    private class BindPhoneCallback implements HttpCallback {
        private final BindPhoneView bindPhoneView;
        private final String phone;
        private final String code;

        public BindPhoneCallback(BindPhoneView view, String phone, String code) {
            this.bindPhoneView = view;
            this.phone = phone;
            this.code = code;
        }

        @Override
        public void onSuccess(HttpResponse response) {
            
            // Dismissed before parsing, so every reply path, the refresh retry included, starts
            // without the old dialog.
            SdkUtils.dismissDialog(progressDialog);
            
            BaseResponse bindPhoneResponse = StringUtils.fromJson(BaseResponse.class, response.body.toString());
            Logger.info("AccountBindPhoneView_sdk bind phone response,responseContent is " + response.body);
            // Code 0 marks success and 110 triggers a token refresh; any other code, or a body
            // that does not parse, toasts the server message or the fallback string.
            if (bindPhoneResponse != null && bindPhoneResponse.code == 0) {
                Logger.info("AccountBindPhoneView_" + "sdk account bind phone success");
                // The account is looked up by the open id saved in SharedPrefs, and only its
                // isBindPhone flag changes before it is saved back.
                String openId = (String) SharedPrefs.getInstance(bindPhoneView.activity).getValue("dorratia_open_id", "");
                AccountRecord info = StringUtils.getAccountInfo(bindPhoneView.activity,openId);
                info.isBindPhone = 1;
                StringUtils.saveAccountInfo(bindPhoneView.activity,info);
                ToastUtils.show(bindPhoneView.activity,bindPhoneResponse.message);
                bindPhoneView.activity.finish();

            } else  if (bindPhoneResponse != null && bindPhoneResponse.code == 110) {
                Logger.info("AccountBindPhoneView_" + "login token invalid,refresh token");
                // Each retry runs through bindPhone and a new BindPhoneCallback, so another 110
                // after the retry starts another refresh.
                TokenRefresher.refresh(bindPhoneView.activity, new RefreshLoginCallback(this));

            }else {
                Logger.info("AccountBindPhoneView_" + "sdk account bind phone fail");
                ToastUtils.show(bindPhoneView.activity, bindPhoneResponse != null ? bindPhoneResponse.message: StringUtils.getString(bindPhoneView.activity , "htsd_account_bindphone_fail"));

            }
        }

        @Override
        public void onFailure(HttpRequest error, Exception e) {
            Logger.info("AccountBindPhoneView_" + "sdk account bind phone error");
            SdkUtils.dismissDialog(progressDialog);
            ToastUtils.show(bindPhoneView.activity, StringUtils.getString(bindPhoneView.activity ,"htsd_account_bindphone_fail"));
        }


        private class RefreshLoginCallback implements RefreshCallback {
            private final BindPhoneCallback bindPhoneCallback;

            public RefreshLoginCallback(BindPhoneCallback bindPhoneCallback) {
                this.bindPhoneCallback = bindPhoneCallback;
            }

            @Override
            public void onSuccess() {
                // Goes back through bindPhone, which rebuilds the header and body and shows a new
                // loading dialog.
                bindPhoneWith(bindPhoneCallback.bindPhoneView, bindPhoneCallback.phone, bindPhoneCallback.code);
            }

            @Override
            public void onFailure() {
                SdkUtils.dismissDialog(progressDialog);
                // When the refresh fails the bind is dropped and only a tip is shown; nothing
                // retries.
                ToastUtils.show( bindPhoneCallback.bindPhoneView.activity ,  StringUtils.getString(bindPhoneCallback.bindPhoneView.activity ,"htsd_login_tip"));
            }
        }
    }

    /**
     * Static entry used by the nested refresh callback; it only delegates to bindPhone on the
     * given view.
     */
    public static void bindPhoneWith(BindPhoneView bindPhoneView, String phone, String code) {

        bindPhoneView.bindPhone(phone, code);
    }
}
