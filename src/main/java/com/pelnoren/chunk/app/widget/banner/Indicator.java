/*
 * Draws the banner's page dots from the BannerView it is given: one per real item, centred
 * horizontally with mDotMarginBottom above the bottom edge. The current item is drawn as a wider
 * rounded bar in the fill paint, and the others as narrower bars in the page paint. BannerView
 * invalidates it on each page selection.
 */
package com.pelnoren.chunk.app.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.pelnoren.chunk.app.utils.DipPxConversion;

public class Indicator extends View {


	private BannerView bannerView;
	private final int dip_14 =DipPxConversion.dip2px(14);
	private final int dip_8 = DipPxConversion.dip2px(8);
	private final int dip_6 = DipPxConversion.dip2px(6);
	private final int dip_5 = DipPxConversion.dip2px(5);



	public Indicator(Context context) {
		this(context, null);
	}

	public Indicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Indicator(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public Indicator(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}


	public void setBannerView(BannerView bannerView){
		this.bannerView = bannerView;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setBannerView has been called and the pager has an adapter.
		if(bannerView == null) return;
		if(bannerView.viewPager == null) return;
		PagerAdapter adapter = bannerView.viewPager.getAdapter();
		if (adapter == null)
			return;
		int numPages = adapter.getCount();

		// The cast relies on BannerViewPager.setAdapter, which accepts only BannerAdapter.
		if (!bannerView.mDotEnable || !((BannerAdapter<?>) adapter).showIndicator() || numPages <= 0)
			return;

		// the adapter holds one extra copy at each end for looping
		if (numPages > 2)
			numPages -= 2;

		// A single item shows no dots.
		if (numPages == 0 || numPages == 1)
			return;

		int pageIndex = bannerView.viewPager.getOriginPos(bannerView.viewPager.getCurrentItem());

		// Centres a row sized as 8 dp per dot, 5 dp per gap, plus 6 dp: three dots give 40 dp, so
		// the row starts 20 dp left of centre.
		int startX = (getMeasuredWidth() >> 1)
				- ((dip_8 * numPages + dip_6 + dip_5 * (numPages - 1)) >> 1);

		// Bars run from 6 dp to 1 dp above this baseline.
		float startY = getMeasuredHeight() - bannerView.mDotMarginBottom;
		for (int i = 0; i < numPages; i++) {
			if (pageIndex == i) {
				canvas.drawRoundRect(startX, startY - dip_6,
						startX + dip_14, startY + dip_5 - dip_6,
						dip_5, dip_5, bannerView.mPaintFill);
			} else {
				canvas.drawRoundRect(startX + (dip_6 >> 1),
						startY - dip_6, startX + dip_14
								- (dip_6 >> 1), startY + dip_5
								- dip_6, dip_5, dip_5, bannerView.mPaintPageFill);
			}

			// Slots are 13 dp apart. An unselected bar covers about 3 to 11 dp of its slot, and
			// the selected one 0 to 14 dp.
			startX += (dip_8 + dip_5);
		}

	}




}
