/*
 * Draws a vertically scrolling lyric sheet in which words may carry chord markers, and moves
 * through the lyric's chords as matching chords are reported, scrolling the row of the next
 * expected chord to a top, center or bottom slot. Public calls such as reset, setCurrentChordIndex
 * and accompaniedChord choose a target row. calculateScrollLyric turns that target into a row
 * count, a pixel offset and preview row counts, and scrollLyricAnimator animates the change
 * through offsets that drawLyrics adds to the base baseline. calculateTextParams and
 * calculateRanges supply the row height, baselines and safe-edge margins that all of these offsets
 * are measured in, so they are rerun when text size, gravity or view size change. In touch scroll
 * mode the user can drag or fling the rows, and any movement the rows cannot take is handed to a
 * nested scrolling parent; an optional decoration can wrap the drawing in a layer.
 */
package com.pelnoren.chunk.app.lyric.accompanied;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.pelnoren.chunk.model.mood.accompanied.ChordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricChordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricRowEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricWordEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The underway row's baseline is mTextDrawY + mTextDrawYScrollOffset + mScrollingOffsetY +
 * mTouchScrollingOffsetY plus the safe-edge shift from getModeSafeOffsetY. Every other visible row
 * is drawn a whole number of mRowHeight steps above or below it, and most of the state below
 * exists to keep that sum continuous while rows move by animation, touch or fling.
 */
public class MusicInstrumentAccompaniedLyricView extends View {

    /**
     * Values of mUnderwayRowGravity, also accepted from the integer gravity attribute. An unknown
     * value follows the CENTER branch in calculatePreviewCount and
     * calculateTouchScrollExtraOffsetRange, while calculateRanges and calculateScrollLyric have no
     * branch for it and leave their state untouched.
     */
    public static final int CENTER = 2;
    public static final int TOP = 1;
    public static final int BOTTOM = 3;

    /**
     * Bits of mFlags. Safe edge, over-draw and force-center are read from attributes in init,
     * touch scroll mode is switched by open/closeLyricTouchScrollMode and out-of-work by
     * outOfWork. FLAG_TOUCHING is held from ACTION_DOWN to ACTION_UP or CANCEL, and while it is
     * set calculateScrollLyric returns without moving rows.
     */
    private final int FLAG_OUT_OF_WORK = 0x1;// 不绘制歌词
    private final int FLAG_SAFE_EDGE = 0x2;// 安全距离模式
    private final int FLAG_OVER_DRAW = 0x4;// 超限绘制
    private final int FLAG_CONTENT_FORCE_CENTER = 0x8;// 强制居中
    private final int FLAG_LYRIC_TOUCH_SCROLL_MODE = 0x10;// 触摸模式
    private final int FLAG_TOUCHING = 0x20;// 触摸标识；

    /**
     * Each mask equals its single flag, so a test like (mFlags & MASK_SAFE_EDGE) == MASK_SAFE_EDGE
     * is an ordinary bit-set check.
     */
    private final int MASK_SAFE_EDGE = FLAG_SAFE_EDGE;// 安全距离模式
    private final int MASK_CAN_TOUCH = FLAG_LYRIC_TOUCH_SCROLL_MODE;// 触摸模式

    /**
     * Full alpha for the current chord's marker; every other marker uses mOtherChordAlpha, and
     * maskAlpha inserts either value.
     */
    private final int MAX_ALPHA = 255;

    /**
     * Set only by a move that lands in the row-stepping branch of ACTION_MOVE, and ACTION_UP
     * starts a fling only when it is true. Moves that only slid the edge offset or went to the
     * parent therefore end without inertia.
     */
    private boolean doInertialWhileTouchUp;

    private final int[] mWH = new int[2];
    /**
     * Content box inside the padding as left, top, right, bottom, filled in onSizeChanged;
     * calculateRanges places every baseline relative to it.
     */
    private final int[] mLTRB = new int[4];
    /**
     * Output arrays reused by internalDispatchNestedScroll for the distance the parent consumed
     * and for how far this view moved in its window.
     */
    private final int[] mConsumedDxy = new int[2];
    private final int[] mScrollOffset = new int[2];
    // Draw
    private MusicInstrumentAccompaniedLyricViewListener mListener;
    /**
     * Called from onDraw before the rows and from draw after everything else, so it can open and
     * close a layer around the lyric.
     */
    private ItemDecoration mItemDecoration;
    private final TextPaint mTextPaint;
    private final Paint mChordPaint;
    /**
     * Metrics of mTextPaint, refreshed by calculateTextParams; top and bottom define the row box,
     * and ascent and descent define the baseline shift.
     */
    private final Paint.FontMetrics mFontMetrics;
    /**
     * Reused for each chord marker, so drawing allocates no rectangle per marker.
     */
    private final RectF mChordRectF;
    // Private config
    private int mFlags;

    private int mTextSize;
    private int mLinePadding;// 行内间距
    private int mUnderwayRowGravity;
    /**
     * Cap on drawn rows and on the measured height; zero or less means as many rows as fit.
     */
    private int mMaxRowCount;
    private boolean mTextBold;
    private int mTextColor;

    /**
     * Milliseconds of each row scroll animation, 500 unless the attribute sets it.
     */
    private long mScrollDuration;
    private int mInertialScrollVelocityOffset;// 惯性滚动速率修正系数
    private float mInertialScrollFactor;// 惯性滚动因子

    // Row config
    private float mTextHeight;
    /**
     * Text box height plus mLinePadding, filled by calculateTextParams. It is the step between
     * neighbouring baselines and the unit of every row offset.
     */
    private float mRowHeight;
    /**
     * Distance from the vertical middle of the ascent-descent box down to the baseline, set in
     * calculateRanges so a row can be centered on a given line.
     */
    private float mTextLineOffset;

    private int mChordWidth;
    private int mChordHeight;
    private int mChordPadding;
    private float mChordRadius;
    private float mHalfChordWidth;
    /**
     * Offset from a baseline to the top of its chord markers: font top minus mChordPadding minus
     * mChordHeight. It is negative, so the markers sit above the glyphs.
     */
    private float mChordTopDrawOffsetY;
    // Private
    private int mAvailableRowCount;// 含部分显示的
    /**
     * calculateRanges also makes this odd for CENTER gravity, so the underway row has the same
     * number of rows on each side.
     */
    private int mDrawRowCount;// 依照最大行数值截取后的最大绘制行数值

    private float mTextDrawX;
    private float mTextDrawY;
    private float mTextDrawYScrollOffset;// 文字绘制时的滚动偏移
    private float mScrollingOffsetY;// 文字滚动偏移，使用动画
    private float mTargetScrollOffsetY;// 文字滚动偏移的目标值
    private float mTouchScrollingOffsetY;// 文字滚动偏移，使用触摸
    /**
     * Baseline that puts a row's text box at the vertical middle of the content box.
     */
    private float mCenterTextDrawY;
    private float mSafeEdgeModeTopOffsetY, mSafeEdgeModeBottomOffsetY;// 滚动至安全边缘模式的顶部、底部偏移
    private int mSafeEdgeModeTopAreaRowCount, mSafeEdgeModeBottomAreaRowCount;// 滚动至安全边缘模式的顶部、底部行数

    /**
     * Row drawn at the gravity slot, shifted by getModeSafeOffsetY in safe-edge mode. Drawing,
     * touch scrolling and chord scrolling all count rows relative to it.
     */
    private int mUnderwayRowIndex;
    /**
     * Rows drawn above and below the underway row; drawLyrics also stops at the lyric's first and
     * last row.
     */
    private int mAbovePreviewCount, mBelowPreviewCount;
    /**
     * Extra rows kept drawn while a scroll animation moves rows that would otherwise leave the
     * preview range. Both counts return to zero when the animation ends or is stopped.
     */
    private int mScrollingBelowPreviewCount, mScrollingAbovePreviewCount;
    /**
     * Added to every target row in calculateScrollLyric before clamping, so with 1 the row after
     * the chord's row goes to the gravity slot.
     */
    private int scrollOffsetRowCount;// 歌词滚动默认偏移行数

    private float mTouchDownX;
    private float mTouchDownY;
    private float mPreTouchY;
    /**
     * Pixel threshold: while total vertical travel is below it, a horizontal move of at least this
     * distance returns the gesture to the parent.
     */
    private float horizontalMoveOutRange;
    /**
     * Sum of absolute vertical steps since ACTION_DOWN, so moving up and down still counts toward
     * horizontalMoveOutRange.
     */
    private float mProcessedDeltaY;
    private long mTouchDownTime;

    private ValueAnimator mScrollAnimator;
    private ValueAnimator mInertialScrollAnimator;

    /**
     * Chords after mCurrentChord, in lyric order. poll hands over the next one when the current
     * chord is matched, and an empty queue means the current chord is the last.
     */
    private final LinkedBlockingQueue<MusicInstrumentAccompaniedLyricChordEntity> mChords;
    private VelocityTracker mVelocityTracker;
    private int mMaximumFlingVelocity;
    private int mMinimumFlingVelocity;
    private MusicInstrumentAccompaniedLyricEntity mLyric;
    private MusicInstrumentAccompaniedLyricChordEntity mCurrentChord;
    /**
     * Position of mCurrentChord in mLyric.mLyricChords. The ChordEntity overload of
     * accompaniedChord advances it, and setCurrentChordIndex sets it to the list size when given
     * an index outside the list.
     */
    private int mCurrentChordIndex;
    /**
     * Alpha from 0 to 255 for markers of chords other than the current one, derived from the
     * fraction attribute in init.
     */
    private int mOtherChordAlpha;
    /**
     * Null unless the attribute enables nested scrolling; the internal nested scroll helpers then
     * do nothing and report no offset.
     */
    private NestedScrollingChildHelper mNestedChildHelper;

    public MusicInstrumentAccompaniedLyricView(Context context) {
        this(context, null);
    }

    public MusicInstrumentAccompaniedLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The paints, metrics holder and queue are created before init, because init configures
     * mTextPaint and calculateTextParams reads its metrics.
     */
    public MusicInstrumentAccompaniedLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mChordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFontMetrics = new Paint.FontMetrics();
        mChordRectF = new RectF();
        mChords = new LinkedBlockingQueue<>();
        init(context, attrs, defStyleAttr);
    }

    public void setListener(MusicInstrumentAccompaniedLyricViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Compared by identity, so passing the same instance again does not redraw.
     */
    public void setItemDecoration(ItemDecoration decoration) {
        if (mItemDecoration != decoration) {
            mItemDecoration = decoration;
            postInvalidate();
        }
    }

    public void updateSizeConfiguration(SizeConfiguration sizeConfiguration) {
        if (sizeConfiguration != null) {
            initSizeConfiguration(sizeConfiguration);
        }
    }

    /**
     * Switching the mode on reruns calculateScrollLyric for the current row with animation. That
     * folds any leftover touch offset into an animated scroll back to the gravity slot.
     */
    public void openLyricTouchScrollMode() {
        if ((mFlags & FLAG_LYRIC_TOUCH_SCROLL_MODE) == 0) {
            mFlags |= FLAG_LYRIC_TOUCH_SCROLL_MODE;
            if ((mLyric != null) && (mLyric.getRowCount() > 0)) {
                calculateScrollLyric(mUnderwayRowIndex, true);
            }
        }
    }

    /**
     * Switching the mode off keeps the current row and touch offset; later touch events go to the
     * default View handling.
     */
    public void closeLyricTouchScrollMode() {
        if ((mFlags & FLAG_LYRIC_TOUCH_SCROLL_MODE) == MASK_CAN_TOUCH) {
            mFlags &= ~FLAG_LYRIC_TOUCH_SCROLL_MODE;
        }
    }

    /**
     * Jumps to a chord: the queue is refilled with the chords after it and the listener gets the
     * new index. For example, with 8 chords and index 3 the queue holds chords 4 to 7.
     */
    public void setCurrentChordIndex(int chordIndex, boolean needAnimate) {
        if (mLyric != null) {
            if (chordIndex >= 0 && mLyric.mLyricChords.size() > chordIndex) {
                MusicInstrumentAccompaniedLyricChordEntity chord = mLyric.mLyricChords.get(chordIndex);
                mCurrentChord = chord;
                mCurrentChordIndex = chordIndex;
                mChords.clear();
                mChords.addAll(mLyric.mLyricChords.subList(chordIndex + 1, mLyric.mLyricChords.size()));
                if (mListener != null) {
                    mListener.onNextChordUpdated(mCurrentChordIndex, chord.mChord, false);
                }
                // Index 0 scrolls to row 0 instead of the first chord's row.
                calculateScrollLyric(mCurrentChordIndex == 0 ? 0 : mCurrentChord.rowIndex, needAnimate);
            } else {
                // Any index outside the list, negative ones included, is treated as past the last
                // chord: the index becomes the list size, the queue empties and the view scrolls
                // to the last row.
                mCurrentChord = null;
                mCurrentChordIndex = mLyric.mLyricChords.size();
                mChords.clear();
                if (mListener != null) {
                    mListener.onNextChordUpdated(mCurrentChordIndex, null, false);
                }
                calculateScrollLyric(getLyricLastIndex(), needAnimate);
            }
            postInvalidate();
        }
    }

    /**
     * Restarts chord progress at the first chord. Passing the lyric already shown keeps the row
     * state and scrolls with animation when isSameLyric is true. A new lyric stops both animators,
     * resets the underway row to 0 and then scrolls with needAnimate.
     */
    public synchronized void reset(
            MusicInstrumentAccompaniedLyricEntity lyric,
            boolean needStart, boolean needAnimate, boolean isSameLyric
    ) {
        if (mLyric == lyric) {
            mChords.clear();
            mCurrentChordIndex = 0;
            mCurrentChord = null;
            int targetRowIndex = 0;
            if (lyric != null && lyric.mLyricChords != null) {
                mChords.addAll(lyric.mLyricChords);
                // poll moves the first chord out of the queue into mCurrentChord and leaves the
                // rest queued. With an empty chord list it yields null, and the target becomes the
                // last row.
                mCurrentChord = mChords.poll();
                targetRowIndex = mCurrentChord == null ? getLyricLastIndex() : mCurrentChord.rowIndex;
                if (mListener != null) {
                    mListener.onNextChordUpdated(mCurrentChordIndex, mCurrentChord != null ? mCurrentChord.mChord : null, false);
                }
            }
            // needStart forces row 0 even when the first chord lies further down.
            calculateScrollLyric(needStart ? 0 : targetRowIndex, isSameLyric);
        } else {
            // The animators are stopped, and their offsets folded into the touch offset, before
            // the row index and lyric are replaced.
            stopScrollLyricAnimator();
            stopInertialScrollLyric();
            mUnderwayRowIndex = 0;
            mChords.clear();
            mCurrentChordIndex = 0;
            mCurrentChord = null;
            mLyric = lyric;
            if (lyric != null && lyric.mLyricChords != null) {
                mChords.addAll(lyric.mLyricChords);
                mCurrentChord = mChords.poll();
                if (mListener != null) {
                    mListener.onNextChordUpdated(mCurrentChordIndex, mCurrentChord != null ? mCurrentChord.mChord : null, false);
                }
            }
            // Force-center placement for TOP and BOTTOM depends on the row count, so the ranges
            // are recomputed for the new lyric before scrolling.
            if ((mFlags & FLAG_CONTENT_FORCE_CENTER) != 0) {
                calculateRanges();
            }
            calculateScrollLyric(needStart ? 0 : (mCurrentChord != null ? mCurrentChord.rowIndex : getLyricLastIndex()), needAnimate);
        }
        postInvalidate();
    }

    /**
     * Passes mLyric, so the same-lyric branch always runs, with needAnimate also used as
     * isSameLyric.
     */
    public synchronized void reset(boolean needStart, boolean needAnimate) {
        reset(mLyric, needStart, needAnimate, needAnimate);
    }

    /**
     * Drops the lyric and all scroll and chord state, and tells the listener there is no next
     * chord.
     */
    public synchronized void clear() {
        stopScrollLyricAnimator();
        stopInertialScrollLyric();
        mScrollingOffsetY = 0;
        mUnderwayRowIndex = 0;
        mChords.clear();
        mCurrentChordIndex = 0;
        mCurrentChord = null;
        if (mListener != null) {
            mListener.onNextChordUpdated(mCurrentChordIndex, null, false);
        }
        mLyric = null;
        mTouchScrollingOffsetY = 0;
        // Setting mFlags to 0 also drops the safe-edge, over-draw and force-center bits that init
        // read from attributes; no method here sets them again.
        mFlags = 0;
        postInvalidate();
    }

    /**
     * Advances only when name equals the current chord's original name; two nulls count as equal
     * under TextUtils.equals. The next queued chord then becomes current and its row is scrolled
     * to with animation, or the last row is used when none remain.
     */
    public synchronized void accompaniedChord(String name) {
        if (mLyric != null && mCurrentChord != null && mCurrentChord.mChord != null && TextUtils.equals(mCurrentChord.mChord.getOriginalName(), name)) {
            mCurrentChord = mChords.poll();
            if (mCurrentChord != null) {
                calculateScrollLyric(mCurrentChord.rowIndex, true);
                if (mListener != null) {
                    mListener.onNextChordUpdated(mCurrentChordIndex, mCurrentChord.mChord, true);
                }
            } else {
                calculateScrollLyric(getLyricLastIndex(), true);
                if (mListener != null) {
                    mListener.onNextChordUpdated(mCurrentChordIndex + 1, null, true);
                }
            }
            postInvalidate();
        }
    }

    /**
     * Matches like the String overload but compares against the given chord's original name, and
     * increments mCurrentChordIndex before reporting it.
     */
    public synchronized void accompaniedChord(ChordEntity mChord) {
        if (mChord != null && mLyric != null && mCurrentChord != null && mCurrentChord.mChord != null && TextUtils.equals(mCurrentChord.mChord.getOriginalName(), mChord.getOriginalName())) {
            mCurrentChord = mChords.poll();
            mCurrentChordIndex++;
            if (mCurrentChord != null) {
                calculateScrollLyric(mCurrentChord.rowIndex, true);
                if (mListener != null) {
                    mListener.onNextChordUpdated(mCurrentChordIndex, mCurrentChord.mChord, true);
                }
            } else {
                calculateScrollLyric(getLyricLastIndex(), true);
                if (mListener != null) {
                    // After the final chord the reported index is one past mCurrentChordIndex,
                    // with a null chord.
                    mListener.onNextChordUpdated(mCurrentChordIndex + 1, null, true);
                }
            }
            postInvalidate();
        }
    }

    /**
     * Redraws only when the state changes. While the flag is set, onDraw skips the rows but still
     * runs the decoration.
     */
    public void outOfWork(boolean outOfWork) {
        boolean canInvalidate = (outOfWork != ((mFlags & FLAG_OUT_OF_WORK) != 0));
        if (outOfWork) {
            mFlags |= FLAG_OUT_OF_WORK;
        } else {
            mFlags &= ~FLAG_OUT_OF_WORK;
        }
        if (canInvalidate) {
            postInvalidate();
        }
    }

    /**
     * Both paints are updated, and the view redraws only when the value changes.
     */
    public void setTextBold(boolean bold) {
        boolean canInvalidate = false;
        if (mTextBold != bold) {
            mTextBold = bold;
            mTextPaint.setFakeBoldText(bold);
            mChordPaint.setFakeBoldText(bold);
            canInvalidate = true;
        }
        if (canInvalidate) {
            postInvalidate();
        }
    }

    /**
     * The animators are stopped first, which folds their offsets into the touch offset. Row
     * metrics and ranges are then rebuilt, and the current row snaps to its slot without
     * animation.
     */
    public void setTextSize(int textSize) {
        if (mTextSize != textSize) {
            mTextSize = textSize;
            mTextPaint.setTextSize(textSize);
            mChordPaint.setTextSize(textSize);
            stopScrollLyricAnimator();
            stopInertialScrollLyric();
            calculateTextParams();
            calculateRanges();
            calculateScrollLyric(mUnderwayRowIndex, false);
            postInvalidate();
        }
    }

    public void setGravity(int gravity) {
        if (mUnderwayRowGravity != gravity) {
            stopScrollLyricAnimator();
            stopInertialScrollLyric();
            mUnderwayRowGravity = gravity;
            calculateRanges();
            calculateScrollLyric(mUnderwayRowIndex, false);
            postInvalidate();
        }
    }

    /**
     * False before any reset, after clear, for a lyric without chords and once every chord has
     * been matched.
     */
    public boolean hasCurrentChord() {
        return mCurrentChord != null;
    }

    /**
     * Returns the rectangle of width by height centered on the current chord: vertically on the
     * span between its marker top and its row's text bottom, horizontally on the word carrying it.
     * Without a current chord the rectangle is returned unchanged, or empty when null was passed.
     */
    public RectF findCurrentChordIndicatorPosition(RectF rect, int width, int height) {
        if (rect == null) rect = new RectF();
        if (mCurrentChord != null) {
            final int rowIndex = mCurrentChord.rowIndex;
            // Uses only the touch and safe-edge offsets, not the animation offsets, so the result
            // is where the row rests once a running scroll finishes.
            float y = mTextDrawY + mTouchScrollingOffsetY + getModeSafeOffsetY((mFlags & MASK_SAFE_EDGE) == MASK_SAFE_EDGE, 0) + mRowHeight * (rowIndex - mUnderwayRowIndex);
            rect.bottom = y + mFontMetrics.bottom;
            rect.top = y + mChordTopDrawOffsetY;
            // Example: baseline y 300, marker offset -39 and font bottom 8 give top 261, bottom
            // 308 and center 284.5.
            float realY = rect.centerY();
            rect.top = realY - height / 2f;
            rect.bottom = realY + height / 2f;
            final MusicInstrumentAccompaniedLyricRowEntity row = mLyric.mRows.get(rowIndex);
            // mTextPaint is center-aligned at mTextDrawX, so going back half the row width gives
            // the row's left edge.
            final float realStartX = mTextDrawX - mTextPaint.measureText(row.getContent()) / 2f;
            float startX = realStartX;
            final List<MusicInstrumentAccompaniedLyricWordEntity> words = row.getWords();
            // Only each word's main chord is matched, by identity; extra chords are not searched.
            // If no word matches, left and right keep the rect's previous values and the centering
            // below uses them.
            for (MusicInstrumentAccompaniedLyricWordEntity word : words) {
                if (word == null) continue;
                if (word.getChord() == mCurrentChord) {
                    rect.left = startX;
                    rect.right = startX + mTextPaint.measureText(word.getContent());
                    break;
                }
                startX += mTextPaint.measureText(word.getContent());
            }
            float realX = rect.centerX();
            rect.left = realX - width / 2f;
            rect.right = realX + width / 2f;
        }
        return rect;
    }

    /**
     * Releases the velocity tracker; ACTION_DOWN obtains a new one when needed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * EXACTLY heights are used as given. Otherwise the height is mMaxRowCount text boxes with
     * mLinePadding between them plus vertical padding, capped by the spec size under AT_MOST when
     * that size is positive. With no row cap only the padding is requested.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int hModel = MeasureSpec.getMode(heightMeasureSpec);

        final int hSize = MeasureSpec.getSize(heightMeasureSpec);
        if (hModel == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (hModel == MeasureSpec.AT_MOST) {
            int height;
            Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
            if (mMaxRowCount > 0) {
                if (hSize > 0) {
                    // Example: box height 27, 5 rows, line padding 6 and padding 10 at top and
                    // bottom give 27*5 + 6*4 + 20 = 179.
                    height = Math.min(hSize, (fontMetricsInt.bottom - fontMetricsInt.top) * mMaxRowCount + mLinePadding * (mMaxRowCount - 1) + getPaddingTop() + getPaddingBottom());
                } else {
                    height = (fontMetricsInt.bottom - fontMetricsInt.top) * mMaxRowCount + mLinePadding * (mMaxRowCount - 1) + getPaddingTop() + getPaddingBottom();
                }
            } else {
                if (hSize > 0) {
                    height = Math.min(hSize, getPaddingTop() + getPaddingBottom());
                } else {
                    height = getPaddingTop() + getPaddingBottom();
                }
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            int height;
            if (mMaxRowCount > 0) {
                Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
                height = (fontMetricsInt.bottom - fontMetricsInt.top) * mMaxRowCount + mLinePadding * (mMaxRowCount - 1) + getPaddingTop() + getPaddingBottom();
            } else {
                height = getPaddingTop() + getPaddingBottom();
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Caches the size and content box, then rebuilds the ranges and re-places the current row
     * without animation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWH[0] = w;
        mWH[1] = h;

        mLTRB[0] = getPaddingStart();
        mLTRB[1] = getPaddingTop();
        mLTRB[2] = w - getPaddingEnd();
        mLTRB[3] = h - getPaddingBottom();
        calculateRanges();
        calculateScrollLyric(mUnderwayRowIndex, false);
    }

    /**
     * super.draw runs onDraw, so the decoration's onDraw comes before the rows and onDrawOver
     * comes after them and after any other View drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mItemDecoration != null) {
            mItemDecoration.onDrawOver(canvas, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The decoration runs before the early returns, so with SimpleItemDecoration the layer is
        // saved even on frames where the rows are skipped, and onDrawOver in draw has it to
        // restore.
        if (mItemDecoration != null) {
            mItemDecoration.onDraw(canvas, this);
        }
        if (canvas == null || (mFlags & FLAG_OUT_OF_WORK) != 0) return;
        if (mLyric == null || mLyric.getRowCount() <= 0) return;
        drawLyrics(canvas);
    }

    /**
     * Custom handling needs touch scroll mode and at least one row; otherwise the event goes to
     * View.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((mFlags & FLAG_LYRIC_TOUCH_SCROLL_MODE) == 0 || getLyricLastIndex() < 0) {
            return super.onTouchEvent(event);
        }
        // Any event ends a running scroll or fling. stopScrollLyricAnimator moves the animated
        // offset into mTouchScrollingOffsetY, so the rows do not jump under the finger.
        stopInertialScrollLyric();
        stopScrollLyricAnimator();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // FLAG_TOUCHING makes calculateScrollLyric ignore chord progress until the finger
                // lifts.
                mFlags |= FLAG_TOUCHING;
                mPreTouchY = event.getY();
                mTouchDownY = mPreTouchY;
                mTouchDownX = event.getX();
                mProcessedDeltaY = 0;
                doInertialWhileTouchUp = false;
                // Passing DOWN to View lets it start its own press handling, so a short tap can
                // still click.
                super.onTouchEvent(event);
                mTouchDownTime = System.currentTimeMillis();
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                } else {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);
                // Nested scrolling starts and the parent is asked not to intercept, so the view
                // receives the whole drag unless a horizontal swipe later releases it.
                internalStartNestedScroll();
                final ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            // Returning true keeps the following events of this gesture coming here.
            return true;
            case MotionEvent.ACTION_MOVE: {
                // false once the movement was handed over to the nested scrolling parent
                boolean consumed = false;
                float y = event.getY();
                float deltaY = y - mPreTouchY;
                mProcessedDeltaY += Math.abs(deltaY);
                // Applies only early in a gesture: once vertical travel reaches the threshold,
                // horizontal movement no longer releases the parent.
                if (mProcessedDeltaY < horizontalMoveOutRange) {
                    float x = event.getX();
                    if (Math.abs(x - mTouchDownX) >= horizontalMoveOutRange) {
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // The previous Y is updated first. Each nested dispatch below subtracts how far
                // the view itself moved in its window, so the next delta is measured in the moved
                // coordinates.
                mPreTouchY = y;
                final int lastIndex = getLyricLastIndex();
                final boolean safeEdge = (mFlags & MASK_SAFE_EDGE) != 0;
                final int safeStartIndex = getLyricTouchScrollSafeStartRowIndex(safeEdge, 0);
                final int safeEndIndex = getLyricTouchScrollSafeEndRowIndex(lastIndex, safeEdge, 0);
                final float maxEdgeOffset = calculateTouchScrollExtraOffsetRange(safeEdge, deltaY);
                // A non-empty safe range means rows can be stepped; a range inverted by exactly
                // one row is the short CENTER case handled below.
                if (safeEndIndex >= safeStartIndex) {
                    // Rows step when the range spans more than one row and the finger moves toward
                    // rows still available: down while above the safe start, or up while below the
                    // safe end, with the edge allowance on the matching side.
                    if (safeEndIndex > safeStartIndex && ((deltaY > 0 && mUnderwayRowIndex > safeStartIndex && maxEdgeOffset >= 0) || (deltaY < 0 && mUnderwayRowIndex < safeEndIndex && maxEdgeOffset <= 0))) {
                        doInertialWhileTouchUp = true;
                        consumed = true;
                        mTouchScrollingOffsetY += deltaY;
                        // Whole rows are taken out of the offset. With mRowHeight 40 and an offset
                        // of 95, two rows are stepped back, the index drops by 2 and 15 px remain
                        // before the edge adjustments below.
                        if (mTouchScrollingOffsetY > mRowHeight) {
                            float newTouchOffsetY = mTouchScrollingOffsetY % mRowHeight;
                            int mMoveLine = (int) (mTouchScrollingOffsetY / mRowHeight);
                            mTouchScrollingOffsetY = newTouchOffsetY;
                            mUnderwayRowIndex -= mMoveLine;
                            if (mUnderwayRowIndex <= safeStartIndex) {
                                mUnderwayRowIndex = safeStartIndex;
                                // At the safe start, any offset past the top safe offset is
                                // clamped. The overshoot, negated and cast to int, goes to the
                                // nested parent as unconsumed, and the rest of the negated delta
                                // is reported as consumed.
                                if (mTouchScrollingOffsetY > mSafeEdgeModeTopOffsetY) {
                                    int extraTouchScrollingOffsetY = (int) -(mTouchScrollingOffsetY - mSafeEdgeModeTopOffsetY + 0.5F);
                                    mTouchScrollingOffsetY = mSafeEdgeModeTopOffsetY;
                                    mPreTouchY -= internalDispatchNestedScroll((int) (-deltaY - extraTouchScrollingOffsetY + 0.5f), extraTouchScrollingOffsetY);
                                    consumed = false;
                                }
                            }
                            calculatePreviewCount();
                            mTouchScrollingOffsetY += (maxEdgeOffset - getModeSafeOffsetY(safeEdge, 0)) % mRowHeight;
                        } else if (mTouchScrollingOffsetY < -mRowHeight) {
                            // Dragging up mirrors the case above: the negative offset wraps into a
                            // higher index, clamped at the safe end, and the overshoot past the
                            // bottom safe offset is passed to the parent.
                            float newTouchOffsetY = mTouchScrollingOffsetY % mRowHeight;
                            int mMoveLine = (int) (mTouchScrollingOffsetY / mRowHeight);
                            mTouchScrollingOffsetY = newTouchOffsetY;
                            mUnderwayRowIndex -= mMoveLine;
                            if (mUnderwayRowIndex >= safeEndIndex) {
                                mUnderwayRowIndex = safeEndIndex;
                                if (mTouchScrollingOffsetY < mSafeEdgeModeBottomOffsetY) {
                                    int extraTouchScrollingOffsetY = (int) -(mTouchScrollingOffsetY - mSafeEdgeModeBottomOffsetY + 0.5f);
                                    mTouchScrollingOffsetY = mSafeEdgeModeBottomOffsetY;
                                    mPreTouchY -= internalDispatchNestedScroll((int) (-deltaY - extraTouchScrollingOffsetY + 0.5f), extraTouchScrollingOffsetY);
                                    consumed = false;
                                }
                            }
                            calculatePreviewCount();
                        }
                        postInvalidate();
                    } else if (deltaY > 0 && mTouchScrollingOffsetY < maxEdgeOffset) {
                        // At an edge row the offset may still slide until maxEdgeOffset, without
                        // stepping rows and without a later fling.
                        doInertialWhileTouchUp = false;
                        consumed = true;
                        mTouchScrollingOffsetY += deltaY;
                        if (mTouchScrollingOffsetY > maxEdgeOffset) {
                            int extraTouchScrollingOffsetY = (int) -(mTouchScrollingOffsetY - maxEdgeOffset + 0.5f);
                            mTouchScrollingOffsetY = maxEdgeOffset;
                            mPreTouchY -= internalDispatchNestedScroll((int) (-deltaY - extraTouchScrollingOffsetY + 0.5f), extraTouchScrollingOffsetY);
                            consumed = false;
                        }
                        postInvalidate();
                    } else if (deltaY < 0 && mTouchScrollingOffsetY > maxEdgeOffset) {
                        doInertialWhileTouchUp = false;
                        consumed = true;
                        mTouchScrollingOffsetY += deltaY;
                        if (mTouchScrollingOffsetY < maxEdgeOffset) {
                            int extraTouchScrollingOffsetY = (int) -(mTouchScrollingOffsetY - maxEdgeOffset + 0.5f);
                            mTouchScrollingOffsetY = maxEdgeOffset;
                            mPreTouchY -= internalDispatchNestedScroll((int) (-deltaY - extraTouchScrollingOffsetY + 0.5f), extraTouchScrollingOffsetY);
                            consumed = false;
                        }
                        postInvalidate();
                    } else {
                        // Nothing is left to move, so the whole negated delta goes to the parent
                        // as unconsumed scroll.
                        doInertialWhileTouchUp = false;
                        mPreTouchY -= internalDispatchNestedScroll(0, (int) -(deltaY + 0.5f));
                    }
                    // Velocity samples are added only while the range is valid, and ACTION_UP uses
                    // them only when doInertialWhileTouchUp is set.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                } else if (safeEndIndex == safeStartIndex - 1 && mUnderwayRowGravity == CENTER) {
                    // Short CENTER lyric whose safe range is inverted by one row: the rows do not
                    // step, and the offset may move only between endEdge and 0.
                    doInertialWhileTouchUp = false;
                    // The two mTextLineOffset terms cancel, leaving the top of the content box
                    // plus half a text box.
                    final float firstRowCenterLineY = mLTRB[1] + mTextHeight / 2f + mTextLineOffset - mTextLineOffset;
                    final float lastRowCenterLineY = firstRowCenterLineY + mTextHeight / 2f + (mDrawRowCount - 1) * mRowHeight;
                    // startEdge is the space left below the drawRowCount-th row when rows are
                    // stacked from the top; when that space is positive, endEdge lies one row
                    // height higher.
                    float startEdge = mLTRB[3] - lastRowCenterLineY;
                    float endEdge = startEdge > 0f ? startEdge - mRowHeight : startEdge;
                    if (deltaY > 0 && mTouchScrollingOffsetY < 0f) {
                        consumed = true;
                        mTouchScrollingOffsetY += deltaY;
                        if (mTouchScrollingOffsetY > 0f) {
                            int extraTouchScrollingOffsetY = (int) -(mTouchScrollingOffsetY - 0f + 0.5f);
                            mTouchScrollingOffsetY = 0f;
                            mPreTouchY -= internalDispatchNestedScroll((int) (-deltaY - extraTouchScrollingOffsetY + 0.5f), extraTouchScrollingOffsetY);
                            consumed = false;
                        }
                        postInvalidate();
                    } else if (deltaY < 0 && mTouchScrollingOffsetY > endEdge) {
                        consumed = true;
                        mTouchScrollingOffsetY += deltaY;
                        if (mTouchScrollingOffsetY < endEdge) {
                            int extraTouchScrollingOffsetY = (int) -(mTouchScrollingOffsetY - endEdge + 0.5f);
                            mTouchScrollingOffsetY = endEdge;
                            mPreTouchY -= internalDispatchNestedScroll((int) (-deltaY - extraTouchScrollingOffsetY + 0.5f), extraTouchScrollingOffsetY);
                            consumed = false;
                        }
                        postInvalidate();
                    } else {
                        doInertialWhileTouchUp = false;
                        mPreTouchY -= internalDispatchNestedScroll(0, (int) -(deltaY + 0.5f));
                    }
                } else {
                    // For other ranges every movement goes to the parent.
                    doInertialWhileTouchUp = false;
                    mPreTouchY -= internalDispatchNestedScroll(0, (int) -(deltaY + 0.5f));
                }
                return consumed;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A release within 10 px of the down point and before the long-press timeout is
                // passed to View, so it can count as a click.
                float deltaY = Math.abs(mTouchDownY - event.getY());
                if (deltaY < 10f && (System.currentTimeMillis() - mTouchDownTime) < ViewConfiguration.getLongPressTimeout()) {
                    super.onTouchEvent(event);
                }
                if (doInertialWhileTouchUp && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                    // Velocity is in pixels per second and capped at the system maximum; only
                    // speeds above the system minimum start a fling.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    float velocityY = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinimumFlingVelocity) {
                        final int lastIndex = getLyricLastIndex();
                        final boolean safeEdge = (mFlags & MASK_SAFE_EDGE) != 0;
                        final int safeStartIndex = getLyricTouchScrollSafeStartRowIndex(safeEdge, 0);
                        final int safeEndIndex = getLyricTouchScrollSafeEndRowIndex(lastIndex, safeEdge, 0);
                        if (safeEndIndex >= safeStartIndex) {
                            inertialScrollLyric(velocityY, safeStartIndex, safeEndIndex, safeEdge);
                        }
                    }
                    mVelocityTracker.clear();
                }
                // Clearing FLAG_TOUCHING lets chord progress move rows again; the touch offset
                // stays until the next calculateScrollLyric folds it in.
                mFlags &= ~FLAG_TOUCHING;
                internalStopNestedScroll();
                final ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Sets defaults, overrides them from styled attributes, configures mTextPaint and computes row
     * metrics. calculateRanges first runs in onSizeChanged, once mLTRB holds the real content box.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        mMaximumFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        mMinimumFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        mTextColor = 0xff444444;
        mTextSize = 20;
        mLinePadding = 0;
        mUnderwayRowGravity = CENTER;
        mMaxRowCount = 5;
        mTextBold = false;

        mScrollDuration = 500;// 默认值
        mInertialScrollVelocityOffset = 5;
        mInertialScrollFactor = 0.2f;

        mChordWidth = 10;
        mChordHeight = 4;
        mChordPadding = 5;
        mOtherChordAlpha = MAX_ALPHA;

        scrollOffsetRowCount = 0;

        horizontalMoveOutRange = 100;

        boolean enableNestedScroll = false;

        // Attributes are read by position in the styleable array, and each falls back to the
        // default set above.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MusicInstrumentAccompaniedLyricView);
        if (ta != null) {
            mTextSize = ta.getDimensionPixelSize(15, mTextSize);
            mChordWidth = ta.getDimensionPixelSize(2, mChordWidth);
            mChordHeight = ta.getDimensionPixelSize(0, mChordHeight);
            mChordPadding = ta.getDimensionPixelSize(1, mChordPadding);
            mTextColor = ta.getColor(14, mTextColor);
            mLinePadding = ta.getDimensionPixelSize(5, mLinePadding);
            mUnderwayRowGravity = ta.getInteger(16, mUnderwayRowGravity);
            mMaxRowCount = ta.getInteger(6, mMaxRowCount);
            mTextBold = ta.getBoolean(13, mTextBold);
            // The fallback here is the literal 500, equal to the default above.
            mScrollDuration = ta.getInteger(11, 500);

            scrollOffsetRowCount = ta.getInteger(12, scrollOffsetRowCount);

            // The fraction attribute becomes an alpha clamped to 0-255; the fallback 0.1 gives
            // (int)(25.5 + 0.5) = 26.
            mOtherChordAlpha = Math.max(0, Math.min((int) (ta.getFloat(8, 0.1f) * MAX_ALPHA + 0.5f), MAX_ALPHA));
            if (ta.getBoolean(10, false)) {
                mFlags |= FLAG_SAFE_EDGE;
            }
            if (ta.getBoolean(9, false)) {
                mFlags |= FLAG_OVER_DRAW;
            }
            if (ta.getBoolean(3, false)) {
                mFlags |= FLAG_CONTENT_FORCE_CENTER;
            }

            enableNestedScroll = ta.getBoolean(7, false);

            horizontalMoveOutRange = ta.getDimensionPixelSize(4, 100);

            ta.recycle();
        }

        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        // Center alignment is required: drawRow and findCurrentChordIndicatorPosition treat the x
        // they pass as the row's middle and subtract half the measured width to get its left edge.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(mTextBold);

        // Without the attribute no helper exists, and every nested scroll call is skipped.
        if (enableNestedScroll) {
            mNestedChildHelper = new NestedScrollingChildHelper(this);
            mNestedChildHelper.setNestedScrollingEnabled(true);
        } else {
            mNestedChildHelper = null;
        }


        // Must follow setTextSize, since it reads the paint's metrics.
        calculateTextParams();
    }


    /**
     * Applies pixel sizes together and rebuilds the row metrics. The ranges are not rebuilt here;
     * they follow when a new size reaches onSizeChanged.
     */
    private void initSizeConfiguration(SizeConfiguration sizeConfiguration) {
        mTextSize = sizeConfiguration.mTextSize;
        mChordWidth = sizeConfiguration.mChordWidth;
        mChordHeight = sizeConfiguration.mChordHeight;
        mChordPadding = sizeConfiguration.mChordPadding;
        mLinePadding = sizeConfiguration.mLinePadding;

        mTextPaint.setTextSize(mTextSize);
        calculateTextParams();

        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Only wrap-content sizing depends on text size, so a new layout is requested only
            // then.
            if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                requestLayout();
            }
        }
    }

    /**
     * Draws the underway row at its computed baseline, then up to the preview count of rows above
     * and below it, each one row height further out, stopping at the lyric's ends.
     */
    private void drawLyrics(Canvas canvas) {
        // The catch below ignores any exception, so a failure in a row ends this frame's row
        // drawing without an error.
        try {
            final List<MusicInstrumentAccompaniedLyricRowEntity> mRows = mLyric == null ? null : mLyric.mRows;
            MusicInstrumentAccompaniedLyricRowEntity rowEntity = null;
            if (mRows != null && mUnderwayRowIndex < mRows.size()) {
                rowEntity = mLyric.mRows.get(mUnderwayRowIndex);
            }
            if (rowEntity == null) {
                return;
            }
            // An empty underway row suppresses every row this frame, preview rows included.
            if (TextUtils.isEmpty(rowEntity.getContent())) {
                return;
            }
            float underwayLineY = calculateUnderwayRowDrawY((mFlags & MASK_SAFE_EDGE) == MASK_SAFE_EDGE, 0);
            final TextPaint textPaint = mTextPaint;
            final Paint chordPaint = mChordPaint;
            drawRow(canvas, rowEntity, mTextDrawX, underwayLineY, textPaint, chordPaint);
            // The preview counts include the animation extras, so rows scrolling out stay drawn
            // until the animation ends.
            int abovePreviewCount = mAbovePreviewCount + mScrollingAbovePreviewCount;
            if (abovePreviewCount > 0) {
                int k = mUnderwayRowIndex - 1;
                int offset = 1;
                while (k >= 0 && offset <= abovePreviewCount) {
                    drawRow(canvas, mRows.get(k), mTextDrawX, underwayLineY - mRowHeight * offset, textPaint, chordPaint);
                    k--;
                    offset++;
                }
            }
            int belowPreviewCount = mBelowPreviewCount + mScrollingBelowPreviewCount;
            if (belowPreviewCount > 0) {
                int k = mUnderwayRowIndex + 1;
                int offset = 1;
                while (k < mRows.size() && offset <= belowPreviewCount) {
                    drawRow(canvas, mRows.get(k), mTextDrawX, underwayLineY + mRowHeight * offset, textPaint, chordPaint);
                    k++;
                    offset++;
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Draws the row's text centered at startX, then walks its words left to right, adding up
     * measured widths, to place each word's chord marker and extra chord markers above that word.
     */
    private void drawRow(Canvas canvas, MusicInstrumentAccompaniedLyricRowEntity row, float startX, float y, Paint textPaint, Paint chordPaint) {
        final String content = row.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        canvas.drawText(content, startX, y, textPaint);
        float realStartX = startX - textPaint.measureText(content) / 2f;
        final List<MusicInstrumentAccompaniedLyricWordEntity> words = row.getWords();
        for (int k = 0; k < words.size(); k++) {
            final MusicInstrumentAccompaniedLyricWordEntity mWord = words.get(k);
            final float mWordWidth = textPaint.measureText(mWord.getContent());
            final MusicInstrumentAccompaniedLyricChordEntity mChord = mWord.getChord();
            if (mChord != null && mChord.mChord != null) {//当前 word 存在着扒谱
                if (mChord.isAlignStart) {//和汉字起点对齐
                    // Start-aligned markers begin offsetPercent of the way into the word: a width
                    // of 40 and 0.25 put the left edge 10 px in.
                    float left = realStartX + mWordWidth * mChord.offsetPercent;
                    mChordRectF.set(left, y + mChordTopDrawOffsetY, left + mChordWidth, y + mChordTopDrawOffsetY + mChordHeight);
                } else {//和汉字中点对齐
                    // Otherwise a marker of width mChordWidth is centered on the word's middle.
                    mChordRectF.set(realStartX + mWordWidth / 2f - mHalfChordWidth, y + mChordTopDrawOffsetY, realStartX + mWordWidth / 2f + mHalfChordWidth, y + mChordTopDrawOffsetY + mChordHeight);
                }
                // The current chord gets full alpha and the others get mOtherChordAlpha, replacing
                // the chord color's own alpha.
                chordPaint.setColor(maskAlpha(mChord == mCurrentChord ? MAX_ALPHA : mOtherChordAlpha, mChord.mChord.getColor()));
                canvas.drawRoundRect(mChordRectF, mChordRadius, mChordRadius, chordPaint);
            }
            // Extra chords on the same word are placed and colored by the same rules; entries
            // without a chord are skipped.
            final ArrayList<MusicInstrumentAccompaniedLyricChordEntity> mExtraChords = mWord.getExtraChords();
            if (mExtraChords != null && mExtraChords.size() > 0) {
                for (int i = 0; i < mExtraChords.size(); i++) {
                    final MusicInstrumentAccompaniedLyricChordEntity mExtraChord = mExtraChords.get(i);
                    if (mExtraChord == null || mExtraChord.mChord == null) {
                        continue;
                    }
                    if (mExtraChord.isAlignStart) {//和汉字起点对齐
                        float left = realStartX + mWordWidth * mExtraChord.offsetPercent;
                        mChordRectF.set(left, y + mChordTopDrawOffsetY, left + mChordWidth, y + mChordTopDrawOffsetY + mChordHeight);
                    } else {//和汉字中点对齐
                        mChordRectF.set(realStartX + mWordWidth / 2f - mHalfChordWidth, y + mChordTopDrawOffsetY, realStartX + mWordWidth / 2f + mHalfChordWidth, y + mChordTopDrawOffsetY + mChordHeight);
                    }
                    chordPaint.setColor(maskAlpha(mExtraChord == mCurrentChord ? MAX_ALPHA : mOtherChordAlpha, mExtraChord.mChord.getColor()));
                    canvas.drawRoundRect(mChordRectF, mChordRadius, mChordRadius, chordPaint);
                }
            }
            realStartX += mWordWidth;
        }
    }

    /**
     * Sums the baseline, the animation offsets, the touch offset and the safe-edge shift; callers
     * here always pass skipRowCount 0.
     */
    private float calculateUnderwayRowDrawY(boolean safeEdge, int skipRowCount) {
        return mTextDrawY + mTextDrawYScrollOffset + mScrollingOffsetY + mTouchScrollingOffsetY + getModeSafeOffsetY(safeEdge, skipRowCount);
    }

    /**
     * Example: font top -30 and bottom 8 with mLinePadding 6 give text height 38 and row height
     * 44. mChordPadding 5 and mChordHeight 4 put marker tops 39 px above the baseline, and a
     * corner radius of half the height rounds the ends.
     */
    private void calculateTextParams() {
        mTextPaint.getFontMetrics(mFontMetrics);
        mTextHeight = mFontMetrics.bottom - mFontMetrics.top;
        mRowHeight = mTextHeight + mLinePadding;
        mChordTopDrawOffsetY = mFontMetrics.top - mChordPadding - mChordHeight;
        mChordRadius = mChordHeight / 2f;
        mHalfChordWidth = mChordWidth / 2f;
    }

    /**
     * Recomputes preview counts after a touch or fling stepped rows. CENTER keeps up to half of
     * drawRowCount above, BOTTOM up to drawRowCount - 1 above, and TOP up to drawRowCount - 1
     * below, each limited by the rows available before or after the index.
     * offsetPreviewCountWithOverDrawMode then widens both sides.
     */
    private void calculatePreviewCount() {
        switch (mUnderwayRowGravity) {
            case TOP: {
                mBelowPreviewCount = Math.min(getLyricLastIndex() - mUnderwayRowIndex, mDrawRowCount - 1);
                mAbovePreviewCount = mDrawRowCount - mBelowPreviewCount;
            }
            break;
            case CENTER: {
                // Example: 5 drawn rows at index 1 give 1 row above and 4 below.
                mAbovePreviewCount = Math.min(mUnderwayRowIndex, mDrawRowCount >> 1);
                mBelowPreviewCount = mDrawRowCount - mAbovePreviewCount;
            }
            break;
            case BOTTOM: {
                mAbovePreviewCount = Math.min(mUnderwayRowIndex, mDrawRowCount - 1);
                mBelowPreviewCount = mDrawRowCount - mAbovePreviewCount;
            }
            break;
            default: {
                mAbovePreviewCount = Math.min(mUnderwayRowIndex, mDrawRowCount >> 1);
                mBelowPreviewCount = mDrawRowCount - mAbovePreviewCount;
            }
            break;
        }
        offsetPreviewCountWithOverDrawMode();
    }

    /**
     * Limit for mTouchScrollingOffsetY when no row can step in safe-edge mode. It is 0 without
     * movement or outside safe-edge mode; otherwise gravity, direction and whether the underway
     * row currently has a safe-edge shift select a safe-edge offset or a remainder within one row
     * height.
     */
    private float calculateTouchScrollExtraOffsetRange(boolean safeEdge, float deltaY) {
        if (deltaY == 0) return 0;
        if (!safeEdge) return 0;
        switch (mUnderwayRowGravity) {
            case BOTTOM: {
                if (deltaY > 0) {
                    return getModeSafeOffsetY(true, 0) == 0 ? mSafeEdgeModeTopOffsetY : 0;
                } else {
                    float offset = getModeSafeOffsetY(true, 0);
                    return offset == 0 ? 0 : mRowHeight - offset % mRowHeight;
                }
            }
            case TOP: {
                if (deltaY > 0) {
                    float offset = getModeSafeOffsetY(true, 0);
                    return offset == 0 ? 0 : mRowHeight - offset % mRowHeight;
                } else {
                    return getModeSafeOffsetY(true, 0) == 0 ? mSafeEdgeModeBottomOffsetY : 0;
                }
            }
            case CENTER:
            default: {
                return deltaY > 0 ? (getModeSafeOffsetY(true, 0) == 0 ? mSafeEdgeModeTopOffsetY : 0) : (getModeSafeOffsetY(true, 0) == 0 ? mSafeEdgeModeBottomOffsetY : 0);
            }
        }
    }

    /**
     * Places rows in the content box: the horizontal center, how many rows fit, the baseline for
     * the gravity and, for safe-edge mode, how many rows sit in the top and bottom edge areas plus
     * the leftover pixel offsets there. Requires calculateTextParams to have run and mLTRB to be
     * filled.
     */
    private void calculateRanges() {
        mTextDrawX = mLTRB[0] + (mLTRB[2] - mLTRB[0]) / 2f;

        // n rows need n text boxes and n - 1 paddings, hence the added padding. Height 170, text
        // 40 and padding 5 give 175 / 45 = 3.89, so 3 full rows are drawn and 4 count as
        // available.
        float mDrawRows = (mLTRB[3] - mLTRB[1] + mLinePadding) / mRowHeight;
        mAvailableRowCount = (int) mDrawRows;
        mDrawRowCount = mMaxRowCount > 0 ? (mMaxRowCount < mAvailableRowCount ? mMaxRowCount : mAvailableRowCount) : mAvailableRowCount;
        mAvailableRowCount = (int) Math.ceil(mDrawRows);

        // Example: ascent -28 and descent 8 give 10, putting the baseline 10 px below the box
        // middle.
        mTextLineOffset = (-mFontMetrics.ascent - mFontMetrics.descent) / 2;
        mCenterTextDrawY = mLTRB[1] + (mLTRB[3] - mLTRB[1]) / 2f + mTextLineOffset;

        mSafeEdgeModeBottomOffsetY = 0f;
        mSafeEdgeModeTopOffsetY = 0f;
        mSafeEdgeModeBottomAreaRowCount = 0;
        mSafeEdgeModeTopAreaRowCount = 0;
        switch (mUnderwayRowGravity) {
            case TOP: {
                // Force-center with a lyric that fits moves the first row's baseline up so the
                // block is centered. 4 rows give 1.5 rows above center (rows at -1.5, -0.5, 0.5
                // and 1.5), 3 rows give 1, and an empty lyric is clamped to 0.
                if (mLyric != null && mLyric.getRowCount() <= mDrawRowCount && (mFlags & FLAG_CONTENT_FORCE_CENTER) != 0) {
                    int linesCount = mLyric.getRowCount();
                    float lineOffset = (linesCount >> 1) - (linesCount % 2 != 0 ? 0 : 0.5f);
                    lineOffset = lineOffset < 0 ? 0 : lineOffset;
                    mTextDrawY = mCenterTextDrawY - lineOffset * mRowHeight;
                } else {
                    // Otherwise the first row's text box touches the content top.
                    mTextDrawY = mLTRB[1] + mTextHeight / 2f + mTextLineOffset;
                }
                // With TOP, the rows below the underway slot form the bottom area, and the offset
                // is the space left under its last row. Positive space adds one more, partly
                // visible row and reduces the offset by one row.
                mSafeEdgeModeBottomAreaRowCount = mDrawRowCount - 1;
                float bottomLeastY = (mTextDrawY - mTextLineOffset + mTextHeight / 2f) + mSafeEdgeModeBottomAreaRowCount * mRowHeight;
                mSafeEdgeModeBottomOffsetY = mLTRB[3] - bottomLeastY;
                if (mSafeEdgeModeBottomOffsetY > 0) {
                    mSafeEdgeModeBottomAreaRowCount++;
                    mSafeEdgeModeBottomOffsetY -= mRowHeight;
                }
            }
            break;
            case CENTER: {
                // An even count drops one row so the middle slot has equal rows above and below.
                if (mDrawRowCount > 0 && mDrawRowCount % 2 == 0) {
                    mDrawRowCount--;
                }
                mTextDrawY = mCenterTextDrawY;
                mSafeEdgeModeTopAreaRowCount = mDrawRowCount >> 1;
                mSafeEdgeModeBottomAreaRowCount = mSafeEdgeModeTopAreaRowCount;
                // Example: height 200, row 40 and 5 rows give 2 rows per area and top and bottom
                // offsets of 0. A height of 220 leaves 10 px on each side, so each area grows to 3
                // rows with offsets 30 and -30.
                float topLeastY = (mCenterTextDrawY - mTextLineOffset - mTextHeight / 2f) - mSafeEdgeModeTopAreaRowCount * mRowHeight;
                float bottomLeastY = (mCenterTextDrawY - mTextLineOffset + mTextHeight / 2f) + mSafeEdgeModeBottomAreaRowCount * mRowHeight;
                mSafeEdgeModeTopOffsetY = mLTRB[1] - topLeastY;
                mSafeEdgeModeBottomOffsetY = mLTRB[3] - bottomLeastY;
                if (mSafeEdgeModeTopOffsetY < 0) {
                    mSafeEdgeModeTopAreaRowCount++;
                    mSafeEdgeModeTopOffsetY += mRowHeight;
                }
                if (mSafeEdgeModeBottomOffsetY > 0) {
                    mSafeEdgeModeBottomAreaRowCount++;
                    mSafeEdgeModeBottomOffsetY -= mRowHeight;
                }
            }
            break;
            case BOTTOM: {
                if (mLyric != null && mLyric.getRowCount() <= mDrawRowCount && (mFlags & FLAG_CONTENT_FORCE_CENTER) != 0) {
                    int linesCount = mLyric.getRowCount();
                    float lineOffset = (linesCount >> 1) - (linesCount % 2 != 0 ? 0 : 0.5f);
                    lineOffset = lineOffset < 0 ? 0 : lineOffset;
                    mTextDrawY = mCenterTextDrawY - lineOffset * mRowHeight;
                } else {
                    // Otherwise the first row's text box touches the content bottom.
                    mTextDrawY = mLTRB[3] - mTextHeight / 2f + mTextLineOffset;
                }
                // Mirror of TOP: the rows above the slot form the top area, and a partial row
                // above them raises the count and adds one row to the offset.
                mSafeEdgeModeTopAreaRowCount = mDrawRowCount - 1;
                float topLeastY = (mTextDrawY - mTextLineOffset - mTextHeight / 2f) - mSafeEdgeModeTopAreaRowCount * mRowHeight;
                mSafeEdgeModeTopOffsetY = mLTRB[1] - topLeastY;
                if (mSafeEdgeModeTopOffsetY < 0) {
                    mSafeEdgeModeTopAreaRowCount++;
                    mSafeEdgeModeTopOffsetY += mRowHeight;
                }
            }
            break;
        }
    }

    /**
     * Unless the row cap is already met, widens both sides by the partly visible rows plus one: 6
     * available and 5 drawn add 2 on each side.
     */
    private void offsetPreviewCountWithOverDrawMode() {
        if (mMaxRowCount > 0) {
            if (mAbovePreviewCount + mBelowPreviewCount + 1 >= mMaxRowCount) return;
        }
        int extraRowCount = mAvailableRowCount - mDrawRowCount + 1;
        mAbovePreviewCount += extraRowCount;
        mBelowPreviewCount += extraRowCount;
    }

    /**
     * Also -1 for a lyric with no rows; calculateScrollLyric and onTouchEvent stop on it.
     */
    private int getLyricLastIndex() {
        return mLyric != null ? mLyric.getRowCount() - 1 : -1;
    }

    /**
     * First index the underway row can take while drawn at the gravity slot; earlier rows lie in
     * the top area and get a safe-edge shift. It is 0 outside safe-edge mode, and TOP has no top
     * area.
     */
    private int getLyricTouchScrollSafeStartRowIndex(boolean safeEdge, int skipRowCount) {
        if (!safeEdge) return 0;
        switch (mUnderwayRowGravity) {
            case TOP:
                return -skipRowCount;
            default:
                return mSafeEdgeModeTopAreaRowCount - skipRowCount;
        }
    }

    /**
     * Last such index: the lyric's last row outside safe-edge mode or with BOTTOM, otherwise the
     * last row minus the bottom area. Example: CENTER with 10 rows and 2-row areas allows indices
     * 2 to 7.
     */
    private int getLyricTouchScrollSafeEndRowIndex(int lastIndex, boolean safeEdge, int skipRowCount) {
        if (!safeEdge) return lastIndex;
        switch (mUnderwayRowGravity) {
            case BOTTOM: {
                return lastIndex + skipRowCount;
            }
            default:
                return (lastIndex - mSafeEdgeModeBottomAreaRowCount) + skipRowCount;
        }
    }

    /**
     * Extra Y for the underway row in safe-edge mode when it lies in an edge area, so the first or
     * last rows stay against the content edge instead of the row moving to the gravity slot; 0
     * inside the safe range.
     */
    private float getModeSafeOffsetY(boolean safeEdge, int skipRowCount) {
        if (!safeEdge) return 0;
        int startIndex;
        switch (mUnderwayRowGravity) {
            case BOTTOM: {
                startIndex = getLyricTouchScrollSafeStartRowIndex(true, skipRowCount);
                if (mUnderwayRowIndex >= startIndex) return 0;
                int endIndex = getLyricTouchScrollSafeEndRowIndex(getLyricLastIndex(), true, skipRowCount);
                if (endIndex < startIndex) {
                    // Crossed start and end mean a short lyric, so the shift is measured from the
                    // end index instead.
                    return -mRowHeight * (endIndex - mUnderwayRowIndex);
                } else {
                    return -mRowHeight * (startIndex - mUnderwayRowIndex) + mSafeEdgeModeTopOffsetY;
                }
            }
            case CENTER: {
                startIndex = getLyricTouchScrollSafeStartRowIndex(true, skipRowCount);
                if (mUnderwayRowIndex < startIndex) {
                    // Example: a 2-row top area, offset 0, row 40 and index 0 give -80, so row 0
                    // is drawn two rows above center, in the top slot.
                    return -mRowHeight * (startIndex - mUnderwayRowIndex) + mSafeEdgeModeTopOffsetY;
                }
                int endIndex = getLyricTouchScrollSafeEndRowIndex(getLyricLastIndex(), true, skipRowCount);
                if (mUnderwayRowIndex <= endIndex) return 0;
                if (endIndex < startIndex) {
                    // One row short of a full range: the offset also accounts for the space left
                    // below the stacked rows, as in the touch case.
                    if (endIndex == startIndex - 1) {
                        final float firstRowCenterLineY = mLTRB[1] + mTextHeight / 2f + mTextLineOffset - mTextLineOffset;
                        final float lastRowCenterLineY = firstRowCenterLineY + mTextHeight / 2f + (mDrawRowCount - 1) * mRowHeight;
                        float startEdge = mLTRB[3] - lastRowCenterLineY;
                        if (startEdge > mRowHeight) {
                            return mRowHeight * (mUnderwayRowIndex - startIndex) + mSafeEdgeModeTopOffsetY;
                        }
                        float endEdge = startEdge > 0 ? startEdge - mRowHeight : startEdge;
                        return mRowHeight * (mUnderwayRowIndex - startIndex) + endEdge + mSafeEdgeModeTopOffsetY;
                    }
                    return mRowHeight * (mUnderwayRowIndex - startIndex) + mSafeEdgeModeTopOffsetY;
                } else {
                    return mRowHeight * (mUnderwayRowIndex - endIndex) + mSafeEdgeModeBottomOffsetY;
                }
            }
            case TOP: {
                int endIndex = getLyricTouchScrollSafeEndRowIndex(getLyricLastIndex(), true, skipRowCount);
                if (mUnderwayRowIndex <= endIndex) return 0;
                startIndex = getLyricTouchScrollSafeStartRowIndex(true, skipRowCount);
                if (endIndex < startIndex) {
                    // Short lyric: the shift is measured from the start index, which is 0 for TOP.
                    return mRowHeight * (mUnderwayRowIndex - startIndex);
                } else {
                    // Example with TOP, 10 rows, a 4-row bottom area and offset 0: the end index
                    // is 5, and index 8 is pushed down 3 rows so row 9 lands in the last slot.
                    return mRowHeight * (mUnderwayRowIndex - endIndex) + mSafeEdgeModeBottomOffsetY;
                }
            }
            default:
                return 0;
        }
    }

    /**
     * Moves the underway row to a target row when no finger is down. It adds the default row
     * offset and clamps, takes over the current touch offset, sets preview counts for the gravity,
     * corrects the distance for safe-edge shifts and then scrolls. mUnderwayRowIndex changes last
     * because every branch compares the old and new indices.
     */
    private void calculateScrollLyric(int underwayRowIndex, boolean needAnimate) {
        if ((mFlags & FLAG_TOUCHING) != 0) return;
        final boolean overDraw = (mFlags & FLAG_OVER_DRAW) == FLAG_OVER_DRAW;
        final int lastIndex = getLyricLastIndex();
        if (lastIndex < 0) return;
        underwayRowIndex = underwayRowIndex + scrollOffsetRowCount;
        if (underwayRowIndex < 0) {
            underwayRowIndex = 0;
        } else if (underwayRowIndex > lastIndex) {
            underwayRowIndex = lastIndex;
        }
        boolean safeEdge = (mFlags & MASK_SAFE_EDGE) == MASK_SAFE_EDGE;
        int safeStartIndex = 0;
        int safeEndIndex = lastIndex;
        float lastOffset = 0f;
        // The touch offset becomes part of the scroll distance, so a dragged view animates back
        // from where the finger left it.
        lastOffset += mTouchScrollingOffsetY;
        mTouchScrollingOffsetY = 0f;
        if (safeEdge) {
            safeStartIndex = getLyricTouchScrollSafeStartRowIndex(true, 0);
            safeEndIndex = getLyricTouchScrollSafeEndRowIndex(lastIndex, true, 0);
        }
        // Positive when the target lies further down the lyric.
        int skipRows = underwayRowIndex - mUnderwayRowIndex;
        // rows to scroll when the target row lies inside a safe edge area
        int edgeSkipRows = 0;
        switch (mUnderwayRowGravity) {
            case CENTER: {
                int mCenterImplRowCount = mDrawRowCount >> 1;
                if (!safeEdge) {
                    mBelowPreviewCount = mCenterImplRowCount;
                    mAbovePreviewCount = mCenterImplRowCount;

                    scrollLyric(skipRows, lastOffset, needAnimate);
                } else {
                    // The two underwant flags test the current row and the two may flags test the
                    // target. ToTopSafe means past the safe end, and ToBottomSafe means before the
                    // safe start.
                    boolean underwantMoveToTopSafe = mUnderwayRowIndex > safeEndIndex;
                    boolean underwantMoveToBottomSafe = mUnderwayRowIndex < safeStartIndex;
                    boolean mayMoveToTopSafe = underwayRowIndex > safeEndIndex;
                    boolean mayMoveToBottomSafe = underwayRowIndex < safeStartIndex;
                    if (!mayMoveToTopSafe && !mayMoveToBottomSafe) {
                        mBelowPreviewCount = mCenterImplRowCount;
                        mAbovePreviewCount = mCenterImplRowCount;
                        // Coming out of an edge area, the current row was drawn with a safe-edge
                        // shift, so the distance removes that shift's rows and adds its pixel
                        // offset.
                        if (underwantMoveToBottomSafe) {
                            lastOffset += mSafeEdgeModeTopOffsetY;
                            skipRows -= (safeStartIndex - mUnderwayRowIndex);
                        }
                        if (underwantMoveToTopSafe) {
                            lastOffset += mSafeEdgeModeBottomOffsetY;
                            skipRows += (mUnderwayRowIndex - safeEndIndex);
                        }
                        scrollLyric(skipRows, lastOffset, needAnimate);
                    } else {
                        if (mayMoveToTopSafe && !mayMoveToBottomSafe) {
                            // Target in the bottom area: previews are counted back from the last
                            // row. edgeSkipRows scrolls only until the safe end reaches the slot
                            // and getModeSafeOffsetY does the rest; it stays 0 when the current
                            // row is already in that area.
                            mBelowPreviewCount = lastIndex - underwayRowIndex;
                            mAbovePreviewCount = mDrawRowCount - 1 - mBelowPreviewCount;
                            // Crossed start and end mean a short lyric: no rows scroll, and only
                            // the space-below correction applies when the current row was in the
                            // top area.
                            if (safeEndIndex < safeStartIndex) {
                                if (safeEndIndex == safeStartIndex - 1 && underwantMoveToBottomSafe) {
                                    final float firstRowCenterLineY = mLTRB[1] + mTextHeight / 2f + mTextLineOffset - mTextLineOffset;
                                    final float lastRowCenterLineY = firstRowCenterLineY + mTextHeight / 2f + (mDrawRowCount - 1) * mRowHeight;
                                    float startEdge = mLTRB[3] - lastRowCenterLineY;
                                    if (!(startEdge > mRowHeight)) {
                                        lastOffset -= startEdge > 0 ? startEdge - mRowHeight : startEdge;
                                    }
                                }
                            } else if (!underwantMoveToTopSafe) {
                                lastOffset -= mSafeEdgeModeBottomOffsetY;
                                edgeSkipRows = skipRows - (underwayRowIndex - safeEndIndex);
                                if (underwantMoveToBottomSafe) {
                                    lastOffset += mSafeEdgeModeTopOffsetY;
                                    edgeSkipRows -= (safeStartIndex - mUnderwayRowIndex);
                                }
                            }
                            scrollLyric(edgeSkipRows, lastOffset, needAnimate);
                        } else if (!mayMoveToTopSafe) {
                            // Target in the top area: mirror of the bottom case, with previews
                            // counted from the first row.
                            mAbovePreviewCount = underwayRowIndex;
                            mBelowPreviewCount = mDrawRowCount - 1 - underwayRowIndex;
                            if (!underwantMoveToBottomSafe) {
                                if (safeEndIndex < safeStartIndex) {
                                    if (safeEndIndex == safeStartIndex - 1 && underwantMoveToTopSafe) {
                                        final float firstRowCenterLineY = mLTRB[1] + mTextHeight / 2f + mTextLineOffset - mTextLineOffset;
                                        final float lastRowCenterLineY = firstRowCenterLineY + mTextHeight / 2f + (mDrawRowCount - 1) * mRowHeight;
                                        float startEdge = mLTRB[3] - lastRowCenterLineY;
                                        if (!(startEdge > mRowHeight)) {
                                            lastOffset += startEdge > 0 ? startEdge - mRowHeight : startEdge;
                                        }
                                    }
                                } else {
                                    lastOffset -= mSafeEdgeModeTopOffsetY;
                                    edgeSkipRows = skipRows + (safeStartIndex - underwayRowIndex);
                                    if (underwantMoveToTopSafe) {
                                        lastOffset += mSafeEdgeModeBottomOffsetY;
                                        edgeSkipRows += (mUnderwayRowIndex - safeEndIndex);
                                    }
                                }
                            }
                            scrollLyric(edgeSkipRows, lastOffset, needAnimate);
                        } else {
                            // Target in both areas at once: only the preview counts change and no
                            // scroll is issued.
                            mBelowPreviewCount = mCenterImplRowCount;
                            mAbovePreviewCount = mCenterImplRowCount;
                        }
                    }
                }
            }
            break;
            case TOP: {
                // Without safe edges, TOP keeps the underway row first and previews only below it.
                if (!safeEdge) {
                    mAbovePreviewCount = 0;
                    mBelowPreviewCount = mDrawRowCount - 1;
                    scrollLyric(skipRows, lastOffset, needAnimate);
                } else {
                    boolean underwantMoveToBottomSafe = mUnderwayRowIndex > safeEndIndex;
                    boolean mayMoveToBottomSafe = underwayRowIndex > safeEndIndex;
                    if (!mayMoveToBottomSafe) {
                        mAbovePreviewCount = 0;
                        mBelowPreviewCount = mDrawRowCount - 1;

                        if (underwantMoveToBottomSafe) {
                            lastOffset += mSafeEdgeModeBottomOffsetY;
                            skipRows += (mUnderwayRowIndex - safeEndIndex);
                        }
                        scrollLyric(skipRows, lastOffset, needAnimate);
                    } else {
                        // Target in TOP's bottom area: scroll only until the safe end reaches the
                        // top slot.
                        mBelowPreviewCount = lastIndex - underwayRowIndex;
                        mAbovePreviewCount = mDrawRowCount - 1 - mBelowPreviewCount;
                        if (!underwantMoveToBottomSafe) {
                            lastOffset -= mSafeEdgeModeBottomOffsetY;
                            edgeSkipRows = skipRows - (underwayRowIndex - safeEndIndex);
                        }
                        scrollLyric(edgeSkipRows, lastOffset, needAnimate);
                    }
                }
            }
            break;
            case BOTTOM: {
                if (!safeEdge) {
                    // Without safe edges, BOTTOM keeps the underway row last and previews only
                    // above it.
                    mAbovePreviewCount = mDrawRowCount - 1;
                    mBelowPreviewCount = 0;
                    scrollLyric(skipRows, lastOffset, needAnimate);
                } else {
                    boolean underwantMoveToTopSafe = mUnderwayRowIndex < safeStartIndex;
                    boolean mayMoveToTopSafe = underwayRowIndex < safeStartIndex;
                    if (!mayMoveToTopSafe) {
                        mAbovePreviewCount = mDrawRowCount - 1;
                        mBelowPreviewCount = 0;

                        if (underwantMoveToTopSafe) {
                            lastOffset += mSafeEdgeModeTopOffsetY;
                            skipRows -= (safeStartIndex - mUnderwayRowIndex);
                        }
                        scrollLyric(skipRows, lastOffset, needAnimate);
                    } else {
                        // Target in BOTTOM's top area: scroll only until the safe start reaches
                        // the bottom slot.
                        mAbovePreviewCount = underwayRowIndex;
                        mBelowPreviewCount = mDrawRowCount - 1 - underwayRowIndex;

                        if (!underwantMoveToTopSafe) {
                            lastOffset -= mSafeEdgeModeTopOffsetY;
                            edgeSkipRows = skipRows + (safeStartIndex - underwayRowIndex);
                        }
                        scrollLyric(edgeSkipRows, lastOffset, needAnimate);
                    }
                }
            }
            break;
        }
        // Over-draw mode adds the partly visible rows to both preview counts.
        if (overDraw) {
            offsetPreviewCountWithOverDrawMode();
        }
        mUnderwayRowIndex = underwayRowIndex;
    }

    /**
     * A zero move does nothing. Animator work runs on the main thread and is posted when this is
     * called from another thread.
     */
    private void scrollLyric(int skipRows, float offsetY, boolean needAnimate) {
        if (skipRows != 0 || offsetY != 0) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                scrollLyricAnimator(skipRows, offsetY, needAnimate);
            } else {
                post(() -> scrollLyricAnimator(skipRows, offsetY, needAnimate));
            }
        }
    }

    /**
     * Moves the baseline scroll offset by the whole distance at once and records the opposite as
     * the target. The animation carries mScrollingOffsetY from 0 to that target, so the rows
     * visually travel into place: 2 rows of 40 give +80 and -80, a net +40 halfway and 0 at the
     * end.
     */
    private void scrollLyricAnimator(final int skipRows, final float offsetY, boolean needAnimate) {
        stopInertialScrollLyric();
        mTextDrawYScrollOffset += skipRows * mRowHeight + offsetY;
        mTargetScrollOffsetY += -skipRows * mRowHeight - offsetY;
        if (needAnimate) {
            // Rows scrolling out toward the top stay drawn: a forward scroll of 2 rows draws 2
            // extra rows above, and a pixel-only move adds one row above for a positive offset or
            // below for a negative one.
            if (skipRows > 0) {
                mScrollingAbovePreviewCount += skipRows;
            } else if (skipRows < 0) {
                mScrollingBelowPreviewCount -= skipRows;
            } else {
                if (offsetY > 0) {
                    mScrollingAbovePreviewCount++;
                } else if (offsetY < 0) {
                    mScrollingBelowPreviewCount++;
                }
            }
            // A running animator is kept, and its update listener reads the new, accumulated
            // target, so a second scroll extends the first without restarting its clock.
            if (mScrollAnimator == null) {
                mScrollAnimator = ValueAnimator.ofFloat(0, 1f);
                mScrollAnimator.setDuration(mScrollDuration);
                mScrollAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At the end the accumulated target is folded into the baseline offset and
                        // the animation offsets are cleared.
                        animation.removeAllListeners();
                        mScrollingAbovePreviewCount = 0;
                        mScrollingBelowPreviewCount = 0;
                        mTextDrawYScrollOffset += mTargetScrollOffsetY;
                        mScrollingOffsetY = 0;
                        mTargetScrollOffsetY = 0;
                        mScrollAnimator = null;
                        postInvalidate();
                    }
                });
                mScrollAnimator.addUpdateListener(animation -> {
                    // The fraction times the current target reaches the target exactly when the
                    // animation completes.
                    mScrollingOffsetY = animation.getAnimatedFraction() * mTargetScrollOffsetY;
                    postInvalidate();
                });
                mScrollAnimator.start();
            }
        } else {
            // Without animation, a running animator is ended with its listeners removed and the
            // offsets are folded at once.
            if (mScrollAnimator != null) {
                mScrollAnimator.removeAllListeners();
                mScrollAnimator.end();
                mScrollAnimator = null;
            }
            mScrollingAbovePreviewCount = 0;
            mScrollingBelowPreviewCount = 0;
            mTextDrawYScrollOffset += mTargetScrollOffsetY;
            mScrollingOffsetY = 0;
            mTargetScrollOffsetY = 0;
            mScrollAnimator = null;
            postInvalidate();
        }
    }


    /**
     * Stops a scroll animation where it stands: the part not yet shown (scrolling minus target)
     * moves into mTouchScrollingOffsetY and the other offsets reset. The drawn position is kept
     * while mTextDrawYScrollOffset equals minus the target, which holds when scrolls start from a
     * zero offset.
     */
    private void stopScrollLyricAnimator() {
        if (mScrollAnimator != null) {
            mScrollAnimator.removeAllUpdateListeners();
            mScrollAnimator.removeAllListeners();
            mScrollAnimator.end();
            mScrollAnimator = null;
        }
        mTouchScrollingOffsetY += mScrollingOffsetY - mTargetScrollOffsetY;
        mTextDrawYScrollOffset = 0;
        mScrollingAbovePreviewCount = 0;
        mScrollingBelowPreviewCount = 0;
        mTargetScrollOffsetY = 0;
        mScrollingOffsetY = 0;
    }

    private void internalStartNestedScroll() {
        if (mNestedChildHelper != null) {
            mNestedChildHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        }
    }

    private void internalStopNestedScroll() {
        if (mNestedChildHelper != null) {
            mNestedChildHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
        }
    }

    /**
     * Offers the unconsumed part to the parent's pre-scroll first, moves what the parent took into
     * the consumed part, then reports both through dispatchNestedScroll. Returns the total window
     * shift from both calls, which callers subtract from mPreTouchY; returns 0 without nested
     * scrolling.
     */
    private int internalDispatchNestedScroll(int consumeY, int unconsumedY) {
        int offsetDy = 0;
        if (mNestedChildHelper != null) {
            mNestedChildHelper.dispatchNestedPreScroll(0, unconsumedY, mConsumedDxy, mScrollOffset, ViewCompat.TYPE_TOUCH);
            offsetDy = 0 + mScrollOffset[1];
            unconsumedY -= mConsumedDxy[1];
            consumeY += mConsumedDxy[1];
            mNestedChildHelper.dispatchNestedScroll(0, consumeY, 0, unconsumedY, mScrollOffset, ViewCompat.TYPE_TOUCH);
            offsetDy += mScrollOffset[1];
        }
        return offsetDy;
    }

    /**
     * A fling starts only on the main thread, with no scroll animation running and with nonzero
     * velocity and tuning factors.
     */
    private void inertialScrollLyric(final float velocityY, final int safeStartIndex, final int safeEndIndex, final boolean safeEdge) {
        if (velocityY == 0 || mScrollAnimator != null || mInertialScrollFactor == 0 || mInertialScrollVelocityOffset == 0 || Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }
        inertialScrollLyricAnimator(velocityY, safeStartIndex, safeEndIndex, safeEdge);
    }

    private void inertialScrollLyricAnimator(final float velocityY, final int safeStartIndex, final int safeEndIndex, final boolean safeEdge) {
        stopInertialScrollLyric();
        // Example: 3000 px/s with an offset of 5 lasts 600 ms and travels 3000 * 0.2 = 600 px.
        // Speeds that give 100 ms or less, here 500 px/s or less, start nothing.
        long animDuration = (long) Math.abs(velocityY / mInertialScrollVelocityOffset);
        if (animDuration <= 100) return;
        final int targetInertialScrollY = (int) (velocityY * mInertialScrollFactor);
        mInertialScrollAnimator = ValueAnimator.ofFloat(0F, 1F);
        mInertialScrollAnimator.setDuration(animDuration);
        mInertialScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if (animation == mInertialScrollAnimator) {
                    mInertialScrollAnimator = null;
                }
            }
        });
        mInertialScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Running total of distance already applied, so each frame adds roughly only the new
            // part of the decelerating curve.
            private int executedY;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float targetOffsetY = animation.getAnimatedFraction() * targetInertialScrollY;
                final float curSpread = targetOffsetY - executedY;
                executedY += curSpread;
                final float maxEdgeOffset = calculateTouchScrollExtraOffsetRange(safeEdge, curSpread);
                // Similar row stepping and clamping to a drag, but nothing goes to a nested
                // parent.
                if (safeEndIndex > safeStartIndex && ((curSpread > 0 && mUnderwayRowIndex > safeStartIndex) || (curSpread < 0 && mUnderwayRowIndex < safeEndIndex))) {
                    mTouchScrollingOffsetY += curSpread;
                    if (mTouchScrollingOffsetY > mRowHeight) {
                        int mMoveLine = (int) (mTouchScrollingOffsetY / mRowHeight);
                        mTouchScrollingOffsetY = mTouchScrollingOffsetY % mRowHeight;
                        mUnderwayRowIndex -= mMoveLine;
                        if (mUnderwayRowIndex <= safeStartIndex) {
                            mUnderwayRowIndex = safeStartIndex;
                            if (mTouchScrollingOffsetY > mSafeEdgeModeTopOffsetY) {
                                mTouchScrollingOffsetY = mSafeEdgeModeTopOffsetY;
                            }
                        }
                        calculatePreviewCount();
                    } else if (mTouchScrollingOffsetY < -mRowHeight) {
                        int mMoveLine = (int) (mTouchScrollingOffsetY / mRowHeight);
                        mTouchScrollingOffsetY = mTouchScrollingOffsetY % mRowHeight;
                        mUnderwayRowIndex -= mMoveLine;
                        if (mUnderwayRowIndex >= safeEndIndex) {
                            mUnderwayRowIndex = safeEndIndex;
                            if (mTouchScrollingOffsetY < mSafeEdgeModeBottomOffsetY) {
                                mTouchScrollingOffsetY = mSafeEdgeModeBottomOffsetY;
                            }
                        }
                        calculatePreviewCount();
                    }
                    postInvalidate();
                } else if (curSpread > 0 && mTouchScrollingOffsetY < maxEdgeOffset) {
                    mTouchScrollingOffsetY += curSpread;
                    if (mTouchScrollingOffsetY > maxEdgeOffset) {
                        mTouchScrollingOffsetY = maxEdgeOffset;
                    }
                    postInvalidate();
                } else if (curSpread < 0 && mTouchScrollingOffsetY > maxEdgeOffset) {
                    mTouchScrollingOffsetY += curSpread;
                    if (mTouchScrollingOffsetY < maxEdgeOffset) {
                        mTouchScrollingOffsetY = maxEdgeOffset;
                    }
                    postInvalidate();
                } else if (curSpread != 0) {
                    // Blocked in this direction with no room left, so the fling ends.
                    stopInertialScrollLyric();
                }
            }
        });
        // The interpolator shapes getAnimatedFraction, so the applied distance slows toward the
        // end.
        mInertialScrollAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mInertialScrollAnimator.start();
    }


    /**
     * Listeners are removed before end, so onAnimationEnd does not run for a stopped fling and the
     * field is cleared here instead.
     */
    private void stopInertialScrollLyric() {
        if (mInertialScrollAnimator != null) {
            mInertialScrollAnimator.removeAllUpdateListeners();
            mInertialScrollAnimator.removeAllListeners();
            mInertialScrollAnimator.end();
            mInertialScrollAnimator = null;
        }
    }


    /**
     * Replaces the color's alpha byte, with alpha expected in 0-255: alpha 26 with color
     * 0xFF3366CC gives 0x1A3366CC.
     */
    private int maskAlpha(int alpha, int color) {
        return alpha << 24 | (color & 0xffffff);
    }


    /**
     * index is the position of the chord now expected, and chord is null when none remain.
     * compareChords is true only from accompaniedChord and false from reset, setCurrentChordIndex
     * and clear.
     */
    public interface MusicInstrumentAccompaniedLyricViewListener {
        void onNextChordUpdated(int index, ChordEntity chord, boolean compareChords);
    }


    /**
     * Pixel sizes that updateSizeConfiguration applies together.
     */
    public static class SizeConfiguration {
        public int mTextSize;
        public int mChordWidth;
        public int mChordHeight;
        public int mChordPadding;
        public int mLinePadding;
    }

    /**
     * Fades the lyric out at the top and bottom over a given pixel height. onDraw opens a layer
     * that captures the rows, and onDrawOver masks it with a vertical alpha gradient and restores
     * it, so the two calls must pair on the same canvas.
     */
    public static class SimpleItemDecoration implements ItemDecoration {

        private final int mGradualHeight;
        private final Paint mPaint;
        private final Xfermode mXfermode;
        private LinearGradient mShader;
        private int mSavedLayerId;
        private int mHeight;

        public SimpleItemDecoration(int gradualHeight) {
            mGradualHeight = gradualHeight;
            mPaint = new Paint();
            mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        }

        @Override
        public void onDrawOver(Canvas canvas, MusicInstrumentAccompaniedLyricView parent) {
            // DST_IN keeps the layer's pixels scaled by the gradient's alpha, so only the opaque
            // middle stays fully visible.
            mPaint.setXfermode(mXfermode);
            canvas.drawRect(0, 0, parent.getWidth(), parent.getHeight(), mPaint);
            canvas.restoreToCount(mSavedLayerId);
        }

        @Override
        public void onDraw(Canvas canvas, MusicInstrumentAccompaniedLyricView parent) {
            // Rebuilds the gradient only when the height changes, and clears the xfermode left by
            // onDrawOver before the layer is saved.
            buildShader(parent.getHeight());
            mPaint.setXfermode(null);
            mSavedLayerId = canvas.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        }

        /**
         * Example: height 200 and fade height 40 give stops 0, 0.2, 0.8 and 1, which are
         * transparent at both ends and opaque between 40 and 160 px.
         */
        private void buildShader(int height) {
            if (mShader == null || height != mHeight) {
                mHeight = height;
                float offset = mGradualHeight * 1.0f / height;
                int[] mColors = new int[]{0x0, 0xff000000, 0xff000000, 0x00};
                float[] mColorStops = new float[]{0f, offset, 1 - offset, 1f};
                mShader = new LinearGradient(0, 0, 0, height, mColors, mColorStops, Shader.TileMode.CLAMP);
                mPaint.setShader(mShader);
            }
        }
    }

    /**
     * Hooks around the lyric drawing: onDraw runs before the rows inside onDraw, and onDrawOver
     * runs after all drawing in draw.
     */
    public interface ItemDecoration {
        void onDrawOver(Canvas canvas, MusicInstrumentAccompaniedLyricView parent);

        void onDraw(Canvas canvas, MusicInstrumentAccompaniedLyricView parent);
    }
}
