/*
 * Subtracts the height apps may use from the display's full pixel height. Example: real 2340 and
 * usable 2214 give 126. Math.max keeps the result from dropping below 0.
 */
package com.renlarix.tools.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class HuaWeiPhone {
    /**
     * 虚拟导航栏的高度：屏幕真实高度减去可用高度，没有虚拟导航栏时为 0
     */
    public static int getVirtualBarHeigh(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
