/*
 * Defines the MVP roles for shark bite matching. The view supplies its FragmentActivity, the
 * presenter handles back presses, and the model sends a match request whose result goes to a
 * subscriber registered through subscribeRequest.
 */
package com.pelnoren.chunk.game.sharkbite.activity.match

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription

interface SharkBiteMatchContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun processBackClicked()
    }

    interface IModel : MVPFrameContract.IModel {

        fun subscribeRequest(s : RequestSubscriber) : Subscription

        fun requestMatchSharkBite(c : Context?)


        interface RequestSubscriber {

            fun onRequestMatchSharkBiteRoomSucceed(roomId : String)

            fun onRequestMatchSharkBiteRoomFailed(errno : Int, errMsg : String?)
        }
    }
}
