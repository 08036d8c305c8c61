/*
 * Drives the room collection screen. It reads the room id, name and code from the launching
 * intent, asks the model for the first page or the next page of collection records, and forwards
 * each outcome to the view. It also runs a two-step invite dialog flow that ends in an invite
 * request. Both requests return early when the room id is null or empty or the activity is
 * finishing or destroyed. Each matching list reply stores the invite counts and the server's
 * default invite text, and the edit dialog is given that text.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.collect

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.dialog.room.VoiceCollectionInvitePartyDialog
import com.pelnoren.chunk.controller.dialog.room.VoiceCollectionInvitePartyEditDialog
import com.pelnoren.chunk.model.guess.VoiceChatRoomCollectionEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

class VoiceChatRoomCollectionPresenter : VoiceChatRoomCollectionContract.IPresenter() {
    private var roomId: String? = null
    var roomName: String? = null
    private var roomCode: String? = null

    private var availableTimes: Int = 0
    private var dailyMaxTimes: Int = 0
    /**
     * This is the server's default invite text from the last matching list reply. It stays null
     * until a list request succeeds.
     */
    private var serverDefaultInviteContent: MultiLanguageString? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.apply {
            roomId = getStringExtra("roomId")
            roomName = getStringExtra("roomName")
            roomCode = getStringExtra("roomCode")
        }
    }

    /**
     * Unlike the first intent, a new intent replaces all three room fields and immediately reloads
     * the first page.
     */
    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        intent?.apply {
            roomId = getStringExtra("roomId")
            roomName = getStringExtra("roomName")
            roomCode = getStringExtra("roomCode")
        }
        requestRoomCollectionList()
    }

    override fun requestRoomCollectionList() {
        // Offset 0 marks a first-page load; the model then sends no lastTime.
        requestRoomCollectionListOffset(0L)
    }

    override fun requestRoomCollectionListOffset(offsetTime: Long) {
        // The view instance is assumed to be a FragmentActivity; any other type throws
        // ClassCastException here.
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // The local copy is captured by the callback below, so replies are compared with the id
        // this call was made for.
        val roomId = roomId ?: return
        if (activity.isDestroyed || activity.isFinishing || TextUtils.isEmpty(roomId)) {
            return
        }
        mModel.requestRoomCollectionListOffset(activity, roomId, offsetTime, object : VoiceChatRoomCollectionContract.IModel.IRequestRoomCollectionList {
            override fun onRequestSuccess(
                deliveryRoomId: String,
                deliveryOffsetTime: Long,
                collectionEntity: VoiceChatRoomCollectionEntity
            ) {
                // The reply is handled only when its echoed room id and offset equal the values
                // this call sent.
                if (deliveryRoomId == roomId && offsetTime == deliveryOffsetTime) {
                    availableTimes = collectionEntity.inviteAvailableTimes ?: 0
                    dailyMaxTimes = collectionEntity.inviteDailyMaxTimes ?: 0
                    serverDefaultInviteContent = collectionEntity.inviteMsg
                    // An offset of zero or less means a first load, and the view gets the whole
                    // entity; a later page passes only its user list to be appended.
                    if (deliveryOffsetTime <= 0L) {
                        mView.onReceivedRequestRoomCollectionListSuccess(collectionEntity)
                    } else {
                        mView.onReceivedRequestRoomCollectionListMoreSuccess(collectionEntity.userEntityList)
                    }
                }
            }

            override fun onRequestFail(
                deliveryRoomId: String,
                deliveryOffsetTime: Long,
                errno: Int,
                errMsg: String
            ) {
                if (deliveryRoomId == roomId && offsetTime == deliveryOffsetTime) {
                    // Error 200001 goes to the permission-denied callback without a toast. Any
                    // other error shows its message when that message is not empty, then goes to
                    // the first-load or the next-page failure callback, split the same way as
                    // success.
                    if (errno == 200001) {
                        mView.onReceivedRequestRoomCollectionListPermissionDenied()
                    } else {
                        if (errMsg.isNotEmpty()) {
                            mView.onReceivedToastNotify(errMsg)
                        }
                        if (deliveryOffsetTime <= 0L) {
                            mView.onReceivedRequestRoomCollectionListFail(errno, errMsg)
                        } else {
                            mView.onReceivedRequestRoomCollectionListMoreFail(errno, errMsg)
                        }
                    }
                }
            }
        })
    }

    override fun requestRoomInvite(text: String) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        val roomId = roomId ?: return
        if (activity.isDestroyed || activity.isFinishing || TextUtils.isEmpty(roomId)) {
            return
        }
        mModel.requestRoomInvite(activity, text, roomId, object : VoiceChatRoomCollectionContract.IModel.IRequestRoomInvite {
            override fun onRequestSuccess(deliveryRoomId: String, availableInviteTimes: Int) {
                if (deliveryRoomId == roomId) {
                    mView.onReceivedRequestRoomInviteSuccess(availableInviteTimes)
                    mView.onReceivedToastNotify(R.string.room_collection_invite_dialog_success)
                    // 缓存编辑内容
                    HelperUtils.getHelperAppInstance().saveVoiceCollectionPartyInviteContent(BaseUserConfig.ins().userId, text)
                }
            }

            override fun onRequestFail(deliveryRoomId: String, errno: Int, errMsg: String) {
                if (deliveryRoomId == roomId) {
                    // A failed invite only shows the message; the view gets no other callback.
                    mView.onReceivedToastNotify(errMsg)
                }
            }
        })
    }

    override fun openOpenRoomCollectionInvitePartyConfirmDialog(maxTimes: Int, times: Int) {
        // When the daily maximum or the remaining count is zero or less, a limit hint is shown and
        // no dialog opens; for example, times=0 and maxTimes=3 gives the hint.
        if (maxTimes <= 0 || times <= 0) {
            mView.onReceivedToastNotify(R.string.room_collection_max_limit_hint)
            return
        }
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // This text is the one last saved for the current user after a successful invite.
        val inviteContent = HelperUtils.getHelperAppInstance().getVoiceCollectionPartyInviteContent(BaseUserConfig.ins().userId)
        val editDialog = VoiceCollectionInvitePartyEditDialog(inviteContent, serverDefaultInviteContent, roomName, roomCode,
            object : VoiceCollectionInvitePartyEditDialog.IRoomCollectionInvitePartyEditDialogListener{
                // Confirming the edit dialog opens the count dialog with times and maxTimes.
                // Confirming that dialog sends the edited text as the invite.
                override fun onOpenRoomCollectionInvitePartyConfirmDialog(inviteContent: String) {
                    val partyDialog = VoiceCollectionInvitePartyDialog(times, maxTimes,
                        object : VoiceCollectionInvitePartyDialog.IVoiceCollectionInvitePartyDialog{
                            override fun onConfirmClick() {
                                if (times > 0) {
                                    requestRoomInvite(inviteContent)
                                }
                            }
                        })
                    partyDialog.setDependentActivity(activity)
                    DialogHint.make(partyDialog).show()
                }
            })
        // Each dialog is bound to the activity before DialogHint shows it.
        editDialog.setDependentActivity(activity)
        DialogHint.make(editDialog).show()
    }

}
