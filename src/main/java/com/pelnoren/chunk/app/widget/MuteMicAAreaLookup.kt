/*
 * Looks up the owner's llMuteMicA layout by id on every call.
 */
package com.pelnoren.chunk.app.widget

import android.widget.LinearLayout
import com.pelnoren.party.R

internal class MuteMicAAreaLookup(private val owner: MultiPendantAvatarWithFollowView) : () -> LinearLayout {
    override fun invoke(): LinearLayout {
        return owner.findViewById(R.id.llMuteMicA)
    }
}
