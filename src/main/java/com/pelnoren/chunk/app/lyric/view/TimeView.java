/*
 * Draws one centred line for a playing song. Depending on its flags, that line is host commentary
 * text, the remaining time plus song name, or, in anchor mode before the start time, a row of
 * countdown dots. Callers set the total time, start time, dot count and song name, then feed the
 * playback position through seekTo, which redraws. reset() blanks the view until setStartTime or
 * setReset(false) clears the flag. The measured width fits the widest of the texts and the dot
 * row.
 */
package com.pelnoren.chunk.app.lyric.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.lyric.dataset.NewLrcConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class TimeView extends View {
    private float mCenterX, mCenterY;
    private Paint timePaint;
    private float timePaintTextSize;
    private int totalTime;
    private int startTime;
    private int position;
    private boolean isAnchor; //是否是主播主播打歌
    private boolean reset;
    private int mWidth;
    private int mHeight;
    private float pointWidth;
    private float pointPadding;
    private Paint.FontMetrics fontMetrics;
    private String songName;
    private int mIntervalCount;
    private Paint mPointPaint;
    private int pointColor;
    private String mCompereText;
    private int redDotRadius;
    private int timeTextColor;
    private boolean isCompere = false;// 是否在打歌界面主持人解说

    public TimeView(Context context) {
        super(context);
        init(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * fontMetrics must be read after the text size is set, because it fixes both the measured
     * height and the baseline used by both text draws. Point width and padding only space the
     * dots; their radius comes separately from NewLrcConfig.
     */
    public void init(Context context) {
        pointColor = ContextCompat.getColor(context, R.color.color_ff583c);

        mCompereText = context.getString(R.string.host_compering);
        timeTextColor = ContextCompat.getColor(context, R.color.yc_white_80);
        timePaintTextSize = DipPxConversion.sp2px(context,12f);
        pointWidth = DipPxConversion.dip2px(context,7f);
        pointPadding = DipPxConversion.dip2px(context,5f);


        /*init text paint*/
        timePaint = new Paint();
        timePaint.setColor(timeTextColor);
        timePaint.setTextSize(timePaintTextSize);
        timePaint.setAntiAlias(true);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setShadowLayer(1, 1, 1, ContextCompat.getColor(context, R.color.yc_black_50));

        /*init point radius*/
        redDotRadius = NewLrcConfig.getPointRadius(context);

        fontMetrics = timePaint.getFontMetrics();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The centre computed here positions every draw and stays zero until the first layout.
        mWidth = w;

        mHeight = h;
        mCenterX = w / 2f;
        mCenterY = h / 2f;
    }

    /**
     * Clears the flag set by reset(), but does not invalidate, so the change shows on the next
     * seekTo.
     */
    public void setStartTime(int startTime) {
        reset = false;
        this.startTime = startTime;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public void setIsAnchor(boolean flag) {
        isAnchor = flag;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Commentary mode takes precedence over everything else. Anchor mode shows dots only while
        // a positive startTime is still ahead of the position, and falls back to the time line
        // when drawPoint draws nothing.
        if (canvas == null || reset)
            return;
        //是否已绘制点数
        boolean result = false;
        if (isCompere) {// 绘制主持人解说歌词
            drawText(canvas);
        } else if (isAnchor) {
            //绘制点数
            if (startTime > 0 && position < startTime) {//绘制点数界面
                result = drawPoint(canvas);
            }
            if (!result)
                drawTime(canvas);
        } else {//绘制时间
            drawTime(canvas);
        }

    }

    public void setSongName(String songName) {
        if (null == songName) {
            songName = "";
        }
        // Names longer than 20 characters are cut to their first 20 plus an ellipsis.
        // requestLayout follows because onMeasure sizes the width from this text.
        if (songName.length() > 20) {
            songName = songName.substring(0, 20) + "...";
        }
        this.songName = songName;
        requestLayout();
    }

    private void drawText(Canvas canvas) {
        /* time text */
        float mTextBaseY = mCenterY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(mCompereText, mCenterX, mTextBaseY, timePaint);
    }

    private void drawTime(Canvas canvas) {

        // Nothing is drawn once the position passes totalTime, so the remaining time shown is
        // never negative.
        if (totalTime < position) {
            return;
        }

        String time = "[" + CommonUtils.showTimeMinute(totalTime - position) + "] " + this.songName;

        /* time text */
        float mTextBaseY = mCenterY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(time, mCenterX, mTextBaseY, timePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        // Height is always one text line, whatever the height spec asks.
        int height = (int) (fontMetrics.bottom - fontMetrics.top);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // A fixed sample time keeps the measured width independent of the current position.
            String time = "[00:00] " + this.songName;
            float textWidth = Math.max(timePaint.measureText(time), timePaint.measureText(mCompereText));//文本宽度
            //点数宽
            float totalWidth = mIntervalCount * pointWidth + (mIntervalCount - 1) * pointPadding;
            textWidth = Math.max(textWidth, totalWidth);
            width = (int) (textWidth + 0.5f);
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(MeasureSpec.getSize(widthMeasureSpec), width);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Besides reset(), this is the only call here that triggers a redraw.
     */
    public void seekTo(int position) {
        this.position = position;
        invalidate();
    }

    private boolean drawPoint(Canvas canvas) {
        boolean drawPoint = false;
        // Fewer than 3 dots draws nothing and returns false, so onDraw shows the time line
        // instead.
        if (canvas != null && mIntervalCount >= 3) {
            //计算当前部分间隔
            int timeDiff = startTime - position + 1000;

            int currentInterval = timeDiff / 1000;
            if (currentInterval > 0) {
                //计算间隔总时间
                currentInterval = Math.min(currentInterval, mIntervalCount);
                float alpha;
                // While more whole seconds remain than there are dots, the count is capped and
                // every dot is fully opaque.
                if (timeDiff / 1000 > mIntervalCount) {
                    alpha = 255;
                } else {
                    float part = timeDiff % 1000;
                    alpha = part / 1000 * 255;
                    alpha = alpha < 0 ? 255 : alpha;
                }

                // Created on first use and reused for every later draw.
                if (null == mPointPaint) {
                    mPointPaint = new Paint();
                    mPointPaint.setColor(pointColor);
                    mPointPaint.setAntiAlias(true);
                }
                //点数总宽度
                float totalWidth = mIntervalCount * pointWidth + (mIntervalCount - 1) * pointPadding;
                for (int x = 0; x < currentInterval; x++) {
                    if (x == currentInterval - 1 && alpha != -1) {
                        mPointPaint.setAlpha((int) alpha);
                    } else {
                        mPointPaint.setAlpha(255);
                    }
                    // Dots sit in a row of pointWidth cells spaced by pointPadding and centred on
                    // mCenterX. Example: 3 dots with width 7 and padding 5 form a 31 px row, with
                    // centres at mCenterX - 12, mCenterX and mCenterX + 12.
                    canvas.drawCircle(mCenterX - totalWidth / 2 + pointWidth / 2 + x * (pointWidth + pointPadding), mCenterY, redDotRadius, mPointPaint);
                }
                drawPoint = true;
            }
        }
        return drawPoint;
    }

    public void reset() {
        // Unlike setReset, this invalidates, so the view blanks at once.
        reset = true;
        invalidate();
    }

    /**
     * 设置当前主持人解说状态
     */
    public void setCompere(boolean isCompere) {
        this.isCompere = isCompere;
    }

    /**
     * 重置
     */
    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setIntervalCount(int intervalCount) {
        // Negative counts become zero. requestLayout is needed because the dot row width feeds the
        // measured width.
        mIntervalCount = intervalCount < 0 ? 0 : intervalCount;
        requestLayout();
    }
}
