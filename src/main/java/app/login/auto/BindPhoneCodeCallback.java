/*
 * Handles the reply to the send-code request from BindPhoneView's get-code button, undoing that
 * view's 60-second lockout when the code was not sent. It reaches into the view's public
 * getCodeButton, countdown and activity fields, so it relies on onClick having created countdown
 * before posting.
 */
package app.login.auto;

import app.login.util.StringUtils;

import app.sdk.helper.ToastUtils;

import app.sdk.core.base.response.BaseResponse;

import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;

import app.sdk.util.Logger;

public class BindPhoneCodeCallback implements HttpCallback {
    public final BindPhoneView view;

    public BindPhoneCodeCallback(BindPhoneView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        BaseResponse bindPhoneResponse = StringUtils.fromJson(BaseResponse.class, response.body.toString());
        // On code 0 the countdown keeps running; only a missing or non-zero response restores the
        // button early.
        if (bindPhoneResponse != null && bindPhoneResponse.code == 0) {
            Logger.info("AccountBindPhoneView_" + "sdk get phone code success");

        }else {
            Logger.info("AccountBindPhoneView_sdk get phone code fail");
            view.getCodeButton.setText(StringUtils.getString(view.activity, "htsd_get_phonecode"));
            view.countdown.cancel();
            view.getCodeButton.setClickable(true);
            ToastUtils.show(view.activity, StringUtils.getString(view.activity,"htsd_get_phonecode_fail"));
        }
    }

    @Override
    public void onFailure(HttpRequest error, Exception e) {
        Logger.info("AccountBindPhoneView_sdk get phone code error");
        ToastUtils.show(view.activity, StringUtils.getString(view.activity,"htsd_get_phonecode_fail"));
        // CountDownTimer.cancel never calls onFinish, so onFinish is called by hand to restore the
        // button text and clickability before the timer is stopped.
        view.countdown.onFinish();
        view.countdown.cancel();

    }
}
