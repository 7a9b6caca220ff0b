/*
 * Reads device identifiers for request parameters and turns any missing value or failure into an
 * empty string, so callers never get null.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.sdk.util.SharedPrefs;

/**
 * Device ids sent with SDK requests; an id the device does not give is "".
 */
public class DeviceInfo {

    public static boolean isBlank(String text) {
        // Whitespace counts as blank: "  " gives true and " a " gives false.
        return text == null || text.trim().length() == 0;
    }

    public static String getOaid(Context context) {
        // Returns the value stored under this key, or "" when nothing has been saved.
        return (String) SharedPrefs.getInstance(context).getValue("dorratia_oaid", "");
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
