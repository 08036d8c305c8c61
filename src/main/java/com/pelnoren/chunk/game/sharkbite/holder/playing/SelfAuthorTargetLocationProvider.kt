package com.pelnoren.chunk.game.sharkbite.holder.playing

/**
 * A seat location that also bounds the card animation flying to it: the largest size the card
 * may take there (null when the seat has no size yet) and how long before it the animation starts.
 */
interface SelfAuthorTargetLocationProvider {
    fun provideAuthorTargetMaxWidth(): Int?

    fun provideAuthorTargetMaxHeight(): Int?

    fun provideStartAnticipationMinTime(): Int
}
