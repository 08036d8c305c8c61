/*
 * Decides the row layout for each position of the voice-chat card preview list, reusing
 * VoiceChatCardAdapter and reading each row's entity through getEntity.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.preview

import com.pelnoren.chunk.controller.adapter.home.VoiceChatCardAdapter
import com.pelnoren.chunk.model.guess.NoviceTaskInfoEntity
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

@Suppress("MemberVisibilityCanBePrivate", "SpellCheckingInspection", "unused")
class VoiceChatCardPreviewAdapter : VoiceChatCardAdapter() {

    /**
     * 卡片类型
     * - 0:空对象或默认卡片
     * - 1:没有数据了
     * - 2:没有更多数据了
     * - 3:其他对象
     * - 5:新手任务
     */
    override fun getItemViewType(position: Int): Int {
        val entity: Any? = getEntity(position)
        var viewType: Int = 0

        if (entity == null) {
            viewType = 0
        } else if (entity is NoviceTaskInfoEntity) {
            viewType = 5
        } else if (entity is VoiceChatCardEntity) {
            // Only the last position can turn a VoiceChatCardEntity into type 2 or 1. Any other
            // position, or a last entity passing neither test, stays 0. The no-more-data test runs
            // first, so an entity passing both gets 2.
            if (itemCount > 0 && position == itemCount - 1) {
                if (entity.isNoMoreData && (!entity.assertSelfNonNull() || entity.isSelf)) {
                    viewType = 2
                } else if (!entity.assertSelfNonNull() && entity.isNoData) {
                    viewType = 1
                }
            }
        } else {
            viewType = 3
        }

        return viewType
    }

}
