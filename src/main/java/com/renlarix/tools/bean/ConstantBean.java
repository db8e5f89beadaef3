/*
 * Groups integer request and message codes; OPEN_ALBUM and OPEN_CAMERA differ from the same-named
 * values in Constant.
 */
package com.renlarix.tools.bean;

public class ConstantBean {
    public static final int GET_KEY_FROM_WEB = 100;
    public static final int GET_NEWEST_DATA = 200;
    public static final int NO_NETWORK_TOAST = 404;
    public static final int OPEN_ALBUM = 33;
    public static final int OPEN_CAMERA = 34;
    public static final int SEND_MG_CODE = 798;
}
