/*
 * Defines integer priority levels for the continuous gift queue and works out a gift's level from
 * who sent and who received it. queryGiftPriority reads the priority already stored on the
 * present. Only when that value is 0 does it classify the gift and write the result back, so later
 * calls return the stored value.
 */
package com.pelnoren.chunk.model.room.gift

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity

/**
 * <pre>
 *     desc   : 连续礼物队列优先级
 * </pre>
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class NormalRoomPresentPriority() {

    companion object {

        /**
         * UNKNOWN: 未处理或解析错误的情况下可能回出现此优先级
         * RECEIVE: 与用户相关的礼物最高优先级，且需要保证相关礼物按收到顺序播放
         * SEND: 发出去的礼物第二优先级
         * OTHER: 根据规则未被归入前三类的礼物一律归为第四类
         */
        const val UNKNOWN = 0
        const val RECEIVE = 2
        const val SEND = 3
        const val OTHER = 1

        /**
         * <pre>
         *     desc   : 礼物队列优先级
         * </pre>
         */
        @NormalRoomPresentPriority
        fun queryGiftPriority(present: SketchyPresentMultiMessageEntity?, sender: BaseUserEntity?, selfUserId: Int, oldVersionTargetUserId: Int): Int {
            // Any non-zero stored priority is returned unchanged, even one outside these
            // constants.
            var priority = present?.priority ?: 0
            if (priority == 0) {
                // RECEIVE stays unless a later check demotes it. Example with self 7 and sender 5:
                // users [3,7] keeps RECEIVE, while users [3] becomes OTHER.
                priority = RECEIVE
                if (present != null) {
                    if (sender?.userId == selfUserId) {
                        priority = SEND
                    } else {
                        val users: IntArray? = present.users
                        if (users != null && users.isNotEmpty()) {
                            var selfReceiveGift = false
                            for (user in users) {
                                if (user == selfUserId) {
                                    selfReceiveGift = true
                                    break
                                }
                            }
                            if (!selfReceiveGift) {
                                priority = OTHER
                            }
                        } else {
                            // With a null or empty users array, the check falls back to the single
                            // target id. A target of 7 with self 7 keeps RECEIVE.
                            if (oldVersionTargetUserId != selfUserId) {
                                priority = OTHER
                            }
                        }
                    }
                } else {
                    // A null present yields OTHER, and nothing is stored because there is no
                    // object to write to.
                    priority = OTHER
                }
                present?.priority = priority
            }
            return priority
        }

    }

}
