package com.renlarix.tools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWork {
    public static final int NO_NETWORK = -1;
    public static final int WIFI = 1;
    public static final int CMWAP = 2;
    public static final int CMNET = 3;

    /**
     * 当前网络类型：-1 没有网络，1 WIFI，2 wap 手机网络，3 net 手机网络，0 其他网络
     */
    public static int GetNetype(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NO_NETWORK;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // The extra info (the APN name) may be missing; only "cmnet" counts as net.
                String extra = info.getExtraInfo();
                return extra != null && extra.equalsIgnoreCase("cmnet") ? CMNET : CMWAP;
            default:
                return 0;
        }
    }
}
