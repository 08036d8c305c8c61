/*
 * Shows a car decoration Lottie animation in a PopupWindow that takes no focus or touches,
 * anchored to the bottom centre of an activity's decor view, and dismisses it when the animation
 * ends. The constructor sizes the popup to the screen width, scales the entity height to match,
 * prepares the view and registers this object as its animation listener. show picks the vertical
 * offset by room type. onAnimationEnd unregisters the listener and closes the popup.
 */
package com.pelnoren.chunk.app.tools.hint.animation.decoration;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter;
import com.pelnoren.chunk.app.utils.DipPxConversion;

import java.lang.ref.WeakReference;

public class CarDecorationAnimPopup extends EffectAnimationListenerAdapter {
    /**
     * Held weakly so that a queued popup does not keep a finished activity reachable; show returns
     * false once the reference is cleared.
     */
    private final WeakReference<Activity> mActivity;
    private final PopupWindow mPopWindow;
    private final CarDecorationAnimationView mAnimationView;
    private final int mWidth;
    private int mTranslationY;
    private final boolean isNormalRoom;

    public CarDecorationAnimPopup(Activity activity, CarDecorationAnimationEntity entity,boolean isNormalRoom) {
        this.mActivity = new WeakReference<>(activity);
        this.isNormalRoom = isNormalRoom;
        // A null entity falls back to a 1x1 size so the scale is always computed. Example: screen
        // 1080 and entity 540x300 give scale 2.0 and height (int)(2.0*300*1.2+0.5) = 720, which
        // adds 20% headroom.
        int entityWidth = entity == null ? 1 : entity.getWidth();
        mWidth = DeviceConfig.displayWidthPixels();
        float scale = 1.0f * mWidth / entityWidth;
        int entityHeight = entity == null ? 1 : entity.getHeight();
        int mHeight = (int) (scale * entityHeight * 1.2f + 0.5f);
        mAnimationView = new CarDecorationAnimationView(activity);
        mAnimationView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAnimationView.prepareAnimation(entity);
        mAnimationView.addAnimationListener(this);

        mPopWindow = new PopupWindow(mAnimationView, mWidth, mHeight);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setFocusable(false);
        mPopWindow.setTouchable(false);
        mPopWindow.setClippingEnabled(true);
    }

    @Override
    public void onAnimationEnd() {
        // Removes the listener before dismissing, so the view stops calling back into this popup
        // once it has closed.
        mAnimationView.removeAnimationListener(this);
        dismiss();
    }

    public void setAlpha(float alpha){
        View contentView = mPopWindow.getContentView();
        if(contentView != null){
            contentView.setAlpha(alpha);
        }
    }

    public boolean show() {
        // If the popup is already showing, this counts as success and the popup is not moved.
        if(mPopWindow.isShowing()){
            return true;
        }
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            Window window = activity.getWindow();
            if (window == null) {
                return false;
            }
            View decorView = window.getDecorView();
            if (decorView == null) {
                return false;
            }
            if(isNormalRoom){
                // In a normal room the offset from the bottom is a fixed fraction of the space
                // between the decor height and the popup height; e.g. decor 2000 and popup 720
                // give (int)(1280*0.3427705) = 438.
                mTranslationY = (int)((decorView.getHeight()-mPopWindow.getHeight())*1.0f*0.3427705f);
            }else{
                mTranslationY = DipPxConversion.dip2px(activity,144.5f);
            }
            mPopWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mTranslationY);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    public void dismiss() {
        if(isShowing()){
            // Exceptions raised while dismissing are swallowed, so callers such as onAnimationEnd
            // never see them.
            try {
                mPopWindow.dismiss();
            } catch (Exception e) {}
        }
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    public CarDecorationAnimPopup setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mPopWindow.setOnDismissListener(onDismissListener);
        return this;
    }
}
