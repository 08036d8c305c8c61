/*
 * Shows short styled text bubbles that rise from the bottom-end corner of this FrameLayout, pause,
 * move upward and fade, one after another. Callers hand text to append or setData. Each text gets
 * a ViewHolder, which is a recycled one if the recycle queue has one, or else a new BaseTextView
 * added to this layout, and it waits in the ready queue. startAnimationImp drains that queue while
 * the view is attached, gives every bubble an AnimatorSet whose start delay spaces the starts
 * about one interval apart, and moves it to the showing queue. When a bubble's fade ends, it moves
 * itself to the recycle queue, and bit flags in viewFlag pick which sequence a drain plays.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collection

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.SystemClock
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

/**
 * Description ：装扮收集动效气泡
 */
class DressCollectionBubbleView : FrameLayout {
    /**
     * Each shorter constructor passes null or 0 for the missing arguments down to the
     * four-argument FrameLayout constructor.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * 气泡动画容器高度
     */
    private val viewHeightDp27 = DipPxConversion.dip2px(context, 27f)

    /**
     * 水平边距
     */
    private val viewPaddingDp10 = DipPxConversion.dip2px(context, 10f)

    /**
     * 待显示气泡队列
     */
    private var mReadyToShowQueue: LinkedBlockingQueue<ViewHolder>? = LinkedBlockingQueue()

    /**
     * 待回收气泡队列
     */
    private var mRecycleQueue: LinkedBlockingQueue<ViewHolder>? = LinkedBlockingQueue()

    /**
     * 显示中气泡队列
     */
    private var mShowingQueue: LinkedBlockingQueue<ViewHolder>? = LinkedBlockingQueue()

    /**
     * 上次动画开始时间点
     */
    private var mLastAnimationStartTimeUnit: Long? = null

    /**
     * view 标示
     */
    private var viewFlag: Int = 0

    /**
     * 是否 数据加入待显示队列中
     */
    private val inStartingAnimationQueue = 1 shl 0

    /**
     * 动画状态:(空闲)
     */
    private val animationStatusIdle = 1 shl 1

    /**
     * 动画状态:(运动/播放中)
     */
    private val animationStatusRunning = 1 shl 2

    /**
     * 展示数据为1个只在第一阶段动效是展示
     */
    private val animationDataSmallData1 = 1 shl 3

    /**
     * 展示数据为2个：上一个在第二阶段展示，当前的只在第一阶段动效中正常
     */
    private val animationDataSmallData2 = 1 shl 4

    /**
     * 动画间隔，（默认：1秒）
     */
    private var mAnimationInterval = 1 * 1000

    /**
     * 创建气泡动画ViewHolder
     * @param textSpannable FlavorSpannableStringBuilder
     *
     */
    private fun buildViewHolder(textSpannable: Spanned): ViewHolder {
        val textView = BaseTextView(context)

        // The fixed 27dp height is read back by ViewHolder as animViewHeight, so the layout params
        // must be set before the holder is built.
        val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, viewHeightDp27)
        // Gravity gives the horizontal position only; the animators set y directly for the
        // vertical position.
        lp.gravity = Gravity.BOTTOM or Gravity.END
        textView.layoutParams = lp
        textView.setPadding(viewPaddingDp10, 0, viewPaddingDp10, 0)
        textView.gravity = Gravity.CENTER
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        textView.setTextColor(ContextCompat.getColor(context, R.color.white))
        textView.background = ContextCompat.getDrawable(context, R.drawable.shape_half_circle_solid_111a62_60_storke_d6daff_60)
        textView.text = textSpannable

        // Building the ViewHolder also adds the text view to this layout, hidden, so the view
        // stays a child while its holder is recycled and reused.
        return ViewHolder(textView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Bubbles queued while detached are drained here once the view is attached.
        startAnimationIfNotStart()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Animators are cancelled before release drops the queues; after that the queue fields
        // stay null, so startAnimationImp finds no ready queue and does nothing.
        stopAnimation()
        release()
    }


    /**
     * 添加数据，气泡自动加入到显示队列
     *
     * @param textSpannable FlavorSpannableStringBuilder
     *
     */
    fun append(textSpannable: Spanned) {
        // Clearing both small-data flags makes the next drain play the full sequence, also for
        // bubbles from setData still waiting, since the flags are read once per drain.
        resetStatus(animationDataSmallData1)
        resetStatus(animationDataSmallData2)
        // A holder returns to the recycle queue when its fade ends, and its view is still a child
        // of this layout.
        var holder = mRecycleQueue?.poll()
        if (null == holder) {
            holder = buildViewHolder(textSpannable)
        } else {
            // 复用的气泡需要更新文字并恢复初始显示状态
            holder.animView.text = textSpannable
            holder.animView.alpha = 1f
            // Hidden again so the bubble does not show at its old spot before its rise makes it
            // visible.
            holder.animView.visibility = View.INVISIBLE
        }
        mReadyToShowQueue?.offer(holder)
        // While detached, the bubble just waits in the ready queue until onAttachedToWindow starts
        // it.
        if (isAttachedToWindow) {
            startAnimationIfNotStart()
        }
    }

    /**
     * 设置数据，部分数据直接显示上一个优先级太低，排队等待
     *
     * @param textSpannable FlavorSpannableStringBuilder
     *
     */
    fun setData(vararg textSpannable: Spanned) {
        // An empty call queues nothing and leaves the flags unchanged, but still tries a start for
        // bubbles already waiting.
        if(textSpannable.isNotEmpty()) {
            // The count picks the mode for the next drain: one text gets rise and fade only, two
            // get rise, move and fade, and three or more get the full sequence. For example,
            // setData(a, b) sets only animationDataSmallData2.
            when (textSpannable.size) {
                1 -> {
                    setStatus(animationDataSmallData1)
                    resetStatus(animationDataSmallData2)
                }
                2 -> {
                    resetStatus(animationDataSmallData1)
                    setStatus(animationDataSmallData2)
                }
                else -> {
                    resetStatus(animationDataSmallData1)
                    resetStatus(animationDataSmallData2)
                }
            }
            textSpannable.forEachIndexed { index, d ->
                var holder = mRecycleQueue?.poll()
                if (null == holder) {
                    holder = buildViewHolder(d)
                } else {
                    // 复用的气泡需要更新文字并恢复初始显示状态
                    holder.animView.text = d
                    holder.animView.alpha = 1f
                    holder.animView.visibility = View.INVISIBLE
                }
                // Only the second text is tagged 1; startAnimationImp reads the tag in two-text
                // mode.
                if (index == 1) {
                    holder.tag = 1
                }
                // Texts enter the ready queue in argument order, so they start in that order, one
                // slot apart.
                mReadyToShowQueue?.offer(holder)
            }
        }
        if (isAttachedToWindow) {
            startAnimationIfNotStart()
        }
    }

    /**
     * 暂停动画
     */
    fun pause() {
        // After a drain, the showing queue also holds bubbles whose start delay has not yet
        // passed.
        mShowingQueue?.forEach {
            it.pauseAnimation()
        }
    }

    /**
     * 恢复动画
     */
    fun resume() {
        // resumeAnimation resumes only sets that are actually paused.
        mShowingQueue?.forEach {
            it.resumeAnimation()
        }
    }


    /**
     * 释放资源
     */
    fun release() {
        // Every later ?. call on these queues does nothing, since no shown code creates them
        // again.
        mReadyToShowQueue = null
        mShowingQueue = null
        mRecycleQueue = null
        removeAllViews()
    }

    /**
     * 设置当前状态
     *
     * @param flag 状态标志
     */
    private fun setStatus(flag: Int) {
        viewFlag = viewFlag or flag
    }

    /**
     * 取消状态
     *
     * @param flag 状态标志
     */
    private fun resetStatus(flag: Int) {
        viewFlag = viewFlag and flag.inv()
    }

    /**
     * 根据标志判断当前状态
     *
     * @param flag 状态标志
     *
     * @return boolean true （状态）；false（非状态）
     */
    private fun isStatus(flag: Int): Boolean {
        // Parsed as (viewFlag and flag) == flag, because named infix functions bind tighter than
        // ==; it is true only when every bit of flag is set.
        return viewFlag and flag == flag
    }


    /**
     * 是否在开启状态，如果没有动画没有开始则开始
     * 动画是连续排队的
     */
    private fun startAnimationIfNotStart() {
        // The flag is set only during a drain, so a call made meanwhile starts no nested drain;
        // the running loop polls until empty and picks up what was added.
        if (!isStatus(inStartingAnimationQueue)) {
            startAnimationImp()
        }
    }

    /**
     * 气泡动画逻辑
     */
    private fun startAnimationImp() {
        // A null ready queue means release has run, so nothing is scheduled.
        if (mReadyToShowQueue != null) {
            // Both mode flags are read once, before the loop, so every bubble in this drain gets
            // the same sequence.
            val isData1Status = isStatus(animationDataSmallData1)
            val isData2Status = isStatus(animationDataSmallData2)
            setStatus(inStartingAnimationQueue)
            var holder = mReadyToShowQueue?.poll()
            // Every bubble is scheduled at once with a start delay rather than after the previous
            // one ends; mLastAnimationStartTimeUnit holds the planned start of the latest bubble.
            while (null != holder) {
                val currentTimeStamp = SystemClock.elapsedRealtime()
                // The first bubble ever starts at once and sets the reference slot.
                val delay = if (mLastAnimationStartTimeUnit == null) {
                    mLastAnimationStartTimeUnit = currentTimeStamp
                    0L
                } else {
                    // diff is the time until one interval after the last slot. For example, with
                    // the last slot at 10000 and now at 10400, diff is 600, the slot becomes 11000
                    // and the bubble waits 600 ms. With now at 11500, diff is -500, the slot
                    // becomes now, and the start methods treat the negative delay as 0.
                    val diff = mLastAnimationStartTimeUnit!! + mAnimationInterval - currentTimeStamp

                    mLastAnimationStartTimeUnit = if (diff >= 0) {
                        mLastAnimationStartTimeUnit!! + mAnimationInterval
                    } else currentTimeStamp
                    diff
                }
                // Kept so the slot can be moved from this base once the start method reports the
                // delay it really used.
                val tempTimeStamp = mLastAnimationStartTimeUnit!!
                val c = when {
                    // One-text mode returns max(delay, 0), so the slot does not shift.
                    isData1Status -> holder.startStageOneOnlyAnimation(delay)
                    // Two-text mode uses the same lengthened delay as the full sequence.
                    isData2Status -> {
                        val tag = holder.tag
                        if (tag != null) {
                            when (tag) {
                                1 -> {
                                    holder.startStageTwoOnlyAnimation(delay)
                                }
                                else -> {
                                    holder.startStageTwoOnlyAnimation(delay)
                                }
                            }
                        } else {
                            holder.startStageTwoOnlyAnimation(delay)
                        }

                    }
                    else -> {
                        // startAnimation returns its own adjusted delay, which already contains the
                        // requested delay; that part is taken off below, so just the extra wait it
                        // added shifts the next slot.
                        val waitTime = holder.startAnimation(delay)
                        // For example, if the bubble is 81px high and the large extra is 45px, the
                        // speed is 126/300 = 0.42 px/ms and one height takes 192 ms, so a
                        // requested 600 returns 792 and the next slot moves from 11000 to 11192.
                        waitTime
                    }
                }
                // The slot already includes the requested delay, so only what each start method
                // returned beyond the non-negative requested delay advances the next slot.
                mLastAnimationStartTimeUnit = tempTimeStamp + c - maxOf(delay, 0L)
                // Holders join the showing queue right away, so pause, resume and stop reach them
                // during their start delay.
                mShowingQueue?.offer(holder)
                holder = mReadyToShowQueue?.poll()
            }
            // Clearing the guard lets the next append, setData or attach start a new drain.
            resetStatus(inStartingAnimationQueue)
        }
    }

    /**
     * 停止动画
     */
    private fun stopAnimation() {
        // This cancels each showing bubble's AnimatorSet, including ones still in their start
        // delay.
        mShowingQueue?.forEach {
            it.stopAnimation()
        }
    }

    /**
     * 气泡ViewHolder
     */
    inner class ViewHolder(var animView: BaseTextView) {
        /**
         * setData sets this to 1 on the second of two texts; startAnimationImp reads it in
         * two-text mode.
         */
        var tag: Int? = null
        /**
         * 动效集合
         */
        private var animatorSet: AnimatorSet? = null

        /**
         * Y 轴移动速度
         */
        private var moveSpeedY = 0f

        /**
         * 上升动画时间
         */
        private val mShowUpDuration: Long

        /**
         * 消失渐变动画时间
         */
        private val mDismissDuration: Long

        /**
         * 移动动画开始前的停留时间
         */
        private val mShowMoveDelay: Long

        /**
         * 气泡向上移动额外大值
         */
        val mShowUpExtraLargeHeight: Int

        /**
         * 气泡向上移动额外小值
         */
        val mShowUpExtraSmallHeight : Int

        /**
         * 气泡高度值，需要根据外部填充高度
         */
        val animViewHeight: Int

        /**
         * The view is added to the enclosing layout and stays hidden until its rise starts.
         */
        init {
            animView.visibility = View.INVISIBLE
            addView(animView)

            /**
             * 上升动画时间
             */
            mShowUpDuration = 300
            mDismissDuration = 300
            // This 1000 ms hold is the start delay of every move step and of the fade in the
            // shorter sequences.
            mShowMoveDelay = 1000
            mShowUpExtraLargeHeight = DipPxConversion.dip2px(context, 15f)
            mShowUpExtraSmallHeight = DipPxConversion.dip2px(context, 5f)

            // Taken from the layout params rather than a measurement, so it is known before the
            // first layout pass.
            animViewHeight = animView.layoutParams.height//根据外部填充高度

        }

        /**
         * 创建第一个显示状态的动画
         *
         * @return ValueAnimator
         */
        private fun buildAnimationShow(): ValueAnimator {
            //1，从 layout_holder 布局底部，向上移动到预告消息显示位置
            val showAnimation = ValueAnimator.ofInt(0, mShowUpDuration.toInt())
            //设置时长
            showAnimation.duration = mShowUpDuration
            //赋值内部循环次数
            showAnimation.repeatCount = 0
            // Only the fraction is used. y moves from the bottom edge up by the height plus the
            // large extra; for example, with measuredHeight 600, height 81 and extra 45, y goes
            // from 600 to 474.
            showAnimation.addUpdateListener {
                animView.y = measuredHeight - (animViewHeight + mShowUpExtraLargeHeight) * it.animatedFraction
            }
            showAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animView.visibility = View.VISIBLE
                    // Made visible only when the rise begins, so the bubble stays hidden during
                    // the set's start delay.
                    animView.y = (measuredHeight + animViewHeight).toFloat()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The exact end position is where the move step starts.
                    animView.y = (measuredHeight - animViewHeight - mShowUpExtraLargeHeight).toFloat()
                }
            })
            return showAnimation
        }

        /**
         * 创建可移动动画
         *
         * @return ValueAnimator
         */
        private fun buildAnimationMove(): ValueAnimator {
            //2，根据移动距离和速度计算移动时长
            val animationMoveDismissDuration = (measuredHeight - animViewHeight * 2 - mShowUpExtraLargeHeight - mShowUpExtraSmallHeight) / moveSpeedY
            // The duration is the remaining travel divided by the speed from the start method, so
            // the bubble keeps the rise speed. For example, 600-162-45-15 = 378px at 0.42 px/ms
            // takes 900 ms. A layout too short gives 0 instead of a negative duration.
            val animationMoveDuration = animationMoveDismissDuration.coerceAtLeast(0f)
            // The value counts the remaining time down to 0, so the speed times the value is the
            // distance still left above the end point.
            val animation = ValueAnimator.ofFloat(animationMoveDuration, 0f)
            //设置时长
            animation.duration = animationMoveDuration.toLong()
            animation.startDelay = mShowMoveDelay
            animation.addUpdateListener {
                // In the example, y runs from 0.42*900+96 = 474 down to 96, and negative results
                // are clamped to 0.
                val temp = moveSpeedY * (it.animatedValue as Float) + animViewHeight + mShowUpExtraSmallHeight
                animView.y = if (temp >= 0) temp else 0f
            }
            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animView.y = (measuredHeight - animViewHeight - mShowUpExtraLargeHeight).toFloat()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animView.y = (animViewHeight + mShowUpExtraSmallHeight).toFloat()
                }
            })
            return animation
        }

        /**
         * 创建消失动画
         *
         * @return ValueAnimator
         */
        private fun buildAnimationDismissMove(): ValueAnimator {
            // This is the time to climb the last height-plus-small-extra pixels at the same speed:
            // 96px at 0.42 px/ms is about 228 ms after toLong truncates.
            val animationMoveDismissDuration = (animViewHeight + mShowUpExtraSmallHeight) / moveSpeedY
            val animationMoveDuration = animationMoveDismissDuration
            val animation = ValueAnimator.ofFloat(animationMoveDuration, 0f)
            //设置时长
            animation.duration = animationMoveDuration.toLong()
            animation.startDelay = mShowMoveDelay
            animation.addUpdateListener {
                // y falls from 96 to 0 in the example, so the bubble ends at the layout's top.
                val temp = moveSpeedY * (it.animatedValue as Float)
                animView.y = if (temp >= 0) temp else 0f
            }
            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animView.y = (animViewHeight + mShowUpExtraSmallHeight).toFloat()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animView.y = 0f
                }
            })
            return animation
        }


        /**
         * 创建渐变动画
         *
         * @return ValueAnimator
         */
        private fun buildAnimationDismissAlpha(): ValueAnimator {
            //1，渐变隐藏
            val animation = ValueAnimator.ofInt(0, mDismissDuration.toInt())
            //设置时长
            animation.duration = (mDismissDuration)
            // The fraction drives alpha from 1 to 0 over 300 ms, and the clamp keeps it from going
            // negative.
            animation.addUpdateListener {
                val temp = 1 - it.animatedFraction
                animView.alpha = if (temp >= 0) temp else 0f

            }
            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animView.alpha = 1f
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animView.alpha = 0f
                    // The holder becomes reusable by append or setData and leaves the showing
                    // queue, so pause, resume and stop skip it; after release, both calls do
                    // nothing.
                    mRecycleQueue?.offer(this@ViewHolder)
                    mShowingQueue?.remove(this@ViewHolder)
                }
            })
            return animation
        }

        /**
         * 开启动画
         *
         * @param delayTime delayTime
         */
        fun startAnimation(delayTime: Long): Long {
            // This is the enclosing view's setStatus, so the running bit goes into the shared
            // viewFlag.
            setStatus(animationStatusRunning)
            animatorSet = AnimatorSet()
            // The speed in px/ms comes from the rise, which is the height plus the large extra
            // over 300 ms; the move and climb steps reuse it.
            moveSpeedY = (animViewHeight + mShowUpExtraLargeHeight) * 1f / mShowUpDuration
            // A positive request is lengthened by the time the rise takes to cover one bubble
            // height (81/0.42 gives 192 ms), while zero or negative requests start at once.
            val delay = (if (delayTime > 0) delayTime + (animViewHeight / moveSpeedY).toLong() else 0L).let {
                if (it < 0) 0L else it
            }
            val animation1 = buildAnimationShow()
            val animation2 = buildAnimationMove()
            val animation3 = buildAnimationDismissMove()
            val animation4 = buildAnimationDismissAlpha()
            animatorSet?.startDelay = delay
            // The full sequence is rise, then hold and move, then hold and climb to the top, then
            // fade.
            animatorSet?.playSequentially(animation1, animation2, animation3, animation4)
            animatorSet?.start()
            // The caller subtracts its requested delay from this value to move the next slot.
            return delay
        }

        /**
         * 只执行第一阶段动画，上一个的第二阶段与此次的第一阶段同步执行
         *
         * @param delayTime 延时时间
         */
        fun startStageOneOnlyAnimation(delayTime: Long): Long {
            setStatus(animationStatusRunning)
            animatorSet = AnimatorSet()
            moveSpeedY = (animViewHeight + mShowUpExtraLargeHeight) * 1f / mShowUpDuration
            // Unlike the other start methods, this uses the requested delay as is, with negatives
            // clamped to 0.
            val delay = if (delayTime < 0) 0L else delayTime
            val animation1 = buildAnimationShow()
            val animation2 = buildAnimationDismissAlpha()
            // The bubble rests 1000 ms at its raised position, then fades there.
            animation2.startDelay = mShowMoveDelay
            animatorSet?.startDelay = delay
            animatorSet?.playSequentially(animation1, animation2)
            animatorSet?.start()
            // This returns the delay it used, so startAnimationImp does not shift the next slot.
            return delay
        }

        /**
         * 只执行第二阶段动画，上一个的第二阶段与此次的第一阶段同步执行
         *
         * @param delayTime 延时时间
         * @param isLast 是否是最后一个动效
         */
        fun startStageTwoOnlyAnimation(delayTime: Long, isLast: Boolean = false): Long {
            setStatus(animationStatusRunning)
            animatorSet = AnimatorSet()
            moveSpeedY = (animViewHeight + mShowUpExtraLargeHeight) * 1f / mShowUpDuration
            val delay = (if (delayTime > 0) delayTime + (animViewHeight / moveSpeedY).toLong() else 0L).let {
                if (it < 0) 0L else it
            }

            val animation1 = buildAnimationShow()
            // With isLast the bubble fades where it rose; startAnimationImp uses the default, so
            // there it moves up first.
            val animation2 = if (isLast) null else buildAnimationMove()
            val animation3 = buildAnimationDismissAlpha()
            // The fade waits 1000 ms after the step before it ends.
            animation3.startDelay = mShowMoveDelay

            animatorSet?.startDelay = delay
            if (null != animation2)
                animatorSet?.playSequentially(animation1, animation2, animation3)
            else
                animatorSet?.playSequentially(animation1, animation3)
            animatorSet?.start()
            return delay
        }

        /**
         * 暂停动画
         */
        fun pauseAnimation() {
            animatorSet?.pause()
        }

        /**
         * 恢复动画
         */
        fun resumeAnimation() {
            // Comparing with true makes a null animatorSet, which has never been started, skip the
            // resume.
            if (true == animatorSet?.isPaused) {
                animatorSet?.resume()
            }
        }

        /**
         * 停止动画
         */
        fun stopAnimation() {
            animatorSet?.cancel()
        }
    }
}
