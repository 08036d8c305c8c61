/*
 * Orders seat entities by ascending seatIndex, so a sorted seat list puts index 1 before index 2.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

internal object SeatIndexComparator : Comparator<SingerDuelSeatEntity> {
    override fun compare(o1: SingerDuelSeatEntity,
                         o2: SingerDuelSeatEntity) = compareValues(o1.seatIndex, o2.seatIndex)
}
