package com.pelnoren.chunk.game.singerduel.holders.handcards

/**
 * Invoking this object returns a new DealCardCloneDelegator on every call.
 */
internal object DealCardCloneDelegatorFactory : () -> DealCardCloneDelegator {

    override operator fun invoke(): DealCardCloneDelegator {
        return DealCardCloneDelegator()
    }

}
