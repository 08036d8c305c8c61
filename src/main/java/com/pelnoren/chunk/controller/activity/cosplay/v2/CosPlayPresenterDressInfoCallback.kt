/*
 * Reacts to loaded dress info by passing the first item to presenter.assistClick with both flags
 * false. An empty list and failures are ignored.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.model.cosplay.DressItemInfo

class CosPlayPresenterDressInfoCallback(private val presenter: CosPlayPresenter) : CosPlayContract.IModel.IDressInfoCallback {
    override fun onDressInfoSuccess(list: List<DressItemInfo>) {
        if (list.isNotEmpty()) {
            presenter.assistClick(list[0], false, false)
        }
    }

    override fun onDressInfoFailed(errno: Int, errMsg: String?) {
    }
}
