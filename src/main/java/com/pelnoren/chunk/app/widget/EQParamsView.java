/*
 * Draws an equalizer editor: one vertical track per band with a draggable thumb, a smoothed line
 * joining the thumbs, scale ticks with numeric labels, and optional gain-up/gain-down captions.
 * Size changes and new band arrays both go through recalculateDrawParams, which turns the content
 * bounds and the bands into precomputed draw-param arrays that onDraw only reads. A drag maps the
 * finger's vertical movement back to a gain, writes it into the band's MoodEditEQParams object
 * through setGain, redraws, and notifies the registered callbacks. Those MoodEditEQParams objects
 * are shared with the caller, so a gain set here is seen by the caller.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class EQParamsView extends AbsView {

    public EQParamsView(Context context) {
        this(context, null);
    }

    public EQParamsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EQParamsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 回调接口.
     */
    public interface EQParamsCallback {
        void onEQParamSeekStarted(MoodEditEQParams eqParams, float x, float y);

        void onEQParamSeeking(MoodEditEQParams eqParams, float x, float y);

        void onEQParamSeekFinished(MoodEditEQParams eqParams);

        void onEQParamsReset(MoodEditEQParams eqParams);
    }

    /**
     * Caches the font metrics of a paint; updatePaint must run before the other methods, which all
     * read mFontMetrics, where ascent is negative and descent positive.
     */
    private static final class TextDrawCalculator {
        private final Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();

        private void updatePaint(TextPaint paint) {
            if (paint != null) {
                paint.getFontMetrics(mFontMetrics);
            }
        }

        private float calculateDrawYWithTextCenter(float centerY) {
            // Moves the baseline down by half the ascent height so the glyphs above the baseline
            // sit centered on centerY; with an ascent of -20 and centerY 100 the baseline is 110.
            return centerY + -mFontMetrics.ascent / 2;
        }

        /**
         * Returns the ascent as a positive height, used to reserve room for one line of text above
         * and below the tracks.
         */
        private float calculateDrawYWithTextHeight() {
            return -mFontMetrics.ascent;
        }

        /**
         * Baseline that puts the top of the ascent exactly at top, e.g. top 0 with ascent -20
         * gives 20.
         */
        private float calculateDrawYWithTextTop(float top) {
            return top - mFontMetrics.ascent;
        }

        /**
         * Baseline that puts the bottom of the descent exactly at bottom.
         */
        private float calculateDrawYWithTextBottom(float bottom) {
            return bottom - mFontMetrics.descent;
        }

        /**
         * Full line height from the font's top metric to its bottom metric, used to step between
         * lines of a multi-line band name.
         */
        private float calculateLineHeight() {
            return -mFontMetrics.top + mFontMetrics.bottom;
        }
    }

    /**
     * 某个具体EQParams的绘制参数,用于频率调整控制
     */
    private static final class EQParamsDrawParam {
        private final MoodEditEQParams eqParams;
        private final String[] eqName;
        private final float centerX;
        /**
         * startY is the top of the track, where the maximum gain is drawn, and endY the bottom,
         * where the minimum gain is drawn.
         */
        private final float startY;
        private final float endY;
        /**
         * recalculateDrawParams passes the bottom text baseline here, so band names sit under the
         * track.
         */
        private final float drawTextY;
        /**
         * recalculateDrawParams passes the top text baseline here, so the current gain value sits
         * above the track.
         */
        private final float drawValueY;
        private final float textLineHeight;

        /**
         * Set while this band's thumb is being dragged; onDraw then uses the larger
         * thumbRadiusTouching.
         */
        private boolean isTouching;

        private EQParamsDrawParam(MoodEditEQParams eqParams, String eqName, float centerX, float centerYStart,
                                  float centerYEnd, float drawTextY, float drawValueY, float lineHeight) {
            this.eqParams = eqParams;
            // A name with line breaks becomes several lines drawn one under another.
            this.eqName = eqName.split("\n");
            this.centerX = centerX;
            this.startY = centerYStart;
            this.endY = centerYEnd;
            this.drawTextY = drawTextY;
            this.drawValueY = drawValueY;
            this.textLineHeight = lineHeight;
        }

        private void drawLine(Canvas canvas, Paint linePaint, float lineWidth) {
            // A filled rectangle lineWidth wide, centered on centerX, stands in for a stroked
            // line.
            canvas.drawRect(centerX - lineWidth / 2, startY, centerX + lineWidth / 2, endY, linePaint);
        }

        private void drawText(Canvas canvas, TextPaint textPaint) {
            if (eqName != null && eqName.length > 0) {
                float drawY = 0;
                // An empty line draws nothing but still advances by textLineHeight, so a blank
                // line leaves a gap.
                for (String aEqName : eqName) {
                    if (aEqName != null && aEqName.length() > 0) {
                        canvas.drawText(aEqName, centerX, drawTextY + drawY, textPaint);
                    }
                    drawY += textLineHeight;
                }
            }
        }
    }

    /**
     * 校正线的绘制参数,用于给调音界面加上刻度数值
     */
    private static final class CalibrationDrawParam {
        private final boolean isHorizontalCalibration;
        private final String text;
        private final float startX;
        private final float endX;
        private final float startY;
        private final float endY;
        private final float drawTextX;
        private final float drawTextY;

        private CalibrationDrawParam(boolean isHorizontalCalibration, String text, float startX, float endX,
                                     float startY, float endY, float drawTextX, float drawTextY) {
            this.isHorizontalCalibration = isHorizontalCalibration;
            this.text = text;
            this.startX = startX;
            this.endX = endX;
            this.startY = startY;
            this.endY = endY;
            this.drawTextX = drawTextX;
            this.drawTextY = drawTextY;
        }

        private void drawLine(Canvas canvas, Paint linePaint, float lineWidth) {
            // For a horizontal line startY equals endY, so the rectangle is lineWidth tall and
            // centered on that y; a vertical line is lineWidth wide and centered on x.
            if (isHorizontalCalibration) {
                canvas.drawRect(startX, startY - lineWidth / 2, endX, endY + lineWidth / 2, linePaint);
            } else {
                canvas.drawRect(startX - lineWidth / 2, startY, endX + lineWidth / 2, endY, linePaint);
            }
        }

        private void drawText(Canvas canvas, TextPaint textPaint) {
            // The alignment is set on every call because mTextPaint is shared and onDraw switches
            // it to CENTER for the band labels.
            if (text != null && text.length() > 0) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, drawTextX, drawTextY, textPaint);
            }
        }
    }

    /**
     * 文本绘制参数
     */
    private static final class TextDrawParam {
        private final String text;
        private final float drawTextX;
        private final float drawTextY;

        private TextDrawParam(String text, float drawTextX, float drawTextY) {
            this.text = text;
            this.drawTextX = drawTextX;
            this.drawTextY = drawTextY;
        }

        private void drawText(Canvas canvas, TextPaint textPaint) {
            if (text != null && text.length() > 0) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, drawTextX, drawTextY, textPaint);
            }
        }
    }

    /**
     * LinkedBlockingQueue rejects null elements, so offer(null) throws NullPointerException; its
     * weakly consistent iterator lets a callback unregister during a notification loop without a
     * ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<EQParamsCallback> mCallbacks = new LinkedBlockingQueue<>();

    public void registerEQParamsCallback(EQParamsCallback callback) {
        // The contains check makes registering the same callback twice a no-op.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.offer(callback);
        }
    }

    public void unregisterEQParamsCallback(EQParamsCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Content bounds as left, top, right, bottom in pixels, each already inset by padding; filled
     * in by onSizeChanged.
     */
    private int[] mLTRB;
    private Paint mCalibrationLinePaint; // 用于绘制校正线
    private Paint mThumbPaint; // 用于绘制调音的thumb
    private TextPaint mTextPaint; // 用于绘制文本
    private Paint mConnectLinePaint; // 用于连接各个频率的thumb
    /**
     * Reused on every frame; onDraw resets it before rebuilding the line through the thumbs.
     */
    private final Path connectLinePath = new Path(); // 用于连接各个频率的thumb的Path
    private TextDrawCalculator mTextDrawCalculator;

    private int calibrationLineColor; // 校正线的颜色值
    private int calibrationLineWidth; // 校正线的宽度
    private int thumbColor; // 调整频率的thumb的填充颜色
    private float thumbRadius; // 调音的thumb的半径
    private float thumbRadiusTouching; // 触摸状态的thumb的半径值
    /**
     * A touch counts as grabbing a thumb when it falls within this radius of the thumb center,
     * which can be larger than the drawn thumb.
     */
    private float thumbAvailableTouchRadius; // 触摸范围半径,用于判断是否能触摸到thumb
    private boolean isTextBold; // 文本是否为粗体
    private float textSize; // 文本的大小
    private int textColor; // 文本的颜色
    private float verticalTextPadding; // 垂直文本离顶部或者底部的距离
    /**
     * Width of the left margin that holds the tick labels and gain captions; tracks start to the
     * right of it.
     */
    private float calibrationTextAreaWidth; // 校正线前半段的文本绘制区域的宽度
    private String gainDownText; // 声音-的文本
    private String gainUpText; // 声音+的文本
    private int connectLineColor; // 连接各个频率的颜色值
    private float connectLineWidth; // 连接各个频率的宽度

    /**
     * mTouchDownY and mTouchDownThumbY together make a drag relative: the thumb moves by the
     * finger's offset from the press point, not to the finger's absolute y.
     */
    private float mTouchDownY; // 保存触摸按下的时候触摸点的y值
    private float mTouchDownThumbY; // 保存触摸按下的时候thumb的y值
    /**
     * Non-null only during a drag; onTouchEvent returns true exactly while this is set.
     */
    private EQParamsDrawParam mTouchingParam; // 当前正在触摸的频率所对应的draw param

    /**
     * The draw-param arrays are replaced whole by recalculateDrawParams, and onDraw and
     * onTouchEvent copy the reference into a local before use, so each pass works on one
     * consistent array.
     */
    private MoodEditEQParams[] mEQParams; // 频率属性集
    private EQParamsDrawParam[] mEQDrawParams; // 频率的绘制参数
    private CalibrationDrawParam[] mCalibrationDrawParams; // 校正线的绘制参数
    private TextDrawParam[] mTextDrawParams; // 文本的绘制参数

    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        mLTRB = new int[]{0, 0, 0, 0}; // 初始化ltrb
        mCalibrationLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextDrawCalculator = new TextDrawCalculator();

        // 初始化默认属性
        calibrationLineColor = 0x33ffffff;
        calibrationLineWidth = 1;
        thumbColor = 0xffff583c;
        thumbRadius = 12;
        thumbRadiusTouching = 21f;
        thumbAvailableTouchRadius = 30f;
        isTextBold = true;
        textSize = 20;
        textColor = 0x33ffffff;
        verticalTextPadding = 30f;
        calibrationTextAreaWidth = 30f;

        mConnectLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mConnectLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mConnectLinePaint.setStrokeCap(Paint.Cap.ROUND);
        connectLineColor = 0xffffffff;
        connectLineWidth = 6;

        // getDimensionPixelSize returns an int, so the float defaults are cast and any fractional
        // part of a default is lost.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EQParamsView);
            calibrationLineColor = ta.getColor(R.styleable.EQParamsView_calibrationLineColor, calibrationLineColor);
            calibrationLineWidth = ta.getDimensionPixelSize(R.styleable.EQParamsView_calibrationLineWidth, calibrationLineWidth);
            thumbColor = ta.getColor(R.styleable.EQParamsView_thumbColor, thumbColor);
            thumbRadius = ta.getDimensionPixelSize(R.styleable.EQParamsView_thumbRadius, (int) thumbRadius);
            thumbRadiusTouching = ta.getDimensionPixelSize(R.styleable.EQParamsView_thumbRadiusTouching, (int) thumbRadiusTouching);
            thumbAvailableTouchRadius = ta.getDimensionPixelSize(R.styleable.EQParamsView_thumbAvailableTouchRadius, (int) thumbAvailableTouchRadius);
            isTextBold = ta.getBoolean(R.styleable.EQParamsView_textBold, isTextBold);
            textSize = ta.getDimensionPixelSize(R.styleable.EQParamsView_textSize, (int) textSize);
            textColor = ta.getColor(R.styleable.EQParamsView_textColor, textColor);
            verticalTextPadding = ta.getDimensionPixelSize(R.styleable.EQParamsView_verticalTextPadding, (int) verticalTextPadding);
            calibrationTextAreaWidth = ta.getDimensionPixelSize(R.styleable.EQParamsView_calibrationTextAreaWidth, (int) calibrationTextAreaWidth);
            // These captions have no default and stay null unless set in XML or in edit mode; a
            // null or empty caption is simply not drawn.
            gainUpText = ta.getString(R.styleable.EQParamsView_gainUpText);
            gainDownText = ta.getString(R.styleable.EQParamsView_gainDownText);
            connectLineColor = ta.getColor(R.styleable.EQParamsView_connectLineColor, connectLineColor);
            connectLineWidth = ta.getDimensionPixelSize(R.styleable.EQParamsView_connectLineWidth, (int) connectLineWidth);
            if (ta != null) {
                ta.recycle();
            }
        }

        mCalibrationLinePaint.setColor(calibrationLineColor);
        mCalibrationLinePaint.setStrokeCap(Paint.Cap.ROUND);

        mThumbPaint.setColor(thumbColor);
        mThumbPaint.setStyle(Paint.Style.FILL);

        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setFakeBoldText(isTextBold);

        mConnectLinePaint.setColor(connectLineColor);
        mConnectLinePaint.setStyle(Paint.Style.STROKE);
        mConnectLinePaint.setStrokeWidth(connectLineWidth);

        // In the layout editor the view has no data, so it shows seven sample bands on black with
        // the caption strings from resources.
        if (isInEditMode()) {
            setBackgroundColor(Color.BLACK);
            mEQParams = new MoodEditEQParams[] {
                    new MoodEditEQParams(1, 0f, R.string.eq_params_1).setGain(10f),
                    new MoodEditEQParams(2, 0f, R.string.eq_params_2).setGain(0f),
                    new MoodEditEQParams(3, 0f, R.string.eq_params_3).setGain(20f),
                    new MoodEditEQParams(4, 0f, R.string.eq_params_4).setGain(-5f),
                    new MoodEditEQParams(5, 0f, R.string.eq_params_5).setGain(-7f),
                    new MoodEditEQParams(6, 0f, R.string.eq_params_6).setGain(-9f),
                    new MoodEditEQParams(7, 0f, R.string.eq_params_7).setGain(-15f)
            };
            gainUpText = getResources().getString(R.string.eq_params_gain_up);
            gainDownText = getResources().getString(R.string.eq_params_gain_down);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding is taken into account once here; every later layout value is measured from these
        // bounds.
        mLTRB[0] = getPaddingLeft(); // 左边界
        mLTRB[1] = getPaddingTop(); // 上边界
        mLTRB[2] = w - getPaddingRight(); // 右边界
        mLTRB[3] = h - getPaddingBottom(); // 下边界
        recalculateDrawParams();
    }

    /**
     * 更新MoodEditEQParams数组,更新之后会进行重绘
     */
    public void updateMoodEditEQParams(MoodEditEQParams[] eqParams) {
        // The array and its objects are kept by reference, so dragging later changes the gains of
        // the caller's own MoodEditEQParams objects.
        mEQParams = eqParams;
        recalculateDrawParams();
    }

    /**
     * 重置当前各个频率的增益值
     */
    public void resetMoodEditEQParams(MoodEditEQParams[] eqParams) {
        // Does nothing unless there are drawn bands and the new array has exactly as many entries;
        // bands are then matched by id at the same index, and a band whose id differs keeps its
        // gain.
        if (mEQDrawParams != null && mEQDrawParams.length > 0 && eqParams != null && eqParams.length == mEQDrawParams.length) {
            ArrayList<EQParamsDrawParam> resetDrawParams = new ArrayList<>();
            for (int i = 0; i < mEQDrawParams.length; i++) {
                if (mEQDrawParams[i].eqParams.id == eqParams[i].id) {
                    mEQDrawParams[i].eqParams.setGain(eqParams[i].getGain());
                    resetDrawParams.add(mEQDrawParams[i]);
                }
            }
            // One redraw covers all updated bands, then each updated band gets its own reset
            // callback.
            if (resetDrawParams.size() > 0) {
                postInvalidateOnAnimation();
                for (EQParamsDrawParam drawParam : resetDrawParams) {
                    callbackReset(drawParam);
                }
            }
        }
    }

    /**
     * 判断是否有任意的Gain没有等于给定的参考值
     */
    public boolean queryAnyEQParamNotEquals(float refGain) {
        if (mEQDrawParams != null && mEQDrawParams.length > 0) {
            for (EQParamsDrawParam drawParam : mEQDrawParams) {
                // Exact float comparison, so a gain of 0.0001 counts as different from 0; with no
                // bands the method returns false.
                if (drawParam.eqParams.getGain() != refGain) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 计算绘制参数,然后请求重绘
     */
    private synchronized void recalculateDrawParams() {
        // Clearing first means that if no bands or resources are available, onDraw finds null
        // arrays and draws nothing.
        clearCalculateResults(); // 清空计算结果
        MoodEditEQParams[] tempParams = mEQParams;
        Resources resources = getResources();
        if (tempParams != null && tempParams.length > 0 && resources != null) {
            mTextDrawCalculator.updatePaint(mTextPaint);

            // Tracks span from the right of the label margin to the right edge, and vertically
            // leave one text height plus verticalTextPadding at top and bottom for the value and
            // name texts.
            float drawAreaStartX = mLTRB[0] + calibrationTextAreaWidth;
            float drawAreaEndX = mLTRB[2];

            float drawAreaStartY = mLTRB[1] + mTextDrawCalculator.calculateDrawYWithTextHeight() + verticalTextPadding;
            float drawAreaEndY = mLTRB[3] - mTextDrawCalculator.calculateDrawYWithTextHeight() - verticalTextPadding;
            // Because the reserved space is equal at top and bottom, the middle of the bounds is
            // also the middle of the track, where the zero line goes.
            float drawAreaCenterY = mLTRB[1] + (mLTRB[3] - mLTRB[1]) / 2f;

            float upDrawTextY = mTextDrawCalculator.calculateDrawYWithTextTop(mLTRB[1]);
            float downDrawTextY = mTextDrawCalculator.calculateDrawYWithTextBottom(mLTRB[3]);
            float lineHeight = mTextDrawCalculator.calculateLineHeight();
            // Bands are spread over width / (count + 1) so neither end touches an edge; e.g. 800
            // px and 7 bands give space 100 and centers at 100, 200, … 700 from drawAreaStartX.
            float space = (drawAreaEndX - drawAreaStartX) / (tempParams.length + 1);
            ArrayList<EQParamsDrawParam> eqParamsList = new ArrayList<>();
            for (int i = 0; i < tempParams.length; i++) {
                // A null band is skipped but its index still advances, so it leaves an empty slot
                // in the spacing.
                if (tempParams[i] != null) {
                    EQParamsDrawParam param = new EQParamsDrawParam(tempParams[i], resources.getString(tempParams[i].nameStringRes),
                            drawAreaStartX + (i + 1) * space, drawAreaStartY, drawAreaEndY, downDrawTextY, upDrawTextY, lineHeight);
                    eqParamsList.add(param);
                }
            }
            EQParamsDrawParam[] eqParamsDrawParams = new EQParamsDrawParam[eqParamsList.size()];
            eqParamsList.toArray(eqParamsDrawParams);
            mEQDrawParams = eqParamsDrawParams;

            float calibrationStartX = drawAreaStartX + 1; // 校正线的起始x
            // Ticks are short, running from just right of the vertical axis to 21% of the band
            // spacing.
            float calibrationEndX = drawAreaStartX + (space * 0.21f);
            ArrayList<CalibrationDrawParam> calibrationDrawParams = new ArrayList<>();
            // The zero line is the only tick that spans the full width to the right edge; its
            // label sits in the left margin, vertically centered on the line.
            calibrationDrawParams.add(new CalibrationDrawParam(true, generateValueText(0), calibrationStartX,
                    mLTRB[2], drawAreaCenterY, drawAreaCenterY, mLTRB[0], mTextDrawCalculator.calculateDrawYWithTextCenter(drawAreaCenterY)));
            // Eight ticks above and eight below the zero line.
            int maxCalibrationCount = (int) Math.abs(8f);
            // With the center at 300 and drawAreaStartY at 100, upScale is 25, so ticks fall at
            // 275, 250, … 100, the last one on the top of the track.
            final float upScale = (drawAreaCenterY - drawAreaStartY) / maxCalibrationCount;
            for (int i = 0; i < maxCalibrationCount; i++) {
                float index = i + 1;
                float tempDrawAreaY = drawAreaCenterY - index * upScale;
                // Labels run 5, 10, … 40 going away from the zero line.
                calibrationDrawParams.add(new CalibrationDrawParam(true, generateValueText(index * 5), calibrationStartX,
                        calibrationEndX, tempDrawAreaY, tempDrawAreaY, mLTRB[0], mTextDrawCalculator.calculateDrawYWithTextCenter(tempDrawAreaY)));
            }

            // Ticks below the zero line mirror those above and carry the same positive labels 5 to
            // 40.
            final float downScale = (drawAreaEndY - drawAreaCenterY) / (int) Math.abs(-8f);
            for (int i = 0; i < maxCalibrationCount; i++) {
                float index = i + 1;
                float tempDrawAreaY = drawAreaCenterY + index * downScale;
                calibrationDrawParams.add(new CalibrationDrawParam(true, generateValueText(index * 5), calibrationStartX,
                        calibrationEndX, tempDrawAreaY, tempDrawAreaY, mLTRB[0], mTextDrawCalculator.calculateDrawYWithTextCenter(tempDrawAreaY)));
            }
            // A vertical axis at the left edge of the track area, spanning the full track height;
            // it has no label.
            calibrationDrawParams.add(new CalibrationDrawParam(false, null, drawAreaStartX,
                    drawAreaStartX, drawAreaStartY, drawAreaEndY, 0, 0));
            CalibrationDrawParam[] calibrationDrawParamsArray = new CalibrationDrawParam[calibrationDrawParams.size()];
            calibrationDrawParams.toArray(calibrationDrawParamsArray);
            mCalibrationDrawParams = calibrationDrawParamsArray;

            // 对文本进行计算
            ArrayList<TextDrawParam> textDrawParams = new ArrayList<>();
            String gainUpText = this.gainUpText;
            if (gainUpText != null && gainUpText.length() > 0) {
                textDrawParams.add(new TextDrawParam(gainUpText, mLTRB[0], upDrawTextY));
            }
            String gainDownText = this.gainDownText;
            if (gainDownText != null && gainDownText.length() > 0) {
                textDrawParams.add(new TextDrawParam(gainDownText, mLTRB[0], downDrawTextY));
            }
            TextDrawParam[] textDrawParamsArray = new TextDrawParam[textDrawParams.size()];
            textDrawParams.toArray(textDrawParamsArray);
            mTextDrawParams = textDrawParamsArray;
        }
        // Always requests a redraw, so clearing the data also clears what is shown.
        postInvalidate();
    }

    private void clearCalculateResults() {
        mEQDrawParams = null;
        mCalibrationDrawParams = null;
        mTextDrawParams = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        EQParamsDrawParam[] drawParams = mEQDrawParams;
        CalibrationDrawParam[] calibrationDrawParams = mCalibrationDrawParams;
        // Nothing is drawn at all until recalculateDrawParams has produced bands.
        if (drawParams != null && drawParams.length > 0 && calibrationDrawParams != null) {
            for (CalibrationDrawParam param : calibrationDrawParams) {
                param.drawLine(canvas, mCalibrationLinePaint, calibrationLineWidth);
                param.drawText(canvas, mTextPaint);
            }
            connectLinePath.reset();
            boolean mIsFirstDraw = false;
            float mLastDrawX = 0;
            float mLastDrawY = 0;
            int lastIndex = drawParams.length - 1;
            for (int i = 0; i <= lastIndex; i++) {
                EQParamsDrawParam param = drawParams[i];
                float tempCenterX = param.centerX;
                // Maps the gain range onto the track from bottom to top; with a range of -12 to
                // 12, gain 6, startY 100 and endY 500 this gives 500 + (100 - 500) * 0.75 = 200.
                float drawY = evaluateValue(param.eqParams.getMinGainValue(), param.eqParams.getMaxGainValue(),
                        param.eqParams.getGain(), param.endY, param.startY);
                // The first thumb starts the path; each later one is joined to the previous thumb
                // by a smoothed segment.
                if (!mIsFirstDraw) {
                    connectLinePath.moveTo(tempCenterX, drawY);
                    mIsFirstDraw = true;
                } else {
                    smoothLineTo(connectLinePath, mLastDrawX, mLastDrawY, tempCenterX, drawY);
                }
                mLastDrawX = tempCenterX;
                mLastDrawY = drawY;
            }
            // The joining line is drawn before the tracks and thumbs so the thumbs cover it.
            canvas.drawPath(connectLinePath, mConnectLinePaint);

            // Band value and name texts are centered on the track; TextDrawParam switches back to
            // LEFT for the captions drawn afterwards.
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (EQParamsDrawParam param : drawParams) {
                param.drawLine(canvas, mCalibrationLinePaint, calibrationLineWidth);
                // The value shown is getDisplayGain rounded to an integer, drawn above the track.
                canvas.drawText(generateValueText(param.eqParams.getDisplayGain()), param.centerX, param.drawValueY, mTextPaint);
                param.drawText(canvas, mTextPaint);
                canvas.drawCircle(param.centerX, evaluateValue(param.eqParams.getMinGainValue(), param.eqParams.getMaxGainValue(),
                        param.eqParams.getGain(), param.endY, param.startY), (param.isTouching ? thumbRadiusTouching : thumbRadius), mThumbPaint);
            }
            // Captions are drawn last, on top of everything else.
            TextDrawParam[] textDrawParams = mTextDrawParams;
            if (textDrawParams != null) {
                for (TextDrawParam param : textDrawParams) {
                    param.drawText(canvas, mTextPaint);
                }
            }
        }
    }

    /**
     * 生成用于绘制的数值文本
     */
    private String generateValueText(float value) {
        // Rounds half up to an int, so 4.5 shows as 5 and -2.5 shows as -2.
        return String.valueOf(Math.round(value));
    }

    /**
     * 平滑连线
     */
    private void smoothLineTo(Path path, float lastX, float lastY, float currentX, float currentY) {
        // If the two points share an x or a y, a straight segment is used.
        if (currentY == lastY || currentX == lastX) {
            path.lineTo(currentX, currentY);
        } else {
            // Builds an S-curve through the midpoint that leaves and enters each thumb
            // horizontally; from (0,0) to (100,40), dx is 50 and dy 20, the first curve runs to
            // (50,20) with control (25,0), and the second from there to (100,40) with control
            // (75,40).
            float dx = (currentX - lastX) * 0.5f;
            float dy = (currentY - lastY) * 0.5f;
            path.quadTo(lastX + dx * 0.5f, lastY, lastX + dx, lastY + dy);
            path.lineTo(currentX - dx, currentY - dy);
            path.quadTo(currentX - dx * 0.5f, currentY, currentX, currentY);
        }
    }

    /**
     * 回调：开始触摸滑动
     */
    private void callbackSeekStarted(EQParamsDrawParam drawParam, float drawY) {
        float drawX = drawParam.centerX;
        // The y reported to callbacks is the thumb center minus the normal thumb radius.
        drawY -= thumbRadius;
        // Null entries are removed while iterating; the same loop shape is used by all four notify
        // methods.
        Iterator<EQParamsCallback> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            EQParamsCallback callback = iterator.next();
            if (callback == null) {
                iterator.remove();
                continue;
            }
            callback.onEQParamSeekStarted(drawParam.eqParams, drawX, drawY);
        }
    }

    /**
     * 回调：触摸滑动中
     */
    private void callbackSeeking(EQParamsDrawParam drawParam, float drawY) {
        float drawX = drawParam.centerX;
        drawY -= thumbRadius;
        Iterator<EQParamsCallback> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            EQParamsCallback callback = iterator.next();
            if (callback == null) {
                iterator.remove();
                continue;
            }
            callback.onEQParamSeeking(drawParam.eqParams, drawX, drawY);
        }
    }

    /**
     * 回调：触摸滑动结束
     */
    private void callbackSeekFinished(EQParamsDrawParam drawParam, float drawY) {
        Iterator<EQParamsCallback> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            EQParamsCallback callback = iterator.next();
            if (callback == null) {
                iterator.remove();
                continue;
            }
            callback.onEQParamSeekFinished(drawParam.eqParams);
        }
    }

    /**
     * 回调:重置功能
     */
    private void callbackReset(EQParamsDrawParam drawParam) {
        Iterator<EQParamsCallback> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            EQParamsCallback callback = iterator.next();
            if (callback == null) {
                iterator.remove();
                continue;
            }
            callback.onEQParamsReset(drawParam.eqParams);
        }
    }

    /**
     * Linear interpolation that returns endValue when value equals _start and startValue when
     * value equals _end; onDraw uses it from gain to y, onTouchEvent from y to gain, and equal
     * _start and _end divide by zero.
     */
    private float evaluateValue(float _start, float _end, float value, float endValue, float startValue) {
        float scale = (value - _start) / (_end - _start);
        return endValue + (startValue - endValue) * scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // A press only starts a drag if it lands within the touch radius of a thumb's current
            // position.
            case MotionEvent.ACTION_DOWN:
                float touchX = event.getX();
                float touchY = event.getY();
                EQParamsDrawParam[] drawParams = mEQDrawParams;
                EQParamsDrawParam drawParam = null;
                float drawY = 0;
                if (drawParams != null && drawParams.length > 0) {
                    // Bands are tested in array order and the first hit wins; breaking out keeps
                    // drawY at that band's thumb y.
                    for (EQParamsDrawParam param : drawParams) {
                        drawY = evaluateValue(param.eqParams.getMinGainValue(), param.eqParams.getMaxGainValue(), param.eqParams.getGain(), param.endY, param.startY);
                        if (isTouchInRange(touchX, touchY, param.centerX, drawY, thumbAvailableTouchRadius)) {
                            drawParam = param;
                            break;
                        }
                    }
                }
                if (drawParam != null) {
                    drawParam.isTouching = true;
                    mTouchDownY = touchY;
                    mTouchDownThumbY = drawY;
                    // Keeps scrolling parents from taking over the gesture while a thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    postInvalidateOnAnimation();
                    callbackSeekStarted(drawParam, drawY);
                    mTouchingParam = drawParam;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Only a drag that started on a thumb is handled; other moves are ignored.
                drawParam = mTouchingParam;
                if (drawParam != null) {
                    touchY = event.getY();
                    // The offset is clamped so the thumb stays on the track; e.g. thumb at 200,
                    // startY 100 and the finger 150 px up gives -150, clamped to -100, putting the
                    // thumb at 100, the maximum gain.
                    float downDeltaY = touchY - mTouchDownY;
                    if (downDeltaY < drawParam.startY - mTouchDownThumbY) {
                        downDeltaY = drawParam.startY - mTouchDownThumbY;
                    } else if (downDeltaY > drawParam.endY - mTouchDownThumbY) {
                        downDeltaY = drawParam.endY - mTouchDownThumbY;
                    }
                    drawY = mTouchDownThumbY + downDeltaY;
                    // Inverse of the drawing map: endY gives the minimum gain and startY the
                    // maximum.
                    float tempGain = evaluateValue(drawParam.endY, drawParam.startY, drawY, drawParam.eqParams.getMinGainValue(), drawParam.eqParams.getMaxGainValue());
                    // Redraw and the Seeking callback happen only when the gain actually changes.
                    if (drawParam.eqParams.getGain() != tempGain) {
                        drawParam.eqParams.setGain(tempGain);
                        postInvalidateOnAnimation();
                        callbackSeeking(drawParam, drawY);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag state is cleared first, so the method returns false for the release.
                drawParam = mTouchingParam;
                mTouchingParam = null;
                if (drawParam != null) {
                    drawY = event.getY();
                    float downDeltaY = drawY - mTouchDownY;
                    if (downDeltaY < drawParam.startY - mTouchDownThumbY) {
                        downDeltaY = drawParam.startY - mTouchDownThumbY;
                    } else if (downDeltaY > drawParam.endY - mTouchDownThumbY) {
                        downDeltaY = drawParam.endY - mTouchDownThumbY;
                    }
                    drawY = mTouchDownThumbY + downDeltaY;
                    // The final gain is worked out from the release point like a move, then passed
                    // through MoodEditEQParams.clampGain before it is stored; a cancel stores its
                    // position the same way.
                    float tempGain = MoodEditEQParams.clampGain(evaluateValue(drawParam.endY, drawParam.startY, drawY,
                            drawParam.eqParams.getMinGainValue(), drawParam.eqParams.getMaxGainValue()));
                    if (drawParam.eqParams.getGain() != tempGain) {
                        drawParam.eqParams.setGain(tempGain);
                    }
                    drawParam.isTouching = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    postInvalidateOnAnimation();
                    callbackSeekFinished(drawParam, drawY);
                }
                break;
        }
        // Returning false on a press that misses every thumb means the view gets no further events
        // of that gesture.
        return mTouchingParam != null;
    }
}
