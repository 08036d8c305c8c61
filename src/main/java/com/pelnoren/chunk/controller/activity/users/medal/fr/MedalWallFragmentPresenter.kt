/*
 * Connects the medal wall view to its model. It forwards category requests along with the view's
 * activity, and turns model replies into view calls that carry only the medal list.
 */
package com.pelnoren.chunk.controller.activity.users.medal.fr

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity

class MedalWallFragmentPresenter:MedalWallFragmentContract.IPresenter(),
        MedalWallFragmentContract.IModel.Callback {

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // The model gets this presenter as its callback only here, so replies to requests made
        // before this point are dropped.
        mModel.setCallback(this)
    }

    override fun onRequestMyWall(categories: WallCategoriesEntity?) {
        mModel.onRequestMyWall(mView.provideFragmentAct(), categories)
    }

    /**
     * Null medals in the entity pass straight through; the view treats them like an empty list.
     */
    override fun onReceivedMyWallSucceed(entity: MedalWallEntity) {
        (mView as MedalWallFragmentContract.IView).onReceivedMyWallSucceed(entity.medals)
    }

    override fun onReceivedMyWallFailed(errno: Int, errMsg: String?) {
        mView.onReceivedMyWallFailed()
    }

}
