/*
 * Shows at most one time-bound dialogue item over a video preview. The adapter supplies the items,
 * and the view picks the one that matches the current playback progress; the user can drag it and
 * edit it through three floating buttons. Progress changes and adapter notifications go to
 * resetItems or refreshItems, which bind, recycle and place the single displayed holder.
 * layoutHolder places that holder at a center point the adapter gives and scales it by the ratio
 * of this view's width to the video width. A tap on the displayed item can open edit mode, which
 * adds delete, edit and time buttons around the item's scaled bounds. onTouchEvent tracks each
 * gesture in bit flags: small, quick touches become clicks on buttons or items, and larger moves
 * become drags that can be held at a center line until the finger moves far enough.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pelnoren.party.R;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Lays children out by hand: the displayed item and the edit buttons get their bounds from direct
 * layout() calls in layoutHolder and updateEditingButtonLocations.
 */
public class MoodDialoguePreviewView extends AbsViewGroup {
    /**
     * Adapter that supplies items; setAdapter also stores this view in the adapter so its notify
     * methods can reach back here.
     */
    private Adapter mAdapter;
    /**
     * Pool of holders removed by recycleHolder; resetItems polls it first before asking the
     * adapter for a new holder, and setAdapter empties it because the pooled holders came from the
     * previous adapter.
     */
    private final LinkedBlockingQueue<ViewHolder> mRecycledHolders;
    /**
     * 预览视频的宽
     */
    private int mVideoWidth;
    /**
     * 预览视频的高
     */
    private int mVideoHeight;
    /**
     * 预览视图的宽/预览视频的宽
     */
    private float mVideoSizeScale = 1.0f;
    /**
     * 视频比例
     */
    private float mRatios = 1.0f;
    /**
     * 最大播放进度，即视频的播放时长
     */
    private int mMax;
    /**
     * 当前播放进度
     */
    private int mProgress;
    /**
     * Told when a dialogue becomes shown or when none is shown; a single reset can produce more
     * than one call, see resetItems.
     */
    private DialogueDisplayingListener mDisplayingListener;
    /**
     * The only item view currently added as a child, or null; when resetItems last ran, it was the
     * first item whose time range contained mProgress.
     */
    private ViewHolder mDisplayingHolder;
    private int mCurrentX;
    private int mCurrentY;
    /**
     * Last finger position actually applied to the dragged view. While the view is held at a
     * center line these stay unchanged, so the offset for each event keeps growing until it
     * reaches centerClampDragRange.
     */
    private int mPreX;
    private int mPreY;
    /**
     * Where and when the gesture began; a gesture that never strays 50 px from this point and ends
     * before mClickAvailableInterval can count as a click.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private long mTouchStartTime;
    /**
     * Finger movement since mPreX and mPreY for the current event, applied to the dragged view
     * with offsetLeftAndRight and offsetTopAndBottom.
     */
    private int mTouchMoveXOffset;
    private int mTouchMoveYOffset;
    /**
     * Holder being dragged in this gesture; set on ACTION_DOWN only when the adapter's
     * canDragHolder agrees, cleared on ACTION_UP and ACTION_CANCEL.
     */
    private ViewHolder mDraggingHolder;
    /**
     * Item position at drag start; the deltas passed to onDraggingHolder and onDragHolderEnded are
     * the item's current left and top minus these.
     */
    private int mDragHolderStartLeft;
    private int mDragHolderStartTop;
    /**
     * Paint for the center guide lines; it is created only when the clamp attribute is true, which
     * is also the only case in which dispatchDraw uses it.
     */
    private Paint mCenterLinePaint;
    /**
     * 布局后measuredWidth
     */
    private int mLaidOutWidth;
    /**
     * 布局后measuredHeight
     */
    private int mLaidOutHeight;
    /**
     * Mirrors the last requestDisallowInterceptTouchEvent value so onInterceptTouchEvent can let
     * children keep the gesture.
     */
    private boolean mDisallowIntercept;
    /**
     * Result of the adapter's onProcessEditViewHolder after an edit click; while it is true,
     * onInterceptTouchEvent stops taking events from children. Every onTouchEvent call resets it
     * to false.
     */
    private boolean mHolderEditing;
    /**
     * Displayed holder hit on ACTION_DOWN outside edit mode; ACTION_UP opens edit mode only if the
     * release lands on this same holder.
     */
    private ViewHolder mTouchDownDisplayingHolder;
    /**
     * Holder whose edit buttons are shown, or null; while it is non-null the three buttons are
     * children of this view.
     */
    private ViewHolder mEditingHolder;
    /**
     * Plain views that initAttributes sizes and gives backgrounds; they are added only while a
     * holder is in edit mode, and onTouchEvent hit-tests them by hand instead of using their own
     * click handling.
     */
    private View mDeleteButton;
    private View mEditButton;
    private View mTimeButton;
    /**
     * Bits of mFlags. The low bits record what ACTION_DOWN hit and whether the gesture still
     * qualifies as a click; the center bits say the dragged item sits on a center line.
     */
    private final int FLAG_IS_DISPLAYING_HOLDER_TOUCH = 0x01;
    private final int FLAG_IS_EDITING_HOLDER_TOUCH = 0x02;
    private final int FLAG_IS_AVAILABLE_CLICK = 0x04;
    private final int FLAG_IS_EDIT_BUTTON_TOUCH = 0x08;
    private final int FLAG_IS_DELETE_BUTTON_TOUCH = 0x10;
    private final int FLAG_IS_REFRESHING = 0x20;
    private final int FLAG_CLAMP_CENTER_DRAG = 0x40;
    private final int FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL = 0x80;
    private final int FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL = 0x100;
    /**
     * Asks for one postInvalidate after the event is handled, so that a center line is drawn or
     * erased.
     */
    private final int FLAG_INVALIDATE_AFTER_TOUCH = 0x200;
    private final int FLAG_IS_TIME_BUTTON_TOUCH = 0x400;
    /**
     * Set by disableEditMode; it blocks only the tap that opens edit mode in ACTION_UP, not the
     * adapter-driven opening in resetItems and the refresh methods.
     */
    private final int FLAG_DISABLE_EDIT_MODE = 0x0800;
    /**
     * Gesture bits cleared when a gesture ends: the displaying-holder, editing-holder,
     * click-available, edit, delete and time-button bits. It leaves the refresh, clamp, center,
     * invalidate and disable-edit bits alone.
     */
    private final int MASK_CLEAR_TOUCH_FLAGS = 0x041F;
    private final int MASK_DRAW_CLAMP_LINE = FLAG_CLAMP_CENTER_DRAG;
    private final int MASK_CENTER_FLAGS = FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL | FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
    /**
     * Slop in pixels: moving 50 or more on either axis from the touch-down point ends click
     * eligibility for the rest of the gesture, even if the finger comes back.
     */
    private final int mClickAvailableRange = 50;
    /**
     * A press held this long or longer is not treated as a click on release.
     */
    private final long mClickAvailableInterval = (long) ViewConfiguration.getLongPressTimeout();
    /**
     * Shared state bits, read and written by touch handling, drawing, resetItems and the methods
     * that open and close edit mode.
     */
    private int mFlags;
    //判断矩阵在移动过程中是否超过了中心点
    private boolean isClampStatus;
    //判断矩阵是否超过中心点的防抖动误差
    private int centerClampDragRange;

    /**
     * Callbacks for whether a dialogue item is shown.
     */
    public interface DialogueDisplayingListener {
        void onAnyDialogueDisplaying();

        void onNoneDialogueDisplaying();
    }

    /**
     * Wraps one item view; the view sets position before each bind and unbind, and uses isDragging
     * during a gesture.
     */
    public abstract static class ViewHolder {
        /**
         * True while this holder is being dragged in the current gesture, as decided by
         * canDragHolder on ACTION_DOWN.
         */
        boolean isDragging;

        protected final View itemView;
        /**
         * Adapter index last bound or unbound; isHolderInProgress treats any value outside 0 to
         * itemCount - 1 as not showing.
         */
        int position;

        protected ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Supplies items, their time ranges and their center positions, and receives edit, delete,
     * time and drag callbacks. The view calls the private wrappers; subclasses implement the on-
     * hooks and call the notify methods after data changes.
     */
    public static abstract class Adapter<T extends ViewHolder> {
        /**
         * View this adapter is attached to, set and cleared by setAdapter; while it is null, each
         * notify method does nothing.
         */
        private MoodDialoguePreviewView view;

        /**
         * Stores the position before onBindViewHolder, so the hook and later calls see the
         * holder's new index.
         */
        private void bindViewHolder(T viewHolder, int position) {
            viewHolder.position = position;
            onBindViewHolder(viewHolder, position);
        }

        private void unbindViewHolder(T viewHolder, int position) {
            viewHolder.position = position;
            onUnbindViewHolder(viewHolder, position);
        }

        private boolean queryHolderInEditMode(T viewHolder, int position) {
            return onQueryHolderEditMode(viewHolder, position);
        }

        private void updateViewHolder(T viewHolder, int position) {
            onUpdateViewHolder(viewHolder, position);
        }

        /**
         * Detaches the new item view from any previous parent, because addView in resetItems
         * throws IllegalStateException for a view that already has one.
         */
        private T createViewHolder(ViewGroup parent) {
            T viewHolder = onCreateViewHolder(parent);
            if (viewHolder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) viewHolder.itemView.getParent()).removeView(viewHolder.itemView);
            }
            return viewHolder;
        }

        /**
         * Called on a click on the editing holder's time button.
         */
        public void timeHolder(T viewHolder, int position) {
            onTimeViewHolder(viewHolder, position);
        }

        /**
         * Called on a click on the delete button; a true result makes the view drop and recycle
         * the editing holder.
         */
        public boolean deleteHolder(T viewHolder, int position) {
            return onDeleteViewHolder(viewHolder, position);
        }

        /**
         * Run by openEditingHolder; only a true result lets edit mode open, and the default
         * returns false.
         */
        private boolean preprocessEditViewHolder(T viewHolder, int position) {
            return onPreprocessEditViewHolder(viewHolder, position);
        }

        /**
         * Run on a click on the edit button or on the editing item; its result becomes
         * mHolderEditing.
         */
        private boolean processEditViewHolder(T viewHolder, int position) {
            return onProcessEditViewHolder(viewHolder, position);
        }

        /**
         * Run by closeEditingHolder before the buttons are removed.
         */
        private void postprocessEditViewHolder(T viewHolder, int position) {
            onPostprocessEditViewHolder(viewHolder, position);
        }

        protected abstract void onBindViewHolder(T viewHolder, int position);

        protected abstract T onCreateViewHolder(ViewGroup parent);

        protected abstract int getItemCount();

        protected abstract void onUnbindViewHolder(T viewHolder, int position);

        protected abstract boolean onQueryHolderEditMode(T viewHolder, int position);

        protected abstract void onEditModeTouchMove();

        protected abstract void onEditModeTouchUp(T viewHolder);

        /**
         * Center of the item in this view's laid-out pixels; layoutHolder centers the unscaled
         * measured view on this point.
         */
        protected abstract int provideHolderCenterX(T viewHolder, int position, int previewWidth, int previewHeight);

        protected abstract int provideHolderCenterY(T viewHolder, int position, int previewWidth, int previewHeight);

        /**
         * Holder-based time range that isHolderInProgress uses to decide whether a shown item may
         * stay; both ends are inclusive.
         */
        protected abstract int provideHolderStartTimeMillis(T viewHolder, int position);

        protected abstract int provideHolderEndTimeMillis(T viewHolder, int position);

        /**
         * Position-based time range that resetItems uses to pick an item to show; both ends are
         * inclusive.
         */
        public abstract int provideItemStartTimeMillis(int position);

        public abstract int provideItemEndTimeMillis(int position);

        protected abstract void onUpdateViewHolder(T viewHolder, int position);

        protected abstract boolean onDeleteViewHolder(T viewHolder, int position);

        protected abstract void onTimeViewHolder(T viewHolder, int position);

        protected boolean onPreprocessEditViewHolder(T viewHolder, int position) {
            return false;
        }

        protected boolean onProcessEditViewHolder(T viewHolder, int position) {
            return false;
        }

        protected void onPostprocessEditViewHolder(T viewHolder, int position) {
        }

        /**
         * Returns false by default, so no item can be dragged unless a subclass overrides it.
         */
        protected boolean canDragHolder(T viewHolder, int position) {
            return false;
        }

        protected void onDragHolderStarted(T viewHolder, int position) {
        }

        /**
         * Deltas are pixel offsets from where the drag started; the laid-out width and height are
         * passed so the adapter can convert them.
         */
        protected void onDraggingHolder(T viewHolder, int position, int deltaX, int deltaY, int previewWidth, int previewHeight) {
        }

        protected void onDragHolderEnded(T viewHolder, int position, int deltaX, int deltaY, int previewWidth, int previewHeight) {
        }

        /**
         * Rebuilds from scratch: recycles the shown holder and searches every item for one that
         * matches the current progress.
         */
        public final void notifyDataSetChanged() {
            if (view != null) {
                view.resetItems(this);
            }
        }

        /**
         * Keeps the shown holder if it still matches progress and rebinds it through
         * onUpdateViewHolder; this path never picks a new item.
         */
        public final void notifyDisplayingItemsChanged() {
            if (view != null) {
                view.refreshItems(this);
            }
        }

        /**
         * Works like notifyDisplayingItemsChanged, but only when position is the shown item; any
         * other position is ignored.
         */
        public final void notifyItemChanged(int position) {
            if (view != null) {
                view.refreshItem(this, position);
            }
        }

        /**
         * Resets only when nothing is shown, so a change to an item that is not shown can make it
         * appear without disturbing a shown one.
         */
        public final void notifyNotDisplayedItemChanged() {
            if (view != null && view.mDisplayingHolder == null) {
                view.resetItems(this);
            }
        }
    }

    public MoodDialoguePreviewView(Context context) {
        super(context);
        mRecycledHolders = new LinkedBlockingQueue<>();
    }

    public MoodDialoguePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecycledHolders = new LinkedBlockingQueue<>();
    }

    public MoodDialoguePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecycledHolders = new LinkedBlockingQueue<>();
    }

    /**
     * Reads the styleable attributes by index, sizes and styles the three edit buttons, and
     * decides whether center clamping and its guide lines are on. Without attributes, the buttons
     * measure 0 by 0 with no background and clamping stays off.
     */
    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        int deleteShapeDrawableWidth = 0;
        int deleteShapeDrawableHeight = 0;
        int editShapeDrawableWidth = 0;
        int editShapeDrawableHeight = 0;
        int timeShapeDrawableWidth = 0;
        int timeShapeDrawableHeight = 0;
        Drawable deleteButtonBackground = null;
        Drawable editButtonBackground = null;
        Drawable timeButtonBackground = null;
        mDeleteButton = new View(context);
        mEditButton = new View(context);
        mTimeButton = new View(context);
        final TypedArray typedArray;
        if (attrs != null && (typedArray = context.obtainStyledAttributes(attrs, R.styleable.MoodDialoguePreviewView)) != null) {
            deleteShapeDrawableWidth = typedArray.getDimensionPixelSize(6, 0);
            deleteShapeDrawableHeight = typedArray.getDimensionPixelSize(5, 0);
            editShapeDrawableWidth = typedArray.getDimensionPixelSize(9, 0);
            editShapeDrawableHeight = typedArray.getDimensionPixelSize(8, 0);
            timeShapeDrawableWidth = typedArray.getDimensionPixelSize(13, 0);
            timeShapeDrawableHeight = typedArray.getDimensionPixelSize(12, 0);
            deleteButtonBackground = typedArray.getDrawable(4);
            editButtonBackground = typedArray.getDrawable(7);
            timeButtonBackground = typedArray.getDrawable(11);
            // Clamping switches on guide-line drawing in dispatchDraw. When clamping is off,
            // centerClampDragRange stays 0, so every move passes the range test and nothing is
            // held at a center.
            boolean clampCenterDrag = typedArray.getBoolean(0, false);
            // Aspect ratio, width over height, that onMeasure uses until setVideoSize replaces it.
            mRatios = typedArray.getFloat(10, mRatios);
            if (clampCenterDrag) {
                mFlags |= MASK_DRAW_CLAMP_LINE;
                mCenterLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mCenterLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mCenterLinePaint.setColor(typedArray.getColor(2, 1));
                mCenterLinePaint.setStrokeWidth(typedArray.getDimensionPixelSize(3, 16777215));
                centerClampDragRange = typedArray.getDimensionPixelSize(1, 10);
            } else {
                mFlags &= ~MASK_DRAW_CLAMP_LINE;
            }

            typedArray.recycle();
        }
        // The buttons are measured once here with exact sizes; updateEditingButtonLocations relies
        // on these measured sizes, and this class does not measure the buttons again.
        mDeleteButton.measure(MeasureSpec.makeMeasureSpec(deleteShapeDrawableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(deleteShapeDrawableHeight, MeasureSpec.EXACTLY));
        mDeleteButton.setBackground(deleteButtonBackground);
        mEditButton.measure(MeasureSpec.makeMeasureSpec(editShapeDrawableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(editShapeDrawableHeight, MeasureSpec.EXACTLY));
        mEditButton.setBackground(editButtonBackground);
        mTimeButton.measure(MeasureSpec.makeMeasureSpec(timeShapeDrawableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(timeShapeDrawableHeight, MeasureSpec.EXACTLY));
        mTimeButton.setBackground(timeButtonBackground);
    }

    /**
     * Children get their bounds from layoutHolder and updateEditingButtonLocations instead, so a
     * standard layout pass moves nothing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Fits the largest box with aspect ratio mRatios inside the given sizes, ignoring spec modes.
     * For 1080 by 1920 and mRatios 16/9, the given ratio 0.5625 is smaller, so the result is 1080
     * by 607; for 1920 by 1080 and mRatios 1.0, it is 1080 by 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        float ratios = parentWidth / (float) parentHeight;
        if (ratios > mRatios) {
            setMeasuredDimension((int) (parentHeight * mRatios), parentHeight);
        } else {
            setMeasuredDimension(parentWidth, (int) (parentWidth / mRatios));
        }

    }

    /**
     * Records the final size, recomputes the item scale from the video width, and re-places the
     * shown item, because adapter centers are given in laid-out pixels.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mLaidOutWidth = w;
        mLaidOutHeight = h;
        // Until a video size is set, the scale keeps its previous value, which starts at 1.0.
        if (mVideoWidth > 0) {
            mVideoSizeScale = mLaidOutWidth * 1.0f / mVideoWidth;
        }
        if (w > 0 && h > 0 && mAdapter != null) {
            relayoutItems(mAdapter);
        }
    }

    /**
     * Draws guide lines over the children while a dragged item sits on a center. The
     * vertical-center bit draws a horizontal line across the middle height, and the
     * horizontal-center bit draws a vertical line down the middle width; both are inset by
     * padding.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if ((mFlags & MASK_DRAW_CLAMP_LINE) == FLAG_CLAMP_CENTER_DRAG) {
            if ((mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) {
                canvas.drawLine(getPaddingLeft(), mLaidOutHeight / 2f, mLaidOutWidth - getPaddingRight(), mLaidOutHeight / 2f, mCenterLinePaint);
            }
            if ((mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) {
                canvas.drawLine(mLaidOutWidth / 2f, getPaddingTop(), mLaidOutWidth / 2f, mLaidOutHeight - getPaddingBottom(), mCenterLinePaint);
            }
        }
    }

    /**
     * Takes every event away from children unless a child asked it not to or an edit click
     * returned true; onTouchEvent does the hit testing of items and buttons.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mDisallowIntercept && !mHolderEditing;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        mDisallowIntercept = disallowIntercept;
    }

    /**
     * Handles the whole gesture. ACTION_DOWN records what was hit in mFlags and starts a drag if
     * allowed; ACTION_MOVE drags and may cancel click eligibility; ACTION_UP finishes the drag and
     * turns a short, small gesture into a click on its target; ACTION_CANCEL finishes the drag
     * without a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared for every event, so interception resumes until another edit click sets it.
        mHolderEditing = false;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartTime = System.currentTimeMillis();
                mTouchStartX = (int) event.getX();
                mTouchStartY = (int) event.getY();
                mPreX = mTouchStartX;
                mPreY = mTouchStartY;
                // In edit mode the hit order is the delete, edit and time buttons, then the
                // editing item; the first match wins, and such a touch does not close edit mode.
                if (mEditingHolder != null) {
                    if (isTouchOnChildView(mDeleteButton, mPreX, mPreY)) {
                        mFlags |= (FLAG_IS_AVAILABLE_CLICK | FLAG_IS_DELETE_BUTTON_TOUCH);
                        return true;
                    } else if (isTouchOnChildView(mEditButton, mTouchStartX, mTouchStartY)) {
                        mFlags |= (FLAG_IS_AVAILABLE_CLICK | FLAG_IS_EDIT_BUTTON_TOUCH);
                        return true;
                    } else if (isTouchOnChildView(mTimeButton, mTouchStartX, mTouchStartY)) {
                        mFlags |= (FLAG_IS_AVAILABLE_CLICK | FLAG_IS_TIME_BUTTON_TOUCH);
                        return true;
                    } else if (isTouchOnChildView(mEditingHolder.itemView, mTouchStartX, mTouchStartY)) {
                        if (mAdapter != null) {
                            // Dragging needs the adapter's consent; the start position is kept for
                            // the deltas reported later.
                            mEditingHolder.isDragging = mAdapter.canDragHolder(mEditingHolder, mEditingHolder.position);
                            if (mEditingHolder.isDragging) {
                                mDraggingHolder = mEditingHolder;
                                mDragHolderStartLeft = mDraggingHolder.itemView.getLeft();
                                mDragHolderStartTop = mEditingHolder.itemView.getTop();
                                mAdapter.onDragHolderStarted(mEditingHolder, mEditingHolder.position);
                                if ((mFlags & MASK_CENTER_FLAGS) != 0) {
                                    postInvalidate();
                                }
                            }
                        } else {
                            mEditingHolder.isDragging = false;
                        }
                        mFlags |= (FLAG_IS_AVAILABLE_CLICK | FLAG_IS_EDITING_HOLDER_TOUCH);
                        return true;
                    }
                }

                // A touch outside the edit targets ends edit mode before the view looks for a
                // displayed item, so a tap elsewhere dismisses the buttons.
                closeEditingHolder();
                mTouchDownDisplayingHolder = findTouchedHolder(mTouchStartX, mTouchStartY);
                if (mTouchDownDisplayingHolder != null) {
                    mTouchDownDisplayingHolder.isDragging = mAdapter.canDragHolder(mTouchDownDisplayingHolder, mTouchDownDisplayingHolder.position);
                    if (mTouchDownDisplayingHolder.isDragging) {
                        mDraggingHolder = mTouchDownDisplayingHolder;
                        mDragHolderStartLeft = mDraggingHolder.itemView.getLeft();
                        mDragHolderStartTop = mTouchDownDisplayingHolder.itemView.getTop();
                        mAdapter.onDragHolderStarted(mTouchDownDisplayingHolder, mTouchDownDisplayingHolder.position);
                        if ((mFlags & MASK_CENTER_FLAGS) != 0) {
                            postInvalidate();
                        }
                    }
                    // Even when no drag starts, the hit is recorded so that ACTION_UP can open
                    // edit mode on a tap.
                    mFlags |= (FLAG_IS_AVAILABLE_CLICK | FLAG_IS_DISPLAYING_HOLDER_TOUCH);
                    return true;
                }
                // Nothing was hit, so false is returned; the framework then delivers no further
                // events of this gesture to this view.
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentX = (int) event.getX();
                mCurrentY = (int) event.getY();
                // Once the finger has gone 50 px from the start on either axis, the gesture can no
                // longer be a click, even if it returns.
                if ((mFlags & FLAG_IS_AVAILABLE_CLICK) == FLAG_IS_AVAILABLE_CLICK) {
                    if (Math.abs(mCurrentX - mTouchStartX) >= mClickAvailableRange || Math.abs(mCurrentY - mTouchStartY) >= mClickAvailableRange) {
                        mFlags &= ~FLAG_IS_AVAILABLE_CLICK;
                    }
                }
                if (mDraggingHolder != null) {
                    if (mAdapter != null && mDraggingHolder.isDragging) {
                        mTouchMoveXOffset = mCurrentX - mPreX;
                        if (mTouchMoveXOffset != 0) {
                            // Each axis is handled separately. When the item was on that center
                            // line, movement is held back until the offset since the last applied
                            // point reaches centerClampDragRange. With a range of 10 and the
                            // finger at 4, then 8, then 11 px from that point, the first two
                            // events move nothing, and the third moves the item 11 px and clears
                            // the center bit.
                            isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                            if (!isClampStatus || Math.abs(mTouchMoveXOffset) >= centerClampDragRange) {
                                mDraggingHolder.itemView.offsetLeftAndRight(mTouchMoveXOffset);
                                if (mDraggingHolder == mEditingHolder) {
                                    updateEditingButtonLocations();
                                }
                                // Updated only when the move is applied, which is what lets the
                                // offset build up while the item is held.
                                mPreX = mCurrentX;
                                // Leaving the center clears the bit and asks for a redraw to erase
                                // the line; reaching the center sets the bit and asks for a redraw
                                // to show it.
                                if (isClampStatus) {
                                    mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                                    mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                                } else if (isChildViewCenterHorizontal(mDraggingHolder.itemView)) {
                                    mFlags |= (FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL | FLAG_INVALIDATE_AFTER_TOUCH);
                                }
                                // Reported once for each axis that was applied, so a diagonal move
                                // can call it twice.
                                mAdapter.onEditModeTouchMove();
                            }
                        }
                        mTouchMoveYOffset = mCurrentY - mPreY;
                        if (mTouchMoveYOffset != 0) {
                            isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                            if (!isClampStatus || Math.abs(mTouchMoveYOffset) >= centerClampDragRange) {
                                mDraggingHolder.itemView.offsetTopAndBottom(mTouchMoveYOffset);
                                if (mDraggingHolder == mEditingHolder) {
                                    updateEditingButtonLocations();
                                }
                                mPreY = mCurrentY;
                                if (isClampStatus) {
                                    mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                                    mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                                } else if (isChildViewCenterVertical(mDraggingHolder.itemView)) {
                                    mFlags |= (FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL | FLAG_INVALIDATE_AFTER_TOUCH);
                                }
                                mAdapter.onEditModeTouchMove();
                            }
                        }
                        // Reported on every move event while dragging, even when no axis moved,
                        // with deltas measured from the drag start.
                        mAdapter.onDraggingHolder(mDraggingHolder, mDraggingHolder.position, mDraggingHolder.itemView.getLeft() - mDragHolderStartLeft, mDraggingHolder.itemView.getTop() - mDragHolderStartTop, mLaidOutWidth, mLaidOutHeight);
                        if ((mFlags & FLAG_INVALIDATE_AFTER_TOUCH) == FLAG_INVALIDATE_AFTER_TOUCH) {
                            mFlags &= ~FLAG_INVALIDATE_AFTER_TOUCH;
                            postInvalidate();
                        }
                    }
                    // Any gesture with a dragged holder is consumed.
                    return true;
                }
                // Otherwise the move is consumed only while some gesture bit is still set.
                return (mFlags & MASK_CLEAR_TOUCH_FLAGS) != 0;
            case MotionEvent.ACTION_UP:
                mCurrentX = (int) event.getX();
                mCurrentY = (int) event.getY();
                // The release point is applied as a last move, with the same center-hold rule,
                // before the adapter hears that the drag ended.
                if (mDraggingHolder != null && mDraggingHolder.isDragging && mAdapter != null) {
                    mTouchMoveXOffset = mCurrentX - mPreX;
                    if (mTouchMoveXOffset != 0) {
                        isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                        if (!isClampStatus || Math.abs(mTouchMoveXOffset) >= centerClampDragRange) {
                            mDraggingHolder.itemView.offsetLeftAndRight(mTouchMoveXOffset);
                            if (mDraggingHolder == mEditingHolder) {
                                updateEditingButtonLocations();
                            }
                            mPreX = mCurrentX;
                            if (isClampStatus) {
                                mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                            } else if (isChildViewCenterHorizontal(mDraggingHolder.itemView)) {
                                mFlags |= FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                            }
                        }
                    }
                    // A redraw is requested whenever the item was on this center line, whether or
                    // not it left it, because all center bits are cleared below and the line must
                    // then be erased.
                    if (isClampStatus) {
                        mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                    }
                    mTouchMoveYOffset = mCurrentY - mPreY;
                    if (mTouchMoveYOffset != 0) {
                        isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                        if (!isClampStatus || Math.abs(mTouchMoveYOffset) >= centerClampDragRange) {
                            mDraggingHolder.itemView.offsetTopAndBottom(mTouchMoveYOffset);
                            if (mDraggingHolder == mEditingHolder) {
                                updateEditingButtonLocations();
                            }
                            mPreY = mCurrentY;
                            if (isClampStatus) {
                                mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                            } else if (isChildViewCenterVertical(mDraggingHolder.itemView)) {
                                mFlags |= FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                            }
                        }
                    }
                    if (isClampStatus) {
                        mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                    }
                    // isDragging is reset here; mDraggingHolder itself is cleared together with
                    // the gesture bits below.
                    mAdapter.onDragHolderEnded(mDraggingHolder, mDraggingHolder.position, mDraggingHolder.itemView.getLeft() - mDragHolderStartLeft, mDraggingHolder.itemView.getTop() - mDragHolderStartTop, mLaidOutWidth, mLaidOutHeight);
                    mDraggingHolder.isDragging = false;
                }
                // A click needs the click bit still set and a press shorter than the long-press
                // timeout; only the first matching target bit is acted on.
                if ((mFlags & FLAG_IS_AVAILABLE_CLICK) == FLAG_IS_AVAILABLE_CLICK && System.currentTimeMillis() - mTouchStartTime < mClickAvailableInterval) {
                    if ((mFlags & FLAG_IS_EDIT_BUTTON_TOUCH) == FLAG_IS_EDIT_BUTTON_TOUCH) {
                        if (mAdapter != null && mEditingHolder != null) {
                            mCurrentX = (int) event.getX();
                            mCurrentY = (int) event.getY();
                            // Each target also needs the release point to be on the same target,
                            // so sliding off a button cancels its click.
                            if (isTouchOnChildView(mEditButton, mCurrentX, mCurrentY)) {
                                // A true result stops interception, so following events reach the
                                // children.
                                mHolderEditing = mAdapter.processEditViewHolder(mEditingHolder, mEditingHolder.position);
                            }
                        }
                    } else if ((mFlags & FLAG_IS_TIME_BUTTON_TOUCH) == FLAG_IS_TIME_BUTTON_TOUCH) {
                        if (mAdapter != null && mEditingHolder != null) {
                            mCurrentX = (int) event.getX();
                            mCurrentY = (int) event.getY();
                            if (isTouchOnChildView(mTimeButton, mCurrentX, mCurrentY)) {
                                mAdapter.timeHolder(mEditingHolder, mEditingHolder.position);
                            }
                        }
                    } else if ((mFlags & FLAG_IS_DELETE_BUTTON_TOUCH) == FLAG_IS_DELETE_BUTTON_TOUCH) {
                        if (mAdapter != null && mEditingHolder != null) {
                            mCurrentX = (int) event.getX();
                            mCurrentY = (int) event.getY();
                            if (isTouchOnChildView(mDeleteButton, mCurrentX, mCurrentY)) {
                                // When the adapter agrees, the editing holder is dropped from
                                // display if it is shown, and then recycled. Once
                                // mDisplayingHolder is null, the ternary below picks
                                // mEditingHolder in every case, and recycling also closes edit
                                // mode.
                                if (mAdapter.deleteHolder(mEditingHolder, mEditingHolder.position)) {
                                    if (mEditingHolder == mDisplayingHolder) {
                                        mDisplayingHolder = null;
                                    }
                                    recycleHolder(mAdapter, mEditingHolder == mDisplayingHolder ? mDisplayingHolder : mEditingHolder);
                                }
                            }
                        }
                    } else if ((mFlags & FLAG_IS_EDITING_HOLDER_TOUCH) == FLAG_IS_EDITING_HOLDER_TOUCH) {
                        if (mAdapter != null && mEditingHolder != null) {
                            mCurrentX = (int) event.getX();
                            mCurrentY = (int) event.getY();
                            if (isTouchOnChildView(mEditingHolder.itemView, mCurrentX, mCurrentY)) {
                                mHolderEditing = mAdapter.processEditViewHolder(mEditingHolder, mEditingHolder.position);
                            }
                        }
                    } else if ((mFlags & FLAG_IS_DISPLAYING_HOLDER_TOUCH) == FLAG_IS_DISPLAYING_HOLDER_TOUCH
                            && (mFlags & FLAG_DISABLE_EDIT_MODE) == 0 && mAdapter != null) {
                        mCurrentX = (int) event.getX();
                        mCurrentY = (int) event.getY();
                        ViewHolder touchedHolder = findTouchedHolder(mCurrentX, mCurrentY);
                        if (touchedHolder == mTouchDownDisplayingHolder) {
                            openEditingHolder(mTouchDownDisplayingHolder);
                        }
                    }
                }
                // Ends the gesture: gesture and center bits are cleared, then any pending redraw
                // is posted.
                mFlags = mFlags & ~MASK_CLEAR_TOUCH_FLAGS & ~(FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL | FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL);
                mDraggingHolder = null;
                mTouchDownDisplayingHolder = null;
                if ((mFlags & FLAG_INVALIDATE_AFTER_TOUCH) == FLAG_INVALIDATE_AFTER_TOUCH) {
                    mFlags &= ~FLAG_INVALIDATE_AFTER_TOUCH;
                    postInvalidate();
                }
                // Called on every release, with null when no item is in edit mode.
                mAdapter.onEditModeTouchUp(mEditingHolder);
                return true;
            // Mirrors the drag ending of ACTION_UP, without click handling.
            case MotionEvent.ACTION_CANCEL:
                mCurrentX = (int) event.getX();
                mCurrentY = (int) event.getY();
                if (mDraggingHolder != null && mDraggingHolder.isDragging && mAdapter != null) {
                    mTouchMoveXOffset = mCurrentX - mPreX;
                    if (mTouchMoveXOffset != 0) {
                        isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                        if (!isClampStatus || Math.abs(mTouchMoveXOffset) >= centerClampDragRange) {
                            mDraggingHolder.itemView.offsetLeftAndRight(mTouchMoveXOffset);
                            if (mDraggingHolder == mEditingHolder) {
                                updateEditingButtonLocations();
                            }
                            mPreX = mCurrentX;
                            if (isClampStatus) {
                                mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                                mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                            } else if (isChildViewCenterHorizontal(mDraggingHolder.itemView)) {
                                mFlags |= (FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL | FLAG_INVALIDATE_AFTER_TOUCH);
                            }
                        }
                    }
                    mTouchMoveYOffset = mCurrentY - mPreY;
                    if (mTouchMoveYOffset != 0) {
                        isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                        if (!isClampStatus || Math.abs(mTouchMoveYOffset) >= centerClampDragRange) {
                            mDraggingHolder.itemView.offsetTopAndBottom(mTouchMoveYOffset);
                            if (mDraggingHolder == mEditingHolder) {
                                updateEditingButtonLocations();
                            }
                            mPreY = mCurrentY;
                            if (isClampStatus) {
                                mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                                mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                            } else if (isChildViewCenterVertical(mDraggingHolder.itemView)) {
                                mFlags |= FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                            }
                        }
                    }
                    mAdapter.onDragHolderEnded(mDraggingHolder, mDraggingHolder.position, mDraggingHolder.itemView.getLeft() - mDragHolderStartLeft, mDraggingHolder.itemView.getTop() - mDragHolderStartTop, mLaidOutWidth, mLaidOutHeight);
                    mDraggingHolder.isDragging = false;
                }
                mTouchDownDisplayingHolder = null;
                mDraggingHolder = null;
                mFlags = mFlags & ~MASK_CLEAR_TOUCH_FLAGS & ~MASK_CENTER_FLAGS;
                if ((mFlags & FLAG_INVALIDATE_AFTER_TOUCH) == FLAG_INVALIDATE_AFTER_TOUCH) {
                    mFlags &= ~FLAG_INVALIDATE_AFTER_TOUCH;
                    postInvalidate();
                }
                mAdapter.onEditModeTouchUp(mEditingHolder);
                return true;
        }
        // Other actions, including multi-pointer ones, fall through and return false.
        return false;
    }

    /**
     * Sets the aspect ratio that onMeasure uses to width over height, and the item scale to
     * laid-out width over video width, then rechecks the shown item. For a 1920 by 1080 video in a
     * view laid out 960 wide, mRatios is about 1.78 and the scale is 0.5, so items are drawn at
     * half size. The scale uses the current width here; onSizeChanged recomputes it after the
     * requested layout.
     */
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        mRatios = mVideoWidth / (float) mVideoHeight;
        requestLayout();
        if (mLaidOutWidth != 0) {
            mVideoSizeScale = mLaidOutWidth * 1.0f / mVideoWidth;
            if (mAdapter != null) {
                refreshItems(mAdapter);
            }
        }
    }

    public void setDialogueDisplayingListener(DialogueDisplayingListener displayingListener) {
        mDisplayingListener = displayingListener;
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Detaches the old adapter first: ends edit mode, recycles the shown holder through the old
     * adapter and unlinks it. The pool is then emptied before the new adapter is linked and
     * searched, so pooled holders do not carry over between adapters; a null adapter leaves
     * nothing shown.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != adapter) {
            if (mAdapter != null) {
                closeEditingHolder();
                if (mDisplayingHolder != null) {
                    recycleHolder(mAdapter, mDisplayingHolder);
                    mDisplayingHolder = null;
                }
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

    /**
     * Closes any open edit mode and blocks opening it by tap until enableEditMode is called.
     */
    public void disableEditMode() {
        mFlags |= FLAG_DISABLE_EDIT_MODE;
        closeEditingHolder();
    }

    public void enableEditMode() {
        mFlags &= ~FLAG_DISABLE_EDIT_MODE;
    }

    /**
     * Only a smaller max that falls below the current progress has an effect: progress is lowered
     * to the new max and the shown item is rechecked or searched for. Any other change only stores
     * the value.
     */
    public void setMax(int max) {
        if (mMax != max) {
            mMax = max;
            if (mProgress > mMax) {
                mProgress = mMax;
                if (mAdapter != null && mLaidOutWidth > 0 && mLaidOutHeight > 0) {
                    if (mDisplayingHolder != null) {
                        if (!isHolderInProgress(mAdapter, mDisplayingHolder)) {
                            resetItems(mAdapter);
                        }
                    } else {
                        resetItems(mAdapter);
                    }

                }
            }
        }
    }

    /**
     * Clamps to the range 0 to mMax, then acts only on a change. A shown item whose range still
     * holds the new progress is kept; otherwise resetItems searches again. For an item covering
     * 1000 to 3000 ms, moving from 2500 to 2900 keeps it, and moving to 3200 triggers a search.
     * Before the first layout, only the value is stored.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > mMax) {
            progress = mMax;
        }
        if (progress != mProgress) {
            mProgress = progress;
            if (mAdapter != null && mLaidOutWidth > 0 && mLaidOutHeight > 0) {
                if (mDisplayingHolder != null) {
                    if (!isHolderInProgress(mAdapter, mDisplayingHolder)) {
                        resetItems(mAdapter);
                    }
                } else {
                    resetItems(mAdapter);
                }
            }
        }
    }

    /**
     * Public way to close edit mode; the adapter is told through onPostprocessEditViewHolder.
     */
    public void clearEditMode() {
        closeEditingHolder();
    }

    /**
     * Only re-places the shown holder; it does not reconsider which item is shown.
     */
    private void relayoutItems(Adapter adapter) {
        if (mDisplayingHolder != null) {
            layoutHolder(adapter, mDisplayingHolder);
        }
    }

    /**
     * Keeps or drops the shown holder by its time range, then brings edit mode into line with the
     * adapter's onQueryHolderEditMode answer. An editing holder the adapter no longer marks is
     * closed without being laid out again; a non-editing holder it now marks gets edit mode after
     * any other edit mode is closed.
     */
    private void refreshItems(Adapter adapter) {
        if (mDisplayingHolder != null && adapter != null) {
            if (!isHolderInProgress(adapter, mDisplayingHolder)) {
                recycleHolder(adapter, mDisplayingHolder);
                mDisplayingHolder = null;
            } else {
                adapter.updateViewHolder(mDisplayingHolder, mDisplayingHolder.position);
                if (mEditingHolder == mDisplayingHolder) {
                    if (!adapter.queryHolderInEditMode(mEditingHolder, mEditingHolder.position)) {
                        closeEditingHolder();
                    } else {
                        layoutHolder(adapter, mDisplayingHolder);
                    }
                } else {
                    if (adapter.queryHolderInEditMode(mDisplayingHolder, mDisplayingHolder.position)) {
                        closeEditingHolder();
                        // Closing first matters: openEditingHolder adds the buttons again, and
                        // adding a view that already has a parent throws.
                        openEditingHolder(mDisplayingHolder);
                    } else {
                        layoutHolder(adapter, mDisplayingHolder);
                    }
                }
            }
        }
    }

    /**
     * Same as refreshItems, but limited to the holder whose position matches; a change to an item
     * that is not shown does nothing here.
     */
    private void refreshItem(Adapter adapter, int position) {
        if (adapter != null && mDisplayingHolder != null) {
            if (mDisplayingHolder.position == position) {
                if (!isHolderInProgress(adapter, mDisplayingHolder)) {
                    recycleHolder(adapter, mDisplayingHolder);
                    mDisplayingHolder = null;
                } else {
                    adapter.updateViewHolder(mDisplayingHolder, mDisplayingHolder.position);
                    if (mEditingHolder == mDisplayingHolder) {
                        if (!adapter.queryHolderInEditMode(mEditingHolder, mEditingHolder.position)) {
                            closeEditingHolder();
                        } else {
                            layoutHolder(adapter, mDisplayingHolder);
                        }
                    } else {
                        if (adapter.queryHolderInEditMode(mDisplayingHolder, mDisplayingHolder.position)) {
                            closeEditingHolder();
                            openEditingHolder(mDisplayingHolder);
                        } else {
                            layoutHolder(adapter, mDisplayingHolder);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds what is shown: recycles the current holder, then takes the first item in index
     * order whose range contains mProgress, reusing a pooled holder when one is free. The
     * FLAG_IS_REFRESHING bit makes any call made during the rebuild, such as a notify from a bind
     * hook, return at once.
     */
    private void resetItems(Adapter adapter) {
        if ((mFlags & FLAG_IS_REFRESHING) == FLAG_IS_REFRESHING) {
            return;
        }
        mFlags |= FLAG_IS_REFRESHING;

        if (mDisplayingHolder != null) {
            recycleHolder(adapter, mDisplayingHolder);
            mDisplayingHolder = null;
        }
        final int itemCount = adapter == null ? 0 : adapter.getItemCount();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                // Both ends are inclusive. For ranges 0–2000 and 2000–4000, progress 2000 shows
                // item 0, because the scan stops at the first match.
                if (adapter.provideItemStartTimeMillis(i) <= mProgress && adapter.provideItemEndTimeMillis(i) >= mProgress) {
                    ViewHolder viewHolder = mRecycledHolders.poll();
                    if (viewHolder == null) {
                        viewHolder = adapter.createViewHolder(this);
                    }
                    adapter.bindViewHolder(viewHolder, i);
                    mDisplayingHolder = viewHolder;
                    break;
                }
            }
            if (mDisplayingHolder != null) {
                // The view is added before layoutHolder runs, and openEditingHolder requires it to
                // be a child of this view.
                addView(mDisplayingHolder.itemView);
                if (mDisplayingListener != null) {
                    mDisplayingListener.onAnyDialogueDisplaying();
                }
                layoutHolder(adapter, mDisplayingHolder);
                if (adapter.queryHolderInEditMode(mDisplayingHolder, mDisplayingHolder.position)) {
                    openEditingHolder(mDisplayingHolder);
                }
            }
        }
        // If a previous holder was recycled, the listener has already heard
        // onNoneDialogueDisplaying, so a reset can produce none followed by any, or none twice.
        if (mDisplayingHolder == null && mDisplayingListener != null) {
            mDisplayingListener.onNoneDialogueDisplaying();
        }
        mFlags &= ~FLAG_IS_REFRESHING;
    }

    /**
     * Opens edit mode only for a holder attached to this view, and only if the adapter's
     * preprocess hook returns true. Any open edit mode must be closed first, because adding a
     * button that already has this parent throws IllegalStateException.
     */
    private void openEditingHolder(ViewHolder holder) {
        if (holder != null && holder.itemView.getParent() == this && mAdapter != null && mAdapter.preprocessEditViewHolder(holder, holder.position)) {
            mEditingHolder = holder;
            // Added after the item, so the buttons draw on top of it.
            addView(mDeleteButton);
            addView(mEditButton);
            addView(mTimeButton);
            updateEditingButtonLocations();
        }
    }

    /**
     * Places the buttons on the item's corners as drawn, not as laid out: the item is scaled about
     * its center, so its visible half-size is the measured half-size times mVideoSizeScale. Delete
     * is centered on the top-left corner, time on the top-right and edit on the bottom-right. For
     * a 200 by 100 item at left 100, top 50, scale 0.5 and 40 px buttons, the visible box is
     * 150–250 by 75–125, so delete lands at 130,55 and edit at 230,105.
     */
    private void updateEditingButtonLocations() {
        if (mEditingHolder != null) {
            final float centerHWidth = mEditingHolder.itemView.getMeasuredWidth() / 2f;
            final float centerHHeight = mEditingHolder.itemView.getMeasuredHeight() / 2f;
            final float originalCenterX = mEditingHolder.itemView.getLeft() + centerHWidth;
            final float originalCenterY = mEditingHolder.itemView.getTop() + centerHHeight;
            final float scaledCenterHWidth = centerHWidth * mVideoSizeScale;
            final float scaledCenterHHeight = centerHHeight * mVideoSizeScale;
            final int buttonTopCenterY = (int) (originalCenterY - scaledCenterHHeight);
            int buttonLocationX = (int) (originalCenterX - scaledCenterHWidth - (mDeleteButton.getMeasuredWidth() >> 1));
            int buttonLocationY = buttonTopCenterY - (mDeleteButton.getMeasuredHeight() >> 1);
            mDeleteButton.layout(buttonLocationX, buttonLocationY, buttonLocationX + mDeleteButton.getMeasuredWidth(), buttonLocationY + mDeleteButton.getMeasuredHeight());
            buttonLocationX = (int) (originalCenterX + scaledCenterHWidth - (mEditButton.getMeasuredWidth() >> 1));
            // Bottom plus height times (scale − 1) / 2 equals center Y plus the scaled
            // half-height, which is the visible bottom edge.
            buttonLocationY = (int) (mEditingHolder.itemView.getBottom() + mEditingHolder.itemView.getMeasuredHeight() * (mVideoSizeScale - 1) / 2f - (mEditButton.getMeasuredHeight() >> 1));
            mEditButton.layout(buttonLocationX, buttonLocationY, buttonLocationX + mEditButton.getMeasuredWidth(), buttonLocationY + mEditButton.getMeasuredHeight());
            buttonLocationX = (int) (originalCenterX + scaledCenterHWidth - (mTimeButton.getMeasuredWidth() >> 1));
            buttonLocationY = buttonTopCenterY - (mTimeButton.getMeasuredHeight() >> 1);
            mTimeButton.layout(buttonLocationX, buttonLocationY, buttonLocationX + mTimeButton.getMeasuredWidth(), buttonLocationY + mTimeButton.getMeasuredHeight());
        }
    }

    /**
     * Tells the adapter, removes the buttons and clears the center bits; does nothing when no
     * holder is editing.
     */
    private void closeEditingHolder() {
        if (mEditingHolder != null) {
            if (mAdapter != null) {
                mAdapter.postprocessEditViewHolder(mEditingHolder, mEditingHolder.position);
            }
            mEditingHolder = null;
            removeView(mDeleteButton);
            removeView(mEditButton);
            removeView(mTimeButton);
            mFlags &= ~MASK_CENTER_FLAGS;
        }
    }

    /**
     * True when the holder's position is still a valid index and its holder-based range, inclusive
     * at both ends, contains mProgress.
     */
    private boolean isHolderInProgress(Adapter adapter, ViewHolder holder) {
        return adapter != null && holder != null
                && holder.position >= 0 && holder.position < adapter.getItemCount()
                && adapter.provideHolderStartTimeMillis(holder, holder.position) <= mProgress
                && adapter.provideHolderEndTimeMillis(holder, holder.position) >= mProgress;
    }

    /**
     * Measures the item at its own wanted size, centers it on the adapter's point in laid-out
     * pixels, then scales it about its center by mVideoSizeScale. Nothing happens until the view
     * has a nonzero size.
     */
    private void layoutHolder(Adapter adapter, ViewHolder holder) {
        if (mLaidOutWidth > 0 && mLaidOutHeight > 0 && holder != null && adapter != null) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams == null) {
                // A parent spec of 0 is UNSPECIFIED, so wrap-content and match-parent items are
                // measured without a bound from this view; only an exact pixel size in the layout
                // params is enforced.
                int spec = getChildMeasureSpec(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.itemView.measure(spec, spec);
            } else {
                int widthSpec = getChildMeasureSpec(0, 0, layoutParams.width);
                int heightSpec = getChildMeasureSpec(0, 0, layoutParams.height);
                holder.itemView.measure(widthSpec, heightSpec);
            }
            // For a 200 px wide item and a center X of 540, left is 440; the layout box stays
            // unscaled, so setScaleX changes only how the item is drawn.
            int left = adapter.provideHolderCenterX(holder, holder.position, mLaidOutWidth, mLaidOutHeight) - (holder.itemView.getMeasuredWidth() >> 1);
            int top = adapter.provideHolderCenterY(holder, holder.position, mLaidOutWidth, mLaidOutHeight) - (holder.itemView.getMeasuredHeight() >> 1);
            holder.itemView.layout(left, top, left + holder.itemView.getMeasuredWidth(), top + holder.itemView.getMeasuredHeight());
            holder.itemView.setPivotX(holder.itemView.getMeasuredWidth() / 2f);
            holder.itemView.setPivotY(holder.itemView.getMeasuredHeight() / 2f);
            holder.itemView.setScaleX(mVideoSizeScale);
            holder.itemView.setScaleY(mVideoSizeScale);
            if (holder == mEditingHolder) {
                updateEditingButtonLocations();
            }
        }
    }

    /**
     * Unbinds through the adapter, closes edit mode if this holder had it, detaches the view,
     * notifies the listener and pools the holder. It does not clear mDisplayingHolder; callers
     * that recycle the shown holder set it to null themselves.
     */
    private void recycleHolder(Adapter adapter, ViewHolder holder) {
        if (holder == null) {
            return;
        }
        if (adapter != null) {
            adapter.unbindViewHolder(holder, holder.position);
        }
        if (holder == mEditingHolder) {
            closeEditingHolder();
        }
        removeView(holder.itemView);
        if (mDisplayingListener != null) {
            mDisplayingListener.onNoneDialogueDisplaying();
        }
        mRecycledHolders.offer(holder);
    }

    /**
     * Only the shown holder can be hit; returns null when nothing is shown or the point misses it.
     */
    private ViewHolder findTouchedHolder(int x, int y) {
        if (mDisplayingHolder != null && isTouchOnChildView(mDisplayingHolder.itemView, x, y)) {
            return mDisplayingHolder;
        } else {
            return null;
        }
    }
}
