/*
 * Loads a voice chat room's blacklist and removes users from it, using a room id read from the
 * launching intent. When the view is created, the presenter registers itself as the model's
 * callback and requests the list from the start, passing an empty `createTime`. The model reports
 * results through the callback methods, which pass them to the view unchanged. The search screen
 * is opened for a result, and a `RESULT_OK` from it reloads the list.
 */
package com.pelnoren.chunk.controller.activity.voicechat.blacklist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistEntity
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistUserEntity
import com.pelnoren.party.R

class VoiceChatRoomBlacklistPresenter : VoiceChatRoomBlackListContract.IPresenter(), VoiceChatRoomBlackListContract.IModel.IModelCallback {
    /**
     * Set only from the `room_id` extra in `onIViewReceivedIntent`. If `onIViewCreated` runs
     * before the intent is delivered, the first request finds no room id and shows the
     * network-error UI instead of loading.
     */
    private var mRoomId: String? = null
    /**
     * Request code passed along with the search intent when it is opened for a result.
     */
    private val mRequestSearchCode = 0xf01

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setModeCallBack(this)
        // An empty `createTime` shows the loading UI and fetches the list from its start.
        requestBlacklist("")
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            mRoomId = it.getStringExtra("room_id")
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // Any `RESULT_OK` reloads the list from the start. The search screen returns `RESULT_OK`
        // only after at least one user was added.
        if (Activity.RESULT_OK == resultCode) {
            requestBlacklist("")
        }
    }

    /**
     * `createTime` is forwarded to the model as-is. An empty value shows the loading UI first,
     * while a non-empty one fetches without it. Without a room id, nothing is requested.
     */
    override fun requestBlacklist(createTime: String) {
        val roomId = mRoomId
        if (roomId.isNullOrEmpty()) {
            mView?.showNetErrorUi()
            return
        }
        if (createTime.isEmpty()) {
            mView?.showLoadingUi()
        }
        mModel.requestBlacklist(mView.onProvideViewInstance() as Context, roomId, createTime)
    }

    override fun removeBlacklist(users: List<VoiceChatRoomBlacklistUserEntity>) {
        val roomId = mRoomId
        if (roomId.isNullOrEmpty()) {
            mView?.showNetErrorUi()
            return
        }
        // The view instance must be a `FragmentActivity` here, because it hosts the dialog and
        // supplies the resources.
        val context = mView.onProvideViewInstance() as FragmentActivity
        // Shows an uncancelable confirmation whose text includes `users.size`; for 3 selected
        // users, the hint is formatted with 3. Removal runs only from the remove button, and
        // cancel has no action.
        DialogHint.make(
                DialogConfig.Type.UnCancelable,
                1,
                context,
                context.resources.getString(R.string.room_remove_blacklist_hint, users.size),
                R.string.remove,
                { mModel.removeBlacklist(context, roomId, users) },
                R.string.cancel,
                null
        ).show()
    }

    override fun openSearch() {
        val roomId = mRoomId
        // Only null is checked here, so an empty room id still opens the search screen, unlike the
        // two request methods above.
        if (null != roomId) {
            val intent = VoiceChatRoomBlacklistSearchActivity.getOpenIntent(mView.onProvideViewInstance() as Context, roomId)
            mView.onReceivedOpenActivityForResultInstructions(intent, mRequestSearchCode, false)
        }
    }


    /**
     * The model callbacks below hand each result straight to the view. `isAddData` tells the view
     * whether the data extends the current list.
     */
    override fun onRequestBlacklistSuccess(data: VoiceChatRoomBlacklistEntity, isAddData: Boolean) {
        mView.onRequestBlacklistSuccess(data, isAddData)
    }

    override fun onRequestBlacklistFailed(errno: Int, errMsg: String?, isAddData: Boolean) {
        mView.onRequestBlacklistFailed(errno, errMsg, isAddData)
    }

    override fun removeBlacklistSuccess(users: List<VoiceChatRoomBlacklistUserEntity>) {
        mView.removeBlacklistSuccess(users)
    }

    override fun removeBlacklistFailed(errno: Int, errMsg: String?) {
        mView.removeBlacklistFailed(errno, errMsg)
    }

}
