/*
 * Base class for banner pages: subclasses build the view in onCreateViewCustom, and the base keeps
 * that view so that onDestroyView can detach it from its parent and mark it destroyed.
 */
package com.pelnoren.chunk.app.widget.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BannerFragment extends Fragment {

	protected LayoutInflater mInflater;
	private View mView;
	/**
	 * True between onDestroyView and the next onCreateView, for subclasses to check before
	 * touching the view.
	 */
	protected boolean mViewDestoried;

	public abstract View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
								   Bundle savedInstanceState) {
		mInflater = inflater;
		mView = onCreateViewCustom(inflater,container,savedInstanceState);
		mViewDestoried = false;
		return mView;
	}


	@Override
	public void onDestroyView() {
		mViewDestoried = true;
		// The view reference is only cleared when it had a parent to be removed from.
		if (mView != null ){
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null ) {
				parent.removeView(mView);
				mView = null;
			}
		}
		super.onDestroyView();
	}



}
