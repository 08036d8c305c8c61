package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.model.emotes.EmoteLoader
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView

class GuessSongNoviceTeachingActivity :
    BaseMVPFrameActivity<GuessSongNoviceTeachingContract.IPresenter, GuessSongNoviceTeachingContract.IModel>(),
    GuessSongNoviceTeachingContract.IView {

    companion object {

        @JvmStatic
        fun start(context: Context, source: String? = "sognquizDescription") {
            val intent =
                Intent(context, GuessSongNoviceTeachingActivity::class.java)
            intent.putExtra("source", source)
            context.startActivity(intent)
        }
    }

    private val uiHandle = ITaskHandler { false }

    private var guessSongMemberHolderPlayingButtonObjectAnimator: ObjectAnimator? = null

    private var mAnswerAnimSet: AnimatorSet? = null
    private var mPavGuessSongSeat1Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat3Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat4Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat5Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat6Avatar: PendantAvatarView? = null

    private var scoreAnimator: AnimatorSet? = null

    private fun showGrabAnim(barEffect: View) {
        // Alpha fades 0 to 1 while the scale overshoots to 1.2 and settles at 1, a short pop on
        // the bar effect.
        guessSongMemberHolderPlayingButtonObjectAnimator =
            ObjectAnimator.ofPropertyValuesHolder(
                barEffect,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.2f, 1f)
            )
        guessSongMemberHolderPlayingButtonObjectAnimator?.addListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener only clears state when the ending animator is still the current
                // one; a newer grab animation started in the meantime is left untouched.
                guessSongMemberHolderPlayingButtonObjectAnimator?.let { va ->
                    if (animation == va) {
                        val dynamicDrawable = barEffect as? ImageView
                        // Resource 0 clears the image, so the grab effect is gone once its 150 ms
                        // pop has finished.
                        dynamicDrawable?.setImageResource(0)
                        guessSongMemberHolderPlayingButtonObjectAnimator = null
                    }
                }
            }
        })
        guessSongMemberHolderPlayingButtonObjectAnimator?.duration = 150L
        guessSongMemberHolderPlayingButtonObjectAnimator?.start()
    }


    private fun showAnimationRob() {
        startGrabAnimator()
        mGuessSongMemberHolderRob?.visibility = View.VISIBLE
        val alphaAnimator =
            ObjectAnimator.ofPropertyValuesHolder(
                mGuessSongMemberHolderRob, PropertyValuesHolder.ofFloat(
                    "alpha",
                    0.0f,
                    1.0f, 0.0f
                )
            )
        // The alpha runs 0 to 1 to 0 every 2 s and restarts forever, so the hint blinks until it
        // is cancelled elsewhere.
        alphaAnimator.repeatMode = ValueAnimator.RESTART
        alphaAnimator.repeatCount = ValueAnimator.INFINITE
        alphaAnimator.duration = 2000L
        alphaAnimator.start()
        // The rotation is a view Animation, separate from the alpha ObjectAnimator; an earlier one
        // is cleared first so repeated calls do not stack rotations.
        mGuessSongMemberHolderRob?.let {
            it.clearAnimation()
            // This swings 0 to 10 degrees about the view's centre and reverses forever, a 1 s
            // wobble each way.
            val rotateAnimation = RotateAnimation(
                0f,
                10f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotateAnimation.repeatMode = Animation.REVERSE
            rotateAnimation.repeatCount = Animation.INFINITE
            rotateAnimation.duration = 1000L
            rotateAnimation.fillAfter = true
            rotateAnimation.interpolator = AccelerateDecelerateInterpolator()
            it.animation = rotateAnimation
        }
    }

    private var gifBuildOptions: DisplayImageOptions? = null


    private fun initGrabBtnTouch() {
        val touchListener = object : View.OnTouchListener {
            // This flag belongs to one listener instance, so voice recognition is opened at most
            // once per call to initGrabBtnTouch.
            private var hasOpenPreVoiceRecognition = false
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                v?.let {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            cancelGrabAnimator()
                            it.scaleX = 0.9f
                            it.scaleY = 0.9f
                        }
                        MotionEvent.ACTION_UP -> {
                            // Release shows the grab gif, restores the scale that was shrunk to
                            // 0.9 on press, plays effect 3 and posts task 19 to the UI after 500
                            // ms.
                            onReceivedStateGrabPlayGif()
                            it.scaleX = 1.0f
                            it.scaleY = 1.0f
                            if (!hasOpenPreVoiceRecognition) {
                                hasOpenPreVoiceRecognition = true
                                mPresenter.onReceivedOpenVoiceRecognition()
                            }
                            mPresenter.playEffect(3)
                            Task(19, uiHandle).postToUI(500)

                            // The listener removes itself, so later touches no longer retrigger
                            // the grab; a further grab needs initGrabBtnTouch again.
                            mIvPlayButton?.setOnTouchListener(null)
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            it.scaleX = 1.0f
                            it.scaleY = 1.0f
                        }
                    }
                }
                // Returning false does not consume the event, so the view's own click and press
                // handling still runs.
                return false
            }

        }

        mIvPlayButton?.setOnTouchListener(touchListener)
    }

    override fun onReceiveBlueAnswerState(isTimeOut: Boolean) {
        mFlGuessSongTopicAnswerState?.run {
            visibility = View.VISIBLE
            // Blue anchors the banner to the parent's start and red to its end; the opposite side
            // is unset so the two rules never leave both constraints set.
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.UNSET
            params.bottomToBottom = R.id.mClGuessSongTopicContainer
            layoutParams = params
            requestLayout()
            // The banner is moved off screen to the left before the slide-in starts, so it never
            // shows in place for a frame.
            translationX = -2000f
        }
        mIvGuessSongTopicAnswerStateIcon?.run {
            val iconRes = if (isTimeOut) {
                R.drawable.songquiz_prompt_blue_team_time_out
            } else {
                R.drawable.songquiz_blue_team_prompt
            }
            setImageResource(iconRes)
        }
        // A previous banner animation is cancelled first so two sets never drive translationX on
        // the same view at once.
        mAnswerAnimSet?.cancel()
        val animSet = AnimatorSet()
        val ani2In = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", -2000f, 0f).apply {
            duration = 333
        }
        val ani2Out = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", 0f, -2000f).apply {
            startDelay = 1833
            duration = 167
        }
        // Both animators start together, but the exit waits 1833 ms, so the banner slides in over
        // 333 ms, holds about 1.5 s and slides out over 167 ms, for about 2 s in all.
        animSet.play(ani2In).with(ani2Out)
        mAnswerAnimSet = animSet
        animSet.start()

        if (isTimeOut) {
            mPresenter.playEffect(2)
        } else {
            mPresenter.playEffect(0)
        }
    }

    override fun onReceiveRedAnswerState(isTimeOut: Boolean) {
        mFlGuessSongTopicAnswerState?.run {
            visibility = View.VISIBLE
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = ConstraintLayout.LayoutParams.UNSET
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = R.id.mClGuessSongTopicContainer
            layoutParams = params
            requestLayout()
            // This mirrors the blue banner with positive offsets, so the red banner slides in from
            // and out to the right.
            translationX = 2000f
        }
        mIvGuessSongTopicAnswerStateIcon?.run {
            val iconRes = if (isTimeOut) {
                R.drawable.songquiz_prompt_red_team_time_out
            } else {
                R.drawable.songquiz_red_team_prompt
            }
            setImageResource(iconRes)
        }
        mAnswerAnimSet?.cancel()
        val animSet = AnimatorSet()
        val ani2In = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", 2000f, 0f).apply {
            duration = 333
        }
        val ani2Out = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", 0f, 2000f).apply {
            startDelay = 1833
            duration = 167
        }
        animSet.play(ani2In).with(ani2Out)
        mAnswerAnimSet = animSet
        animSet.start()

        if (isTimeOut) {
            mPresenter.playEffect(2)
        } else {
            mPresenter.playEffect(0)
        }
    }

    private fun onReceivedStateGrabPlayGif() {
        mIvPlayButton?.run {
            setBackgroundResource(R.drawable.songquiz_btn_rob_220)
            setImageResource(0)
            ImageLoader.ins().displayGifImage2(
                R.raw.guess_song_touch_image,
                this,
                gifBuildOptions,
                null
            )
            visibility = View.VISIBLE
        }
    }

    private fun showGrabViewAnim(view: View?, isBlue: Boolean = true) {
        if (null == view) return

        // The start offset is one view width, so blue slides in from the left and red from the
        // right; a view not laid out yet has width 0 and does not move.
        val startX = if (isBlue) {
            -1.0f * view.width
        } else {
            1.0f * view.width
        }
        val entryAni =
            ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("translationX", startX, 0f),
                PropertyValuesHolder.ofFloat("alpha", startX, 1f)
            ).apply {
                duration = 250L
            }
        entryAni.start()
    }

    private fun playScoreAnim() {
        mPavGuessSongSeat2Score?.run {
            text = "+100"
        }

        val animList = ArrayList<Animator>()
        val ani1 = ObjectAnimator.ofPropertyValuesHolder(
            mPavGuessSongSeat2Score,
            PropertyValuesHolder.ofFloat("translationY", 1.0f * DipPxConversion.dip2px(45f), 0f),
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).apply {
            duration = 833
        }
        animList.add(ani1)

        val ani2 = ObjectAnimator.ofPropertyValuesHolder(
            mPavGuessSongSeat2Score,
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        ).apply {
            // The product is always 0, so coerceAtLeast pins the fade-out delay to 2000 ms; it
            // starts after the 833 ms fade-in has finished and the score stays fully visible until
            // then.
            startDelay =
                (((833 + 1167) * 0).toLong()).coerceAtLeast(2000L)
            duration = 1000
        }
        animList.add(ani2)

        val animSet = AnimatorSet().apply {
            playTogether(animList)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(
                    animation: Animator
                ) {
                    // Visibility is only changed when this set is still the current score
                    // animation.
                    if (animation == scoreAnimator) {
                        mPavGuessSongSeat2Score?.run {
                            visibility = View.VISIBLE
                        }
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    // The field is only cleared when it still points to this set, so a newer score
                    // animation keeps its reference.
                    if (animation == scoreAnimator) {
                        scoreAnimator = null
                    }
                    // This runs on every end, cancel included, so the score label is always hidden
                    // afterwards.
                    mPavGuessSongSeat2Score.visibility = View.GONE

                }
            })
        }
        scoreAnimator = animSet
        animSet.start()
    }


    override fun initData() {

    }

    private fun loadEmote(seatNo: Int, emoteMsg: VoiceRoomChatEmoteMessage) {
        var targetView: View? = null
        var backImageView: SVGAImageView? = null
        when (seatNo) {
            1 -> {
                targetView = mPavGuessSongSeat1Avatar?.getAvatarView()
                backImageView = getEffectView1()
            }
            3 -> {
                targetView = mPavGuessSongSeat3Avatar?.getAvatarView()
                backImageView = getEffectView3()
            }
            4 -> {
                targetView = mPavGuessSongSeat4Avatar?.getAvatarView()
                backImageView = getEffectView4()
            }
            5 -> {
                targetView = mPavGuessSongSeat5Avatar?.getAvatarView()
                backImageView = getEffectView5()
            }
            6 -> {
                targetView = mPavGuessSongSeat6Avatar?.getAvatarView()
                backImageView = getEffectView6()
            }
        }
        // Only seats 1 and 3 to 6 map to views; any other seat number, or a missing avatar or
        // effect view, leaves nothing to show.
        if (targetView == null || backImageView == null) return

        backImageView.let { effectView ->
            targetView.let {
                val lp = effectView.layoutParams
                // The effect view takes the avatar's measured size, so the emote covers the avatar
                // exactly; before layout both are 0.
                lp?.width = it.width
                lp?.height = it.height
                effectView.layoutParams = lp

                EmoteLoader().display(this, effectView, emoteMsg, null)
            }
        }
    }
}
