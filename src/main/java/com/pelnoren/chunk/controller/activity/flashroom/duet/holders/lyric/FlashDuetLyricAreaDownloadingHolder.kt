/*
 * Shows download progress in the lyric area as a circular bar plus a percentage label. Callers
 * update them through two separate methods: one sets the bar's max and progress, and the other
 * sets the label. Either view may be missing from the layout, and then its update does nothing.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetAlphaFadeInOutAnimationHolder
import com.pelnoren.party.R

class FlashDuetLyricAreaDownloadingHolder(container: ViewGroup) : FlashDuetAlphaFadeInOutAnimationHolder(container) {

    private val _root: View
    private var flashDuetActivity_scpb_downloadingProgress: SimpleCircleProgressBar?
    private var flashDuetActivity_tv_downloadingProgress: TextView?
    private var _prePercentage = -1

    init {
        _root = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_downloading, container, false)
        flashDuetActivity_scpb_downloadingProgress = _root.findViewById(R.id.flashDuetActivity_scpb_downloadingProgress) as SimpleCircleProgressBar?
        flashDuetActivity_tv_downloadingProgress = (_root.findViewById(R.id.flashDuetActivity_tv_downloadingProgress) as TextView?)?.apply { typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf") }
    }

    override fun onProvideRootView(): View {
        return _root
    }

    fun updateDownloadingProgress(progress: Int, max: Int) {
        flashDuetActivity_scpb_downloadingProgress?.setMaxAndProgress(max.toLong(), progress.toLong())
    }

    /**
     * Repeated values are skipped. For example, calls with 40, 40 and 41 set the text twice, so
     * the string lookup and text change do not run on every call.
     */
    fun updateDownloadPercentage(percentage: Int) {
        if (flashDuetActivity_tv_downloadingProgress != null && percentage != _prePercentage) {
            _prePercentage = percentage
            flashDuetActivity_tv_downloadingProgress?.text = flashDuetActivity_tv_downloadingProgress?.resources?.getString(
                    R.string.percent, percentage)
        }
    }

}
