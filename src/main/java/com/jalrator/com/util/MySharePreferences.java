package com.jalrator.com.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** The signed-in user's fields, kept apart from the app's other settings. */
public class MySharePreferences {
    private static final String NAME = "myty_user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when there is none. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putMap(Context context, Map<String, String> map) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> e : map.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.commit();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
