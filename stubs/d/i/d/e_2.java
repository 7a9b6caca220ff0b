// Stand-in for the Tencent QQ SDK (obfuscated package d.i.d): the Tencent object; asks the QQ app to log in and hands its answer back.
package d.i.d;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class e_2 {
    private static final int REQUEST_LOGIN = 11101;
    private final String appId;

    private e_2(String appId) {
        this.appId = appId;
    }

    public static e_2 a(String appId, Context context) {
        Log.i("QQ", "createInstance appId=" + appId + ", context=" + context);
        return new e_2(appId);
    }

    public void b(Activity activity, String scope, b_2 listener) {
        Log.i("QQ", "login appId=" + appId + ", scope=" + scope);
        Intent intent = new Intent("com.tencent.qq.login");
        intent.putExtra("appId", appId);
        intent.putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            Log.w("QQ", "QQ not installed", e);
            // When no app answers the login intent, this stub reports an error to the listener,
            // while the Tencent SDK falls back to a login web page.
            listener.b(new f_2(-1, "QQ not installed", e.getMessage()));
        }
    }

    public static boolean c(int requestCode, int resultCode, Intent data, b_2 listener) {
        Log.i("QQ", "result request=" + requestCode + ", result=" + resultCode + ", data=" + data);
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.a();
            return true;
        }
        String error = data.getStringExtra("key_error");
        if (error != null) {
            listener.b(new f_2(-6, "error", error));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.c(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.b(new f_2(-4, "bad response", response));
        }
        return true;
    }
}
