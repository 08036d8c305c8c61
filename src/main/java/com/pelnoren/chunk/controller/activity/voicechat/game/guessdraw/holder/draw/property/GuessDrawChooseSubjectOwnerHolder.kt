/*
 * Shows the painter's subject-choice panel for the guess-draw game, with a subject list, a
 * countdown and a change button. The owner sizes the panel through onReceivedDrawHolderSize, which
 * also plays a 280 ms scale-and-fade entrance. doSubjectAnimatorHide plays the reverse, and both
 * share mSubjectAnimatorSet, so starting one cancels the other. Subjects and the painter's seat
 * arrive through onReceivedSetCurrentChooseSubject, and the seat is kept so the change button can
 * pass it back. Subject taps and change taps go out through the Listener the owner supplies.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.chunk.controller.adapter.voicechat.draw.GuessDrawChooseSubjectAdapter
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.party.R

/**
 * Description: 主频-选题模块-（画手）
 */
class GuessDrawChooseSubjectOwnerHolder(inflater: LayoutInflater, parent: ViewGroup?, val listener: Listener) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_choose_subject_owner_layout) {

    private lateinit var mClGuessDrawChooseSubjectContainer: ConstraintLayout
    private lateinit var mTvGuessDrawChooseSubjectTitle: BaseTextView
    private lateinit var mTvGuessDrawChooseSubjectCountdown: BaseTextView
    private lateinit var mLlGuessDrawChooseSubjectCenterContainer: LinearLayout
    private lateinit var mRvGuessDrawChooseSubjectList: RecyclerView
    private lateinit var mLlGuessDrawChooseSubjectChange: LinearLayout
    private lateinit var mIvGuessDrawChooseSubjectChange: ImageView
    private lateinit var mTvGuessDrawChooseSubjectChange: BaseTextView
    /**
     * The show or hide animation currently running. It is cancelled before each new one starts, so
     * two animations never drive the container's scale and alpha at once.
     */
    private var mSubjectAnimatorSet: AnimatorSet? = null
    /**
     * The pulse for the final seconds of the countdown. It is kept so the next tick can cancel it
     * before starting another or clearing the text.
     */
    private var mCountdownAnim: ObjectAnimator? = null
    /**
     * Painter seat from the last onReceivedSetCurrentChooseSubject call. It stays 0 until that
     * call arrives and is what the change button reports.
     */
    private var mSeatNo: Int = 0
    /**
     * Six dp converted to pixels. It is subtracted from the width given to
     * onReceivedDrawHolderSize.
     */
    private val dp6 = DipPxConversion.dip2px(6f)

    override fun initView(view: View) {
        mClGuessDrawChooseSubjectContainer = view.findViewById(R.id.mClGuessDrawChooseSubjectContainer)
        mTvGuessDrawChooseSubjectTitle = view.findViewById(R.id.mTvGuessDrawChooseSubjectTitle)
        mTvGuessDrawChooseSubjectCountdown = view.findViewById(R.id.mTvGuessDrawChooseSubjectCountdown)
        mLlGuessDrawChooseSubjectCenterContainer = view.findViewById(R.id.mLlGuessDrawChooseSubjectCenterContainer)
        mRvGuessDrawChooseSubjectList = view.findViewById(R.id.mRvGuessDrawChooseSubjectList)
        mLlGuessDrawChooseSubjectChange = view.findViewById(R.id.mLlGuessDrawChooseSubjectChange)
        mIvGuessDrawChooseSubjectChange = view.findViewById(R.id.mIvGuessDrawChooseSubjectChange)
        mTvGuessDrawChooseSubjectChange = view.findViewById(R.id.mTvGuessDrawChooseSubjectChange)
        mLlGuessDrawChooseSubjectChange.setOnClickListener(mOnBaseClickListener)
        // Reading mAdapter here builds the lazy adapter and its listener on first access.
        mRvGuessDrawChooseSubjectList.adapter = mAdapter
    }

    /**
     * Restores the grey countdown colour and full scale and opacity on the container. This undoes
     * the zero scale and alpha left behind by a finished hide animation.
     */
    override fun reset() {
        mTvGuessDrawChooseSubjectCountdown.setTextColor(ContextCompat.getColor(mTvGuessDrawChooseSubjectCountdown.context, R.color.design_80b))
        mClGuessDrawChooseSubjectContainer.scaleX = 1f
        mClGuessDrawChooseSubjectContainer.scaleY = 1f
        mClGuessDrawChooseSubjectContainer.alpha = 1f
    }

    fun onReceivedDrawHolderSize(topMargin: Int, width: Int, height: Int) {
        val layoutParams = mLayout.layoutParams
        // Inside a ConstraintLayout the offset becomes a top margin. Otherwise it is applied as
        // top padding on the holder's own layout.
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topMargin = topMargin
        } else {
            mLayout.setPadding(0, topMargin, 0, 0)
        }
        // For example, a width of 1080 on a screen where dp6 is 18 px gives 1062.
        layoutParams.width = width - dp6
        layoutParams.height = height
        mLayout.requestLayout()
        // Every size update replays the entrance from scale 0, even if the panel is already
        // visible.
        doSubjectAnimatorShow()
    }

    private fun doSubjectAnimatorShow() {
        mSubjectAnimatorSet?.cancel()
        val animatorSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectContainer, "scaleX", 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectContainer, "scaleY", 0f, 1f)
        val alpha = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectContainer, "alpha", 0f, 1f)
        scaleX.duration = 280
        scaleY.duration = 280
        alpha.duration = 280
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.playTogether(scaleX, scaleY, alpha)
        mSubjectAnimatorSet = animatorSet
        animatorSet.start()
    }

    /**
     * No end listener is attached, so the container stays at scale 0 and alpha 0 until reset or
     * the next show animation.
     */
    fun doSubjectAnimatorHide(){
        mSubjectAnimatorSet?.cancel()
        val animatorSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectContainer, "scaleX", 1f, 0f)
        val scaleY = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectContainer, "scaleY", 1f, 0f)
        val alpha = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectContainer, "alpha", 1f, 0f)
        scaleX.duration = 280
        scaleY.duration = 280
        alpha.duration = 280
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.playTogether(scaleX, scaleY, alpha)
        mSubjectAnimatorSet = animatorSet
        animatorSet.start()
    }

    /**
     * At 3 seconds or fewer the number turns red and pulses. The three keyframes are evenly
     * spaced, so scale drops from 1.8 to 1.0 and alpha rises from 0 to 1 by 140 ms, then holds for
     * the rest of the 280 ms. Above 3 the text is grey and static.
     */
    fun onReceivedChooseSubjectCountdown(seconds: Int) {
        mTvGuessDrawChooseSubjectCountdown.visibility = View.VISIBLE
        mTvGuessDrawChooseSubjectCountdown.text = "$seconds"
        if (seconds <= 3) {
            mTvGuessDrawChooseSubjectCountdown.setTextColor(ContextCompat.getColor(mTvGuessDrawChooseSubjectCountdown.context, R.color.design_red_v2))
            // On Android, cancelling an animator also fires its onAnimationEnd. The old pulse
            // therefore resets the text before the new one starts from 1.8.
            mCountdownAnim?.cancel()
            mCountdownAnim = ObjectAnimator.ofPropertyValuesHolder(mTvGuessDrawChooseSubjectCountdown
                    , PropertyValuesHolder.ofFloat("scaleX", 1.8f, 1.0f, 1.0f)
                    , PropertyValuesHolder.ofFloat("scaleY", 1.8f, 1.0f, 1.0f)
                    , PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f, 1.0f)).apply {
                duration = 280
                interpolator = LinearInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Guarantees normal scale and opacity even when a later tick cancels the
                        // pulse partway through.
                        resetCountdownTextState()
                    }
                })
                start()
            }
        } else {
            // Above 3 seconds, any leftover pulse is dropped so it cannot keep scaling the number.
            if (mCountdownAnim != null) {
                mCountdownAnim?.cancel()
                mCountdownAnim = null
            }
            resetCountdownTextState()
            mTvGuessDrawChooseSubjectCountdown.setTextColor(ContextCompat.getColor(mTvGuessDrawChooseSubjectCountdown.context, R.color.design_80b))
        }
    }

    private fun resetCountdownTextState() {
        mTvGuessDrawChooseSubjectCountdown.scaleX = 1.0f
        mTvGuessDrawChooseSubjectCountdown.scaleY = 1.0f
        mTvGuessDrawChooseSubjectCountdown.alpha = 1.0f
    }

    /**
     * The seat is stored before the list reaches the adapter, so a change tap always reports the
     * painter of the subjects now shown.
     */
    fun onReceivedSetCurrentChooseSubject(subjects: List<GuessDrawSubjectsEntity>, painterSeatNo: Int) {
        mSeatNo = painterSeatNo
        mAdapter.setData(subjects)
    }

    /**
     * Built lazily, on its first read in initView. Its only job beyond display is to forward
     * subject taps to the owner's listener.
     */
    private val mAdapter: GuessDrawChooseSubjectAdapter by lazy {
        GuessDrawChooseSubjectAdapter().apply {
            this.onListener = (object : GuessDrawChooseSubjectAdapter.OnGuessDrawChooseSubjectListener {
                override fun onSubjectClick(entity: GuessDrawSubjectsEntity) {
                    listener.onSubjectClick(entity)
                }
            })
        }
    }

    /**
     * Only the change button is wired to this listener. It reports mSeatNo as set by the latest
     * onReceivedSetCurrentChooseSubject.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mLlGuessDrawChooseSubjectChange -> {
                    listener.onChangeClick(mSeatNo)
                }
            }
        }
    }

    // Runs after the adapter delegate and click listener above are initialized
    init {
        initView(mLayout)
    }

    /**
     * Callbacks the owner implements. This holder calls onChangeClick and onSubjectClick in
     * response to taps.
     */
    interface Listener {
        fun onChangeClick(painterSeatNo: Int)
        fun onSubjectClick(entity: GuessDrawSubjectsEntity)
        fun onReceivedCurrentArtistDismiss(seatNo: Int)
        fun onReceivedCurrentArtistLocation(seatNo: Int): IntArray?
    }
}
