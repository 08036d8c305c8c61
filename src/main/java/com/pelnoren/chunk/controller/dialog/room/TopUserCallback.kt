/*
 * Shows a success toast when a top-user request succeeds; on failure nothing is shown, whatever
 * the error code.
 */
package com.pelnoren.chunk.controller.dialog.room

import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.party.R

internal class TopUserCallback : IMManagerPartyExtChat.ITopUserListener {
    override fun onSuccess(userId: Int, isTop: Boolean) {
        ToastUtils.showText(R.string.operate_user_successful_operation)
    }

    override fun onFailed(userId: Int, isTop: Boolean, errno: Int, errMsg: String?) {
    }
}
