package com.pelnoren.chunk.game.singerduel.console

import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

/**
 * 埋点回调
 */
interface SingerDuelGameEventTrackingConsole {

    /**
     * 查看队友手牌
     * @param teammateHandCards 最新的队友手牌信息
     */
    fun processWatchTeammateHandCardClicked(teammateSeat: SingerDuelSeatEntity, teammateHandCards: Array<SingerDuelCard>)

    /**
     * 领唱按钮点击
     */
    fun processLeadSingClicked(snippetId: Int)

    /**
     * 离场
     */
    fun processUnfinishedLeaveClicked()

    /**
     * 邀请点击
     */
    fun processInviteClicked()

}
