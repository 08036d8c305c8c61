/*
 * Shows the score card after a song in the room. First the total score number pops in, then a
 * review image grows, a cross image bounces in, the number shrinks and the card slides in from the
 * left. update() fills the nickname, avatar, score text and medal wall. The sequence starts on the
 * root view's first layout after attach, or on the score number's own layout if it still has no
 * width then. mAnimatorListener is the shared end handler: it clears the finished animator's field
 * and chains the next step. Detaching ends the running animations, and dismiss() slides the whole
 * view out to the right before the base dismiss runs.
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
 * 房间-点唱单-唱完歌了emm
 * 分数出来
 */

public class GoldenMelodyRoomScoreDisplayOuttedHolder extends AbsGoldenMelodyRoomHolder implements ScoreDisplayHolder {
    private ImageView goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross;
    private ImageView goldenMelodyRoomScoreDisplayOuttedHolder_iv_avatar;
    private StrokeTextView goldenMelodyRoomScoreDisplayOuttedHolder_tv_nickname;
    /**
     * Shows the total score; its text size starts at 125 dp and its bottom padding at 0, and both
     * change during the shrink.
     */
    private TextView goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum;
    //这两个的区别是 这个是分数（embbeded） 这个是评语
    private ImageView goldenMelodyRoomScoreDisplayOuttedHolder_tv_score;
    private ImageView goldenMelodyRoomScoreDisplayOuttedHolder_tv_review;

    private MedalWallView goldenMelodyRoomScoreDisplayOuttedHolder_wall;

    /**
     * Length in ms of the cross scale-in, which also waits a 300 ms start delay.
     */
    private final long CROSS_DURATION = 800;
    /**
     * Length of both bounce keyframe animations, the score pop-in and the review growth.
     */
    private final long TEXT_DURATION = 700;
    /**
     * Length of the score-number shrink, which runs alongside the 700 ms review growth and ends
     * first.
     */
    private final long TEXT_DURATION2 = 350;

    private final float scoreNumStartSizeDp = 125;
    private final float scoreNumEndSizeDp = 63;
    /**
     * 125 - 63 = 62 dp, the amount the score text shrinks; at half the shrink the size is 125 - 31
     * = 94 dp.
     */
    private final float offset = scoreNumStartSizeDp - scoreNumEndSizeDp;

    /**
     * 评语的尺寸
     */
    private final int dp85 = DipPxConversion.dip2px(85);
    /**
     * Full height of the review image; dp85 above is its full width.
     */
    private final int dp46_5 = DipPxConversion.dip2px(46.5f);
    /**
     * Bottom padding the score number reaches at the end of the shrink.
     */
    private final int dp15 = DipPxConversion.dip2px(15);



    /**
     * Moved left by its own width on reset, then slid back to 0 by the root animator after the
     * pop-in.
     */
    private FrameLayout goldenMelodyRoomScoreDisplayOuttedHolder_fl_card;

    /**
     * Pop-in of the score number and score image; its end starts the rest of the sequence.
     */
    private ValueAnimator mTextAnimator1;
    /**
     * Review growth and score shrink, started together from startTextAnim2.
     */
    private ValueAnimator mTextAnimator2;
    private ValueAnimator mTextAnimator3;

    private Animator mCrossAnimator;

    /**
     * Holds either the card slide-in or the root view's slide-out on dismiss; starting a new one
     * pauses and drops the old one.
     */
    private Animator mRootAnimator;

    /**
     * Told when the score-number shrink ends; replaced on each update().
     */
    private ScoreDisplayHolderAnimatorListener mScoreDisplayListener;

    private final DisplayImageOptions mAvatarOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();

    public GoldenMelodyRoomScoreDisplayOuttedHolder(FrameLayout container) {
        super(container);
    }

    /**
     * Fills the card from baseUserEntity. With a null user no view changes, but the listener is
     * still stored. The score uses Locale.ENGLISH and a trailing space, so 42 becomes "42 " with
     * ASCII digits.
     */
    public void update(BaseUserEntity baseUserEntity, SimpleMedalWallEntity medalWallEntity, int totalStars, int averageStars, ScoreDisplayHolderAnimatorListener listener) {
        mScoreDisplayListener = listener;
        if (null != baseUserEntity) {
            goldenMelodyRoomScoreDisplayOuttedHolder_tv_nickname.setText(baseUserEntity.getNickname());
            ImageLoader.ins().displayImage(baseUserEntity.getPortrait(), goldenMelodyRoomScoreDisplayOuttedHolder_iv_avatar, mAvatarOption);
            goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setText(String.format(Locale.ENGLISH, "%1$d ", totalStars));
            goldenMelodyRoomScoreDisplayOuttedHolder_wall.setLevel(medalWallEntity);
            goldenMelodyRoomScoreDisplayOuttedHolder_wall.setTagUser(baseUserEntity);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, FrameLayout container) {
        // Views are looked up once here and kept in fields for update() and the animations.
        View v = layoutInflater.inflate(R.layout.part_golden_melody_room_status_score_display_outted, container, false);
        goldenMelodyRoomScoreDisplayOuttedHolder_fl_card = (FrameLayout) v.findViewById(R.id.goldenMelodyRoomScoreDisplayOuttedHolder_fl_card);
        goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross = (ImageView) v.findViewById(R.id.goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross);

        goldenMelodyRoomScoreDisplayOuttedHolder_iv_avatar = (ImageView) v.findViewById(R.id.goldenMelodyRoomScoreDisplayOuttedHolder_iv_avatar);
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_nickname = (StrokeTextView) v.findViewById(R.id.goldenMelodyRoomScoreDisplayOuttedHolder_tv_nickname);


        goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum = (TextView) v.findViewById(R.id.goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum);
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_score = (ImageView) v.findViewById(R.id.goldenMelodyRoomScoreDisplayOuttedHolder_tv_score);
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_review = (ImageView) v.findViewById(R.id.goldenMelodyRoomScoreDisplayOuttedHolder_tv_review);


        goldenMelodyRoomScoreDisplayOuttedHolder_wall = (MedalWallView) v.findViewById(R.id.goldenMelodyRoomScoreDisplayOuttedHolder_wall);
        return v;
    }

    @Override
    protected void onRootViewAttachedToWindow(View v) {
        // Clears any translation left by an earlier slide-out, then waits for a layout pass so
        // that view sizes are known before the sequence starts.
        resetRootView();
        mRootView.addOnLayoutChangeListener(mRootLaidOutListener);
    }

    /**
     * Runs once per attach, from mRootLaidOutListener. The card offset and the pivots need real
     * sizes, so while the score number has zero width the start is deferred to its own layout
     * listener.
     */
    protected void onRootViewLayoutChanged() {
        if (0 < goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.getWidth()) {
            resetCardView();
            resetCrossView();
            resetTextView1();
            resetTextView2();
            startTextAnim1(goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplayOuttedHolder_tv_score);
        } else {
            goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.addOnLayoutChangeListener(mTextLaidOutListener);
        }
    }

    @Override
    protected void onRootViewDetachedFromWindow(View v) {
        // Undoes this attach's translation and listeners and ends the root, pop-in and cross
        // animations. It then puts the score text back at its 125 dp start size for the next
        // attach.
        mRootView.setTranslationX(0f);
        mRootView.removeOnLayoutChangeListener(mRootLaidOutListener);

        stopRootAnimByEnd();
        stopTextAnim1ByEnd();
        stopCrossAnimByEnd();

        goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.removeOnLayoutChangeListener(mTextLaidOutListener);
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 125);
    }

    @Override
    public final boolean dismiss(boolean clearContainer, final ActionCallback callback) {
        // Slides out only if the view has been laid out, since the slide distance is its width.
        // The base dismiss then runs at the animation's end and true is returned at once. If the
        // view is not laid out, the base dismiss runs right away.
        if (ViewCompat.isLaidOut(mRootView)) {
            startRootAnim(false, mRootView, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    GoldenMelodyRoomScoreDisplayOuttedHolder.super.dismiss(clearContainer, callback);
                }
            });
            return true;
        } else {
            return super.dismiss(clearContainer, callback);
        }
    }

    /**
     * Sets the pop-in start state: the review image at zero size, and the score number and score
     * image at zero scale with no padding.
     */
    private void resetTextView1() {
        ViewGroup.LayoutParams textLP = goldenMelodyRoomScoreDisplayOuttedHolder_tv_review.getLayoutParams();
        textLP.width = 0;
        textLP.height = 0;
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_review.setLayoutParams(textLP);

        goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setPadding(0, 0, 0, 0);
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setScaleX(0.f);
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setScaleY(0.f);

        goldenMelodyRoomScoreDisplayOuttedHolder_tv_score.setScaleX(0.f);
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_score.setScaleY(0.f);

        stopTextAnim1ByEnd();
    }

    /**
     * Zeroes the review size and ends the review-growth and shrink animators.
     */
    private void resetTextView2() {
        ViewGroup.LayoutParams textLP = goldenMelodyRoomScoreDisplayOuttedHolder_tv_review.getLayoutParams();
        textLP.width = 0;
        textLP.height = 0;
        goldenMelodyRoomScoreDisplayOuttedHolder_tv_review.setLayoutParams(textLP);

        stopTextAnim2ByEnd();
    }

    private void startTextAnim1(final View view1, final View view2) {
        // Seven keyframes: the scale rises to 0.8, overshoots to 1.1, dips to 0.9, then 1.05 and
        // 0.95, and settles on 1.
        mTextAnimator1 = ValueAnimator.ofFloat(0f, .8f, 1.1f, .9f, 1.05f, .95f, 1f);

        mTextAnimator1.setDuration(TEXT_DURATION);
        mTextAnimator1.addListener(mAnimatorListener);
        mTextAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                view1.setScaleX(value);
                view1.setScaleY(value);

                view2.setScaleX(value);
                view2.setScaleY(value);
            }
        });
        mTextAnimator1.start();
    }

    /**
     * The field is cleared before ending, so if ending fires mAnimatorListener it finds no match
     * and does not start the follow-up animations.
     */
    private void stopTextAnim1ByEnd() {
        if (null != mTextAnimator1) {
            ValueAnimator animator = mTextAnimator1;
            mTextAnimator1 = null;
            endAnimator(animator);
        }
    }



    /**
     * Both animators start at the same moment. The review image grows with the same bounce
     * keyframes over 700 ms while the score number shrinks over 350 ms.
     */
    private void startTextAnim2(final TextView textView1, final ImageView textView2) {
        mTextAnimator2 = ValueAnimator.ofFloat(0f, .8f, 1.1f, .9f, 1.05f, .95f, 1f);
        mTextAnimator2.setDuration(TEXT_DURATION);
        mTextAnimator2.addListener(mAnimatorListener);
        mTextAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                ViewGroup.LayoutParams textLP = textView2.getLayoutParams();
                // Size is set through layout params, not scale, so the review takes real layout
                // space. With dp85 = 170 px, the 1.1 keyframe gives (int)(187 + .5) = 187 px;
                // adding .5 rounds to the nearest pixel.
                textLP.width = (int) (value * dp85 + .5f);
                textLP.height = (int) (value * dp46_5 + .5f);
                textView2.setLayoutParams(textLP);
            }
        });
        mTextAnimator2.start();

        mTextAnimator3 = ValueAnimator.ofFloat(0f, 1f);
        mTextAnimator3.setDuration(TEXT_DURATION2);
        mTextAnimator3.addListener(mAnimatorListener);
        mTextAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();

                // At fraction 0 the size is 125 dp and at 1 it is 125 - 62 = 63 dp, while the
                // bottom padding grows from 0 to dp15 in step.
                float textSize = scoreNumStartSizeDp - (offset * value);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                int paddingBottom = (int) (value * dp15 + .5f);
                textView1.setPadding(0, 0, 0, paddingBottom);
            }
        });
        mTextAnimator3.start();
    }

    /**
     * These fields are cleared after ending, so if ending fires mAnimatorListener the matching
     * branch still runs, and the shrink's end is still reported.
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
     * Pivot at the image centre so the bounce grows outward from the middle; the cross then waits
     * at zero scale.
     */
    private void resetCrossView() {
        stopCrossAnimByEnd();
        goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross.setPivotX(goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross.getWidth() / 2f);
        goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross.setPivotY(goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross.getHeight() / 2f);

        goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross.setScaleX(.0f);
        goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross.setScaleY(.0f);
    }

    private void startCrossAnim() {
        // Animates from the current scale, which the reset leaves at 0, up to full size.
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross.getScaleX(), 1.0f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross.getScaleY(), 1.0f);

        mCrossAnimator = ObjectAnimator.ofPropertyValuesHolder(goldenMelodyRoomScoreDisplayOuttedHolder_iv_cross, holder1, holder2);
        mCrossAnimator.setInterpolator(new BounceInterpolator());
        mCrossAnimator.setDuration(CROSS_DURATION);
        mCrossAnimator.setStartDelay(300);
        mCrossAnimator.addListener(mAnimatorListener);
        mCrossAnimator.start();
    }

    private void stopCrossAnimByEnd() {
        if (null != mCrossAnimator) {
            endAnimator(mCrossAnimator);
            mCrossAnimator = null;
        }
    }

    /**
     * Ends any root animation first so it cannot overwrite the offset. It then moves the card left
     * by its own width, so the later slide-in, from the current translation to 0, starts fully
     * outside its place.
     */
    private void resetCardView() {
        int width = goldenMelodyRoomScoreDisplayOuttedHolder_fl_card.getWidth();

        stopRootAnimByEnd();

        goldenMelodyRoomScoreDisplayOuttedHolder_fl_card.setTranslationX(-width);
    }

    private void resetRootView() {
        mRootView.setTranslationX(0);
    }

    private void startRootAnim(boolean show, View v) {
        startRootAnim(show, v, null);
    }

    /**
     * Goes from the view's current translation to 0 when showing, or to its width when hiding. For
     * example, the card at -300 slides to 0 with deceleration, and the root at 0 slides to its
     * width with acceleration, each in 300 ms. A caller's listener is added before the shared one.
     */
    private void startRootAnim(boolean show, View v, Animator.AnimatorListener listener) {
        stopRootAnimByPause();

        mRootAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[]{v.getTranslationX(), show ? 0f : v.getWidth()});
        mRootAnimator.setDuration(300);
        mRootAnimator.setInterpolator(show ? new DecelerateInterpolator() : new AccelerateInterpolator());
        if (null != listener) {
            mRootAnimator.addListener(listener);
        }
        mRootAnimator.addListener(mAnimatorListener);
        mRootAnimator.start();
    }

    /**
     * The old animator is paused where it is and dropped, so a new one starts from that position.
     */
    private void stopRootAnimByPause() {
        if (null != mRootAnimator) {
            pauseAnimator(mRootAnimator);
            mRootAnimator = null;
        }
    }

    /**
     * Ends the animator only if it has started; the field is cleared either way.
     */
    private void stopRootAnimByEnd() {
        if (null != mRootAnimator) {
            if (mRootAnimator.isStarted()) endAnimator(mRootAnimator);
            mRootAnimator = null;
        }
    }

    /**
     * One-shot: removed on the first layout, so the sequence starts once per attach.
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
            goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.removeOnLayoutChangeListener(mTextLaidOutListener);
            // Centre pivots for the scaled views, with >> 1 halving the size. The review pivot
            // uses its full size, since its layout size is still 0 here.
            goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setPivotX(goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.getWidth() >> 1);
            goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setPivotY(goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.getHeight() >> 1);

            goldenMelodyRoomScoreDisplayOuttedHolder_tv_score.setPivotX(goldenMelodyRoomScoreDisplayOuttedHolder_tv_score.getWidth() >> 1);
            goldenMelodyRoomScoreDisplayOuttedHolder_tv_score.setPivotY(goldenMelodyRoomScoreDisplayOuttedHolder_tv_score.getHeight() >> 1);

            goldenMelodyRoomScoreDisplayOuttedHolder_tv_review.setPivotX(dp85 >> 1);
            goldenMelodyRoomScoreDisplayOuttedHolder_tv_review.setPivotY(dp46_5 >> 1);

            resetCardView();
            resetCrossView();
            resetTextView1();
            resetTextView2();
            startTextAnim1(goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplayOuttedHolder_tv_score);
        }
    };

    /**
     * Shared end handler for every animator here. It removes the finished animator's listeners,
     * then clears whichever field still points to it, so the stop methods do not end it again.
     */
    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animation.removeAllListeners();
            if (mTextAnimator1 == animation) {
                mTextAnimator1 = null;
                // Pins both views at exactly 1 after the bounce. It then starts the cross, the
                // review growth with the shrink, and the card slide-in together.
                goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setScaleX(1f);
                goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum.setScaleY(1f);

                goldenMelodyRoomScoreDisplayOuttedHolder_tv_score.setScaleX(1f);
                goldenMelodyRoomScoreDisplayOuttedHolder_tv_score.setScaleY(1f);



                startCrossAnim();
                startTextAnim2(goldenMelodyRoomScoreDisplayOuttedHolder_tv_scoreNum, goldenMelodyRoomScoreDisplayOuttedHolder_tv_review);
                startRootAnim(true, goldenMelodyRoomScoreDisplayOuttedHolder_fl_card);
            } else if (mCrossAnimator == animation) {
                mCrossAnimator = null;

            } else if (mTextAnimator2 == animation) {
                mTextAnimator2 = null;

            } else if (mTextAnimator3 == animation) {
                mTextAnimator3 = null;
                // Only the shrink's end is reported; the listener may be null if update() was
                // given none.
                if (null != mScoreDisplayListener) {
                    mScoreDisplayListener.onScoreNumberSizeNormaled();
                }

            } else if (mRootAnimator == animation) {
                mRootAnimator = null;

            }
        }
    };



}
