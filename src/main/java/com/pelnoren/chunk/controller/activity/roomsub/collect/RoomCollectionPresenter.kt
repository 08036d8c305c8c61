/*
 * Drives the room collection screen: it reads the room id, code and name from the launching intent
 * and loads the collected-user list a page at a time. A successful first page sets the invite
 * quotas and the server's default invite text. The invite flow later reads these: the edit dialog
 * opens the confirm dialog, which calls requestRoomInvite. Each model callback checks the echoed
 * roomId (and offset) against the values captured when the request was made and ignores any
 * mismatch. A successful invite updates the remaining count and saves the sent text for the
 * current user.
 */
package com.pelnoren.chunk.controller.activity.roomsub.collect

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.dialog.room.RoomCollectionInvitePartyDialog
import com.pelnoren.chunk.controller.dialog.room.RoomCollectionInvitePartyEditDialog
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.room.RoomCollectionEntity
import com.pelnoren.party.R

/**
 * 房间管理Presenter
 */
class RoomCollectionPresenter : RoomCollectionContract.IPresenter() {
    var roomId: String? = null // 房间id
    var roomCode: String? = null // 房间号
    var roomName: String? = null // 房间名称
    /**
     * Replaced on every successful page, not only the first.
     */
    var serverDefaultInviteContent: MultiLanguageString? = null // 服务器邀请群内容
    /**
     * Set by the first page and by each successful invite; openRoomCollectionInvitePartyEditDialog
     * checks it before opening.
     */
    var availableTimes = 0 // 邀群余量
    /**
     * Set only from a first-page response.
     */
    var dailyMaxTimes = 0 // 邀群上限

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Each extra is read only when present, so a missing key keeps the earlier value.
        if (intent != null && intent.hasExtra("roomId")) {
            roomId = intent.getStringExtra("roomId")
            mModel.setRoomId(roomId)
        }
        if (intent != null && intent.hasExtra("roomCode")) {
            roomCode = intent.getStringExtra("roomCode")
        }
        if (intent != null && intent.hasExtra("roomName")) {
            roomName = intent.getStringExtra("roomName")
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Runs after onIViewReceivedIntent has filled roomName and roomCode.
        mView.onReceivedSetCollectionEditContent(roomName, roomCode)
    }

    override fun requestRoomCollectionList() {
        // Offset 0 takes the first-page path, which also refreshes the invite quotas.
        requestRoomCollectionListOffset(0)
    }

    override fun requestRoomCollectionListOffset(offsetTime: Long) {
        // Nothing is requested until the model has a room id.
        val tempRoomId = mModel.provideRoomId() ?: return
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // No request is started for an activity that is finishing or destroyed.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        mModel.requestRoomCollectionListOffset(activity, tempRoomId, offsetTime, object : RoomCollectionContract.IModel.IRequestRoomCollectionList {
            override fun onRequestSuccess(deliveryRoomId: String, deliveryOffsetTime: Long, collectionEntity: RoomCollectionEntity) {
                // Drops a response whose room or offset differs from the values captured for this
                // call.
                if (deliveryRoomId != tempRoomId || offsetTime != deliveryOffsetTime) {
                    return
                }
                serverDefaultInviteContent = collectionEntity.inviteMsg
                // For example, offset 0 replaces the whole list and resets the quotas, while
                // offset 1500 only appends userEntityList.
                if (deliveryOffsetTime <= 0) {
                    // A missing count becomes 0, which makes the invite dialog show the limit hint
                    // instead.
                    availableTimes = if (collectionEntity.inviteAvailableTimes != null) collectionEntity.inviteAvailableTimes!! else 0
                    dailyMaxTimes = if (collectionEntity.inviteDailyMaxTimes != null) collectionEntity.inviteDailyMaxTimes!! else 0
                    mView.onReceivedRequestRoomCollectionListSuccess(collectionEntity)
                } else {
                    mView.onReceivedRequestRoomCollectionListMoreSuccess(collectionEntity.userEntityList)
                }
            }

            override fun onRequestFail(deliveryRoomId: String, deliveryOffsetTime: Long, errno: Int, errMsg: String) {
                if (deliveryRoomId != tempRoomId || offsetTime != deliveryOffsetTime) {
                    return
                }
                // This error code goes to the permission-denied view, with no toast and no fail
                // callback.
                if (errno == 200001) {
                    // 权限错误
                    mView.onReceivedRequestRoomCollectionListPermissionDenied()
                } else {
                    // An empty message is not shown as a toast.
                    if (errMsg.isNotEmpty()) {
                        mView.onReceivedToastNotify(errMsg)
                    }
                    // The offset picks which view callback runs: first-page failure or load-more
                    // failure.
                    if (deliveryOffsetTime <= 0) {
                        mView.onReceivedRequestRoomCollectionListFail(errno, errMsg)
                    } else {
                        mView.onReceivedRequestRoomCollectionListMoreFail(errno, errMsg)
                    }
                }
            }
        })
    }

    override fun requestRoomInvite(text: String) {
        val tempRoomId = mModel.provideRoomId()
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // A null or empty room id, or a finishing activity, means no invite request is sent.
        if (tempRoomId == null || tempRoomId == "" || activity.isDestroyed || activity.isFinishing) {
            return
        }
        mModel.requestRoomInvite(activity, tempRoomId, text, object : RoomCollectionContract.IModel.IRequestRoomInvite {
            override fun onRequestSuccess(deliveryRoomId: String, availableInviteTimes: Int) {
                if (deliveryRoomId == tempRoomId) {
                    // The server's remaining count replaces the local one; dailyMaxTimes is left
                    // as it was.
                    this@RoomCollectionPresenter.availableTimes = availableInviteTimes
                    mView.onReceivedToastNotify(R.string.room_collection_invite_dialog_success)
                    // The sent text is stored under the current user id, and the edit dialog is
                    // prefilled with it next time.
                    HelperUtils.getHelperAppInstance().saveRoomCollectionPartyInviteContent(BaseUserConfig.ins().userId, text)
                }
            }

            override fun onRequestFail(deliveryRoomId: String, errno: Int, errMsg: String) {
                if (deliveryRoomId == tempRoomId) {
                    // A failure leaves availableTimes unchanged.
                    mView.onReceivedToastNotify(errMsg)
                }
            }
        })
    }

    override fun openRoomCollectionInvitePartyEditDialog() {
        // Before the first page loads, both counts are 0, so only the limit hint is shown.
        if (dailyMaxTimes <= 0 || availableTimes <= 0) {
            mView.onReceivedToastNotify(R.string.room_collection_max_limit_hint)
            return
        }
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // The edit dialog gets both this user's last sent text and the server's default text.
        val lastInviteContent = HelperUtils.getHelperAppInstance().getRoomCollectionPartyInviteContent(BaseUserConfig.ins().userId)
        val editDialog = RoomCollectionInvitePartyEditDialog(lastInviteContent, serverDefaultInviteContent, roomName, roomCode, object : RoomCollectionInvitePartyEditDialog.IRoomCollectionInvitePartyEditDialogListener {
            override fun onOpenRoomCollectionInvitePartyConfirmDialog(inviteContent: String) {
                // The confirm dialog receives the counts as they are when it opens.
                val confirmDialog = RoomCollectionInvitePartyDialog(availableTimes, dailyMaxTimes, object : RoomCollectionInvitePartyDialog.IRoomCollectionInvitePartyDialog {
                    override fun onConfirmClick() {
                        // The count is checked again at click time, because a successful invite in
                        // the meantime may have used it up.
                        if (availableTimes > 0) {
                            requestRoomInvite(inviteContent)
                        }
                    }
                })
                confirmDialog.setDependentActivity(activity)
                DialogHint.make(confirmDialog).show()
            }
        })
        editDialog.setDependentActivity(activity)
        DialogHint.make(editDialog).show()
    }
}
