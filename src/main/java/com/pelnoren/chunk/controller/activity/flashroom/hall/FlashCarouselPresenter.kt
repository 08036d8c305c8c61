package com.pelnoren.chunk.controller.activity.flashroom.hall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.SensitiveFilter
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity
import com.pelnoren.chunk.controller.activity.flashroom.history.FlashDuetHistoryActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.dialog.flashroom.FlashCarouseMatchSettingDialog
import com.pelnoren.chunk.controller.dialog.flashroom.FlashRoomSexSetDialog
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.flashroom.FlashDuetUserMatchSetEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity
import com.pelnoren.party.R

/**
 * Presenter of the carousel hall: starts the room from the data handed over by
 * FlashCarouselActivity.open, turns the model's events into view calls and runs the user's
 * actions (apply, chat, stickers, match settings, leaving).
 */
class FlashCarouselPresenter : FlashCarouselContract.IPresenter(),
        FlashCarouselContract.IModel.InitialSubscriber,
        FlashCarouselContract.IModel.RoomSubscriber,
        FlashCarouselContract.IModel.ChatMessageSubscriber,
        FlashCarouselContract.IModel.AudioSubscriber {

    /** Set while the hall is in front, so animations play at once instead of a hint. */
    internal val FLAG_VIEW_FORCE_GROUND = 0x01
    private val FLAG_HAS_QUIT = 0x02
    private val FLAG_RELEASED = 0x04

    private var _flags = 0
    private val _subscriptions = ArrayList<Subscription>()
    private var _lastSendStickerServerTimeMillis = 0L

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel?.let { model ->
            model.subscribeInitial(this)?.let { _subscriptions.add(it) }
            model.subscribeRoom(this)?.let { _subscriptions.add(it) }
            model.subscribeChatMessage(this)?.let { _subscriptions.add(it) }
            model.subscribeAudio(this)?.let { _subscriptions.add(it) }
        }
        val activity = mView?.onProvideViewInstance() ?: return
        val holder = FlashCarouselRoomDataTransform.provideDataTransform()
        // Without handed-over room data, or when the model refuses it, there is no room to show.
        if (holder == null || mModel?.initRoom(activity, BaseUserConfig.ins().userIdInt, holder) != true) {
            mView?.onReceivedFinishInstructions()
        }
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        val activity = mView?.onProvideViewInstance() ?: return
        FlashCarouselRoomDataTransform.provideDataTransform()?.let { mModel?.switchRoom(activity, it) }
    }

    override fun onIViewStarted() {
        super.onIViewStarted()
        addFlag(FLAG_VIEW_FORCE_GROUND)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        mView?.onReceivedViewPaused()
    }

    override fun onIViewStopped() {
        super.onIViewStopped()
        removeFlag(FLAG_VIEW_FORCE_GROUND)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        release()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // Request 1039 returns a picked image, sent as a URL when the result carries one and
        // otherwise resolved from the album entity in the background.
        if (requestCode == 1039 && resultCode == Activity.RESULT_OK && data != null) {
            val url = data.getStringExtra("data")
            if (url == null) {
                Task(257, ActivityResultTaskHandler(data, this)).postToBackground()
            } else {
                mModel?.sendImage(url)
            }
        }
    }

    //region user actions
    override fun processTextInputFinished(isSendClick: Boolean, text: CharSequence?, atInfos: MutableList<AtUserEntity>?) {
        if (isSendClick) {
            mModel?.saveGroupChatText(null)
            mModel?.saveGroupChatChatAt(null)
            // Empty text sends nothing; the sensitive-word filter runs off the UI thread.
            if (!text.isNullOrEmpty()) {
                val context: Context = mView?.onProvideViewInstance() ?: return
                Task(1, object : ITaskHandler {
                    override fun handler(task: Task, msg: Int, args: Array<out Any?>?) {
                        mModel?.requestSendChatMessage(SensitiveFilter.instance().get(context, text.toString()), atInfos)
                    }
                }).postToBackground()
                mView?.onReceivedCloseTextInputInstructions()
            }
        } else {
            mModel?.saveGroupChatText(text)
            mModel?.saveGroupChatChatAt(atInfos)
        }
    }

    /**
     * A user without a gender sets it first; the apply goes on once it is set.
     */
    override fun userApply() {
        val activity = mView?.onProvideViewInstance() ?: return
        if (BaseUserConfig.ins().gender == 0) {
            FlashRoomSexSetDialog.openInstance(activity, UserApplySexSetListener(this)).show()
        } else {
            gotoApply()
        }
    }

    /**
     * Applies once the microphone may be used, telling the server whether a headset is in.
     */
    internal fun gotoApply() {
        mView?.onReceivedCheckMicPermission(Runnable {
            val activity = mView?.onProvideViewInstance() ?: return@Runnable
            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            @Suppress("DEPRECATION")
            val hasHeadset = audioManager != null && (audioManager.isWiredHeadsetOn || audioManager.isBluetoothA2dpOn)
            mModel?.requestFlashDuetApply(activity, if (hasHeadset) 1 else 0)
        })
    }

    override fun processStickerClicked(sticker: TextureInfo?, categoryId: Int, vipUseage: Boolean) {
        sticker ?: return
        if (vipUseage && !BaseUserConfig.ins().isVipAvailable) {
            processStickerBuyVipClicked()
            return
        }
        val console = mModel?.provideConsole() ?: return
        val now = TimeFormat.getServerTimeMillisByLocal()
        // Stickers are throttled by server time, as in the other rooms.
        if (now - _lastSendStickerServerTimeMillis > HelperUtils.getHelperAppInstance().normalRoomStickerSendInterval) {
            _lastSendStickerServerTimeMillis = now
            console.message().sendStickerChatMessage(console.room().provideLobbyId(), categoryId, sticker, now)
            mView?.onReceivedCloseTextInputInstructions()
        } else {
            mView?.onReceivedToastNotify(R.string.room_sticker_too_frequently_hint)
        }
    }

    override fun processStickerBuyVipClicked() {
        val activity = mView?.onProvideViewInstance() ?: return
        val intent = Intent(activity, VipShopActivity::class.java)
        intent.putExtra("Origin", 7)
        mView?.onReceivedOpenActivityInstructions(intent, false)
    }

    override fun openChatMsg() {
        mView?.onReceivedOpenActivityInstructions(ChatDefaultActivity::class.java, null, false)
    }

    override fun openGroupChat() {
        mView?.onReceivedOpenTextInputInstructions(mModel?.provideConsole()?.room()?.provideLobbyId(),
                mModel?.provideSavedGroupChatText(), mModel?.provideSavedGroupChatAt())
    }

    override fun onShowFlashRoomUserPanel(userId: Int, user: BaseUserEntity?) {
        mView?.onReceivedShowFlashRoomUserPanelInstructions(userId, user)
    }

    /**
     * A long press mentions the user in the saved chat text (at most 50 characters); the user
     * cannot mention themselves.
     */
    override fun onLongClickUserAvatar(sender: BaseUserEntity?) {
        sender ?: return
        if (BaseUserConfig.ins().userIdInt == sender.userId) {
            return
        }
        val activity = mView?.onProvideViewInstance() ?: return
        val savedAts = mModel?.provideSavedGroupChatAt()?.toMutableList() ?: mutableListOf()
        val at = activity.getString(R.string.at_prefix, sender.nickname)
        var text = SpannableStringBuilder(mModel?.provideSavedGroupChatText() ?: "")
        if (text.length + at.length > 50) {
            mView?.onReceivedToastNotify(R.string.at_member_text_too_long_hint)
        } else {
            val start = text.length
            text.append(at)
            val atInfo = AtUserEntity(sender.userId, start, start + sender.nickname.length + 2)
            if (text.length > 50) {
                text = SpannableStringBuilder(text.subSequence(0, 50))
            } else {
                savedAts.add(atInfo)
                try {
                    text.setSpan(AtUserSpan(ContextCompat.getColor(activity, R.color.color_71f2f2)), atInfo.startIndex, atInfo.endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                }
            }
        }
        mView?.onReceivedOpenTextInputInstructions(mModel?.provideConsole()?.room()?.provideLobbyId(), text, savedAts, sender)
    }

    override fun openHistory() {
        FlashDuetHistoryActivity.open(mView?.onProvideViewInstance())
    }

    override fun matchSetting() {
        val activity = mView?.onProvideViewInstance() ?: return
        val room = mModel?.provideConsole()?.room() ?: return
        FlashCarouseMatchSettingDialog.openInstance(activity, room.provideMatchSetEntity(),
                object : FlashCarouseMatchSettingDialog.OnFlashCarouseMatchSettingDialogListener {
                    override fun onUpdateMatchSetting(entity: FlashDuetUserMatchSetEntity?) {
                        entity?.let { room.updateMatchSetEntity(it) }
                    }
                }).show()
    }

    override fun asyncQuitRoom() {
        if (hasFlag(FLAG_HAS_QUIT)) {
            return
        }
        addFlag(FLAG_HAS_QUIT)
        val activity = mView?.onProvideViewInstance()
        if (activity == null) {
            release()
            return
        }
        mModel?.requestQuitRoomAsync(activity)
    }

    override fun chatImmersiveAble(): Boolean {
        return hasFlag(FLAG_VIEW_FORCE_GROUND)
    }

    override fun backPressed() {
        asyncQuitRoom()
    }
    //endregion

    //region InitialSubscriber
    /** The model listens to the room now: the hall joins the room handed over by open. */
    override fun onSubscribeSucceed() {
        mModel?.provideConsole()?.room()?.joinRoom(mModel?.provideInitialData()?.room)
    }

    override fun onJoinGroupSucceed() {
        mView?.onReceivedHideImDisconnectDialog()
        mView?.onProvideViewInstance()?.let { mModel?.requestSyncRoomStatus(it, false, true) }
    }

    override fun onJoinGroupFailed() {
        mView?.onReceivedImDisconnectDialogWithQuitBtn()
    }

    override fun onGroupReconnecting() {
        mView?.onReceivedShowImDisconnectDialog()
    }

    override fun onGroupReconnected() {
        mView?.onReceivedHideImDisconnectDialog()
        mView?.onProvideViewInstance()?.let { mModel?.requestSyncRoomStatus(it, true, true) }
    }

    override fun onGroupDisconnected() {
        mView?.onReceivedImDisconnectDialogWithQuitBtn()
    }

    override fun onInitialSucceed() {
        mModel?.requestNotifyPrivateChatRemindCount()
    }

    override fun onGroupRecycled() {
        asyncQuitRoom()
    }

    override fun onInitialFailed() {
        release()
        mView?.onReceivedFinishInstructions()
    }
    //endregion

    //region RoomSubscriber
    override fun onReceivedApplySuccess() {
        mView?.onReceivedHideUserNotAppliedHint()
    }

    override fun onReceivedApplyFail(errno: Int, errMsg: String?) {
        if (!errMsg.isNullOrEmpty()) {
            mView?.onReceivedToastNotify(errMsg)
        }
    }

    override fun onReceivedApplyCountChanged(count: Int) {
        mView?.onReceivedApplyCountChanged(count)
    }

    override fun onReceivedApplyProgressChanged(process: Long) {
        mView?.onReceivedApplyProgressChanged(process)
    }

    override fun onReceivedBackHallRoom() {
        mView?.onReceivedBackHallRoom()
    }

    override fun onReceivedStartMatch(matchPortraitArray: Array<String?>?, beatName: String?, singerName: String?, applyCount: Int, isSelfApplied: Boolean) {
        mView?.onReceivedStartMatch(matchPortraitArray, beatName, singerName)
        // A user who has not applied is told how many others did.
        if (isSelfApplied) {
            mView?.onReceivedHideUserNotAppliedHint()
        } else {
            mView?.onReceivedShowUserNotAppliedHint(applyCount)
        }
    }

    override fun onReceivedNotMatchHint() {
        mView?.onReceivedNotMatchHint()
    }

    override fun onReceivedCurrentRoundChanged(beatName: String?, singerName: String?, lyric: NewLyricInfo?, enterRoom: Boolean) {
        mView?.onReceivedRefreshCurrentRoundBeat(beatName, singerName, lyric, enterRoom)
    }

    override fun onReceivedApplyStatusChanged(process: Long, total: Long, show: Boolean) {
        mView?.onReceivedRefreshApplyStatus(process, total, show)
    }

    override fun onReceivedMatchFail() {
        mView?.onReceivedMatchFail()
    }

    override fun onReceivedMatchSuccess(matchUser: BaseUserEntity?) {
        mView?.onReceivedMatchSuccess(matchUser?.portrait)
    }

    override fun onReceivedApplyUser(applyUser: BaseUserEntity?) {
        mView?.onReceivedApplyUser(applyUser)
    }

    override fun onReceivedQuitRoomSuccess() {
        release()
        mView?.onReceivedFinishInstructions()
    }

    /**
     * The user asked to leave, so the hall closes even when the server did not confirm it.
     */
    override fun onReceivedQuitRoomFail(errno: Int, errMsg: String?) {
        release()
        mView?.onReceivedFinishInstructions()
    }

    override fun onReceivedMemberCountChanged(count: Int) {
        mView?.onReceivedRoomMemberCountChanged(count)
    }

    override fun onReceivedVipLevelNot(errMsg: String?) {
        if (!errMsg.isNullOrEmpty()) {
            mView?.onReceivedToastNotify(errMsg)
        }
    }

    /**
     * A match moves the user into the duet room; the hall closes behind it.
     */
    override fun onReceivedJoinDuetRoom(roomId: String?) {
        val activity = mView?.onProvideViewInstance() ?: return
        roomId ?: return
        EnterRoomUtils(activity).enterRoom(EnterRoomConfig.Builder(roomId, RoomConfig.RoomTypeEnum.FlashDuet).build(), object : EnterRoomUtils.IEnterRoomListener {
            override fun onSuccess(roomId: String, roomType: RoomConfig.RoomTypeEnum) {
                release()
                mView?.onReceivedFinishInstructions()
            }

            override fun onFailed(errno: Int, errMsg: String, roomId: String?) {
                mView?.onReceivedToastNotify(errMsg)
            }
        })
    }

    override fun onReceivedCharmReward(animationId: Int, charmNum: Long, rewards: List<LevelAndCharmRewardEntity?>?, noticeText: MultiLanguageString?) {
        LottieAnimationManager.ins().generateCharmRewardAnimation(animationId, charmNum, rewards?.filterNotNull(), CharmRewardCallback(this))
    }

    override fun onReceivedSyncRoundStatus() {
        mView?.onProvideViewInstance()?.let { mModel?.requestSyncRoomStatus(it, false, true) }
    }

    override fun onReceivedLevelUpMessage(userEntity: BaseUserEntity?, params: LevelUpNotificationEntity?, sendTime: Long, kdNum: Long) {
        val activity = mView?.onProvideViewInstance() ?: return
        if (userEntity == null || params == null) {
            return
        }
        LottieAnimationManager.ins().generateLevelUpgradeAnimation(params, userEntity.level, LevelUpCallback(this, params, activity, userEntity))
    }

    override fun onSwitchRoomSucceed() {
        mModel?.provideConsole()?.room()?.switchRoom(mModel?.provideInitialData()?.room)
        mView?.onReceivedClearChatMessage()
    }
    //endregion

    //region ChatMessageSubscriber
    override fun onReceivedPrivateChatRemindCountChanged(newChatVersion: Long, friendTotalUnReadCountOfRemind: Long, strangerTotalUnReadCountOfRemind: Long, commentCount: Long, likeCount: Long, chorusCount: Long, moodGiftUnreadCount: Long, chatVisitorRemind: Long) {
        mView?.onReceivedPrivateChatRemindCountChanged(newChatVersion, friendTotalUnReadCountOfRemind, strangerTotalUnReadCountOfRemind, commentCount, likeCount, chorusCount, moodGiftUnreadCount, chatVisitorRemind)
    }

    override fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>?) {
        mView?.onReceivedGroupChatMessage(message)
    }
    //endregion

    //region AudioSubscriber
    override fun onAudioStreamConnected() {
    }

    /**
     * Without the audio stream the hall cannot be heard: the user is offered to leave.
     */
    override fun onAudioStreamDisconnectTimeout() {
        mView?.onReceivedImDisconnectDialogWithQuitBtn()
    }
    //endregion

    private fun release() {
        if (hasFlag(FLAG_RELEASED)) {
            return
        }
        addFlag(FLAG_RELEASED)
        for (subscription in _subscriptions) {
            subscription.unsubscribe()
        }
        _subscriptions.clear()
        mModel?.release()
    }

    //region flags
    internal fun hasFlag(flag: Int): Boolean {
        return (_flags and flag) != 0
    }

    private fun addFlag(flag: Int) {
        _flags = _flags or flag
    }

    private fun removeFlag(flag: Int) {
        _flags = _flags and flag.inv()
    }
    //endregion
}
