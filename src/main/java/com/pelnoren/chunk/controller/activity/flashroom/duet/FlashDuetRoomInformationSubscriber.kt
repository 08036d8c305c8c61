/*
 * Turns room events from the duet room model into presenter state changes and view updates. It
 * works by reading and writing fields and flags on the shared FlashDuetRoomPresenter: the
 * reconnecting dialog, the audio-stream hint, interceptor flags and listeners. The dialog and the
 * audio hint depend on each other. The room-reconnect callbacks own the dialog. The audio-stream
 * callbacks record a reconnecting flag that decides whether the hint comes back after the room
 * reconnects. Destroy, failure and recycle events all end in one of the presenter's quit or result
 * paths.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.immersive.FlashDuetRoomTacitInviteImmersiveHintHolder
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomImDisconnectDialogFragment
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomRecommendReasonEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import com.pelnoren.party.R

/**
 * Holds no state of its own; every piece of state it reads or changes lives on the presenter, so
 * the presenter's other code sees the same values.
 */
class FlashDuetRoomInformationSubscriber(
    private val presenter: FlashDuetRoomPresenter
) : FlashDuetRoomContract.IModel.RoomInformationSubscriber {

    override fun onRoomConnectSucceed() {
        // Taken before the presenter field is cleared below, so the later check can still tell
        // whether a dialog was open when the room came back.
        val reconnectingDialog = presenter._reconnectingDialog
        presenter._reconnectingDialog?.dismiss()
        presenter._reconnectingDialog = null
        // The reconnecting dialog was just cleared; the audio hint is shown here only if that
        // dialog existed while the audio stream is still reconnecting.
        if (presenter.hasFlag(FlashDuetRoomPresenter.FLAG_AUDIO_STREAM_RECONNECTING)) {
            reconnectingDialog?.let {
                if (presenter._audioStreamReconnectingImmersiveHint == null) {
                    presenter._audioStreamReconnectingImmersiveHint =
                        ImmersiveHint.make(ImmersiveConfig.Type.Failed,
                            presenter.mView.onProvideViewInstance(),
                            R.string.flash_carousel_room_audio_stream_disconnect)
                }
                presenter._audioStreamReconnectingImmersiveHint?.showNowIgnoreIntercept()
            }
        }
        // After any successful reconnect, the room is synced again through the model, whether or
        // not a hint was shown.
        presenter.mModel.requestSyncRoom(presenter.mView.onProvideViewInstance())
    }

    override fun onRoomConnectFailed() {
        // Both the audio hint and the dialog are torn down and their fields nulled before
        // quitting, so nothing reconnect-related stays on screen over the exit. The "im" tag and
        // the disconnected-watcher message go to errorQuitRoom.
        presenter._audioStreamReconnectingImmersiveHint?.dismiss()
        presenter._audioStreamReconnectingImmersiveHint = null
        presenter._reconnectingDialog?.dismiss()
        presenter._reconnectingDialog = null
        presenter.errorQuitRoom("im",
            R.string.guess_word_room_disconnected_watcher)
    }

    override fun onRoomReconnecting(isTimeout: Boolean) {
        presenter._audioStreamReconnectingImmersiveHint?.dismiss()
        presenter._audioStreamReconnectingImmersiveHint = null
        // An existing dialog is reused and only switched with showChatRoomImDisQuit. Otherwise a
        // new one is built with isTimeout and a listener, then stored on the presenter so the
        // connect callbacks can dismiss it. The view instance must be a FragmentActivity for the
        // cast to succeed.
        val dialog = presenter._reconnectingDialog?.also { it.showChatRoomImDisQuit() } ?: run {
            val newDialog = ChatRoomImDisconnectDialogFragment.make(
                presenter.mView.onProvideViewInstance() as FragmentActivity,
                isTimeout, ImDisconnectListener(presenter))
            presenter._reconnectingDialog = newDialog
            newDialog
        }
        // The dialog is shown only when it is not already showing, so repeated reconnecting events
        // do not show it twice.
        if (dialog.isShowing.not()) DialogHint.make(dialog).show()
    }

    override fun onRoomRecycled() {
        presenter.errorQuitRoom("imRecycled",
            R.string.flash_duet_room_exception_quit)
    }

    override fun onRoomNotExists() {
        // The presenter is released before the result page opens with whatever result it is still
        // waiting on.
        presenter.release()
        presenter.openResultPage(presenter._waitingResult)
    }

    override fun onAudioStreamConnectSucceed() {
        // The success and failure paths both clear the flag, so a later onRoomConnectSucceed will
        // not bring the audio hint back.
        presenter.removeFlag(FlashDuetRoomPresenter.FLAG_AUDIO_STREAM_RECONNECTING)
        presenter._audioStreamReconnectingImmersiveHint?.dismiss()
        presenter._audioStreamReconnectingImmersiveHint = null
    }

    override fun onAudioStreamConnectFailed() {
        presenter.removeFlag(FlashDuetRoomPresenter.FLAG_AUDIO_STREAM_RECONNECTING)
        presenter._audioStreamReconnectingImmersiveHint?.dismiss()
        presenter._audioStreamReconnectingImmersiveHint = null
        presenter.errorQuitRoom("trtc",
            R.string.flash_duet_room_player_push_stream_fail)
    }

    override fun onAudioStreamReconnecting() {
        // The flag is always recorded. The hint appears now only while the IM reconnect dialog
        // exists; with no dialog, only the flag is kept.
        presenter.addFlag(FlashDuetRoomPresenter.FLAG_AUDIO_STREAM_RECONNECTING)
        presenter._reconnectingDialog?.let {
            if (presenter._audioStreamReconnectingImmersiveHint == null) {
                presenter._audioStreamReconnectingImmersiveHint =
                    ImmersiveHint.make(ImmersiveConfig.Type.Failed,
                        presenter.mView.onProvideViewInstance(),
                        R.string.flash_carousel_room_audio_stream_disconnect)
            }
            presenter._audioStreamReconnectingImmersiveHint?.showNowIgnoreIntercept()
        }
    }

    override fun onDestroyTimeChanged(destroyTime: Long,
                                      @FlashDuetRoomConfig.RoomDestroyReason destroyReason: String?,
                                      playMode: FlashDuetRoomConfig.PlayMode) {
        when {
            // Events with a time of zero or less, or with a null or empty reason, are dropped. For
            // example, destroyTime 0 with reason "x" leaves the flag unset and does not quit.
            destroyTime <= 0 || destroyReason.isNullOrEmpty() -> {
                return
            }
        }
        // Marks the leave as server-initiated, then forwards the reason, mode and time with no
        // result entity.
        presenter.addFlag(FlashDuetRoomPresenter.FLAG_SERVER_NOTIFIED_LEAVE_ROOM)
        presenter.serverNotifyQuitRoom(destroyReason, playMode, destroyTime, null)
    }

    override fun onReceivedFlashDuetRoomDestroy(playMode: FlashDuetRoomConfig.PlayMode,
                                                @FlashDuetRoomConfig.RoomDestroyReason destroyReason: String,
                                                leaveUserId: Int,
                                                result: FlashDuetResultEntity?,
                                                destroyTime: Long) {
        // Unlike the timed path, nothing is filtered and the server's result entity is forwarded;
        // leaveUserId is not passed on.
        presenter.addFlag(FlashDuetRoomPresenter.FLAG_SERVER_NOTIFIED_LEAVE_ROOM)
        presenter.serverNotifyQuitRoom(destroyReason, playMode, destroyTime, result)
    }

    /**
     * This event, like the identity, notice and invite-result events below, causes no change here.
     */
    override fun onReceivedVipLevelNot(errMsg: String?) {}

    override fun onRecommendReasonChanged(recommendReason: FlashDuetRoomRecommendReasonEntity?) {
        // If the console or the reason is missing, nothing runs, not even the headset hint below.
        val console = presenter.mModel?.provideConsole() ?: return
        recommendReason ?: return

        if (!CollectionUtils.isEmpty(recommendReason.commonInterestsTexts)) {
            val anchor = console.information().provideAnchor()
            val deputy = console.information().provideDeputy()
            // The message names the other participant. With self 7, anchor 7 and deputy 9, the
            // message is about 9. If the anchor is not self, the anchor is named. If both ids
            // equal self, no message is added.
            if (anchor?.userId == BaseUserConfig.ins().userIdInt) {
                if (deputy?.userId != BaseUserConfig.ins().userIdInt) {
                    presenter.mView.onReceivedAddInteractiveMessage(deputy,
                        recommendReason.location, recommendReason.commonInterestsTexts)
                }
            } else {
                presenter.mView.onReceivedAddInteractiveMessage(anchor,
                    recommendReason.location, recommendReason.commonInterestsTexts)
            }
        }

        // When a wired headset is not known to be in use, a local system message with the headset
        // hint is posted into the room, stamped with server time. This happens whether or not
        // interests were present.
        if (console.audio().io().isSurelyWiredHeadsetUsing().not()) {
            console.message().sendLocalSystemMessage(
                console.information().provideRoomId(),
                presenter.mView.onProvideViewInstance().getString(R.string.flash_duet_match_headset_hint),
                null,
                FlashDuetRoomConfig.serverTimeMillis)
        }
    }

    override fun onIdentityChanged(identity: FlashDuetRoomConfig.Identity) {}

    override fun onNoticeChanged(notice: String?) {}

    override fun onAnchorAndDeputyChanged(isSelfAnchor: Boolean,
                                          anchor: FlashDuetRoomUserEntity?,
                                          deputy: FlashDuetRoomUserEntity?) {
        // The local user is always shown in the anchor slot
        val shownAnchor: FlashDuetRoomUserEntity?
        val shownDeputy: FlashDuetRoomUserEntity?
        if (isSelfAnchor) {
            shownAnchor = anchor
            shownDeputy = deputy
        } else {
            shownAnchor = deputy
            shownDeputy = anchor
        }
        presenter.mView.onReceivedUserInformationChanged(shownAnchor, shownDeputy)
        // The follow status is true only when the other user is neither a friend nor blacklisted.
        // A friend or a blacklisted user gives false.
        shownDeputy?.let {
            presenter.mView.onReceivedAnotherFollowStatusChanged(it.userId,
                IMManagerParty.instance().extChat.hasFriend(it.userId).not()
                        && IMManagerParty.instance().extChat.isInBlacklist(it.userId).not())
        }
    }

    override fun onPlayModeChanged(prePlayMode: FlashDuetRoomConfig.PlayMode?,
                                   postPlayMode: FlashDuetRoomConfig.PlayMode) {
        val title: String
        if (postPlayMode == FlashDuetRoomConfig.PlayMode.Tacit) {
            title = presenter.mView.onProvideViewInstance().resources
                .getString(R.string.flash_duet_room_tacit_mode_title)
            // Each interceptor is removed only if its flag shows it was added, so add and remove
            // stay paired across mode switches.
            if (presenter.hasFlag(FlashDuetRoomPresenter.FLAG_HAS_IMMERSIVE_HINT_INTERCEPTOR)) {
                ImmersiveHint.removeInterceptor()
                presenter.removeFlag(FlashDuetRoomPresenter.FLAG_HAS_IMMERSIVE_HINT_INTERCEPTOR)
            }
            if (presenter.hasFlag(FlashDuetRoomPresenter.FLAG_HAS_HYPER_LINK_INTERCEPTOR)) {
                // If the app status config is unavailable, the flag stays set and removal is tried
                // again on the next switch to Tacit.
                BaseApplication.getAppStatusConfig()?.let {
                    it.removeInterceptor()
                    presenter.removeFlag(FlashDuetRoomPresenter.FLAG_HAS_HYPER_LINK_INTERCEPTOR)
                }
            }
            presenter.removeFlag(FlashDuetRoomPresenter.FLAG_IS_RUNAWAY)
            // The Elvis check registers the chat count listener only once. forceNotifyUnreadCount
            // then pushes the current count at once instead of waiting for a new message.
            presenter._chatListener ?: PlayModeChatMessageCountListener(presenter).also {
                IMManagerParty.instance().extChat.add(it)
                IMManagerParty.instance().extChat.forceNotifyUnreadCount()
                presenter._chatListener = it
            }
        } else {
            // The title is the current accompaniment's beat name passed through LangManager. It
            // becomes an empty string if the console, process, accompaniment or name is missing,
            // or if the name is empty.
            title = (presenter.mModel.provideConsole()?.process()?.provideCurrentAccompany()
                ?.beatName?.takeIf { it.isNotEmpty() }?.let {
                    LangManager.instance().convertString(it)
                } ?: "")
            if (presenter.hasFlag(FlashDuetRoomPresenter.FLAG_HAS_IMMERSIVE_HINT_INTERCEPTOR).not()) {
                ImmersiveHint.addInterceptor()
                presenter.addFlag(FlashDuetRoomPresenter.FLAG_HAS_IMMERSIVE_HINT_INTERCEPTOR)
            }
            if (presenter.hasFlag(FlashDuetRoomPresenter.FLAG_HAS_HYPER_LINK_INTERCEPTOR).not()) {
                // The hyperlink flag is set only when the config exists, so a missing config leads
                // to another attempt on the next non-Tacit switch.
                BaseApplication.getAppStatusConfig()?.let {
                    it.addInterceptor()
                    presenter.addFlag(FlashDuetRoomPresenter.FLAG_HAS_HYPER_LINK_INTERCEPTOR)
                }
            }
        }
        // The view is told about the mode after the interceptor and listener state has been
        // updated for it.
        presenter.mView.onReceivedPlayModeChanged(postPlayMode, title)
    }

    override fun onReceivedFlashDuetRoomTacitModeInviteMessage(
        accompanyEntity: FlashDuetAccompanyEntity, inviteId: String, expireTime: Int) {
        // Any earlier invite hint is dismissed before the new holder replaces it, so the presenter
        // only ever references the latest invite.
        presenter.flashDuetRoomTacitInviteImmersiveHintHolder?.dismiss()
        FlashDuetRoomTacitInviteImmersiveHintHolder(
            presenter.mView.onProvideViewInstance(),
            accompanyEntity, inviteId, expireTime
        ).apply {
            // The callback is attached before show so the listener is in place as soon as the hint
            // is visible.
            setCallbackListener(TacitInviteImmersiveListener(presenter))
            show()
        }.also {
            presenter.flashDuetRoomTacitInviteImmersiveHintHolder = it
        }
    }

    override fun onReceivedFlashDuetRoomTacitModeInviteResultMessage(
        accompanyEntity: FlashDuetAccompanyEntity,
        inviteId: String, expireTime: Int, status: Int) {}

    override fun onBothExplodedStatusChanged(selfExploded: Boolean, anotherExploded: Boolean) {
        presenter.mView.onReceivedBothExplodedStatusChanged(selfExploded, anotherExploded)
    }

    override fun onRequestExplodeLightSucceed() {
        presenter.mView.onReceivedDismissExplodeLightButton()
    }
}
