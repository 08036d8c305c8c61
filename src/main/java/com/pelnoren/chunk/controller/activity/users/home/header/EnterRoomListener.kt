package com.pelnoren.chunk.controller.activity.users.home.header

import android.app.Activity
import android.text.TextUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

/**
 * Result of entering the room the header's user is in: the room screen opens itself on success;
 * a failure shows the server's message while the page is still open.
 */
internal class EnterRoomListener(private val activity: Activity) : EnterRoomUtils.IEnterRoomListener {

    override fun onSuccess(roomId: String?, roomType: RoomConfig.RoomTypeEnum?) {
    }

    override fun onFailed(code: Int, msg: String?, from: String?) {
        if (!activity.isFinishing && !TextUtils.isEmpty(msg)) {
            ToastUtils.showText(activity, msg)
        }
    }
}
