/*
 * Sends each click to the owner's mSingerBClickListener, choosing the callback by which of the
 * owner's avatar, wait-to-add label or mute-area views was tapped. Any other view is ignored, as
 * is a tap on avatar A when either the listener or userA is null.
 */
package com.pelnoren.chunk.app.widget

import android.view.View
import com.pelnoren.chunk.app.base.OnBaseClickListener

class BaseClickListener(private val owner: MultiPendantAvatarWithFollowView) : OnBaseClickListener() {
    override fun onBaseClick(v: View?) {
        if (v == owner.mCivMultiPendantAvatarA) {
            if (owner.mSingerBClickListener != null && owner.userA != null) {
                owner.mSingerBClickListener!!.singerAClick(owner.userA)
            }
        } else if (v == owner.mCivMultiPendantAvatarB) {
            // If the B slot has no user, tapping the B avatar acts like the wait-to-add label and
            // fires the add-or-view callback instead of singerBClick.
            if (owner.userB == null) {
                owner.mSingerBClickListener?.singerBAddDuetOrViewApplication()
            } else {
                owner.mSingerBClickListener?.singerBClick(owner.userB)
            }
        } else if (v == owner.mTvMultiPendantAvatarBWaitAdd) {
            if (owner.userB == null) {
                owner.mSingerBClickListener?.singerBAddDuetOrViewApplication()
            }
        } else if (v == owner.mMuteMicAArea) {
            owner.mSingerBClickListener?.onMuteAClick()
        } else if (v == owner.mMuteMicBArea) {
            owner.mSingerBClickListener?.onMuteBClick()
        }
    }
}
