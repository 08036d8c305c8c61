/*
 * Factory that builds a new GameProcessRecord on every invocation.
 */
package com.pelnoren.chunk.game.singerduel.module

/**
 * 一个默认的游戏进程记录实体。
 */

internal object GameProcessRecordDefault : () -> GameProcessRecord {
    override fun invoke(): GameProcessRecord = GameProcessRecord()
}
