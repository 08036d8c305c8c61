/*
 * Relays record requests from view to model, using provideFragmentAct() as Context, and passes
 * each result back to the view unchanged.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guesssong.record

import com.pelnoren.chunk.model.guess.GuessSongRecordEntity

class GuessSongRecordPresenter : GuessSongRecordContract.IPresenter() {

    /**
     * 请求战绩记录
     */
    override fun onRequestUserAchievements(startTime: Long) {
        // If provideFragmentAct() returns null, no request is made and the view gets no callback.
        mView.provideFragmentAct()?.run {
            mModel.onRequestUserAchievements(this, startTime, object : GuessSongRecordContract.IModel.Callback {
                override fun onReceivedUserAchievementsSuccess(recordEntity: GuessSongRecordEntity, startTime: Long) {
                    mView.onReceivedUserAchievementsSuccess(recordEntity, startTime)
                }

                override fun onReceivedUserAchievementsFailed() {
                    mView.onReceivedUserAchievementsFailed()
                }
            })
        }
    }

}
