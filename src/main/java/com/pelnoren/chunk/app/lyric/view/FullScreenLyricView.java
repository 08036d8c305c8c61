/*
 * Draws a whole lyric list as centred lines stacked around the vertical middle of the view. The
 * current row sits at the middle, and every other non-empty row sits one linePadding step further
 * up or down per row of distance. seekTo stores the playback position and picks the current row,
 * then onDraw repaints. In anchor mode, onDraw paints the current row a second time in the
 * highlight colour, clipped to the width already sung. A row change can start a 400 ms slide that
 * moves the whole view up from one step lower.
 */
package com.pelnoren.chunk.app.lyric.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLrcWord;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 全屏歌词展示
 */
public class FullScreenLyricView extends View {

    private static String TAG = "FullScreenLyricView";

    private float mDefaultLrcTextSize = DipPxConversion.dip2px(getContext(), 16);
    private float timePaintTextSize = DipPxConversion.dip2px(getContext(), 12);
    private int progress;

    private float linePadding;

    /**
     * Stays 0 until the runnable posted in init runs.
     */
    private float centerY;
    private List<NewLrcSentence> mLrcRows;
    private Paint mDefaultLrcPaint;
    private int mDefaultTextColor = getResources().getColor(R.color.yc_20b);
    private int timeTextColor = getResources().getColor(R.color.yc_50b);
    private int mVerbatimTextColor = getResources().getColor(R.color.yc_green);
    private Paint timePaint;
    private Paint mVerbatimPaint;
    /**
     * Centring uses the display width rather than the view's own width, so lines are centred only
     * when the view spans the screen.
     */
    private float mViewWidth = DeviceConfig.displayWidthPixels();

    private Paint.FontMetrics fontMetrics;
    private ObjectAnimator animator;
    private int mCurRow;
    private boolean isAnchor;


    public FullScreenLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenLyricView(Context context) {
        super(context);
        init();
    }

    public void init() {
        mDefaultLrcPaint = new Paint();
        mDefaultLrcPaint.setColor(mDefaultTextColor);
        mDefaultLrcPaint.setTextSize(mDefaultLrcTextSize);
        mDefaultLrcPaint.setAntiAlias(true);

        mVerbatimPaint = new Paint();
        mVerbatimPaint.setColor(mVerbatimTextColor);
        mVerbatimPaint.setTextSize(mDefaultLrcTextSize);
        mVerbatimPaint.setAntiAlias(true);
        mVerbatimPaint.setStyle(Paint.Style.FILL);

        timePaint = new Paint();
        timePaint.setColor(timeTextColor);
        timePaint.setTextSize(timePaintTextSize);
        timePaint.setAntiAlias(true);

        fontMetrics = mDefaultLrcPaint.getFontMetrics();
        // Row step is the full font height plus a 12 dp gap; for example, top -40 and bottom 10
        // give 50 px plus the gap.
        linePadding = fontMetrics.bottom - fontMetrics.top + DipPxConversion.dip2px(getContext(), 12);

        // Posted so that getHeight() is read on a later message-loop turn, after layout has
        // normally sized the view.
        post(new Runnable() {
            @Override
            public void run() {
                centerY = getHeight() / 2;
            }
        });
    }

    public void setIsAnchor(boolean isAnchor) {
        this.isAnchor = isAnchor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            super.onDraw(canvas);
            if (mLrcRows != null && mLrcRows.size() > 0) {
                drawInitLyric(canvas);
            }
        }
    }

    // 绘制当前行及上下各行歌词，主唱时当前行带逐字高亮
    private void drawInitLyric(Canvas canvas) {
        //当前行歌词
        NewLrcSentence currentRow = mLrcRows.get(mCurRow);
        // An empty current row skips all drawing, including the rows above and below it.
        String content = currentRow.getContent();

        if (!TextUtils.isEmpty(content)) {
            float x = mViewWidth / 2 - mDefaultLrcPaint.measureText(content)/ 2;
            // Baseline is centerY - height/2 - top; with top -40 and bottom 10 it is centerY + 15,
            // so the glyph box spans centerY ± 25.
            canvas.drawText(content, x, centerY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top, mDefaultLrcPaint);

            // 画逐字
            if(progress >= currentRow.getStartTime() && isAnchor) {
                float wordWidth = 0;
                List<NewLrcWord> lrcWords = currentRow.getLrcWords();
                // Fully sung words add their whole width. The word in progress adds its width
                // times the elapsed fraction of getTotalTime(). The loop stops at that word or at
                // the first word not yet started, and null words add nothing.
                for(int j = 0;j < lrcWords.size();j += 1){

                    NewLrcWord newLrcWord = lrcWords.get(j);

                    if(newLrcWord != null) {

                        int wordStartTime = newLrcWord.getStartTime();
                        int wordEndTime = newLrcWord.getEndTime();
                        String wordContent = newLrcWord.getWordContent();
                        // 判断如果position大于歌词结束的时间，就将整个字都高亮
                        if (progress >= wordStartTime && progress <= wordEndTime && !TextUtils.isEmpty(wordContent)) {
                            // 计算当前的位置在整体的位置的百分比
                            float percent = (float) (progress - wordStartTime) / newLrcWord.getTotalTime();
                            // Example: a sung word 20 px wide followed by a 30 px word halfway
                            // through gives 20 + 15 = 35 px.
                            wordWidth += mVerbatimPaint.measureText(wordContent) * percent;
                            break;
                        } else if (progress < wordStartTime) {
                            break;
                        } else {
                            wordWidth += mVerbatimPaint.measureText(wordContent);
                        }
                    }
                }

                // The clip ends at x + wordWidth, so the green copy drawn over the grey text
                // covers only the sung part; restore drops the clip before the other rows are
                // drawn.
                canvas.save();
                // 画进度歌词
                canvas.clipRect(0,0,x + wordWidth,centerY + (fontMetrics.bottom - fontMetrics.top));
                mVerbatimPaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawText(content, x, centerY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top, mVerbatimPaint);
                canvas.restore();
            }

            // 画上面
            for(int i = mCurRow - 1;i >= 0;i -= 1){
                NewLrcSentence row = mLrcRows.get(i);
                String rowContent = row.getContent();
                if(!TextUtils.isEmpty(rowContent)) {
                    x = mViewWidth / 2 - mDefaultLrcPaint.measureText(rowContent)/ 2;
                    // Row i sits (mCurRow - i) steps above the current row.
                    canvas.drawText(rowContent, x, centerY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top + -linePadding*(mCurRow - i), mDefaultLrcPaint);
                }
            }

            // 画下面
            for(int i = mCurRow + 1;i < mLrcRows.size();i += 1){
                NewLrcSentence row = mLrcRows.get(i);
                String rowContent = row.getContent();
                if(!TextUtils.isEmpty(rowContent)) {
                    x = mViewWidth / 2 - mDefaultLrcPaint.measureText(rowContent)/ 2;
                    // Row i sits (i - mCurRow) steps below the current row.
                    canvas.drawText(rowContent, x, centerY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top + linePadding*(i - mCurRow), mDefaultLrcPaint);
                }
            }

        }

    }

    /**
     * Resets the current row to the first but does not redraw.
     */
    public void setLrcRows(List<NewLrcSentence> lrcRows) {
        mLrcRows = lrcRows;
        mCurRow = 0;
    }

    private void moveUp() {

        // 向上移动歌词
        if (animator != null) {
            animator.cancel();
        }
        // The view starts shifted down one row step and slides linearly to 0 over 400 ms, so the
        // newly current row appears to scroll up from where it was.
        animator = ObjectAnimator.ofFloat(FullScreenLyricView.this, "translationY", new float[]{linePadding, 0f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FullScreenLyricView.this.invalidate();
            }
        });
    }

    private void endMove() {
        if(animator != null) {
            // end() jumps translationY straight to its final value of 0.
            animator.end();
        }
    }

    /**
     * isMove only decides whether a row change animates; the redraw happens either way.
     */
    public void seekTo(int progress, boolean isMove) {

        this.progress = progress;

        if (mLrcRows == null || mLrcRows.size() == 0) {
            invalidate();
            return;
        }
        // Scanning from the last row back picks the latest row already started; for example,
        // starts 0, 3000 and 6000 with progress 4500 give row 1. If progress precedes every row,
        // mCurRow keeps its old value.
        for(int i = (mLrcRows.size() - 1);i >= 0;i-=1) {
            if (progress >= mLrcRows.get(i).getStartTime()) {
                if (mCurRow != i) {
                    mCurRow = i;
                    if(isMove){
                        moveUp();
                    }
                }
                break;
            }

        }
        invalidate();
    }

    /**
     * Only finishes a running slide; the rows and the position are kept.
     */
    public void reset(){
        endMove();
    }


}
