/*
 * Runs step two of a vote guide overlay for a guess‑draw game: it places a frame over a painter
 * spot given in window coordinates, shows a screenshot bitmap in it, and animates that frame
 * together with a tip view. The host calls onReceivedPainterMargin, which waits for layout if
 * needed, turns the coordinates into margins, subscribes to the bitmap, plays the zoom‑in
 * animation and asks the host to hide its own painter. Tapping next plays the shrink‑out
 * animation, whose end moves the host to step three. The exit button asks the host to leave the
 * room. One AnimatorSet slot is shared by both animations and cleared by reset.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.party.R

/**
 * 猜画
 */
class GuessDrawGuideVoteStepTwoHolder(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        private val listener: Listener,
) : GuessDrawHolderImp(
        inflater, parent,
        R.layout.part_guess_draw_guide_vote_step_two
) {
    /**
     * Callbacks to the host: leaving the room, hiding the host's painter once this copy covers it,
     * and moving on after the shrink‑out animation ends.
     */
    interface Listener {
        fun onVoteStepExitRoom()
        fun onPlayVotePainterHide()
        fun onPlayVoteStepThree()
    }

    /**画笔*/
    private lateinit var mFlGuessDrawGuideVoteStepTwoPainter: FrameLayout

    /**
     * Internal rather than private, so code elsewhere in the module can reach the image view that
     * shows the screenshot.
     */
    internal lateinit var mIvGuessDrawGuideViteStepTwoPainter: ImageView
    private lateinit var mTvGuessDrawGuideVoteStepTwoNext: BaseTextView

    /**点击区域提示*/
    private lateinit var mClGuessDrawGuideVoteStepTwoTipRoot: ConstraintLayout

    override fun initView(view: View) {
        mFlGuessDrawGuideVoteStepTwoPainter = view.findViewById(R.id.mFlGuessDrawGuideVoteStepTwoPainter)
        mClGuessDrawGuideVoteStepTwoTipRoot = view.findViewById(R.id.mClGuessDrawGuideVoteStepTwoTipRoot)
        mIvGuessDrawGuideViteStepTwoPainter = view.findViewById(R.id.mIvGuessDrawGuideViteStepTwoPainter)
        mTvGuessDrawGuideVoteStepTwoNext = view.findViewById(R.id.mTvGuessDrawGuideVoteStepTwoNext)
        mTvGuessDrawGuideVoteStepTwoNext.setOnClickListener(mOnBaseClickListener)

        // The exit button's top margin is set to the status bar height so it sits below the bar;
        // this only happens when its layout params are margin params, otherwise they are left as
        // they are.
        view.findViewById<ImageView>(R.id.mIvGuessDrawGuideVoteExitRoom).also { exitRoom ->
            exitRoom.layoutParams?.takeIf {
                it is ViewGroup.MarginLayoutParams
            }?.let {
                (it as ViewGroup.MarginLayoutParams).topMargin = StatusBarUtil.getStatusBarHeight(exitRoom.context)
                exitRoom.setLayoutParams(it)
            }

            exitRoom.setOnClickListener(mOnBaseClickListener)
        }

        // Converts 2dp to pixels before passing it to the outline call on the painter image.
        val dip2px = DipPxConversion.dip2px(2f)
        ViewHelper.setViewOutline(mIvGuessDrawGuideViteStepTwoPainter, dip2px, 0)
    }

    private var mGuideVoteAnimatorSet: AnimatorSet? = null

    override fun reset() {
        // end() jumps the running set to its final values and fires its end listeners, so
        // resetting during the shrink‑out animation still calls onPlayVoteStepThree.
        mGuideVoteAnimatorSet?.end()
        mGuideVoteAnimatorSet = null

        // observeForever is not tied to a lifecycle, so the observer must be removed by hand;
        // mBitmap itself is kept.
        mBitmap?.removeObserver(workObserverOne)
    }

    override fun addToContainer(container: ViewGroup?) {
        // A view can have only one parent, so the layout is detached before it is added. Nothing
        // happens when it is already in this container, and a null container only detaches it.
        val mLayout = mLayout
        val parent = mLayout.parent
        if (parent !== container) {
            if (parent is ViewGroup) {
                parent.removeView(mLayout)
            }
            container?.addView(mLayout)
        }
    }

    override fun removeFromContainer() {
        // Stops the animation and the bitmap observer before the base class removes the view.
        reset()
        super.removeFromContainer()
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mTvGuessDrawGuideVoteStepTwoNext -> {
                    showPainterWorkAnimDeflation()
                }
                R.id.mIvGuessDrawGuideVoteExitRoom -> {
                    listener.onVoteStepExitRoom()
                }
            }
        }
    }

    /**画笔的截图*/
    private var mBitmap: StickyMutableLiveData<Bitmap>? = null

    /**
     * Lazy and reused, so the instance that reset removes is the same one that
     * onReceivedPainterMargin registered.
     */
    private val workObserverOne: Observer<Bitmap> by lazy {
        object : Observer<Bitmap> {
            override fun onChanged(bitmap: Bitmap) {
                mIvGuessDrawGuideViteStepTwoPainter.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so mOnBaseClickListener
     * above is already set here. Moving this block above it would attach null click listeners.
     */
    init {
        initView(mLayout)
    }

    /**画笔的margin*/
    fun onReceivedPainterMargin(location: IntArray, mWidthHeight: Int, bitmap: StickyMutableLiveData<Bitmap>?) {
        // location must hold exactly an x and a y in window coordinates; any other size makes the
        // call do nothing.
        if (location.isNotEmpty() && location.size == 2) {
            val action = Runnable {
                val loc = IntArray(2)
                // Subtracting this layout's own window position turns the window coordinates into
                // margins inside it. Example: painter at (100, 600) and layout at (0, 80) gives
                // left 100 and top 520.
                mLayout.getLocationInWindow(loc)

                val layoutParams = mFlGuessDrawGuideVoteStepTwoPainter.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(location[0] - loc[0], location[1] - loc[1], 0, 0)
                layoutParams.width = mWidthHeight
                layoutParams.height = mWidthHeight
                mFlGuessDrawGuideVoteStepTwoPainter.requestLayout()
                val layoutParams1 = mClGuessDrawGuideVoteStepTwoTipRoot.layoutParams as ConstraintLayout.LayoutParams
                // The tip sits 1.08 frame heights below the frame's top. With a size of 300 and a
                // top of 520 this gives 844. A 1.16 zoom about the default center pivot grows the
                // frame 24px past each edge, so its bottom is 520 + 300 + 24 = 844 and the tip
                // meets it exactly.
                layoutParams1.topMargin = ((location[1] - loc[1]) + mWidthHeight * 1.08f).toInt()
                mClGuessDrawGuideVoteStepTwoTipRoot.requestLayout()
                mBitmap = bitmap
                bitmap?.observeForever(workObserverOne)
                showPainterWorkAnimZoom()

                listener.onPlayVotePainterHide()
            }

            // A width of 0 means the layout has not been measured yet, so the positions would be
            // wrong. In that case the action waits for the first global layout, and the listener
            // removes itself so the action runs only once.
            if (mLayout.width > 0) {
                action.run()
            } else {
                mLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        mLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        action.run()
                    }

                })
            }
        }
    }

    /**画笔放大的浮现动画*/
    private fun showPainterWorkAnimZoom() {
        // Ends any running set so it snaps to its final values and only one set runs at a time.
        mGuideVoteAnimatorSet?.end()
        mGuideVoteAnimatorSet = null

        // Restores the opacity that the shrink‑out animation leaves at 0.
        mFlGuessDrawGuideVoteStepTwoPainter.alpha = 1f
        mGuideVoteAnimatorSet = AnimatorSet().apply {
            val objectAnimatorScaleX = ObjectAnimator.ofFloat(mFlGuessDrawGuideVoteStepTwoPainter, "scaleX", 1f, 1.16f)
            val objectAnimatorScaleY = ObjectAnimator.ofFloat(mFlGuessDrawGuideVoteStepTwoPainter, "scaleY", 1f, 1.16f)

            objectAnimatorScaleX.duration = 240
            objectAnimatorScaleY.duration = 240

            val objectAnimatorTipScaleX = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepTwoTipRoot, "scaleX", 0f, 1f)
            val objectAnimatorTipScaleY = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepTwoTipRoot, "scaleY", 0f, 1f)

            objectAnimatorTipScaleX.duration = 240
            objectAnimatorTipScaleY.duration = 240

            val objectAnimatorTipAlpha = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepTwoTipRoot, "alpha", 0f, 1f)
            objectAnimatorTipAlpha.duration = 240

            // An interpolator set on an AnimatorSet is applied to every child animator.
            interpolator = LinearInterpolator()
            playTogether(objectAnimatorScaleX, objectAnimatorScaleY, objectAnimatorTipScaleX, objectAnimatorTipScaleY, objectAnimatorTipAlpha)
        }
        mGuideVoteAnimatorSet?.start()
    }

    /**画笔收缩的消失动画*/
    private fun showPainterWorkAnimDeflation() {
        // The shrink‑out starts from scale 1.16, which matches the end state of the zoom
        // animation.
        mGuideVoteAnimatorSet?.end()
        mGuideVoteAnimatorSet = null

        mGuideVoteAnimatorSet = AnimatorSet().apply {
            val objectAnimatorScaleX = ObjectAnimator.ofFloat(mFlGuessDrawGuideVoteStepTwoPainter, "scaleX", 1.16f, 1f)
            val objectAnimatorScaleY = ObjectAnimator.ofFloat(mFlGuessDrawGuideVoteStepTwoPainter, "scaleY", 1.16f, 1f)
            val objectAnimatorAlpha = ObjectAnimator.ofFloat(mFlGuessDrawGuideVoteStepTwoPainter, "alpha", 1f, 0f)
            objectAnimatorScaleX.duration = 240
            objectAnimatorScaleY.duration = 240
            objectAnimatorAlpha.duration = 240

            val objectAnimatorTipScaleX = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepTwoTipRoot, "scaleX", 1f, 0f)
            val objectAnimatorTipScaleY = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepTwoTipRoot, "scaleY", 1f, 0f)

            objectAnimatorTipScaleX.duration = 240
            objectAnimatorTipScaleY.duration = 240

            val objectAnimatorTipAlpha = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepTwoTipRoot, "alpha", 1f, 0f)
            objectAnimatorTipAlpha.duration = 240

            interpolator = LinearInterpolator()
            // The host moves to step three only when the shrink‑out ends, and that includes being
            // ended early by reset.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    listener.onPlayVoteStepThree()
                }
            })
            playTogether(objectAnimatorScaleX, objectAnimatorScaleY, objectAnimatorAlpha, objectAnimatorTipScaleX, objectAnimatorTipScaleY, objectAnimatorTipAlpha)
        }
        mGuideVoteAnimatorSet?.start()
    }

}
