/*
 * Lets page JavaScript report a payment result to native code. callback, exposed through
 * @JavascriptInterface, puts its two strings into a Bundle and sends message 0 to the given
 * Handler.
 */
package pay.query;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import app.sdk.util.Logger;

public class PayJsBridge {
    public Handler handler;

    public PayJsBridge(Activity activity, Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void callback(String resultCode,String resultDesc) {
        Logger.info("js call back executed");
        Message msg = handler.obtainMessage();
        msg.what = 0;
        Bundle bundle = new Bundle();
        // The Handler delivers this on its own thread. Readers must use the keys resultCode and
        // resultDes exactly.
        bundle.putString("resultCode", resultCode);
        bundle.putString("resultDes", resultDesc);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
