/*
 * Base long-click listener that always returns false, leaving the event unconsumed.
 */
package com.pelnoren.chunk.app.base;

import android.view.View;

public class OnBaseLongClickListener implements View.OnLongClickListener {

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

}
