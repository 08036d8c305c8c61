/*
 * Each invocation creates a new SelfStatusRecord that starts out of seat, with isInSeat false.
 */
package com.pelnoren.chunk.game.sharkbite.module

private object SelfRecordInitializer : () -> SharkBiteGameModuleRecords.SelfStatusRecord{
    override fun invoke(): SharkBiteGameModuleRecords.SelfStatusRecord {
        return SharkBiteGameModuleRecords.SelfStatusRecord(false)
    }

}
