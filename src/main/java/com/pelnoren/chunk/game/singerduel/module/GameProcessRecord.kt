package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams

/**
 * 游戏内流程记录
 */
class GameProcessRecord {
    /**
     * 当前正在进行流程的座位
     */
    var curProcessSeat: SingerDuelSeatEntity? = null

    /**
     * 流程参数
     */
    var processParams: SingerDuelGameProcessParams = SingerDuelGameProcessParams(null, "none", 0, -1, -2, 0, -1L, -1L, -1L)

    /**
     * 游戏开始时间
     */
    var gameStartedTimeMillis: Long = -1L

}
