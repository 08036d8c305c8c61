/*
 * Shows a small bubble above a chat message anchor with a copy button and, when allowed, a report
 * button, and forwards taps to a CopyTextAndReportListener. The activity and anchor are held
 * weakly, and init builds the PopupWindow once in the constructor. If the activity, its window or
 * its decor view is unavailable, no popup is built and show does nothing. The bubble dismisses
 * itself after any button tap or when its root view loses focus, and PopupWindow's dismiss
 * callback is passed on to the listener.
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

public class CopyTextAndReportPopupWindow extends OnBaseClickListener implements DialogHint.BizarreTypeDialog, PopupWindow.OnDismissListener {

    /**
     * 是否包含举报按钮
     */
    private final boolean canReport;
    private CopyTextAndReportListener mListener;
    /**
     * Held weakly so a popup object that outlives the screen does not keep the activity or the
     * anchor view in memory.
     */
    private final WeakReference<Activity> mActivity;
    private final WeakReference<View> mAnchor;
    private View mRootView;
    private PopupWindow mPopupWindow;
    private View mCopyButton;
    private View mReportButton;
    private final MemberChatMessage mText;


    public void setListener(CopyTextAndReportListener listener) {
        this.mListener = listener;
    }

    /**
     * The popup is built here rather than in show, so isShowing and dismiss already work right
     * after construction.
     */
    public CopyTextAndReportPopupWindow(Activity context, View anchor, MemberChatMessage text, boolean canReport) {
        this.mActivity = new WeakReference<>(context);
        this.mAnchor = new WeakReference<>(anchor);
        this.mText = text;
        this.canReport = canReport;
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
        mRootView = layoutInflater.inflate(R.layout.popup_copy_text_report_bubble, viewGroup, false);
        // A focusable root can take focus after show, and when focus moves away the bubble
        // dismisses itself.
        mRootView.setFocusable(true);
        mRootView.setFocusableInTouchMode(true);
        mRootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    dismiss();
                }
            }
        });

        mCopyButton = mRootView.findViewById(R.id.copyTextPopup_btv_copy);
        mCopyButton.setOnClickListener(this);

        //举报
        mReportButton = mRootView.findViewById(R.id.reportPopup_btv);
        // Without the report option the report button is hidden and gets no click listener, so
        // onBaseClick only ever sees the copy id.
        if (canReport) {
            mReportButton.setVisibility(View.VISIBLE);
            mReportButton.setOnClickListener(this);
        } else {
            mReportButton.setVisibility(View.GONE);
        }

        // Width follows the number of visible buttons: 173 dip with report, 63 dip for copy alone;
        // the height is 45 dip in both cases.
        float width;
        if (canReport) {
            width = 173F;
        } else {
            width = 63F;
        }
        mPopupWindow = new PopupWindow(mRootView, DipPxConversion.dip2px(width), DipPxConversion.dip2px(45F));
        // Transparent so only the bubble layout is drawn.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(this);
        // A focusable popup can take input focus, which the root's focus-loss dismissal relies on.
        mPopupWindow.setFocusable(true);
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        View anchor = mAnchor.get();
        if (mPopupWindow == null) {
            return;
        }
        // Skips showing on a finishing or destroyed activity, where adding a window would fail;
        // isDestroyed exists only from API 17, hence the version check.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }
        if (anchor == null || !ViewCompat.isAttachedToWindow(anchor)) {
            return;
        }
        try {
            // showAsDropDown places the popup below the anchor by default; a y offset of minus the
            // anchor height minus 45 dip lifts it to sit just above the anchor. Example: an anchor
            // 40 px tall with dip2px(45f) returning 90 gives an offset of -130. Exceptions from
            // showing are reported instead of crashing.
            mPopupWindow.showAsDropDown(anchor, (int) (anchor.getWidth() / 2f - DipPxConversion.dip2px(63f) / 2f + 0.5f), -anchor.getHeight() - DipPxConversion.dip2px(45f));
            mRootView.requestFocus();
        } catch (Exception e) {
            LogApi.ins().report(e);
        }
    }

    @Override
    public void dismiss() {
        if (mCopyButton != null) {
            mCopyButton.setOnFocusChangeListener(null);
        }
        if (mReportButton != null) {
            mReportButton.setOnFocusChangeListener(null);
        }
        // Dismisses only a popup that is showing, so repeated calls, such as focus loss after a
        // tap, do nothing more.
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
     * Listener exceptions are reported so the bubble is still dismissed; every tap ends in
     * dismissal, even with no listener set.
     */
    @Override
    public void onBaseClick(View viewGroup) {
        if (mListener != null) {
            try {
                int id = viewGroup.getId();

                if (id == R.id.copyTextPopup_btv_copy) {
                    mListener.onCopyTextClicked(mText);
                } else if (id == R.id.reportPopup_btv) {
                    mListener.onComplainClicked(mText);
                }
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

    public interface CopyTextAndReportListener {

        void onCopyTextClicked(MemberChatMessage text);

        void onDismiss();

        void onComplainClicked(MemberChatMessage text);
    }

}
