/*
 * Lists friends for sending a yacht gift. initData creates a ChatData, resets the offset and loads
 * the first page with the loading UI; later pages come from the adapter's load-more callback. Each
 * request asks ChatData for friends of type "yacht", starting at the number of rows already shown,
 * then routes the result to dealAllData or the failure path. Search taps open
 * FriendSearchGiftYachtActivity, and a gift tap shows a YachtGiftDialog.
 */
package com.pelnoren.chunk.controller.activity.users.social

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.chat.yacht.YachtGiftDialog
import com.pelnoren.chunk.controller.adapter.users.social.MineAttentionAdapter
import com.pelnoren.chunk.controller.adapter.users.vip.VipGiftUserListAdapter
import com.pelnoren.chunk.model.chat.ChatData
import com.pelnoren.chunk.model.user.social.FriendsEnum
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class UserAttentionGiftYachtActivity : UserAttentionActivity(), VipGiftUserListAdapter.IVipGiftUserListListener {
    private val baseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val intent = Intent(this@UserAttentionGiftYachtActivity, FriendSearchGiftYachtActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("searchType", FriendsEnum.YACHT_GIFT.ordinal)
            intent.putExtras(bundle)
            startActivityWithTransition(intent, R.anim.push_in, R.anim.push_out)
        }
    }

    /**
     * Null until initData runs; while it is null, requestUserAttention shows any loading UI but
     * sends no request.
     */
    private var mChatData: ChatData? = null

    override fun initViews() {
        super.initViews()
        findViewById<BaseTextView>(R.id.tv_search).setText(R.string.vip_gift_user_list_search_content)
        topView.setAppTitle(R.string.vip_gift_user_list_title)
        findViewById<View>(R.id.ll_search_item).setOnClickListener(baseClickListener)
        val adapter = VipGiftUserListAdapter(this, true)
        adapter.setLoadMoreCallback { requestUserAttention(false) }
        adapter.setVipGiftUserListListener(this)
        friendsBeanAdapter = adapter
        initAdapter()
    }

    override fun initData() {
        mChatData = ChatData(this)
        mOffset=0
        requestUserAttention(true)
    }

    override fun requestUserAttention(showLoading: Boolean) {
        if (showLoading) {
            showLoadingUi()
        }
        // The next page starts after the rows already loaded, so 20 items give an mOffset of 20.
        // With an empty adapter the previous mOffset is kept, which is 0 after initData.
        if (friendsBeanAdapter != null && friendsBeanAdapter!!.itemCount > 0) {
            mOffset = friendsBeanAdapter!!.itemCount.toLong()
        }
        mChatData?.requestFriend(mOffset.toInt(), "", "yacht", object : ChatData.IRequestFriendListener {
            override fun onSuccess(friendsList: ArrayList<FriendsInfo>?, offset: Int, count: Int) {
                dealAllData(friendsList, count,offset.toLong())
                // Passes false only for a non-null empty list, meaning no more rows came back; a
                // null list passes true.
                friendsBeanAdapter!!.setLoadMoreCompleted(!(friendsList != null && friendsList.isEmpty()))
            }

            override fun onFailed(errno: Int, errMsg: String?, offset: Int) {
                ToastUtils.showText(errMsg)
                // Only a failed first page (offset 0) changes the state frame; a failed later page
                // keeps the rows already shown.
                if (offset == 0) {
                    mStateFrame.state=2
                }
                // On failure, both load-more and pull-refresh are marked finished, so neither
                // stays in progress.
                friendsBeanAdapter!!.setLoadMoreCompleted(true)
                refresh_friends_list!!.loadFinish()
            }

        })
    }

    override fun getMineAttentionAdapter():MineAttentionAdapter{
        // Falls back to a new adapter labelled with the mutual-follow string, which is not stored
        // here.
        return mineAttentionAdapter?:MineAttentionAdapter(false, R.string.user_follow_mutually)
    }

    override fun dealAllData(friendsBeanList: List<FriendsInfo>?,  total: Int,offset:Long) {
        super.dealAllData(friendsBeanList, total,offset)
        // Re-applies the gift-list title after the base handling of each page.
        topView.setAppTitle(R.string.vip_gift_user_list_title)
    }

    override fun giftVip(friendsBean: FriendsInfo) {
        YachtGiftDialog.show(this, friendsBean)
    }
}
