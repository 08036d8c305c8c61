package com.pelnoren.chunk.thirdparty.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

/**
 * A container around a scrollable view (T) that can be pulled past its start (refresh) or its end
 * (load more). A pull that goes further than the loading layout's size starts a refresh and tells
 * the OnRefreshListener; onRefreshComplete ends it and slides the layout back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which pulls the view allows.
	 */
	public enum Mode {
		DISABLED,
		PULL_FROM_START,
		PULL_FROM_END,
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * How the loading layouts show progress.
	 */
	public enum AnimationStyle {
		ROTATE
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/**
	 * Told when a pull in either direction starts a refresh.
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Told which way the refreshing pull went. onRefresh is not called for these listeners.
	 */
	public interface OnRefreshListener2<V extends View> extends OnRefreshListener<V> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

		@Override
		default void onRefresh(PullToRefreshBase<V> refreshView) {
		}
	}

	/**
	 * The pull moves the content by the finger's distance divided by this.
	 */
	private static final float FRICTION = 2.0f;
	private static final int SMOOTH_SCROLL_DURATION_MS = 200;

	private Mode mMode = Mode.PULL_FROM_START;
	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final Scroller mScroller;
	private final int mTouchSlop;

	private OnRefreshListener<T> mOnRefreshListener;

	private boolean mIsBeingDragged;
	private boolean mIsRefreshing;
	/**
	 * Direction of the pull in progress or of the running refresh: true from the start.
	 */
	private boolean mPullFromStart;
	private float mInitialMotion;
	private float mLastMotion;
	private float mLastCrossMotion;

	public PullToRefreshBase(Context context) {
		this(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, null, mode, AnimationStyle.ROTATE);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		this(context, null, mode, animStyle);
	}

	private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode, AnimationStyle animStyle) {
		super(context, attrs);
		mMode = mode == null ? Mode.PULL_FROM_START : mode;
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);

		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(
				vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				vertical ? ViewGroup.LayoutParams.MATCH_PARENT : 0,
				vertical ? 0 : ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(
				vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
		updateUIForMode();
	}

	/**
	 * The scrollable view this container wraps.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the view shows its first content, so a pull from the start may begin.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Whether the view shows its last content, so a pull from the end may begin.
	 */
	protected abstract boolean isReadyForPullEnd();

	public abstract Orientation getPullToRefreshScrollDirection();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	/**
	 * A pull that the new mode no longer allows ends its refresh.
	 */
	public final void setMode(Mode mode) {
		if (mode != null && mode != mMode) {
			mMode = mode;
			if (mIsRefreshing && !(mPullFromStart ? mode.permitsPullFromStart() : mode.permitsPullFromEnd())) {
				onRefreshComplete();
			}
			updateUIForMode();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mIsRefreshing;
	}

	/**
	 * Starts a refresh from the start, as a pull would: the header slides in and the listener is
	 * told. Nothing happens while refreshing or when the mode allows no pull from the start.
	 */
	public final void setRefreshing() {
		if (!mIsRefreshing && mMode.permitsPullFromStart()) {
			mPullFromStart = true;
			startRefreshing(headerSize());
		}
	}

	/**
	 * Ends the refresh in progress and slides the loading layout away.
	 */
	public final void onRefreshComplete() {
		if (mIsRefreshing) {
			mIsRefreshing = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			smoothScrollTo(0);
		}
	}

	private void updateUIForMode() {
		mHeaderLayout.setVisibility(mMode.permitsPullFromStart() ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mMode.permitsPullFromEnd() ? View.VISIBLE : View.GONE);
		// The loading layouts lie outside the visible area until pulled in.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		refreshLoadingViewsPadding();
	}

	/**
	 * Negative padding hides the header and footer; a pull scrolls them into view.
	 */
	private void refreshLoadingViewsPadding() {
		int header = mHeaderLayout.getVisibility() == View.VISIBLE ? headerSize() : 0;
		int footer = mFooterLayout.getVisibility() == View.VISIBLE ? footerSize() : 0;
		if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
			if (getPaddingTop() != -header || getPaddingBottom() != -footer) {
				setPadding(getPaddingLeft(), -header, getPaddingRight(), -footer);
			}
		} else if (getPaddingLeft() != -header || getPaddingRight() != -footer) {
			setPadding(-header, getPaddingTop(), -footer, getPaddingBottom());
		}
	}

	private boolean isVertical() {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL;
	}

	private int headerSize() {
		return isVertical() ? mHeaderLayout.getHeight() : mHeaderLayout.getWidth();
	}

	private int footerSize() {
		return isVertical() ? mFooterLayout.getHeight() : mFooterLayout.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotion = mInitialMotion = isVertical() ? event.getY() : event.getX();
				mLastCrossMotion = isVertical() ? event.getX() : event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsRefreshing) {
					break;
				}
				final float motion = isVertical() ? event.getY() : event.getX();
				final float cross = isVertical() ? event.getX() : event.getY();
				final float diff = motion - mLastMotion;
				if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(cross - mLastCrossMotion)) {
					if (diff >= 1f && mMode.permitsPullFromStart() && isReadyForPullStart()) {
						mLastMotion = motion;
						mIsBeingDragged = true;
						mPullFromStart = true;
					} else if (diff <= -1f && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
						mLastMotion = motion;
						mIsBeingDragged = true;
						mPullFromStart = false;
					}
				}
				break;
			default:
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mIsRefreshing) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotion = mInitialMotion = isVertical() ? event.getY() : event.getX();
				return mMode.permitsPullFromStart() && isReadyForPullStart()
						|| mMode.permitsPullFromEnd() && isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotion = isVertical() ? event.getY() : event.getX();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					int size = mPullFromStart ? headerSize() : footerSize();
					if (size > 0 && Math.abs(currentScroll()) >= size) {
						startRefreshing(size);
					} else {
						smoothScrollTo(0);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Moves the content with the finger; a release past the loading layout's size refreshes.
	 */
	private void pullEvent() {
		final int value;
		if (mPullFromStart) {
			value = Math.round(Math.min(mInitialMotion - mLastMotion, 0) / FRICTION);
		} else {
			value = Math.round(Math.max(mInitialMotion - mLastMotion, 0) / FRICTION);
		}
		scrollToValue(value);
	}

	private void startRefreshing(int size) {
		mIsRefreshing = true;
		LoadingLayout layout = mPullFromStart ? mHeaderLayout : mFooterLayout;
		layout.refreshing();
		smoothScrollTo(mPullFromStart ? -size : size);
		final OnRefreshListener<T> listener = mOnRefreshListener;
		if (listener instanceof OnRefreshListener2) {
			if (mPullFromStart) {
				((OnRefreshListener2<T>) listener).onPullDownToRefresh(this);
			} else {
				((OnRefreshListener2<T>) listener).onPullUpToRefresh(this);
			}
		} else if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private int currentScroll() {
		return isVertical() ? getScrollY() : getScrollX();
	}

	private void scrollToValue(int value) {
		if (isVertical()) {
			scrollTo(0, value);
		} else {
			scrollTo(value, 0);
		}
	}

	private void smoothScrollTo(int value) {
		mScroller.forceFinished(true);
		int current = currentScroll();
		if (current != value) {
			if (isVertical()) {
				mScroller.startScroll(0, current, 0, value - current, SMOOTH_SCROLL_DURATION_MS);
			} else {
				mScroller.startScroll(current, 0, value - current, 0, SMOOTH_SCROLL_DURATION_MS);
			}
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * The progress shown at either end while refreshing.
	 */
	static final class LoadingLayout extends LinearLayout {
		private final ProgressBar mProgressBar;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			mProgressBar = new ProgressBar(context);
			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.INVISIBLE);
			addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		void refreshing() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		void reset() {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
}
