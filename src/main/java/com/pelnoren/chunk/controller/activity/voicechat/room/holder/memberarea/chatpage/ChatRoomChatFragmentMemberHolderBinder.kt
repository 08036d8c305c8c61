/*
 * Passes member-state callbacks from a VoiceChatRoomMemberEntity on to one seat's
 * ChatRoomChatFragmentMemberHolder. Each binder interface method maps to a matching holder update.
 * The holder is only weakly held, so once it is gone every callback quietly does nothing. Owner
 * and prepared changes both go through the same combined holder update, and score changes are
 * dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import java.lang.ref.WeakReference

/**
 * 派对语言房-房间界面-聊天-麦位当前玩家信息绑定器
 *
 * @see VoiceChatRoomMemberEntity VoiceChatRoomMemberEntity的各种状态属性绑定器
 */
class ChatRoomChatFragmentMemberHolderBinder(holder: ChatRoomChatFragmentMemberHolder)
    : VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberScoreBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberOwnerStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberPreparedStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberAdminStateBinder {

    /**
     * Held weakly so this binder alone does not keep the holder and its views reachable; once
     * get() returns null, each ?. call below is skipped.
     */
    private val mHolderReference: WeakReference<ChatRoomChatFragmentMemberHolder?> = WeakReference(holder)

    /**
     * Passes the entity through unchanged, including null; the holder decides how an empty seat is
     * drawn.
     */
    override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
        mHolderReference.get()?.updateBaseInformation(user)
    }

    /**
     * Passes the pendant URL as-is, including null.
     */
    override fun onPendantUpdated(pendantUrl: String?) {
        mHolderReference.get()?.updatePendant(pendantUrl)
    }

    /**
     * Accepted only to satisfy the score binder; this page shows no score, so neither value
     * changes the seat.
     */
    override fun onScoreUpdated(score: Int, offset: Int) {
        // Do nothing
    }

    /**
     * Sends both the raw state value and the actor flag to the offline-status update.
     */
    override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
        mHolderReference.get()?.updateOfflineStatus(state, isActor)
    }

    /**
     * Shares its holder call with onPreparedStateUpdated, so owner and prepared changes always
     * refresh the full owner/prepared/admin state together.
     */
    override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateOwnerAndPreparedStatus(isOwner, isPrepared, isAdmin)
    }

    /**
     * Unlike the owner and prepared callbacks, this refreshes only owner and admin and leaves the
     * prepared display as it was.
     */
    override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateOwnerStatus(isOwner, isAdmin)
    }

    /**
     * Same call as onOwnerStateUpdated, so a prepared change also re-applies the owner and admin
     * flags.
     */
    override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateOwnerAndPreparedStatus(isOwner, isPrepared, isAdmin)
    }

    /**
     * Forwards the speaking flag that drives the seat's speaking view.
     */
    override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
        mHolderReference.get()?.updateSpeakingStatus(isSpeaking)
    }

    /**
     * userId is dropped, since this holder already belongs to a single seat; only the flag is
     * forwarded.
     */
    override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
        mHolderReference.get()?.updateInBlacklistStatus(isInBlacklist)
    }

    /**
     * userId is dropped here as well, and the three microphone flags are passed on in the same
     * order.
     */
    override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        mHolderReference.get()?.updateMicrophoneStatus(isForbidden, isClosed, isTeamVoice)
    }
}
