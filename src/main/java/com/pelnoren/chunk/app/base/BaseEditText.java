package com.pelnoren.chunk.app.base;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's edit text. The enter or done key moves the focus on to the next view when one is set,
 * and otherwise reports "done"; pastes, from the context menu or from the keyboard, can be taken
 * over by a listener.
 */
public class BaseEditText extends AppCompatEditText {

    public interface IOnKeyDoneListener {
        void onKeyDone();
    }

    /**
     * Takes over a paste: returning TRUE means it was handled and the text is not pasted.
     */
    public interface IOnContextMenuListener {
        Boolean onPastClick(BaseEditText editText);

        Boolean onSoftPastClick(BaseEditText editText, CharSequence pastString);
    }

    private IOnKeyDoneListener mOnKeyDoneListener;
    private IOnContextMenuListener mContextMenuListener;
    private View mNextFocusView;

    public BaseEditText(Context context) {
        super(context);
        init();
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnEditorActionListener((v, actionId, event) -> {
            boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_SEND || enterKey) {
                if (enterKey && event.getAction() != KeyEvent.ACTION_UP) {
                    return mNextFocusView != null || mOnKeyDoneListener != null;
                }
                return onKeyDone();
            }
            return false;
        });
    }

    /**
     * @return true when the key was used
     */
    private boolean onKeyDone() {
        if (mNextFocusView != null) {
            mNextFocusView.requestFocus();
            return true;
        }
        if (mOnKeyDoneListener != null) {
            mOnKeyDoneListener.onKeyDone();
            return true;
        }
        return false;
    }

    public void setOnKeyDoneListener(IOnKeyDoneListener listener) {
        mOnKeyDoneListener = listener;
    }

    /**
     * The view that gets the focus when enter or done is pressed here.
     */
    public void setNextFocusView(View nextFocusView) {
        mNextFocusView = nextFocusView;
    }

    public void setContextMenuListener(IOnContextMenuListener listener) {
        mContextMenuListener = listener;
    }

    /**
     * Limits the text to maxLength characters (in place of any other length limit).
     */
    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Shows the text length in lengthView as "length/limit" (or just the length when no length
     * limit is set) and keeps it current while the text changes.
     */
    public void bindTextLengthView(final TextView lengthView) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTextLength(lengthView);
            }
        });
        showTextLength(lengthView);
    }

    private void showTextLength(TextView lengthView) {
        int length = getText() == null ? 0 : getText().length();
        int limit = -1;
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                limit = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        lengthView.setText(limit >= 0 ? length + "/" + limit : String.valueOf(length));
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && mContextMenuListener != null) {
            if (Boolean.TRUE.equals(mContextMenuListener.onPastClick(this))) {
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // More than one character at once is a paste from the keyboard's clipboard.
                if (mContextMenuListener != null && text != null && text.length() > 1
                        && Boolean.TRUE.equals(mContextMenuListener.onSoftPastClick(BaseEditText.this, text))) {
                    return true;
                }
                return super.commitText(text, newCursorPosition);
            }
        };
    }
}
