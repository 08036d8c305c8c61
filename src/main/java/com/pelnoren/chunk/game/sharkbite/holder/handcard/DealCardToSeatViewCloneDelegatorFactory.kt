/*
 * Creates a separate card-back clone delegator on every invocation rather than returning a shared
 * one.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

object DealCardToSeatViewCloneDelegatorFactory : () -> DealCardToSeatViewCloneDelegator {

    override fun invoke(): DealCardToSeatViewCloneDelegator {
        return DealCardToSeatViewCloneDelegator()
    }

}
