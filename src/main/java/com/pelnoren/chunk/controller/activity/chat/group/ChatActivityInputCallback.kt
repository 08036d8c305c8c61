/*
 * Declares what a chat input view can ask of its host: mention candidates, adding one or all
 * users, the mention start index, saving text silently, and the group entity.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface ChatActivityInputCallback {
    fun onQueryAtUser(): ArrayList<AtUserEntity>
    fun addAtUser(user: BaseUserEntity)
    fun atUserAll()
    fun setAtStartIndex(mAtStartIndex: Int)
    fun saveTextWithoutNotifyView(text: CharSequence)

    fun provideFamilyEntity() : AbsChatGroupEntity?
}
