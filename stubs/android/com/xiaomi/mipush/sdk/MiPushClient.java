package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the push service's client, which no registry serves: it keeps the alias that the
 * app registers so that a later push could be addressed to it, and sends nothing.
 */
public class MiPushClient {
    private static String alias;

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
    }

    public static String getAlias() {
        return alias;
    }
}
