/*
 * Shows the failed score-review state for one user: a text image that pops in from zero scale with
 * a bounce, plus the user's nickname, avatar and an optional medal wall. onCreateView inflates the
 * layout and caches the child views, and update fills them in. The base holder's layout and detach
 * hooks drive the animation. The pop-in starts at once if the text image already has a width,
 * otherwise it waits for that image's first layout. mTextAnimator holds the pending or running
 * animation so a restart or detach can end it first.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.MedalWallView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

/**
 * 文件描述：金曲评分结果失败
 */

public class GoldenMelodyRoomScoreReviewFailedHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {
    /**
     * Scaled from 0 to 1 on each root layout change; its measured size sets the pivot.
     */
    private ImageView goldenMelodyRoomScoreReviewFailedHolder_iv_text;
    private ImageView goldenMelodyRoomScoreDisplayFailedHolder_iv_avatar;
    private StrokeTextView goldenMelodyRoomScoreDisplayFailedHolder_tv_nickname;
    private MedalWallView goldenMelodyRoomScoreDisplayFailedHolder_wall;


    public GoldenMelodyRoomScoreReviewFailedHolder(FrameLayout container) {
        super(container);
    }

    /**
     * 数据更新
     */
    public void update(BaseUserEntity entity, SimpleMedalWallEntity medalWallEntity, int chickenType) {
        // A null user changes nothing, including the medal wall's visibility, so whatever was
        // shown before stays on screen.
        if (entity != null) {
            goldenMelodyRoomScoreDisplayFailedHolder_tv_nickname.setText(entity.getNickname());
            ImageLoader.ins().displayImage(entity.getPortrait(), goldenMelodyRoomScoreDisplayFailedHolder_iv_avatar, mAvatarOption);
            // Without medal data the wall is set to GONE so it takes no space; with data it gets
            // the level and user before it is made visible.
            if (medalWallEntity != null) {
                goldenMelodyRoomScoreDisplayFailedHolder_wall.setLevel(medalWallEntity);
                goldenMelodyRoomScoreDisplayFailedHolder_wall.setTagUser(entity);
                goldenMelodyRoomScoreDisplayFailedHolder_wall.setVisibility(View.VISIBLE);
            } else {
                goldenMelodyRoomScoreDisplayFailedHolder_wall.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout container) {
        // attachToRoot is false, so the container only supplies layout params and the returned
        // view is not added to it here.
        View view = inflater.inflate(R.layout.part_golden_melody_room_status_score_review_failed, container, false);
        goldenMelodyRoomScoreReviewFailedHolder_iv_text = (ImageView) view.findViewById(R.id.goldenMelodyRoomScoreReviewFailedHolder_iv_text);
        goldenMelodyRoomScoreDisplayFailedHolder_iv_avatar = (ImageView) view.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_iv_avatar);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_nickname = (StrokeTextView) view.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_tv_nickname);
        goldenMelodyRoomScoreDisplayFailedHolder_wall = (MedalWallView) view.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_wall);
        return view;
    }

    @Override
    protected void onRootViewLayoutChanged() {
        // A width above zero means the text image is already measured, so its real centre can be
        // the pivot now; with width 0 the pivot would be 0,0 and the image would grow out of its
        // top-left corner.
        if (goldenMelodyRoomScoreReviewFailedHolder_iv_text.getWidth() > 0) {
            resetTextView();
            startTextAnim();
        } else {
            goldenMelodyRoomScoreReviewFailedHolder_iv_text.addOnLayoutChangeListener(mTextLaidOutListener);
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View v) {
        super.onRootViewDetachedFromWindow(v);
        // Any pending or running pop-in is passed to the base class's endAnimator and the field
        // cleared before the view leaves the window.
        stopTextAnimByEnd();
        // The listener is still registered if the text view was never laid out, so it must be
        // removed here or a later layout pass would start the animation after detach.
        goldenMelodyRoomScoreReviewFailedHolder_iv_text.removeOnLayoutChangeListener(mTextLaidOutListener);
    }

    /**
     * Pop-in length in milliseconds; with the 300 ms start delay the text reaches full size 1300
     * ms after startTextAnim.
     */
    private final long DURATION = 1000;
    /**
     * Avatar placeholder options, built once per holder from public_default_head and reused on
     * every update.
     */
    private final DisplayImageOptions mAvatarOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    /**
     * This fires on the first layout change of the text view, removes itself, and starts the
     * pop-in from scale 0.
     */
    private final View.OnLayoutChangeListener mTextLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            resetTextView();
            startTextAnim();
        }
    };
    /**
     * Non-null only while a pop-in is pending or running; cleared by stopTextAnimByEnd and by
     * mAnimatorListener when the animation ends.
     */
    private Animator mTextAnimator;

    /**
     * On end it unregisters itself and clears mTextAnimator only if the field still refers to the
     * finished animator, so an older animator ending late cannot wipe out a newer one.
     */
    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            if (mTextAnimator == animation) {
                mTextAnimator = null;
            }
        }
    };

    /**
     * Needs a laid-out view: the pivot is half the current size, e.g. a 200 x 80 image gets pivot
     * (100, 40), which keeps the scaling centred. Scale 0 hides the image until startTextAnim
     * runs.
     */
    private void resetTextView() {
        stopTextAnimByEnd();
        goldenMelodyRoomScoreReviewFailedHolder_iv_text.setPivotX(goldenMelodyRoomScoreReviewFailedHolder_iv_text.getWidth() / 2f);
        goldenMelodyRoomScoreReviewFailedHolder_iv_text.setPivotY(goldenMelodyRoomScoreReviewFailedHolder_iv_text.getHeight() / 2f);
        goldenMelodyRoomScoreReviewFailedHolder_iv_text.setScaleX(0);
        goldenMelodyRoomScoreReviewFailedHolder_iv_text.setScaleY(0);
    }

    /**
     * Scales both axes from the current value, 0 after resetTextView, up to 1; BounceInterpolator
     * lets the size rebound below 1 a few times before it settles.
     */
    private void startTextAnim() {
        mTextAnimator = ObjectAnimator.ofPropertyValuesHolder(
                goldenMelodyRoomScoreReviewFailedHolder_iv_text,
                PropertyValuesHolder.ofFloat("scaleX", goldenMelodyRoomScoreReviewFailedHolder_iv_text.getScaleX(), 1),
                PropertyValuesHolder.ofFloat("scaleY", goldenMelodyRoomScoreReviewFailedHolder_iv_text.getScaleY(), 1)
        );
        mTextAnimator.setInterpolator(new BounceInterpolator());
        mTextAnimator.setDuration(DURATION);
        mTextAnimator.setStartDelay(300);
        mTextAnimator.addListener(mAnimatorListener);
        mTextAnimator.start();
    }

    /**
     * Does nothing when no animator is stored; otherwise ends it through the base class and drops
     * the reference.
     */
    private void stopTextAnimByEnd() {
        if (mTextAnimator != null) {
            endAnimator(mTextAnimator);
            mTextAnimator = null;
        }
    }
}
