package com.pelnoren.chunk.controller.activity.flashroom.duet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.input.BaseSoftKeyboardInputActivity
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.interpolator.ExplodeLightView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency
import com.pelnoren.chunk.controller.activity.flashroom.common.FlashRoomSoftKeyboardInputHolder
import com.pelnoren.chunk.controller.activity.flashroom.common.FlashRoomSoftKeyboardInputHolderListener
import com.pelnoren.chunk.controller.activity.flashroom.common.OffsetYListener
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.FlashChatHolder
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.FlashChatListener
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.emote.FlashDuetEmoteHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetAlphaFadeInOutAnimationHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.decoration.FlashDuetRoomCountdownModePlantHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.decoration.FlashDuetRoomTacitModeBgHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.explosion.FlashDuetExplodeLightHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.explosion.FlashDuetExplodedLightHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.explosion.FlashDuetModeChangeToTacitHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.invite.FlashDuetInviteSingHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric.FlashDuetLyricAreaDownloadingHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric.FlashDuetLyricAreaFinishedHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric.FlashDuetLyricAreaFinishingHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric.FlashDuetLyricAreaSingingHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric.FlashDuetLyricAreaStartingHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric.FlashDuetLyricAreaWaitingAnotherHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.skip.FlashDuetSkipAccompanyHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.user.FlashDuetRoomUserHolder
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.emotes.EmoteLoader
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

import kotlin.jvm.JvmStatic

class FlashDuetRoomActivity : BaseSoftKeyboardInputActivity<FlashDuetRoomContract.IView, FlashDuetRoomContract.IPresenter, FlashDuetRoomContract.IModel>(), FlashDuetRoomContract.IView, PrivateChatImmersiveHintDependency {
    /**
     * These lazy lookups resolve on first use, so none may be read before setContentView in
     * initViews. A read before that returns null into a non-null type and throws.
     */
    private val flashDuetActivity_cl_root: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.flashDuetActivity_cl_root) }
    private val flashDuetActivity_g_contentTopIndicator: Guideline by lazy { findViewById<Guideline>(R.id.flashDuetActivity_g_contentTopIndicator) }
    private val flashDuetActivity_aahiv_selfExplodedLight: ImageView by lazy { findViewById<ImageView>(R.id.flashDuetActivity_iv_selfExplodedLight) }
    private val flashDuetActivity_aahiv_anotherExplodedLight: ImageView by lazy { findViewById<ImageView>(R.id.flashDuetActivity_iv_anotherExplodedLight) }
    private val flashDuetActivity_iv_back: ImageView by lazy { findViewById<ImageView>(R.id.flashDuetActivity_iv_back) }
    private val flashDuetActivity_tv_title: TextView by lazy { findViewById<TextView>(R.id.flashDuetActivity_tv_title) }
    val flashDuetActivity_fsav_taticModeDecoration: FixedSizeAnimationView by lazy { findViewById<FixedSizeAnimationView>(R.id.flashDuetActivity_fsav_taticModeDecoration) }
    private val flashDuetActivity_tv_countDownModeDuration: TextView by lazy { findViewById<TextView>(R.id.flashDuetActivity_tv_countDownModeDuration) }
    private val flashDuetActivity_fl_lyricArea: FrameLayout by lazy { findViewById<FrameLayout>(R.id.flashDuetActivity_fl_lyricArea) }
    private val flashDuetActivity_fl_chatContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.flashDuetActivity_fl_chatContainer) }
    private val flashDuetActivity_tv_chat: TextView by lazy { findViewById<TextView>(R.id.flashDuetActivity_tv_chat) }
    private val flashDuetActivity_iv_privateChat: ImageView by lazy { findViewById<ImageView>(R.id.flashDuetActivity_iv_privateChat) }
    private val flashDuetActivity_rlv_privateChatRemind: RemindLampView by lazy { findViewById<RemindLampView>(R.id.flashDuetActivity_rlv_privateChatRemind) }
    private val flashDuetActivity_tv_tune: TextView by lazy { findViewById<TextView>(R.id.flashDuetActivity_tv_tune) }
    private val flashDuetActivity_iv_microphone: ImageView by lazy { findViewById<ImageView>(R.id.flashDuetActivity_iv_microphone) }
    private val flashDuetActivity_v_inputMongolia: View by lazy { findViewById<View>(R.id.flashDuetActivity_v_inputMongolia) }
    private val flashDuetActivity_rv_emotes: RecyclerView by lazy { findViewById<RecyclerView>(R.id.flashDuetActivity_rv_emotes) }

    private val _selfHolder: FlashDuetRoomUserHolder by lazy { FlashDuetRoomUserHolder(true, findViewById<NicknameView>(R.id.flashDuetActivity_nv_selfNickname), findViewById<ImageView>(R.id.flashDuetActivity_iv_selfAvatar), findViewById<TextView>(R.id.flashDuetActivity_tv_selfAudioStreamConnecting), findViewById<ViewStub>(R.id.flashDuetActivity_vs_selfEmote), findViewById<ImageView>(R.id.flashDuetActivity_iv_selfMicrophoneDisabled), findViewById<GuessWordSeatSpeakingView>(R.id.flashDuetActivity_gwssv_selfSpeaking), findViewById<ImageView>(R.id.flashDuetActivity_iv_selfExplodeLight), findViewById<ExplodeLightView>(R.id.flashDuetActivity_elv_selfExplodeLight), null, FlashDuetRoomSelfHolderListener(this)) }
    private val _anotherHolder: FlashDuetRoomUserHolder by lazy { FlashDuetRoomUserHolder(false, findViewById<NicknameView>(R.id.flashDuetActivity_nv_anotherNickname), findViewById<ImageView>(R.id.flashDuetActivity_iv_anotherAvatar), findViewById<TextView>(R.id.flashDuetActivity_tv_anotherAudioStreamConnecting), findViewById<ViewStub>(R.id.flashDuetActivity_vs_anotherEmote), findViewById<ImageView>(R.id.flashDuetActivity_iv_anotherMicrophoneDisabled), findViewById<GuessWordSeatSpeakingView>(R.id.flashDuetActivity_gwssv_anotherSpeaking), findViewById<ImageView>(R.id.flashDuetActivity_iv_anotherExplodeLight), findViewById<ExplodeLightView>(R.id.flashDuetActivity_elv_anotherExplodeLight), findViewById<View>(R.id.flashDuetActivity_tv_anotherFollowButton), FlashDuetRoomAnotherHolderListener(this)) }
    private val _lyricAreaDownloadingHolder: FlashDuetLyricAreaDownloadingHolder by lazy { FlashDuetLyricAreaDownloadingHolder(flashDuetActivity_fl_lyricArea) }
    private val _lyricAreaWaitingHolder: FlashDuetLyricAreaWaitingAnotherHolder by lazy { FlashDuetLyricAreaWaitingAnotherHolder(flashDuetActivity_fl_lyricArea) }
    private val _lyricAreaStartingHolder: FlashDuetLyricAreaStartingHolder by lazy { FlashDuetLyricAreaStartingHolder(flashDuetActivity_fl_lyricArea) }
    private val _lyricAreaSingingHolder: FlashDuetLyricAreaSingingHolder by lazy { FlashDuetLyricAreaSingingHolder(flashDuetActivity_fl_lyricArea) }
    private val _lyricAreaFinishingHolder: FlashDuetLyricAreaFinishingHolder by lazy { FlashDuetLyricAreaFinishingHolder(flashDuetActivity_fl_lyricArea) }
    /**
     * The listener is declared below but is also lazy, so it is created on first use and the
     * declaration order does not matter.
     */
    private val _lyricAreaFinishedHolder: FlashDuetLyricAreaFinishedHolder by lazy { FlashDuetLyricAreaFinishedHolder(flashDuetActivity_fl_lyricArea, _lyricAreaFinishedHolderListener) }
    private val _lyricAreaFinishedHolderListener: FlashDuetLyricAreaFinishedHolder.Listener by lazy { FlashDuetRoomLyricAreaFinishedListener(this) }

    /**
     * These stay null until their stage arrives; the chat and emote holders are set only in
     * onReceivedInitialSucceed. Every use goes through ?. so early callbacks are dropped.
     */
    private var _chatHolder: FlashChatHolder? = null// 聊天信息显示区域
    private var _emoteHolder: FlashDuetEmoteHolder? = null// 表情
    private var _tacitModeBgDecoration: FlashDuetRoomTacitModeBgHolder? = null// 静默时间活动背景
    private var _countdownModePlantDecoration: FlashDuetRoomCountdownModePlantHolder? = null// 倒计时时间阶段植物
    /**
     * This holds the one lyric-area holder that is currently attached. Each stage change detaches
     * it before attaching the next, so at most one occupies the lyric area.
     */
    private var _curLyricAreaHolder: FlashDuetAlphaFadeInOutAnimationHolder? = null// 当前展示的holder
    private var _inviteSingHolder: FlashDuetInviteSingHolder? = null

    private var _explosionLightHolder: FlashDuetExplodeLightHolder? = null
    private var _skipHolder: FlashDuetSkipAccompanyHolder? = null

    private val _clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (v === flashDuetActivity_iv_back) {
                mPresenter.handleBackClicked()
            } else if (v === flashDuetActivity_tv_chat) {
                mPresenter.openGroupChat()
            } else if (v === flashDuetActivity_iv_privateChat) {
                mPresenter.handlePrivateChatClicked()
            } else if (v === flashDuetActivity_tv_tune) {
                mPresenter.handleTuneClicked()
            } else if (v === flashDuetActivity_iv_microphone) {
                mPresenter.handleMicrophoneClicked()
            } else if (v === flashDuetActivity_v_inputMongolia) {
                // Tapping the shade closes the keyboard, lets the chat holder stow its list, and
                // then hides the shade itself.
                closeSoftKeyboardInput()
                _chatHolder?.touchStow()
                flashDuetActivity_v_inputMongolia.setVisibility(View.GONE)
            }
        }
    }

    override fun initViews() {
        supportStatusBar(false)
        setContentView(R.layout.activity_flash_duet_layout)
        supportGuideLine(flashDuetActivity_g_contentTopIndicator)

        flashDuetActivity_iv_back.setOnClickListener(_clickListener)
        flashDuetActivity_tv_chat.setOnClickListener(_clickListener)
        flashDuetActivity_iv_privateChat.setOnClickListener(_clickListener)
        flashDuetActivity_tv_tune.setOnClickListener(_clickListener)
        flashDuetActivity_iv_microphone.setOnClickListener(_clickListener)
        flashDuetActivity_v_inputMongolia.setOnClickListener(_clickListener)

        // 键盘添加
        mSoftKeyboardInputBarHolder = FlashRoomSoftKeyboardInputHolder(this, 50, ContextCompat.getColor(this, R.color.color_71f2f2), true, object : OffsetYListener {
            override fun onSoftKeyboardHeightUpdated(softKeyboardHeight: Int, inputBarHeight: Int) {
                // The chat ends above the page's foot, so the panel covers it only by what it rises
                // above the part of the page under the chat.
                val underChat = (flashDuetActivity_fl_chatContainer.parent as View).height - flashDuetActivity_fl_chatContainer.bottom
                _chatHolder?.updateRecyclerViewOffsetYBecauseSoftKeyboardChanged(softKeyboardHeight - underChat, inputBarHeight)
            }
        }, mInputHolderListener)
        configExtInputTypeAreaHeight(DipPxConversion.dip2px(this, 120f))
    }

    override fun providePresenter(): FlashDuetRoomContract.IPresenter {
        return FlashDuetRoomPresenter()
    }

    override fun provideModel(): FlashDuetRoomContract.IModel {
        return FlashDuetRoomModel()
    }

    override fun onInitFuture() {
        setKeepScreenOn()
        configEmojiInputTypeAreaHeight(DipPxConversion.dip2px(260f))
        configQuickInputTypeAreaHeight(DipPxConversion.dip2px(250f))
    }

    /**
     * This is assigned in initViews. Calling provideSoftKeyboardInputBarHolder or any keyboard
     * call before initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var mSoftKeyboardInputBarHolder: FlashRoomSoftKeyboardInputHolder

    override fun provideSoftKeyboardInputBarHolder(): SoftKeyboardInputBarHolder {
        return mSoftKeyboardInputBarHolder
    }

    override fun processBackPressed() {
        mPresenter.handleBackClicked()
    }

    override fun onReceivedAvatarTransitionAnimationResources(self: FlashDuetRoomUserEntity, selfAvatarTransitionAnimationRecord: FlashDuetUserAvatarTransitionAnimationRecord, another: FlashDuetRoomUserEntity, anotherAvatarTransitionAnimationRecord: FlashDuetUserAvatarTransitionAnimationRecord) {
        // Both animations are set to 0 so the system window transition does not play over the
        // avatar transition animation.
        overridePendingTransition(0, 0)
        _selfHolder.bind(self)
        _anotherHolder.bind(another)

        val selfAvatarView = findViewById<View>(R.id.flashDuetActivity_iv_selfAvatar)
        val anotherAvatarView = findViewById<View>(R.id.flashDuetActivity_iv_anotherAvatar)
        // Avatar positions in this layout are only known after the first layout pass, so the
        // transition waits for a global layout callback on the self avatar.
        selfAvatarView.getViewTreeObserver().addOnGlobalLayoutListener(FlashDuetRoomAvatarLayoutListener(selfAvatarView, selfAvatarTransitionAnimationRecord, anotherAvatarView, this))
    }

    override fun onReceivedInitialSucceed() {
        // 打开聊天区域
        _chatHolder = FlashChatHolder(this, getLayoutInflater(), flashDuetActivity_fl_chatContainer, flashChatListener)
        flashDuetActivity_fl_chatContainer.addView(_chatHolder?.root)

        // 打开表情
        _emoteHolder = FlashDuetEmoteHolder(this, flashDuetActivity_rv_emotes)
    }

    override fun onReceivedTitleChanged(title: String) {
        flashDuetActivity_tv_title.setText(title)
    }

    override fun onReceivedUserInformationChanged(self: FlashDuetRoomUserEntity?, another: FlashDuetRoomUserEntity?) {
        _selfHolder.bind(self)
        _anotherHolder.bind(another)
        _lyricAreaSingingHolder.configCharacterAvatar(self?.getPortrait(), another?.getPortrait())
    }

    override fun onReceivedAnotherFollowStatusChanged(userId: Int, canFollow: Boolean) {
        _anotherHolder.setFollowButtonEnabled(userId, canFollow)
    }

    override fun onReceivedPlayModeChanged(playMode: FlashDuetRoomConfig.PlayMode, titleName: String) {
        if (playMode == FlashDuetRoomConfig.PlayMode.Tacit) {
            // The invite holder is created once and reused while tacit mode lasts; the countdown
            // branch detaches it and sets it to null.
            if (null == _inviteSingHolder) {
                _inviteSingHolder = FlashDuetInviteSingHolder(flashDuetActivity_cl_root, object : FlashDuetInviteSingHolder.Listener {
                    override fun onInviteSongClicked() {
                        mPresenter.handleInviteDuetClicked()
                    }
                })
                _inviteSingHolder?.attach()
            }

            // The decoration is shown at once, and the other tacit views follow from the delayed
            // block.
            flashDuetActivity_fsav_taticModeDecoration.setVisibility(View.VISIBLE)
            // The outer activity is captured so the delayed block reads the decoration's
            // visibility when it runs, not when it is posted.
            val activity = this;
            // The tacit extras appear 2000 ms after the switch. The visibility check makes the
            // delayed block do nothing if countdown mode arrived in the meantime, because that
            // branch sets the decoration to GONE.
            flashDuetActivity_fsav_taticModeDecoration.postDelayed({
                if (activity.flashDuetActivity_fsav_taticModeDecoration.getVisibility() == View.VISIBLE) {
                    _selfHolder.hideExplodeLightView()
                    _anotherHolder.hideExplodeLightView()
                    flashDuetActivity_tv_countDownModeDuration.setVisibility(View.GONE)
                    onReceivedTitleChanged(titleName)
                    _lyricAreaSingingHolder.showAccompanyName()
                    LottieAnimationManager.ins().generateLocalAnimation(-99, FlashDuetRoomPlayModeAnimationCallback(activity))
                }
            }, 2000)

            flashDuetActivity_iv_privateChat.setVisibility(View.VISIBLE)

            // This holder is created and attached on every switch to tacit mode, and no reference
            // to it is kept.
            FlashDuetModeChangeToTacitHolder(flashDuetActivity_cl_root, getStatusBarHeight()).attach()
            _countdownModePlantDecoration?.detach()
            _countdownModePlantDecoration = null

            // The background holder is attached only once. The countdown branch detaches it and
            // clears the field so the next tacit switch builds a new one.
            if (null == _tacitModeBgDecoration) {
                _tacitModeBgDecoration = FlashDuetRoomTacitModeBgHolder(flashDuetActivity_cl_root)
                _tacitModeBgDecoration?.attach()
            }

            // The explode-light button only belongs to countdown mode, so it is removed on
            // entering tacit mode.
            _explosionLightHolder?.detach()
            _explosionLightHolder = null
        } else {
            _inviteSingHolder?.detach()
            _inviteSingHolder = null

            _selfHolder.showExplodeLightView()
            _anotherHolder.showExplodeLightView()
            onReceivedTitleChanged(titleName)
            _lyricAreaSingingHolder.hideAccompanyName()

            flashDuetActivity_fsav_taticModeDecoration.setVisibility(View.GONE)
            // Hiding the decoration is not enough; clear() also drops whatever it was showing.
            flashDuetActivity_fsav_taticModeDecoration.clear()
            // Countdown mode shows the duration text, which tacit mode hides in its delayed block.
            flashDuetActivity_tv_countDownModeDuration.setVisibility(View.VISIBLE)

            flashDuetActivity_iv_privateChat.setVisibility(View.GONE)
            // The private chat entry and its lamp exist only in tacit mode, so both are hidden
            // here.
            flashDuetActivity_rlv_privateChatRemind.setVisibility(View.GONE)

            if (_countdownModePlantDecoration == null) {
                _countdownModePlantDecoration = FlashDuetRoomCountdownModePlantHolder(flashDuetActivity_cl_root)
                _countdownModePlantDecoration?.attach()
            }

            _tacitModeBgDecoration?.detach()
            _tacitModeBgDecoration = null
        }
    }

    override fun onReceivedBothExplodedStatusChanged(selfExploded: Boolean, anotherExploded: Boolean) {
        var bg = flashDuetActivity_tv_countDownModeDuration.getBackground()
        // The gradient background is created and bound to the view only once. Later calls just
        // update the exploded flag on the same drawable.
        if (bg !is FlashDuetRoomConfig.LayoutConfig.ExplodeLightDrawable) {
            bg = FlashDuetRoomConfig.LayoutConfig.generateDurationGradientBg(DipPxConversion.dip2px(this, 14.5f).toFloat())
            flashDuetActivity_tv_countDownModeDuration.setBackground(bg)
            bg.setBindingView(flashDuetActivity_tv_countDownModeDuration)
            bg.setAnyOneExploded(selfExploded || anotherExploded)
        } else {
            bg.setAnyOneExploded(selfExploded || anotherExploded)
        }

        if (selfExploded) {
            // The burst plays only when the light changes from hidden to shown, so repeated status
            // updates while exploded do not replay it.
            if (flashDuetActivity_aahiv_selfExplodedLight.getVisibility() != View.VISIBLE) {
                FlashDuetExplodedLightHolder(flashDuetActivity_cl_root, false).attach()
                flashDuetActivity_aahiv_selfExplodedLight.setVisibility(View.VISIBLE)
            }
        } else {
            // Going back to not exploded just hides the light; no burst holder is kept to detach.
            flashDuetActivity_aahiv_selfExplodedLight.setVisibility(View.GONE)
        }

        if (anotherExploded) {
            if (flashDuetActivity_aahiv_anotherExplodedLight.getVisibility() != View.VISIBLE) {
                flashDuetActivity_aahiv_anotherExplodedLight.setVisibility(View.VISIBLE)
                FlashDuetExplodedLightHolder(flashDuetActivity_cl_root, true).attach()
            }
        } else {
            flashDuetActivity_aahiv_anotherExplodedLight.setVisibility(View.GONE)
        }
    }

    override fun onReceivedChangeToDownloadingStatus(percentage: Int, progress: Int, max: Int) {
        _lyricAreaDownloadingHolder.updateDownloadingProgress(progress, max)
        _lyricAreaDownloadingHolder.updateDownloadPercentage(percentage)

        // The progress is pushed before the check, so the holder shows current values whether it
        // was just attached or already showing. Attach runs only on a real change, so repeated
        // updates do not re-attach it.
        if (_curLyricAreaHolder != _lyricAreaDownloadingHolder) {
            _curLyricAreaHolder?.detach()
            _lyricAreaDownloadingHolder.attach()
            _curLyricAreaHolder = _lyricAreaDownloadingHolder
        }

        // Every stage except singing progress drops the skip prompt. It is rebuilt only from
        // onReceivedSingProgressChanged.
        _skipHolder?.detach()
        _skipHolder = null
    }

    override fun onReceivedDownloadingProgressUpdated(progress: Int, max: Int) {
        _lyricAreaDownloadingHolder.updateDownloadingProgress(progress, max)
    }

    override fun onReceivedDownloadingPercentageUpdated(percentage: Int) {
        _lyricAreaDownloadingHolder.updateDownloadPercentage(percentage)
    }

    override fun onReceivedChangeToWaitingAnotherDownloading() {
        if (_curLyricAreaHolder != _lyricAreaWaitingHolder) {
            _curLyricAreaHolder?.detach()
            _lyricAreaWaitingHolder.attach()
            _curLyricAreaHolder = _lyricAreaWaitingHolder
        }

        _skipHolder?.detach()
        _skipHolder = null
    }

    override fun onReceivedChangeToSingStarting(accompanyName: String) {
        _lyricAreaStartingHolder.init(accompanyName)
        if (_curLyricAreaHolder != _lyricAreaStartingHolder) {
            _curLyricAreaHolder?.detach()
            _lyricAreaStartingHolder.attach()
            _curLyricAreaHolder = _lyricAreaStartingHolder
        }

        _skipHolder?.detach()
        _skipHolder = null
    }

    override fun onReceivedChangedToSinging(accompanyName: String, lyric: NewLyricInfo, uploadUserHint: String?, sourceIsEvenPart: Boolean, playMode: FlashDuetRoomConfig.PlayMode?) {
        // The holder is re-initialised on every call, even when it is already the current holder.
        _lyricAreaSingingHolder.init(accompanyName, lyric, 0, uploadUserHint, sourceIsEvenPart)
        if (_curLyricAreaHolder != _lyricAreaSingingHolder) {
            _curLyricAreaHolder?.detach()
            _lyricAreaSingingHolder.attach()
            _curLyricAreaHolder = _lyricAreaSingingHolder
        }

        // The explode-light button exists only in Countdown mode and is created at most once. Any
        // other mode, including null, removes it.
        if (playMode == FlashDuetRoomConfig.PlayMode.Countdown) {
            if (null == _explosionLightHolder) {
                _explosionLightHolder = FlashDuetExplodeLightHolder(flashDuetActivity_cl_root, object : FlashDuetExplodeLightHolder.Listener {
                    override fun onExplodeLightClicked() {
                        mPresenter.handleExplodeLightClicked()
                    }
                })
                _explosionLightHolder?.attach()
            }
        } else {
            _explosionLightHolder?.detach()
            _explosionLightHolder = null
        }

        _skipHolder?.detach()
        _skipHolder = null
    }

    override fun onReceivedSingProgressChanged(isWorkerThread: Boolean, canSkipCurrentSong: Boolean, progress: Int, duration: Int, skipTime: Int) {
        // The worker-thread update touches only the singing holder's worker-thread method. The
        // duration text and skip prompt, which are views, are updated only on the main thread.
        if (isWorkerThread) {
            _lyricAreaSingingHolder.updateProgressWorkerThread(progress, duration)
        } else {
            val durationString = _lyricAreaSingingHolder.updateProgressMainThread(progress, duration)
            flashDuetActivity_tv_countDownModeDuration.setText(durationString)
            // The skip prompt shows only while skipping is allowed and playback is still before
            // skipTime. Once progress reaches skipTime, the next main-thread update removes it.
            if (canSkipCurrentSong && progress < skipTime) {
                if (null == _skipHolder) {
                    _skipHolder = FlashDuetSkipAccompanyHolder(flashDuetActivity_cl_root, object : FlashDuetSkipAccompanyHolder.Listener {
                        // The field is cleared before the presenter is told, so a progress update
                        // that follows can build a new prompt if skipping is still allowed.
                        override fun onDismissClicked() {
                            _skipHolder?.detach()
                            _skipHolder = null
                            mPresenter.handleSkipCloseClicked()
                        }

                        override fun onSkipClicked() {
                            _skipHolder?.detach()
                            _skipHolder = null
                            mPresenter.handleSkipClicked()
                        }
                    })
                    _skipHolder?.attach()
                }
            } else {
                _skipHolder?.detach()
                _skipHolder = null
            }
        }
    }

    override fun onReceivedSingCharacterChanged(@RoomConfig.DuetSinger character: Int, myTurn: Boolean) {
        _lyricAreaSingingHolder.updateSingingCharacter(character, myTurn)
    }

    override fun onReceivedChangeToSingFinishing() {
        if (_curLyricAreaHolder != _lyricAreaFinishingHolder) {
            _curLyricAreaHolder?.detach()
            _lyricAreaFinishingHolder.attach()
            _curLyricAreaHolder = _lyricAreaFinishingHolder
        }

        _skipHolder?.detach()
        _skipHolder = null
        // Finishing removes the explode-light button along with the skip prompt, because neither
        // is valid after singing.
        _explosionLightHolder?.detach()
        _explosionLightHolder = null
    }

    override fun onReceivedChangeToSingFinished(accompanyName: String) {
        _lyricAreaFinishedHolder.init(accompanyName)
        if (_curLyricAreaHolder != _lyricAreaFinishedHolder) {
            _curLyricAreaHolder?.detach()
            _lyricAreaFinishedHolder.attach()
            _curLyricAreaHolder = _lyricAreaFinishedHolder
        }

        _explosionLightHolder?.detach()
        _explosionLightHolder = null
        _skipHolder?.detach()
        _skipHolder = null
    }

    override fun onMicrophoneStatusChanged(isEnabled: Boolean) {
        flashDuetActivity_iv_microphone.setImageResource(if (isEnabled) R.drawable.flashduet_icon_sound_default else R.drawable.flashduet_icon_sound_disabled)
    }

    override fun onReceivedDismissExplodeLightButton() {
        _explosionLightHolder?.detach()
        _explosionLightHolder = null
    }

    override fun onReceivedViewPaused() {
        mSoftKeyboardInputBarHolder.processActivityPaused()
    }

    override fun onReceivedGroupChatMessageScrollToBottom() {
        _chatHolder?.onReceivedScrollToBottom()
    }

    override fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>?) {
        _chatHolder?.onReceivedGroupChatMessage(message)
    }

    override fun onReceivedClearChatMessage() {
        _chatHolder?.onReceivedClearChatMessage()
    }

    override fun onReceivedOpenTextInputInstructions(roomId: String?, initialText: CharSequence?, atInfos: MutableList<AtUserEntity>?) {
        mSoftKeyboardInputBarHolder.updateInitialParams(roomId, initialText, atInfos)
        openSoftKeyboardInput(0, 1)
    }

    override fun onReceivedOpenTextInputInstructions(roomId: String?, initialText: CharSequence?, atInfos: MutableList<AtUserEntity>?, sender: BaseUserEntity?) {
        // If the keyboard is already open, the current draft is kept and the sender is added as a
        // mention. Otherwise the input starts from the given text.
        if (!mSoftKeyboardInputBarHolder.isSoftKeyboardOpened) {
            mSoftKeyboardInputBarHolder.updateInitialParams(roomId, initialText, atInfos)
            openSoftKeyboardInput(0, 1)
        } else {
            mSoftKeyboardInputBarHolder.appendAtUser(sender)
        }
    }

    override fun onReceivedShowFlashRoomUserPanelInstructions(userId: Int, user: BaseUserEntity?) {
        UserPanelDialog.show(this, "from_flash_duet", userId, user, false, FollowConfig.FollowSource.FLASH_DUET, null)
    }

    override fun onReceivedCloseTextInputInstructions() {
        closeSoftKeyboardInput()
    }

    override fun onReceivedAddInteractiveMessage(user: BaseUserEntity?, distance: String?, interests: Array<String>?) {
        _chatHolder?.addInteractiveMessage(user, distance, interests)
    }

    override fun onReceiveEmoteParameter(roomId: String?, source: String?) {
        _emoteHolder?.onReceiveEmoteParameter(roomId, source)
    }

    override fun onReceivedEmoteMsg(isSelfAnchor: Boolean, message: VoiceRoomChatEmoteMessage, callBack: EmoteLoader.IEmoteLoadListener) {
        if (isSelfAnchor) {
            _selfHolder.playEmote(message, callBack)
        } else {
            _anotherHolder.playEmote(message, callBack)
        }
    }

    override fun onReceivedPrivateChatUnreadCountChanged(friendTotalUnReadCountOfRemind: Long, strangerTotalUnReadCountOfRemind: Long, commentCount: Long, likeCount: Long, chorusCount: Long, moodGiftUnreadCount: Long, chatVisitorRemind: Int) {
        // Stranger messages make the lamp visible but do not count toward the number. For example,
        // friend 3, comment 200 and stranger 5 give totalUnRead 203, so the text is "99" with
        // NUMBER_SMALL. Stranger 5 alone gives totalUnRead 0, so a DOT is shown.
        val totalUnRead = friendTotalUnReadCountOfRemind + commentCount + likeCount + chorusCount + moodGiftUnreadCount
        val total = strangerTotalUnReadCountOfRemind + totalUnRead

        val isShow = total > 0
        // The number is capped at 99 before it becomes text.
        val count = java.lang.Long.toString(Math.min(99L, totalUnRead))
        var isShowRemind = isShow
        var type = if (totalUnRead > 0) RemindLampView.RemindLampEnum.NUMBER_SMALL else RemindLampView.RemindLampEnum.DOT

        if (isShowRemind) {
            flashDuetActivity_rlv_privateChatRemind.setText(count)
        } else {
            // With no unread counts at all, a nonzero visitor reminder still shows a dot, but no
            // text is set.
            if (chatVisitorRemind != 0) {
                type = RemindLampView.RemindLampEnum.DOT
                isShowRemind = true
            }
        }

        flashDuetActivity_rlv_privateChatRemind.setRemindLampType(type)
        flashDuetActivity_rlv_privateChatRemind.setVisibility(if (isShowRemind) View.VISIBLE else View.GONE)
    }

    override fun shouldShowImmersiveHint(user: BaseUserEntity): Boolean {
        return mPresenter.shouldShowChatImmersiveHint()
    }

    override fun shouldShowImmersiveHint(group: AbsChatGroupEntity): Boolean {
        return mPresenter.shouldShowChatImmersiveHint()
    }

    /**
     * This listener is set during construction, so it exists by the time the keyboard holder
     * calls back.
     */
    private val mInputHolderListener = object: FlashRoomSoftKeyboardInputHolderListener {
        override fun onInputOpened() {
            flashDuetActivity_v_inputMongolia.setVisibility(View.VISIBLE)
        }

        override fun onInputClosed() {
            flashDuetActivity_v_inputMongolia.setVisibility(View.GONE)
        }

        override fun closed() {
            closeSoftKeyboardInput()
        }

        override fun onInputFinished(isSendClicked: Boolean, text: CharSequence?, atInfos: MutableList<AtUserEntity>?) {
            mPresenter.processTextInputFinished(isSendClicked, text, atInfos)
        }

        override fun onStickerBuyVipClicked() {
            mPresenter.processStickerBuyVipClicked()
        }

        override fun onStickerClicked(sticker: TextureInfo, categoryId: Int, vipUseage: Boolean) {
            mPresenter.processStickerClicked(sticker, categoryId, vipUseage)
        }
    }

    private val flashChatListener = object : FlashChatListener {
        override fun closeSoftKeyboardInput() {
            this@FlashDuetRoomActivity.closeSoftKeyboardInput()
        }

        override fun onOpenInputMongolia() {
            flashDuetActivity_v_inputMongolia.setVisibility(View.VISIBLE)
        }

        override fun onCloseInputMongolia() {
            flashDuetActivity_v_inputMongolia.setVisibility(View.GONE)
        }

        override fun openTextInputInstructions(sender: BaseUserEntity?) {
            mPresenter.onLongClickUserAvatar(sender)
        }

        override fun onShowFlashRoomUserPanelInstructions(userId: Int, user: BaseUserEntity) {
            mPresenter.onShowFlashRoomUserPanel(userId, user)
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context?, room: FlashDuetRoomEntity?, selfAvatarView: View?, anotherAvatarView: View?) {
            if (context == null || room == null) {
                return
            }
            val intent = Intent(context, FlashDuetRoomActivity::class.java)

            var selfAvatarTransitionAnimationRecord: FlashDuetUserAvatarTransitionAnimationRecord? = null
            var anotherAvatarTransitionAnimationRecord: FlashDuetUserAvatarTransitionAnimationRecord? = null
            // A non-Activity context has no task to launch into, so starting the activity from it
            // needs FLAG_ACTIVITY_NEW_TASK. No avatar positions are recorded in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                // Records are built only when both avatar views are given, so the transition
                // always has a start rect for both users or for neither.
                if (null != selfAvatarView && null != anotherAvatarView) {
                    val selfLocation = IntArray(2)
                    // getLocationInWindow fills the array with the view's x and y in its window.
                    // Together with the width and height, this gives the start rect of the avatar
                    // transition.
                    selfAvatarView.getLocationInWindow(selfLocation)
                    selfAvatarTransitionAnimationRecord = FlashDuetUserAvatarTransitionAnimationRecord(selfAvatarView.getWidth(), selfAvatarView.getHeight(), selfLocation)

                    val anotherLocation = IntArray(2)
                    anotherAvatarView.getLocationInWindow(anotherLocation)
                    anotherAvatarTransitionAnimationRecord = FlashDuetUserAvatarTransitionAnimationRecord(anotherAvatarView.getWidth(), anotherAvatarView.getHeight(), anotherLocation)
                }
            }

            // The room and both transition records travel through DataTransformer instead of the
            // intent. Either record is null when the caller is not an Activity or when either
            // avatar view is missing.
            DataTransformer.save(room, selfAvatarTransitionAnimationRecord, anotherAvatarTransitionAnimationRecord)
            context.startActivity(intent)
        }
    }
}
