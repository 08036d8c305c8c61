/*
 * Shows a fading text tip centred above an anchor view. The constructor inflates a TextView with
 * the given string resource, measures it and sizes the window to it. show() positions the tip with
 * showAsDropDown and runs a fade-in that happens once. dismiss(true) fades the tip out and then
 * closes it through dismiss(false). Before showing, only the anchor is checked, through a weak
 * reference; no activity is consulted.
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

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class MoodRecordLowVolumePopup {

    /**
     * Weak, so the popup does not keep the anchor's view tree alive.
     */
    private final WeakReference<View> mAnchorReference;

    private final TextView mView;
    private final PopupWindow mPopWindow;
    /**
     * Negative, so the tip's bottom ends this far above the anchor's top.
     */
    private final int offsetY = -DipPxConversion.dip2px(5);

    private ObjectAnimator mFadeInAnimator;
    private ObjectAnimator mFadeOutAnimator;

    public MoodRecordLowVolumePopup(LayoutInflater inflater, int textRes, View anchor) {
        mAnchorReference = new WeakReference<>(anchor);

        mView = (TextView) inflater.inflate(R.layout.part_mood_record_low_volume_popup, null, false);
        mView.setText(textRes);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The text must be set before measuring, since the window takes the measured size as its
        // fixed size.
        mView.measure(measureSpec, measureSpec);

        mPopWindow = new PopupWindow(mView, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setFocusable(false);
        mPopWindow.setTouchable(false);
        // With clipping disabled, the tip may extend past the screen edges.
        mPopWindow.setClippingEnabled(false);

        mFadeInAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.getAlpha(), 1.0F);
        mFadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // Nulling the field ends the fade-in after the first show; later shows appear
                // without it.
                if (animation == mFadeInAnimator) {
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
        // A collected or detached anchor cannot host the dropdown, so the call reports false.
        if (anchor == null || !anchor.isAttachedToWindow()) {
            return false;
        }

        try {
            // x centres the tip on the anchor: anchor width 100 and tip width 160 give -30 + 0.5 =
            // -29.5, truncated to -29. y moves up by the anchor height and the tip height from the
            // anchor's bottom, then 5dp more.
            mPopWindow.showAsDropDown(anchor, (int) (((float) (anchor.getWidth() - mView.getMeasuredWidth())) / 2 + 0.5f), -anchor.getHeight() - mView.getMeasuredHeight() + offsetY);
            if (mFadeInAnimator != null) {
                mFadeInAnimator.start();
            }
        } catch (RuntimeException e) {
            return false;
        }

        return true;
    }

    public void dismiss(boolean anim) {
        if (anim) {
            // Fades from the current alpha to 0. The window closes only when the fade ends.
            mFadeOutAnimator = ObjectAnimator.ofFloat(mView, "alpha", mView.getAlpha(), 0.0F);
            mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    // The identity check lets only the most recent fade-out call dismiss(false).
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
                // Closing a hidden window is skipped; any exception from dismiss is ignored.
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
