/*
 * Wraps one private SharedPreferences file with typed reads and writes, picked by the runtime type
 * of the value. Every getInstance call makes a new wrapper, but all wrappers open the same file
 * through the application context, so they share data.
 */
package app.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    public final SharedPreferences preferences;

    public SharedPrefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("dorratia_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context context) {
        return new SharedPrefs(context);
    }

    /**
     * Reads the value with the type of defaultValue (Boolean, Integer, Long or String).
     */
    public Object getValue(String key, Object defaultValue) {
        // The stored value must have the default's type, or SharedPreferences throws
        // ClassCastException; a null or String default reads a string.
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as their toString text; null is passed through, which
            // SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read straight after already sees the new value.
        editor.apply();
    }
}
