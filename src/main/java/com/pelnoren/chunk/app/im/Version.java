/*
 * Exposes the IM module's version as one integer constant, currently 38.
 */
package com.pelnoren.chunk.app.im;

/**
 * IM 模块版本号
 */
public class Version {
    public static final int CURRENT = 38;
}
