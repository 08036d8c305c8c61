/*
 * Drives the in-game panel of a song-guessing round. It inflates one layout and exposes
 * onReceived* calls that show the category banner, hint text, progress, countdown, end-of-round
 * banner and answer result. The central area holds one child topic holder at a time in
 * mGuessSongTopicHolder, and the category or answer calls swap it for a lazily created, cached
 * holder. The category string also sets mStrResId and mIsOverlaySong, which later calls use to
 * word the description and tip text. Two Lottie hint views share three boolean flags to hand off
 * from the looping new-topic hint to the correct-answer hint.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongAnswerResultHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongAudioHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongEmojiHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongLyricsHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongMVShotHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.song.GuessSongQuestionerEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectTipEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R
import java.io.File

/**
 * The parent is used only as the inflation parent, and the view joins a container only through
 * addToContainer. Every outgoing action goes through the nullable listener, so with null the
 * invite, collect and big-shot actions do nothing.
 */
class GuessSongTopicGamingHolder(resources: Resources, inflater: LayoutInflater, parent: ConstraintLayout?, private val listener: Listener?) : GuessSongTopicHolder {
    /**
     * Reused by the list form of onReceivedShowTopicTip and cleared at the start of each call, so
     * text from an earlier tip never leaks into the next one.
     */
    private val mStringBuilder: StringBuilder = StringBuilder()

    private val mResources: Resources
    private val mInflater: LayoutInflater

    private val mLayout: View

    private val mClGuessSongTopicGamingRoot: ConstraintLayout
    private val mTvGuessSongTopicGamingProgress: BaseTextView
    private val mLlGuessSongTopicWaringRoot: View
    private val mIvGuessSongTopicWaringOne: ImageView
    private val mIvGuessSongTopicWaringTwo: ImageView
    private val mIvGuessSongTopicWaringThree: ImageView
    private val mIvGuessSongTopicWaringFour: ImageView
    private val mIvGuessSongTopicGameOver: ImageView
    private val mClGuessSongTopicGamingInfor: ConstraintLayout
    private val mClGuessSongTopicGamingInforDesc: ConstraintLayout
    private val mTvGuessSongTopicGamingInforDesc: BaseTextView
    private val mTvGuessSongTopicGamingInforCountdown: BaseTextView
    private val mTvGuessSongTopicGamingTip: BaseTextView
    private val inviteLayout : LinearLayoutCompat
    private val inviteTv : BaseTextView
    internal val guessSongTopicHint : AutoHeightDefaultAnimationView
    internal val guessSongTopicRightHint : AutoHeightDefaultAnimationView
    private val anchorView: View
    private val mTvGuessSongTopicGamingTextCorrect: BaseTextView

    private var mCountdownAnim: ObjectAnimator? = null
    private var mWarningAnimSet: AnimatorSet? = null
    private var mSongTipAnimSet: AnimatorSet? = null

    /**
     * Description text for the current category. It starts as the listen-song wording and is
     * replaced by checkCategoryResId whenever a category warning or page state arrives.
     */
    @StringRes
    private var mStrResId: Int

    private val mCommaStr: String

    /**
     * Item count of the tip currently shown. The tip methods return early when a new call has the
     * same count, so repeated pushes of an unchanged tip don't restart its pop-in animation.
     * Category, page-state and answer calls set it back to null so the next tip always shows.
     */
    private var mSongTipSize: Int? = null
    /**
     * The child holder currently attached to the root. The typed fields below cache each kind, so
     * switching back to a category reuses its views instead of inflating them again.
     */
    private var mGuessSongTopicHolder: GuessSongTopicHolder? = null
    private var mGuessSongMVShotHolder: GuessSongMVShotHolder? = null
    private var mGuessSongEmojiHolder: GuessSongEmojiHolder? = null
    private var mGuessSongLyricsHolder: GuessSongLyricsHolder? = null
    private var mGuessSongAudioHolder: GuessSongAudioHolder? = null
    private var mGuessSongAnswerResultHolder: GuessSongAnswerResultHolder? = null

    /** 是否是歌曲叠唱玩法 **/
    private var mIsOverlaySong = false

    /**
     * Kept so setShowInvite can unbind the previous binding before making a new one, leaving at
     * most one active timer binding.
     */
    private var mWantPlayTimeSubscription : DataBindingSubscription? = null

    /**
     * Compares the invite time with server time. For example, if nextInviteTime is 10000 ms ahead,
     * the difference is positive, so the button is dimmed to half alpha and shows the label
     * followed by showTime. Once the time has passed, it returns to full alpha with the plain
     * label.
     */
    private val mWantPlayTimeBinder = RoomWantPlayInfo.RoomWantPlayInfoTimeBinder { info, _ ->
        if(info.nextInviteTime - TimeFormat.getServerTimeMillisByLocal() > 0){
            inviteLayout.alpha = 0.5f
            val string = inviteTv.resources.getString(R.string.private_chat_invitation_btn_text)
            inviteTv.text = "${string} ${info.showTime}"
        }else{
            inviteLayout.alpha = 1f
            inviteTv.setText(R.string.private_chat_invitation_btn_text)
        }
    }

    /**
     * Set when a correct answer arrives. The looping new-topic hint checks it at each repeat to
     * know it must hand over to the right-answer hint. hideTopicHint and the end of the
     * right-answer animation clear it.
     */
    private var needShowNewTopicRightHint = false
    /**
     * True from the start of the new-topic hint until its handoff. While it is true,
     * newTopicAnswerSuccess only records the answer and waits.
     */
    internal var newTopicIsShow = false
    /**
     * True while the right-answer hint plays. It blocks a second success animation and the
     * new-topic popup.
     */
    internal var answerSuccessIsShow = false

    /**
     * The last popup opened from the hint. It is kept only so a correct answer or hideTopicHint
     * can dismiss it.
     */
    private var newTopicPopupWindow : NewTopicPopupWindow? = null

    /**
     * Hands off only at a loop boundary, so the new-topic hint is never cut mid-cycle. On a repeat
     * with an answer pending, it detaches itself and cancels the hint. It clears newTopicIsShow
     * before calling newTopicAnswerSuccess, because that call skips playback while the flag is
     * true.
     */
    private val guessSongNewTopicAnimationListener by lazy {
        object : EffectAnimationListener {
            override fun onAnimationStart() {
                newTopicIsShow = true
            }

            override fun onAnimationRepeat() {
                if(needShowNewTopicRightHint){
                    guessSongTopicHint.removeAnimatorListener(this)
                    guessSongTopicHint.cancelAnimation()
                    newTopicIsShow = false
                    newTopicAnswerSuccess()
                }
            }

            override fun onAnimationEnd() {
            }

            override fun onAnimationCancel() {
            }
        }
    }

    /**
     * When playback starts, the range is narrowed to the second half, so the looping view replays
     * only 0.5 to 1 after the first pass. A natural end clears both flags. A cancel clears only
     * answerSuccessIsShow, leaving the pending-answer flag as it was.
     */
    private val guessSongTopicSuccessAnimationListener by lazy {
        object : EffectAnimationListener {
            override fun onAnimationStart() {
                guessSongTopicRightHint.setMinAndMaxProgress(0.5f,1f)
            }

            override fun onAnimationEnd() {
                answerSuccessIsShow = false
                needShowNewTopicRightHint = false
            }

            override fun onAnimationCancel() {
                answerSuccessIsShow = false
            }

            override fun onAnimationRepeat() {

            }
        }
    }

    init {
        mResources = resources
        mInflater = inflater

        // attachToRoot is false, so the view has no parent until addToContainer places it.
        mLayout = mInflater.inflate(R.layout.holder_guess_song_topic_gaming_layout, parent, false)

        mClGuessSongTopicGamingRoot = mLayout.findViewById(R.id.mClGuessSongTopicGamingRoot)
        mTvGuessSongTopicGamingProgress = mLayout.findViewById(R.id.mTvGuessSongTopicGamingProgress)
        mLlGuessSongTopicWaringRoot = mLayout.findViewById(R.id.mLlGuessSongTopicWaringRoot)
        mIvGuessSongTopicWaringOne = mLayout.findViewById(R.id.mIvGuessSongTopicWaringOne)
        mIvGuessSongTopicWaringTwo = mLayout.findViewById(R.id.mIvGuessSongTopicWaringTwo)
        mIvGuessSongTopicWaringThree = mLayout.findViewById(R.id.mIvGuessSongTopicWaringThree)
        mIvGuessSongTopicWaringFour = mLayout.findViewById(R.id.mIvGuessSongTopicWaringFour)
        mIvGuessSongTopicGameOver = mLayout.findViewById(R.id.mIvGuessSongTopicGameOver)
        mClGuessSongTopicGamingInfor = mLayout.findViewById(R.id.mClGuessSongTopicGamingInfor)
        mClGuessSongTopicGamingInforDesc = mLayout.findViewById(R.id.mClGuessSongTopicGamingInforDesc)
        mTvGuessSongTopicGamingInforDesc = mLayout.findViewById(R.id.mTvGuessSongTopicGamingInforDesc)
        mTvGuessSongTopicGamingInforCountdown = mLayout.findViewById(R.id.mTvGuessSongTopicGamingInforCountdown)
        mTvGuessSongTopicGamingTip = mLayout.findViewById(R.id.mTvGuessSongTopicGamingTip)
        inviteLayout = mLayout.findViewById(R.id.inviteLayout)
        inviteTv = mLayout.findViewById(R.id.inviteTv)
        guessSongTopicHint = mLayout.findViewById(R.id.guessSongTopicHint)
        // Both hint views loop. The new-topic handoff depends on the repeat callback that looping
        // produces.
        guessSongTopicHint.setLoop(true)
        guessSongTopicRightHint = mLayout.findViewById(R.id.guessSongTopicRightHint)
        guessSongTopicRightHint.setLoop(true)
        anchorView = mLayout.findViewById(R.id.anchorView)

        mTvGuessSongTopicGamingTextCorrect = mLayout.findViewById(R.id.mTvGuessSongTopicGamingTextCorrect)

        // Caps the tip and description widths at the screen width minus 70dp and 154dp, so long
        // text wraps instead of running off screen. For example, if 70dp is 210px on a 1080px-wide
        // screen, the tip may be at most 870px wide.
        var layoutParams = mTvGuessSongTopicGamingTip.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintMaxWidth = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(70f)

        layoutParams = mClGuessSongTopicGamingInforDesc.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintMaxWidth = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(154f)

        // Default wording until the first category sets it.
        mStrResId = R.string.guess_song_category_listen_song_guess_song_name

        // Separator between plain tip items, loaded once for every later tip.
        mCommaStr = mResources.getString(R.string.guess_song_category_tip_comma)

        inviteLayout.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                listener?.inviteClick()
            }
        })

        // Tapping the looping hint opens the new-topic popup, unless the right-answer hint is
        // already showing.
        guessSongTopicHint.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                showNewTopicPopupWindow()
            }
        })

    }

    /**
     * Detaches and forgets the current child holder, hides the info, tip and correct-answer views,
     * and drops the banner images. The cached holders stay cached for reuse.
     */
    override fun reset() {
        mGuessSongTopicHolder?.let {
            it.reset()
            it.removeFromContainer()
        }
        mGuessSongTopicHolder = null

        mClGuessSongTopicGamingInfor.visibility = View.GONE
        mTvGuessSongTopicGamingTip.visibility = View.GONE
        mTvGuessSongTopicGamingTextCorrect.visibility = View.GONE

        mIvGuessSongTopicWaringOne.setImageDrawable(null)
        mIvGuessSongTopicWaringTwo.setImageDrawable(null)
        mIvGuessSongTopicWaringThree.setImageDrawable(null)
        mIvGuessSongTopicWaringFour.setImageDrawable(null)
        mIvGuessSongTopicGameOver.setImageDrawable(null)
    }

    /**
     * Does nothing when the view is already in this container. Otherwise it detaches the view from
     * its old parent first, because Android refuses to add a view that still has a parent. Index 0
     * draws the panel beneath the container's other children. A null container just detaches it.
     */
    override fun addToContainer(container: ConstraintLayout?) {
        val parent = mLayout.parent
        if (parent !== container) {
            if (parent is ViewGroup) {
                (parent as ViewGroup).removeView(mLayout)
            }
            if (container != null) {
                container.addView(mLayout, 0)
            }
        }
    }

    /**
     * Safe to call repeatedly, since it acts only when a ViewGroup parent exists.
     */
    override fun removeFromContainer() {
        val parent = mLayout.parent
        if (parent is ViewGroup) {
            parent.removeView(mLayout)
        }
    }

    /**
     * These forwarders create and cache the child holder on first use even if it is not attached,
     * so data can arrive before or after the page-state switch.
     */
    fun onReceivedShowMVShot(url: String?) {
        getGuessSongMVShotHolder()?.onReceivedShowMVShot(url)
    }

    fun onReceivedShowLyrics(lyrics: String?) {
        getGuessSongLyricsHolder()?.onReceivedShowLyrics(lyrics)
    }

    fun onReceivedShowEmoji(emoji: List<String>?) {
        getGuessSongEmojiHolder()?.onReceivedShowEmoji(emoji)
    }

    fun onReceivedShowEmojiFormFile(files: Array<File>) {
        getGuessSongEmojiHolder()?.onReceivedShowEmojiFormFile(files)
    }

    /**
     * Skips when the count matches the last one, including null after null. In plain mode the
     * contents are joined with the comma string and wrapped in the tip template, for example "A,
     * B, C". In overlay mode each item is numbered through the overlay template with index + 1 and
     * shown on its own line, without the outer template.
     */
    fun onReceivedShowTopicTip(msg: Array<GuessSongSubjectTipEntity>?) {
        val size: Int? = msg?.size
        if (size == mSongTipSize) return

        mSongTipSize = size ?: null

        mStringBuilder.clear()

        msg?.forEachIndexed { index, it ->
            mStringBuilder.append(
                if (mIsOverlaySong) {
                    mResources.getString(R.string.guess_song_category_overlay_tip, index + 1, LangManager.instance().findValidText(it.content))
                } else {
                    LangManager.instance().findValidText(it.content)
                })

            // Adds a separator only between items, never after the last one.
            if (index != msg.size - 1) {
                if (!mIsOverlaySong) mStringBuilder.append(mCommaStr) else mStringBuilder.append("\n")
            }
        }

        with(mTvGuessSongTopicGamingTip) {
            this.visibility = View.VISIBLE
            this.text = if (mIsOverlaySong) mStringBuilder.toString()
            else this.context.getString(R.string.guess_song_category_tip, mStringBuilder.toString())
        }

        // Cancels any running pop so two sets never drive the same view. The tip grows from 0.3 to
        // 1.6 while fading in over 320 ms, then settles from 1.6 to 1 over 160 ms, for 480 ms in
        // total.
        mSongTipAnimSet?.cancel()
        val newSet = AnimatorSet()

        val showAnimScale = ObjectAnimator.ofPropertyValuesHolder(mTvGuessSongTopicGamingTip,
                PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1.6f),
                PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1.6f)).apply {
            duration = 320
        }

        val showAnimScale2 = ObjectAnimator.ofPropertyValuesHolder(mTvGuessSongTopicGamingTip,
                PropertyValuesHolder.ofFloat("scaleX", 1.6f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.6f, 1f)).apply {
            duration = 160
        }

        val showAnimAlpha = ObjectAnimator.ofFloat(mTvGuessSongTopicGamingTip, "alpha", 0f, 1f).apply {
            duration = 320
        }

        newSet.play(showAnimScale)
                .with(showAnimAlpha)
                .before(showAnimScale2)
        newSet.start()
        mSongTipAnimSet = newSet
    }

    /**
     * 新手教学玩法专用
     */
    fun onReceivedShowTopicTip(textNumber: Int) {
        // A count of zero is ignored and leaves the stored count unchanged. The same count as last
        // time is also skipped.
        if (null != mSongTipSize && textNumber == mSongTipSize) return
        if (textNumber == 0) return

        mSongTipSize = textNumber

        with(mTvGuessSongTopicGamingTip) {
            this.visibility = View.VISIBLE
            this.text = this.context.getString(R.string.guess_song_novice_teaching_gaming_tip, textNumber)
        }

        // Same pop as the list form with different numbers: 0.1 to 1.4 with a fade over 332 ms,
        // then 1.4 to 1 over 166 ms.
        mSongTipAnimSet?.cancel()
        val newSet = AnimatorSet()

        val showAnimScale = ObjectAnimator.ofPropertyValuesHolder(mTvGuessSongTopicGamingTip,
                PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1.4f),
                PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1.4f)).apply {
            duration = 332
        }

        val showAnimScale2 = ObjectAnimator.ofPropertyValuesHolder(mTvGuessSongTopicGamingTip,
                PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1f)).apply {
            duration = 166
        }

        val showAnimAlpha = ObjectAnimator.ofFloat(mTvGuessSongTopicGamingTip, "alpha", 0f, 1f).apply {
            duration = 332
        }

        newSet.play(showAnimScale)
                .with(showAnimAlpha)
                .before(showAnimScale2)
        newSet.start()
        mSongTipAnimSet = newSet
    }

    fun onReceivedHideTopicTip() {
        // end() rather than cancel() jumps the animators to their final values, so the tip keeps
        // full scale and alpha while hidden. Nulling the field lets the next show skip its cancel.
        mSongTipAnimSet?.end()
        mSongTipAnimSet = null

        mTvGuessSongTopicGamingTip.visibility = View.GONE
    }

    fun onReceivedTextAnswerState(visibility: Int) {
        mTvGuessSongTopicGamingTextCorrect.visibility = visibility
    }

    /**
     * Shown through the fraction format. Its text is later read by
     * onReceivedAnswerResultInstructions to position the style text.
     */
    fun onReceivedShowTopicsProgress(topicsNum: Int, totalConis: Int) {

        with(mTvGuessSongTopicGamingProgress) {
            this.visibility = View.VISIBLE
            this.text = this.context.getString(R.string.fraction, topicsNum, totalConis)
        }
    }

    fun onReceivedHideTopicsProgress() {

        with(mTvGuessSongTopicGamingProgress) {
            // Emptying the text keeps the answer-result holder from reading a stale fraction.
            this.text = ""
            this.visibility = View.GONE
        }
    }

    /**
     * The countdown is truncated to Int before formatting. At 5 or less, each call plays a
     * one-second pulse, shrinking from 1.4 to 1 while fading out. Over a sequence of 6, 5, 4: at 6
     * the text is plain; at 5 a pulse starts; at 4 the old pulse is cancelled, which on Android
     * also fires its end listener and restores the view before the new pulse starts.
     */
    fun onReceivedShowSongNameAndCountdown(countdown: Long) {
        mClGuessSongTopicGamingInfor.visibility = View.VISIBLE
        mTvGuessSongTopicGamingInforDesc.text = mTvGuessSongTopicGamingInforDesc.context.getString(mStrResId)

        with(mTvGuessSongTopicGamingInforCountdown) {
            this.visibility = View.VISIBLE
            this.text = this.context.getString(R.string.guess_song_category_countdown, countdown.toInt().toString())

            if (countdown <= 5) {
                mCountdownAnim?.cancel()

                mCountdownAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                        PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1f),
                        PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).apply {
                    duration = 1000

                    interpolator = LinearInterpolator()

                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            resetCountdownTextState()
                        }
                    })

                    start()
                }
            } else {
                // Above 5 seconds no pulse may linger, so any running pulse is stopped and the
                // text is restored to its plain state.
                mCountdownAnim?.run {
                    cancel()
                }
                mCountdownAnim = null

                resetCountdownTextState()
            }
        }
    }

    /**
     * Same description as the countdown form, with the countdown text hidden.
     */
    fun onReceivedShowSongName() {
        mClGuessSongTopicGamingInfor.visibility = View.VISIBLE
        mTvGuessSongTopicGamingInforDesc.text = mTvGuessSongTopicGamingInforDesc.context.getString(mStrResId)
        mTvGuessSongTopicGamingInforCountdown.visibility = View.GONE
    }

    /**
     * Undoes the pulse's end values, so the countdown text is never left shrunk or invisible.
     */
    private fun resetCountdownTextState() {
        with(mTvGuessSongTopicGamingInforCountdown) {

            this.scaleX = 1f
            this.scaleY = 1f
            this.alpha = 1f
        }
    }

    fun onReceivedHideSongNameAndCountdown() {
        mClGuessSongTopicGamingInfor.visibility = View.GONE
    }

    /**
     * Detaches the child holder but keeps the reference, so the next switch removes it again
     * before attaching another. The game-over image slides in from -2000 px while fading in over
     * 500 ms. It shares mWarningAnimSet with the category banner, so either one cancels the other.
     */
    fun onReceivedEndOfRound() {
        mGuessSongTopicHolder?.let {
            it.removeFromContainer()
        }

        mLlGuessSongTopicWaringRoot.visibility = View.GONE
        mIvGuessSongTopicGameOver.visibility = View.VISIBLE
        mIvGuessSongTopicGameOver.translationX = -2000f
        mIvGuessSongTopicGameOver.setImageResource(R.drawable.songquiz_this_round_is_over)

        onReceivedHideTopicTip()
        onReceivedTextAnswerState(View.GONE)
        onReceivedHideSongNameAndCountdown()

        mWarningAnimSet?.cancel()
        val newSet = AnimatorSet()

        val showAnimLeft = ObjectAnimator.ofFloat(mIvGuessSongTopicGameOver, "translationX", -2000f, 0f)
        val showAnimAlpha = ObjectAnimator.ofFloat(mIvGuessSongTopicGameOver, "alpha", 0f, 1f)

        showAnimLeft.duration = 500
        showAnimAlpha.duration = 500

        newSet.play(showAnimLeft).with(showAnimAlpha)

        mWarningAnimSet = newSet
        mWarningAnimSet?.start()
    }

    /**
     * Sets up the banner's four images by category, with isEn choosing the first slot's image.
     * Only "overlapped" turns on overlay mode. An unknown reason keeps the previous images.
     * translationX is preset off-screen so the banner never shows at rest before the first frame.
     */
    fun onReceivedCategoryWarning(@VoiceChatRoomConfig.GuessSong.CategoryReason categoryReason: String, isEn: Boolean) {
        mSongTipSize = null

        mIvGuessSongTopicGameOver.visibility = View.GONE

        mLlGuessSongTopicWaringRoot.visibility = View.VISIBLE
        mLlGuessSongTopicWaringRoot.translationX = -2000f

        checkCategoryResId(categoryReason)

        mIsOverlaySong = false

        when (categoryReason) {
            "mv" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_look)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_mv_screenshot)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_song_name)
            }
            "guide" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_listen)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_song)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_song_name)
            }
            "emoji" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_look)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_emoji)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_song_name)
            }
            "lyric" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_look)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_lyrics)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_song_name)
            }
            "overlapped" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_listen)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_overlapped_songs)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_2_song_names)

                mIsOverlaySong = true
            }
            "lyricAudio" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_listen)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_lyrics)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_song_name)
            }
            "ai" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_listen)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_melody)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_song_name)
            }
            "acapella" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_listen)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_song)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_song_name)
            }
            "prelude" -> {
                mIvGuessSongTopicWaringOne.setImageResource(if (isEn) R.drawable.songquiz_by else R.drawable.songquiz_listen)
                mIvGuessSongTopicWaringTwo.setImageResource(R.drawable.songquiz_intro)
                mIvGuessSongTopicWaringThree.setImageResource(R.drawable.songquiz_guess)
                mIvGuessSongTopicWaringFour.setImageResource(R.drawable.songquiz_song_name)
            }
        }

        mWarningAnimSet?.cancel()
        val newSet = AnimatorSet()

        val showAnimLeft = ObjectAnimator.ofFloat(mLlGuessSongTopicWaringRoot, "translationX", -2000f, 0f)
        val showAnimAlpha = ObjectAnimator.ofFloat(mLlGuessSongTopicWaringRoot, "alpha", 0f, 1f)

        showAnimLeft.duration = 500
        showAnimAlpha.duration = 500

        val showAnimRightLeft = ObjectAnimator.ofFloat(mLlGuessSongTopicWaringRoot, "translationX", 0f, 2000f)
        val showAnimRightAlpha = ObjectAnimator.ofFloat(mLlGuessSongTopicWaringRoot, "alpha", 1f, 0f)

        showAnimRightLeft.duration = 500
        showAnimRightAlpha.duration = 500

        showAnimRightLeft.startDelay = 1500
        showAnimRightAlpha.startDelay = 1500

        // All four animators are tied with with(), but the exit pair waits 1500 ms. The banner
        // slides in from 0 to 500 ms, holds until 1500 ms, then slides out to +2000 while fading,
        // finishing at 2000 ms.
        newSet.play(showAnimLeft).with(showAnimAlpha).with(showAnimRightLeft).with(showAnimRightAlpha)

        mWarningAnimSet = newSet
        mWarningAnimSet?.start()
    }

    /**
     * Swaps the child holder to the one for this category after detaching the current one. The
     * audio-style categories share one audio holder and differ only in the asset video: the single
     * track, or the double track for overlapped songs. An unknown category leaves the current
     * holder attached.
     */
    fun onReceivedPageStateInstructions(@VoiceChatRoomConfig.GuessSong.CategoryReason categoryReason: String) {
        mSongTipSize = null

        checkCategoryResId(categoryReason)

        when (categoryReason) {
            "mv" -> {
                mGuessSongTopicHolder?.let {
                    it.removeFromContainer()
                }
                mGuessSongTopicHolder = getGuessSongMVShotHolder()
                mGuessSongTopicHolder?.addToContainer(mClGuessSongTopicGamingRoot)
            }
            "lyricAudio", "acapella", "prelude", "ai", "guide" -> {
                mGuessSongTopicHolder?.let {
                    it.removeFromContainer()
                }
                mGuessSongTopicHolder = getGuessSongAudioHolder()
                mGuessSongTopicHolder?.addToContainer(mClGuessSongTopicGamingRoot)
                getGuessSongAudioHolder().onReceivedShowAudioVideoEffect(mResources.assets, "v/guess_song_single_track.mp4")
            }
            "lyric" -> {
                mGuessSongTopicHolder?.let {
                    it.removeFromContainer()
                }
                mGuessSongTopicHolder = getGuessSongLyricsHolder()
                mGuessSongTopicHolder?.addToContainer(mClGuessSongTopicGamingRoot)
            }
            "emoji" -> {
                mGuessSongTopicHolder?.let {
                    it.removeFromContainer()
                }
                mGuessSongTopicHolder = getGuessSongEmojiHolder()
                mGuessSongTopicHolder?.addToContainer(mClGuessSongTopicGamingRoot)
            }
            "overlapped" -> {
                mGuessSongTopicHolder?.let {
                    it.removeFromContainer()
                }
                mGuessSongTopicHolder = getGuessSongAudioHolder()
                mGuessSongTopicHolder?.addToContainer(mClGuessSongTopicGamingRoot)
                getGuessSongAudioHolder().onReceivedShowAudioVideoEffect(mResources.assets, "v/guess_song_double_track.mp4")

            }
        }
    }

    /**
     * Replaces the child holder with the result holder and hides the invite button. It then fills
     * in the style text (positioned from the progress text), the avatars, a result video chosen by
     * correctness, and the questioner. The collect control appears only when beatIds has entries,
     * and a tap passes those ids to the listener.
     */
    fun onReceivedAnswerResultInstructions(answerAvatarUrlList: List<String>?, isCorrectAnswer: Boolean, showNameArr: Array<MultiLanguageString>?, styleMultiLanguage: MultiLanguageString?, questionerEntity: GuessSongQuestionerEntity?,beatIds : IntArray?,isCollected : Boolean) {
        mSongTipSize = null

        mGuessSongTopicHolder?.let {
            it.removeFromContainer()
        }

        mGuessSongTopicHolder = getGuessSongAnswerResultHolder()
        mGuessSongTopicHolder?.addToContainer(mClGuessSongTopicGamingRoot)

        inviteLayout.visibility = View.GONE

        with(getGuessSongAnswerResultHolder()) {
            this.onReceivedStyleMarginStartAndStyle(mTvGuessSongTopicGamingProgress.text.toString(), LangManager.instance().findValidText(styleMultiLanguage))

            this.onReceivedAvatars(answerAvatarUrlList, isCorrectAnswer, showNameArr)

            this.onReceivedShowAnswerResult(mResources.assets, if (isCorrectAnswer) "v/guess_song_correct_answer.mp4" else "v/guess_song_no_answer.mp4")

            this.onReceivedShowQuestioner(questionerEntity)

            onReceivedShowCollect(beatIds != null && beatIds.isNotEmpty(),isCollected,object : OnBaseClickListener(){
                override fun onBaseClick(v: View?) {
                    listener?.onCollectClick(beatIds)
                }
            })
        }
    }

    /**
     * Removes the result holder's view. mGuessSongTopicHolder still points at it until the next
     * switch detaches it again.
     */
    fun onReceivedAnswerResultHide() {
        mSongTipSize = null

        onReceivedTextAnswerState(View.GONE)

        getGuessSongAnswerResultHolder().removeFromContainer()
    }

    /**
     * Maps a category to its description string. Overlay mode is cleared first and set again only
     * for "overlapped". An unknown category keeps the previous string.
     */
    private fun checkCategoryResId(@VoiceChatRoomConfig.GuessSong.CategoryReason categoryReason: String) {
        mIsOverlaySong = false

        when (categoryReason) {
            "mv" -> {
                mStrResId = R.string.guess_song_category_see_mv_guess_song_name
            }
            "lyricAudio" -> {
                mStrResId = R.string.guess_song_category_listen_lyrics_guess_song_name
            }
            "lyric" -> {
                mStrResId = R.string.guess_song_category_see_lyrics_guess_song_name
            }
            "acapella", "guide" -> {
                mStrResId = R.string.guess_song_category_listen_song_guess_song_name
            }
            "ai" -> {
                mStrResId = R.string.guess_song_category_listen_melody_guess_song_name
            }
            "prelude" -> {
                mStrResId = R.string.guess_song_category_listen_intro_guess_song_name
            }
            "emoji" -> {
                mStrResId = R.string.guess_song_category_see_emoji_guess_song_name
            }
            "overlapped" -> {
                mStrResId = R.string.guess_song_category_listen_overlapped_songs_guess_song_name

                mIsOverlaySong = true
            }
        }
    }

    /**
     * Creates and caches on first call. Each getter inflates its holder at most once per instance,
     * with the root as parent, and returns the same object afterwards.
     */
    private fun getGuessSongAnswerResultHolder(): GuessSongAnswerResultHolder {
        return mGuessSongAnswerResultHolder?.let {
            it
        } ?: GuessSongAnswerResultHolder(mInflater, mClGuessSongTopicGamingRoot).apply {
            mGuessSongAnswerResultHolder = this
        }
    }

    private fun getGuessSongAudioHolder(): GuessSongAudioHolder {
        return mGuessSongAudioHolder?.let {
            it
        } ?: GuessSongAudioHolder(mInflater, mClGuessSongTopicGamingRoot).apply {
            mGuessSongAudioHolder = this
        }
    }

    private fun getGuessSongEmojiHolder(): GuessSongEmojiHolder {
        return mGuessSongEmojiHolder?.let {
            it
        } ?: GuessSongEmojiHolder(mInflater, mClGuessSongTopicGamingRoot).apply {
            mGuessSongEmojiHolder = this
        }
    }

    private fun getGuessSongLyricsHolder(): GuessSongLyricsHolder {
        return mGuessSongLyricsHolder?.let {
            it
        } ?: GuessSongLyricsHolder(mInflater, mClGuessSongTopicGamingRoot).apply {
            mGuessSongLyricsHolder = this
        }
    }

    /**
     * The MV holder's request to enlarge a shot is forwarded to this class's listener.
     */
    private fun getGuessSongMVShotHolder(): GuessSongMVShotHolder {
        return mGuessSongMVShotHolder?.let {
            it
        } ?: GuessSongMVShotHolder(mInflater, mClGuessSongTopicGamingRoot, object : GuessSongMVShotHolder.Listener {
            override fun onShowBigMVShot(url: String?) {
                listener?.onShowBigMVShot(url)
            }
        }).apply {
            mGuessSongMVShotHolder = this
        }
    }

    /**
     * 是否显示邀请按钮
     */
    fun setShowInvite(showInvite: Boolean , wantPlayInfo: RoomWantPlayInfo?){
        // The old binding is always released first. A null wantPlayInfo shows the button without a
        // timer, and hiding the button creates no binding.
        mWantPlayTimeSubscription?.unbind()
        if (showInvite){
            wantPlayInfo?.run {
                mWantPlayTimeSubscription = bind(1,mWantPlayTimeBinder,true)
            }
            inviteLayout.visibility = View.VISIBLE
        }else {
            inviteLayout.visibility = View.GONE
        }
    }

    /**
     * Marks the hint as showing before the asynchronous build, so a correct answer arriving
     * meanwhile is deferred. The listener is removed before it is added again, so it can never be
     * registered twice. The full 0 to 1 range is restored before the new animation plays.
     */
    fun showTopicHint(){
        newTopicIsShow = true

        guessSongTopicHint.removeAnimatorListener(guessSongNewTopicAnimationListener)

        guessSongTopicHint.cancelAnimation()
        guessSongTopicHint.clear()

        guessSongTopicHint.setMinAndMaxProgress(0f,1f)

        LottieAnimationManager.ins().generateLocalAnimation(-108,object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>(){
            override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity) {
                guessSongTopicHint.visibility = View.VISIBLE
                guessSongTopicHint.prepareAndPlayAnimation(absLottieAnimationEntity)
                guessSongTopicHint.addAnimatorListener(guessSongNewTopicAnimationListener)
            }
        })
    }

    /**
     * Ignored while a success animation is showing. The answer is recorded as pending. If the
     * new-topic hint is playing, the call ends there, and that hint's repeat callback calls it
     * again after clearing newTopicIsShow. Otherwise the popup is dismissed, the range is set back
     * to the full 0 to 1, and the right-answer hint plays, hiding the new-topic hint once built.
     */
    fun newTopicAnswerSuccess(){
        if(answerSuccessIsShow){
            return
        }
        if(!needShowNewTopicRightHint){
            needShowNewTopicRightHint = true
        }
        if(!newTopicIsShow){
            newTopicPopupWindow?.dismiss()
            guessSongTopicRightHint.setMinAndMaxProgress(0f,1f)
            answerSuccessIsShow = true
            guessSongTopicRightHint.visibility = View.VISIBLE
            LottieAnimationManager.ins().generateLocalAnimation(-109,object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>(){
                override fun onBuildFinished(absLottieAnimationEntity: AbsLottieAnimationEntity) {
                    guessSongTopicHint.visibility = View.GONE
                    guessSongTopicRightHint.addAnimatorListener(guessSongTopicSuccessAnimationListener)
                    guessSongTopicRightHint.prepareAndPlayAnimation(absLottieAnimationEntity)
                }
            })
        }
    }

    /**
     * Clears both hint views, detaches their listeners and drops any pending answer, so a late
     * repeat cannot trigger the success animation.
     */
    fun hideTopicHint() {
        guessSongTopicHint.clear()
        guessSongTopicHint.removeAnimatorListener(guessSongNewTopicAnimationListener)
        guessSongTopicHint.visibility = View.GONE

        guessSongTopicRightHint.clear()
        guessSongTopicRightHint.removeAnimatorListener(guessSongTopicSuccessAnimationListener)
        guessSongTopicRightHint.visibility = View.GONE

        needShowNewTopicRightHint = false

        newTopicPopupWindow?.dismiss()
    }

    /**
     * Only an existing result holder is updated. The collect control is shown as collected with no
     * click action.
     */
    fun onReceivedCollectedSuccess(){
        mGuessSongAnswerResultHolder?.run {
            onReceivedShowCollect(true,true,null)
        }
    }

    /**
     * Blocked during the success hint. Each tap builds a new popup under anchorView and replaces
     * the stored reference.
     */
    private fun showNewTopicPopupWindow(){
        if(answerSuccessIsShow){
            return
        }
        newTopicPopupWindow = NewTopicPopupWindow(mLayout.context).also {
            it.showAsDropDown(anchorView)
        }
    }

    /**
     * Callbacks for actions this panel cannot handle itself.
     */
    interface Listener {
        fun onShowBigMVShot(url : String?)
        fun inviteClick()
        fun onCollectClick(beatIds : IntArray?)
        fun onGuessSongTopicDoubtClick()
    }
}
