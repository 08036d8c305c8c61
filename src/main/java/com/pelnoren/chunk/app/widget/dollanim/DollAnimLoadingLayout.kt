/*
 * Shows a loading indicator made of three stacked images in a FrameLayout and loops ObjectAnimator
 * sequences on the first and last of them. The constructors build and place the image views once.
 * Attaching, or becoming visible, calls startAnimation, and detaching or any hide calls
 * stopAnimation. Each start builds new AnimatorSets, records them in mRunningSets and captures the
 * current mAnimGeneration. Their end listeners post the next pass only while that generation is
 * still current, so cancelRunningSets, which bumps it, silences every callback from an older
 * start.
 */
package com.pelnoren.chunk.app.widget.dollanim

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

/**
 * 毛玩具背景的加载动画
 */
class DollAnimLoadingLayout : FrameLayout {

    /**
     * Loaded once in initView and handed to the image views; later attaches reuse them rather than
     * reloading.
     */
    private var mTailDrawable:Drawable?=null
    private var mCatDrawable:Drawable?=null
    private var mFishDrawable:Drawable?=null

    /**
     * Kept as fields because startAnimation animates them by property name and posts its delayed
     * restarts through them; the middle image stays a local in initView because no animator
     * targets it.
     */
    private var  mFishImageView:ImageView?=null
    private var  mTailImageView:ImageView?=null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The one- and two-argument constructors chain here, and the four-argument one calls
        // initView itself, so every constructor path builds the children exactly once.
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    private fun initView(context: Context){
        mTailDrawable= ContextCompat.getDrawable(context, R.drawable.c_public_animation_load_tail)
        mCatDrawable= ContextCompat.getDrawable(context, R.drawable.c_public_animation_load_cat)
        mFishDrawable=ContextCompat.getDrawable(context, R.drawable.c_public_animation_load_fish)
        mTailImageView= ImageView(context)
        mTailImageView!!.setImageDrawable(mTailDrawable)
        val mCatImageView= ImageView(context)
        mCatImageView.setImageDrawable(mCatDrawable)
        mFishImageView= ImageView(context)
        mFishImageView!!.setImageDrawable(mFishDrawable)
        // The first image is pinned to the top end corner, 7dp down and 10dp in from the right
        // edge.
        val tailParams=LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tailParams.gravity=Gravity.END
        tailParams.topMargin= DipPxConversion.dip2px(7f).toFloat().toInt()
        tailParams.rightMargin= DipPxConversion.dip2px(10f).toFloat().toInt()
        // Children are added in the order first, middle, last, so FrameLayout draws the last image
        // on top wherever they overlap.
        addView(mTailImageView,tailParams)
        // Added without explicit params, so it takes FrameLayout's defaults; nothing animates it,
        // and the other two move in front of and behind it.
        addView(mCatImageView)
        val fishParams=LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // FrameLayout's horizontal centring adds leftMargin and subtracts rightMargin, so the 1dp
        // left margin shifts this image 1dp right of true centre; it sits 9dp above the bottom.
        fishParams.gravity=(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        fishParams.bottomMargin= DipPxConversion.dip2px(9f).toFloat().toInt()
        fishParams.leftMargin= DipPxConversion.dip2px(1f).toFloat().toInt()
        addView(mFishImageView,fishParams)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach starts new animator sets; startAnimation cancels any earlier ones first.
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching ends both loops, so no animator or queued restart keeps running for a view
        // that is no longer in a window.
        stopAnimation()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // visibility belongs to changedView, which may be an ancestor, while getVisibility() is
        // this view's own. Example: a parent set to GONE arrives as visibility GONE and stops the
        // loops; when it becomes VISIBLE again, the loops restart only if this view is VISIBLE
        // too.
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            isStop=false
            startAnimation()
        } else {
            isStop=true
            stopAnimation()
        }
    }
    /**
     * Stop signal. Listeners check it when a pass ends; stopAnimation also cancels the running
     * sets.
     */
    private var isStop=false
    /**
     * Each start captures this value and its listeners and posted restarts act only while it still
     * matches. Example: the first start bumps 0 to 1, and a stop or another start moves it to 2,
     * disarming everything captured with 1.
     */
    private var mAnimGeneration=0
    /**
     * Holds the sets built by the latest start, or null once they have been cancelled or before
     * any start.
     */
    private var mRunningSets:ArrayList<AnimatorSet>?=null

    private fun cancelRunningSets(){
        // The bump must come before cancel(). AnimatorSet.cancel() also delivers onAnimationEnd,
        // and without the new generation the end listeners would post a restart for the very set
        // being cancelled.
        mAnimGeneration++
        val sets=mRunningSets ?: return
        // Cleared before looping, so a second call finds nothing to cancel and only bumps the
        // generation.
        mRunningSets=null
        for (s in sets) s.cancel()
    }
    /**
     * Builds new AnimatorSets on every call, cancelling those of an earlier call. Each loop
     * restarts itself about 10 ms after its pass ends until isStop is true.
     */
    private fun startAnimation(){
        cancelRunningSets()
        isStop=false
        val generation=mAnimGeneration
        val running=ArrayList<AnimatorSet>()
        mRunningSets=running
        // Converted from dp to pixels on every start; the trailing comments on the animators give
        // these values in dp, such as 1.5 for translationY3 and 2.5 for translationYFish1.
        val translationY1= DipPxConversion.dip2px(0.5f).toFloat()
        val translationY2= DipPxConversion.dip2px(1f).toFloat()
        val translationY3= DipPxConversion.dip2px(1.5f).toFloat()
        val translationYFish1= DipPxConversion.dip2px(2.5f).toFloat()
        val translationYFish2= DipPxConversion.dip2px(3.5f).toFloat()
        val x1= DipPxConversion.dip2px(4.5f).toFloat()
        val x2= DipPxConversion.dip2px(5.0f).toFloat()
        val x3= DipPxConversion.dip2px(2.5f).toFloat()

        if (mFishImageView != null){
            val interpolator= LinearInterpolator()
            //translationY 动画
            val tailAnimatorList=ArrayList<Animator>()
            var animator:Animator= ObjectAnimator.ofFloat(mFishImageView, "translationY", 0f, translationY3)//0->1.5
            animator.setDuration(200)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", translationY3, -translationYFish1)//1.5->-2.5
            animator.setDuration(120)
            tailAnimatorList.add(animator)
            // Steps whose start and end are equal, such as this -2.5→-2.5 over 320 ms, are holds
            // that keep the image still while the sequence's clock runs on.
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", -translationYFish1, -translationYFish1)//-2.5->-2.5
            animator.setDuration(320)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", -translationYFish1, 0f)//-2.5->0
            animator.setDuration(200)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", 0f, 0f)//0->0
            animator.setDuration(200)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", 0f, -translationYFish2)//0->-3.5
            animator.setDuration(200)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", -translationYFish2, -translationYFish1)//-3.5->-2.5
            animator.setDuration(120)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", -translationYFish1, -translationYFish1)//-2.5->-2.5
            animator.setDuration(320)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", -translationYFish1, 0f)//-2.5->0
            animator.setDuration(200)
            tailAnimatorList.add(animator)
            animator=ObjectAnimator.ofFloat(mFishImageView, "translationY", 0f, 0f)//0->0
            animator.setDuration(240)
            tailAnimatorList.add(animator)
            // Rises from 0 to -3.5dp over 200 ms, leading into the next step.
            animator=ObjectAnimator.ofFloat(mFishImageView, "translationY", 0f, -translationYFish2)//0->-3.5
            animator.setDuration(200)
            tailAnimatorList.add(animator)

            // Summing all durations gives 2960 ms for the fish translationY pass.
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", -translationYFish2, -translationYFish1)//-3.5->-2.5
            animator.setDuration(120)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", -translationYFish1, -translationYFish1)//-2.5->-2.5
            animator.setDuration(320)
            tailAnimatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mFishImageView, "translationY", -translationYFish1, 0f)//-2.5->0
            animator.setDuration(200)
            tailAnimatorList.add(animator)

            //rotation动画
            val rotationAnimatorList=ArrayList<Animator>()
            // These rotation steps also add up to 2960 ms. Their listeners restart each set
            // separately, though, so nothing ties a rotation pass to a translation pass.
            var rotationAnimator: ObjectAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 0f, 0f)
            rotationAnimator.setDuration(200)
            rotationAnimatorList.add(rotationAnimator)//0->0

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 0f, -20f)
            rotationAnimator.setDuration(120)
            rotationAnimatorList.add(rotationAnimator)//0.-20

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", -20f, 0f)
            rotationAnimator.setDuration(120)
            rotationAnimatorList.add(rotationAnimator)//-20->0

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 0f, -24f)
            rotationAnimator.setDuration(200)
            rotationAnimatorList.add(rotationAnimator)//0->-24

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", -24f, 0f)
            rotationAnimator.setDuration(200)
            rotationAnimatorList.add(rotationAnimator)//-24->0

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 0f, 0f)
            rotationAnimator.setDuration(400)
            rotationAnimatorList.add(rotationAnimator)//0->0

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 0f, -17f)
            rotationAnimator.setDuration(120)
            rotationAnimatorList.add(rotationAnimator)//0->-17

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", -17f, 13f)
            rotationAnimator.setDuration(120)
            rotationAnimatorList.add(rotationAnimator)//-17->13

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 13f, -24f)
            rotationAnimator.setDuration(200)
            rotationAnimatorList.add(rotationAnimator)//13->-24

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", -24f, 0f)
            rotationAnimator.setDuration(200)
            rotationAnimatorList.add(rotationAnimator)//-24->0

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 0f, 0f)
            rotationAnimator.setDuration(440)
            rotationAnimatorList.add(rotationAnimator)//0->0

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 0f, -26f)
            rotationAnimator.setDuration(120)
            rotationAnimatorList.add(rotationAnimator)//0->-26

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", -26f, 13f)
            rotationAnimator.setDuration(120)
            rotationAnimatorList.add(rotationAnimator)//-26->13

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", 13f, -24f)
            rotationAnimator.setDuration(200)
            rotationAnimatorList.add(rotationAnimator)//13->-24

            rotationAnimator = ObjectAnimator.ofFloat(mFishImageView, "rotation", -24f, 0f)
            rotationAnimator.setDuration(200)
            rotationAnimatorList.add(rotationAnimator)//-24->0


            // Both sets go into running before they start, so a later cancelRunningSets can reach
            // them even mid-pass.
            val set= AnimatorSet()
            val rotationSet= AnimatorSet()
            running.add(set)
            running.add(rotationSet)
            // Only this set gets a LinearInterpolator, which AnimatorSet hands to its child
            // animators; the fish rotation set and all three tail sets keep each ObjectAnimator's
            // default easing.
            set.interpolator=interpolator
            set.playSequentially(tailAnimatorList)

            set.start()
            set.addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    // An end caused by cancelRunningSets fails the generation test, because the
                    // generation was bumped before cancel() ran, so no restart is queued.
                    if (!isStop && generation==mAnimGeneration){
                        mFishImageView?.postDelayed({
                            // Checked again when the post runs, since a stop or a new start may
                            // land inside the 10 ms wait. Because each step has explicit from and
                            // to values, restarting begins again at 0.
                            if (generation==mAnimGeneration) set.start()
                        }, 10L)
                    }
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            // Rotation plays -20, -24, -17/13, -24, -26/13 and -24 degree swings separated by
            // holds, and every swing ends back at 0.
            rotationSet.playSequentially(rotationAnimatorList)
            rotationSet.start()
            rotationSet.addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    if (!isStop && generation==mAnimGeneration){
                        mFishImageView?.postDelayed({
                            if (generation==mAnimGeneration) rotationSet.start()
                        }, 10L)
                    }
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }

        // The tail loop runs three sets on mTailImageView: translationY, translationX and
        // rotation. Each has five steps of 440, 640, 600, 640 and 680 ms, so every pass lasts 3000
        // ms and the three stay in phase at the start.
        if (mTailImageView != null){
            //translationY 动画
            val animatorList=ArrayList<Animator>()
            // The Y path in dp is 0→0.5→1→-0.5→1.5→0; it ends where it began, so a restart does
            // not jump.
            var animator:Animator= ObjectAnimator.ofFloat(mTailImageView, "translationY", 0f, translationY1)//0->0.5
            animator.setDuration(440)
            animatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mTailImageView, "translationY", translationY1, translationY2)//0.5->1
            animator.setDuration(640)
            animatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mTailImageView, "translationY", translationY2, -translationY1)//1->-0.5
            animator.setDuration(600)
            animatorList.add(animator)
            animator = ObjectAnimator.ofFloat(mTailImageView, "translationY", -translationY1, translationY3)//-0.5->1.5
            animator.setDuration(640)
            animatorList.add(animator)
            animator=ObjectAnimator.ofFloat(mTailImageView, "translationY", translationY3, 0f)//1.5->0
            animator.setDuration(680)
            animatorList.add(animator)

            //translationX 动画
            val x_animatorList=ArrayList<Animator>()
            // The X path's first target is translationYFish2 (3.5dp), then 5, 4.5 and 2.5dp, then
            // back to 0. Its step times match the Y list, so both axes change step at the same
            // moments.
            var x_animator:Animator= ObjectAnimator.ofFloat(mTailImageView, "translationX", 0f, translationYFish2)
            x_animator.setDuration(440)
            x_animatorList.add(x_animator)
            x_animator = ObjectAnimator.ofFloat(mTailImageView, "translationX", translationYFish2, x2)
            x_animator.setDuration(640)
            x_animatorList.add(x_animator)
            x_animator = ObjectAnimator.ofFloat(mTailImageView, "translationX", x2, x1)
            x_animator.setDuration(600)
            x_animatorList.add(x_animator)
            x_animator = ObjectAnimator.ofFloat(mTailImageView, "translationX", x1, x3)
            x_animator.setDuration(640)
            x_animatorList.add(x_animator)
            x_animator=ObjectAnimator.ofFloat(mTailImageView, "translationX", x3, 0f)
            x_animator.setDuration(680)
            x_animatorList.add(x_animator)

            //rotation动画
            val rotationAnimatorList=ArrayList<Animator>()
            // Rotation in degrees runs 0→3→20.5→6.2→12.5→0, also returning to its start value.
            var rotationAnimator: ObjectAnimator = ObjectAnimator.ofFloat(mTailImageView, "rotation", 0f, 3f)
            rotationAnimator.setDuration(440)
            rotationAnimatorList.add(rotationAnimator)//0->3

            rotationAnimator = ObjectAnimator.ofFloat(mTailImageView, "rotation", 3f, 20.5f)
            rotationAnimator.setDuration(640)
            rotationAnimatorList.add(rotationAnimator)//3->20.5

            rotationAnimator = ObjectAnimator.ofFloat(mTailImageView, "rotation", 20.5f, 6.2f)
            rotationAnimator.setDuration(600)
            rotationAnimatorList.add(rotationAnimator)//20.5->6.2

            rotationAnimator = ObjectAnimator.ofFloat(mTailImageView, "rotation", 6.2f, 12.5f)
            rotationAnimator.setDuration(640)
            rotationAnimatorList.add(rotationAnimator)//6.2->12.5

            rotationAnimator=ObjectAnimator.ofFloat(mTailImageView, "rotation", 12.5f, 0f)
            rotationAnimator.setDuration(680)
            rotationAnimatorList.add(rotationAnimator)//12.5->0
            // x_set gets no listener of its own. The end listener of set restarts it together with
            // set, which keeps X and Y passes aligned because both last 3000 ms.
            val set=AnimatorSet()
            val x_set=AnimatorSet()
            val rotationSet=AnimatorSet()
            running.add(set)
            running.add(x_set)
            running.add(rotationSet)
            set.playSequentially(animatorList)
            x_set.playSequentially(x_animatorList)


            x_set.start()
            set.start()
            set.addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    if (!isStop && generation==mAnimGeneration){
                        mTailImageView?.postDelayed({
                            // One generation check guards both restarts, so X and Y are either
                            // both replayed or both dropped.
                            if (generation==mAnimGeneration) {
                                set.start()
                                x_set.start()
                            }
                        }, 10L)
                    }
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            // Tail rotation restarts through its own listener, separate from the X/Y pair, so it
            // is not re-aligned with them after each pass.
            rotationSet.playSequentially(rotationAnimatorList)
            rotationSet.start()
            rotationSet.addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    if (!isStop && generation==mAnimGeneration){
                        mTailImageView?.postDelayed({
                            if (generation==mAnimGeneration) rotationSet.start()
                        }, 10L)
                    }
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    /**
     * Cancels the running sets and stops any pending restart.
     */
    private fun stopAnimation(){
        // After this, isStop is true and the generation has moved on, so the onAnimationEnd that
        // cancel() delivers and any restart still waiting out its 10 ms both do nothing.
        isStop=true
        cancelRunningSets()
    }

}
