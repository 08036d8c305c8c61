/*
 * A no-argument function object; each invocation constructs and returns a new
 * SingerDuelResultStatCardAdapter, so no two calls return the same adapter.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import com.pelnoren.chunk.game.singerduel.adapter.SingerDuelResultStatCardAdapter

/**
 * 单挑游戏的结算页面抽卡的adapter factory
 */
internal object SingerDuelSettlementCardDrawAdapterFactory : () -> SingerDuelResultStatCardAdapter {
    override fun invoke(): SingerDuelResultStatCardAdapter {
        return SingerDuelResultStatCardAdapter()
    }
}
