/*
 * Factory that builds a new CardSettlementProcessObservable on each invocation, so each caller
 * gets its own observable instance.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.observable.CardSettlementProcessObservable

/**
 * 一个默认的手牌结算进度观察者实体。
 */

internal object CardSettlementProcessObservableDefault : () -> CardSettlementProcessObservable {
    override fun invoke(): CardSettlementProcessObservable = CardSettlementProcessObservable()
}
