// Stand-in for the MSA OAID SDK's native loader: logs the call.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    /**
     * This stub only logs, whereas the MSA SDK loads its native library here.
     */
    public static void InitEntry(Context context) {
        Log.i("MSA", "InitEntry " + context);
    }
}
