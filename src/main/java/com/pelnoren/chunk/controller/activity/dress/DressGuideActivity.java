/*
 * Runs a two-page overlay guide for the dress-change screen, where each page loops a
 * hand-and-circle animation until the user taps through. initViews binds the views, initData picks
 * the page from a stored guide step and advances that step, and onStart starts the animation for
 * whichever page is visible. Each animation is a chain of AnimatorSets linked by end listeners,
 * and its last step restarts the chain after 300 ms. The isStop flag and the mAnimGeneration
 * counter, which goes up on every onStart, let an outdated chain drop its restart. Tapping page 1
 * shows page 2 and stores -1 as the guide step; tapping page 2 closes the activity.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.party.R;

/**
 *  装扮换装
 */

public class DressGuideActivity extends BaseActivity{

    private View mHand1;//手
    private View dress_info;
    private View mCircle1;//圈

    private View mHand2;//手
    private View mCircle2;//圈
    /**
     * Used as the translationX target of the page-2 hand: initViews sets it to minus dip2px(74f),
     * so the hand slides left.
     */
    private int mOffsetY2;//手在X轴的偏移量

    private View mGuideLayout1, mGuideLayout2;//引导页的显示内容--因为引导的内容有两部分

    @Override
    protected void receiveParam() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
    }

    /**
     * Needs initViews to have run first, because it dereferences both guide layouts. Stored step 1
     * becomes 2 and the layout visibility stays as inflated. Step 2 switches to page 2 and stores
     * -1, so a later visit reads -1 and changes nothing. Any other value leaves the layouts and
     * the stored step untouched.
     */
    @Override
    protected void initData() {

        mGuideLayout1.setOnClickListener(clickListener);
        mGuideLayout2.setOnClickListener(clickListener);

        XMLSPHelperExtend xmlspHelper = HelperUtils.getHelperAppInstance();
        int index = xmlspHelper.getDressChangeGuide();
        if (index == 1) {
            xmlspHelper.setDressChangeGuide(2);
        } else if (index == 2) {
            mGuideLayout1.setVisibility(View.GONE);
            mGuideLayout2.setVisibility(View.VISIBLE);
            xmlspHelper.setDressChangeGuide(-1);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_dress_guide);
        mHand1 = findViewById(R.id.guide_hand_1);
        dress_info=findViewById(R.id.dress_info);
        mCircle1 = findViewById(R.id.guide_circle_1);

        mHand2 = findViewById(R.id.guide_hand_2);
        mCircle2 = findViewById(R.id.guide_circle_2);

        mGuideLayout1 = findViewById(R.id.guide_layout_1);
        mGuideLayout2 = findViewById(R.id.guide_layout_2);

        mOffsetY2 = -DipPxConversion.dip2px(74f);
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            // Visibility must change before showAnimationGuide2 is called, since that method
            // returns early while layout 2 is GONE. The running page-1 chain is not cancelled; its
            // next pass finds layout 1 GONE, hides its views and stops.
            if (id == R.id.guide_layout_1) {
                mGuideLayout1.setVisibility(View.GONE);
                mGuideLayout2.setVisibility(View.VISIBLE);
                showAnimationGuide2();
                XMLSPHelperExtend xmlspHelper = HelperUtils.getHelperAppInstance();
                xmlspHelper.setDressChangeGuide(-1);
            } else if (id == R.id.guide_layout_2) {
                finish();
            }
        }
    };

    /**
     * Set in onStop and cleared in onStart; only the last step of each animation chain checks it.
     */
    private boolean isStop = false;
    /**
     * Each animation pass snapshots this value, and a mismatch means onStart has run since.
     * Example: stop and restart within the 300 ms restart delay; isStop is false again, but the
     * old pass holds 1 while the field is now 2, so only the new chain keeps looping.
     */
    private int mAnimGeneration = 0;

    @Override
    protected void onStart() {
        super.onStart();
        isStop = false;
        // Bumped before starting, so any chain begun before this onStart is orphaned. If neither
        // layout is visible, no animation starts.
        mAnimGeneration++;
        if (mGuideLayout1.getVisibility() == View.VISIBLE) {
            showAnimationGuide1();
        } else if (mGuideLayout2.getVisibility() == View.VISIBLE) {
            showAnimationGuide2();
        }
    }

    @Override
    protected void onStop() {
        isStop = true;
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after finish closes the window with no transition animation;
        // onBackPressed does the same.
        overridePendingTransition(0, 0);
    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void showAnimationGuide1() {
        mCircle1.setVisibility(View.GONE);
        mHand1.setVisibility(View.GONE);
        // Every pass first hides and resets the hand and circle, including the early-return case.
        // A page the user has left therefore ends with its views hidden.
        mCircle1.clearAnimation();
        mHand1.clearAnimation();

        // This check is what ends the page-1 loop after the first page has been dismissed.
        if (mGuideLayout1.getVisibility() == View.GONE) {
            return;
        }

        final int generation = mAnimGeneration;
        final AnimatorSet guideSet = new AnimatorSet();
        final AnimatorSet circleSet = new AnimatorSet();
        final AnimatorSet handSet = new AnimatorSet();

        // The hand moves down 5 dp over 1000 ms here, and handAnim2 moves it back over another
        // 1000 ms.
        ObjectAnimator handAnim1 = ObjectAnimator.ofFloat(mHand1, "translationY", 0f, DipPxConversion.dip2px(5));
        handAnim1.setDuration(1000);
        ObjectAnimator handAnim2 = ObjectAnimator.ofFloat(mHand1, "translationY", DipPxConversion.dip2px(5), 0f);
        handAnim2.setDuration(1000);

        ObjectAnimator circleAnim1 = ObjectAnimator.ofFloat(mCircle1, "alpha", 1f, 0f);
        circleAnim1.setDuration(500);
        // A repeat count of 3 gives 4 runs of 500 ms, so each circle pulse lasts 2000 ms.
        circleAnim1.setRepeatCount(3);
        ObjectAnimator circleAnim2 = ObjectAnimator.ofFloat(mCircle1, "scaleX", 0f, 1f);
        circleAnim2.setDuration(500);
        circleAnim2.setRepeatCount(3);
        ObjectAnimator circleAnim3 = ObjectAnimator.ofFloat(mCircle1, "scaleY", 0f, 1f);
        circleAnim3.setDuration(500);
        circleAnim3.setRepeatCount(3);
        // The chain order is guideSet, then circleSet, then handSet. One cycle takes about 1000 +
        // 2000 + 1000 ms, plus a 300 ms gap before the next pass, for 4300 ms.
        guideSet.play(handAnim1);
        circleSet.play(circleAnim1).with(circleAnim2).with(circleAnim3);
        handSet.play(handAnim2);

        guideSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                circleSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        circleSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The dress_info view is visible only while the circle pulses, and it is hidden
                // again before the hand moves back.
                dress_info.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dress_info.setVisibility(View.GONE);
                handSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        handSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only this final step checks isStop and the generation. Earlier steps of a stale
                // chain still play out, but here the chain stops instead of looping.
                if (isStop || generation != mAnimGeneration || mHand1 == null) {
                    return;
                }
                mHand1.setVisibility(View.GONE);
                // The hand stays hidden during the 300 ms gap. The next pass then starts its
                // translation from 0 again.
                mHand1.postDelayed(() -> {
                    if (isStop || generation != mAnimGeneration) {
                        return;
                    }
                    showAnimationGuide1();
                }, 300);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Nothing starts while the activity is finishing. The views are made visible right after
        // the start call, so they appear together with the first frame.
        if (!isFinishing()) {
            guideSet.start();
            mCircle1.setVisibility(View.VISIBLE);
            mHand1.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Follows the same reset and early-return pattern as showAnimationGuide1, but checks layout 2.
     */
    private void showAnimationGuide2() {
        mCircle2.setVisibility(View.GONE);
        mHand2.setVisibility(View.GONE);
        mCircle2.clearAnimation();
        mHand2.clearAnimation();

        if (mGuideLayout2.getVisibility() == View.GONE) {
            return;
        }

        final int generation = mAnimGeneration;
        final AnimatorSet guideSet = new AnimatorSet();

        final AnimatorSet circleSet1 = new AnimatorSet();
        final AnimatorSet circleSet2 = new AnimatorSet();
        final AnimatorSet circleSet3 = new AnimatorSet();

        // The hand slides from 0 to mOffsetY2 over 700 ms, then holds there while the three tap
        // sets nudge it.
        ObjectAnimator handAnimX0 = ObjectAnimator.ofFloat(mHand2, "translationX", 0f, mOffsetY2);
        handAnimX0.setDuration(700);


        // Each tap moves the hand a little further left and back to mOffsetY2, by 5, then 3, then
        // 2 dp, with each tap smaller than the last.
        ObjectAnimator handAnimX1 = ObjectAnimator.ofFloat(mHand2, "translationX", mOffsetY2,
                mOffsetY2 - DipPxConversion.dip2px(5), mOffsetY2);
        handAnimX1.setDuration(600);
        ObjectAnimator handAnimY1 = ObjectAnimator.ofFloat(mHand2, "translationY", 0f, DipPxConversion.dip2px(3), 0f);
        handAnimY1.setDuration(600);

        ObjectAnimator handAnimX2 = ObjectAnimator.ofFloat(mHand2, "translationX", mOffsetY2,
                mOffsetY2 - DipPxConversion.dip2px(3), mOffsetY2);
        handAnimX2.setDuration(600);
        ObjectAnimator handAnimY2 = ObjectAnimator.ofFloat(mHand2, "translationY", 0f, DipPxConversion.dip2px(3), 0f);
        handAnimY2.setDuration(600);

        ObjectAnimator handAnimX3 = ObjectAnimator.ofFloat(mHand2, "translationX", mOffsetY2,
                mOffsetY2 - DipPxConversion.dip2px(2), mOffsetY2);
        handAnimX3.setDuration(600);
        ObjectAnimator handAnimY3 = ObjectAnimator.ofFloat(mHand2, "translationY", 0f, DipPxConversion.dip2px(3), 0f);
        handAnimY3.setDuration(600);

        ObjectAnimator circleAnim1 = ObjectAnimator.ofFloat(mCircle2, "alpha", 1f, 0f);
        circleAnim1.setDuration(500);
        ObjectAnimator circleAnim2 = ObjectAnimator.ofFloat(mCircle2, "scaleX", 0f, 1f);
        circleAnim2.setDuration(500);
        ObjectAnimator circleAnim3 = ObjectAnimator.ofFloat(mCircle2, "scaleY", 0f, 1f);
        circleAnim3.setDuration(500);

        guideSet.play(handAnimX0);
        // Each set lasts 600 ms, the length of its longest child, and pulses the circle for 500
        // ms. The same three circle animators are placed in all three sets, which run one after
        // another. One cycle takes about 700 + 100 + 3 × 600 ms, plus the 300 ms gap, for 2900 ms.
        circleSet1.play(handAnimX1).with(circleAnim1).with(circleAnim2).with(circleAnim3);
        circleSet2.play(handAnimX2).with(circleAnim1).with(circleAnim2).with(circleAnim3);
        circleSet3.play(handAnimX3).with(circleAnim1).with(circleAnim2).with(circleAnim3);

        guideSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A 100 ms pause comes before the first tap. This post does not check the
                // generation.
                mHand2.postDelayed(() -> circleSet1.start(), 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        circleSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                circleSet2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        circleSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                circleSet3.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        circleSet3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This is the only step of the page-2 chain that checks whether the chain is
                // stale.
                if (isStop || generation != mAnimGeneration || mHand2 == null) {
                    return;
                }
                mHand2.setVisibility(View.GONE);
                mHand2.postDelayed(() -> {
                    if (isStop || generation != mAnimGeneration) {
                        return;
                    }
                    showAnimationGuide2();
                }, 300);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Same finishing guard as page 1; the views show only once the slide has started.
        if (!isFinishing()) {
            guideSet.start();
            mCircle2.setVisibility(View.VISIBLE);
            mHand2.setVisibility(View.VISIBLE);
        }
    }


}
