package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching

import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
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
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.PKProgressView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.edittext.MonitorKeyboardEditText
import com.pelnoren.chunk.app.widget.image.LoadingCircleView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.chat.NoviceTeachingChatAdapter
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicGamingHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongStartScenesHolder
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGAImageView

/**
 * Novice tutorial screen for the guess-song game. It implements the contract's view and is built
 * on the MVP frame activity. Views are bound by hand with findViewById, mostly through lazy
 * delegates, so the layout has to be set before any of them is first read.
 */
class GuessSongNoviceTeachingActivity : BaseMVPFrameActivity<GuessSongNoviceTeachingContract.IPresenter, GuessSongNoviceTeachingContract.IModel>(), GuessSongNoviceTeachingContract.IView {

    /**
     * 开局界面。
     */
    private var mGuessSongStartScenesHolder: GuessSongStartScenesHolder? = null
        get() {
            // The holder is built on first access and then reused. It inflates into the topic
            // container, so the first access has to come after setContentView, or the container
            // lookup will fail.
            if (field == null) {
                field = GuessSongStartScenesHolder(layoutInflater, mClGuessSongTopicContainer)
            }
            return field
        }

    /**
     * 答题过程界面.
     */
    private var mGuessSongTopicGamingHolder: GuessSongTopicGamingHolder? = null
        get() {
            if (field == null) {
                // The gaming holder is built with a null final argument, and invites are turned
                // off for the tutorial.
                field = GuessSongTopicGamingHolder(resources, layoutInflater, mClGuessSongTopicContainer, null).apply {
                    setShowInvite(false, null)
                }

            }
            return field
        }


    /**
     * Seats 1 and 3 to 6 are plain vars filled in initViews, each with its own default avatar.
     * Seat 2 is a lazy val instead, so these stay null until initViews runs.
     */
    private var mPavGuessSongSeat1Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat3Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat4Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat5Avatar: PendantAvatarView? = null
    private var mPavGuessSongSeat6Avatar: PendantAvatarView? = null


    /**
     * Every lazy findViewById below keeps the first result it gets. A read before setContentView
     * would store null and keep returning it for the life of the activity.
     */
    private val effectView1 by lazy { findViewById<SVGAImageView>(R.id.effectView1) }
    private val effectView3 by lazy { findViewById<SVGAImageView>(R.id.effectView3) }
    private val effectView4 by lazy { findViewById<SVGAImageView>(R.id.effectView4) }
    private val effectView5 by lazy { findViewById<SVGAImageView>(R.id.effectView5) }
    private val effectView6 by lazy { findViewById<SVGAImageView>(R.id.effectView6) }

    private val lottieCorrectAnswer by lazy { findViewById<LottieAnimationView>(R.id.lottieCorrectAnswer) }

    private val tvTeachingCorrectAnswer by lazy { findViewById<BaseTextView>(R.id.tvTeachingCorrectAnswer) }

    private val mLlInputContent by lazy { findViewById<LinearLayout>(R.id.mLlInputContent) }

    private val mEtInput by lazy { findViewById<MonitorKeyboardEditText>(R.id.mEtInput) }

    private val mTvInputCount by lazy { findViewById<TextView>(R.id.mTvInputCount) }

    private val mInputView by lazy { findViewById<View>(R.id.mInputView) }

    private val lottieGuideInput by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideInput) }

    private val tvTeachingGuideInput by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideInput) }

    private val mPavGuessSongSeat2Score by lazy { findViewById<StrokeTextView>(R.id.mPavGuessSongSeat2Score) }

    private val mIvGuessSongTopicAnswerStateIcon by lazy { findViewById<ImageView>(R.id.mIvGuessSongTopicAnswerStateIcon) }

    private val mFlGuessSongTopicAnswerState by lazy { findViewById<FrameLayout>(R.id.mFlGuessSongTopicAnswerState) }

    private val mClAvatar1Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar1Prompt) }

    private val mTvAvatar1Prompt by lazy { findViewById<BaseTextView>(R.id.mTvAvatar1Prompt) }

    private val mClAvatar3Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar3Prompt) }

    private val mTvAvatar3Prompt by lazy { findViewById<BaseTextView>(R.id.mTvAvatar3Prompt) }

    private val mClAvatar5Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar5Prompt) }

    private val mTvAvatar5Prompt by lazy { findViewById<BaseTextView>(R.id.mTvAvatar5Prompt) }

    private val mClAvatar6Prompt by lazy { findViewById<ConstraintLayout>(R.id.mClAvatar6Prompt) }

    private val mTvAvatar6Prompt by lazy { findViewById<BaseTextView>(R.id.mTvAvatar6Prompt) }

    private val mGuessSongMemberHolderRight by lazy { findViewById<View>(R.id.mGuessSongMemberHolderRight) }
    private val mGuessSongMemberHolderLeft by lazy { findViewById<View>(R.id.mGuessSongMemberHolderLeft) }
    private val mItvGuessSongSeat2Grab by lazy { findViewById<ImageView>(R.id.mItvGuessSongSeat2Grab) }
    private val mItvGuessSongSeat2Right by lazy { findViewById<ImageView>(R.id.mItvGuessSongSeat2Right) }
    private val mItvGuessSongSeat6Grab by lazy { findViewById<ImageView>(R.id.mItvGuessSongSeat6Grab) }
    private val mGuessSongMemberHolderRob by lazy { findViewById<ImageView>(R.id.mGuessSongMemberHolderRob) }


    private val mIvPlayButton by lazy { findViewById<ImageView>(R.id.mIvPlayButton) }

    private val mPkGuessSongTopicScoreProgress by lazy { findViewById<PKProgressView>(R.id.mPkGuessSongTopicScoreProgress) }

    private val mFlGuessSongTopicScoreProgress by lazy { findViewById<FrameLayout>(R.id.mFlGuessSongTopicScoreProgress) }

    private val mClTeachingMemberContent by lazy {
        findViewById<ConstraintLayout>(R.id.mClTeachingMemberContent)
    }

    private val rootLayout by lazy { findViewById<ConstraintLayout>(R.id.rootLayout) }
    private val tvTeachingGuideAnswer2 by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideAnswer2) }
    private val lottieGuideAnswer2 by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideAnswer2) }
    private val tvTeachingGuideAnswer1 by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideAnswer1) }
    private val lottieGuideAnswer1 by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideAnswer1) }
    private val tvTeachingGuideClick by lazy { findViewById<BaseTextView>(R.id.tvTeachingGuideClick) }
    private val lottieGuideClick by lazy { findViewById<LottieAnimationView>(R.id.lottieGuideClick) }
    private val mRvChat by lazy { findViewById<RecyclerView>(R.id.mRvChat) }

    private val mIfvPreparingButtonText by lazy { findViewById<ImageFilterView>(R.id.mIfvPreparingButtonText) }
    private val mIfvPreparingButtonBg by lazy { findViewById<ImageFilterView>(R.id.mIfvPreparingButtonBg) }
    private val mIvGuessSongSeat1Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat1Prepared) }
    private val mIvGuessSongSeat2Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat2Prepared) }
    private val mIvGuessSongSeat3Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat3Prepared) }

    private val mIvGuessSongSeat4Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat4Prepared) }
    private val mIvGuessSongSeat5Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat5Prepared) }
    private val mIvGuessSongSeat6Prepared by lazy { findViewById<ImageView>(R.id.mIvGuessSongSeat6Prepared) }


    private val mItvGuessSongSeat2Nickname by lazy { findViewById<NicknameView>(R.id.mItvGuessSongSeat2Nickname) }


    private val mPavGuessSongSeat2Avatar by lazy { findViewById<PendantAvatarView>(R.id.mPavGuessSongSeat2Avatar) }

    private val mClGuessSongSeat2Bg by lazy { findViewById<View>(R.id.mClGuessSongSeat2Bg) }
    private val mItvGuessSongProgressRedText by lazy { findViewById<BaseTextView>(R.id.mItvGuessSongProgressRedText) }
    private val mItvGuessSongProgressRed by lazy { findViewById<SimpleCircleProgressBar>(R.id.mItvGuessSongProgressRed) }
    private val mItvGuessSongProgressBlueText by lazy { findViewById<BaseTextView>(R.id.mItvGuessSongProgressBlueText) }
    private val mItvGuessSongProgressBlue by lazy { findViewById<SimpleCircleProgressBar>(R.id.mItvGuessSongProgressBlue) }

    private val mItvGuessSongRed by lazy { findViewById<View>(R.id.mItvGuessSongRed) }
    private val mItvGuessSongBlue by lazy { findViewById<View>(R.id.mItvGuessSongBlue) }


    private val mClGuessSongTopicContainer by lazy {
        findViewById<ConstraintLayout>(R.id.mClGuessSongTopicContainer)
    }

    private val mTvGuessSongTopicGamingTextCorrect by lazy { findViewById<BaseTextView>(R.id.mTvGuessSongTopicGamingTextCorrect) }


    private val ivTeachingStyle by lazy { findViewById<ImageView>(R.id.ivTeachingStyle) }
    private val ivExit by lazy { findViewById<ImageView>(R.id.ivExit) }
    private val clTeachingContent by lazy { findViewById<ConstraintLayout>(R.id.clTeachingContent) }

    private val tvDownloadFailed by lazy { findViewById<BaseTextView>(R.id.tvDownloadFailed) }
    private val tvRetry by lazy { findViewById<BaseTextView>(R.id.tvRetry) }

    private val loadingCircleView by lazy { findViewById<LoadingCircleView>(R.id.loadingCircleView) }
    private val mLottieRibbon by lazy { findViewById<AutoHeightDefaultAnimationView>(R.id.mLottieRibbon) }
    private val mLottieLight by lazy { findViewById<AutoHeightDefaultAnimationView>(R.id.mLottieLight) }
    private val tvTeachingTitle by lazy { findViewById<View>(R.id.tvTeachingTitle) }

    /**
     * Horizontal padding for the root layout, applied on both sides in initViews.
     */
    private val dp10 by lazy { resources.getDimensionPixelSize(R.dimen.dp10) }


    /**
     * One adapter per activity, created on first use. It holds a reference to this activity.
     */
    private val mAdapter: NoviceTeachingChatAdapter by lazy {
        NoviceTeachingChatAdapter(this)
    }

    // Shared click handler for the send button, input view, retry and exit views
    private var onClickListener: View.OnClickListener? = null


    /**
     * Order matters here. The status bar is made translucent before the layout is set. The root is
     * then padded by the status bar height so the content starts below the bar.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        setContentView(R.layout.activity_guess_song_novice_teaching)
        // The top padding is the measured status bar height and the bottom padding is 0. For
        // example, with a 24px bar, content begins 24px down, with dp10 on the left and right.
        rootLayout.setPadding(dp10, StatusBarUtil.getStatusBarHeight(this), dp10, 0)
        // The listener field is read at the moment each setOnClickListener call runs. Assigning a
        // new value to the field later does not change views that are already registered.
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
        // The score font is loaded from assets. Typeface.createFromAsset throws if the file is
        // missing, so this path must match a bundled asset.
        mPkGuessSongTopicScoreProgress?.setTextStyle(true, Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf"))

        // The user info and chat list are set up before the input handling is wired.
        initUserInfo()
        initRecyclerview()
        // Called once with null so the input state and count are set before the user types
        // anything.
        processTextChanged(null)
        // The same handler runs in all three callbacks, so it fires three times per edit.
        // beforeTextChanged passes the text as it was before the change, and the two later
        // callbacks pass the new text. processTextChanged must therefore give the same result when
        // called again with the same input.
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

}
