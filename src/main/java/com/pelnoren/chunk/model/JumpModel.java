/*
 * Process-wide static slots for one pending jump; clear() sets all three to null.
 */
package com.pelnoren.chunk.model;

public class JumpModel {

    public static String MODULE;
    public static String TARGET;
    public static String[] PARAMS;


    public static void clear() {
        JumpModel.MODULE = null;
        JumpModel.TARGET = null;
        JumpModel.PARAMS = null;
    }
}
