/*
 * Declares the family section's page keys and returns those missing from HiddenCache's hidden-page
 * set, in declaration order; an empty result makes FrameTabDef hide its FAMILY tab.
 */
package com.pelnoren.chunk.controller

import androidx.annotation.StringDef
import kotlin.jvm.JvmStatic

@StringDef(
    FamilyPagesDef.RECOMMEND,
    FamilyPagesDef.NEWEST
)
@Retention(AnnotationRetention.SOURCE)
annotation class FamilyPagesDef {
    companion object {
        const val RECOMMEND = "familyRecommend"
        const val NEWEST = "familyNewest"

        private val allTab = linkedSetOf(RECOMMEND, NEWEST)

        @JvmStatic
        fun getShowTabSet(): Set<String> {
            return HiddenCache.getHiddenPages()?.let {
                allTab.subtract(it)
            } ?: allTab
        }
    }
}
