// Replacement for the maker's com.appbox.baseutils.SHP (not available): values in named
// SharedPreferences files of the application context given to GlobalConfig.init.
package com.appbox.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

public class SHP {
    private static SharedPreferences file(String name) {
        return GlobalConfig.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return file(file).getBoolean(key, def);
    }

    public static void putBoolean(String file, String key, boolean value) {
        file(file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String file, String key, int def) {
        return file(file).getInt(key, def);
    }

    public static void putInt(String file, String key, int value) {
        file(file).edit().putInt(key, value).apply();
    }

    public static String getString(String file, String key, String def) {
        return file(file).getString(key, def);
    }

    public static void putString(String file, String key, String value) {
        file(file).edit().putString(key, value).apply();
    }
}
