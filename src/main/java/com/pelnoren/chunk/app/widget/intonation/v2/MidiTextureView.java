/*
 * Draws a scrolling pitch chart of reference MIDI notes on a transparent TextureView, with a
 * pointer bitmap for the singer's pitch and a gradient highlight while the score is high. Drawing
 * runs on a background HandlerThread. Once the surface exists, that thread's looper creates
 * mHandler, and each message it handles calls onCanvas. onCanvas clears the frame, advances the
 * scroll state through setCurrentTime, then draws the frame, the notes, the highlight and the
 * pointer. Callers load notes with initView(notes), push progress with update, and roll back
 * recorded hits with seekPointScore. The entities list is shared by the UI and render threads
 * under lock. Layout depends on the surface size, so initCoordinate runs both when notes load and
 * when the size changes.
 */
package com.pelnoren.chunk.app.widget.intonation.v2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 描述: 录音界面的录音谱面（中间的）
 * TextureView
 */
public class MidiTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * Milliseconds per second. It converts note times given in seconds to milliseconds, and it
     * turns 60dp per second into pixels per millisecond.
     */
    public static final int M_1000 = 1000;
    /**
     * Length of the pointer's fall from the sung pitch back to its resting Y, and the window in
     * which the animator's update listener keeps requesting frames.
     */
    public static final int ANIMATION_DURATION_TIME = 2400;
    public static final int PASS_EFFECT_BITMAP_OBJECT_ANIMATOR_ANIMATION_DURATION_TIME = 80;
    protected int mViewWidth;
    protected int mViewHeight;
    private final TextureView mTextureView;
    /**
     * Render thread. It exists only between onSurfaceTextureAvailable and
     * onSurfaceTextureDestroyed.
     */
    private CanvasThread mCanvasThread;
    /**
     * Created on the render thread once its looper is ready. While it is null, update,
     * seekPointScore and initView store state but request no redraw.
     */
    private Handler mHandler;
    /**
     * Guards entities and the hit lists inside each entity, which the UI thread mutates and the
     * render thread reads while drawing.
     */
    private final Lock lock = new ReentrantLock();
    private final Paint mBackgroundBorderPaint = new Paint();
    private final Paint mBackgroundPaint = new Paint();
    private final RectF mBackgroundRectF = new RectF();
    private final Paint mLinePaint = new Paint();
    private final Paint mMidiPaint = new Paint();
    private final Paint mUserMidiPaint = new Paint();
    /**
     * Shared by the pass-effect bitmap and the pointer bitmap, so each draw sets its own alpha
     * before use.
     */
    private final Paint mBitmapPaint = new TextPaint();
    private final TextPaint mScorePaint = new TextPaint();
    private float mScoreStrHeight;

    /**
     * Drawable area inside the view padding.
     */
    private final RectF mMarginRectF = new RectF();
    /**
     * Inner area. Its right edge is the fixed "now" line at a quarter of the width, where notes
     * cross the present time.
     */
    private final RectF mPaddingRectF = new RectF();
    /**
     * Area that notes and the pointer are mapped into. Pitch rows are laid out between its top and
     * bottom.
     */
    private final RectF mPassEffectRectF = new RectF();
    /**
     * Pixel height of one pitch step, set in initCoordinate from the pitch range of the loaded
     * notes.
     */
    private float mNoteHeight;
    private final ArrayList<EveryEntity> entities = new ArrayList<>();
    /**
     * Kept so initSurfaceTexture can rebuild entities when the surface size changes. Marked
     * volatile because the UI and render threads both read it.
     */
    private volatile MidiNote[] mMidiDefaultList;
    private Bitmap mUserPositionBitmap;
    private float positionBitmapHalfWidth;
    private float positionBitmapHalfHeight;
    private Bitmap mPassEffectBitmap1;
    private boolean isSurfaceCreated;
    /**
     * 60dp converted to pixels, the scroll distance per second of playback.
     */
    private float COMPLEX_UNIT_DIP_60;
    private float COMPLEX_UNIT_DIP_2;
    private final ObjectAnimator mObjectAnimator = new ObjectAnimator();
    private final ObjectAnimator mPassEffectBitmapObjectAnimator = new ObjectAnimator();
    /**
     * Time of the last redraw request. The animator listener compares against it to send at most
     * one frame per 16 ms.
     */
    private long mFrameRateTime = 0;
    private float mPositionBitmapX;
    private float positionBitmapCenterX;

    public MidiTextureView(Context context) {
        this(context, null);
    }

    public MidiTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MidiTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextureView = new TextureView(context);
        mTextureView.setOpaque(false);
        mTextureView.setSurfaceTextureListener(this);
        initView();
    }

    private void initView() {
        this.addView(mTextureView);
        Context context = getContext();
        Resources res = context.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // 初始化数值转换
        COMPLEX_UNIT_DIP_60 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
        COMPLEX_UNIT_DIP_2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        float paintStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics);

        //背景底色 画笔
        mBackgroundBorderPaint.setStyle(Paint.Style.FILL);
        mBackgroundBorderPaint.setStrokeWidth(Math.max(1f, COMPLEX_UNIT_DIP_2 / 4));
        mBackgroundBorderPaint.setColor(CommonUtils.getColor(context, res, R.color.yc_white_20));
        mBackgroundBorderPaint.setAntiAlias(true);
        //背景底色 画笔
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStrokeWidth(COMPLEX_UNIT_DIP_2);
        mBackgroundPaint.setColor(CommonUtils.getColor(context, res, R.color.yc_white_10));
        mBackgroundPaint.setAntiAlias(true);

        //辅助线
        mLinePaint.setStrokeWidth(Math.max(1f, COMPLEX_UNIT_DIP_2 / 4));
        mLinePaint.setColor(CommonUtils.getColor(context, res, R.color.yc_cecece_70));
        mLinePaint.setAlpha(146);

        //分数 画笔
        mScorePaint.setAntiAlias(true);
        mScorePaint.setFakeBoldText(true);
        mScorePaint.setTextSize(res.getDimensionPixelSize(R.dimen.font_smaller));
        mScorePaint.setColor(CommonUtils.getColor(context, res, R.color.main_orange));
        Paint.FontMetrics mScorePaintTextHeight = mScorePaint.getFontMetrics();
        // Ascent is negative, so subtracting it adds its magnitude: the full text line height.
        mScoreStrHeight = 0 - mScorePaintTextHeight.ascent + mScorePaintTextHeight.descent;

        //MIDI
        mMidiPaint.setAntiAlias(true);
        mMidiPaint.setStrokeWidth(paintStrokeWidth);
        mMidiPaint.setColor(CommonUtils.getColor(context, res, R.color.yc_white_30));
        mUserMidiPaint.setAntiAlias(true);
        mUserMidiPaint.setStrokeWidth(paintStrokeWidth);
        mUserMidiPaint.setColor(CommonUtils.getColor(context, res, R.color.color_ff583c));

        /**
         * //设置抗锯齿 画笔截图t_note展示并且16进制透明值从00~FF
         */
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFakeBoldText(true);

        //当前游标
        mUserPositionBitmap = BitmapFactory.decodeResource(res, R.drawable.scoring_test_pointer);
        positionBitmapHalfWidth = mUserPositionBitmap.getWidth() / 2f;
        positionBitmapHalfHeight = mUserPositionBitmap.getHeight() / 2f;

        //已完成渐变效果
        mPassEffectBitmap1 = BitmapFactory.decodeResource(res, R.drawable.scoring_test_gradual);

        //动画
        mObjectAnimator.setPropertyName("positionCurrentYOff");
        // The animator drives the "positionCurrentYOff" property through the
        // setPositionCurrentYOff/getPositionCurrentYOff pair by reflection, so renaming those
        // methods stops the pointer animation.
        mObjectAnimator.setTarget(this);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setDuration(ANIMATION_DURATION_TIME);
        // Every animation tick asks the render thread for a frame, so the moving pointer is
        // redrawn even when no progress update arrives.
        mObjectAnimator.addUpdateListener(valueAnimator -> {
            long currentTimeMillis = System.currentTimeMillis();
            // Throttles redraw requests to roughly 60 per second. update and seekPointScore also
            // refresh mFrameRateTime, so a tick right after them sends nothing extra.
            if (currentTimeMillis - mFrameRateTime >= 16) {
                mFrameRateTime = currentTimeMillis;
                if (mHandler != null) {
                    if (mCanvasThread != null) {
                        mHandler.removeCallbacks(mCanvasThread);
                    }
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
        mPassEffectBitmapObjectAnimator.setPropertyName("alpha");
        mPassEffectBitmapObjectAnimator.setTarget(this);
        mPassEffectBitmapObjectAnimator.setInterpolator(new LinearInterpolator());
        mPassEffectBitmapObjectAnimator.setDuration(PASS_EFFECT_BITMAP_OBJECT_ANIMATOR_ANIMATION_DURATION_TIME);
        // Fades the shared bitmap paint from 0 to 255 over 80 ms. The value is read as an int
        // because the animator is fed through setIntValues.
        mPassEffectBitmapObjectAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mBitmapPaint.setAlpha(value);
        });
    }

    /**
     * Replaces the chart with a new note array. It clears previous state, derives the pitch range,
     * lays out coordinates and builds entities. Any pending frame request is then replaced with
     * one fresh request. If the view has no size yet, the layout computed here is rebuilt by
     * initSurfaceTexture once the surface reports its size.
     */
    public void initView(MidiNote[] notes) {
        reset();
        mMidiDefaultList = notes;
        if (notes != null && notes.length != 0) {
            maxNote = 0;
            minNote = Float.MAX_VALUE;
            for (MidiNote result : notes) {
                // maxNote and minNote are not reset by reset(); they are recomputed here for each
                // non-empty array. An empty or null array leaves the old coordinates in place.
                if (maxNote < result.noteValue) {
                    maxNote = result.noteValue;
                }
                if (minNote > result.noteValue) {
                    minNote = result.noteValue;
                }
            }
            // Must run before initMidi, because entity Y positions depend on mNoteHeight and
            // mPassEffectRectF computed here.
            initCoordinate();
            initMidi(notes);
        }
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        }
    }

    public void setLinePaintColor(int color) {
        if (mLinePaint != null) {
            mLinePaint.setColor(color);
        }
    }

    /**
     * Derives all geometry from mViewWidth/mViewHeight, the bitmap sizes and the pitch range.
     */
    private void initCoordinate() {
        // Pixels per millisecond. At a density of 3, 60dp is 180px, giving 0.18px per ms.
        mEveryRefreshScrollingDistance = COMPLEX_UNIT_DIP_60 / M_1000;
        // Half-width of each drawn hit mark, worth 35 ms of scrolling. At 0.18px/ms that is 6.3px.
        mHitRollingDistance = mEveryRefreshScrollingDistance * 35;

        Paint.FontMetrics mScorePaintTextHeight = mScorePaint.getFontMetrics();
        mScoreStrHeight = 0 - mScorePaintTextHeight.ascent + mScorePaintTextHeight.descent;

        mMarginRectF.left = this.getPaddingStart();
        mMarginRectF.top = this.getPaddingTop();
        mMarginRectF.right = mViewWidth - this.getPaddingRight();
        mMarginRectF.bottom = mViewHeight - this.getPaddingBottom();

        mPaddingRectF.left = mMarginRectF.left + COMPLEX_UNIT_DIP_2;
        mPaddingRectF.top = mMarginRectF.top + COMPLEX_UNIT_DIP_2;
        // Scales the right edge rather than offsetting it. With a 1000px view and no padding, the
        // "now" line sits at x=250.
        mPaddingRectF.right = mMarginRectF.right * 0.25f;
        mPaddingRectF.bottom = mMarginRectF.bottom - COMPLEX_UNIT_DIP_2;

        mBackgroundRectF.left = mMarginRectF.left;
        mBackgroundRectF.top = mMarginRectF.top + COMPLEX_UNIT_DIP_2;
        mBackgroundRectF.right = mMarginRectF.right;
        // The frame's bottom is raised by half the pointer height so the resting pointer overlaps
        // the bottom edge.
        mBackgroundRectF.bottom = mMarginRectF.bottom - positionBitmapHalfHeight + COMPLEX_UNIT_DIP_2;

        // The pointer's left edge sits about half its width plus 2dp left of the "now" line.
        mPositionBitmapX = mPaddingRectF.right - (mUserPositionBitmap.getWidth() / 2f + DipPxConversion.dip2px(2f));
        positionBitmapCenterX = mPositionBitmapX + positionBitmapHalfWidth;
        // Resting Y of the pointer near the bottom. It is also the target of every fall animation.
        positionDefaultY = mPaddingRectF.bottom - mUserPositionBitmap.getHeight()
                + DipPxConversion.dip2px(6f);
        positionCurrentY = positionDefaultY;

        float rectDstRight = mPaddingRectF.bottom - mMarginRectF.top + COMPLEX_UNIT_DIP_2 + 0.6144f;
        // The highlight's destination rectangle ends at the "now" line and extends left by about
        // the chart's height.
        float left = mPaddingRectF.right - rectDstRight - COMPLEX_UNIT_DIP_2 / 2;
        passEffectBitmap1Dst = new RectF(left, mMarginRectF.top + COMPLEX_UNIT_DIP_2, left + rectDstRight + COMPLEX_UNIT_DIP_2 / 2, mPaddingRectF.bottom - positionBitmapHalfHeight + COMPLEX_UNIT_DIP_2 + COMPLEX_UNIT_DIP_2);
        passEffectBitmap1Rect = new Rect(0, 0, mPassEffectBitmap1.getWidth(), mPassEffectBitmap1.getHeight());

        mPassEffectRectF.left = mMarginRectF.left + COMPLEX_UNIT_DIP_2;
        // The top leaves room for half the score text or half the pointer, whichever is larger, so
        // a note on the top row does not clip the pointer.
        mPassEffectRectF.top = mMarginRectF.top + COMPLEX_UNIT_DIP_2 + Math.max(mScoreStrHeight / 2, (mUserPositionBitmap.getHeight()
                - COMPLEX_UNIT_DIP_2) / 2f);
        mPassEffectRectF.right = mMarginRectF.right - COMPLEX_UNIT_DIP_2 / 2;
        mPassEffectRectF.bottom = positionDefaultY + ((mUserPositionBitmap.getHeight() / 2f) - COMPLEX_UNIT_DIP_2);

        // The +1 counts both ends. For notes from 60 to 71 there are 12 rows, and a 240px-tall
        // area gives 20px per row.
        float diffNote = maxNote - minNote + 1;
        mNoteHeight = (mPassEffectRectF.bottom - mPassEffectRectF.top) / diffNote;
    }

    /**
     * Builds one entity per note, in array order, under the lock, and records the first and last
     * note times in milliseconds.
     */
    private void initMidi(MidiNote[] notes) {
        lock.lock();
        try {
            entities.clear();
            for (int i = 0; i < notes.length; i++) {
                MidiNote result = notes[i];
                EveryEntity everyEntity = new EveryEntity(result);
                // Centers the note half a row above its step. With 20px rows, minNote lands at
                // bottom-30. The maximum note of that 12-row range lands at bottom-250, which
                // exceeds the area and is clamped to top.
                float startY = mPassEffectRectF.bottom - (everyEntity.note - minNote + 1) * mNoteHeight - mNoteHeight / 2f;
                if (startY < mPassEffectRectF.top) {
                    startY = mPassEffectRectF.top;
                } else if (startY > mPassEffectRectF.bottom) {
                    startY = mPassEffectRectF.bottom;
                }
                everyEntity.startY = startY;
                entities.add(everyEntity);

                if (i == notes.length - 1) {
                    // Times are scaled by 1000 into milliseconds. A last note at 12.5 with
                    // duration 0.4 gives a midiEndTime of 12900.
                    midiEndTime = (int) ((result.startTime + result.duration) * M_1000);
                }
                if (i == 0) {
                    firstCountScoreTime = (int) (result.startTime * M_1000);
                }
            }
            lastCountScoreTime = firstCountScoreTime;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Drawn only while setCurrentTime reports a score above 0.5 and a matched note exists. Alpha
     * follows the score, so a score of 0.8 gives alpha 204. The fade animator then restarts, and
     * its ticks overwrite that alpha on the shared paint.
     */
    private void drawPassEffect(Canvas canvas) {
        if (drawPassEffect && currentMidiInfo != null) {
            mBitmapPaint.setAlpha((int) (255 * score));
            canvas.drawBitmap(mPassEffectBitmap1, passEffectBitmap1Rect, passEffectBitmap1Dst, mBitmapPaint);
            mPassEffectBitmapObjectAnimator.setIntValues(0, 255);
            mPassEffectBitmapObjectAnimator.start();
        }
    }

    /**
     * 绘制谱面框
     */
    private void drawBg(Canvas canvas) {
        // 背景
        canvas.drawRect(mBackgroundRectF, mBackgroundPaint);
        // Vertical guide at the "now" line, from the top of the inner area to just below the
        // pointer's center.
        canvas.drawLine(mPaddingRectF.right, mPaddingRectF.top, mPaddingRectF.right, mPaddingRectF.bottom - positionBitmapHalfHeight + COMPLEX_UNIT_DIP_2 * 2, mLinePaint);
        // 画上边线
        canvas.drawLine(mBackgroundRectF.left, mBackgroundRectF.top, mBackgroundRectF.right, mBackgroundRectF.top, mBackgroundBorderPaint);
        // 画下边线
        float bottoming = mBackgroundRectF.bottom - COMPLEX_UNIT_DIP_2 / 4f;
        canvas.drawLine(mBackgroundRectF.left, bottoming, mBackgroundRectF.right, bottoming, mBackgroundBorderPaint);
    }

    /**
     * 绘制所有配置文件自带的音
     */
    private void drawMidi(Canvas canvas) {
        // The emptiness check runs before taking the lock, so an empty list skips locking
        // entirely.
        if (CollectionUtils.isEmpty(this.entities) || canvas == null) {
            return;
        }
        lock.lock();
        try {
            for (EveryEntity ee : entities) {
                if (ee == null) {
                    continue;
                }
                // Entity X values are offsets scaled by the same pixels-per-ms factor as playback
                // time. Adding mCurrentPositionX places them relative to the scrolling origin.
                float endX = mCurrentPositionX + ee.endX * mEveryRefreshScrollingDistance;
                // Notes that end left of the area or start right of it are skipped. The visible
                // ones are clipped to the area.
                if (endX > mPassEffectRectF.left) {
                    float startX = mCurrentPositionX + ee.startX * mEveryRefreshScrollingDistance;
                    if (startX < mPassEffectRectF.right) {
                        startX = startX < mPassEffectRectF.left ? mPassEffectRectF.left : startX;
                        endX = endX > mPassEffectRectF.right ? mPassEffectRectF.right - COMPLEX_UNIT_DIP_2 / 2 : endX;
                        canvas.drawLine(startX, ee.startY, endX, ee.startY, mMidiPaint);
                        ArrayList<Integer> clonedHitTimes = ee.getCloneHim();
                        if (clonedHitTimes != null) {
                            for (Integer time : clonedHitTimes) {
                                if (time == null) {
                                    continue;
                                }
                                // Each recorded hit is drawn as a short segment centered on its
                                // time, ±mHitRollingDistance wide, then clipped to the visible
                                // part of the note so it never extends beyond it.
                                float hitStartX = mCurrentPositionX + time * mEveryRefreshScrollingDistance;
                                float hitEndX = hitStartX + mHitRollingDistance;
                                hitStartX = hitStartX - mHitRollingDistance;
                                hitStartX = hitStartX < startX ? startX : hitStartX;
                                hitEndX = hitEndX > endX ? endX : hitEndX;
                                canvas.drawLine(hitStartX, ee.startY, hitEndX, ee.startY, mUserMidiPaint);
                            }
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * 画位置
     *
     * @param canvas 画布
     */
    private void drawVoicePosition(Canvas canvas) {
        // Resets the alpha that the pass effect and its fade animator change on this shared paint.
        mBitmapPaint.setAlpha(255);
        canvas.drawBitmap(mUserPositionBitmap, mPositionBitmapX, positionCurrentY, mBitmapPaint);
    }

    /**
     * Entity index where setCurrentTime starts searching. It only grows during playback and is
     * moved back only by seekPointScore and reset.
     */
    private volatile int currentScaleInfoIndex = 0;
    /**
     * Millisecond end of the last note.
     */
    private int midiEndTime = 0;
    /**
     * Volatile because update and seekPointScore write it from the UI thread while setCurrentTime
     * reads it on the render thread.
     */
    private volatile int mCurrentPosition = 0;//播放时间毫秒
    /**
     * Counts calls to setCurrentTime that have a reference note, so hit detection runs on every
     * third one.
     */
    private int mPositionCount = 0;
    private float score;
    private float voiceNote;
    private float midiNote;
    private float maxNote;
    /**
     * Starts at Float.MAX_VALUE so the first note compared in initView becomes the minimum.
     */
    private float minNote = Float.MAX_VALUE;
    private boolean drawPassEffect = false;

    private float positionDefaultY;
    private float positionCurrentY;
    private float mEveryRefreshScrollingDistance;
    private float mCurrentPositionX;
    private float mHitRollingDistance;
    private RectF passEffectBitmap1Dst;
    private Rect passEffectBitmap1Rect;
    private boolean midiEnd = false;
    private volatile int firstCountScoreTime;
    private volatile int lastCountScoreTime;
    /**
     * Entity last matched, checked first on the next hit test before scanning the list again.
     */
    private volatile EveryEntity currentMidiInfo;
    private boolean drawPoint = true;

    public void setDrawPoint(boolean drawPoint) {
        this.drawPoint = drawPoint;
    }

    /**
     * Stores the latest score, pitches and playback time, then replaces any queued frame request
     * with a single new one. Scroll position and hit detection are computed later on the render
     * thread.
     */
    public void update(final float score, final float voiceNote, final float midiNote, final int currentPosition) {
        this.mCurrentPosition = currentPosition;
        this.score = score;
        this.voiceNote = voiceNote;
        this.midiNote = midiNote;
        mFrameRateTime = System.currentTimeMillis();
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 回调，从新定位到某处
     *
     * @param currentPosition 当前位置
     */
    public void seekPointScore(final int currentPosition) {
        // Only acts when seeking backwards. Forward seeks leave mCurrentPosition untouched, so the
        // next update carries the new time.
        lock.lock();
        try {
            if (mCurrentPosition > currentPosition && entities != null) {
                int needDelEntitiesIndex = -1;
                int needDelHitTimesIndex = -1;
                // Finds the first entity, in list order, holding a hit time later than the target.
                // It records that entity's index and the index of that hit.
                for (int i = 0; i < entities.size(); i++) {
                    EveryEntity ee = entities.get(i);
                    if (ee == null) {
                        continue;
                    }
                    ArrayList<Integer> hitTimes = ee.getHim();
                    for (int j = 0; j < hitTimes.size(); j++) {
                        Integer time = hitTimes.get(j);
                        if (time != null) {
                            if (time > currentPosition) {
                                needDelEntitiesIndex = i;
                                needDelHitTimesIndex = j;
                                break;
                            }
                        }
                    }
                    if (needDelEntitiesIndex != -1) {
                        break;
                    }
                }
                if (needDelEntitiesIndex != -1) {
                    // Walks from the end down to that entity. Every later entity is cleared. The
                    // boundary entity keeps only hits before the found index, or is cleared when
                    // the first hit is already too late.
                    for (int i = entities.size() - 1; i >= needDelEntitiesIndex; i--) {
                        EveryEntity needDelEntities = entities.get(i);
                        if (needDelEntities != null) {
                            if (i == needDelEntitiesIndex) {
                                if (needDelHitTimesIndex <= 0) {
                                    needDelEntities.clear();
                                } else {
                                    ArrayList<Integer> hitTimes = needDelEntities.getHim();
                                    // Trims the list until its size is needDelHitTimesIndex.
                                    // With hits [a,b,c] and index 2, one removal leaves [a,b].
                                    while (needDelHitTimesIndex < hitTimes.size()) {
                                        hitTimes.remove(hitTimes.size() - 1);
                                    }
                                }
                                // Rewinds the search start to the index stored on the boundary
                                // entity, so hit detection resumes from there.
                                currentScaleInfoIndex = needDelEntities.getCurrentScaleInfoIndex();
                            } else {
                                needDelEntities.clear();
                            }
                        }
                    }
                }
                mCurrentPosition = currentPosition;
                mFrameRateTime = System.currentTimeMillis();
                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs on the render thread before each frame. It converts the playback time into the scroll
     * origin, then decides whether the singer hit the current note. It also moves the pointer.
     */
    public void setCurrentTime() {
        // Places time 0 so that mCurrentPosition meets the "now" line. At 2000 ms, 0.18px/ms and a
        // line at 250, the origin is 250-360=-110, and an entity X of 2000 draws at 250.
        mCurrentPositionX = mPaddingRectF.right - (mCurrentPosition * mEveryRefreshScrollingDistance);

        if (midiNote <= 0) {//去掉音谱后自动结束
            // midiEnd guards this branch, so lastCountScoreTime is set only once, at the first
            // frame past the last note.
            if (!midiEnd && mCurrentPosition >= midiEndTime) {
                lastCountScoreTime = mCurrentPosition;
                midiEnd = true;
            }
            drawPassEffect = false;
        } else {
            // The pre-increment already updates the field, and the assignment stores the same
            // value. Counts 1, 4, 7 and so on pass, while the other frames return early without
            // touching drawPassEffect.
            mPositionCount = ++mPositionCount;
            if (mPositionCount % 3 != 1) {
                return;
            }
            boolean find = false;
            // A score of at least 0.5 counts as a hit, and the pointer is then drawn at the
            // reference pitch rather than the sung one.
            if (score >= 0.5f) {
                voiceNote = midiNote;

                if (currentMidiInfo != null && currentMidiInfo.includeTime(mCurrentPosition)) {
                    find = true;
                    currentMidiInfo.addHim(mCurrentPosition);
                } else {
                    currentMidiInfo = null;
                    if (!CollectionUtils.isEmpty(this.entities)) {
                        lock.lock();
                        try {
                            // Scans forward from the last matched index, so entities are expected
                            // in time order. An entity earlier than that index is never matched
                            // again until seekPointScore or reset rewinds it.
                            for (int i = currentScaleInfoIndex, size = entities.size(); i < size; i++) {
                                EveryEntity ee = entities.get(i);
                                if (ee != null) {
                                    if (ee.includeTime(mCurrentPosition)) {
                                        find = true;
                                        currentScaleInfoIndex = i;
                                        ee.addHim(mCurrentPosition);
                                        ee.setCurrentScaleInfoIndex(currentScaleInfoIndex);
                                        currentMidiInfo = ee;
                                        break;
                                    }
                                }
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                }
            }
            if (find) {
                float startY = mPassEffectRectF.bottom - (voiceNote - minNote + 1) * mNoteHeight - mNoteHeight / 2f;
                if (startY < mPassEffectRectF.top) {
                    startY = mPassEffectRectF.top;
                } else if (startY > mPassEffectRectF.bottom) {
                    startY = mPassEffectRectF.bottom;
                }
                // Centers the pointer bitmap on the note row, shifted down by 2dp.
                // getPositionCenterY undoes the same offset.
                positionCurrentY = startY - mUserPositionBitmap.getHeight() / 2f + COMPLEX_UNIT_DIP_2;
                // Animates from the hit row back down to the resting Y over 2400 ms. Each new hit
                // restarts the fall from the new row.
                startAnimation(positionDefaultY);
            }

            // Advances this marker in steps whenever 3000 ms have passed since it last moved.
            if (mCurrentPosition - lastCountScoreTime >= 3000) {
                lastCountScoreTime = mCurrentPosition;
            }
            // Strictly above 0.5, unlike the hit test, so a score of exactly 0.5 records a hit but
            // shows no highlight.
            drawPassEffect = score > 0.5f;
        }
    }

    @Deprecated
    public float getPositionCurrentYOff() {
        return positionCurrentY;
    }

    @Deprecated
    public void setPositionCurrentYOff(float positionCurrentY) {
        this.positionCurrentY = positionCurrentY;
    }

    /**
     * 玩家当前位置中心点Y轴坐标
     *
     * @return Y
     */
    public float getPositionCenterY() {
        // Adds half the bitmap height to reach its center, and subtracts the 2dp that
        // setCurrentTime added to the top.
        return positionCurrentY + positionBitmapHalfHeight - COMPLEX_UNIT_DIP_2;
    }

    /**
     * Fixed per layout, because the pointer only moves vertically.
     */
    public float getPositionCenterX() {
        return positionBitmapCenterX;
    }

    /**
     * Starts from the current Y, so calling it again mid-fall restarts from wherever the pointer
     * is.
     */
    private void startAnimation(float toValue) {
        mObjectAnimator.setFloatValues(positionCurrentY, toValue);
        mObjectAnimator.start();
    }

    /**
     * Clears playback and matching state and empties entities. Pitch range, geometry, score and
     * pointer Y are kept until initView or initCoordinate recomputes them.
     */
    public void reset() {
        midiEnd = false;
        mPositionCount = 0;
        midiEndTime = 0;
        currentScaleInfoIndex = 0;
        mCurrentPosition = 0;
        firstCountScoreTime = 0;
        lastCountScoreTime = 0;
        currentMidiInfo = null;
        mMidiDefaultList = null;
        if (!CollectionUtils.isEmpty(this.entities)) {
            lock.lock();
            try {
                entities.clear();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        isSurfaceCreated = true;
        // The Surface wraps the TextureView's SurfaceTexture and belongs to the thread, which
        // releases it when its looper exits.
        mCanvasThread = new CanvasThread(new Surface(surface)) {
            @Override
            void onInitHandler(Surface surfaceHolder) {
                onCanvas(surfaceHolder);
                mHandler = new Handler(getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        onCanvas(surfaceHolder);
                    }
                };
            }
        };
        mCanvasThread.start();
        // Runs on the UI thread right after the render thread starts, setting the size and
        // geometry that frames use.
        initSurfaceTexture(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        initSurfaceTexture(width, height);
    }

    private void initSurfaceTexture(int width, int height) {
        // A zero dimension would make every derived rectangle empty, so the previous layout is
        // kept instead.
        if (width == 0 || height == 0) {
            return;
        }
        mViewWidth = width;
        mViewHeight = height;
        initCoordinate();
        // Entities store absolute Y positions, so they are rebuilt whenever geometry changes.
        if (mMidiDefaultList != null) {
            initMidi(mMidiDefaultList);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Cleared first so onCanvas stops posting frames to the surface being torn down.
        isSurfaceCreated = false;
        if (mCanvasThread != null) {
            // Lets queued messages finish before the looper exits. CanvasThread.run then releases
            // the Surface.
            mCanvasThread.quitSafely();
        }
        mCanvasThread = null;
        Handler tmpHandle = mHandler;
        // Nulled before its queue is emptied so calls on other threads stop posting new frames to
        // it.
        mHandler = null;
        if (tmpHandle != null) {
            tmpHandle.removeCallbacksAndMessages(null);
            tmpHandle.removeMessages(1);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void onCanvas(Surface surfaceHolder) {
        if (surfaceHolder == null) {
            return;
        }
        Canvas canvas = null;
        try {
            // The surface may already be invalid during teardown, in which case the frame is
            // skipped.
            canvas = surfaceHolder.lockCanvas(null);
        } catch (IllegalArgumentException exception) {
        }
        if (canvas != null) {

            // The texture is not opaque, so the previous frame must be cleared to transparent
            // rather than painted over.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Scroll and hit state are updated before drawing so every layer of the frame uses the
            // same time.
            setCurrentTime();
            drawBg(canvas);
            drawMidi(canvas);
            drawPassEffect(canvas);
            if (drawPoint) {
                drawVoicePosition(canvas);
            }
            try {
                if (isSurfaceCreated) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (IllegalArgumentException ignore) {
            }
        }
    }

    /**
     * HandlerThread that owns the render Surface. It hands the surface to onInitHandler once its
     * looper is ready and releases it after the looper stops.
     */
    private static abstract class CanvasThread extends HandlerThread {
        private final Surface mSurfaceHolder;

        CanvasThread(Surface surfaceHolder) {
            super("CanvasThread");
            mSurfaceHolder = surfaceHolder;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            onInitHandler(mSurfaceHolder);
        }

        @Override
        public void run() {
            super.run();
            // super.run returns only after the looper quits, so the Surface is released after the
            // last queued frame.
            mSurfaceHolder.release();
        }

        abstract void onInitHandler(Surface surfaceHolder);

    }
}
