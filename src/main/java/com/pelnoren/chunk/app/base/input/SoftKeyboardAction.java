/*
 * Passes an input bar holder's requests to switch input type or toggle auto-close to whoever
 * implements it.
 */
package com.pelnoren.chunk.app.base.input;

interface SoftKeyboardAction {

    void switchInputType(SoftKeyboardInputBarHolder holder, @InputType int type);

    void enableAutoCloseWhileSoftKeyboardClosed(SoftKeyboardInputBarHolder holder, boolean enable);

}
