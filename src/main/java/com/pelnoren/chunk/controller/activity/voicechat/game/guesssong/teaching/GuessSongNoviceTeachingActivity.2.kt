package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.PKProgressView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.edittext.MonitorKeyboardEditText
import com.pelnoren.chunk.app.widget.image.LoadingCircleView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.chat.NoviceTeachingChatAdapter
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView
import kotlin.math.ceil

class GuessSongNoviceTeachingActivity : BaseMVPFrameActivity<GuessSongNoviceTeachingContract.IPresenter, GuessSongNoviceTeachingContract.IModel>(), GuessSongNoviceTeachingContract.IView {

    //lottie讲解答案动画
    private val lottieCorrectAnswer by lazy { findViewById<LottieAnimationView>(R.id.lottieCorrectAnswer) }
    //答案揭晓动画文案
    private val tvTeachingCorrectAnswer by lazy { findViewById<BaseTextView>(R.id.tvTeachingCorrectAnswer) }

    //输入框
    private val mLlInputContent by lazy { findViewById<LinearLayout>(R.id.voiceChatRoomInputBar_li_content) }
    private val mEtInput by lazy { findViewById<MonitorKeyboardEditText>(R.id.voiceChatRoomInputBar_mket_content) }
    private val mTvInputCount by lazy { findViewById<TextView>(R.id.voiceChatRoomInputBar_tv_contentCount) }
    private val mInputView by lazy { findViewById<View>(R.id.mInputView) }

    private val lottieGuideInput by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideInput) }
    private val tvTeachingGuideInput by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideInput) }
    //玩家2 抢答成功后的分数
    private val mPavGuessSongSeat2Score by lazy { findViewById<StrokeTextView>(R.id.mPavGuessSongSeat2Score) }
    //答案是否正确
    private val mIvGuessSongTopicAnswerStateIcon by lazy { findViewById<ImageView>(R.id.mIvGuessSongTopicAnswerStateIcon) }
    private val mFlGuessSongTopicAnswerState by lazy { findViewById<FrameLayout>(R.id.mFlGuessSongTopicAnswerState) }

    //玩家1 提示气泡
    private val mClAvatar1Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar1Prompt) }
    private val mTvAvatar1Prompt by lazy { findViewById<BaseTextView>(R.id.mTvAvatar1Prompt) }
    //玩家3 提示气泡
    private val mClAvatar3Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar3Prompt) }
    private val mTvAvatar3Prompt by lazy { findViewById<BaseTextView>(R.id.mTvAvatar3Prompt) }
    //玩家5 提示气泡
    private val mClAvatar5Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar5Prompt) }
    private val mTvAvatar5Prompt by lazy { findViewById<BaseTextView>(R.id.mTvAvatar5Prompt) }
    //玩家6 提示气泡
    private val mClAvatar6Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar6Prompt) }
    private val mTvAvatar6Prompt by lazy { findViewById<BaseTextView>(R.id.mTvAvatar6Prompt) }

    //右侧麦区内容块
    private val mGuessSongMemberHolderRight by lazy { findViewById<View>(R.id.guessSongMemberHolder_right) }
    //左侧麦区内容块
    private val mGuessSongMemberHolderLeft by lazy { findViewById<View>(R.id.guessSongMemberHolder_left) }
    //抢麦按钮
    private val mItvGuessSongSeat2Grab by lazy { findViewById<ImageView>(R.id.mItvGuessSongSeat2Grab) }
    //换下麦按钮
    private val mItvGuessSongSeat2Right by lazy { findViewById<ImageView>(R.id.mItvGuessSongSeat2Right) }
    //上麦按钮
    private val mItvGuessSongSeat6Grab by lazy { findViewById<ImageView>(R.id.mItvGuessSongSeat6Grab) }
    //等待抢麦label
    private val mGuessSongMemberHolderRob by lazy { findViewById<ImageView>(R.id.guessSongMemberHolder_rob) }
    //播放答案按钮
    private val mIvPlayButton by lazy { findViewById<ImageView>(R.id.guessSongMemberHolder_playingButton) }
    //答对题目后得分
    private val mPkGuessSongTopicScoreProgress by lazy { findViewById<PKProgressView>(R.id.mPkGuessSongTopicScoreProgress) }
    private val mFlGuessSongTopicScoreProgress by lazy { findViewById<FrameLayout>(R.id.mFlGuessSongTopicScoreProgress) }

    //麦位容器（包括左右两边麦位）
    private val mClTeachingMemberContent by lazy { findViewById<ConstraintLayout>(R.id.clTeachingMemberContent) }
    //跟布局
    private val rootLayout by lazy { findViewById<ConstraintLayout>(R.id.rootLayout) }



    //在抢答结束时候，第二套引导显示的提示语2
    private val tvTeachingGuideAnswer2 by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideAnswer2) }
    private val lottieGuideAnswer2 by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideAnswer2) }
    private val tvTeachingGuideAnswer1 by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideAnswer1) }
    private val lottieGuideAnswer1 by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideAnswer1) }
    //在讲解点击抢答时候所显示的引导
    private val tvTeachingGuideClick by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideClick) }
    private val lottieGuideClick by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideClick) }

    private val mRvChat by lazy { findViewById<RecyclerView>(R.id.guessChatHolder_tv_recyclerView) }

    //准备阶段期待按钮和文字等
    private val mIfvPreparingButtonText by lazy { findViewById<ImageFilterView>(R.id.guessSongMemberHolder_preparingButtonText) }
    private val mIfvPreparingButtonBg by lazy { findViewById<ImageFilterView>(R.id.guessSongMemberHolder_preparingButtonBg) }


    //准备阶段所有的麦位的准备好/未准备好状态图标
    private val mIvGuessSongSeat1Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat1Prepared) }
    private val mIvGuessSongSeat2Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat2Prepared) }
    private val mIvGuessSongSeat3Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat3Prepared) }
    private val mIvGuessSongSeat4Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat4Prepared) }
    private val mIvGuessSongSeat5Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat5Prepared) }
    private val mIvGuessSongSeat6Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat6Prepared) }

    private val effectView1 by lazy { findViewById<SVGAImageView>(R.id.effectView1) }
    private val effectView3 by lazy { findViewById<SVGAImageView>(R.id.effectView3) }
    private val effectView4 by lazy { findViewById<SVGAImageView>(R.id.effectView4) }
    private val effectView5 by lazy { findViewById<SVGAImageView>(R.id.effectView5) }
    private val effectView6 by lazy { findViewById<SVGAImageView>(R.id.effectView6) }

    //自己的麦位
    private val mItvGuessSongSeat2Nickname by lazy { findViewById<NicknameView>(R.id.mItvGuessSongSeat2Nickname) }
    private val mPavGuessSongSeat2Avatar by lazy { findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat2Avatar) }
    private val mClGuessSongSeat2Bg by lazy { findViewById<View>(R.id.mClGuessSongSeat2Bg) }

    //抢答阶段题目头像和头像外的红蓝色倒计时
    private val mItvGuessSongProgressRedText by lazy { findViewById<BaseTextView>(R.id.mItvGuessSong_progressRedText) }
    private val mItvGuessSongProgressRed by lazy { findViewById<SimpleCircleProgressBar>(R.id.mItvGuessSong_progressRed) }
    private val mItvGuessSongProgressBlueText by lazy { findViewById<BaseTextView>(R.id.mItvGuessSong_progressBlueText) }
    private val mItvGuessSongProgressBlue by lazy { findViewById<SimpleCircleProgressBar>(R.id.mItvGuessSong_progressBlue) }
    private val mItvGuessSongRed by lazy { findViewById<View>(R.id.mItvGuessSong_fl_red) }
    private val mItvGuessSongBlue by lazy { findViewById<View>(R.id.mItvGuessSong_fl_blue) }

    private val mClGuessSongTopicContainer by lazy { findViewById<ConstraintLayout>(R.id.mClGuessSongTopicContainer) }   //自己最终的状态动画

    //抢答阶段题目头像+抢答成功后屏幕中大的文字提示，如答案正确/错误
    private val mTvGuessSongTopicGamingTextCorrect by lazy { findViewById<BaseTextView>(R.id.mTvGuessSongTopicGamingTextCorrect) }

    private val ivTeachingStyle by lazy { findViewById<ImageView>(R.id.ivTeachingStyle) }
    private val ivExit by lazy { findViewById<ImageView>(R.id.ivExit) }
    private val clTeachingContent by lazy { findViewById<ConstraintLayout>(R.id.clTeachingContent) }

    private val tvDownloadFailed by lazy { findViewById<BaseTextView>(R.id.tvDownloadFailed) }
    private val tvRetry by lazy { findViewById<BaseTextView>(R.id.tvRetry) }
    private val loadingCircleView by lazy { findViewById<LoadingCircleView>(R.id.loadingCircleView) }
    private val mLottieRibbon by lazy { findViewById<AutoHeightDefaultAnimationView>(R.id.voiceChatRoomMain_ahav_guessSongRibbonLottie) }
    private val mLottieLight by lazy { findViewById<AutoHeightDefaultAnimationView>(R.id.voiceChatRoomMain_ahav_guessSongLightLottie) }
    private val tvTeachingTitle by lazy { findViewById<View>(R.id.tvTeachingTitle) }

    /**
     * Ten dp converted to pixels for this activity's display density. It is computed lazily on
     * first use.
     */
    private val dp10 by lazy { DipPxConversion.dip2px(this@GuessSongNoviceTeachingActivity, 10f) }

    /**
     * This is read once when the activity is constructed. A language change while the activity is
     * open is not reflected here.
     */
    private val isEn = LangManager.instance().getCurrentLangType() == LangTypeEnum.EN

    /**
     * 答题阶段第二阶段（即答案时间-过程中和公布答案阶段）的倒计时值
     */
    private var answerStateTimeRemainSeconds = -1
    private var gifBuildOptions: DisplayImageOptions = LoadImageUtils.getBuilder()
        .setDuplicateLoadUriToDisplay(true)
        .gifDisplayer(SimpleGifDisplayer(1))
        .build()

    private val uiHandle = ITaskHandler { task, msg, args ->
        if(this.isFinishing || this.isDestroyed){
            return@ITaskHandler
        }
        when (msg) {
            0x01 -> {// < 预习答题-准备的指引阶段 >1.第四套引导"点自己头像"，预习答题完成，自动进入下一轮引导播放（根据是否答对决定播放哪一套引导）
                showPrepareGuide()
            }
            0x02 -> {// < 预习答题-抢答前的表情期 >2.是出现倒计时之前的3秒园内的动画展示
                mPresenter.playBeforeStartAudio()
                showBeforeStartEmote()
            }
            0x03 -> { // < 预习答题-抢答的指引阶段 >9. 引导"点击抢答" 引导"点击答案"
                mPresenter.onReceivedStateChangeStartGame()
            }
            0x04 -> { // < 预习答题-答题的指引阶段 >11. 引导"点击答案" 引导"点击抢答"，显示答案——》 倒计时-》 答题结束显示点击自己头像的引导。
                mPresenter.onReceivedPageStateInstructions()
            }
            0x05 -> {//< 预习答题-抢答的表情期 >7. 3,2,1 倒计时
                // The argument is only acted on when it is an Int; anything else is ignored.
                // Values of 1 or more update the 3, 2, 1 display. Zero or a negative value starts
                // the real grab phase instead.
                if(args[0] is Int){
                    if ((args[0] as Int) >= 1) {
                        onSubjectGrabCountdownTimeUpdated(args[0] as Int)
                    } else {
                        mPresenter.onReceivedStateGrabStart() // < 预习答题-真正抢麦的倒计时时间开始>
                    }
                }
            }
            0x07 -> {//8. 预习答题-真正答题-第一阶段：倒计时
                // The argument is an absolute end time in wall-clock milliseconds, not a duration.
                // The remainder is recomputed on each tick from System.currentTimeMillis().
                if (args[0] is Long) {
                    val endTimeMillis = (args[0] as Long)
                    val remainMilliseconds = endTimeMillis - System.currentTimeMillis()
                    // Rounds up, so any fraction of a second left still counts as a whole second:
                    // 2300 ms remaining gives 3, and 1 ms gives 1. Zero is reached only once
                    // remainMilliseconds is zero or below. A negative remainder between -999 and
                    // -1 ms also rounds to 0, so a late tick still lands on the zero branch.
                    val remainSeconds = ceil(remainMilliseconds / 1000.0).toInt()

                    var isRemainSecondsChanged = false
                    // The handler can fire several times within one second. Comparing against the
                    // stored value means the zero-second actions below run once per change of the
                    // shown second, not on every tick. The field starts at -1, so the first tick
                    // always counts as a change.
                    if (this.answerStateTimeRemainSeconds != remainSeconds) {
                        this.answerStateTimeRemainSeconds = remainSeconds
                        isRemainSecondsChanged = true
                        // < 预习答题-真正答题-第一阶段：“倒计时” 倒计时过程>
                        if (remainSeconds == 0) {
                            // These run only on the tick where the rounded remainder first becomes
                            // 0. If a tick skips from 1 straight to a negative value below -999
                            // ms, the remainder rounds to -1 and neither call is made.
                            mPresenter.onReceivedShowAnswerTips() // < 预习答题-答案阶段显示答案>
                            mPresenter.onReceivedAnswerTimeOut() // < 预习答题-真正答题-第一阶段：自动播放揭晓音效>
                        }
                    }
                    // This is called on every tick, whether or not the second changed. The flag
                    // lets the stage-two countdown tell a fresh second from a repeat of the same
                    // one.
                    countDownAnswerStage2(remainMilliseconds, remainSeconds, isRemainSecondsChanged)
                }
            }
            0x10 -> {//10. 预习答题-真正答题-第二阶段：“答案揭晓”
                mPresenter.onReceivedPlayAnswerMedia() // < 预习答题-真正答题-第二阶段：“答案揭晓” 自动播放答案音频>
            }
            0x08 -> { // < 预习答题-答题的表情期 >
                mPresenter.onReceivedSecondSubjectStart() // < 预习答题- 准备阶段引导播放倒计时结束后，显示答题倒计时 答案在4个麦位显示 >
            }
            0x09 -> { //< 预习答题-答题的指引阶段 > 2. 第二套引导"点自己头像"，预习答题完成，自动进入下一轮引导播放（根据是否答对决定播放哪一套引导）
                mPresenter.onReceivedSecondSubjectGuide() // < 预习答题- 显示第二套引导
            }
            0x11 -> { // < 停止答案音频>
                mPresenter.onReceivedGameOver() // < 预习答题-第一局答完，当前房间状态为结束>
            }
            0x12 -> { // < 开启结算页 >
                mPresenter.onReceivedOpenResultPage()
            }
            0x13->{// < 开始抢答动画 >
                mPresenter.onReceivedGrabSuccess()
            }
        }
    }

    private val mAdapter: NoviceTeachingChatAdapter by lazy { NoviceTeachingChatAdapter(this) }

    /**
     * This list is only ever appended to or read through this reference; the reference itself is
     * never replaced.
     */
    private val avatarUrls: MutableList<String> = ArrayList()

    /**
     * 输入的内容
     */
    private var inputStr: String? = null

    /**
     * This one listener serves every clickable view. Each branch is chosen by view id, and ids not
     * listed do nothing.
     */
    private var onClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let { view ->
                when (view.id) {
                    R.id.mInputView -> {//展开输入框
                        // Opening the input bar hooks the root layout to this listener, so a tap
                        // anywhere outside closes the bar again. Closing or sending removes that
                        // hook.
                        mInputView?.visibility = View.GONE
                        rootLayout?.setOnClickListener(onClickListener)
                        mLlInputContent?.visibility = View.VISIBLE
                        // Text saved when the bar was last closed is put back, so a draft survives
                        // collapsing and reopening the bar.
                        inputStr?.let {
                            mEtInput?.setText(it)
                        }
                        mEtInput?.requestFocus()
                        SoftKeyboardUtils.showSoftInput(view.context, mEtInput)
                    }
                    R.id.rootLayout -> {//关闭输入框
                        rootLayout?.setOnClickListener(null)
                        mInputView?.visibility = View.VISIBLE
                        mLlInputContent?.visibility = View.INVISIBLE
                        mEtInput?.let {
                            // The draft is kept in inputStr before the field is cleared. The field
                            // then starts empty while hidden, and the text comes back on reopen.
                            inputStr = it.text?.toString()
                            it.clearFocus()
                            it.setText("")
                        }
                        SoftKeyboardUtils.closeSoftKeyBoard(view.context, mEtInput)
                    }
                    R.id.voiceChatRoomInputBar_tv_send -> {//发送消息
                        mEtInput?.let { et ->
                            et.text?.toString()?.let {
                                // Empty text is ignored: the bar stays open and nothing is sent.
                                if (it.isNotEmpty()) {
                                    mInputView?.visibility = View.VISIBLE
                                    // A trailing space is appended to every message sent.
                                    mPresenter.onSendTextMessage("${it} ")
                                    et.setText("")
                                    rootLayout?.setOnClickListener(null)
                                    // The draft is reset to empty after a send, so the sent text
                                    // does not reappear when the bar is reopened.
                                    inputStr = ""
                                    mLlInputContent?.visibility = View.INVISIBLE
                                    et.clearFocus()
                                    SoftKeyboardUtils.closeSoftKeyBoard(view.context, mEtInput)
                                }
                            }
                        }
                    }
                    R.id.guessSongMemberHolder_preparingButtonBg -> {//点击准备
                        mPresenter.onPrepareComplete()
                    }
                    R.id.ivExit -> {//退出引导
                        mPresenter.onExitTeaching()
                    }
                    R.id.tvRetry -> {//点击重试
                        // The loading indicator is shown and the failure views are hidden before
                        // the request is made again, so the same retry path can show the failure
                        // views once more if it fails again.
                        loadingCircleView?.visibility = View.VISIBLE
                        tvDownloadFailed?.visibility = View.GONE
                        tvRetry?.visibility = View.GONE
                        mPresenter?.requestGuessSongNoviceTeaching()
                    }
                }
            }
        }
    }
}
