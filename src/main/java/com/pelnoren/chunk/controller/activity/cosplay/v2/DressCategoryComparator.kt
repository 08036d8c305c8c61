/*
 * Orders dress items by ascending categoryId, so lower category ids come first when sorting.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.model.cosplay.DressItemInfo

object DressCategoryComparator : Comparator<DressItemInfo> {
    override fun compare(o1: DressItemInfo, o2: DressItemInfo): Int {
        return o1.categoryId - o2.categoryId
    }
}
