/*
 * Defines the claw doll home contract between model, view and presenter. The model reports one
 * request's outcome through a single registered callback: a room pair plus a banner list, or an
 * errno with a message. The view exposes loading, empty, success and failure states and separately
 * shows fragments and banners. The presenter adds a data check, a reload trigger and a click
 * listener.
 */
package com.pelnoren.chunk.controller.activity.claw.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.chunk.model.claw.home.ClawDollHomeRoomPair

/**
 *
 * desc: 接口
 */

interface ClawDollHomeContract {

    interface IModel : MVPFrameContract.IModel {

        interface ClawDollHomeCallback {

            /**
             * Either argument may be null, so implementations must check before use.
             */
            fun onClawDollHomeSuccess(info: ClawDollHomeRoomPair?, banner: ArrayList<RoomMoreDialogAdvertisementEntity>?)

            fun onClawDollHomeFailure(errno: Int, msg: String?)

        }

        /**
         * The model keeps one callback; each call replaces the previous one.
         */
        fun setCallback(mCallback: ClawDollHomeCallback)

        fun request()

    }


    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onFullLoading()

        fun onViewDestroyed()

        fun onClawDollHomeUserCoin()

        fun onClawDollHomeFailure(errno: Int, msg: String?)

        fun onClawDollHomeSuccess()

        fun onClawDollHomeEmpty()

        fun onClawDollHomeLoading()

        fun onClawDollHomeFragment(fragments: List<Fragment>)

        fun onBannerShow(banner: ArrayList<RoomMoreDialogAdvertisementEntity>)

        fun onBannerHide()

    }


    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun hasData(): Boolean

        /**
         * Callers that omit the argument get showLoading = false.
         */
        abstract fun request(showLoading: Boolean = false)

        abstract val onBaseClick: OnBaseClickListener

    }

}
