/*
 * EditText that tells the keyboard it accepts the image MIME types in imgType and receives
 * committed images through an InputConnectionCompat wrapper. Accepted content goes to the
 * KeyBoardInputCallbackListener, while unsupported types or a failed permission request are
 * refused back to the keyboard.
 */
package com.pelnoren.chunk.app.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.os.BuildCompat;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.net.ping.R;

public class BaseEmojiEditTextView extends AppCompatEditText {

    private String[] imgType = new String[]{
            "image/png",
            "image/gif",
            "image/jpeg",
            "image/webp"
    };

    private KeyBoardInputCallbackListener keyBoardInputCallbackListener;

    /**
     * On N MR1 and later, a read-URI grant flag means permission must be requested before the
     * content is read, and the content is refused if that throws. The description must then match
     * one of imgType, read at commit time. Supported content returns true even when no listener is
     * set.
     */
    final InputConnectionCompat.OnCommitContentListener callback =
            new InputConnectionCompat.OnCommitContentListener() {
                @Override
                public boolean onCommitContent(InputContentInfoCompat inputContentInfo,
                                               int flags, Bundle opts) {
                    if (BuildCompat.isAtLeastNMR1() && (flags & InputConnectionCompat
                            .INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                        try {
                            inputContentInfo.requestPermission();
                        } catch (Exception e) {
                            return false; // return false if failed
                        }
                    }
                    boolean suppertType = false;
                    for (String type : imgType) {
                        if (inputContentInfo.getDescription().hasMimeType(type)) {
                            suppertType = true;
                            break;
                        }
                    }
                    if (!suppertType) {
                        return false;
                    }
                    // 这里说明类型支持的，接下来就是解析这个图片了，放入自己项目中的一些操作
                    if (keyBoardInputCallbackListener != null) {
                        keyBoardInputCallbackListener.onCommitContent(inputContentInfo, flags, opts);
                    }
                    return true;
                }
            };

    public BaseEmojiEditTextView(Context context) {
        this(context, null);
    }

    public BaseEmojiEditTextView(Context context, AttributeSet attrs) {
        // Uses the editTextStyle attribute from com.net.ping.R as the default style.
        this(context, attrs, R.attr.editTextStyle);
    }

    public BaseEmojiEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Wrapping happens only when the superclass returns a connection; otherwise the superclass
        // is called again and its result is returned unwrapped.
        if (inputConnection != null) {
            EditorInfoCompat.setContentMimeTypes(outAttrs, imgType);
            return InputConnectionCompat.createWrapper(inputConnection, outAttrs, callback);
        }
        return super.onCreateInputConnection(outAttrs);
    }

    public void setKeyBoardInputCallbackListener(KeyBoardInputCallbackListener keyBoardInputCallbackListener) {
        this.keyBoardInputCallbackListener = keyBoardInputCallbackListener;
    }


    public String[] getImgType() {
        // Returns the live array, so changing its elements changes both the commit check and the
        // types advertised on the next connection.
        return imgType;
    }

    public void setImgType(String[] imgType) {
        // The new types are advertised to the keyboard only when the next input connection is
        // created, but the commit check uses them at once.
        this.imgType = imgType;
    }

    public interface KeyBoardInputCallbackListener {
        void onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts);
    }
}
