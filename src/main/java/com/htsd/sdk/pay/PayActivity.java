/*
 * Runs the first half of a purchase from the static orderInfo and payCallback, which must be set
 * before launch. onCreate shows the product and price and asks the pay server which channels are
 * on. A tap creates an order for the chosen channel with the user's token, and a usable pay-page
 * URL passes the order to PayWebActivity through its static fields. Every other ending goes
 * through fail, which reports to payCallback and closes the screen.
 */
package com.htsd.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;

import analytics.PurchaseInfo;
import app.login.util.StringUtils;
import app.sdk.ConfigInfo;
import app.sdk.PayCallback;
import app.sdk.common.SdkUtils;
import app.sdk.helper.NetworkHelper;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.sdk.util.SharedPrefs;
import pay.order.PayChannelResponse;
import pay.order.PayWebResponse;

/**
 * Shows the order, offers the pay channels the server has switched on and creates the order for
 * the one picked; PayWebActivity then shows its pay page.
 */
public class PayActivity extends Activity implements View.OnClickListener {
    /**
     * Read in onCreate without a null check; gameId is used as the amount, shown divided by 100.
     */
    public static ConfigInfo orderInfo;
    public static PayCallback payCallback;
    public View wxPayButton, aliPayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first; then the product line shows orderInfo.version, and the amount
        // line passes gameId divided by 100 to the htsd_pay_amount format, so 648 becomes 6.48.
        setContentView(StringUtils.getLayoutRes(this, "htsd_pay_view"));
        ((TextView) findViewById(StringUtils.getIdRes(this, "productTv"))).setText(orderInfo.version);
        ((TextView) findViewById(StringUtils.getIdRes(this, "amountTv")))
                .setText(String.format(StringUtils.getString(this, "htsd_pay_amount"), orderInfo.gameId / 100.0));
        wxPayButton = findViewById(StringUtils.getIdRes(this, "wxPayBtn"));
        aliPayButton = findViewById(StringUtils.getIdRes(this, "aliPayBtn"));
        wxPayButton.setOnClickListener(this);
        aliPayButton.setOnClickListener(this);
        // The body is an empty JSON object and no headers are sent; the buttons keep their
        // laid-out visibility until this answer arrives.
        SdkUtils.postJson(this, "https://pay.sdk.example/pay/paySwitchs", null, "{}", new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                PayChannelResponse channels = StringUtils.fromJson(PayChannelResponse.class, response.body);
                // No answer, a non-zero code or zero switched-on channels all end as a refused
                // order (onPayError); the server's message is used when the answer parsed, and
                // that message may itself be null.
                if (channels == null || channels.code != 0 || channels.switchCount == 0) {
                    fail(false, channels != null ? channels.message : StringUtils.getString(PayActivity.this, "htsd_pay_fail"));
                    return;
                }
                wxPayButton.setVisibility(channels.wxPaySwitch ? View.VISIBLE : View.GONE);
                aliPayButton.setVisibility(channels.aliPaySwitch ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                // A transport error counts as a failed payment (onPayFailed), unlike a refusal.
                fail(true, StringUtils.getString(PayActivity.this, "htsd_pay_fail"));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Chosen by identity: any view other than wxPayButton means alipay.
        final String channel = view == wxPayButton ? "wxpay" : "alipay";
        JSONObject order = new JSONObject();
        try {
            // Each key takes the orderInfo field beside it; a JSONException is only printed,
            // leaving the keys added so far.
            order.put("playerId", orderInfo.channelId);
            order.put("roleLevel", orderInfo.platformId);
            order.put("roleName", orderInfo.deviceModel);
            order.put("roleId", orderInfo.secret);
            order.put("productId", orderInfo.region);
            order.put("productName", orderInfo.version);
            order.put("amount", orderInfo.gameId);
            order.put("ext", orderInfo.buildNumber);
            order.put("time", orderInfo.ageLimit);
            order.put("gameOrderNo", orderInfo.appKey);
            order.put("sign", orderInfo.packageName);
            order.put("channel", channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The common parameters go into the same object before it is serialised below.
        NetworkHelper.getInstance(this).addCommonParams(order);
        HashMap<String, String> header = new HashMap<String, String>();
        // An empty token is sent when none is stored.
        header.put("token", (String) SharedPrefs.getInstance(this).getValue("dorratia_token", ""));
        SdkUtils.postJson(this, "https://pay.sdk.example/pay/createOrder", header, order.toString(), new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                PayWebResponse created = StringUtils.fromJson(PayWebResponse.class, response.body);
                // An order is usable only with code 0 and a non-empty mwebUrl; anything else is a
                // refusal.
                if (created == null || created.code != 0 || StringUtils.isEmpty(created.mwebUrl)) {
                    fail(false, created != null ? created.message : StringUtils.getString(PayActivity.this, "htsd_pay_fail"));
                    return;
                }
                PurchaseInfo purchase = new PurchaseInfo();
                purchase.amount = orderInfo.gameId;
                purchase.currency = "CNY";
                purchase.orderId = orderInfo.appKey;
                purchase.payChannel = channel;
                purchase.productId = orderInfo.region;
                purchase.productName = orderInfo.version;
                purchase.roleId = orderInfo.secret;
                purchase.userId = orderInfo.channelId;
                // The statics are set before startActivity because PayWebActivity reads them when
                // its page reports a result.
                PayWebActivity.payCallback = payCallback;
                PayWebActivity.purchaseInfo = purchase;
                // JSONObject.quote escapes the order number, so appKey A"1 yields
                // {"gameOrderNo":"A\"1"}.
                PayWebActivity.queryBody = "{\"gameOrderNo\":" + JSONObject.quote(orderInfo.appKey) + "}";
                startActivity(new Intent(PayActivity.this, PayWebActivity.class).putExtra("url", created.mwebUrl));
                // This screen closes at once; from here the result comes from PayWebActivity.
                finish();
            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                fail(true, StringUtils.getString(PayActivity.this, "htsd_pay_fail"));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never reaches the default handling; leaving counts as a failed payment, and fail
        // closes the screen.
        fail(true, StringUtils.getString(this, "htsd_pay_fail"));
    }

    /**
     * Ends the payment: a refused order is an error, anything else a failure.
     */
    public void fail(boolean failed, String message) {
        // payCallback must be set; true means the payment failed, false that the order was refused
        // as an error.
        if (failed) {
            payCallback.onPayFailed(message);
        } else {
            payCallback.onPayError(message);
        }
        finish();
    }
}
