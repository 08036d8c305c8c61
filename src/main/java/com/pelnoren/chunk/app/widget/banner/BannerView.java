/*
 * Banner widget that inflates a layout holding a BannerViewPager, an Indicator of dots and a close
 * button, and styles the dots from XML attributes with resource defaults. It forwards page changes
 * to an optional caller listener and repaints the indicator on every page selection. Auto-scroll
 * and touch settings are passed down to the pager. The Indicator reads this view's paints, dot
 * flags and pager field directly, and BannerAdapter reads the pager field.
 */
package com.pelnoren.chunk.app.widget.banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.party.R;

public class BannerView extends FrameLayout {

	/**
	 * Default pause between automatic page turns, in milliseconds.
	 */
	private static final int SCROLL_IDLETIME = 3000;
	/**
	 * Default length of each automatic page-turn animation, in milliseconds; the pager's scroller
	 * uses it as its fixed duration.
	 */
	private static final int SCROLL_TIME = 600;

	/**
	 * Paint for the unselected dots; Indicator.onDraw draws with it.
	 */
	final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint for the highlighted dot of the current page.
	 */
	final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * When false, Indicator.onDraw returns without drawing any dots.
	 */
	boolean mDotEnable;
	/**
	 * Distance in pixels between the indicator's bottom edge and the row of dots.
	 */
	float mDotMarginBottom;
	BannerViewPager viewPager;
	Indicator indicator;
	ImageView close;


	public BannerView(Context context) {
		super(context);
		init(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// In the layout editor, or with no context, nothing is inflated and every child field
		// stays null.
		if (isInEditMode() || context == null)
			return;

		LayoutInflater.from(context).inflate(R.layout.banner_view_layout, this, true);
		viewPager = (BannerViewPager) findViewById(R.id.viewPager);
		// random id so that several banners do not share the same ViewPager id
		viewPager.setId((int)(Math.random() * 1000));
		indicator = (Indicator) findViewById(R.id.indicator);

		viewPager.setOnPageChangeListener(mOnPageChangeListener);
		close = (ImageView) findViewById(R.id.close);
		Resources res = getResources();
		int dotPageColor = res.getColor(R.color.default_banner_dot_page_color);
		int dotFillColor = res.getColor(R.color.default_banner_dot_fill_color);
		float dotMarginBottom = res.getDimension(R.dimen.default_banner_dot_margin_bottom);
		boolean dotEnable = res.getBoolean(R.bool.default_banner_dot_enable);

		// Without attributes, as when built from code, the paints keep their default colour and
		// mDotEnable stays false, so no dots appear. The resource values above serve only as
		// fallbacks for attributes missing from XML.
		if (attrs != null) {
			TypedArray indicatorStyle = context.obtainStyledAttributes(attrs,
					R.styleable.BannerView);

			mPaintPageFill.setStyle(Paint.Style.FILL);
			mPaintPageFill.setColor(indicatorStyle.getColor(6, dotPageColor));

			mPaintFill.setStyle(Paint.Style.FILL);
			mPaintFill.setColor(indicatorStyle.getColor(1, dotFillColor));

			mDotEnable = indicatorStyle.getBoolean(0, dotEnable);
			mDotMarginBottom = indicatorStyle.getDimension(3, dotMarginBottom);

			indicatorStyle.recycle();
		}
		// The indicator needs this back-reference to reach the pager, the paints and the dot
		// settings while drawing.
		indicator.setBannerView(this);

	}


	/**
	 * A null listener hides the close button. Otherwise a click stops auto-scroll, hides the whole
	 * banner and then calls the listener.
	 */
	public void setOnCloseClickListener(final OnClickListener listener){
		close.setVisibility(listener == null ? GONE : VISIBLE);
		if (listener != null ) {
			close.setOnClickListener(new OnBaseClickListener() {
				@Override
				public void onBaseClick( View v) {
					//关闭浮窗
					stopAutoScroll();
					BannerView.this.setVisibility(GONE);
					listener.onClick(v);

				}
			});
		}

	}


	/**
	 * Passing null makes the pager throw IllegalArgumentException, since null is not an instance
	 * of BannerAdapter.
	 */
	public void setAdapter(BannerAdapter<?> adapter) {
		viewPager.setAdapter(adapter);
	}


	/**
	 * Optional caller listener; the internal listener below forwards every callback to it.
	 */
	ViewPager.OnPageChangeListener mUserPageChangeListener;
	/**
	 * Registered on the pager in init, so the positions it receives have already been mapped by
	 * the pager to indices in the caller's list.
	 */
	private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (mUserPageChangeListener != null)
				mUserPageChangeListener.onPageSelected(position);
			// Redraws the dots so that the highlight follows the new page.
			indicator.invalidate();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (mUserPageChangeListener != null)
				mUserPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mUserPageChangeListener != null)
				mUserPageChangeListener.onPageScrollStateChanged(state);
		}
	};


	/**
	 * Passing the internal listener back in is ignored, so it can never forward to itself.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		if (mOnPageChangeListener != listener)
			this.mUserPageChangeListener = listener;
	}


	/**
	 * A banner that is not visible does not start scrolling.
	 */
	public void startAutoScroll(int idleTime, int scrollTime) {
		if (getVisibility() == VISIBLE)
			viewPager.startAutoScroll(idleTime, scrollTime);
	}

	public void startAutoScroll() {
		startAutoScroll(SCROLL_IDLETIME, SCROLL_TIME);
	}

	public void stopAutoScroll() {
		viewPager.stopAutoScroll();
	}


	/**
	 * True makes the pager drop every touch event.
	 */
	public void setDisableTouch(boolean disableTouch){
		viewPager.setDisableTouch(disableTouch);
	}

	/**
	 * True stops a parent from intercepting mostly horizontal drags on the pager.
	 */
	public void setDisableOutTouch(boolean disableOutTouch){
		viewPager.setDisableOutTouch(disableOutTouch);
	}



}
