package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.view.View
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.party.R

/**
 * 你听TA唱 新手引导界面
 */
class GuessSongNoviceTeachingActivity : BaseMVPFrameActivity<GuessSongNoviceTeachingContract.IPresenter, GuessSongNoviceTeachingContract.IModel>(),GuessSongNoviceTeachingContract.IView{


    override fun onReceivedAnswerStage2() {
        //停止播放提示语音
        mPresenter.stopAllPrompt()
        mIvPlayButton?.visibility = View.GONE

        //动画
        mGuessSongMemberHolderRob?.clearAnimation()
        mGuessSongMemberHolderRob?.visibility = View.GONE

        cancelGuideAlphaAnim(lottieGuideClick)
        cancelGuideAlphaAnim(tvTeachingGuideClick)
        lottieGuideClick?.cancelAnimation()

        // The blue highlight and the countdown below both appear 1000 ms later, after the grab
        // animation on seat 2.
        mGuessSongMemberHolderLeft?.postDelayed({
            mGuessSongMemberHolderLeft?.setBackgroundResource(R.drawable.songquiz_bg_blue_frame_highlight)
        }, 1000)


        // The red countdown is hidden before seat 2 is shown as the grabber, so only the blue
        // countdown remains.
        mItvGuessSongRed?.visibility = View.GONE
        mItvGuessSongSeat2Grab?.visibility = View.VISIBLE
        showGrabViewAnim(mItvGuessSongSeat2Grab, true)

        mItvGuessSongBlue?.postDelayed({
            mItvGuessSongBlue?.visibility = View.VISIBLE
            // The deadline and the remaining seconds are set together with the countdown call, all
            // from 7000 ms / 7 s, so they must change as one.
            answerStateTimeMilliseconds = System.currentTimeMillis() + 7000
            answerStateTimeRemainSeconds = 7
            countDownAnswerStage2(7000, 7,true)

            //作答按钮提示
            startGuideAlphaAnim(lottieGuideAnswer1)
            startGuideAlphaAnim(tvTeachingGuideAnswer1)
            lottieGuideAnswer1?.playAnimation()
            tvTeachingGuideAnswer1?.text = mPresenter.providePromptText(4)

            mPresenter.playEffect(9)
        }, 1000)

    }


    /**
     * 显示答案
     */
    override fun showFirstSubjectAnswerTips() {
        //作答按钮提示
        startGuideAlphaAnim(tvTeachingGuideAnswer1)
        lottieGuideAnswer1?.playAnimation()
        // The answer string is inserted into prompt text 5 as HTML, then cast to CharSequence for
        // the TextView.
        tvTeachingGuideAnswer1?.text = CommonUtils.fromHtml(this, mPresenter.providePromptText(5), mPresenter.provideCurrentAnswerStr()) as CharSequence?
        mPresenter.onReceivedPlayAnswerTipsAudio()
    }






    /**
     * 开始抢题
     */
    override fun onReceivedSecondSubjectGrabStart() {
        mIvPlayButton?.apply {
            visibility = View.VISIBLE
            // Clears any earlier foreground image so only the rob background set below shows.
            setImageResource(0)
            showGrabAnim(this)
            // The button stays unclickable with no touch listener until the delayed block below
            // restores both, so taps during the 1000 ms grab animation are ignored.
            isClickable = false
            setOnTouchListener(null)
            setBackgroundResource(R.drawable.songquiz_btn_rob_220)
            // Posted on the play button, this fires 1000 ms after it is shown; the lottie post
            // below uses the same delay, so the topic tip and the re-enabled grab button appear
            // together.
            postDelayed({
                mGuessSongTopicGamingHolder?.onReceivedShowTopicTip(mPresenter.provideCurrentAnswerLen())
            }, 1000)

            lottieGuideClick?.postDelayed({
                mIvPlayButton?.visibility = View.VISIBLE
                //恢复抢答按钮点击
                isClickable = true
                //抢答状态
                initGrabBtnTouch()
                showAnimationRob()

                startGuideAlphaAnim(lottieGuideClick)
                startGuideAlphaAnim(tvTeachingGuideClick)
                lottieGuideClick?.playAnimation()
                tvTeachingGuideClick?.text = mPresenter.providePromptText(7)

                mPresenter.playEffect(12)
            }, 1000)
        }

    }

    /**
     * 第二题抢到答题会接收到这个回调
     */
    override fun onReceivedSecondSubjectAnswer() {
        //停止播放提示语音
        mPresenter.stopAllPrompt()
        // Unlike stage 2 of the first subject, the input box is shown and the input hints start at
        // once rather than after the 1000 ms delay.
        mInputView?.visibility = View.VISIBLE
        mIvPlayButton?.visibility = View.GONE

        //动画
        mGuessSongMemberHolderRob?.clearAnimation()
        mGuessSongMemberHolderRob?.visibility = View.GONE

        cancelGuideAlphaAnim(lottieGuideClick)
        cancelGuideAlphaAnim(tvTeachingGuideClick)
        lottieGuideClick?.cancelAnimation()

        mGuessSongMemberHolderLeft?.postDelayed({
            mGuessSongMemberHolderLeft?.setBackgroundResource(R.drawable.songquiz_bg_blue_frame_highlight)
        }, 1000)


        mItvGuessSongRed?.visibility = View.GONE
        mItvGuessSongSeat2Grab?.visibility = View.VISIBLE
        showGrabViewAnim(mItvGuessSongSeat2Grab, true)

        mItvGuessSongBlue?.postDelayed({
            mItvGuessSongBlue?.visibility = View.VISIBLE
            answerStateTimeMilliseconds = System.currentTimeMillis() + 7000
            answerStateTimeRemainSeconds = 7
            countDownAnswerStage2(7000, 7,true)
        }, 1000)

        //输入框提示
        startGuideAlphaAnim(lottieGuideInput)
        startGuideAlphaAnim(tvTeachingGuideInput)
        lottieGuideInput?.playAnimation()
        tvTeachingGuideInput?.text = mPresenter.providePromptText(8)

        mPresenter.playEffect(13)

        startInputAnimator()
    }


    /**
     * 显示答案
     */
    override fun showSecondSubjectAnswerTips() {
        //输入框提示
        startGuideAlphaAnim(tvTeachingGuideInput)
        lottieGuideInput?.playAnimation()
        // Same as the first subject, but prompt 9 goes into the input-box hint.
        tvTeachingGuideInput?.text = CommonUtils.fromHtml(this, mPresenter.providePromptText(9), mPresenter.provideCurrentAnswerStr()) as CharSequence?

        mPresenter.onReceivedPlayAnswerTipsAudio()
    }



    /**
     * 隐藏倒计时
     */
    override fun hideCountdown() {
        mItvGuessSongBlue?.visibility = View.GONE
        mItvGuessSongRed?.visibility = View.GONE
    }


    /**
     * 收到正确答案
     */
    override fun onReceiveCorrectAnswer(subjectIndex:Int) {
        // Runs on the UI thread because this callback touches views directly and posts UI tasks.
        runOnUiThread {
            hideCountdown()
            playScoreAnim()
            // The 200 ms delay lets the score animation start before the seat, score bar and guide
            // hints change.
            rootLayout?.postDelayed({
                cancelInputAnimator()

                //更新分数
                mPkGuessSongTopicScoreProgress?.setProgress(subjectIndex * 100, 0, true)

                mItvGuessSongSeat2Grab?.visibility = View.INVISIBLE
                mItvGuessSongSeat2Right?.visibility = View.VISIBLE
                mClGuessSongSeat2Bg?.setBackgroundResource(R.drawable.shape_gradient_95bfff_50_transparent)

                //作答按钮提示
                cancelGuideAlphaAnim(lottieGuideAnswer1)
                cancelGuideAlphaAnim(tvTeachingGuideAnswer1)
                lottieGuideAnswer1?.cancelAnimation()

                //输入框提示
                cancelGuideAlphaAnim(tvTeachingGuideInput)
                cancelGuideAlphaAnim(lottieGuideInput)
                lottieGuideInput?.cancelAnimation()
            }, 200)


            //显示结果画面

            mGuessSongTopicGamingHolder?.onReceivedHideSongNameAndCountdown()
            mGuessSongTopicGamingHolder?.onReceivedHideTopicTip()
            mGuessSongTopicGamingHolder?.onReceivedAnswerResultInstructions(avatarUrls, true, arrayOf(mPresenter.provideCurrentAnswer()), null, null, null, false)

            onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie()

            // Task 16 is posted 2000 ms after the answer is shown, before the 10000 ms task chosen
            // below.
            Task(16, uiHandle).postToUI(2000)

            // Subject 1 posts task 8 after 10000 ms; any other index shows the correct-text label
            // and posts task 17 instead.
            if (subjectIndex == 1) {
                Task(8, uiHandle).postToUI(10000)
                showFirstCorrectAnswerMutual()
            } else {
                mTvGuessSongTopicGamingTextCorrect.visibility = View.VISIBLE
                Task(17, uiHandle).postToUI(10000)
                showSecondCorrectAnswerMutual()
            }

        }
    }

    /**
     * 游戏结束
     */
    override fun onReceivedGameOver() {
        mTvGuessSongTopicGamingTextCorrect.visibility = View.GONE
        mItvGuessSongSeat2Right?.visibility = View.GONE
        // Clearing the background undoes the gradient set in onReceiveCorrectAnswer.
        mClGuessSongSeat2Bg?.background = null
        mGuessSongTopicGamingHolder?.onReceivedEndOfRound()
        // Task 18 runs 1500 ms after the round-end view starts.
        Task(18, uiHandle).postToUI(1500)
        onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie()
    }

}
