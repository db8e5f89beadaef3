/*
 * Passes a ratio of 1 to the clip layout, so its frame is square.
 */
package com.renlarix.tools.view.clip;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 裁剪头像的布局：正方形的裁剪框
 */
public class MyClipImageLayout extends ClipImageLayout {
    public MyClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 1f);
    }
}
