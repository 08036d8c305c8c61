/*
 * Shows a full-width bubble below an anchor view whose text, when tapped, calls the
 * OpenVipListener's onOpenVipClicked. The constructor builds the PopupWindow once through init;
 * show, dismiss, isShowing and provideActivity then serve the DialogHint.BizarreTypeDialog
 * contract. The bubble closes when its text is tapped, when that text loses focus, or on a
 * five-second timer. Every close reaches the listener's onDismiss, because this class is the
 * PopupWindow's dismiss listener. Exceptions thrown by the listener or while showing are reported
 * to LogApi instead of propagating.
 */
package com.pelnoren.chunk.controller.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

import party.xlog.android.sdk.LogApi;

public class HalfSongOpenVipPopupWindow extends OnBaseClickListener implements DialogHint.BizarreTypeDialog, PopupWindow.OnDismissListener {

    /**
     * Held weakly so the bubble does not keep the activity or anchor alive; show does nothing once
     * either is gone.
     */
    private final WeakReference<Activity> mActivity;
    private final WeakReference<View> mAnchor;
    private PopupWindow mPopupWindow;
    private View mRootView;
    private View mTvHalfSongOpenVip;
    private View mIvHalfSongOpenVipTag;


    public HalfSongOpenVipPopupWindow(Activity activity, View anchor) {
        mActivity = new WeakReference<>(activity);
        mAnchor = new WeakReference<>(anchor);
        init(activity, anchor);
    }

    private OpenVipListener mListener;

    public void setListener(OpenVipListener listener) {
        this.mListener = listener;
    }

    private void init(Activity activity, View anchor) {
        if (activity != null && anchor != null) {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            View contentView = window.getDecorView();
            if (contentView instanceof ViewGroup) {
                // Inflated against the decor view without attaching, so the layout's root params
                // resolve for that parent.
                mRootView = window.getLayoutInflater().inflate(R.layout.popup_half_song_open_vip_bubble, (ViewGroup) contentView, false);
                mTvHalfSongOpenVip = mRootView.findViewById(R.id.mTvHalfSongOpenVip);
                mIvHalfSongOpenVipTag = mRootView.findViewById(R.id.mIvHalfSongOpenVipTag);
                mTvHalfSongOpenVip.setFocusable(true);
                mTvHalfSongOpenVip.setFocusableInTouchMode(true);
                // Losing focus dismisses the bubble; show requests focus on this view after
                // displaying so that this rule applies.
                mTvHalfSongOpenVip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            dismiss();
                        }
                    }
                });
                mTvHalfSongOpenVip.setOnClickListener(this);
                mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.setOnDismissListener(this);
                mPopupWindow.setFocusable(true);
                mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            }
        }

        //延迟自动消失
        mTvHalfSongOpenVip.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The five-second timer starts at construction, not at show, and only dismisses if
                // the popup is still showing when it fires.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 5000);
    }


    @Override
    public void show() {
        final Activity activity = mActivity.get();
        final View anchor = mAnchor.get();
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (mPopupWindow == null || activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        if (anchor != null && ViewCompat.isAttachedToWindow(anchor)) {
            try {
                int loc[] = CommonUtils.getLocationInWindow(anchor);
                int width = DipPxConversion.dip2px(20);
                // Example: at density 2, 20dp is 40px, so an anchor location value of 100 gives
                // the tag a translationX of 140.
                int translationX = loc[0] + width;
                mIvHalfSongOpenVipTag.setTranslationX(translationX);
                mPopupWindow.showAsDropDown(anchor, 0, 0);
                // Requested only after showing, so the focus listener can dismiss the bubble on a
                // later focus loss.
                mTvHalfSongOpenVip.requestFocus();
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
    }

    @Override
    public void dismiss() {
        if (mTvHalfSongOpenVip != null) {
            // Cleared first so the focus loss caused by dismissing does not call dismiss again; it
            // is never reattached, so after this, losing focus no longer dismisses the bubble.
            mTvHalfSongOpenVip.setOnFocusChangeListener(null);
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    @Override
    public void onBaseClick(View view) {
        if (mListener != null) {
            try {
                mListener.onOpenVipClicked();
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
        // Dismisses whether or not the listener threw.
        dismiss();
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal of the PopupWindow, including the timer, focus loss and outside
        // touches.
        if (mListener != null) {
            try {
                mListener.onDismiss();
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
    }

    public interface OpenVipListener {
        void onOpenVipClicked();

        void onDismiss();
    }
}
