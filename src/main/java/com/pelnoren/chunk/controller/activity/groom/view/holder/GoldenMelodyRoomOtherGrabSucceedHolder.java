/*
 * Shows which other user grabbed successfully: their avatar, nickname and, when present, a medal
 * wall, with an overshoot on the way in and a short horizontal shake of the text image. The shake
 * starts when the root view is laid out, once the text image has a width; if it has none yet, a
 * one-shot layout listener waits for it. mTextAnimator holds the running shake so that a new
 * start, a detach or its own end can stop it or drop it. On detach the shake is ended and the
 * pending layout listener is removed, so nothing fires against a view that is no longer shown.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.MedalWallView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.party.R;

public class GoldenMelodyRoomOtherGrabSucceedHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {
    private ImageView goldenMelodyRoomOtherGrabSucceedHolder_iv_text;
    private ImageView goldenMelodyRoomOtherGrabSucceedHolder_iv_avatar;
    private NicknameView goldenMelodyRoomOtherGrabSucceedHolder_tv_nickname;
    private MedalWallView goldenMelodyRoomOtherGrabSucceedHolder_wall;

    /**
     * Shake offsets in pixels; dp5 is half of dp10, for the smaller second swing.
     */
    private final float dp10 = DipPxConversion.dip2px(10);
    private final float dp5 = dp10 / 2;
    private final DisplayImageOptions mAvatarOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    public GoldenMelodyRoomOtherGrabSucceedHolder(FrameLayout vg) {
        super(vg);
    }

    /**
     * A null entity is ignored, so whatever was shown before stays on screen.
     */
    public void update(GoldenMelodyGrabUserEntity entity) {
        if (entity != null) {
            goldenMelodyRoomOtherGrabSucceedHolder_tv_nickname.setNickname(entity);
            ImageLoader.ins().displayImage(entity.getPortrait(), goldenMelodyRoomOtherGrabSucceedHolder_iv_avatar, mAvatarOption);
            SimpleMedalWallEntity medalWall = entity.getMedalWall();
            // Without a medal wall the wall is hidden, so a previous user's medals don't carry
            // over.
            if (medalWall != null) {
                goldenMelodyRoomOtherGrabSucceedHolder_wall.setLevel(medalWall);
                goldenMelodyRoomOtherGrabSucceedHolder_wall.setTagUser(entity);
                goldenMelodyRoomOtherGrabSucceedHolder_wall.setVisibility(View.VISIBLE);
            } else {
                goldenMelodyRoomOtherGrabSucceedHolder_wall.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Interpolator provideRootInInterpolator() {
        // A tension of 0.1 gives only a slight overshoot as the root slides in.
        return new OvershootInterpolator(0.1f);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout vg) {
        View layout = inflater.inflate(R.layout.part_golden_melody_room_status_other_grab_succeed, vg, false);
        goldenMelodyRoomOtherGrabSucceedHolder_iv_text = (ImageView) layout.findViewById(R.id.goldenMelodyRoomOtherGrabSucceedHolder_iv_text);
        goldenMelodyRoomOtherGrabSucceedHolder_iv_avatar = (ImageView) layout.findViewById(R.id.goldenMelodyRoomOtherGrabSucceedHolder_iv_avatar);
        goldenMelodyRoomOtherGrabSucceedHolder_tv_nickname = (NicknameView) layout.findViewById(R.id.goldenMelodyRoomOtherGrabSucceedHolder_tv_nickname);
        goldenMelodyRoomOtherGrabSucceedHolder_wall = (MedalWallView) layout.findViewById(R.id.goldenMelodyRoomOtherGrabSucceedHolder_wall);
        // Hidden until an update supplies a medal wall.
        goldenMelodyRoomOtherGrabSucceedHolder_wall.setVisibility(View.GONE);
        return layout;
    }

    @Override
    protected void onRootViewLayoutChanged() {
        // A width above zero means the text image is already laid out, so the shake can start at
        // once.
        if (goldenMelodyRoomOtherGrabSucceedHolder_iv_text.getWidth() > 0) {
            resetTextView();
            startTextAnim();
        } else {
            goldenMelodyRoomOtherGrabSucceedHolder_iv_text.addOnLayoutChangeListener(mTextLaidOutListener);
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View v) {
        super.onRootViewDetachedFromWindow(v);
        stopTextAnimByEnd();
        goldenMelodyRoomOtherGrabSucceedHolder_iv_text.removeOnLayoutChangeListener(mTextLaidOutListener);
    }

    private void resetTextView() {
        // Ends any running shake and puts the image back at offset 0, so a restart never begins
        // from a shifted position.
        stopTextAnimByEnd();
        goldenMelodyRoomOtherGrabSucceedHolder_iv_text.setTranslationX(0);
    }

    private void startTextAnim() {
        // The keyframes swing right and left by 10dp, then by 5dp, returning to 0 between swings
        // and at the end.
        mTextAnimator = ObjectAnimator.ofFloat(goldenMelodyRoomOtherGrabSucceedHolder_iv_text, "translationX",
                0f, dp10, 0f, -dp10, 0f, dp5, 0f, -dp5, 0f);
        mTextAnimator.setDuration(300);
        mTextAnimator.setInterpolator(new LinearInterpolator());
        mTextAnimator.addListener(mAnimatorListener);
        // The 300 ms delay and 300 ms run mean the shake begins 300 ms after start and ends 600 ms
        // after it.
        mTextAnimator.setStartDelay(300);
        mTextAnimator.start();
    }

    private void stopTextAnimByEnd() {
        // The field is cleared after ending, so a later stop or reset does nothing twice.
        if (mTextAnimator != null) {
            endAnimator(mTextAnimator);
            mTextAnimator = null;
        }
    }

    private Animator mTextAnimator;
    private Animator mHandAnimator;
    private final View.OnLayoutChangeListener mTextLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // Runs once on the first layout change, then unregisters itself so the shake starts
            // only once per entry.
            v.removeOnLayoutChangeListener(this);
            resetTextView();
            startTextAnim();
        }
    };

    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Listeners are removed so this animator can't call back again.
            animation.removeAllListeners();
            // Only the field still holding this animator is cleared, so a newer animator stored
            // there is kept.
            if (mTextAnimator == animation) {
                mTextAnimator = null;
            } else if (mHandAnimator == animation) {
                mHandAnimator = null;
            }
        }
    };
}
