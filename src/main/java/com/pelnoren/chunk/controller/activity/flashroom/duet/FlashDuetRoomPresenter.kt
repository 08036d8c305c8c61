/*
 * Coordinates a two-user flash duet room screen between its view (mView) and model (mModel). It
 * turns user actions such as back, microphone, tuning, chat, mentions, stickers and invites into
 * view instructions or model requests. Start-up runs in order: the intent handler saves the
 * handed-over room and subscribes four model streams, and the room is joined only once both
 * FLAG_IS_INITIALED and FLAG_IS_VIEW_CREATED are set. Every exit notifies the server, calls
 * release() and then openResultPage(); both guard themselves with bits so they act once, and
 * navigation waits for the view to be started. All shared state is one Int of bit flags plus a few
 * nullable fields.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.tools.audio.AudioFocusComponent
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.SensitiveFilter
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity
import com.pelnoren.chunk.controller.activity.flashroom.back.FlashCarouselMiddleActivity
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.immersive.FlashDuetRoomLeaveRoomImmersiveHintHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.immersive.FlashDuetRoomTacitInviteImmersiveHintHolder
import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity
import com.pelnoren.chunk.controller.activity.flashroom.result.FlashDuetResultActivity
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.flashroom.FlashDuetInviteDialog
import com.pelnoren.chunk.controller.dialog.flashroom.FlashDuetRoomTuneDialog
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomImDisconnectDialogFragment
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.RelationShipEnum
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo
import com.pelnoren.chunk.model.emotes.EmoteLoader
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.room.JumpRoomRequest
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.model.room.RoomEntity
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * Extends the contract's presenter base, which supplies mModel and mView; every method here
 * reaches the model and the Android activity only through those two.
 */
class FlashDuetRoomPresenter : FlashDuetRoomContract.IPresenter() {

    //region 初始化参数
    private var _initialSubscription : Subscription? = null
    /**
     * Each subscription handle is kept so release() can unsubscribe it and drop the reference. All
     * four stay null on a restored launch, because that path subscribes nothing.
     */
    private var _informationSubscription: Subscription? = null
    private var _processSubscription: Subscription? = null
    private var _messageSubscription: Subscription? = null
    /**
     * Created in checkInitialAndViewCreated once the device is not busy with a call, and abandoned
     * and cleared in release().
     */
    private var _audioFocusComponent: AudioFocusComponent? = null

    /**
     * Internal so other classes in the module, such as the subscribers built with this presenter,
     * can reach it.
     */
    internal var _reconnectingDialog: ChatRoomImDisconnectDialogFragment? = null
    internal var _audioStreamReconnectingImmersiveHint: ImmersiveHint? = null
    internal var flashDuetRoomTacitInviteImmersiveHintHolder: FlashDuetRoomTacitInviteImmersiveHintHolder? =null

    /**
     * Tune and invite dialogs are queued here when shown, held by WeakReference so a queued entry
     * does not keep a closed dialog alive. The queue is unbounded, so both offer and add always
     * succeed.
     */
    private val _dismissWhileSingFinishedDialogs: LinkedBlockingQueue<WeakReference<DialogHint>> by lazy() {
        LinkedBlockingQueue<WeakReference<DialogHint>>()
    }

    /**
     * Set by serverNotifyQuitRoom only when both anchor and deputy are known. The delayed and
     * fallback quit paths open the result page with it, and null there leads to the carousel
     * middle page instead.
     */
    internal var _waitingResult: FlashDuetResultEntity? = null
    //endregion

    //region providers
    private val _initialSubscriber: FlashDuetRoomContract.IModel.InitialSubscriber by lazy {
        // Built lazily on its first subscribe in onIViewReceivedIntent. Like the three subscribers
        // below, it receives this presenter, which gives it access to the internal members here.
        FlashDuetRoomInitialSubscriber(this)
    }

    private val _informationSubscriber: FlashDuetRoomContract.IModel.RoomInformationSubscriber by lazy() {
        FlashDuetRoomInformationSubscriber(this)
    }

    private val _processSubscriber: FlashDuetRoomContract.IModel.ProcessSubscriber by lazy() {
        FlashDuetRoomProcessSubscriber(this)
    }

    private val _messageSubscriber: FlashDuetRoomContract.IModel.ChatMessageSubscriber by lazy() {
        FlashDuetRoomMessageSubscriber(this)
    }

    private val _userStatusProvider: UserStatusProvider by lazy() {
        // Handed to mModel.init together with the activity, and created only on that first use.
        FlashDuetUserStatusProviderFactory()
    }

    /**
     * Public and created eagerly, unlike the lazy providers around it.
     */
    val callback: EmoteLoader.IEmoteLoadListener = FlashDuetRoomEmoteLoadListener()

    private val _audioFocusListener: AudioFocusComponent.AudioFocusListener by lazy() {
        // Given to AudioFocusComponent.create in checkInitialAndViewCreated, so it is built only
        // when focus is first requested.
        AudioFocusListenerImpl(this)
    }
    //endregion

    //region Flag
    private var _flags = FLAG_IS_RUNAWAY

    /**
     * Server-clock time of the last sticker actually sent. It starts at 0, so the first sticker
     * passes the interval check as long as the current server time exceeds the interval.
     */
    private var mLastSendStickerServerTimeMillis: Long = 0
    //endregion

    internal var selfInviteDialogPagePosition = 0

    /**
     * Navigation that openResultPage deferred because the view was not started. onIViewStarted
     * runs it once and clears it.
     */
    private var _nextStartDelayTask: Runnable? = null

    //region IPresenter
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        // Set before anything else. Every path out ends in release(), which sets it back to false,
        // including the immediate quit on a restored launch.
        BaseApplication.getAppStatusConfig()?.isInFlashDueting = true
        // A restored launch does not rebuild the room: it quits at once with "other", which falls
        // into asyncQuitRoom's default branch.
        if(isRestored) {
            asyncQuitRoom("other")
        } else {
            // The room is taken from a one-shot handoff and cleared there, so a second read
            // returns null. A missing room quits the same way as a restore.
            val initialRoom = DataTransformer.provideAndClearRoom()
            if (initialRoom == null) {
                asyncQuitRoom("other")
                return
            }
            // The room is saved and all four subscribers are attached before mModel.init, so the
            // subscribers are in place before the model starts work.
            mModel.saveInitialRoom(initialRoom)
            _initialSubscription = mModel.subscribeInitial(_initialSubscriber)
            _informationSubscription = mModel.subscribeRoomInformation(_informationSubscriber)
            _processSubscription = mModel.subscribeProcess(_processSubscriber)
            _messageSubscription = mModel.subscribeChatMessage(_messageSubscriber)
            mModel.init(mView.onProvideViewInstance(), _userStatusProvider)
        }
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        if(intent == null) {
            return
        }
        if(intent.hasExtra("room_at_it")) {// @功能
            // Both extras must be non-empty. The user id must also parse as an Int, because a
            // NumberFormatException is caught and the request is dropped without any feedback.
            val nickname = intent.getStringExtra("room_at_it")
            val userId = intent.getStringExtra("room_at_it_user_id")
            if(TextUtils.isEmpty(nickname) || TextUtils.isEmpty(userId)) {
                return
            }
            try {
                openAtItTextInput(userId!!.toInt(), nickname!!)
            } catch (e : NumberFormatException) {
                // 忽略
            }
        }
        else if(intent.hasExtra("room_config")) {// 跳转房间
            // A missing or unreadable room_config ends handling. A FlashDuet target whose id
            // equals the current room id is ignored, so re-entering the same room does nothing.
            val config = intent.getParcelableExtraCompat("room_config", EnterRoomConfig::class.java) ?: return
            if(config.roomType == RoomConfig.RoomTypeEnum.FlashDuet) {
                val roomId = config.roomId
                val console = mModel.provideConsole()
                val myRoomId = console?.information()?.provideRoomId()
                if(roomId == myRoomId) {
                    return
                }
            }
            val console = mModel.provideConsole()
            val information = console?.information()
            val playMode = information?.providePlayMode()
            val content: Int
            val appendRemainCount: Boolean
            // Chooses the leave warning. Tacit mode uses its own text with no count. Other modes
            // use the runaway text while FLAG_IS_RUNAWAY is set (it is set from construction) or
            // the countdown text otherwise, and both get a remaining-count line.
            if(playMode == FlashDuetRoomConfig.PlayMode.Tacit) {
                content = R.string.flash_duet_room_tatic_mode_jump_room_hint
                appendRemainCount = false
            } else {
                if(hasFlag(FLAG_IS_RUNAWAY)) {
                    content = R.string.flash_duet_room_runaway_hint
                } else {
                    content = R.string.flash_duet_room_countdown_mode_quit_room_hint
                }
                appendRemainCount = true
            }
            val activity = mView.onProvideViewInstance()
            // Confirm starts jumpRoom with the parsed config. Cancel has no action, so the user
            // stays in the room.
            val hint = DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, content, R.string.dialog_default_confirm, {
                jumpRoom(config)
            }, R.string.dialog_default_cancel, null)
            if(appendRemainCount) {
                val console = mModel.provideConsole()
                // The count falls back to 0 without a console, and no line is added for 0 or less.
                // For example, in runaway mode 3 gives the count line with 3 and 1 gives the
                // last-chance line. Countdown mode always shows the number.
                val remainCount = console?.information()?.provideResidueRunAwayNum() ?: 0
                if(remainCount > 0) {
                    if(hasFlag(FLAG_IS_RUNAWAY)) {
                        if(remainCount > 1) {
                            hint.extraHint(activity.resources.getString(R.string.flash_duet_room_runaway_remain_count_hint, remainCount))
                        } else {
                            hint.extraHint(activity.resources.getString(R.string.flash_duet_room_runaway_remain_last_count_hint))
                        }
                    } else {
                        hint.extraHint(activity.resources.getString(R.string.flash_duet_room_countdown_mode_remain_count_hint, remainCount))
                    }
                }
            }
            hint.show()
        }
    }

    override fun onIViewCreated() {
        // The view-created bit is set before the check, so whichever of the two start-up bits
        // arrives last triggers the room join.
        addFlag(FLAG_IS_VIEW_CREATED)
        checkInitialAndViewCreated()
        val records = DataTransformer.provideAndClearFlashDuetUserAvatarTransitionAnimationRecords()
        // The avatar transition needs exactly two records: the first goes with the logged-in user
        // and the second with the other user. The logged-in user is found by checking the anchor
        // first, then the deputy. If neither matches, or either side is missing, no animation is
        // requested.
        if(records != null && records.size == 2) {
            val fromRecord = records[0]
            val toRecord = records[1]
            val room = mModel.provideInitialRoom()
            var self: FlashDuetRoomUserEntity? = null
            var opposite: FlashDuetRoomUserEntity? = null
            if(room != null) {
                val anchor = room.anchor
                val deputy = room.deputy
                if(anchor != null && BaseUserConfig.ins().isLogin(anchor.userId)) {
                    self = anchor
                    opposite = deputy
                } else if(deputy != null && BaseUserConfig.ins().isLogin(deputy.userId)) {
                    self = deputy
                    opposite = anchor
                }
            }
            if(self == null || opposite == null) {
                return
            }
            mView.onReceivedAvatarTransitionAnimationResources(self, fromRecord, opposite, toRecord)
        }
    }

    override fun onIViewStarted() {
        addFlag(FLAG_IS_VIEW_STARTED)
        // Runs at most one navigation that openResultPage deferred while the activity was stopped.
        _nextStartDelayTask?.run()
        _nextStartDelayTask = null
    }

    override fun onIViewPaused() {
        mView.onReceivedViewPaused()
    }

    override fun onIViewStopped() {
        // With this bit cleared, openResultPage stores its navigation instead of launching an
        // activity.
        removeFlag(FLAG_IS_VIEW_STARTED)
    }

    override fun onIViewDestroyed() {
        // Removes the IM chat listener, then calls release(), which does nothing if a quit path
        // has already run it. Finally drops cached chat bubbles for the "flashChat" scenario.
        super.onIViewDestroyed()
        _chatListener?.let { listener ->
            IMManagerParty.instance().extChat.remove(listener)
        }
        _chatListener = null
        release()
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("flashChat")
    }

    override fun handleBackClicked() {
        // Once the server has said the room is closing, back leaves without asking. Otherwise a
        // cancelable confirmation is shown, chosen by play mode and the runaway bit, and only
        // confirming leaves, with reason "normal".
        if(hasFlag(FLAG_SERVER_NOTIFIED_LEAVE_ROOM)) {
            asyncQuitRoom("normal")
        } else {
            val console = mModel.provideConsole()
            val information = console?.information()
            val playMode = information?.providePlayMode()
            if(playMode == FlashDuetRoomConfig.PlayMode.Tacit) {
                DialogHint.make(DialogConfig.Type.Cancelable, 4, mView.onProvideViewInstance(), R.string.flash_duet_room_tacit_mode_quit_room_hint, R.string.dialog_default_confirm, {
                    asyncQuitRoom("normal")
                }, R.string.dialog_default_cancel, null).show()
            } else {
                if(hasFlag(FLAG_IS_RUNAWAY)) {
                    val console = mModel.provideConsole()
                    // A remaining count of 1 or less, including the 0 fallback, uses the
                    // last-chance text. For example, 2 gives the count text filled with 2. In this
                    // branch the runaway text becomes the dialog title.
                    val remainCount = console?.information()?.provideResidueRunAwayNum() ?: 0
                    val message: String
                    if(remainCount > 1) {
                        message = mView.onProvideViewInstance().resources.getString(R.string.flash_duet_room_runaway_remain_count_hint, remainCount)
                    } else {
                        message = mView.onProvideViewInstance().resources.getString(R.string.flash_duet_room_runaway_remain_last_count_hint)
                    }
                    val hint = DialogHint.make(DialogConfig.Type.Cancelable, 4, mView.onProvideViewInstance(), message, R.string.dialog_default_confirm, {
                        asyncQuitRoom("normal")
                    }, R.string.dialog_default_cancel, null)
                    hint.title(R.string.flash_duet_room_runaway_hint)
                    hint.show()
                } else {
                    DialogHint.make(DialogConfig.Type.Cancelable, 4, mView.onProvideViewInstance(), R.string.flash_duet_room_countdown_mode_quit_room_hint, R.string.dialog_default_confirm, {
                        asyncQuitRoom("normal")
                    }, R.string.dialog_default_cancel, null).show()
                }
            }
        }
    }


    override fun handlePrivateChatClicked() {
        mView.onReceivedOpenActivityInstructions(ChatDefaultActivity::class.java, null, false)
    }

    override fun handleMicrophoneClicked() {
        // Does nothing without a console. Otherwise it flips the microphone to the opposite of its
        // current state.
        val audio = mModel.provideConsole()?.audio() ?: return
        audio.io().toggleMicrophone(!audio.io().isMicrophoneEnabled(), true)
    }

    override fun handleTuneClicked() {
        val activity = mView.onProvideViewInstance()
        val console = mModel.provideConsole()
        // The console's audio may be null, and the dialog is still built with it. The hint is
        // queued so it can be dismissed with the others when singing finishes.
        val dialog = FlashDuetRoomTuneDialog.make(activity, console?.audio(), false)
        val hint = DialogHint.make(dialog)
        _dismissWhileSingFinishedDialogs.offer(WeakReference(hint))
        hint.show()
    }

    override fun handleExplodeLightClicked() {
        mModel?.requestExplodeLight(mView.onProvideViewInstance())
    }

    override fun handleSkipCloseClicked() {
        // Only hides the skip offer for the current song, with no request to the model.
        removeFlag(FLAG_CAN_SKIP_CURRENT_SONG)
    }

    override fun handleSkipClicked() {
        removeFlag(FLAG_CAN_SKIP_CURRENT_SONG)
        // Clears the skip offer before asking the process to skip, so the offer is not shown again
        // for this song.
        mModel?.provideConsole()?.process()?.skip()
    }

    override fun handleUserClicked(user: BaseUserEntity) {
        val source = FollowConfig.FollowSource.FLASH_DUET
        // On both panel load and a follow change, the view receives the negation of
        // RelationShipEnum.isFollowed for that user. A null user in the change callback is
        // ignored.
        UserPanelDialog.show(mView.onProvideViewInstance(), "from_flash_duet", user.userId, user, false, source, object : UserPanelDialog.UserPanelListenerAdapter() {
            override fun onUserInformationRequested(user: PanelUserEntity) {
                mView.onReceivedAnotherFollowStatusChanged(user.userId, !RelationShipEnum.isFollowed(user.relationShip))
            }

            override fun onFollowStatusChanged(user: PanelUserEntity?, relationShip: Int) {
                user?.let {
                    mView.onReceivedAnotherFollowStatusChanged(user.userId, !RelationShipEnum.isFollowed(relationShip))
                }
            }
        }
        )
    }

    override fun handleFollowUserClicked(user: BaseUserEntity) {
        val friendsData = FriendsData(mView.onProvideViewInstance())
        // Only success is handled. The view gets the negation of isFollowed computed from the
        // server's returned relationship, not from the state before the click.
        friendsData.addAttention(user, FollowConfig.FollowSource.FLASH_DUET.getSource(), "16", object : FriendsData.AttentionListener() {
            override fun onSuccess(followEntity: FollowResponseOfPostEntity) {
                mView.onReceivedAnotherFollowStatusChanged(user.userId, !RelationShipEnum.isFollowed(followEntity.relationShip))
            }
        })
    }

    override fun shouldShowChatImmersiveHint(): Boolean {
        // Chat immersive hints are suppressed while this presenter holds the immersive-hint
        // interceptor bit, which release() clears.
        return !hasFlag(FLAG_HAS_IMMERSIVE_HINT_INTERCEPTOR)
    }

    override fun onLongClickUserAvatar(sender: BaseUserEntity?) {
        // Ignores a null sender and the logged-in user. Otherwise it adds an @mention for the
        // sender to the saved group-chat draft, with a 50-character cap. The input opens even when
        // the mention is refused.
        if(sender == null) {
            return
        }
        val senderName = sender.nickname
        val senderUserId = sender.userId
        if(BaseUserConfig.ins().userIdInt == senderUserId) {
            return
        }
        val savedAts = mModel?.provideSavedGroupChatAt()
        val savedText = mModel?.provideSavedGroupChatText()
        val activity = mView.onProvideViewInstance()
        val at = activity.getString(R.string.at_prefix, senderName)
        var text = SpannableStringBuilder(savedText ?: "")
        // The length check is made before appending. For example, a 45-character draft plus an
        // 8-character mention is 53, so only the too-long toast is shown and the draft is left
        // unchanged.
        if(text.length + at.length > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint)
        } else {
            val start = text.length
            text.append(at)
            // The recorded range runs from the old draft length to that length plus the nickname
            // length plus 2. For example, a 10-character draft and a 4-character nickname give 10
            // to 16.
            var end = start + senderName.length + 2
            var atInfo: AtUserEntity? = AtUserEntity(senderUserId, start, end)
            if(text.length > 50) {
                val subSequence = text.subSequence(0, 50)
                text = if (subSequence is SpannableStringBuilder) {
                    subSequence
                } else {
                    val builder = SpannableStringBuilder(subSequence)
                    builder
                }
                atInfo = null
            }
            if(atInfo != null) {
                // The mention is added to the list the model returned, and that same list is
                // passed to the text input below. The span colours the mention range, and any
                // exception from setSpan is caught and ignored.
                savedAts?.add(atInfo)
                val color = ContextCompat.getColor(activity, R.color.color_71f2f2)
                try {
                    text.setSpan(AtUserSpan(color), atInfo.startIndex, atInfo.endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                }
            }
        }

        // Unlike openGroupChat, this passes the sender as well.
        mView.onReceivedOpenTextInputInstructions(mModel?.provideConsole()?.information()?.provideRoomId(), text, savedAts, sender)
    }

    override fun onShowFlashRoomUserPanel(userId: Int, user: BaseUserEntity) {
        mView.onReceivedShowFlashRoomUserPanelInstructions(userId, user)
    }

    override fun openGroupChat() {
        // Reopens the input with the draft text and mentions the model kept from the last
        // dismissal.
        val savedText = mModel?.provideSavedGroupChatText()
        val savedAtInfo = mModel?.provideSavedGroupChatAt()
        mView.onReceivedOpenTextInputInstructions(mModel?.provideConsole()?.information()?.provideRoomId(), savedText, savedAtInfo)
    }

    override fun processTextInputFinished(isSendClick: Boolean, text: CharSequence?, atInfos: MutableList<AtUserEntity>?) {
        // Sending clears the model's draft first. A non-empty message goes through SensitiveFilter
        // and is sent on a background task, with any mentions, and the input closes. An empty send
        // clears the draft but leaves the input open. Dismissing without sending stores the text
        // and mentions as the new draft.
        if(isSendClick) {
            mModel?.saveGroupChatText(null)
            mModel?.saveGroupChatChatAt(null)
            if(text != null && text.length != 0) {
                Task(1, object : ITaskHandler {
                    override fun handler(task: Task, msg: Int, args: Array<out Any?>) {
                        mModel?.requestSendChatMessage(SensitiveFilter.instance().get(mView.onProvideViewInstance(), text.toString()), atInfos)
                    }
                }).postToBackground()
                mView.onReceivedCloseTextInputInstructions()
            }
        } else {
            mModel?.saveGroupChatText(text)
            mModel?.saveGroupChatChatAt(atInfos)
        }
    }

    override fun processStickerBuyVipClicked() {
        // The "Origin" extra is passed through unchanged to the VIP shop page.
        val intent = Intent(mView.onProvideViewInstance(), VipShopActivity::class.java)
        intent.putExtra("Origin", 7)
        mView.onReceivedOpenActivityInstructions(intent, false)
    }

    override fun processStickerClicked(sticker: TextureInfo, categoryId: Int, vipUseage: Boolean) {
        // VIP stickers go to the shop when VIP is not available. Others are rate-limited on server
        // time. For example, with an interval of 3000 and a last send at 10000, a tap at 12000
        // (difference 2000) only toasts, and a tap at 13001 sends. The timestamp moves only when a
        // sticker is sent. Nothing happens without a console.
        if(vipUseage && !BaseUserConfig.ins().isVipAvailable) {
            processStickerBuyVipClicked()
        } else {
            val console = mModel?.provideConsole()
            if(console != null) {
                val now = TimeFormat.getServerTimeMillisByLocal()
                if(now - mLastSendStickerServerTimeMillis > HelperUtils.getHelperAppInstance().normalRoomStickerSendInterval) {
                    mLastSendStickerServerTimeMillis = now
                    console.message().sendStickerChatMessage(console.information().provideRoomId(), categoryId, sticker, now)
                    mView.onReceivedCloseTextInputInstructions()
                } else {
                    mView.onReceivedToastNotify(R.string.room_sticker_too_frequently_hint)
                }
            }
        }
    }

    override fun handleInviteDuetClicked() {
        val dialog = FlashDuetInviteDialog()
        dialog.setDependentActivity(mView.onProvideViewInstance())
        dialog.setListener(object : FlashDuetInviteDialog.IFlashDuetInviteDialog {
            override fun onInviteClick(entity: FlashDuetAccompanyEntity) {
                // An invite is requested only when SDCardUtils reports free space; otherwise the
                // tap does nothing. The callback gets the entity and the dialog so it can update
                // the dialog.
                if(SDCardUtils.hasSpace()) {
                    mModel.requestInviteUserBeat(mView.onProvideViewInstance(), entity, FlashDuetInviteUserCallback(this@FlashDuetRoomPresenter, entity, dialog))
                }
            }

            override fun onRetryClick() {
                mModel.requestInviteBeats(mView.onProvideViewInstance(), FlashDuetRoomInviteBeatsCallback(dialog, this@FlashDuetRoomPresenter))
            }

            override fun onSelectedPositionChange(position: Int) {
                // Remembered so the dialog's page can be tracked across uses; release() resets it
                // to 0.
                selfInviteDialogPagePosition = position
            }
        })
        val hint = DialogHint.make(dialog)
        // The dialog is shown and queued before the beat list is requested, so the list fills an
        // already visible dialog. Retry uses its own callback class,
        // FlashDuetRoomInviteBeatsCallback.
        hint.show()
        _dismissWhileSingFinishedDialogs.add(WeakReference(hint))
        mModel?.requestInviteBeats(mView.onProvideViewInstance(), FlashDuetInviteBeatsCallback(dialog, this@FlashDuetRoomPresenter))
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // Only request code 1039 with RESULT_OK and data is handled. A "data" string extra is sent
        // directly as an image. Without it, the whole intent goes to FlashDuetRoomTaskHandler on a
        // background task.
        if(requestCode == 1039) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val pirture2Url =
                    data.getStringExtra("data")
                if (pirture2Url == null) {
                    Task(257,
                        FlashDuetRoomTaskHandler(data, this@FlashDuetRoomPresenter)).postToBackground()
                } else {
                    mModel?.sendImage(pirture2Url)
                }
            }
        }
    }

    //endregion

    internal fun checkInitialAndViewCreated() {
        // Acts only when both start-up bits are set. A missing console or initial room quits with
        // "other" instead of joining.
        if(hasFlag(FLAG_IS_INITIALED) && hasFlag(FLAG_IS_VIEW_CREATED)) {
            val console = mModel.provideConsole()
            val room = mModel.provideInitialRoom()
            if(console == null || room == null) {
                asyncQuitRoom("other")
                return
            }
            var isBusy = false
            mView.onProvideViewInstance().getSystemService(Context.AUDIO_SERVICE).let { service ->
                if(service is AudioManager) {
                    val mode = service.mode
                    // Being in a call, in a communication session or ringing counts as busy. In
                    // that case the room is left with "callBusy" before audio focus is requested,
                    // and the join never happens.
                    isBusy = mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_RINGTONE
                }
            }
            if(isBusy) {
                callBusyQuitRoom(room)
                return
            }
            // Focus is requested before the view is notified and the model starts. The room is
            // joined last, followed by the emote parameters for the FlashDuet room type.
            val audioFocus = AudioFocusComponent.create(mView.onProvideViewInstance(), _audioFocusListener)
            audioFocus.request()
            _audioFocusComponent = audioFocus

            mView.onReceivedInitialSucceed()
            mModel.start()
            console.joinRoom(room)
            mView.onReceiveEmoteParameter(room.roomId, RoomConfig.RoomTypeEnum.FlashDuet.type)
        }
    }

    private fun openAtItTextInput(userId: Int, nickname: String) {
        val savedAtInfo = mModel.provideSavedGroupChatAt()
        val text = mModel.provideSavedGroupChatText()
        val activity = mView.onProvideViewInstance()
        val at = activity.getString(R.string.at_prefix, nickname)
        var builder = SpannableStringBuilder(text ?: "")
        if(builder.length + at.length > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint)
        } else {
            val start = builder.length
            builder.append(at)
            val end = start + nickname.length + 2
            var atInfo: AtUserEntity? = AtUserEntity(userId, start, end)
            if(builder.length > 50) {
                val compact = builder.subSequence(0, 50)
                builder = if (compact is SpannableStringBuilder) {
                    compact
                } else {
                    SpannableStringBuilder(compact)
                }
                atInfo = null
            }
            if(atInfo != null) {
                savedAtInfo?.add(atInfo)
                val color = ContextCompat.getColor(activity, R.color.color_71f2f2)
                try {
                    builder.setSpan(AtUserSpan(color), atInfo.startIndex, atInfo.endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {}
            }
        }
        mView.onReceivedOpenTextInputInstructions(mModel.provideConsole()?.information()?.provideRoomId(), builder, savedAtInfo)
    }

    private fun jumpRoom(enterRoomConfig: EnterRoomConfig) {
        // The requesting bit is set for the whole request, and every callback clears it. Failure
        // and the resource-download page only clear it, so the user stays in the room.
        addFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
        JumpRoomRequest().jumpRoom(mView.onProvideViewInstance(), enterRoomConfig, object : JumpRoomRequest.JumpRoomCallback {
            override fun onRequestNormalRoomInfoSucceed(request: JumpRoomRequest, room: RoomEntity) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                // asyncQuitRoom("jump") notifies the server, releases, and opens or defers the
                // carousel middle page. The target room is launched right after that.
                asyncQuitRoom("jump")
                val bundle = Bundle()
                bundle.putParcelable("room_information", room)
                mView.onReceivedOpenActivityInstructions(RoomActivity2::class.java, bundle, true)
            }

            override fun onRequestGrabRoomInfoSucceed(request: JumpRoomRequest, room: GoldenMelodyRoomEntity) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), room)
            }

            override fun onGrabRoomNoNeedRequest(request: JumpRoomRequest, style: GoldenMelodyHomeStyleEntity) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), style)
            }

            override fun onRequestVoiceChatRoomSucceed(request: JumpRoomRequest, room: VoiceChatRoomEntity, config: VoiceChatRoomConfigEntity) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                VoiceChatRoomActivity.open(mView.onProvideViewInstance(), room, config)
            }

            override fun onRequestClawDollRoomSucceed(request: JumpRoomRequest, room: ClawDollRoomInfo, prizeId: String) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                ClawDollActivity.open(mView.onProvideViewInstance(), room, prizeId)
            }

            override fun onJumpToVoiceChatRoomResourcesDownloadPage(request: JumpRoomRequest) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
            }

            override fun onRequestNoviceTeachingRoomSucceed(request: JumpRoomRequest, source: String) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                GuessSongNoviceTeachingActivity.start(mView.onProvideViewInstance(), source)
            }

            override fun onRequestFlashCarouselRoomSucceed(request: JumpRoomRequest, room: FlashCarouselRoomEntity) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                FlashCarouselActivity.open(mView.onProvideViewInstance(), room)
            }

            override fun onRequestFlashDuetRoomSucceed(request: JumpRoomRequest, room: FlashDuetRoomEntity) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                FlashDuetRoomActivity.open(mView.onProvideViewInstance(), room, null, null)
            }

            override fun onRequestJumpRoomInfoFailed(request: JumpRoomRequest, roomId: String, type: RoomConfig.RoomTypeEnum, errno: Int, errMsg: String, inviteId: String) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)

            }

            override fun onRequestSingerDuelHomePageSucceed(request: JumpRoomRequest, source: String, inviteesEntity: SingerDuelForInviteesEntity) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                SingerDuelHomeActivity.open(mView.onProvideViewInstance(), source, inviteesEntity)
            }

            override fun onRequestSharkBiteHomePageSucceed(request: JumpRoomRequest, source: String) {
                removeFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)
                asyncQuitRoom("jump")
                SharkBiteHomeActivity.open(mView.onProvideViewInstance(), source)
            }
        })
    }

    internal fun errorQuitRoom(@FlashDuetRoomConfig.LeaveRoomReason reason: String, hintRes: Int, hint: Boolean = true) {
        // The room id is read before release(), which also releases the model, so the value is
        // still available for the server notice.
        val console = mModel.provideConsole()
        val information = console?.information()
        val roomId = information?.provideRoomId()
        release()

        // With a hint, the server is notified and the result page opened only when the user
        // confirms the uncancelable dialog (priority 400). Without a hint, both happen at once.
        if(hint) {
            DialogHint.make(DialogConfig.Type.UnCancelable, 4, mView.onProvideViewInstance(), hintRes, R.string.confirm, {
                mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), reason, roomId, null, null, null)
                openResultPage(null)
            }).priority(400).show()
        } else {
            mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), reason, roomId, null, null, null)
            openResultPage(null)
        }
    }

    private fun callBusyQuitRoom(room: FlashDuetRoomEntity) {
        // The room id comes from the entity passed in, because this runs before the console has
        // joined the room.
        release()
        mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), "callBusy", room.roomId, null, null, null)
        openResultPage(null)
    }

    internal fun serverNotifyQuitRoom(@FlashDuetRoomConfig.RoomDestroyReason reason: String, playMode: FlashDuetRoomConfig.PlayMode?, destroyTime: Long, result: FlashDuetResultEntity?) {
        // The result is stored for later only when both anchor and deputy are known; otherwise
        // _waitingResult keeps whatever value it had before.
        if(result != null) {
            val console = mModel.provideConsole()
            var anchor: FlashDuetRoomUserEntity? = null
            var deputy: FlashDuetRoomUserEntity? = null
            val information = console?.information()
            if(information != null) {
                anchor = information.provideAnchor()
                deputy = information.provideDeputy()
            }
            if(anchor != null && deputy != null) {
                result.setAnchorAndDeputy(anchor, deputy)
                _waitingResult = result
            }
        }
        // The server is notified and the room released before any branch, so the hint and delay
        // below run after teardown.
        mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), "serverNotify", null, null, null, null)
        release()
        // "countdownEnd" opens the result at once. "singTimeout" waits for an uncancelable
        // confirmation and then opens the carousel page.
        if(reason == "countdownEnd") {
            openResultPage(_waitingResult)
        } else if(reason == "singTimeout"){
            DialogHint.make(DialogConfig.Type.UnCancelable, 4, mView.onProvideViewInstance(), R.string.flash_duet_room_player_push_stream_fail, R.string.confirm, {
                openResultPage(null)
            }).priority(400).show()
        } else{
            // Other reasons wait until destroyTime on the server clock. For example, destroyTime
            // 3000 ms ahead shows the leave hint for 3000 ms and opens the result after 3000 ms. A
            // past destroyTime gives 0, so no hint is shown and the task is posted with no delay.
            // Only "memberLeave" and "beatNotAvailable" get a hint, and only for waits of 50 ms or
            // more.
            val leftTime = (destroyTime - TimeFormat.getServerTimeMillisByLocal()).coerceAtLeast(0)
            if(leftTime >= 50) {
                if(reason == "memberLeave") {
                    FlashDuetRoomLeaveRoomImmersiveHintHolder(mView.onProvideViewInstance(), R.string.flash_duet_room_player_leave_immersive_tip, leftTime).show()
                } else if(reason == "beatNotAvailable") {
                    FlashDuetRoomLeaveRoomImmersiveHintHolder(mView.onProvideViewInstance(), R.string.flash_duet_room_accompany_valid_hint, leftTime).show()
                }
            }
            Task(-1, ITaskHandler { _, _, _ ->
                openResultPage(_waitingResult)
            }).postToUI(leftTime)
        }
    }

    internal fun asyncQuitRoom(@FlashDuetRoomConfig.LeaveRoomReason reason: String) {
        // Every branch notifies the server and calls release() before opening a page. Only the
        // default Tacit branch waits for the server's reply first.
        when(reason) {
            "jump" -> {// 跳转房间
                mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), reason, null, null, null, null)
                release()
                openResultPage(null)
            }
            "lyirc",
            "beatValid",
            "audio" -> {// 房间内异常，歌词缺失，歌曲无法播放，音频缺失
                // The bad-accompaniment countdown is read before release(). Negative values become
                // 0. A positive wait shows the hint for that long, and the stored result opens
                // when it ends.
                mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), reason, null, null, null, null)
                val console = mModel.provideConsole()
                val information = console?.information()
                val countdown = information?.provideBadAccompanyCountdownMs() ?: 0L
                val leftTime = countdown.coerceAtLeast(0)

                release()

                if(leftTime > 0) {
                    FlashDuetRoomLeaveRoomImmersiveHintHolder(mView.onProvideViewInstance(), R.string.flash_duet_room_accompany_valid_hint, leftTime).show()
                }
                Task(-1, ITaskHandler { _, _, _ ->
                    openResultPage(_waitingResult)
                }).postToUI(leftTime)
            }
            "download" -> {// 下载歌曲失败
                // The server is notified and the room released first; the carousel page then waits
                // for the user to confirm the uncancelable dialog.
                mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), reason, null, null, null, null)
                release()
                DialogHint.make(DialogConfig.Type.UnCancelable, 4, mView.onProvideViewInstance(), R.string.flash_duet_room_self_download_failed, R.string.confirm, {
                    openResultPage(null)
                }).priority(400).show()
            }
            else -> {
                val console = mModel.provideConsole()
                val information = console?.information()
                val roomId = information?.provideRoomId()
                val playMode = information?.providePlayMode()
                val anchor = information?.provideAnchor()
                val deputy = information?.provideDeputy()
                // In Tacit mode with room id, anchor and deputy all known, the room is released
                // and the result opened with the server's returned result inside the callback. In
                // every other case the room is released immediately and _waitingResult is used.
                if(playMode == FlashDuetRoomConfig.PlayMode.Tacit && anchor != null && deputy != null && roomId != null) {
                    mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), reason, roomId, anchor, deputy, object : FlashDuetRoomContract.IModel.QuitRoomCallback{
                        override fun onQuitRoomSucceed(result: FlashDuetResultEntity?) {
                            release()
                            openResultPage(result)
                        }
                    })
                } else {
                    mModel.notifyServerQuitRoom(mView.onProvideViewInstance(), reason, null, null, null, null)
                    release()
                    openResultPage(_waitingResult)
                }
            }
        }
    }

    internal fun openResultPage(result: FlashDuetResultEntity?) {
        // Only the first call acts. For example, once asyncQuitRoom("jump") has opened the
        // carousel page with null, a later result is dropped. A non-null result opens the result
        // activity and null opens the carousel middle page; either way the activity is told to
        // finish.
        if(hasFlag(FLAG_HAS_PROCESSED_JUMP)) {
            return
        }
        addFlag(FLAG_HAS_PROCESSED_JUMP)
        if(hasFlag(FLAG_IS_VIEW_STARTED)) {
            if(result != null) {
                FlashDuetResultActivity.open(mView.onProvideViewInstance(), result)
            } else {
                FlashCarouselMiddleActivity.open(mView.onProvideViewInstance())
            }
            mView.onReceivedFinishInstructions()
        } else {
            // While the activity is stopped, the navigation is stored for onIViewStarted. A second
            // stored call cannot replace it, because the processed bit is already set.
            _nextStartDelayTask = Runnable {
                if(result != null) {
                    FlashDuetResultActivity.open(mView.onProvideViewInstance(), result)
                } else {
                    FlashCarouselMiddleActivity.open(mView.onProvideViewInstance())
                }
                mView.onReceivedFinishInstructions()
            }
        }
    }

    internal fun release() {
        // FLAG_RELEASED is never cleared, so teardown runs once per presenter even though every
        // quit path and onIViewDestroyed call this method.
        if(hasFlag(FLAG_RELEASED)) {
            return
        }
        addFlag(FLAG_RELEASED)
        _initialSubscription?.unsubscribe()
        _initialSubscription = null

        _informationSubscription?.unsubscribe()
        _informationSubscription = null

        _processSubscription?.unsubscribe()
        _processSubscription = null

        _messageSubscription?.unsubscribe()
        _messageSubscription = null

        mModel?.release()

        _audioFocusComponent?.abandon()
        _audioFocusComponent = null

        // Always resets the in-room status flag. The hyperlink interceptor is removed only if this
        // presenter's bit says it was installed here.
        BaseApplication.getAppStatusConfig()?.let { config ->
            config.isInFlashDueting = false
            if(hasFlag(FLAG_HAS_HYPER_LINK_INTERCEPTOR)) {
                config.removeInterceptor()
                removeFlag(FLAG_HAS_HYPER_LINK_INTERCEPTOR)
            }
        }

        // Same rule for the immersive-hint interceptor; clearing the bit also lets
        // shouldShowChatImmersiveHint return true again.
        if(hasFlag(FLAG_HAS_IMMERSIVE_HINT_INTERCEPTOR)) {
            ImmersiveHint.removeInterceptor()
            removeFlag(FLAG_HAS_IMMERSIVE_HINT_INTERCEPTOR)

        }

        selfInviteDialogPagePosition = 0
    }

    //region Flag 操作
    internal fun hasFlag(flag: Int): Boolean {
        // Infix and binds tighter than !=, so this tests (_flags and flag) != 0. With a mask of
        // several bits, it is true when any one of them is set.
        return _flags and flag != 0
    }

    internal fun addFlag(flag: Int) {
        // ORs the bits in. Adding a bit that is already set changes nothing.
        _flags = _flags or flag
    }

    internal fun removeFlag(flag: Int) {
        // Clears only the given bits. For example, flags 0x41 with 0x40 removed become 0x01.
        _flags = _flags and flag.inv()
    }
    //endregion

    internal var _chatListener: IMManagerPartyExtChat.IRemindChatMessageCountListener? =null

    /**
     * Each constant is a distinct bit (0x1 up to 1 shl 12), so any combination fits in the one
     * _flags Int. Some are internal so other classes in the module can test and change them
     * through hasFlag, addFlag and removeFlag.
     */
    companion object {
        private const val FLAG_IS_VIEW_CREATED = 0x00000001
        internal const val FLAG_IS_INITIALED = 0x00000002
        internal const val FLAG_HAS_IMMERSIVE_HINT_INTERCEPTOR = 0x00000008
        internal const val FLAG_HAS_HYPER_LINK_INTERCEPTOR = 0x00000010
        private const val FLAG_RELEASED  = 0x00000020
        internal const val FLAG_IS_RUNAWAY = 0x00000040
        private const val FLAG_IS_REQUESTING_OTHER_ROOM_INFO = 0x00000001 shl 7
        internal const val FLAG_AUDIO_STREAM_RECONNECTING = 0x00000001 shl 8
        /**
         * Once set, back leaves with "normal" without the confirmation dialog.
         */
        internal const val FLAG_SERVER_NOTIFIED_LEAVE_ROOM = 0x00000001 shl 9
        /**
         * Set by the first openResultPage call and never cleared, so there is at most one
         * navigation out of the room.
         */
        private const val FLAG_HAS_PROCESSED_JUMP = 0x00000001 shl 10
        internal const val FLAG_CAN_SKIP_CURRENT_SONG = 0x00000001 shl 11
        /**
         * Set in onIViewStarted and cleared in onIViewStopped. It decides whether openResultPage
         * navigates now or defers.
         */
        private const val FLAG_IS_VIEW_STARTED = 0x00000001 shl 12
    }
}
