/*
 * Stores the identifier that the MSA SDK reports through OnSupport in shared preferences, skipping
 * unsupported devices and null values.
 */
package app.sdk.permission;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;

import app.sdk.util.SharedPrefs;

/**
 * Keeps the OAID the MSA SDK reports, for DeviceInfo.getOaid.
 */
public class OaidListener implements IIdentifierListener {
    public static OaidListener instance;
    public Context context;

    @Override
    public void OnSupport(boolean isSupport, String oaid) {
        // context must be assigned before the callback arrives, because SharedPrefs dereferences
        // it to reach the application context.
        if (isSupport && oaid != null) {
            SharedPrefs.getInstance(context).putValue("dorratia_oaid", oaid);
        }
    }
}
