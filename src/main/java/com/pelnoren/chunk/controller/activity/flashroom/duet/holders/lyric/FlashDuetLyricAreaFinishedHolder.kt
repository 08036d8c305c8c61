/*
 * Shows the finished state of the lyric area: a line naming the previous accompaniment and a
 * button to order a new song. After construction the caller fills in the name with
 * init(accompanyName). Button clicks go to an optional Listener and are ignored when it is null.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetAlphaFadeInOutAnimationHolder
import com.pelnoren.party.R

class FlashDuetLyricAreaFinishedHolder(container: ViewGroup, listener: Listener?) : FlashDuetAlphaFadeInOutAnimationHolder(container) {

    private val _root: View
    private val flashDuetActivity_tv_preAccompanyName: TextView
    private val flashDuetActivity_tv_orderNewSong: TextView
    private val _listener: Listener?

    private val _clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v?.id == R.id.flashDuetActivity_tv_orderNewSong) {
                    _listener?.onOrderNewSongClicked()
                }
            }
        }
    }

    init {
        _listener = listener
        _root = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_finished, container, false)
        flashDuetActivity_tv_preAccompanyName = _root.findViewById(R.id.flashDuetActivity_tv_preAccompanyName) as TextView
        flashDuetActivity_tv_orderNewSong = _root.findViewById(R.id.flashDuetActivity_tv_orderNewSong) as TextView
        flashDuetActivity_tv_orderNewSong.setOnClickListener(_clickListener)
        // The gradient background is built from 16.5dp converted to pixels as a float.
        flashDuetActivity_tv_orderNewSong.background = FlashDuetRoomConfig.LayoutConfig.generateButtonGradientBg(DipPxConversion.dip2px(16.5f).toFloat())
    }

    /**
     * A null name is formatted as an empty string instead of being passed to the format as null.
     */
    fun init(accompanyName: String?) {
        flashDuetActivity_tv_preAccompanyName.text = flashDuetActivity_tv_preAccompanyName.resources.getString(
                R.string.flash_duet_pre_song_finished, accompanyName ?: "")
    }

    override fun onProvideRootView(): View {
        return _root
    }

    interface Listener {
        fun onOrderNewSongClicked()
    }
}
