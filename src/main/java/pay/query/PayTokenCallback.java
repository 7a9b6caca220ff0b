/*
 * Handles the token-refresh answer for PayQueryThread. On code 0 it starts a new query thread with
 * the new token and refresh token and the old thread's context, body and order.
 */
package pay.query;

import app.sdk.core.base.response.TokenResponse;
import app.login.util.StringUtils;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.sdk.util.Logger;

public class PayTokenCallback implements HttpCallback {
    public final PayQueryThread queryThread;

    public PayTokenCallback(PayQueryThread queryThread) {
        this.queryThread=queryThread;
    }

    @Override
    public void onSuccess(HttpResponse result) {
        TokenResponse data=StringUtils.fromJson(TokenResponse.class, result.body.toString());
        // Any other code, a null parse or a failure ends the chain silently, and the purchase is
        // then never reported.
        if(data!=null&&data.code==0){
            Logger.info("PayQueryThreadget token success");
            // The new thread waits ten seconds again before it queries.
            new PayQueryThread(queryThread.context,queryThread.requestBody,data.token,data.refreshToken,queryThread.orderInfo).start();
        }
    }
    @Override
    public void onFailure(HttpRequest request, Exception e) {
    }
}
