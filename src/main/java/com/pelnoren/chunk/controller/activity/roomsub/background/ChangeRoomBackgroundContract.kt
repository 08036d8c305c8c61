/*
 * Defines the MVP contract for changing a room's background. The model is initialized with a room
 * id and the current background id. It loads the selectable backgrounds and sends change requests,
 * reporting results to a Subscriber registered through subscribe. The presenter sits between the
 * model and the view, and the view only receives the list and the selected value.
 */
package com.pelnoren.chunk.controller.activity.roomsub.background

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity

interface ChangeRoomBackgroundContract {

    interface  IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedBackgrounds(backgrounds: List<RoomBackGroundInfoEntity>, selecting: Int)
    }
    interface  IModel : MVPFrameContract.IModel {
        fun init(roomId: String?, selectingBackgroundId: Int)
        fun provideCanSelectBackgrounds(context: Context?)
        fun provideSelectingBackgroundId(): Int
        fun requestChangeRoomBackground(context: Context?, background: Int)
        /**
         * Registers a listener for load and change results; the returned Subscription is the
         * handle for that registration.
         */
        fun subscribe(s: Subscriber): Subscription
        interface Subscriber{
            fun onGetBackgroundSucceed(backgrounds: List<RoomBackGroundInfoEntity>)
            /**更改房间背景失败回调*/
            fun onRequestChangeRoomBackgroundFailed(errno: Int, errMsg: String?)
            /**更改房间背景成功回调*/
            fun onRequestChangeRoomBackgroundSucceed(background: Int)
        }
    }
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestBackground()
        internal abstract fun changeRoomBackground(background: Int)
        internal abstract fun handleBackPressed()
    }
}
