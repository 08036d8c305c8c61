/*
 * Single callback that delivers the new SingerDuelStyleEntity whenever the game style changes.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity

interface SingerDuelGameStyleSubscriber {
    fun onSingerDuelGameStyleChanged(style: SingerDuelStyleEntity)
}
