/*
 * Reports the result of a kick-out request as a toast: a fixed success message on success, or the
 * error text passed in on failure.
 */
package com.pelnoren.chunk.controller.dialog.room

import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.RoomInfoData
import com.pelnoren.party.R

internal class KickOutFirstCallback : RoomInfoData.KickedOutRoomCallback {
    override fun onSucceed() {
        ToastUtils.showText(R.string.kick_out_succeed)
    }

    override fun onFailed(errno: Int, errMsg: String?) {
        ToastUtils.showText(errMsg)
    }
}
