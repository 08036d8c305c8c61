/*
 * Drives the room blacklist screen: it takes the room id from the launching intent, asks the model
 * for the blacklist on every resume, and turns model callbacks into view updates. Removal collects
 * the checked entries and confirms them in a dialog. On success it reloads the list before
 * notifying the view. The model callback is registered in onIViewCreated before any request. Each
 * request path first checks the room id and falls back to the network-error UI when it is missing.
 */
package com.pelnoren.chunk.controller.activity.room.blacklist

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.room.blacklist.search.RoomBlackListSearchActivity
import com.pelnoren.chunk.model.room.RoomBlackListUserEntity
import com.pelnoren.chunk.model.room.RoomBlacklistEntity
import com.pelnoren.party.R

class RoomBlacklistPresenter : RoomBlacklistConsole.IPresenter(), RoomBlacklistConsole.IModel.RoomBlacklistCallback {

    /**
     * Resolved on first use from the view, so it must not be read before the view is attached; it
     * supplies the context for strings, dialogs and model calls.
     */
    private val mActivity by lazy {
        (mView as RoomBlacklistConsole.IView).onProvideViewInstance()
    }
    private var mRoomId: String? = null

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Reloading on each resume also refreshes the list after coming back from the search
        // screen opened by openSearch.
        startRequest()
    }

    override fun onIViewReceivedIntent(
        intent: Intent?,
        isRestored: Boolean,
        savedState: Bundle?
    ) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            if (it.hasExtra("room_id")) mRoomId = it.getStringExtra(
                "room_id"
            )
        }
    }

    override fun onRequestBlacklistSuccess(data: RoomBlacklistEntity?) {
        mView.onRequestBlacklistSuccess(data)
    }

    override fun onRequestBlacklistFailed(errno: Int, errMsg: String?) {
        // Code 200001 adds the no-permission toast; every failure, including that one, still ends
        // in the network-error UI.
        if (errno == 200001) {
            mView.onReceivedToastNotify(mActivity.getString(R.string.operation_blacklist_no_permission))
        }
        mView.showNetErrorUI()
    }

    override fun onRequestDeleteUserSuccess() {
        // The list is fetched again rather than edited locally, so the shown entries come from the
        // server after a removal.
        startRequest()
        mView.onRequestDeleteUserSuccess()
    }

    override fun onRequestDeleteUserFailed(errno: Int, errMsg: String?) {
        if (errno == 200001) {
            mView.onReceivedToastNotify(mActivity.getString(R.string.operation_blacklist_no_permission))
        } else {
            mView.onReceivedToastNotify(mActivity.getString(R.string.room_blacklist_remove_failed))
        }
        mView.onRequestDeleteUserFailed(errno, errMsg)
    }

    override fun retry() {
        startRequest()
    }

    override fun removeUser(list: List<RoomBlackListUserEntity>) {
        if (TextUtils.isEmpty(mRoomId)) {
            mView?.showNetErrorUI()
        } else {
            // Only checked entries are collected; with users 3 (checked), 5 (unchecked) and 7
            // (checked), ids becomes [3, 7] and the dialog text receives the count 2.
            val ids = ArrayList<Int>()
            (0 until list.size).forEach {
                list[it]
                    .takeIf { data -> data.isChecked }
                    ?.run {
                        ids.add(userId)
                    }
            }

            DialogHint.make(
                DialogConfig.Type.UnCancelable,
                1,
                mActivity,
                mActivity.resources.getString(R.string.room_remove_blacklist_hint, ids.size),
                R.string.remove,
                {
                    mModel.requestDeleteUserFormBlacklist(
                        mActivity,
                        mRoomId!!,
                        ids.toString()
                    )
                },
                R.string.cancel, null
            ).show()
        }
    }

    override fun openSearch(list: ArrayList<RoomBlackListUserEntity>) {
        RoomBlackListSearchActivity.open(mActivity, mRoomId, list);
    }


    private fun startRequest() {
        if (TextUtils.isEmpty(mRoomId)) {
            mView?.showNetErrorUI()
        } else {
            mView?.showLoadingUI()
            mModel.requestBlacklist(mActivity, mRoomId!!)
        }
    }
}
