/*
 * Connects the fragment to the model. It registers itself as the model's callback and sends the
 * fragment's activity with each wall request. On success it passes back only the medal list, and
 * on failure it reports a bare failure, dropping the error number and message.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.fr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity

class MedalWallSettingFragmentPresenter : MedalWallSettingFragmentContract.IPresenter(), MedalWallSettingFragmentContract.IModel.Callback {

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, extras: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, extras)
        // Until this runs, the model holds no callback and drops every response.
        mModel.setCallback(this)
    }

    override fun onRequestMyWall(categories: WallCategoriesEntity?) {
        mModel.onRequestMyWall(mView.provideFragmentAct() as Context, categories)
    }

    override fun onReceivedMyWallSucceed(entity: MedalWallEntity) {
        mView.onReceivedMyWallSucceed(entity.getMedals())
    }

    override fun onReceivedMyWallFailed(errno: Int, message: String?) {
        mView.onReceivedMyWallFailed()
    }

}
