/*
 * Edit text that hands back-key presses, selection changes and paste requests to single optional
 * listeners, any of which may be null. The back and paste listeners return true to consume the
 * event; otherwise the widget's default handling runs. Exceptions thrown by the default
 * context-menu and touch handling are caught so they do not reach the caller.
 */
package com.pelnoren.chunk.app.widget.edittext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import party.xlog.android.sdk.LogApi;

public class MonitorKeyboardEditText extends AppCompatEditText {

    public MonitorKeyboardEditText(Context context) {
        super(context);
        // setFallbackLineSpacing exists only from API 28 onward, so each constructor repeats this
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setFallbackLineSpacing(false);
        }
    }

    public MonitorKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setFallbackLineSpacing(false);
        }
    }

    public MonitorKeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setFallbackLineSpacing(false);
        }
    }

    private KeyboardLister mKeyboardListener;
    private SelectionChangedListener mSelectionChangedListener;
    private PasteListener mPasteListener;

    public void setKeyboardListener(KeyboardLister listener){
        mKeyboardListener = listener;
    }

    public void setSelectionChangedListener (SelectionChangedListener listener){
        mSelectionChangedListener = listener;
    }

    public void setPasteListener(PasteListener listener) {
        mPasteListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Only the key-up of back is offered to the listener. The key-down, other keys and an
        // unconsumed back all reach super.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mKeyboardListener != null){
            consume = mKeyboardListener.onBackPressed();
        }
        return consume ? true :
                super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(mSelectionChangedListener != null){
            mSelectionChangedListener.onSelectionChangedListener(this, selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        // Only paste is offered to the listener, and only when the clipboard service returns a
        // primary clip; returning true skips the widget's own paste.
        if (mPasteListener != null && id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    consumed = mPasteListener.onPaste(clip);
                }
            }
        }

        if (consumed) {
            return true;
        }

        //忽略系统实现中抛出的异常
        try {
            return super.onTextContextMenuItem(id);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = false;
        try {
            handle = super.onTouchEvent(event);
        } catch (Exception e) {
            // On an exception the error is reported and false is returned, so the event counts as
            // unhandled.
            LogApi.ins().report(e);
        }
        return handle;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // On API level 29 suggestions are always reported as disabled; other levels use the base
        // answer.
        if (Build.VERSION.SDK_INT == 29) {
            return false;
        }

        return super.isSuggestionsEnabled();
    }

    public interface KeyboardLister{
        boolean onBackPressed();
    }

    public interface SelectionChangedListener{
        void onSelectionChangedListener(MonitorKeyboardEditText edit, int selStart, int selEnd);
    }

    public interface PasteListener {
        boolean onPaste(ClipData data);
    }
}
