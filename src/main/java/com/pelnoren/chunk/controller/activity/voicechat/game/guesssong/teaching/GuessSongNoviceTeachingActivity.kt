/*
 * Runs a scripted two-question guess-song tutorial on a six-seat room screen. The player readies
 * up, watches the other seats react, grabs the first question and answers it, then grabs the
 * second question and types an answer before a result page opens. The activity is the view half of
 * an MVP pair, and presenter calls arrive here as IView callbacks. Most of those callbacks end by
 * posting a delayed Task whose id selects a branch of uiHandle, and that branch hands the next
 * step back to the presenter. Shared state includes the answer-countdown end time, one scale-pulse
 * animator slot used by three buttons, and two scene holders created on demand.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import com.pelnoren.chunk.R
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicGamingHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongStartScenesHolder
import java.util.Locale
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
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.PKProgressView
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.edittext.MonitorKeyboardEditText
import com.pelnoren.chunk.app.widget.image.LoadingCircleView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.chat.NoviceTeachingChatAdapter
import com.opensource.svgaplayer.SVGAImageView
import kotlin.math.ceil
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingContract.IPresenter
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingContract.IView
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import androidx.core.content.res.ResourcesCompat
import com.pelnoren.chunk.app.config.DeviceConfig
import java.io.File
import com.pelnoren.chunk.app.utils.CommonUtils
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.animation.LinearInterpolator
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.emotes.EmoteLoader

/**
 * The base class obtains its presenter and model from providePresenter and provideModel;
 * mPresenter is used directly throughout.
 */
class GuessSongNoviceTeachingActivity :
    BaseMVPFrameActivity<GuessSongNoviceTeachingContract.IPresenter, GuessSongNoviceTeachingContract.IModel>(),
    GuessSongNoviceTeachingContract.IView {

    companion object {
        /**
         * These are Task ids; each value equals the uiHandle `when` branch that handles it.
         */
        private const val MSG_PREPARE_GUIDE = 1
        private const val MSG_BEFORE_START = 2
        private const val MSG_START = 3
        private const val MSG_GAME_SUBJECT = 4
        private const val MSG_GAME_COUNT_DOWN_TIME = 5
        private const val MSG_GAME_SUBJECT_ANSWER = 7
        private const val MSG_GAME_SUBJECT_SECOND = 8
        private const val MSG_GAME_SECOND_SUBJECT_GUIDE = 9
        /**
         * Ids 16, 17, 18 and 19 are written as 0x10, 0x11, 0x12 and 0x13 in uiHandle.
         * onReceiveCorrectAnswer, onReceivedGameOver and the grab touch listener post them as bare
         * numbers.
         */
        private const val MSG_PLAY_ANSWER_MEDIA = 16
        private const val MSG_GAME_OVER = 17
        private const val MSG_GOTO_RESULT_PAGE = 18
        private const val MSG_GAME_GRAB = 19


        /**
         * Launches the tutorial and passes source as the "source" extra. An omitted argument sends
         * the default "sognquizDescription", while an explicit null stores a null extra.
         */
        @JvmStatic
        fun start(context: Context, source: String? = "sognquizDescription") {
            val intent =
                Intent(context, GuessSongNoviceTeachingActivity::class.java)
            intent.putExtra("source", source)
            context.startActivity(intent)
        }

        /**
         * These ids are posted by onReceivedCategoryWarning (4), onSubjectGrabCountdownTimeUpdated
         * (5) and onReceivedSecondSubjectStart (9). They share values with MSG_GAME_SUBJECT,
         * MSG_GAME_COUNT_DOWN_TIME and MSG_GAME_SECOND_SUBJECT_GUIDE, so they reach the same
         * uiHandle branches.
         */
        private const val MESSAGE_CATEGORY_WARNING = 4
        private const val MESSAGE_GRAB_COUNTDOWN = 5
        private const val MESSAGE_FIRST_SUBJECT_END = 9
    }


    @get:JvmName("getEffectView1Property")
    private val effectView1 by lazy { findViewById<SVGAImageView>(R.id.effectView1) }
    private fun getEffectView1() = effectView1
    @get:JvmName("getEffectView3Property")
    private val effectView3 by lazy { findViewById<SVGAImageView>(R.id.effectView3) }
    private fun getEffectView3() = effectView3
    @get:JvmName("getEffectView4Property")
    private val effectView4 by lazy { findViewById<SVGAImageView>(R.id.effectView4) }
    private fun getEffectView4() = effectView4
    @get:JvmName("getEffectView5Property")
    private val effectView5 by lazy { findViewById<SVGAImageView>(R.id.effectView5) }
    private fun getEffectView5() = effectView5
    @get:JvmName("getEffectView6Property")
    private val effectView6 by lazy { findViewById<SVGAImageView>(R.id.effectView6) }
    private fun getEffectView6() = effectView6
    //答案揭晓动画文案
    @get:JvmName("getTvTeachingCorrectAnswerProperty")
    private val tvTeachingCorrectAnswer by lazy { findViewById<BaseTextView>(R.id.tvTeachingCorrectAnswer) }
    private fun getTvTeachingCorrectAnswer() = tvTeachingCorrectAnswer


    //lottie讲解答案动画
    @get:JvmName("getLottieCorrectAnswerProperty")
    private val lottieCorrectAnswer by lazy { findViewById<LottieAnimationView>(R.id.lottieCorrectAnswer) }
    private fun getLottieCorrectAnswer() = lottieCorrectAnswer

    //输入框
    private val mLlInputContent by lazy { findViewById<LinearLayout>(R.id.voiceChatRoomInputBar_li_content) }
    /**
     * Edit text inside the expanded input bar. Tapping the root layout closes the bar and caches
     * this text in inputStr; reopening the bar restores it.
     */
    private val mEtInput by lazy { findViewById<MonitorKeyboardEditText>(R.id.voiceChatRoomInputBar_mket_content) }
    /**
     * Shows the typed length out of 50; processTextChanged updates it.
     */
    private val mTvInputCount by lazy { findViewById<TextView>(R.id.voiceChatRoomInputBar_tv_contentCount) }
    /**
     * Collapsed entry that opens the input bar when tapped. It is hidden while the bar is open and
     * pulses during the second question through startInputAnimator.
     */
    @get:JvmName("getMInputViewProperty")
    private val mInputView by lazy { findViewById<View>(R.id.mInputView) }
    private fun getMInputView() = mInputView
    /**
     * Text half of the input guide used in the second question's answer stage; it is faded in and
     * out together with lottieGuideInput.
     */
    private val tvTeachingGuideInput by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideInput) }

    private val lottieGuideInput by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideInput) }
    //玩家2 抢答成功后的分数
    private val mPavGuessSongSeat2Score by lazy { findViewById<StrokeTextView>(R.id.mPavGuessSongSeat2Score) }
    //答案是否正确
    private val mIvGuessSongTopicAnswerStateIcon by lazy { findViewById<ImageView>(R.id.mIvGuessSongTopicAnswerStateIcon) }
    /**
     * Banner frame that onReceiveBlueAnswerState and onReceiveRedAnswerState re-anchor to the left
     * or right edge before sliding it in and out.
     */
    private val mFlGuessSongTopicAnswerState by lazy { findViewById<FrameLayout>(R.id.mFlGuessSongTopicAnswerState) }

    //玩家1 提示气泡
    private val mClAvatar1Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar1Prompt) }
    /**
     * showHint fills these seat bubbles. Seats 2 and 4 have no bubble here, so hints for those
     * seats are dropped.
     */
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
    @get:JvmName("getMIvPlayButtonProperty")
    private val mIvPlayButton by lazy { findViewById<ImageView>(R.id.guessSongMemberHolder_playingButton) }
    private fun getMIvPlayButton() = mIvPlayButton
    //答对题目后得分
    private val mPkGuessSongTopicScoreProgress by lazy { findViewById<PKProgressView>(R.id.mPkGuessSongTopicScoreProgress) }
    /**
     * Frame around the score bar; it stays hidden until onReceivedOpenPkProgressAnimation reveals
     * it after its delay.
     */
    private val mFlGuessSongTopicScoreProgress by lazy { findViewById<FrameLayout>(R.id.mFlGuessSongTopicScoreProgress) }

    //麦位容器（包括左右两边麦位）
    private val mClTeachingMemberContent by lazy { findViewById<ConstraintLayout>(R.id.clTeachingMemberContent) }
    //跟布局
    private val rootLayout by lazy { findViewById<ConstraintLayout>(R.id.rootLayout) }



    //在抢答结束时候，第二套引导显示的提示语2
    private val tvTeachingGuideAnswer2 by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideAnswer2) }
    private val lottieGuideAnswer2 by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideAnswer2) }
    /**
     * First-question answer guide. It fades in one second into the answer stage, and
     * showFirstSubjectAnswerTips reuses it for the answer text.
     */
    private val tvTeachingGuideAnswer1 by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideAnswer1) }
    private val lottieGuideAnswer1 by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideAnswer1) }
    //在讲解点击抢答时候所显示的引导
    private val tvTeachingGuideClick by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideClick) }
    /**
     * One hand guide shared by the ready button and both grab steps. Its text partner gets prompt
     * 1, 3 or 7 depending on the step.
     */
    private val lottieGuideClick by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideClick) }

    /**
     * Chat list; onReceivedAnswerText appends rows to it.
     */
    @get:JvmName("getMRvChatProperty")
    private val mRvChat by lazy { findViewById<RecyclerView>(R.id.guessChatHolder_tv_recyclerView) }
    private fun getMRvChat() = mRvChat

    //准备阶段期待按钮和文字等
    @get:JvmName("getMIfvPreparingButtonTextProperty")
    private val mIfvPreparingButtonText by lazy { findViewById<ImageFilterView>(R.id.guessSongMemberHolder_preparingButtonText) }
    /**
     * Saturation and the foreground mask switch this image between the active ready look and the
     * greyed cancel look.
     */
    private fun getMIfvPreparingButtonText() = mIfvPreparingButtonText
    @get:JvmName("getMIfvPreparingButtonBgProperty")
    private val mIfvPreparingButtonBg by lazy { findViewById<ImageFilterView>(R.id.guessSongMemberHolder_preparingButtonBg) }
    private fun getMIfvPreparingButtonBg() = mIfvPreparingButtonBg


    //准备阶段所有的麦位的准备好/未准备好状态图标
    private val mIvGuessSongSeat1Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat1Prepared) }
    private val mIvGuessSongSeat2Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat2Prepared) }
    private val mIvGuessSongSeat3Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat3Prepared) }
    private val mIvGuessSongSeat4Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat4Prepared) }
    private val mIvGuessSongSeat5Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat5Prepared) }
    private val mIvGuessSongSeat6Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat6Prepared) }

    //自己的麦位
    private val mItvGuessSongSeat2Nickname by lazy { findViewById<NicknameView>(R.id.mItvGuessSongSeat2Nickname) }
    /**
     * The player's own seat; initUserInfo fills it from the stored portrait and pendant.
     */
    private val mPavGuessSongSeat2Avatar by lazy { findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat2Avatar) }
    /**
     * The other seats' avatars, assigned in initViews with one default drawable each. loadEmote
     * uses their inner avatar views to size the emote effect views.
     */
    private var mPavGuessSongSeat6Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat5Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat4Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat3Avatar: PendantAvatarView? = null


    private var mPavGuessSongSeat1Avatar: PendantAvatarView? = null
    /**
     * Background behind the player's seat. It becomes a gradient after a correct answer and is
     * cleared when gaming starts or the game ends.
     */
    private val mClGuessSongSeat2Bg by lazy { findViewById<View>(R.id.mClGuessSongSeat2Bg) }

    //抢答阶段题目头像和头像外的红蓝色倒计时
    private val mItvGuessSongProgressRedText by lazy { findViewById<BaseTextView>(R.id.mItvGuessSong_progressRedText) }
    private val mItvGuessSongProgressRed by lazy { findViewById<SimpleCircleProgressBar>(R.id.mItvGuessSong_progressRed) }
    @get:JvmName("getMItvGuessSongProgressBlueTextProperty")
    private val mItvGuessSongProgressBlueText by lazy { findViewById<BaseTextView>(R.id.mItvGuessSong_progressBlueText) }
    private fun getMItvGuessSongProgressBlueText() = mItvGuessSongProgressBlueText
    /**
     * countDownAnswerStage2 sets this ring to the remaining milliseconds out of 7000.
     */
    @get:JvmName("getMItvGuessSongProgressBlueProperty")
    private val mItvGuessSongProgressBlue by lazy { findViewById<SimpleCircleProgressBar>(R.id.mItvGuessSong_progressBlue) }
    private fun getMItvGuessSongProgressBlue() = mItvGuessSongProgressBlue
    private val mItvGuessSongRed by lazy { findViewById<View>(R.id.mItvGuessSong_fl_red) }
    private val mItvGuessSongBlue by lazy { findViewById<View>(R.id.mItvGuessSong_fl_blue) }

    /**
     * Container for both scene holders: the start scenes first, then the topic gaming view.
     */
    private val mClGuessSongTopicContainer by lazy { findViewById<ConstraintLayout>(R.id.mClGuessSongTopicContainer) }   //自己最终的状态动画

    //抢答阶段题目头像+抢答成功后屏幕中大的文字提示，如答案正确/错误
    private val mTvGuessSongTopicGamingTextCorrect by lazy { findViewById<BaseTextView>(R.id.mTvGuessSongTopicGamingTextCorrect) }

    private val ivTeachingStyle by lazy { findViewById<ImageView>(R.id.ivTeachingStyle) }
    private val ivExit by lazy { findViewById<ImageView>(R.id.ivExit) }
    /**
     * Kept hidden until the tutorial data request succeeds.
     */
    private val clTeachingContent by lazy { findViewById<ConstraintLayout>(R.id.clTeachingContent) }

    /**
     * These error views appear on a failed request; the retry tap hides them again.
     */
    private val tvDownloadFailed by lazy { findViewById<BaseTextView>(R.id.tvDownloadFailed) }
    private val tvRetry by lazy { findViewById<BaseTextView>(R.id.tvRetry) }
    private val loadingCircleView by lazy { findViewById<LoadingCircleView>(R.id.loadingCircleView) }
    @get:JvmName("getMLottieRibbonProperty")
    private val mLottieRibbon by lazy { findViewById<AutoHeightDefaultAnimationView>(R.id.voiceChatRoomMain_ahav_guessSongRibbonLottie) }
    private fun getMLottieRibbon() = mLottieRibbon
    @get:JvmName("getMLottieLightProperty")
    private val mLottieLight by lazy { findViewById<AutoHeightDefaultAnimationView>(R.id.voiceChatRoomMain_ahav_guessSongLightLottie) }
    private fun getMLottieLight() = mLottieLight
    private val tvTeachingTitle by lazy { findViewById<View>(R.id.tvTeachingTitle) }
    /**
     * Display options for the grab-button GIF in onReceivedStateGrabPlayGif; they are built once
     * per activity.
     */
    private var gifBuildOptions: DisplayImageOptions = LoadImageUtils.getBuilder()
        .setDuplicateLoadUriToDisplay(true)
        .gifDisplayer(SimpleGifDisplayer(1))
        .build()
    /**
     * One slot shared by the ready-button, grab-button and input pulses. Starting any pulse
     * cancels whichever one is running, so at most one pulses at a time. Each cancel method stops
     * the animator currently in the slot but resets only its own view's scale.
     */
    private var mBtnScaleAnimator: AnimatorSet? = null

    /**
     * Current team-banner slide. It is cancelled before a new slide starts, so two slides never
     * drive translationX at once.
     */
    private var mAnswerAnimSet: AnimatorSet? = null
    /**
     * The "+100" animation that is currently running. Its listener compares against this field,
     * and the field is released when the animation ends.
     */
    private var scoreAnimator: AnimatorSet? = null
    /**
     * The pop started by showGrabAnim; the animation nulls this field itself when it ends.
     */
    private var guessSongMemberHolderPlayingButtonObjectAnimator: ObjectAnimator? = null

    /**
     * Draft text kept while the input bar is collapsed by a root-layout tap; it is reset to ""
     * after a send.
     */
    private var inputStr: String? = null

    /**
     * 答题阶段第二阶段（即答案时间-过程中和公布答案阶段）的倒计时值
     */
    private var answerStateTimeRemainSeconds = -1
    /**
     * End time, in epoch milliseconds, of the current 7-second answer countdown. A value of 0
     * means no countdown is running, and countDownAnswerStage2 stops rescheduling when it sees 0.
     * The seconds field above starts at -1, which differs from any positive tick value.
     */
    private var answerStateTimeMilliseconds: Long = 0

    /**
     * 答题过程界面.
     */
    private var mGuessSongTopicGamingHolder: GuessSongTopicGamingHolder? = null
        get() {
            // Built on first read with the topic container, and the invite is hidden. Because the
            // field is a nullable var, setting it to null makes the next read build a fresh
            // holder.
            if (field == null) {
                field = GuessSongTopicGamingHolder(resources, layoutInflater, mClGuessSongTopicContainer, null).apply {
                    setShowInvite(false, null)
                }

            }
            return field
        }


    /**
     * 开局界面。
     */
    private var mGuessSongStartScenesHolder: GuessSongStartScenesHolder? = null
        get() {
            // Created on demand the same way. onReceivedShowGuessSongGamingState removes it and
            // nulls it, so any later read builds a new start-scene holder.
            if (field == null) {
                field = GuessSongStartScenesHolder(layoutInflater, mClGuessSongTopicContainer)
            }
            return field
        }

    /**
     * Read once at construction. Only language codes are compared, so en-GB and en-US both count
     * as English. The category warning uses this flag.
     */
    private val isEn = Locale.getDefault().language == Locale.ENGLISH.language

    /**
     * initUserInfo fills this list only when a portrait exists: three entries, with the portrait
     * between two drawable URIs. Otherwise it stays empty. The list is passed to the answer-result
     * view.
     */
    private val avatarUrls: MutableList<String> = ArrayList()


    // 10dp in pixels
    private val dp10 by lazy { (10 * resources.displayMetrics.density).toInt() }


    /**
     * Chat adapter, created lazily with the activity as its context.
     */
    @get:JvmName("getMAdapterProperty")
    private val mAdapter: NoviceTeachingChatAdapter by lazy {
        NoviceTeachingChatAdapter(this)
    }
    private fun getMAdapter() = mAdapter

    /**
     * Receiver for the numbered Tasks posted in this class; the ids passed to Task(n, uiHandle,
     * ...) match the branches below. Most branches run one tutorial step by calling the presenter.
     */
    private val uiHandle = ITaskHandler { task, msg, args ->
        if(this.isFinishing || this.isDestroyed){
            return@ITaskHandler
        }
        when (msg) {
            0x01 -> {// < 预习答题-准备的指引阶段 >1.第四套引导"点自己头像"，预习答题完成，自动进入下一轮引导播放（根据是否答对决定播放哪一套引导）
                showPrepareGuide()
            }
            0x02 -> {// < 预习答题-抢答前的表情期 >2.是出现倒计时之前的3秒园内的动画展示
                // Posted at 1 s by onReceivedStateChangeCancelGame. It starts the pre-start audio
                // and the staggered seat emotes.
                mPresenter.playBeforeStartAudio()
                showBeforeStartEmote()
            }
            0x03 -> { // < 预习答题-抢答的指引阶段 >9. 引导"点击抢答" 引导"点击答案"
                // Posted at 4 s by onReceivedStateChangeCancelGame, three seconds after the emotes
                // begin.
                mPresenter.onReceivedStateChangeStartGame()
            }
            0x04 -> { // < 预习答题-答题的指引阶段 >11. 引导"点击答案" 引导"点击抢答"，显示答案——》 倒计时-》 答题结束显示点击自己头像的引导。
                // Posted 2 s after each category warning.
                mPresenter.onReceivedPageStateInstructions()
            }
            0x05 -> {//< 预习答题-抢答的表情期 >7. 3,2,1 倒计时
                // Grab countdown; the value is the digit to show. A 3 shows "3" and posts 2 one
                // second later, then 1, then 0. At 0 no digit is drawn, and the presenter starts
                // the real grab stage.
                if(args[0] is Int){
                    if ((args[0] as Int) >= 1) {
                        onSubjectGrabCountdownTimeUpdated(args[0] as Int)
                    } else {
                        mPresenter.onReceivedStateGrabStart() // < 预习答题-真正抢麦的倒计时时间开始>
                    }
                }
            }
            0x07 -> {//8. 预习答题-真正答题-第一阶段：倒计时
                // Answer-countdown tick; args[0] is the countdown end time. Example: after 40 ms
                // of ticks, 6960 ms remain and ceil(6.96) = 7, so nothing changes. The digit
                // changes only when the ceiling drops, as at exactly 6000 ms, which gives 6.
                if (args[0] is Long) {
                    val endTimeMillis = (args[0] as Long)
                    val remainMilliseconds = endTimeMillis - System.currentTimeMillis()
                    val remainSeconds = ceil(remainMilliseconds / 1000.0).toInt()

                    var isRemainSecondsChanged = false
                    if (this.answerStateTimeRemainSeconds != remainSeconds) {
                        this.answerStateTimeRemainSeconds = remainSeconds
                        isRemainSecondsChanged = true
                        // < 预习答题-真正答题-第一阶段：“倒计时” 倒计时过程>
                        if (remainSeconds == 0) {
                            // remainSeconds is 0 only when remainMilliseconds lies in (-1000, 0].
                            // So the tips and the time-out fire once, on the tick that crosses
                            // zero. A later tick computes 0 again, matches the stored value, and
                            // skips this block.
                            mPresenter.onReceivedShowAnswerTips() // < 预习答题-答案阶段显示答案>
                            mPresenter.onReceivedAnswerTimeOut() // < 预习答题-真正答题-第一阶段：自动播放揭晓音效>
                        }
                    }
                    // Runs on every tick, changed or not, so the ring keeps moving and the next
                    // tick gets scheduled.
                    countDownAnswerStage2(remainMilliseconds, remainSeconds, isRemainSecondsChanged)
                }
            }
            0x10 -> {//10. 预习答题-真正答题-第二阶段：“答案揭晓”
                // Posted 2 s after a correct answer.
                mPresenter.onReceivedPlayAnswerMedia() // < 预习答题-真正答题-第二阶段：“答案揭晓” 自动播放答案音频>
            }
            0x08 -> { // < 预习答题-答题的表情期 >
                // Posted 10 s after the first question is answered correctly; the second question
                // starts here.
                mPresenter.onReceivedSecondSubjectStart() // < 预习答题- 准备阶段引导播放倒计时结束后，显示答题倒计时 答案在4个麦位显示 >
            }
            0x09 -> { //< 预习答题-答题的指引阶段 > 2. 第二套引导"点自己头像"，预习答题完成，自动进入下一轮引导播放（根据是否答对决定播放哪一套引导）
                // Posted 2 s after the second question starts.
                mPresenter.onReceivedSecondSubjectGuide() // < 预习答题- 显示第二套引导
            }
            0x11 -> { // < 停止答案音频>
                // Posted 10 s after the second correct answer.
                mPresenter.onReceivedGameOver() // < 预习答题-第一局答完，当前房间状态为结束>
            }
            0x12 -> { // < 开启结算页 >
                // Posted 1.5 s after onReceivedGameOver.
                mPresenter.onReceivedOpenResultPage()
            }
            0x13->{// < 开始抢答动画 >
                // Posted 500 ms after the player lifts a finger off the grab button.
                mPresenter.onReceivedGrabSuccess()
            }
        }
    }

    /**
     * One listener serves every clickable view in this class and dispatches on view id. Each
     * branch acts only on the view it was attached to.
     */
    private var onClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let { view ->
                when (view.id) {
                    R.id.mInputView -> {//展开输入框
                        mInputView?.visibility = View.GONE
                        // The root layout carries this listener only while the bar is open, so a
                        // tap outside the bar closes it. The close branch detaches the listener
                        // again.
                        rootLayout?.setOnClickListener(onClickListener)
                        mLlInputContent?.visibility = View.VISIBLE
                        // Restores a draft saved by an earlier close.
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
                            // The draft is saved before the field is cleared, so reopening the bar
                            // brings the text back.
                            inputStr = it.text?.toString()
                            it.clearFocus()
                            it.setText("")
                        }
                        SoftKeyboardUtils.closeSoftKeyBoard(view.context, mEtInput)
                    }
                    R.id.voiceChatRoomInputBar_tv_send -> {//发送消息
                        mEtInput?.let { et ->
                            et.text?.toString()?.let {
                                // Empty text sends nothing and leaves the bar open. The presenter
                                // receives the text with one trailing space, so "hi" becomes "hi
                                // ".
                                if (it.isNotEmpty()) {
                                    mInputView?.visibility = View.VISIBLE
                                    mPresenter.onSendTextMessage("${it} ")
                                    et.setText("")
                                    rootLayout?.setOnClickListener(null)
                                    // Resetting the draft means the next opening starts empty.
                                    inputStr = ""
                                    mLlInputContent?.visibility = View.INVISIBLE
                                    et.clearFocus()
                                    SoftKeyboardUtils.closeSoftKeyBoard(view.context, mEtInput)
                                }
                            }
                        }
                    }
                    R.id.guessSongMemberHolder_preparingButtonBg -> {//点击准备
                        // This branch is reachable only after showPrepareGuide attaches the
                        // listener; onReceivedStateChangeCancelGame removes it again.
                        mPresenter.onPrepareComplete()
                    }
                    R.id.ivExit -> {//退出引导
                        mPresenter.onExitTeaching()
                    }
                    R.id.tvRetry -> {//点击重试
                        // Swaps the error views back to the spinner before repeating the request.
                        loadingCircleView?.visibility = View.VISIBLE
                        tvDownloadFailed?.visibility = View.GONE
                        tvRetry?.visibility = View.GONE
                        mPresenter?.requestGuessSongNoviceTeaching()
                    }
                }
            }
        }
    }



    /**
     * Builds the screen: content view, status-bar padding, default seat pictures, click listeners,
     * score font, user info, chat list and input counter. The lazy findViewById properties need
     * the content view, so setContentView must stay ahead of their first use.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.activity_guess_song_novice_teaching)
        // The top padding equals the status-bar height because the bar is translucent. The sides
        // get 10 dp each, which is 30 px at density 3.
        rootLayout.setPadding(dp10, StatusBarUtil.getStatusBarHeight(this), dp10, 0)
        findViewById<View>(R.id.voiceChatRoomInputBar_tv_send).setOnClickListener(onClickListener)
        mPavGuessSongSeat1Avatar = findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat1Avatar).apply {
            setAvatarViewDefault(R.drawable.chatroom_icn_teaching_left1)
        }
        mPavGuessSongSeat3Avatar = findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat3Avatar).apply {
            setAvatarViewDefault(R.drawable.chatroom_icn_teaching_left3)
        }
        mPavGuessSongSeat4Avatar = findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat4Avatar).apply {
            setAvatarViewDefault(R.drawable.chatroom_icn_teaching_right1)
        }
        mPavGuessSongSeat5Avatar = findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat5Avatar).apply {
            setAvatarViewDefault(R.drawable.chatroom_icn_teaching_right2)
        }
        mPavGuessSongSeat6Avatar = findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat6Avatar).apply {
            setAvatarViewDefault(R.drawable.chatroom_icn_teaching_right3)
        }

        mInputView?.setOnClickListener(onClickListener)
        tvRetry?.setOnClickListener(onClickListener)
        ivExit?.setOnClickListener(onClickListener)
        // The score bar's text uses a bold font loaded from the app's assets.
        mPkGuessSongTopicScoreProgress?.setTextStyle(true, Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf"))

        initUserInfo()
        initRecyclerview()
        // Shows 0/50 before any typing.
        processTextChanged(null)
        // All three callbacks refresh the counter. beforeTextChanged still sees the old text, so
        // the value left on screen comes from the two later callbacks.
        mEtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                processTextChanged(s)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                processTextChanged(s)
            }

            override fun afterTextChanged(s: Editable?) {
                processTextChanged(s)
            }
        })
    }

    /**
     * Back closes an open input bar; otherwise it asks the presenter to exit. Unlike the
     * root-layout tap, this path neither saves a draft nor clears the field. The bar is hidden 100
     * ms later rather than at once, and the back key is always consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (mLlInputContent?.visibility == View.VISIBLE) {
                    mInputView?.visibility = View.VISIBLE
                    rootLayout?.setOnClickListener(null)
                    mLlInputContent?.postDelayed({
                        mLlInputContent?.visibility = View.INVISIBLE
                    }, 100)
                } else {
                    mPresenter.onExitTeaching()
                }
                true
            }
            else -> {
                // Every other key keeps the default handling.
                super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * Writes "length/50" with the input_statistics_text format, or with a literal two-argument
     * format if resources are missing. Null text counts as 0. Locale.ENGLISH keeps Western digits
     * in the count. This method only displays 50 as the limit.
     */
    private fun processTextChanged(text: CharSequence?) {
        mTvInputCount?.let {
            it.text = String.format(
                Locale.ENGLISH,
                resources?.getString(R.string.input_statistics_text) ?: "%1\$d/%2\$d",
                text?.length ?: 0,
                50
            )
        }
    }

    /**
     * Fills the player's seat from BaseUserConfig: the pendant only if one is set, the portrait
     * only if one exists, and the nickname always.
     */
    private fun initUserInfo() {
        val userEntity = BaseUserConfig.ins().newUserEntity()
        val pendantUrl = BaseUserConfig.ins().userDressPendantUri
        if (pendantUrl != null) {
            mPavGuessSongSeat2Avatar?.displayPendant(pendantUrl)
        }

        BaseUserConfig.ins().userPortrait?.let {
            mPavGuessSongSeat2Avatar?.displayAvatar(it)
            avatarUrls.add("drawable://2131231413")
            avatarUrls.add(it)
            avatarUrls.add("drawable://2131231414")
        }

        mItvGuessSongSeat2Nickname.setNickname(userEntity)
    }

    /**
     * Vertical, non-reversed list backed by mAdapter.
     */
    private fun initRecyclerview() {
        mRvChat?.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }
    }

    override fun providePresenter(): GuessSongNoviceTeachingPresenter = GuessSongNoviceTeachingPresenter()

    override fun provideModel(): GuessSongNoviceTeachingModel = GuessSongNoviceTeachingModel()


    /**
     * Reveals the tutorial content. A beginner gets a 13 dp seedling icon next to the nickname;
     * otherwise the extra icon is cleared. Null information counts as not a beginner.
     */
    override fun onRequestGuessSongNoviceTeachingSuccess(information: SongquizUserInformationEntity?) {
        loadingCircleView?.visibility = View.GONE
        clTeachingContent?.visibility = View.VISIBLE
        mItvGuessSongSeat2Nickname?.run {
            if (information?.isSongquizBeginner() == true) {
                // The drawable needs explicit bounds to be drawn at a size, so 13 dp is converted
                // to pixels for them.
                val size = DipPxConversion.dip2px(13F)
                setExtraIcon(ContextCompat.getDrawable(context, R.drawable.public_icn_tiro_seedling)?.apply {
                    setBounds(0, 0, size, size)
                })
            }else {
                setExtraIcon(null)
            }
        }
    }

    /**
     * Hides the spinner and shows the error text with a retry button. errno and errMsg are not
     * displayed.
     */
    override fun onRequestGuessSongNoviceTeachingFailed(errno: Int, errMsg: String?) {
        loadingCircleView?.visibility = View.GONE
        tvDownloadFailed?.visibility = View.VISIBLE
        tvRetry?.visibility = View.VISIBLE
    }


    /**
     * Forwards to loadEmote, which displays only for seats 1, 3, 4, 5 and 6.
     */
    override fun onReceivedShowEmote(seatNo: Int, emote: VoiceRoomChatEmoteMessage) {
        loadEmote(seatNo, emote)
    }

    /**
     * Shows the ready guide one second later through Task 1.
     */
    override fun onReceiveTeachingPreparing() {
        Task(1, uiHandle).postToUI(1000)
    }

    /**
     * Resets the ready button to full colour with no mask, fades in the click guide with prompt 1,
     * and plays the guide audio and the hand. It then starts the button pulse. The button's click
     * listener is attached only here.
     */
    private fun showPrepareGuide() {
        mIfvPreparingButtonBg?.run {
            visibility = View.VISIBLE
            saturation = 1f
            foreground = null
        }
        mIfvPreparingButtonText?.run {
            visibility = View.VISIBLE
            saturation = 1f
            alpha = 1f
            foreground = null
            setImageResource(R.drawable.songquiz_btn_get_ready)
        }
        //出现手势动画
        startGuideAlphaAnim(lottieGuideClick)
        startGuideAlphaAnim(tvTeachingGuideClick)
        mIfvPreparingButtonBg?.setOnClickListener(onClickListener)
        tvTeachingGuideClick?.setText(mPresenter.providePromptText(1))
        mPresenter.playPrepareGuideAudio()
        lottieGuideClick?.playAnimation()
        startPrepareAnimator()
    }

    /**
     * Shows the text in the bubble for seat 1, 3, 5 or 6 and hides it 2.8 s later; other seat
     * numbers are ignored. Each call posts its own hide, so a second hint on the same seat within
     * 2.8 s disappears when the first call's timer runs out.
     */
    override fun showHint(text: String, seatNo: Int) {
        when (seatNo) {
            1 -> {
                mClAvatar1Prompt?.visibility = View.VISIBLE
                mTvAvatar1Prompt?.text = text
                mClAvatar1Prompt?.postDelayed({
                    mClAvatar1Prompt?.visibility = View.INVISIBLE
                }, 2800L)
            }
            3 -> {
                mClAvatar3Prompt?.visibility = View.VISIBLE
                mTvAvatar3Prompt?.text = text
                mClAvatar3Prompt?.postDelayed({
                    mClAvatar3Prompt?.visibility = View.INVISIBLE
                }, 2800L)
            }
            5 -> {
                mClAvatar5Prompt?.visibility = View.VISIBLE
                mTvAvatar5Prompt?.text = text
                mClAvatar5Prompt?.postDelayed({
                    mClAvatar5Prompt?.visibility = View.INVISIBLE
                }, 2800L)
            }
            6 -> {
                mClAvatar6Prompt?.visibility = View.VISIBLE
                mTvAvatar6Prompt?.text = text
                mClAvatar6Prompt?.postDelayed({
                    mClAvatar6Prompt?.visibility = View.INVISIBLE
                }, 2800L)
            }
        }
    }

    /**
     * Hides seat 1's bubble at once with GONE, whereas showHint's timer uses INVISIBLE.
     */
    override fun dismissBeforeStartHint() {
        mClAvatar1Prompt?.visibility = View.GONE
    }

    /**
     * Fades out every guide pair and stops their Lottie hands. runOnUiThread lets this be called
     * from any thread.
     */
    override fun onReceivedStopAllPrompt() {
        runOnUiThread {
            //停止所有教学动画
            cancelGuideAlphaAnim(tvTeachingGuideClick)
            cancelGuideAlphaAnim(lottieGuideClick)
            lottieGuideClick.cancelAnimation()
            cancelGuideAlphaAnim(tvTeachingCorrectAnswer)
            cancelGuideAlphaAnim(lottieCorrectAnswer)
            lottieCorrectAnswer.cancelAnimation()
            cancelGuideAlphaAnim(lottieGuideInput)
            cancelGuideAlphaAnim(tvTeachingGuideInput)
            lottieGuideInput?.cancelAnimation()
            cancelGuideAlphaAnim(lottieGuideAnswer1)
            cancelGuideAlphaAnim(tvTeachingGuideAnswer1)
            lottieGuideAnswer1?.cancelAnimation()
            cancelGuideAlphaAnim(lottieGuideAnswer2)
            cancelGuideAlphaAnim(tvTeachingGuideAnswer2)
            lottieGuideAnswer2?.cancelAnimation()
        }
    }

    /**
     * Marks the player as ready. It stops prompt audio and the ready pulse, shows seat 2 as
     * prepared, and fades out the click guide. The button becomes a greyed, masked cancel button
     * with no click listener and the tag "cancel". From here, Task 2 at 1 s starts the seat emotes
     * and Task 3 at 4 s starts the game.
     */
    override fun onReceivedStateChangeCancelGame() {
        mPresenter.stopAllPrompt()
        cancelPrepareAnimator()
        mIvGuessSongSeat2Prepared?.visibility = View.VISIBLE
        cancelGuideAlphaAnim(lottieGuideClick)
        cancelGuideAlphaAnim(tvTeachingGuideClick)
        lottieGuideClick?.cancelAnimation()

        mIfvPreparingButtonBg?.run {
            saturation = 1f
            setOnClickListener(null)
            visibility = View.VISIBLE
        }
        mIfvPreparingButtonText?.run {
            // Saturation 0 greys the cancel image; the mask drawable is then drawn on top.
            saturation = 0f
            alpha = 1f
            setImageResource(R.drawable.songquiz_btn_cancel)
            foreground = ContextCompat.getDrawable(
                context,
                R.drawable.songquiz_btn_mask_bg
            )
            tag = "cancel"
        }
        Task(2, uiHandle).postToUI(1000)
        Task(3, uiHandle).postToUI(4000)
    }

    /**
     * Presenter emotes 1, 2 and 3 land on seats 1, 3 and 4 at 0, 500 and 1000 ms. A null emote
     * skips its seat.
     */
    private fun showBeforeStartEmote() {
        mPresenter.provideEmote(1)?.let { onReceivedShowEmote(1, it) }
        mPavGuessSongSeat3Avatar?.postDelayed({ mPresenter.provideEmote(2)?.let { onReceivedShowEmote(3, it) } }, 500)
        mPavGuessSongSeat4Avatar?.postDelayed({ mPresenter.provideEmote(3)?.let { onReceivedShowEmote(4, it) } }, 1000)
    }

    /**
     * 显示开场动画
     */
    override fun onReceivedStateChangeStartGame() {
        // Clears every ready-stage view (seat 1's bubble, all prepared icons, the ready button and
        // ivTeachingStyle), then shows the topic container with the start scenes.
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
        mGuessSongStartScenesHolder?.addToContainer(mClGuessSongTopicContainer)
        val blueTeamString = resources.getString(R.string.guess_song_novice_teaching_style)
        // Both team labels get the same tutorial style string, drawn in white.
        mGuessSongStartScenesHolder?.onReceivedSetRedAndBlueStyle(blueTeamString, blueTeamString, ResourcesCompat.getColor(resources, R.color.white, null))
        // Plays the transition video bundled in the app's assets.
        mGuessSongStartScenesHolder?.onReceivedShowStartScenes(resources.assets, "v/guess_song_transition.mp4")
    }

    /**
     * After delay ms it reveals the score frame and notifies the presenter. The bar's width
     * animation starts after the same delay.
     */
    override fun onReceivedOpenPkProgressAnimation(delay: Long) {
        val rootLayout: FrameLayout? = mFlGuessSongTopicScoreProgress
        rootLayout?.postDelayed({
            rootLayout.visibility = View.VISIBLE

            // 通知小游戏开始游戏了
            mPresenter.onReceivedShowGuessSongGamingState()
        }, delay)
        val pk = mPkGuessSongTopicScoreProgress
        val layoutParams = pk?.layoutParams as FrameLayout.LayoutParams
        val measuredWidth = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(40f)

        // The 1-to-1 range yields no useful value; only animatedFraction, which runs 0 to 1 over
        // 333 ms, is read. Width = fraction × (screen width − 40 dp). For example, 1080 px at
        // density 3 gives 960 px at the end and 480 px halfway.
        val animator = ValueAnimator.ofFloat(1f, 1f)
        animator.duration = 333
        animator.startDelay = delay
        animator.addUpdateListener { animation ->
            layoutParams.width = (measuredWidth * animation.animatedFraction).toInt()
            mPkGuessSongTopicScoreProgress?.requestLayout()
        }
        animator.start()
        mPkGuessSongTopicScoreProgress?.openingAnimation()
    }

    /**
     * Sets the blue frame on the left and the red frame on the right, and hides the player's
     * right-answer icon and seat background. It then stops any leftover light and ribbon, swaps
     * the start-scenes holder for the topic gaming holder, and shows the category warning.
     */
    override fun onReceivedShowGuessSongGamingState(categoryReason: String) {
        mGuessSongMemberHolderLeft?.setBackgroundResource(R.drawable.songquiz_bg_blue_frame)
        mGuessSongMemberHolderRight?.setBackgroundResource(R.drawable.songquiz_bg_red_frame)
        mItvGuessSongSeat2Right?.visibility = View.GONE
        mClGuessSongSeat2Bg?.background = null

        onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie()

        mGuessSongStartScenesHolder?.removeFromContainer()
        mGuessSongStartScenesHolder?.reset()
        // Nulling the field lets the getter build a fresh holder if start scenes are requested
        // again.
        mGuessSongStartScenesHolder = null
        mGuessSongTopicGamingHolder?.addToContainer(mClGuessSongTopicContainer)

        onReceivedCategoryWarning(categoryReason)
    }

    /**
     * Hides any previous answer result and shows the category warning in the language chosen by
     * isEn. It plays effect 1 and the spoken tip, then Task 4 moves on after 2 s.
     */
    override fun onReceivedCategoryWarning(categoryReason: String) {
        mGuessSongTopicGamingHolder?.onReceivedAnswerResultHide()
        mGuessSongTopicGamingHolder?.onReceivedCategoryWarning(categoryReason, isEn)
        mPresenter.playEffect(1)
        mPresenter.playCurrentSubjectTip()
        Task(MESSAGE_CATEGORY_WARNING, uiHandle).postToUI(2000)
    }

    /**
     * First question: progress shows 1 of 2, and this method posts no follow-up task.
     */
    override fun onReceivedFirstSubjectStart(categoryReason: String) {
        mGuessSongTopicGamingHolder?.onReceivedShowTopicsProgress(1, 2)
        mGuessSongTopicGamingHolder?.onReceivedPageStateInstructions(categoryReason)
        mGuessSongTopicGamingHolder?.onReceivedShowSongName()
    }

    /**
     * Second question: progress shows 2 of 2, plus emoji images loaded from the given files. The
     * guide Task 9 follows 2 s later.
     */
    override fun onReceivedSecondSubjectStart(categoryReason: String, files: Array<File>) {
        mGuessSongTopicGamingHolder?.onReceivedShowTopicsProgress(2, 2)
        mGuessSongTopicGamingHolder?.onReceivedPageStateInstructions(categoryReason)
        mGuessSongTopicGamingHolder?.onReceivedShowEmojiFormFile(files)
        mGuessSongTopicGamingHolder?.onReceivedShowSongName()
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
        // The next digit is posted before the animation starts, so the one-second cadence holds
        // whatever the animation does. During the countdown the button shows only a digit, is not
        // clickable and has no touch listener.
        iv?.apply {
            Task(MESSAGE_GRAB_COUNTDOWN, uiHandle, time - 1).postToUI(1000)
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                    this,
                    PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f))
            animator.duration = 250
            animator.start()
            // Clears the grab background so only the digit shows.
            setBackgroundResource(0)
            // A time of 3 or more shows "3", 2 shows "2", and anything lower shows "1". A call
            // with 5, for example, still shows "3".
            when {
                time >= 3 -> setImageResource(R.drawable.songquiz_countdown_3)
                time >= 2 -> setImageResource(R.drawable.songquiz_countdown_2)
                else -> setImageResource(R.drawable.songquiz_countdown_1)
            }
            visibility = View.VISIBLE
            isClickable = false
            setOnTouchListener(null)
        }
    }

    /**
     * 隐藏答题引导，显示抢题按钮和点击引导
     */
    override fun onReceiveFirstSubjectQuestionsStage2() {
        // Turns the play button into the live grab button. The touch listener enables grabbing,
        // and the pop and pulse draw attention to it. The click guide shows prompt 3, and the
        // answer-length tip appears one second later. Seat 6's grab icon becomes INVISIBLE.
        cancelGuideAlphaAnim(lottieGuideAnswer2)
        cancelGuideAlphaAnim(tvTeachingGuideAnswer2)
        lottieGuideAnswer2?.cancelAnimation()
        mItvGuessSongRed?.visibility = View.GONE
        mItvGuessSongSeat6Grab?.visibility = View.INVISIBLE
        mIvPlayButton?.apply {
            postDelayed({
                mGuessSongTopicGamingHolder?.onReceivedShowTopicTip(mPresenter.provideCurrentAnswerLen())
            }, 1000)
            // Clearing the image leaves only the grab background; showGrabAnim also clears the
            // image when its pop ends.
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
        tvTeachingGuideClick?.setText(mPresenter.providePromptText(3))
        mPresenter.playEffect(8)
    }



    /**
     * The player won the first grab. Prompt audio and the grab guide stop, the button and its
     * label hide, and the player's grab icon slides in. After 1 s the blue frame highlights, and
     * the 7-second answer countdown starts with answer guide prompt 4 and effect 9.
     */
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

        mGuessSongMemberHolderLeft?.postDelayed({
            mGuessSongMemberHolderLeft?.setBackgroundResource(R.drawable.songquiz_bg_blue_frame_highlight)
        }, 1000)


        mItvGuessSongRed?.visibility = View.GONE
        mItvGuessSongSeat2Grab?.visibility = View.VISIBLE
        showGrabViewAnim(mItvGuessSongSeat2Grab, true)

        mItvGuessSongBlue?.postDelayed({
            mItvGuessSongBlue?.visibility = View.VISIBLE
            // The end time and the seconds field must be set before the call, because
            // countDownAnswerStage2 returns at once while the end time is 0. The first call shows
            // "7" with a full ring and schedules the next tick 40 ms later.
            answerStateTimeMilliseconds = System.currentTimeMillis() + 7000
            answerStateTimeRemainSeconds = 7
            countDownAnswerStage2(7000, 7,true)

            //作答按钮提示
            startGuideAlphaAnim(lottieGuideAnswer1)
            startGuideAlphaAnim(tvTeachingGuideAnswer1)
            lottieGuideAnswer1?.playAnimation()
            tvTeachingGuideAnswer1?.setText(mPresenter.providePromptText(4))

            mPresenter.playEffect(9)
        }, 1000)

    }


    /**
     * 显示答案
     */
    override fun showFirstSubjectAnswerTips() {
        //作答按钮提示
        startGuideAlphaAnim(tvTeachingGuideAnswer1)
        // Reuses the first-question answer guide: prompt 5 is formatted with the current answer as
        // HTML, then the presenter plays the tip audio.
        lottieGuideAnswer1?.playAnimation()
        tvTeachingGuideAnswer1?.text = CommonUtils.fromHtml(this, mPresenter.providePromptText(5), mPresenter.provideCurrentAnswerStr()) as CharSequence?
        mPresenter.onReceivedPlayAnswerTipsAudio()
    }






    /**
     * 开始抢题
     */
    override fun onReceivedSecondSubjectGrabStart() {
        // The grab button appears at once but locked: not clickable and with no touch listener.
        // Both posts below fire 1 s later; the second one unlocks the button, starts the pulse,
        // and shows prompt 7 with effect 12.
        mIvPlayButton?.apply {
            visibility = View.VISIBLE
            setImageResource(0)
            showGrabAnim(this)
            isClickable = false
            setOnTouchListener(null)
            setBackgroundResource(R.drawable.songquiz_btn_rob_220)
            postDelayed({
                mGuessSongTopicGamingHolder?.onReceivedShowTopicTip(mPresenter.provideCurrentAnswerLen())
            }, 1000)

            // This runnable is posted through lottieGuideClick. Inside it, isClickable and
            // initGrabBtnTouch act on mIvPlayButton, the apply receiver.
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
                tvTeachingGuideClick?.setText(mPresenter.providePromptText(7))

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
        // Same steps as onReceivedAnswerStage2, but this time the answer is typed. The input entry
        // is shown, the input guide with prompt 8 fades in at once rather than after the countdown
        // starts, effect 13 plays, and the entry starts pulsing. The countdown still starts 1 s
        // later.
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
        tvTeachingGuideInput?.setText(mPresenter.providePromptText(8))

        mPresenter.playEffect(13)

        // This takes the shared pulse slot, so any grab pulse still running stops here.
        startInputAnimator()
    }


    /**
     * 显示答案
     */
    override fun showSecondSubjectAnswerTips() {
        //输入框提示
        startGuideAlphaAnim(tvTeachingGuideInput)
        // Second-question answer tip: prompt 9 is formatted with the current answer into the input
        // guide text.
        lottieGuideInput?.playAnimation()
        tvTeachingGuideInput?.text = CommonUtils.fromHtml(this, mPresenter.providePromptText(9), mPresenter.provideCurrentAnswerStr()) as CharSequence?

        mPresenter.onReceivedPlayAnswerTipsAudio()
    }



    /**
     * 隐藏倒计时
     */
    override fun hideCountdown() {
        // Only hides the two rings; the tick chain runs on until its end time passes.
        mItvGuessSongBlue?.visibility = View.GONE
        mItvGuessSongRed?.visibility = View.GONE
    }


    /**
     * 收到正确答案
     */
    override fun onReceiveCorrectAnswer(subjectIndex:Int) {
        // Runs on the UI thread. Both question indexes queue the answer media at 2 s. Index 1
        // queues the second question at 10 s and plays the first set of seat reactions; any other
        // index shows the correct text and queues game over at 10 s.
        runOnUiThread {
            hideCountdown()
            playScoreAnim()
            // 200 ms after the score pop starts, this stops the input pulse and updates the score
            // bar. It also swaps the grab icon for the right-answer icon, tints the seat, and
            // fades out both answer guides.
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

            // Id 16 is the 0x10 branch, which plays the answer media.
            Task(16, uiHandle).postToUI(2000)

            if (subjectIndex == 1) {
                // Id 8 reaches the 0x08 branch, which starts the second question.
                Task(8, uiHandle).postToUI(10000)
                showFirstCorrectAnswerMutual()
            } else {
                mTvGuessSongTopicGamingTextCorrect.visibility = View.VISIBLE
                // Id 17 reaches the 0x11 branch, which reports game over to the presenter.
                Task(17, uiHandle).postToUI(10000)
                showSecondCorrectAnswerMutual()
            }

        }
    }

    /**
     * 游戏结束
     */
    override fun onReceivedGameOver() {
        // Clears the round's visuals, tells the topic holder the round ended, and stops the light
        // and ribbon. Id 18 opens the result page 1.5 s later through branch 0x12.
        mTvGuessSongTopicGamingTextCorrect.visibility = View.GONE
        mItvGuessSongSeat2Right?.visibility = View.GONE
        mClGuessSongSeat2Bg?.background = null
        mGuessSongTopicGamingHolder?.onReceivedEndOfRound()
        Task(18, uiHandle).postToUI(1500)
        onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie()
    }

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
        // Here providePromptText's result is used as a string resource id and formatted with the
        // answer string; elsewhere the same kind of id goes to setText or fromHtml.
        getTvTeachingCorrectAnswer()?.text = resources.getString(mPresenter.providePromptText(6),
            mPresenter.provideCurrentAnswerStr())
        mPresenter.playEffect(11)
        getLottieCorrectAnswer()?.postDelayed({
            cancelGuideAlphaAnim(getLottieCorrectAnswer())
            cancelGuideAlphaAnim(getTvTeachingCorrectAnswer())
            getLottieCorrectAnswer()?.cancelAnimation()
        }, 3000)
        // These Tasks are built with their own body and no uiHandle, and their negative ids match
        // no uiHandle branch.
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
        // Draws one answer-countdown tick and schedules the next. The digit changes only when the
        // caller reports a change of seconds, while the ring moves on every tick. Ticks are at
        // most 40 ms apart, and with 25 ms left the next one comes in 25 ms.
        if (isFinishing || isDestroyed) {
            // activity被销毁时屏蔽任务
            return
        }
        // The end time is 0 before any countdown starts and after one finishes, so a late tick
        // stops the chain here.
        if (answerStateTimeMilliseconds <= 0) {
            // 答题阶段状态已结束
            return
        }
        if (isRemainSecondsChanged) {
            getMItvGuessSongProgressBlueText()?.text = remainSeconds.toString()
        }
        getMItvGuessSongProgressBlue()?.setMaxAndProgress(7000, remainMilliseconds)

        // The Task always carries the end time, not the remaining time. Every tick therefore
        // recomputes from the clock, and delays in message delivery do not add up.
        Task(7, uiHandle, answerStateTimeMilliseconds).postToUI(remainMilliseconds.coerceAtMost(40))
        // The tick that reaches zero clears the state, so the tick already posted above returns at
        // the end-time check.
        if (remainMilliseconds <= 0) {
            // 倒计时时间结束
            answerStateTimeMilliseconds = 0L
            answerStateTimeRemainSeconds = 0
        }
    }

    /**
     * Appends one chat row and scrolls to the last row after 300 ms.
     */
    override fun onReceivedAnswerText(
        information: SongquizUserInformationEntity?,
        inputText: String,
        answer: List<String>,
        isCorrect: Boolean,
        isExactMatch: Boolean
    ) {
        getMAdapter().addData(information, inputText, answer, isCorrect, isExactMatch)
        getMRvChat()?.apply {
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
        // Requests two local Lottie animations by fixed ids. The light and ribbon views become
        // visible only inside these callbacks, once each build finishes.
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
        // Runs when gaming begins and at game over. Clearing before hiding stops any animation
        // left over from the last correct answer.
        if (getMLottieLight() != null) {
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
        // Pulses both ready-button layers from 1.0 to 0.9 and back, repeating forever. The set's
        // 1500 ms duration overrides each child's duration, and the interpolation is linear.
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = AnimatorSet()
        val scaleBgX = ObjectAnimator.ofFloat(getMIfvPreparingButtonBg(), "scaleX", 1.0f, 0.9f, 1.0f)
        val scaleBgY = ObjectAnimator.ofFloat(getMIfvPreparingButtonBg(), "scaleY", 1.0f, 0.9f, 1.0f)
        val scaleTextX = ObjectAnimator.ofFloat(getMIfvPreparingButtonText(), "scaleX", 1.0f, 0.9f, 1.0f)
        val scaleTextY = ObjectAnimator.ofFloat(getMIfvPreparingButtonText(), "scaleY", 1.0f, 0.9f, 1.0f)
        scaleBgX.repeatCount = ObjectAnimator.INFINITE
        scaleBgX.repeatMode = ObjectAnimator.REVERSE
        scaleBgY.repeatCount = ObjectAnimator.INFINITE
        scaleBgY.repeatMode = ObjectAnimator.REVERSE
        scaleTextX.repeatCount = ObjectAnimator.INFINITE
        scaleTextX.repeatMode = ObjectAnimator.REVERSE
        scaleTextY.repeatCount = ObjectAnimator.INFINITE
        scaleTextY.repeatMode = ObjectAnimator.REVERSE
        mBtnScaleAnimator!!.play(scaleBgX).with(scaleBgY).with(scaleTextX).with(scaleTextY)
        mBtnScaleAnimator!!.interpolator = LinearInterpolator()
        mBtnScaleAnimator!!.duration = 1500
        mBtnScaleAnimator!!.start()
    }

    /**
     * 启动抢唱颤动动画
     */
    private fun startGrabAnimator() {
        // Grab-button pulse: it grows to 1.1 and back over 2000 ms, forever, and takes the shared
        // slot.
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = AnimatorSet()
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
        // Input-entry pulse: it shrinks to 0.9 and back over 1500 ms, forever, and takes the
        // shared slot.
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

    /**
     * Fades a guide view in from 0 to 1 over 500 ms; the second alpha call replaces the first, so
     * 1 is the target. A view reuses one ViewPropertyAnimator, so setListener(null) is needed.
     * Without it, a hide-on-end listener left by cancelGuideAlphaAnim would make the view GONE
     * when the fade-in ends.
     */
    private fun startGuideAlphaAnim(view: View) {
        view.visibility = View.VISIBLE
        view.alpha = 0.0f
        view.animate().alpha(0.0f).alpha(1.0f).setDuration(500).setListener(null).start()
    }

    /**
     * Fades a visible guide view out over 500 ms from its current alpha and makes it GONE at the
     * end. A view that isn't VISIBLE is left alone, so repeated calls on hidden guides do nothing.
     */
    private fun cancelGuideAlphaAnim(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.animate().cancel()
            // 淡出结束后隐藏
            view.animate().alpha(1.0f).alpha(0.0f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            }).start()
        }
    }

    /**
     * Stops whatever pulse holds the shared slot and resets the ready button's scale to 1.
     */
    private fun cancelPrepareAnimator() {
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = null
        getMIfvPreparingButtonBg()?.scaleX = 1.0f
        getMIfvPreparingButtonBg()?.scaleY = 1.0f
        getMIfvPreparingButtonText()?.scaleX = 1.0f
        getMIfvPreparingButtonText()?.scaleY = 1.0f
    }

    /**
     * Stops the slot's pulse and resets only the grab button's scale; the touch-down handler calls
     * it before shrinking the button.
     */
    private fun cancelGrabAnimator() {
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = null
        getMIvPlayButton()?.scaleX = 1.0f
        getMIvPlayButton()?.scaleY = 1.0f
    }

    /**
     * Stops the slot's pulse and resets only the input entry's scale; it runs 200 ms into a
     * correct answer.
     */
    private fun cancelInputAnimator() {
        mBtnScaleAnimator?.cancel()
        mBtnScaleAnimator = null
        getMInputView()?.scaleX = 1.0f
        getMInputView()?.scaleY = 1.0f
    }

    /**
     * A 150 ms pop: the view fades in and scales 0.5 → 1.2 → 1. On end, only the animator still
     * held in the field clears the image and releases the field, so an older pop that ends late
     * cannot undo a newer one.
     */
    private fun showGrabAnim(barEffect: View) {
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
                guessSongMemberHolderPlayingButtonObjectAnimator?.let { va ->
                    if (animation == va) {
                        val dynamicDrawable = barEffect as? ImageView
                        dynamicDrawable?.setImageResource(0)
                        guessSongMemberHolderPlayingButtonObjectAnimator = null
                    }
                }
            }
        })
        guessSongMemberHolderPlayingButtonObjectAnimator?.duration = 150L
        guessSongMemberHolderPlayingButtonObjectAnimator?.start()
    }


    /**
     * Starts the grab pulse, which takes the shared slot. The waiting label blinks its alpha 0 → 1
     * → 0 every 2 s forever and rocks 0–10° about its centre every second. The alpha animator is
     * not stored in a field; clearAnimation elsewhere removes only the rotation.
     */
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
        alphaAnimator.repeatMode = ValueAnimator.RESTART
        alphaAnimator.repeatCount = ValueAnimator.INFINITE
        alphaAnimator.duration = 2000L
        alphaAnimator.start()
        mGuessSongMemberHolderRob?.let {
            it.clearAnimation()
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


    /**
     * Installs a fresh touch listener on each call, so the one-time voice-recognition flag starts
     * false for each grab step. Pressing stops the pulse and shrinks the button to 0.9; cancel
     * only restores the scale. Release shows the touch GIF, opens voice recognition once, plays
     * effect 3, schedules id 19 at 500 ms, and removes the listener so only one grab counts.
     * Returning false lets the view's normal click handling see the events too.
     */
    private fun initGrabBtnTouch() {
        val touchListener = object : View.OnTouchListener {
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
                            onReceivedStateGrabPlayGif()
                            it.scaleX = 1.0f
                            it.scaleY = 1.0f
                            if (!hasOpenPreVoiceRecognition) {
                                hasOpenPreVoiceRecognition = true
                                mPresenter.onReceivedOpenVoiceRecognition()
                            }
                            mPresenter.playEffect(3)
                            Task(19, uiHandle).postToUI(500)

                            mIvPlayButton?.setOnTouchListener(null)
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            it.scaleX = 1.0f
                            it.scaleY = 1.0f
                        }
                    }
                }
                return false
            }

        }

        mIvPlayButton?.setOnTouchListener(touchListener)
    }

    /**
     * Anchors the banner to the parent's start edge and the topic container's bottom, and sets the
     * blue or blue time-out icon. The banner slides in from −2000 px in 333 ms, holds, then slides
     * out from 1833 ms for 167 ms, 2000 ms in all. A time-out plays effect 2; otherwise effect 0
     * plays.
     */
    override fun onReceiveBlueAnswerState(isTimeOut: Boolean) {
        mFlGuessSongTopicAnswerState?.run {
            visibility = View.VISIBLE
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.UNSET
            params.bottomToBottom = R.id.mClGuessSongTopicContainer
            layoutParams = params
            requestLayout()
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
        mAnswerAnimSet?.cancel()
        val animSet = AnimatorSet()
        val ani2In = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", -2000f, 0f).apply {
            duration = 333
        }
        val ani2Out = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", 0f, -2000f).apply {
            startDelay = 1833
            duration = 167
        }
        // `with` starts both animators together; the out-slide's start delay keeps the two phases
        // apart.
        animSet.play(ani2In).with(ani2Out)
        mAnswerAnimSet = animSet
        animSet.start()

        if (isTimeOut) {
            mPresenter.playEffect(2)
        } else {
            mPresenter.playEffect(0)
        }
    }

    /**
     * Mirror of the blue version: the banner is anchored to the parent's end edge, slides from
     * +2000 px, and uses the red icons.
     */
    override fun onReceiveRedAnswerState(isTimeOut: Boolean) {
        mFlGuessSongTopicAnswerState?.run {
            visibility = View.VISIBLE
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = ConstraintLayout.LayoutParams.UNSET
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = R.id.mClGuessSongTopicContainer
            layoutParams = params
            requestLayout()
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

    /**
     * Puts the touch GIF on the grab button over its background, using gifBuildOptions.
     */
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

    /**
     * Slides the view in by its own width from the left for blue, or from the right otherwise,
     * while fading in over 250 ms. A 120 px view on the blue side starts at −120. Before layout
     * the width is 0, so only the fade shows. A null view does nothing.
     */
    private fun showGrabViewAnim(view: View?, isBlue: Boolean = true) {
        if (null == view) return

        val startX = if (isBlue) {
            -1.0f * view.width
        } else {
            1.0f * view.width
        }
        val entryAni =
            ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("translationX", startX, 0f),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
            ).apply {
                duration = 250L
            }
        entryAni.start()
    }

    /**
     * Shows "+100" on seat 2, rising 45 dp while fading in over 833 ms. The fade-out starts at
     * 2000 ms, because (833 + 1167) × 0 = 0 is raised to 2000 by coerceAtLeast. It lasts 1000 ms,
     * so the whole animation takes 3000 ms.
     */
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
                    // Shows the label only if this set is still the current one; scoreAnimator is
                    // assigned before start(), so the first start matches.
                    if (animation == scoreAnimator) {
                        mPavGuessSongSeat2Score?.run {
                            visibility = View.VISIBLE
                        }
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    // At the end the listeners are dropped and the field is released if still
                    // current; the label is hidden either way.
                    animation.removeAllListeners()
                    if (animation == scoreAnimator) {
                        scoreAnimator = null
                    }
                    mPavGuessSongSeat2Score.visibility = View.GONE

                }
            })
        }
        scoreAnimator = animSet
        animSet.start()
    }


    /**
     * Empty; all setup happens in initViews.
     */
    override fun initData() {

    }

    /**
     * Seats 1, 3, 4, 5 and 6 each pair an avatar with an effect view; seat 2 and any other number
     * return without showing anything. The effect view is resized to the avatar's current size
     * before EmoteLoader displays the emote in it. An avatar that has not been laid out yet gives
     * a 0 × 0 size.
     */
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
        if (targetView == null || backImageView == null) return

        backImageView.let { effectView ->
            targetView.let {
                val lp = effectView.layoutParams
                lp?.width = it.width
                lp?.height = it.height
                effectView.layoutParams = lp

                EmoteLoader().display(this, effectView, emoteMsg, null)
            }
        }
    }
}
