/*
 * Connects the red envelope list view to its model. It registers itself as the model's Subscriber,
 * reads the room id from the intent and starts the first load once the view is created. Every
 * result is routed by its pull flag and its size to one of four view callbacks. Failures are
 * routed by pull alone.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.list

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeListEntity

class RedEnvelopeListPresenter : RedEnvelopeListContract.IPresenter(), RedEnvelopeListContract.IModel.Subscriber {

    private var roomId = ""

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Registering here matters because the model drops any result that arrives while its
        // callback is unset.
        mModel.setCallback(this@RedEnvelopeListPresenter)

        intent?.let {
            val stringExtra = it.getStringExtra("roomId")
            // A missing or empty extra leaves roomId empty. Requests are still sent with that
            // value.
            roomId = if (!TextUtils.isEmpty(stringExtra)) {
                stringExtra!!
            } else {
                ""
            }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        retryListener()
    }

    override fun onRequestRefreshList(offsetTime: Long) {
        mModel.onRequestRefreshList(mView.onProvideViewInstance(), roomId, offsetTime, true)
    }

    /**
     * Offset 0 with pull set to false makes the result replace the whole list.
     */
    override fun retryListener() {
        mModel.onRequestRefreshList(mView.onProvideViewInstance(), roomId, 0L, false)
    }

    override fun onRevertRefreshListSuccess(info: ArrayList<RedEnvelopeListEntity>, pull: Boolean) {
        // For example, a load-more that returns 0 rows calls onRevertRefreshListPullEmp and the
        // list stays as it is. A first load of 5 rows calls onRevertRefreshListSuccess.
        if (pull) {
            if (info.size == 0) {
                mView.onRevertRefreshListPullEmp()
            } else {
                mView.onRevertRefreshListAddSuccess(info)
            }
        } else {
            if (info.size == 0) {
                mView.onRevertRefreshListEmp()
            } else {
                mView.onRevertRefreshListSuccess(info)
            }
        }
    }

    override fun onRevertRefreshListFail(pull: Boolean) {
        // A failed load-more leaves the state layout alone and only stops the spinner. After a
        // first-page failure the view's fail callback has already stopped it, so onRefreshComplete
        // runs twice.
        if (!pull) {
            mView.onRevertRefreshListFail()
        }
        mView.onRefreshComplete()
    }
}
