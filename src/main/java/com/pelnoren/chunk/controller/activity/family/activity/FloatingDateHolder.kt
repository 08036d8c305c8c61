/*
 * Builds a date header that shows a weekday and a month/day, adds it to the given parent at
 * construction, and rebinds its text only when the activity passed in falls on a different day
 * from the one it already shows. clearData resets the text and the binding, so the next update
 * always redraws.
 */
package com.pelnoren.chunk.controller.activity.family.activity

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelnoren.chunk.model.family.activity.FamilyActivityEntity
import com.pelnoren.party.R

class FloatingDateHolder(inflater: LayoutInflater, parent: ViewGroup) {

    private var mBindingFamilyActivity: FamilyActivityEntity? = null
    internal val layout: View
    private val week: TextView
    private val date: TextView

    init {
        layout = inflater.inflate(R.layout.part_family_activity_date, parent, false)
        week = layout.findViewById(R.id.itemFamilyActivity_tv_dateWeekView)
        date = layout.findViewById(R.id.itemFamilyActivity_tv_dateTimeView)
        // Clearing the ids means lookups by these ids on the parent hierarchy will not find this
        // header's views.
        layout.id = View.NO_ID
        week.id = View.NO_ID
        date.id = View.NO_ID
        parent.addView(layout)
    }

    internal fun update(resources: Resources, familyActivity: FamilyActivityEntity?) {
        // Without a bound activity, the method always rebinds. A same-day activity returns early,
        // which keeps the text unchanged.
        if (mBindingFamilyActivity?.isSameDayActivity(familyActivity) == true) return
        mBindingFamilyActivity = familyActivity
        if (familyActivity != null) {
            week.text = resources.getString(familyActivity.startWeek.getString())
            date.text = resources.getString(R.string.family_activity_month_day_formart, familyActivity.startMonthText, familyActivity.startDayText)
        } else {
            week.text = ""
            date.text = ""
        }
    }

    internal fun clearData() {
        week.text = ""
        date.text = ""
        // Dropping the binding makes the next update rebind even for the same day.
        mBindingFamilyActivity = null
    }
}
