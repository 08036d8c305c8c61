/*
 * When the view is created, registers the main room fragment on its hosting room activity so that
 * the activity can reach that fragment directly.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.controller.fragment.voicechat.room.VoiceChatRoomMainFragment

class VoiceChatRoomMainPresenter : VoiceChatRoomMainContract.IPresenter() {

    override fun onIViewCreated() {
        super.onIViewCreated()
        // If no activity is available, it stops here and the link is never set.
        val activity: FragmentActivity = mView.provideFragmentAct() ?: return
        val parent: Fragment = (mView as VoiceChatRoomMainContract.IView).onProvideViewInstance()
        // The link is set only when both the activity and the fragment are the expected room
        // types.
        if (activity is VoiceChatRoomActivity && parent is VoiceChatRoomMainFragment) {
            activity.voiceChatRoomMainFragment = parent
        }
    }
}
