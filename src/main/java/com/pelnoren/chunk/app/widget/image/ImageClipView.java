/*
 * Displays a bitmap loaded asynchronously from a URI, lets the user drag and pinch-zoom it, and in
 * clip mode crops the part inside a frame into a new bitmap. mCurrMatrix maps bitmap pixels to the
 * view, and alignBitmapRect copies its on-screen bounds into mBitmapRect. Gestures rebuild
 * mCurrMatrix from mSavedMatrix. On release, alignTouchTransform and processAlignTransform clamp
 * the scale and move the image to fit mClipRect, either at once or through an animator. Loading
 * needs an engine from onAttachedToWindow and a size from onSizeChanged, so both callbacks try to
 * start it. After settling in clip mode, a delayed region load can draw a sharper bitmap over the
 * frame.
 */
package com.pelnoren.chunk.app.widget.image;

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
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.widget.image.callback.BitmapClipCallback;
import com.pelnoren.chunk.app.widget.image.callback.LoadCallback;
import com.pelnoren.chunk.app.widget.image.core.ImageClipCore;
import com.pelnoren.chunk.app.widget.image.core.LoadTask;
import com.pelnoren.chunk.app.widget.image.entity.BitmapLoadingInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 图片裁剪控件
 */
public class ImageClipView extends View {

	/**
	 * Bits kept in mFlags. FLAG_FIRST_LOAD stays set until a load result goes through
	 * updateBitmap; while it is set, the next successful load replaces the displayed bitmap
	 * instead of being used as a region overlay.
	 */
	private static final int FLAG_FIRST_LOAD = 0x00000001;
	private static final int FLAG_CLIPPING = 0x00000002;
	private static final int FLAG_ROTATING = 0x00000004;
	/**
	 * Gates loadHighQualityBitmap after each settle; initAttrs sets or clears it from the zipImage
	 * attribute when attributes are given.
	 */
	private static final int FLAG_HIGH_QUALITY = 0x00000008;
	private static final int FLAG_ANIMATING = 0x00000010;
	/**
	 * Records whether the first-loaded bitmap came back compressed; loadHighQualityBitmap does
	 * nothing unless it is set.
	 */
	private static final int FLAG_ZIPPED = 0x00000020;
	private static final int FLAG_CLIP_MODE = 0x00000040;
	private static final int FLAG_ATTACHED_TO_WINDOW = 0x00000080;
	private static final int FLAG_HAS_DEFINED_FAILURE_DRAWABLE_RES = 0x00000100;
	/**
	 * Set while the shown bitmap is the failure drawable fallback, so clipBitmap crops that
	 * drawable instead of mUri.
	 */
	private static final int FLAG_USING_FAILURE_DRAWABLE_RES = 0x00000200;
	/**
	 * Tracks an outstanding requestDisallowInterceptTouchEvent(true), so the view releases the
	 * parent exactly once.
	 */
	private static final int FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT = 0x00000400;
	/**
	 * Cleared while the drag callback reports it consumed the drag; pointer down and up then skip
	 * all zoom handling.
	 */
	private static final int FLAG_CAN_ZOOM = 0x00000800;
	/**
	 * While any of these bits is set, touches go to View's default handling: before the first
	 * bitmap, during a crop, an animation or a rotation.
	 */
	private static final int MASK_CAN_NOT_TOUCH = FLAG_FIRST_LOAD | FLAG_CLIPPING | FLAG_ANIMATING | FLAG_ROTATING;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DRAG = 1;
	private static final int TOUCH_ZOOM = 2;
	/**
	 * Largest movement in pixels on each axis for a down/up pair to still count as a tap.
	 */
	private static final float AVAILABLE_CLICK_MOVE_RANGE = 10;
	private static final int ATTRS_SCALE_TYPE_CENTER = 0;
	private static final int ATTRS_SCALE_TYPE_FIT_CENTER = 1;
	private static final int ATTRS_SCALE_TYPE_CENTER_CROP = 2;
	private int mFlags = FLAG_FIRST_LOAD | FLAG_HIGH_QUALITY;
	private String mUri;
	private ImageClipCore mEngine;
	/**
	 * View size from onSizeChanged; it stays zero until the first layout, which blocks loading and
	 * clip rect creation.
	 */
	private final int[] mWH = new int[2];
	private final int[] mBitmapWH = new int[2];
	/**
	 * Overwritten by every successful load with the source size; createClipRect fills it from the
	 * bitmap only while it is not positive.
	 */
	private final int[] mBitmapOriginalWH = new int[2];
	/**
	 * Maps bitmap pixels to view coordinates. alignBitmapRect reads only the X scale and the
	 * translation, so it must stay a uniform scale plus a translation; the code here only scales
	 * and translates it.
	 */
	private final Matrix mCurrMatrix = new Matrix();
	/**
	 * Scratch backup used by onDraw to draw with the extra scale without keeping it.
	 */
	private final Matrix mExtraMatrix = new Matrix();
	/**
	 * Baseline transform: gestures apply their total offset or scale to it, and each animation
	 * frame restarts from it.
	 */
	private final Matrix mSavedMatrix = new Matrix();
	/**
	 * Places mClipBitmap inside the clip frame: rotation for the current quarter turn, then
	 * scaling to the frame width.
	 */
	private final Matrix mScaleMatrix = new Matrix();
	/**
	 * Crop frame in view coordinates; outside clip mode it covers the whole view.
	 */
	private final RectF mClipRect = new RectF();
	/**
	 * On-screen bounds of the bitmap under mCurrMatrix, refreshed by alignBitmapRect.
	 */
	private final RectF mBitmapRect = new RectF();
	private int mClipRectMarginLeft;
	private int mClipRectMarginTop;
	private int mClipRectMarginRight;
	private int mClipRectMarginBottom;
	/**
	 * Width divided by height of the clip frame, so a frame 600 wide with ratio 0.75 is 800 tall.
	 */
	private float mClipRectRatios;
	private int mClipWidth;
	/**
	 * Scratch rect in which processAlignTransform projects the bounds after a scale.
	 */
	private final RectF mClampTranslateRect = new RectF();
	private int mClipRotateDegree;
	private int mTouchMode = TOUCH_NONE;
	/**
	 * Finger distance when the pinch began; the zoom factor is the current distance divided by
	 * this value.
	 */
	private float oriDis = 1f;
	private final PointF mStartPoint = new PointF();
	private final PointF mMidPoint = new PointF();
	private float mMinScaleFromAttrs = 0.3f;
	private float mMaxScaleFromAttrs = 1.0f;
	/**
	 * -1 until a bitmap is laid out; alignTouchTransform treats non-positive limits as no limit.
	 */
	private float mMinScaleForClipMode = -1f;
	private float mMaxScaleForClipMode = -1f;
	/**
	 * Preview limits: the minimum is the scale that fits the whole bitmap in the frame, and the
	 * maximum is the attribute maximum multiplied by it.
	 */
	private float mMinScaleForPreviewMode = mMinScaleFromAttrs;
	private float mMaxScaleForPreviewMode = mMaxScaleFromAttrs;
	/**
	 * Fractions from 0 to 1 of the view size that bound where the bitmap is drawn; null means no
	 * bound.
	 */
	private RectF mDrawMongolia;
	/**
	 * One-off scale that onDraw applies on top of mCurrMatrix; alignTouchTransform folds it into
	 * the matrices and clears it.
	 */
	private ExtraToucheScale mExtraTouchScaleParams;
	/**
	 * Main-thread handler for delayed region loads; its pending posts are dropped on detach.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Paint mPaint;
	private final Path mOverlapPath = new Path();
	private int mOverlapColor = 0xAA000000;
	private ImageDraggedLocationCallback mImageDraggedLocationCallback;
	private Bitmap mBitmap;
	/**
	 * Region bitmap drawn over the frame while idle; it is recycled as soon as a touch or
	 * animation starts.
	 */
	private Bitmap mClipBitmap;
	/**
	 * Region last requested by loadHighQualityBitmap; a load result counts only if its percent
	 * rect matches this exactly.
	 */
	private RectF mLoadPercentRectF;
	private final float[] mMatrixValues = new float[9];
	private int mFailedImageDrawableRes;
	/**
	 * Tag of the newest load; mCallback drops results carrying any other tag.
	 */
	private long mExecutingBitmapTaskTag;
	/**
	 * Up time of the last single tap; zero means no tap is waiting for a second one.
	 */
	private long preClickTimeMillis;
	private long touchDownTimeMillis;
	private float touchDownX;
	private float touchDownY;
	private final long DOUBLE_CLICK_INTERVAL = ViewConfiguration.getDoubleTapTimeout();
	/**
	 * A tap must end within the long-press timeout.
	 */
	private final long AVAILABLE_CLICK_INTERVAL = ViewConfiguration.getLongPressTimeout();
	private Drawable mLoadingImageDrawable;
	private int mLoadingImageDrawableScaleType = ATTRS_SCALE_TYPE_CENTER;
	private float zoomDragRange = 20;
	/**
	 * Name of the last handled action, reported with calculateDistance failures.
	 */
	private String preProcessedEvent;

	public ImageClipView(Context context) {
		this(context, null);
	}

	public ImageClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageClipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The engine is taken by reference count and given back in onDetachedFromWindow; the load
		// starts here only if the size is already known.
		mEngine = ImageClipCore.addReference(getContext());
		mFlags |= FLAG_ATTACHED_TO_WINDOW;
		startLoadBitmap();
	}

	@Override
	protected void onDetachedFromWindow() {
		mFlags &= ~FLAG_ATTACHED_TO_WINDOW;
		super.onDetachedFromWindow();
		// Pending region loads are removed before the bitmaps they would replace are recycled.
		mHandler.removeCallbacksAndMessages(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		recycleClipBitmap();
		mClipBitmap = null;
		// Re-attaching must go through the first-load path again, and touches stay blocked until
		// that load arrives.
		mFlags |= FLAG_FIRST_LOAD;
		ImageClipCore.removeReference(mEngine);
	}

	/**
	 * Lays out the loading drawable symmetrically with right = width - left. Example: in a
	 * 1000x500 view, CENTER with a 200x100 drawable gives left 400, top 200 and bounds
	 * (400,200,600,300); FIT_CENTER scales by min(5,5) = 5 and fills the view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWH[0] = w;
		mWH[1] = h;
		if (mWH[0] > 0 && mWH[1] > 0 && mLoadingImageDrawable != null) {
			final int oriW = mLoadingImageDrawable.getIntrinsicWidth();
			final int oriH = mLoadingImageDrawable.getIntrinsicHeight();
			int left;
			int top;
			switch (mLoadingImageDrawableScaleType) {
				default:
				case ATTRS_SCALE_TYPE_CENTER:
					left = (mWH[0] - oriW) / 2;
					top = (mWH[1] - oriH) / 2;
					break;
				case ATTRS_SCALE_TYPE_FIT_CENTER:
					final float minRatio = Math.min(mWH[0] * 1f / oriW, mWH[1] * 1f / oriH);
					int w1 = (int) (oriW * minRatio + 0.5f);
					int h1 = (int) (oriH * minRatio + 0.5f);
					left = (mWH[0] - w1) / 2;
					top = (mWH[1] - h1) / 2;
					break;
				case ATTRS_SCALE_TYPE_CENTER_CROP:
					final float maxRatio = Math.max(mWH[0] * 1f / oriW, mWH[1] * 1f / oriH);
					int w2 = (int) (oriW * maxRatio + 0.5f);
					int h2 = (int) (oriH * maxRatio + 0.5f);
					left = (mWH[0] - w2) / 2;
					top = (mWH[1] - h2) / 2;
					break;
			}
			mLoadingImageDrawable.setBounds(left, top, mWH[0] - left, mWH[1] - top);
		}
		// Also starts the first load when no bitmap exists yet.
		createClipRect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// The bound is scaled by the view size: left 0.25 in an 800 wide view clips at x =
			// 200.
			final RectF area = mDrawMongolia;
			canvas.save();
			if (area != null) {
				canvas.clipRect(area.left * mWH[0], area.top * mWH[1], area.right * mWH[0], area.bottom * mWH[1]);
			}
			if (mExtraTouchScaleParams == null) {
				canvas.drawBitmap(mBitmap, mCurrMatrix, null);
			} else {
				// The extra scale is applied only for this draw: the matrix is backed up, scaled,
				// drawn and restored, so the stored transform is unchanged.
				mExtraMatrix.set(mCurrMatrix);
				mCurrMatrix.postScale(mExtraTouchScaleParams.scale, mExtraTouchScaleParams.scale, mExtraTouchScaleParams.x, mExtraTouchScaleParams.y);
				canvas.drawBitmap(mBitmap, mCurrMatrix, null);
				mCurrMatrix.set(mExtraMatrix);
			}
			canvas.restore();
		} else if (mLoadingImageDrawable != null) {
			mLoadingImageDrawable.draw(canvas);
		}

		// The region overlay and the dark mask are drawn only in clip mode.
		if ((mFlags & FLAG_CLIP_MODE) == 0) {
			return;
		}

		// 触摸或动画过程中，不在屏幕上显示高质量图
		if (mTouchMode == TOUCH_NONE && (mFlags & FLAG_ANIMATING) == 0 && mClipBitmap != null) {
			canvas.save();
			canvas.translate(mClipRect.left, mClipRect.top);
			canvas.drawBitmap(mClipBitmap, mScaleMatrix, null);
			canvas.restore();
		} else {
			// A touch or animation makes the region bitmap stale, so it is freed instead of drawn.
			recycleClipBitmap();
		}

		// The path holds the full view clockwise and the frame counter-clockwise, so under the
		// default winding fill the frame is a hole and only the outside is darkened.
		canvas.drawPath(mOverlapPath, mPaint);
	}

	/**
	 * Handles single-finger drag, two-finger pinch, tap and double tap; every handled event ends
	 * in invalidate() and is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((mFlags & MASK_CAN_NOT_TOUCH) != 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A second ACTION_DOWN during a tracked gesture changes nothing.
				if (mTouchMode == TOUCH_NONE) {
					recycleClipBitmap();
					mSavedMatrix.set(mCurrMatrix);
					mStartPoint.set(event.getX(), event.getY());
					mTouchMode = TOUCH_DRAG;
					touchDownTimeMillis = System.currentTimeMillis();
					touchDownX = event.getX();
					touchDownY = event.getY();
					mCurrMatrix.getValues(mMatrixValues);
					mFlags |= FLAG_CAN_ZOOM;
					// In preview mode the view claims the gesture from its parent at once; in clip
					// mode it claims only when a second finger lands.
					if ((mFlags & FLAG_CLIP_MODE) == 0) {
						getParent().requestDisallowInterceptTouchEvent(true);
						mFlags |= FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
					}
				}
				preProcessedEvent = "ACTION_DOWN";
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (mTouchMode != TOUCH_NONE && (mFlags & FLAG_CAN_ZOOM) == FLAG_CAN_ZOOM) {
					if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) == 0) {
						getParent().requestDisallowInterceptTouchEvent(true);
						mFlags |= FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
					}
					// Zoom starts only if the fingers are more than 10 px apart, so the later
					// division by oriDis never uses a tiny distance; oriDis is stored either way.
					if ((oriDis = calculateDistance(event)) > 10f) {
						mSavedMatrix.set(mCurrMatrix);
						calculateMiddle(event, mMidPoint);
						mTouchMode = TOUCH_ZOOM;
					}
					// A second finger cancels tap and double-tap detection.
					touchDownTimeMillis = 0;
					preClickTimeMillis = 0;
					touchDownX = 0;
					touchDownY = 0;
				}
				preProcessedEvent = "ACTION_POINTER_DOWN";
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (mTouchMode != TOUCH_NONE && (mFlags & FLAG_CAN_ZOOM) == FLAG_CAN_ZOOM) {
					if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) != 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
						mFlags &= ~FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
					}
					// Lifting one finger ends the whole gesture: with the mode NONE, moves of the
					// remaining finger are ignored until the next down, and the image settles
					// around the pinch midpoint.
					mSavedMatrix.set(mCurrMatrix);
					mTouchMode = TOUCH_NONE;
					alignTouchTransform(false, mMidPoint.x, mMidPoint.y);
				}
				preProcessedEvent = "ACTION_POINTER_UP";
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchMode == TOUCH_DRAG) {
					// Each move rebuilds from the saved baseline plus the total offset from the
					// start point, so rounding errors do not pile up.
					mCurrMatrix.set(mSavedMatrix);
					final float endX = event.getX();
					final float endY = event.getY();
					final float dx = endX - mStartPoint.x;
					final float dy = endY - mStartPoint.y;
					mCurrMatrix.postTranslate(dx, dy);
					alignBitmapRect();
					// A true return from the drag callback means the drag was handled there, and
					// pinching is disabled while that lasts.
					boolean drag = callbackImageDraggedLocation(false, endX, endY, dx, dy);
					if (drag) {
						mFlags &= ~FLAG_CAN_ZOOM;
					} else {
						mFlags |= FLAG_CAN_ZOOM;
					}
					// In preview mode, an unconsumed drag hands the gesture back to the parent
					// when the image edge is already inside the frame. Example: frame width 1000,
					// dragging left with the right edge at 900 < 950 releases it.
					if ((mFlags & FLAG_CLIP_MODE) == 0 && !drag && (mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) != 0
							&& ((dx < 0 && mBitmapRect.right < mClipRect.width() * 0.95f)
							|| (dx > 0 && mBitmapRect.left > mClipRect.width() * 0.05f))) {
						getParent().requestDisallowInterceptTouchEvent(false);
						mFlags &= ~FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
					}
				} else if (mTouchMode == TOUCH_ZOOM) {
					float fMove = calculateDistance(event);
					if (fMove > 10f) {
						mCurrMatrix.set(mSavedMatrix);
						// The scale is relative to the start distance: fingers moving from 200 px
						// to 300 px apart give 1.5 around the midpoint.
						float scale = (fMove / oriDis);
						mCurrMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y); // 同时缩放X,Y,中心不变
						alignBitmapRect();
					}
				}
				preProcessedEvent = "ACTION_MOVE";
				break;
			case MotionEvent.ACTION_UP:
				if (mTouchMode != TOUCH_NONE) {
					// Taken before the mode is reset, since it decides whether the drag-end
					// callback fires.
					final boolean drag = mTouchMode == TOUCH_DRAG;
					if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) != 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
						mFlags &= ~FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
					}
					mSavedMatrix.set(mCurrMatrix);
					mTouchMode = TOUCH_NONE;
					boolean isClick = false;
					boolean doubleClicked = false;
					// Taps count only in preview mode, and only when no second finger has zeroed
					// touchDownTimeMillis.
					if ((mFlags & FLAG_CLIP_MODE) == 0 && touchDownTimeMillis != 0) {
						final long upTime = System.currentTimeMillis();
						final float touchMoveX = touchDownX - event.getX();
						final float touchMoveY = touchDownY - event.getY();
						if ((upTime - touchDownTimeMillis) <= AVAILABLE_CLICK_INTERVAL && Math.abs(touchMoveX) <= AVAILABLE_CLICK_MOVE_RANGE && Math.abs
								(touchMoveY) <= AVAILABLE_CLICK_MOVE_RANGE) {
							// An up within the double-tap timeout of the previous tap makes a
							// double tap; zeroing preClickTimeMillis makes a third tap start over.
							if ((upTime - preClickTimeMillis) <= DOUBLE_CLICK_INTERVAL) {
								doubleClicked = true;
								preClickTimeMillis = 0;
								processDoubleClicked(touchDownX, touchDownY);
							} else {
								isClick = true;
								preClickTimeMillis = upTime;
								performClick();
							}
						}
					}
					touchDownTimeMillis = 0;
					// A double tap starts its own animated transform, so the normal settle is
					// skipped.
					if (!doubleClicked) {
						final float endX = event.getX();
						final float endY = event.getY();
						final float dx = endX - mStartPoint.x;
						final float dy = endY - mStartPoint.y;
						if (drag) {
							callbackImageDraggedLocation(true, endX, endY, dx, dy);
						}
						// A tap settles at once (animate is !isClick); other releases animate
						// around the bitmap centre.
						alignTouchTransform(isClick, mBitmapRect.centerX(), mBitmapRect.centerY());
					}
				}
				preProcessedEvent = "ACTION_UP";
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mTouchMode != TOUCH_NONE) {
					final boolean isZoom;
					if (mTouchMode == TOUCH_ZOOM) {
						isZoom = true;
					} else {
						isZoom = false;
					}

					if ((mFlags & FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT) != 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
						mFlags &= ~FLAG_REQUESTING_DISALLOW_INTERCEPT_TOUCH_EVENT;
					}

					mSavedMatrix.set(mCurrMatrix);
					mTouchMode = TOUCH_NONE;

					// A cancel settles without animation, around the pinch midpoint for a zoom or
					// the bitmap centre for a drag.
					if (isZoom) {
						alignTouchTransform(false, mMidPoint.x, mMidPoint.y);
					} else {
						alignTouchTransform(false, mBitmapRect.centerX(), mBitmapRect.centerY());
					}

					touchDownTimeMillis = 0;
					preClickTimeMillis = 0;
					touchDownX = 0;
					touchDownY = 0;
				}
				preProcessedEvent = "ACTION_CANCEL";
				break;
		}

		invalidate();
		return true;
	}

	public void setUri(String uri) {
		mUri = uri;
		// The new result must replace the current bitmap through updateBitmap, so first-load mode
		// is set again.
		mFlags |= FLAG_FIRST_LOAD;
		startLoadBitmap();
	}

	/**
	 * 在当前缩放基础上，额外缩放
	 * 注意：如果做Restore的时候，需要删除这个额外缩放参数！！！
	 *
	 * @param scale 目标缩放比
	 * @param px    缩放中心的x坐标
	 * @param py    缩放中心的y坐标
	 */
	public void addExtraTouchScale(float scale, float px, float py) {
		// One params object is reused; the values are used only at the next draw or settle.
		ExtraToucheScale params = mExtraTouchScaleParams;
		if (params == null) {
			params = new ExtraToucheScale();
			mExtraTouchScaleParams = params;
		}
		params.scale = scale;
		params.x = px;
		params.y = py;
	}

	/**
	 * 移除在当前缩放基础上的额外缩放
	 */
	public void removeExtraTouchScale() {
		mExtraTouchScaleParams = null;
	}

	/**
	 * 添加显示区域控制，百分比，从左到右，0-1代表0-100%
	 *
	 * @param left   左侧的百分比
	 * @param top    上方的百分比
	 * @param right  右侧的百分比
	 * @param bottom 下方的百分比
	 */
	public void addDrawMongolia(float left, float top, float right, float bottom) {
		if (mDrawMongolia == null) {
			mDrawMongolia = new RectF();
		}
		mDrawMongolia.set(left, top, right, bottom);
		// Redraws on the next animation frame with the new bound.
		postInvalidateOnAnimation();
	}

	/**
	 * 移除当前的显示区域控制
	 */
	public void removeDrawMongolia() {
		if (mDrawMongolia != null) {
			mDrawMongolia = null;
			postInvalidateOnAnimation();
		}
	}

	/**
	 * 恢复原始缩放状态
	 */
	public void resetDragState() {
		// Returns at once to the preview minimum scale around the bitmap centre, also in clip
		// mode. Example: current 0.5 and minimum 0.25 give a factor of 0.5.
		mCurrMatrix.getValues(mMatrixValues);
		final float nowScale = mMatrixValues[Matrix.MSCALE_X];
		if (mMinScaleForPreviewMode != nowScale) {
			float scale = mMinScaleForPreviewMode / nowScale;
			processAlignTransform(scale, false, mBitmapRect.centerX(), mBitmapRect.centerY());
		}
	}

	public void setImageDraggedLocationCallback(ImageDraggedLocationCallback imageDraggedLocationCallback) {
		mImageDraggedLocationCallback = imageDraggedLocationCallback;
	}

	public void setClipSize(int size, float ratios) {
		// Acts only on a change; a positive size and a positive ratio turn clip mode on, any other
		// pair turns it off. Rebuilding the frame also resets the image transform.
		if (size != mClipWidth || ratios != mClipRectRatios) {
			if (size > 0 && ratios > 0) {
				mFlags |= FLAG_CLIP_MODE;
			} else {
				mFlags &= ~FLAG_CLIP_MODE;
			}
			mClipWidth = size;
			mClipRectRatios = ratios;
			createClipRect();
		}
	}

	public boolean canClip() {
		// True only with a bitmap and no crop, animation or touch in progress.
		return mBitmap != null && (mFlags & FLAG_CLIPPING) == 0 && (mFlags & FLAG_ANIMATING) == 0 && mTouchMode == TOUCH_NONE;
	}

	/**
	 * Crops the part of the source under the frame at clip size and reports the result once
	 * through the callback; null is reported when there is no engine, URI or size.
	 */
	public void clipBitmap(final BitmapClipCallback callback) {
		if (callback == null) {
			return;
		}

		final ImageClipCore engine = mEngine;
		if (engine == null) {
			callback.onClipCompleted(null);
			return;
		}

		final String uri = mUri;
		if (uri == null || mWH[0] <= 0 || mWH[1] <= 0) {
			callback.onClipCompleted(null);
			return;
		}

		// Blocks touches until the loader callback clears it.
		mFlags |= FLAG_CLIPPING;

		// 计算percentRect值
		RectF percentRect = new RectF();
		// pl and pt are zero or negative, so -pl is the share of bitmap width left of the frame.
		// Example: bitmap left -100 and width 1000 with frame 0..800: pl = -0.1 and pr = 1 -
		// 100/1000 = 0.9, so the crop spans 0.1 to 0.9.
		final float pl;
		final float pt;
		final float pr;
		final float pb;
		if (mBitmapRect.left >= mClipRect.left) {
			pl = 0;
		} else {
			pl = (mBitmapRect.left - mClipRect.left) / mBitmapRect.width();
		}
		if (mBitmapRect.right <= mClipRect.right) {
			pr = 1f;
		} else {
			pr = 1f - (mBitmapRect.right - mClipRect.right) / mBitmapRect.width();
		}
		if (mBitmapRect.top >= mClipRect.top) {
			pt = 0;
		} else {
			pt = (mBitmapRect.top - mClipRect.top) / mBitmapRect.height();
		}
		if (mBitmapRect.bottom <= mClipRect.bottom) {
			pb = 1f;
		} else {
			pb = 1f - (mBitmapRect.bottom - mClipRect.bottom) / mBitmapRect.height();
		}
		// Maps the on-screen fractions into source orientation for the current quarter turn.
		calculateRectFByCurrentRotate(percentRect, -pl, -pt, pr, pb);

		final String loadingUri = (mFlags & FLAG_USING_FAILURE_DRAWABLE_RES) != 0 ? engine.generateDrawableResUri(mFailedImageDrawableRes) :
				uri;
		final int dw = mClipWidth;
		// Output is the clip width wide and width / ratio tall, rounded: 600 and 0.75 give
		// 600x800.
		final int dh = (int) (mClipWidth / mClipRectRatios + 0.5f);
		BitmapLoadingInfo info = new BitmapLoadingInfo(loadingUri, dw, dh, percentRect, null);
		// This crop never gets intercepted, so a later load does not cancel it.
		long tag = System.currentTimeMillis();
		LoadCallback cb = new LoadCallback() {

			@Override
			public boolean isIntercepted(long tag) {
				return false;
			}

			@Override
			public void onLoadedBitmap(BitmapLoadingInfo info, long tag, Bitmap bitmap, int oriW, int oriH, boolean compressed, RectF
					percentRect, boolean requestedLoading) {
				callback.onClipCompleted(bitmap);
				mFlags &= ~FLAG_CLIPPING;
			}
		};

		new LoadTask(engine, info, tag, cb).loadAsync();
	}

	/**
	 * Reads style attributes into fields and builds the overlay paint; without attributes, the
	 * field defaults stay.
	 */
	private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
		final float defaultScale = 1f;
		zoomDragRange = 20;
		if (attrs != null) {
			final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageClipView);
			if (ta != null) {
				mOverlapColor = ta.getColor(R.styleable.ImageClipView_pointerOverlapColor, mOverlapColor);
				mClipRectMarginLeft = ta.getDimensionPixelSize(R.styleable.ImageClipView_clipRectMarginLeft, 0);
				mClipRectMarginTop = ta.getDimensionPixelSize(R.styleable.ImageClipView_clipRectMarginTop, 0);
				mClipRectMarginRight = ta.getDimensionPixelSize(R.styleable.ImageClipView_clipRectMarginRight, 0);
				mClipRectMarginBottom = ta.getDimensionPixelSize(R.styleable.ImageClipView_clipRectMarginBottom, 0);
				mClipRectRatios = ta.getFloat(R.styleable.ImageClipView_clipRectRatios, defaultScale);
				mClipWidth = ta.getDimensionPixelSize(R.styleable.ImageClipView_clipWidth, 0);
				mMinScaleFromAttrs = ta.getFloat(R.styleable.ImageClipView_minimum, mMinScaleFromAttrs);
				mMaxScaleFromAttrs = ta.getFloat(R.styleable.ImageClipView_maximum, mMaxScaleFromAttrs);
				if (ta.hasValue(R.styleable.ImageClipView_failureImageSrc)) {
					mFlags |= FLAG_HAS_DEFINED_FAILURE_DRAWABLE_RES;
					mFailedImageDrawableRes = ta.getResourceId(R.styleable.ImageClipView_failureImageSrc, 0);
				} else {
					mFlags &= ~FLAG_HAS_DEFINED_FAILURE_DRAWABLE_RES;
				}
				if (ta.hasValue(R.styleable.ImageClipView_loadingImageSrc)) {
					mLoadingImageDrawable = ta.getDrawable(R.styleable.ImageClipView_loadingImageSrc);
				}
				mLoadingImageDrawableScaleType = ta.getInt(R.styleable.ImageClipView_loadingImageScaleType, ATTRS_SCALE_TYPE_CENTER);
				zoomDragRange = ta.getDimensionPixelSize(R.styleable.ImageClipView_zoomDragRange, (int) zoomDragRange);
				// zipImage sets or clears FLAG_HIGH_QUALITY, and clipMode sets or clears
				// FLAG_CLIP_MODE.
				final boolean zipImage = ta.getBoolean(R.styleable.ImageClipView_zipImage, false);
				final boolean clipMode = ta.getBoolean(R.styleable.ImageClipView_clipMode, false);
				if (zipImage) {
					mFlags = FLAG_HIGH_QUALITY | mFlags;
				} else {
					mFlags &= ~FLAG_HIGH_QUALITY;
				}
				if (clipMode) {
					mFlags |= FLAG_CLIP_MODE;
				} else {
					mFlags &= ~FLAG_CLIP_MODE;
				}
				ta.recycle();
			}
		}
		// Keeps the attribute maximum at least as large as the minimum.
		if (mMaxScaleFromAttrs < mMinScaleFromAttrs) {
			mMaxScaleFromAttrs = mMinScaleFromAttrs;
		}

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mOverlapColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setFilterBitmap(true);
		mPaint.setStrokeWidth(0);
	}

	/**
	 * Loads the whole image sized to the view; it does nothing until engine, URI and size are all
	 * present.
	 */
	private void startLoadBitmap() {
		final ImageClipCore core = mEngine;
		final String uri = mUri;
		if (core != null && uri != null && mWH[0] > 0 && mWH[1] > 0) {
			// A fresh time tag supersedes any load in flight, since mCallback drops other tags.
			mExecutingBitmapTaskTag = System.currentTimeMillis();
			new LoadTask(core, new BitmapLoadingInfo(uri, mWH[0], mWH[1], null, null), mExecutingBitmapTaskTag, mCallback).loadAsync();
		}
	}

	/**
	 * Loads only a region, given as fractions, at -1 target size; it is used by the delayed region
	 * runnable.
	 */
	private void startLoadBitmap(RectF percentRect) {
		final ImageClipCore core = mEngine;
		final String uri = mUri;
		if (core != null && uri != null) {
			mExecutingBitmapTaskTag = System.currentTimeMillis();
			new LoadTask(core, new BitmapLoadingInfo(uri, -1, -1, percentRect, null), mExecutingBitmapTaskTag, mCallback).loadAsync();
		}
	}

	private void updateBitmap(Bitmap newBm) {
		// Clearing FLAG_FIRST_LOAD unblocks touches; the old bitmap is recycled and createClipRect
		// resets the transform for the new one.
		mFlags &= ~FLAG_FIRST_LOAD;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = newBm;
		createClipRect();
	}

	/**
	 * Builds the frame and the mask path, then centres the bitmap and derives the scale limits;
	 * without a bitmap it starts a load.
	 */
	private void createClipRect() {
		if (mWH[0] > 0 && mWH[1] > 0) {
			if ((mFlags & FLAG_CLIP_MODE) == FLAG_CLIP_MODE) {
				// The frame is the largest box with the ratio inside the view minus margins.
				// Example: a 1000x600 container with ratio 1 first tries 1000x1000, which is too
				// tall, so it becomes 600x600.
				int containerWidth = mWH[0] - mClipRectMarginLeft - mClipRectMarginRight;
				int containerHeight = mWH[1] - mClipRectMarginTop - mClipRectMarginBottom;
				int cfWidth;
				int cfHeight;
				if (mClipRectRatios >= 1) {
					cfWidth = containerWidth;
					cfHeight = (int) (cfWidth / mClipRectRatios + 0.5f);
					if (cfHeight > containerHeight) {
						cfHeight = containerHeight;
						cfWidth = (int) (cfHeight * mClipRectRatios + 0.5f);
					}
				} else {
					cfHeight = containerHeight;
					cfWidth = (int) (cfHeight * mClipRectRatios + 0.5f);
					if (cfWidth > containerWidth) {
						cfWidth = containerWidth;
						cfHeight = (int) (cfWidth / mClipRectRatios + 0.5f);
					}
				}
				// Always centred horizontally; vertically it uses the top margin when positive and
				// is centred otherwise.
				mClipRect.left = (mWH[0] - cfWidth) / 2.0f;
				if (mClipRectMarginTop > 0) {
					mClipRect.top = mClipRectMarginTop;
				} else {
					mClipRect.top = (mWH[1] - cfHeight) / 2.0f;
				}
				mClipRect.right = mClipRect.left + cfWidth;
				mClipRect.bottom = mClipRect.top + cfHeight;
				mOverlapPath.reset();
				mOverlapPath.addRect(0, 0, mWH[0], mWH[1], Path.Direction.CW);
				mOverlapPath.addRect(mClipRect, Path.Direction.CCW);
			} else {
				mClipRect.left = 0;
				mClipRect.right = mWH[0];
				mClipRect.top = 0;
				mClipRect.bottom = mWH[1];
			}

			// The bitmap is first centred at 1:1, then scaled around the frame centre.
			if (mBitmap != null) {
				mBitmapWH[0] = mBitmap.getWidth();
				mBitmapWH[1] = mBitmap.getHeight();

				if (mBitmapOriginalWH[0] <= 0 || mBitmapOriginalWH[1] <= 0) {
					mBitmapOriginalWH[0] = mBitmapWH[0];
					mBitmapOriginalWH[1] = mBitmapWH[1];
				}

				mBitmapRect.left = 0;
				mBitmapRect.right = mBitmapWH[0];
				mBitmapRect.top = 0;
				mBitmapRect.bottom = mBitmapWH[1];

				// 位置居中
				float dx = mClipRect.centerX() - mBitmapRect.centerX();
				float dy = mClipRect.centerY() - mBitmapRect.centerY();
				mCurrMatrix.setTranslate(dx, dy);

				// 最小缩放要保证占满截图框
				float dw = mClipRect.width() / mBitmapWH[0];
				float dh = mClipRect.height() / mBitmapWH[1];
				mMinScaleForClipMode = Math.max(dw, dh);
				mMaxScaleForClipMode = mMaxScaleFromAttrs < mMinScaleForClipMode ? mMinScaleForClipMode : mMaxScaleFromAttrs;
				mMinScaleForPreviewMode = Math.min(dw, dh);
				// Example: fit scale 0.5 with attribute maximum 3 gives 1.5; with the default
				// maximum 1.0 it gives 0.5, equal to the minimum, which alignTouchTransform
				// handles as a special case.
				mMaxScaleForPreviewMode = mMinScaleForPreviewMode > mMaxScaleFromAttrs ? mMinScaleForPreviewMode : mMaxScaleFromAttrs * mMinScaleForPreviewMode;

				if ((mFlags & FLAG_CLIP_MODE) != 0) {
					mCurrMatrix.postScale(mMinScaleForClipMode, mMinScaleForClipMode, mClipRect.centerX(), mClipRect.centerY());
				} else {
					mCurrMatrix.postScale(mMinScaleForPreviewMode, mMinScaleForPreviewMode, mClipRect.centerX(), mClipRect.centerY());
				}

				alignBitmapRect();
			} else {
				// This is how onSizeChanged starts the first load.
				startLoadBitmap();
			}
			postInvalidate();
		}
	}

	private float calculateDistance(MotionEvent event) {
		try {
			// getX(1) throws with fewer than two pointers; the failure is reported and 0 returned,
			// which fails every > 10 check.
			final float x = event.getX(0) - event.getX(1);
			final float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			BuglyManager.report(new IllegalStateException("ImageClipView 奇怪bug preEvent = " + preProcessedEvent, e));
		}
		return 0;
	}

	/**
	 * Midpoint of the first two pointers, written into and returned through middlePoint.
	 */
	private PointF calculateMiddle(MotionEvent event, PointF middlePoint) {
		final float x = (event.getX(0) + event.getX(1)) / 2;
		final float y = (event.getY(0) + event.getY(1)) / 2;
		middlePoint.set(x, y);
		return middlePoint;
	}

	/**
	 * Java's % keeps the sign, so -90 gives -1 and is treated as 270, while 450 gives 5 % 4 = 1.
	 */
	private void calculateRectFByCurrentRotate(RectF rectF, float left, float top, float right, float bottom) {
		switch (mClipRotateDegree / 90 % 4) {
			case 1:
			case -3: // 旋转90度
				// For a quarter turn, the top edge becomes the left one and so on, with right and
				// left mirrored as 1 - value.
				rectF.left = top;
				rectF.top = 1 - right;
				rectF.right = bottom;
				rectF.bottom = 1 - left;
				break;
			case 2:
			case -2: // 旋转180度
				rectF.left = 1 - right;
				rectF.top = 1 - bottom;
				rectF.right = 1 - left;
				rectF.bottom = 1 - top;
				break;
			case 3:
			case -1: // 旋转270度
				rectF.left = 1 - bottom;
				rectF.top = left;
				rectF.right = 1 - top;
				rectF.bottom = right;
				break;
			default: // 旋转0度
				rectF.left = left;
				rectF.top = top;
				rectF.right = right;
				rectF.bottom = bottom;
				break;
		}
	}


	private void alignBitmapRect() {
		// MSCALE_X is used for both axes, so this holds only while the matrix has uniform scale
		// and no rotation.
		mCurrMatrix.getValues(mMatrixValues);
		final float scale = mMatrixValues[Matrix.MSCALE_X];
		mBitmapRect.set(0, 0, mBitmapWH[0] * scale, mBitmapWH[1] * scale);
		mBitmapRect.offsetTo(mMatrixValues[Matrix.MTRANS_X], mMatrixValues[Matrix.MTRANS_Y]);
	}

	/**
	 * Chooses the scale limits for the mode, folds in any extra scale, then calls
	 * processAlignTransform with the factor needed to reach the violated limit.
	 */
	private void alignTouchTransform(boolean isClick, float cx, float cy) {
		final float minScale;
		final float maxScale;
		if ((mFlags & FLAG_CLIP_MODE) != 0) {
			minScale = mMinScaleForClipMode;
			maxScale = mMaxScaleForClipMode;
		} else {
			// When the preview minimum and maximum are equal, the range becomes the raw attribute
			// minimum up to the fit scale, so shrinking below fit is allowed.
			if (mMinScaleForPreviewMode == mMaxScaleForPreviewMode) {
				minScale = mMinScaleFromAttrs;
				maxScale = mMinScaleForPreviewMode;
			} else {
				minScale = mMinScaleForPreviewMode;
				maxScale = mMaxScaleForPreviewMode;
			}
		}

		ExtraToucheScale params = mExtraTouchScaleParams;
		mExtraTouchScaleParams = null;
		// The pending extra scale is folded into both matrices and cleared before limits are
		// checked, so the clamp sees the scale actually shown.
		if (params != null) {
			// 需要先考虑到这个新增的缩放，不然矩阵会出问题
			mSavedMatrix.postScale(params.scale, params.scale, params.x, params.y);
			mCurrMatrix.postScale(params.scale, params.scale, params.x, params.y);
			alignBitmapRect();
		}

		// 视觉上最后停留后的缩放，默认是1，也就是说不封顶不封底的时候是不需要做缩放
		float scale = 1f;
		// Example: scale 0.3 with minimum 0.6 gives a factor of 2; a scale within the limits keeps
		// 1 and only the position is corrected.
		if (minScale > 0 && mMatrixValues[Matrix.MSCALE_X] < minScale) {
			scale = minScale / mMatrixValues[Matrix.MSCALE_X];
		} else if (maxScale > 0 && mMatrixValues[Matrix.MSCALE_X] > maxScale) {
			scale = maxScale / mMatrixValues[Matrix.MSCALE_X];
		}
		processAlignTransform(scale, !isClick, cx, cy);
	}

	/*
	 * 双击图片后的处理
	 *
	 * 当前为最小预览缩放时放大，否则恢复至最小预览缩放
	 */
	private void processDoubleClicked(float cx, float cy) {
		// Toggles around the tap point: at the preview minimum (within 0.001) it animates to the
		// maximum, otherwise back to the minimum; when the two are equal it toggles to the raw
		// attribute minimum.
		mCurrMatrix.getValues(mMatrixValues);
		final float savedScale = mMatrixValues[Matrix.MSCALE_X];
		final float maxExpandScale;
		if (mMinScaleForPreviewMode == mMaxScaleForPreviewMode) {
			if (Math.abs(savedScale - mMinScaleForPreviewMode) < 0.001f) {
				maxExpandScale = mMinScaleFromAttrs;
			} else {
				maxExpandScale = mMinScaleForPreviewMode;
			}
		} else {
			if (Math.abs(savedScale - mMinScaleForPreviewMode) < 0.001f) {
				maxExpandScale = mMaxScaleForPreviewMode;
			} else {
				maxExpandScale = mMinScaleForPreviewMode;
			}
		}
		processAlignTransform((maxExpandScale / savedScale), true, cx, cy);
	}

	// dstScale < 1 代表放大了，就需要缩小到截图canvas内
	// dstScale > 1 代表缩小了，就需要恢复到加载时或最小值
	private void processAlignTransform(float dstScale, boolean animate, float cx, float cy) {
		// Projects the bounds after scaling around (cx, cy), each edge keeping its fractional
		// distance. Example: bounds 0..1000, cx 250 and factor 2 give fl 0.25 and width 2000, so
		// left -250 and right 1750.
		mCurrMatrix.getValues(mMatrixValues);
		final RectF target = mClampTranslateRect;
		target.set(mBitmapRect);
		final float ow = target.width();
		final float oh = target.height();
		final float fl = (cx - target.left) / ow;
		final float fr = (target.right - cx) / ow;
		final float ft = (cy - target.top) / oh;
		final float fb = (target.bottom - cy) / oh;

		final float nw = ow * dstScale;
		final float nh = oh * dstScale;

		target.left = cx - fl * nw;
		target.right = cx + fr * nw;
		target.top = cy - ft * nh;
		target.bottom = cy + fb * nh;

		float dx;
		float dy;
		// A gap on one side shifts the image to close it; if that opens a gap on the other side,
		// the image is narrower than the frame and is centred instead. Example: target 50..650 in
		// frame 0..800 is moved by 400 - 350 = 50.
		if (target.left > mClipRect.left) {
			dx = mClipRect.left - target.left;
			// 判断是否在改完x后超出右边界
			if (target.right + dx < mClipRect.right) {
				dx = mClipRect.centerX() - target.centerX();
			}
		} else {
			if (target.right < mClipRect.right) {
				dx = mClipRect.right - target.right;
				// 判断是否在改完x后超出左边界
				if (target.left + dx > mClipRect.left) {
					dx = mClipRect.centerX() - target.centerX();
				}
			} else {
				dx = 0;
			}
		}
		if (target.top > mClipRect.top) {
			dy = mClipRect.top - target.top;
			// 判断是否在改完y后超出下边界
			if (target.bottom + dy < mClipRect.bottom) {
				dy = mClipRect.centerY() - target.centerY();
			}
		} else {
			if (target.bottom < mClipRect.bottom) {
				dy = mClipRect.bottom - target.bottom;
				// 判断是否在改完y后超出上边界
				if (target.top + dy > mClipRect.top) {
					dy = mClipRect.centerY() - target.centerY();
				}
			} else {
				dy = 0;
			}
		}

		// With no shift and no scale nothing moves, but the animating flag is still cleared and a
		// region load may still be requested.
		if (dx != 0 || dy != 0 || dstScale != 1) {
			final ImageDraggedLocationCallback callback = mImageDraggedLocationCallback;
			if (animate) {
				// Each frame restarts from mSavedMatrix, moves by fraction times (dx, dy), then
				// scales by the animated value around the pivot moved the same way; this ends at
				// the same matrix as the immediate branch's scale around (cx, cy) followed by the
				// shift.
				final ValueAnimator va = ValueAnimator.ofFloat(1, dstScale);
				final float px = cx;
				final float py = cy;
				final float moveX = dx;
				final float moveY = dy;
				// Takes the larger shift times 10, limits it by |50 * dstScale|, then clamps it to
				// 250..500 ms. Example: shift 30 and factor 2 give min(300, 100) = 100, raised to
				// 250.
				final float duration = Math.min(500, Math.max(250, Math.min(Math.max(Math.abs(dx), Math.abs(dy)) * 10, Math.abs(50 * dstScale))));
				va.setDuration((long) duration);
				va.addUpdateListener(animation -> {
					final float time = animation.getAnimatedFraction();
					mCurrMatrix.set(mSavedMatrix);
					float targetDx = 0;
					float targetDy = 0;
					if (moveX != 0 || moveY != 0) {
						targetDx = moveX * time;
						targetDy = moveY * time;
						mCurrMatrix.postTranslate(targetDx, targetDy);
					}
					if (dstScale != 1) {
						float targetScale = (float) animation.getAnimatedValue();
						mCurrMatrix.getValues(mMatrixValues);
						mCurrMatrix.postScale(targetScale, targetScale, targetDx + px, targetDy + py);
					}
					if (callback != null) {
						callback.onRestoreDragUpdated(time);
					}

					invalidate();
				});
				va.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation) {
						if (callback != null) {
							callback.onRestoreDragStarted();
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// At the end the saved baseline takes the final matrix, so the next
						// gesture starts from where the animation stopped.
						va.removeAllListeners();
						va.removeAllUpdateListeners();
						mSavedMatrix.set(mCurrMatrix);
						alignBitmapRect();
						invalidate();
						mFlags &= ~FLAG_ANIMATING;
						if ((mFlags & FLAG_HIGH_QUALITY) == FLAG_HIGH_QUALITY) {
							loadHighQualityBitmap();
						}
						if (callback != null) {
							callback.onRestoreDragEnded();
						}
					}
				});
				va.setInterpolator(new DecelerateInterpolator());
				mFlags |= FLAG_ANIMATING;
				va.start();
			} else {
				// Same end state as the last animation frame; the callbacks fire in order with
				// fraction 1.
				mCurrMatrix.postScale(dstScale, dstScale, cx, cy);
				mCurrMatrix.postTranslate(dx, dy);
				if (callback != null) {
					callback.onRestoreDragStarted();
					callback.onRestoreDragUpdated(1);
					callback.onRestoreDragEnded();
				}
				mSavedMatrix.set(mCurrMatrix);
				alignBitmapRect();
				invalidate();
				mFlags &= ~FLAG_ANIMATING;
				if ((mFlags & FLAG_HIGH_QUALITY) == FLAG_HIGH_QUALITY) {
					loadHighQualityBitmap();
				}
			}
		} else {
			mFlags &= ~FLAG_ANIMATING;
			if ((mFlags & FLAG_HIGH_QUALITY) == FLAG_HIGH_QUALITY) {
				loadHighQualityBitmap();
			}
		}
	}

	private boolean callbackImageDraggedLocation(boolean dragEnd, float cx, float cy, float dx, float dy) {
		// Only an in-progress drag returns the callback's answer; drag end or no callback returns
		// false.
		final ImageDraggedLocationCallback callback = mImageDraggedLocationCallback;
		if (callback != null) {
			final RectF bitmapRect = mBitmapRect;
			if (!dragEnd) {
				return callback.onImageDragging(this, cx, cy, dx, dy, bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom);
			} else {
				callback.onImageDragEnd(this, cx, cy, dx, dy, bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom);
			}
		}
		return false;
	}

	private void loadHighQualityBitmap() {
		// Runs only in clip mode with a URI, no active touch and a first bitmap that came back
		// compressed.
		if ((mFlags & FLAG_ZIPPED) == FLAG_ZIPPED && mUri != null && mTouchMode == TOUCH_NONE && (mFlags & FLAG_CLIP_MODE) != 0) {
			mLoadPercentRectF = new RectF();
			float pl;
			float pr;
			float pt;
			float pb;
			if (mBitmapRect.left >= mClipRect.left) {
				pl = 0;
			} else {
				pl = (mBitmapRect.left - mClipRect.left) / mBitmapRect.width();
			}
			if (mBitmapRect.right <= mClipRect.right) {
				pr = 1f;
			} else {
				pr = 1f - (mBitmapRect.right - mClipRect.right) / mBitmapRect.width();
			}
			if (mBitmapRect.top >= mClipRect.top) {
				pt = 0;
			} else {
				pt = (mBitmapRect.top - mClipRect.top) / mBitmapRect.height();
			}
			if (mBitmapRect.bottom <= mClipRect.bottom) {
				pb = 1f;
			} else {
				pb = 1f - (mBitmapRect.bottom - mClipRect.bottom) / mBitmapRect.height();
			}
			calculateRectFByCurrentRotate(mLoadPercentRectF, -pl, -pt, pr, pb);
			// Only the newest request stays queued, and it fires after one second.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new LoadHighQualityRunnable(this, mLoadPercentRectF), 1000L);
		}
	}

	private void recycleClipBitmap() {
		if (mClipBitmap != null && !mClipBitmap.isRecycled()) {
			mClipBitmap.recycle();
		}
		mClipBitmap = null;
	}

	private static class LoadHighQualityRunnable implements Runnable {

		/**
		 * Holds the view weakly, so the delayed post does not keep it reachable.
		 */
		private final WeakReference<ImageClipView> mView;
		private final RectF mLoadingRect = new RectF();

		private LoadHighQualityRunnable(ImageClipView view, RectF loadPercentRect) {
			mView = new WeakReference<>(view);
			mLoadingRect.set(loadPercentRect);
		}

		@Override
		public void run() {
			ImageClipView view = mView.get();
			if (view != null) {
				view.startLoadBitmap(mLoadingRect);
			}
		}
	}

	private final LoadCallback mCallback = new LoadCallback() {

		@Override
		public boolean isIntercepted(long tag) {
			// Any tag but the newest is reported as intercepted to the loader.
			return mExecutingBitmapTaskTag != tag;
		}

		@Override
		public void onLoadedBitmap(final BitmapLoadingInfo info, final long tag, Bitmap bitmap, int oriWidth, int oriHeight, boolean
				compressed, RectF percentRect, final boolean requestedLoading) {
			// Stale results and results with requestedLoading set are dropped.
			if (tag != mExecutingBitmapTaskTag || requestedLoading) {
				return;
			}

			if (bitmap == null || bitmap.isRecycled()) {
				// On failure, a defined failure drawable is loaded once in the same size and
				// region. The info's tag is set to this callback, so a second failure finds it and
				// stops.
				if (info.getTag() != this && (mFlags & FLAG_HAS_DEFINED_FAILURE_DRAWABLE_RES) != 0) {
					// 加载失败且尚未使用失败Drawable时，改为加载失败Drawable
					final ImageClipCore engine = mEngine;
					if (engine != null) {
						mExecutingBitmapTaskTag = System.currentTimeMillis();
						new LoadTask(engine, new BitmapLoadingInfo(engine.generateDrawableResUri(mFailedImageDrawableRes), info.getTargetWidth(), info.getTargetHeight(), info
								.getPercentRectF(), this), mExecutingBitmapTaskTag, mCallback).loadAsync();
					}
				}
				return;
			}

			// The tag identity tells apart a bitmap from the failure drawable.
			if (info.getTag() == this) {
				mFlags |= FLAG_USING_FAILURE_DRAWABLE_RES;
			} else {
				mFlags &= ~FLAG_USING_FAILURE_DRAWABLE_RES;
			}

			mBitmapOriginalWH[0] = oriWidth;
			mBitmapOriginalWH[1] = oriHeight;
			if ((mFlags & FLAG_FIRST_LOAD) != 0) {
				if (compressed) {
					mFlags |= FLAG_ZIPPED;
				} else {
					mFlags &= ~FLAG_ZIPPED;
				}
				updateBitmap(bitmap);
			} else if (percentRect != null) {
				recycleClipBitmap();

				// The result is kept only if it matches the last requested region exactly and the
				// view is idle; otherwise it is recycled at once.
				final boolean indeed = mLoadPercentRectF.left == percentRect.left && mLoadPercentRectF.right == percentRect.right
						&& mLoadPercentRectF.top == percentRect.top && mLoadPercentRectF.bottom == percentRect.bottom;
				if (indeed && mTouchMode == TOUCH_NONE && (mFlags & FLAG_ANIMATING) <= 0) {
					mClipBitmap = bitmap;
					mScaleMatrix.reset();
					float scale = 1;
					switch (mClipRotateDegree / 90 % 4) {
						case 1:
						case -3: // 旋转90度
							scale = mClipRect.width() / bitmap.getHeight();
							// For 90 degrees, point (x, y) moves to (h - y, x), so the turned
							// bitmap fills a box h wide and w tall at the origin.
							mScaleMatrix.postTranslate(bitmap.getHeight(), 0);
							mScaleMatrix.postRotate(90, bitmap.getHeight(), 0);
							break;
						case 2:
						case -2: // 旋转180度
							scale = mClipRect.width() / bitmap.getWidth();
							// A half turn around the centre keeps the bitmap in its own box.
							mScaleMatrix.postRotate(180, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
							break;
						case 3:
						case -1: // 旋转270度
							// scale 获取的是clip的width与图片高度的缩放比
							scale = mClipRect.width() / bitmap.getHeight();
							// 先平移，再绕原点旋转-90度
							mScaleMatrix.postTranslate(-bitmap.getWidth(), 0);
							mScaleMatrix.postRotate(-90, 0, 0);
							break;
						default: // 旋转0度
							scale = mClipRect.width() / bitmap.getWidth();
							break;
					}
					// Uniform scale applied after rotating: a bitmap 1200 wide for a frame 600
					// wide gives 0.5.
					mScaleMatrix.postScale(scale, scale);
					invalidate();
				} else {
					bitmap.recycle();
				}
			}
		}
	};

	private static class ExtraToucheScale {
		public float scale;
		public float x;
		public float y;
	}

	/**
	 * Receives drag positions with the bitmap bounds and the steps of each settle; onImageDragging
	 * returning true also disables pinching.
	 */
	public interface ImageDraggedLocationCallback {

		// 返回true代表事件已处理
		boolean onImageDragging(ImageClipView view, float cx, float cy, float dx, float dy, float left, float top, float right, float bottom);

		void onImageDragEnd(ImageClipView view, float cx, float cy, float dx, float dy, float left, float top, float right, float bottom);

		void onRestoreDragStarted();

		/**
		 * time is the animated fraction from 0 to 1, or a single 1 when no animation runs.
		 */
		void onRestoreDragUpdated(float time);

		void onRestoreDragEnded();

	}

	/**
	 * Changing a margin rebuilds the frame and resets the image transform.
	 */
	public void setClipRectMarginTop(int margin) {
		mClipRectMarginTop = margin;
		createClipRect();
	}

	public void setClipRectMarginBottom(int margin) {
		mClipRectMarginBottom = margin;
		createClipRect();
	}

	public void setClipRectMarginTopAndBottom(int top, int bottom) {
		mClipRectMarginTop = top;
		mClipRectMarginBottom = bottom;
		createClipRect();
	}
}
