/*
 * Declares the home section's page keys. getShowTabSet removes hidden pages and then, when a room
 * sort set is configured, reorders the result by it.
 */
package com.pelnoren.chunk.controller

import androidx.annotation.StringDef
import kotlin.jvm.JvmStatic

@StringDef(HomePagesDef.ROOM, HomePagesDef.VOICE, HomePagesDef.CHAT, HomePagesDef.GRAB, HomePagesDef.PARTY)
@Retention(AnnotationRetention.SOURCE)
annotation class HomePagesDef {
    companion object {
        const val ROOM = "room"
        const val VOICE = "chatRoom"
        const val CHAT = "chat"
        const val GRAB = "grab"
        const val PARTY = "party"

        private val allTab = linkedSetOf(ROOM, VOICE, CHAT, GRAB, PARTY)

        @JvmStatic
        fun getShowTabSet(): Set<String> {
            var result = HiddenCache.getHiddenPages()?.let {
                allTab.subtract(it)
            } ?:allTab

            // keep the configured room sort order
            HiddenCache.getRoomSortPages()?.let {
                // intersect keeps the sort set's order and drops keys not in it: sort party, room,
                // grab with grab hidden gives party, room. An empty sort set leaves nothing, and
                // FrameTabDef then removes HOME.
                result = it.intersect(result)
            }
            return result
        }
    }

}
