package com.pelnoren.chunk.app.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that opens the links of a text on touch, like LinkMovementMethod, but leaves a
 * touch outside the links unhandled, so the text view (or its parent) still gets that click.
 */
public class TouchLinkMovementMethod extends LinkMovementMethod {

    private static TouchLinkMovementMethod sInstance;

    public static TouchLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new TouchLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            // A touch past the end of the line is no touch on its last link.
            if (links.length == 0 || x > layout.getLineRight(line)) {
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            }
            return true;
        }
        return false;
    }
}
