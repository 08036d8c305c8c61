/*
 * Lets a fragment's title bar and content view draw under the status bar. On API 19 and above it
 * turns off system window fitting and adds the status bar height to a fixed title height and to
 * top padding; below API 19 it leaves that fitting to the system. The height comes from
 * getStatusBarHeight, which measures once and keeps the value in a static field of
 * BaseMVPFrameActivity.
 */
package com.pelnoren.chunk.app.base.mvp;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;

public class BaseMVPFrameFragment extends BaseFragment {

    /**
     * Only a fixed pixel height grows, so a 48px title with a 24px status bar becomes 72px.
     * WRAP_CONTENT and MATCH_PARENT are negative sentinels and must not be added to. Each call
     * adds the height again, so call this once per view.
     */
    protected final void supportTitleView(View vTitle, boolean independentPadding) {

        if (vTitle == null) return;

        if (Build.VERSION.SDK_INT >= 21) {
            ViewGroup.LayoutParams lp = vTitle.getLayoutParams();
            if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.height += getStatusBarHeight();//add StatusBar height
            }
            vTitle.setFitsSystemWindows(false);
            // The extra top padding moves the title's content below the status bar, inside the
            // taller area.
            if (independentPadding) {
                vTitle.setPadding(vTitle.getPaddingLeft(), vTitle.getPaddingTop() + getStatusBarHeight(), vTitle.getPaddingRight(), vTitle.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.LayoutParams lp = vTitle.getLayoutParams();
            if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.height += getStatusBarHeight();//add StatusBar height
            }
            vTitle.setFitsSystemWindows(false);
            if (independentPadding) {
                vTitle.setPadding(vTitle.getPaddingLeft(), vTitle.getPaddingTop() + getStatusBarHeight(), vTitle.getPaddingRight(), vTitle.getPaddingBottom());
            }
        } else {
            vTitle.setFitsSystemWindows(false);
        }
    }

    protected final void supportContentView(View content) {

        if (content == null) return;

        if (Build.VERSION.SDK_INT >= 21) {
            content.setFitsSystemWindows(false);
            // A ViewGroup only stops clipping to its padding, and its padding is left unchanged.
            // Any other view gets the status bar height as extra top padding.
            if (content instanceof ViewGroup) {
                ViewGroup vg = ((ViewGroup) content);
                vg.setClipToPadding(false);
            } else {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + getStatusBarHeight(), content.getPaddingRight(), content.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            content.setFitsSystemWindows(false);
            if (content instanceof ViewGroup) {
                ViewGroup vg = ((ViewGroup) content);
                vg.setClipToPadding(false);
            } else {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + getStatusBarHeight(), content.getPaddingRight(), content.getPaddingBottom());
            }
        } else {
            // Below API 19 the system insets the content instead.
            content.setFitsSystemWindows(true);
            if (content instanceof ViewGroup) {
                ViewGroup vg = ((ViewGroup) content);
                vg.setClipToPadding(true);
            }
        }
    }

    public final int getStatusBarHeight() {
        // -1 means the status bar height has not been measured yet
        if (BaseMVPFrameActivity.mStatusBarHeight == -1) {
            // The second check inside the lock stops two callers from both measuring the height.
            synchronized (BaseMVPFrameActivity.class) {
                if (BaseMVPFrameActivity.mStatusBarHeight == -1) {
                    BaseMVPFrameActivity.mStatusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity());
                }
            }
        }
        return BaseMVPFrameActivity.mStatusBarHeight;
    }
}
