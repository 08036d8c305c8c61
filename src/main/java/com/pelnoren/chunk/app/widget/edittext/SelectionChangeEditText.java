/*
 * Edit text that passes every selection change to one optional listener and calls it before the
 * base handling.
 */
package com.pelnoren.chunk.app.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnoren.chunk.app.base.BaseEditText;

public class SelectionChangeEditText extends BaseEditText {
    public SelectionChangeEditText(Context context) {
        super(context);
    }

    public SelectionChangeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionChangeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SelectionChangeListener mSelectionChangeListener;

    public void setSelectionChangeListener(SelectionChangeListener listener){
        // A new listener gets the current selection right away, so it starts in step without
        // waiting for the next change; passing null just removes the listener.
        mSelectionChangeListener = listener;
        if(mSelectionChangeListener != null){
            mSelectionChangeListener.onSelectionChanged(this, getSelectionStart(), getSelectionEnd());
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if(mSelectionChangeListener != null){
            mSelectionChangeListener.onSelectionChanged(this, selStart, selEnd);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    public interface SelectionChangeListener{
        void onSelectionChanged(SelectionChangeEditText view, int selStart, int selEnd);

    }
}
