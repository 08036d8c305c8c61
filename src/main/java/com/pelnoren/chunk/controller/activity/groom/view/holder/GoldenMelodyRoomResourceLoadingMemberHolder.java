/*
 * Builds one member card from an inflated layout and shows a user's avatar, nickname, gender icon
 * and a progress bar, or an empty slot when the user is null. Progress changes are animated over
 * one second by a ValueAnimator that moves both progress and max from the bar's current values
 * toward mTargetProgress and mTargetMax. While an animation runs, later update calls only replace
 * those targets, so the running animation bends toward the newest values and ends on them instead
 * of starting a second animator. Detaching the root from its window ends the animation, which sets
 * the bar to the latest targets. The root is inflated without being attached, so callers add
 * getRoot() to a parent themselves.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.PercentProgressBar;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class GoldenMelodyRoomResourceLoadingMemberHolder {

    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(new CircleBitmapDisplayer())
            .build();
    /**
     * Drawable URI loaded with the same circle-crop options when the slot has no user, so the
     * empty slot looks like a round avatar.
     */
    private final String mIdleSpaceAvatar = "drawable://2131235357";
    private final View.OnAttachStateChangeListener mAttachListener;
    /**
     * 根布局
     */
    private final View root;
    private final ImageView goldenMelodyRoomPart_iv_avatar;
    private final ImageView goldenMelodyRoomPart_iv_gender;
    private final BaseTextView goldenMelodyRoomPart_tv_nickname;
    private final PercentProgressBar goldenMelodyRoomPart_ppb_progress;
    /**
     * Non-null only while an animation is in progress; the update methods test it to choose
     * between starting a new animation and retargeting the running one.
     */
    private ValueAnimator mProgressAnimator;
    /**
     * Read on every animation frame and again at the end, so a change made mid-animation takes
     * effect on the next frame.
     */
    private int mTargetProgress;
    private int mTargetMax;

    public GoldenMelodyRoomResourceLoadingMemberHolder(ViewGroup container) {
        mAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mProgressAnimator != null) {
                    // end() jumps to the final frame and runs onAnimationEnd, which sets the bar
                    // to the current targets and clears this field.
                    mProgressAnimator.end();
                }
                mProgressAnimator = null;
            }
        };
        root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.part_golden_melody_room_resource_load, container, false);
        root.addOnAttachStateChangeListener(mAttachListener);
        goldenMelodyRoomPart_iv_avatar = root.findViewById(R.id.goldenMelodyRoomPart_iv_avatar);
        // Each id is cleared after lookup, so later id searches in the container will not find
        // these child views, for example when several cards share one parent.
        goldenMelodyRoomPart_iv_avatar.setId(View.NO_ID);
        goldenMelodyRoomPart_iv_gender = root.findViewById(R.id.goldenMelodyRoomPart_iv_gender);
        goldenMelodyRoomPart_iv_gender.setId(View.NO_ID);
        goldenMelodyRoomPart_tv_nickname = root.findViewById(R.id.goldenMelodyRoomPart_tv_nickname);
        goldenMelodyRoomPart_tv_nickname.setId(View.NO_ID);
        goldenMelodyRoomPart_ppb_progress = root.findViewById(R.id.goldenMelodyRoomPart_ppb_progress);
        goldenMelodyRoomPart_ppb_progress.setId(View.NO_ID);
    }

    /**
     * A null user shows the empty slot; this method only makes the root visible and never hides
     * it.
     */
    public void setUser(BaseUserEntity baseUser) {
        if (baseUser != null) {
            root.setVisibility(View.VISIBLE);
            ImageLoader.ins().displayImage(baseUser.getPortrait(),
                    goldenMelodyRoomPart_iv_avatar, mOptions);
            goldenMelodyRoomPart_tv_nickname.setText(baseUser.getNickname());
            if (baseUser.isMale()) {
                goldenMelodyRoomPart_iv_gender.setImageResource(R.drawable.male);
                goldenMelodyRoomPart_iv_gender.setVisibility(View.VISIBLE);
            } else if (baseUser.isFemale()) {
                goldenMelodyRoomPart_iv_gender.setImageResource(R.drawable.female);
                goldenMelodyRoomPart_iv_gender.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // between users with and without a gender.
                goldenMelodyRoomPart_iv_gender.setVisibility(View.INVISIBLE);
            }
            goldenMelodyRoomPart_ppb_progress.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.ins().displayImage(mIdleSpaceAvatar,
                    goldenMelodyRoomPart_iv_avatar, mOptions);
            goldenMelodyRoomPart_tv_nickname.setText("");
            goldenMelodyRoomPart_iv_gender.setVisibility(View.INVISIBLE);
            goldenMelodyRoomPart_ppb_progress.setVisibility(View.INVISIBLE);
        }
    }

    public void setNicknameColor(int color) {
        goldenMelodyRoomPart_tv_nickname.setTextColor(color);
    }

    public void setPercentTextColor(int color) {
        goldenMelodyRoomPart_ppb_progress.setTextColor(color);
    }

    public void setProgressColor(int color) {
        goldenMelodyRoomPart_ppb_progress.setProgressColor(color);
    }

    public void setProgressBgColor(int color) {
        goldenMelodyRoomPart_ppb_progress.setBackgroundColor(color);
    }

    /**
     * 给定目标的progress()
     *
     * @param targetProgress
     */
    public void updateProgress(int targetProgress) {
        if (mProgressAnimator != null) {
            mTargetProgress = targetProgress;
        } else {
            startProgressAnimation(targetProgress, goldenMelodyRoomPart_ppb_progress.getMax());
        }
    }

    /**
     * 更新最大值，无动画
     *
     * @param targetMax
     */
    public void updateMax(int targetMax) {
        // This is applied directly. If an animation is running, its target max is replaced too,
        // so its remaining frames move toward this value and it ends on it.
        mTargetMax = targetMax;
        goldenMelodyRoomPart_ppb_progress.setMax(targetMax);
    }

    /**
     * 给定目标的progress()和max
     *
     * @param targetProgress
     * @param targetMax
     */
    public void updateProgressAndMax(int targetProgress, int targetMax) {
        if (mProgressAnimator != null) {
            mTargetProgress = targetProgress;
            mTargetMax = targetMax;
        } else {
            startProgressAnimation(targetProgress, targetMax);
        }
    }

    public View getRoot() {
        return root;
    }

    /**
     * 开始进度动画
     *
     * @param targetProgress 目标进度
     * @param targetMax      目标最大值
     */
    private void startProgressAnimation(final int targetProgress, final int targetMax) {
        if (goldenMelodyRoomPart_ppb_progress == null) {
            return;
        }
        // Start values are captured once; every frame interpolates from them, even if the targets
        // change later.
        final int startProgress = goldenMelodyRoomPart_ppb_progress.getProgress();
        final int startMax = goldenMelodyRoomPart_ppb_progress.getMax();
        mTargetProgress = targetProgress;
        mTargetMax = targetMax;
        mProgressAnimator = ValueAnimator.ofFloat(0F, 1F);
        mProgressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are removed first so that the end callback and frame updates no longer
                // run for this finished animator.
                animation.removeAllListeners();
                if (goldenMelodyRoomPart_ppb_progress != null) {
                    goldenMelodyRoomPart_ppb_progress.setProgressAndMax(mTargetProgress, mTargetMax);
                }
                // Clearing the field lets the next update call start a fresh animation from the
                // bar's current values.
                mProgressAnimator = null;
            }
        });
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (goldenMelodyRoomPart_ppb_progress != null) {
                    float fraction = animation.getAnimatedFraction();
                    // Adding 0.5 before truncating rounds to the nearest value for non-negative
                    // results: start 20, target 80, fraction 0.5 gives 60 × 0.5 + 20 + 0.5 = 50.5,
                    // so 50. If the target becomes 100 at that moment, the next frame gives 80 ×
                    // 0.5 + 20.5 = 60.5, so 60.
                    int animatedProgress = (int) ((mTargetProgress - startProgress) * fraction + startProgress + 0.5F);
                    int animatedMax = (int) ((mTargetMax - startMax) * fraction + startMax + 0.5F);
                    goldenMelodyRoomPart_ppb_progress.setProgressAndMax(animatedProgress, animatedMax);
                }
            }
        });
        // Each animation lasts one second no matter how far the value has to move.
        mProgressAnimator.setDuration(1000L);
        mProgressAnimator.start();
    }
}
