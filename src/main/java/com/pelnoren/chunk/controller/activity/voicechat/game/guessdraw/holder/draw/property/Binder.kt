/*
 * Forwards change notifications from GuessDrawPlayersEntity to one GuessDrawGamingSingleHolder.
 * Binder implements seven subscriber interfaces and relays each callback to the matching method on
 * the holder. The holder is reached only through a weak reference, so subscribing does not keep it
 * alive. After the holder has been collected, every callback does nothing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.util.SparseArray

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity

import java.lang.ref.WeakReference

/**
 * Each override reads the holder from the reference again instead of caching it, so a collected
 * holder is caught on every call.
 */
internal class Binder(holder:GuessDrawGamingSingleHolder)
    :GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.PublishStatusSubscriber
    ,GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.DisplayWorkSubscriber
    ,GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.VoteSeatsSubscriber
    ,GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.VoteUsersSubscriber
    ,GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.RoleAndGameStepSubscriber
    ,GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.VoteStatusSubscriber
    ,GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.SubmitStatusSubscriber{

    // Held weakly so Binder never extends the holder's lifetime; get() returns null once the
    // holder is collected.
    private val mHolderReference:WeakReference<GuessDrawGamingSingleHolder>
    init {
        mHolderReference = WeakReference(holder)
    }

    // Both roles are nullable and are forwarded unchanged together with the step constant; this
    // class does no filtering.
    override fun onRoleAndGameProcessChanged(@GuessDrawConfig.RoleDef reallyRole: String?, @GuessDrawConfig.RoleDef gameDisplayRole: String?, @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
        mHolderReference.get()?.let {
            it.processRoleAndGameProcessChanged(reallyRole, gameDisplayRole, gameStep)
        }
    }

    override fun onDisplayWorkChanged(isDisplayWork: Boolean) {
        mHolderReference.get()?.let {
            it.processDisplayWorkChanged(isDisplayWork)
        }
    }

    // All five arguments, including the nullable entity and word, reach the holder exactly as
    // received.
    override fun onPublishStatusChanged(entity: GuessDrawPlayersEntity?, isSeatUserChanged: Boolean, published: Boolean, word: GuessDrawWordEntity?, isSelf: Boolean) {
        mHolderReference.get()?.let {
            it.processPublishStatusChanged(entity, isSeatUserChanged, published, word, isSelf)
        }
    }

    override fun onVoteSeatsChanged(voiceSeats: SparseArray<VoiceChatRoomMemberEntity>?, @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
        mHolderReference.get()?.let {
            it.processVoteSeatsChanged(voiceSeats, gameStep)
        }
    }

    override fun onVoteUsersChanged(voteUsers: SparseArray<GuessDrawUserEntity>?, @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
        mHolderReference.get()?.let {
            it.processVoteUsersChanged(voteUsers, gameStep)
        }
    }

    // Only submitted == true is forwarded; a false value is dropped, so the holder's argument-less
    // onSubmitStatusChanged only ever means "submitted".
    override fun onSubmitStatusChanged(submitted: Boolean) {
        if (submitted){
            mHolderReference.get()?.let {
                it.onSubmitStatusChanged()
            }
        }
    }

    // Same rule as for submission: voted == false is dropped, and only a positive vote reaches the
    // holder.
    override fun onVoteStatusChanged(voted: Boolean) {
        if (voted){
            mHolderReference.get()?.let {
                it.onVoteStatusChanged()
            }
        }
    }

}
