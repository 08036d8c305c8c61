/*
 * Handles the IM SDK result of changing a group's do-not-disturb setting: on success it shows a
 * confirmation toast, then stores the disturb flag and update time given at construction on the
 * conversation group.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import com.pelnoren.chunk.app.im.chat.ConversationGroup
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.party.R
import com.tencent.imsdk.v2.V2TIMCallback

class DisturbStateCallback(private val conversationGroup: ConversationGroup,
                           private val disturb : Boolean,
                           private val updateTime: Long
): V2TIMCallback {

    override fun onSuccess() {
        ToastUtils.showText(R.string.family_chat_tips_ok)
        conversationGroup.updateGroupDisturb(disturb,updateTime);
    }

    override fun onError(code: Int, desc: String?) {
    }

}
