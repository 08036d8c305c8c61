/*
 * ClickableSpan with a pressed flag that callers set and read; this class only stores it.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.text.style.ClickableSpan;

public abstract class BaseClickableSpan extends ClickableSpan {
    protected boolean isPressed;
    public BaseClickableSpan() {
    }
    public boolean isPressed() {
        return isPressed;
    }
    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }
}
