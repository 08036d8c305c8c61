/*
 * Shows item views supplied by an Adapter inside a box held at a given width-to-height ratio. The
 * user can drag items, rotate and scale them with two fingers or a rotate button, tap them into an
 * edit mode with delete and rotate buttons, and snap them to the center lines. Adapter notify
 * calls reach the view through its back reference and create, rebind, renumber or recycle
 * ViewHolder objects, which move between a displaying queue and a reuse pool. Measure and layout
 * place each item from the adapter's center, scale and rotation, times the ratio of laid-out width
 * to video width. Touch handling then moves, turns and scales child views directly and reports
 * changes through adapter callbacks, sharing gesture state through mFlags and the touched,
 * dragging and editing holder references.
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

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 心情编辑控件
 */

public class MoodStickerPreviewView extends AbsViewGroup {
    /**
     * Bit flags kept in mFlags. The touch-tracking bits are set during a gesture and cleared
     * together when it ends. FLAG_CLAMP_CENTER_DRAG comes only from attributes. The two center
     * bits record whether the dragged or edited item currently sits on a center line.
     */
    private final int FLAG_IS_DISPLAYING_HOLDER_TOUCH = 1;
    private final int FLAG_IS_AVAILABLE_CLICK = 1 << 2;
    private final int FLAG_IS_ROTATE_BUTTON_TOUCH = 1 << 3;
    private final int FLAG_IS_DELETE_BUTTON_TOUCH = 1 << 4;
    private final int FLAG_IS_REFRESHING = 1 << 5;
    private final int FLAG_IS_MULTI_FINGER_TOUCH = 1 << 6;
    private final int FLAG_CLAMP_CENTER_DRAG = 1 << 7;
    private final int FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL = 1 << 8;
    private final int FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL = 1 << 9;
    private final int FLAG_INVALIDATE_AFTER_TOUCH = 1 << 10;
    /**
     * The full mask is cleared on ACTION_UP and ACTION_CANCEL. The single-finger mask is cleared
     * when a second finger starts rotate-and-scale, which drops the tap and button bits, so
     * lifting after a pinch never counts as a click or a delete.
     */
    private final int MASK_CLEAR_TOUCH_FLAGS = FLAG_IS_DISPLAYING_HOLDER_TOUCH | FLAG_IS_AVAILABLE_CLICK | FLAG_IS_ROTATE_BUTTON_TOUCH | FLAG_IS_DELETE_BUTTON_TOUCH | FLAG_IS_MULTI_FINGER_TOUCH;
    private final int MASK_CLEAR_SINGLE_FINGER_TOUCH_FLAGS = FLAG_IS_DISPLAYING_HOLDER_TOUCH | FLAG_IS_AVAILABLE_CLICK | FLAG_IS_ROTATE_BUTTON_TOUCH | FLAG_IS_DELETE_BUTTON_TOUCH;
    /**
     * Tested at touch down: when either center bit is already set, a redraw is posted so
     * dispatchDraw shows the guide lines as soon as dragging starts.
     */
    private final int MASK_CENTER_FLAGS = FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL | FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
    /**
     * Holders detached by recycleHolder wait here and are reused first-in first-out by
     * createHolder. The pool is emptied when the adapter changes, because its holders came from
     * the previous adapter.
     */
    private final LinkedBlockingQueue<ViewHolder> mRecycledHolders;
    /**
     * Holders whose views are attached as children. Order matters here: findTouchedHolder keeps
     * the last match, and appendItem rebuilds the queue so that a new holder follows the one at
     * index - 1.
     */
    private final LinkedBlockingQueue<ViewHolder> mDisplayingHolders;
    private MoodStickerPreviewView.Adapter mAdapter;
    /**
     * The holder hit at touch down, the one moving with the finger, and the one showing the delete
     * and rotate buttons. The first two are cleared at the end of every gesture; the editing
     * holder stays until closeEditingHolder runs.
     */
    private MoodStickerPreviewView.ViewHolder mTouchDownDisplayingHolder;
    private MoodStickerPreviewView.ViewHolder mDraggingHolder;
    private MoodStickerPreviewView.ViewHolder mEditingHolder;
    private View mDeleteButton;
    private View mRotateButton;
    /**
     * Compared with mClickAvailableInterval on release to decide whether the gesture was a tap.
     */
    private long mTouchStartTime;
    /**
     * Size from the last onLayout. It stays zero until the first layout, and layoutHolder places
     * nothing while either side is zero.
     */
    private int mLaidOutWidth;
    private int mLaidOutHeight;
    /**
     * Video size from setVideoSize. mVideoSizeScale is the laid-out width divided by the video
     * width, for example 1080 / 1920 = 0.5625. It converts adapter scales to on-screen scales and
     * back again.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private float mVideoSizeScale = 1f;
    /**
     * Width-to-height ratio enforced by onMeasure. It is 1 unless attributes or setVideoSize
     * change it.
     */
    private float mRatios = 1f;
    /**
     * Item position when the current drag started, so onDragHolderEnded can report the total
     * displacement.
     */
    private int mDragHolderStartLeft;
    private int mDragHolderStartTop;
    /**
     * Per-event finger deltas used by the center snap. While an axis is snapped these keep
     * growing, because mPreFinger0Point is not advanced.
     */
    private int mTouchMoveYOffset;
    private int mTouchMoveXOffset;
    /**
     * Snap state of the axis being processed. It is reused for x and then y, so after a move it
     * holds the vertical result.
     */
    private boolean isClampStatus;
    /**
     * Pixels of accumulated drag needed to leave a center line once an item is flagged as
     * centered. It is read from attributes only when center clamping is on; otherwise it stays 0
     * and no move is held back.
     */
    private int centerClampDragRange;
    private Paint mCenterLinePaint;
    /**
     * Largest travel, in pixels on either axis, that still counts as a tap. A touch starting at
     * (100, 100) and moving to (130, 160) becomes a drag, because 60 >= 50.
     */
    private final int mClickAvailableRange = 50;
    /**
     * A tap must also end within the system long-press timeout.
     */
    private final long mClickAvailableInterval = ViewConfiguration.getLongPressTimeout();
    /**
     * Finger positions are kept as ints for finger 0 and floats for finger 1. The Pre arrays hold
     * the last applied position, so each move is applied as a delta from it.
     */
    private final int[] mFinger0TouchStartPoint = new int[2];
    private final int[] mCurrentFinger0Point = new int[2];
    private final int[] mPreFinger0Point = new int[2];
    private final float[] mFinger1Point = new float[2];
    private final float[] mPreFinger1Point = new float[2];
    /**
     * The second finger's anchor inside the item, as fractions of the item's unscaled, unrotated
     * size. 0.5 is the center, so a finger 50 px right of center on a 200 px wide item gives 0.75.
     */
    private final float[] mRotateAndScalePivotPercent = new float[2];
    /**
     * Left/top correction already applied during the current rotate-and-scale gesture. Each move
     * applies only the change from this value, so the total correction always equals the latest
     * computed one.
     */
    private final float[] mPreRotateAndScaleOffsetLeftAndTop = new float[2];
    /**
     * Reference values taken at touch down on the rotate button: the editing item's layout center,
     * plus the finger's distance and angle from that center.
     */
    private float mRotateTouchStartDegree;
    private float mScaleTouchStartDistance;
    private float mPreDegree;
    private int mScaleOrRotateTouchCenterX;
    private int mScaleOrRotateTouchCenterY;
    /**
     * Set by requestDisallowInterceptTouchEvent. While it is true this view stops intercepting, so
     * children receive the touches.
     */
    private boolean mDisallowIntercept;
    private boolean mHolderEditing;
    private int mFlags;

    public MoodStickerPreviewView(Context context) {
        super(context);
        this.mRecycledHolders = new LinkedBlockingQueue<>();
        this.mDisplayingHolders = new LinkedBlockingQueue<>();
    }

    public MoodStickerPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mRecycledHolders = new LinkedBlockingQueue<>();
        this.mDisplayingHolders = new LinkedBlockingQueue<>();
    }

    public MoodStickerPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mRecycledHolders = new LinkedBlockingQueue<>();
        this.mDisplayingHolders = new LinkedBlockingQueue<>();
    }

    /**
     * Builds the two edit buttons as plain views whose only content is their background drawable,
     * and measures them once at the exact sizes read from the styled attributes. Without
     * attributes both stay 0 by 0 with no background. The buttons are not added here:
     * openEditingHolder attaches them and closeEditingHolder removes them. The center-line paint
     * exists only when center clamping is enabled, and dispatchDraw uses it only under that same
     * flag.
     */
    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        this.mDeleteButton = new View(context);
        this.mRotateButton = new View(context);
        int deleteButtonWidth = 0;
        int deleteButtonHeight = 0;
        int rotateButtonWidth = 0;
        int rotateButtonHeight = 0;
        Drawable deleteButtonDrawable = null;
        Drawable rotateButtonDrawable = null;
        if (attrs != null) {
            // Values are read by index from the MoodStickerPreviewView styleable, and the
            // TypedArray is recycled once every value has been read.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoodStickerPreviewView);
            if (a != null) {
                deleteButtonWidth = a.getDimensionPixelSize(6, 0);
                deleteButtonHeight = a.getDimensionPixelSize(5, 0);
                rotateButtonWidth = a.getDimensionPixelSize(9, 0);
                rotateButtonHeight = a.getDimensionPixelSize(8, 0);
                deleteButtonDrawable = a.getDrawable(4);
                rotateButtonDrawable = a.getDrawable(7);
                boolean isClampCenterDrag = a.getBoolean(0, false);
                // The aspect ratio keeps its default of 1 when the attribute is absent.
                // setVideoSize replaces it later.
                mRatios = a.getFloat(10, mRatios);
                if (isClampCenterDrag) {
                    mFlags |= FLAG_CLAMP_CENTER_DRAG;
                    mCenterLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mCenterLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mCenterLinePaint.setColor(a.getColor(2, 0x000001));
                    mCenterLinePaint.setStrokeWidth(a.getDimensionPixelSize(3, 0xffffff));
                    centerClampDragRange = a.getDimensionPixelSize(1, 10);
                } else {
                    mFlags &= ~FLAG_CLAMP_CENTER_DRAG;
                }
                a.recycle();
            }
        }
        // Exact specs set the button sizes. updateEditButtonLocation later positions the buttons
        // with layout, using these measured sizes.
        this.mDeleteButton.measure(MeasureSpec.makeMeasureSpec(deleteButtonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(deleteButtonHeight, MeasureSpec.EXACTLY));
        this.mDeleteButton.setBackground(deleteButtonDrawable);
        this.mRotateButton.measure(MeasureSpec.makeMeasureSpec(rotateButtonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rotateButtonHeight, MeasureSpec.EXACTLY));
        this.mRotateButton.setBackground(rotateButtonDrawable);
    }

    /**
     * Fits the largest box of ratio mRatios inside the given sizes and ignores the spec modes.
     * With 1920 by 1080 and a ratio of 1, 1920 / 1080 = 1.78 > 1, so the result is 1080 by 1080.
     * With 1080 by 1920 the width decides, and the result is again 1080 by 1080. Items are then
     * measured independently of this size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if ((width * 1f) / height > mRatios) {
            setMeasuredDimension((int) (height * mRatios), height);
        } else {
            setMeasuredDimension(width, (int) (width * 1f / mRatios));
        }
        if (null != this.mAdapter) {
            remeasureItems(this.mAdapter);
        }
    }

    /**
     * Caches the laid-out size and refreshes the video scale when a video width is known. It then
     * places every displaying holder and the edit buttons; with a zero width or height, items are
     * left where they are.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.mLaidOutWidth = r - l;
        this.mLaidOutHeight = b - t;
        if (this.mVideoWidth > 0) {
            this.mVideoSizeScale = this.mLaidOutWidth * 1f / this.mVideoWidth;
        }
        if (this.mLaidOutWidth > 0 && this.mLaidOutHeight > 0) {
            if (null != this.mAdapter) {
                relayoutItems(this.mAdapter);
            }
        }
    }

    /**
     * Children draw first, so the guide lines sit on top of them. Lines appear only during a drag
     * with center clamping on. The vertical-center bit draws a horizontal line at mid height, and
     * the horizontal-center bit draws a vertical line at mid width, each inset by padding.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDraggingHolder != null && ((mFlags & FLAG_CLAMP_CENTER_DRAG) == FLAG_CLAMP_CENTER_DRAG)) {
            if ((mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) {
                canvas.drawLine(getPaddingLeft(), this.mLaidOutHeight / 2f, this.mLaidOutWidth - getPaddingRight(), this.mLaidOutHeight / 2f, mCenterLinePaint);
            }
            if ((mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) {
                canvas.drawLine(this.mLaidOutWidth / 2f, getPaddingTop(), this.mLaidOutWidth / 2f, this.mLaidOutHeight - getPaddingBottom(), mCenterLinePaint);
            }
        }
    }

    /**
     * Routes every event to this view's own onTouchEvent unless a child asked not to be
     * intercepted, so item views normally receive no touches. mHolderEditing is cleared at the
     * start of each onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.mDisallowIntercept || this.mHolderEditing) {
            return false;
        }
        return true;
    }

    /**
     * Passes the request up through the superclass, then records it for onInterceptTouchEvent.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        this.mDisallowIntercept = disallowIntercept;
    }

    /**
     * Gesture state machine. Touch down picks a target: the delete button, the rotate button or an
     * item. Moves then drag the item, or rotate and scale it with two fingers or with the rotate
     * button. Release commits a tap. Geometry is applied directly to child views through offsets
     * and view scale or rotation, and the adapter is told through its callbacks. Without an
     * adapter no event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.mHolderEditing = false;
        if (null == this.mAdapter) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The finger 0 start point also serves as the previous point, so the first move is
                // a delta from touch down.
                this.mTouchStartTime = System.currentTimeMillis();
                this.mPreFinger0Point[0] = this.mFinger0TouchStartPoint[0] = (int) ev.getX();
                this.mPreFinger0Point[1] = this.mFinger0TouchStartPoint[1] = (int) ev.getY();
                this.mTouchDownDisplayingHolder = findTouchedHolder(this.mFinger0TouchStartPoint[0], this.mFinger0TouchStartPoint[1]);
                // Buttons are hit-tested only while an item is in edit mode. A button counts only
                // when its child index is above the touched item's index, so an item stacked over
                // a button keeps the touch. With no item touched, editingIndex stays -1, so any
                // attached button is above it.
                if (null != this.mEditingHolder) {
                    final int childrenCount = getChildCount();
                    int editingIndex = -1;
                    int deleteIndex = -1;
                    int rotateIndex = -1;
                    for (int i = 0; i < childrenCount; i++) {
                        final View child = getChildAt(i);
                        if (this.mTouchDownDisplayingHolder != null && child == mTouchDownDisplayingHolder.itemView) {
                            editingIndex = i;
                        } else if (child == this.mDeleteButton) {
                            deleteIndex = i;
                        } else if (child == this.mRotateButton) {
                            rotateIndex = i;
                        }
                    }
                    // A delete press only arms a tap. Deletion happens on ACTION_UP, if the finger
                    // is still on the button and the tap limits hold.
                    if (deleteIndex > editingIndex && MoodStickerPreviewView.this.isTouchOnChildView(this.mDeleteButton, 1f, 0f, this.mFinger0TouchStartPoint[0], this.mFinger0TouchStartPoint[1])) {
                        this.mFlags |= FLAG_IS_DELETE_BUTTON_TOUCH | FLAG_IS_AVAILABLE_CLICK;
                        return true;
                    } else if (rotateIndex > editingIndex && MoodStickerPreviewView.this.isTouchOnChildView(this.mRotateButton, 1f, 0f, this.mFinger0TouchStartPoint[0], this.mFinger0TouchStartPoint[1])) {
                        this.mFlags |= FLAG_IS_ROTATE_BUTTON_TOUCH;
                        final float halfMeasuredWidth = mEditingHolder.itemView.getMeasuredWidth() / 2f;
                        final float halfMeasuredHeight = mEditingHolder.itemView.getMeasuredHeight() / 2f;
                        this.mScaleOrRotateTouchCenterX = (int) (mEditingHolder.itemView.getLeft() + halfMeasuredWidth);
                        this.mScaleOrRotateTouchCenterY = (int) (mEditingHolder.itemView.getTop() + halfMeasuredHeight);
                        this.mScaleTouchStartDistance = calculateDistance(this.mScaleOrRotateTouchCenterX, this.mScaleOrRotateTouchCenterY, this.mFinger0TouchStartPoint[0], this.mFinger0TouchStartPoint[1]);
                        this.mRotateTouchStartDegree = calculateDegree(this.mScaleOrRotateTouchCenterX, this.mScaleOrRotateTouchCenterY, this.mFinger0TouchStartPoint[0], this.mFinger0TouchStartPoint[1]);
                        this.mEditingHolder.touchStartScale = this.mEditingHolder.scale;
                        this.mEditingHolder.touchStartRotate = this.mEditingHolder.rotate;
                        return true;
                    }
                }
                // Touching empty space or another item first ends edit mode on the current editing
                // item.
                if (this.mTouchDownDisplayingHolder != this.mEditingHolder) {
                    closeEditingHolder(this.mAdapter);
                }
                if (null != this.mTouchDownDisplayingHolder) {
                    // Dragging starts only when the adapter allows it. canDragHolder returns false
                    // unless it is overridden.
                    this.mTouchDownDisplayingHolder.isDragging = this.mAdapter.canDragHolder(this.mTouchDownDisplayingHolder, this.mTouchDownDisplayingHolder.position);
                    if (this.mTouchDownDisplayingHolder.isDragging) {
                        this.mDraggingHolder = this.mTouchDownDisplayingHolder;
                        this.mDragHolderStartLeft = this.mDraggingHolder.itemView.getLeft();
                        this.mDragHolderStartTop = this.mDraggingHolder.itemView.getTop();
                        this.mAdapter.onDragHolderStarted(this.mDraggingHolder, this.mDraggingHolder.position);
                        if ((mFlags & MASK_CENTER_FLAGS) != 0) {
                            postInvalidate();
                        }
                    }
                    // The tap bits are set even when the item cannot be dragged, so a short touch
                    // on it can still open edit mode.
                    this.mFlags |= FLAG_IS_DISPLAYING_HOLDER_TOUCH | FLAG_IS_AVAILABLE_CLICK;
                    return true;
                }
                // Returning false on touch down when nothing was hit means this view receives no
                // further events of that gesture.
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The new pointer is read at index 1, which is the second finger when exactly one
                // finger was already down.
                this.mFinger1Point[0] = this.mPreFinger1Point[0] = ev.getX(1);
                this.mFinger1Point[1] = this.mPreFinger1Point[1] = ev.getY(1);
                if (null != this.mDraggingHolder) {
                    // Rotate-and-scale starts only when an item is being dragged, the second
                    // finger lands on that item, and the fingers are more than 1 px apart.
                    // Otherwise the event falls out of the switch and is not consumed.
                    if (MoodStickerPreviewView.this.isTouchOnChildView(this.mDraggingHolder.itemView, this.mDraggingHolder.scale, this.mDraggingHolder.rotate, (int) this.mFinger1Point[0], (int) this.mFinger1Point[1])) {
                        this.mScaleTouchStartDistance = calculateDistance(ev.getX(0), ev.getY(0), this.mFinger1Point[0], this.mFinger1Point[1]);
                        if (this.mScaleTouchStartDistance > 1f) {
                            //计算第二个触点的旋转角度偏移
                            final int width = this.mDraggingHolder.itemView.getMeasuredWidth();
                            final int height = this.mDraggingHolder.itemView.getMeasuredHeight();
                            final float halfWidth = width / 2f;
                            final float halfHeight = height / 2f;
                            double tempOffsetDistance;
                            double tempOffsetX;
                            double tempOffsetY;
                            // Vector from the item's layout center to the second finger, in screen
                            // space.
                            float distanceOffsetX = this.mFinger1Point[0] - this.mDraggingHolder.itemView.getLeft() - halfWidth;
                            float distanceOffsetY = this.mFinger1Point[1] - this.mDraggingHolder.itemView.getTop() - halfHeight;
                            tempOffsetDistance = calculateDistance(0f, 0f, distanceOffsetX, distanceOffsetY);
                            // Subtracting the item's rotation turns the screen vector into the
                            // item's unrotated frame. Each repeated block below splits a length
                            // and an angle into x and y. The angles 0, 90, 180 and 270 are set
                            // directly, since tan grows without bound near 90 and 270. Otherwise
                            // |x| = d / sqrt(tan^2 + 1): for d = 10 at 60 degrees, tan^2 + 1 = 4,
                            // |x| = 5 and |y| = sqrt(100 - 25) = 8.66. The quadrant helpers
                            // receive each magnitude together with the angle.
                            final double distanceOffsetDegree = (double) calculateDegree(0f, 0f, distanceOffsetX, distanceOffsetY) - this.mDraggingHolder.rotate;
                            double degreeMod = distanceOffsetDegree % 360;
                            if (degreeMod < 0f) {
                                degreeMod += 360f;
                            }
                            if (degreeMod == 0) {
                                tempOffsetX = tempOffsetDistance;
                                tempOffsetY = 0;
                            } else if (degreeMod == 90) {
                                tempOffsetX = 0;
                                tempOffsetY = tempOffsetDistance;
                            } else if (degreeMod == 180) {
                                tempOffsetX = -tempOffsetDistance;
                                tempOffsetY = 0;
                            } else if (degreeMod == 270) {
                                tempOffsetX = 0;
                                tempOffsetY = -tempOffsetDistance;
                            } else {
                                double tanDegree = Math.tan(Math.toRadians(degreeMod));
                                tempOffsetX = Math.sqrt(tempOffsetDistance * tempOffsetDistance / (tanDegree * tanDegree + 1f));
                                tempOffsetX = processAbsXWithQuadrant(tempOffsetX, 0, degreeMod);
                                tempOffsetY = Math.sqrt(tempOffsetDistance * tempOffsetDistance - tempOffsetX * tempOffsetX);
                                tempOffsetY = processAbsYWithQuadrant(tempOffsetY, 0, degreeMod);
                            }
                            //标记中心坐标（屏幕锚点移除中心坐标点的距离）
                            distanceOffsetX = (float) (-tempOffsetX / this.mDraggingHolder.scale);
                            distanceOffsetY = (float) (-tempOffsetY / this.mDraggingHolder.scale);
                            mRotateAndScalePivotPercent[0] = -distanceOffsetX / width + 0.5f;
                            mRotateAndScalePivotPercent[1] = -distanceOffsetY / height + 0.5f;
                            //计算从中心坐标至顶点应有的偏移
                            tempOffsetDistance = calculateDistance(0f, 0f, distanceOffsetX, distanceOffsetY);
                            // The pivot-to-center vector is rotated by the item's rotation, and
                            // the unrotated vector is subtracted. The result is the shift that
                            // rotating around the view's own center causes at the anchor. The next
                            // block adds the shift caused by scaling.
                            double cornerDegree = ((double) calculateDegree(0f, 0f, distanceOffsetX, distanceOffsetY) + this.mDraggingHolder.rotate) % 360;
                            if (cornerDegree < 0) {
                                cornerDegree += 360f;
                            }
                            if (cornerDegree == 0) {
                                tempOffsetX = tempOffsetDistance;
                                tempOffsetY = 0;
                            } else if (cornerDegree == 90) {
                                tempOffsetX = 0;
                                tempOffsetY = tempOffsetDistance;
                            } else if (cornerDegree == 180) {
                                tempOffsetX = -tempOffsetDistance;
                                tempOffsetY = 0;
                            } else if (cornerDegree == 270) {
                                tempOffsetX = 0;
                                tempOffsetY = -tempOffsetDistance;
                            } else {
                                double tanDegree = Math.tan(Math.toRadians(cornerDegree));
                                tempOffsetX = Math.sqrt(tempOffsetDistance * tempOffsetDistance / (tanDegree * tanDegree + 1f));
                                tempOffsetX = processAbsXWithQuadrant(tempOffsetX, 0, cornerDegree);
                                tempOffsetY = Math.sqrt(tempOffsetDistance * tempOffsetDistance - tempOffsetX * tempOffsetX);
                                tempOffsetY = processAbsYWithQuadrant(tempOffsetY, 0, cornerDegree);
                            }
                            float drawOffsetLeftTopToCenterX = (float) (tempOffsetX - distanceOffsetX);
                            float drawOffsetLeftTopToCenterY = (float) (tempOffsetY - distanceOffsetY);
                            //计算从中心坐标至顶点缩放时的偏移
                            distanceOffsetX = -distanceOffsetX * (1f - this.mDraggingHolder.scale);
                            distanceOffsetY = -distanceOffsetY * (1f - this.mDraggingHolder.scale);
                            tempOffsetDistance = calculateDistance(0f, 0f, distanceOffsetX, distanceOffsetY);
                            cornerDegree = ((double) calculateDegree(0f, 0f, distanceOffsetX, distanceOffsetY) + this.mDraggingHolder.rotate) % 360;
                            if (cornerDegree < 0) {
                                cornerDegree += 360f;
                            }
                            if (cornerDegree == 0) {
                                tempOffsetX = tempOffsetDistance;
                                tempOffsetY = 0;
                            } else if (cornerDegree == 90) {
                                tempOffsetX = 0;
                                tempOffsetY = tempOffsetDistance;
                            } else if (cornerDegree == 180) {
                                tempOffsetX = -tempOffsetDistance;
                                tempOffsetY = 0;
                            } else if (cornerDegree == 270) {
                                tempOffsetX = 0;
                                tempOffsetY = -tempOffsetDistance;
                            } else {
                                double tanDegree = Math.tan(Math.toRadians(cornerDegree));
                                tempOffsetX = Math.sqrt(tempOffsetDistance * tempOffsetDistance / (tanDegree * tanDegree + 1f));
                                tempOffsetX = processAbsXWithQuadrant(tempOffsetX, 0, cornerDegree);
                                tempOffsetY = Math.sqrt(tempOffsetDistance * tempOffsetDistance - tempOffsetX * tempOffsetX);
                                tempOffsetY = processAbsYWithQuadrant(tempOffsetY, 0, cornerDegree);
                            }
                            float drawOffsetScaleX = (float) tempOffsetX;
                            float drawOffsetScaleY = (float) tempOffsetY;
                            //计算预移除的左上角屏幕绘制偏移
                            this.mPreRotateAndScaleOffsetLeftAndTop[0] = drawOffsetLeftTopToCenterX + drawOffsetScaleX;
                            this.mPreRotateAndScaleOffsetLeftAndTop[1] = drawOffsetLeftTopToCenterY + drawOffsetScaleY;
                            //初始角度与手指偏移
                            this.mPreDegree = calculateDegree(ev.getX(0), ev.getY(0), this.mFinger1Point[0], this.mFinger1Point[1]);
                            this.mFlags = (this.mFlags & ~MASK_CLEAR_SINGLE_FINGER_TOUCH_FLAGS) | FLAG_IS_MULTI_FINGER_TOUCH;
                            this.mDraggingHolder.touchStartScale = this.mDraggingHolder.scale;
                            return true;
                        }
                    }
                }
                // Reached when the rotate-and-scale start conditions fail. The switch then returns
                // false and the second finger stays unused.
                break;
            case MotionEvent.ACTION_MOVE:
                this.mCurrentFinger0Point[0] = (int) ev.getX();
                this.mCurrentFinger0Point[1] = (int) ev.getY();
                // Once either axis has moved 50 px or more from the start point, the gesture can
                // no longer end as a tap.
                if ((this.mFlags & FLAG_IS_AVAILABLE_CLICK) == FLAG_IS_AVAILABLE_CLICK) {
                    if (Math.abs(this.mCurrentFinger0Point[0] - this.mFinger0TouchStartPoint[0]) >= this.mClickAvailableRange
                            || Math.abs(this.mCurrentFinger0Point[1] - this.mFinger0TouchStartPoint[1]) >= this.mClickAvailableRange) {
                        this.mFlags &= ~FLAG_IS_AVAILABLE_CLICK;
                    }
                }
                // A dragged item takes priority over the rotate button. mDraggingHolder is null
                // when the touch started on a button, because touch down returned before setting
                // it.
                if (null != this.mDraggingHolder && this.mDraggingHolder.isDragging) {
                    if ((mFlags & FLAG_IS_MULTI_FINGER_TOUCH) == FLAG_IS_MULTI_FINGER_TOUCH) {
                        this.mFinger1Point[0] = ev.getX(1);
                        this.mFinger1Point[1] = ev.getY(1);
                        final float currentDegree = calculateDegree(ev.getX(0), ev.getY(0), this.mFinger1Point[0], this.mFinger1Point[1]);
                        // Rotation is incremental: the item's current value plus the change in
                        // finger angle since the last move. Scale is relative to the gesture
                        // start: if the fingers start 200 px apart and are now 300 px apart, a
                        // start scale of 0.8 becomes 1.2.
                        final float targetRotate = this.mDraggingHolder.rotate + currentDegree - this.mPreDegree;
                        final float currentDistance = calculateDistance(ev.getX(0), ev.getY(0), this.mFinger1Point[0], this.mFinger1Point[1]);
                        final float distanceScale = currentDistance / this.mScaleTouchStartDistance;
                        float targetScale = this.mDraggingHolder.touchStartScale * distanceScale;
                        // maxScale is applied both before and after the adapter's
                        // onClampHolderScale. The adapter may lower the value but cannot push it
                        // past the limit set in layoutHolder.
                        if (targetScale > this.mDraggingHolder.maxScale) {
                            targetScale = this.mDraggingHolder.maxScale;
                        }
                        targetScale = this.mAdapter.clampHolderScale(this.mDraggingHolder, this.mDraggingHolder.position, targetScale);
                        if (targetScale > this.mDraggingHolder.maxScale) {
                            targetScale = this.mDraggingHolder.maxScale;
                        }
                        final int width = this.mDraggingHolder.itemView.getMeasuredWidth();
                        final int height = this.mDraggingHolder.itemView.getMeasuredHeight();
                        //获取旋转缩放偏移
                        double tempOffsetDistance;
                        double tempOffsetX;
                        double tempOffsetY;
                        //先计算旋转的偏移
                        final float effectiveCenterXFromPercent = (0.5f - this.mRotateAndScalePivotPercent[0]) * width;
                        final float effectiveCenterYFromPercent = (0.5f - this.mRotateAndScalePivotPercent[1]) * height;
                        tempOffsetDistance = calculateDistance(0, 0, effectiveCenterXFromPercent, effectiveCenterYFromPercent);
                        double cornerDegree = (double) calculateDegree(0, 0, effectiveCenterXFromPercent, effectiveCenterYFromPercent) + targetRotate;
                        cornerDegree = cornerDegree % 360;
                        if (cornerDegree < 0) {
                            cornerDegree += 360f;
                        }
                        if (cornerDegree == 0) {
                            tempOffsetX = tempOffsetDistance;
                            tempOffsetY = 0;
                        } else if (cornerDegree == 90) {
                            tempOffsetX = 0;
                            tempOffsetY = tempOffsetDistance;
                        } else if (cornerDegree == 180) {
                            tempOffsetX = -tempOffsetDistance;
                            tempOffsetY = 0;
                        } else if (cornerDegree == 270) {
                            tempOffsetX = 0;
                            tempOffsetY = -tempOffsetDistance;
                        } else {
                            double tanDegree = Math.tan(Math.toRadians(cornerDegree));
                            tempOffsetX = Math.sqrt(tempOffsetDistance * tempOffsetDistance / (tanDegree * tanDegree + 1f));
                            tempOffsetX = processAbsXWithQuadrant(tempOffsetX, 0, cornerDegree);
                            tempOffsetY = Math.sqrt(tempOffsetDistance * tempOffsetDistance - tempOffsetX * tempOffsetX);
                            tempOffsetY = processAbsYWithQuadrant(tempOffsetY, 0, cornerDegree);
                        }
                        final float rotatePivotOffsetX = (float) (tempOffsetX - effectiveCenterXFromPercent);
                        final float rotatePivotOffsetY = (float) (tempOffsetY - effectiveCenterYFromPercent);
                        //再计算缩放的偏移
                        final float scaleEffectivePivotX = width * (1f - targetScale) * (this.mRotateAndScalePivotPercent[0] - 0.5f);
                        final float scaleEffectivePivotY = height * (1f - targetScale) * (this.mRotateAndScalePivotPercent[1] - 0.5f);
                        tempOffsetDistance = calculateDistance(0f, 0f, scaleEffectivePivotX, scaleEffectivePivotY);
                        cornerDegree = ((double) calculateDegree(0f, 0f, scaleEffectivePivotX, scaleEffectivePivotY) + targetRotate) % 360;
                        if (cornerDegree < 0) {
                            cornerDegree += 360f;
                        }
                        if (cornerDegree == 0) {
                            tempOffsetX = tempOffsetDistance;
                            tempOffsetY = 0;
                        } else if (cornerDegree == 90) {
                            tempOffsetX = 0;
                            tempOffsetY = tempOffsetDistance;
                        } else if (cornerDegree == 180) {
                            tempOffsetX = -tempOffsetDistance;
                            tempOffsetY = 0;
                        } else if (cornerDegree == 270) {
                            tempOffsetX = 0;
                            tempOffsetY = -tempOffsetDistance;
                        } else {
                            double tanDegree = Math.tan(Math.toRadians(cornerDegree));
                            tempOffsetX = Math.sqrt(tempOffsetDistance * tempOffsetDistance / (tanDegree * tanDegree + 1f));
                            tempOffsetX = processAbsXWithQuadrant(tempOffsetX, 0, cornerDegree);
                            tempOffsetY = Math.sqrt(tempOffsetDistance * tempOffsetDistance - tempOffsetX * tempOffsetX);
                            tempOffsetY = processAbsYWithQuadrant(tempOffsetY, 0, cornerDegree);
                        }
                        final float scalePivotOffsetX = (float) tempOffsetX;
                        final float scalePivotOffsetY = (float) tempOffsetY;
                        //最终偏移
                        final float drawOffsetLeftTopX = rotatePivotOffsetX + scalePivotOffsetX;
                        final float drawOffsetLeftTopY = rotatePivotOffsetY + scalePivotOffsetY;
                        this.mDraggingHolder.itemView.offsetLeftAndRight((int) (drawOffsetLeftTopX - this.mPreRotateAndScaleOffsetLeftAndTop[0]));
                        this.mDraggingHolder.itemView.offsetTopAndBottom((int) (drawOffsetLeftTopY - this.mPreRotateAndScaleOffsetLeftAndTop[1]));
                        //线性移动
                        this.mDraggingHolder.itemView.offsetLeftAndRight((int) (this.mFinger1Point[0] - this.mPreFinger1Point[0]));
                        this.mDraggingHolder.itemView.offsetTopAndBottom((int) (this.mFinger1Point[1] - this.mPreFinger1Point[1]));
                        this.mPreRotateAndScaleOffsetLeftAndTop[0] = drawOffsetLeftTopX;
                        this.mPreRotateAndScaleOffsetLeftAndTop[1] = drawOffsetLeftTopY;
                        //通知
                        this.mAdapter.updateHolderRotate(this.mDraggingHolder, this.mDraggingHolder.position, targetRotate);
                        this.mAdapter.updateHolderScale(this.mDraggingHolder, this.mDraggingHolder.position, targetScale, this.mVideoSizeScale);
                        //记录以便计算差值
                        this.mPreDegree = currentDegree;
                        this.mPreFinger1Point[0] = this.mFinger1Point[0];
                        this.mPreFinger1Point[1] = this.mFinger1Point[1];
                        this.mPreFinger0Point[0] = this.mCurrentFinger0Point[0];
                        this.mPreFinger0Point[1] = this.mCurrentFinger0Point[1];
                        // The buttons follow the item only when the transformed item is also the
                        // editing one.
                        if (this.mDraggingHolder == this.mEditingHolder) {
                            updateEditButtonLocation(this.mDraggingHolder);
                        }
                    } else {
                        // Each axis is handled separately. When an axis is snapped to the center,
                        // moves smaller than centerClampDragRange are held back and
                        // mPreFinger0Point is not advanced, so the moves add up. With a range of
                        // 10 and steps of 3, 4 and 5 px, the item stays put until the total
                        // reaches 12, then jumps 12 px and loses the snap flag. An unsnapped move
                        // that lands on center sets the flag. Either change requests a redraw of
                        // the guide lines.
                        this.mTouchMoveXOffset = this.mCurrentFinger0Point[0] - this.mPreFinger0Point[0];
                        if (mTouchMoveXOffset != 0) {
                            isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                            if (!isClampStatus || Math.abs(mTouchMoveXOffset) >= centerClampDragRange) {
                                this.mDraggingHolder.itemView.offsetLeftAndRight(mTouchMoveXOffset);
                                this.mPreFinger0Point[0] = this.mCurrentFinger0Point[0];
                                if (isClampStatus) {
                                    mFlags = mFlags & ~FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL | FLAG_INVALIDATE_AFTER_TOUCH;
                                } else if (isChildViewCenterHorizontal(this.mDraggingHolder.itemView)) {
                                    mFlags = mFlags | FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL | FLAG_INVALIDATE_AFTER_TOUCH;
                                }
                                // The adapter is called for each applied axis move, so a diagonal
                                // step can call it twice.
                                mAdapter.onEditModeTouchMove();
                            }
                        }
                        mTouchMoveYOffset = this.mCurrentFinger0Point[1] - this.mPreFinger0Point[1];
                        if (mTouchMoveYOffset != 0) {
                            isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                            if (!isClampStatus || Math.abs(mTouchMoveYOffset) >= centerClampDragRange) {
                                this.mDraggingHolder.itemView.offsetTopAndBottom(mTouchMoveYOffset);
                                this.mPreFinger0Point[1] = this.mCurrentFinger0Point[1];
                                if (isClampStatus) {
                                    mFlags = mFlags & ~FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL | FLAG_INVALIDATE_AFTER_TOUCH;
                                } else if (isChildViewCenterVertical(this.mDraggingHolder.itemView)) {
                                    mFlags = mFlags | FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL | FLAG_INVALIDATE_AFTER_TOUCH;
                                }
                                mAdapter.onEditModeTouchMove();
                            }
                        }
                        // For the editing item, updateEditButtonLocation recomputes both center
                        // bits from exact margins, replacing the bits the steps above just set.
                        if (this.mDraggingHolder == this.mEditingHolder) {
                            updateEditButtonLocation(this.mDraggingHolder);
                        }
                        // Redraws only when a center flag changed during this event.
                        if ((mFlags & FLAG_INVALIDATE_AFTER_TOUCH) == FLAG_INVALIDATE_AFTER_TOUCH) {
                            mFlags &= ~FLAG_INVALIDATE_AFTER_TOUCH;
                            postInvalidate();
                        }
                    }
                    return true;
                } else if ((mFlags & FLAG_IS_ROTATE_BUTTON_TOUCH) == FLAG_IS_ROTATE_BUTTON_TOUCH) {
                    if (null != this.mEditingHolder) {
                        boolean isEditingChanged = false;
                        //计算缩放
                        final float currentDistance = calculateDistance(this.mScaleOrRotateTouchCenterX, this.mScaleOrRotateTouchCenterY, this.mCurrentFinger0Point[0], this.mCurrentFinger0Point[1]);
                        if (this.mScaleTouchStartDistance != currentDistance) {
                            final float distanceScale = currentDistance / this.mScaleTouchStartDistance;
                            float targetScale = this.mEditingHolder.touchStartScale * distanceScale;
                            if (targetScale > this.mEditingHolder.maxScale) {
                                targetScale = this.mEditingHolder.maxScale;
                            }
                            targetScale = this.mAdapter.clampHolderScale(this.mEditingHolder, this.mEditingHolder.position, targetScale);
                            if (targetScale > this.mEditingHolder.maxScale) {
                                targetScale = this.mEditingHolder.maxScale;
                            }
                            this.mAdapter.updateHolderScale(this.mEditingHolder, this.mEditingHolder.position, targetScale, this.mVideoSizeScale);
                            isEditingChanged = true;
                        }
                        //计算旋转
                        final float currentDegree = calculateDegree(this.mScaleOrRotateTouchCenterX, this.mScaleOrRotateTouchCenterY, this.mCurrentFinger0Point[0], this.mCurrentFinger0Point[1]);
                        if (currentDegree != this.mRotateTouchStartDegree) {
                            float targetRotate = this.mEditingHolder.touchStartRotate + (currentDegree - this.mRotateTouchStartDegree);
                            this.mAdapter.updateHolderRotate(this.mEditingHolder, this.mEditingHolder.position, targetRotate);
                            isEditingChanged = true;
                        }
                        if (isEditingChanged) {
                            updateEditButtonLocation(this.mEditingHolder);
                        }
                    }
                    return true;
                }
                // Keeps the gesture only while some touch bit is set, for example a press held on
                // the delete button.
                return (this.mFlags & MASK_CLEAR_TOUCH_FLAGS) != 0;
            case MotionEvent.ACTION_POINTER_UP:
                // Only the end of a pinch is handled here, and only when pointer 0 or 1 lifts; a
                // third finger lifting changes nothing. The pinch is reported as one finished
                // drag, with the displacement since the last drag start.
                if ((mFlags & FLAG_IS_MULTI_FINGER_TOUCH) == FLAG_IS_MULTI_FINGER_TOUCH) {
                    final int index = ev.getActionIndex();
                    if (index == 1 || index == 0) {
                        this.mFlags &= ~FLAG_IS_MULTI_FINGER_TOUCH;
                        if (null != mDraggingHolder) {
                            this.mAdapter.onDragHolderEnded(this.mDraggingHolder, this.mDraggingHolder.position, this.mDraggingHolder.itemView.getLeft() - this.mDragHolderStartLeft, this.mDraggingHolder.itemView.getTop() - this.mDragHolderStartTop, this.mLaidOutWidth, this.mLaidOutHeight);
                            // The remaining finger is index 0 when index 1 lifted, and index 1
                            // otherwise. It becomes both the start point and the previous point,
                            // so the next move is a delta from here.
                            this.mPreFinger0Point[0] = this.mFinger0TouchStartPoint[0] = (int) (index == 1 ? ev.getX(0) : ev.getX(1));
                            this.mPreFinger0Point[1] = this.mFinger0TouchStartPoint[1] = (int) (index == 1 ? ev.getY(0) : ev.getY(1));
                            // Dragging resumes with the remaining finger only if it still rests on
                            // the sticker. Like the test at touch down, this test passes the
                            // holder rotation.
                            if (isTouchOnChildView(this.mDraggingHolder.itemView, this.mDraggingHolder.scale, this.mDraggingHolder.rotate, this.mFinger0TouchStartPoint[0], this.mFinger0TouchStartPoint[1])) {
                                this.mDragHolderStartLeft = this.mDraggingHolder.itemView.getLeft();
                                this.mDragHolderStartTop = this.mDraggingHolder.itemView.getTop();
                                this.mAdapter.onDragHolderStarted(this.mDraggingHolder, this.mDraggingHolder.position);
                            } else {
                                this.mDraggingHolder.isDragging = false;
                            }
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Release applies the last pending move with the same per-axis center rule as
                // ACTION_MOVE, but without onEditModeTouchMove. It then reports the drag end with
                // the total displacement since the drag started, plus the laid-out size. An item
                // that started at left 100 and ends at left 160 reports an x offset of 60.
                this.mCurrentFinger0Point[0] = (int) ev.getX();
                this.mCurrentFinger0Point[1] = (int) ev.getY();
                if (null != this.mDraggingHolder && this.mDraggingHolder.isDragging) {
                    this.mTouchMoveXOffset = this.mCurrentFinger0Point[0] - this.mPreFinger0Point[0];
                    isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                    if ((!isClampStatus || Math.abs(mTouchMoveXOffset) >= centerClampDragRange) && mTouchMoveXOffset != 0) {
                        this.mDraggingHolder.itemView.offsetLeftAndRight(mTouchMoveXOffset);
                        this.mPreFinger0Point[0] = this.mCurrentFinger0Point[0];
                        if (isClampStatus) {
                            mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                        } else if (isChildViewCenterHorizontal(this.mDraggingHolder.itemView)) {
                            mFlags |= FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                        }
                    }
                    // An axis that was snapped at release requests a redraw. Because
                    // mDraggingHolder is cleared below, that redraw removes the guide lines.
                    if (isClampStatus) {
                        mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                    }
                    this.mTouchMoveYOffset = this.mCurrentFinger0Point[1] - this.mPreFinger0Point[1];
                    isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                    if ((!isClampStatus || Math.abs(mTouchMoveYOffset) >= centerClampDragRange) && mTouchMoveYOffset != 0) {
                        this.mDraggingHolder.itemView.offsetTopAndBottom(mTouchMoveYOffset);
                        this.mPreFinger0Point[1] = this.mCurrentFinger0Point[1];
                        if (isClampStatus) {
                            mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                        } else if (isChildViewCenterVertical(this.mDraggingHolder.itemView)) {
                            mFlags |= FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                        }
                    }
                    if (this.mDraggingHolder == this.mEditingHolder) {
                        updateEditButtonLocation(this.mDraggingHolder);
                    }
                    if (this.isClampStatus) {
                        mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                    }
                    this.mAdapter.onDragHolderEnded(this.mDraggingHolder, this.mDraggingHolder.position, this.mDraggingHolder.itemView.getLeft() - this.mDragHolderStartLeft, this.mDraggingHolder.itemView.getTop() - this.mDragHolderStartTop, this.mLaidOutWidth, this.mLaidOutHeight);
                    this.mDraggingHolder.isDragging = false;
                }
                //点击：删除按钮或打开编辑状态
                if ((this.mFlags & FLAG_IS_AVAILABLE_CLICK) == FLAG_IS_AVAILABLE_CLICK && System.currentTimeMillis() - this.mTouchStartTime < this.mClickAvailableInterval) {
                    if ((this.mFlags & FLAG_IS_DELETE_BUTTON_TOUCH) == FLAG_IS_DELETE_BUTTON_TOUCH) {
                        // Deletion goes ahead only when the release point is also on the delete
                        // button. The holder stays displayed until the adapter reports a change
                        // through one of its notify methods.
                        if (null != this.mEditingHolder && isTouchOnChildView(this.mDeleteButton, 1f, 0f, this.mCurrentFinger0Point[0], this.mCurrentFinger0Point[1])) {
                            this.mAdapter.deleteHolder(this.mEditingHolder, this.mEditingHolder.position);
                        }
                    } else if ((this.mFlags & FLAG_IS_DISPLAYING_HOLDER_TOUCH) == FLAG_IS_DISPLAYING_HOLDER_TOUCH) {
                        // Edit mode opens only when the release lands on the same topmost item
                        // that was hit at touch down.
                        if (findTouchedHolder(this.mCurrentFinger0Point[0], this.mCurrentFinger0Point[1]) == this.mTouchDownDisplayingHolder) {
                            openEditingHolder(this.mAdapter, this.mTouchDownDisplayingHolder);
                        }
                    }
                }
                // Ending the gesture clears every touch bit and the touched and dragging
                // references. The center bits and the editing holder are kept;
                // updateEditButtonLocation and closeEditingHolder maintain them.
                this.mFlags &= ~MASK_CLEAR_TOUCH_FLAGS;
                this.mTouchDownDisplayingHolder = null;
                this.mDraggingHolder = null;
                if ((this.mFlags & FLAG_INVALIDATE_AFTER_TOUCH) == FLAG_INVALIDATE_AFTER_TOUCH) {
                    this.mFlags &= ~FLAG_INVALIDATE_AFTER_TOUCH;
                    postInvalidate();
                }
                // The adapter is told on every release, whether or not anything moved.
                this.mAdapter.onEditModeTouchUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel finishes a drag from the last position seen in ACTION_MOVE rather than
                // from the event's own coordinates. It applies any pending move with the center
                // rule and reports the drag end, but never treats the gesture as a tap. The edit
                // buttons shift by the same x offset in every case, and by the y offset only when
                // the dragged item is the editing one.
                int touchMoveXOffsetFinish;
                int touchMoveYOffsetFinish;
                if (null != this.mDraggingHolder && this.mDraggingHolder.isDragging) {
                    touchMoveXOffsetFinish = this.mCurrentFinger0Point[0] - this.mPreFinger0Point[0];
                    this.mTouchMoveXOffset = touchMoveXOffsetFinish;
                    if (touchMoveXOffsetFinish != 0) {
                        isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                        if (!isClampStatus || Math.abs(touchMoveXOffsetFinish) >= centerClampDragRange) {
                            this.mDraggingHolder.itemView.offsetLeftAndRight(touchMoveXOffsetFinish);
                            this.mRotateButton.offsetLeftAndRight(touchMoveXOffsetFinish);
                            this.mDeleteButton.offsetLeftAndRight(touchMoveXOffsetFinish);

                            this.mPreFinger0Point[0] = this.mCurrentFinger0Point[0];
                            if (isClampStatus) {
                                mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                            } else if (isChildViewCenterHorizontal(this.mDraggingHolder.itemView)) {
                                mFlags |= FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
                            }
                        }
                    }
                    if (isClampStatus) {
                        mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                    }
                    touchMoveYOffsetFinish = this.mCurrentFinger0Point[1] - this.mPreFinger0Point[1];
                    mTouchMoveYOffset = touchMoveYOffsetFinish;
                    if (touchMoveYOffsetFinish != 0) {
                        isClampStatus = (mFlags & FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL) == FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                        if (!isClampStatus || Math.abs(touchMoveYOffsetFinish) >= centerClampDragRange) {
                            this.mDraggingHolder.itemView.offsetTopAndBottom(touchMoveYOffsetFinish);
                            if (this.mDraggingHolder == this.mEditingHolder) {
                                mRotateButton.offsetTopAndBottom(touchMoveYOffsetFinish);
                                mDeleteButton.offsetTopAndBottom(touchMoveYOffsetFinish);
                            }
                            this.mPreFinger0Point[1] = this.mCurrentFinger0Point[1];
                            if (isClampStatus) {
                                mFlags &= ~FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                            } else if (isChildViewCenterVertical(this.mDraggingHolder.itemView)) {
                                mFlags |= FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
                            }
                        }
                    }
                    if (this.isClampStatus) {
                        mFlags |= FLAG_INVALIDATE_AFTER_TOUCH;
                    }
                    this.mAdapter.onDragHolderEnded(this.mDraggingHolder, this.mDraggingHolder.position, this.mDraggingHolder.itemView.getLeft() - this.mDragHolderStartLeft, this.mDraggingHolder.itemView.getTop() - this.mDragHolderStartTop, this.mLaidOutWidth, this.mLaidOutHeight);
                    this.mDraggingHolder.isDragging = false;
                    //center line
                    if ((mFlags & FLAG_INVALIDATE_AFTER_TOUCH) == FLAG_INVALIDATE_AFTER_TOUCH) {
                        mFlags &= ~FLAG_INVALIDATE_AFTER_TOUCH;
                        postInvalidate();
                    }
                }

                this.mTouchDownDisplayingHolder = null;
                this.mDraggingHolder = null;
                this.mFlags &= ~MASK_CLEAR_TOUCH_FLAGS;
                if ((this.mFlags & FLAG_INVALIDATE_AFTER_TOUCH) == FLAG_INVALIDATE_AFTER_TOUCH) {
                    this.mFlags &= ~FLAG_INVALIDATE_AFTER_TOUCH;
                    postInvalidate();
                }
                this.mAdapter.onEditModeTouchUp();
                return true;
        }
        return false;
    }

    /**
     * 设置视频大小
     *
     * @param width  视频宽
     * @param height 视频高
     */
    public void setVideoSize(int width, int height) {
        // Sets the aspect ratio to width / height, computed in float, for example 1920 / 1080 =
        // 1.78, and requests a new layout. Once a layout exists, the video scale is recomputed
        // immediately and the displaying items are refreshed through updateHolder.
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        mRatios = (float) mVideoWidth / mVideoHeight;
        requestLayout();
        if (this.mLaidOutWidth != 0) {
            this.mVideoSizeScale = this.mLaidOutWidth * 1f / this.mVideoWidth;
            if (null != this.mAdapter) {
                refreshItems(this.mAdapter);
            }
        }
    }

    /**
     * @return Adapter
     */
    public MoodStickerPreviewView.Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * 设置适配器
     *
     * @param adapter 新的适配器
     */
    public void setAdapter(MoodStickerPreviewView.Adapter adapter) {
        // Setting the same adapter again does nothing. The old adapter leaves edit mode, each of
        // its displaying holders is unbound and detached, and its back reference is cleared so its
        // notify calls stop having any effect. The pool is emptied because those holders came from
        // the old adapter. resetItems then builds holders for the new adapter, or none when it is
        // null.
        if (this.mAdapter != adapter) {
            if (null != this.mAdapter) {
                closeEditingHolder(this.mAdapter);
                removeAllItems(this.mAdapter);
                this.mAdapter.view = null;
            }
            this.mRecycledHolders.clear();
            this.mAdapter = adapter;
            if (null != this.mAdapter) {
                this.mAdapter.view = this;
            }
            resetItems(this.mAdapter);
        }
    }

    /**
     * Ends edit mode with the postprocess callback. Without an adapter nothing happens.
     */
    public void clearEditMode() {
        if (null != this.mAdapter) {
            closeEditingHolder(mAdapter);
        }
    }

    /**
     * 根据触摸坐标查找被触摸到的item
     *
     * @param x x坐标
     * @param y y坐标
     * @return 被触摸到的item，如果未找到，则返回null
     */
    private MoodStickerPreviewView.ViewHolder findTouchedHolder(int x, int y) {
        // Every holder is tested and the last match in queue order wins, so among overlapping
        // items the one later in the queue takes the touch. The hit test receives each item's
        // scale and rotation.
        MoodStickerPreviewView.ViewHolder result = null;
        for (MoodStickerPreviewView.ViewHolder holder : this.mDisplayingHolders) {
            if (MoodStickerPreviewView.this.isTouchOnChildView(holder.itemView, holder.scale, holder.rotate, x, y)) {
                result = holder;
            }
        }
        return result;
    }

    /**
     * 刷新指定位置，由 Adapter#notifyItemChanged 触发
     *
     * @param adapter 适配器
     * @param index   需要刷新的位置
     */
    private void refreshItem(MoodStickerPreviewView.Adapter adapter, int index) {
        // Only the first holder with that position is handled. notifyItemChanged always passes its
        // own adapter, so that holder goes through updateHolder.
        for (MoodStickerPreviewView.ViewHolder holder : this.mDisplayingHolders) {
            if (holder.position != index) {
                continue;
            }
            if (null == adapter) {
                //移除已经在显示的holder，回收至待会列表中
                recycleHolder(null, holder);
            } else {
                //更新已经在显示的holder
                updateHolder(adapter, holder);
            }
            break;
        }
    }

    /**
     * 刷新所有在显示的位置
     *
     * @param adapter 适配器
     */
    private void refreshItems(MoodStickerPreviewView.Adapter adapter) {
        // With an adapter, every displaying holder goes through updateHolder. With null, each
        // holder is recycled and taken off the queue.
        for (Iterator<MoodStickerPreviewView.ViewHolder> iterator = this.mDisplayingHolders.iterator(); iterator.hasNext(); ) {
            final MoodStickerPreviewView.ViewHolder holder = iterator.next();
            if (null == adapter) {
                //移除已经在显示的holder，回收至待会列表中
                recycleHolder(null, holder);
                iterator.remove();
            } else {
                //更新已经在显示的holder
                updateHolder(adapter, holder);
            }
        }
    }

    /**
     * 重新measure所有在显示的位置
     *
     * @param adapter 数据适配器
     */
    private void remeasureItems(MoodStickerPreviewView.Adapter adapter) {
        // Called from onMeasure. Each displaying item is measured on its own terms through
        // measureHolder.
        if (null == adapter) {
            return;
        }
        for (MoodStickerPreviewView.ViewHolder holder : this.mDisplayingHolders) {
            measureHolder(adapter, holder);
        }
    }

    /**
     * 重新layout所有在显示的位置
     *
     * @param adapter 数据适配器
     */
    private void relayoutItems(MoodStickerPreviewView.Adapter adapter) {
        // Places every item from the adapter's center, scale and rotation, then repositions the
        // edit buttons. Offsets from dragging are overwritten by this layout unless
        // provideHolderCenterX and provideHolderCenterY already reflect them.
        if (null == adapter) {
            return;
        }
        for (MoodStickerPreviewView.ViewHolder holder : this.mDisplayingHolders) {
            layoutHolder(adapter, holder);
        }
        if (null != this.mEditingHolder) {
            updateEditButtonLocation(this.mEditingHolder);
        }
    }

    /**
     * 重置所有位置
     *
     * @param adapter 适配器
     */
    private void resetItems(MoodStickerPreviewView.Adapter adapter) {
        // FLAG_IS_REFRESHING makes a nested call, such as notifyDataSetChanged from inside a bind
        // callback, return without effect. All holders return to the pool first, so a rebuild
        // rebinds the same holders in pool order before it creates new ones. Positions that
        // produce no holder are skipped.
        if ((mFlags & FLAG_IS_REFRESHING) == FLAG_IS_REFRESHING) {
            return;
        }
        this.mFlags |= FLAG_IS_REFRESHING;
        //重新刷新
        removeAllItems(adapter);
        final int itemCount = null == adapter ? 0 : adapter.getItemCount();
        MoodStickerPreviewView.ViewHolder newHolder;
        for (int i = 0; i < itemCount; i++) {
            newHolder = createHolder(adapter, i);
            if (null != newHolder) {
                this.mDisplayingHolders.offer(newHolder);
            }
        }
        this.mFlags &= ~FLAG_IS_REFRESHING;
    }

    /**
     * 打开指定位置的编辑状态
     *
     * @param adapter 适配器
     * @param index   打开编辑状态的位置
     */
    private void openHolderEditMode(MoodStickerPreviewView.Adapter adapter, int index) {
        // Uses the first displaying holder with that position. If none is found, nothing happens.
        MoodStickerPreviewView.ViewHolder foundHolder = null;
        for (MoodStickerPreviewView.ViewHolder holder : this.mDisplayingHolders) {
            if (holder.position == index) {
                foundHolder = holder;
                break;
            }
        }
        if (null != foundHolder) {
            openEditingHolder(adapter, foundHolder);
        }
    }

    /**
     * 打开编辑状态的位置
     *
     * @param adapter  适配器
     * @param eHolder 编辑状态的holder
     */
    private void openEditingHolder(MoodStickerPreviewView.Adapter adapter, MoodStickerPreviewView.ViewHolder eHolder) {
        // Requires the holder's view to be a child of this view and an adapter whose
        // onPreprocessEditViewHolder returns true. The default returns false, so edit mode opens
        // only when that hook is overridden. Any previous editing holder is closed first, which
        // also detaches the buttons before they are added again.
        if (eHolder == null || eHolder.itemView.getParent() != this) {
            return;
        }
        if (null != adapter) {
            if (adapter.preprocessEditViewHolder(eHolder, eHolder.position)) {
                closeEditingHolder(adapter);
                this.mEditingHolder = eHolder;
                //按钮添加到holder视图之后
                final int childCount = this.getChildCount();
                int previousIndex = -1;
                View childAt;
                for (int i = 0; i < childCount; i++) {
                    childAt = this.getChildAt(i);
                    if (childAt == eHolder.itemView) {
                        previousIndex = i + 1;
                        break;
                    }
                }
                // Both buttons go in directly after the item, so they draw over it but under items
                // later in child order. Adding the rotate button at the same index pushes the
                // delete button up one place, giving the order item, rotate, delete.
                addView(this.mDeleteButton, previousIndex);
                addView(this.mRotateButton, previousIndex);
                updateEditButtonLocation(this.mEditingHolder);
            }
        }
    }

    /**
     * Centers the delete button on the top-left corner and the rotate button on the bottom-right
     * corner of the item's scaled box, measured from its layout center. For a 200 by 100 item at
     * left 100, top 50, scale 1.5, with 40 by 40 buttons: the half sizes are 150 and 75 and the
     * center is (200, 100). The delete button then lands at (30, 5) and the rotate button at (330,
     * 155). Both are turned around the center when the rotation is not a multiple of 360.
     */
    private void updateEditButtonLocation(MoodStickerPreviewView.ViewHolder holder) {
        if (null != holder) {
            final float halfScaledMeasuredWidth = holder.itemView.getMeasuredWidth() / 2f * holder.scale;
            final float halfScaledMeasuredHeight = holder.itemView.getMeasuredHeight() / 2f * holder.scale;
            final float effectiveCenterX = holder.itemView.getMeasuredWidth() / 2f + holder.itemView.getLeft();
            final float effectiveCenterY = holder.itemView.getMeasuredHeight() / 2f + holder.itemView.getTop();
            final int deleteLeft = (int) (effectiveCenterX - halfScaledMeasuredWidth - (this.mDeleteButton.getMeasuredWidth() >> 1));
            final int deleteTop = (int) (effectiveCenterY - halfScaledMeasuredHeight - (this.mDeleteButton.getMeasuredHeight() >> 1));
            this.mDeleteButton.layout(deleteLeft, deleteTop, deleteLeft + this.mDeleteButton.getMeasuredWidth(), deleteTop + this.mDeleteButton.getMeasuredHeight());
            final int rotateLeft = (int) (effectiveCenterX + halfScaledMeasuredWidth - (this.mRotateButton.getMeasuredWidth() >> 1));
            final int rotateTop = (int) (effectiveCenterY + halfScaledMeasuredHeight - (this.mRotateButton.getMeasuredHeight() >> 1));
            this.mRotateButton.layout(rotateLeft, rotateTop, rotateLeft + this.mRotateButton.getMeasuredWidth(), rotateTop + this.mRotateButton.getMeasuredHeight());
            //旋转偏移
            if ((holder.rotate % 360) != 0) {
                MoodStickerPreviewView.this.offsetChildLeftAndTopWithRotate(effectiveCenterX, effectiveCenterY, holder.rotate, this.mDeleteButton, this.mRotateButton);
            }
            //判断是否居中
            mFlags = holder.itemView.getLeft() == mLaidOutWidth - holder.itemView.getRight()
                    ? mFlags | FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL : mFlags & ~FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL;
            mFlags = holder.itemView.getTop() == mLaidOutHeight - holder.itemView.getBottom()
                    ? mFlags | FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL : mFlags & ~FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL;
        }
    }

    private void closeEditingHolder(MoodStickerPreviewView.Adapter adapter) {
        // The adapter's postprocess hook runs before the reference is dropped and the buttons are
        // detached. The center bits are cleared so guide lines tied to this item are not drawn
        // later.
        if (null != this.mEditingHolder) {
            if (null != adapter) {
                adapter.postprocessEditViewHolder(this.mEditingHolder, this.mEditingHolder.position);
            }
            this.mEditingHolder = null;
            removeView(this.mDeleteButton);
            removeView(this.mRotateButton);
            mFlags &= ~(FLAG_DRAGGING_HOLDER_IS_CENTER_HORIZONTAL | FLAG_DRAGGING_HOLDER_IS_CENTER_VERTICAL);
        }
    }

    /**
     * 新增指定位置，由 Adapter#notifyItemAdded 触发
     *
     * @param adapter 数据适配器
     * @param index   新增的位置
     */
    private void appendItem(MoodStickerPreviewView.Adapter adapter, int index) {
        // The index must already be valid for the adapter's new count. The queue is drained into a
        // new one in order: holders before index keep their positions, the new holder follows the
        // one at index - 1, and every holder at or after index moves up one. Positions 0, 1, 2
        // with an insert at 1 become 0, new 1, 2 (was 1), 3 (was 2). A new holder is made only
        // when the queue is empty, index is 0, or a holder at index - 1 exists.
        if (null == adapter || index < 0 || index >= adapter.getItemCount()) {
            return;
        }
        final int previousIndex = index - 1;
        LinkedBlockingQueue<MoodStickerPreviewView.ViewHolder> tempHolders = new LinkedBlockingQueue<>();
        // At index 0 no holder sits at index - 1, so the new item is created ahead of all others
        // before the renumbering.
        if (this.mDisplayingHolders.size() > 0) {
            MoodStickerPreviewView.ViewHolder holder;
            if (previousIndex < 0) {
                MoodStickerPreviewView.ViewHolder newHolder = createHolder(adapter, index);
                if (null != newHolder) {
                    tempHolders.offer(newHolder);
                }
            }
            for (Iterator<MoodStickerPreviewView.ViewHolder> iterator = this.mDisplayingHolders.iterator(); iterator.hasNext(); ) {
                holder = iterator.next();
                if (holder.position == previousIndex) {
                    tempHolders.offer(holder);
                    // createHolder appends the new view last in child order, so drawing order can
                    // differ from queue order.
                    MoodStickerPreviewView.ViewHolder newHolder = createHolder(adapter, index);
                    if (null != newHolder) {
                        tempHolders.offer(newHolder);
                    }
                } else if (holder.position > previousIndex) {
                    holder.position += 1;
                    tempHolders.offer(holder);
                } else {
                    tempHolders.offer(holder);
                }
                iterator.remove();
            }
        } else {
            MoodStickerPreviewView.ViewHolder newHolder = createHolder(adapter, index);
            if (null != newHolder) {
                tempHolders.offer(newHolder);
            }
        }
        this.mDisplayingHolders.addAll(tempHolders);
    }

    /**
     * 移除指定位置，由 Adapter#notifyItemDeleted 触发
     *
     * @param adapter 数据适配器
     * @param index   移除的位置
     */
    private void removeItem(MoodStickerPreviewView.Adapter adapter, int index) {
        // Recycles the holder at index, unbinding it at its old position, and moves every later
        // holder down one. Positions 0, 1, 2 with a removal at 1 leave 0 and 1 (was 2). Later
        // holders are renumbered even when no holder has that position.
        MoodStickerPreviewView.ViewHolder holder;
        for (Iterator<MoodStickerPreviewView.ViewHolder> iterator = this.mDisplayingHolders.iterator(); iterator.hasNext(); ) {
            holder = iterator.next();
            if (holder.position == index) {
                iterator.remove();
                recycleHolder(adapter, holder);
            } else if (holder.position > index) {
                holder.position -= 1;
            }
        }
    }

    /**
     * 移除所有显示列表
     *
     * @param adapter 数据适配器
     */
    private void removeAllItems(MoodStickerPreviewView.Adapter adapter) {
        // Each holder is unbound with the given adapter, detached, pooled and then taken off the
        // queue. With a null adapter no unbind callback runs.
        for (Iterator<ViewHolder> iterator = mDisplayingHolders.iterator(); iterator.hasNext(); ) {
            recycleHolder(adapter, iterator.next());
            iterator.remove();
        }
    }

    /**
     * 新建holder
     *
     * @param adapter  适配器
     * @param position 期望创建holder的位置
     * @return 已经绑定至指定位置的holder
     */
    private MoodStickerPreviewView.ViewHolder createHolder(MoodStickerPreviewView.Adapter adapter, int position) {
        // Returns null for a missing adapter or an index outside 0 to getItemCount() - 1. A pooled
        // holder is reused before the adapter is asked to create one. Binding sets the position.
        // addView appends the view and requests a layout, which later measures and places it
        // through remeasureItems and relayoutItems. Edit mode opens immediately if the adapter
        // reports it.
        if (null == adapter || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        MoodStickerPreviewView.ViewHolder newHolder = this.mRecycledHolders.poll();
        if (null == newHolder) {
            newHolder = adapter.createViewHolder(this);
        }
        if (null != newHolder) {
            adapter.bindViewHolder(newHolder, position);
            addView(newHolder.itemView);
            if (adapter.queryHolderInEditMode(newHolder, newHolder.position)) {
                openEditingHolder(adapter, newHolder);
            }
        }
        return newHolder;
    }

    /**
     * measure holder
     *
     * @param adapter 数据适配器
     * @param holder  需要测量的holder
     */
    private void measureHolder(MoodStickerPreviewView.Adapter adapter, MoodStickerPreviewView.ViewHolder holder) {
        // Measures against an unspecified parent spec of size 0. An exact layout width or height
        // is used as is, while WRAP_CONTENT and MATCH_PARENT let the item take its own size; items
        // without layout params measure as wrap content on both axes. This view's own size plays
        // no part.
        if (null != holder && null != adapter) {
            final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (null == lp) {
                final int wrapSpec = getChildMeasureSpec(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.itemView.measure(wrapSpec, wrapSpec);
            } else {
                final int widthSpec = getChildMeasureSpec(0, 0, lp.width);
                final int heightSpec = getChildMeasureSpec(0, 0, lp.height);
                holder.itemView.measure(widthSpec, heightSpec);
            }
        }
    }

    /**
     * layout holder
     *
     * @param adapter 数据适配器
     * @param holder  需要layout的holder
     */
    private void layoutHolder(MoodStickerPreviewView.Adapter adapter, MoodStickerPreviewView.ViewHolder holder) {
        // Skipped until this view has a non-zero size. The item is centered on the adapter's
        // point, with halving done by a shift: a 201 px wide item centered at 540 spans 440 to
        // 641. Pivots are set to the middle so scale and rotation turn around the center. The
        // on-screen scale is the adapter's scale times the video scale.
        if (this.mLaidOutWidth <= 0 || this.mLaidOutHeight <= 0) {
            return;
        }
        if (null != holder && null != adapter) {
            //layout
            final int holderCenterX = adapter.provideHolderCenterX(holder, holder.position, this.mLaidOutWidth, this.mLaidOutHeight);
            final int holderCenterY = adapter.provideHolderCenterY(holder, holder.position, this.mLaidOutWidth, this.mLaidOutHeight);
            final int leftEdge = holderCenterX - (holder.itemView.getMeasuredWidth() >> 1);
            final int topEdge = holderCenterY - (holder.itemView.getMeasuredHeight() >> 1);
            holder.itemView.layout(leftEdge, topEdge, leftEdge + holder.itemView.getMeasuredWidth(), topEdge + holder.itemView.getMeasuredHeight());
            holder.itemView.setPivotX(holder.itemView.getMeasuredWidth() / 2f);
            holder.itemView.setPivotY(holder.itemView.getMeasuredHeight() / 2f);
            //offset
            holder.scale = adapter.provideHolderScale(holder, holder.position) * this.mVideoSizeScale;
            holder.rotate = adapter.provideHolderRotate(holder, holder.position);
            //apply
            holder.itemView.setScaleX(holder.scale);
            holder.itemView.setScaleY(holder.scale);
            holder.itemView.setRotation(holder.rotate);
            //限制最大缩放
            holder.maxScale = Math.min(this.mLaidOutWidth * 1f / holder.itemView.getMeasuredWidth(), this.mLaidOutHeight * 1f / holder.itemView.getMeasuredHeight());
            if (holder.scale * holder.itemView.getMeasuredWidth() > this.mLaidOutWidth || holder.scale * holder.itemView.getMeasuredHeight() > this.mLaidOutHeight) {
                adapter.updateHolderScale(holder, holder.position, holder.maxScale, this.mVideoSizeScale);
            }
        }
    }

    /**
     * update holder
     *
     * @param adapter 数据适配器
     * @param holder  需要更新的holder
     */
    private void updateHolder(MoodStickerPreviewView.Adapter adapter, MoodStickerPreviewView.ViewHolder holder) {
        // Skipped for a missing adapter or a position outside the adapter's range. After the
        // adapter's update hook, edit mode is reconciled. An editing item that the adapter no
        // longer reports in edit mode is closed, and a non-editing item it now reports is opened;
        // in those two branches the item is not re-measured or re-laid out here. In the other
        // cases it is measured and laid out again.
        if (null == adapter || null == holder || holder.position < 0 || holder.position >= adapter.getItemCount()) {
            return;
        }
        adapter.updateViewHolder(holder, holder.position);
        if (this.mEditingHolder == holder) {
            if (!adapter.queryHolderInEditMode(holder, holder.position)) {
                closeEditingHolder(adapter);
            } else {
                measureHolder(adapter, holder);
                layoutHolder(adapter, holder);
            }
        } else {
            if (adapter.queryHolderInEditMode(holder, holder.position)) {
                openEditingHolder(adapter, holder);
            } else {
                measureHolder(adapter, holder);
                layoutHolder(adapter, holder);
            }
        }
    }

    /**
     * 将holder回收至待会列表
     *
     * @param adapter 数据适配器
     * @param holder  从显示列表移除的holder
     */
    private void recycleHolder(MoodStickerPreviewView.Adapter adapter, MoodStickerPreviewView.ViewHolder holder) {
        // The adapter's unbind hook runs first, at the holder's current position. Then edit mode
        // is closed if this holder had it, the view is detached and the holder is pooled. Taking
        // it off mDisplayingHolders is left to the caller.
        if (null == holder) {
            return;
        }
        if (null != adapter) {
            adapter.unbindViewHolder(holder, holder.position);
        }
        if (holder == this.mEditingHolder) {
            closeEditingHolder(adapter);
        }
        removeView(holder.itemView);
        this.mRecycledHolders.offer(holder);
    }

    /**
     * Supplies items and receives their changes. setAdapter stores the owning view in view, and
     * the notify methods forward to it, doing nothing while the adapter is not attached. Scale and
     * rotation changes from the view pass through updateHolderScale and updateHolderRotate, which
     * fire the callbacks only on an actual change.
     */
    public static abstract class Adapter<T extends MoodStickerPreviewView.ViewHolder> {
        private MoodStickerPreviewView view;

        protected abstract void onBindViewHolder(T holder, int position);

        protected abstract T onCreateViewHolder(ViewGroup parent);

        protected abstract void onUnbindViewHolder(T holder, int position);

        protected abstract int getItemCount();

        protected abstract boolean onDeleteViewHolder(T holder, int position);

        protected abstract void onHolderScaleChanged(T holder, int position, float newScale);

        protected abstract void onHolderRotateChanged(T holder, int position, float newRotate);

        protected abstract void onEditModeTouchUp();

        protected abstract void onEditModeTouchMove();

        protected abstract float provideHolderScale(T holder, int position);

        protected abstract float provideHolderRotate(T holder, int position);

        /**
         * Dragging is off by default. Override this to return true for items that may move.
         */
        protected boolean canDragHolder(T holder, int position) {
            return false;
        }

        protected void onDragHolderStarted(T holder, int position) {
        }

        /**
         * Receives the displacement in pixels since the drag started and this view's laid-out
         * size. The next layout places the item from provideHolderCenterX and provideHolderCenterY
         * again.
         */
        protected void onDragHolderEnded(T holder, int position, int offsetX, int offsetY, int width, int height) {
        }

        protected abstract int provideHolderCenterX(T holder, int position, int width, int height);

        protected abstract int provideHolderCenterY(T holder, int position, int width, int height);

        /**
         * Gate for edit mode: openEditingHolder proceeds only when this returns true, and the
         * default refuses.
         */
        protected boolean onPreprocessEditViewHolder(T holder, int position) {
            return false;
        }

        protected void onPostprocessEditViewHolder(T holder, int position) {
        }

        protected abstract boolean onQueryHolderEditMode(T holder, int position);

        protected abstract void onUpdateViewHolder(T holder, int position);

        /**
         * Called on every scale step of a pinch or rotate-button drag. The result is still capped
         * at maxScale afterwards.
         */
        protected float onClampHolderScale(T holder, int position, float targetScale) {
            return targetScale;
        }

        /**
         * Sets the position before the callback, so getCurrentPosition already matches inside
         * onBindViewHolder.
         */
        private void bindViewHolder(T holder, int position) {
            holder.position = position;
            onBindViewHolder(holder, position);
        }

        private void unbindViewHolder(T holder, int position) {
            holder.position = position;
            onUnbindViewHolder(holder, position);
        }

        private boolean queryHolderInEditMode(T holder, int position) {
            return onQueryHolderEditMode(holder, position);
        }

        private void updateViewHolder(T holder, int position) {
            onUpdateViewHolder(holder, position);
        }

        /**
         * A view that already has a parent is detached first, because addView rejects a child that
         * has a parent.
         */
        private T createViewHolder(ViewGroup parent) {
            final T holder = onCreateViewHolder(parent);
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
            return holder;
        }

        private boolean deleteHolder(T holder, int position) {
            return onDeleteViewHolder(holder, position);
        }

        private boolean preprocessEditViewHolder(T holder, int position) {
            return onPreprocessEditViewHolder(holder, position);
        }

        private void postprocessEditViewHolder(T holder, int position) {
            onPostprocessEditViewHolder(holder, position);
        }

        private float clampHolderScale(T holder, int position, float newScale) {
            return onClampHolderScale(holder, position, newScale);
        }

        /**
         * Stores the on-screen scale but reports the scale divided by the video scale, so the
         * adapter works in video units. An on-screen 1.125 with a video scale of 0.5625 is
         * reported as 2.0. Nothing happens when the value is unchanged.
         */
        private void updateHolderScale(T holder, int position, float newScale, float videoScale) {
            if (holder.scale != newScale) {
                holder.scale = newScale;
                holder.itemView.setScaleX(holder.scale);
                holder.itemView.setScaleY(holder.scale);
                onHolderScaleChanged(holder, position, holder.scale / videoScale);
            }
        }

        /**
         * Rotation is stored and applied in degrees as given, without wrapping into 0 to 360.
         */
        private void updateHolderRotate(T holder, int position, float newRotate) {
            if (holder.rotate != newRotate) {
                holder.rotate = newRotate;
                holder.itemView.setRotation(holder.rotate);
                onHolderRotateChanged(holder, position, holder.rotate);
            }
        }

        /**
         * Full rebuild of all holders. It is ignored while a rebuild is already running.
         */
        public final void notifyDataSetChanged() {
            if (null != this.view) {
                this.view.resetItems(this);
            }
        }

        /**
         * Refreshes the displaying holder bound to position, if there is one.
         */
        public final void notifyItemChanged(int position) {
            if (null != this.view) {
                this.view.refreshItem(this, position);
            }
        }

        /**
         * Call after the item is in the data set, because appendItem checks the index against the
         * new count.
         */
        public final void notifyItemAdded(int position) {
            if (null != this.view) {
                this.view.appendItem(this, position);
            }
        }

        /**
         * Positions above the removed one shift down by one, keeping holders in step with the data
         * set.
         */
        public final void notifyItemDeleted(int position) {
            if (null != this.view) {
                this.view.removeItem(this, position);
            }
        }

        /**
         * Re-runs updateHolder for every displaying holder without rebuilding them.
         */
        public final void notifyDisplayingItemsChanged() {
            if (null != this.view) {
                this.view.refreshItems(this);
            }
        }

        /**
         * Asks the view to open edit mode on the holder at position. The preprocess hook can still
         * refuse.
         */
        public final void notifyEditModeOpened(int position) {
            if (null != this.view) {
                this.view.openHolderEditMode(this, position);
            }
        }
    }

    /**
     * Per-item state kept by the view. position is written by binding and by the insert and remove
     * renumbering. scale is the on-screen scale including the video scale, and maxScale comes from
     * layoutHolder. The touchStart values are snapshots taken at gesture start, and isDragging
     * marks the item moving under a finger.
     */
    public static abstract class ViewHolder {
        protected View itemView;
        int position;
        float touchStartScale;
        float scale;
        float maxScale;
        float touchStartRotate;
        float rotate;
        boolean isDragging;

        protected ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getCurrentPosition() {
            return position;
        }
    }

}
