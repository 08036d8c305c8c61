/*
 * Shows the begin-sing animation in a PopupWindow that takes no focus or touches, at the top
 * centre of the activity, starts playback, and dismisses the popup when the animation ends on its
 * own. show plays the view and registers this object as its animator listener. A cancel sets a
 * flag so that the end callback the animator sends next is ignored once. Dismiss notifications
 * reach callers through a wrapper that passes the popup itself.
 */
package com.pelnoren.chunk.app.tools.hint.animation.sing;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter;
import com.pelnoren.chunk.app.utils.DipPxConversion;

import java.lang.ref.WeakReference;

public class BeginSingAnimationPopup extends LottieAnimatorListenerAdapter {
    private final WeakReference<Activity> mActivity;
    private final PopupWindow mPopWindow;
    private final BeginSingAnimationView mAnimationView;
    private final int mWidth;
    private final int mTranslationY;

    public BeginSingAnimationPopup(Activity activity, BeginSingAnimationEntity entity, boolean isFullScreen) {
        this.mActivity = new WeakReference<>(activity);
        int entityWidth = entity == null ? 1 : entity.getWidth();
        mWidth = DeviceConfig.displayWidthPixels();
        float scale = 1.0f * mWidth / entityWidth;
        int entityHeight = entity == null ? 1 : entity.getHeight();
        // The height adds 60 to the entity height plus 10% headroom before scaling. Example:
        // screen 1080 and entity 540x300 give scale 2.0 and height (int)(2.0*(360*1.1)+0.5) = 792.
        // A null entity makes the height equal to the screen width.
        int mHeight = (int) (scale * (entity == null ? 1 : (entityHeight + 60) * 1.1f) + 0.5f);
        if (isFullScreen) {
            mTranslationY = DipPxConversion.dip2px(activity, 70f);
        } else {
            mTranslationY = DipPxConversion.dip2px(activity, 32f);
        }
        mAnimationView = new BeginSingAnimationView(activity);
        mAnimationView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAnimationView.prepareAnimation(entity);
        mPopWindow = new PopupWindow(mAnimationView, mWidth, mHeight);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setFocusable(false);
        mPopWindow.setTouchable(false);
        // With clipping turned off in full screen, the popup may extend past the screen edges.
        mPopWindow.setClippingEnabled(!isFullScreen);
    }

    public void loop() {
        if (mAnimationView != null) {
            mAnimationView.loop(true);
        }
    }

    public interface OnDismissListener {
        void onDismiss(BeginSingAnimationPopup self);
    }

    private OnDismissListener mDismissListener;

    /**
     * Set by a cancel so that the following onAnimationEnd does not dismiss the popup. It is
     * cleared the first time it is consumed.
     */
    private boolean hasCancelEnd = false;

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        hasCancelEnd = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled animation leaves the popup open; only an end that was not preceded by a
        // cancel dismisses it.
        if (hasCancelEnd) {
            hasCancelEnd = false;
            return;
        }
        dismiss();
    }

    public void setAlpha(float alpha) {
        View contentView = mPopWindow.getContentView();
        if (contentView != null) {
            contentView.setAlpha(alpha);
        }
    }

    /**
     * translationY is the pixel offset down from the top edge. If the popup is already showing,
     * the method returns true without moving it.
     */
    public boolean show(int translationY) {
        if (mPopWindow.isShowing()) {
            return true;
        }
        Activity activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            try {
                Window window = activity.getWindow();
                mPopWindow.showAtLocation(window.getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, translationY);
                // Playback starts only after the popup is shown. If showAtLocation throws
                // BadTokenException, nothing plays, but the listener is still registered and false
                // is returned.
                mAnimationView.playAnimation();
                mAnimationView.addAnimationListener(this);
            } catch (WindowManager.BadTokenException e) {
                if (mAnimationView != null) {
                    mAnimationView.addAnimationListener(this);
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean show() {
        return show(mTranslationY);
    }

    public void dismiss() {
        if (mPopWindow.isShowing()) {
            // The listener is removed before dismissing, so later animation callbacks no longer
            // reach this popup. Nothing happens when the popup is not showing.
            mAnimationView.removeAnimationListener(this);
            try {
                mPopWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    public BeginSingAnimationPopup setOnDismissListener(OnDismissListener onDismissListener) {
        this.mDismissListener = onDismissListener;
        // Each call replaces the PopupWindow's listener with a wrapper. The wrapper reads
        // mDismissListener when the popup is dismissed and passes this popup to it.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(BeginSingAnimationPopup.this);
                }
            }
        });
        return this;
    }
}
