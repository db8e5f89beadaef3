/*
 * Reports whether external storage is mounted.
 */
package com.renlarix.tools.utils;

import android.os.Environment;

public class SdCard {
    /**
     * 获取sd卡的状态
     *
     * @return sd卡存在：true
     * sd卡不存在：false
     */
    public static boolean getSdCardState() {
        boolean isHaveCard = false;
        // Only MEDIA_MOUNTED counts; read-only and every other state give false.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            isHaveCard = true;
        } else {
            isHaveCard = false;
        }
        return isHaveCard;
    }
}
