/*
 * Receives per-member updates from a room member entity and per-player updates from the guess-draw
 * players entity, and forwards each one to a single GuessDrawSingleMemberHolder. The holder is
 * held only weakly, so this binder never keeps it alive, and once it is collected every callback
 * here does nothing. Most callbacks pass their arguments straight through, while a few drop, merge
 * or convert them before calling the holder.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import java.lang.ref.WeakReference

internal class Binder(holder: GuessDrawSingleMemberHolder) : VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberOwnerStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberPreparedStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberAdminStateBinder,
        GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.RoleAndGameStepSubscriber,
        GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.LeaveStatusSubscriber,
        GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.VoteStatusSubscriber,
        GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.SubmitStatusSubscriber,
        GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.GiveUpVoteSubscriber {
    /**
     * Weak so that a long-lived entity holding this binder does not keep the holder alive; each
     * callback reads it afresh and skips the call when it returns null.
     */
    private val mHolderReference = WeakReference(holder)
    override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
        mHolderReference.get()?.updateBaseInformation(user)
    }

    override fun onPendantUpdated(pendantUrl: String?) {
        mHolderReference.get()?.updatePendant(pendantUrl)
    }

    override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
        // The state and isActor arguments are dropped; the holder is only told that the member
        // state changed.
        mHolderReference.get()?.updateMemberState()
    }

    override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        mHolderReference.get()?.updateOwnerStatus(isOwner, isPrepared, isAdmin)
    }

    override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        // Prepared and owner changes carry the same three flags, so both route to
        // updateOwnerStatus.
        onOwnerStateUpdated(isOwner, isPrepared, isAdmin)
    }

    override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
        mHolderReference.get()?.updateSpeakingStatus(isSpeaking)
    }

    override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        // The third flag is always passed as true; isTeamVoice is not forwarded
        mHolderReference.get()?.updateMicrophoneStatus(isForbidden, isClosed, true)
    }

    override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
        // userId is not forwarded; only the blacklist flag reaches the holder.
        mHolderReference.get()?.updateBlacklistStatus(isInBlacklist)
    }

    override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
        // Admin changes go to updateSeatMic with both flags, not to updateOwnerStatus.
        mHolderReference.get()?.updateSeatMic(isOwner, isAdmin)
    }

    override fun onLeaveStatusChanged(leaveStatus: Int) {
        // Only a status of exactly 1 counts as left: 1 gives true, while 0, 2 or any other value
        // gives false.
        mHolderReference.get()?.updateLeaveStatus(leaveStatus == 1)
    }

    override fun onRoleAndGameProcessChanged(@GuessDrawConfig.RoleDef reallyRole: String?,
                                             @GuessDrawConfig.RoleDef gameDisplayRole: String?,
                                             @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
        // Both role strings may be null and are passed on unchanged together with the step.
        mHolderReference.get()?.updateRoleAndGameProcess(reallyRole, gameDisplayRole, gameStep)
    }

    override fun onVoteStatusChanged(voted: Boolean) {
        mHolderReference.get()?.updateVoteStatus(voted)
    }

    override fun onSubmitStatusChanged(submitted: Boolean) {
        mHolderReference.get()?.updateSubmitStatus(submitted)
    }

    override fun onGiveUpVoteStatusUpdated(giveUpVote: Boolean) {
        mHolderReference.get()?.onGiveUpVoteStatusUpdated(giveUpVote)
    }
}
