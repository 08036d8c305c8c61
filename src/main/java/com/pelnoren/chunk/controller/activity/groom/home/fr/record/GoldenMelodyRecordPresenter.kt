/*
 * Links the view to the model by registering itself as the model's callback. It requests the
 * ranking once the view is created and again on refresh, then forwards each result to the view.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record

import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardEntity

class GoldenMelodyRecordPresenter : GoldenMelodyRecordConsole.IPresenter(), GoldenMelodyRecordConsole.IModel.UserCharmCallback {

    /**
     * This becomes true on the first success and is never reset, so every later failure reports
     * true.
     */
    private var hasSuccessful = false

    override fun onRequestRankingMine() {
        mModel?.run {
            onRequestRankingMine(mView?.run { provideFragmentAct() })
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel?.run {
            setCallback(this@GoldenMelodyRecordPresenter)
            // The callback is registered before the request so that the first response reaches
            // this presenter.
            onRequestRankingMine(mView?.run { provideFragmentAct() })
        }
    }

    override fun onReceivedRankingMineSucceed(entity: GoldenMelodyRewardEntity) {
        hasSuccessful = true
        mView?.run {
            onReceivedRankingMineSucceed(entity)
        }
    }

    override fun onReceivedRankingMineFailed(errno: Int, errMsg: String?) {
        mView?.run {
            onReceivedRankingMineFailed(hasSuccessful, errno, errMsg)
        }
    }

    fun onRefresh(type: Int) {
        // Type 2 is ignored, and any other value triggers a new request.
        if (type == 2) {
            return
        }
        onRequestRankingMine()
    }
}
