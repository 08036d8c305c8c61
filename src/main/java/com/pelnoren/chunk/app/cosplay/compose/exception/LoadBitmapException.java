/*
 * Checked exception, a subtype of IllegalAccessException, that carries only a message.
 */
package com.pelnoren.chunk.app.cosplay.compose.exception;

/**
 * 无法读取bitmap文件异常
 */
public class LoadBitmapException extends IllegalAccessException {

    public LoadBitmapException(String s) {
        super(s);
    }
}
