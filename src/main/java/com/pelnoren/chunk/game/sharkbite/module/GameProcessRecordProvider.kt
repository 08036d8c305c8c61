/*
 * Each invoke creates a new GameProcessRecord from SharkBiteGameModuleRecords, and nothing is
 * cached between calls.
 */
package com.pelnoren.chunk.game.sharkbite.module

/**
 * 处理信息追踪记录惰性创建者
 */
internal object GameProcessRecordProvider : () -> SharkBiteGameModuleRecords.GameProcessRecord {

    override fun invoke(): SharkBiteGameModuleRecords.GameProcessRecord {
        return SharkBiteGameModuleRecords.GameProcessRecord()
    }

}
