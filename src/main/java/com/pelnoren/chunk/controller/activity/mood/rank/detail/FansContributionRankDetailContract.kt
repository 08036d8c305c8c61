/*
 * Declares the MVP roles for the rank detail screen. The presenter asks the model for data, and
 * the model reports back through IRankDetailCallBack. The presenter then passes results to the
 * view with an offset that decides whether the list is replaced or extended.
 */
package com.pelnoren.chunk.controller.activity.mood.rank.detail

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.mood.contribution.MoodContributionDetailEntity

interface FansContributionRankDetailContract {


    interface IRankDetailModel : MVPFrameContract.IModel{
        fun setCallback(callback:IRankDetailCallBack?)
        fun requestRankDetailData(context: Context?,feedId:String?,userId:String?)

        /**
         * Set on the model through setCallback; these results carry no offset, which the presenter
         * adds when forwarding them to the view.
         */
        interface IRankDetailCallBack {
            fun onRequestRankDetailDataSuccess(list:List<MoodContributionDetailEntity>?)
            fun onRequestRankDetailDataFail(errno: Int, errMsg: String?)
        }
    }

    interface IRankDetailView : MVPFrameContract.IView<FragmentActivity>{
        fun showAutoRefreshLoading()
        fun onReceivedRankDetailDataSuccess(list: List<MoodContributionDetailEntity>?, offset:Int)
        fun onReceivedRankDetailDataFail(errno: Int, errMsg:String?)
    }

    abstract class IRankDetailPresenter : MVPFrameContract.IPresenter<IRankDetailView, IRankDetailModel>(){
        abstract fun requestRankDetailData()
    }
}
