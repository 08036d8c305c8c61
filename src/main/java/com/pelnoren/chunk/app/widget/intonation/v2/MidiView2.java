/*
 * Draws a horizontally scrolling pitch chart: reference notes as horizontal lines, a vertical
 * marker line where the current time sits, a bitmap marking the singer's pitch, glow bitmaps on
 * good hits, and rising average-score labels. initView stores the notes and finds their pitch
 * range; initCoordinate and initMidi then turn the layout and notes into pixel coordinates, and
 * both run again on every size change. setCurrentTime is called repeatedly with the playback
 * position and per-sample pitch and score; it moves the chart, records hits, animates the marker,
 * collects averages and calls invalidate so onDraw repaints. reset clears the per-song state.
 */
package com.pelnoren.chunk.app.widget.intonation.v2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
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

public class MidiView2 extends View {

    /**
     * Length in milliseconds of each marker move, applied to mObjectAnimator.
     */
    public static final int ANIMATION_DURATION_TIME = 80;
    /**
     * Factor that turns MidiNote start times and durations into the integer time units used for
     * positions, hit times and end times.
     */
    public static final int M_1000 = 1000;
    // dimensions
    private float COMPLEX_UNIT_DIP_60;
    /**
     * These hold the pixel lengths of the dp sizes in their names, computed once from the display
     * metrics in initPaint.
     */
    private float COMPLEX_UNIT_DIP_2;
    private float COMPLEX_UNIT_DIP_4;
    private float COMPLEX_UNIT_DIP_15;
    /**
     * Spans the full content width from the top padding down to the bottom of the chart area;
     * mBackgroundRectF sits 2dp inside it at top and bottom.
     */
    private final RectF mBackgroundBorderRectF = new RectF();
    private final Paint mBackgroundBorderPaint = new Paint();

    private final Paint mBackgroundPaint = new Paint();
    private final RectF mBackgroundRectF = new RectF();
    private final Paint mLinePaint = new Paint();
    /**
     * Top y of the marker bitmap at rest, placing its bottom on the chart's bottom edge;
     * positionCurrentY is its present top y and is changed by the animator.
     */
    private float positionDefaultY;
    private float positionCurrentY;
    private float positionBitmapCenterX;
    private float positionBitmapHalfWidth;
    private float positionBitmapHalfHeight;
    private final Paint mMidiPaint = new Paint();
    private final Paint mUserMidiPaint = new Paint();
    private final Paint mBitmapPaint = new TextPaint();
    private final TextPaint mScorePaint = new TextPaint();
    private Bitmap mUserPositionBitmap;
    /**
     * Latest playback position given to setCurrentTime; drawScore measures label age against it.
     */
    private volatile int mCurrentPosition;

    /**
     * Start time of the first note; before it, a silent sample snaps the marker to rest without
     * animating.
     */
    private volatile int firstCountScoreTime;

    /**
     * Time of the last score label; a new label is added once 3000 units have passed since it.
     */
    private volatile int lastCountScoreTime;

    private Bitmap mPassEffectBitmap1;
    private Bitmap mPassEffectBitmap2;
    /**
     * Left x of the marker bitmap, which centres it on the vertical marker line.
     */
    private float mPositionBitmapX;
    /**
     * X where time 0 would be drawn; a time t is drawn at mCurrentPositionX + t *
     * mEveryRefreshScrollingDistance.
     */
    private float mCurrentPositionX;
    /**
     * View实际宽度
     */
    protected int mViewWidth;
    /**
     * View实际高度
     */
    protected int mViewHeight;

    /**
     * Content area inside the view's padding.
     */
    private final RectF mMarginRectF = new RectF();

    /**
     * Its right edge, a quarter of the content's right edge, is the vertical marker line where the
     * current time is drawn.
     */
    private final RectF mPaddingRectF = new RectF();

    /**
     * Vertical band that holds the note lines; every note y is clamped into top..bottom, and drawn
     * note lines are clipped to its left and right.
     */
    private final RectF mPassEffectRectF = new RectF();
    /**
     * One entry per MidiNote, in input order; setCurrentTime scans forward from
     * currentScaleInfoIndex, so entries before that index are not searched again until reset.
     */
    private final ArrayList<EveryEntity> entities = new ArrayList<>();

    /**
     * 每次刷新乐谱的移动距离
     */
    private float mEveryRefreshScrollingDistance;
    /**
     * 乐谱击中标识的长度的一半，即1/2左侧和1/2右侧
     */
    private float mHitRollingDistance;
    /**
     * Full text height of a score label, used to detect labels overlapping each other.
     */
    private float mScoreStrHeight;

    /**
     * Vertical pixels per pitch unit inside mPassEffectRectF.
     */
    private float mNoteHeight;
    private final ObjectAnimator mObjectAnimator = new ObjectAnimator();
    private float maxNote;
    /**
     * Starts at Float.MAX_VALUE so the first note compared always becomes the minimum.
     */
    private float minNote = Float.MAX_VALUE;
    /**
     * Score labels still rising; drawScore removes those older than 1000 time units.
     */
    private final ArrayList<ScoreEntity> scores = new ArrayList<>();
    private Rect passEffectBitmap1Rect;
    private RectF passEffectBitmap1Dst;
    private float passEffectBitmap2X;
    /**
     * Equal to the marker bitmap height; it bounds how close a note must be to the marker for its
     * glow to show.
     */
    private float passEffectBitmapScope;
    private boolean drawPassEffect = false;
    private float topScoreBaseY;
    /**
     * Pixels a score label rises per time unit, set so 500 units cover the distance from the band
     * bottom (less text descent) to the top baseline; with 200 px that is 0.4 px per unit.
     */
    private float upRate;
    /**
     * Kept so onSizeChanged can rebuild the note coordinates for the new size.
     */
    private volatile MidiNote[] mMidiDefaultList;
    /**
     * Sum of voiced-sample scores since the last label; divided by mCurrentPhasesPositionCount to
     * get the label's average.
     */
    private volatile float mCurrentPhasesSumScore;
    /**
     * Note that last received a hit; the next hit is added to it while its time span still
     * contains the position.
     */
    private volatile EveryEntity currentMidiInfo;
    private volatile int currentScaleInfoIndex = 0;

    /**
     * Counts voiced samples only; setCurrentTime acts on those numbered 1, 4, 7 and so on.
     */
    private int mPositionCount = 0;
    private int mCurrentPhasesPositionCount = 0;

    /**
     * End time of the last note; midiEnd makes the final label at that time be added only once per
     * song.
     */
    private int midiEndTime = 0;
    private boolean midiEnd = false;

    public MidiView2(Context context) {
        this(context, null);
    }

    public MidiView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MidiView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Runs once from the constructor and decodes the bitmaps whose sizes initCoordinate reads, so
     * it must come before any layout work.
     */
    private void initPaint() {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        COMPLEX_UNIT_DIP_60 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60,
                metrics);
        COMPLEX_UNIT_DIP_2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2,
                metrics);
        // Local stroke width for the note lines and hit segments.
        float COMPLEX_UNIT_DIP_3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3,
                metrics);
        COMPLEX_UNIT_DIP_4 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4,
                metrics);
        COMPLEX_UNIT_DIP_15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15,
                metrics);
        mBackgroundBorderPaint.setStyle(Paint.Style.FILL);
        mBackgroundBorderPaint.setStrokeWidth(COMPLEX_UNIT_DIP_2);
        mBackgroundBorderPaint.setColor(resources.getColor(R.color.yc_white_20));
        mBackgroundBorderPaint.setAntiAlias(true);

        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStrokeWidth(COMPLEX_UNIT_DIP_2);
        mBackgroundPaint.setColor(resources.getColor(R.color.yc_white_10));
        mBackgroundPaint.setAntiAlias(true);

        mLinePaint.setStrokeWidth(COMPLEX_UNIT_DIP_2);
        mLinePaint.setColor(resources.getColor(R.color.yc_white_20));
        // Setting alpha after the color replaces the color's own alpha with 146 out of 255.
        mLinePaint.setAlpha(146);

        mScorePaint.setAntiAlias(true);
        mScorePaint.setFakeBoldText(true);
        mScorePaint.setTextSize(resources.getDimensionPixelSize(R.dimen.font_smaller));
        mScorePaint.setColor(resources.getColor(R.color.main_orange));
        Paint.FontMetrics fontMetrics = mScorePaint.getFontMetrics();
        mScoreStrHeight = fontMetrics.descent - fontMetrics.ascent;

        mMidiPaint.setAntiAlias(true);
        mMidiPaint.setStrokeWidth(COMPLEX_UNIT_DIP_3);
        mMidiPaint.setColor(resources.getColor(R.color.yc_white_30));

        mUserMidiPaint.setAntiAlias(true);
        mUserMidiPaint.setStrokeWidth(COMPLEX_UNIT_DIP_3);
        mUserMidiPaint.setColor(resources.getColor(R.color.color_ff583c));

        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFakeBoldText(true);

        // The marker bitmap's half sizes are cached for centring it and for getPositionCenterX and
        // getPositionCenterY.
        mUserPositionBitmap = BitmapFactory.decodeResource(resources, R.drawable.snatch_sing_room_sing_point);
        positionBitmapHalfWidth = mUserPositionBitmap.getWidth() / 2f;
        positionBitmapHalfHeight = mUserPositionBitmap.getHeight() / 2f;

        mPassEffectBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.snatch_sing_room_game_midi_light_1);
        mPassEffectBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.snatch_sing_room_game_midi_light_2);

        // ObjectAnimator finds getPositionCurrentYOff and setPositionCurrentYOff by this name, so
        // each animation frame writes positionCurrentY directly.
        mObjectAnimator.setPropertyName("positionCurrentYOff");
        mObjectAnimator.setTarget(this);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setDuration(ANIMATION_DURATION_TIME);
    }

    /**
     * The list is stored even when null or empty, but then the pitch range and coordinates are
     * left untouched.
     */
    public void initView(MidiNote[] midiNotes) {
        mMidiDefaultList = midiNotes;
        if (midiNotes == null || midiNotes.length == 0) {
            return;
        }
        {
            // The range is recomputed from this song's notes only.
            maxNote = 0;
            minNote = Float.MAX_VALUE;
            for (MidiNote midiNote : midiNotes) {
                // For notes 60, 62 and 67 the loop ends with minNote 60 and maxNote 67, giving 8
                // pitch rows.
                if (maxNote < midiNote.noteValue) {
                    maxNote = midiNote.noteValue;
                }
                if (minNote > midiNote.noteValue) {
                    minNote = midiNote.noteValue;
                }
            }
        }
        // Must run before initMidi, which places notes using mNoteHeight and mPassEffectRectF from
        // this step.
        initCoordinate();
        initMidi(midiNotes);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // mViewWidth and mViewHeight are read later by initCoordinate to place every rectangle.
        mViewWidth = measureHandler(widthMeasureSpec);
        mViewHeight = measureHandler(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    private int measureHandler(int measureSpec) {
        int measureMode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        int resultSize;
        if (measureMode == MeasureSpec.EXACTLY) {
            // EXACTLY uses the given size, AT_MOST takes all the space offered, and UNSPECIFIED
            // yields 0.
            resultSize = measureSize;
        } else if (measureMode == MeasureSpec.AT_MOST) {
            // 一般来说, size指定为wrap_content时, measureSize的值为 parent的size
            resultSize = Math.max(0, measureSize);
        } else {
            resultSize = 0;
        }
        return resultSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All coordinates are in pixels, so they and the note positions are rebuilt for the new
        // size.
        super.onSizeChanged(w, h, oldw, oldh);
        initCoordinate();
        if (mMidiDefaultList != null) {
            initMidi(mMidiDefaultList);
        }
    }

    /**
     * 初始化坐标相关的参数
     */
    private void initCoordinate() {

        //每次重绘的移动距离
        mEveryRefreshScrollingDistance = COMPLEX_UNIT_DIP_60 / 1000f;
        //每个音标当前位置前后的距离
        mHitRollingDistance = 35 * mEveryRefreshScrollingDistance;
        Paint.FontMetrics fontMetrics = mScorePaint.getFontMetrics();
        mScoreStrHeight = fontMetrics.descent - fontMetrics.ascent;
        // At 3x density, 60dp is 180 px, so one time unit scrolls 0.18 px and the hit half-width
        // above is 6.3 px.
        mMarginRectF.left = getPaddingStart();
        mMarginRectF.top = getPaddingTop();
        mMarginRectF.right = mViewWidth - getPaddingRight();
        mMarginRectF.bottom = mViewHeight - getPaddingBottom();
        mPaddingRectF.left = mMarginRectF.left + COMPLEX_UNIT_DIP_2;
        mPaddingRectF.top = mMarginRectF.top + COMPLEX_UNIT_DIP_2;
        // For a 1080 px wide view without padding the marker line sits at x = 270.
        mPaddingRectF.right = 0.25f * mMarginRectF.right;
        mPaddingRectF.bottom = mMarginRectF.bottom - COMPLEX_UNIT_DIP_2 - COMPLEX_UNIT_DIP_4;
        mBackgroundBorderRectF.left = mMarginRectF.left;
        mBackgroundBorderRectF.top = mMarginRectF.top;
        mBackgroundBorderRectF.right = mMarginRectF.right;
        mBackgroundBorderRectF.bottom = mPaddingRectF.bottom;
        mBackgroundRectF.left = mMarginRectF.left;
        mBackgroundRectF.top = mMarginRectF.top + COMPLEX_UNIT_DIP_2;
        mBackgroundRectF.right = mMarginRectF.right;
        mBackgroundRectF.bottom = mPaddingRectF.bottom - COMPLEX_UNIT_DIP_2;
        // Centres the marker bitmap horizontally on the marker line.
        mPositionBitmapX = mPaddingRectF.right - mUserPositionBitmap.getWidth() / 2f;
        positionBitmapCenterX = mPositionBitmapX + positionBitmapHalfWidth;
        passEffectBitmapScope = mUserPositionBitmap.getHeight();
        positionDefaultY = mPaddingRectF.bottom - mUserPositionBitmap.getHeight();
        positionCurrentY = positionDefaultY;

        {
            // Glow bitmap 1 spans the chart height and is drawn so its right edge ends 1dp left of
            // the marker line.
            float passEffectBitmap1Width = mPaddingRectF.bottom - mMarginRectF.top + COMPLEX_UNIT_DIP_2 + 0.6144f;
            float left = mPaddingRectF.right - passEffectBitmap1Width - COMPLEX_UNIT_DIP_2 / 2f;
            passEffectBitmap1Dst = new RectF(left,
                    mMarginRectF.top + COMPLEX_UNIT_DIP_2,
                    passEffectBitmap1Width + left,
                    mPaddingRectF.bottom);
        }
        passEffectBitmap2X = mPaddingRectF.right - mPassEffectBitmap2.getWidth();
        passEffectBitmap1Rect = new Rect(0, 0, mPassEffectBitmap1.getWidth(), mPassEffectBitmap1.getHeight());
        mPassEffectRectF.left = mMarginRectF.left + COMPLEX_UNIT_DIP_2;
        // The note band starts low enough to leave room for half a label or half the marker
        // bitmap, whichever is taller.
        float scoreY = mMarginRectF.top + COMPLEX_UNIT_DIP_2 + Math.max(mScoreStrHeight / 2f,
                (mUserPositionBitmap.getHeight() - COMPLEX_UNIT_DIP_2) / 2f);
        mPassEffectRectF.top = scoreY;
        mPassEffectRectF.right = mMarginRectF.right - COMPLEX_UNIT_DIP_2 / 2f;
        // The band bottom is the resting marker's centre less 2dp.
        mPassEffectRectF.bottom = positionDefaultY + (mUserPositionBitmap.getHeight() / 2f - COMPLEX_UNIT_DIP_2);
        // Baseline that puts a label's top on the content's top edge.
        topScoreBaseY = mMarginRectF.top - fontMetrics.ascent;
        upRate = (mPassEffectRectF.bottom - fontMetrics.descent - topScoreBaseY) / 500f;
        // The band is split into one row per pitch; a 240 px band with notes 60 to 67 gives 8 rows
        // of 30 px.
        mNoteHeight = (mPassEffectRectF.bottom - mPassEffectRectF.top) / (maxNote - minNote + 1);
    }

    /**
     * 初始化midi曲线
     *
     * @param midiNoteList midiNote list
     */
    private void initMidi(MidiNote[] midiNoteList) {
        // Cleared first so a rebuild after a size change does not duplicate notes.
        entities.clear();
        float startY;
        for (int index = 0; index < midiNoteList.length; index++) {
            MidiNote midiNote = midiNoteList[index];
            EveryEntity entity = new EveryEntity(midiNote);
            // Centre of the note's row: with bottom 300, minNote 60 and rows of 30, note 60 gives
            // 300 - 30 - 15 = 255, while note 67 gives 45 and is clamped up to the top at 60.
            startY = mPassEffectRectF.bottom - (entity.note - minNote + 1) * mNoteHeight - mNoteHeight / 2f;
            if (startY < mPassEffectRectF.top) {
                startY = mPassEffectRectF.top;
            } else if (startY > mPassEffectRectF.bottom) {
                startY = mPassEffectRectF.bottom;
            }
            entity.startY = startY;
            entities.add(entity);
            // End and first times come from the last and first array elements, so they depend on
            // the array order.
            if (index == midiNoteList.length - 1) {
                midiEndTime = (int) ((midiNote.startTime + midiNote.duration) * M_1000);
            }
            if (index == 0) {
                firstCountScoreTime = (int) (midiNote.startTime * M_1000);
            }
        }
        // The first score label therefore comes 3000 units after the first note's start.
        lastCountScoreTime = firstCountScoreTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order of the calls below sets the layering: each draw paints over the ones before
        // it, so score text ends on top.
        super.onDraw(canvas);
        //绘制背景边框
        drawBg(canvas);
        //绘制midi线条
        drawMidi(canvas);
        //绘制中心分线
        drawLine(canvas);
        //绘制通过效果
        drawPassEffect(canvas);
        //绘制用户语音位置
        drawVoicePosition(canvas);
        drawScore(canvas);
    }

    private void drawPassEffect(Canvas canvas) {
        // drawPassEffect is true only while the last processed sample scored above 0.5.
        if (drawPassEffect && currentMidiInfo != null) {
            canvas.drawBitmap(mPassEffectBitmap1, passEffectBitmap1Rect, passEffectBitmap1Dst, mBitmapPaint);
            if (currentMidiInfo != null) {
                final float startY;
                // Same row formula and clamping as in initMidi, so the glow lines up with the
                // drawn note.
                startY = mPassEffectRectF.bottom - (currentMidiInfo.note - minNote + 1) * mNoteHeight - mNoteHeight / 2f;
                float tempStartY;
                if (startY < mPassEffectRectF.top) {
                    tempStartY = mPassEffectRectF.top;
                } else if (startY > mPassEffectRectF.bottom) {
                    tempStartY = mPassEffectRectF.bottom;
                } else {
                    tempStartY = startY;
                }
                // Moves the glow up by half its height so it is centred on the note line.
                tempStartY -= mPassEffectBitmap2.getHeight() >> 1;
                // The glow shows only if its top lies between half a marker height above and one
                // marker height below the marker's top.
                boolean draw = tempStartY > positionCurrentY - passEffectBitmapScope / 2f
                        && tempStartY < positionCurrentY + passEffectBitmapScope;
                if (draw) {
                    canvas.drawBitmap(mPassEffectBitmap2, passEffectBitmap2X, tempStartY, mBitmapPaint);
                }
            }

        }
    }

    private void drawBg(Canvas canvas) {
        //绘制背景边框
        canvas.drawRect(mBackgroundBorderRectF, mBackgroundBorderPaint);
        canvas.drawRect(mBackgroundRectF, mBackgroundPaint);
    }

    private void drawMidi(Canvas canvas) {
        final ArrayList<EveryEntity> list = entities;
        if (list != null && list.size() != 0) {
            float startX;
            float endX;
            for (EveryEntity midiInfo : list) {
                // At position 5000 a note starting at 5000 maps to mCurrentPositionX + 5000 *
                // distance, which is exactly the marker line.
                endX = mCurrentPositionX + midiInfo.endX * mEveryRefreshScrollingDistance;
                // Notes ending left of the band or starting right of it are skipped; the rest are
                // clipped to the band.
                if (endX > mPassEffectRectF.left) {
                    startX = mCurrentPositionX + midiInfo.startX * mEveryRefreshScrollingDistance;
                    if (startX < mPassEffectRectF.right) {
                        startX = startX < mPassEffectRectF.left ? mPassEffectRectF.left : startX;
                        endX = endX > mPassEffectRectF.right ? mPassEffectRectF.right - COMPLEX_UNIT_DIP_2 / 2f : endX;
                        canvas.drawLine(startX, midiInfo.startY, endX, midiInfo.startY, mMidiPaint);
                        for (Integer me : midiInfo.getHim()) {
                            // Each hit is drawn mHitRollingDistance either side of its own x, then
                            // clipped to the visible part of the note line.
                            float left = mCurrentPositionX + me * mEveryRefreshScrollingDistance - mHitRollingDistance;
                            float right = mCurrentPositionX + me * mEveryRefreshScrollingDistance + mHitRollingDistance;
                            right = right > endX ? endX : right;
                            left = left < startX ? startX : left;
                            canvas.drawLine(left, midiInfo.startY, right, midiInfo.startY, mUserMidiPaint);
                        }
                    }
                }

            }
        }
    }

    private void drawLine(Canvas canvas) {
        // Vertical marker line at the x where the current time is drawn.
        canvas.drawLine(mPaddingRectF.right,
                mPaddingRectF.top,
                mPaddingRectF.right,
                mPaddingRectF.bottom - COMPLEX_UNIT_DIP_2, mLinePaint);

    }

    private void drawVoicePosition(Canvas canvas) {
        canvas.drawBitmap(mUserPositionBitmap, mPositionBitmapX, positionCurrentY, mBitmapPaint);
    }

    private void drawScore(Canvas canvas) {
        // Nothing is drawn before playback has begun.
        if (mCurrentPosition <= 0) {
            return;
        }

        // Iterates a copy so removing entries from scores inside the loop does not shift the
        // indexes.
        final ArrayList<ScoreEntity> scoreList = new ArrayList<>(scores);
        final int scoreListSize = scoreList.size();
        for (int index = 0; index < scoreListSize; index++) {
            final ScoreEntity entity = scoreList.get(index);
            if (mCurrentPosition - entity.position > M_1000) {
                scores.remove(entity);
            } else {
                float nextScoreY = 0;
                if (index + 1 < scoreListSize) {
                    ScoreEntity nextScoreEntity = scoreList.get(index + 1);
                    // The next label's present y; once it has risen above the view top, the
                    // current label is dropped.
                    nextScoreY = nextScoreEntity.startY - (mCurrentPosition - nextScoreEntity.position) * upRate;
                    if (nextScoreY < 0) {
                        scores.remove(entity);
                        continue;
                    }
                }
                // Labels rise linearly: startY minus elapsed time times upRate.
                float scoreY = entity.startY - (mCurrentPosition - entity.position) * upRate;

                boolean overlap = false;
                if (nextScoreY > 0) {
                    if (scoreY < 0) {
                        // A negative y is mirrored to its absolute value, used only in the overlap
                        // test below.
                        scoreY = 0 + -scoreY;
                    }
                    overlap = nextScoreY - scoreY <= mScoreStrHeight;
                }
                if (entity.hasAvailableTips(mCurrentPosition, M_1000)) {
                    // Recomputed from scratch, so the mirrored value above does not reach the
                    // drawing.
                    scoreY = entity.startY - (mCurrentPosition - entity.position) * upRate;
                    // A label stops at the top baseline unless it overlaps the next one, in which
                    // case it keeps rising.
                    if (scoreY < topScoreBaseY && !overlap) {
                        scoreY = topScoreBaseY;
                    }
                    canvas.drawText(entity.tips, mPaddingRectF.right + COMPLEX_UNIT_DIP_15, scoreY, mScorePaint);
                }
            }
        }
    }

    public synchronized void setCurrentTime(float score, float longSoundNote, float originalNote, int currentPosition) {
        this.mCurrentPosition = currentPosition;
        // With the marker line at 270, position 2000 and 0.18 px per unit, time 0 sits at 270 -
        // 360 = -90.
        mCurrentPositionX = mPaddingRectF.right - currentPosition * mEveryRefreshScrollingDistance;
        float startY;
        // A non-positive original note counts as a silent sample.
        if (originalNote <= 0) {
            // The first silent sample at or after the last note's end flushes the collected
            // average into one final label.
            if (!midiEnd && currentPosition >= midiEndTime) {
                float averageScore;
                // Guards the division when no voiced sample was collected.
                if (mCurrentPhasesPositionCount < 1) {
                    averageScore = 0;
                } else {
                    averageScore = mCurrentPhasesSumScore / (float) mCurrentPhasesPositionCount;
                }
                scores.add(new ScoreEntity(positionCurrentY, averageScore, currentPosition));
                mCurrentPhasesSumScore = 0;
                mCurrentPhasesPositionCount = 0;
                lastCountScoreTime = currentPosition;
                midiEnd = true;
            }
            drawPassEffect = false;
            if (currentPosition < firstCountScoreTime) {
                positionCurrentY = positionDefaultY;
            } else {
                if (positionCurrentY != positionDefaultY) {
                    startAnimation(positionDefaultY);
                }
            }
        } else {
            // Every voiced sample feeds the average, even those skipped below.
            mPositionCount++;
            mCurrentPhasesSumScore += score;
            mCurrentPhasesPositionCount++;
            // Samples other than every third voiced one return before invalidate, so they cause no
            // repaint.
            if (mPositionCount % 3 == 1) {
                // 纠偏
                if (score >= 0.5f) {
                    if (currentMidiInfo != null && currentMidiInfo.includeTime(currentPosition)) {
                        currentMidiInfo.addHim(currentPosition);
                    } else {
                        //清除旧
                        currentMidiInfo = null;
                        //初始化状态
                        if (!CollectionUtils.isEmpty(entities)) {
                            //上次索引后
                            int lastIndex = currentScaleInfoIndex;
                            for (int last = lastIndex, size = entities.size(); last < size; last++) {
                                EveryEntity scaleInfo = entities.get(last);
                                if (scaleInfo.includeTime(currentPosition)) {
                                    currentScaleInfoIndex = last;
                                    currentMidiInfo = scaleInfo;
                                    currentMidiInfo.addHim(currentPosition);
                                    break;
                                }
                            }
                        }
                    }
                    // On a hit the marker follows originalNote; otherwise it follows the
                    // longSoundNote passed in.
                    longSoundNote = originalNote;
                }
                startY = mPassEffectRectF.bottom - (longSoundNote - minNote + 1) * mNoteHeight - mNoteHeight / 2f;
                if (startY < mPassEffectRectF.top) {
                    startY = mPassEffectRectF.top;
                } else if (startY > mPassEffectRectF.bottom) {
                    startY = mPassEffectRectF.bottom;
                }
                // Centres the marker bitmap on the row, then moves it 2dp down.
                startY -= mUserPositionBitmap.getHeight() / 2f;
                startY += COMPLEX_UNIT_DIP_2;
                if (positionCurrentY != startY) {
                    startAnimation(startY);
                }
                // With lastCountScoreTime 1000, a voiced sample at 4000 adds a label holding the
                // average since then and restarts the sum and count.
                if (currentPosition - lastCountScoreTime >= 3000) {
                    float averageScore;
                    if (mCurrentPhasesPositionCount < 1) {
                        averageScore = 0;
                    } else {
                        averageScore = mCurrentPhasesSumScore / (float) mCurrentPhasesPositionCount;
                    }
                    scores.add(new ScoreEntity(positionCurrentY, averageScore, currentPosition));
                    mCurrentPhasesSumScore = 0;
                    mCurrentPhasesPositionCount = 0;
                    lastCountScoreTime = currentPosition;
                }
                // A score of exactly 0.5 records a hit but shows no glow.
                drawPassEffect = score > 0.5f;
            } else {
                return;
            }
        }

        // Schedules onDraw to repaint with the updated state.
        invalidate();

    }

    /**
     * @deprecated noSonarIgnore 属性动画使用
     */
    @Deprecated
    public float getPositionCurrentYOff() {
        // Read and written by mObjectAnimator through the name positionCurrentYOff set in
        // initPaint; renaming this pair stops the marker animation.
        return positionCurrentY;
    }

    /**
     * @deprecated noSonarIgnore 属性动画使用
     */
    @Deprecated
    public void setPositionCurrentYOff(float positionCurrentYOff) {
        this.positionCurrentY = positionCurrentYOff;
    }

    public float getPositionCenterY() {
        // Marker centre y, from its top plus half the bitmap height.
        return positionCurrentY + positionBitmapHalfHeight;
    }

    public float getPositionCenterX() {
        return positionBitmapCenterX;
    }

    private void startAnimation(float endY) {
        // Each animation starts from the marker's present y, so a new target takes over smoothly
        // from wherever the marker is.
        mObjectAnimator.setFloatValues(positionCurrentY, endY);
        mObjectAnimator.start();
    }

    public void reset() {
        // Clears per-song counters, hits, labels and notes; positionCurrentY, the pitch range and
        // the pixel layout stay until the next initView, and clearing mMidiDefaultList stops
        // onSizeChanged from rebuilding notes.
        midiEnd = false;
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
        if (!CollectionUtils.isEmpty(scores)) {
            scores.clear();
        }
        if (!CollectionUtils.isEmpty(entities)) {
            entities.clear();
        }
    }

    public void updateTextTimeProgress(int progress) {

    }
}
