/*
 * Sorts painter works first. For a painter against another role, compareValues(false, true) is
 * below 0, so the painter sorts ahead.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity

class WorkPainterFirstComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as VoiceChatGuessDrawWorkEntity).getRole() == "painter", (o1 as VoiceChatGuessDrawWorkEntity).getRole() == "painter")
    }
}
