/*
 * Defines how the medal detail screen's parts talk: the presenter asks the model for one medal's
 * levels, and the model answers through its Callback. The presenter then reports to the view as
 * failed, empty or succeeded. The model delivers results only through the callback passed to
 * setCallback, so that must be set before onRequestMyWallShow.
 */
package com.pelnoren.chunk.controller.activity.users.medal.show

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.medal.show.entity.MedalWallsShowEntity

interface MedalWallShowContract {
    abstract class IPresenter :
        MVPFrameContract.IPresenter<MedalWallShowContract.IView, MedalWallShowContract.IModel>() {
        abstract fun openAllWall()
        abstract fun hasActivity(): Boolean
        abstract fun hasSelf(): Boolean
        abstract fun onRequestMyWallShow()
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedMyWallShowFailed()
        fun onReceivedMyWallShowEmpty()
        /**
         * showEntity and offset are the entry chosen from entity and its index in that list; self
         * is true when the wall's owner is the signed-in user.
         */
        fun onReceivedMyWallShowSucceed(
            category: String?,
            entity: ArrayList<MedalWallsShowEntity>,
            levelId: Int,
            showEntity: MedalWallsShowEntity?,
            offset: Int,
            self: Boolean
        )
    }

    interface IModel : MVPFrameContract.IModel {
        interface Callback {
            fun onReceivedMyWallShowFailed(errno: Int, errMsg: String?)
            fun onReceivedMyWallShowSucceed(
                category: String?,
                entity: ArrayList<MedalWallsShowEntity>,
                levelId: Int
            )
        }

        fun setCallback(call: Callback)
        fun onRequestMyWallShow(act: Context?, medalId: Int, levelId: Int, userId: String?)
    }
}
