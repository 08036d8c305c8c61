/*
 * Shows an immersive hint that plays a locally built Lottie animation with the given text, and
 * passes clicks on the animation view to a listener. show builds a holder and displays it through
 * ImmersiveHint with PromoRedPacketInterpolator for a fixed duration. onCreateView inflates the
 * layout only the first time and reuses it afterwards. hasDestroy is cleared on each creation and
 * set in onDestroyView, so an animation build that finishes after the view is gone is not played.
 */
package com.pelnoren.chunk.controller.activity.room.view.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.yacht.BecomeYachtAnimationView;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.interpolator.PromoRedPacketInterpolator;
import com.pelnoren.party.R;

/**
 *          成为游艇-沉浸式提示布局
 */
public final class BecomeYachtImmersiveHintHolder implements ImmersiveHint.ImmersiveHintLayoutHolder {

    /**
     * Assigned only on the first onCreateView and reused on later ones.
     */
    private BecomeYachtAnimationView becomeYachtImmersiveHintHolder_byav_anim;

    private final int mAnimationId;
    private final CharSequence mContent;
    private final BecomeYachtImmersiveHintListener mListener;

    private View mRoot;

    /* 界面是否已经关闭 */
    private boolean hasDestroy;

    /**
     * Private, so instances come only from show.
     */
    private BecomeYachtImmersiveHintHolder(int animationId, CharSequence content, BecomeYachtImmersiveHintListener listener) {
        mAnimationId = animationId;
        mContent = content;
        mListener = listener;
    }

    public static void show(Activity context, int animationId, CharSequence content, BecomeYachtImmersiveHintListener listener) {
        BecomeYachtImmersiveHintHolder holder = new BecomeYachtImmersiveHintHolder(animationId, content, listener);
        // 5 × 1625 = 8125, passed straight to show as the display duration.
        long duration = 5 * 1625L;
        ImmersiveHint.make(ImmersiveConfig.Type.CustomNone, context, holder)
                .redefineInterpolator(new PromoRedPacketInterpolator())
                .redefineReplaceCurrent(false)
                .show(duration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (mRoot == null) {
            View root = inflater.inflate(R.layout.part_become_yacht_immersive_hint, container, false);

            becomeYachtImmersiveHintHolder_byav_anim = root.findViewById(R.id.becomeYachtImmersiveHintHolder_byav_anim);

            becomeYachtImmersiveHintHolder_byav_anim.setOnClickListener(mClickListener);

            mRoot = root;
        }else {
            // A reused root may still sit in its old container, and a view with a parent cannot be
            // added to another one, so it is detached first.
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }

        // Reset here so that a reused holder can play its animation again after an earlier
        // onDestroyView.
        hasDestroy = false;
        LottieAnimationManager.ins().generateLocalAnimation(mAnimationId, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {

            @Override
            public void onBuildFinished(AbsLottieAnimationEntity animation) {
                // A null result, or one that arrives after onDestroyView, is ignored.
                if (!hasDestroy && animation != null) {
                    becomeYachtImmersiveHintHolder_byav_anim.prepareAndPlayAnimation(animation, mContent);
                }
            }
        });

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        hasDestroy = true;
    }

    @Override
    public boolean isTouchInUpglideArea(View v, MotionEvent event) {
        // Every touch counts as inside the upglide area.
        return true;
    }

    @Override
    public void onIntercepted() {}

    @Override
    public int provideBackgroundRes() {
        // Supplies 0 instead of a real drawable id.
        return 0;
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // With no listener, clicks are ignored.
            if (mListener != null) {
                mListener.onClicked();
            }
        }
    };

    public interface BecomeYachtImmersiveHintListener {
        void onClicked();
    }
}
