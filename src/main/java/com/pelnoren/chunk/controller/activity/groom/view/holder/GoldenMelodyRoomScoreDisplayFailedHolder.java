/*
 * Shows a user's failed score result in a golden melody room: the nickname, avatar, total score
 * and medal wall, followed by a staged entrance animation. update fills the views that
 * onCreateView looked up. Once the root is attached and laid out, the card, cross and score views
 * are reset, and the score number and score image pop in with an overshooting scale. When that pop
 * ends, mAnimatorListener starts three things together: the cross bounces in, the review image
 * grows while the score text shrinks, and the card slides in from the left. dismiss slides the
 * root out to the right before handing off to the base class.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.MedalWallView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.Locale;

/**
 * Holder for the failed variant of the score display. Its animation state lives in the animator
 * fields, each cleared once its animation ends or is stopped.
 */
public class GoldenMelodyRoomScoreDisplayFailedHolder extends AbsGoldenMelodyRoomHolder implements ScoreDisplayHolder {



    private FrameLayout goldenMelodyRoomScoreDisplayFailedHolder_fl_card;
    private ImageView goldenMelodyRoomScoreDisplayFailedHolder_iv_avatar;
    private StrokeTextView goldenMelodyRoomScoreDisplayFailedHolder_tv_nickname;
    private TextView goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum;
    private ImageView goldenMelodyRoomScoreDisplayFailedHolder_tv_score;
    private MedalWallView goldenMelodyRoomScoreDisplayFailedHolder_wall;
    private ImageView goldenMelodyRoomScoreDisplayFailedHolder_tv_review;
    private ImageView goldenMelodyRoomScoreDisplayFailedHolder_iv_cross;

    /**
     * Durations in milliseconds for the cross bounce, the overshooting scale of the score and
     * review views, and the score text shrink.
     */
    private final long CROSS_DURATION = 800L;
    private final long TEXT_DURATION = 700L;
    private final long TEXT_DURATION2 = 350L;

    /**
     * The score number starts at 125 dp and shrinks to 63 dp. offset is the 62 dp the shrink
     * covers, so the size at fraction f is 125 − 62 × f.
     */
    private final float scoreNumStartSizeDp = 125.0f;
    private final float scoreNumEndSizeDp = 63.0f;
    private final float offset = (scoreNumStartSizeDp - scoreNumEndSizeDp);

    /**
     * Pixel sizes converted once in the constructor: the review image's full width and height, and
     * the bottom padding the score text gains while it shrinks.
     */
    private final int dp85;
    private final int dp46_5;
    private final int dp15;

    private final DisplayImageOptions mAvatarOption;

    /**
     * Animators in flight. mAnimatorListener matches a finished animator against these fields by
     * identity, so an animator whose field was cleared first no longer matches and starts no
     * follow-up step.
     */
    private ValueAnimator mTextAnimator1;
    private ValueAnimator mTextAnimator2;
    private ValueAnimator mTextAnimator3;
    private Animator mCrossAnimator;
    private Animator mRootAnimator;

    /**
     * Replaced on every update call, even when the entity is null, and told when the score text
     * has finished shrinking.
     */
    private ScoreDisplayHolderAnimatorListener mScoreDisplayListener;

    public GoldenMelodyRoomScoreDisplayFailedHolder(@NonNull FrameLayout root) {
        super(root);
        dp85 = DipPxConversion.dip2px(85f);
        dp46_5 = DipPxConversion.dip2px(46.5f);
        dp15 = DipPxConversion.dip2px(15f);
        mAvatarOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    }

    /**
     * Always stores the listener. Only when entity is non-null does it set the nickname, avatar,
     * score text and medal wall; otherwise the views keep whatever they showed before.
     */
    public void update(BaseUserEntity entity, SimpleMedalWallEntity levelEntity, int totalScore, int isHideUp, ScoreDisplayHolderAnimatorListener listener) {
        mScoreDisplayListener = listener;
        if (entity != null) {
            goldenMelodyRoomScoreDisplayFailedHolder_tv_nickname.setText(entity.getNickname());
            ImageLoader.ins().displayImage(entity.getPortrait(), goldenMelodyRoomScoreDisplayFailedHolder_iv_avatar, mAvatarOption);
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale. A total of 87
            // becomes "87 ", with a trailing space.
            goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setText(String.format(Locale.ENGLISH, "%1$d ",totalScore));
            goldenMelodyRoomScoreDisplayFailedHolder_wall.setLevel(levelEntity);
            goldenMelodyRoomScoreDisplayFailedHolder_wall.setTagUser(entity);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout root) {
        // Inflated without attaching to root and returned as the holder's view. Every field below
        // must be found here before update or any animation uses it.
        View convertView = inflater.inflate(R.layout.part_golden_melody_room_status_score_display_failed, root, false);
        goldenMelodyRoomScoreDisplayFailedHolder_fl_card = (FrameLayout) convertView.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_fl_card);
        goldenMelodyRoomScoreDisplayFailedHolder_iv_cross = (ImageView) convertView.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_iv_cross);
        goldenMelodyRoomScoreDisplayFailedHolder_iv_avatar = (ImageView) convertView.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_iv_avatar);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_nickname = (StrokeTextView) convertView.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_tv_nickname);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum = (TextView) convertView.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_score = (ImageView) convertView.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_tv_score);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_review = (ImageView) convertView.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_tv_review);
        goldenMelodyRoomScoreDisplayFailedHolder_wall = (MedalWallView) convertView.findViewById(R.id.goldenMelodyRoomScoreDisplayFailedHolder_wall);
        return convertView;
    }

    @Override
    protected void onRootViewAttachedToWindow(View rootView) {
        // Clears any translation left by an earlier slide-out, then waits for the next root layout
        // so the widths read by the resets are real.
        resetRootView();
        mRootView.addOnLayoutChangeListener(mRootLaidOutListener);
    }

    /**
     * If the score text already has a width, the sequence starts at once. Otherwise it is deferred
     * to mTextLaidOutListener, which also sets the pivots before starting.
     */
    protected void onRootViewLayoutChanged() {
        if (goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.getWidth() > 0) {
            resetCardView();
            resetCrossView();
            resetTextView1();
            resetTextView2();
            startTextAnim1(goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplayFailedHolder_tv_score);
        } else {
            // mTextLaidOutListener removes itself, so later layouts of the score text (the
            // shrink changes its size) do not restart the sequence.
            goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.addOnLayoutChangeListener(mTextLaidOutListener);
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View rootView) {
        // Undoes the slide state and ends the root, pop and cross animators. It then restores the
        // 125 dp start size so the next attach begins from the large text.
        mRootView.setTranslationX(0.0f);
        mRootView.removeOnLayoutChangeListener(mRootLaidOutListener);
        stopRootAnimByEnd();
        stopTextAnim1ByEnd();
        stopCrossAnimByEnd();
        goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.removeOnLayoutChangeListener(mTextLaidOutListener);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreNumStartSizeDp);
    }

    @Override
    public final boolean dismiss(boolean clearContainer, @Nullable ActionCallback callback) {
        // When laid out, the root slides right by its own width over 300 ms, and the base dismiss
        // runs only when that animation ends; true is returned meanwhile. When not laid out, the
        // base dismiss runs immediately.
        if (ViewCompat.isLaidOut(mRootView)) {
            startRootAnim(false, mRootView, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    GoldenMelodyRoomScoreDisplayFailedHolder.super.dismiss(clearContainer, callback);
                }
            });
            return true;
        }
        return super.dismiss(clearContainer, callback);
    }

    /**
     * Collapses the review image to 0×0, clears the score text padding and scales the score number
     * and image to zero so the pop starts from nothing. Any running pop is then ended.
     */
    private void resetTextView1() {
        ViewGroup.LayoutParams params = goldenMelodyRoomScoreDisplayFailedHolder_tv_review.getLayoutParams();
        params.width = 0;
        params.height = 0;
        goldenMelodyRoomScoreDisplayFailedHolder_tv_review.setLayoutParams(params);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setPadding(0, 0, 0, 0);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setScaleX(0.0f);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setScaleY(0.0f);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_score.setScaleX(0.0f);
        goldenMelodyRoomScoreDisplayFailedHolder_tv_score.setScaleY(0.0f);
        stopTextAnim1ByEnd();
    }

    /**
     * Collapses the review image again and ends the grow and shrink animators so they can be
     * started fresh.
     */
    private void resetTextView2() {
        ViewGroup.LayoutParams params = goldenMelodyRoomScoreDisplayFailedHolder_tv_review.getLayoutParams();
        params.width = 0;
        params.height = 0;
        goldenMelodyRoomScoreDisplayFailedHolder_tv_review.setLayoutParams(params);
        stopTextAnim2ByEnd();
    }

    /**
     * One-shot: removes itself on the first root layout after attach, so later root layouts do not
     * restart the sequence.
     */
    private final View.OnLayoutChangeListener mRootLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mRootView.removeOnLayoutChangeListener(this);
            onRootViewLayoutChanged();
        }
    };

    private final View.OnLayoutChangeListener mTextLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.removeOnLayoutChangeListener(mTextLaidOutListener);
            // Pivots at half the width and height make the scale grow from each view's centre; the
            // shift halves with integer rounding, so 301 px gives 150.
            goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setPivotX(goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.getWidth() >> 1);
            goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setPivotY(goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.getHeight() >> 1);

            goldenMelodyRoomScoreDisplayFailedHolder_tv_score.setPivotX(goldenMelodyRoomScoreDisplayFailedHolder_tv_score.getWidth() >> 1);
            goldenMelodyRoomScoreDisplayFailedHolder_tv_score.setPivotY(goldenMelodyRoomScoreDisplayFailedHolder_tv_score.getHeight() >> 1);

            // The review view is 0×0 at this point, so its pivot is taken from the full 85 × 46.5
            // dp size it grows to.
            goldenMelodyRoomScoreDisplayFailedHolder_tv_review.setPivotX(dp85 >> 1);
            goldenMelodyRoomScoreDisplayFailedHolder_tv_review.setPivotY(dp46_5 >> 1);

            resetCardView();
            resetCrossView();
            resetTextView1();
            resetTextView2();
            startTextAnim1(goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplayFailedHolder_tv_score);
        }
    };

    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Listeners are cleared first. The identity checks that follow then pick the next step
            // for whichever tracked animator finished.
            animation.removeAllListeners();
            if (mTextAnimator1 == animation) {
                mTextAnimator1 = null;
                // Sets both views to exactly scale 1, then starts the cross bounce, the review
                // grow with the text shrink, and the card slide-in together.
                goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setScaleX(1.0f);
                goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum.setScaleY(1.0f);
                goldenMelodyRoomScoreDisplayFailedHolder_tv_score.setScaleX(1.0f);
                goldenMelodyRoomScoreDisplayFailedHolder_tv_score.setScaleY(1.0f);
                startCrossAnim();
                startTextAnim2(goldenMelodyRoomScoreDisplayFailedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplayFailedHolder_tv_review);
                startRootAnim(true, goldenMelodyRoomScoreDisplayFailedHolder_fl_card);
            } else  if (mCrossAnimator == animation) {
                mCrossAnimator = null;
            } else if (mTextAnimator2 == animation) {
                mTextAnimator2 = null;
            } else if (mTextAnimator3 == animation) {
                mTextAnimator3 = null;
                // Reports that the score text has reached its 63 dp end size.
                if (mScoreDisplayListener != null) {
                    mScoreDisplayListener.onScoreNumberSizeNormaled();
                }
            } else if (mRootAnimator == animation) {
                mRootAnimator = null;
            }
        }
    };

    private void startTextAnim1(final View leftView, final View rightView) {
        // Keyframes overshoot and settle, 0 → 0.8 → 1.1 → 0.9 → 1.05 → 0.95 → 1, spread evenly
        // over 700 ms and applied to both views' X and Y scale.
        mTextAnimator1 = ValueAnimator.ofFloat(0.0f, 0.8f, 1.1f, 0.9f, 1.05f, 0.95f, 1f);
        mTextAnimator1.setDuration(TEXT_DURATION);
        mTextAnimator1.addListener(mAnimatorListener);
        mTextAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                leftView.setScaleX(f);
                leftView.setScaleY(f);
                rightView.setScaleX(f);
                rightView.setScaleY(f);
            }
        });
        mTextAnimator1.start();
    }

    private void stopTextAnim1ByEnd() {
        if (mTextAnimator1 != null) {
            // The field is cleared before endAnimator. If ending raises onAnimationEnd, the
            // animator no longer matches mTextAnimator1, so the cross, grow and slide-in are not
            // chained.
            ValueAnimator animator = mTextAnimator1;
            mTextAnimator1 = null;
            endAnimator(animator);
        }
    }

    private void startTextAnim2(final TextView leftView, final ImageView rightView) {
        // Same overshoot keyframes, but applied to the review image's layout size. At 1.1 with
        // dp85 = 170 px, the width becomes (int)(187 + 0.5) = 187 px, so the image briefly
        // outgrows its final size.
        mTextAnimator2 = ValueAnimator.ofFloat(0.0f, 0.8f, 1.1f, 0.9f, 1.05f, 0.95f, 1f);
        mTextAnimator2.setDuration(TEXT_DURATION);
        mTextAnimator2.addListener(mAnimatorListener);
        mTextAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float vf = (float) va.getAnimatedValue();
                ViewGroup.LayoutParams params = rightView.getLayoutParams();
                params.width = (int) (dp85 * vf + 0.5f);
                params.height = (int) (dp46_5 * vf + 0.5f);
                rightView.setLayoutParams(params);
            }
        });
        mTextAnimator2.start();

        // Runs alongside the grow for 350 ms. At fraction 0.5 the text is 125 − 31 = 94 dp and,
        // with dp15 = 45 px, the bottom padding is (int)(22.5 + 0.5) = 23 px.
        mTextAnimator3 = ValueAnimator.ofFloat(0.0f, 1.0f);
        mTextAnimator3.setDuration(TEXT_DURATION2);
        mTextAnimator3.addListener(mAnimatorListener);
        mTextAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float vf = va.getAnimatedFraction();
                leftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreNumStartSizeDp - offset * vf);
                leftView.setPadding(0, 0, 0, (int) (vf * dp15 + 0.5f));
            }
        });
        mTextAnimator3.start();
    }

    private void stopTextAnim2ByEnd() {
        // Unlike stopTextAnim1ByEnd, each field is cleared only after endAnimator. An end callback
        // raised while ending therefore still matches in mAnimatorListener, and for mTextAnimator3
        // that calls onScoreNumberSizeNormaled.
        if (mTextAnimator2 != null) {
            endAnimator(mTextAnimator2);
            mTextAnimator2 = null;
        }
        if (mTextAnimator3 != null) {
            endAnimator(mTextAnimator3);
            mTextAnimator3 = null;
        }
    }

    private void resetCrossView() {
        stopCrossAnimByEnd();
        // Pivots at the cross's centre and a scale of zero keep it hidden until the bounce grows
        // it.
        goldenMelodyRoomScoreDisplayFailedHolder_iv_cross.setPivotX(goldenMelodyRoomScoreDisplayFailedHolder_iv_cross.getWidth() / 2f);
        goldenMelodyRoomScoreDisplayFailedHolder_iv_cross.setPivotY(goldenMelodyRoomScoreDisplayFailedHolder_iv_cross.getHeight() / 2f);
        goldenMelodyRoomScoreDisplayFailedHolder_iv_cross.setScaleX(0.0f);
        goldenMelodyRoomScoreDisplayFailedHolder_iv_cross.setScaleY(0.0f);
    }


    private void startCrossAnim() {
        // Grows from the current scale (zero after a reset) to 1 with a bounce, beginning 300 ms
        // after the other follow-up animations start.
        mCrossAnimator = ObjectAnimator.ofPropertyValuesHolder(goldenMelodyRoomScoreDisplayFailedHolder_iv_cross,
                PropertyValuesHolder.ofFloat("scaleX", goldenMelodyRoomScoreDisplayFailedHolder_iv_cross.getScaleX(), 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", goldenMelodyRoomScoreDisplayFailedHolder_iv_cross.getScaleY(), 1.0f)
        );
        mCrossAnimator.setInterpolator(new BounceInterpolator());
        mCrossAnimator.setDuration(CROSS_DURATION);
        mCrossAnimator.setStartDelay(300L);
        mCrossAnimator.addListener(mAnimatorListener);
        mCrossAnimator.start();
    }

    private void stopCrossAnimByEnd() {
        if (mCrossAnimator != null) {
            endAnimator(mCrossAnimator);
            mCrossAnimator = null;
        }
    }

    private void resetCardView() {
        // Moves the card left by its full width. For a 600 px card, translationX becomes −600 and
        // the slide-in runs from −600 to 0.
        int width = goldenMelodyRoomScoreDisplayFailedHolder_fl_card.getWidth();
        stopRootAnimByEnd();
        goldenMelodyRoomScoreDisplayFailedHolder_fl_card.setTranslationX(-width);
    }

    private void resetRootView() {
        // Resets only the root's translation; the card's own translation is set separately in
        // resetCardView.
        mRootView.setTranslationX(0.0f);
    }

    private void startRootAnim(boolean isIn, View view) {
        startRootAnim(isIn, view, null);
    }

    private void startRootAnim(boolean isIn, View view, Animator.AnimatorListener listener) {
        // A running slide is handed to pauseAnimator and dropped rather than ended, so the new
        // slide starts from wherever the view currently is. Dismissing halfway through the
        // slide-in leaves the card part-way and slides the root from its current translationX to
        // its width.
        stopRootAnimByPause();
        // In: from the current translation to 0. Out: from the current translation to the view's
        // own width, moving it right by its full size.
        mRootAnimator = ObjectAnimator.ofFloat(view, "translationX", new float[]{view.getTranslationX(), isIn ? 0f : view.getWidth()});
        mRootAnimator.setDuration(300L);
        // The slide-in decelerates into place and the slide-out accelerates away; both take 300
        // ms.
        mRootAnimator.setInterpolator(isIn ? new DecelerateInterpolator() : new AccelerateInterpolator());
        if (listener != null) {
            // A caller's listener is added before mAnimatorListener.
            mRootAnimator.addListener(listener);
        }
        mRootAnimator.addListener(mAnimatorListener);
        mRootAnimator.start();
    }

    private void stopRootAnimByPause() {
        if (mRootAnimator != null) {
            pauseAnimator(mRootAnimator);
            mRootAnimator = null;
        }
    }

    private void stopRootAnimByEnd() {
        if (mRootAnimator != null) {
            // Only a started animator is passed to endAnimator, but the field is cleared either
            // way.
            if (mRootAnimator.isStarted()) endAnimator(mRootAnimator);
            mRootAnimator = null;
        }
    }
}
