/*
 * Inflates the skip-accompaniment button layout and hands it, through onProvideRootView, to the
 * left-translation in/out animation base class. Clicks are routed to a Listener. One shared click
 * listener is attached to both the root and the dismiss icon. A click on the dismiss icon reports
 * dismissal, and any other click on the root reports skip.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.skip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetLeftTranslationInOutAnimationHolder
import com.pelnoren.party.R

/**
 * 跳过伴唱的容器
 */
internal class FlashDuetSkipAccompanyHolder(container: ViewGroup,
                                            private val _listener: Listener)
    : FlashDuetLeftTranslationInOutAnimationHolder(container) {

    /**
     * Inflated without attaching to the container; the base class receives it through
     * onProvideRootView.
     */
    private val _root: View = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_room_skip_button, container, false)
    internal val flashDuetActivity_iv_dismissSkip: View = _root.findViewById(R.id.flashDuetActivity_iv_dismissSkip)
    override fun onProvideRootView(): View = _root

    interface Listener {

        fun onSkipClicked()

        fun onDismissClicked()
    }

    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // The dismiss icon is found inside the root and has its own listener, so it takes
                // its own clicks; every other click lands on the root and means skip.
                if (v == flashDuetActivity_iv_dismissSkip)
                    _listener.onDismissClicked()
                else
                    _listener.onSkipClicked()
            }
        }
    }

    init {
        _root.setOnClickListener(_clickListener)
        flashDuetActivity_iv_dismissSkip.setOnClickListener(_clickListener)
    }
}
