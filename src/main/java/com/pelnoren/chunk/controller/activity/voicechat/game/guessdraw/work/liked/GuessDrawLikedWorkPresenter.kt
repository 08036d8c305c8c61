/*
 * Drives paged loading of liked works between view and model. The first page is requested with
 * offset 0 when the view starts, and later pages go through requestLikedWorks. The model answers
 * through this presenter's listener methods, which either pass the works and the request's offset
 * to the view or report failure without the error details.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.liked

import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.GuessDrawLikedWorksEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

class GuessDrawLikedWorkPresenter : GuessDrawLikedWorkContract.IPresenter(),
        GuessDrawLikedWorkContract.IModel.IRequestListener {
    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registering at creation puts the listener in place before onIViewStarted sends the first
        // request.
        mModel.setCallBack(this)
    }


    override fun onIViewStarted() {
        super.onIViewStarted()
        mModel.requestWorks(mView.onProvideViewInstance(), 0)
    }


    override fun requestWorksSuccess(entity: GuessDrawLikedWorksEntity, offsetTime: Long) {
        mView.setListData(entity.works, offsetTime)
    }

    override fun requestWorksFail(errorNo: Int, errMsg: String?) {
        mView.requestLikedFailed()
    }


    override fun requestLikedWorks(offsetTime: Long) {
        mModel.requestWorks(mView.onProvideViewInstance(), offsetTime)
    }

    override fun onAvatarClick(user: BaseUserEntity) {
        mView?.onProvideViewInstance()?.run {
            UserPanelDialog.show(this, "drawguess",
                    user.getUserId(), user, false, null)
        }
    }


}
