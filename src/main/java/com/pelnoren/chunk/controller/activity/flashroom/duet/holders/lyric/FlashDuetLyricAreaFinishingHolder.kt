/*
 * Supplies the lyric area's finishing-state view. The constructor only inflates a fixed layout,
 * with no data or listeners, and the base holder gets it through onProvideRootView.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetAlphaFadeInOutAnimationHolder
import com.pelnoren.party.R

class FlashDuetLyricAreaFinishingHolder (container: ViewGroup) : FlashDuetAlphaFadeInOutAnimationHolder(container) {

    private val _root: View

    init {
        _root = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_finishing, container, false)
    }

    override fun onProvideRootView(): View {
        return _root
    }
}
