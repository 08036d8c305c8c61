/*
 * Shows a singer's successful score. update fills in the nickname, avatar, score text and medal
 * wall, and the attach and layout callbacks replay an entrance sequence each time the root view is
 * attached. After the first layout pass, the score number and score image pop in with a bouncing
 * scale. When that bounce ends, the shared end listener starts three things together: the review
 * image grows, the score text shrinks and gains padding, and the card slides in from the left.
 * Each animator is held in a field that the shared listener clears on end, so the stop methods can
 * tell which animators are still live, and dismiss slides the whole root off to the right before
 * handing off to the base class.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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

/*
* 文件描述：金 成功-分数显示
*/
public class GoldenMelodyRoomScoreDisplaySucceedHolder extends AbsGoldenMelodyRoomHolder implements ScoreDisplayHolder {
    private ImageView goldenMelodyRoomScoreDisplaySucceedHolder_tv_review;
    private ImageView goldenMelodyRoomScoreDisplaySucceedHolder_tv_score;
    private TextView goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum;
    private StrokeTextView goldenMelodyRoomScoreDisplaySucceedHolder_tv_nickname;
    private ImageView goldenMelodyRoomScoreDisplaySucceedHolder_iv_avatar;
    private FrameLayout goldenMelodyRoomScoreDisplaySucceedHolder_fl_card;
    private MedalWallView goldenMelodyRoomScoreDisplaySucceedHolder_wall;

    /**
     * Slides either the card in during the entrance or the whole root out on dismiss; starting one
     * pauses and drops whichever was held before.
     */
    private Animator mRootAnimator;
    private Animator mCrossAnimator;

    /**
     * Bounce-scale of the score number and score image; its end is what triggers the rest of the
     * entrance.
     */
    private ValueAnimator mTextAnimator1;
    /**
     * Grows the review image's layout size.
     */
    private ValueAnimator mTextAnimator2;
    /**
     * Shrinks the score text size and adds bottom padding.
     */
    private ValueAnimator mTextAnimator3;


    /**
     * Length of both bounce animators; the text shrink uses TEXT_DURATION2, half as long.
     */
    private final long TEXT_DURATION = 700;
    private final long TEXT_DURATION2 = 350;

    /**
     * Score text size in dp before and after the shrink; detach restores the start size.
     */
    private final float scoreNumStartSizeDp = 125;
    private final float scoreNumEndSizeDp = 63;
    /**
     * 62 dp, the total shrink; at fraction 0.5 the size is 125 - 31 = 94 dp.
     */
    private final float offset = scoreNumStartSizeDp - scoreNumEndSizeDp;

    /**
     * Converted to pixels once when the holder is built; dp85 by dp46_5 is the review image's
     * final size, and dp15 is the score text's final bottom padding.
     */
    private final int dp85 = DipPxConversion.dip2px(85);
    private final int dp46_5 = DipPxConversion.dip2px(46.5f);
    private final int dp15 = DipPxConversion.dip2px(15);

    private final DisplayImageOptions mAvatarOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    /**
     * Fires on the first layout after attach and removes itself, so the entrance runs once per
     * attach rather than on every relayout.
     */
    private final View.OnLayoutChangeListener mRootLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mRootView.removeOnLayoutChangeListener(mRootLaidOutListener);
            onRootViewLayoutChanged();
        }
    };

    private final View.OnLayoutChangeListener mTextLaidOutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Run once only; the text size animation below triggers further layouts
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.removeOnLayoutChangeListener(mTextLaidOutListener);

            // Centres the pivots so the bounce grows outward from the middle; for example, a width
            // of 301 gives a pivotX of 150.
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setPivotX(goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.getWidth() >> 1);
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setPivotY(goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.getHeight() >> 1);
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_score.setPivotX(goldenMelodyRoomScoreDisplaySucceedHolder_tv_score.getWidth() >> 1);
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_score.setPivotY(goldenMelodyRoomScoreDisplaySucceedHolder_tv_score.getHeight() >> 1);

            // The review image is 0 by 0 at this point, so its pivot uses half of its final size
            // instead of its current size.
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_review.setPivotX(dp85 >> 1);
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_review.setPivotY(dp46_5 >> 1);

            // Same reset-then-start sequence as onRootViewLayoutChanged uses when the text already
            // has a width.
            resetCardView();
            resetTextView1();
            resetTextView2();
            startTextAnim1(goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplaySucceedHolder_tv_score);
        }
    };

    /**
     * Shared end handler for every animator here; the identity checks pick which field to clear,
     * so later stop calls skip an animator that has already finished.
     */
    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            // Only the bounce held in mTextAnimator1 chains the next stage. stopTextAnim1ByEnd
            // clears the field before ending it, so an end reported then matches nothing and
            // nothing is chained.
            if (mTextAnimator1 == animation) {
                mTextAnimator1 = null;

                // Pins both views at full size before the next stage starts.
                goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setScaleX(1);
                goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setScaleY(1);
                goldenMelodyRoomScoreDisplaySucceedHolder_tv_score.setScaleX(1);
                goldenMelodyRoomScoreDisplaySucceedHolder_tv_score.setScaleY(1);
                // Review growth, text shrink and card slide-in all start together here.
                startTextAnim2(goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplaySucceedHolder_tv_review);
                startRootAnim(true, goldenMelodyRoomScoreDisplaySucceedHolder_fl_card);
            } else if (mCrossAnimator == animation) {
                mCrossAnimator = null;
            } else if (mTextAnimator2 == animation) {
                mTextAnimator2 = null;
            } else if (mTextAnimator3 == animation) {
                mTextAnimator3 = null;
            } else if (mRootAnimator == animation) {
                mRootAnimator = null;
            }
        }
    };

    public GoldenMelodyRoomScoreDisplaySucceedHolder(FrameLayout container) {
        super(container);
    }

    /**
     * Does nothing when the singer is null, leaving earlier content in place. The score gets a
     * trailing space, so 95 becomes "95 ", and Locale.ENGLISH keeps the digits ASCII.
     */
    public void update(BaseUserEntity singerUserEntity, SimpleMedalWallEntity baseMedalWallEntity, int songScore, int level) {
        if (null != singerUserEntity) {
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_nickname.setText(singerUserEntity.getNickname());
            ImageLoader.ins().displayImage(singerUserEntity.getPortrait(), goldenMelodyRoomScoreDisplaySucceedHolder_iv_avatar,
                    mAvatarOption);
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setText(String.format(Locale.ENGLISH, "%1$d ", songScore));
            // Without medal data the wall is set to GONE, so it takes no space.
            if (null != baseMedalWallEntity) {
                goldenMelodyRoomScoreDisplaySucceedHolder_wall.setLevel(baseMedalWallEntity);
                goldenMelodyRoomScoreDisplaySucceedHolder_wall.setTagUser(singerUserEntity);
                goldenMelodyRoomScoreDisplaySucceedHolder_wall.setVisibility(View.VISIBLE);
            } else {
                goldenMelodyRoomScoreDisplaySucceedHolder_wall.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout container) {
        // Inflated with attachToRoot false, so the view is returned unattached to the container.
        View view = inflater.inflate(R.layout.part_golden_melody_room_status_score_display_succeed, container, false);

        goldenMelodyRoomScoreDisplaySucceedHolder_fl_card = view.findViewById(R.id.goldenMelodyRoomScoreDisplaySucceedHolder_fl_card);
        goldenMelodyRoomScoreDisplaySucceedHolder_iv_avatar = view.findViewById(R.id.goldenMelodyRoomScoreDisplaySucceedHolder_iv_avatar);
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_nickname = view.findViewById(R.id.goldenMelodyRoomScoreDisplaySucceedHolder_tv_nickname);
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum = view.findViewById(R.id.goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum);
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_score = view.findViewById(R.id.goldenMelodyRoomScoreDisplaySucceedHolder_tv_score);
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_review = view.findViewById(R.id.goldenMelodyRoomScoreDisplaySucceedHolder_tv_review);
        goldenMelodyRoomScoreDisplaySucceedHolder_wall = view.findViewById(R.id.goldenMelodyRoomScoreDisplaySucceedHolder_wall);

        return view;
    }

    @Override
    protected void onRootViewAttachedToWindow(View v) {
        resetRootView();
        mRootView.addOnLayoutChangeListener(mRootLaidOutListener);
    }

    /**
     * If the score text has no width yet, the entrance waits for that view's own layout through
     * mTextLaidOutListener.
     */
    protected void onRootViewLayoutChanged() {
        if (goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.getWidth() > 0) {
            // The card is hidden and the text scaled to 0 before the bounce starts, so the bounce
            // begins from nothing.
            resetCardView();
            resetTextView1();
            resetTextView2();
            startTextAnim1(goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplaySucceedHolder_tv_score);
        } else {
            goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.addOnLayoutChangeListener(mTextLaidOutListener);
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View v) {
        mRootView.setTranslationX(0);
        mRootView.removeOnLayoutChangeListener(mRootLaidOutListener);

        stopRootAnimByEnd();

        stopTextAnim1ByEnd();
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.removeOnLayoutChangeListener(mTextLaidOutListener);
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreNumStartSizeDp);
    }

    @Override
    public final boolean dismiss(boolean clearContainer, final ActionCallback callback) {
        if (ViewCompat.isLaidOut(mRootView)) {
            startRootAnim(false, mRootView, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    GoldenMelodyRoomScoreDisplaySucceedHolder.super.dismiss(clearContainer, callback);
                }
            });
            return true;
        } else {
            return super.dismiss(clearContainer, callback);
        }
    }

    /**
     * Collapses the review image, removes the text padding and scales the score views to 0, so the
     * bounce in startTextAnim1 starts from nothing.
     */
    private void resetTextView1() {
        ViewGroup.LayoutParams lp = goldenMelodyRoomScoreDisplaySucceedHolder_tv_review.getLayoutParams();
        lp.width = 0;
        lp.height = 0;
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_review.setLayoutParams(lp);

        goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setPadding(0, 0, 0, 0);

        goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setScaleX(0);
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_scoreNum.setScaleY(0);
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_score.setScaleX(0);
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_score.setScaleY(0);

        stopTextAnim1ByEnd();
    }

    /**
     * Keeps the review image collapsed and ends any growth or shrink still running from a previous
     * entrance.
     */
    private void resetTextView2() {
        ViewGroup.LayoutParams lp = goldenMelodyRoomScoreDisplaySucceedHolder_tv_review.getLayoutParams();
        lp.width = 0;
        lp.height = 0;
        goldenMelodyRoomScoreDisplaySucceedHolder_tv_review.setLayoutParams(lp);

        stopTextAnim2ByEnd();
    }

    /**
     * The keyframes are equal slices of the animation's fraction, overshooting to 1.1 and settling
     * at 1.0. The second parameter receives the score image, not the review image.
     */
    private void startTextAnim1(final View scoreNumView, final View reviewView) {
        mTextAnimator1 = ValueAnimator.ofFloat(0, 0.8f, 1.1f, 0.9f, 1.05f, 0.95f, 1.0f);
        mTextAnimator1.setDuration(TEXT_DURATION);
        mTextAnimator1.addListener(mAnimatorListener);
        mTextAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleValue = (Float) animation.getAnimatedValue();
                scoreNumView.setScaleX(scaleValue);
                scoreNumView.setScaleY(scaleValue);
                reviewView.setScaleX(scaleValue);
                reviewView.setScaleY(scaleValue);
            }
        });
        mTextAnimator1.start();
    }

    /**
     * Clears the field before ending, so the shared end listener cannot match it and start the
     * next stage.
     */
    private void stopTextAnim1ByEnd() {
        if (null != mTextAnimator1) {
            ValueAnimator animator = mTextAnimator1;
            mTextAnimator1 = null;
            endAnimator(animator);
        }
    }

    /**
     * Animates the review image's layout size rather than its scale; at the 1.1 keyframe it is
     * briefly dp85 * 1.1 wide. Adding 0.5f rounds to the nearest pixel.
     */
    private void startTextAnim2(final TextView scoreNumView, final ImageView reviewView) {
        mTextAnimator2 = ValueAnimator.ofFloat(0, 0.8f, 1.1f, 0.9f, 1.05f, 0.95f, 1.0f);
        mTextAnimator2.setDuration(TEXT_DURATION);
        mTextAnimator2.addListener(mAnimatorListener);
        mTextAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = reviewView.getLayoutParams();
                lp.width = (int) (dp85 * animatedFraction + 0.5f);
                lp.height = (int) (dp46_5 * animatedFraction + 0.5f);
                reviewView.setLayoutParams(lp);
            }
        });
        mTextAnimator2.start();

        // Runs in parallel for half as long: text size drops with the animated fraction from 125
        // to 63 dp while bottom padding grows from 0 to dp15.
        mTextAnimator3 = ValueAnimator.ofFloat(0, 1);
        mTextAnimator3.setDuration(TEXT_DURATION2);
        mTextAnimator3.addListener(mAnimatorListener);
        mTextAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                scoreNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreNumStartSizeDp - offset * animatedFraction);
                scoreNumView.setPadding(0, 0, 0, (int) (dp15 * animatedFraction + 0.5f));
            }
        });
        mTextAnimator3.start();
    }

    /**
     * Unlike stopTextAnim1ByEnd, the fields are cleared after ending; the shared listener chains
     * nothing for these two.
     */
    private void stopTextAnim2ByEnd() {
        if (null != mTextAnimator2) {
            endAnimator(mTextAnimator2);
            mTextAnimator2 = null;
        }
        if (null != mTextAnimator3) {
            endAnimator(mTextAnimator3);
            mTextAnimator3 = null;
        }
    }

    /**
     * Parks the card one full width to the left, e.g. a width of 300 gives -300, so the
     * decelerating slide to 0 brings it in. Any running root animator is ended first, so it does
     * not overwrite this offset.
     */
    private void resetCardView() {
        int w = goldenMelodyRoomScoreDisplaySucceedHolder_fl_card.getWidth();

        stopRootAnimByEnd();
        goldenMelodyRoomScoreDisplaySucceedHolder_fl_card.setTranslationX(-w);
    }

    private void resetRootView() {
        mRootView.setTranslationX(0);
    }

    private void startRootAnim(boolean toVisible, View target) {
        startRootAnim(toVisible, target, null);
    }

    /**
     * Starts from the target's current offset, so an interrupted slide continues from where it
     * stopped. For visible, it slides to 0 and decelerates; for hidden, it slides right by the
     * target's width and accelerates, both over 300 ms.
     */
    private void startRootAnim(boolean toVisible, View target, Animator.AnimatorListener listener) {
        // The previous root animator is paused, not ended, so its target keeps its current offset
        // for the new animator to start from.
        stopRootAnimByPause();

        mRootAnimator = ObjectAnimator.ofFloat(target, "translationX", target.getTranslationX(), toVisible ? 0 : target.getWidth());
        mRootAnimator.setDuration(300);
        mRootAnimator.setInterpolator(toVisible ? new DecelerateInterpolator() : new AccelerateInterpolator());
        if (null != listener) {
            mRootAnimator.addListener(listener);
        }
        mRootAnimator.addListener(mAnimatorListener);
        mRootAnimator.start();
    }

    private void stopRootAnimByPause() {
        if (null != mRootAnimator) {
            pauseAnimator(mRootAnimator);
            mRootAnimator = null;
        }
    }

    /**
     * Only ends an animator that was started; in either case the field is dropped.
     */
    private void stopRootAnimByEnd() {
        if (null != mRootAnimator) {
            if (mRootAnimator.isStarted()) endAnimator(mRootAnimator);
            mRootAnimator = null;
        }
    }
}
