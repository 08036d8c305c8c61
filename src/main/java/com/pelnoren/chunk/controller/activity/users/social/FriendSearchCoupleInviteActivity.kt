/*
 * Couple-invite variant of the friend search screen. It swaps in a CoupleInviteFriendsAdapter
 * whose invite action runs the same memento-list and CpInviteDialog flow as CoupleInviteActivity.
 * A sent invitation sets RESULT_OK before finishing, and the caller's result launcher uses that
 * result to close the invite list as well. openPage tags the intent with the COUPLE_INVITE search
 * type and starts it either through a launcher or directly.
 */
package com.pelnoren.chunk.controller.activity.users.social

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.adapter.users.social.CoupleInviteFriendsAdapter
import com.pelnoren.chunk.controller.dialog.cp.CpInviteDialog
import com.pelnoren.chunk.model.cp.CoupleData
import com.pelnoren.chunk.model.cp.MementoForInvite
import com.pelnoren.chunk.model.user.social.FriendsEnum
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

class FriendSearchCoupleInviteActivity : FriendSearchActivity(), CoupleInviteFriendsAdapter.IListener {
    var inviteText: String? = null

    override fun initViews() {
        super.initViews()
        // Replaces the parent's adapter after super.initViews and attaches it to friends_list, so
        // paging goes through requestFriends(false).
        friendsAdapter = CoupleInviteFriendsAdapter(this, false).apply {
            setLoadMoreCallback(object : LoadMoreAdapter.LoadMoreAdapterCallback {
                override fun onLoadMore() {
                    requestFriends(false)
                }
            })
            setInviteListener(this@FriendSearchCoupleInviteActivity)
        }
        friends_list.adapter = friendsAdapter
    }

    override fun invite(friendsBean: FriendsInfo) {
        CoupleData().cpInviteMementoList(this, friendsBean.userIdString, object : CoupleData.InviteMementoListener {
            override fun onSuccess(mementoList: MutableList<MementoForInvite>, goldNum: Int) {
                CpInviteDialog.show(this@FriendSearchCoupleInviteActivity, mementoList, friendsBean, inviteText,
                    object : CpInviteDialog.IActionListener {
                        override fun inviteSuccess(friendsBean: FriendsInfo, memento: MementoForInvite, invitationId: Int) {
                            // RESULT_OK must be set before finish, so that CoupleInviteActivity,
                            // when it launched this screen, finishes too.
                            setResult(RESULT_OK)
                            finish()
                        }

                        override fun friendHasCp(friendsBean: FriendsInfo) {
                            // The dialog reports that the friend already has a CP, so the results
                            // are requested again.
                            requestFriends(true)
                        }

                        override fun goldNotEnough(invitation: String?) {
                            // Keeps the typed invitation so the next dialog opens with it.
                            inviteText = invitation
                        }

                        override fun dismiss(invitation: String?) {
                            inviteText = invitation
                        }
                    }
                )
            }

            override fun onFailed(errno: Int, errMsg: String?) {
                when (errno) {
                    // Error codes other than these two show nothing.
                    ErrorCodeConfig.OPPONENT_ALREADY_HASCP -> {
                        ToastUtils.showText(errMsg)
                        requestFriends(true)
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
            Intent(context, FriendSearchCoupleInviteActivity::class.java).apply {
                putExtras(Bundle().apply {
                    // Stored as the enum's ordinal, so reordering FriendsEnum changes the value
                    // sent.
                    putInt("searchType", FriendsEnum.COUPLE_INVITE.ordinal)
                })
                resultLauncher?.let {
                    resultLauncher.launch(this)
                } ?: context.startActivity(this)
                // The transition is applied on both start paths, but only when the context is a
                // BaseActivity.
                if (context is BaseActivity) {
                    context.overridePendingTransition(R.anim.push_in, R.anim.push_out)
                }
            }
        }
    }
}
