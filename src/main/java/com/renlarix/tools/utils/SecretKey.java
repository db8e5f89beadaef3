/*
 * Reads and writes the secret key under "secret_key" in the private "key_info" preference file;
 * HttpUtils.getWebUrl appends it to every URL it builds.
 */
package com.renlarix.tools.utils;

import android.app.Activity;
import android.content.SharedPreferences;

public class SecretKey {
    public static String getSecretKey(Activity activity) {
        SharedPreferences sPreferences = activity.getSharedPreferences("key_info", Activity.MODE_PRIVATE);
        String key;
        // Returns null until setSecretKey has stored a key.
        key = sPreferences.getString("secret_key", null);
        return key;
    }

    public static void setSecretKey(Activity activity, String secretKey) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("key_info",
                Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 用putString的方法保存数据，以键值对的方式存储
        editor.putString("secret_key", secretKey);
        // 提交当前数据
        editor.commit();
    }
}
