/*
 * Declares the contract for the room label screen, split into model, view and presenter. The model
 * fetches a room's label list and saves room info, and it reports each outcome only through the
 * RoomLabelCallback it was given. The presenter implements that callback and turns each result
 * into IView calls. The view sends retry, label clicks and save back to the presenter as
 * List<RoomLabelListEntity> whose isChecked flags carry the selection.
 */
package com.pelnoren.chunk.controller.activity.room.label

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.RoomLabelEntity
import com.pelnoren.chunk.model.room.RoomLabelListEntity

interface RoomLabelConsole {
    interface IModel : MVPFrameContract.IModel {
        /**
         * Register this before any request, because the model delivers results only to this
         * callback.
         */
        fun setCallback(callback: RoomLabelCallback)
        //请求标签列表
        fun requestLabelList(context: Context, roomId: String)

        //保存标签
        fun requestSaveRoomInfo(context: Context, roomId: String, tagId: Int, roomName: String)

        //Model回调
        interface RoomLabelCallback {
            //标签列表请求成功
            fun onRequestLabelListSuccess(data: RoomLabelEntity?)

            //标签列表请求失败
            fun onRequestLabelListFailed(errno: Int, errMsg: String?)

            //标签保存成功
            fun onRequestSaveLabelSuccess()

            //标签保存失败
            fun onRequestSaveLabelFailed(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun showLoadingUI() //显示加载中UI

        fun showNetErrorUI() //显示网络异常UI

        fun onRequestLabelSuccess(data: RoomLabelEntity?) //请求标签列表成功

        fun onRequestLabelFailed(errno: Int, errMsg: String?) //请求标签列表失败

        fun onReceivedRoomName(roomName: String) //接收房间名

        fun onRequestSaveLabelSuccess() //标签保存成功

        fun onRequestSaveLabelFailed(errno: Int, errMsg: String?) //标签保存失败
    }

    abstract class IPresenter :
        MVPFrameContract.IPresenter<IView, IModel>() {
        //重试
        abstract fun retry()

        //标签单项被选中触发事件
        abstract fun onLabelItemClick(data: RoomLabelListEntity, list: List<RoomLabelListEntity>)

        //保存
        abstract fun onSaveLabel(list: List<RoomLabelListEntity>, roomName: String)
    }
}
