/*
 * Each call constructs a new SingerDuelResultStatCardAdapter, exactly as the card-draw factory
 * does, so every caller gets its own instance.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import com.pelnoren.chunk.game.singerduel.adapter.SingerDuelResultStatCardAdapter

/**
 * 结算页面出卡的adapter
 */
internal object SingerDuelSettlementCardPlayAdapterFactory : () -> SingerDuelResultStatCardAdapter {
    override fun invoke(): SingerDuelResultStatCardAdapter {
        return SingerDuelResultStatCardAdapter()
    }
}
