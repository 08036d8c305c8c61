/*
 * Registers itself as the model's callback once the view is created, so import results reach
 * requestImportAccompanySuccess.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.share

import com.pelnoren.chunk.model.accompany.AccompanyInfo

class ShareAccompanyPresenter : ShareAccompanyContract.IPresenter(), ShareAccompanyContract.IModel.IModelCallback {
    override fun onIViewCreated() {
        mModel.setCallback(this)
    }

    override fun requestImportAccompanySuccess(
        totalSize: Long,
        accompanyInfoList: List<AccompanyInfo>
    ) {
    }
}
