package com.pelnoren.chunk.app.utils;

import android.text.style.ClickableSpan;

/**
 * ClickableSpan that carries an object (a message, a user) for its click to read.
 */
public abstract class ClickableSpanTag extends ClickableSpan {

    private Object mTag;

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
