/*
 * Gathers server endpoint strings: a base prefix, relative paths that each already carry a query
 * string, a query tag, and two pieces of a push address.
 */
package com.renlarix.tools.bean;

public class WebBean {
    public static String PREFIX = "http://api.mediaapp.example/api/";
    /**
     * Starts with an ampersand because every path here already contains a question mark, so
     * appending it adds a parameter to the existing query.
     */
    public static String LINK_TAG = "&k=";
    public static String INTERFACE_SECRET_KEY = "public/pass.php?k=YOUR_PASS_KEY&a=gp";
    public static String POST_PHONE = "public/sms.php?a=scode";
    public static String POST_PHONE_SCODE = "public/sms.php?a=ccode";
    public static String USER_FEEDBACK = "public/feedback.php?a=fb";
    public static String REGISTER_USER = "user/useraction.php?a=getuser";
    /**
     * Final fields set from literals are constant variables whose values are copied into the
     * classes using them, so changing one needs those classes rebuilt; the non-final ones can be
     * reassigned at run time.
     */
    public static final String GET_USER_INFO_BYTOKEN = "user/useraction.php?a=getuserbytoken";
    public static String CHECK_REGISTER = "user/useraction.php?a=ckuser";
    public static String SET_USER_INFO = "user/useraction.php?a=setuser";
    public static final String LIVE_PUSH_OPEN_ROOM = "column_live/livepushaction.php?a=sl";
    public static final String LIVE_PUSH_URL_FIRST = "rtmp://video-center.alivecdn.com/mediaapp/";
    /**
     * Begins with a question mark, so it must follow any path text placed after the first part.
     */
    public static final String LIVE_PUSH_URL_LAST = "?vhost=live.mediaapp.example";
    public static final String LIVE_PUSH_CLOSE_ROOM = "column_live/livepushaction.php?a=cl";
    public static final String APPOINTMENT_LIST = "column_live/livepushaction.php?a=gyylist";
    public static final String APPOINT_ADD = "column_live/livepushaction.php?a=addlive";
    public static final String CHANGE_APPOINT = "column_live/livepushaction.php?a=edityy";
    public static final String DELETE_APPOINT = "column_live/livepushaction.php?a=dl";
    public static final String LIVE_DETAIL = "column_live/livepushaction.php?a=glivec";
    public static String LIVE_DANMU_GET = "column_live/livepushaction.php?a=gt";
    public static final String GET_ANCHOR_STATE = "column_live/liveuseraction.php?a=gus";
    public static final String REGISTER_ANCHOR = "column_live/liveuseraction.php?a=au";
    public static final String UPLOAD_FILE = "public/upload.php?a=up";
    public static final String GET_VERSION_FROM_WEB = "public/version.php?a=gatv";
    public static final String GET_VERSION_INTRODUCE = "public/version.php?a=gati";
    public static final String GET_VERSION_UPDATE_URL = "public/version.php?a=gatu";
}
