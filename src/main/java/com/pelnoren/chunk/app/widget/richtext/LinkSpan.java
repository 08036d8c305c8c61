/*
 * Clickable span that holds a URL and hands it to the clicked view, drawing its text with a chosen
 * color and optional underline.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.text.TextPaint;
import android.view.View;

import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;

public class LinkSpan extends BaseClickableSpan {

    private final String url;
    private final int linkColor;
    private final boolean hasUnderLine;

    public LinkSpan(String url, int linkColor, boolean hasUnderLine) {
        super();
        this.url = url;
        this.linkColor = linkColor;
        this.hasUnderLine = hasUnderLine;
    }

    @Override
    public void onClick(View widget) {
        // The URL is passed on only when the host is a BaseEmojiTextView; clicks from any other
        // view are ignored.
        if (widget instanceof BaseEmojiTextView) {
            ((BaseEmojiTextView) widget).onLinkSpanClick(url);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Calling the base first lets this color and underline setting take precedence over the
        // default link styling.
        super.updateDrawState(paint);
        paint.setColor(linkColor);
        paint.setUnderlineText(hasUnderLine);
    }
}
