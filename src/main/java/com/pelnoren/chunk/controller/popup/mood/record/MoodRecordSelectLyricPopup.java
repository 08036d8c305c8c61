/*
 * Shows a bubble over an anchor whose corner mark is moved to point at a horizontal position in a
 * lyric line. Unlike a touch-through tip, this bubble is focusable and touchable. Every dismissal,
 * from dismiss() or from the window itself, is reported to an optional DismissListener. The
 * constructor inflates, measures and sizes the window. show() checks the weak references, places
 * the corner mark, shows the window and runs the fade-in on the first show only.
 */
package com.pelnoren.chunk.controller.popup.mood.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class MoodRecordSelectLyricPopup {

    private final WeakReference<Activity> mActivityReference;
    private final WeakReference<View> mAnchorReference;

    private final LinearLayout mView;
    private final TextView mTextView;
    private final View mCornerMarkView;
    private final PopupWindow mPopWindow;
    private final int offsetY = DipPxConversion.dip2px(5);

    /**
     * Copies offsetY, so it must be declared after it.
     */
    private final int offsetX = offsetY;
    /**
     * Horizontal position, in px from the anchor's left edge, that the corner mark should point
     * at.
     */
    private final float lyricLeftOffset;

    private ObjectAnimator mFadeInAnimator;

    public MoodRecordSelectLyricPopup(Activity activity, View anchor, float lyricLeftOffset, DismissListener dismissListener) {
        this.lyricLeftOffset = lyricLeftOffset;
        mActivityReference = new WeakReference<>(activity);
        mAnchorReference = new WeakReference<>(anchor);

        LayoutInflater inflater = activity.getLayoutInflater();
        mView = (LinearLayout) inflater.inflate(R.layout.part_mood_record_select_lyric_popup, null, false);
        mTextView = (TextView) mView.findViewById(R.id.popup_tv_content);
        mCornerMarkView = mView.findViewById(R.id.popup_v_cornerMark);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(measureSpec, measureSpec);

        mPopWindow = new PopupWindow(mView, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable and touchable, so the bubble receives touches and key focus instead of passing
        // them through.
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setClippingEnabled(false);
        // This fires on every dismissal of the window, including those made by dismiss(); the
        // callback receives this popup.
        mPopWindow.setOnDismissListener(() -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        });

        mFadeInAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.getAlpha(), 1.0F);
        mFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if (animation == mFadeInAnimator) {
                    // The fade-in is dropped after its first run.
                    mFadeInAnimator = null;
                }
            }
        });
        mFadeInAnimator.setDuration(500);
    }


    public boolean show() {
        if (mPopWindow.isShowing()) {
            return true;
        }

        View anchor = mAnchorReference.get();
        Activity activity = mActivityReference.get();
        // Fails without showing when either reference is cleared, the anchor is detached or the
        // activity is ending.
        if (anchor == null || !anchor.isAttachedToWindow()
                || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        try {
            // The measured width is valid because the constructor measured the whole tree. If the
            // mark is laid out at the bubble's left edge, its centre lands lyricLeftOffset px from
            // the anchor's left. For example, 120 - 10 - 20 / 2 = 100.
            mCornerMarkView.setTranslationX(lyricLeftOffset - offsetX - mCornerMarkView.getMeasuredWidth() / 2.0f);
            // The bubble starts 5dp right of the anchor's left edge, and its bottom ends 5dp below
            // the anchor's top.
            mPopWindow.showAsDropDown(anchor, offsetX, -anchor.getHeight() - mView.getMeasuredHeight() + offsetY);
            if (mFadeInAnimator != null) {
                mFadeInAnimator.start();
            }
        } catch (RuntimeException e) {
            return false;
        }

        return true;
    }


    /**
     * There is no fade-out here; the window closes at once, which also triggers the dismiss
     * listener.
     */
    public void dismiss() {
        try {
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    public interface DismissListener {
        void onDismiss(MoodRecordSelectLyricPopup popup);
    }
}
