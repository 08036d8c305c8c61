/*
 * Defines the MVP contract for the user's own ranking record screen. The presenter asks the model
 * for the ranking, the model answers through UserCharmCallback, and the presenter passes that
 * result on to the view.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardEntity

class GoldenMelodyRecordConsole {

    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedRankingMineSucceed(entity: GoldenMelodyRewardEntity)
        /**
         * hasSuccessful tells the view whether an earlier request already succeeded when a later
         * one fails.
         */
        fun onReceivedRankingMineFailed(hasSuccessful: Boolean, errno: Int, errMsg: String?)
    }

    interface IModel : MVPFrameContract.IModel {

        interface UserCharmCallback {
            fun onReceivedRankingMineSucceed(entity: GoldenMelodyRewardEntity)
            fun onReceivedRankingMineFailed(errno: Int, errMsg: String?)
        }

        fun setCallback(callback: UserCharmCallback)
        fun onRequestRankingMine(atc: Context?)

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestRankingMine()
    }
}
