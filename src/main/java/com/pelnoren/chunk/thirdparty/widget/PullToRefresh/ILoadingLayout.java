/*
 * Declares six setters: a last-updated label, a loading drawable, pull, refreshing and release
 * labels, and a text typeface. It holds no state, so each implementer decides what a call changes.
 */
package com.pelnoren.chunk.thirdparty.widget.PullToRefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

@SuppressWarnings("unused")
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
	void setLoadingDrawable(Drawable imageDrawable);
	void setPullLabel(CharSequence pullLabel);
	void setRefreshingLabel(CharSequence refreshingLabel);
	void setReleaseLabel(CharSequence releaseLabel);
	void setTextTypeface(Typeface tf);
}
