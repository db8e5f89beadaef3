/*
 * Keeps one float, local_version, in the private preferences file version_info. commit writes
 * synchronously, and its boolean result is not checked.
 */
package com.renlarix.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的应用版本号
 */
public class Version {
    public static void saveLocalVersion(Context context, float version) {
        SharedPreferences.Editor editor = context.getSharedPreferences("version_info", Context.MODE_PRIVATE).edit();
        editor.putFloat("local_version", version);
        editor.commit();
    }

    /**
     * Returns 0 until a version has been saved.
     */
    public static float getLocalVersion(Context context) {
        return context.getSharedPreferences("version_info", Context.MODE_PRIVATE).getFloat("local_version", 0);
    }
}
