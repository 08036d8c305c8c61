/*
 * Finds volumeMuteMicB on the owner, casts it to VolumeBar and attaches
 * mMuteMicBVolumeBarCloseListener before returning it.
 */
package com.pelnoren.chunk.app.widget

import android.view.View
import com.pelnoren.party.R

internal class MuteMicBVolumeBarLookup(private val owner: MultiPendantAvatarWithFollowView) : () -> VolumeBar {
    override fun invoke(): VolumeBar {
        return (owner.findViewById<View>(R.id.volumeMuteMicB) as VolumeBar).apply {
            setOnVolumeUpdateListener(owner.mMuteMicBVolumeBarCloseListener)
        }
    }
}
