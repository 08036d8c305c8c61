/*
 * Draws a scrolling singing chart: reference notes scroll left across a rounded panel toward a
 * vertical time line, a marker bitmap on that line moves to the sung pitch, hit parts of notes are
 * overdrawn in a second color, and score texts rise in a column right of the line. After
 * construction, initView supplies the total time and note list, and initCoordinate lays everything
 * out, called from onSizeChanged before the first reset and from initView after it. The caller
 * then feeds setCurrentTime once per audio callback; it updates the scroll offset, the matched
 * note, hit points, the marker target and the score list, and, unless it returns early,
 * invalidates so onDraw repaints. The marker moves through an ObjectAnimator on the
 * positionCurrentYOff property, and reset clears per-song state before the next initView.
 */
package com.pelnoren.chunk.app.widget.intonation.v2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

public class MidiView extends View {

    /**
     * Duration in milliseconds of each marker move started by startAnimation.
     */
    public static final int ANIMATION_DURATION_TIME = 80;
    /**
     * Seconds-to-milliseconds factor: MidiNote times are multiplied by it, msec values are divided
     * by it for the clock text, and it is the one-second lifetime of score entries.
     */
    public static final int M_1000 = 1000;

    private final Paint mDrawingTimePaint = new Paint();
    private final Path mBackgroundBorderPath = new Path();
    private final Paint mBackgroundBorderPaint = new Paint();
    private final Paint mBackgroundPaint = new Paint();
    private final Path mBackgroundPath = new Path();
    private final Paint mLinePaint = new Paint();
    private final Paint mMidiPaint = new Paint();
    private final Paint mUserMidiPaint = new Paint();
    private final Paint mBitmapPaint = new TextPaint();
    private final TextPaint mScorePaint = new TextPaint();
    private final RectF mMarginRectF = new RectF();//测量的绘制区，默认的padding值
    private final RectF mPaddingRectF = new RectF();//经过处理的左右中期区，有底部需要空出显示时间
    private final RectF mPassEffectRectF = new RectF();//通关特效区域，排除边框和右侧时间线的区域
    /**
     * One entry per MidiNote, rebuilt by initMidi with each note's clamped row; setCurrentTime
     * searches it forward from currentScaleInfoIndex.
     */
    private final ArrayList<EveryEntity> noteEntities = new ArrayList<>();
    /**
     * Drives positionCurrentY through the getter and setter pair named by the property name set in
     * initPaint.
     */
    private final ObjectAnimator mObjectAnimator = new ObjectAnimator();
    private long mTotalTime;
    private float mScoreStrHeight;//分数
    private float mTimeStrBaseLineY;//时间的基线
    private float mTimeStrWidth;
    private RectF passEffectBitmap1Dst;
    private float passEffectBitmap2X;
    private float mPositionBitmapX;
    private float positionDefaultY;
    private Rect passEffectBitmap1Rect;
    /**
     * The lowest and highest noteValue seen by initView; the starting values let the first note
     * set both.
     */
    private float maxNote;
    private float minNote = Float.MAX_VALUE;
    /**
     * Score texts waiting to rise; setCurrentTime appends to it and drawScore prunes it.
     */
    private final ArrayList<ScoreEntity> scoreEntities = new ArrayList<>();
    private float upRate;//分数显示完全部需要的速率
    private float topScoreBaseY;//分数的基线的top值
    /**
     * Half the length of the segment drawn for each hit point: the distance scrolled in 35 ms.
     */
    private float mHitRollingDistance;

    private boolean drawPassEffect = false;
    private float passEffectBitmapScope;
    /**
     * The note last matched in setCurrentTime and its index; the next search starts at that index,
     * so earlier notes are not examined again until reset.
     */
    private volatile EveryEntity currentMidiInfo;
    private volatile int currentScaleInfoIndex = 0;
    /**
     * mPositionCount picks one voiced callback in three for processing; the phase count and sum
     * give the average stored in each score entry and are zeroed whenever one is added.
     */
    private int mPositionCount = 0;
    private int mCurrentPhasesPositionCount = 0;
    private volatile float mCurrentPhasesSumScore;
    /**
     * End of the last note in ms; once a silent callback reaches it, midiEnd blocks a second final
     * score.
     */
    private int midiEndTime = 0;
    private boolean midiEnd = false;
    /**
     * Pixels scrolled per millisecond, 60dp per second: at density 3 this is 180 / 1000 = 0.18 px.
     */
    private float mEveryRefreshScrollingDistance;
    /**
     * True until the first reset.
     */
    private boolean needInit = true;
    /**
     * Height of one note row: the effect area height divided by the number of values from minNote
     * to maxNote.
     */
    private float mNoteHeight;
    private Bitmap mUserPositionBitmap;
    private Bitmap mPassEffectBitmap1;
    private Bitmap mPassEffectBitmap2;
    /*
     * 控制游戏和时间线位置的基准线
     */
    private float positionCurrentY;
    /**
     * Play position from setCurrentTime, the clock value shown as text, the first note's start,
     * and the time the last score entry was added.
     */
    private volatile int mCurrentPosition;
    private volatile int mCurrentTextTime;
    private volatile int firstCountScoreTime;
    private volatile int lastCountScoreTime;
    private volatile MidiNote[] mMidiDefaultList; //原唱标准
    protected int mViewWidth;
    protected int mViewHeight;
    /**
     * X where time zero sits, chosen so the current msec lands on the time line.
     */
    private float mCurrentPositionX;

    public MidiView(Context context) {
        this(context, null);
    }

    public MidiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MidiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Pixel sizes for the current density, computed once in initPaint.
     */
    private float COMPLEX_UNIT_DIP_2;
    private float COMPLEX_UNIT_DIP_60;
    private float COMPLEX_UNIT_DIP_4;
    private float COMPLEX_UNIT_DIP_10;
    private float COMPLEX_UNIT_DIP_15;
    private float COMPLEX_UNIT_DIP_95;

    /**
     * Runs once from the constructor, before any layout: converts dp sizes, sets colors, widths
     * and text sizes, decodes the three bitmaps and binds the animator.
     */
    private void initPaint() {
        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        COMPLEX_UNIT_DIP_60 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
        COMPLEX_UNIT_DIP_2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        float COMPLEX_UNIT_DIP_3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        COMPLEX_UNIT_DIP_4 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
        COMPLEX_UNIT_DIP_10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        COMPLEX_UNIT_DIP_15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        COMPLEX_UNIT_DIP_95 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, dm);
        mDrawingTimePaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_minimum));
        mDrawingTimePaint.setColor(res.getColor(R.color.white));
        // 60 percent opacity: 255 * 0.6 = 153.
        mDrawingTimePaint.setAlpha((int) (255 * 0.6f));
        mDrawingTimePaint.setAntiAlias(true);


        mBackgroundBorderPaint.setStyle(Paint.Style.FILL);
        mBackgroundBorderPaint.setStrokeWidth(COMPLEX_UNIT_DIP_2);
        mBackgroundBorderPaint.setColor(res.getColor(R.color.yc_white_20));
        mBackgroundBorderPaint.setAntiAlias(true);

        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStrokeWidth(COMPLEX_UNIT_DIP_2);
        mBackgroundPaint.setColor(res.getColor(R.color.deep_purple1));
        mBackgroundPaint.setAntiAlias(true);

        mLinePaint.setStrokeWidth(COMPLEX_UNIT_DIP_2);
        mLinePaint.setColor(res.getColor(R.color.yc_white_20));
        mLinePaint.setAlpha((int) (255 * 0.574f));

        mScorePaint.setAntiAlias(true);
        mScorePaint.setFakeBoldText(true);
        mScorePaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_smaller));
        mScorePaint.setColor(res.getColor(R.color.main_orange));
        Paint.FontMetrics fontMetrics = mScorePaint.getFontMetrics();
        // Full text height; ascent is negative, hence the subtraction from zero.
        mScoreStrHeight = 0 - fontMetrics.ascent + fontMetrics.descent;

        mMidiPaint.setAntiAlias(true);
        mMidiPaint.setStrokeWidth(COMPLEX_UNIT_DIP_3);
        mMidiPaint.setColor(res.getColor(R.color.yc_white_30));

        mUserMidiPaint.setAntiAlias(true);
        mUserMidiPaint.setStrokeWidth(COMPLEX_UNIT_DIP_3);
        mUserMidiPaint.setColor(res.getColor(R.color.main_orange));

        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFakeBoldText(true);

        mUserPositionBitmap = BitmapFactory.decodeResource(res, R.drawable.snatch_sing_room_sing_point);
        mPassEffectBitmap1 = BitmapFactory.decodeResource(res, R.drawable.snatch_sing_room_game_midi_light_1);
        mPassEffectBitmap2 = BitmapFactory.decodeResource(res, R.drawable.snatch_sing_room_game_midi_light_2);

        // ObjectAnimator resolves this name to getPositionCurrentYOff and setPositionCurrentYOff
        // on this view.
        mObjectAnimator.setPropertyName("positionCurrentYOff");
        mObjectAnimator.setTarget(this);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setDuration(ANIMATION_DURATION_TIME);
    }

    /**
     * After reset has cleared needInit, onSizeChanged no longer lays out, so this method calls
     * initCoordinate itself.
     */
    public void initView(long totleTime, MidiNote[] midiDefaultList) {
        this.mTotalTime = totleTime;
        //计算note的最大值和最小值
        if (null != midiDefaultList && midiDefaultList.length != 0) {
            for (MidiNote midiNoteInfo : midiDefaultList) {
                // maxNote and minNote are cleared only by reset(), so calls between resets widen
                // the range to include all earlier lists as well.
                if (maxNote < midiNoteInfo.noteValue) {
                    maxNote = midiNoteInfo.noteValue;
                }

                if (minNote > midiNoteInfo.noteValue) {
                    minNote = midiNoteInfo.noteValue;
                }
            }
        }
        this.mMidiDefaultList = midiDefaultList;
        if (!needInit) {
            initCoordinate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewWidth = measureHandler(widthMeasureSpec);
        mViewHeight = measureHandler(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * EXACTLY and AT_MOST both take the given size; any other mode, such as UNSPECIFIED, gives 0.
     */
    private int measureHandler(int measureSpecValue) {
        int mode = MeasureSpec.getMode(measureSpecValue);
        int size = MeasureSpec.getSize(measureSpecValue);
        int result = 0;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.max(0, size);
                break;
            default:
                result = 0;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (needInit) {
            initCoordinate();
        }
    }

    /**
     * Derives every layout value from mViewWidth and mViewHeight set by onMeasure, the padding,
     * text metrics and bitmap sizes, then rebuilds the note entities with the new row height.
     */
    private void initCoordinate() {
        mEveryRefreshScrollingDistance = COMPLEX_UNIT_DIP_60 / M_1000;
        // At 0.18 px/ms, 35 * 0.18 = 6.3 px.
        mHitRollingDistance = mEveryRefreshScrollingDistance * 35;
        Paint.FontMetrics fontMetrics = mScorePaint.getFontMetrics();
        mScoreStrHeight = 0 - fontMetrics.ascent + fontMetrics.descent;
        mMarginRectF.left = getPaddingStart();
        mMarginRectF.top = getPaddingTop();
        mMarginRectF.right = mViewWidth - getPaddingRight();
        mMarginRectF.bottom = mViewHeight - getPaddingBottom();

        Paint.FontMetrics fontMetricsInt =
                mDrawingTimePaint.getFontMetrics();
        // Baseline that puts the clock text's descent on the bottom edge.
        mTimeStrBaseLineY = (mMarginRectF.bottom - fontMetricsInt.descent);

        float mTimeStrHeight = fontMetricsInt.descent - fontMetricsInt.ascent;

        mPaddingRectF.left = mMarginRectF.left + COMPLEX_UNIT_DIP_2;
        mPaddingRectF.top = mMarginRectF.top + COMPLEX_UNIT_DIP_2;
        // The chart's right edge is the time line; 95dp plus the 2dp border right of it are kept
        // for the score column.
        mPaddingRectF.right = mMarginRectF.right - COMPLEX_UNIT_DIP_95 - COMPLEX_UNIT_DIP_2;
        // Leaves room at the bottom for the 2dp border, the clock text and a 4dp gap.
        mPaddingRectF.bottom = mMarginRectF.bottom - COMPLEX_UNIT_DIP_2 - mTimeStrHeight - COMPLEX_UNIT_DIP_4;

        // An x and y radius per corner, starting top left and going clockwise.
        float[] radius = new float[8];
        radius[0] = COMPLEX_UNIT_DIP_10;
        radius[1] = COMPLEX_UNIT_DIP_10;
        radius[2] = COMPLEX_UNIT_DIP_10;
        radius[3] = COMPLEX_UNIT_DIP_10;
        radius[4] = 0;
        radius[5] = 0;
        radius[6] = 0;
        radius[7] = 0;
        // The paths are cleared first, so each holds only the rounded rect of the current size.
        // The radii round only the top two corners.
        mBackgroundBorderPath.reset();
        mBackgroundPath.reset();
        // The fill path below is this shape inset by 2dp, leaving a 2dp ring in the border color.
        mBackgroundBorderPath.addRoundRect(new RectF(mMarginRectF.left, mMarginRectF.top,
                mMarginRectF.right, mPaddingRectF.bottom), radius, Path.Direction.CW);

        mBackgroundPath.addRoundRect(new RectF(mMarginRectF.left + COMPLEX_UNIT_DIP_2, mMarginRectF.top
                + COMPLEX_UNIT_DIP_2, mMarginRectF.right - COMPLEX_UNIT_DIP_2, mPaddingRectF.bottom - COMPLEX_UNIT_DIP_2),
                radius, Path.Direction.CW);

        // Centers the marker bitmap on the time line.
        mPositionBitmapX = mPaddingRectF.right - mUserPositionBitmap.getWidth() / (float) 2;
        passEffectBitmapScope = mUserPositionBitmap.getHeight();
        // Resting marker position: its bottom edge on the chart bottom.
        positionDefaultY = mPaddingRectF.bottom - mUserPositionBitmap.getHeight();
        positionCurrentY = positionDefaultY;
        float curEffectWidth = mPaddingRectF.bottom - mMarginRectF.top + COMPLEX_UNIT_DIP_2
                + 0.6144F;
        float dstLeft = mPaddingRectF.right - curEffectWidth - (COMPLEX_UNIT_DIP_2 / 2);
        passEffectBitmap1Dst = new RectF(dstLeft, mMarginRectF.top + COMPLEX_UNIT_DIP_2, dstLeft + curEffectWidth
                , mPaddingRectF.bottom);
        // The ball bitmap's right edge sits on the time line.
        passEffectBitmap2X = mPaddingRectF.right - mPassEffectBitmap2.getWidth();
        passEffectBitmap1Rect = new Rect(0, 0, mPassEffectBitmap1.getWidth(), mPassEffectBitmap1.getHeight());

        mPassEffectRectF.left = mMarginRectF.left + COMPLEX_UNIT_DIP_2;
        // Moves the highest row down by half the score text or half the marker bitmap, whichever
        // is larger.
        mPassEffectRectF.top = mMarginRectF.top + COMPLEX_UNIT_DIP_2 + Math.max(mScoreStrHeight / 2, (mUserPositionBitmap.getHeight() - COMPLEX_UNIT_DIP_2) / 2);
        mPassEffectRectF.right = mPaddingRectF.right - COMPLEX_UNIT_DIP_2 / 2;
        // The marker's center at rest, less 2dp.
        mPassEffectRectF.bottom = positionDefaultY + (mUserPositionBitmap.getHeight() / 2.0F - COMPLEX_UNIT_DIP_2);

        topScoreBaseY = mMarginRectF.top - fontMetrics.ascent;
        // Pixels per ms that carry a score text from the area's bottom to the top baseline in 500
        // ms.
        upRate = (mPassEffectRectF.bottom - fontMetrics.descent - topScoreBaseY) / 500;
        // Example: minNote 60 and maxNote 71 give 12 rows; a 240 px area gives 20 px per row.
        mNoteHeight = (mPassEffectRectF.bottom - mPassEffectRectF.top) / (maxNote - minNote + 1);
        initMidi(mMidiDefaultList);
    }

    /**
     * A null list returns at once and leaves the previous entities in place.
     */
    public void initMidi(MidiNote[] midiDefaultList) {
        if (midiDefaultList == null) {
            return;
        }
        noteEntities.clear();
        for (int i = 0; i < midiDefaultList.length; i++) {
            MidiNote midiNoteInfo = midiDefaultList[i];
            EveryEntity everyEntity = new EveryEntity(midiNoteInfo);
            // With minNote 60 and 20 px rows, note 60 lands at bottom - 20 - 10 = bottom - 30 and
            // note 62 at bottom - 70; values outside the area are clamped to its edges.
            float startY = mPassEffectRectF.bottom - (everyEntity.note - minNote + 1) * mNoteHeight - mNoteHeight / 2;
            if (startY < mPassEffectRectF.top) {
                startY = mPassEffectRectF.top;
            } else if (startY > mPassEffectRectF.bottom) {
                startY = mPassEffectRectF.bottom;
            }
            everyEntity.startY = startY;
            noteEntities.add(everyEntity);
            if (i == midiDefaultList.length - 1) {
                // Example: start 12.5 and duration 0.4 give 12900 ms; the cast truncates.
                this.midiEndTime = (int) ((midiNoteInfo.startTime + midiNoteInfo.duration) * M_1000);
            }
            if (i == 0) {
                firstCountScoreTime = (int) (midiNoteInfo.startTime * M_1000);
            }
        }
        // The first three-second score phase is counted from the first note's start.
        lastCountScoreTime = firstCountScoreTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBg(canvas);
        drawMidi(canvas);
        drawTimeStr(canvas);
        drawLine(canvas);
        drawPassEffect(canvas);
        drawVoicePosition(canvas);//画一个小球
        drawScore(canvas, mCurrentPosition);
    }


    /**
     * Runs only while the last processed voiced callback scored above 0.5 and a note is matched;
     * the ball is drawn at the matched note's row only when that row lies near the marker.
     */
    private void drawPassEffect(Canvas canvas) {
        if (!drawPassEffect || currentMidiInfo == null) {
            return;
        }
        //画击中效果图
        canvas.drawBitmap(mPassEffectBitmap1, passEffectBitmap1Rect, passEffectBitmap1Dst, mBitmapPaint);
        if (currentMidiInfo != null) {
            float startY = mPassEffectRectF.bottom - (currentMidiInfo.note - minNote + 1) * mNoteHeight - mNoteHeight / 2;
            if (startY < mPassEffectRectF.top) {
                startY = mPassEffectRectF.top;
            } else if (startY > mPassEffectRectF.bottom) {
                startY = mPassEffectRectF.bottom;
            }
            // Half the ball height, so the ball is centered on the row.
            int bitmapHeight = mPassEffectBitmap2.getHeight() >> 1;
            startY = startY - bitmapHeight;
            // The window runs from half a marker height above the marker's top to a full marker
            // height below it.
            if (startY > (positionCurrentY - passEffectBitmapScope / 2) && startY < (positionCurrentY + passEffectBitmapScope)) {
                //画光球
                canvas.drawBitmap(mPassEffectBitmap2, passEffectBitmap2X, startY, mBitmapPaint);
            }
        }
    }

    private void drawBg(Canvas canvas) {

        //画外框
        canvas.drawPath(mBackgroundBorderPath, mBackgroundBorderPaint);

        //画背景填充部分
        canvas.drawPath(mBackgroundPath, mBackgroundPaint);
    }

    /**
     * Each note's start and end times, scaled by the per-millisecond distance, are added to
     * mCurrentPositionX; only the part inside the effect area is drawn, and each stored hit point
     * overdraws a piece of the same row.
     */
    private void drawMidi(Canvas canvas) {
        if (null == noteEntities || noteEntities.size() == 0) {
            return;
        }
        //画标准线
        for (EveryEntity everyEntity : noteEntities) {
            float stopX = mCurrentPositionX + everyEntity.endX * mEveryRefreshScrollingDistance;
            //筛选不需要显示的部分
            if (stopX <= mPassEffectRectF.left) {
                continue;
            }
            float startScreenX = mCurrentPositionX + everyEntity.startX * mEveryRefreshScrollingDistance;
            if (startScreenX >= mPassEffectRectF.right) {
                continue;
            }
            if (startScreenX < mPassEffectRectF.left) {
                startScreenX = mPassEffectRectF.left;
            }
            if (stopX > mPassEffectRectF.right) {
                // Notes running past the time line stop 1dp short of it.
                stopX = mPassEffectRectF.right - COMPLEX_UNIT_DIP_2 / 2;
            }
            canvas.drawLine(startScreenX, everyEntity.startY, stopX, everyEntity.startY, mMidiPaint);
            // Each hit covers 35 ms on either side of its time, clipped to the visible note
            // segment.
            for (Integer hitPointTime : everyEntity.getHim()) {
                float hitStartScreenX = mCurrentPositionX + hitPointTime * mEveryRefreshScrollingDistance;
                float hitStopX = hitStartScreenX + mHitRollingDistance;
                hitStopX = hitStopX > stopX ? stopX : hitStopX;
                hitStartScreenX = hitStartScreenX - mHitRollingDistance;
                hitStartScreenX = hitStartScreenX < startScreenX ? startScreenX : hitStartScreenX;
                canvas.drawLine(hitStartScreenX, everyEntity.startY, hitStopX, everyEntity.startY, mUserMidiPaint);
            }
        }

    }

    /**
     * Example: a clock of 75500 ms and a total of 200000 ms give 75 s and 200 s, shown as
     * 01:15/03:20.
     */
    private void drawTimeStr(Canvas canvas) {
        int curSeconds = mCurrentTextTime / M_1000;
        int totalSeconds = (int) (mTotalTime / M_1000);
        String timeStr = String.format(Locale.ENGLISH, "%1$02d:%2$02d/%3$02d:%4$02d",
                curSeconds / 60,
                curSeconds % 60,
                totalSeconds / 60,
                totalSeconds % 60);
        // Measured from the first string drawn and reused for centering on the time line from then
        // on.
        if (mTimeStrWidth == 0) {
            mTimeStrWidth = mDrawingTimePaint.measureText(timeStr);
        }
        canvas.drawText(timeStr, (mPaddingRectF.right - mTimeStrWidth / (float) 2),
                mTimeStrBaseLineY, mDrawingTimePaint);
    }

    private void drawLine(Canvas mCanvas) {
        mCanvas.drawLine(mPaddingRectF.right, mPaddingRectF.top, mPaddingRectF.right,
                mPaddingRectF.bottom, mLinePaint);
    }

    private void drawVoicePosition(Canvas mCanvas) {
        mCanvas.drawBitmap(mUserPositionBitmap, mPositionBitmapX, positionCurrentY, mBitmapPaint);
    }

    // 处理分数的显示
    private void drawScore(Canvas mCanvas, int mCurrentPosition) {
        if (mCurrentPosition <= 0) {
            return;
        }

        // Iterates a copy so removals from scoreEntities, done by object, do not disturb the loop.
        ArrayList<ScoreEntity> scoreEntities2 = new ArrayList<>(scoreEntities);
        int size = scoreEntities2.size();
        for (int i = 0; i < size; i++) {
            ScoreEntity scoreEntity = scoreEntities2.get(i);
            if (mCurrentPosition - scoreEntity.position > M_1000) {
                scoreEntities.remove(scoreEntity);
                continue;
            }
            float lastY = 0;
            int index = i + 1;
            if (index < size) {
                ScoreEntity lastScoreEntity = scoreEntities2.get(index);
                // Y of the entry added after this one; stays 0 for the newest entry.
                lastY = lastScoreEntity.startY - (mCurrentPosition - lastScoreEntity.position) * upRate;
                if (lastY < 0) {
                    scoreEntities.remove(scoreEntity);
                    continue;
                }
            }
            float currentY = scoreEntity.startY - (mCurrentPosition - scoreEntity.position) * upRate;
            boolean needRePosition = false;
            if (lastY > 0) {
                // A negative y is mirrored only for the crowding test; it is recomputed before
                // drawing.
                currentY = currentY < 0 ? -currentY : currentY;
                needRePosition = lastY - currentY <= mScoreStrHeight;
            }
            if (scoreEntity.hasAvailableTips(mCurrentPosition, M_1000)) {
                currentY = scoreEntity.startY - (mCurrentPosition - scoreEntity.position) * upRate;
                // Held at the top baseline unless the next entry is within one text height below
                // it.
                currentY = currentY < topScoreBaseY && !needRePosition ? topScoreBaseY : currentY;
                // Drawn 15dp right of the time line, in the reserved column.
                mCanvas.drawText(scoreEntity.tips, mPaddingRectF.right + COMPLEX_UNIT_DIP_15, currentY, mScorePaint);
            }
        }
    }

    /**
     * 更新所有内容
     *
     * @param maxFormantScore 当前得分，0-1
     * @param pitch           当前音高
     * @param mMaxVolume      当前音量，不大于0时视为没有声音
     * @param msec            当前播放位置(毫秒)
     */
    public synchronized void setCurrentTime(float maxFormantScore, float pitch, float mMaxVolume, int msec) {
        this.mCurrentPosition = msec;
        // Example: at msec 2000 and 0.18 px/ms, time zero sits 360 px left of the time line.
        mCurrentPositionX = mPaddingRectF.right - msec * mEveryRefreshScrollingDistance;
        if (mMaxVolume <= 0) { //没有检测到声音
            // The first silent callback at or past the last note's end closes the final phase.
            if (!midiEnd && msec >= midiEndTime) {
                // An empty phase averages to 0 instead of dividing by zero.
                float phasesAverageScore = mCurrentPhasesPositionCount < 1 ? 0 : mCurrentPhasesSumScore / mCurrentPhasesPositionCount;
                scoreEntities.add(new ScoreEntity(positionCurrentY, phasesAverageScore, msec));
                mCurrentPhasesSumScore = 0;
                mCurrentPhasesPositionCount = 0;
                lastCountScoreTime = msec;
                midiEnd = true;
            }
            drawPassEffect = false;
            // Before the first note starts the marker snaps to rest; after that it glides back.
            if (msec < firstCountScoreTime) {
                positionCurrentY = positionDefaultY;
            } else {
                if (positionCurrentY != positionDefaultY) {
                    startAnimation(positionDefaultY);
                }
            }
        } else {  //有音
            // Every voiced callback adds to the phase sum, but only the 1st, 4th, 7th and so on go
            // further; the others return without invalidating.
            mPositionCount++;
            mCurrentPhasesSumScore += maxFormantScore;
            mCurrentPhasesPositionCount++;
            if (mPositionCount % 3 != 1) {  //每3次回调处理一次
                return;
            }
            // The current note is kept while it still contains msec; otherwise the list is
            // searched forward from the last matched index.
            if (maxFormantScore >= 0.5) {
                if (currentMidiInfo != null && currentMidiInfo.includeTime(msec)) //include Time 判断是否在同个音符中，
                    currentMidiInfo.addHim(msec);
                else {
                    // Cleared first so that no note stays matched when none contains msec.
                    currentMidiInfo = null;
                    if (!CollectionUtils.isEmpty(noteEntities)) {
                        int startIndex = currentScaleInfoIndex;
                        int size = noteEntities.size();
                        for (int i = startIndex; i < size; i++) {
                            EveryEntity everyEntity = noteEntities.get(i);
                            if (everyEntity.includeTime(msec)) {
                                currentScaleInfoIndex = i;
                                currentMidiInfo = everyEntity;
                                currentMidiInfo.addHim(msec);
                                break;
                            }
                        }
                    }
                }
                if (currentMidiInfo != null) {
                    pitch = currentMidiInfo.note;
                }
            }
            // While the score is 0.5 or higher and a note matched, pitch was replaced with that
            // note just above, so the marker sits on the note's row; otherwise it follows pitch.
            // The value is mapped into rows and clamped the same way as the notes.
            float startY = mPassEffectRectF.bottom - (pitch - minNote + 1) * mNoteHeight - mNoteHeight / 2;
            if (startY < mPassEffectRectF.top) {
                startY = mPassEffectRectF.top;
            } else if (startY > mPassEffectRectF.bottom) {
                startY = mPassEffectRectF.bottom;
            }
            // Puts the marker's center 2dp below the row; a row at the effect area's bottom
            // therefore gives exactly positionDefaultY.
            startY = startY - mUserPositionBitmap.getHeight() / 2.0F + COMPLEX_UNIT_DIP_2;
            if (positionCurrentY != startY) {
                startAnimation(startY);
            }
            // The phase average is stored at the marker's current animated height, not at the new
            // target.
            if (msec - lastCountScoreTime >= 3000) { // 每3秒统计一次分数
                float phasesAverageScore = mCurrentPhasesPositionCount < 1 ? 0 : mCurrentPhasesSumScore / mCurrentPhasesPositionCount;
                scoreEntities.add(new ScoreEntity(positionCurrentY, phasesAverageScore, msec));
                mCurrentPhasesSumScore = 0;
                mCurrentPhasesPositionCount = 0;
                lastCountScoreTime = msec;
            }
            // Strictly above 0.5, so a score of exactly 0.5 matches a note but shows no effect.
            drawPassEffect = maxFormantScore > 0.5;

        }
        invalidate();
    }

    /**
     * Only stores the value; the text changes on the next draw.
     */
    public void updateTextTimeProgress(int progress) {
        this.mCurrentTextTime = progress;
    }

    /**
     * Called by the animator through the property name; renaming this pair stops the marker
     * animation.
     */
    @Deprecated
    public float getPositionCurrentYOff() {
        return positionCurrentY;
    }

    @Deprecated
    public void setPositionCurrentYOff(float positionCurrentYOff) {
        this.positionCurrentY = positionCurrentYOff;
    }

    private void startAnimation(float vStartY) {
        // Each call animates from the marker's current value toward the new target.
        mObjectAnimator.setFloatValues(positionCurrentY, vStartY);
        mObjectAnimator.start();
    }

    /**
     * Clears per-song progress, note range, entities and score texts, and turns off needInit;
     * layout values, the clock value, the total time and the marker position are kept.
     */
    public void reset() {
        midiEnd = false;
        needInit = false;
        mPositionCount = 0;
        mCurrentPhasesPositionCount = 0;
        midiEndTime = 0;
        currentScaleInfoIndex = 0;
        mCurrentPosition = 0;
        firstCountScoreTime = 0;
        lastCountScoreTime = 0;
        mCurrentPhasesSumScore = 0;
        currentMidiInfo = null;
        mMidiDefaultList = null;
        maxNote = 0;
        minNote = Float.MAX_VALUE;
        if (!CollectionUtils.isEmpty(scoreEntities)) {
            scoreEntities.clear();
        }
        if (!CollectionUtils.isEmpty(noteEntities)) {
            noteEntities.clear();
        }
    }

}
