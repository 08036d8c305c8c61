package com.pelnoren.chunk.game.singerduel.holders.center

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

/**
 * 中央区域子Holder 监听回调
 */
interface SingerDuelCenterAreaSubHolderListener {

    /**
     * 中央区域提示栏更新
     */
    fun onBannerTipsContentUpdated(content: CharSequence?)

    /**
     * 中央区域屏蔽 自己选择 卡牌操作
     * @param handCardIds 被屏蔽的卡牌
     */
    fun onInvisibleHandCards(handCardIds: IntArray?)

    /**
     * 卡牌在 怼人的选择目标
     * @param selfTeam 己方 阵营
     */
    fun onSelectCardTargetEnabled(@SingerDuelConfig.Team selfTeam: Int, selectableSeats: Array<SingerDuelSeatEntity>?, selectedSeat: SingerDuelSeatEntity?)

    /**
     * 卡牌在 在两个座位之间产生攻击动画
     */
    fun onPlayCardAttackSeatAnimation(card: SingerDuelCard, targetSeat: SingerDuelSeatEntity?)
}
