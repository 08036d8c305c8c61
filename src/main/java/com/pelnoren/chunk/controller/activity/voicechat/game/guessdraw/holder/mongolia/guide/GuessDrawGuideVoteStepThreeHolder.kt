/*
 * Shows a voting guide step that enlarges the drawing area, pops in a tip panel under it and hides
 * chosen drawing slots, then shrinks both away when the next button is tapped.
 * onReceivedDrawHolderSize must come first: it sizes the work root, places the tip and caches the
 * top margin and height that onReceivedVoteAnim reads later. onReceivedVoteAnim binds six bitmap
 * LiveData sources to the six slots, plays the zoom and hides slots by seat number. Tapping next
 * notifies the listener, plays the shrink, and reports the end through onPlayVoteStepHide. reset
 * ends any running animation, detaches the observers and shows every slot again.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.party.R

/**
 * The base class inflates part_guess_draw_guide_vote_step_three, and the init block binds its
 * views at once, so every lateinit view field is set before any public method runs.
 */
class GuessDrawGuideVoteStepThreeHolder(inflater: LayoutInflater, parent: ViewGroup?, private val listener: Listener)
    : GuessDrawHolderImp(inflater, parent, R.layout.part_guess_draw_guide_vote_step_three) {

    /**
     * onPlayVoteStepAnimDeflationStart fires on the click, before the shrink starts.
     * onPlayVoteStepHide fires from the shrink set's end listener, which also runs if reset or a
     * new animation ends that set while it is still running.
     */
    interface Listener {
        // 点击下一步按钮
        fun onPlayVoteStepAnimDeflationStart()

        // 提示隐藏动画结束
        fun onPlayVoteStepHide()

        // 点击退出房间按钮
        fun onVoteStepExitRoom()
    }

    companion object {
        /**
         * The most the work root grows. With the default centre pivot, a 1.16 scale pushes its
         * bottom edge down by 0.08 of its height, which is why the tip sits at height * 1.08.
         */
        private const val ANIM_SCALE = 0.16f
    }

    private lateinit var mClGuessDrawGuideStepThreeWorkRoot: ConstraintLayout
    private lateinit var mClGuessDrawGuideVoteStepThreeTipRoot: ConstraintLayout
    /**
     * Slots One to Six match seat numbers 1 to 6 in setDrawState and LiveData indexes 0 to 5.
     */
    internal lateinit var mIvGuessDrawGuideStepThreeDrawOne: ImageView // 已亮灯的图片都会隐藏
    internal lateinit var mIvGuessDrawGuideStepThreeDrawTwo: ImageView // 已亮灯的图片都会隐藏
    internal lateinit var mIvGuessDrawGuideStepThreeDrawThree: ImageView // 已亮灯的图片都会隐藏
    internal lateinit var mIvGuessDrawGuideStepThreeDrawFour: ImageView // 已亮灯的图片都会隐藏
    internal lateinit var mIvGuessDrawGuideStepThreeDrawFive: ImageView // 已亮灯的图片都会隐藏
    internal lateinit var mIvGuessDrawGuideStepThreeDrawSix: ImageView // 已亮灯的图片都会隐藏
    private lateinit var mTvGuessDrawGuideVoteStepThreeNext: BaseTextView
    /**
     * Cached by onReceivedDrawHolderSize so onReceivedVoteAnim can move the tip later without
     * receiving the size again.
     */
    private var mTopMargin = 0 // 画画的view的上边距
    private var mWidth = 0
    private var mHeight = 0 // 画画的view的宽高
    /**
     * Holds the single current animation; each new animation and reset end it before replacing it.
     */
    private var mGuideVoteAnimatorSet: AnimatorSet? = null
    /**
     * Kept so reset can remove observers from the same sources they were added to.
     */
    private var mTempBitmapLiveDataArrays: Array<StickyMutableLiveData<Bitmap>>? = null

    /**
     * 获取画画作品bitmap需要用到
     */
    private val workObserverOne: Observer<Bitmap> by lazy {
        // Built lazily once, so the instance given to observeForever is the same one later passed
        // to removeObserver.
        Observer<Bitmap> {
            with(mIvGuessDrawGuideStepThreeDrawOne) {
                setImageBitmap(it)
            }
        }
    }

    private val workObserverTwo: Observer<Bitmap> by lazy {
        Observer<Bitmap> {
            with(mIvGuessDrawGuideStepThreeDrawTwo) {
                setImageBitmap(it)
            }
        }
    }

    private val workObserverThree: Observer<Bitmap> by lazy {
        Observer<Bitmap> {
            with(mIvGuessDrawGuideStepThreeDrawThree) {
                setImageBitmap(it)
            }
        }
    }

    private val workObserverFour: Observer<Bitmap> by lazy {
        Observer<Bitmap> {
            with(mIvGuessDrawGuideStepThreeDrawFour) {
                setImageBitmap(it)
            }
        }
    }

    private val workObserverFive: Observer<Bitmap> by lazy {
        Observer<Bitmap> {
            with(mIvGuessDrawGuideStepThreeDrawFive) {
                setImageBitmap(it)
            }
        }
    }

    private val workObserverSix: Observer<Bitmap> by lazy {
        Observer<Bitmap> {
            with(mIvGuessDrawGuideStepThreeDrawSix) {
                setImageBitmap(it)
            }
        }
    }

    /**
     * One shared listener routes both clicks by view id; ids not listed are ignored.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mTvGuessDrawGuideVoteStepThreeNext -> {
                    listener.onPlayVoteStepAnimDeflationStart()
                    showWorkAnimDeflation()
                }
                R.id.mIvGuessDrawGuideVoteExitRoom -> listener.onVoteStepExitRoom()
            }
        }
    }

    /**
     * Must run in init, because every lateinit field is read by the other methods.
     */
    init {
        initView(mLayout)
    }

    override fun initView(layout: View) {
        with(layout) {
            mClGuessDrawGuideStepThreeWorkRoot = findViewById(R.id.mClGuessDrawGuideStepThreeWorkRoot)
            mClGuessDrawGuideVoteStepThreeTipRoot = findViewById(R.id.mClGuessDrawGuideVoteStepThreeTipRoot)
            mIvGuessDrawGuideStepThreeDrawOne = findViewById(R.id.mIvGuessDrawGuideStepThreeDrawOne)
            mIvGuessDrawGuideStepThreeDrawTwo = findViewById(R.id.mIvGuessDrawGuideStepThreeDrawTwo)
            mIvGuessDrawGuideStepThreeDrawThree = findViewById(R.id.mIvGuessDrawGuideStepThreeDrawThree)
            mIvGuessDrawGuideStepThreeDrawFour = findViewById(R.id.mIvGuessDrawGuideStepThreeDrawFour)
            mIvGuessDrawGuideStepThreeDrawFive = findViewById(R.id.mIvGuessDrawGuideStepThreeDrawFive)
            mIvGuessDrawGuideStepThreeDrawSix = findViewById(R.id.mIvGuessDrawGuideStepThreeDrawSix)
            mTvGuessDrawGuideVoteStepThreeNext = findViewById(R.id.mTvGuessDrawGuideVoteStepThreeNext)
            mTvGuessDrawGuideVoteStepThreeNext.setOnClickListener(mOnBaseClickListener)
            val ivGuessDrawGuideVoteExitRoom = findViewById<ImageView>(R.id.mIvGuessDrawGuideVoteExitRoom)
            val lp = ivGuessDrawGuideVoteExitRoom.layoutParams
            // Pushes the exit button below the status bar; if the params carry no margins, it
            // keeps its layout position.
            if (lp is ViewGroup.MarginLayoutParams) { //状态栏高度
                lp.topMargin = StatusBarUtil.getStatusBarHeight(ivGuessDrawGuideVoteExitRoom.context)
                ivGuessDrawGuideVoteExitRoom.layoutParams = lp
            }
            ivGuessDrawGuideVoteExitRoom.setOnClickListener(mOnBaseClickListener)

            // Rounds each slot's corners with an 11dp radius.
            ViewHelper.setViewOutline(mIvGuessDrawGuideStepThreeDrawOne, DipPxConversion.dip2px(11f), 0)
            ViewHelper.setViewOutline(mIvGuessDrawGuideStepThreeDrawTwo, DipPxConversion.dip2px(11f), 0)
            ViewHelper.setViewOutline(mIvGuessDrawGuideStepThreeDrawThree, DipPxConversion.dip2px(11f), 0)
            ViewHelper.setViewOutline(mIvGuessDrawGuideStepThreeDrawFour, DipPxConversion.dip2px(11f), 0)
            ViewHelper.setViewOutline(mIvGuessDrawGuideStepThreeDrawFive, DipPxConversion.dip2px(11f), 0)
            ViewHelper.setViewOutline(mIvGuessDrawGuideStepThreeDrawSix, DipPxConversion.dip2px(11f), 0)

        }
    }

    /**
     * Observers are removed only when the array has exactly six entries, the same check used when
     * they were added.
     */
    override fun reset() {
        mGuideVoteAnimatorSet?.end()
        mGuideVoteAnimatorSet = null
        mTempBitmapLiveDataArrays?.let {
            if (it.size == 6) {
                it[0].removeObserver(workObserverOne)
                it[1].removeObserver(workObserverTwo)
                it[2].removeObserver(workObserverThree)
                it[3].removeObserver(workObserverFour)
                it[4].removeObserver(workObserverFive)
                it[5].removeObserver(workObserverSix)
            }
        }
        hideSpecifyPositionImg()
    }

    /**
     * Moves the layout into the container only when it is not already there, detaching it from any
     * old parent first; a null container just detaches it.
     */
    override fun addToContainer(container: ViewGroup?) {
        val parent = mLayout.parent
        if (parent !== container) {
            if (parent is ViewGroup) {
                parent.removeView(mLayout)
            }
            container?.addView(mLayout)
        }
    }

    /**
     * Resets first so the observeForever registrations and any running animation do not outlive
     * the detached view.
     */
    override fun removeFromContainer() {
        reset()
        super.removeFromContainer()
    }

    /**
     * Takes the drawing view's top margin and size and applies them to the work root.
     */
    fun onReceivedDrawHolderSize(topMargin: Int, width: Int, height: Int) {
        val lp = mClGuessDrawGuideStepThreeWorkRoot.layoutParams
        // Without ConstraintLayout params, the offset falls back to top padding on the whole
        // layout, yet width and height are still written to the same params.
        if (lp is ConstraintLayout.LayoutParams) lp.topMargin = topMargin else mLayout.setPadding(0, topMargin, 0, 0)
        mTopMargin = topMargin
        mWidth = width
        mHeight = height
        lp.width = width
        lp.height = height
        mClGuessDrawGuideStepThreeWorkRoot.requestLayout()

        // Places the tip below the work root at its full height.
        onReceivedVoteStepParams(mTopMargin, mHeight)
    }

    /**
     * @param topMargin 该容器顶边距
     * @param height    该容器的高度
     */
    private fun onReceivedVoteStepParams(topMargin: Int, height: Int) {
        // The cast throws if the tip's parent does not give ConstraintLayout params. Example: top
        // 100, height 600 gives a margin of 100 + 648 = 748.
        val lp = mClGuessDrawGuideVoteStepThreeTipRoot.layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = (topMargin + height * 1.08f).toInt()
        mClGuessDrawGuideVoteStepThreeTipRoot.requestLayout()
    }

    /**
     * Expects six bitmap sources in seat order; any other size leaves the slots unbound, but the
     * animation and hiding still run.
     */
    fun onReceivedVoteAnim(tempBitmapLiveDataArrays: Array<StickyMutableLiveData<Bitmap>>?,
                           painterSeatNo: Int, displayWorks: MutableList<Int>?) {
        mTempBitmapLiveDataArrays = tempBitmapLiveDataArrays
        tempBitmapLiveDataArrays?.let {
            if (it.size == 6) {
                it[0].observeForever(workObserverOne)
                it[1].observeForever(workObserverTwo)
                it[2].observeForever(workObserverThree)
                it[3].observeForever(workObserverFour)
                it[4].observeForever(workObserverFive)
                it[5].observeForever(workObserverSix)
            }
        }
        showWorkAnimZoom()
        // Null or empty list: only the painter's slot is hidden.
        if (CollectionUtils.isEmpty(displayWorks)) {
            setDrawState(painterSeatNo)
        } else {
            displayWorks?.let {
                var height = 0
                // Adds the painter's seat into the caller's list itself, so the caller sees the
                // list grow, and reusing that list on a later call adds the seat again.
                it += painterSeatNo
                for (work in it) {
                    setDrawState(work)
                }
                // Example with mHeight 600: seats 3 and 6 hidden give 400, so the tip moves to top
                // + 432; adding 2 and 5 gives 200, so top + 216.
                if (it.contains(3) && it.contains(6)) height = (mHeight * (2 / 3f)).toInt()
                if (it.contains(3) && it.contains(6) && it.contains(2) && it.contains(5)) height = (mHeight * (1 / 3f)).toInt()
                // When height stays 0, the tip keeps its last position; reset does not move it
                // back.
                if (height > 0) onReceivedVoteStepParams(mTopMargin, height)
            }
        }
    }

    /**
     * 展示所有位置的作品
     */
    private fun hideSpecifyPositionImg() {
        // Undoes setDrawState by making all six slots visible again.
        mIvGuessDrawGuideStepThreeDrawOne.visibility = View.VISIBLE
        mIvGuessDrawGuideStepThreeDrawTwo.visibility = View.VISIBLE
        mIvGuessDrawGuideStepThreeDrawThree.visibility = View.VISIBLE
        mIvGuessDrawGuideStepThreeDrawFour.visibility = View.VISIBLE
        mIvGuessDrawGuideStepThreeDrawFive.visibility = View.VISIBLE
        mIvGuessDrawGuideStepThreeDrawSix.visibility = View.VISIBLE
    }

    private fun setDrawState(p: Int) {
        // Seat 1 to 6 hides the matching slot with INVISIBLE, so the grid keeps its layout; any
        // other number does nothing.
        when (p) {
            1 -> mIvGuessDrawGuideStepThreeDrawOne.visibility = View.INVISIBLE
            2 -> mIvGuessDrawGuideStepThreeDrawTwo.visibility = View.INVISIBLE
            3 -> mIvGuessDrawGuideStepThreeDrawThree.visibility = View.INVISIBLE
            4 -> mIvGuessDrawGuideStepThreeDrawFour.visibility = View.INVISIBLE
            5 -> mIvGuessDrawGuideStepThreeDrawFive.visibility = View.INVISIBLE
            6 -> mIvGuessDrawGuideStepThreeDrawSix.visibility = View.INVISIBLE
        }
    }

    /**
     * 作品缩放动效显示
     */
    private fun showWorkAnimZoom() {
        // Ends any prior set first so two animations never drive the same scale at once.
        mGuideVoteAnimatorSet?.end()
        mGuideVoteAnimatorSet = null
        val set = AnimatorSet()
        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        valueAnimator.addUpdateListener { animation ->
            val fraction = animation.animatedFraction as Float
            // The update listener uses animatedFraction, so the work root goes from 1.0 to 1.16
            // over 240 ms while the tip scales and fades in from 0.
            setWorkAnimWHWithScale(fraction)
        }
        valueAnimator.duration = 240
        val tipObjectAnimatorScaleX = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepThreeTipRoot, View.SCALE_X.name, 0.0f, 1.0f)
        val tipObjectAnimatorScaleY = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepThreeTipRoot, View.SCALE_Y.name, 0.0f, 1.0f)
        tipObjectAnimatorScaleX.duration = 240
        tipObjectAnimatorScaleY.duration = 240
        val tipObjectAnimatorAlpha = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepThreeTipRoot, View.ALPHA.name, 0.0f, 1.0f)
        tipObjectAnimatorAlpha.duration = 240
        // Set on the AnimatorSet, so the linear interpolator applies to all four child animators.
        set.setInterpolator(LinearInterpolator())
        set.playTogether(valueAnimator, tipObjectAnimatorScaleX, tipObjectAnimatorScaleY, tipObjectAnimatorAlpha)
        mGuideVoteAnimatorSet = set
        set.start()
    }

    /**
     * 作品缩放动效参数赋值
     *
     * @param fraction
     */
    private fun setWorkAnimWHWithScale(fraction: Float) {
        // Example: fraction 0.5 gives 1 + 0.16 * 0.5 = 1.08.
        val scale = 1 + ANIM_SCALE * fraction
        mClGuessDrawGuideStepThreeWorkRoot.scaleX = scale
        mClGuessDrawGuideStepThreeWorkRoot.scaleY = scale
    }

    /**
     * 作品放小，提示消失动效显示
     */
    private fun showWorkAnimDeflation() {
        mGuideVoteAnimatorSet?.end()
        mGuideVoteAnimatorSet = null
        val set = AnimatorSet()
        val valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        valueAnimator.addUpdateListener { animation ->
            val fraction = animation.animatedFraction as Float
            // animatedFraction still runs from 0 to 1 whatever the 1-to-0 value range is, so
            // passing 1 - fraction shrinks the root from 1.16 back to 1.0.
            setWorkAnimWHWithScale(1 - fraction)
        }
        valueAnimator.duration = 240
        val tipObjectAnimatorScaleX = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepThreeTipRoot, View.SCALE_X.name, 1.0f, 0.0f)
        val tipObjectAnimatorScaleY = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepThreeTipRoot, View.SCALE_Y.name, 1.0f, 0.0f)
        tipObjectAnimatorScaleX.duration = 240
        tipObjectAnimatorScaleY.duration = 240
        val tipObjectAnimatorAlpha = ObjectAnimator.ofFloat(mClGuessDrawGuideVoteStepThreeTipRoot, View.ALPHA.name, 1.0f, 0.0f)
        tipObjectAnimatorAlpha.duration = 240
        set.setInterpolator(LinearInterpolator())
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // The caller learns here that the tip is gone; a shrink set that never starts
                // never fires this callback.
                listener.onPlayVoteStepHide()
            }
        })
        set.playTogether(valueAnimator, tipObjectAnimatorScaleX, tipObjectAnimatorScaleY, tipObjectAnimatorAlpha)
        mGuideVoteAnimatorSet = set
        set.start()
    }
}
