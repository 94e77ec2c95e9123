package com.belnelia.idolclock.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，值的类型随默认值：String/Integer/Boolean
 */
public class SharedPreferencesHelper {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Stores value by its type; a null value removes the key. Written at once (commit).
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * Returns the stored value read as defaultValue's type, or defaultValue when the key is
     * absent. A stored value of another type throws ClassCastException.
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else {
            return sharedPreferences.getString(key, (String) defaultValue);
        }
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).commit();
    }
}
