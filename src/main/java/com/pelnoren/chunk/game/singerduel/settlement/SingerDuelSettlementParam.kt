/*
 * Passes finishing-process parameters through a companion-held slot that can be read once:
 * getResultMessage returns the stored value and clears it, so a second read gets null.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams

class SingerDuelSettlementParam {

    companion object {

        private var mParams: GameProcessParams.FinishingProcessParams? = null

        fun setGameResultParam(message: GameProcessParams.FinishingProcessParams){
            mParams = message
        }

        fun getResultMessage(): GameProcessParams.FinishingProcessParams? {
            val params = mParams
            mParams = null
            return params
        }
    }

}
