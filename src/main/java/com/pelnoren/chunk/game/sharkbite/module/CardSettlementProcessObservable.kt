/*
 * Function object that constructs a fresh SettlementProcessObservable on every call, so state held
 * in one returned instance is not shared with the next.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable

internal object CardSettlementProcessObservable : () -> SettlementProcessObservable {

    override fun invoke(): SettlementProcessObservable {
        return SettlementProcessObservable()
    }
}
