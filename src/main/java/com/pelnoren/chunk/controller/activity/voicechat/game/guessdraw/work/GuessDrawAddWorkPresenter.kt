/*
 * Connects the add-works screen to its model: view actions go to the model along with the view
 * instance, and the model's results come back through the listener methods here. The presenter
 * registers itself as the model's callback when the view is created, so the callback is set before
 * the first load, which starts at offset 0 when the view starts.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work

import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.guess.GuessDrawGalleryAddableEntity

class GuessDrawAddWorkPresenter: GuessDrawAddWorkContract.IPresenter(), GuessDrawAddWorkContract.IModel.IRequestListener {
    override fun addWorks(idsList: List<Int>) {
        mModel.addWorksToGallery(mView.onProvideViewInstance(), idsList)
    }

    override fun requestAddableWorks(offsetTime: Long) {
        mModel.requestWorks(mView.onProvideViewInstance(), offsetTime)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallBack(this)
    }

    override fun onIViewStarted() {
        super.onIViewStarted()
        mModel.requestWorks(mView.onProvideViewInstance(), 0)
    }

    override fun requestWorksSuccess(entity: GuessDrawGalleryAddableEntity, offsetTime: Long) {
        mView.setListData(entity.works, offsetTime)
        mView.setWorksLimitNum(entity.remainCapacity, entity.singleAddLimit)
    }

    override fun requestWorksFail(errorNo: Int, errMsg: String?, offsetTime: Long) {
        mView.requestWorkFailed()
    }

    override fun addWorksToGallerySuccess() {
        mView.onReceivedFinishInstructions()
    }

    override fun addWorksToGalleryFail(errorNo: Int, errMsg: String?) {
        // A failed add only shows the error text, if there is one; the screen stays open and
        // nothing is retried.
        errMsg?.let { ToastUtils.showText(it) }
    }

}
