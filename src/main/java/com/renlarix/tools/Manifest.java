/*
 * Holds the permission name string for receiving MiPush messages.
 */
package com.renlarix.tools;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.renlarix.tools.permission.MIPUSH_RECEIVE";
    }
}
