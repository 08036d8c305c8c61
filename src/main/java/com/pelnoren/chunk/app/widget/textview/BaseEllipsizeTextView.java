/*
 * Keeps a set number of trailing characters fully visible and shortens only the text before them
 * with an ending ellipsis so that everything fits on one line of the view's width.
 * setEllipsizeText stores that count and sets the text. After every measure pass,
 * onAutoEllipsisText compares the laid-out text's single-line width with the content width. If it
 * is too wide, it rebuilds the text as a shortened head plus the unchanged tail in a reused
 * builder and asks for another layout. Setting a non-null ellipsize mode turns this off by zeroing
 * the count.
 */
package com.pelnoren.chunk.app.widget.textview;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 多行超过行数省略后 自动显示省略号
 */
public class BaseEllipsizeTextView extends BaseEmojiTextView {

    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Number of characters at the end that are never cut; zero or below disables the custom
     * shortening.
     */
    private int mEllipsizeEndCount = 0;

    public BaseEllipsizeTextView(Context context) {
        super(context);
    }

    public BaseEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        if (where != null) {
            // A platform ellipsize mode replaces the custom tail-keeping, so the count is reset;
            // passing null leaves the count as it is.
            mEllipsizeEndCount = 0;
        }
        super.setEllipsize(where);
    }

    public void setEllipsizeText(CharSequence text, int ellipsizeEndCount) {
        this.mEllipsizeEndCount = ellipsizeEndCount;
        super.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onAutoEllipsisText();
    }

    private void onAutoEllipsisText() {
        // Nothing runs until setEllipsizeText has given a positive count.
        if (mEllipsizeEndCount <= 0) return;
        Layout lastLayout = getLayout();
        CharSequence text = lastLayout.getText();
        // Only Spanned text is shortened; plain String text is left to the normal TextView
        // behaviour.
        if (text instanceof Spanned) {
            // Width the whole text would need if drawn on one line, compared against the space
            // between the compound paddings.
            float lineWidth = Layout.getDesiredWidth(text, lastLayout.getPaint());
            float maxWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

            //获取不能超过最大宽度的文本
            if (maxWidth < lineWidth && text.length() > mEllipsizeEndCount) {
                // Example: text of length 10 with a count of 3 gives index 7, so characters 7 to 9
                // form the kept tail.
                int index = text.length() - mEllipsizeEndCount;
                CharSequence first = text.subSequence(0, index - 1);
                CharSequence expandText = text.subSequence(index, text.length());

                float expandTextWidth = Layout.getDesiredWidth(expandText, lastLayout.getPaint());
                // The head gets only the width left after the tail, so head, ellipsis and tail
                // together fit within maxWidth.
                CharSequence newLimitText = TextUtils.ellipsize(first, lastLayout.getPaint(), maxWidth - expandTextWidth, TextUtils.TruncateAt.END);
                mBuilder.clear();
                mBuilder.append(newLimitText).append(expandText);
                setText(mBuilder);
                // The replacement text has to be measured again; this runs onMeasure once more,
                // and the width check decides whether any further shortening happens.
                requestLayout();
                invalidate();
            }
        }
    }
}
