/*
 * Draws a strip of volume blocks, one per stored value, as rounded rectangles laid out from one
 * edge of the padded area, plus an optional baseline over the empty rest. Values arrive through
 * appendVolume or resetVolume, and calculateDrawHeight turns each into a pixel height; onLayout
 * recomputes the area and refreshes all those heights. mProgress is measured in units of
 * mVolumeInterval and clamped to mMax; it picks the newest index drawn, and onDraw walks back from
 * it toward index 0 until a block passes the edge. A DrawDecoration, if set, receives size changes
 * and draws before and after the blocks.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Arrays;

/**
 * 绘制音量值列表，支持以下特性：
 * 1、音量值
 * 2、提供解耦的绘制装饰器
 */
public class VolumeView extends View {

    // 标志, 是否从左至右填充值
    private final int FLAG_L_2_R = 0x01;
    // 标志, 值绘制完毕后, 是否填充空白区域
    private final int FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE = 0x02;

    /**
     * Values for mVolumeGravity, read as an int attribute; onDraw checks only CENTER and TOP and
     * draws every other value as BOTTOM, including the -1 used when the attribute is missing.
     */
    private final int BOTTOM = 0;
    private final int TOP = 1;
    private final int CENTER = 2;

    /**
     * Values for mChangeMode: NONE draws each stored height as is, SMOOTH blends a height with its
     * neighbour by the fractional index, and SCROLL shifts every block by that fraction of a slot.
     */
    private final int MODE_NONE = 0;
    private final int MODE_SMOOTH = 1;
    private final int MODE_SCROLL = 2;

    /**
     * 装饰器填充方式
     */
    public interface DrawDecoration {
        /**
         * View的尺寸发生变化
         *
         * @param w new width
         * @param h new height
         */
        void onSizeChanged(int w, int h);

        /**
         * 在音量值绘制前调用
         */
        void onDraw(Canvas canvas, VolumeView volumeView);

        /**
         * 在音量值绘制后调用
         */
        void onDrawOver(Canvas canvas, VolumeView volumeView);
    }

    //######################################################  object

    private final RectF mRectF = new RectF();
    /**
     * Fills the blocks; its color is set once from mVolumeColor in initAttributes.
     */
    private final Paint mVolumePaint = new Paint();
    /**
     * Draws the baseline with stroke width mBaselineWidth and the same color as the blocks.
     */
    private final Paint mBaseLinePaint = new Paint();

    //######################################################  fields

    // 音量值列表
    private float[] mVolumes;
    /**
     * Pixel height for the entry of mVolumes at the same index; the two arrays are grown or
     * replaced together, so indexes below mAvailableValueLength stay valid in both.
     */
    private int[] mVolumeDrawHeights;
    // 扩容倍数
    private float mCapacity;
    // 有效音量值数量
    private int mAvailableValueLength;
    // 可见区域宽度
    private int mAvailableWidth;
    // 可见区域高度
    private int mAvailableHeight;
    // 可见区域(横)开始坐标
    private float mStartX;
    // 可见区域(纵)开始坐标
    private float mStartY;
    // 可见区域(横)结束坐标
    private float mEndX;
    // 可见区域(纵)结束坐标
    private float mEndY;
    // 可见区域可绘制音量值最大数量
    private int mMaxCanDrawLength;
    // 音量刻度间隔
    private float mVolumeInterval;
    // 音量最大刻度
    private float mMax;
    // 当前刻度值
    private float mProgress;
    // 音量颜色
    private int mVolumeColor;
    // 音量最大高度百分比
    private float mMaxVolumeHeightPercent;
    // 每个音量值填充块间的间隔
    private int mVolumePadding;
    // 每个音量值填充块的宽度
    private int mVolumeWidth;
    // 每个音量值填充块实际大小(宽度(+填充间隔))
    private int mEachVolumeWithPaddingWidth;
    // 每个音量值填充块的圆角半径
    private int mVolumeCornerRadius;
    // 基线宽度
    private int mBaselineWidth;
    // 音量填充方向(0：从下至上，1：从上至下，2：从中间向两边扩散)
    private int mVolumeGravity;
    // 绘制变化方式(0：不渐变，1：渐变，2：滚动)
    private int mChangeMode;
    // 标志集合
    private int mFlags;
    // 装饰器
    private DrawDecoration mDrawDecoration;
    // 最后一个音量值到最后的偏移数量
    private float mFanciedVolumesCount;
    // 最后一个音量值到最后的偏移百分比
    private float mFanciedOffsetPercent;
    // 中心基线Y轴坐标
    private float mCenterY;
    // 音量填充块最小高度
    private int mMinVolumeHeight;
    // 布局时的view宽度
    private int mLaidOutWidth;
    // 布局时的view高度
    private int mLaidOutHeight;

    //######################################################  extrinsic

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth();
        int height = getSuggestedMinimumHeight();
        // With an AT_MOST or EXACTLY spec the view takes the full spec size; only an UNSPECIFIED
        // spec uses the suggested minimum.
        width = getDefaultSize(width, widthMeasureSpec);
        height = getDefaultSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Stores the laid-out size so setDrawDecoration can pass it to a decoration added later,
        // then recomputes the area, the slot count and all draw heights on every layout pass.
        calculateAvailableArea(mLaidOutWidth = right - left, mLaidOutHeight = bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mDrawDecoration != null) {
            // The decoration gets the full view size, not the padded area.
            mDrawDecoration.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawDecoration != null) {
            mDrawDecoration.onDraw(canvas, VolumeView.this);
        }

        // Moves the starting point ahead by the fancied slots: 10 slots at interval 2 add 20, so
        // progress 8 starts at index 13 instead of 3.
        final float drawCount = mFanciedVolumesCount == 0 ? mProgress : mProgress + mFanciedVolumesCount * mVolumeInterval;
        // Turns progress into a fractional index of the newest value: progress 5 at interval 1
        // gives 4.0, and progress 5.5 gives 4.5, split below into index 4 and fraction 0.5 in
        // offsetPxCount.
        float startIndex = (drawCount * 1f / mVolumeInterval) - 1, offsetPxCount;
        boolean drawL2R = (mFlags & FLAG_L_2_R) == FLAG_L_2_R;

        int preIndex = (int) startIndex;
        offsetPxCount = startIndex - preIndex;

        // Past the data, a view with no fancied offset pulls the index back to the last value;
        // with an offset the index stays past the end, so the loop leaves those leading slots
        // empty while still stepping curX.
        if (preIndex >= mAvailableValueLength) {
            if (mFanciedVolumesCount == 0) {
                preIndex = mAvailableValueLength - 1;
            }
        } else if (preIndex < 0) {
            preIndex = 0;
        }

        boolean smoothImpl = mChangeMode == MODE_SMOOTH;
        // Picks the neighbour that SMOOTH mode blends with: the next index when drawing left to
        // right, the previous one otherwise.
        int indexInterval = drawL2R ? 1 : -1;
        float preWidth, curX, paddingWidthInterval;
        // curX is the right edge of the current block. Left to right, the first block sits flush
        // with mStartX and the walk steps right; otherwise the first block ends at mEndX and the
        // walk steps left. In SCROLL mode the start moves by the fraction of a slot, e.g. fraction
        // 0.5 with 4 px slots moves it 2 px.
        if (drawL2R) {
            curX = mStartX + mVolumeWidth;
            paddingWidthInterval = mEachVolumeWithPaddingWidth;
            if (mChangeMode == MODE_SCROLL) {
                curX += offsetPxCount * mEachVolumeWithPaddingWidth;
            }
        } else {
            curX = mEndX;
            paddingWidthInterval = -mEachVolumeWithPaddingWidth;
            if (mChangeMode == MODE_SCROLL) {
                curX -= offsetPxCount * mEachVolumeWithPaddingWidth;
            }
        }
        if (mVolumeGravity == CENTER) {
            float preDrawHalfHeight;
            // Walks from the newest index down to 0 and draws only indexes inside the data; each
            // pass draws at curX and then moves curX by one slot.
            for (; preIndex >= 0; preIndex -= 1) {

                if (preIndex < mAvailableValueLength) {
                    if (smoothImpl) {
                        int nextIndex = preIndex + indexInterval;
                        // Smooth blending needs a neighbour. When the neighbour is outside the
                        // values, or the fractional index is at or past the end, only this value's
                        // share is drawn.
                        if (nextIndex < 0 || nextIndex >= mAvailableValueLength || (preIndex + offsetPxCount >= mAvailableValueLength)) {
                            preWidth = (int) (mVolumeDrawHeights[preIndex] * offsetPxCount);
                        } else {
                            // Example: fraction 0.25, this height 40 and neighbour 80 give 40*0.25
                            // + 80*0.75 = 70, truncated to an int.
                            preWidth = (int) (mVolumeDrawHeights[preIndex] * offsetPxCount + mVolumeDrawHeights[nextIndex] * (1 - offsetPxCount));
                        }
                    } else {
                        preWidth = mVolumeDrawHeights[preIndex];
                    }

                    // The block is centred on mCenterY, with half its height above and half below.
                    preDrawHalfHeight = preWidth / 2;

                    mRectF.set(curX - mVolumeWidth, mCenterY - preDrawHalfHeight, curX, mCenterY + preDrawHalfHeight);
                    canvas.drawRoundRect(mRectF, mVolumeCornerRadius, mVolumeCornerRadius, mVolumePaint);
                }

                // The bound check runs after drawing, so the loop stops only after it has drawn a
                // block whose right edge lies outside mStartX..mEndX.
                if (curX < mStartX) {
                    break;
                } else if (curX > mEndX) {
                    break;
                }


                curX += paddingWidthInterval;
            }

            // After the loop curX is one slot past the last block drawn; the baseline covers the
            // gap from there to the far edge, and only when the fill flag is set.
            if (drawL2R) {
                if (curX < mEndX && (mFlags & FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) == FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) {
                    canvas.drawLine(curX, mCenterY, mEndX, mCenterY, mBaseLinePaint);
                }
            } else {
                if (curX > mStartX && (mFlags & FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) == FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) {
                    canvas.drawLine(mStartX, mCenterY, curX, mCenterY, mBaseLinePaint);
                }
            }
        } else if (mVolumeGravity == TOP) {
            // Same walk as the CENTER branch, but blocks hang down from mStartY and the baseline
            // runs along mStartY.
            for (; preIndex >= 0; preIndex -= 1) {
                if (preIndex < mAvailableValueLength) {
                    if (smoothImpl) {
                        int nextIndex = preIndex + indexInterval;
                        if (nextIndex < 0 || nextIndex >= mAvailableValueLength || (preIndex + offsetPxCount >= mAvailableValueLength)) {
                            preWidth = (int) (mVolumeDrawHeights[preIndex] * offsetPxCount);
                        } else {
                            preWidth = (int) (mVolumeDrawHeights[preIndex] * offsetPxCount + mVolumeDrawHeights[nextIndex] * (1 - offsetPxCount));
                        }
                    } else {
                        preWidth = mVolumeDrawHeights[preIndex];
                    }

                    mRectF.set(curX - mVolumeWidth, mStartY, curX, mStartY + preWidth);
                    canvas.drawRoundRect(mRectF, mVolumeCornerRadius, mVolumeCornerRadius, mVolumePaint);
                }

                if (curX < mStartX) {
                    break;
                } else if (curX > mEndX) {
                    break;
                }

                curX += paddingWidthInterval;
            }

            if (drawL2R) {
                if (curX < mEndX && (mFlags & FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) == FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) {
                    canvas.drawLine(curX, mStartY, mEndX, mStartY, mBaseLinePaint);
                }
            } else {
                if (curX > mStartX && (mFlags & FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) == FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) {
                    canvas.drawLine(mStartX, mStartY, curX, mStartY, mBaseLinePaint);
                }
            }
        } else {
            // Any gravity other than CENTER or TOP lands here: blocks grow up from mEndY and the
            // baseline runs along mEndY.
            for (; preIndex >= 0; preIndex -= 1) {

                if (preIndex < mAvailableValueLength) {
                    if (smoothImpl) {
                        int nextIndex = preIndex + indexInterval;
                        if (nextIndex < 0 || nextIndex >= mAvailableValueLength || (preIndex + offsetPxCount >= mAvailableValueLength)) {
                            preWidth = (int) (mVolumeDrawHeights[preIndex] * offsetPxCount);
                        } else {
                            preWidth = (int) (mVolumeDrawHeights[preIndex] * offsetPxCount + mVolumeDrawHeights[nextIndex] * (1 - offsetPxCount));
                        }
                    } else {
                        preWidth = mVolumeDrawHeights[preIndex];
                    }

                    mRectF.set(curX - mVolumeWidth, mEndY - preWidth, curX, mEndY);
                    canvas.drawRoundRect(mRectF, mVolumeCornerRadius, mVolumeCornerRadius, mVolumePaint);
                }

                if (curX < mStartX) {
                    break;
                } else if (curX > mEndX) {
                    break;
                }

                curX += paddingWidthInterval;
            }

            if (drawL2R) {
                if (curX < mEndX && (mFlags & FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) == FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) {
                    canvas.drawLine(curX, mEndY, mEndX, mEndY, mBaseLinePaint);
                }
            } else {
                if (curX > mStartX && (mFlags & FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) == FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE) {
                    canvas.drawLine(mStartX, mEndY, curX, mEndY, mBaseLinePaint);
                }
            }

        }

        if (mDrawDecoration != null) {
            // Runs after the blocks and the baseline, so the decoration paints over them.
            mDrawDecoration.onDrawOver(canvas, VolumeView.this);
        }
    }

    //######################################################  Constructor

    public VolumeView(Context context) {
        super(context);
        // A view built in code reads no attributes, so gravity stays 0 (BOTTOM), the left-to-right
        // flag stays off and the baseline fill stays on.
        initAttributes(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    //######################################################  logic

    /**
     * 获取单个音量值宽度(含间隔)
     */
    public int getEachVolumeWithPaddingWidth() {
        return mEachVolumeWithPaddingWidth;
    }

    /**
     * 设置装饰器填充类
     *
     * @param decoration 装饰器
     */
    public void setDrawDecoration(@Nullable DrawDecoration decoration) {
        mDrawDecoration = decoration;
        // Sends the size stored by onLayout right away when a layout has already happened, because
        // onSizeChanged will not fire again until the size changes.
        if (mDrawDecoration != null && (mLaidOutWidth > 0 || mLaidOutHeight > 0)) {
            mDrawDecoration.onSizeChanged(mLaidOutWidth, mLaidOutHeight);
        }
    }

    /**
     * 设置音量当前进度（立即生效）
     *
     * @param progress 需要设置的值
     */
    public final void setProgress(@FloatRange(from = 0f, to = Float.MAX_VALUE) float progress) {
        // Clamps into 0..mMax and redraws only when the value really changes; postInvalidate lets
        // callers on any thread use this.
        progress = progress > mMax ? mMax : (progress < 0 ? 0 : progress);
        if (mProgress != progress) {
            mProgress = progress;
            postInvalidate();
        }
    }

    /**
     * 更新刻度间隔值
     *
     * @param interval 值
     */
    public final void setVolumeInterval(float interval) {
        // A negative interval becomes 0, and an unchanged interval returns before any state is
        // touched.
        interval = interval < 0 ? 0 : interval;
        if (interval == mVolumeInterval) return;
        //更新最大值
        mMax = mAvailableValueLength * interval;
        //按比例更新进度
        if (mVolumeInterval <= 0) {
            mProgress = 0;
        } else {
            // Keeps progress at the same index: progress 6 at old interval 2 becomes 9 at interval
            // 3. With an old interval of 0 there is no index to keep, so progress restarts at 0.
            mProgress = (mProgress / mVolumeInterval * interval);
        }
        mProgress = mProgress > mMax ? mMax : mProgress;

        // Stored last because the rescale above still needs the old interval.
        mVolumeInterval = interval;
        postInvalidate();
    }

    /**
     * 向容器中追加一个新的音量值
     *
     * @param volume  音量值
     * @param animate 是否推进进度并刷新
     */
    public final void appendVolume(@FloatRange(from = 0f, to = 1f) float volume, boolean animate) {
        innerAppendVolume(volume, animate);
    }

    /**
     * 清空音量值数据并且重置相关状态字段
     *
     * @param resetProgress 重置进度
     */
    public final void resetVolume(boolean resetProgress) {
        // Sets the count to 0 but keeps the arrays for later appends; mMax becomes 0, so a
        // non-negative progress ends at 0 whether or not resetProgress is set.
        innerResetVolume(null, mVolumeInterval, 0, resetProgress);
    }

    /**
     * 设置音量值并自计算最大值
     * <br/>调用后会直接刷新View
     *
     * @param volumes 音量值
     */
    public final void resetVolume(float[] volumes, @FloatRange(from = 0, to = Integer.MAX_VALUE) int interval) {
        // mMax is the interval times the value count, e.g. 100 values at interval 2 give 200; a
        // null array gives 0.
        innerResetVolume(volumes, interval, interval * (volumes == null ? 0 : volumes.length), false);
    }

    /**
     * 设置音量值
     *
     * @param volumes  音量值
     * @param interval 刻度单位
     * @param max      最大值
     */
    public final void resetVolume(float[] volumes, @FloatRange(from = 0, to = Float.MAX_VALUE) float interval, @FloatRange(from = 0, to = Float.MAX_VALUE) int max) {
        // Here the caller picks mMax; progress is clamped to it but not reset.
        innerResetVolume(volumes, interval, max, false);
    }

    //######################################################  private

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Starts with room for 50 values; an mCapacity of 1 makes innerAppendVolume grow the
        // arrays one slot at a time once they are full.
        mVolumes = new float[50];
        mVolumeDrawHeights = new int[50];
        mCapacity = 1;
        mAvailableValueLength = 0;
        mVolumeInterval = 0f;
        mMax = 0f;
        mProgress = 0f;
        mVolumeColor = Color.BLACK;
        mMaxVolumeHeightPercent = 1f;
        mVolumePadding = 2;
        mVolumeWidth = 2;
        mVolumeCornerRadius = 1;
        mBaselineWidth = 2;
        mChangeMode = MODE_NONE;
        mFlags = FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE;
        mFanciedOffsetPercent = 0f;
        mMinVolumeHeight = 0;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VolumeView);
            if (typedArray != null) {
                mVolumeColor = typedArray.getColor(R.styleable.VolumeView_volumeView_volumeColor, mVolumeColor);
                mVolumeWidth = typedArray.getDimensionPixelSize(R.styleable.VolumeView_volumeView_volumeWidth, mVolumeWidth);
                mVolumeCornerRadius = typedArray.getDimensionPixelSize(R.styleable.VolumeView_volumeView_volumeCornerRadius, mVolumeCornerRadius);
                mVolumePadding = typedArray.getDimensionPixelSize(R.styleable.VolumeView_volumeView_volumePadding, mVolumePadding);
                mBaselineWidth = typedArray.getDimensionPixelSize(R.styleable.VolumeView_volumeView_baselineWidth, mBaselineWidth);
                mMinVolumeHeight = typedArray.getDimensionPixelSize(R.styleable.VolumeView_volumeView_minVolumeHeight, mMinVolumeHeight);
                mMaxVolumeHeightPercent = typedArray.getFloat(R.styleable.VolumeView_volumeView_maxVolumeHeightPercent, mMaxVolumeHeightPercent);
                mFanciedOffsetPercent = typedArray.getFloat(R.styleable.VolumeView_volumeView_fanciedOffsetPercent, mFanciedOffsetPercent);
                // -1 when the attribute is absent, which onDraw draws as BOTTOM.
                mVolumeGravity = typedArray.getInt(R.styleable.VolumeView_volumeView_volumeGravity, -1);
                mChangeMode = typedArray.getInt(R.styleable.VolumeView_volumeView_changeMode, mChangeMode);
                boolean fillEmptyAreaWithBaseLine = typedArray.getBoolean(R.styleable.VolumeView_volumeView_fillEmptyAreaWithBaseLine, true);
                if (fillEmptyAreaWithBaseLine) {
                    mFlags |= FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE;
                } else {
                    mFlags &= ~FLAG_FILL_EMPTY_AREA_WITH_BASE_LINE;
                }
                boolean drawL2R = typedArray.getBoolean(R.styleable.VolumeView_volumeView_drawL2R, false);
                if (drawL2R) {
                    mFlags |= FLAG_L_2_R;
                } else {
                    mFlags &= ~FLAG_L_2_R;
                }

                typedArray.recycle();
            }
        }
        // Computed after the attributes, so a slot uses the final block width and padding.
        mEachVolumeWithPaddingWidth = mVolumePadding + mVolumeWidth;

        mVolumePaint.setAntiAlias(true);
        mVolumePaint.setColor(mVolumeColor);
        mVolumePaint.setStyle(Paint.Style.FILL);

        mBaseLinePaint.setAntiAlias(true);
        mBaseLinePaint.setColor(mVolumeColor);
        mBaseLinePaint.setStyle(Paint.Style.FILL);
        mBaseLinePaint.setStrokeWidth(mBaselineWidth);
    }

    /**
     * 向已有的音量数据追加一个新的音量
     *
     * @param volume  音量值
     * @param animate 是否刷新后立即显示追加的音量值
     */
    private void innerAppendVolume(float volume, boolean animate) {
        if (mVolumes.length <= mAvailableValueLength) {
            // With mCapacity 1 and 50 slots, max(51, 50) gives 51, so each append past capacity
            // copies both arrays.
            mVolumes = Arrays.copyOf(mVolumes, Math.max(mVolumes.length + 1, (int) (mVolumes.length * mCapacity)));
            mVolumeDrawHeights = Arrays.copyOf(mVolumeDrawHeights, mVolumes.length);
        }
        mVolumes[mAvailableValueLength] = volume;
        // Uses the current mAvailableHeight, which is 0 before the first layout; the height then
        // falls to mMinVolumeHeight until onLayout calls refreshDrawHeights.
        mVolumeDrawHeights[mAvailableValueLength] = calculateDrawHeight(volume, mAvailableHeight);
        mAvailableValueLength += 1;
        // mMax grows by one interval per value; with animate, progress follows so the new value
        // shows at once, and without it no redraw is posted.
        mMax = mMax + mVolumeInterval;
        if (animate) {
            mProgress = mProgress + mVolumeInterval;
            postInvalidate();
        }
    }

    /**
     * 更新音量值数据
     *
     * @param volumes       音量数据列表
     * @param interval      刻度间隔值
     * @param max           最大值
     * @param resetProgress 重置进度
     */
    private void innerResetVolume(float[] volumes, float interval, int max, boolean resetProgress) {
        // A null array only empties the count and keeps the old arrays; a non-null one is stored
        // as passed, not copied, and gets a fresh heights array of the same length.
        mAvailableValueLength = volumes == null ? 0 : volumes.length;
        if (volumes != null) {
            mVolumes = volumes;
            mVolumeDrawHeights = new int[mVolumes.length];
            refreshDrawHeights();
        }
        mVolumeInterval = interval;
        mMax = max;
        // Either progress restarts at 0 or it is kept and clamped to the new maximum.
        if (resetProgress) {
            mProgress = 0;
        } else {
            mProgress = mProgress > mMax ? mMax : mProgress;
        }
        postInvalidate();
    }

    private void calculateAvailableArea(int w, int h) {
        mAvailableWidth = w - (getPaddingLeft() + getPaddingRight());
        mAvailableHeight = h - (getPaddingTop() + getPaddingBottom());

        // The start edge uses the left padding, matching the width computed from left and right
        // padding.
        mStartX = getPaddingLeft();
        mEndX = mStartX + mAvailableWidth;
        mStartY = getPaddingTop();
        mEndY = mAvailableHeight + mStartY;
        mCenterY = mStartY + (mEndY - mStartY) / 2;

        int paddingUnitWidth = mVolumeWidth + mVolumePadding;
        // Counts whole slots across the available width, plus one more if the remainder can fit a
        // block. Width 25 with block 2 and padding 2: 6 slots, remainder 1, no extra.
        int count = mAvailableWidth / paddingUnitWidth;
        int residue = mAvailableWidth - paddingUnitWidth * count;
        if (residue > mVolumeWidth) {
            count = count + 1;
        }
        mMaxCanDrawLength = count;
        // Turns the offset percent into slots: 0.25 of 40 slots gives 10. onDraw starts that many
        // slots ahead of the progress index, showing values past progress where they exist and
        // empty slots where they don't.
        mFanciedVolumesCount = mFanciedOffsetPercent * mMaxCanDrawLength;
        // Heights depend on mAvailableHeight, so every stored value is rescaled to the new area.
        refreshDrawHeights();
    }

    private void refreshDrawHeights() {
        for (int i = 0; i < mAvailableValueLength; i++) {
            mVolumeDrawHeights[i] = calculateDrawHeight(mVolumes[i], mAvailableHeight);
        }
    }

    private int calculateDrawHeight(float volume, int availableHeight) {
        // Scales by available height and the max percent, floored at mMinVolumeHeight: 100 px, 0.8
        // and volume 0.5 give 40, and volume 0 gives the minimum.
        return Math.max(mMinVolumeHeight, (int) (availableHeight * mMaxVolumeHeightPercent * volume));
    }

    @Target({ElementType.FIELD, ElementType.PARAMETER})
    @interface Volume {
    }
}
