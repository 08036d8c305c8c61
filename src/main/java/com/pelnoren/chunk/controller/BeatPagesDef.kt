/*
 * Lists the string keys of the beat section's pages and finds which are visible by removing any
 * key found in HiddenCache's hidden-page set, keeping declaration order. When getShowTabSet comes
 * back empty, FrameTabDef drops its SING tab.
 */
package com.pelnoren.chunk.controller

import androidx.annotation.StringDef
import kotlin.jvm.JvmStatic

@StringDef(
    BeatPagesDef.HISTORY,
    BeatPagesDef.COLLECTION,
    BeatPagesDef.RECOMMEND,
    BeatPagesDef.HOT,
    BeatPagesDef.CATEGORY
)
@Retention(AnnotationRetention.SOURCE)
annotation class BeatPagesDef {
    companion object {
        const val HISTORY = "beatHistory"
        const val COLLECTION = "beatCollection"
        const val RECOMMEND = "beatRecommend"
        const val HOT = "beatHot"
        const val CATEGORY = "beatCategory"


        private val allTab = linkedSetOf(HISTORY, COLLECTION, RECOMMEND, HOT, CATEGORY)

        /**
         * Subset of allTab, filtered the same way by getShowSpecialTabSet; e.g. hiding beatHot
         * leaves beatCollection, beatCategory.
         */
        private val specialTab = linkedSetOf(COLLECTION, HOT, CATEGORY)

        @JvmStatic
        fun getShowTabSet(): Set<String> {
            return HiddenCache.getHiddenPages()?.let {
                allTab.subtract(it)
            } ?:allTab
        }

        @JvmStatic
        fun getShowSpecialTabSet(): Set<String> {
            return HiddenCache.getHiddenPages()?.let {
                specialTab.subtract(it)
            } ?: specialTab
        }

    }

}
