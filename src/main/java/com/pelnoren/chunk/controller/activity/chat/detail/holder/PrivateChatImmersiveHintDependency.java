/*
 * Declares two checks, one for a user entity and one for a group entity, that return whether the
 * chat hint may be shown for that chat.
 */
package com.pelnoren.chunk.controller.activity.chat.detail.holder;

import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

public interface PrivateChatImmersiveHintDependency {
    /**
     * 单聊弹窗是否显示
     *
     * @return true:可显示，false:不显示
     */
    boolean shouldShowImmersiveHint(BaseUserEntity entity);

    /**
     * 群聊弹窗是否显示
     *
     * @return true:可显示，false:不显示
     */
    boolean shouldShowImmersiveHint(AbsChatGroupEntity chatGroupEntity);
}
