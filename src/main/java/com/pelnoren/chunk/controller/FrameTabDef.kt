/*
 * Decides which bottom-navigation tabs are shown. getShowTabSet first removes keys in
 * HiddenCache's hidden-navigation set from allTab. It then runs four exclusion steps, and each one
 * drops a top-level tab when that section's own visible page set is empty, so a tab with no pages
 * never appears. The steps remove different keys, so their order does not change the result.
 */
package com.pelnoren.chunk.controller

import androidx.annotation.StringDef
import kotlin.jvm.JvmStatic

@StringDef(
    FrameTabDef.HOME,
    FrameTabDef.SONG,
    FrameTabDef.SING,
    FrameTabDef.FAMILY,
    FrameTabDef.CHAT,
    FrameTabDef.MINE
)
@Retention(AnnotationRetention.SOURCE)
annotation class FrameTabDef {
    companion object {
        /**
         * HOME and CHAT reuse HomePagesDef's ROOM and CHAT values, so a hidden-navigation entry of
         * room or chat removes these tabs.
         */
        const val HOME = HomePagesDef.ROOM
        const val SONG = "song"
        const val SING = "sing"
        const val CHAT = HomePagesDef.CHAT
        const val FAMILY = "family"
        const val MINE = "mine"


        private val allTab = linkedSetOf(HOME, SONG, SING, FAMILY, CHAT, MINE)

        @JvmStatic
        fun getShowTabSet(): Set<String> {
            var showTab = HiddenCache.getHiddenNavigation()?.let {
                allTab.subtract(it)
            } ?: allTab

            showTab = excludeHome(showTab)

            showTab = excludeMood(showTab)

            showTab = excludeBeat(showTab)

            showTab = excludeFamily(showTab)
            return showTab
        }

        private fun excludeHome(tab: Set<String>): Set<String> {
            var result = tab
            if (HomePagesDef.getShowTabSet().isEmpty()) {
                // Copies before removing so the allTab set, which the first step may return as is,
                // is never changed; e.g. with no hidden navigation and every home page hidden, the
                // result is song, sing, family, chat, mine.
                result = result.toMutableSet().apply {
                    remove(HOME)
                }
            }
            return result
        }

        private fun excludeMood(tab: Set<String>): Set<String> {
            var result = tab
            if (MoodPagesDef.getShowTabSet().isEmpty()) {
                result = result.toMutableSet().apply {
                    remove(SONG)
                }
            }
            return result
        }

        private fun excludeBeat(tab: Set<String>): Set<String> {
            var result = tab
            if (BeatPagesDef.getShowTabSet().isEmpty()) {
                result = result.toMutableSet().apply {
                    remove(SING)
                }
            }
            return result
        }

        private fun excludeFamily(tab: Set<String>): Set<String> {
            var result = tab
            if (FamilyPagesDef.getShowTabSet().isEmpty()) {
                result = result.toMutableSet().apply {
                    remove(FAMILY)
                }
            }
            return result
        }
    }

}
