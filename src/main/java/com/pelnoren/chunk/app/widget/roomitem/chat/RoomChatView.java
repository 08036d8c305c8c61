package com.pelnoren.chunk.app.widget.roomitem.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;

/**
 * The latest chat lines of a room shown on its card: each message adds a line at the bottom and
 * only the newest few stay.
 */
public class RoomChatView extends LinearLayout {

    private static final int MAX_LINES = 3;

    public RoomChatView(Context context) {
        this(context, null);
    }

    public RoomChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Adds the message's text as the newest line; messages without text are skipped.
     */
    public void addMessage(AbsRoomChatMessage<?> message) {
        CharSequence text = message == null ? null : message.getTextContent();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        BaseTextView line = new BaseTextView(getContext());
        line.setText(text);
        line.setSingleLine(true);
        line.setEllipsize(TextUtils.TruncateAt.END);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        line.setTextColor(0xFFFFFFFF);
        addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        while (getChildCount() > MAX_LINES) {
            removeViewAt(0);
        }
    }

    public void clear() {
        removeAllViews();
    }
}
