/*
 * Carries two nullable SparseArray<Int> maps, one for categories and one for effects, with no
 * behavior of its own.
 */
package com.pelnoren.chunk.model.room.compere

import android.util.SparseArray

class CompereBGSUsedStatisticsEntity(val categoriesStatisticsMap: SparseArray<Int>?, val effectsStatisticsMap: SparseArray<Int>?)
