/*
 * Listens to the guide vote holder. The hide step asks the presenter to check replay exposure, and
 * an exit request goes to the area holder; the other steps and detaching do nothing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawGuideVoteHolder

class GuessDrawGuidePublishWordListener(private val guessDrawAreaHolder: GuessDrawAreaHolder) : GuessDrawGuideVoteHolder.Listener {

    override fun onPlayVoteStepHide() {
        guessDrawAreaHolder.mPresenter.checkReplayExpose()
    }

    override fun onVoteStepExitRoom() {
        guessDrawAreaHolder.onExitRoomClick()
    }

    override fun onDetached() {}

    override fun onPlayVotePainterHide(painterSeatNo: Int) {}

    override fun onPlayVoteStepThree() {}

}
