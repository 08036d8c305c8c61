/*
 * Each call returns a new SelfStatusRecord built from 0 and false.
 */
package com.pelnoren.chunk.game.singerduel.module

internal object SelfRecordFactory : () -> SelfStatusRecord {
    override fun invoke() = SelfStatusRecord(0, false)
}
