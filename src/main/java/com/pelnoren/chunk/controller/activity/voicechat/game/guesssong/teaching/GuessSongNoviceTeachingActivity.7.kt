package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity

// This file shows part 7 of 8 of the class GuessSongNoviceTeachingActivity. It covers the
// correct-answer teaching sequences, answer countdown and chat updates, the additional
// correct-answer Lottie effects, and the button scale animators and their cancellation.
// Members used here and declared in other parts:
//   private fun getLottieCorrectAnswer(): LottieAnimationView
//   private fun getTvTeachingCorrectAnswer(): BaseTextView
//   private fun getMInputView(): View
//   private fun getMIvPlayButton(): ImageView
//   private fun getMRvChat(): RecyclerView
//   private fun getMIfvPreparingButtonText(): ImageFilterView
//   private fun getMIfvPreparingButtonBg(): ImageFilterView
//   private fun getMItvGuessSongProgressBlueText(): BaseTextView
//   private fun getMItvGuessSongProgressBlue(): SimpleCircleProgressBar
//   private fun getMLottieRibbon(): AutoHeightDefaultAnimationView
//   private fun getMLottieLight(): AutoHeightDefaultAnimationView
//   private fun getMAdapter(): NoviceTeachingChatAdapter
//   fun onReceivedShowEmote(seatNo: Int, emote: VoiceRoomChatEmoteMessage)
//   fun showHint(text: String, seatNo: Int)
class GuessSongNoviceTeachingActivity : BaseMVPFrameActivity<GuessSongNoviceTeachingContract.IPresenter, GuessSongNoviceTeachingContract.IModel>(),
    GuessSongNoviceTeachingContract.IView {

    /** 本地显示用倒计时总毫秒数 */
    private var answerStateTimeMilliseconds = 0L
    /** 本地显示用倒计时剩余秒数，用于识别秒数是否变化，获知是否需要更新倒计时文本 */
    private var answerStateTimeRemainSeconds = 0
    /** 按钮颤动动画 */
    private var mBtnScaleAnimator: AnimatorSet? = null
    private val uiHandle: ITaskHandler

    /**
     * 第一次答对后的引导：显示正确答案动画和文案，随后依次展示其他座位的表情和发言
     */
    private fun showFirstCorrectAnswerMutual() {
        startGuideAlphaAnim(getLottieCorrectAnswer())
        startGuideAlphaAnim(getTvTeachingCorrectAnswer())
        // 0 ~ 3秒
        if (getLottieCorrectAnswer() != null) {
            getLottieCorrectAnswer().playAnimation()
        }
        // The prompt string is formatted with the current answer as its argument.
        getTvTeachingCorrectAnswer()?.text = resources.getString(mPresenter.providePromptText(6),
            mPresenter.provideCurrentAnswerStr())
        mPresenter.playEffect(11)
        // The fade-in of the answer Lottie and text ends 3 s in with a 500 ms fade-out. This
        // matches the 0 to 3 s window above.
        getLottieCorrectAnswer()?.postDelayed({
            cancelGuideAlphaAnim(getLottieCorrectAnswer())
            cancelGuideAlphaAnim(getTvTeachingCorrectAnswer())
            getLottieCorrectAnswer()?.cancelAnimation()
        }, 3000)
        // The follow-up reactions are staggered after the 3 s answer window: seat 5 at 3 s, then
        // seat 3 at 5 s.
        Task(-1) { task, responseHandler, output ->
            mPresenter.provideEmote(4)?.also {
                onReceivedShowEmote(5, it )
            }
            mPresenter.playEffect(19)
            showHint(resources.getString(mPresenter.provideUserSpeaks(6)), 5)
        }.postToUI(3000)

        Task(-2) { task, responseHandler, output ->
            mPresenter.provideEmote(5)?.also {
                onReceivedShowEmote(3, it)
            }
            mPresenter.playEffect(20)
            showHint(resources.getString(mPresenter.provideUserSpeaks(7)), 3)
        }.postToUI(5000)
    }

    /**
     * 第二次答对后的引导：显示正确答案动画和文案，随后依次展示其他座位的表情和发言
     */
    private fun showSecondCorrectAnswerMutual() {
        startGuideAlphaAnim(getLottieCorrectAnswer())
        startGuideAlphaAnim(getTvTeachingCorrectAnswer())
        // 0 ~ 3秒
        if (getLottieCorrectAnswer() != null) {
            getLottieCorrectAnswer().playAnimation()
        }
        getTvTeachingCorrectAnswer()?.text = resources.getString(mPresenter.providePromptText(10),
            mPresenter.provideCurrentAnswerStr())
        mPresenter.playEffect(15)
        getLottieCorrectAnswer()?.postDelayed({
            cancelGuideAlphaAnim(getLottieCorrectAnswer())
            cancelGuideAlphaAnim(getTvTeachingCorrectAnswer())
            getLottieCorrectAnswer()?.cancelAnimation()
        }, 3000)

        // The second round places its reactions later than the first: seat 1 at 4 s, then seat 6
        // at 6 s.
        Task(-1) { task, responseHandler, output ->
            mPresenter.provideEmote(7)?.also {
                onReceivedShowEmote(1, it )
            }
            mPresenter.playEffect(22)
            showHint(resources.getString(mPresenter.provideUserSpeaks(9)), 1)
        }.postToUI(4000)

        Task(-2) { task, responseHandler, output ->
            mPresenter.provideEmote(8)?.also {
                onReceivedShowEmote(6, it)
            }
            mPresenter.playEffect(23)
            showHint(resources.getString(mPresenter.provideUserSpeaks(10)), 6)
        }.postToUI(6000)
    }

    /**
     * 猜歌答题阶段倒计时回调
     */
    private fun countDownAnswerStage2(remainMilliseconds: Long, remainSeconds: Int, isRemainSecondsChanged: Boolean) {
        if (isFinishing || isDestroyed) {
            // activity被销毁时屏蔽任务
            return
        }
        // This is the only exit that stops the 40 ms tick chain. Leaving
        // answerStateTimeMilliseconds above 0 keeps the countdown rescheduling itself forever.
        if (answerStateTimeMilliseconds <= 0) {
            // 答题阶段状态已结束
            return
        }
        // The text is rewritten only when the whole second changes, not on every 40 ms tick.
        if (isRemainSecondsChanged) {
            getMItvGuessSongProgressBlueText()?.text = remainSeconds.toString()
        }
        // The progress is measured against a fixed 7000 ms total. For example, 3500 ms remaining
        // draws the ring half full.
        getMItvGuessSongProgressBlue()?.setMaxAndProgress(7000, remainMilliseconds)

        // Reschedules task 7 to tick again after at most 40 ms, or sooner when less time is left.
        // With 25 ms remaining the next tick comes in 25 ms, and at zero or below it is posted
        // with no delay. The chain ends only through the check above, once the total is reset to 0
        // below.
        Task(7, uiHandle, answerStateTimeMilliseconds).postToUI(remainMilliseconds.coerceAtMost(40))
        // The zero state is set after the final tick is posted. That tick then hits the guard
        // above and stops.
        if (remainMilliseconds <= 0) {
            // 倒计时时间结束
            answerStateTimeMilliseconds = 0L
            answerStateTimeRemainSeconds = 0
        }
    }

    override fun onReceivedAnswerText(
        information: SongquizUserInformationEntity?,
        inputText: String,
        answer: List<String>,
        isCorrect: Boolean,
        isExactMatch: Boolean
    ) {
        getMAdapter().addData(information, inputText, answer, isCorrect, isExactMatch)
        getMRvChat()?.apply {
            // The scroll is delayed 300 ms so the item just added is in the adapter's count before
            // scrolling. The target, itemCount - 1, is the newest message.
            postDelayed({
                if (getMRvChat() != null) {
                    scrollToPosition(getMAdapter().itemCount - 1)
                }
            }, 300)
        }
    }

    /**
     * 显示并播放正确答案附加的灯光和彩带lottie
     */
    fun onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie() {
        // The animation is built asynchronously. The view is checked again when onBuildFinished
        // runs, because it may no longer be available by then.
        LottieAnimationManager.ins().generateLocalAnimation(-0x40,
            object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity) {
                    super.onBuildFinished(absLottieAnimationEntity)
                    if (getMLottieLight() != null) {
                        getMLottieLight().visibility = View.VISIBLE
                        getMLottieLight().prepareAndPlayAnimation(absLottieAnimationEntity)
                    }
                }
            })
        LottieAnimationManager.ins().generateLocalAnimation(-0x41,
            object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity) {
                    super.onBuildFinished(absLottieAnimationEntity)
                    if (getMLottieRibbon() != null) {
                        getMLottieRibbon().visibility = View.VISIBLE
                        getMLottieRibbon().prepareAndPlayAnimation(absLottieAnimationEntity)
                    }
                }
            })
    }

    /**
     * 隐藏并停止正确答案附加的灯光和彩带lottie
     */
    fun onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie() {
        if (getMLottieLight() != null) {
            // Clears the animation before hiding it, so a hidden view is not left holding a
            // playing animation.
            getMLottieLight().clear()
            getMLottieLight().visibility = View.GONE
        }
        if (getMLottieRibbon() != null) {
            getMLottieRibbon().clear()
            getMLottieRibbon().visibility = View.GONE
        }
    }

    /**
     * 启动准备按钮颤动动画
     */
    private fun startPrepareAnimator() {
        // Only one button animator runs at a time. Starting this one stops any other that is using
        // mBtnScaleAnimator.
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = AnimatorSet()
        val scaleBgX = ObjectAnimator.ofFloat(getMIfvPreparingButtonBg(), "scaleX", 1.0f, 0.9f, 1.0f)
        val scaleBgY = ObjectAnimator.ofFloat(getMIfvPreparingButtonBg(), "scaleY", 1.0f, 0.9f, 1.0f)
        val scaleTextX = ObjectAnimator.ofFloat(getMIfvPreparingButtonText(), "scaleX", 1.0f, 0.9f, 1.0f)
        val scaleTextY = ObjectAnimator.ofFloat(getMIfvPreparingButtonText(), "scaleY", 1.0f, 0.9f, 1.0f)
        // The keyframes are 1.0 to 0.9 to 1.0. With REVERSE on top of that, each repeat returns to
        // 1.0, so the pulse has no jump.
        scaleBgX.repeatCount = ObjectAnimator.INFINITE
        scaleBgX.repeatMode = ObjectAnimator.REVERSE
        scaleBgY.repeatCount = ObjectAnimator.INFINITE
        scaleBgY.repeatMode = ObjectAnimator.REVERSE
        scaleTextX.repeatCount = ObjectAnimator.INFINITE
        scaleTextX.repeatMode = ObjectAnimator.REVERSE
        scaleTextY.repeatCount = ObjectAnimator.INFINITE
        scaleTextY.repeatMode = ObjectAnimator.REVERSE
        // All four animators start together, so the background and the text pulse in step.
        mBtnScaleAnimator!!.play(scaleBgX).with(scaleBgY).with(scaleTextX).with(scaleTextY)
        mBtnScaleAnimator!!.interpolator = LinearInterpolator()
        mBtnScaleAnimator!!.duration = 1500
        mBtnScaleAnimator!!.start()
    }

    /**
     * 启动抢唱颤动动画
     */
    private fun startGrabAnimator() {
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = AnimatorSet()
        // Unlike the other pulses, this one grows to 1.1 instead of shrinking to 0.9.
        val scaleX = ObjectAnimator.ofFloat(getMIvPlayButton(), "scaleX", 1.0f, 1.1f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(getMIvPlayButton(), "scaleY", 1.0f, 1.1f, 1.0f)
        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleX.repeatMode = ObjectAnimator.REVERSE
        scaleY.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatMode = ObjectAnimator.REVERSE
        mBtnScaleAnimator!!.play(scaleX).with(scaleY)
        mBtnScaleAnimator!!.interpolator = LinearInterpolator()
        mBtnScaleAnimator!!.duration = 2000
        mBtnScaleAnimator!!.start()
    }

    /**
     * 启动输入框颤动动画
     */
    private fun startInputAnimator() {
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(getMInputView(), "scaleX", 1.0f, 0.9f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(getMInputView(), "scaleY", 1.0f, 0.9f, 1.0f)
        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleX.repeatMode = ObjectAnimator.REVERSE
        scaleY.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatMode = ObjectAnimator.REVERSE
        mBtnScaleAnimator!!.play(scaleX).with(scaleY)
        mBtnScaleAnimator!!.interpolator = LinearInterpolator()
        mBtnScaleAnimator!!.duration = 1500
        mBtnScaleAnimator!!.start()
    }

    private fun startGuideAlphaAnim(view: View) {
        view.visibility = View.VISIBLE
        // Alpha is reset to 0 first, so the fade always starts from fully transparent, even on a
        // view that is still visible.
        view.alpha = 0.0f
        // setListener(null) removes the hide-on-end listener that cancelGuideAlphaAnim may have
        // left on this view's animator. Without it, this fade-in would end by setting the view to
        // GONE.
        view.animate().alpha(0.0f).alpha(1.0f).setDuration(500).setListener(null).start()
    }

    private fun cancelGuideAlphaAnim(view: View) {
        // Views that are not visible are left alone, so their visibility is never changed here.
        if (view.visibility == View.VISIBLE) {
            // Stops any fade-in still running before the fade-out starts, so the two do not fight
            // over alpha.
            view.animate().cancel()
            // 淡出结束后隐藏
            view.animate().alpha(1.0f).alpha(0.0f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            }).start()
        }
    }

    private fun cancelPrepareAnimator() {
        // mBtnScaleAnimator is shared by the prepare, grab and input animators, so this cancels
        // whichever one is running. Cancelling leaves the view at its current scale, which is why
        // the scale is reset to 1.0 below.
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = null
        getMIfvPreparingButtonBg()?.scaleX = 1.0f
        getMIfvPreparingButtonBg()?.scaleY = 1.0f
        getMIfvPreparingButtonText()?.scaleX = 1.0f
        getMIfvPreparingButtonText()?.scaleY = 1.0f
    }

    private fun cancelGrabAnimator() {
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = null
        getMIvPlayButton()?.scaleX = 1.0f
        getMIvPlayButton()?.scaleY = 1.0f
    }

    private fun cancelInputAnimator() {
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = null
        getMInputView()?.scaleX = 1.0f
        getMInputView()?.scaleY = 1.0f
    }

}
