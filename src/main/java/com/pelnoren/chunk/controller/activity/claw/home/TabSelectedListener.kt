package com.pelnoren.chunk.controller.activity.claw.home

import android.graphics.Typeface
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.pelnoren.chunk.app.widget.MaterialTabLayout

/**
 * Shows the selected tab's title in bold and the others in the normal weight; the tabs are
 * plain text tabs, so the title is the TextView inside each tab view.
 */
internal class TabSelectedListener(private val tabLayout: MaterialTabLayout) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        setBold(tab, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        setBold(tab, false)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    private fun setBold(tab: TabLayout.Tab?, bold: Boolean) {
        tab ?: return
        tabLayout.disableTooltipText(tab)
        val tabView = tab.view
        for (index in 0 until tabView.childCount) {
            (tabView.getChildAt(index) as? TextView)?.setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
