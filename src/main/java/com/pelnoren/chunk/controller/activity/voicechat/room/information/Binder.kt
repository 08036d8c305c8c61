/*
 * Relays member change callbacks from a VoiceChatRoomMemberEntity to the VoiceChatExclusiveHolder
 * that created it. It implements all the member binder interfaces, so one object can be passed to
 * every member.bind call the holder makes. The holder is reached only through a WeakReference.
 * Each forwarding method resolves that reference first and does nothing once the holder has been
 * collected. Some callbacks drop arguments before forwarding: member state loses isActor, and
 * microphone status loses userId and isTeamVoice.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.information

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberAdminStateBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberOwnerStateBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberPreparedStateBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberScoreBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder

import java.lang.ref.WeakReference

class Binder(holder: VoiceChatExclusiveHolder) : VoiceChatRoomMemberBinder, VoiceChatRoomMemberBaseInformationBinder, VoiceChatRoomMemberPendantBinder, VoiceChatRoomMemberScoreBinder, VoiceChatRoomMemberStateBinder, VoiceChatRoomMemberOwnerStateBinder, VoiceChatRoomMemberPreparedStateBinder, VoiceChatRoomMemberSpeakingStateBinder, VoiceChatRoomMemberBlacklistStateBinder, VoiceChatRoomMemberMicrophoneStatusBinder, VoiceChatRoomMemberAdminStateBinder {
    /**
     * Weak so that a member entity that keeps this binder registered does not also keep the holder
     * and its views alive; get() returns null after collection.
     */
    private val mHolderReference: WeakReference<VoiceChatExclusiveHolder> = WeakReference<VoiceChatExclusiveHolder>(holder)
    override fun onScoreUpdated(score: Int, offset: Int) {

    }

    override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {

    }

    override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {

    }

    override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
        mHolderReference.get()?.updateBaseInformation(user)
    }

    override fun onPendantUpdated(pendantUrl: String?) {
        val holder = mHolderReference.get()
        holder?.updatePendant(pendantUrl)
    }

    override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
        // The state goes to updateOfflineStatus, where 1 hides the reconnecting overlay, 2 clears
        // the seat views and any other value shows the overlay.
        mHolderReference.get()?.updateOfflineStatus(state)
    }

    override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
        mHolderReference.get()?.updateSpeakingStatus(isSpeaking)
    }

    override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {

    }

    override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        // Only the forbidden and closed flags reach the holder; if either is true, the label shows
        // the dimmed microphone-off icon.
        mHolderReference.get()?.updateMicrophoneStatus(isForbidden, isClosed)
    }

    override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateAdminState(isOwner, isAdmin)
    }
}
