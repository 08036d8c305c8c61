/*
 * Turns the followed-users list into a picker for gifting VIP. It relabels the title and search
 * hint, sends search taps to FriendSearchExpandActivity with the VIP_GIFT search type, and
 * installs a VipGiftUserListAdapter that pages with requestUserAttention(false). Each loaded page
 * passes through dealAllData, which restores the title and shows the main layout. A gift tap opens
 * VipGiftShopActivity for the chosen user.
 */
package com.pelnoren.chunk.controller.activity.users.social

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.users.vip.VipGiftShopActivity
import com.pelnoren.chunk.controller.adapter.users.social.MineAttentionAdapter
import com.pelnoren.chunk.controller.adapter.users.vip.VipGiftUserListAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.social.FriendsEnum
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class UserAttentionExpandActivity : UserAttentionActivity(), VipGiftUserListAdapter.IVipGiftUserListListener {
    override fun initViews() {
        super.initViews()
        findViewById<BaseTextView>(R.id.tv_search).setText(R.string.vip_gift_user_list_search_content)
        topView.setAppTitle(R.string.vip_gift_user_list_title)
        findViewById<View>(R.id.ll_search_item).setOnClickListener(baseClickListener)
        val adapter = VipGiftUserListAdapter(this, true, true)
        adapter.setLoadMoreCallback {
            requestUserAttention(false)
        }
        adapter.setVipGiftUserListListener(this)
        // Set before initAdapter() is called, so that call runs with the gift adapter already
        // assigned.
        friendsBeanAdapter = adapter
        initAdapter()
    }

    override fun dealAllData(friendsBeanList: List<FriendsInfo>?,  total: Int,offset:Long) {
        super.dealAllData(friendsBeanList, total,offset)
        // The title is set again after the base handling, so each page leaves the gift-list title
        // in place.
        topView.setAppTitle(R.string.vip_gift_user_list_title)
        mStateFrame.state=3
        ll_main_layout.visibility=View.VISIBLE
        // An empty first page hides the tips on the first row
        if ((friendsBeanList == null || friendsBeanList.isEmpty()) && offset==0L) {
            // findViewHolderForLayoutPosition returns null when row 0 is not laid out; the type
            // check then fails and nothing is hidden.
            val holder = attention_list?.findViewHolderForLayoutPosition(0)
            if (holder is MineAttentionAdapter.ViewHolder) {
                holder.setTipsVisibility(View.GONE)
            }
        }
    }

    override fun getMineAttentionAdapter():MineAttentionAdapter{
        // Returns the existing adapter, or builds a MineAttentionAdapter(true) without storing it,
        // so each call while mineAttentionAdapter is null yields a fresh instance.
        return mineAttentionAdapter?:MineAttentionAdapter(true)
    }

    override fun giftVip(friendsBean: FriendsInfo) {
        val intent = Intent(this@UserAttentionExpandActivity, VipGiftShopActivity::class.java)
        intent.putExtra("user_info", friendsBean as BaseUserEntity)
        intent.putExtra("relationShip", friendsBean.relationShip)
        intent.putExtra("Origin", 5)
        intent.putExtra("followSource",FollowConfig.FollowSource.OTHERS)
        startActivityWithoutTransition(intent)
    }

    /**
     * Created with the activity and attached to the search row in initViews. The searchType extra
     * carries the enum's ordinal, so the receiver has to map it back by position.
     */
    private val baseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val intent = Intent(this@UserAttentionExpandActivity, FriendSearchExpandActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("searchType", FriendsEnum.VIP_GIFT.ordinal)
            intent.putExtras(bundle)
            startActivityWithTransition(intent, R.anim.push_in, R.anim.push_out)
        }
    }
}
