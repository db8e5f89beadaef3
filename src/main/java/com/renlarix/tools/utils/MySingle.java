/*
 * Loads the iconfont.ttf asset once and caches it in a static field, so later calls ignore their
 * activity argument.
 */
package com.renlarix.tools.utils;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * 使用单例模式来获取同一个iconfont
 */
public class MySingle {
    public static Typeface iconfont;

    public static Typeface getIconfont(Activity activity) {
        if (iconfont == null) {
            iconfont = Typeface.createFromAsset(activity.getAssets(), "iconfont.ttf");
        }
        return iconfont;
    }
}
