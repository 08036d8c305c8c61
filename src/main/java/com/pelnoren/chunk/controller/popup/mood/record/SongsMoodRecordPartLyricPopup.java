/*
 * Shows a text popup at its natural size, centred horizontally just above an anchor view, fading
 * in on show and optionally fading out before it is dismissed. The anchor is held through a
 * WeakReference and checked on every show(). The fade-in animator is built once in the
 * constructor, while each animated dismiss builds a new fade-out animator. Both animate the alpha
 * of the same inflated view.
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

public class SongsMoodRecordPartLyricPopup {

    /**
     * Negative, so it lifts the popup 5 dp further above the anchor.
     */
    private final int offsetY = -dip2px(5);
    private final WeakReference<View> mAnchorReference;
    private final PopupWindow mPopWindow;
    private final TextView mView;
    private ObjectAnimator mFadeInAnimator;
    private ObjectAnimator mFadeOutAnimator;

    public SongsMoodRecordPartLyricPopup(LayoutInflater layoutInflater, View anchorView) {
        mAnchorReference = new WeakReference<>(anchorView);
        mView = (TextView) layoutInflater.inflate(R.layout.part_mood_record_part_lyric_popup, null, false);
        // Unspecified specs measure the view at its content size, which then becomes the window
        // size.
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mPopWindow = new PopupWindow(mView, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setFocusable(false);
        // Not touchable and not focusable, so the popup receives no input.
        mPopWindow.setTouchable(false);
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
            // The drop-down origin is the anchor's bottom-left. Centring gives x = (anchor width −
            // popup width) / 2, and y = −anchor height − popup height − 5 dp puts the popup's
            // bottom 5 dp above the anchor's top. For example, a 200 × 60 anchor, a 120 × 40 popup
            // and 15 px give x = 40 and y = −115.
            mPopWindow.showAsDropDown(anchorView, (int) ((anchorView.getWidth() - mView.getMeasuredWidth()) / 2.0F + 0.5F), -anchorView.getHeight() - mView.getMeasuredHeight() + offsetY);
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
