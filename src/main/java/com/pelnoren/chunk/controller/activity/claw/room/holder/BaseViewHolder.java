/*
 * Wraps one inflated layout so it can be moved between containers at runtime. The constructor
 * inflates the subclass's layout from the parent's context without attaching it, then calls
 * intView for child lookups. addParent moves the root into a container, taking it out of any
 * previous parent first, and removeParent detaches it. findViewById searches only inside the
 * inflated root and returns null when nothing was inflated.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.LogUtil;

public abstract class BaseViewHolder extends OnBaseClickListener {

    protected View mRootView;

    /**
     * A null parent skips both inflation and intView; a null context still runs intView, but with
     * mRootView null.
     */
    public BaseViewHolder(FrameLayout parent) {
        if (parent == null)
            return;
        Context context = parent.getContext();
        if (context != null) {
            mRootView = LayoutInflater.from(context).inflate(provideLayoutId(), parent, false);
        }
        // This runs inside the superclass constructor, so subclass field initializers have not run
        // yet when intView executes.
        intView();
    }

    protected abstract int provideLayoutId();

    protected abstract void intView();

    public void addParent(ViewGroup parent, boolean clearParent) {
        if (parent == null)
            return;
        ViewGroup.LayoutParams distLp = mRootView.getLayoutParams();
        // Layout params kept from inflation are reused; match-parent FrameLayout params are the
        // fallback.
        if (distLp == null) {
            distLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        addParent(parent, distLp, clearParent);
    }

    public void addParent(ViewGroup parent, ViewGroup.LayoutParams lp, boolean clearParent) {
        if (parent == null)
            return;
        if (mRootView != null) {
            ViewParent viewParent = mRootView.getParent();
            // Adding to the current parent again does nothing. Otherwise the view leaves its old
            // parent first, because Android lets a view have only one parent.
            if (viewParent != parent) {
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(mRootView);
                }
                if (clearParent) {
                    parent.removeAllViews();
                }
                parent.addView(mRootView, lp);
                LogUtil.d("ClawDollIPresenter","addParent--------->" + parent.getChildCount()+"\t this:"+this.getClass().getSimpleName());
            }
        }
    }

    public void removeParent() {
        ViewParent viewParent = mRootView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(mRootView);
        }
    }

    public View getRootView() {
        return mRootView;
    }

    public final <T extends View> T findViewById(int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }
}
