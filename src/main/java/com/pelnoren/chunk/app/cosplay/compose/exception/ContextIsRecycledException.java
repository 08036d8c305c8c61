/*
 * Checked exception, a subtype of IllegalAccessException, that carries only a message.
 */
package com.pelnoren.chunk.app.cosplay.compose.exception;

/**
 * context 已被回收的异常
 */
public class ContextIsRecycledException extends IllegalAccessException {

    public ContextIsRecycledException(String s) {
        super(s);
    }
}
