/*
 * Relays member update callbacks from the voice chat room model to a GuessWordGameMemberHolder.
 * Each callback reads the holder from the weak reference and calls one matching update method. If
 * the holder has already been collected, the update is dropped without error. The relay keeps no
 * state besides that reference, so each callback is handled on its own.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder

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

/**
 * Forwards member updates to the holder, holding it only weakly so a recycled view is not leaked.
 */
class Binder(holder: GuessWordGameMemberHolder) : VoiceChatRoomMemberBinder, VoiceChatRoomMemberBaseInformationBinder, VoiceChatRoomMemberPendantBinder, VoiceChatRoomMemberScoreBinder, VoiceChatRoomMemberStateBinder, VoiceChatRoomMemberOwnerStateBinder, VoiceChatRoomMemberPreparedStateBinder, VoiceChatRoomMemberSpeakingStateBinder, VoiceChatRoomMemberBlacklistStateBinder, VoiceChatRoomMemberMicrophoneStatusBinder, VoiceChatRoomMemberAdminStateBinder {
    /**
     * This is the only field, and the binder never holds the holder strongly, so the holder's
     * lifetime is decided elsewhere. Once the referent is cleared, every callback below does
     * nothing.
     */
    private val mHolderReference: WeakReference<GuessWordGameMemberHolder> = WeakReference(holder)

    override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
        // get() is read once into a local, so the null check and the call use the same instance
        // even if the referent is cleared in between.
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        holder?.updateBaseInformation(user)
    }

    override fun onPendantUpdated(pendantUrl: String?) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        holder?.updatePendant(pendantUrl)
    }

    override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        // The state code and actor flag pass through unchanged, and the holder alone decides what
        // they mean for the offline display.
        holder?.updateOfflineStatus(state, isActor)
    }

    override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        holder?.updateOwnerStatus(isOwner, isPrepared, isAdmin)
    }

    /**
     * Owner-state and prepared-state callbacks both route to updateOwnerStatus with the same three
     * flags, so a change to either refreshes the same view state.
     */
    override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        holder?.updateOwnerStatus(isOwner, isPrepared, isAdmin)
    }

    override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        holder?.updateSpeakingStatus(isSpeaking)
    }

    /**
     * userId is not used, and only the blacklist flag reaches the holder.
     */
    override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        holder?.updateBlacklistStatus(isInBlacklist)
    }

    /**
     * Only isForbidden and isClosed are forwarded, while userId and isTeamVoice are ignored here.
     */
    override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        holder?.updateMicrophoneStatus(isForbidden, isClosed)
    }

    /**
     * No arithmetic happens here: a score of 12 with an offset of 2 reaches the holder as (12, 2).
     */
    override fun onScoreUpdated(score: Int, offset: Int) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        holder?.updateScore(score, offset)
    }

    override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
        val holder: GuessWordGameMemberHolder? = mHolderReference.get()
        // Admin-state changes update the mic text rather than owner status, and no prepared flag
        // is involved.
        holder?.updateMicText(isOwner, isAdmin)
    }
}
