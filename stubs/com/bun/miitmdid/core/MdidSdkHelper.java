// Stand-in for the MSA OAID SDK: this device has no OAID, so it reports an unsupported device.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class MdidSdkHelper {
    private static final int UNSUPPORTED_DEVICE = 1008612;

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        Log.i("MSA", "InitSdk context=" + context + ", log=" + logEnabled + ", listener=" + listener
                + " -> unsupported device");
        // This stub always returns the unsupported-device code and never calls the listener,
        // unlike the MSA SDK.
        return UNSUPPORTED_DEVICE;
    }
}
