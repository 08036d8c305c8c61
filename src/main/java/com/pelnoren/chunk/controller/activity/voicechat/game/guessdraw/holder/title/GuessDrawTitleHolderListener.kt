/*
 * Three callbacks: countdown effect playback, a vote-dialog query and invite clicks.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

interface GuessDrawTitleHolderListener {
    fun playCountDownEffectAndAim(play: Boolean)

    fun queryHasNotOpenVoteDialog(): Boolean

    fun onInviteClicked()
}
