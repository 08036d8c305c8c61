/*
 * Defines the MVP contract for the collection screen. The view side has callbacks for first-page,
 * load-more, permission-denied and edit results. The model side holds the room id and makes
 * requests that report through listener interfaces. The presenter side has the operations that the
 * activity calls.
 */
package com.pelnoren.chunk.controller.activity.roomsub.collect

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.RoomCollectionEntity
import com.pelnoren.chunk.model.room.RoomCollectionUserEntity

class RoomCollectionContract : MVPFrameContract {


    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 请求失败
         * @param errno
         * @param errMsg
         */
        fun onReceivedRequestRoomCollectionListFail(errno: Int, errMsg: String)

        /**
         * 请求成功
         * @param collectionEntity
         */
        fun onReceivedRequestRoomCollectionListSuccess(collectionEntity: RoomCollectionEntity)

        /**
         * 无权限
         */
        fun onReceivedRequestRoomCollectionListPermissionDenied()

        /**
         * 请求成功（加载更多）
         * @param userEntityList
         */
        fun onReceivedRequestRoomCollectionListMoreSuccess(userEntityList: ArrayList<RoomCollectionUserEntity>?)

        /**
         * 请求失败（加载更多的失败）
         * @param errno
         * @param errMsg
         */
        fun onReceivedRequestRoomCollectionListMoreFail(errno: Int, errMsg: String)

        fun onReceivedSetCollectionEditContent(roomName: String?, roomCode: String?)

    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * Unlike the presenter's request methods, this takes a room id, which the model can keep
         * through setRoomId and return from provideRoomId.
         */
        fun requestRoomCollectionListOffset(context: Context, roomId: String, offsetTime: Long, requestRoomCollectionListener: IRequestRoomCollectionList)

        fun provideRoomId(): String?
        fun setRoomId(roomId: String?)

        fun requestRoomInvite(context: Context, roomId: String, inviteMsg: String, requestRoomInviteListener: IRequestRoomInvite)

        //接口
        interface IRequestRoomInvite {
            // Reports how many invites are still available after a successful send.
            fun onRequestSuccess(deliveryRoomId: String, availableInviteTimes: Int)

            fun onRequestFail(deliveryRoomId: String, errno: Int, errMsg: String)
        }

        interface IRequestRoomCollectionList {

            /**
             * Echoes back the room id and offset the request was made with, so a result can be
             * matched to its request.
             */
            fun onRequestSuccess(deliveryRoomId: String, deliveryOffsetTime: Long, collectionEntity: RoomCollectionEntity)

            fun onRequestFail(deliveryRoomId: String, deliveryOffsetTime: Long, errno: Int, errMsg: String)
        }

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<RoomCollectionContract.IView, RoomCollectionContract.IModel>() {

        abstract fun requestRoomCollectionList()

        /**
         * The offset comes from the adapter's last row and loads the next page;
         * requestRoomCollectionList loads the first page.
         */
        abstract fun requestRoomCollectionListOffset(offsetTime: Long)

        abstract fun openRoomCollectionInvitePartyEditDialog()
        abstract fun requestRoomInvite(text: String)
    }
}
