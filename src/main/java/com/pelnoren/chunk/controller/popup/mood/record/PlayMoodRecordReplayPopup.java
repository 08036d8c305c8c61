/*
 * Shows a fixed 158 × 46 dp text popup hanging below an anchor view, fading in on show and
 * optionally fading out before it is dismissed. The anchor is held through a WeakReference and
 * checked on every show(). The fade-in animator is built once in the constructor, while each
 * animated dismiss builds a new fade-out animator. Both animate the alpha of the same inflated
 * view.
 */
package com.pelnoren.chunk.controller.popup.mood.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

import static com.pelnoren.chunk.app.utils.DipPxConversion.dip2px;

public class PlayMoodRecordReplayPopup {

    private final int offsetX = dip2px(21);
    private final WeakReference<View> mAnchorReference;
    private final PopupWindow mPopWindow;
    private final TextView mView;
    private ObjectAnimator mFadeInAnimator;
    private ObjectAnimator mFadeOutAnimator;

    public PlayMoodRecordReplayPopup(LayoutInflater layoutInflater, View anchorView) {
        mAnchorReference = new WeakReference<>(anchorView);
        mView = (TextView) layoutInflater.inflate(R.layout.part_mood_record_replay_popup, null, false);
        // Exact measure specs give the popup window a fixed pixel size taken from the measured
        // view.
        mView.measure(View.MeasureSpec.makeMeasureSpec(dip2px(158), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dip2px(46), View.MeasureSpec.EXACTLY));
        mPopWindow = new PopupWindow(mView, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setFocusable(false);
        mPopWindow.setOutsideTouchable(false);
        // Not touchable and not focusable, so the popup receives no input.
        mPopWindow.setTouchable(false);
        // Clipping is off so the shifted popup may extend past the screen edge.
        mPopWindow.setClippingEnabled(false);
        // Fades over 500 ms from the alpha the view has at construction up to fully opaque.
        mFadeInAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.getAlpha(), 1.0F);
        mFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeAllListeners();
                if (animator == mFadeInAnimator) {
                    // Cleared after its first run ends, so later show() calls skip the fade.
                    mFadeInAnimator = null;
                }
            }
        });
        mFadeInAnimator.setDuration(500L);
    }

    public boolean show() {
        if (mPopWindow.isShowing()) {
            return true;
        }
        View anchorView = mAnchorReference.get();
        // 判断anchorView是否已经被释放，是否已经被移出窗口
        if (anchorView == null || !anchorView.isAttachedToWindow()) {
            return false;
        }
        try {
            // The x offset is half the anchor width minus the popup width plus 21 dp, which puts
            // the popup's right edge 21 dp right of the anchor's centre. For example, a 100 px
            // anchor, a 474 px popup and 63 px give -360.5, and the cast truncates that to -360.
            mPopWindow.showAsDropDown(anchorView, (int) (anchorView.getWidth() / 2.0F - mView.getMeasuredWidth() + offsetX + 0.5F), 0);
            if (mFadeInAnimator != null) {
                mFadeInAnimator.start();
            }
            return true;
        } catch (RuntimeException e) {

        }
        return false;
    }

    public void dismiss(boolean withAnim) {
        if (withAnim) {
            // Each animated dismiss replaces the field, so only the latest fade-out passes the
            // equality check and closes the popup.
            mFadeOutAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.getAlpha(), 0F);
            mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    animator.removeAllListeners();
                    if (animator == mFadeOutAnimator) {
                        mFadeOutAnimator = null;
                        dismiss(false);
                    }
                }
            });
            mFadeOutAnimator.setDuration(500L);
            mFadeOutAnimator.start();
        } else {
            // Immediate path. It skips a popup that is not showing and swallows any exception from
            // dismiss().
            try {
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
