/*
 * Links the rank detail view and model. It keeps the feed and user ids read from the launching
 * intent, registers itself as the model's callback, and forwards each result or error to the view.
 */
package com.pelnoren.chunk.controller.activity.mood.rank.detail

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.model.mood.contribution.MoodContributionDetailEntity

class FansContributionRankDetailPresenter :FansContributionRankDetailContract.IRankDetailPresenter(),FansContributionRankDetailContract.IRankDetailModel.IRankDetailCallBack {
    private var feedId:String? = null
    private var userId:String? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        intent?.let {
            feedId = it.getStringExtra("mood_id")
            userId = it.getStringExtra("userId")
        }
    }

    /**
     * Runs on every resume, so returning to the screen reloads the list. The callback is set
     * before showAutoRefreshLoading triggers the request, so the response is not dropped.
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        mModel!!.setCallback(this)

        mView!!.showAutoRefreshLoading()
    }

    override fun onRequestRankDetailDataSuccess(list: List<MoodContributionDetailEntity>?) {
        // Always passes offset 0, so the view replaces its whole list with each response.
        mView!!.onReceivedRankDetailDataSuccess(list,0)
    }

    override fun onRequestRankDetailDataFail(errno: Int, errMsg: String?) {
        mView!!.onReceivedRankDetailDataFail(errno,errMsg)
    }

    override fun requestRankDetailData() {
        // Passes the view's provided instance as the request context, together with the ids kept
        // from the intent.
        mModel!!.requestRankDetailData(mView!!.onProvideViewInstance(),feedId,userId)
    }
}
