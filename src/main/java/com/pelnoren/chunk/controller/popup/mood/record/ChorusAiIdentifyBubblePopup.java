/*
 * Shows a bubble pinned over the top-left corner of an anchor view. The bubble ignores touches and
 * never takes focus. The constructor inflates and measures the content once, so show() can compute
 * its offsets before any window exists. show(), dismiss() and isShowing() all work on the one
 * PopupWindow built there.
 */
package com.pelnoren.chunk.controller.popup.mood.record;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class ChorusAiIdentifyBubblePopup {

	/**
	 * Weak, so the popup does not keep the activity alive; show() gives up once it is cleared.
	 */
	private final WeakReference<Activity> mActivity;

	private final View mView;
	private final int measuredWidth, measuredHeight;
	private final PopupWindow mPopWindow;
	private final int offset = DipPxConversion.dip2px(8);

	public ChorusAiIdentifyBubblePopup(Activity activity) {
		mActivity = new WeakReference<>(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		mView = inflater.inflate(R.layout.chorus_ai_identify_bubble_popup, null, false);
		// UNSPECIFIED lets the layout report its natural size, which show() needs for its offsets.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mView.measure(measureSpec, measureSpec);
		measuredWidth = mView.getMeasuredWidth();
		measuredHeight = mView.getMeasuredHeight();

		mPopWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopWindow.setFocusable(false);
		// Not touchable, so touches on the bubble go to the window underneath.
		mPopWindow.setTouchable(false);
		mPopWindow.setClippingEnabled(true);
	}

	public void show(View anchor) {
		if (mPopWindow.isShowing()) {
			return;
		}

		Activity activity = mActivity.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// Offsets are measured from the anchor's bottom-left corner. The bubble's right edge ends
		// offset px right of the anchor's left edge, and its bottom ends offset px below the
		// anchor's top. For example, width 200 and offset 16 give x = -184.
		mPopWindow.showAsDropDown(anchor,-(measuredWidth - offset), -(measuredHeight + anchor.getHeight() - offset));
	}

	public void dismiss() {
		try {
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public boolean isShowing() {
		return mPopWindow.isShowing();
	}
}
