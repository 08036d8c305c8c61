/*
 * Shows a toast for a kick-out result: the fixed success string on success, or the given error
 * message on failure, with errno unused.
 */
package com.pelnoren.chunk.controller.dialog.room

import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.RoomInfoData
import com.pelnoren.party.R

internal class KickOutSecondCallback : RoomInfoData.KickedOutRoomCallback {
    override fun onSucceed() {
        ToastUtils.showText(R.string.kick_out_succeed)
    }

    override fun onFailed(errno: Int, errMsg: String?) {
        ToastUtils.showText(errMsg)
    }
}
