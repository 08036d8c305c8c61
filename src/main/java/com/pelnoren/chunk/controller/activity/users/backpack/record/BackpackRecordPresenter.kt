/*
 * Relays between view and model. When the view is created it registers itself as the model's
 * callback, forwards requestData to the model, and hands results and errors back to the view.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.record

import android.app.Activity

import com.pelnoren.chunk.controller.activity.users.backpack.info.BackpackRecordInfo

class BackpackRecordPresenter : BackpackRecordContract.BackpackRecordIPresenter(), BackpackRecordContract.BackpackRecordIModel.DateCallback {
    override fun onIViewCreated() {
        super.onIViewCreated()
        // Because the callback is set only here, a request made before onIViewCreated delivers
        // nothing.
        mModel.setCallBack(this)
    }

    override fun requestData(activity:Activity ,offsetTime: Long) {
        mModel?.request(activity,offsetTime)
    }

    override fun onSuccess(dataList: ArrayList<BackpackRecordInfo>, offsetTime: Long) {
        mView.onSuccess(dataList,offsetTime)
    }

    override fun onError(error: Int, message: String?) {
        mView?.onFailed(error, message)
    }
}
