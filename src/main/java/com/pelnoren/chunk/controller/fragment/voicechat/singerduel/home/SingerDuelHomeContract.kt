/*
 * Defines the view, presenter and model roles for the singer duel home screen. The presenter
 * drives the model through onRequest, onRequestMatchCheck and onRequestCheckMyRoomState. The model
 * answers through one SingerDuelHomeCallback registered with setCallback. The view shows loading,
 * empty, success and failure states, a match dialog for invitees, and a permission check that is
 * handed a Runnable.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.home

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.CheckMyRoomStateEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelHomeEntity

class SingerDuelHomeContract {

    interface IView : MVPFrameContract.IView<Fragment> {

        fun onReceivedShowLoading()

        fun onReceivedShowEmpty()

        fun onReceivedShowSuccess(entity: SingerDuelHomeEntity)

        fun onReceivedShowFailed()

        fun onReceivedInviteesShowMatchDialog(inviteesEntity: SingerDuelForInviteesEntity?)

        fun onReceivedPermissionCheck(runnable: Runnable)

    }

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onRequestData()

        abstract fun onSingerDuelIntroductionDialog()

        abstract fun onSingerDuelMatchFriends()

        abstract fun onSingerDuel1v1MatchDialog()

        abstract fun onSingerDuel2v2MatchDialog()

        abstract fun onRoomSearch()

        abstract fun onAvatarClick(user: BaseUserEntity)

    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * Each request has a success method and a failure method; the room-state check adds a
         * third method for the no-room outcome.
         */
        interface SingerDuelHomeCallback {

            fun onReceivedSingerDuelHomeSuccess(entity: SingerDuelHomeEntity?)

            fun onReceivedSingerDuelHomeFailed(errno: Int)

            /**
             * Receives the match mode that was checked, so the handler knows which match to
             * continue with.
             */
            fun onReceivedSingerDuelMatchCheckSuccess(matchMode: String)

            fun onReceivedSingerDuelMatchCheckFailed(errno: Int, errMsg: String?)

            fun onSingerDuelCheckMyRoomStateFailed(errNo: Int, errMsg: String?)

            fun onSingerDuelCheckMyRoomStateSuccess(entity: CheckMyRoomStateEntity?)

            fun onSingerDuelCheckMyRoomStateNoRoomSuccess()

        }

        /**
         * Register this before making requests, or the results have nowhere to go.
         */
        fun setCallback(callback: SingerDuelHomeCallback)

        fun onRequest(c: Context?, source: String?)

        fun onRequestMatchCheck(c: Context?, matchMode: String?)

        fun onRequestCheckMyRoomState(c: Context?)

    }

}
