/*
 * Drives the other-user medal wall screen. It reads the target user from the incoming intent, asks
 * the model for that user's wall, and maps the model's callback results onto view calls.
 * onIViewReceivedIntent must run first, because it stores the user and registers this presenter as
 * the model's callback.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.controller.activity.users.medal.MedalWallActivity
import com.pelnoren.chunk.controller.activity.users.medal.ohter.entity.MedalWallOtherEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

class MedalWallOtherPresenter : MedalWallOtherContract.IPresenter(), MedalWallOtherContract.IModel.Callback {

    private var user: BaseUserEntity? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // A missing intent or user_info extra leaves user null, which makes onRequestOtherWall a
        // no-op.
        user = intent?.getParcelableExtra("user_info")
        mModel?.setCallback(this)
    }

    override fun onClickedOpenMedalWallActivity() {
        MedalWallActivity.openActivity(mView?.provideFragmentAct())
    }

    override fun onRequestOtherWall() {
        // The user's userId and the view's activity go to the model, which itself ignores -1.
        user?.run { mModel.onRequestOtherWall(mView.provideFragmentAct(), userId) }
    }

    override fun getUserEntity(): BaseUserEntity? {
        return user
    }

    override fun onReceivedOtherWallFailed(errno: Int, errMsg: String?) {
        // For example, errno 471003 leads to onReceivedOtherWallLimitsFailed, while 500 leads to
        // onReceivedOtherWallFailed; errMsg is never used.
        if (errno == 471003) mView.onReceivedOtherWallLimitsFailed() else mView.onReceivedOtherWallFailed()
    }

    override fun onReceivedOtherWallSucceed(entity: MedalWallOtherEntity) {
        mView.onReceivedOtherWallSucceed(entity)
    }
}
