/*
 * Picks the target for a gift's flight animation. Exclusive seats go straight to the callback.
 * Other seats use the member area's avatar bounds.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.graphics.RectF
import android.widget.ImageView

import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackView

internal class VoiceChatRoomChatFlyTargetLocationProvider(
    private val fragment: VoiceChatRoomChatFragment
) : VoiceChatGiftTrackView.FlyTargetLocationProvider {

    override fun onGiftFlyAnimation(giftImageView: ImageView, seatNo: Int, isExclusiveSeat: Boolean) {
        if (isExclusiveSeat) {
            fragment._callback?.onGiftFlyAnimationToExclusiveSeat(fragment, giftImageView, seatNo)
        } else {
            // Without a callback no rect is built and nothing flies.
            fragment._callback?.let { callback ->
                val rect = RectF()
                // Only fly when the member area could supply the seat avatar's bounds
                if (fragment._curMemberAreaHolder?.onReceivedRequestSeatAvatarRectF(seatNo, rect) == true) {
                    callback.onGiftFlyAnimationToRect(giftImageView, rect)
                }
            }
        }
    }

}
