/*
 * Declares the three roles of the guess-word room list screen. The view receives loading, result
 * and permission callbacks, the model fetches rooms and reports through one registered listener,
 * and the presenter exposes the actions the view forwards to it. The model's success listener
 * hands over the parsed result entity, while the view's success callback takes a plain room list.
 * IPresenter is typed on both IView and IModel, so it is the role that links the two.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.preview

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceRoomGuessWordResultEntity

interface VoiceRoomGameGuessWordContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onReceivedShowLoading()

        fun onReceivedHideLoading()

        /**
         * 请求数据成功回调
         */
        fun onRequestSuccess(roomList: ArrayList<VoiceChatCardEntity>?)

        /**
         * 请求数据失败回调
         */
        fun onRequestFailed(errno: Int, errMsg: String?)

        fun onReceivedPermissionCheck(runnable: Runnable)
    }

    interface IModel : MVPFrameContract.IModel {

        fun requestRoom(context: Context)

        /**
         * Holds one listener at a time; passing null detaches it, and later results are then
         * dropped.
         */
        fun setRequestRoomListener(listener: IRequestRoomListener?)

        interface IRequestRoomListener {

            fun onRequestSuccess(resultData: VoiceRoomGuessWordResultEntity)

            fun onRequestFailed(errno: Int, errMsg: String?)
        }

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun refreshData()

        abstract fun openIntroPanel()

        abstract fun openLeaderboard()

        abstract fun openRecord()

        /**
         * The entity is nullable here, although the shown adapter callback always passes a
         * non-null card.
         */
        abstract fun onEnterRoom(entity: VoiceChatCardEntity?)

        abstract fun openMyRoom()
    }
}
