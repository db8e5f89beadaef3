/*
 * Holds two integer request codes, differing from ConstantBean's same-named ones.
 */
package com.renlarix.tools.config;

public class Constant {
    public static final int OPEN_ALBUM = 1002;
    public static final int OPEN_CAMERA = 1001;
}
