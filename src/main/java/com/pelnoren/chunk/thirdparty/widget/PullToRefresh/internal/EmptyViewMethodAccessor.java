/*
 * Declares two methods that each take a View to use as an empty view; the interface holds no state
 * or logic.
 */
package com.pelnoren.chunk.thirdparty.widget.PullToRefresh.internal;

import android.view.View;

@SuppressWarnings("unused")
public interface EmptyViewMethodAccessor {

	void setEmptyView(View newEmptyView);

	void setEmptyViewInternal(View newEmptyView);

}
