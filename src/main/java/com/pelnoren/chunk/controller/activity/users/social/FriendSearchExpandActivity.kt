/*
 * Reuses the friend search screen for gifting VIP. After the base views are set up, it swaps in a
 * VipGiftUserListAdapter whose load-more callback asks for the next page of friends and whose gift
 * taps come back here. A tap builds an intent for VipGiftShopActivity carrying the chosen user and
 * opens it.
 */
package com.pelnoren.chunk.controller.activity.users.social

import android.content.Intent

import com.pelnoren.chunk.controller.activity.users.vip.VipGiftShopActivity
import com.pelnoren.chunk.controller.adapter.users.vip.VipGiftUserListAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.social.FriendsInfo

class FriendSearchExpandActivity : FriendSearchActivity(), VipGiftUserListAdapter.IVipGiftUserListListener {

    override fun initViews() {
        super.initViews()
        val adapter = VipGiftUserListAdapter(this, false, true)
        adapter.setLoadMoreCallback {
            requestFriends(false)
        }
        adapter.setVipGiftUserListListener(this)
        // Assigned after super.initViews(), so the base setup runs first and this adapter then
        // replaces what the list had.
        friendsAdapter = adapter
        friends_list!!.adapter = friendsAdapter
    }

    override fun giftVip(friendsBean: FriendsInfo) {
        val intent = Intent(this@FriendSearchExpandActivity, VipGiftShopActivity::class.java)
        intent.putExtra("user_info", friendsBean as BaseUserEntity)
        intent.putExtra("relationShip", friendsBean.relationShip)
        intent.putExtra("Origin", 5)
        intent.putExtra("followSource",FollowConfig.FollowSource.OTHERS)
        startActivityWithTransition(intent, 0, 0)
    }

}
