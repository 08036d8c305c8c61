/*
 * Shows a newcomer-package completion dialog with an in-animation. A "showTimeLimitHint" argument
 * controls whether the time-limit hint appears. The confirm button and the back key both close it
 * through outAnimator.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.party.R;

public class NewcomerPackageCompleteDialogFragment extends BaseGiftDialogFragment {
	private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View view) {
            outAnimator();
		}
	};
	private boolean showTimeLimitHint = false;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if (args != null) {
			showTimeLimitHint = args.getBoolean("showTimeLimitHint", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		supportStatusBar(false);
		View inflate = inflater.inflate(R.layout.newcomer_package_commplete_layout, null);
		inflate.findViewById(R.id.confirm_view).setOnClickListener(onBaseClickListener);
		View rootView = inflate.findViewById(R.id.rootView);
		View controlView = inflate.findViewById(R.id.ll_control_view);
		// GONE rather than INVISIBLE, so a hidden hint takes no layout space.
		inflate.findViewById(R.id.timeLimitHint).setVisibility(showTimeLimitHint ? View.VISIBLE : View.GONE);
		inAnimator(rootView, controlView, 0.8f);
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setOnKeyListener(this);
		}
		return inflate;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes the back key to run the out-animation. All other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			outAnimator();
			return true;
		}
		return false;
	}
}
