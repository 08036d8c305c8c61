/*
 * Shows a lyric list in a view three text lines tall, laid out differently for the singer and for
 * the audience. seekTo records the position, picks the current row (or falls back to startRow
 * before startTime) and may start a one-step upward slide. onDraw then shows an end-of-song
 * message, a placeholder when there are no rows, the anchor layout with sung words highlighted, or
 * the audience layout. reset blanks the view and clears its timing state until new rows are set.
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
import com.pelnoren.chunk.app.lyric.dataset.NewLrcConfig;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLrcWord;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 自定义 View 页面歌词展示
 *
 */

public class LyricView extends View {
    /**
     * centerY is half the view height, mTextDrawY is the baseline that centres one text line on
     * it, and mLineTop is the distance between row baselines.
     */
    private float centerY, mLineTop, mTextDrawY;
    private Paint mDefaultLrcPaint;
    private float mDefaultLrcTextSize = DipPxConversion.sp2px(getContext(), 20);
    private float timePaintTextSize = DipPxConversion.sp2px(getContext(), 12);
    /**
     * Set to 1 by init; the neighbour loops stop after the first non-empty row lying more than
     * this many rows away.
     */
    private int mPreviewLinesCount;
    private int mDefaultTextColor = getResources().getColor(R.color.yc_20b);
    private int timeTextColor = getResources().getColor(R.color.yc_50b);
    private int mVerbatimTextColor = getResources().getColor(R.color.yc_green);
    private Paint.FontMetrics fontMetrics;
    private ObjectAnimator animator;
    private List<NewLrcSentence> mLrcRows;
    /**
     * startRow is the row shown while the position is before startTime.
     */
    private int mCurRow, startRow, startTime;
    private Paint mVerbatimPaint;
    private Paint timePaint;
    /**
     * While reset is true, onDraw draws nothing; setLrcRows and setReset(false) clear it.
     */
    private boolean reset, isHighLine;
    private boolean isAnchor;
    private String emptyText;
    private int position;
    private boolean isShowSingEnd;
    private float mViewWidth = DeviceConfig.displayWidthPixels();

    /**
     * Set by onDraw once the end-of-song message is drawn, and cleared only by reset.
     */
    private boolean isSingOver;
    /**
     * Holds the last width and height from onSizeChanged.
     */
    private int[] mWH = new int[2];

    private int totalTime;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        mDefaultLrcTextSize = DipPxConversion.sp2px(getContext(), 20);
        timePaintTextSize = DipPxConversion.sp2px(getContext(), 12);
        mDefaultTextColor = getResources().getColor(R.color.yc_20b);
        timeTextColor = getResources().getColor(R.color.yc_50b);
        mVerbatimTextColor = getResources().getColor(R.color.yc_green);

        mPreviewLinesCount = 1;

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

        emptyText = NewLrcConfig.getEmptyText(context);

        fontMetrics = mDefaultLrcPaint.getFontMetrics();

        // Row step is the text height plus 10 dp. It and fontMetrics come from the 20 sp paint and
        // are not recomputed when setIsAnchor changes the size.
        mLineTop = fontMetrics.bottom - fontMetrics.top + DipPxConversion.dip2px(getContext(), 10);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mWH[0] = w;
        this.mWH[1] = h;
        mViewWidth = w;
        calculateRanges();
    }

    private void calculateRanges() {
        // Integer division, so a height of 101 gives centerY 50. For the baseline, font top -30
        // and bottom 8 give centerY - 19 + 30 = centerY + 11.
        centerY = mWH[1] / 2;
        mTextDrawY = centerY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
    }

    public boolean isSingOver() {
        return isSingOver;
    }

    public int getPosition() {
        return position;
    }

    public boolean isHighLine() {
        return isHighLine;
    }

    public void setHighLine(boolean highLine) {
        isHighLine = highLine;
    }

    public void setIsAnchor(boolean isAnchor) {
        this.isAnchor = isAnchor;
        // Anchors get 24 sp bold text and the audience 18 sp plain, applied to both paints so the
        // highlighted copy lines up over the grey one.
        if (isAnchor) {
            mDefaultLrcTextSize = DipPxConversion.sp2px(getContext(), 24);
            mDefaultLrcPaint.setFakeBoldText(true);
            mVerbatimPaint.setFakeBoldText(true);
        } else {
            mDefaultLrcTextSize = DipPxConversion.sp2px(getContext(), 18);
            mDefaultLrcPaint.setFakeBoldText(false);
            mVerbatimPaint.setFakeBoldText(false);
        }
        mDefaultLrcPaint.setTextSize(mDefaultLrcTextSize);
        mVerbatimPaint.setTextSize(mDefaultLrcTextSize);
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null && !reset) {
            if (mLrcRows != null && mLrcRows.size() > 0) {
                // 距结束4秒内显示演唱完成提示
                if (position > 0 && totalTime > 0 && position >= (totalTime - 4000) && isShowSingEnd) {
                    isSingOver = true;
                    String singOverStr = getResources().getString(R.string.lyric_view_performance_done);
                    drawEmptyText(canvas, singOverStr);
                } else {
                    if (isAnchor) {
                        drawAnchorLyric(canvas);
                    } else {
                        drawAudienceLyric(canvas);
                    }
                }
            } else {
                drawEmptyText(canvas, emptyText);
            }
        }

    }

    // 主唱的歌词展示方式
    private void drawAnchorLyric(Canvas canvas) {
        List<NewLrcSentence> lyricRows = mLrcRows;
        NewLrcSentence currentRow = null;
        // The bounds check matters because setLrcRows keeps the old mCurRow, which may exceed the
        // new list.
        if (!CollectionUtils.isEmpty(lyricRows) && mCurRow < lyricRows.size()) {
            currentRow = lyricRows.get(mCurRow);
        }

        if (null == currentRow) {
            return;
        }
        String content = currentRow.getContent();

        if (TextUtils.isEmpty(content)) {
            return;
        }

        float x = mViewWidth / 2 - mDefaultLrcPaint.measureText(content)/ 2;
        // The current row is drawn one step above the centred baseline, and the next row takes the
        // centre slot.
        canvas.drawText(content, x, mTextDrawY - mLineTop, mDefaultLrcPaint);

        // 画逐字
        if (position >= currentRow.getStartTime()) {
            // Sums the widths of fully sung words plus the elapsed fraction of the word in
            // progress, stopping there or at the first word not started; for example, a 20 px sung
            // word then a 30 px word 40% through gives 32 px.
            float wordWidth = 0;
            List<NewLrcWord> currRowLrcWords = currentRow.getLrcWords();
            for (int j = 0; j < currRowLrcWords.size(); j++) {

                NewLrcWord word = currRowLrcWords.get(j);


                if (word != null) {

                    int startTime = word.getStartTime();
                    int endTime = word.getEndTime();
                    String wordContent = word.getWordContent();
                    float contentWidth = mVerbatimPaint.measureText(wordContent);
                    // 判断如果position大于歌词结束的时间，就将整个字都高亮
                    if (position >= startTime && position <= endTime && !TextUtils.isEmpty(wordContent)) {
                        // 计算当前的位置在整体的位置的百分比
                        float percent = (float) (position - startTime) / word.getTotalTime();
                        wordWidth += percent * contentWidth;
                        break;
                    } else if (position < startTime) {
                        break;
                    } else {
                        wordWidth += contentWidth;
                    }
                }

            }

            // Clipped to x + wordWidth, the green copy drawn over the grey row shows only the sung
            // part.
            canvas.save();
            // 画进度歌词
            canvas.clipRect(0, 0, x + wordWidth, centerY + (fontMetrics.bottom - fontMetrics.top));
            mVerbatimPaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawText(content, x, mTextDrawY - mLineTop, mVerbatimPaint);

            canvas.restore();
        }


        // The loop stops after drawing the first non-empty row whose index exceeds mCurRow + 1, so
        // with mCurRow 3, rows 4 and 5 go at the centre and one step below. Empty rows are skipped
        // without counting.
        for (int i = mCurRow + 1; i < lyricRows.size(); i += 1) {
            NewLrcSentence row = lyricRows.get(i);
            String rowContent = row.getContent();
            if (!TextUtils.isEmpty(rowContent)) {
                x = mViewWidth / 2 - mDefaultLrcPaint.measureText(rowContent)/ 2;
                canvas.drawText(rowContent, x, mTextDrawY + mLineTop * (i - mCurRow - 1), mDefaultLrcPaint);
                if (i > mCurRow + mPreviewLinesCount) {
                    break;
                }
            }
        }
    }

    // 观众看到的歌词展示方式
    private void drawAudienceLyric(Canvas canvas) {

        List<NewLrcSentence> lyricRows = mLrcRows;
        NewLrcSentence currentRow = null;
        if (!CollectionUtils.isEmpty(lyricRows) && mCurRow < lyricRows.size()) {
            currentRow = lyricRows.get(mCurRow);
        }

        if (null == currentRow) {
            return;
        }
        String content = currentRow.getContent();

        if (TextUtils.isEmpty(content)) {
            return;
        }

        float x = mViewWidth / 2 - mDefaultLrcPaint.measureText(content)/ 2;


        // 当前为第一句或开始句时，当前句放在上方，只画下面的歌词
        if (mCurRow == 0 || (startRow > 0 && mCurRow == startRow)) {
            // At the first row or at startRow, the audience gets the same upper-slot layout as the
            // anchor, without highlighting.
            canvas.drawText(content, x, mTextDrawY - mLineTop, mDefaultLrcPaint);
            for (int i = mCurRow + 1; i < lyricRows.size(); i += 1) {
                NewLrcSentence row = lyricRows.get(i);
                String rowContent = row.getContent();
                if (!TextUtils.isEmpty(rowContent)) {
                    x = mViewWidth / 2 - mDefaultLrcPaint.measureText(rowContent)/ 2;
                    canvas.drawText(rowContent, x, mTextDrawY + mLineTop * (i - mCurRow - 1), mDefaultLrcPaint);
                    if (i > mCurRow + mPreviewLinesCount) {
                        break;
                    }
                }
            }
        } else {
            // 当前句居中，上下都画
            canvas.drawText(content, x, mTextDrawY, mDefaultLrcPaint);

            // 画上面
            for (int i = mCurRow - 1; i >= 0; i -= 1) {
                // The loop breaks after the first non-empty row below mCurRow - 1, so mCurRow 5
                // draws rows 4 and 3 at one and two steps above the centre.
                NewLrcSentence row = lyricRows.get(i);
                String rowContent = row.getContent();
                if (!TextUtils.isEmpty(rowContent)) {
                    x = mViewWidth / 2 - mDefaultLrcPaint.measureText(rowContent)/ 2;
                    canvas.drawText(rowContent, x, mTextDrawY - mLineTop * (mCurRow - i), mDefaultLrcPaint);
                    if (i < mCurRow - mPreviewLinesCount) {
                        break;
                    }
                }
            }

            // 画下面
            for (int i = mCurRow + 1; i < lyricRows.size(); i += 1) {
                NewLrcSentence row = lyricRows.get(i);
                String rowContent = row.getContent();
                if (!TextUtils.isEmpty(rowContent)) {
                    x = mViewWidth / 2 - mDefaultLrcPaint.measureText(rowContent)/ 2;
                    // Rows below mirror this: with mCurRow 5, rows 6 and 7 sit one and two steps
                    // below the centre.
                    canvas.drawText(rowContent, x, mTextDrawY + mLineTop * (i - mCurRow), mDefaultLrcPaint);
                    if (i > mCurRow + mPreviewLinesCount) {
                        break;
                    }
                }
            }
        }

    }


    private void moveUp() {
        // 向上移动歌词
        if (animator != null) {
            animator.cancel();
        }
        // The view starts shifted down one row step and slides up to 0 over 400 ms, so rows appear
        // to move from their old places into the new layout.
        animator = ObjectAnimator.ofFloat(LyricView.this, "translationY", new float[]{mLineTop, 0f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LyricView.this.invalidate();
            }
        });
    }

    private void endMove() {
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The text height is truncated to int before being tripled, then 20 dp is added; for
        // example, 38.6 px gives 38 × 3 px plus 20 dp. The width is taken straight from the spec.
        int height = (int) (fontMetrics.bottom - fontMetrics.top) * 3 + DipPxConversion.dip2px(getContext(), 20);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private void drawEmptyText(Canvas canvas, String content) {
        // content must not be null, or measureText throws.
        float x = mViewWidth / 2 - mDefaultLrcPaint.measureText(content)/ 2;
        canvas.drawText(content, x, mTextDrawY, mDefaultLrcPaint);
    }

    public void setLrcRows(List<NewLrcSentence> lrcRows) {
        // Clears the reset flag but keeps mCurRow and startRow, and does not redraw.
        reset = false;
        mLrcRows = lrcRows;
    }

    public void seekTo(int progress) {

        position = progress;

        if (mLrcRows != null && mLrcRows.size() > 0) {
            // Before startTime the view parks on startRow without animating.
            if (progress >= startTime) {
                for (int i = (mLrcRows.size() - 1); i >= 0; i -= 1) {

                    NewLrcSentence row = mLrcRows.get(i);

                    // The reverse scan picks the latest row already started and skips null rows;
                    // if no row has started, mCurRow is unchanged.
                    if (row != null && progress >= row.getStartTime()) {
                        if (mCurRow != i) {
                            // Anchors slide on every row change. The audience slides only when
                            // leaving a row other than 0 or startRow, because those rows use the
                            // upper-slot layout, where the next row already sits at the centre
                            // baseline it keeps once it becomes current.
                            if (isAnchor || mCurRow != 0 && (startRow <= 0 || mCurRow != startRow)) {
                                moveUp();
                            }
                            mCurRow = i;
                        }
                        break;
                    }

                }
            } else {
                mCurRow = startRow;
            }
        }
        invalidate();

    }


    public void setShowSingEnd(boolean showSingEnd) {
        isShowSingEnd = showSingEnd;
    }

    /**
     * Clears the rows and all timing state and blanks the view, but leaves any running slide
     * untouched.
     */
    public void reset() {


        mCurRow = 0;
        startRow = 0;

        isSingOver = false;
        reset = true;

        position = 0;
        totalTime = 0;
        startTime = 0;
        isShowSingEnd = false;
        mLrcRows = null;

        invalidate();
    }


    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isShowSingingEnd() {
        return isShowSingEnd;
    }
}
