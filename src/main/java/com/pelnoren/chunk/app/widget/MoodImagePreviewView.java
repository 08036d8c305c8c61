/*
 * Shows one image at a time from an adapter's item list, picked by a progress value, and in edit
 * mode lets the user drag, pinch and double-tap that image inside a clip rectangle framed by a
 * dimmed overlay. Holders come from a recycle queue or the adapter, and the holder's file is
 * loaded asynchronously through LoadTask into mLoadCallback, which accepts a result only when its
 * task tag matches the latest request. updateEditRect lays out the clip rectangle and the starting
 * matrix from the adapter's range, flip and rotation, and alignBitmapRect recomputes the image's
 * screen bounds and reports the visible part back to the adapter as fractions. Gestures rebuild
 * mCurrMatrix from mSavedMatrix, then alignTouchTransform and processAlignTransform clamp scale
 * and position, sometimes with an animation.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.pelnoren.chunk.app.widget.image.callback.LoadCallback;
import com.pelnoren.chunk.app.widget.image.core.ImageClipCore;
import com.pelnoren.chunk.app.widget.image.core.LoadTask;
import com.pelnoren.chunk.app.widget.image.entity.BitmapLoadingInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 心情图片预览View
 */

public class MoodImagePreviewView extends View {

    /**
     * Holder bound to the item at mCurrentPosition; null when there is no adapter or the position
     * is past the item count, and it is the holder whose range, flip and rotation drive the
     * layout.
     */
    private ImageHolder mDisplayingHolder;
    /**
     * Matrix当前的内部值
     */
    private final float[] mMatrixValues;
    /**
     * View width and height from onSizeChanged; while either is zero, updateEditRect only swaps
     * the bitmap and skips all geometry.
     */
    private final int[] mWH;
    /**
     * Only the ratio of these two values is used, to shape the clip rectangle in edit mode; the
     * default 200 by 200 gives a square.
     */
    private final int[] mClipSize;
    /**
     * Pixel size of mBitmap as decoded; a change here makes updateEditRect recompute the scale
     * limits, and alignBitmapRect multiplies it by the matrix to get screen bounds.
     */
    private final int[] mBitmapWH;
    /**
     * Width and height the loader reports for the source image; only mMaxScale is derived from it.
     */
    private final int[] mBitmapOriginalWH;
    /**
     * Bitmap-to-view transform that onDraw uses.
     */
    private final Matrix mCurrMatrix;
    /**
     * Snapshot taken when a gesture or alignment starts; move events and animation frames rebuild
     * mCurrMatrix from it, so deltas never pile up between events.
     */
    private final Matrix mSavedMatrix;
    /**
     * In edit mode the area inside the margins with the clip ratio, otherwise the whole view;
     * clamping and the reported visible area are both measured against it.
     */
    private final RectF mClipRect;
    /**
     * Axis-aligned screen bounds of the bitmap under mCurrMatrix, refreshed by alignBitmapRect.
     */
    private final RectF mBitmapRect;
    /**
     * Scratch rectangle that holds the predicted bounds after a pending scale in
     * processAlignTransform.
     */
    private final RectF mClampTranslateRect;
    /**
     * Part of the bitmap visible inside mClipRect, as fractions from 0 to 1 of its width and
     * height, mapped back through rotation and mirroring before it is sent to the adapter.
     */
    private final RectF mClipAreaInBitmapPercentRect;
    private final PointF mStartPoint;
    /**
     * Focal point of the pinch, also used as the pivot when the pinch is clamped.
     */
    private final PointF mMidPoint;
    /**
     * Progress maximum; setMax and resetItems split it evenly across the items, while
     * innerSetProgress only checks that it is positive.
     */
    private int mMax = 100;
    private int mProgress;
    /**
     * Progress units per item in innerSetProgress; with the default 3000 and three items, progress
     * 7500 gives 7500 / 3000 = 2, position 2, and 9500 gives 3 % 3, wrapping to position 0.
     */
    private int mPositionInterval = 3000;
    /**
     * Clip margins in pixels, used only in edit mode.
     */
    private int mClipRectMarginLeft;
    private int mClipRectMarginTop;
    private int mClipRectMarginRight;
    private int mClipRectMarginBottom;
    /**
     * Scale limits; -1 means not yet computed, and alignTouchTransform applies a limit only when
     * it is positive.
     */
    private float mMinScale = -1;
    private float mMaxScale = -1;
    /**
     * Width-to-height ratio that onMeasure keeps.
     */
    private float mRatios = 1;

    /**
     * Bitmap this view owns: updateEditRect recycles the previous one when it is replaced, and
     * onDetachedFromWindow recycles it.
     */
    private Bitmap mBitmap;
    /**
     * Loading info of the last accepted first load; updateItem compares its URI to skip reloading
     * the same file.
     */
    private BitmapLoadingInfo mBitmapLoadingInfo;
    private ImageClipCore mCore;

    private final LoadCallback mLoadCallback;

    private int mCurrentPosition;
    /**
     * Pending callback from setProgress, waiting for the first load at its target position.
     */
    private ImageProgressChangeLoadedCallbackRecorder mLoadBitmapCallbackRecorder;

    /**
     * Tag of the latest started load, taken from the current time; any load carrying another tag
     * is stale.
     */
    private long mExecutingBitmapTaskTag;
    /**
     * Tag of the last load the callback accepted; equal to the executing tag once the latest
     * request has arrived.
     */
    private long mDisplayingBitmapTaskTag;

    private Adapter mAdapter;
    /**
     * Pool of unbound holders; createHolder polls it before asking the adapter for a new one, and
     * setAdapter empties it.
     */
    private final LinkedBlockingQueue<ImageHolder> mRecycledHolders;

    /**
     * Bit set of the FLAG_ values below, each on its own bit.
     */
    private int mFlags;
    /**
     * Set before every load request; the first accepted result clears it and installs the bitmap,
     * so later results with the same tag only move mDisplayingBitmapTaskTag.
     */
    private static final int FLAG_FIRST_LOAD = 1;
    /**
     * Set while this view has asked its parent not to intercept touches, so the request is undone
     * exactly once.
     */
    private static final int FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT = 1 << 4;
    private static final int FLAG_EDIT_MODE = 1 << 2;
    private static final int FLAG_ANIMATING = 1 << 1;
    private static final int FLAG_ZIPPED = 1 << 3;

    /**
     * Touches are ignored while any of these bits is set, which here means while an alignment
     * animation runs.
     */
    private static final int MASK_CAN_NOT_TOUCH = FLAG_ANIMATING;

    /**
     * Outer rectangle wound clockwise and clip rectangle counter-clockwise, so with the default
     * winding fill the clip area is left as a hole and only the surround is dimmed.
     */
    private final Path mOverlapPath;
    private Paint mPaint;
    private int mOverlapColor;

    /**
     * Distance between the two pointers when the pinch started; the pinch scale is the current
     * distance divided by this.
     */
    private float oriDis = 1f;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_ZOOM = 2;

    private int mTouchMode = TOUCH_NONE;

    private final long DOUBLE_CLICK_INTERVAL = ViewConfiguration.getDoubleTapTimeout();

    /**
     * A press held longer than the long-press timeout is not treated as a click.
     */
    private final long AVAILABLE_CLICK_INTERVAL = ViewConfiguration.getLongPressTimeout();

    /**
     * Time of the qualifying down event; zero means the current gesture can no longer count as a
     * click.
     */
    private long touchDownTimeMillis;
    private long preClickTimeMillis;
    private float availableClickDownX;
    private float availableClickDownY;
    /**
     * Pixels a finger may move between down and up and still count as a click.
     */
    private final float AVAILABLE_CLICK_MOVE_RANGE = 20;

    public MoodImagePreviewView(Context context) {
        this(context, null);
    }

    public MoodImagePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodImagePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts with a first load pending so the first result is installed.
        mFlags = FLAG_FIRST_LOAD;
        mMatrixValues = new float[9];
        mWH = new int[2];
        mClipSize = new int[]{200, 200};
        mBitmapWH = new int[2];
        mBitmapOriginalWH = new int[2];
        mCurrMatrix = new Matrix();
        mSavedMatrix = new Matrix();
        mClipRect = new RectF();
        mBitmapRect = new RectF();
        mClampTranslateRect = new RectF();
        mClipAreaInBitmapPercentRect = new RectF();
        mStartPoint = new PointF();
        mMidPoint = new PointF();
        mRecycledHolders = new LinkedBlockingQueue<>();
        mOverlapPath = new Path();
        mOverlapColor = 0xAA000000;
        // Receives decoded bitmaps; it may run after the view has moved to another item, so every
        // result is checked against the current state before use.
        mLoadCallback = new LoadCallback() {
            @Override
            public void onLoadedBitmap(BitmapLoadingInfo info, long taskTag, Bitmap bitmap, int originalWidth, int originalHeight, boolean zipped, RectF imageRange, boolean fromDisk) {
                ImageHolder displayingHolder = mDisplayingHolder;
                Adapter adapter = mAdapter;
                // Drops the result when there is no adapter or holder, the bitmap is unusable, or
                // a newer load has started since this one.
                if (adapter == null || displayingHolder == null || bitmap == null || bitmap.isRecycled() || mExecutingBitmapTaskTag != taskTag) {
                    return;
                }
                ImageClipCore core = mCore;
                if (core == null) {
                    return;
                }
                // Checks that the file the displayed holder now points at still has the URI that
                // was loaded, so a result for a file the adapter has since changed is ignored.
                File imageFile = adapter.onProvideHolderImageFile(displayingHolder.position, displayingHolder);
                if (imageFile == null || !core.generateFileUri(imageFile).equalsIgnoreCase(info.getUri())) {
                    return;
                }
                boolean isRealChanged = false;
                // Only the first accepted result of a request replaces the bitmap and resets the
                // layout; any later delivery for the same tag only marks the load as done.
                if ((mFlags & FLAG_FIRST_LOAD) != 0) {
                    isRealChanged = true;
                    if (zipped) {
                        mFlags |= FLAG_ZIPPED;
                    } else {
                        mFlags &= ~FLAG_ZIPPED;
                    }
                    mFlags &= ~FLAG_FIRST_LOAD;
                    mBitmapOriginalWH[0] = originalWidth;
                    mBitmapOriginalWH[1] = originalHeight;
                    // updateEditRect takes ownership of the bitmap and recycles the old one.
                    updateEditRect(bitmap);
                    mBitmapLoadingInfo = info;
                }
                mDisplayingBitmapTaskTag = taskTag;
                if (isRealChanged) {
                    // Completes the pending setProgress callback only when the loaded holder is
                    // the position that callback asked for.
                    if (mLoadBitmapCallbackRecorder != null && mLoadBitmapCallbackRecorder.targetPosition == displayingHolder.position) {
                        mLoadBitmapCallbackRecorder.callback.onLoadCompleted();
                        mLoadBitmapCallbackRecorder = null;
                    }
                }
            }

            @Override
            public boolean isIntercepted(long l) {
                return l != mExecutingBitmapTaskTag;
            }
        };
        // Runs after the defaults above so XML attributes can override them.
        initAttrs(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of mRatios into the given sizes, ignoring the spec modes: 2000 by
        // 1000 with ratio 1 gives 2 > 1, so 1000 by 1000, and 1080 by 1920 gives 0.5625, so 1080
        // by 1080.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float measuredRatios = (float) widthSize / (float) heightSize;
        if (measuredRatios > mRatios) {
            setMeasuredDimension((int) (mRatios * heightSize), heightSize);
        } else {
            setMeasuredDimension(widthSize, (int) (widthSize / mRatios));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The clip rectangle and starting matrix depend on view size, so both are rebuilt for
        // every new size.
        mWH[0] = w;
        mWH[1] = h;
        updateEditRect(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, mCurrMatrix, null);
        }
        // The overlay, crosshair and outlines belong to edit mode only.
        if ((mFlags & FLAG_EDIT_MODE) == 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mOverlapColor);
        canvas.drawPath(mOverlapPath, mPaint);
        // The two lines form a crosshair through the clip centre in the overlay colour.
        canvas.drawLine(mClipRect.left, mClipRect.centerY(), mClipRect.right, mClipRect.centerY(), mPaint);
        canvas.drawLine(mClipRect.centerX(), mClipRect.top, mClipRect.centerX(), mClipRect.bottom, mPaint);
        // With stroke width 0 this draws a hairline along both the view border and the clip
        // rectangle.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFF000000);
        canvas.drawPath(mOverlapPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside edit mode or during an animation leaves the event to the parent.
        if ((mFlags & MASK_CAN_NOT_TOUCH) != 0 || (mFlags & FLAG_EDIT_MODE) == 0) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A first finger starts a drag and remembers the matrix and point that later moves
                // are measured from.
                if (mTouchMode == TOUCH_NONE) {
                    mSavedMatrix.set(mCurrMatrix);
                    mStartPoint.set(event.getX(), event.getY());
                    mTouchMode = TOUCH_DRAG;
                    touchDownTimeMillis = System.currentTimeMillis();
                    availableClickDownX = mStartPoint.x;
                    availableClickDownY = mStartPoint.y;
                    mCurrMatrix.getValues(mMatrixValues);
                    // Keeps the parent from taking the gesture; the move handler hands it back
                    // when the image is dragged far past an edge.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mFlags |= FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger turns the gesture into a pinch and always cancels any click in
                // progress.
                if (mTouchMode != TOUCH_NONE) {
                    if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) == 0) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        mFlags |= FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
                    }
                    oriDis = calculateDistance(event);
                    // Below 10 pixels apart the pinch is not started, so the scale never divides
                    // by a tiny distance.
                    if (oriDis > 10f) {
                        mSavedMatrix.set(mCurrMatrix);
                        calculateMiddle(event, mMidPoint);
                        mTouchMode = TOUCH_ZOOM;
                    }
                    //Ignore click actions
                    touchDownTimeMillis = 0;
                    preClickTimeMillis = 0;
                    availableClickDownX = 0;
                    availableClickDownY = 0;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger ends the whole gesture, so the remaining finger does
                // nothing until a new down event.
                if (mTouchMode != TOUCH_NONE) {
                    if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) != 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mFlags &= ~FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
                    }
                    mSavedMatrix.set(mCurrMatrix);
                    mTouchMode = TOUCH_NONE;
                    // Snaps the scale back into range around the pinch centre without animating.
                    alignTouchTransform(false, mMidPoint.x, mMidPoint.y);
                }
                break;
            }
            // Decides between click, double click and plain release once the last finger lifts.
            case MotionEvent.ACTION_UP: {
                boolean align = false;
                boolean clicked = false;
                if (mTouchMode != TOUCH_NONE) {
                    if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) != 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mFlags &= ~FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
                    }
                    mSavedMatrix.set(mCurrMatrix);
                    mTouchMode = TOUCH_NONE;
                    if (touchDownTimeMillis != 0) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // A click needs a short press and at most 20 pixels of movement; for
                        // example, a 100 ms tap that lands 200 ms after the previous click, within
                        // the double-tap timeout, becomes a double click.
                        if (currentTimeMillis - touchDownTimeMillis > AVAILABLE_CLICK_INTERVAL
                                || Math.abs(availableClickDownX - event.getX()) > AVAILABLE_CLICK_MOVE_RANGE
                                || Math.abs(availableClickDownY - event.getY()) > AVAILABLE_CLICK_MOVE_RANGE) {
                            //Ignore click actions
                        } else if (currentTimeMillis - preClickTimeMillis <= DOUBLE_CLICK_INTERVAL) {
                            // Reset so a third quick tap starts a new pair instead of toggling
                            // again.
                            preClickTimeMillis = 0;
                            align = true;
                            processDoubleClicked(availableClickDownX, availableClickDownY);
                        } else {
                            preClickTimeMillis = currentTimeMillis;
                            clicked = true;
                            performClick();
                        }
                    }
                    touchDownTimeMillis = 0;
                    // The double click already started its own animated alignment, so the release
                    // alignment is skipped.
                    if (!align) {
                        // After a single click, alignTouchTransform passes isClick so the
                        // correction is applied at once; after a drag it is animated.
                        alignTouchTransform(clicked, mBitmapRect.centerX(), mBitmapRect.centerY());
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mTouchMode != TOUCH_NONE) {
                    // Read before mTouchMode is reset, so the right pivot is chosen below.
                    boolean isZoom = mTouchMode == TOUCH_ZOOM;
                    if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) != 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mFlags &= ~FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
                    }
                    mSavedMatrix.set(mCurrMatrix);
                    mTouchMode = TOUCH_NONE;
                    if (isZoom) {
                        alignTouchTransform(false, mMidPoint.x, mMidPoint.y);
                    } else {
                        alignTouchTransform(false, mBitmapRect.centerX(), mBitmapRect.centerY());
                    }
                    //Ignore click actions
                    touchDownTimeMillis = 0;
                    preClickTimeMillis = 0;
                    availableClickDownX = 0;
                    availableClickDownY = 0;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTouchMode == TOUCH_DRAG) {
                    // Rebuilds from the saved matrix and the total movement since down, not from
                    // the last event.
                    mCurrMatrix.set(mSavedMatrix);
                    float dis = event.getX() - mStartPoint.x;
                    mCurrMatrix.postTranslate(dis, event.getY() - mStartPoint.y);
                    alignBitmapRect(true);
                    if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) != 0) {
                        final float ZOOM_AFTER_RETRACT_RATIOS = 0.95f;
                        // Hands touches back to the parent once a leftward drag brings the image's
                        // right edge inside 95% of the clip width, or a rightward drag moves its
                        // left edge past 5% of it.
                        if ((dis < 0 && mBitmapRect.right < mClipRect.width() * ZOOM_AFTER_RETRACT_RATIOS)
                                || (dis > 0 && mBitmapRect.left > mClipRect.width() * 0.05f)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            mFlags &= ~FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
                        }
                    }
                } else if (mTouchMode == TOUCH_ZOOM) {
                    float newDist = calculateDistance(event);
                    if (newDist > 10f) {
                        mCurrMatrix.set(mSavedMatrix);
                        // The scale is relative to the saved matrix, e.g. fingers that went from
                        // 200 to 300 pixels apart give 1.5 around the pinch centre.
                        float scale = newDist / oriDis;
                        mCurrMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
                        alignBitmapRect(true);
                    }
                }
                break;
            }
        }
        // Every handled event redraws, since any branch may have changed the matrix.
        invalidate();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Takes a reference on the shared core, which onDetachedFromWindow releases.
        mCore = ImageClipCore.addReference(getContext());
        Adapter adapter = mAdapter;
        if (adapter != null) {
            // The bitmap was recycled on detach, so the displayed item is loaded again when there
            // is a holder at the current position.
            refreshItem(adapter, mCurrentPosition);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the bitmap memory right away.
        recycleBitmap(mBitmap);
        mBitmap = null;
        ImageClipCore.removeReference(mCore);
    }

    public Adapter<? extends ImageHolder> getAdapter() {
        return mAdapter;
    }

    /**
     * Swapping adapters unbinds the old holder with the old adapter and empties the pool, because
     * the pooled holders came from the previous adapter.
     */
    public void setAdapter(Adapter adapter) {
        Adapter prev = mAdapter;
        if (prev != adapter) {
            recycleHolder(prev, mDisplayingHolder);
            mDisplayingHolder = null;
            if (prev != null) {
                prev.view = null;
            }
            mRecycledHolders.clear();
            mAdapter = adapter;
            if (mAdapter != null) {
                // Back-reference that makes the adapter's notify methods reach this view.
                mAdapter.view = this;
            }
            resetItems(mAdapter);
        }
    }

    public void setProgress(int progress) {
        innerSetProgress(progress, false, null);
    }

    public void setProgress(int progress, ImageProgressChangeLoadedCallback callback) {
        innerSetProgress(progress, false, callback);
    }

    /**
     * Callback rules: unchanged progress completes at once; in edit mode the progress is stored
     * but the change is cancelled; a new position replaces any pending callback, which is
     * cancelled, and waits for its load; the same position completes at once. forceNotify skips
     * the unchanged check.
     */
    private void innerSetProgress(int progress, boolean forceNotify, ImageProgressChangeLoadedCallback callback) {
        if (progress == mProgress && !forceNotify) {
            if (callback != null) {
                callback.onLoadCompleted();
            }
            return;
        }
        mProgress = progress;
        // Edit mode keeps the current item fixed, and closeEditMode applies the stored progress
        // afterwards.
        if ((mFlags & FLAG_EDIT_MODE) == FLAG_EDIT_MODE) {
            if (callback != null) {
                callback.onLoadCanceled();
            }
            return;
        }
        int currentPosition = 0;
        final Adapter adapter = mAdapter;
        if (adapter != null && mMax > 0) {
            int itemCount = adapter.getItemCount();
            if (itemCount > 0) {
                // Positions wrap around the item count, as in the mPositionInterval example.
                currentPosition = mProgress / mPositionInterval % itemCount;
            }
        }
        if (currentPosition != mCurrentPosition) {
            mCurrentPosition = currentPosition;
            if (mLoadBitmapCallbackRecorder != null) {
                mLoadBitmapCallbackRecorder.callback.onLoadCanceled();
                mLoadBitmapCallbackRecorder = null;
            }
            if (callback != null) {
                mLoadBitmapCallbackRecorder = new ImageProgressChangeLoadedCallbackRecorder(callback, currentPosition);
            }
            // The recorder is stored before loading starts so the load callback can find it.
            refreshItems(adapter);
        } else if (callback != null) {
            callback.onLoadCompleted();
        }
    }

    public void setRatios(float ratios) {
        if (mRatios == ratios) {
            return;
        }
        mRatios = ratios;
        // The size depends on the ratio, so a new layout pass is requested.
        requestLayout();
    }

    public void setMax(int max) {
        if (mMax == max) {
            return;
        }
        mMax = max;
        int currentPosition = 0;
        final Adapter adapter = mAdapter;
        if (adapter != null && mMax > 0) {
            int itemCount = adapter.getItemCount();
            if (itemCount > 0) {
                // Spreads mMax evenly across the items: max 100 with 4 items gives 25 per item, so
                // progress 60 gives position 2; a position at or past the item count shows
                // nothing.
                currentPosition = mProgress / Math.max(1, mMax / itemCount);
            }
        }
        if (currentPosition != mCurrentPosition) {
            mCurrentPosition = currentPosition;
            refreshItems(adapter);
        }
    }

    /**
     * The new size takes effect on the next updateEditRect.
     */
    public void setClipSize(int[] size) {
        if (size != null && size.length >= 2) {
            mClipSize[0] = size[0];
            mClipSize[1] = size[1];
        }
    }

    public void openEditMode() {
        if ((mFlags & FLAG_EDIT_MODE) == 0) {
            mFlags |= FLAG_EDIT_MODE;
            // Rebuilds the clip rectangle and matrix for edit mode on the current bitmap.
            updateEditRect(mBitmap);
            postInvalidate();
        }
    }

    public void openEditModeWithPosition(int position) {
        if ((mFlags & FLAG_EDIT_MODE) == 0) {
            mFlags |= FLAG_EDIT_MODE;
            if (position == mCurrentPosition) {
                updateEditRect(mBitmap);
                postInvalidate();
            } else {
                // Loads the requested item; its load callback then lays it out with edit mode
                // already on.
                mCurrentPosition = position;
                refreshItems(mAdapter);
            }

        }
    }

    public void closeEditMode() {
        if ((mFlags & FLAG_EDIT_MODE) == FLAG_EDIT_MODE) {
            mFlags &= ~FLAG_EDIT_MODE;
            // With edit mode off the clip rectangle becomes the whole view again.
            updateEditRect(mBitmap);
            postInvalidate();
            // Forced so the progress set during edit mode is applied even if it did not change.
            innerSetProgress(mProgress, true, null);
        }
    }

    public void setClipRectMargin(int leftPx, int topPx, int rightPx, int bottomPx) {
        mClipRectMarginLeft = leftPx;
        mClipRectMarginTop = topPx;
        mClipRectMarginRight = rightPx;
        mClipRectMarginBottom = bottomPx;
        // The margins are only used in edit mode, so the layout is rebuilt only then.
        if ((mFlags & FLAG_EDIT_MODE) == FLAG_EDIT_MODE) {
            updateEditRect(mBitmap);
        }
    }

    public void setOverlapColor(int color) {
        mOverlapColor = color;
        mPaint.setColor(color);
        postInvalidate();
    }

    public boolean isProcessDone() {
        // True when no finger is down and no alignment animation is running.
        return mTouchMode == TOUCH_NONE && (mFlags & MASK_CAN_NOT_TOUCH) == 0;
    }

    public boolean isBitmapLoadCompleted() {
        // Also true before any load, when both tags are zero.
        return mDisplayingBitmapTaskTag == mExecutingBitmapTaskTag;
    }

    /**
     * Reads the XML attributes, then builds the paint used for the overlay in every case.
     */
    protected void initAttrs(Context context, AttributeSet attr, int defStyleAttr) {
        if (attr != null) {
            TypedArray array = context.obtainStyledAttributes(attr, R.styleable.MoodImagePreviewView);
            if (array != null) {
                mOverlapColor = array.getColor(R.styleable.MoodImagePreviewView_second_piece_overlapColor, mOverlapColor);
                mClipRectMarginLeft = array.getDimensionPixelSize(R.styleable.MoodImagePreviewView_second_piece_clipRectMarginLeft, 0);
                mClipRectMarginTop = array.getDimensionPixelSize(R.styleable.MoodImagePreviewView_second_piece_clipRectMarginTop, 0);
                mClipRectMarginRight = array.getDimensionPixelSize(R.styleable.MoodImagePreviewView_second_piece_clipRectMarginRight, 0);
                mClipRectMarginBottom = array.getDimensionPixelSize(R.styleable.MoodImagePreviewView_second_piece_clipRectMarginBottom, 0);
                // The edit mode attribute sets the flag directly, before any bitmap exists.
                boolean editMode = array.getBoolean(R.styleable.MoodImagePreviewView_second_piece_editMode, false);
                mMax = array.getInteger(R.styleable.MoodImagePreviewView_second_piece_max, mMax);
                mPositionInterval = array.getInteger(R.styleable.MoodImagePreviewView_second_piece_positionInterval, mPositionInterval);
                mRatios = array.getFloat(R.styleable.MoodImagePreviewView_second_piece_ratios, mRatios);
                if (editMode) {
                    mFlags |= FLAG_EDIT_MODE;
                } else {
                    mFlags &= ~FLAG_EDIT_MODE;
                }
                array.recycle();
            }
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mOverlapColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeWidth(0);
    }

    /**
     * Lays out the clip rectangle and overlay path, takes ownership of the given bitmap, and
     * resets mCurrMatrix to the adapter's display range.
     */
    private void updateEditRect(Bitmap bitmap) {
        float curClipWidth;
        float curClipHeight;
        float curClipCenterX;
        float curClipCenterY;
        // Before the first layout only the bitmap is swapped, recycling the previous one.
        if (mWH[0] <= 0 || mWH[1] <= 0) {
            if (mBitmap != bitmap) {
                recycleBitmap(mBitmap);
                mBitmap = bitmap;
            }
            return;
        }
        if ((mFlags & FLAG_EDIT_MODE) == FLAG_EDIT_MODE) {
            int curClipAvailableWidth = mWH[0] - mClipRectMarginLeft - mClipRectMarginRight;
            int curClipAvailableHeight = mWH[1] - mClipRectMarginTop - mClipRectMarginBottom;
            // For example, 1000 by 800 available space and a square clip gives 1000 > 800, so the
            // height is the limit: the rectangle is 800 by 800 and its left edge sits 100 pixels
            // inside the left margin.
            float clipRatios = 1f * mClipSize[0] / mClipSize[1];
            if (curClipAvailableWidth / clipRatios > curClipAvailableHeight) {
                mClipRect.top = mClipRectMarginTop;
                mClipRect.bottom = mClipRectMarginTop + curClipAvailableHeight;
                curClipHeight = mClipRect.height();
                curClipCenterY = mClipRect.centerY();
                mClipRect.left = mClipRectMarginLeft + (curClipAvailableWidth / 2f) - (clipRatios * curClipHeight / 2f);
                mClipRect.right = mClipRectMarginLeft + (curClipAvailableWidth / 2f) + (clipRatios * curClipHeight / 2f);
                curClipWidth = mClipRect.width();
                curClipCenterX = mClipRect.centerX();
                mOverlapPath.reset();
                mOverlapPath.addRect(0, 0, mWH[0], mWH[1], Path.Direction.CW);
                mOverlapPath.addRect(mClipRect, Path.Direction.CCW);
            } else {
                mClipRect.left = mClipRectMarginLeft;
                mClipRect.right = mClipRectMarginLeft + curClipAvailableWidth;
                curClipWidth = mClipRect.width();
                curClipCenterX = mClipRect.centerX();
                mClipRect.top = mClipRectMarginTop + (curClipAvailableHeight / 2f) - (curClipWidth / clipRatios / 2f);
                mClipRect.bottom = mClipRectMarginTop + (curClipAvailableHeight / 2f) + (curClipWidth / clipRatios / 2f);
                curClipHeight = mClipRect.height();
                curClipCenterY = mClipRect.centerY();
                mOverlapPath.reset();
                mOverlapPath.addRect(0, 0, mWH[0], mWH[1], Path.Direction.CW);
                mOverlapPath.addRect(mClipRect, Path.Direction.CCW);
            }
        } else {
            // Outside edit mode the whole view is the clip area.
            mClipRect.left = 0;
            mClipRect.right = mWH[0];
            mClipRect.top = 0;
            mClipRect.bottom = mWH[1];
            curClipWidth = mClipRect.width();
            curClipCenterX = mClipRect.centerX();
            curClipHeight = mClipRect.height();
            curClipCenterY = mClipRect.centerY();
        }
        if (bitmap != null) {
            // Scale limits are recomputed only when the bitmap or its size changes.
            if (bitmap != mBitmap || mBitmapWH[0] != bitmap.getWidth() || mBitmapWH[1] != bitmap.getHeight()) {
                if (mBitmap != bitmap) {
                    recycleBitmap(mBitmap);
                    mBitmap = bitmap;
                }
                mBitmapWH[0] = bitmap.getWidth();
                mBitmapWH[1] = bitmap.getHeight();
                // Smallest scale at which the bitmap still covers the clip: a 400 by 200 bitmap
                // and an 800 by 800 clip give max(2, 4) = 4.
                mMinScale = Math.max(curClipWidth / mBitmapWH[0], curClipHeight / mBitmapWH[1]);
                // Ten times the scale at which the source image's larger ratio matches the clip.
                mMaxScale = 10 * Math.max(mBitmapOriginalWH[0] / curClipWidth, mBitmapOriginalWH[1] / curClipHeight);
            }
            ImageHolder displayingHolder = mDisplayingHolder;
            if (mAdapter != null && displayingHolder != null) {
                RectF imageRange = new RectF();
                Adapter adapter = mAdapter;
                imageRange.left = adapter.onProvideHolderImageLeftRange(displayingHolder.position, displayingHolder);
                imageRange.top = adapter.onProvideHolderImageTopRange(displayingHolder.position, displayingHolder);
                imageRange.right = adapter.onProvideHolderImageRightRange(displayingHolder.position, displayingHolder);
                imageRange.bottom = adapter.onProvideHolderImageBottomRange(displayingHolder.position, displayingHolder);
                boolean horizontalTurnOver = adapter.onProvideHolderImageHorizontalTurnOver(displayingHolder.position, displayingHolder);
                boolean verticalTurnOver = adapter.onProvideHolderImageVerticalTurnOver(displayingHolder.position, displayingHolder);
                // The adapter's range is in fractions of the bitmap and is turned into pixels
                // here.
                float targetLeft = mBitmapWH[0] * imageRange.left;
                float targetTop = mBitmapWH[1] * imageRange.top;
                float targetRight = mBitmapWH[0] * imageRange.right;
                float targetBottom = mBitmapWH[1] * imageRange.bottom;
                float targetWidth = targetRight - targetLeft;
                float targetHeight = targetBottom - targetTop;
                // Cover scale for the range: a 1000 by 500 bitmap with range 0 to 0.5 by 0 to 1
                // gives a 500 by 500 target, which is scaled by 1.6 to fill an 800 by 800 clip.
                float targetScale = Math.max(curClipWidth / targetWidth, curClipHeight / targetHeight);
                // Moves the range centre to the clip centre, then scales and mirrors around that
                // centre, then rotates around it, so the range always ends up centred in the clip.
                mCurrMatrix.setTranslate(curClipCenterX - (targetLeft + targetWidth / 2), curClipCenterY - (targetTop + targetHeight / 2));
                mCurrMatrix.postScale(horizontalTurnOver ? -targetScale : targetScale, verticalTurnOver ? -targetScale : targetScale, curClipCenterX, curClipCenterY);
                int rotation = adapter.onProvideHolderImageRotation(displayingHolder.position, displayingHolder);
                mCurrMatrix.postRotate(rotation, curClipCenterX, curClipCenterY);
            } else {
                // Without an adapter range the whole bitmap is centred and shown at the minimum
                // scale.
                mBitmapRect.left = 0;
                mBitmapRect.right = mBitmapWH[0];
                mBitmapRect.top = 0;
                mBitmapRect.bottom = mBitmapWH[1];
                mCurrMatrix.setTranslate(curClipCenterX - mBitmapWH[0] / 2f, curClipCenterY - mBitmapWH[1] / 2f);
                mCurrMatrix.postScale(mMinScale, mMinScale, mBitmapRect.centerX(), mBitmapRect.centerY());
            }
            // Refreshes the bounds without notifying the adapter, since this layout came from the
            // adapter's own values.
            alignBitmapRect(false);
            postInvalidate();
        } else {
            postInvalidate();
        }
    }


    /**
     * Reads pointers 0 and 1, so it needs at least two pointers; it is called only on pointer-down
     * and zoom moves.
     */
    private float calculateDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point instead of allocating.
     */
    private PointF calculateMiddle(MotionEvent event, PointF point) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
        return point;
    }

    private void reverseRectFRangeWithRotate(RectF rect, int rotate) {
        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        switch ((rotate / 90) % 4) {
            case 1:
            case -3: {
                rect.left = 1 - bottom;
                rect.top = left;
                rect.right = 1 - top;
                rect.bottom = right;
                break;
            }
            case 2:
            case -2: {
                rect.left = 1 - right;
                rect.top = 1 - bottom;
                rect.right = 1 - left;
                rect.bottom = 1 - top;
                break;
            }
            case 3:
            case -1: {
                rect.left = top;
                rect.top = 1 - right;
                rect.right = bottom;
                rect.bottom = 1 - left;
                break;
            }
        }
    }

    /**
     * Recomputes mBitmapRect from the matrix and, when an item is displayed, converts the clip
     * area into fractions of the unrotated bitmap for the adapter.
     */
    private void alignBitmapRect(boolean dispatchEvent) {
        mCurrMatrix.getValues(mMatrixValues);

        // Signed extent of the bitmap's far corner from its origin; under a quarter turn these are
        // the exact bounds, e.g. a 400 by 200 bitmap turned 90 degrees gives width -200 and height
        // 400.
        float actualWidth = mBitmapWH[0] * mMatrixValues[Matrix.MSCALE_X] + mBitmapWH[1] * mMatrixValues[Matrix.MSKEW_X];
        float actualHeight = mBitmapWH[0] * mMatrixValues[Matrix.MSKEW_Y] + mBitmapWH[1] * mMatrixValues[Matrix.MSCALE_Y];

        // A negative extent means the bitmap reaches left or up from its mapped origin, so the
        // rectangle is flipped to stay ordered.
        if (0 <= actualWidth) {
            mBitmapRect.left = 0;
            mBitmapRect.right = actualWidth;
        } else {
            mBitmapRect.right = 0;
            mBitmapRect.left = actualWidth;
        }
        if (0 <= actualHeight) {
            mBitmapRect.top = 0;
            mBitmapRect.bottom = actualHeight;
        } else {
            mBitmapRect.top = actualHeight;
            mBitmapRect.bottom = 0;
        }
        // The bitmap origin maps to the translation, so the bounds are shifted there.
        mBitmapRect.offset(mMatrixValues[Matrix.MTRANS_X], mMatrixValues[Matrix.MTRANS_Y]);
        Adapter adapter = mAdapter;
        ImageHolder displayingHolder = mDisplayingHolder;
        if (adapter != null && displayingHolder != null) {
            // Angle of the matrix's first column: the identity gives 90 - 90 = 0, a 90 degree
            // rotation gives 90 - 0 = 90.
            float rotateDegree = (float) (90 - Math.toDegrees(Math.atan2(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y])));
            // Compares with the angle of the second column; the two match for pure rotation and
            // differ for a mirrored matrix, e.g. a horizontal flip gives 180 against 0.
            boolean withRotate = (rotateDegree - (float) -Math.toDegrees(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_Y]))) % 360 != 0;
            // Fraction of the bitmap bounds cut off by each clip edge: bounds from -100 to 900
            // with a clip from 0 to 800 give left 0.1 and right 0.9.
            float left = -(mBitmapRect.left >= mClipRect.left ? 0 : (mBitmapRect.left - mClipRect.left) / mBitmapRect.width());
            float right = mBitmapRect.right <= mClipRect.right ? 1 : 1 - (mBitmapRect.right - mClipRect.right) / mBitmapRect.width();
            float top = -(mBitmapRect.top >= mClipRect.top ? 0 : (mBitmapRect.top - mClipRect.top) / mBitmapRect.height());
            float bottom = mBitmapRect.bottom <= mClipRect.bottom ? 1 : 1 - (mBitmapRect.bottom - mClipRect.bottom) / mBitmapRect.height();
            // Rounds the angle to a quarter turn, e.g. 90.2 becomes 91, and 91 / 90 selects case
            // 1.
            switch ((Math.round(rotateDegree + (rotateDegree > 0 ? 0.5f : -0.5f)) / 90) % 4) {
                case 1:
                case -3: {
                    // A quarter turn swaps the axes, so screen top and bottom become the bitmap's
                    // left and right.
                    mClipAreaInBitmapPercentRect.left = top;
                    mClipAreaInBitmapPercentRect.right = bottom;
                    if (withRotate) {
                        mClipAreaInBitmapPercentRect.top = left;
                        mClipAreaInBitmapPercentRect.bottom = right;
                    } else {
                        mClipAreaInBitmapPercentRect.top = 1 - right;
                        mClipAreaInBitmapPercentRect.bottom = 1 - left;
                    }
                    break;
                }
                case 2:
                case -2: {
                    mClipAreaInBitmapPercentRect.left = 1 - right;
                    mClipAreaInBitmapPercentRect.right = 1 - left;
                    if (withRotate) {
                        mClipAreaInBitmapPercentRect.top = top;
                        mClipAreaInBitmapPercentRect.bottom = bottom;
                    } else {
                        mClipAreaInBitmapPercentRect.top = 1 - bottom;
                        mClipAreaInBitmapPercentRect.bottom = 1 - top;
                    }
                    break;
                }
                case 3:
                case -1: {
                    mClipAreaInBitmapPercentRect.left = 1 - bottom;
                    mClipAreaInBitmapPercentRect.right = 1 - top;
                    if (withRotate) {
                        mClipAreaInBitmapPercentRect.top = 1 - right;
                        mClipAreaInBitmapPercentRect.bottom = 1 - left;
                    } else {
                        mClipAreaInBitmapPercentRect.top = left;
                        mClipAreaInBitmapPercentRect.bottom = right;
                    }
                    break;
                }
                // No rotation keeps the axes; mirroring turns the vertical fractions around.
                default: {
                    mClipAreaInBitmapPercentRect.left = left;
                    mClipAreaInBitmapPercentRect.right = right;
                    if (withRotate) {
                        mClipAreaInBitmapPercentRect.top = 1 - bottom;
                        mClipAreaInBitmapPercentRect.bottom = 1 - top;
                    } else {
                        mClipAreaInBitmapPercentRect.top = top;
                        mClipAreaInBitmapPercentRect.bottom = bottom;
                    }
                    break;
                }
            }
            // Sent only after user or animation changes, not after layout from adapter values.
            if (dispatchEvent) {
                adapter.onHolderImageDisplayAreaChanged(displayingHolder.position, displayingHolder,
                        mClipAreaInBitmapPercentRect.left, mClipAreaInBitmapPercentRect.top, mClipAreaInBitmapPercentRect.right, mClipAreaInBitmapPercentRect.bottom);
            }
        }
    }


    /**
     * Clamps the current scale into the min and max limits and aligns the edges, animated unless
     * the gesture was a click.
     */
    private void alignTouchTransform(boolean isClick, float postX, float postY) {
        float minScale = mMinScale;
        float maxScale = mMaxScale;
        mCurrMatrix.getValues(mMatrixValues);
        // The current scale is read from the matrix's first column, so it stays correct under
        // rotation and flips.
        float currScale = (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
        float targetScale = 1;
        if (minScale > 0 && currScale < minScale) {
            // For example, scale 0.5 with minimum 1 asks for a further 2x.
            targetScale = minScale / currScale;
        } else if (maxScale > 0 && currScale > maxScale) {
            targetScale = maxScale / currScale;
        }
        processAlignTransform(targetScale, !isClick, postX, postY);
    }

    private void processDoubleClicked(float postX, float postY) {
        mCurrMatrix.getValues(mMatrixValues);
        // Same scale measure as alignTouchTransform, so rotation and mirroring do not change it.
        float currScale = (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
        // toggles between the minimum and the maximum scale
        processAlignTransform((Math.abs(Math.abs(currScale) - mMinScale) < 0.001f ? mMaxScale : mMinScale) / currScale, true, postX, postY);
    }


    /**
     * Predicts the bounds after scaling by targetScale around the pivot, works out the shift that
     * keeps the clip covered, then applies both with or without an animation; mSavedMatrix must
     * already equal mCurrMatrix, since animation frames start from it.
     */
    private void processAlignTransform(float targetScale, boolean amendPost, float postX, float postY) {
        mCurrMatrix.getValues(mMatrixValues);
        mClampTranslateRect.set(mBitmapRect);
        float currWidth = mClampTranslateRect.width();
        float currHeight = mClampTranslateRect.height();
        // Keeps the pivot at the same fraction of the bounds: bounds 0 to 100, pivot 25 and scale
        // 2 give new bounds -25 to 175.
        float left = (postX - mClampTranslateRect.left) / currWidth;
        float right = (mClampTranslateRect.right - postX) / currWidth;
        float top = (postY - mClampTranslateRect.top) / currHeight;
        float bottom = (mClampTranslateRect.bottom - postY) / currHeight;
        float targetWidth = currWidth * targetScale;
        float targetHeight = currHeight * targetScale;
        mClampTranslateRect.left = postX - targetWidth * left;
        mClampTranslateRect.right = postX + targetWidth * right;
        mClampTranslateRect.top = postY - targetHeight * top;
        mClampTranslateRect.bottom = postY + targetHeight * bottom;
        float dispX = 0;
        float dispY = 0;
        // A gap on the left is closed by moving the left edge to the clip; if that opens a gap on
        // the right, the image is narrower than the clip and is centred instead.
        if (mClampTranslateRect.left > mClipRect.left) {
            dispX = mClipRect.left - mClampTranslateRect.left;
            if (mClampTranslateRect.right + dispX < mClipRect.right) {
                dispX = mClipRect.centerX() - mClampTranslateRect.centerX();
            }
        } else if (mClampTranslateRect.right < mClipRect.right) {
            dispX = mClipRect.right - mClampTranslateRect.right;
            if (mClampTranslateRect.left + dispX > mClipRect.left) {
                dispX = mClipRect.centerX() - mClampTranslateRect.centerX();
            }
        }
        // Same rule on the vertical axis.
        if (mClampTranslateRect.top > mClipRect.top) {
            dispY = mClipRect.top - mClampTranslateRect.top;
            if (mClampTranslateRect.bottom + dispY < mClipRect.bottom) {
                dispY = mClipRect.centerY() - mClampTranslateRect.centerY();
            }
        } else if (mClampTranslateRect.bottom < mClipRect.bottom) {
            dispY = mClipRect.bottom - mClampTranslateRect.bottom;
            if (mClampTranslateRect.top + dispY > mClipRect.top) {
                dispY = mClipRect.centerY() - mClampTranslateRect.centerY();
            }
        }
        // With nothing to move or scale, only the animating flag is cleared.
        if (dispX != 0 || dispY != 0 || targetScale != 1) {
            if (amendPost) {
                // Animates the scale factor from 1 to the target, always applied to the saved
                // matrix.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, targetScale);
                // Ten milliseconds per pixel of shift, capped by 50 times the scale, then clamped
                // to 250 to 500 ms: a 30 pixel shift with scale 2 gives min(300, 100) = 100, so
                // 250 ms.
                long duration = (long) Math.min(500f, Math.max(250f, Math.min((Math.max(Math.abs(dispX), Math.abs(dispY)) * 10), Math.abs(50 * targetScale))));
                valueAnimator.setDuration(duration);
                final float dispX1 = dispX;
                final float dispY1 = dispY;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Each frame starts from the saved matrix, so the shift fraction and scale
                        // value are absolute, not cumulative.
                        mCurrMatrix.set(mSavedMatrix);
                        float currDispX = 0, currDispY = 0;
                        if (dispX1 != 0 || dispY1 != 0) {
                            float fraction = valueAnimator.getAnimatedFraction();
                            currDispX = fraction * dispX1;
                            currDispY = fraction * dispY1;
                            mCurrMatrix.postTranslate(currDispX, currDispY);
                        }
                        if (targetScale != 1) {
                            float value = (float) valueAnimator.getAnimatedValue();
                            mCurrMatrix.getValues(mMatrixValues);
                            // The pivot moves with the shift, which ends at the same result as
                            // scaling around the pivot and then translating, as in the branch
                            // without animation.
                            mCurrMatrix.postScale(value, value, postX + currDispX, postY + currDispY);
                        }
                        invalidate();
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        valueAnimator.removeAllListeners();
                        valueAnimator.removeAllUpdateListeners();
                        // Commits the final matrix as the new base and reports the new visible
                        // area.
                        mSavedMatrix.set(mCurrMatrix);
                        alignBitmapRect(true);
                        invalidate();
                        mFlags &= ~FLAG_ANIMATING;
                    }
                });
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                // Set before start so touches are refused from the first frame.
                mFlags |= FLAG_ANIMATING;
                valueAnimator.start();
            } else {
                // Same transform as the animated end state, applied at once.
                mCurrMatrix.postScale(targetScale, targetScale, postX, postY);
                mCurrMatrix.postTranslate(dispX, dispY);
                mSavedMatrix.set(mCurrMatrix);
                alignBitmapRect(true);
                invalidate();
                mFlags &= ~FLAG_ANIMATING;
            }
        } else {
            mFlags &= ~FLAG_ANIMATING;
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Skips null bitmaps and bitmaps already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Rebuilds the display from scratch: unbinds the current holder, recomputes the position from
     * progress and mMax, binds a holder there and starts its load.
     */
    private void resetItems(Adapter adapter) {
        recycleHolder(adapter, mDisplayingHolder);
        mDisplayingHolder = null;
        mCurrentPosition = 0;
        if (mMax > 0 && mAdapter != null) {
            int itemCount = adapter.getItemCount();
            if (itemCount > 0) {
                mCurrentPosition = mProgress / Math.max(1, mMax / itemCount);
            }
        }
        // A position at or past the item count shows nothing.
        if (adapter == null || adapter.getItemCount() <= mCurrentPosition) {
            return;
        }
        mDisplayingHolder = createHolder(adapter, mCurrentPosition);
        if (mDisplayingHolder != null) {
            ImageClipCore core = mCore;
            File loadingFile = adapter.provideHolderImageFile(mDisplayingHolder.position, mDisplayingHolder);
            if (core != null && loadingFile != null && loadingFile.exists()) {
                // The new time tag makes every earlier load stale.
                mFlags |= FLAG_FIRST_LOAD;
                mExecutingBitmapTaskTag = System.currentTimeMillis();
                new LoadTask(core, new BitmapLoadingInfo(core.generateFileUri(loadingFile), -1, -1, null, this),
                        mExecutingBitmapTaskTag, mLoadCallback).loadAsync();
            }
        }
    }

    /**
     * If the holder already shows the current position, it is updated in place and reloaded;
     * otherwise it is recycled and a holder for the new position is created and loaded.
     */
    private void refreshItems(Adapter adapter) {
        ImageHolder prevDisplayingHolder = mDisplayingHolder;
        if (prevDisplayingHolder != null && prevDisplayingHolder.position == mCurrentPosition) {
            if (adapter != null) {
                updateHolder(adapter, prevDisplayingHolder);
                ImageClipCore core = mCore;
                ImageHolder currentDisplayingHolder = prevDisplayingHolder;
                File loadingFile = adapter.provideHolderImageFile(currentDisplayingHolder.position, currentDisplayingHolder);
                // The identity check skips the load if adapter callbacks replaced the displayed
                // holder during the update.
                if (core != null && loadingFile != null && loadingFile.exists() && currentDisplayingHolder == mDisplayingHolder) {
                    mFlags |= FLAG_FIRST_LOAD;
                    mExecutingBitmapTaskTag = System.currentTimeMillis();
                    new LoadTask(core, new BitmapLoadingInfo(core.generateFileUri(loadingFile), -1, -1, null, this),
                            mExecutingBitmapTaskTag, mLoadCallback).loadAsync();
                }
            } else {
                ImageHolder currentDisplayingHolder = prevDisplayingHolder;
                // No adapter to unbind with, so the holder only goes back to the pool.
                recycleHolder(null, currentDisplayingHolder);
                if (currentDisplayingHolder == mDisplayingHolder) {
                    mDisplayingHolder = null;
                }
            }
        } else {
            recycleHolder(adapter, prevDisplayingHolder);
            if (mDisplayingHolder == prevDisplayingHolder) {
                mDisplayingHolder = null;
            }
            if (adapter == null) {
                return;
            }
            // A position at or past the item count leaves nothing displayed.
            if (adapter.getItemCount() <= mCurrentPosition) {
                return;
            }
            ImageHolder currentDisplayingHolder = createHolder(adapter, mCurrentPosition);
            mDisplayingHolder = currentDisplayingHolder;
            if (currentDisplayingHolder != null) {
                ImageClipCore core = mCore;
                File loadingFile = adapter.provideHolderImageFile(currentDisplayingHolder.position, currentDisplayingHolder);
                if (core != null && loadingFile != null && loadingFile.exists() && currentDisplayingHolder == mDisplayingHolder) {
                    mFlags |= FLAG_FIRST_LOAD;
                    mExecutingBitmapTaskTag = System.currentTimeMillis();
                    new LoadTask(core, new BitmapLoadingInfo(core.generateFileUri(loadingFile), -1, -1, null, this),
                            mExecutingBitmapTaskTag, mLoadCallback).loadAsync();
                }
            }
        }
    }

    /**
     * Acts only when the changed position is the displayed one, and then always reloads its file.
     */
    private void refreshItem(Adapter adapter, int position) {
        ImageHolder prevDisplayingHolder = mDisplayingHolder;
        if (adapter != null && prevDisplayingHolder != null && prevDisplayingHolder.position == position) {
            updateHolder(adapter, prevDisplayingHolder);
            ImageClipCore core = mCore;
            ImageHolder currentDisplayingHolder = prevDisplayingHolder;
            File loadingFile = adapter.provideHolderImageFile(currentDisplayingHolder.position, currentDisplayingHolder);
            if (core != null && loadingFile != null && loadingFile.exists() && currentDisplayingHolder == mDisplayingHolder) {
                mFlags |= FLAG_FIRST_LOAD;
                mExecutingBitmapTaskTag = System.currentTimeMillis();
                new LoadTask(core, new BitmapLoadingInfo(core.generateFileUri(loadingFile), -1, -1, null, this),
                        mExecutingBitmapTaskTag, mLoadCallback).loadAsync();
            }
        }
    }

    /**
     * Like refreshItem, but reuses the bitmap when the file URI is unchanged and only relays it
     * out from the adapter's new range, flip and rotation.
     */
    private void updateItem(Adapter adapter, int position) {
        ImageHolder prevDisplayingHolder = mDisplayingHolder;
        if (adapter != null && prevDisplayingHolder != null && prevDisplayingHolder.position == position) {
            updateHolder(adapter, prevDisplayingHolder);
            ImageClipCore core = mCore;
            ImageHolder currentDisplayingHolder = prevDisplayingHolder;
            File loadingFile = adapter.provideHolderImageFile(currentDisplayingHolder.position, currentDisplayingHolder);
            if (core != null && loadingFile != null && loadingFile.exists()) {
                String uri = core.generateFileUri(loadingFile);
                if (mBitmapLoadingInfo != null && uri.equals(mBitmapLoadingInfo.getUri())) {
                    if (mDisplayingHolder == currentDisplayingHolder) {
                        updateEditRect(mBitmap);
                    }
                } else if (mDisplayingHolder == currentDisplayingHolder) {
                    mFlags |= FLAG_FIRST_LOAD;
                    mExecutingBitmapTaskTag = System.currentTimeMillis();
                    new LoadTask(core, new BitmapLoadingInfo(uri, -1, -1, null, this),
                            mExecutingBitmapTaskTag, mLoadCallback).loadAsync();
                }
            }
        }
    }

    /**
     * Returns null for an out-of-range position; otherwise reuses a pooled holder if there is one
     * and binds it, which also sets its position.
     */
    private ImageHolder createHolder(Adapter adapter, int position) {
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        ImageHolder holder = mRecycledHolders.poll();
        if (holder == null) {
            holder = mAdapter.createHolder(position);
        }
        if (holder != null) {
            adapter.bindHolder(position, holder);
        }
        return holder;
    }

    private void updateHolder(Adapter adapter, ImageHolder holder) {
        // Ignores holders whose position has fallen outside the current item count.
        if (adapter == null || holder == null || holder.position < 0 || holder.position >= adapter.getItemCount()) {
            return;
        }
        adapter.updateHolder(holder.position, holder);
    }

    /**
     * Unbinds with the adapter when there is one and always returns the holder to the unbounded
     * pool.
     */
    private void recycleHolder(Adapter adapter, ImageHolder holder) {
        if (holder != null) {
            if (adapter != null) {
                adapter.unbindHolder(holder.position, holder);
            }
            mRecycledHolders.offer(holder);
        }
    }

    /**
     * Base holder; its position is written by the adapter's create, bind and update steps.
     */
    public static class ImageHolder {
        int position;
    }

    /**
     * Supplies holders, the image file per item and the display geometry; ranges are fractions of
     * the bitmap size, rotation is in degrees around the clip centre, and display-area changes
     * come back as fractions.
     */
    public static abstract class Adapter<VH extends ImageHolder> {

        /**
         * Set by setAdapter and cleared when the adapter is replaced; while null the notify
         * methods do nothing.
         */
        private MoodImagePreviewView view;

        private VH createHolder(int position) {
            VH viewHolder = onCreateHolder();
            viewHolder.position = position;
            return viewHolder;
        }

        private void bindHolder(int position, VH holder) {
            holder.position = position;
            onBindHolder(position, holder);
        }

        private void updateHolder(int position, VH holder) {
            holder.position = position;
            onUpdateHolder(position, holder);
        }

        private void unbindHolder(int position, VH holder) {
            onUnBindHolder(position, holder);
        }

        private File provideHolderImageFile(int position, VH holder) {
            return onProvideHolderImageFile(position, holder);
        }

        /**
         * Full rebuild of the displayed item.
         */
        public final void notifyDataSetChanged() {
            MoodImagePreviewView view = this.view;
            if (view != null) {
                view.resetItems(this);
            }
        }

        /**
         * Reloads the displayed item if it is at this position.
         */
        public final void notifyItemChanged(int position) {
            MoodImagePreviewView view = this.view;
            if (view != null) {
                view.refreshItem(this, position);
            }
        }

        /**
         * Relays out the displayed item and reloads only if its file changed.
         */
        public final void notifyItemUpdated(int position) {
            MoodImagePreviewView view = this.view;
            if (view != null) {
                view.updateItem(this, position);
            }
        }

        protected abstract VH onCreateHolder();

        protected abstract void onBindHolder(int position, VH holder);

        protected abstract void onUpdateHolder(int position, VH holder);

        protected abstract void onUnBindHolder(int position, VH holder);

        public abstract int getItemCount();

        protected abstract File onProvideHolderImageFile(int position, VH holder);

        /**
         * Range edges are fractions from 0 to 1 of the loaded bitmap's width or height.
         */
        protected abstract float onProvideHolderImageLeftRange(int position, VH holder);

        protected abstract float onProvideHolderImageTopRange(int position, VH holder);

        protected abstract float onProvideHolderImageRightRange(int position, VH holder);

        protected abstract float onProvideHolderImageBottomRange(int position, VH holder);

        protected abstract boolean onProvideHolderImageHorizontalTurnOver(int position, VH holder);

        protected abstract boolean onProvideHolderImageVerticalTurnOver(int position, VH holder);

        /**
         * Degrees passed to postRotate around the clip centre.
         */
        protected abstract int onProvideHolderImageRotation(int position, VH holder);

        /**
         * Receives the visible clip area as fractions of the unrotated bitmap after each user or
         * animation change; the default ignores it.
         */
        protected void onHolderImageDisplayAreaChanged(int position, VH holder, float left, float top, float right, float bottom) {
        }
    }


    /**
     * Pairs a setProgress callback with its target position; the load callback completes it on the
     * first accepted load there, and a later position change cancels it.
     */
    private static class ImageProgressChangeLoadedCallbackRecorder {
        private final ImageProgressChangeLoadedCallback callback;
        private final int targetPosition;

        ImageProgressChangeLoadedCallbackRecorder(ImageProgressChangeLoadedCallback callback, int targetPosition) {
            this.callback = callback;
            this.targetPosition = targetPosition;
        }
    }

    /**
     * Told whether the item change asked for by setProgress finished loading or was cancelled.
     */
    public interface ImageProgressChangeLoadedCallback {

        void onLoadCompleted();

        void onLoadCanceled();
    }
}
