/*
 * A function object that, given a new group role, rebuilds the presenter's self member info from
 * the current user config and dress pendant, keeping the entity's last update time. When no self
 * member info is loaded, it does nothing.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.GroupUserEntity

internal class SelfMemberRoleUpdater(private val presenter: GroupChatPresenter) : (GroupRoleEntity) -> Unit {
    override fun invoke(role: GroupRoleEntity) {
        val entity = presenter.mSelfMemberInfo
        if (entity != null) {
            entity.update(GroupUserEntity(BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().getUserDressPendantUri(), role, entity.getLastUpdateTime()))
        }
    }
}
