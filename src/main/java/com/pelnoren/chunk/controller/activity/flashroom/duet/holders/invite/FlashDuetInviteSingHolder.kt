/*
 * Builds the invite-to-sing button as its own view. The constructor inflates the layout, sends
 * clicks to the caller's Listener and styles the button through the room's layout config. The base
 * holder gets the view only through onProvideRootView, so all of this setup is finished before
 * construction ends.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.invite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetRightTranslationInOutAnimationHolder
import com.pelnoren.party.R

class FlashDuetInviteSingHolder(container: ViewGroup, listener: Listener) : FlashDuetRightTranslationInOutAnimationHolder(container) {

    private val _root: View
    private val flashDuetActivity_tv_inviteSing: TextView
    private val _listener: Listener

    private val _clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                _listener.onInviteSongClicked()
            }
        }
    }

    init {
        _listener = listener
        // Inflated with attachToRoot false, so the container only supplies layout params and the
        // view is not added to it here.
        _root = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_room_invite_sing_button, container, false)
        flashDuetActivity_tv_inviteSing = _root.findViewById(R.id.flashDuetActivity_tv_inviteSing) as TextView
        // The click target is the root, not only the text view, so tapping anywhere on the button
        // calls onInviteSongClicked.
        _root.setOnClickListener(_clickListener)
        FlashDuetRoomConfig.LayoutConfig.setButtonTouchAnimation(_root)
        flashDuetActivity_tv_inviteSing.background = FlashDuetRoomConfig.LayoutConfig.generateButtonGradientBg(DipPxConversion.dip2px(12.0f).toFloat())
    }

    override fun onProvideRootView(): View {
        return _root
    }

    interface Listener {
        fun onInviteSongClicked()
    }
}
