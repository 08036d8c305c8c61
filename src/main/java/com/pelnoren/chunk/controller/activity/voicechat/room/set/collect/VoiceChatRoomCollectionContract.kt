/*
 * Declares the view, model and presenter roles for the room collection screen. The model takes a
 * Context and a room id and answers through the IRequestRoomCollectionList or IRequestRoomInvite
 * listener; each callback carries a room id, and list callbacks also carry an offset time. The
 * presenter exposes the calls the activity makes, and IView receives the results the activity
 * renders.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.collect

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.VoiceChatRoomCollectionEntity
import com.pelnoren.chunk.model.room.RoomCollectionUserEntity

class VoiceChatRoomCollectionContract : MVPFrameContract {


    interface IModel : MVPFrameContract.IModel {

        interface IRequestRoomCollectionList {
            fun onRequestSuccess(
                deliveryRoomId: String,
                deliveryOffsetTime: Long,
                collectionEntity: VoiceChatRoomCollectionEntity
            )

            fun onRequestFail(
                deliveryRoomId: String,
                deliveryOffsetTime: Long,
                errno: Int,
                errMsg: String
            )
        }

        interface IRequestRoomInvite {

            /**
             * availableInviteTimes reaches the view's onReceivedRequestRoomInviteSuccess, where
             * the activity stores it as its available count.
             */
            fun onRequestSuccess(deliveryRoomId: String, availableInviteTimes: Int)

            fun onRequestFail(deliveryRoomId: String, errno: Int, errMsg: String)

        }

        fun requestRoomCollectionListOffset(
            context: Context,
            roomId: String,
            offsetTime: Long,
            requestRoomCollectionListener: VoiceChatRoomCollectionContract.IModel.IRequestRoomCollectionList
        )

        /**
         * The text argument matches the one taken by the presenter's requestRoomInvite(text).
         */
        fun requestRoomInvite(context: Context, text: String, roomId: String, requestRoomInviteListener: IRequestRoomInvite)
    }


    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedRequestRoomCollectionListSuccess(collectionEntity: VoiceChatRoomCollectionEntity)
        fun onReceivedRequestRoomCollectionListFail(errno: Int, errMsg: String)
        /**
         * Takes no errno or message, unlike the fail callback, so the view can show a separate
         * denied state.
         */
        fun onReceivedRequestRoomCollectionListPermissionDenied()

        /**
         * Nullable list; the activity treats null the same as an empty page.
         */
        fun onReceivedRequestRoomCollectionListMoreSuccess(userEntityList: ArrayList<RoomCollectionUserEntity>?)
        fun onReceivedRequestRoomCollectionListMoreFail(errno: Int, errMsg: String)
        fun onReceivedRequestRoomInviteSuccess(availableInviteTimes: Int)
    }


    /**
     * An abstract class rather than an interface because it extends the base presenter class with
     * the view and model types.
     */
    abstract class IPresenter :
        MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun requestRoomCollectionList()
        abstract fun requestRoomCollectionListOffset(offsetTime: Long)
        /**
         * Parameter order is max first, then remaining times; the activity passes dailyMaxTimes
         * and then availableTimes.
         */
        abstract fun openOpenRoomCollectionInvitePartyConfirmDialog(maxTimes: Int, times: Int)
        abstract fun requestRoomInvite(text: String)

    }

}
