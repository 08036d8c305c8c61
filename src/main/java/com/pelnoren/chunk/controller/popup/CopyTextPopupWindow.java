/*
 * Shows a small bubble with a single copy button above a chat message anchor and passes the tap to
 * a CopyTextListener. Like the report variant, it holds the activity and anchor weakly and builds
 * the PopupWindow in the constructor when the activity's window and decor view exist; otherwise
 * show does nothing. Here the copy button itself takes focus after showing, and losing that focus
 * dismisses the bubble.
 */
package com.pelnoren.chunk.controller.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

import party.xlog.android.sdk.LogApi;

public class CopyTextPopupWindow extends OnBaseClickListener implements DialogHint.BizarreTypeDialog, PopupWindow.OnDismissListener {

    private CopyTextListener mListener;
    private final WeakReference<Activity> mActivity;
    private final WeakReference<View> mAnchor;
    private View mRootView;
    private PopupWindow mPopupWindow;
    private View mCopyButton;
    private final MemberChatMessage mText;

    public interface CopyTextListener {

        void onCopyTextClicked(MemberChatMessage text);

        void onDismiss();
    }

    public void setListener(CopyTextListener listener) {
        this.mListener = listener;
    }

    /**
     * Building the popup here means show only has to check that the activity and anchor are still
     * usable.
     */
    public CopyTextPopupWindow(Activity context, View anchor, MemberChatMessage text) {
        this.mActivity = new WeakReference<>(context);
        this.mAnchor = new WeakReference<>(anchor);
        this.mText = text;
        init(context, anchor);
    }

    private void init(Activity context, View anchor) {
        if (context == null || anchor == null) {
            return;
        }
        Window window = context.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (!(decorView instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) decorView;
        LayoutInflater layoutInflater = window.getLayoutInflater();
        mRootView = layoutInflater.inflate(R.layout.popup_copy_text_bubble, viewGroup, false);
        mCopyButton = mRootView.findViewById(R.id.copyTextPopup_btv_copy);
        // The button must be focusable so requestFocus after show succeeds; its focus loss is what
        // triggers dismissal.
        mCopyButton.setFocusable(true);
        mCopyButton.setFocusableInTouchMode(true);
        mCopyButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    dismiss();
                }
            }
        });
        mCopyButton.setOnClickListener(this);
        // 63 by 45 dip, the same sizes show uses to compute its offsets.
        mPopupWindow = new PopupWindow(mRootView, DipPxConversion.dip2px(63F), DipPxConversion.dip2px(45F));
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setFocusable(true);
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        View anchor = mAnchor.get();
        if (mPopupWindow == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // isDestroyed exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }
        if (anchor == null || !ViewCompat.isAttachedToWindow(anchor)) {
            return;
        }
        try {
            // Centers the bubble horizontally on the anchor and lifts it above it. Example: an
            // anchor 200 px wide and 40 px tall, with dip2px(63f) returning 126 and dip2px(45f)
            // returning 90, gives x = (int)(100 - 63 + 0.5) = 37 and y = -40 - 90 = -130. The
            // added 0.5 rounds the x offset to the nearest pixel.
            mPopupWindow.showAsDropDown(anchor, (int) (anchor.getWidth() / 2f - DipPxConversion.dip2px(63f) / 2f + 0.5f), -anchor.getHeight() - DipPxConversion.dip2px(45f));
            mCopyButton.requestFocus();
        } catch (Exception e) {
            LogApi.ins().report(e);
        }
    }

    @Override
    public void dismiss() {
        // The focus listener is removed before closing, so later focus changes on the button no
        // longer call dismiss.
        if (mCopyButton != null) {
            mCopyButton.setOnFocusChangeListener(null);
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

    /**
     * Every click is treated as copy, since the copy button is the only view given this click
     * listener; listener exceptions are reported so the dismiss still runs.
     */
    @Override
    public void onBaseClick(View viewGroup) {
        if (mListener != null) {
            try {
                mListener.onCopyTextClicked(mText);
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
        dismiss();
    }

    /**
     * Called by PopupWindow whenever it closes, whether through dismiss or a touch outside.
     */
    @Override
    public void onDismiss() {
        if (mListener != null) {
            try {
                mListener.onDismiss();
            } catch (Exception e) {
                LogApi.ins().report(e);
            }
        }
    }
}
