/*
 * Helpers shared by the login views: input checks, lookup of resources by name in the app package,
 * JSON parsing into response classes, and account storage. Accounts are kept in a database table
 * keyed by open_id. The current login is marked in SharedPrefs by its open id and tokens.
 * getAccountInfo and saveAccountInfo are the building blocks for the higher-level save and
 * current-account methods.
 */
package app.login.util;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

import app.account.store.AccountDbHelper;
import app.account.store.AccountDbHelper.AccountRecord;
import app.sdk.util.JsonCallback;
import app.sdk.util.SharedPrefs;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isPhoneNumber(String phone) {
        // Eleven digits, starting with 1 and then 3 to 9. matches needs the whole string to fit,
        // so "13812345678 " with a trailing space fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String getString(Context context, String name) {
        return context.getString(getRes(context, name, "string"));
    }

    public static int getLayoutRes(Context context, String name) {
        return getRes(context, name, "layout");
    }

    public static int getIdRes(Context context, String name) {
        return getRes(context, name, "id");
    }

    public static int getDrawableRes(Context context, String name) {
        return getRes(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getRes(context, name, "color"));
    }

    private static int getRes(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource with that name and type exists, so callers get
        // an invalid id instead of an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Builds cls from a server answer; null when the text is not JSON.
     */
    public static <T> T fromJson(Class<T> cls, String json) {
        try {
            // cls needs a public no-argument constructor and must implement JsonCallback; a failed
            // construction, cast or parse is caught and gives null.
            T result = cls.newInstance();
            ((JsonCallback) result).onResult(new JSONObject(json));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putPreference(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPrefString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Stores a login in the account table, keeping what else is known of the account.
     */
    public static void saveLoginInfo(Context context, String openId, String accountName, String password, int accountType,
            String token, String refreshToken, int age, String sign, Integer timestamp) {
        // An existing record keeps its open id and any fields not set below; only a new record
        // needs the id assigned.
        AccountRecord record = getAccountInfo(context, openId);
        if (record == null) {
            record = new AccountRecord();
            record.openId = openId;
        }
        record.accountName = accountName;
        record.password = password;
        record.accountType = accountType;
        record.token = token;
        record.refreshToken = refreshToken;
        record.age = age;
        record.sign = sign;
        // A missing timestamp is stored as 0.
        record.timestamp = timestamp == null ? 0 : timestamp;
        // Stamped with the current time each time a login is saved.
        record.lastLoginTime = System.currentTimeMillis();
        saveAccountInfo(context, record);
    }

    public static AccountRecord getAccountInfo(Context context, String openId) {
        Cursor cursor = AccountDbHelper.getInstance(context).database.query("hitalksdk_gl_Account", null, "open_id=?",
                new String[] { openId }, null, null, null);
        // Only the first matching row is read, and the cursor is closed whether or not a row was
        // found.
        AccountRecord record = cursor.moveToFirst() ? AccountRecord.fromCursor(cursor) : null;
        cursor.close();
        return record;
    }

    public static void saveAccountInfo(Context context, AccountRecord record) {
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
        // Updates instead of inserting when the helper reports the account as already present.
        if (dbHelper.isAccountPresent(record)) {
            dbHelper.updateAccount(record);
        } else {
            dbHelper.insertAccount(record);
        }
    }

    public static void removeAccount(Context context, String openId) {
        AccountDbHelper.getInstance(context).database.delete("hitalksdk_gl_Account", "open_id=?", new String[] { openId });
    }

    /**
     * The account that logged in last, or null when none is saved.
     */
    public static AccountRecord getCurrentAccount(Context context) {
        String openId = (String) SharedPrefs.getInstance(context).getValue("dorratia_open_id", "");
        // An empty or missing stored id returns null without querying the table.
        return isEmpty(openId) ? null : getAccountInfo(context, openId);
    }

    public static void saveCurrentAccount(Context context, AccountRecord record) {
        SharedPrefs prefs = SharedPrefs.getInstance(context);
        // Marks this account as current in SharedPrefs first, then writes the record to the table.
        prefs.putValue("dorratia_open_id", record.openId);
        prefs.putValue("dorratia_account_name", record.accountName);
        prefs.putValue("dorratia_token", record.token);
        prefs.putValue("dorratia_refresh_token", record.refreshToken);
        saveAccountInfo(context, record);
    }
}
