/*
 * Each invocation returns a new SnatchCardSynRecord whose four fields all start null, the same
 * state clear() leaves.
 */
package com.pelnoren.chunk.game.sharkbite.module

private object SnatchCardSynRecordInitializer : () -> SharkBiteGameModuleRecords.SnatchCardSynRecord {
    override fun invoke(): SharkBiteGameModuleRecords.SnatchCardSynRecord {
        return SharkBiteGameModuleRecords.SnatchCardSynRecord()
    }

}
