/*
 * Forwards the tip's user events to the model for logging and sets how long the tip stays before
 * it dismisses itself.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips.mic

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

class SingerDuelTipsMicPresenter : SingerDuelTipsMicContract.IPresenter() {
    override fun onIViewCreated() {
        super.onIViewCreated()
        onShowHolder()
        // Runs right after the view is logged, setting the base presenter's per-game shown flag to
        // true.
        setShownPerGame(true)
    }

    override fun onJoinRoomClicked() {
        mModel.onRecordJoinRoomClicked()
    }

    override fun onCloseClicked() {
        mModel.onRecordCloseClicked()
    }

    override fun onShowHolder() {
        mModel.onRecordShowHolder()
    }

    override fun provideAutoDismissTimeout(): Long {
        return SingerDuelConfig.Time.PREPARE_STAGE_MIC_TIPS_SHOW_DURATION
    }
}
