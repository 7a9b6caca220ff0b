/*
 * Checks an order's payment state some time after purchase and, once the server confirms it,
 * reports the purchase to several analytics channels and a trace endpoint. run waits ten seconds,
 * then posts the stored request body, with the token as a header, to the order-state endpoint
 * through NetExecutor. A result of 1 starts the reporting. A code of 110 asks for a token refresh,
 * and PayTokenCallback then starts a new PayQueryThread with the new tokens and the same context,
 * body and order. Other answers and request failures are only logged.
 */
package pay.query;

import android.content.Context;
import android.util.Log;

import d.b.a.b3;
import analytics.AnalyticsManager;
import analytics.GdtAnalytics;
import analytics.KsAnalytics;
import analytics.PurchaseInfo;
import analytics.ReportPayload;
import analytics.ReyunAnalytics;
import analytics.ToutiaoAnalytics;
import analytics.TraceReporter;
import app.login.util.StringUtils;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.sdk.net.HttpTask;
import app.sdk.net.NetExecutor;
import pay.order.PayStatusResponse;
import app.sdk.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayQueryThread extends Thread {
    /**
     * The callback reads these fields after run has returned. PayTokenCallback also copies them
     * into the replacement thread.
     */
    public Context context;
    public String requestBody;
    public String token;
    public PurchaseInfo orderInfo;
    public String refreshToken;

    public PayQueryThread(Context context,String requestBody, String token,String refreshToken,PurchaseInfo orderInfo) {
        this.context=context;
        this.requestBody = requestBody;
        this.token=token;
        this.orderInfo=orderInfo;
        this.refreshToken=refreshToken;
    }

    @Override
    public void run() {
        // An interrupt during the wait, or any exception while building the request, is caught
        // below and only logged, and no query is sent.
        try {
            Logger.info("PayQueryThreadpay query==");
            // Only the wait runs on this thread. The request runs on NetExecutor.executor, so
            // run() returns before the answer arrives.
            Thread.sleep(10000);
            HashMap<String,String> headers=new HashMap<>();
            headers.put("token",token);
            HttpRequest request = new HttpRequest("https://sdk-server.example/order/gameOrderState");
            request.headers = headers;

            // Held so the anonymous callback can reach this thread's fields and
            // requestRefreshToken.
            PayQueryThread that = PayQueryThread.this;
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(HttpResponse result) {
                    Logger.info("PayQueryThreadpay query success");
                    // result defaults to 0, so a missing or non-numeric data field is treated as
                    // unpaid.
                    PayStatusResponse data=StringUtils.fromJson(PayStatusResponse.class, result.body.toString());
                    if(data!=null&&data.result==1){
                        Logger.info("PayQueryThread"+"pay query success,Analytics pay event");
                        AnalyticsManager.getInstance();
                        Context context = that.context;
                        PurchaseInfo orderInfo = that.orderInfo;

                        // Toutiao purchase event
                        ToutiaoAnalytics toutiao = ToutiaoAnalytics.getInstance();
                        // Reported only when the order is known and this channel's singleton is
                        // initialised. productName fills both content type and content name, and
                        // content_num is fixed at 1.
                        if (orderInfo != null && toutiao.inited) {
                            Logger.info("ToutiaoAnalyticsonPurchase");
                            String contentType = orderInfo.productName;
                            String contentName = orderInfo.productName;
                            String contentId = orderInfo.productId;
                            String paymentChannel = orderInfo.payChannel;
                            // Integer division drops the fen: 1999 gives 19, and 99 gives 0.
                            int amount = orderInfo.amount.intValue() / 100;
                            try {
                                JSONObject params = new JSONObject();
                                params.put("content_type", contentType);
                                params.put("content_name", contentName);
                                params.put("content_id", contentId);
                                params.put("content_num", 1);
                                params.put("payment_channel", paymentChannel);
                                params.put("currency", "\u00a5");
                                params.put("is_success", "yes");
                                params.put("currency_amount", amount);
                                d.b.a.a_2.h("purchase", params);
                            } catch (JSONException e) {
                                // A JSON error skips only this event, and the remaining channels
                                // still run.
                                b3.b("U SHALL NOT PASS!", e);
                            }
                        }

                        // Reyun (TrackingIO) payment event
                        ReyunAnalytics reyun = ReyunAnalytics.getInstance();
                        // Reported only for a known order with this channel enabled. Each failed
                        // check below logs its own warning and sends nothing.
                        if (orderInfo != null && reyun.enabled) {
                            Logger.info("ReyunAnalytics onPurchase");
                            String transactionId = orderInfo.orderId;
                            String paymentType = orderInfo.payChannel;
                            // Fen to yuan, keeping the fen: 1999 gives 19.99.
                            float currencyAmount = orderInfo.amount.intValue() / 100f;
                            if (d.g.a.b.a_2.f == null) {
                                Log.w("TrackingIO", "setPayment Error: Null context! Did you call the method 'initWithKeyAndChannelId'?");
                            } else if (!d.g.a.a.a_2.e(d.g.a.b.a_2.e)) {
                                Log.w("TrackingIO", "setPayment Error: Invalid appKey! Did you call the method 'initWithKeyAndChannelId'?");
                            } else {
                                // A result equal to the default "unknown" passed in counts as
                                // missing and ends the event. The payment type and currency checks
                                // below work the same way.
                                String checkedTransactionId = d.g.a.a.a_2.a(transactionId, "unknown",
                                        "\u8c03\u7528 setPayment\u65f6 transactionId \u4e3a\u7a7a");
                                if ("unknown".equals(checkedTransactionId)) {
                                    Log.w("TrackingIO", "setPayment Error: param transactionId cannot be NULL");
                                } else {
                                    String checkedPaymentType = d.g.a.a.a_2.a(paymentType, "unknown",
                                            "\u8c03\u7528 setPayment\u65f6 paymentType \u4e3a\u7a7a");
                                    if ("unknown".equals(checkedPaymentType)) {
                                        Log.w("TrackingIO", "setPayment Error: param paymentType cannot be NULL");
                                    } else {
                                        // The currency is the constant CNY, so this check only
                                        // repeats the same validation pattern.
                                        String currencyType = d.g.a.a.a_2.a("CNY", "unknown",
                                                "\u8c03\u7528 setPayment\u65f6 currencyType \u4e3a\u7a7a");
                                        if ("unknown".equals(currencyType)) {
                                            Log.w("TrackingIO", "setPayment Error:param  currencyType cannot be NULL");
                                        } else if (!(currencyAmount <= 0.0F)) {
                                            JSONObject event;
                                            try {
                                                // Anything thrown while building the event is caught
                                                // and treated as no event.
                                                event = d.g.a.a.g_2.a(d.g.a.b.a_2.f, d.g.a.b.a_2.e, "payment",
                                                        StringUtils.getPrefString(d.g.a.b.a_2.f, "tracking_login", "account",
                                                        "unknown"), d.g.a.b.a_2.g);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                                event = null;
                                            }
                                            try {
                                                // If the event has no context object, or a put
                                                // fails, the event is still sent without the payment
                                                // fields.
                                                JSONObject eventContext = event == null ? null : event.getJSONObject("context");
                                                if (eventContext != null) {
                                                    eventContext.put("_transactionId", checkedTransactionId);
                                                    eventContext.put("_paymentType", checkedPaymentType);
                                                    eventContext.put("_currencytype", currencyType);
                                                    // The amount goes out as a string, for example
                                                    // "19.99".
                                                    eventContext.put("_currencyAmount", "" + currencyAmount);
                                                }
                                            } catch (JSONException e) {}
                                            // Sent only when building succeeded.
                                            if (event != null) {
                                                d.g.a.b.a_2.g("payment", "payment", event, "receive/tkio/payment");
                                            }
                                        } else {
                                            Log.w("TrackingIO", "setPayment Error: param currencyAmount cannot <= 0");
                                        }
                                    }
                                }
                            }
                        }

                        // These calls and the trace run whatever the earlier channels did, and
                        // they get the order object as it is.
                        GdtAnalytics.getInstance().onPurchase(orderInfo);
                        KsAnalytics.InstanceHolder.instance.onPurchase(orderInfo);
                        // The trace carries device info plus the player, role and order number.
                        // The amount is not converted, so 1999 is sent as "1999".
                        ReportPayload payload = new ReportPayload();
                        payload.collectDeviceInfo(context);
                        payload.traceType = "purchase";
                        payload.playerId = orderInfo.userId;
                        payload.roleId = orderInfo.roleId;
                        payload.amount = "" + orderInfo.amount;
                        payload.orderNo = orderInfo.orderId;
                        // The payload goes out in its string form.
                        TraceReporter.getInstance().sendTrace(payload.toString());
                    }
                    else if(data!=null&&data.code==110){
                        //refresh request
                        that.requestRefreshToken();
                    }
                }

                @Override
                public void onFailure(HttpRequest request, Exception e) {
                    // A failed request is only logged, with no retry and no token refresh.
                    Logger.info("PayQueryThreadpay query ssl error");
                }
            };
            HttpTask task = new HttpTask(request, requestBody, callback);
            NetExecutor.executor.execute(task);
        } catch (Exception e) {
            Logger.info("PayQueryThread exception error");
        }
    }

    /**
     * Posts the refresh token to the token endpoint with no token header. On success
     * PayTokenCallback restarts the query, so each 110 answer can lead to another ten-second wait
     * and query.
     */
    private void requestRefreshToken() {
        String url = "https://sdk-server.example/token/refreshToken";
        HttpRequest request = new HttpRequest(url);

        String reqStr = buildRefreshRequest();
        PayTokenCallback callback = new PayTokenCallback(this);

        HttpTask task = new HttpTask(request, reqStr, callback);
        NetExecutor.executor.execute(task);
    }

    /**
     * Builds a body with the single key refreshToken. A null refreshToken makes org.json drop the
     * key, leaving an empty object.
     */
    private String buildRefreshRequest() {
        JSONObject req = null;
        try {
            req = new JSONObject();
            req.put("refreshToken",refreshToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req.toString();
    }

}
