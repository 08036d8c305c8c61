/*
 * Declares the feed pages' keys and returns those missing from HiddenCache's hidden-page set, in
 * declaration order; FrameTabDef hides its SONG tab when nothing remains.
 */
package com.pelnoren.chunk.controller

import androidx.annotation.StringDef
import kotlin.jvm.JvmStatic

@StringDef(
    MoodPagesDef.RECOMMEND,
    MoodPagesDef.RANK,
    MoodPagesDef.FOLLOWED,
    MoodPagesDef.NEW
)
@Retention(AnnotationRetention.SOURCE)
annotation class MoodPagesDef {
    companion object {
        const val RECOMMEND = "feedRecommend"
        const val RANK = "feedRank"
        const val FOLLOWED = "feedFollowed"
        const val NEW = "feedNew"


        /**
         * linkedSetOf keeps this order through subtract, e.g. hiding feedRank yields
         * feedRecommend, feedFollowed, feedNew.
         */
        private val allTab = linkedSetOf(RECOMMEND, RANK, FOLLOWED, NEW)

        @JvmStatic
        fun getShowTabSet(): Set<String> {
            return HiddenCache.getHiddenPages()?.let {
                allTab.subtract(it)
            } ?: allTab
        }

    }
}
