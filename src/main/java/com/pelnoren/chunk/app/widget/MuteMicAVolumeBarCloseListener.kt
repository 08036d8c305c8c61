/*
 * When muteMicAEnabled is false and the A bar is still visible, any volume update sets the A mute
 * control to its off look. It shows the off icon, dims the text, hides the bar, clears
 * muteMicAExcuting and raises the label and icon.
 */
package com.pelnoren.chunk.app.widget

import android.view.View
import androidx.core.content.ContextCompat
import com.pelnoren.party.R

class MuteMicAVolumeBarCloseListener(private val owner: MultiPendantAvatarWithFollowView) : VolumeBar.OnVolumeUpdateListenerAdapter() {
    override fun onVolumeUpdated(bar: VolumeBar, targetSelectedItemCount: Float, currentSelectedItemCount: Float) {
        if (!owner.muteMicAEnabled && owner.mMuteMicAVolumeBar.getVisibility() == View.VISIBLE) {
            owner.mImgMuteMicA.setImageResource(R.drawable.public_room_volume_off)
            owner.mTvMuteMicA.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.yc_white_70))
            owner.mMuteMicAVolumeBar.setVisibility(View.INVISIBLE)
            owner.muteMicAExcuting = false
            owner.mTvMuteMicA.bringToFront()
            owner.mImgMuteMicA.bringToFront()
        }
    }
}
