/*
 * Sorts works by user id in ascending order; compareValues puts null ids before any non-null id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity

class WorkUserIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as VoiceChatGuessDrawWorkEntity).getUserId(), (o2 as VoiceChatGuessDrawWorkEntity).getUserId())
    }
}
