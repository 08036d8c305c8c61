/*
 * Defines integer codes for a chat group's type, status and invite restriction, each kept in the
 * companion of a runtime-retained annotation. It also has one check that decides whether a user
 * may invite members. The check combines the group's invite restriction with the user's role,
 * which is taken from their personal attributes and resolved through FamilyConfig.MemberRole.look
 * before it is compared.
 */
package com.pelnoren.chunk.app.config

import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity

interface GroupConfig {
    /** 群类型 */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class GroupType {
        /**
         * Codes are not sequential: VIP is 2 while FLASH_DUET is 1000, so no contiguous range
         * covers every group type.
         */
        companion object {
            /** 未知 */
            const val UNKNOWN = 0
            /** 家族 */
            const val FAMILY = 1
            /** 闪音 */
            const val FLASH_DUET = 1000
            /** VIP */
            const val VIP = 2
        }
    }

    /** 群状态 */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class GroupStatus {
        companion object {
            /** 正常 */
            const val NORMAL = 1
            /** 解散 */
            const val DISSOLUTION = 2
            /** 限制 */
            const val LIMITED = 3
        }
    }

    /** 群邀请模式 */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class GroupInviteRestriction {
        companion object {
            /** 所有人 */
            const val ALL = 0
            /** 群主 */
            const val OWNER = 1
            /** 群管理 */
            const val MANAGEMENT = 2
            /** 禁止邀请 */
            const val NONE = 3
        }
    }

    companion object {
        /** 是否有邀请成员权限 */
        fun hasGroupInviteMemberPermission(
            group: AbsChatGroupEntity?,
            personalAttrs: ChatGroupPersonalAttrsEntity?,
        ): Boolean {
            // A missing group or missing personal attributes always deny.
            return if (group == null || personalAttrs == null) {
                false
            } else when (group.inviteRestriction) {
                GroupInviteRestriction.ALL -> true
                GroupInviteRestriction.OWNER -> {
                    // OWNER admits only a role that look resolves to Owner.
                    FamilyConfig.MemberRole.look(personalAttrs.role?.role) == FamilyConfig.MemberRole.Owner
                }
                GroupInviteRestriction.MANAGEMENT -> {
                    val role = FamilyConfig.MemberRole.look(personalAttrs.role?.role)
                    // MANAGEMENT admits both the owner and the deputy; every other role is denied.
                    role == FamilyConfig.MemberRole.Owner || role == FamilyConfig.MemberRole.Deputy
                }
                else -> false
            }
        }
    }
}
