/*
 * Connects the room list view to the model. Once the view exists, it registers itself as the
 * model's callback, starts fetches with the view's activity and turns each result into a view
 * call. It remembers whether any fetch has succeeded, so that a failure can fall back to the last
 * shown content. Before entering a room it checks the microphone permission and asks the view to
 * request it when it is missing.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.room

import android.content.Intent

import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.permission.PermissionModel
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.activity.groom.home.fr.room.entity.GoldenMelodyGrabRoomEntity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

import java.util.ArrayList

/**
 *     description : 混唱 -首页-房间列表
 */
class GoldenMelodyRoomPresenter : GoldenMelodyRoomConsole.IPresenter(), GoldenMelodyRoomConsole.IModel.Callback {

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Results only reach this presenter after this registration; a request made earlier
        // reports to no one.
        mModel?.setCallback(this)
    }

    override fun onRequestGrabRooms() {
        mModel?.onRequestGrabRooms(mView?.provideFragmentAct())
    }

    override fun onClickedOpenSearch() {
        val act = mView?.provideFragmentAct()
        if (act != null) {
            val intent = Intent(act, RoomSearchActivity::class.java)
            mView?.onReceivedOpenActivityInstructions(intent, false)
        }
    }

    /**
     * Set on the first success and never cleared. If the first load fails, the view gets false and
     * shows state 2; if a load succeeds and a later one fails, the view gets true and keeps state
     * 3 or 4.
     */
    private var _successful: Boolean = false

    override fun onReceivedGrabRoomsSucceed(entity: ArrayList<GoldenMelodyGrabRoomEntity>) {
        // An empty list still counts as a success and sets the flag below.
        if (entity.size == 0) {
            mView?.onReceivedGrabRoomsSucceedEmpty()
        } else {
            mView?.onReceivedGrabRoomsSucceed(entity)
        }
        _successful = true
    }

    override fun onReceivedGrabRoomsFailed(errno: Int, errMsg: String?) {
        // The error code and message are not passed on to the view.
        mView?.onReceivedGrabRoomsFailed(_successful)
    }

    override fun enterRoom(entity: GoldenMelodyGrabRoomEntity) {
        val act = mView?.provideFragmentAct() ?: return
        if (PermissionsDispatcher.hasSelfPermissions(act, PermissionModel.PermissionGroupModel.MICROPHONE)) {
            EnterRoomUtils(mView?.provideFragmentAct()).enterRoom(entity.roomId, RoomConfig.RoomTypeEnum.Grab)
        } else {
            mView?.onReceivedRequestPermission(PermissionsTypeV2.MICROPHONE_SEATS_GRAB, object : SimpleIonDialogClickListener() {
                override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                    super.onPermissionResult(hasPermissions, typeV2, intervalTime)
                    if (hasPermissions) {
                        // The activity is looked up again when the permission result arrives, and
                        // the room is entered only if the permission was granted.
                        EnterRoomUtils(mView?.provideFragmentAct()).enterRoom(entity.roomId, RoomConfig.RoomTypeEnum.Grab)
                    }
                }
            })
        }
    }

}
