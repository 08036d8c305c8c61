/*
 * Receives member-update callbacks from VoiceChatRoomMemberEntity through thirteen listener
 * interfaces and forwards each one to a GuessSongSingleMemberHolder. The holder is held through a
 * WeakReference, so once it has been collected every forwarding callback becomes a no-op instead
 * of keeping the holder and its views alive. Several callbacks pass on only part of their
 * arguments.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import java.lang.ref.WeakReference

class Binder(
    holder: GuessSongSingleMemberHolder
) : VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberScoreBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberOwnerStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberPreparedStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberAdminStateBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMemberBeginnerStatusBinder,
    VoiceChatRoomMemberEntity.VoiceChatRoomMedalBinder{

    /**
     * Read afresh in each callback and never copied into a strong field, so a null from get()
     * simply skips that update.
     */
    private val mHolderReference: WeakReference<GuessSongSingleMemberHolder> = WeakReference(holder)
    override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
        mHolderReference.get()?.updateBaseInformation(user)
    }

    override fun onPendantUpdated(pendantUrl: String?) {
        mHolderReference.get()?.updatePendant(pendantUrl)
    }

    override fun onScoreUpdated(score: Int, offset: Int) {

    }

    /**
     * state and isActor are dropped; updateMemberState takes no arguments.
     */
    override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
        mHolderReference.get()?.updateMemberState()
    }

    override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateOwnerStatus(isOwner, isPrepared, isAdmin)
    }

    /**
     * Prepared-state changes carry the same three flags as owner-state changes, so both go through
     * the same update path.
     */
    override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        onOwnerStateUpdated(isOwner, isPrepared, isAdmin)
    }

    override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
        mHolderReference.get()?.updateSpeakingStatus(isSpeaking)
    }


    /**
     * Only isForbidden and isClosed are forwarded; userId and isTeamVoice are not, and the third
     * argument is always passed as true.
     */
    override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        mHolderReference.get()?.updateMicrophoneStatus(isForbidden, isClosed, true)
    }

    /**
     * userId is not forwarded, only the blacklist flag.
     */
    override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
        mHolderReference.get()?.updateBlacklistStatus(isInBlacklist)
    }

    /**
     * The admin flags drive updateSeatMic rather than updateOwnerStatus.
     */
    override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateSeatMic(isOwner, isAdmin)
    }

    /**
     * Only the guess-song flag is forwarded; isSingerDuelBeginner is ignored here.
     */
    override fun onBeginnerStatusUpdated(isGuessSongBeginner: Boolean, isSingerDuelBeginner: Boolean) {
        mHolderReference.get()?.updateBeginnerState(isGuessSongBeginner)
    }

    override fun onMedalUpdated(medal: SimpleMedalWallEntity?) {
        mHolderReference.get()?.updateMedal(medal)
    }


}
