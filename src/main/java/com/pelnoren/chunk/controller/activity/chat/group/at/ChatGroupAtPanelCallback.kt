/*
 * Callbacks for an @-mention panel: it is opened and dismissed, and it reports either one chosen
 * user or an @-all choice.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import com.pelnoren.chunk.model.room.BaseUserEntity

interface ChatGroupAtPanelCallback {

    /**
     * 打开@人列表回调
     */
    fun openGroupAt()

    /**
     * 关闭@人列表回调
     */
    fun dismiss(open: Boolean)

    fun atUser(atMember: BaseUserEntity)

    fun atUserAll()
}
