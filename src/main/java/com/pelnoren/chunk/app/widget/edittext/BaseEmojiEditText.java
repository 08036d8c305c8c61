/*
 * Text field that inserts emoticon strings or backspaces at the cursor under a length cap, and
 * that sits between the widget and the caller's listeners. By default it registers itself as the
 * only real text watcher and editor-action listener, keeps one caller watcher and one caller
 * action listener in fields, and forwards callbacks to them. setOnEditorActionable turns this
 * interception off so later listeners attach straight to the widget. input asks canInput before it
 * edits the Editable or dispatches a delete key.
 */
package com.pelnoren.chunk.app.widget.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.widget.richtext.EmoticonBean;

public class BaseEmojiEditText extends BaseEditText implements TextView.OnEditorActionListener, TextWatcher  {
    private TextView.OnEditorActionListener mUserEditorActionListener;
    private TextWatcher                     mUserTextWatcher;
    /**
     * Upper bound on text length. In this class it is checked only by canInput, so text typed on
     * the keyboard is not limited here.
     */
    protected           int                 mMaxChar              = 100;
    private             boolean             isInterceptionEditorAction = true;

    public BaseEmojiEditText(Context context) {
        super(context);
        init();
    }

    public BaseEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Passing this goes through the overrides below, which attach the view itself to the widget
     * because the argument is this.
     */
    private void init() {
        addTextChangedListener(this);
        setOnEditorActionListener(this);
    }

    /**
     * Turning interception off detaches this view as action listener, so editor actions get the
     * widget's default handling. The watcher added in init stays attached and still forwards to
     * any stored caller watcher.
     */
    public void setOnEditorActionable(boolean isInterceptionEditorAction){
        this.isInterceptionEditorAction = isInterceptionEditorAction;
        if (isInterceptionEditorAction) {
            super.setOnEditorActionListener(this);
        } else {
            super.setOnEditorActionListener(null);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher textWatcher) {
        if (isInterceptionEditorAction) {
            if (textWatcher == this) {
                super.addTextChangedListener(textWatcher);
            } else {
                // Only one caller watcher is kept, so a second call replaces the first instead of
                // adding to it.
                mUserTextWatcher = textWatcher;
            }
        } else {
            super.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        if (isInterceptionEditorAction) {
            if (l != this) {
                mUserEditorActionListener = l;
            } else {
                super.setOnEditorActionListener(l);
            }
        } else {
            super.setOnEditorActionListener(l);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.afterTextChanged(s);
        }
    }

    public void input(EmoticonBean emoticonBean) {
        if (emoticonBean != null && canInput(emoticonBean)) {
            if (emoticonBean.type == EmoticonBean.TYPE.BACK_SAPCE) {
                // Backspace is sent as a DEL key down and up so that the widget's own key handling
                // performs the delete.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                Editable editable = this.getText();
                if (editable != null) {
                    // Bounds are ordered with min and max because the selection start can lie
                    // after its end.
                    int index = Math.min(this.getSelectionStart(), this.getSelectionEnd());
                    int index_end = Math.max(this.getSelectionStart(), this.getSelectionEnd());
                    int length = editable.length();
                    try {
                        if (index < 0 || index == length) {
                            this.getEditableText().append(emoticonBean.string);
                            this.setSelection(length + emoticonBean.string.length());
                        } else {
                            if (index_end == index) {
                                this.getEditableText().insert(index, emoticonBean.string);
                            } else {
                                this.getEditableText().replace(index, index_end, emoticonBean.string);
                            }
                            // Example: with text "abcd", selection 1 to 3 and a three-character
                            // string, replace swaps out "bc", giving a length of 5 and a cursor at
                            // 1 + 3 = 4.
                            this.setSelection(index + emoticonBean.string.length());
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }

            }
        }
    }

    private boolean canInput(EmoticonBean emoticonBean) {
        boolean canInput = true;
        // Backspace never lengthens the text, so it is always allowed. A null Editable also allows
        // input.
        if (emoticonBean.type != EmoticonBean.TYPE.BACK_SAPCE) {
            Editable editable = this.getText();
            if (editable != null) {
                int index = this.getSelectionStart();
                int index_end = this.getSelectionEnd();
                int length = editable.length();
                // The resulting length is the current length plus the inserted string minus any
                // selected text it replaces. Example: with mMaxChar 100 and 98 characters, a
                // two-character string gives 100 and passes, while a three-character one gives 101
                // and is refused unless a character is selected.
                if ((index_end == index ? length + emoticonBean.string.length() : (length + emoticonBean.string.length() - (index_end - index))) > mMaxChar) {
                    canInput = false;
                }
            }
        }
        return canInput;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The caller listener's result is ignored and true is always returned, so the widget never
        // runs its default handling for the action.
        if(mUserEditorActionListener != null){
            mUserEditorActionListener.onEditorAction(v, actionId, event);
        }
        return true;
    }

    public int getMaxChars() {
        return mMaxChar;
    }

    public void setMaxChars(int mMaxChar){
        this.mMaxChar = mMaxChar;
    }

}
