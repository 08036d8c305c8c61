/*
 * Holds the state of one card settlement step, keyed by play id and pipeline id and tagged with a
 * `SingerDuelConfig.CardSettlementProcess` value; each stage slot starts null and is filled
 * separately.
 */
package com.pelnoren.chunk.game.singerduel.entity.process.card

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

class SingerDuelCardSettlementProcessParams(
    val playId: String?,
    val pipelineId: Int,
    @SingerDuelConfig.CardSettlementProcess val cardSettlementProcess: Int
) {

    /**
     * The constructor sets none of these slots, so every stage parameter is null until a caller
     * assigns it, and readers must null-check.
     */
    var waiting: CardProcessParams.WaitingPlay? = null
    var playing: CardProcessParams.CardPlaying? = null
    var selectingSong: CardProcessParams.SelectingSong? = null
    var waitingPlaySingCard: CardProcessParams.WaitingPlaySingCard? = null
    var singing: CardProcessParams.Singing? = null
    var snatchCard: CardProcessParams.SnatchCard? = null

}
