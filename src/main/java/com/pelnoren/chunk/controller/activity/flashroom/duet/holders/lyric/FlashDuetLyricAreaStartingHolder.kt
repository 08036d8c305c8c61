/*
 * Inflates the screen shown before a duet starts, which holds one text line naming the next
 * accompaniment; onProvideRootView returns that single inflated view.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetAlphaFadeInOutAnimationHolder
import com.pelnoren.party.R

class FlashDuetLyricAreaStartingHolder(container: ViewGroup) : FlashDuetAlphaFadeInOutAnimationHolder(container) {
    private val _root: View = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_starting, container, false)
    private val flashDuetActivity_tv_nextAccompanyName: TextView = _root.findViewById(R.id.flashDuetActivity_tv_nextAccompanyName) as TextView
    override fun onProvideRootView(): View {
        return _root
    }

    /**
     * A null name becomes an empty string, so the format string is filled with "" instead of the
     * text null.
     */
    fun init(accompanyName: String?) {
        flashDuetActivity_tv_nextAccompanyName.text = flashDuetActivity_tv_nextAccompanyName.resources.getString(R.string.flash_duet_accompany_name, accompanyName ?: "")
    }

}
