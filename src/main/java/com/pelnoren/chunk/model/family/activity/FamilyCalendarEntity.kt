/*
 * Represents one calendar cell: a fixed month, weekday and day, a today flag, and mutable hasData
 * and applyId.
 */
package com.pelnoren.chunk.model.family.activity

import com.pelnoren.chunk.controller.activity.family.activity.FamilyActivityContract

/**
 * 家族活动展示日历
 */
class FamilyCalendarEntity
constructor(val month: FamilyActivityContract.Month,
            val week: FamilyActivityContract.Week,
            val day: Int = 0,
            val isToday: Boolean = false,
            var hasData: Boolean = false) {
    var applyId: Int = 0
}
