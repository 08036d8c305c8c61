/*
 * Orders vote users by ascending seatNo, so seat 2 sorts before seat 5.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity

class VoteUsersComparator:Comparator<GuessDrawUserEntity?> {

    override fun compare(o1: GuessDrawUserEntity?, o2: GuessDrawUserEntity?): Int {
        // A null on either side counts as equal to the other entry.
        if (o1 == null || o2 == null) {
            return 0
        }
        return o1.seatNo.compareTo(o2.seatNo)
    }

}
