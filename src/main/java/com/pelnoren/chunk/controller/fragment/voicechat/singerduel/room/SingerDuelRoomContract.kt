/*
 * Declares the view, presenter and model roles of a singer-duel room list screen. The presenter
 * asks the model for rooms, the model answers through SingerDuelRoomCallback, and the presenter
 * turns each answer into one of the view's state calls plus onReceivedData.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.room

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

class SingerDuelRoomContract {
    interface IView : MVPFrameContract.IView<Fragment> {
        fun onStateLoading()

        fun onStateFailure(errno: Int, msg: String?)

        fun onStateSuccess()

        fun onStateEmpty()

        fun onReceivedData(entities: List<VoiceChatCardEntity>?)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * Defaults to false, so a call with no argument fetches without switching the view to its
         * loading state.
         */
        abstract fun request(showLoading: Boolean = false)

        abstract fun enterRoom(roomInfo: VoiceChatCardEntity)
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * Results reach the presenter only through this callback, so it has to be set before
         * request is called or the answers are dropped.
         */
        fun setCallback(callback: SingerDuelRoomCallback)

        fun request(context: Context?, playMode: String)

        interface SingerDuelRoomCallback {
            fun onReceivedSingerDuelRoomSuccess(entities: List<VoiceChatCardEntity>?)
            fun onReceivedSingerDuelRoomFailed(errno: Int, msg: String?)
        }
    }
}
