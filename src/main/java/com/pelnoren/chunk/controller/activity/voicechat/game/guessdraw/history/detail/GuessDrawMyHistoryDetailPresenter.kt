/*
 * Connects the intent, the model and the view. When the intent arrives, the "play_id" extra is
 * copied into the model. When the view is created, the loading state is shown and the first
 * request is started. Results from the model go straight to the view's success or fail method.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.detail

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryDetailEntity

class GuessDrawMyHistoryDetailPresenter : GuessDrawMyHistoryDetailContract.IPresenter(){
    /**
     * If the intent is null, the play id is not updated, and later requests send an empty playId.
     */
    override fun onIViewReceivedIntent(intent: Intent?, beforeReady: Boolean, savedInstanceState: Bundle?) {
        super.onIViewReceivedIntent(intent, beforeReady, savedInstanceState)
        intent?.apply {
            mModel.changePlayId(getStringExtra("play_id"))
        }
    }

    /**
     * The loading state is shown before the request starts, so the result callbacks always have a
     * spinner to stop.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        mView.onReceivedDisplayLoadingInstructions()
        requestHistoryDetailData()
    }

    /**
     * The activity instance is used as the request's Context; nothing is requested when checkRun
     * fails for it, and then neither view callback runs.
     */
    override fun requestHistoryDetailData() {
        mView.onProvideViewInstance().apply {
            if (checkRun(this )){
                mModel.requestHistoryData(this,object : GuessDrawMyHistoryDetailContract.IModel.IHistoryCallback{
                    override fun onRequestSuccess(entityArray: Array<GuessDrawHistoryDetailEntity>) {
                        mView.onReceivedHistorySuccess(entityArray)
                    }

                    override fun onRequestFail(errno: Int, errMsg: String?) {
                        mView.onReceivedHistoryFail(errno, errMsg)
                    }
                })
            }
        }
    }
}
