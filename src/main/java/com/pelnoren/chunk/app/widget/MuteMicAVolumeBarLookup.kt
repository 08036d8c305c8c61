/*
 * Finds volumeMuteMicA on the owner, casts it to VolumeBar and attaches
 * mMuteMicAVolumeBarCloseListener before returning it.
 */
package com.pelnoren.chunk.app.widget

import android.view.View
import com.pelnoren.party.R

internal class MuteMicAVolumeBarLookup(private val owner: MultiPendantAvatarWithFollowView) : () -> VolumeBar {
    override fun invoke(): VolumeBar {
        return (owner.findViewById<View>(R.id.volumeMuteMicA) as VolumeBar).apply {
            setOnVolumeUpdateListener(owner.mMuteMicAVolumeBarCloseListener)
        }
    }
}
