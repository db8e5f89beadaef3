/*
 * Stores and reads the user's phone number under key "p" in the "phone" preference file.
 */
package com.renlarix.tools.utils;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * 获取到的是用户手机号
 */
public class PhoneNumber {

    public static String getUserPhone(Activity activity) {
        SharedPreferences sPreferences = activity.getSharedPreferences("phone", Activity.MODE_PRIVATE);
        String phone;
        // Returns null when no number has been saved yet.
        phone = sPreferences.getString("p", null);
        return phone;
    }

    public static void setUserPhone(Activity activity, String phone) {

        SharedPreferences mySharedPreferences = activity.getSharedPreferences(
                "phone", Activity.MODE_APPEND);
        // 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("p", phone);
        // commit writes synchronously, so a later getUserPhone sees the new value.
        editor.commit();
    }
}
