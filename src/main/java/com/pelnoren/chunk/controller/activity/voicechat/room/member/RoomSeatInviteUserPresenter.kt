/*
 * Drives a screen that lists room members who can be invited to one voice chat seat, and sends
 * those invites. The launch intent supplies the room id, the seat number and the ids already
 * invited. Those ids seed a shared inviteUserList: loaded pages use it to mark members as invited,
 * each successful invite adds to it, and the search screen's result replaces it. Member pages are
 * requested with a search key, and any response whose key differs from the latest request is
 * dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.model.guess.ChatRoomMemberForInviteEntity
import com.pelnoren.party.R

class RoomSeatInviteUserPresenter : RoomMemberContract.IPresenter() {

    private var mRoomId: String? = null
    /**
     * -1 means no seat was passed; inviteUser sends nothing while it holds.
     */
    private var mSeatNo: Int = -1
    private var mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Key of the latest member request; both list listeners compare against it.
     */
    private var currentSearchKey: String = ""

    /**
     * 当前已邀请用户列表
     */
    private val inviteUserList = ArrayList<Int>()

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            mRoomId = intent.getStringExtra("room_id")
            mSeatNo = intent.getIntExtra("voice_chat_seat_no", -1)
            // The list is replaced only when the extra exists; otherwise the current contents
            // stay.
            var inviteList: ArrayList<Int>? = intent.getIntegerArrayListExtra("voice_chat_seat_invite_list")
            if (inviteList != null) {
                inviteUserList.clear()
                inviteUserList.addAll(inviteList)
            }
        }
        // The search screen returns its updated invite list, which replaces this one and refreshes
        // the view; other result codes or a missing list change nothing.
        mStartActivityLauncher = (mView.onProvideViewInstance() as FragmentActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
            if (result.resultCode == Activity.RESULT_OK) {
                var data = result.data
                if (data != null) {
                    var inviteList: ArrayList<Int>? = data.getIntegerArrayListExtra("voice_chat_seat_invite_list")
                    if (inviteList != null) {
                        inviteUserList.clear()
                        inviteUserList.addAll(inviteList)
                        mView.onReceivedRefreshInvite(inviteUserList)
                    }
                }
            }
        }
    }

    override fun enterUserSearch() {
        var intent = Intent(mView.onProvideViewInstance(), RoomMemberSearchActivity::class.java)
        intent.putExtra("room_id", mRoomId)
        intent.putExtra("voice_chat_seat_no", mSeatNo)
        // Hands over the current invites so the search screen can mark them; the launcher callback
        // brings back the updated list.
        intent.putExtra("voice_chat_seat_invite_list", inviteUserList)
        // Nothing launches if onIViewReceivedIntent has not registered the launcher yet.
        mStartActivityLauncher?.launch(intent)
    }

    override fun requestRoomNumber(isFromSearch: Boolean, lastJoinTime: Long, key: String) {
        val roomId = mRoomId
        if (roomId != null && !TextUtils.isEmpty(roomId)) {
            // Recorded before the request so that earlier, slower responses can be recognised and
            // ignored.
            currentSearchKey = key
            // A lastJoinTime of 0 requests the first page, so the loading state shows only then,
            // not on later pages.
            if (lastJoinTime == 0L) mView.onReceivedLoading()
            mModel.requestRoomNumber(mView.onProvideViewInstance() as Context, isFromSearch, roomId, lastJoinTime, key, requestRoomNumListener)
            return
        }
        // A null or empty room id makes the view finish instead of loading.
        mView.onReceivedFinishInstructions()
    }

    override fun inviteUser(member: ChatRoomMemberForInviteEntity) {
        var userId: Int? = member.user?.userId
        var roomId: String? = mRoomId
        // With no user id, no seat number or no room id, no invite is sent and the view gets no
        // feedback.
        if (userId != null && mSeatNo != -1 && roomId != null) {
            mModel.inviteUser(mView.onProvideViewInstance() as Context, userId, roomId, mSeatNo, inviteUserListener)
        }
    }

    /**
     * Returns the live list itself, so changes by the caller also change what later pages mark as
     * invited.
     */
    override fun offerInviteUserList(): ArrayList<Int> {
        return inviteUserList
    }

    private val inviteUserListener = object : RoomMemberContract.IModel.IInviteUserListener {
        override fun onInviteUserSuccess(userId: Int) {
            inviteUserList.add(userId)
            mView.onReceivedInviteSuccess(userId)
            mView.onReceivedToastNotify(R.string.chat_room_seate_invite_success)
        }

        override fun onInviteUserFailed(errCode: Int, errMsg: String?) {
            // Two codes get their own messages; any other failure shows the server message, and
            // nothing at all when that message is empty.
            when (errCode) {
                443110 -> {
                    mView.onReceivedToastNotify(R.string.chat_room_seate_invite_failed_user_quit_room)
                }
                443125 -> {
                    mView.onReceivedToastNotify(R.string.chat_room_user_on_seat)
                }
                else -> {
                    if (!TextUtils.isEmpty(errMsg)) {
                        mView.onReceivedToastNotify(errMsg)
                    }
                }
            }
        }
    }

    private val requestRoomNumListener = object : RoomMemberContract.IModel.IRequestRoomNumberListener {
        override fun onRequestRoomNumberSuccess(pageCount: Int, userList: List<ChatRoomMemberForInviteEntity>, lastJoinTime: Long, key: String) {
            // For example, if "ab" is requested and then "abc", a late reply for "ab" no longer
            // matches and is discarded.
            if (currentSearchKey != key) return
            // Marks every entry whose user id is in the invite list; it only sets isInvite to true
            // and never clears it.
            for (werwolfUserEntity in userList) {
                for (userId in inviteUserList) {
                    if (werwolfUserEntity.user?.userId == userId) {
                        werwolfUserEntity.isInvite = true
                    }
                }
            }
            mView.onReceivedMemberList(pageCount, userList, lastJoinTime, key)
        }

        override fun onRequestRoomNumberFailed(errCode: Int, errMsg: String?, lastJoinTime: Long, key: String) {
            if (currentSearchKey != key) return
            mView.onReceivedRequestRoomNumberFailed(errCode, errMsg, lastJoinTime, key)
        }
    }
}
