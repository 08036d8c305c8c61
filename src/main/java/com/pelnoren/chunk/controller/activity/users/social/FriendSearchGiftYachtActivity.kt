/*
 * Reuses the friend search screen for yacht gifts. It installs a VipGiftUserListAdapter that pages
 * further friends through requestFriends(false) and reports gift taps here. A tap shows a
 * YachtGiftDialog for the chosen friend instead of opening another screen.
 */
package com.pelnoren.chunk.controller.activity.users.social

import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.chat.yacht.YachtGiftDialog
import com.pelnoren.chunk.controller.adapter.users.vip.VipGiftUserListAdapter
import com.pelnoren.chunk.model.user.social.FriendsInfo

class FriendSearchGiftYachtActivity : FriendSearchActivity(), VipGiftUserListAdapter.IVipGiftUserListListener{
    override fun initViews() {
        super.initViews()
        val adapter = VipGiftUserListAdapter(this, false)
        adapter.setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
            override fun onLoadMore() {
                requestFriends(false)
            }
        })
        adapter.setVipGiftUserListListener(this)
        friendsAdapter = adapter
        friends_list!!.adapter = friendsAdapter
    }

    override fun giftVip(friendsBean: FriendsInfo) {
        YachtGiftDialog.show(this, friendsBean)
    }
}
