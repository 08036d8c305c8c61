/*
 * Callbacks the record adapter raises from its shared click listeners on the header avatar, player
 * avatars and record cards.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteRecordEntity

/**
 * 鲨了个鱼相关
 * 大厅页面对战记录适配器监听器
 */
interface SharkBiteHomeRecordAdapterListener {
    fun onSelfAvatarClicked()
    /**
     * The adapter always passes null for user.
     */
    fun onUserAvatarClicked(userId: Int, user: BaseUserEntity?)
    fun onRecordClicked(record: SharkBiteRecordEntity)
}
