/*
 * Shows a six-step overlay guide. Each call to setPenetrationGuideViewDrawTouchTask empties the
 * inner frame, adds a PenetrationGuideView built from the given task, and stacks that step's tip
 * layout on top. For steps 2 to 5 the tip layout is positioned from the task's target rectangle.
 * Steps 3 and 5 also start a looping finger-and-ripple animation, which the generation counter
 * stops once the step changes. The skip, start and got-it buttons pass their taps to the
 * registered MusicInstrumentAccompaniedTouchCallback, and the host moves to the next step by
 * calling the setter again.
 */
package com.pelnoren.chunk.controller.activity.guide.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.penetration.PenetrationGuideView;
import com.pelnoren.chunk.app.widget.penetration.PenetrationGuideViewDrawTouchTask;
import com.pelnoren.party.R;

/**
 * @description: 音乐表达引导视图
 */
public class MusicInstrumentAccompaniedGuideView extends LinearLayout {
    //引导步骤视图
    private FrameLayout mRootFrameLayout;
    /**
     * Receives the button taps; it may stay null, and then the click listener drops them.
     */
    private MusicInstrumentAccompaniedTouchCallback mMusicInstrumentAccompaniedTouchCallback;
    //引导视图
    private View mStep1View, mStep2View, mStep3View;
    /**
     * The six step layouts are inflated once and re-attached on each step change, so text and
     * margins set on them carry over to later calls.
     */
    private View mStep4View, mStep5View, mStep6View, rootView;
    //引导视图动画
    private View mFingerView, mGuideCircleView;
    //Advanced on each step change so a loop from an earlier step stops at its next link.
    private int mAnimationGuideGeneration;

    public MusicInstrumentAccompaniedGuideView(Context context) {
        this(context, null);
    }

    public MusicInstrumentAccompaniedGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicInstrumentAccompaniedGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initialisers have already run by this point, so clickListener is non-null when
        // init attaches it.
        init(context);
    }

    /**
     * Replaces any earlier callback; passing null makes all three buttons do nothing.
     */
    public void setMusicInstrumentAccompaniedTouchCallback(MusicInstrumentAccompaniedTouchCallback talkAccompaniedTouchCallback) {
        mMusicInstrumentAccompaniedTouchCallback = talkAccompaniedTouchCallback;
    }

    private void init(Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's layout_ attributes are not applied, and
        // addView below gives it this LinearLayout's default params.
        View mToStepLayoutView = layoutInflater.inflate(R.layout.music_instrument_accompanied_guide_view_step_layout, null);
        mToStepLayoutView.findViewById(R.id.tvGuideSkip).setOnClickListener(clickListener);
        //第一个视图
        mStep1View = layoutInflater.inflate(R.layout.music_instrument_accompanied_guide_view_step_1_layout, null);
        mStep1View.findViewById(R.id.startView).setOnClickListener(clickListener);
        mStep2View = layoutInflater.inflate(R.layout.music_instrument_accompanied_guide_view_step_2_layout, null);
        mStep3View = layoutInflater.inflate(R.layout.music_instrument_accompanied_guide_view_step_3_layout, null);
        mStep4View = layoutInflater.inflate(R.layout.music_instrument_accompanied_guide_view_step_4_layout, null);
        mStep5View = layoutInflater.inflate(R.layout.music_instrument_accompanied_guide_view_step_5_layout, null);
        mStep6View = layoutInflater.inflate(R.layout.music_instrument_accompanied_guide_view_step_6_layout, null);
        mStep6View.findViewById(R.id.accompaniedGotItView).setOnClickListener(clickListener);
        mRootFrameLayout = mToStepLayoutView.findViewById(R.id.guideRootView);
        rootView = mToStepLayoutView.findViewById(R.id.rootView);
        addView(mToStepLayoutView);
    }

    /**
     * 重置引导页
     */
    public MusicInstrumentAccompaniedGuideView setPenetrationGuideViewDrawTouchTask(PenetrationGuideViewDrawTouchTask guideViewDrawTouchTask, int penetrationGuideStep) {
        // Null only if the wrapper layout has no guideRootView, and then the call changes nothing.
        if (mRootFrameLayout == null) return this;
        // Detaches the previous step's view, because each step view is reused and addView throws
        // if the view still has a parent.
        mRootFrameLayout.removeAllViews();
        //去掉进行中的动画
        mFingerView = null;
        mGuideCircleView = null;
        mAnimationGuideGeneration++;
        // With a null task the frame is left empty, so the guide shows no step at all.
        if (guideViewDrawTouchTask != null) {
            PenetrationGuideView mPenetrationGuideView = new PenetrationGuideView(getContext());
            mPenetrationGuideView.setPenetrationGuideViewDrawTouchTask(guideViewDrawTouchTask);
            mPenetrationGuideView.setPenetrationGuideStep(penetrationGuideStep);
            // Added before the step layout so that the tips are drawn over it, since a FrameLayout
            // draws later children on top of earlier ones.
            mRootFrameLayout.addView(mPenetrationGuideView);
            // Any step outside 1 to 6 shows only the penetration view.
            switch (penetrationGuideStep) {
                case 1:
                    mRootFrameLayout.addView(mStep1View);
                    break;
                case 2:
                    //获取穿透视图两个点坐标
                    RectF mStep2RectF = guideViewDrawTouchTask.getRectF();
                    if (mStep2RectF != null) {
                        // The cast applies before the shift, so this is half the target's width in
                        // whole pixels; for example, left 100 and right 300 give 200 >> 1 = 100.
                        int startX = (int) (mStep2RectF.right - mStep2RectF.left) >> 1;
                        View mStep2RootView = mStep2View.findViewById(R.id.step2RootView);
                        BaseTextView mStep2TipsTextView = mStep2RootView.findViewById(R.id.tipsTextView);
                        mStep2TipsTextView.setText(CommonUtils.fromHtml(mStep2TipsTextView.getContext(), R.string.mood_record_music_instrument_accompanied_step_2_tips));
                        LayoutParams mStep2RootViewLayoutParams = (LayoutParams) mStep2RootView.getLayoutParams();
                        if (mStep2RootViewLayoutParams == null) {
                            mStep2RootViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        }
                        // This offset is in dp and converted to px, so the clamps below scale with
                        // the screen density.
                        int halfTipsTextViewWith = DipPxConversion.dip2px(117);//半宽+尾巴部分
                        int pointToEdge = DipPxConversion.dip2px(10);//点距离边界
                        // These bounds test the newly computed margin and pull it back inside the
                        // screen edges when it overflows.
                        mStep2RootViewLayoutParams.leftMargin = (int) mStep2RectF.left - DipPxConversion.dip2px(58) + startX;
                        // Worked example: left 100, startX 100 and dip2px(58) = 116 give a margin
                        // of 84. With a half-width of 234 and a width of 1080, 84 + 234 stays
                        // inside, so the else branch keeps 84.
                        if (mStep2RootViewLayoutParams.leftMargin + halfTipsTextViewWith > getWidth()) {
                            // Puts the bubble one edge gap from the right side; with width 1080,
                            // half 234 and gap 20 this gives 826. Before layout getWidth() is 0,
                            // so this branch then gives a negative margin.
                            mStep2RootViewLayoutParams.leftMargin = getWidth() - (halfTipsTextViewWith + pointToEdge);
                        } else if (mStep2RootViewLayoutParams.leftMargin + halfTipsTextViewWith < 0) {
                            // A bubble pushed past the left edge gets a fixed margin of half-width
                            // plus edge gap rather than a value taken from the target.
                            mStep2RootViewLayoutParams.leftMargin = halfTipsTextViewWith + pointToEdge;
                        } else {
                            // Recomputes the same value assigned before the checks, so a margin
                            // that is already within bounds is kept unchanged.
                            mStep2RootViewLayoutParams.leftMargin = (int) mStep2RectF.left - DipPxConversion.dip2px(58) + startX;
                        }
                        // Places the bubble one edge gap below the bottom of the target.
                        mStep2RootViewLayoutParams.topMargin = (int) mStep2RectF.bottom + pointToEdge;
                        mStep2RootView.setLayoutParams(mStep2RootViewLayoutParams);
                    }
                    mRootFrameLayout.addView(mStep2View);
                    break;
                case 3:
                    //获取穿透视图两个点坐标
                    RectF mStep3RectF = guideViewDrawTouchTask.getRectF();
                    if (mStep3RectF != null) {
                        int startX = (int) (mStep3RectF.right - mStep3RectF.left) >> 1;
                        View mStep3RootView = mStep3View.findViewById(R.id.step3RootView);
                        BaseTextView mStep3TipsTextView = mStep3RootView.findViewById(R.id.tipsTextView);
                        mStep3TipsTextView.setText(CommonUtils.fromHtml(mStep3TipsTextView.getContext(), R.string.mood_record_music_instrument_accompanied_step_3_tips));
                        LayoutParams mStep3RootViewLayoutParams = (LayoutParams) mStep3RootView.getLayoutParams();
                        if (mStep3RootViewLayoutParams == null) {
                            mStep3RootViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        }
                        int halfTipsTextViewWith = DipPxConversion.dip2px(104);//半宽+尾巴部分
                        int pointToEdge = DipPxConversion.dip2px(10);//点距离边界
                        mStep3RootViewLayoutParams.leftMargin = (int) mStep3RectF.left - DipPxConversion.dip2px(25) + startX;
                        if (mStep3RootViewLayoutParams.leftMargin + halfTipsTextViewWith > getWidth()) {
                            // Like steps 2, 4 and 5, this keeps the edge gap between the bubble
                            // and the right screen edge.
                            mStep3RootViewLayoutParams.leftMargin = getWidth() - (halfTipsTextViewWith + pointToEdge);
                        } else if (mStep3RootViewLayoutParams.leftMargin + halfTipsTextViewWith < 0) {
                            mStep3RootViewLayoutParams.leftMargin = halfTipsTextViewWith + pointToEdge;
                        } else {
                            mStep3RootViewLayoutParams.leftMargin = (int) mStep3RectF.left - DipPxConversion.dip2px(25) + startX;
                        }
                        // Unlike steps 2 and 4, the layout starts 40dp above the target's bottom,
                        // so the finger drawing overlaps the target itself.
                        mStep3RootViewLayoutParams.topMargin = (int) mStep3RectF.bottom - DipPxConversion.dip2px(40);
                        mStep3RootView.setLayoutParams(mStep3RootViewLayoutParams);
                        // Looked up from the whole step layout, while step 5 searches only inside
                        // its root view.
                        mFingerView = mStep3View.findViewById(R.id.fingerView);
                        mGuideCircleView = mStep3View.findViewById(R.id.guideCircleView);
                        // Started before the view is attached; the property animators run on it
                        // either way, and the loop belongs to the generation bumped above.
                        showAnimationGuide();
                    }
                    // Added even when the rectangle is null, which leaves the layout at its last
                    // position and runs no animation.
                    mRootFrameLayout.addView(mStep3View);
                    break;
                case 4:
                    //获取目标位置的坐标
                    RectF mStep4RectF = guideViewDrawTouchTask.getRectF();
                    if (mStep4RectF != null) {
                        int startX = (int) (mStep4RectF.right - mStep4RectF.left) >> 1;
                        View mStep4RootView = mStep4View.findViewById(R.id.step4RootView);
                        BaseTextView mStep4TipsTextView = mStep4RootView.findViewById(R.id.tipsTextView);
                        mStep4TipsTextView.setText(CommonUtils.fromHtml(mStep4TipsTextView.getContext(), R.string.mood_record_music_instrument_accompanied_step_4_tips));
                        LayoutParams mStep4RootViewLayoutParams = (LayoutParams) mStep4RootView.getLayoutParams();
                        if (mStep4RootViewLayoutParams == null) {
                            mStep4RootViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        }
                        int pointToEdge = DipPxConversion.dip2px(10);//点距离边界
                        // Step 4 uses the widest bubble, so its half-width and offset (172dp and
                        // 86dp) are larger than in the other steps.
                        int halfTipsTextViewWith = DipPxConversion.dip2px(172);//半宽+尾巴部分
                        mStep4RootViewLayoutParams.leftMargin = (int) mStep4RectF.left - DipPxConversion.dip2px(86) + startX;
                        if (mStep4RootViewLayoutParams.leftMargin + halfTipsTextViewWith > getWidth()) {
                            mStep4RootViewLayoutParams.leftMargin = getWidth() - (halfTipsTextViewWith + pointToEdge);
                        } else if (mStep4RootViewLayoutParams.leftMargin + halfTipsTextViewWith < 0) {
                            mStep4RootViewLayoutParams.leftMargin = halfTipsTextViewWith + pointToEdge;
                        } else {
                            mStep4RootViewLayoutParams.leftMargin = (int) mStep4RectF.left - DipPxConversion.dip2px(86) + startX;
                        }
                        // Sits below the target like step 2, and it has no animation.
                        mStep4RootViewLayoutParams.topMargin = (int) mStep4RectF.bottom + pointToEdge;
                        mStep4RootView.setLayoutParams(mStep4RootViewLayoutParams);
                    }
                    mRootFrameLayout.addView(mStep4View);
                    break;
                case 5:
                    //获取目标位置的坐标
                    RectF mStep5RectF = guideViewDrawTouchTask.getRectF();
                    if (mStep5RectF != null) {
                        int startX = (int) (mStep5RectF.right - mStep5RectF.left) >> 1;
                        View mStep5RootView = mStep5View.findViewById(R.id.step5RootView);
                        BaseTextView mStep5TipsTextView = mStep5RootView.findViewById(R.id.tipsTextView);
                        mStep5TipsTextView.setText(CommonUtils.fromHtml(mStep5TipsTextView.getContext(), R.string.mood_record_music_instrument_accompanied_step_5_tips));
                        LayoutParams mStep5RootViewLayoutParams = (LayoutParams) mStep5RootView.getLayoutParams();
                        if (mStep5RootViewLayoutParams == null) {
                            mStep5RootViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        }
                        int halfTipsTextViewWith = DipPxConversion.dip2px(159);//半宽+尾巴部分
                        int pointToEdge = DipPxConversion.dip2px(10);//点距离边界
                        mStep5RootViewLayoutParams.leftMargin = (int) mStep5RectF.left - DipPxConversion.dip2px(25) + startX;
                        if (mStep5RootViewLayoutParams.leftMargin + halfTipsTextViewWith > getWidth()) {
                            mStep5RootViewLayoutParams.leftMargin = getWidth() - (halfTipsTextViewWith + pointToEdge);
                        } else if (mStep5RootViewLayoutParams.leftMargin + halfTipsTextViewWith < 0) {
                            mStep5RootViewLayoutParams.leftMargin = halfTipsTextViewWith + pointToEdge;
                        } else {
                            mStep5RootViewLayoutParams.leftMargin = (int) mStep5RectF.left - DipPxConversion.dip2px(25) + startX;
                        }
                        mStep5RootViewLayoutParams.topMargin = (int) mStep5RectF.bottom - DipPxConversion.dip2px(40);
                        mStep5RootView.setLayoutParams(mStep5RootViewLayoutParams);
                        // These views are searched only inside step5RootView, so they must be
                        // children of that view for the animation to run.
                        mFingerView = mStep5RootView.findViewById(R.id.fingerView);
                        mGuideCircleView = mStep5RootView.findViewById(R.id.guideCircleView);
                        // If either view is missing, showAnimationGuide returns without animating.
                        showAnimationGuide();
                    }
                    mRootFrameLayout.addView(mStep5View);
                    break;
                case 6:
                    // Step 6 has no positioning; it only shows the got-it button wired up in init.
                    mRootFrameLayout.addView(mStep6View);
                    break;
            }
        }
        // Returns this so that calls can be chained.
        return this;
    }


    /**
     * Plays one cycle of four identical 500 ms pulses on the finger and circle views of the
     * current step, then schedules itself again. Each link first checks that the generation
     * captured at entry still matches the field, so a step change or reset ends the chain at its
     * next link. The views are read from the fields each time the method runs.
     */
    private void showAnimationGuide() {
        if (mFingerView == null || mGuideCircleView == null) return;
        // clearAnimation only clears view animations; it does not stop these property animators,
        // so a loop already running keeps going until its next step check.
        final int generation = mAnimationGuideGeneration;
        mGuideCircleView.clearAnimation();
        mFingerView.clearAnimation();
        final AnimatorSet animatorSet1 = new AnimatorSet();
        final AnimatorSet animatorSet2 = new AnimatorSet();
        final AnimatorSet animatorSet3 = new AnimatorSet();
        final AnimatorSet animatorSet4 = new AnimatorSet();
        // The finger dips 10 px down and back (0, 5, 10, 5, 0) within each pulse.
        ObjectAnimator translationUpAnim = ObjectAnimator.ofFloat(mFingerView, "translationY", 0.0f, 5.0f, 10.0f, 5.0f, 0.0f);
        translationUpAnim.setDuration(500);
        // Together with the scale animators below, this makes the circle grow from nothing to full
        // size while fading out, like a ripple.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mGuideCircleView, "alpha", 1.0f, 0.0f);
        alphaAnim.setDuration(500);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(mGuideCircleView, "scaleX", 0.0f, 1.0f);
        xAnim.setDuration(500);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(mGuideCircleView, "scaleY", 0.0f, 1.0f);
        yAnim.setDuration(500);
        // All four sets wrap the same four ObjectAnimators, so they can't overlap and each set
        // simply replays the same pulse when started.
        animatorSet1.play(translationUpAnim).with(alphaAnim).with(xAnim).with(yAnim);
        animatorSet2.play(translationUpAnim).with(alphaAnim).with(xAnim).with(yAnim);
        animatorSet3.play(translationUpAnim).with(alphaAnim).with(xAnim).with(yAnim);
        animatorSet4.play(translationUpAnim).with(alphaAnim).with(xAnim).with(yAnim);
        animatorSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The mFingerView field may already point at another step's view, so the
                // generation check is what actually stops an old loop.
                if (mFingerView != null && generation == mAnimationGuideGeneration) {
                    mFingerView.postDelayed(() -> {
                        // The check is made again after the 100 ms wait, because a reset may
                        // happen during it.
                        if (generation == mAnimationGuideGeneration) animatorSet2.start();
                    }, 100);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets 2, 3 and 4 follow one another with no gap.
                if (generation == mAnimationGuideGeneration) animatorSet3.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (generation == mAnimationGuideGeneration) animatorSet4.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The null check guards postDelayed; after a reset the field is null and no
                // restart is scheduled.
                if (mFingerView != null && generation == mAnimationGuideGeneration) {
                    // Restarts the whole cycle after 300 ms, building fresh sets each time; it
                    // ends when the step is reset.
                    mFingerView.postDelayed(() -> {
                        if (generation == mAnimationGuideGeneration) showAnimationGuide();
                    }, 300);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // One cycle takes about 500 + 100 + 3 × 500 + 300 = 2400 ms before the next one begins.
        animatorSet1.start();
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View view) {
            // Dispatches on the view id; any other id is ignored.
            int i = view.getId();
            if (i == R.id.tvGuideSkip) {
                if (mMusicInstrumentAccompaniedTouchCallback != null) {
                    mMusicInstrumentAccompaniedTouchCallback.onClickSkip();
                }
            } else if (i == R.id.startView) {
                if (mMusicInstrumentAccompaniedTouchCallback != null) {
                    mMusicInstrumentAccompaniedTouchCallback.onClickStart();
                }
            } else if (i == R.id.accompaniedGotItView) {
                if (mMusicInstrumentAccompaniedTouchCallback != null) {
                    mMusicInstrumentAccompaniedTouchCallback.onClickGotIt();
                }
            }
        }
    };
}
