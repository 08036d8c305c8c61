/*
 * Handles the reply with kick-out durations for the operate-user dialog. Either way it hides the
 * dialog's loading indicator; on a non-empty list it stores the list on the fragment and shows it
 * as the duration choices.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.view.View

import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.model.RoomInfoData
import com.pelnoren.chunk.model.room.KickedOutRoomEntity
import com.pelnoren.party.R

internal class KickOutTimeCallback(private val fragment: OperateUserDialogFragment) : RoomInfoData.KickOutTimeCallback {
    override fun onSucceed(info: List<KickedOutRoomEntity>?) {
        fragment.mIvOperateUserLoading?.visibility = View.GONE
        // A null or empty list leaves mKickOutDatas and the shown options as they were; only the
        // loader is hidden.
        if (!CollectionUtils.isEmpty(info)) {
            fragment.mKickOutDatas = info!!
            fragment.mKickOutDatas?.let {
                fragment.showOperate(R.string.operate_user_choose_prohibit_room_time, it as ArrayList<KickedOutRoomEntity>)
            }

        }
    }

    override fun onFailed(errno: Int, errMsg: String?) {
        fragment.mIvOperateUserLoading?.visibility = View.GONE
    }
}
