/*
 * Sits between the blacklist search view and its model. It registers itself as the model's
 * callback when the view is created, reads the room id from the launching intent, passes searches
 * and blacklist additions down to the model, and relays every result back to the view. If the
 * intent has not been read before a request, the request uses an empty room id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.blacklist

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.model.room.SearchUserEntity

class VoiceChatRoomBlacklistSearchPresenter : VoiceChatRoomBlacklistSearchContract.IPresenter(),
        VoiceChatRoomBlacklistSearchContract.IModel.IModelCallback {

    private var mRoomId: String? = null

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallBack(this)
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            // A missing "room_id" extra leaves mRoomId null, which getRoomId turns into "".
            mRoomId = intent.getStringExtra("room_id")
        }
    }

    override fun onSearchUser(keyword: String) {
        // Searches are not guarded, so they go out even with an empty room id.
        mModel.requestSearchUser(mView.onProvideViewInstance() as Context, getRoomId(), keyword)
    }

    override fun addToBlacklist(userId: Int) {
        val roomId = getRoomId()
        // Nothing is sent, and no callback follows, when no room id is known or the id is below 1,
        // e.g. 0 or -5.
        if (roomId.isEmpty() || userId < 1) return
        mModel.addToBlacklist(mView.onProvideViewInstance() as Context, roomId, userId.toString())
    }

    override fun getRoomId(): String = mRoomId ?: ""

    override fun onRequestSearchUserSuccess(str: String, data: List<SearchUserEntity>?) {
        mView.onRequestSearchUserSuccess(str, data)
    }

    override fun onRequestSearchUserFailed(errno: Int, errMsg: String?) {
        mView.onRequestSearchUserFailed(errno, errMsg)
    }

    override fun addToBlacklistSuccess(userIds: String) {
        // Turns the echoed string back into the single Int that addToBlacklist converted with
        // toString.
        val userId = userIds.toInt()
        mView.addToBlacklistSuccess(userId)
    }

    override fun addToBlacklistFailed(errno: Int, errMsg: String?) {
        mView.addToBlacklistFailed(errno, errMsg)
    }
}
