/*
 * Defines the three integer reply statuses as an IntDef annotation, so lint checks any int field
 * or parameter marked with it against these constants. Runtime retention keeps the annotation
 * visible through reflection.
 */
package com.pelnoren.chunk.model.chat.ai

import androidx.annotation.IntDef

/**
 *
 * 收A的状态;
 *
 */
@Retention(AnnotationRetention.RUNTIME)
@IntDef(AIChatReplyStatus.REPLY_STATUS_WAITING, AIChatReplyStatus.REPLY_STATUS_SUCCEED, AIChatReplyStatus.REPLY_STATUS_FAILED)
annotation class AIChatReplyStatus {
    companion object {
        /**
         * 0: 等待中
         */
        const val REPLY_STATUS_WAITING = 0
        /**
         * 1: 收A成功
         */
        const val REPLY_STATUS_SUCCEED = 1
        /**
         * 2: 收A失败
         */
        const val REPLY_STATUS_FAILED = 2
    }
}
