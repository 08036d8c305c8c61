/*
 * Shows a fading hint bubble centred above an anchor view. The bubble is kept inside the window's
 * right edge, and its corner mark keeps pointing at the anchor. The constructor inflates, measures
 * and sizes the window to the content. show() places the bubble in window coordinates against the
 * decor view and runs a fade-in that happens once. dismiss(true) fades the bubble out and then
 * calls dismiss(false) to close the window.
 */
package com.pelnoren.chunk.controller.popup.mood.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class MoodRecordAutoSupplementPopup {

    private final WeakReference<Activity> mActivityReference;
    private final WeakReference<View> mAnchorReference;

    private final LinearLayout mView;
    private final TextView mTextView;
    private final View mCornerMarkView;
    private final PopupWindow mPopWindow;
    /**
     * Negative, so the bubble's bottom sits this far above the anchor's top edge.
     */
    private final int offsetY = -DipPxConversion.dip2px(5);

    private ObjectAnimator mFadeInAnimator;

    private ObjectAnimator mFadeOutAnimator;

    public MoodRecordAutoSupplementPopup(Activity activity, View anchor) {
        mActivityReference = new WeakReference<>(activity);
        mAnchorReference = new WeakReference<>(anchor);

        LayoutInflater inflater = activity.getLayoutInflater();
        mView = (LinearLayout) inflater.inflate(R.layout.part_mood_record_auto_supplement_popup, null, false);
        mTextView = (TextView) mView.findViewById(R.id.popup_tv_content);
        mCornerMarkView = mView.findViewById(R.id.popup_v_cornerMark);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(measureSpec, measureSpec);

        // The window is sized exactly to the measured content, so the offsets in show() map
        // directly to the bubble's edges.
        mPopWindow = new PopupWindow(mView, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setFocusable(false);
        mPopWindow.setTouchable(false);
        // Disabled clipping lets the window extend past the screen bounds.
        mPopWindow.setClippingEnabled(false);

        // Fades from the view's alpha at construction time to fully opaque.
        mFadeInAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.getAlpha(), 1.0F);
        mFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // Clearing the field makes the fade-in run only on the first show; later shows
                // skip it.
                if (animation == mFadeInAnimator) {
                    mFadeInAnimator = null;
                }
            }
        });
        mFadeInAnimator.setDuration(500);
    }


    public boolean show() {
        // Already visible counts as success, so repeated calls do nothing further.
        if (mPopWindow.isShowing()) {
            return true;
        }

        View anchor = mAnchorReference.get();
        Activity activity = mActivityReference.get();
        // Returns false if either weak reference is cleared, the anchor is detached, or the
        // activity is finishing or destroyed.
        if (anchor == null || !anchor.isAttachedToWindow()
                || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            return false;
        }

        try {
            int viewWidth = mView.getMeasuredWidth();
            int windowWidth = decorView.getWidth();

            //计算出WINDOW位置
            int[] windowLoc = new int[2];
            anchor.getLocationInWindow(windowLoc);

            // Centres the bubble on the anchor and rounds by adding 0.5 before truncating. For
            // example, anchor x 100, anchor width 60 and bubble width 200 give 100 - 70 + 0.5 =
            // 30.5, so 30.
            int offsetX = (int) (windowLoc[0] + ((float) (anchor.getWidth() - viewWidth)) / 2 + 0.5f);
            int endX = offsetX + viewWidth;
            // Only overflow past the right edge is handled. The bubble shifts left by the
            // overflow, and the corner mark shifts right by the same amount so it stays over the
            // anchor. For example, x 930, width 200 and window 1080 give overflow 50, x 880 and
            // mark +50.
            if (endX > windowWidth) {
                int offsetTempX = endX - windowWidth;
                offsetX -= offsetTempX;
                mCornerMarkView.setTranslationX(offsetTempX);
            }

            // START|TOP makes the offsets window coordinates. Subtracting the height and adding
            // offsetY ends the bubble 5dp above the anchor.
            mPopWindow.showAtLocation(decorView, Gravity.START | Gravity.TOP, offsetX, windowLoc[1] - mView.getMeasuredHeight() + offsetY);
            if (mFadeInAnimator != null) {
                mFadeInAnimator.start();
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from positioning or showing is reported as failure.
            return false;
        }

        return true;
    }


    public void dismiss(boolean anim) {
        if (anim) {
            // A new animator is built on each call and fades from the current alpha to
            // transparent.
            mFadeOutAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.getAlpha(), 0.0F);
            mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    // Only the latest fade-out closes the window. An earlier one, replaced by a
                    // second dismiss(true), finishes without dismissing.
                    if (animation == mFadeOutAnimator) {
                        mFadeOutAnimator = null;
                        dismiss(false);
                    }
                }
            });
            mFadeOutAnimator.setDuration(500);
            mFadeOutAnimator.start();
        } else {
            try {
                // A no-op when hidden; any exception from closing is ignored.
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }
}
