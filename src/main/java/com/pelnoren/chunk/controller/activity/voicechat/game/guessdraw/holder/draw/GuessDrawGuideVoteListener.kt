/*
 * Drives the gaming holders as the guide vote holder moves through its steps. Hiding plays the
 * vote animation and shows all works. Step three shows all works and then hides each seat listed
 * in hideWorks. Detaching shows all works again.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawGuideVoteHolder

class GuessDrawGuideVoteListener(private val guessDrawAreaHolder: GuessDrawAreaHolder,
                                 private val hideWorks: List<Int>?) : GuessDrawGuideVoteHolder.Listener {

    override fun onPlayVoteStepHide() {
        guessDrawAreaHolder.guessDrawGamingBottomBtnHolder?.onReceivedGuessDrawVoteAnim()
        guessDrawAreaHolder.guessDrawGamingHolder?.showAllWorkState()
    }

    override fun onPlayVoteStepThree() {
        guessDrawAreaHolder.guessDrawGamingHolder?.showAllWorkState()
        // These seats are hidden after showAllWorkState runs, so the order of the two steps
        // matters; a null list hides none.
        hideWorks?.forEach {
            guessDrawAreaHolder.guessDrawGamingHolder?.setDrawStateInvisible(it)
        }
    }

    override fun onPlayVotePainterHide(painterSeatNo: Int) {
        guessDrawAreaHolder.guessDrawGamingHolder?.setDrawStateInvisible(painterSeatNo)
    }

    override fun onVoteStepExitRoom() {
        guessDrawAreaHolder.onExitRoomClick()
    }

    override fun onDetached() {
        guessDrawAreaHolder.guessDrawGamingHolder?.showAllWorkState()
    }

}
