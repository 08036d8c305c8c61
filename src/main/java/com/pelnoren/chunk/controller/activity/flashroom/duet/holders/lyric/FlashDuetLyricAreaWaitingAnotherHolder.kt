/*
 * Inflates the layout for waiting on the other singer once, at construction, and hands that same
 * view back from onProvideRootView; the class keeps no other state.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetAlphaFadeInOutAnimationHolder
import com.pelnoren.party.R

/**
 * 等待对方演唱界面
 */
class FlashDuetLyricAreaWaitingAnotherHolder(container: ViewGroup) : FlashDuetAlphaFadeInOutAnimationHolder(container) {

    private val _root: View = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_waiting_another, container, false)
    override fun onProvideRootView(): View {
        return _root
    }

}
