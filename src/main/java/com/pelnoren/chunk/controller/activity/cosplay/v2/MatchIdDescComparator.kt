/*
 * Orders matches by descending matchId, so the highest id comes first.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.model.cosplay.MatchInfo

object MatchIdDescComparator : Comparator<MatchInfo> {
    override fun compare(o1: MatchInfo, o2: MatchInfo): Int {
        return o2.matchId - o1.matchId
    }
}
