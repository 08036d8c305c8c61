/*
 * When muteMicBEnabled is false and the B bar is still visible, any volume update sets the B mute
 * control to its off look. It shows the off icon, dims the text, hides the bar, clears
 * muteMicBExcuting and raises the label and icon.
 */
package com.pelnoren.chunk.app.widget

import android.view.View
import androidx.core.content.ContextCompat
import com.pelnoren.party.R

class MuteMicBVolumeBarCloseListener(private val owner: MultiPendantAvatarWithFollowView) : VolumeBar.OnVolumeUpdateListenerAdapter() {
    override fun onVolumeUpdated(bar: VolumeBar, targetSelectedItemCount: Float, currentSelectedItemCount: Float) {
        if (!owner.muteMicBEnabled && owner.mMuteMicBVolumeBar.getVisibility() == View.VISIBLE) {
            owner.mImgMuteMicB.setImageResource(R.drawable.public_room_volume_off)
            owner.mTvMuteMicB.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.yc_white_70))
            owner.mMuteMicBVolumeBar.setVisibility(View.INVISIBLE)
            owner.muteMicBExcuting = false
            owner.mTvMuteMicB.bringToFront()
            owner.mImgMuteMicB.bringToFront()
        }
    }
}
