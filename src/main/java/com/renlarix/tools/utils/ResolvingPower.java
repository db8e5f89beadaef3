/*
 * Caches the screen width and height in pixels in static fields. getInstance must run first:
 * before it, getW and getH return 0, and setW and setH would dereference a null metrics.
 */
package com.renlarix.tools.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ResolvingPower {
    private static int screenW;
    private static int screenH;
    private static DisplayMetrics metrics;

    private ResolvingPower() {
    }

    /**
     * Despite the name, this returns nothing; it refreshes the cached sizes from the activity's
     * default display.
     */
    public static void getInstance(Activity activity) {
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setH();
        setW();
    }

    public static int getW() {
        return screenW;
    }

    public static void setW() {
        ResolvingPower.screenW = metrics.widthPixels;
    }

    public static int getH() {
        return screenH;
    }

    public static void setH() {
        ResolvingPower.screenH = metrics.heightPixels;
    }
}
