package com.pelnoren.chunk.app.database.chat.group

import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes

/**
 * Storage contract for per-group configuration, keyed by group id plus group type, with IM group
 * id as a second lookup.
 */
interface ChatGroupDAO {

    /**
     * 从数据库查询群组配置
     *
     * @param   groupId 群组ID
     *
     * @param   groupType 群组类型
     *
     * @return  查询到的群组配置
     */
    fun queryChatGroup(groupId: String, groupType: Int): ChatGroupAttributes?

    /**
     * 根据IM群组ID查询Group信息
     *
     * @param   imGroupId IM群组ID
     *
     * @return  查询到的群组配置
     */
    fun queryChatGroupByIMGroupId(imGroupId: String): ChatGroupAttributes?

    /**
     * 新增群组配置信息
     *
     * @param   attributes 要插入的群组配置
     *
     * @return  是否新增成功
     */
    fun insertChatGroup(attributes: ChatGroupAttributes): Boolean

    /**
     * 更新群组配置信息
     *
     * @param   attributes 新的群组配置
     *
     * @return  是否更新成功
     */
    fun updateChatGroup(attributes: ChatGroupAttributes): Boolean

    /**
     * 删除群组
     *
     * @param   groupId 要删除的群组ID
     *
     * @param   groupType 群组类型
     *
     * @return  被删除的群组配置，未删除时为null
     */
    fun deleteChatGroup(groupId: String, groupType: Int): ChatGroupAttributes?

}
