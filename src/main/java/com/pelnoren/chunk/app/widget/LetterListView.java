package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnoren.chunk.app.utils.DipPxConversion;

/**
 * The A to Z index bar beside a list: touching or sliding over a letter tells the listener that
 * letter, and lifting the finger tells it the touch ended. The letter of the list's current item
 * can be highlighted.
 */
public class LetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onTouchingLetterUp();
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private int mTouchedIndex = -1;
    private String mHighlightLetter;

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(DipPxConversion.sp2px(context, 11f));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /**
     * Highlights the letter the text starts with (upper-cased; others show as "#").
     */
    public void setItemLettercolor(String text) {
        String letter = "#";
        if (text != null && !text.isEmpty()) {
            String first = text.substring(0, 1).toUpperCase(java.util.Locale.ENGLISH);
            if (first.charAt(0) >= 'A' && first.charAt(0) <= 'Z') {
                letter = first;
            }
        }
        if (!letter.equals(mHighlightLetter)) {
            mHighlightLetter = letter;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mTouchedIndex) {
                    mTouchedIndex = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            default:
                mTouchedIndex = -1;
                invalidate();
                if (mListener != null && (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                    mListener.onTouchingLetterUp();
                }
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            boolean highlighted = i == mTouchedIndex || LETTERS[i].equals(mHighlightLetter);
            mPaint.setColor(highlighted ? 0xFFFF583C : 0xFF808080);
            mPaint.setFakeBoldText(highlighted);
            float baseline = itemHeight * i + itemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, mPaint);
        }
    }
}
