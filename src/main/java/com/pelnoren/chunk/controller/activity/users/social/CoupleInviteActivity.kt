/*
 * Lets the user pick a friend and send a couple invitation, reusing the paged friend list of
 * UserAttentionActivity with a CoupleInviteFriendsAdapter whose invite action calls invite. Pages
 * come from ChatData.requestFriend at the offset kept in mOffset, and dealAllData hands them to
 * the parent before restoring this screen's title. Inviting first fetches the memento choices from
 * CoupleData and then shows CpInviteDialog; a sent invitation ends the activity. The search row
 * opens FriendSearchCoupleInviteActivity through a result launcher, and an OK result from it also
 * finishes this activity.
 */
package com.pelnoren.chunk.controller.activity.users.social

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.adapter.users.social.CoupleInviteFriendsAdapter
import com.pelnoren.chunk.controller.adapter.users.social.MineAttentionAdapter
import com.pelnoren.chunk.controller.dialog.cp.CpInviteDialog
import com.pelnoren.chunk.model.chat.ChatData
import com.pelnoren.chunk.model.cp.CoupleData
import com.pelnoren.chunk.model.cp.MementoForInvite
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class CoupleInviteActivity : UserAttentionActivity(), CoupleInviteFriendsAdapter.IListener {
    private var mChatData: ChatData? = null
    /**
     * Registered while the activity is being constructed, because AndroidX requires registration
     * before the activity is started. Only RESULT_OK, which the search screen sets after a sent
     * invitation, closes this screen too.
     */
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                finish()
            }
        }
    /**
     * Holds the invitation text reported by the last dialog so the next dialog opens with it; it
     * is null until a dialog has reported text.
     */
    var inviteText: String? = null

    private val baseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            FriendSearchCoupleInviteActivity.openPage(this@CoupleInviteActivity, mStartActivityLauncher)
        }
    }

    override fun initViews() {
        super.initViews()

        findViewById<BaseTextView>(R.id.tv_search).setText(R.string.vip_gift_user_list_search_content)
        topView.setAppTitle(R.string.couple_invite_title)
        findViewById<View>(R.id.ll_search_item).setOnClickListener(baseClickListener)
        // Set up after super.initViews and before initAdapter is called.
        friendsBeanAdapter = CoupleInviteFriendsAdapter(this, true).apply {
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    requestUserAttention(false)
                }
            })
            setInviteListener(this@CoupleInviteActivity)
        }
        initAdapter()
    }

    override fun initData() {
        mChatData = ChatData(this)
        mOffset = 0
        requestUserAttention(true)
    }

    override fun getMineAttentionAdapter(): MineAttentionAdapter {
        // While the parent's field is null, a new adapter is built on each call, because nothing
        // here stores it.
        return if (mineAttentionAdapter == null) MineAttentionAdapter(false, R.string.user_follow_mutually) else mineAttentionAdapter
    }

    override fun requestUserAttention(showLoading: Boolean, isRefresh: Boolean) {
        if (showLoading) {
            showLoadingUi()
        }

        // A refresh restarts at offset 0. Loading more starts after the rows already shown, for
        // example at offset 20 when 20 rows are shown. An empty adapter leaves mOffset unchanged.
        if (isRefresh) {
            mOffset = 0
        } else {
            friendsBeanAdapter?.apply {
                if (itemCount > 0) {
                    mOffset = itemCount.toLong()
                }
            }
        }


        mChatData?.requestFriend(mOffset.toInt(), "", "coupleInvite",
            object : ChatData.IRequestFriendListener {
                override fun onSuccess(friendsList: ArrayList<FriendsInfo>, offset: Int, count: Int) {
                    dealAllData(friendsList, count, offset.toLong())
                }

                override fun onFailed(errno: Int, errMsg: String?, offset: Int) {
                    ToastUtils.showText(errMsg)
                    // Only a failed first page switches to the failed state. A failed later page
                    // keeps its rows and just ends the refresh and the load-more request.
                    if (offset == 0) {
                        // 2: failed state
                        mStateFrame.setState(2)
                    }
                    refresh_friends_list.loadFinish()
                    friendsBeanAdapter.setLoadMoreCompleted(true)
                }
            })
    }

    override fun dealAllData(friendsBeanList: MutableList<FriendsInfo>?, total: Int, offset: Long) {
        super.dealAllData(friendsBeanList, total, offset)
        // Applied after the parent's handling, so this title is the one shown.
        topView.setAppTitle(R.string.couple_invite_title)
    }

    override fun invite(friendsBean: FriendsInfo) {
        CoupleData().cpInviteMementoList(this, friendsBean.userIdString, object : CoupleData.InviteMementoListener {
            override fun onSuccess(mementoList: MutableList<MementoForInvite>, goldNum: Int) {
                CpInviteDialog.show(this@CoupleInviteActivity, mementoList, friendsBean, inviteText,
                    object : CpInviteDialog.IActionListener {
                        override fun inviteSuccess(friendsBean: FriendsInfo, memento: MementoForInvite, invitationId: Int) {
                            finish()
                        }

                        override fun friendHasCp(friendsBean: FriendsInfo) {
                            // The dialog reports that the friend already has a CP, so the list is
                            // reloaded from offset 0 with the loading UI.
                            requestUserAttention(true, true)
                        }

                        override fun goldNotEnough(invitation: String?) {
                            inviteText = invitation
                        }

                        override fun dismiss(invitation: String?) {
                            inviteText = invitation
                        }
                    }
                )
            }

            override fun onFailed(errno: Int, errMsg: String?) {
                // Error codes other than these two are ignored without a message.
                when (errno) {
                    ErrorCodeConfig.OPPONENT_ALREADY_HASCP -> {
                        ToastUtils.showText(errMsg)
                        requestUserAttention(true, true)

                    }
                    ErrorCodeConfig.INITIATED_CP_INVITATION -> {
                        ToastUtils.showText(errMsg)
                    }
                }
            }

        })


    }

    companion object {
        fun openPage(context: Context, resultLauncher: ActivityResultLauncher<Intent>?) {
            Intent(context, CoupleInviteActivity::class.java).apply {
                resultLauncher?.let {
                    resultLauncher.launch(this)
                    // Returns from openPage, so an intent that was launched is not started a
                    // second time with startActivity.
                    return
                }
                context.startActivity(this)
            }
        }
    }
}
