/*
 * Holds one trace report. collectDeviceInfo fills it from SDK state, the build and the device, and
 * toString turns it into a form-style body for TraceReporter. Callers set traceType, playerId and
 * the other event fields themselves.
 */
package analytics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.sdk.SdkState;
import app.sdk.util.JsonCallback;

import app.device.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ReportPayload implements JsonCallback {
    public String amount;
    public String androidId;
    public String appId;
    public String brand;
    public String channelId;
    public String imei;
    public String model;
    public String oaid;
    public String orderNo;
    public String os;
    public String osVersion;
    public String playerId;
    public String roleId;
    public String traceTime;
    public String traceType;

    /**
     * Leaves traceType, playerId, roleId, amount and orderNo untouched, so unset ones serialise as
     * "null".
     */
    public void collectDeviceInfo(Context context) {
        this.appId = SdkState.gameId + "";
        // Uses the device's default time zone and a 24-hour clock with seconds.
        this.traceTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        this.os = "android";
        this.osVersion = Build.VERSION.RELEASE;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.oaid = DeviceInfo.getOaid(context);
        this.imei = DeviceInfo.getImei(context);
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.channelId = d.b.b.a.a_2.b(context);
    }

    @Override
    public String toString() {
        // Builds a query-string body of key=value pairs joined by '&'. Values are not URL-encoded.
        return new StringBuffer().append("app_id=" + this.appId).append("&trace_type=" + this.traceType).append("&trace_time=" + this.traceTime).append("&player_id=" + this.playerId).append("&role_id=" + this.roleId).append("&amount=" + this.amount).append("&os=" + this.os).append("&os_version=" + this.osVersion).append("&brand=" + this.brand).append("&model=" + this.model).append("&oaid=" + this.oaid).append("&imei=" + this.imei).append("&androidid=" + this.androidId).append("&channel_id=" + this.channelId).append("&order_no=" + this.orderNo).toString();
    }

    /**
     * A JSON result is accepted and ignored.
     */
    @Override
    public void onResult(JSONObject json) {
    }
}
