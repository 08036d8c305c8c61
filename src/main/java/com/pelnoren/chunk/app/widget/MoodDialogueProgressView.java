/*
 * Lays out a horizontal timeline whose child views each cover a start-to-end interval in
 * milliseconds supplied by an Adapter. It scrolls the timeline so that a progress value maps to a
 * horizontal position at mTimeMillisPerPixel milliseconds per pixel. A touch can drag the timeline
 * to change progress, drag one of two handle views to resize the single item in edit mode through
 * the Adapter, or tap an item to put it in edit mode. mCurrentScrollX, mProgress and the bits in
 * mFlags are shared by the touch, smooth-scroll and layout paths. Every actual scroll ends in
 * scrollToWithoutHandlerMainThread, which rechecks edit mode afterwards. Items get real bounds
 * only once the view has a non-zero size, because layoutHolder does nothing before that.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Children are the Adapter's item views plus, while an item is in edit mode, the two handle views.
 * onLayout is empty, so every child keeps the bounds set by layoutHolder and the handle layout
 * calls.
 */
public class MoodDialogueProgressView extends AbsViewGroup {
    /** 当前标志组 */
    private int mFlags;
    
    /** 滚动拦截 */
    private boolean mDisallowIntercept;
    /** 画笔 */
    private Paint mEditLinePaint;
    /** 编辑的item */
    private ViewHolder mEditingHolder;
    /** 开始滑动的控件 */
    private View mDragStartView;
    /** 结束滑动的控件 */
    private View mDragEndView;
    
    /** 进度条 */
    private int mProgress;
    /** 最大时长 */
    private int mMax;
    /** 最大X轴滚动长度，逻辑数据 */
    private int mMaxScrollX;
    
    /** 当前滚动长度，逻辑数据 */
    private int mCurrentScrollX;
    
    /** 第一张可以显示的Holder的位置 */
    private int mFirstVisiblePosition;
    
    /** 最后一张可以显示的Holder的位置 */
    private int mLastVisiblePosition;
    
    /** 滑动时相对于初始的偏移数据 */
    private int mCurrentTotalX;
    /** 布局过程中得到的宽度数据 */
    private int mLaidOutWidth;
    
    /** 布局过程中得到的高度数据 */
    private int mLaidOutHeight;
    
    /** 顶部距离 */
    private int mTop;
    
    /** 底部位置 */
    private int mBottom;
    
    /** 掐头去尾剩余高度 */
    private int mAvailableHeight;
    
    /** 点击事件开始时X轴数据 */
    private int mTouchStartX;
    /** 点击事件开始时Y轴数据 */
    private int mTouchStartY;
    
    /** 点击动作的开始时间 */
    private long mTouchStartTime;
    
    /** 点击动作可触发的有效时间 */
    private final long mClickAvailableInterval;
    
    /** 点击动作在多少像素范围可以被触发 */
    private final int mClickAvailableRange;
    
    /** 当前X轴数据 */
    private int mCurrentX;
    /** 当前Y轴数据 */
    private int mCurrentY;
    
    /** 点击控件触发X轴滑动时 初始X位置 */
    private int mPreX;
    /** 滑动过程中X轴的抖动偏移 */
    private int mTouchMoveXOffset;
    /** 滑动过程中进度的抖动偏移 */
    private int mTouchMoveProgressOffset;
    /** 当前点击控件 是否触发了滑动事件 */
    private boolean hasMoved;
    
    /** 输入事件监听 */
    private TouchScrollListener mTouchScrollListener;
    
    /** 是否在可拖动的进度条区域内 */
    private final int FLAG_IS_AVAILABLE_PROGRESS_TOUCH = 1;
    
    /** 点击是否有效 */
    private final int FLAG_IS_AVAILABLE_CLICK = 1 << 1;
    
    /** 点击事件是否偏移到编辑区域内 */
    private final int FLAG_IS_EDIT_TOUCH = 1 << 2;
    
    /** 是否可编辑标志 */
    private final int FLAG_CAN_EDIT = 1 << 3;
    
    /** 是否绘制编辑标志 */
    private final int FLAG_DRAW_EDIT_LINE = 1 << 4;
    
    /** 是否不让通知输入事件监听 */
    private final int FLAG_NOT_NOTIFY_TOUCH_MOVE = 1 << 5;
    
    /** 重置输入事件标志，去除相关标志位 */
    private final int MASK_CLEAR_TOUCH_FLAGS = FLAG_IS_EDIT_TOUCH | FLAG_IS_AVAILABLE_PROGRESS_TOUCH | FLAG_IS_AVAILABLE_CLICK;
    
    /** 平滑滚动时距离像素和时间比例 */
    private final int smoothScrollVelocity = 5;
    
    /** 编辑区域上止边距 */
    private int mEditLineMarginTop;
    /** 拖动条与看板之间的上边距 */
    private int mDragViewMarginItemTop;
    /** 编辑线宽度 */
    private int mEditLineWidth;
    /** 编辑线颜色 */
    private int mEditLineColor;
    /** 可滑动区域高度 */
    private int mProgressDragHeight;
    /** 可滑动区域距顶部高度 */
    private int mProgressDragExtraTopHeight;
    
    /** 非视觉起始位置 控制前 */
    private float mFanciedOffsetPercent;
    /**
     * Extra pixels added to width times mFanciedOffsetPercent to form mFanciedOffsetWidth.
     */
    private int mExtraFanciedOffsetWdith;
    /**
     * Added to every logical scroll by getTotalScrollX. Items start one view width into the
     * content, so the current progress appears at screen x = width - this value. For example,
     * width 1080, percent 0.5 and extra 0 give 540, which puts progress at the centre.
     */
    private int mFanciedOffsetWidth;
    
    /** 拖动view在视觉上可响应扩大范围 */
    private int mDragViewExpandTouchRange;
    
    /** 曲线滚动的对象 */
    private Scroller mSmoothScroller;
    
    /** 在主线程执行滚动的Handler */
    private Handler mScrollHandler;
    
    /** 单个像素代表的毫秒数 */
    private float mTimeMillisPerPixel = 20f;
    
    /** 回收的holders */
    private final LinkedBlockingQueue<ViewHolder> mRecycledHolders = new LinkedBlockingQueue();
    /** 显示的列表 */
    private final LinkedBlockingDeque<ViewHolder> mDisplayingHolders = new LinkedBlockingDeque();
    
    /**
     * Linked in both directions: setAdapter stores this view in the adapter's view field so that
     * notifyDataSetChanged and notifyItemChanged can reach back.
     */
    private Adapter mAdapter;
    
    /**
     * Every constructor fixes the tap tolerance at 50 px of movement and the tap time limit at the
     * platform long-press timeout.
     */
    public MoodDialogueProgressView(Context context) {
        super(context);
        mClickAvailableRange = 50;
        mClickAvailableInterval = ViewConfiguration.getLongPressTimeout();
    }
    
    public MoodDialogueProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClickAvailableRange = 50;
        mClickAvailableInterval = ViewConfiguration.getLongPressTimeout();
    }
    
    public MoodDialogueProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClickAvailableRange = 50;
        mClickAvailableInterval = ViewConfiguration.getLongPressTimeout();
    }
    
    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Creates both handle views and gives each an exact size from the attributes. This class
        // measures them only here; openEditHolder, updateDragViewLocation and clampDragView read
        // those measured sizes. Missing attributes leave every dimension at 0 and both edit flags
        // cleared.
        mDragStartView = new View(context);
        mDragEndView = new View(context);
        
        int startDragViewWidth = 0;
        int startDragViewHeight = 0;
        int endDragViewWidth = 0;
        int endDragViewHeight = 0;
        
        Drawable startDragViewDrawable = null;
        Drawable endDragViewDrawable = null;
        
        mDragViewMarginItemTop = 0;
        mEditLineWidth = 0;
        mEditLineColor = 0;
        mEditLineMarginTop = 0;
        mProgressDragExtraTopHeight = 0;
        mProgressDragHeight = 0;
        mFanciedOffsetPercent = 0.0f;
        mExtraFanciedOffsetWdith = 0;
        mDragViewExpandTouchRange = 0;
        
        boolean hasFlagsEditLineDraw = false;
        boolean hasFlagsCanEdit = false;
        
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoodDialogueProgressView);
            
            if (a != null) {
                startDragViewWidth = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_startDragViewWidth, startDragViewWidth);
                startDragViewHeight = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_startDragViewHeight, startDragViewHeight);
                endDragViewWidth = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_startDragViewWidth, endDragViewWidth);
                endDragViewHeight = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_startDragViewHeight, endDragViewHeight);
                
                startDragViewDrawable = a.getDrawable(R.styleable.MoodDialogueProgressView_mdpv_startDragViewBackground);
                endDragViewDrawable = a.getDrawable(R.styleable.MoodDialogueProgressView_mdpv_endDragViewBackground);
                
                mDragViewMarginItemTop = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_dragViewMarginTop, mDragViewMarginItemTop);
                mEditLineWidth = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_editLineWidth, mEditLineWidth);
                mEditLineMarginTop = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_editLineMarginTop, mEditLineMarginTop);
                mProgressDragHeight = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_progressDragHeight, mProgressDragHeight);
                mProgressDragExtraTopHeight = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_extraTopHeightAboveProgressDragHeight, mProgressDragExtraTopHeight);
                mEditLineColor = a.getColor(R.styleable.MoodDialogueProgressView_mdpv_editLineColor, mEditLineColor);
                
                mFanciedOffsetPercent = a.getFloat(R.styleable.MoodDialogueProgressView_mdpv_offsetFanciedPercetage, mFanciedOffsetPercent);
                mExtraFanciedOffsetWdith = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_extraOffsetFanciedWidth, mExtraFanciedOffsetWdith);
                
                mDragViewExpandTouchRange = a.getDimensionPixelSize(R.styleable.MoodDialogueProgressView_mdpv_expandDragViewTouchRange, mDragViewExpandTouchRange);
                
                hasFlagsEditLineDraw = a.getBoolean(R.styleable.MoodDialogueProgressView_mdpv_drawEditLine, false);
                hasFlagsCanEdit = a.getBoolean(R.styleable.MoodDialogueProgressView_mdpv_canEdit, false);
                
                a.recycle();
            }
        }
        
        mDragStartView.measure(MeasureSpec.makeMeasureSpec(startDragViewWidth, MeasureSpec.EXACTLY),
                               MeasureSpec.makeMeasureSpec(startDragViewHeight, MeasureSpec.EXACTLY));
        
        mDragEndView.measure(MeasureSpec.makeMeasureSpec(endDragViewWidth, MeasureSpec.EXACTLY),
                             MeasureSpec.makeMeasureSpec(endDragViewHeight, MeasureSpec.EXACTLY));
        
        mDragStartView.setBackground(startDragViewDrawable);
        mDragEndView.setBackground(endDragViewDrawable);
        
        // Each flag is set or cleared explicitly, so mFlags matches the attributes even if those
        // bits were already set.
        if (hasFlagsEditLineDraw) {
            mFlags |= FLAG_DRAW_EDIT_LINE;
        } else {
            mFlags &= ~FLAG_DRAW_EDIT_LINE;
        }
        if (hasFlagsCanEdit) {
            mFlags |= FLAG_CAN_EDIT;
        } else {
            mFlags &= ~FLAG_CAN_EDIT;
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Caches the size and the padded vertical band that items are laid into, then recomputes
        // the fancied offset. layoutHolder skips holders created while the size was zero, so
        // relayoutItems places them here, after the scroll has been reapplied with the new offset.
        mLaidOutWidth = w;
        mLaidOutHeight = h;
        mTop = getPaddingTop();
        mBottom = h - getPaddingBottom();
        mAvailableHeight = mBottom - mTop;
        
        mFanciedOffsetWidth = (int) (mLaidOutWidth * mFanciedOffsetPercent) + mExtraFanciedOffsetWdith;
        
        if (mAdapter != null && mLaidOutWidth > 0 && mLaidOutHeight > 0) {
            scrollXByProgress(false);
            relayoutItems(mAdapter);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the edit lines after the children. They are two bars mEditLineWidth wide, just
        // inside the left and right edges of the editing item, running from mEditLineMarginTop
        // below its top down to the bottom of each handle.
        super.dispatchDraw(canvas);
        
        // 绘制编辑框边缘线条
        if (mEditingHolder != null && (mFlags & FLAG_DRAW_EDIT_LINE) != 0) {
            if (mEditLinePaint == null) {
                // Built on the first edit-line draw and kept afterwards.
                mEditLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mEditLinePaint.setColor(mEditLineColor);
                mEditLinePaint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRect(mEditingHolder.itemView.getLeft() + 0,
                            mEditingHolder.itemView.getTop() + mEditLineMarginTop,
                            mEditingHolder.itemView.getLeft() + mEditLineWidth,
                            mDragStartView.getBottom(),
                            mEditLinePaint);
            canvas.drawRect(mEditingHolder.itemView.getRight() - mEditLineWidth,
                            mEditingHolder.itemView.getTop() + mEditLineMarginTop,
                            mEditingHolder.itemView.getRight(),
                            mDragEndView.getBottom(),
                            mEditLinePaint);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new handler for each attachment; createScrollHandler also drops the previous handler's
        // queued messages.
        createScrollHandler();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, scrollToWithHandler finds no handler, so setProgress stores progress
        // but queues no scroll.
        destroyScrollHandler();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch away from the item children unless a child has called
        // requestDisallowInterceptTouchEvent(true). Taps on items are therefore resolved by
        // findTouchedHolder, not by the item views themselves.
        return !mDisallowIntercept;
    }
    
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Stored as well as passed up, because onInterceptTouchEvent reads it.
        mDisallowIntercept = disallowIntercept;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event cancels a running smooth scroll, and stopSmoothScroll then reports
        // onTouchScrollFinished.
        stopSmoothScroll();
        
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Set on every down. The first accepted move clears it, so on UP a cleared bit means
            // onTouchScrollStarted went out and a matching onTouchScrollFinished is owed.
            mFlags |= FLAG_NOT_NOTIFY_TOUCH_MOVE;
            mTouchStartTime = System.currentTimeMillis();
            mPreX = mTouchStartX = (int) event.getX();
            mTouchStartY = (int) event.getY();
            
            // 判断是否点击在编辑控制点上
            if (mEditingHolder != null) {
                mEditingHolder.isAvailableDrag = false;
                // Handles are laid out in content coordinates, so the touch x is shifted by the
                // full scroll offset before hit-testing. y is used as is because the view only
                // scrolls horizontally.
                mCurrentTotalX = mTouchStartX + getTotalScrollX(mCurrentScrollX);
                
                // A handle is grabbed only if the adapter allows dragging that side; the default
                // Adapter refuses both. If it refuses, the down falls through to the band and tap
                // checks below.
                if (isTouchOnChildViewWithExpandTouchRange(mDragStartView, mCurrentTotalX, mTouchStartY, mDragViewExpandTouchRange)) {
                    // 在编辑控制点上
                    // 因为这个点按在了控制处，所以有效事件未进行点击事件判断
                    if (mAdapter.canDragHolderStart(mEditingHolder, mEditingHolder.position)) {
                        mEditingHolder.isAvailableDrag = true;
                        mEditingHolder.isDraggingStart = true;
                        // 已在控制点
                        // 置编辑标志
                        mFlags |= FLAG_IS_EDIT_TOUCH;
                        return true;
                    }
                } else if (isTouchOnChildViewWithExpandTouchRange(mDragEndView, mCurrentTotalX, mTouchStartY, mDragViewExpandTouchRange)) {
                    // 在编辑控制点上
                    // 因为这个点按在了控制处，所以有效事件未进行点击事件判断
                    if (mAdapter.canDragHolderEnd(mEditingHolder, mEditingHolder.position)) {
                        mEditingHolder.isDraggingStart = false;
                        mEditingHolder.isAvailableDrag = true;
                        // 已在控制点
                        // 置编辑标志
                        mFlags |= FLAG_IS_EDIT_TOUCH;
                        return true;
                    }
                }
            }
            
            // 是否在可移动的进度条区域
            if (mTouchStartY >= mTop - mProgressDragExtraTopHeight && mTouchStartY <= mTop + mProgressDragHeight) {
                mFlags |= FLAG_IS_AVAILABLE_PROGRESS_TOUCH;
            }
            // 因为在这里可以监听此次事件，则可用来判断点击事件是否有效，标记为有效事件
            mFlags |= FLAG_IS_AVAILABLE_CLICK;
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Edit drag: moves one edge of the editing item by the finger's x change since the
            // previous event, converted to milliseconds.
            if ((mFlags & FLAG_IS_EDIT_TOUCH) == FLAG_IS_EDIT_TOUCH) {
                // 有效位移事件
                if (mAdapter != null && mEditingHolder != null && mEditingHolder.isAvailableDrag) {
                    mCurrentX = (int) event.getX();
                    mCurrentY = (int) event.getY();
                    
                    // 是否点击在控制点上 检查去重
                    if ((mFlags & FLAG_NOT_NOTIFY_TOUCH_MOVE) != 0) {
                        mFlags &= ~FLAG_NOT_NOTIFY_TOUCH_MOVE;
                        
                        mCurrentTotalX = mTouchStartX + getTotalScrollX(mCurrentScrollX);
                        
                        if (mEditingHolder.isDraggingStart) {
                            if (isTouchOnChildViewWithExpandTouchRange(mDragStartView, mCurrentTotalX, mCurrentY, mDragViewExpandTouchRange)) {
                                // 在编辑控制点上
                                if ((mFlags & FLAG_NOT_NOTIFY_TOUCH_MOVE) == 0) {
                                    mAdapter.preprocessHolderProgressDrag(mEditingHolder, mEditingHolder.position);
                                }
                            } else {
                                mFlags &= ~FLAG_IS_EDIT_TOUCH;
                                mEditingHolder.isAvailableDrag = false;
                            }
                        } else {
                            if (isTouchOnChildViewWithExpandTouchRange(mDragEndView, mCurrentTotalX, mCurrentY, mDragViewExpandTouchRange)) {
                                // 在编辑控制点上
                                mAdapter.preprocessHolderProgressDrag(mEditingHolder, mEditingHolder.position);
                            } else {
                                mFlags &= ~FLAG_IS_EDIT_TOUCH;
                                mEditingHolder.isAvailableDrag = false;
                            }
                        }
                    }
                    
                    if (mEditingHolder.isAvailableDrag) {
                        // 是否点击在控制点上
                        mTouchMoveProgressOffset = calculateProgressByOffsetX(mCurrentX - mPreX);
                        
                        if (mAdapter.updateViewHolder(mEditingHolder,
                                                      mEditingHolder.position,
                                                      mTouchMoveProgressOffset,
                                                      mEditingHolder.isDraggingStart,
                                                      mMax)) {
                            layoutHolder(mAdapter, mEditingHolder);
                            clampDragView(mEditingHolder);
                        }
                        
                        mPreX = mCurrentX;
                    }
                }
            } else if ((mFlags & FLAG_IS_AVAILABLE_PROGRESS_TOUCH) == FLAG_IS_AVAILABLE_PROGRESS_TOUCH) {
                // 有效进度条位移事件
                mCurrentX = (int) event.getX();
                // Timeline drag: a finger moving left (mPreX greater than mCurrentX) gives a
                // positive offset and moves progress forward. At either end of the range, motion
                // that would push further out is ignored and fires no callback.
                mCurrentY = (int) event.getY();
                hasMoved = false;
                
                mTouchMoveXOffset = mPreX - mCurrentX;
                if (mCurrentScrollX == 0) {
                    if (mTouchMoveXOffset > 0) {
                        hasMoved = true;
                    }
                } else if (mCurrentScrollX == mMaxScrollX) {
                    if (mTouchMoveXOffset < 0) {
                        hasMoved = true;
                    }
                } else {
                    hasMoved = mTouchMoveXOffset != 0;
                }
                
                if (hasMoved) {
                    // Moving 50 px or more on either axis from the down point turns the gesture
                    // from a tap into a drag for the UP handling.
                    if (Math.abs(mCurrentX - mTouchStartX) >= mClickAvailableRange
                            || Math.abs(mCurrentY - mTouchStartY) >= mClickAvailableRange) {
                        // 非点击位移 重置点击标志
                        mFlags &= ~FLAG_IS_AVAILABLE_CLICK;
                    }
                    
                    // 是否不让即时执行输入事件
                    if ((mFlags & FLAG_NOT_NOTIFY_TOUCH_MOVE) != 0) {
                        // 去除有效位移标记，有效位移每次只即时通知一次
                        mFlags &= ~FLAG_NOT_NOTIFY_TOUCH_MOVE;
                        // The first accepted move reports onTouchScrollStarted with the progress
                        // from before this move is applied.
                        if (mTouchScrollListener != null) {
                            mTouchScrollListener.onTouchScrollStarted(mProgress);
                        }
                    }
                    
                    // Overshoot is also trimmed from the offset, so the listener gets the distance
                    // actually scrolled. Example: scroll 490, max 500 and offset 30 give 520, so
                    // the offset becomes 30 - 20 = 10 and the scroll becomes 500.
                    mCurrentScrollX += mTouchMoveXOffset;
                    if (mCurrentScrollX < 0) {
                        // 滚动到头
                        mTouchMoveXOffset -= mCurrentScrollX;
                        mCurrentScrollX = 0;
                    } else if (mCurrentScrollX > mMaxScrollX) {
                        // 滚动到尾
                        mTouchMoveXOffset -= mCurrentScrollX - mMaxScrollX;
                        mCurrentScrollX = mMaxScrollX;
                    }
                    scrollToWithoutHandler(getTotalScrollX(mCurrentScrollX), 0);
                    // Progress comes from the pixel scroll, so a drag changes progress in
                    // whole-pixel steps, 20 ms each at the default scale.
                    mProgress = calculateProgressByScrollX();
                    if (mTouchScrollListener != null) {
                        mTouchScrollListener.onTouchScrolling(mProgress, mTouchMoveXOffset, 0);
                    }
                }
                // Updated even when nothing moved at an end, so later motion away from the end
                // counts only new movement.
                mPreX = mCurrentX;
                return true;
            } else if ((mFlags & FLAG_IS_AVAILABLE_CLICK) == FLAG_IS_AVAILABLE_CLICK) {
                // 有效点击事件
                mCurrentX = (int) event.getX();
                mCurrentY = (int) event.getY();
                
                // Tap-only gesture, where the down was neither on a handle nor in the drag band.
                // Moves here only decide whether the tap is still valid.
                if (Math.abs(mCurrentX - mTouchStartX) >= mClickAvailableRange
                        || Math.abs(mCurrentY - mTouchStartY) >= mClickAvailableRange) {
                    // 非点击事件
                    // 去除有效点击标记
                    mFlags &= ~FLAG_IS_AVAILABLE_CLICK;
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Ends an edit drag. The adapter's postprocessHolderProgressDrag runs only if the drag
            // was still live, the touch flags are cleared, and no listener callback fires.
            if ((mFlags & FLAG_IS_EDIT_TOUCH) == FLAG_IS_EDIT_TOUCH) {
                // 有效位移事件
                if (mAdapter != null && mEditingHolder != null && mEditingHolder.isAvailableDrag) {
                    mAdapter.postprocessHolderProgressDrag(mEditingHolder, mEditingHolder.position);
                }
                // 去除所有标志
                mFlags &= ~MASK_CLEAR_TOUCH_FLAGS;
                return true;
            } else if ((mFlags & FLAG_IS_AVAILABLE_PROGRESS_TOUCH) == FLAG_IS_AVAILABLE_PROGRESS_TOUCH) {
                // 有效进度条位移事件
                
                if ((mFlags & FLAG_IS_AVAILABLE_CLICK) == FLAG_IS_AVAILABLE_CLICK) {
                    // 当有效时间范围内 则处理为点击事件，无论是否存在点击处理直接返回true，防止传递
                    if (System.currentTimeMillis() - mTouchStartTime < mClickAvailableInterval) {
                        // A tap needs movement under 50 px and a duration under the long-press
                        // timeout. When editing is allowed, the item under the finger enters edit
                        // mode; otherwise, or when no item is hit,
                        // onUnavailableTouchScrollAreaClicked is reported.
                        boolean handledClick = false;
                        // 如果点击事件 判断是否需要编辑
                        if ((mFlags & FLAG_CAN_EDIT) == FLAG_CAN_EDIT && mAdapter != null) {
                            mCurrentX = (int) event.getX();
                            mCurrentY = (int) event.getY();
                            ViewHolder viewHolder = findTouchedHolder(mCurrentX, mCurrentY);
                            if (viewHolder != null) {
                                // Tapping the item that is already in edit mode keeps it open and
                                // still counts as handled.
                                if (mEditingHolder != viewHolder) {
                                    closeEditHolder(mAdapter, false);
                                    openEditHolder(mAdapter, viewHolder);
                                }
                                handledClick = true;
                            }
                        }
                        
                        if (!handledClick) {
                            if (mTouchScrollListener != null) {
                                mTouchScrollListener.onUnavailableTouchScrollAreaClicked();
                            }
                        }
                    }
                }
                // The compound assignment first clears the touch flags, then tests the notify bit,
                // which the mask leaves alone. If the first move cleared that bit, the drag is
                // closed with onTouchScrollFinished.
                if (((mFlags &= ~MASK_CLEAR_TOUCH_FLAGS) & FLAG_NOT_NOTIFY_TOUCH_MOVE) == 0) {
                    // 如果不包含通知标志则说明 执行过位移事件通知了
                    // 需要再次通知单次事件完成
                    if (mTouchScrollListener != null) {
                        mTouchScrollListener.onTouchScrollFinished(mProgress);
                    }
                }
                return true;
            } else {
                // Same tap handling for a down outside the drag band. No scroll callback is owed
                // here, because only the band branch scrolls.
                if ((mFlags & FLAG_IS_AVAILABLE_CLICK) == FLAG_IS_AVAILABLE_CLICK) {
                    // 有效点击事件
                    
                    // 当有效时间范围内 则处理为点击事件，无论是否存在点击处理直接返回true，防止传递
                    if (System.currentTimeMillis() - mTouchStartTime < mClickAvailableInterval) {
                        boolean handledClick = false;
                        // 如果点击事件 判断是否需要编辑
                        if ((mFlags & FLAG_CAN_EDIT) == FLAG_CAN_EDIT && mAdapter != null) {
                            mCurrentX = (int) event.getX();
                            mCurrentY = (int) event.getY();
                            ViewHolder viewHolder = findTouchedHolder(mCurrentX, mCurrentY);
                            if (viewHolder != null) {
                                if (mEditingHolder != viewHolder) {
                                    closeEditHolder(mAdapter, false);
                                    openEditHolder(mAdapter, viewHolder);
                                }
                                handledClick = true;
                            }
                        }
                        
                        if (!handledClick) {
                            if (mTouchScrollListener != null) {
                                mTouchScrollListener.onUnavailableTouchScrollAreaClicked();
                            }
                        }
                    }
                }
                // 去除触摸标志
                mFlags &= ~MASK_CLEAR_TOUCH_FLAGS;
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // 这里判断哪个指定事件激活，并且关闭其标记，再进行具体操作
            if ((mFlags & FLAG_IS_EDIT_TOUCH) == FLAG_IS_EDIT_TOUCH) {
                // 有效位移事件
                if (mAdapter != null && mEditingHolder != null && mEditingHolder.isAvailableDrag) {
                    // A cancelled edit drag is finished with postprocessHolderProgressDrag, just
                    // as on UP.
                    mAdapter.postprocessHolderProgressDrag(mEditingHolder, mEditingHolder.position);
                }
                // 去除所有标志
                mFlags &= ~MASK_CLEAR_TOUCH_FLAGS;
                return true;
            } else if ((mFlags & FLAG_IS_AVAILABLE_PROGRESS_TOUCH) == FLAG_IS_AVAILABLE_PROGRESS_TOUCH) {
                // 有效进度条位移事件
                // 去除有效进度条位移标记
                if (((mFlags &= ~MASK_CLEAR_TOUCH_FLAGS) & FLAG_NOT_NOTIFY_TOUCH_MOVE) == 0) {
                    // 已执行过位移事件通知
                    if (mTouchScrollListener != null) {
                        // A cancelled timeline drag still reports onTouchScrollFinished if it had
                        // started. A cancel never reports a tap.
                        mTouchScrollListener.onTouchScrollFinished(mProgress);
                    }
                }
                return true;
            } else {
                // 去除触摸标志
                mFlags &= ~MASK_CLEAR_TOUCH_FLAGS;
            }
        }
        // Reached for moves during an edit drag or with no mode set, and for a cancel with no mode
        // set, so the event is reported as unhandled.
        return false;
    }
    
    public void setTouchScrollListener(TouchScrollListener touchScrollListener) {
        this.mTouchScrollListener = touchScrollListener;
    }
    
    /**
     * Enabling opens the first displayed holder that the adapter reports in edit mode. Disabling
     * closes the current one and passes hasChanged true to onPostprocessEditViewHolder, whereas
     * closeEditHolders passes false.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            mFlags |= FLAG_CAN_EDIT;
            findEditingHolderAndOpen(mAdapter);
        } else {
            mFlags &= ~FLAG_CAN_EDIT;
            closeEditHolder(mAdapter, true);
        }
    }
    
    public void closeEditHolders() {
        closeEditHolder(mAdapter, false);
    }
    
    public Adapter getAdapter() {
        return mAdapter;
    }
    
    public void setAdapter(Adapter adapter) {
        // Old holders are unbound against the old adapter before the recycle queue is emptied,
        // because their views came from that adapter. resetItems then creates one holder per item
        // of the new adapter, or none for a null adapter.
        if (mAdapter != adapter) {
            if (mAdapter != null) {
                recycleAllHolders(mAdapter);
                mAdapter.view = null;
            }
            mRecycledHolders.clear();
            mAdapter = adapter;
            
            if (mAdapter != null) {
                mAdapter.view = this;
            }
            resetItems(mAdapter);
        }
    }
    
    @Override
    public void computeScroll() {
        // Advances the smooth scroll started by openEditHolder one frame at a time. Progress
        // follows the scroller's x, the listener gets the per-frame delta and, on the last frame,
        // onTouchScrollFinished. The view is then re-scrolled from progress and another frame is
        // requested.
        if (mSmoothScroller != null && !mSmoothScroller.isFinished()) {
            if (mSmoothScroller.computeScrollOffset()) {
                int lastX = mCurrentScrollX;
                mCurrentScrollX = mSmoothScroller.getCurrX();
                mProgress = calculateProgressByScrollX();
                if (mTouchScrollListener != null) {
                    mTouchScrollListener.onTouchScrolling(
                            mProgress,
                            mCurrentScrollX - lastX,
                            0);
                    if (mSmoothScroller.isFinished()) {
                        mTouchScrollListener.onTouchScrollFinished(mProgress);
                    }
                }
                // Recomputes mCurrentScrollX from the rounded progress. For example, scroller x
                // 101 at 20 ms/px gives progress 2020, which gives scroll x 101 again.
                scrollXByProgress(false);
                
                postInvalidate();
            }
        }
    }
    
    /**
     * Clamps to 0..mMax and scrolls at once, posting to the main thread when called off it. No
     * listener callback fires. Before a size is known only mProgress is stored, and onSizeChanged
     * applies it once an adapter is set.
     */
    public void setProgressNow(int progress) {
        stopSmoothScroll();
        if (progress > mMax) {
            progress = mMax;
        } else if (progress < 0) {
            progress = 0;
        }
        if (progress != mProgress) {
            mProgress = progress;
            if (mLaidOutWidth > 0) {
                scrollXByProgress(false);
            }
        }
    }
    
    public int getProgress() {
        return mProgress;
    }
    
    /**
     * Same clamping as setProgressNow, but the scroll is queued as a message on the main-looper
     * handler. It takes effect on a later loop pass and is skipped while the view is detached.
     */
    public void setProgress(int progress) {
        stopSmoothScroll();
        if (progress > mMax) {
            progress = mMax;
        } else if (progress < 0) {
            progress = 0;
        }
        if (progress != mProgress) {
            mProgress = progress;
            if (mLaidOutWidth > 0) {
                scrollXByProgress(true);
            }
        }
    }
    
    /**
     * mMaxScrollX is max in pixels, rounded: max 10000 at 20 ms/px gives 500. A non-positive scale
     * keeps the previous one, and progress is only clamped from above. Once the view is laid out,
     * all holders are rebuilt, because their pixel bounds depend on the scale.
     */
    public void setParameters(int max, float timeMillisPerPixel) {
        mMax = max;
        if (timeMillisPerPixel > 0) {
            mTimeMillisPerPixel = timeMillisPerPixel;
        }
        mMaxScrollX = (int) (max / mTimeMillisPerPixel + .5f);
        if (mProgress > max) {
            mProgress = max;
        }
        
        if (mAdapter != null && mLaidOutWidth > 0 && mLaidOutHeight > 0) {
            scrollXByProgress(true);
            resetItems(mAdapter);
        }
    }
    
    private void createScrollHandler() {
        destroyScrollHandler();
        mScrollHandler = new ScrollHandler(this);
    }
    
    private void destroyScrollHandler() {
        Handler handler = mScrollHandler;
        mScrollHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    private void scrollToWithHandler(int x, int y) {
        if (mScrollHandler != null) {
            // what is -1; arg1 and arg2 carry the target scroll x and y.
            mScrollHandler.sendMessage(Message.obtain(mScrollHandler, -1, x , y));
        }
    }
    
    private void scrollToWithoutHandler(final int x, final int y) {
        // scrollTo and the edit-state check touch the view tree, so they run on the main thread,
        // posted there from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            scrollToWithoutHandlerMainThread(x, y);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    scrollToWithoutHandlerMainThread(x, y);
                }
            });
        }
    }
    
    private void scrollToWithoutHandlerMainThread(final int x, final int y) {
        scrollTo(x, y);
        checkNeedCloseEditHolder();
    }
    
    /**
     * Closes edit mode once the editing item lies wholly outside scrollX..scrollX+width. For
     * example, scrollX 690 and width 1080 give 690..1770, so an item at 1800..1900 is closed. A
     * zero-width item is laid out first so that the test uses real bounds.
     */
    private void checkNeedCloseEditHolder() {
        ViewHolder editingHolder = mEditingHolder;
        if (editingHolder != null) {
            if (editingHolder.itemView.getRight() - editingHolder.itemView.getLeft() <= 0) {
                layoutHolder(mAdapter, editingHolder);
            }
            int scrollX = getScrollX();
            int rightBoundX = scrollX + mLaidOutWidth;
            if (editingHolder.itemView.getRight() < scrollX
                    || editingHolder.itemView.getLeft() > rightBoundX) {
                // 编辑的控件移动到了屏幕之外
                if (mEditingHolder == editingHolder) {
                    closeEditHolder(mAdapter, false);
                }
            }
        }
    }
    
    /**
     * The cast truncates toward zero, so rounding is not symmetric. At 20 ms/px, +7 px gives 140
     * ms, while -7 px gives (int)(-139.5) = -139 ms.
     */
    private int calculateProgressByOffsetX(int offsetX) {
        return (int) (offsetX * mTimeMillisPerPixel + .5f);
    }
    
    /**
     * Clamped to 0..mMax because rounding mMaxScrollX can overshoot. For example, mMax 9995 gives
     * mMaxScrollX 500, which maps back to 10000, so 9995 is returned.
     */
    private int calculateProgressByScrollX() {
        int progress = (int) (mCurrentScrollX * mTimeMillisPerPixel + .5f);
        if (progress < 0) {
            progress = 0;
        }
        return progress > mMax ? mMax : progress;
    }
    
    private void scrollXByProgress(boolean smoothScroll) {
        mCurrentScrollX = calculateScrollXByProgress(mProgress);
        if (smoothScroll) {
            scrollToWithHandler(getTotalScrollX(mCurrentScrollX), 0);
        } else {
            scrollToWithoutHandler(getTotalScrollX(mCurrentScrollX), 0);
        }
    }
    
    /**
     * Rounds to the nearest pixel: progress 3010 at 20 ms/px is 150.5, which becomes 151.
     */
    private int calculateScrollXByProgress(int progress) {
        return Math.round(progress / mTimeMillisPerPixel);
    }
    
    /**
     * Converts a logical scroll into the View's scrollX. The hit tests add the same offset to
     * touch x.
     */
    private int getTotalScrollX(int lastScrollX) {
        return lastScrollX + mFanciedOffsetWidth;
    }
    
    /**
     * Hit-tests in content coordinates, with inclusive bounds on every side. The loop stops at the
     * first holder whose vertical span misses y or whose left edge lies past the touch, so it
     * depends on holders being stored in order of increasing left edge.
     */
    private ViewHolder findTouchedHolder(int x, int y) {
        int totalX = x + getTotalScrollX(mCurrentScrollX);
        for (ViewHolder viewHolder : mDisplayingHolders) {
            if (viewHolder == null) {
                continue;
            }
            if (viewHolder.itemView.getTop() > y || viewHolder.itemView.getBottom() < y) {
                break;
            }
            if (viewHolder.itemView.getLeft() > totalX) {
                break;
            }
            if (viewHolder.itemView.getLeft() <= totalX && viewHolder.itemView.getRight() >= totalX) {
                // 点击事件在看板区域上
                return viewHolder;
            }
        }
        return null;
    }
    
    /**
     * The adapter can refuse edit mode through onPreprocessEditViewHolder, and the default
     * refuses. On acceptance, the item is relaid out, every other displayed holder is notified,
     * and both handles are attached against the item's edges. If progress lies outside the item's
     * interval, a smooth scroll brings it one pixel inside.
     */
    private void openEditHolder(Adapter adapter, ViewHolder holder) {
        if (holder == null || adapter == null) {
            return;
        }
        // 让选中的view处理自己，1.变化view内部的ui 2.View确定是否可以进入编辑
        if (adapter.preprocessEditViewHolder(holder, holder.position)) {
            layoutHolder(adapter, holder);
            for (ViewHolder viewHolder : mDisplayingHolders) {
                if (viewHolder != null && viewHolder != holder) {
                    adapter.processOtherHolderWhileSomeHolderEnterEdit(viewHolder, viewHolder.position);
                }
            }
            mEditingHolder = holder;
            addView(mDragStartView);
            addView(mDragEndView);
            
            int dragViewTop = mEditingHolder.itemView.getTop() + mDragViewMarginItemTop;
            mDragStartView.layout(mEditingHolder.itemView.getLeft() - mDragStartView.getMeasuredWidth(),
                             dragViewTop,
                             mEditingHolder.itemView.getLeft(),
                             dragViewTop + mDragStartView.getMeasuredHeight());
            mDragEndView.layout(mEditingHolder.itemView.getRight(),
                           dragViewTop,
                           mEditingHolder.itemView.getRight() + mDragStartView.getMeasuredWidth(),
                           dragViewTop + mDragStartView.getMeasuredHeight());
            
            int startTimeMillis = adapter.provideHolderStartTimeMillis(holder, holder.position);
            int endTimeMillis = adapter.provideHolderEndTimeMillis(holder, holder.position);
            
            // Example at 20 ms/px: progress 1000 means scroll 50. For start 2000 the target is 100
            // + 1 = 101, so the offset is 51 and the duration is min(51 * 5, 500) = 255 ms.
            int scrollOffsetX = 0;
            if (mProgress < startTimeMillis) {
                scrollOffsetX = calculateScrollXByProgress(startTimeMillis) + 1 - mCurrentScrollX;
            } else if (mProgress > endTimeMillis) {
                scrollOffsetX = calculateScrollXByProgress(endTimeMillis) - 1 - mCurrentScrollX;
            }
            if (scrollOffsetX != 0) {
                if (mSmoothScroller == null) {
                    mSmoothScroller = new Scroller(getContext(), null);
                }
                
                mSmoothScroller.startScroll(mCurrentScrollX, 0, scrollOffsetX, 0,
                                         Math.min(Math.abs(scrollOffsetX) * smoothScrollVelocity, 500));
                postInvalidate();
            }
        }
    }
    
    /**
     * Does nothing when no item is in edit mode. Otherwise the adapter restores the item, which is
     * relaid out, before the other holders are notified and the handles are removed.
     */
    private void closeEditHolder(Adapter adapter, boolean changed) {
        if (mEditingHolder != null) {
            if (adapter != null) {
                adapter.postprocessEditViewHolder(mEditingHolder, mEditingHolder.position, changed);
                layoutHolder(adapter, mEditingHolder);
            }
            for (ViewHolder viewHolder : mDisplayingHolders) {
                if (viewHolder != null && viewHolder != mEditingHolder) {
                    // 其他view重置状态
                    adapter.processOtherHolderWhileSomeHolderQuitEdit(viewHolder, viewHolder.position);
                }
            }
            
            mEditingHolder = null;
            removeView(mDragStartView);
            removeView(mDragEndView);
        }
    }
    
    /**
     * Opens only the first holder, in display order, that reports edit mode. If that holder is
     * already the editing one, it is left open.
     */
    private void findEditingHolderAndOpen(Adapter adapter) {
        if (adapter == null) {
            return;
        }
        for (ViewHolder viewHolder : mDisplayingHolders) {
            if (viewHolder != null && adapter.queryHolderInEditMode(viewHolder, viewHolder.position)) {
                if (mEditingHolder != viewHolder) {
                    closeEditHolder(adapter, false);
                    openEditHolder(adapter, viewHolder);
                }
                return;
            }
        }
    }
    
    /**
     * Puts the start handle just left of the editing item and the end handle just right of it,
     * both mDragViewMarginItemTop below the item's top.
     */
    private void updateDragViewLocation() {
        if (mEditingHolder != null) {
            int dragViewTop = mEditingHolder.itemView.getTop() + mDragViewMarginItemTop;
            mDragStartView.layout(mEditingHolder.itemView.getLeft() - mDragStartView.getMeasuredWidth(),
                             dragViewTop,
                             mEditingHolder.itemView.getLeft(),
                             dragViewTop + mDragStartView.getMeasuredHeight());
            mDragEndView.layout(mEditingHolder.itemView.getRight(),
                           dragViewTop,
                           mEditingHolder.itemView.getRight() + mDragStartView.getMeasuredWidth(),
                           dragViewTop + mDragStartView.getMeasuredHeight());
        }
    }
    
    /**
     * Repositions only the handle on the side being dragged, after that edge has moved.
     */
    private void clampDragView(ViewHolder holderToClamp) {
        if (holderToClamp == null) {
            return;
        }
        int dragViewTop = mEditingHolder.itemView.getTop() + mDragViewMarginItemTop;
        if (holderToClamp.isDraggingStart) {
            mDragStartView.layout(mEditingHolder.itemView.getLeft() - mDragStartView.getMeasuredWidth(),
                             dragViewTop,
                             mEditingHolder.itemView.getLeft(),
                             dragViewTop + mDragStartView.getMeasuredHeight());
        } else {
            mDragEndView.layout(mEditingHolder.itemView.getRight(),
                           dragViewTop,
                           mEditingHolder.itemView.getRight() + mDragStartView.getMeasuredWidth(),
                           dragViewTop + mDragStartView.getMeasuredHeight());
        }
    }
    
    private void checkItemAfterScroll(boolean fromLeft) {
        int left = mCurrentScrollX + mFanciedOffsetWidth - mLaidOutWidth;
        int leftTimeMillis = (int) (left * mTimeMillisPerPixel);
        int rightTimeMillis = (int) (leftTimeMillis + mLaidOutWidth * mTimeMillisPerPixel);
        if (mAdapter != null) {
            // 检测是否回收已符合回收条件的holder
            Iterator<ViewHolder> iterator = mDisplayingHolders.iterator();
            while (iterator.hasNext()) {
                ViewHolder viewHolder = iterator.next();
                if (mAdapter.provideHolderStartTimeMillis(viewHolder, viewHolder.position) >= rightTimeMillis
                        || mAdapter.provideHolderEndTimeMillis(viewHolder, viewHolder.position) <= leftTimeMillis) {
                    iterator.remove();
                    
                    // 修正可见范围的position
                    if (fromLeft && viewHolder.position <= mLastVisiblePosition) {
                        mLastVisiblePosition = viewHolder.position - 1;
                    } else
                    if (!fromLeft && viewHolder.position >= mFirstVisiblePosition) {
                        mFirstVisiblePosition = viewHolder.position + 1;
                    }
                    
                    removeView(viewHolder.itemView);
                    mAdapter.unbindViewHolder(viewHolder, viewHolder.position);
                    mRecycledHolders.offer(viewHolder);
                }
            }
            
            // 检测可生成的holder
            int position = fromLeft ? mFirstVisiblePosition - 1 : mLastVisiblePosition + 1;
            int step = fromLeft ? -1 : 1;
            int itemCount = mAdapter.getItemCount();
            for (; position >= 0 && position < itemCount; position += step) {
                if (mFirstVisiblePosition == -1 || position < mFirstVisiblePosition) {
                    mFirstVisiblePosition = position;
                }
                if (mLastVisiblePosition == -1 || position > mLastVisiblePosition) {
                    mLastVisiblePosition = position;
                }
                
                ViewHolder viewHolder = createHolder(mAdapter, position);
                if (viewHolder != null) {
                    if (fromLeft) {
                        mDisplayingHolders.offerFirst(viewHolder);
                    } else {
                        mDisplayingHolders.offer(viewHolder);
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds from scratch, creating a holder for every position in ascending order. Afterwards
     * mFirstVisiblePosition is 0 and mLastVisiblePosition is itemCount - 1, or both are -1 when
     * there are no items.
     */
    private void resetItems(Adapter adapter) {
        // 重置adapter后回收所有holder
        recycleAllHolders(adapter);
        
        mFirstVisiblePosition = -1;
        mLastVisiblePosition = -1;
        
        int itemCount = adapter == null ? 0 : adapter.getItemCount();
        if (itemCount > 0) {
            for (int position = 0; position < itemCount; position++) {
                if (mFirstVisiblePosition == -1 || position < mFirstVisiblePosition) {
                    mFirstVisiblePosition = position;
                }
                if (mLastVisiblePosition == -1 || position > mLastVisiblePosition) {
                    mLastVisiblePosition = position;
                }
                
                ViewHolder viewHolder = createHolder(adapter, position);
                
                if (viewHolder != null) {
                    mDisplayingHolders.offer(viewHolder);
                }
            }
        }
    }
    
    /**
     * Also refreshes the handle positions, since they follow the editing item's bounds.
     */
    private void relayoutItems(Adapter adapter) {
        for (ViewHolder viewHolder : mDisplayingHolders) {
            layoutHolder(adapter, viewHolder);
        }
        updateDragViewLocation();
    }
    
    private void refreshItem(Adapter adapter, int position) {
        // Positions outside the tracked range are ignored. The scan stops once it passes the
        // position, relying on ascending order in the deque.
        if (position < mFirstVisiblePosition || position > mLastVisiblePosition) {
            return;
        }
        Iterator<ViewHolder> iterator = mDisplayingHolders.iterator();
        while (iterator.hasNext()) {
            ViewHolder viewHolder = iterator.next();
            if (viewHolder.position == position) {
                updateHolder(adapter, viewHolder);
                break;
            } else if (viewHolder.position > position) {
                break;
            }
        }
    }
    
    private ViewHolder createHolder(Adapter adapter, int position) {
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        // Prefers a recycled holder. Binding sets its position before onBindViewHolder. If editing
        // is on and the adapter reports this item in edit mode, it replaces whatever item was
        // being edited.
        ViewHolder viewHolder = mRecycledHolders.poll();
        if (viewHolder == null) {
            // 无可回收的holder
            viewHolder = mAdapter.createViewHolder(this);
        }
        if (viewHolder != null) {
            // createHolder一定有bindViewHolder
            adapter.bindViewHolder(viewHolder, position);
            addView(viewHolder.itemView);
            layoutHolder(adapter, viewHolder);
            if ((mFlags & FLAG_CAN_EDIT) == FLAG_CAN_EDIT && adapter.queryHolderInEditMode(viewHolder, viewHolder.position)) {
                closeEditHolder(adapter, false);
                openEditHolder(adapter, viewHolder);
            }
        }
        return viewHolder;
    }
    
    private void layoutHolder(Adapter adapter, ViewHolder viewHolder) {
        // Skipped until the view has a size; onSizeChanged lays these holders out later.
        if (mLaidOutWidth <= 0 || mLaidOutHeight <= 0 || adapter == null || viewHolder == null) {
            return;
        }
        // Maps the interval to pixels with truncation, then shifts by the view width. For example,
        // start 2000 and end 4000 at 20 ms/px with width 1080 give left 1180 and right 1280.
        int left = (int) (adapter.provideHolderStartTimeMillis(viewHolder, viewHolder.position) / mTimeMillisPerPixel) + mLaidOutWidth;
        int right = (int) (adapter.provideHolderEndTimeMillis(viewHolder, viewHolder.position) / mTimeMillisPerPixel) + mLaidOutWidth;
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        // Height comes from the item's layout params within the padded band, or the full band when
        // it has none. The top is always the padded top.
        viewHolder.itemView.measure(
                MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(mAvailableHeight, MeasureSpec.EXACTLY),
                        0,
                        lp == null ? mAvailableHeight : lp.height));
        viewHolder.itemView.layout(left, mTop, right, mTop + viewHolder.itemView.getMeasuredHeight());
    }
    
    private void updateHolder(Adapter adapter, ViewHolder viewHolder) {
        // Rebinds in place, then matches edit mode to what the adapter now reports. An editing
        // holder that left edit mode is closed, one that entered it replaces the current one, and
        // otherwise the holder is just relaid out.
        if (adapter == null || viewHolder == null || viewHolder.position < 0 || viewHolder.position >= adapter.getItemCount()) {
            return;
        }
        adapter.unbindViewHolder(viewHolder, viewHolder.position);
        adapter.bindViewHolder(viewHolder, viewHolder.position);
        
        if (mEditingHolder == viewHolder) {
            if ((mFlags & FLAG_CAN_EDIT) == FLAG_CAN_EDIT
                    && adapter.queryHolderInEditMode(viewHolder, viewHolder.position)) {
                layoutHolder(adapter, viewHolder);
            } else {
                closeEditHolder(adapter, false);
            }
        } else {
            if ((mFlags & FLAG_CAN_EDIT) == FLAG_CAN_EDIT
                    && adapter.queryHolderInEditMode(viewHolder, viewHolder.position)) {
                closeEditHolder(adapter, false);
                openEditHolder(adapter, viewHolder);
            } else {
                layoutHolder(adapter, viewHolder);
            }
        }
    }
    
    private void recycleAllHolders(Adapter adapter) {
        // Edit mode is closed first, so the handles are removed and the adapter restores the item
        // before it is unbound. Null entries are removed from the deque without being recycled.
        closeEditHolder(adapter, false);
        Iterator<ViewHolder> iterator = mDisplayingHolders.iterator();
        while (iterator.hasNext()) {
            ViewHolder viewHolder = iterator.next();
            if (viewHolder != null) {
                if (adapter != null) {
                    adapter.unbindViewHolder(viewHolder, viewHolder.position);
                }
                removeView(viewHolder.itemView);
                mRecycledHolders.offer(viewHolder);
            }
            iterator.remove();
        }
    }
    
    private void stopSmoothScroll() {
        // Reports onTouchScrollFinished only when a running animation is actually cut short.
        if (mSmoothScroller != null && !mSmoothScroller.isFinished()) {
            mSmoothScroller.abortAnimation();
            if (mTouchScrollListener != null) {
                mTouchScrollListener.onTouchScrollFinished(mProgress);
            }
        }
    }
    
    /**
     * setProgress and setProgressNow do not call this listener. Only timeline drags, the edit-mode
     * smooth scroll and stopSmoothScroll report through it.
     */
    public interface TouchScrollListener {
        /**
         * 开始拖动滚动时调用
         * @param progress 此时的进度
         */
        void onTouchScrollStarted(int progress);
        
        /**
         * 滚动时调用
         * @param progress 此时的进度
         * @param offsetX X轴移动偏移
         * @param offsetY Y轴移动偏移
         */
        void onTouchScrolling(int progress, int offsetX, int offsetY);
        
        /**
         * 滚动结束时调用
         * @param progress 此时的进度
         */
        void onTouchScrollFinished(int progress);
        
        /**
         * 点击未被处理的区域时调用
         */
        void onUnavailableTouchScrollAreaClicked();
    }
    
    /**
     * The view calls only the private wrappers, which keep ViewHolder.position in sync before
     * delegating to the protected hooks. The defaults refuse editing and handle dragging, so a
     * read-only timeline needs only the count, creation, binding, edit-mode query and interval
     * providers.
     */
    public static abstract class Adapter<T extends ViewHolder> {
        /**
         * Set by setAdapter and cleared when this adapter is replaced, so notify calls made while
         * unattached do nothing.
         */
        private MoodDialogueProgressView view;
        
        private void bindViewHolder(T viewHolder, int position) {
            viewHolder.position = position;
            onBindViewHolder(viewHolder, position);
        }
        
        private boolean queryHolderInEditMode(T viewHolder, int position) {
            return onQueryHolderEditMode(viewHolder, position);
        }
        
        private void unbindViewHolder(T viewHolder, int position) {
            viewHolder.position = position;
            onUnbindViewHolder(viewHolder, position);
        }
        
        private T createViewHolder(ViewGroup group) {
            T t = onCreateViewHolder(group);
            // Detaches a freshly created item view from any parent it was inflated into, because
            // addView in createHolder throws for a view that already has a parent.
            if (t.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) t.itemView.getParent()).removeView(t.itemView);
            }
            return t;
        }
        
        private boolean preprocessEditViewHolder(T viewHolder, int position) {
            return onPreprocessEditViewHolder(viewHolder, position);
        }
    
        private void postprocessEditViewHolder(T viewHolder, int position, boolean hasChanged) {
            onPostprocessEditViewHolder(viewHolder, position, hasChanged);
        }
        
        private void processOtherHolderWhileSomeHolderEnterEdit(T viewHolder, int position) {
            onProcessOtherHolderWhileSomeHolderEnterEdit(viewHolder, position);
        }
        
        private void processOtherHolderWhileSomeHolderQuitEdit(T viewHolder, int position) {
            onProcessOtherHolderWhileSomeHolderQuitEdit(viewHolder, position);
        }
        
        /**
         * offsetTimeMillis is the change since the previous move event and is negative when
         * dragging left. intelMax is the view's mMax. Returning true makes the view relayout the
         * item and move the dragged handle.
         */
        private boolean updateViewHolder(T viewHolder, int position, int offsetTimeMillis,
                                         boolean isDraggingStart, int intelMax) {
            return onUpdateViewHolder(viewHolder, position, offsetTimeMillis, isDraggingStart, intelMax);
        }
        
        private void preprocessHolderProgressDrag(T viewHolder, int position) {
            onPreprocessHolderProgressDrag(viewHolder, position);
        }
        
        private void postprocessHolderProgressDrag(T viewHolder, int position) {
            onPostprocessHolderProgressDrag(viewHolder, position);
        }
        
        /**
         * Discards and recreates every holder, which also closes edit mode.
         */
        public final void notifyDataSetChanged() {
            if (view != null) {
                view.resetItems(this);
            }
        }
        
        /**
         * Rebinds only that position's holder, and only if it is displayed.
         */
        public final void notifyItemChanged(int position) {
            if (view != null) {
                view.refreshItem(this, position);
            }
        }
        
        protected abstract int getItemCount();
    
        protected abstract void onBindViewHolder(T viewHolder, int position);
    
        protected abstract boolean onQueryHolderEditMode(T viewHolder, int position);
        
        protected abstract void onUnbindViewHolder(T viewHolder, int position);
    
        protected abstract T onCreateViewHolder(ViewGroup viewGroup);
        
        /**
         * Uses the same milliseconds as progress. layoutHolder uses the start as the left edge and
         * the end as the right edge, so an end earlier than the start gives right less than left.
         */
        protected abstract int provideHolderStartTimeMillis(T viewHolder, int position);
        
        protected abstract int provideHolderEndTimeMillis(T viewHolder, int position);
        
        protected boolean canDragHolderStart(T viewHolder, int position) {
            return false;
        }
    
        protected boolean canDragHolderEnd(T viewHolder, int position) {
            return false;
        }
        
        protected boolean onPreprocessEditViewHolder(T viewHolder, int position) {
            return false;
        }
        
        protected void onPostprocessEditViewHolder(T viewHolder, int position, boolean hasChanged) {}
    
        protected void onProcessOtherHolderWhileSomeHolderEnterEdit(T viewHolder, int position) {}
    
        protected void onProcessOtherHolderWhileSomeHolderQuitEdit(T viewHolder, int position) {}
        
        protected boolean onUpdateViewHolder(T viewHolder, int position, int offsetTimeMillis,
                                             boolean isDraggingStart, int intelMax) {
            return false;
        }
        
        protected void onPreprocessHolderProgressDrag(T viewHolder, int position) {}
    
        protected void onPostprocessHolderProgressDrag(T viewHolder, int position) {}
    }
    
    /**
     * position is written by the view on bind and unbind. isDraggingStart records which handle an
     * edit drag holds, and isAvailableDrag whether that drag is still live.
     */
    public static abstract class ViewHolder {
        int position;
        protected final View itemView;
        boolean isDraggingStart;
        boolean isAvailableDrag;
        protected ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
    
    /**
     * Bound to the main looper and holding the view only weakly, so a queued scroll message runs
     * on the main thread and does not keep a collected view alive.
     */
    private static class ScrollHandler extends Handler {
        private final WeakReference<MoodDialogueProgressView> mViewRef;
        
        public ScrollHandler(MoodDialogueProgressView view) {
            super(Looper.getMainLooper());
            mViewRef = new WeakReference<>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            MoodDialogueProgressView view = mViewRef.get();
            if (view != null) {
                view.scrollToWithoutHandler(msg.arg1, msg.arg2);
            }
        }
    }
}
