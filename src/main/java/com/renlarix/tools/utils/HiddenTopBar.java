/*
 * Two window changes applied to an activity: hidden removes the title and turns on fullscreen, and
 * ImmerseBar makes the status bar translucent.
 */
package com.renlarix.tools.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class HiddenTopBar {
    /**
     * 全屏且没有标题，必须在 setContentView 之前调用
     */
    public static void hidden(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 沉浸式（透明）状态栏
     */
    public static void ImmerseBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
