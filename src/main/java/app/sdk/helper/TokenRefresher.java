/*
 * Renews the session tokens by posting the stored refresh token as JSON to the refresh endpoint. A
 * good answer updates both the current account record and the shared preferences before the
 * callback hears of success. An unparsable answer, a non-zero code or a transport error ends in
 * onFailure with nothing stored.
 */
package app.sdk.helper;

import android.content.Context;

import org.json.JSONObject;

import app.account.store.AccountDbHelper.AccountRecord;
import app.login.util.StringUtils;
import app.sdk.common.SdkUtils;
import app.sdk.core.base.response.TokenResponse;
import app.sdk.net.HttpCallback;
import app.sdk.net.HttpRequest;
import app.sdk.net.HttpResponse;
import app.sdk.util.SharedPrefs;

/**
 * Trades the current account's refresh token for a new pair and stores it.
 */
public class TokenRefresher {

    public static void refresh(final Context context, final RefreshCallback callback) {
        // With no refresh token stored, the empty default is sent and the server's answer decides
        // the outcome.
        String refreshToken = (String) SharedPrefs.getInstance(context).getValue("dorratia_refresh_token", "");
        JSONObject body = new JSONObject();
        try {
            body.put("refreshToken", refreshToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkUtils.postJson(context, "https://sdk-api.example/token/refreshToken", null, body.toString(), new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                TokenResponse tokens = StringUtils.fromJson(TokenResponse.class, response.body);
                if (tokens == null || tokens.code != 0) {
                    callback.onFailure();
                    return;
                }
                // The account record is updated only when one is saved; the preference values
                // below are written either way.
                AccountRecord account = StringUtils.getCurrentAccount(context);
                if (account != null) {
                    account.token = tokens.token;
                    account.refreshToken = tokens.refreshToken;
                    StringUtils.saveAccountInfo(context, account);
                }
                // Both tokens are written before onSuccess, so a caller that repeats its request
                // after success reads the new token.
                SharedPrefs.getInstance(context).putValue("dorratia_token", tokens.token);
                SharedPrefs.getInstance(context).putValue("dorratia_refresh_token", tokens.refreshToken);
                callback.onSuccess();
            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                callback.onFailure();
            }
        });
    }
}
