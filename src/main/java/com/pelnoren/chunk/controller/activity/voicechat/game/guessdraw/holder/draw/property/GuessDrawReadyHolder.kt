/*
 * Drives the pre-game ready panel of a guess-and-draw game: a logo, one start or ready button, an
 * auto-start countdown row and a rotating tip line. Outside code pushes state in through the
 * onReceived methods, and taps on the button go back out through Listener.onStartOrPrepareClick.
 * The button pulses with a scale animation that restarts itself from its end callback, switched on
 * by startBtnAnim and off by cancelBtnAnim. Tips are held in mEntities and advanced every 5
 * seconds by a runnable posted on the tip container; each change slides the old text up and the
 * new text in across two stacked TextViews. reset clears what is shown and empties the tips, so
 * the next tip runnable returns without posting again.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.party.R

/**
 * The layout comes from holder_guess_draw_ready_layout, passed to GuessDrawHolderImp; listener is
 * captured by mOnBaseClickListener and is the only outward callback.
 */
class GuessDrawReadyHolder(inflater : LayoutInflater, parent : ViewGroup?, listener : Listener) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_ready_layout) {
    /**
     * Holds the current two-TextView slide so that the next tip change can cancel a slide still
     * running before it starts its own.
     */
    private var mTextAnimSet : AnimatorSet? = null

    private lateinit var mIvGuessDrawReadyHolderLogo : ImageView
    private lateinit var mFlGuessDrawReadyHolderTipOne : FrameLayout
    private lateinit var mTvGuessDrawReadyHolderStartOrPrepare : BaseTextView
    private lateinit var mTvGuessDrawReadyHolderTipOne : BaseTextView
    private lateinit var mTvGuessDrawReadyHolderTipTwo : BaseTextView

    private lateinit var mLlGuessDrawReadyHolderFastStartRoot : LinearLayout
    private lateinit var mTvGuessDrawReadyHolderFastStart : BaseTextView

    private var mStartButtonAnimator : ObjectAnimator? = null

    /**
     * Distance each tip slides: the outgoing text moves from 0 to -mTextHeight and the incoming
     * one from +mTextHeight to 0.
     */
    private var mTextHeight = DipPxConversion.dip2px(36f).toFloat() // 步长值
    /**
     * The old value is what TipOne shows at the start of the next change; it takes the new text
     * after every change, so an unchanged string skips the slide.
     */
    private var mOldTextStr = ""// 之前的数据
    private var mNewTextStr = "" // 现在的数据

    /**
     * Set by reset and cleared when a new tip list arrives; the runnable checks it so that a
     * callback still queued after reset does nothing and does not post again.
     */
    private var isStopLoopTip = false
    private var mTipPosition = 0
    private val mEntities = ArrayList<String>()

    private val mTipLoopRunnable = Runnable {
        // 销毁之后不处理
        if (mEntities.isEmpty() || isStopLoopTip) return@Runnable

        // Advances in a cycle: with three tips the position goes 0, 1, 2, 0. onSetCurrentTip then
        // queues this runnable again, which keeps the 5 second loop going.
        mTipPosition++
        if (mTipPosition >= mEntities.size) mTipPosition = 0
        onSetCurrentTip(mEntities[mTipPosition])
    }

    /**
     * Forwards any tap on the button to the caller's Listener, whether it currently reads start,
     * ready or cancel ready.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            listener.onStartOrPrepareClick()
        }
    }

    /**
     * Property initializers run in declaration order before this block, so mOnBaseClickListener
     * and mTipLoopRunnable already exist when initView wires the click listener.
     */
    init {
        initView(getMLayout())
    }

    override fun initView(view: View) {
        mIvGuessDrawReadyHolderLogo = view.findViewById(R.id.mIvGuessDrawReadyHolderLogo)
        mFlGuessDrawReadyHolderTipOne = view.findViewById(R.id.mFlGuessDrawReadyHolderTipOne)
        mTvGuessDrawReadyHolderStartOrPrepare = view.findViewById(R.id.mTvGuessDrawReadyHolderStartOrPrepare)
        mTvGuessDrawReadyHolderTipOne = view.findViewById(R.id.mTvGuessDrawReadyHolderTipOne)
        mTvGuessDrawReadyHolderTipTwo = view.findViewById(R.id.mTvGuessDrawReadyHolderTipTwo)

        mLlGuessDrawReadyHolderFastStartRoot = view.findViewById(R.id.mLlGuessDrawReadyHolderFastStartRoot)
        mTvGuessDrawReadyHolderFastStart = view.findViewById(R.id.mTvGuessDrawReadyHolderFastStart)

        mTvGuessDrawReadyHolderStartOrPrepare.setOnClickListener(mOnBaseClickListener)
        // Builds the pulse animator once; it does not run until startBtnAnim is called.
        initBtnAnim()
    }

    override fun reset() {
        // Resource id 0 clears the image, and below it the background.
        mIvGuessDrawReadyHolderLogo.setImageResource(0)
        mTvGuessDrawReadyHolderStartOrPrepare.setBackgroundResource(0)
        mTvGuessDrawReadyHolderStartOrPrepare.text = ""
        mTvGuessDrawReadyHolderStartOrPrepare.visibility = View.GONE

        mFlGuessDrawReadyHolderTipOne.visibility = View.GONE
        mTvGuessDrawReadyHolderTipOne.text = ""
        mTvGuessDrawReadyHolderTipTwo.text = ""
        mLlGuessDrawReadyHolderFastStartRoot.visibility = View.GONE

        mEntities.clear()
        // Pending tip callbacks stay posted; with mEntities empty and this flag set, the runnable
        // returns at its first check and the loop ends.
        isStopLoopTip = true
        mTipPosition = 0
        mOldTextStr = ""
        mNewTextStr = ""

        // 取消动画
        cancelBtnAnim()
    }

    override fun removeFromContainer() {
        super.removeFromContainer()
        // Also stops the pulse, so the self-restarting listener no longer animates the button once
        // the holder leaves its container.
        cancelBtnAnim()
    }

    /**
     * Applies the draw area's size. Under ConstraintLayout params the offset becomes a top margin;
     * otherwise it becomes top padding on the holder's own view. Width and height are set in both
     * cases, and requestLayout applies them.
     */
    fun onReceivedDrawHolderSize(topMargin : Int, width : Int, height : Int) {
        var layoutParams = getMLayout().layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topMargin = topMargin
        } else {
            getMLayout().setPadding(0, topMargin, 0, 0)
        }
        layoutParams.width = width
        layoutParams.height = height
        getMLayout().requestLayout()
    }

    fun onReceivedAutoStartCountDown(countDown : Int) {
        // Any count of 1 or more shows the row with that number; 0 or a negative value hides it.
        if (countDown > 0) {
            mLlGuessDrawReadyHolderFastStartRoot.visibility = View.VISIBLE
            mTvGuessDrawReadyHolderFastStart.text = countDown.toString()
        } else {
            mLlGuessDrawReadyHolderFastStartRoot.visibility = View.GONE
        }
    }

    /**
     * A manager gets a start button that is grey when isLegitimate is false and pulses only when
     * both isLegitimate and isLegitimateAnim are true. Any other member gets a pulsing ready
     * button until isReady, then a cancel button with white text and no pulse. Since isReady has a
     * default but is followed by required parameters, callers that skip it must name the later
     * arguments.
     */
    fun onReceivedSetCurrentMemberState(isManager : Boolean, isReady : Boolean = false, isLegitimate : Boolean, isLegitimateAnim : Boolean) {
        mIvGuessDrawReadyHolderLogo.setImageResource(R.drawable.drawguess_home_img_logo)
        if (isManager) {
            mTvGuessDrawReadyHolderStartOrPrepare.setVisibility(View.VISIBLE)
            mTvGuessDrawReadyHolderStartOrPrepare.setText(mTvGuessDrawReadyHolderStartOrPrepare.context.getString(R.string.room_guess_draw_ready_start))
            mTvGuessDrawReadyHolderStartOrPrepare.setTextColor(ContextCompat.getColor(mTvGuessDrawReadyHolderStartOrPrepare.context, R.color.design_80b))
            mTvGuessDrawReadyHolderStartOrPrepare.setBackgroundResource(if (isLegitimate) R.drawable.drawguess_home_btn_start else R.drawable.drawguess_home_btn_start_grey)
            if (isLegitimate && isLegitimateAnim) startBtnAnim() else cancelBtnAnim()
        } else {
            mTvGuessDrawReadyHolderStartOrPrepare.setVisibility(View.VISIBLE)
            mTvGuessDrawReadyHolderStartOrPrepare.setAlpha(1f)
            mTvGuessDrawReadyHolderStartOrPrepare.setText(if (isReady) mTvGuessDrawReadyHolderStartOrPrepare.context.getString(R.string.room_guess_draw_ready_cancel_ready) else mTvGuessDrawReadyHolderStartOrPrepare.context.getString(R.string.room_guess_draw_ready_no_ready))
            if (!isReady) {
                mTvGuessDrawReadyHolderStartOrPrepare.setTextColor(ContextCompat.getColor(mTvGuessDrawReadyHolderStartOrPrepare.context, R.color.design_80b))
                mTvGuessDrawReadyHolderStartOrPrepare.setBackgroundResource(R.drawable.drawguess_home_btn_start)
                startBtnAnim()
            } else {
                mTvGuessDrawReadyHolderStartOrPrepare.setTextColor(ContextCompat.getColor(mTvGuessDrawReadyHolderStartOrPrepare.context, R.color.white))
                mTvGuessDrawReadyHolderStartOrPrepare.setBackgroundResource(R.drawable.drawguess_home_btn_cancel)
                cancelBtnAnim()
            }
        }
    }

    /**
     * The keyframes 1.0, 1.05, 0.95, 1.05, 1.0 are spread evenly over 640 ms, so each step takes
     * 160 ms. The 480 ms start delay applies on every start, giving one pulse about every 1120 ms
     * while looping.
     */
    private fun initBtnAnim() {
        mStartButtonAnimator = ObjectAnimator.ofPropertyValuesHolder(mTvGuessDrawReadyHolderStartOrPrepare,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.05f, 0.95f, 1.05f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.05f, 0.95f, 1.05f, 1.0f))
        mStartButtonAnimator?.let {
            it.duration = 640
            it.startDelay = 480
            it.interpolator = LinearInterpolator()
        }
    }

    private fun startBtnAnim() {
        mStartButtonAnimator?.let {
            // Clearing first keeps exactly one restart listener, so repeated calls don't stack
            // listeners that would each call start again.
            it.removeAllListeners()
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    // 循环播放
                    it.start()
                }
            })
            it.start()
        }
    }

    private fun cancelBtnAnim() {
        mStartButtonAnimator?.let {
            // Listeners must go before cancel, because cancel also reports onAnimationEnd, which
            // would otherwise start the pulse again.
            it.removeAllListeners()
            it.cancel()
        }
    }

    /**
     * Audience members see only the logo: the button is hidden and its pulse stopped.
     */
    fun onReceivedSetCurrentAudience() {
        mIvGuessDrawReadyHolderLogo.setImageResource(R.drawable.drawguess_home_img_logo)
        mTvGuessDrawReadyHolderStartOrPrepare.setText("")
        mTvGuessDrawReadyHolderStartOrPrepare.setBackgroundResource(0)
        mTvGuessDrawReadyHolderStartOrPrepare.setVisibility(View.GONE)
        cancelBtnAnim()
    }

    fun onReceivedSetCurrentTips(entities : List<String>) {
        mFlGuessDrawReadyHolderTipOne.visibility = View.VISIBLE // 首选让执行View可见
        // 过滤重复数据
        if (mEntities == entities) return
        mEntities.clear()
        mEntities.addAll(entities)
        isStopLoopTip = false
        // mTipPosition is reset when a new list arrives, so it always points into the new list.
        mTipPosition = 0
        onSetCurrentTip(mEntities[mTipPosition])
    }

    private fun onSetCurrentTip(str : String?) {
        // Worked case: showing "A" then "B" puts "A" in TipOne at 0 and "B" in TipTwo at
        // +mTextHeight, and the slide moves A out above while B moves into place. On the first
        // call the old text is empty, so both views show the new string.
        mNewTextStr = str ?: ""
        mTvGuessDrawReadyHolderTipOne.text = if (!TextUtils.isEmpty(mOldTextStr)) mOldTextStr else str
        mTvGuessDrawReadyHolderTipOne.translationY = 0f // 启动动画之前重置坐标
        mTvGuessDrawReadyHolderTipTwo.text = if (!TextUtils.isEmpty(mNewTextStr)) mNewTextStr else str
        mTvGuessDrawReadyHolderTipTwo.translationY = mTextHeight // 启动动画之前重置坐标

        // 过滤重复的字符串
        if (mOldTextStr != mNewTextStr) {
            showChangeTextAnimation(mTvGuessDrawReadyHolderTipOne, mTvGuessDrawReadyHolderTipTwo)
        }

        // 更换区分字符串
        mOldTextStr = mNewTextStr

        // Removes the previous tip rotation, so at most one 5 second rotation stays queued per call.
        mFlGuessDrawReadyHolderTipOne.removeCallbacks(mTipLoopRunnable)
        mFlGuessDrawReadyHolderTipOne.postDelayed(mTipLoopRunnable, 5000)

    }

    /**
     * 两个TextView切换动画
     */
    private fun showChangeTextAnimation(tvOne : BaseTextView, tvTwo : BaseTextView) {
        tvOne.translationY = 0f
        tvTwo.translationY = mTextHeight
        // 第一个TextView动画
        val tvOneAnim = ObjectAnimator.ofFloat(tvOne, "translationY", 0f, -mTextHeight)
        // 第二个TextView动画
        val tvTwoAnim = ObjectAnimator.ofFloat(tvTwo, "translationY", mTextHeight, 0f)
        tvOneAnim.duration = 250
        tvTwoAnim.duration = 250
        // Cancelling the previous set stops a slide still running; the start values set just above
        // put both views back in their start positions either way.
        mTextAnimSet?.cancel()
        mTextAnimSet = AnimatorSet()
        // Both 250 ms animations run together under one linear interpolator.
        mTextAnimSet?.play(tvOneAnim)?.with(tvTwoAnim)
        mTextAnimSet?.interpolator = LinearInterpolator()
        mTextAnimSet?.start()
    }

    /**
     * Single callback, raised when the start or ready button is tapped.
     */
    interface Listener {
        fun onStartOrPrepareClick()
    }

}
