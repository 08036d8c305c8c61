/*
 * Plays a three-part cache-clearing animation over nine images inflated from a layout: seven
 * circles and two background images. Three linear ValueAnimators cover the value ranges 0 to 1, 1
 * to 2 and 2 to 3 and run one after another in an AnimatorSet. A single controller listens to all
 * three, so it sees one continuous timeline from 0 to 3 and maps every value to the rotation,
 * translation, scale, alpha and drawable of each image through clamped linear segments. Parts 1
 * and 3 last 1000 ms each, and part 2 takes the duration passed to startClearAnimation. A
 * caller-supplied listener gets part 2's progress as a 0 to 1 fraction and a call when the whole
 * set ends.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.party.R;

/**
 * The animators and controller are built once in the constructor and reused for every run; the
 * only state set from outside is the listener passed to startClearAnimation.
 */
public class CacheClearAnimView extends FrameLayout {

    /**
     * Holds the nine child images and applies each timeline value to them; clearGrey also uses it
     * to jump straight to the end pose.
     */
    private final CacheClearAnimationController mController;
    private final Animator.AnimatorListener mAnimatorListener;
    private final AnimatorSet mAnimatorSet;
    /**
     * Reports part 2's own 0 to 1 fraction to the listener, not the 1 to 2 timeline value the
     * controller receives.
     */
    private final android.animation.ValueAnimator.AnimatorUpdateListener mPart2AnimatorUpdateListener;
    /**
     * Kept as a field because its duration is set anew on each start instead of once here.
     */
    private final ValueAnimator mPart2Animator;
    /**
     * Replaced on every startClearAnimation call, even while a run is in progress, so that run's
     * callbacks go to the newest listener; null is allowed and silences both callbacks.
     */
    private CacheClearAnimationViewListener mListener;

    /**
     * Each shorter constructor delegates down to the four-argument one with null attributes and
     * zero style values, so all setup happens there.
     */
    public CacheClearAnimView(Context context) {
        this(context, null);
    }

    public CacheClearAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CacheClearAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CacheClearAnimView(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating with attachToRoot true puts the layout's children directly under this
        // FrameLayout, and this has to happen before the controller is built.
        LayoutInflater.from(getContext()).inflate(R.layout.cache_clear_anim_layout, this, true);
        // The controller looks up its images by id and applies the starting pose in its own
        // constructor; built before inflation, findViewById would return null and that first pose
        // would throw.
        mController = new CacheClearAnimationController(this);

        ValueAnimator mPart1Animator = ValueAnimator.ofFloat(0F, 1F);
        // Reads the 1000 ms field declared further down; see the note on that field for why it
        // already holds its value here.
        mPart1Animator.setDuration(part1OrPart2Duration);
        // Linear interpolation keeps the timeline value proportional to elapsed time, so the
        // controller's segment boundaries fall at fixed moments: with 1000 ms, value 0.5 arrives
        // at 500 ms.
        mPart1Animator.setInterpolator(new LinearInterpolator());
        mPart1Animator.addUpdateListener(mController);


        mPart2AnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Copies the field to a local so the null check and the call use the same
                // reference.
                CacheClearAnimationViewListener listener = mListener;
                if (listener != null) {
                    listener.onPart2ProgressUpdated(animation.getAnimatedFraction());
                }
            }
        };

        // The duration of part 2 is set in startClearAnimation
        mPart2Animator = ValueAnimator.ofFloat(1f, 2F);
        // Linear interpolation here also makes the reported fraction equal to the timeline value
        // minus 1.
        mPart2Animator.setInterpolator(new LinearInterpolator());
        // Both update listeners run on each part 2 frame. With a 4000 ms part 2, at 1000 ms in the
        // controller gets 1.25 and the listener gets fraction 0.25.
        mPart2Animator.addUpdateListener(mController);
        mPart2Animator.addUpdateListener(mPart2AnimatorUpdateListener);

        // Part 3 covers values 2 to 3, where most segments have already finished by 1.8. Only the
        // long ramps that end at 3 still move: the scale of circles one, two and six and the
        // translations of circles three to seven and both backgrounds.
        ValueAnimator mPart3Animator = ValueAnimator.ofFloat(2F, 3F);
        mPart3Animator.setDuration(part1OrPart2Duration);
        mPart3Animator.setInterpolator(new LinearInterpolator());
        mPart3Animator.addUpdateListener(mController);

        // Added to the set rather than to the children, so onAnimationEnd fires once after part 3
        // and not after each part.
        mAnimatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CacheClearAnimationViewListener listener = mListener;
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }
        };

        mAnimatorSet = new AnimatorSet();
        // Sequential play joins the three ranges end to end, so a run takes 1000 + duration + 1000
        // ms; with duration 3000 the set runs for 5000 ms.
        mAnimatorSet.playSequentially(mPart1Animator, mPart2Animator, mPart3Animator);
        mAnimatorSet.addListener(mAnimatorListener);
    }

    /**
     * Instance field initializers run right after the superclass constructor returns and before
     * the rest of this class's constructor body, so the constructor already reads 1000 here even
     * though the declaration comes after it. The value sets the durations of parts 1 and 3.
     */
    private final long part1OrPart2Duration = 1000;

    /**
     * Starts a full run from value 0 with part 2 lasting duration milliseconds, and routes this
     * run's callbacks to listener.
     */
    public void startClearAnimation(long duration, CacheClearAnimationViewListener listener) {
        mListener = listener;
        // While a run is in progress, only the listener changes: the new duration is not applied
        // and the set does not restart.
        if (!mAnimatorSet.isRunning()) {
            // ValueAnimator.setDuration throws IllegalArgumentException for a negative value, so
            // the caller must pass zero or more.
            mPart2Animator.setDuration(duration);
            // The first frame, at value 0, resets every image to its start pose, including the
            // coloured drawables and the visible backgrounds, so a second run needs no manual
            // reset.
            mAnimatorSet.start();
        }
    }

    /**
     * Applies the pose for timeline value 3 at once without touching the animators. That pose has
     * the final offsets and scales, circle one and both backgrounds hidden, and grey drawables
     * because 3 is past 1.5; if the set is still running, its next frame overwrites it.
     */
    public void clearGrey() {
        CacheClearAnimationController controller = mController;
        if (controller != null) {
            controller.processAnimatedFraction(3f);
        }
    }

    /**
     * Callbacks for a run started with startClearAnimation, invoked from the animators' update and
     * end events.
     */
    public interface CacheClearAnimationViewListener {
        void onPart2ProgressUpdated(float progress);

        void onAnimationFinished();
    }

    /**
     * A static nested class, so it keeps no implicit reference to the outer view, only the images
     * it looks up. Apart from those, its only state is the grey-drawable flag.
     */
    private static final class CacheClearAnimationController
            implements ValueAnimator.AnimatorUpdateListener {
        /**
         * The seven circle images, each with its own segments in processAnimatedFraction; circles
         * four to seven are also kept at an alpha below 0.3.
         */
        private final ImageView grab_img_circle_move_one;
        private final ImageView grab_img_circle_move_two;
        private final ImageView grab_img_circle_move_three;
        private final ImageView grab_img_circle_move_four;
        private final ImageView grab_img_circle_move_five;
        private final ImageView grab_img_circle_move_six;
        private final ImageView grab_img_circle_move_seven;
        /**
         * The two background images. The constructor hides them, and they first show on the first
         * animation frame.
         */
        private final ImageView grab_img_circle_big;
        private final ImageView grab_img_circle_small;

        /**
         * True when the images currently show their grey drawables. processAnimatedFraction sets
         * it at the end of each call, so the swaps inside a call compare against the previous
         * call's state.
         */
        private boolean isGrayDrawable;

        public CacheClearAnimationController(final View view) {

            grab_img_circle_move_one = (ImageView) view.findViewById(R.id.circle1);
            grab_img_circle_move_two = (ImageView) view.findViewById(R.id.circle2);
            grab_img_circle_move_three = (ImageView) view.findViewById(R.id.circle3);
            grab_img_circle_move_four = (ImageView) view.findViewById(R.id.circle4);
            grab_img_circle_move_five = (ImageView) view.findViewById(R.id.circle5);
            grab_img_circle_move_six = (ImageView) view.findViewById(R.id.circle6);
            grab_img_circle_move_seven = (ImageView) view.findViewById(R.id.circle7);
            grab_img_circle_big = (ImageView) view.findViewById(R.id.bg1);
            grab_img_circle_small = (ImageView) view.findViewById(R.id.bg2);
            // Applies the value-0 pose so the view looks like the first frame before any animation
            // runs.
            processAnimatedFraction(0F);

            // These overwrite the 0.5 and 0.4 alpha that the value-0 pose just gave the
            // backgrounds, so they must stay after that call to keep both hidden until a run
            // starts.
            grab_img_circle_big.setAlpha(0F);
            grab_img_circle_small.setAlpha(0F);
        }


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // With ofFloat animators this is the timeline value, from 0 to 3 across the three
            // parts, not the per-part fraction.
            Object animatedValue = animation.getAnimatedValue();
            // Values that are not a Float are skipped, leaving the pose from the previous frame.
            if (animatedValue instanceof Float) {
                float animatedFraction = (float) animatedValue;
                processAnimatedFraction(animatedFraction);
            }
        }

        /**
         * Maps one timeline value, normally 0 to 3, to the pose of all nine images. Each property
         * is a chain of ranges with ramps from evaluateFloat, so 0 gives the start pose and 3 the
         * end pose. For example, circle one's rotation is 0 below 1.1, 180 degrees at 1.3 and 360
         * from 1.5 on.
         */
        void processAnimatedFraction(float animatedFraction) {
            /*1.第0列*/
            /*设置旋转角度*/
            grab_img_circle_move_one.setRotation(
                    evaluateFloat(animatedFraction, 1.1F, 1.5F, 0F, 360F));
            /*设置缩放*/
            if (animatedFraction < 1.1F) {
                grab_img_circle_move_one.setScaleX(1F);
                grab_img_circle_move_one.setScaleY(1F);
            } else if (animatedFraction > 3F) {
                grab_img_circle_move_one.setScaleX(0.95F);
                grab_img_circle_move_one.setScaleY(0.95F);
            } else {
                // Between 1.1 and 3 the scale shrinks linearly from 1 to 0.95; at 2.05, halfway
                // through, it is 0.975.
                Float scaleF = evaluateFloat(animatedFraction, 1.1F, 3F, 1F, 0.95F);
                grab_img_circle_move_one.setScaleX(scaleF);
                grab_img_circle_move_one.setScaleY(scaleF);
            }
            /*设置透明度*/
            if (animatedFraction < 1.46F) {
                // Circle one is fully opaque until 1.46 and fades out over 1.46 to 1.58, e.g. 0.5
                // at 1.52, then stays invisible for the rest of the run.
                grab_img_circle_move_one.setAlpha(1F);
            } else if (animatedFraction > 1.58F) {
                grab_img_circle_move_one.setAlpha(0F);
            } else {
                float alpha = evaluateFloat(animatedFraction, 1.46F, 1.58F, 1F, 0F);
                grab_img_circle_move_one.setAlpha(alpha);
            }

            /*2.第1列*/
            /*设置旋转角度*/
            if (animatedFraction < 1F || animatedFraction >= 1.8F) {
                // Outside 1 to 1.8 the rotation rests at 0. Inside, three back-to-back spins each
                // end on a multiple of 360 degrees (one turn, two turns in the shorter middle
                // segment, one turn), so resetting to 0 at each boundary shows no jump.
                grab_img_circle_move_two.setRotation(0F);
            } else if (animatedFraction < 1.4F) {
                grab_img_circle_move_two.setRotation(evaluateFloat(animatedFraction, 1F, 1.4F, 0F, 360F));
            } else if (animatedFraction < 1.6F) {
                grab_img_circle_move_two.setRotation(evaluateFloat(animatedFraction, 1.4F, 1.6F, 0F, 720F));
            } else {
                grab_img_circle_move_two.setRotation(evaluateFloat(animatedFraction, 1.6F, 1.8F, 0F, 360F));
            }

            /*设置位移*/
            if (animatedFraction < 0.8F) {
                grab_img_circle_move_two.setTranslationY(0);
            } else if (animatedFraction > 1.12F) {
                // The test for more than 1.12 comes before the test for less than 1, so the two
                // ramps cover only 0.8 to 1.12: 0 to 1 px, then 1 to 2 px, then held at 2 px.
                grab_img_circle_move_two.setTranslationY(2);
            } else if (animatedFraction < 1F) {
                grab_img_circle_move_two.setTranslationY(evaluateFloat(animatedFraction, 0.8F, 1F, 0F, 1F));
            } else {
                grab_img_circle_move_two.setTranslationY(evaluateFloat(animatedFraction, 1F, 1.12F, 1F, 2F));
            }
            /*设置缩放*/
            if (animatedFraction <= 0.75F) {
                grab_img_circle_move_two.setScaleX(1F);
                grab_img_circle_move_two.setScaleY(1F);
            } else if (animatedFraction >= 3F) {
                grab_img_circle_move_two.setScaleX(1F);
                grab_img_circle_move_two.setScaleY(1F);
            } else {
                float scale;
                if (animatedFraction < 1.15F) {
                    // Scale rises from 1 at 0.75 to 1.06 at 1.15, e.g. 1.03 at 0.95, then eases
                    // back to 1 by value 3.
                    scale = evaluateFloat(animatedFraction, 0.75F, 1.15F, 1F, 1.06F);
                    grab_img_circle_move_two.setScaleX(scale);
                    grab_img_circle_move_two.setScaleY(scale);
                } else {
                    scale = evaluateFloat(animatedFraction, 1.15F, 3F, 1.06F, 1F);
                    grab_img_circle_move_two.setScaleX(scale);
                    grab_img_circle_move_two.setScaleY(scale);
                }
            }
            // Switches to the grey drawable once the value passes 1.5 and back to the coloured one
            // at or below it. The flag check means setImageResource runs only on the frame that
            // crosses, not on every frame.
            if (animatedFraction <= 1.5F) {
                if (isGrayDrawable) {
                    grab_img_circle_move_two.setImageResource(R.drawable.grab_img_circle_move_two);
                }
            } else {
                if (!isGrayDrawable) {
                    grab_img_circle_move_two.setImageResource(R.drawable.grab_img_circle_move_grey_two);
                }
            }


            /*3.第2列*/
            /*设置位移*/
            if (animatedFraction <= 0.0F) {
                // Circle three is the only circle whose offset starts changing right from value 0.
                grab_img_circle_move_three.setTranslationX(0);
                grab_img_circle_move_three.setTranslationY(0);
            } else if (animatedFraction >= 3F) {
                // Gives the same point the last ramp reaches at 3, so it changes the result only
                // for values past 3.
                grab_img_circle_move_three.setTranslationX(1);
                grab_img_circle_move_three.setTranslationY(-4);
            } else if (animatedFraction < 1F) {
                // At 0.5 this gives an offset of 4.5 px right and 4 px up.
                grab_img_circle_move_three.setTranslationX(evaluateFloat(animatedFraction, 0F, 1F, 0F, 9F));
                grab_img_circle_move_three.setTranslationY(evaluateFloat(animatedFraction, 0F, 1F, 0F, -8F));
            } else if (animatedFraction < 1.13F) {
                grab_img_circle_move_three.setTranslationX(evaluateFloat(animatedFraction, 1F, 1.13F, 9F, 5F));
                grab_img_circle_move_three.setTranslationY(evaluateFloat(animatedFraction, 1F, 1.13F, -8F, 12F));
            } else if (animatedFraction < 1.16F) {
                grab_img_circle_move_three.setTranslationX(evaluateFloat(animatedFraction, 1.13F, 1.16F, 5F, 1F));
                grab_img_circle_move_three.setTranslationY(evaluateFloat(animatedFraction, 1.13F, 1.16F, 12F, 4F));
            } else if (animatedFraction < 1.4F) {
                grab_img_circle_move_three.setTranslationX(evaluateFloat(animatedFraction, 1.16F, 1.4F, 1F, -9F));
                grab_img_circle_move_three.setTranslationY(evaluateFloat(animatedFraction, 1.16F, 1.4F, 4F, 8F));
            } else {
                // The slow return from (-9, 8) to (1, -4) spans 1.4 to 3; at 2.2, halfway, the
                // offset is (-4, 2).
                grab_img_circle_move_three.setTranslationX(evaluateFloat(animatedFraction, 1.4F, 3F, -9F, 1F));
                grab_img_circle_move_three.setTranslationY(evaluateFloat(animatedFraction, 1.4F, 3F, 8F, -4F));
            }
            /*设置缩放*/
            if (animatedFraction <= 1F) {
                grab_img_circle_move_three.setScaleX(1F);
                grab_img_circle_move_three.setScaleY(1F);
            } else if (animatedFraction >= 1.3F) {
                grab_img_circle_move_three.setScaleX(1.04F);
                grab_img_circle_move_three.setScaleY(1.04F);
            } else {
                float scale;
                // Scale rises to 1.03 by 1.09 and 1.05 by 1.11, then settles to 1.04 by 1.3 and
                // holds there.
                if (animatedFraction < 1.09F) {
                    scale = evaluateFloat(animatedFraction, 1F, 1.09F, 1F, 1.03F);
                    grab_img_circle_move_three.setScaleX(scale);
                    grab_img_circle_move_three.setScaleY(scale);
                } else if (animatedFraction < 1.11F) {
                    scale = evaluateFloat(animatedFraction, 1.09F, 1.11F, 1.03F, 1.05F);
                    grab_img_circle_move_three.setScaleX(scale);
                    grab_img_circle_move_three.setScaleY(scale);
                } else {
                    scale = evaluateFloat(animatedFraction, 1.11F, 1.3F, 1.05F, 1.04F);
                    grab_img_circle_move_three.setScaleX(scale);
                    grab_img_circle_move_three.setScaleY(scale);
                }
            }
            if (animatedFraction <= 1.5F) {
                if (isGrayDrawable) {
                    grab_img_circle_move_three.setImageResource(R.drawable.grab_img_circle_move_three);
                }
            } else {
                if (!isGrayDrawable) {
                    // The same one-time drawable swap at 1.5 is repeated for each image below.
                    grab_img_circle_move_three.setImageResource(R.drawable.grab_img_circle_move_grey_three);
                }
            }

            /*4.第3列*/
            /*设置位移*/
            if (animatedFraction <= 0.85F) {
                // Circle four stays in place until 0.85, later than circles two and three.
                grab_img_circle_move_four.setTranslationX(0);
                grab_img_circle_move_four.setTranslationY(0);
            } else if (animatedFraction >= 3F) {
                grab_img_circle_move_four.setTranslationX(5);
                grab_img_circle_move_four.setTranslationY(2);
            } else if (animatedFraction < 1F) {
                // At 0.925, halfway through this ramp, the offset is (0.5, -9).
                grab_img_circle_move_four.setTranslationX(evaluateFloat(animatedFraction, 0.85F, 1F, 0F, 1F));
                grab_img_circle_move_four.setTranslationY(evaluateFloat(animatedFraction, 0.85F, 1F, 0F, -18F));
            } else if (animatedFraction < 1.18F) {
                grab_img_circle_move_four.setTranslationX(evaluateFloat(animatedFraction, 1F, 1.18F, 1F, 5F));
                grab_img_circle_move_four.setTranslationY(evaluateFloat(animatedFraction, 1F, 1.18F, -18F, 2F));
            } else if (animatedFraction < 1.4F) {
                grab_img_circle_move_four.setTranslationX(evaluateFloat(animatedFraction, 1.18F, 1.4F, 5F, -4F));
                grab_img_circle_move_four.setTranslationY(evaluateFloat(animatedFraction, 1.18F, 1.4F, 2F, -10F));
            } else {
                grab_img_circle_move_four.setTranslationX(evaluateFloat(animatedFraction, 1.4F, 3F, -4F, 5F));
                grab_img_circle_move_four.setTranslationY(evaluateFloat(animatedFraction, 1.4F, 3F, -10F, 2F));
            }
            /*设置缩放*/
            if (animatedFraction <= 1.1F) {
                grab_img_circle_move_four.setScaleX(1F);
                grab_img_circle_move_four.setScaleY(1F);
            } else if (animatedFraction >= 1.4F) {
                grab_img_circle_move_four.setScaleX(1.02F);
                grab_img_circle_move_four.setScaleY(1.02F);
            } else {
                float scale;
                if (animatedFraction < 1.12F) {
                    scale = evaluateFloat(animatedFraction, 1.1F, 1.12F, 1F, 1.04F);
                    grab_img_circle_move_four.setScaleX(scale);
                    grab_img_circle_move_four.setScaleY(scale);
                } else if (animatedFraction < 1.4F) {
                    // This ramp runs from 1.12 to 1.14, and evaluateFloat's clamp holds 1.02 from
                    // 1.14 until the branch for 1.4 and above takes over with the same value.
                    scale = evaluateFloat(animatedFraction, 1.12F, 1.14F, 1.04F, 1.02F);
                    grab_img_circle_move_four.setScaleX(scale);
                    grab_img_circle_move_four.setScaleY(scale);
                }
            }
            if (animatedFraction <= 1.5F) {
                if (isGrayDrawable) {
                    grab_img_circle_move_four.setImageResource(R.drawable.grab_img_circle_move_four);
                }
            } else {
                if (!isGrayDrawable) {
                    grab_img_circle_move_four.setImageResource(R.drawable.grab_img_circle_move_grey_four);
                }
            }
            if (animatedFraction <= 1.1F) {
                grab_img_circle_move_four.setAlpha(0.26F);
            } else if (animatedFraction >= 1.4F) {
                grab_img_circle_move_four.setAlpha(0.1F);
            } else {
                // Fades from 0.26 to 0.1 over 1.1 to 1.4; at 1.25 the alpha is 0.18.
                float alpha = evaluateFloat(animatedFraction, 1.1F, 1.4F, 0.26F, 0.1F);
                grab_img_circle_move_four.setAlpha(alpha);
            }

            /*5.第4列*/
            /*设置位移*/
            if (animatedFraction <= 1F) {
                // Circles five to seven stay put through all of part 1 and start moving only at 1.
                grab_img_circle_move_five.setTranslationX(0);
                grab_img_circle_move_five.setTranslationY(0);
            } else if (animatedFraction >= 3F) {
                grab_img_circle_move_five.setTranslationX(2);
                grab_img_circle_move_five.setTranslationY(-4);
            } else if (animatedFraction < 1.14F) {
                grab_img_circle_move_five.setTranslationX(evaluateFloat(animatedFraction, 1F, 1.14F, 0F, -5F));
                grab_img_circle_move_five.setTranslationY(evaluateFloat(animatedFraction, 1F, 1.14F, 0F, 10F));
            } else if (animatedFraction < 1.16F) {
                // Segments 0.02 wide last 2% of part 2's duration, 40 ms for a 2000 ms part 2, so
                // these offsets change within a few frames.
                grab_img_circle_move_five.setTranslationX(evaluateFloat(animatedFraction, 1.14F, 1.16F, -5F, -20F));
                grab_img_circle_move_five.setTranslationY(evaluateFloat(animatedFraction, 1.14F, 1.16F, 10F, 1F));
            } else if (animatedFraction < 1.18F) {
                grab_img_circle_move_five.setTranslationX(evaluateFloat(animatedFraction, 1.16F, 1.18F, -20F, 0));
                grab_img_circle_move_five.setTranslationY(evaluateFloat(animatedFraction, 1.16F, 1.18F, 1F, 13F));
            } else if (animatedFraction < 1.3F) {
                grab_img_circle_move_five.setTranslationX(evaluateFloat(animatedFraction, 1.18F, 1.3F, 0F, -6F));
                grab_img_circle_move_five.setTranslationY(evaluateFloat(animatedFraction, 1.18F, 1.3F, 13F, 12F));
            } else if (animatedFraction < 1.4F) {
                grab_img_circle_move_five.setTranslationX(evaluateFloat(animatedFraction, 1.3F, 1.4F, -6F, 12F));
                grab_img_circle_move_five.setTranslationY(evaluateFloat(animatedFraction, 1.3F, 1.4F, 12F, 2F));
            } else {
                grab_img_circle_move_five.setTranslationX(evaluateFloat(animatedFraction, 1.4F, 3F, 12F, 2F));
                grab_img_circle_move_five.setTranslationY(evaluateFloat(animatedFraction, 1.4F, 3F, 2F, -4F));
            }
            /*设置缩放*/
            if (animatedFraction <= 1.09F) {
                grab_img_circle_move_five.setScaleX(1F);
                grab_img_circle_move_five.setScaleY(1F);
            } else if (animatedFraction >= 1.4F) {
                grab_img_circle_move_five.setScaleX(1.04F);
                grab_img_circle_move_five.setScaleY(1.04F);
            } else {
                float scale;
                // This test uses at-most 1.11 where the others use less-than; at exactly 1.11 both
                // ramps give 1.05, so the result is the same.
                if (animatedFraction <= 1.11F) {
                    scale = evaluateFloat(animatedFraction, 1.09F, 1.11F, 1F, 1.05F);
                    grab_img_circle_move_five.setScaleX(scale);
                    grab_img_circle_move_five.setScaleY(scale);
                } else {
                    scale = evaluateFloat(animatedFraction, 1.11F, 1.4F, 1.05F, 1.04F);
                    grab_img_circle_move_five.setScaleX(scale);
                    grab_img_circle_move_five.setScaleY(scale);
                }
            }
            if (animatedFraction <= 1.5F) {
                if (isGrayDrawable) {
                    grab_img_circle_move_five.setImageResource(R.drawable.grab_img_circle_move_five);
                }
            } else {
                if (!isGrayDrawable) {
                    grab_img_circle_move_five.setImageResource(R.drawable.grab_img_circle_move_grey_five);
                }
            }
            if (animatedFraction <= 1.1F) {
                grab_img_circle_move_five.setAlpha(0.13F);
            } else if (animatedFraction >= 1.4F) {
                grab_img_circle_move_five.setAlpha(0.06F);
            } else {
                // Fades from 0.13 to 0.06; at 1.25 the alpha is 0.095.
                float alpha = evaluateFloat(animatedFraction, 1.1F, 1.4F, 0.13F, 0.06F);
                grab_img_circle_move_five.setAlpha(alpha);
            }

            /*6.第5列*/
            /*设置位移*/
            if (animatedFraction <= 1F) {
                grab_img_circle_move_six.setTranslationX(0);
                grab_img_circle_move_six.setTranslationY(0);
            } else if (animatedFraction >= 3F) {
                // Circle six ends 34 px lower, the largest downward end offset apart from circle
                // seven's 42 px.
                grab_img_circle_move_six.setTranslationX(7);
                grab_img_circle_move_six.setTranslationY(34);
            } else if (animatedFraction <= 1.14F) {
                grab_img_circle_move_six.setTranslationX(evaluateFloat(animatedFraction, 1F, 1.14F, 0F, 10F));
                grab_img_circle_move_six.setTranslationY(evaluateFloat(animatedFraction, 1F, 1.14F, 0F, 12F));
            } else if (animatedFraction <= 1.16F) {
                grab_img_circle_move_six.setTranslationX(evaluateFloat(animatedFraction, 1.14F, 1.16F, 10F, 6F));
                grab_img_circle_move_six.setTranslationY(evaluateFloat(animatedFraction, 1.14F, 1.16F, 12F, 22F));
            } else if (animatedFraction <= 1.18F) {
                grab_img_circle_move_six.setTranslationX(evaluateFloat(animatedFraction, 1.16F, 1.18F, 6F, 5F));
                // At 1.17 this gives an offset of (5.5, 31).
                grab_img_circle_move_six.setTranslationY(evaluateFloat(animatedFraction, 1.16F, 1.18F, 22F, 40F));
            } else if (animatedFraction <= 1.3F) {
                grab_img_circle_move_six.setTranslationX(evaluateFloat(animatedFraction, 1.18F, 1.3F, 5F, -1F));
                grab_img_circle_move_six.setTranslationY(evaluateFloat(animatedFraction, 1.18F, 1.3F, 40F, 39F));
            } else if (animatedFraction <= 1.4F) {
                grab_img_circle_move_six.setTranslationX(evaluateFloat(animatedFraction, 1.3F, 1.4F, -1F, 4F));
                grab_img_circle_move_six.setTranslationY(evaluateFloat(animatedFraction, 1.3F, 1.4F, 39F, 40F));
            } else {
                grab_img_circle_move_six.setTranslationX(evaluateFloat(animatedFraction, 1.4F, 3F, 4F, 7F));
                grab_img_circle_move_six.setTranslationY(evaluateFloat(animatedFraction, 1.4F, 3F, 40F, 34F));
            }
            /*设置缩放*/
            if (animatedFraction <= 1.09F) {
                grab_img_circle_move_six.setScaleX(1F);
                grab_img_circle_move_six.setScaleY(1F);
            } else if (animatedFraction >= 3F) {
                grab_img_circle_move_six.setScaleX(0.98F);
                grab_img_circle_move_six.setScaleY(0.98F);
            } else {
                float scale;
                if (animatedFraction < 1.11F) {
                    scale = evaluateFloat(animatedFraction, 1.09F, 1.11F, 1F, 1.06F);
                    grab_img_circle_move_six.setScaleX(scale);
                    grab_img_circle_move_six.setScaleY(scale);
                } else {
                    // After peaking at 1.06 by 1.11, the scale drifts down to 0.98 at 3, below its
                    // starting size.
                    scale = evaluateFloat(animatedFraction, 1.11F, 3F, 1.06F, 0.98F);
                    grab_img_circle_move_six.setScaleX(scale);
                    grab_img_circle_move_six.setScaleY(scale);
                }
            }
            if (animatedFraction <= 1.5F) {
                if (isGrayDrawable) {
                    grab_img_circle_move_six.setImageResource(R.drawable.grab_img_circle_move_six);
                }
            } else {
                if (!isGrayDrawable) {
                    grab_img_circle_move_six.setImageResource(R.drawable.grab_img_circle_move_grey_six);
                }
            }
            if (animatedFraction <= 1.14F) {
                grab_img_circle_move_six.setAlpha(0.14F);
            } else if (animatedFraction >= 1.4F) {
                grab_img_circle_move_six.setAlpha(0.08F);
            } else {
                // This fade starts at 1.14 rather than 1.1 like the other faint circles; at 1.27
                // the alpha is 0.11.
                float alpha = evaluateFloat(animatedFraction, 1.14F, 1.4F, 0.14F, 0.08F);
                grab_img_circle_move_six.setAlpha(alpha);
            }

            /*6.第6列*/
            /*设置位移*/
            if (animatedFraction <= 1F) {
                grab_img_circle_move_seven.setTranslationX(0);
                grab_img_circle_move_seven.setTranslationY(0);
            } else if (animatedFraction >= 3F) {
                grab_img_circle_move_seven.setTranslationX(1);
                grab_img_circle_move_seven.setTranslationY(42);
            } else if (animatedFraction <= 1.14F) {
                grab_img_circle_move_seven.setTranslationX(evaluateFloat(animatedFraction, 1F, 1.14F, 0F, -5F));
                grab_img_circle_move_seven.setTranslationY(evaluateFloat(animatedFraction, 1F, 1.14F, 0F, 12F));
            } else if (animatedFraction <= 1.16F) {
                grab_img_circle_move_seven.setTranslationX(evaluateFloat(animatedFraction, 1.14F, 1.16F, -5F, -14F));
                grab_img_circle_move_seven.setTranslationY(evaluateFloat(animatedFraction, 1.14F, 1.16F, 12F, 22F));
            } else if (animatedFraction <= 1.18F) {
                grab_img_circle_move_seven.setTranslationX(evaluateFloat(animatedFraction, 1.16F, 1.18F, -14F, -4F));
                grab_img_circle_move_seven.setTranslationY(evaluateFloat(animatedFraction, 1.16F, 1.18F, 22F, 32F));
            } else if (animatedFraction <= 1.28F) {
                grab_img_circle_move_seven.setTranslationX(evaluateFloat(animatedFraction, 1.18F, 1.28F, -4F, -9F));
                // Drops to 42 px, rises to 26 px by 1.4, then returns to 42 px at 3, which matches
                // the end value for 3 and above.
                grab_img_circle_move_seven.setTranslationY(evaluateFloat(animatedFraction, 1.18F, 1.28F, 32F, 42F));
            } else if (animatedFraction <= 1.4F) {
                grab_img_circle_move_seven.setTranslationX(evaluateFloat(animatedFraction, 1.28F, 1.4F, -9F, -13F));
                grab_img_circle_move_seven.setTranslationY(evaluateFloat(animatedFraction, 1.28F, 1.4F, 42F, 26F));
            } else {
                grab_img_circle_move_seven.setTranslationX(evaluateFloat(animatedFraction, 1.4F, 3F, -13F, 1F));
                grab_img_circle_move_seven.setTranslationY(evaluateFloat(animatedFraction, 1.4F, 3F, 26F, 42F));
            }
            /*设置缩放*/
            if (animatedFraction <= 1.09F) {
                grab_img_circle_move_seven.setScaleX(1F);
                grab_img_circle_move_seven.setScaleY(1F);
            } else if (animatedFraction >= 1.11F) {
                // Circle seven's scale jumps to 1.06 over 1.09 to 1.11 and keeps that size until
                // the next run resets it.
                grab_img_circle_move_seven.setScaleX(1.06F);
                grab_img_circle_move_seven.setScaleY(1.06F);
            } else {
                float scale = evaluateFloat(animatedFraction, 1.09F, 1.11F, 1F, 1.06F);
                grab_img_circle_move_seven.setScaleX(scale);
                grab_img_circle_move_seven.setScaleY(scale);
            }
            if (animatedFraction <= 1.5F) {
                if (isGrayDrawable) {
                    grab_img_circle_move_seven.setImageResource(R.drawable.grab_img_circle_move_seven);
                }
            } else {
                if (!isGrayDrawable) {
                    grab_img_circle_move_seven.setImageResource(R.drawable.grab_img_circle_move_grey_seven);
                }
            }
            if (animatedFraction <= 1.1F) {
                grab_img_circle_move_seven.setAlpha(0.18F);
            } else if (animatedFraction >= 1.4F) {
                grab_img_circle_move_seven.setAlpha(0.09F);
            } else {
                // At 1.25 the alpha is 0.135, halfway between 0.18 and 0.09.
                float alpha = evaluateFloat(animatedFraction, 1.1F, 1.4F, 0.18F, 0.09F);
                grab_img_circle_move_seven.setAlpha(alpha);
            }

            /*7.小背景圈*/
            int height = grab_img_circle_small.getHeight();
            /*设置位移*/
            if (animatedFraction <= 0.75F) {
                // Translation is in pixels. The small background rises 30 px by 1.1, drops to +20
                // by 1.34, rises to -40 by 1.48, returns to 0 by 1.7, jumps to -60 by 1.8, then
                // drifts toward -20 as the value nears 3.
                grab_img_circle_small.setTranslationY(0);
            } else if (animatedFraction >= 3F) {
                // From 3 on, the offset is a fifth of the image's current height, upward, instead
                // of a fixed value. getHeight returns 0 before layout, so an end pose applied that
                // early leaves the offset at 0.
                grab_img_circle_small.setTranslationY(height * -0.2F);
            } else if (animatedFraction <= 1.1F) {
                grab_img_circle_small.setTranslationY(
                        evaluateFloat(animatedFraction, 0.75F, 1.1F, 0F, -30F));
            } else if (animatedFraction <= 1.34F) {
                grab_img_circle_small.setTranslationY(
                        evaluateFloat(animatedFraction, 1.1F, 1.34F, -30F, 20F));
            } else if (animatedFraction <= 1.48F) {
                grab_img_circle_small.setTranslationY(
                        evaluateFloat(animatedFraction, 1.34F, 1.48F, 20F, -40F));
            } else if (animatedFraction <= 1.7F) {
                grab_img_circle_small.setTranslationY(
                        evaluateFloat(animatedFraction, 1.48F, 1.7F, -40F, 0F));
            } else if (animatedFraction <= 1.8F) {
                grab_img_circle_small.setTranslationY(
                        evaluateFloat(animatedFraction, 1.7F, 1.8F, 0F, -60F));
            } else {
                grab_img_circle_small.setTranslationY(
                        evaluateFloat(animatedFraction, 1.8F, 3F, -60F, -20F));
            }


            if (animatedFraction <= 1.5F) {
                if (isGrayDrawable) {
                    grab_img_circle_small.setImageResource(R.drawable.grab_img_circle_small);
                }
            } else {
                if (!isGrayDrawable) {
                    grab_img_circle_small.setImageResource(R.drawable.grab_img_circle_grey_small);
                }
            }

            if (animatedFraction <= 1F) {
                // The alpha pulses three times: it fades from 0.4 to 0 over 1 to 1.2, returns to
                // 0.4 over 1.36 to 1.48, fades again by 1.56, flashes up to 0.5 over 1.62 to 1.68,
                // and is gone from 1.8.
                grab_img_circle_small.setAlpha(0.4F);
            } else if (animatedFraction >= 1.8F) {
                grab_img_circle_small.setAlpha(0F);
            } else if (animatedFraction <= 1.2F) {
                float alpha = evaluateFloat(animatedFraction, 1F, 1.2F, 0.4F, 0F);
                grab_img_circle_small.setAlpha(alpha);
            } else if (animatedFraction <= 1.48F) {
                // The branch starts at 1.2 but the ramp starts at 1.36, so the clamp keeps alpha
                // at 0 in between; at 1.42 it is 0.2.
                float alpha = evaluateFloat(animatedFraction, 1.36F, 1.48F, 0F, 0.4F);
                grab_img_circle_small.setAlpha(alpha);
            } else if (animatedFraction <= 1.56F) {
                float alpha = evaluateFloat(animatedFraction, 1.48F, 1.56F, 0.4F, 0F);
                grab_img_circle_small.setAlpha(alpha);
            } else if (animatedFraction <= 1.68F) {
                // Likewise the alpha holds 0 from 1.56 to 1.62 before this ramp lifts it to 0.5.
                float alpha = evaluateFloat(animatedFraction, 1.62F, 1.68F, 0F, 0.5F);
                grab_img_circle_small.setAlpha(alpha);
            } else {
                float alpha = evaluateFloat(animatedFraction, 1.68F, 1.8F, 0.5F, 0F);
                grab_img_circle_small.setAlpha(alpha);
            }

            /*8.中心圆*/
            int height1 = grab_img_circle_small.getHeight();
            /*设置位移*/
            if (animatedFraction <= 0.75F) {
                // The big background uses the same offsets and timing as the small one, so the two
                // move together.
                grab_img_circle_big.setTranslationY(0);
            } else if (animatedFraction >= 3F) {
                // The end offset also scales with the small background's height, so both
                // backgrounds end at the same pixel offset.
                grab_img_circle_big.setTranslationY(height1 * -0.2F);
            } else if (animatedFraction <= 1.1F) {
                grab_img_circle_big.setTranslationY(
                        evaluateFloat(animatedFraction, 0.75F, 1.1F, 0F, -30F));
            } else if (animatedFraction <= 1.34F) {
                grab_img_circle_big.setTranslationY(
                        evaluateFloat(animatedFraction, 1.1F, 1.34F, -30F, 20F));
            } else if (animatedFraction <= 1.48F) {
                grab_img_circle_big.setTranslationY(
                        evaluateFloat(animatedFraction, 1.34F, 1.48F, 20F, -40F));
            } else if (animatedFraction <= 1.7F) {
                grab_img_circle_big.setTranslationY(
                        evaluateFloat(animatedFraction, 1.48F, 1.7F, -40F, 0F));
            } else if (animatedFraction <= 1.8F) {
                grab_img_circle_big.setTranslationY(
                        evaluateFloat(animatedFraction, 1.7F, 1.8F, 0F, -60F));
            } else {
                grab_img_circle_big.setTranslationY(
                        evaluateFloat(animatedFraction, 1.8F, 3F, -60F, -20F));
            }

            if (animatedFraction <= 1.5F) {
                if (isGrayDrawable) {
                    grab_img_circle_big.setImageResource(R.drawable.grab_img_circle_big);
                }
            } else {
                if (!isGrayDrawable) {
                    grab_img_circle_big.setImageResource(R.drawable.grab_img_circle_grey_big);
                }
            }

            if (animatedFraction <= 1F) {
                // Alpha follows the small background's timing but peaks at 0.5 in every pulse
                // instead of 0.4 and then 0.5.
                grab_img_circle_big.setAlpha(0.5F);
            } else if (animatedFraction >= 1.8F) {
                grab_img_circle_big.setAlpha(0F);
            } else if (animatedFraction <= 1.2F) {
                float alpha = evaluateFloat(animatedFraction, 1F, 1.2F, 0.5F, 0F);
                grab_img_circle_big.setAlpha(alpha);
            } else if (animatedFraction <= 1.48F) {
                float alpha = evaluateFloat(animatedFraction, 1.36F, 1.48F, 0F, 0.5F);
                grab_img_circle_big.setAlpha(alpha);
            } else if (animatedFraction <= 1.56F) {
                float alpha = evaluateFloat(animatedFraction, 1.48F, 1.56F, 0.5F, 0F);
                grab_img_circle_big.setAlpha(alpha);
            } else if (animatedFraction <= 1.68F) {
                float alpha = evaluateFloat(animatedFraction, 1.62F, 1.68F, 0F, 0.5F);
                grab_img_circle_big.setAlpha(alpha);
            } else {
                float alpha = evaluateFloat(animatedFraction, 1.68F, 1.8F, 0.5F, 0F);
                grab_img_circle_big.setAlpha(alpha);
            }

            // Updated only after every swap above, so all nine images compare against the same
            // previous state and switch drawables together on the frame that crosses 1.5.
            isGrayDrawable = animatedFraction > 1.5F;
        }

        /**
         * Linear interpolation between valueStart and valueEnd as fraction moves from start to
         * end, clamped at both ends. Every call here passes end greater than start. It returns a
         * boxed Float that the setters unbox.
         */
        private Float evaluateFloat(float fraction, float start, float end,
                                    float valueStart, float valueEnd) {
            // Clamping makes fractions before start give valueStart and fractions after end give
            // valueEnd. For example, fraction 1.3 with start 1.1, end 1.5, 0 and 360 gives a ratio
            // of 0.5 and returns 180, while fraction 2 gives 360.
            float ratio = Math.max(0F, Math.min(1F, (fraction - start) / (end - start)));
            return valueStart + ratio * (valueEnd - valueStart);
        }

        private interface CacheClearAnimationControllerListener {
            void onAnimationPart1ProgressChanged(float progress);

            void onAnimationPart2ProgressChanged(float progress);

            void onAnimationPart3ProgressChanged(float progress);
        }
    }
}
