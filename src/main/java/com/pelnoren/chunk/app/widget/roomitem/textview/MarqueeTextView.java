/*
 * Draws one line of text itself and, when the text is wider than the view, slides it back and
 * forth by two pixels per frame, pausing 800 ms at each end. setText resets the offset and posts a
 * delayed message. The handler then sets the direction and turns scrolling on, and onDraw keeps
 * invalidating until the offset reaches an end. At that end onDraw clamps the offset, stops its
 * redraw loop and posts the reverse-direction message, so onDraw and the handler take turns on
 * currentDirection, isStarting and isCanDraw.
 */
package com.pelnoren.chunk.app.widget.roomitem.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelnoren.chunk.app.base.BaseTextView;

public class MarqueeTextView extends BaseTextView {
    /**
     * The only message.what value the handler acts on; any other what is ignored.
     */
    private final int MSG_TEXT_DIRECTION_CHANGE = 17;
    private final int MSG_TEXT_DIRECTION_DURATION = 800;//滚动方向改变到时间（毫秒）

    private final int LEFT_DIRECTION = 1;//滚动方向：右边到左边
    private final int RIGHT_DIRECTION = 2;//滚动方向：左边到右边
    private int mBaseline;//文字基线

    private Message mMessage;
    public boolean isStarting = false;//最外界控制滚动开启和关闭

    private int currentDirection = LEFT_DIRECTION;//当前滚动方向
    private float mTextLength = 0f;//文字长度

    private float mViewWidth = 0f, mViewHeight = 0f;//view宽度和高度
    /**
     * Horizontal offset in pixels; onDraw draws at x = -mStep, so while scrolling it runs from 0
     * up to mTextLength - mViewWidth.
     */
    private float mStep = 0f;//移动步位
    private Paint mPaint = null;
    private String mText = "";
    /**
     * Cleared when an end is reached so onDraw stops requesting frames during the pause; the
     * handler sets it again.
     */
    private boolean isCanDraw = true;//控制是否发生失效调用

    public MarqueeTextView(Context context) {
        super(context);

        init(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width follows the parent's spec size, while height is always the text size plus padding
        // computed in init, whatever the spec says.
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        mViewWidth = getMeasuredWidth();//获得宽度
    }

    private int measureHeight(int measureSpec) {
        return (int) mViewHeight;
    }

    private int measureWidth(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    private void init(Context context) {
        mPaint = getPaint();
        mPaint.setColor(getCurrentTextColor());
        mPaint.setTextAlign(Paint.Align.LEFT);

        mViewHeight = getTextSize() + getPaddingTop() + getPaddingBottom();
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // Centers the font's top-to-bottom box in the view height; for example height 40, top -30,
        // bottom 8 gives (40 - 8 - 30) / 2 + 30 = 31.
        mBaseline = (int) ((mViewHeight - fm.bottom + fm.top) / 2 - fm.top);
    }

    /**
     * 传入文字
     *
     * @param text
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // A pending direction change from the old text would otherwise restart scrolling early;
        // isStarting false also freezes onDraw until the new start message arrives 800 ms later.
        mHandler.removeMessages(MSG_TEXT_DIRECTION_CHANGE);
        this.mText = text;
        mTextLength = mPaint.measureText(text);
        mStep = 0;
        isStarting = false;
        postInvalidate();

        startScroll();
    }

    private void startScroll() {
        mMessage = mHandler.obtainMessage();
        mMessage.what = MSG_TEXT_DIRECTION_CHANGE;
        mMessage.arg1 = LEFT_DIRECTION;
        mHandler.sendMessageDelayed(mMessage, MSG_TEXT_DIRECTION_DURATION);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawText(mText, -mStep, mBaseline, mPaint);

        if (isStarting == false) {
            return;
        }

        // Text that fits is drawn once at its current offset and never scrolls or reinvalidates;
        // text 500 px wide in a 300 px view moves mStep from 0 to 200, which takes 100 frames at 2
        // px.
        if (mTextLength > mViewWidth) {
            if (currentDirection == LEFT_DIRECTION) {
                mStep += 2f;

                if (mStep > mTextLength - mViewWidth) {
                    mStep = mTextLength - mViewWidth;

                    mMessage = mHandler.obtainMessage();
                    mMessage.what = MSG_TEXT_DIRECTION_CHANGE;
                    mMessage.arg1 = RIGHT_DIRECTION;
                    mHandler.sendMessageDelayed(mMessage, MSG_TEXT_DIRECTION_DURATION);

                    isCanDraw = false;
                }
            } else {
                mStep -= 2f;

                if (mStep < 0) {
                    mStep = 0;

                    mMessage = mHandler.obtainMessage();
                    mMessage.what = MSG_TEXT_DIRECTION_CHANGE;
                    mMessage.arg1 = LEFT_DIRECTION;
                    mHandler.sendMessageDelayed(mMessage, MSG_TEXT_DIRECTION_DURATION);

                    isCanDraw = false;
                }
            }

            //再次调用ondraw
            if (isCanDraw) {
                invalidate();
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (message.what == MSG_TEXT_DIRECTION_CHANGE) {
                // arg1 carries LEFT_DIRECTION or RIGHT_DIRECTION; startScroll always sends LEFT,
                // so each new text starts by moving leftward.
                currentDirection = message.arg1;
                isCanDraw = true;
                isStarting = true;
                postInvalidate();
            }
        }
    };
}
