/*
 * Defines the three roles of the room background picker: the presenter drives requests, the model
 * runs the network calls and answers only through its Subscriber, and the view shows the list. The
 * model's calls return nothing, so results arrive asynchronously through the subscriber registered
 * with subscribe.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.background

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity

interface VoiceChatRoomBackgroundContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        internal abstract fun changeRoomBackground(backgroundId: Int)
        internal abstract fun handleBackPressed()
        abstract fun requestBackground()
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * Callbacks the model calls when its requests finish. A failed list request still ends in
         * onGetBackgroundSucceed, with a local fallback list.
         */
        interface Subscriber {
            fun onRequestChangeRoomBackgroundSucceed(backgroundId: Int)
            fun onRequestChangeRoomBackgroundFailed(errno: Int, errMsg: String?)
            fun onGetBackgroundSucceed(backgrounds: MutableList<RoomBackGroundInfoEntity>)
        }

        fun provideCanSelectBackgrounds(context: Context?)
        fun provideSelectingBackgroundId(): Int
        fun subscribe(s: Subscriber?): Subscription
        fun init(roomId: String?, selectingBackgroundId: Int)
        fun requestChangeRoomBackground(context: Context?, backgroundId: Int)
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedBackgrounds(
            backgrounds: MutableList<RoomBackGroundInfoEntity>,
            selectId: Int
        )
    }
}
