/*
 * Shows the chosen drawing subject in a popup card, reveals the word after a delay, then shrinks
 * the card away and reports back through Listener. The card is bound in init, and addToContainer
 * plays a 280 ms show animation. onReceivedDrawHolderSize sizes the layout.
 * onReceivedSetCurrentSubject fills in the text and schedules two delayed steps: the word reveal
 * and the exit animation, which ends by calling onGuessDrawSubjectAnimaEnd. mScaleAnimSet handles
 * the word reveal, and mSubjectAnimSet holds whichever card show or exit animation was started
 * last. reset stops the reveal animation and restores every view property so the holder can be
 * reused.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.party.R

/**
 * Description: 你画我猜题目选择Holder
 */
class GuessDrawSubjectHolder(inflater: LayoutInflater, parent: ViewGroup?, private val listener: Listener) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_subject_layout) {
    private lateinit var mClGuessDrawChooseSubjectRoot: ConstraintLayout
    private lateinit var mTvGuessDrawSubjectResultTitle: BaseTextView
    private lateinit var mTvGuessDrawSubjectResultTip: BaseTextView
    private lateinit var mTvGuessDrawSubjectResultName: BaseTextView

    /**
     * These pixel values are computed once at construction. The text sizes are later applied with
     * COMPLEX_UNIT_PX, so they are used as raw pixels.
     */
    private val sp16 = DipPxConversion.dip2px(16f)
    private val sp12 = DipPxConversion.dip2px(12f)
    private val dp30 = DipPxConversion.dip2px(30f)
    private val dp24 = DipPxConversion.dip2px(24f)
    private val dp6 = DipPxConversion.dip2px(6f)

    /**
     * Holds the scale-and-fade animation that reveals the word. reset calls end on it, which jumps
     * it to its final values before the properties are restored.
     */
    private var mScaleAnimSet: AnimatorSet? = null
    /**
     * Holds the card's show animation first, then the exit animation. This lets
     * doAnimationAndFinish stop a show that is still playing.
     */
    private var mSubjectAnimSet: AnimatorSet? = null
    private var mLocation: IntArray? = null

    init {
        initView(getMLayout())
    }

    override fun initView(view: View) {
        mClGuessDrawChooseSubjectRoot = view.findViewById(R.id.mClGuessDrawChooseSubjectRoot)
        mTvGuessDrawSubjectResultTitle = view.findViewById(R.id.mTvGuessDrawSubjectResultTitle)
        mTvGuessDrawSubjectResultTip = view.findViewById(R.id.mTvGuessDrawSubjectResultTip)
        mTvGuessDrawSubjectResultName = view.findViewById(R.id.mTvGuessDrawSubjectResultName)
    }

    /**
     * Puts the tip, title and name back to hidden and restores scale, alpha and translation. The
     * exit animation leaves the card shrunk and shifted, so a reused holder would otherwise appear
     * at scale 0.
     */
    override fun reset() {
        mScaleAnimSet?.end()
        mScaleAnimSet = null

        mTvGuessDrawSubjectResultTip.visibility = View.GONE
        mTvGuessDrawSubjectResultTitle.visibility = View.GONE

        mClGuessDrawChooseSubjectRoot.scaleX = 1f
        mClGuessDrawChooseSubjectRoot.scaleY = 1f
        mClGuessDrawChooseSubjectRoot.alpha = 1f
        mClGuessDrawChooseSubjectRoot.translationX = 0f
        mClGuessDrawChooseSubjectRoot.translationY = 0f

        mTvGuessDrawSubjectResultName.visibility = View.GONE
        mTvGuessDrawSubjectResultName.scaleX = 1f
        mTvGuessDrawSubjectResultName.scaleY = 1f
        mTvGuessDrawSubjectResultName.alpha = 1f
    }

    /**
     * The card appears only after it is attached: it grows from scale 0 and alpha 0.
     */
    override fun addToContainer(container: ViewGroup?) {
        super.addToContainer(container)
        doSubjectAnimatorShow()
    }

    fun onReceivedDrawHolderSize(topMargin: Int, width: Int, height: Int) {
        val layoutParams = getMLayout().layoutParams
        // A top margin is applied only for ConstraintLayout params. Any other parent gets the
        // offset as top padding instead.
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topMargin = topMargin
        } else {
            getMLayout().setPadding(0, topMargin, 0, 0)
        }
        // For example, a width of 300 becomes 300 minus the dp6 pixel value, while the height is
        // used as given.
        layoutParams.width = width - dp6
        layoutParams.height = height
        getMLayout().requestLayout()
    }

    /**
     * Shows the subject title at once, swaps in the word after delayDisplayWordMilliseconds, and
     * starts the exit 400 ms before finishDisplayWordMilliseconds. When word is null, only the
     * subject is shown.
     */
    fun onReceivedSetCurrentSubject(gameDisplayRole: String, subject: GuessDrawSubjectsEntity, word: GuessDrawWordEntity?, delayDisplayWordMilliseconds: Long, finishDisplayWordMilliseconds: Long) {
        mTvGuessDrawSubjectResultTip.visibility = View.VISIBLE
        mTvGuessDrawSubjectResultTip.text = LangManager.instance().findValidText(subject.title)
        mTvGuessDrawSubjectResultTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp16.toFloat())
        (mTvGuessDrawSubjectResultTip.layoutParams as ConstraintLayout.LayoutParams).height = dp30
        mTvGuessDrawSubjectResultTip.requestLayout()

        mTvGuessDrawSubjectResultTitle.visibility = View.VISIBLE
        mTvGuessDrawSubjectResultTitle.text = mTvGuessDrawSubjectResultTitle.context.getString(R.string.room_guess_draw_choose_subject_result)
        // The "painter" role gets one background drawable, and every other role string gets the
        // other.
        mClGuessDrawChooseSubjectRoot.setBackgroundResource(
                if (gameDisplayRole == "painter") {
                    R.drawable.shape_solid_ffed77_stroke_black_1_5dp_radius_20dp
                } else {
                    R.drawable.shape_solid_94e5c9_stroke_black_1_5dp_radius_20dp
                }
        )

        // With no word, any reveal animation is cancelled and the name stays hidden. The exit
        // timing below still runs.
        if (word == null) {
            mScaleAnimSet?.cancel()
            mTvGuessDrawSubjectResultName.visibility = View.GONE
        } else {
            // This callback replaces the result title set above with the word tip text and shows
            // the word.
            mTvGuessDrawSubjectResultName.postDelayed({
                mTvGuessDrawSubjectResultTitle.visibility = View.VISIBLE
                mTvGuessDrawSubjectResultTitle.text = mTvGuessDrawSubjectResultTitle.context.getString(R.string.room_guess_draw_painting_you_word_witch_tip)

                mTvGuessDrawSubjectResultName.visibility = View.VISIBLE
                mTvGuessDrawSubjectResultName.text = LangManager.instance().findValidText(word.text)
                // The word starts at scale 0 so the set below can grow it to full size.
                mTvGuessDrawSubjectResultName.scaleX = 0f
                mTvGuessDrawSubjectResultName.scaleY = 0f

                if (mScaleAnimSet?.isRunning == true) {
                    return@postDelayed
                }
                val set = AnimatorSet()
                val animator1 = ObjectAnimator.ofFloat(mTvGuessDrawSubjectResultName, "scaleX", 0f, 1f)
                val animator2 = ObjectAnimator.ofFloat(mTvGuessDrawSubjectResultName, "scaleY", 0f, 1f)
                val animator3 = ObjectAnimator.ofFloat(mTvGuessDrawSubjectResultName, "alpha", 0f, 1f)
                // This animates alpha from 1 to 1, so it is only a 120 ms clock. Its update
                // listener shrinks the tip text from sp16 to sp12 and its height from dp30 to
                // dp24. For example, at fraction 0.5 each one sits halfway between its two values.
                val animator4 = ObjectAnimator.ofFloat(mTvGuessDrawSubjectResultTip, "alpha", 1f, 1f)
                animator4.addUpdateListener {
                    val process = it.animatedFraction
                    val delta16 = (sp16 - sp12) * process
                    val delta30 = (dp30 - dp24) * process
                    mTvGuessDrawSubjectResultTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, (sp16 - delta16))
                    (mTvGuessDrawSubjectResultTip.layoutParams as ConstraintLayout.LayoutParams).height = (dp30 - delta30).toInt()
                    mTvGuessDrawSubjectResultTip.postInvalidate()
                }

                animator1.duration = 120
                animator2.duration = 120
                animator3.duration = 120
                animator4.duration = 120

                set.interpolator = LinearInterpolator()
                // All four animators start together and run for 120 ms each, so the word pops in
                // while the tip shrinks.
                set.play(animator1).with(animator2).with(animator3).with(animator4)
                set.start()
                mScaleAnimSet = set
            }, delayDisplayWordMilliseconds)
        }
        // For example, finishDisplayWordMilliseconds = 3000 starts the exit at 2600 ms. A value of
        // 300 gives -100, which takes the else branch.
        val endDelay = finishDisplayWordMilliseconds - 400
        if (endDelay >= 0) {
            getMLayout().postDelayed({
                doAnimationAndFinish()
            }, endDelay)
        } else {
            // If there is less than 400 ms left, there is no exit animation: the holder is removed
            // and the listener is notified right away.
            removeFromContainer()
            listener.onGuessDrawSubjectAnimaEnd()
        }
    }

    private fun doSubjectAnimatorShow() {
        // Cancelling first keeps an earlier show or exit animation from fighting this one over the
        // same properties.
        mSubjectAnimSet?.cancel()

        // An earlier exit animation leaves the card shifted, so the translation is zeroed before
        // it grows back in place.
        mClGuessDrawChooseSubjectRoot.translationY = 0f
        mClGuessDrawChooseSubjectRoot.translationX = 0f

        val set = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectRoot, "scaleX", 0f, 1f)
        val animator2 = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectRoot, "scaleY", 0f, 1f)
        val animator3 = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectRoot, "alpha", 0f, 1f)

        animator1.duration = 280
        animator2.duration = 280
        animator3.duration = 280

        set.interpolator = LinearInterpolator()
        set.playTogether(animator1, animator2, animator3)
        mSubjectAnimSet = set

        mSubjectAnimSet?.start()
    }

    private fun doAnimationAndFinish() {
        // Jumps the show animation to its final values if it is still started or running, so the
        // exit animation starts from the fully shown state.
        if (mSubjectAnimSet?.isStarted == true) {
            mSubjectAnimSet?.end()
        } else if (mSubjectAnimSet?.isRunning == true) {
            mSubjectAnimSet?.end()
        } else {
            mSubjectAnimSet?.cancel()
        }
        //计算X轴移动距离
        val location: IntArray = IntArray(2)
        // Takes the card's window position so the X and Y offsets below are measured from the
        // card's centre.
        mClGuessDrawChooseSubjectRoot.getLocationInWindow(location)
        val itemCenterX = location[0] + mClGuessDrawChooseSubjectRoot.width / 2
        val rootLocationX = IntArray(2)
        // When mLocation is null, the reference coordinate falls back to 0.
        rootLocationX[0] = mLocation?.get(0) ?: 0
        // 24 + 18 + 10 = 52 dp. It is converted with dip2px and subtracted from the card centre's
        // distance to the reference X.
        val offsetX = 24 + 18 + 10
        val translateX = itemCenterX - rootLocationX[0] - DipPxConversion.dip2px(offsetX.toFloat())
        //计算Y轴移动距离
        val itemCenterY = location[1] + mClGuessDrawChooseSubjectRoot.height / 2
        val itemLocationY = IntArray(2)
        itemLocationY[1] = mLocation?.get(1) ?: 0
        // 52 + 18 + 12 = 82 dp. It is converted and subtracted the same way on the Y axis.
        val reportYOffset = 52 + 18 + 12
        val translateY = itemCenterY - itemLocationY[1] - DipPxConversion.dip2px(reportYOffset.toFloat())
        val animatorSet = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectRoot, "scaleX", 1f, 0f)
        val animator2 = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectRoot, "scaleY", 1f, 0f)
        val animator3 = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectRoot, "translationX", 0f, translateX.toFloat())
        // translateY is negated, so a positive distance moves the card upward while it shrinks to
        // scale 0 over 360 ms.
        val animator4 = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectRoot, "translationY", 0f, (-translateY).toFloat())
        animator1.duration = 360
        animator2.duration = 360
        animator3.duration = 360
        animator4.duration = 360


        animatorSet.interpolator = LinearInterpolator()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Fires only when this exit set ends. That is the animated path's only call to
            // onGuessDrawSubjectAnimaEnd.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                listener.onGuessDrawSubjectAnimaEnd()
                // Removing the listener after the first end stops a later end on the same set from
                // notifying twice.
                animatorSet.removeListener(this)
            }
        })
        animatorSet.play(animator1).with(animator2).with(animator3).with(animator4)
        animatorSet.start()
        // Keeping the exit set here lets the next doSubjectAnimatorShow cancel it if the holder is
        // shown again.
        mSubjectAnimSet = animatorSet
    }

    /**
     * The callback fires either from the end of the exit animation or directly from
     * onReceivedSetCurrentSubject when less than 400 ms remain.
     */
    interface Listener {
        /**
         * 题目选择的动画结束
         */
        fun onGuessDrawSubjectAnimaEnd()
    }
}
