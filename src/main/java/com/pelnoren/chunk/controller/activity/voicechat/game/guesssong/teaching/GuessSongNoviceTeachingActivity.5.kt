package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicGamingHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongStartScenesHolder
import com.pelnoren.party.R
import java.io.File

class GuessSongNoviceTeachingActivity : BaseMVPFrameActivity<GuessSongNoviceTeachingContract.IPresenter, GuessSongNoviceTeachingContract.IModel>(), GuessSongNoviceTeachingContract.IView {

    private companion object {
        private const val MESSAGE_CATEGORY_WARNING = 4
        private const val MESSAGE_GRAB_COUNTDOWN = 5
        private const val MESSAGE_FIRST_SUBJECT_END = 9
    }

    private var mPavGuessSongSeat3Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat4Avatar: PendantAvatarView? = null

    private var mGuessSongStartScenesHolder: GuessSongStartScenesHolder? = null // 游戏开始场景
    private var mGuessSongTopicGamingHolder: GuessSongTopicGamingHolder? = null // 游戏中

    private val isEn: Boolean
    private val uiHandle: ITaskHandler

    private fun showBeforeStartEmote() {
        mPresenter.provideEmote(1)?.let { onReceivedShowEmote(1, it) }
        // The emotes are staggered at 0, 500 and 1000 ms. Emote 2 goes to seat 3 and emote 3 to
        // seat 4, while emote 1 goes to seat 1.
        mPavGuessSongSeat3Avatar?.postDelayed({ mPresenter.provideEmote(2)?.let { onReceivedShowEmote(3, it) } }, 500)
        mPavGuessSongSeat4Avatar?.postDelayed({ mPresenter.provideEmote(3)?.let { onReceivedShowEmote(4, it) } }, 1000)
    }

    /**
     * 显示开场动画
     */
    override fun onReceivedStateChangeStartGame() {
        dismissBeforeStartHint()
        mIvGuessSongSeat1Prepared?.visibility = View.GONE
        mIvGuessSongSeat2Prepared?.visibility = View.GONE
        mIvGuessSongSeat3Prepared?.visibility = View.GONE
        mIvGuessSongSeat4Prepared?.visibility = View.GONE
        mIvGuessSongSeat5Prepared?.visibility = View.GONE
        mIvGuessSongSeat6Prepared?.visibility = View.GONE
        mIfvPreparingButtonBg?.visibility = View.GONE
        mIfvPreparingButtonText?.visibility = View.GONE
        ivTeachingStyle?.visibility = View.GONE

        mClGuessSongTopicContainer?.visibility = View.VISIBLE
        // The start-scene holder is placed into the topic container, so that container must be
        // visible first.
        mGuessSongStartScenesHolder?.addToContainer(mClGuessSongTopicContainer)
        val blueTeamString = resources.getString(R.string.guess_song_novice_teaching_style)
        // Both teams get the same teaching-style text and a white color, because the novice round
        // has no real red/blue split.
        mGuessSongStartScenesHolder?.onReceivedSetRedAndBlueStyle(blueTeamString, blueTeamString, ResourcesCompat.getColor(resources, R.color.white, null))
        mGuessSongStartScenesHolder?.onReceivedShowStartScenes(resources.assets, "v/guess_song_transition.mp4")
    }

    override fun onReceivedOpenPkProgressAnimation(delay: Long) {
        val rootLayout: FrameLayout? = mFlGuessSongTopicScoreProgress
        rootLayout?.postDelayed({
            rootLayout.visibility = View.VISIBLE

            // 通知小游戏开始游戏了
            mPresenter.onReceivedShowGuessSongGamingState()
        }, delay)
        val pk = mPkGuessSongTopicScoreProgress
        val layoutParams = pk?.layoutParams as FrameLayout.LayoutParams
        // This is the target width: the screen width minus 40dp. For example, on a 1080px screen
        // at density 3, that gives 1080 - 120 = 960px.
        val measuredWidth = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(40f)

        // Both ends are 1f, so the values never change, but animatedFraction still runs from 0 to
        // 1 over the duration. The update listener uses that fraction to grow the bar's width.
        val animator = ValueAnimator.ofFloat(1f, 1f)
        animator.duration = 333
        // The start delay matches the delay on the postDelayed above, so the bar is shown and
        // starts widening in the same frame.
        animator.startDelay = delay
        animator.addUpdateListener { animation ->
            layoutParams.width = (measuredWidth * animation.animatedFraction).toInt()
            mPkGuessSongTopicScoreProgress?.requestLayout()
        }
        animator.start()
        mPkGuessSongTopicScoreProgress?.openingAnimation()
    }

    override fun onReceivedShowGuessSongGamingState(categoryReason: String) {
        mGuessSongMemberHolderLeft?.setBackgroundResource(R.drawable.songquiz_bg_blue_frame)
        mGuessSongMemberHolderRight?.setBackgroundResource(R.drawable.songquiz_bg_red_frame)
        mItvGuessSongSeat2Right?.visibility = View.GONE
        mClGuessSongSeat2Bg?.background = null

        onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie()

        // The start-scene holder is detached, reset and released before the gaming holder takes
        // the same container, so the two never share it.
        mGuessSongStartScenesHolder?.removeFromContainer()
        mGuessSongStartScenesHolder?.reset()
        // The field is set to null, so later calls through it do nothing once gaming has started.
        mGuessSongStartScenesHolder = null
        mGuessSongTopicGamingHolder?.addToContainer(mClGuessSongTopicContainer)

        onReceivedCategoryWarning(categoryReason)
    }

    override fun onReceivedCategoryWarning(categoryReason: String) {
        mGuessSongTopicGamingHolder?.onReceivedAnswerResultHide()
        mGuessSongTopicGamingHolder?.onReceivedCategoryWarning(categoryReason, isEn)
        mPresenter.playEffect(1)
        mPresenter.playCurrentSubjectTip()
        // The category warning stays on screen for 2 seconds before the MESSAGE_CATEGORY_WARNING
        // step runs on the UI thread.
        Task(MESSAGE_CATEGORY_WARNING, uiHandle).postToUI(2000)
    }

    override fun onReceivedFirstSubjectStart(categoryReason: String) {
        mGuessSongTopicGamingHolder?.onReceivedShowTopicsProgress(1, 2)
        mGuessSongTopicGamingHolder?.onReceivedPageStateInstructions(categoryReason)
        mGuessSongTopicGamingHolder?.onReceivedShowSongName()
    }

    override fun onReceivedSecondSubjectStart(categoryReason: String, files: Array<File>) {
        mGuessSongTopicGamingHolder?.onReceivedShowTopicsProgress(2, 2)
        mGuessSongTopicGamingHolder?.onReceivedPageStateInstructions(categoryReason)
        mGuessSongTopicGamingHolder?.onReceivedShowEmojiFormFile(files)
        mGuessSongTopicGamingHolder?.onReceivedShowSongName()
        // The second subject is the last one (2 of 2). It is followed by the
        // MESSAGE_FIRST_SUBJECT_END step after 2 seconds.
        Task(MESSAGE_FIRST_SUBJECT_END, uiHandle).postToUI(2000)
    }

    /***
     * 显示抢题倒计时数字
     *
     * @param time 剩余秒数
     */
    override fun onSubjectGrabCountdownTimeUpdated(time: Int) {
        // 一秒后投递下一次倒计时，并以动画显示当前数字
        val iv = mIvPlayButton
        iv?.apply {
            // The next tick is posted with time - 1 on every call, even after the last digit.
            // Ending the countdown depends on how uiHandle treats MESSAGE_GRAB_COUNTDOWN.
            Task(MESSAGE_GRAB_COUNTDOWN, uiHandle, time - 1).postToUI(1000)
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                    this,
                    PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f))
            animator.duration = 250
            animator.start()
            // This clears the rob-button background set in stage 2, so only the digit image is
            // visible during the countdown.
            setBackgroundResource(0)
            // Values of 3 or more show the "3" image, 2 shows "2", and anything below 2 (including
            // zero or negative) shows "1".
            when {
                time >= 3 -> setImageResource(R.drawable.songquiz_countdown_3)
                time >= 2 -> setImageResource(R.drawable.songquiz_countdown_2)
                else -> setImageResource(R.drawable.songquiz_countdown_1)
            }
            visibility = View.VISIBLE
            // While the countdown runs, the view ignores clicks and touches. Stage 2 turns them
            // back on through initGrabBtnTouch().
            isClickable = false
            setOnTouchListener(null)
        }
    }

    /**
     * 隐藏答题引导，显示抢题按钮和点击引导
     */
    override fun onReceiveFirstSubjectQuestionsStage2() {
        cancelGuideAlphaAnim(lottieGuideAnswer2)
        cancelGuideAlphaAnim(tvTeachingGuideAnswer2)
        lottieGuideAnswer2?.cancelAnimation()
        mItvGuessSongRed?.visibility = View.GONE
        mItvGuessSongSeat6Grab?.visibility = View.INVISIBLE
        mIvPlayButton?.apply {
            // The answer-length tip appears 1 second after the grab button shows, so the grab
            // animation plays first.
            postDelayed({
                mGuessSongTopicGamingHolder?.onReceivedShowTopicTip(mPresenter.provideCurrentAnswerLen())
            }, 1000)
            // The countdown digit image is cleared, so only the rob background drawable remains on
            // the button.
            setImageResource(0)
            isClickable = true
            initGrabBtnTouch()
            showGrabAnim(this)
            // 自己的抢题动画
            showAnimationRob()
            setBackgroundResource(R.drawable.songquiz_btn_rob_220)
            visibility = View.VISIBLE
        }
        startGuideAlphaAnim(lottieGuideClick)
        startGuideAlphaAnim(tvTeachingGuideClick)
        lottieGuideClick?.playAnimation()
        tvTeachingGuideClick?.text = mPresenter.providePromptText(3)
        mPresenter.playEffect(8)
    }
}
