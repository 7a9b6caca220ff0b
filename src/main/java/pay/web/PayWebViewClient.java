package pay.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.htsd.sdk.pay.PayWebActivity;

import app.login.util.StringUtils;
import app.sdk.common.SdkUtils;
import app.sdk.helper.ToastUtils;
import app.sdk.util.Logger;

/**
 * Closes the pay page and sends onPayFailed when loading fails. The two payment-app URL schemes are
 * handed to an external app instead of being loaded here.
 */
public class PayWebViewClient extends WebViewClient {

    public PayWebViewClient(PayWebActivity activity){
        this.activity=activity;
    }

    public final PayWebActivity activity;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs on every finished load, including redirects, so the loading dialog is
        // dismissed each time.
        SdkUtils.dismissDialog(activity.loadingDialog);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A load error ends payment: the listener gets onPayFailed with the "htsd_pay_fail" text and
        // the activity finishes.
        PayWebActivity.notifyWebError();
        Logger.info("PayWebActivity_onReceivedError,pay fail");
        String errorInfo = StringUtils.getString(activity, "htsd_pay_fail");
        PayWebActivity.payCallback.onPayFailed(errorInfo);
        activity.finish();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling refuses the page on any certificate error. Unlike onReceivedError, no
        // onPayFailed is sent and the activity stays open.
        handler.cancel();
        PayWebActivity.notifyWebError();
        Logger.info("PayWebActivity_onReceivedSslError");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isNewVersionPay = false;
        // 微信或支付宝的支付链接交给对应应用打开
        if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startApp")) {
            isNewVersionPay = true;
        }

        if (isNewVersionPay) {
            try {
                // This is set before startActivity, so the flag is already true even if the launch
                // throws.
                activity.payAppLaunched = true;
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // With no app for the scheme, Android throws ActivityNotFoundException, which
                // lands in the catch below.
                activity.startActivity(intent);
            } catch (Exception e){
                // 打开支付应用失败
                Logger.info("PayWebActivity_usi pay exception,pay fail");
                String tip = StringUtils.getString(activity, "htsd_pay_tip");
                ToastUtils.show(activity, tip);

                String errorInfo = StringUtils.getString(activity, "htsd_pay_fail");
                PayWebActivity.payCallback.onPayFailed(errorInfo);

                SdkUtils.dismissDialog(activity.loadingDialog);
                activity.finish();
            }

            // Returning true keeps the WebView from loading these schemes itself, whether or not
            // the launch succeeded.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


}
