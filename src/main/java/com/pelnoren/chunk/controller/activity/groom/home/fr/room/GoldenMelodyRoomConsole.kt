/*
 * Declares the MVP contract for the grab room list. The model fetches rooms and reports back
 * through its Callback. The presenter implements that Callback and turns each result into a view
 * call. The view then renders the list, an empty result, a failure or a permission prompt.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.room

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.room.entity.GoldenMelodyGrabRoomEntity

import java.util.ArrayList

/**
 *     description : 混唱 -首页-房间列表
 */
class GoldenMelodyRoomConsole {
    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: Callback)
        fun onRequestGrabRooms(act: Context?)

        interface Callback {
            fun onReceivedGrabRoomsSucceed(entity: ArrayList<GoldenMelodyGrabRoomEntity>)
            fun onReceivedGrabRoomsFailed(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedGrabRoomsSucceedEmpty()
        fun onReceivedGrabRoomsSucceed(entity: ArrayList<GoldenMelodyGrabRoomEntity>)
        /**
         * Receives no error code. The flag says whether any earlier load succeeded, and that
         * decides what the view falls back to after a failure.
         */
        fun onReceivedGrabRoomsFailed(_successful: Boolean)

        fun onReceivedRequestPermission(
            voiceSeatsBluetooth: PermissionsTypeV2,
            simpleIonDialogClickListener: SimpleIonDialogClickListener
        )
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestGrabRooms()
        abstract fun onClickedOpenSearch()
        abstract fun enterRoom(entity: GoldenMelodyGrabRoomEntity)
    }
}
