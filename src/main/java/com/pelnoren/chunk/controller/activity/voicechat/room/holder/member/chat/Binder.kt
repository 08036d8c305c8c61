/*
 * Receives member-entity change callbacks and relays most of them to a chat-mode member holder's
 * update methods. Because one class implements every member binder interface, one instance covers
 * every kind of change. Each relay first fetches the holder from a weak reference, so updates that
 * arrive after the holder is gone are dropped without error.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import java.lang.ref.WeakReference

/**
 * Forwards member updates to the holder, holding it only weakly.
 */
class Binder(holder: ChatRoomChatModeMemberHolder) : VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberScoreBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberOwnerStateBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberPreparedStateBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder
        , VoiceChatRoomMemberEntity.VoiceChatRoomMemberAdminStateBinder {
    // Once the holder is collected, get() returns null and each safe call below skips its update.
    private val mHolderReference: WeakReference<ChatRoomChatModeMemberHolder> = WeakReference(holder)
    // Score changes reach no holder method.
    override fun onScoreUpdated(score: Int, offset: Int) {

    }

    override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
    }

    override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity) {
        mHolderReference.get()?.updateBaseInformation(user)
    }

    override fun onPendantUpdated(pendantUrl: String) {
        mHolderReference.get()?.updatePendant(pendantUrl)
    }

    // State and actor flag are passed on unchanged to the offline-status update.
    override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
        mHolderReference.get()?.updateOfflineStatus(state, isActor)
    }

    // Prepared and admin flags are not forwarded; the second argument is always false here, so
    // only onAdminStateUpdated can pass true.
    override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateOwnerStatus(isOwner, false)
    }

    override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        // Same mapping as the owner callback: isPrepared and isAdmin are not used.
        mHolderReference.get()?.updateOwnerStatus(isOwner, false)
    }

    override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
        mHolderReference.get()?.updateSpeakingStatus(isSpeaking)
    }

    // Only the forbidden and closed flags are forwarded; userId and isTeamVoice are not used.
    override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        mHolderReference.get()?.updateMicrophoneStatus(isForbidden, isClosed)
    }

    override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateOwnerStatus(isOwner, isAdmin)
    }
}
