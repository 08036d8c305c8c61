/*
 * Defines the integer states for a bubble's overall load and for each effect decode, plus an
 * IntDef annotation that limits annotated values to them.
 */
package com.pelnoren.chunk.model.bubble

import androidx.annotation.IntDef

/**
 * 气泡加载状态
 */
@IntDef(value = [BubbleLoadState.STATE_LOADING, BubbleLoadState.STATE_INFO_SUCCESS, BubbleLoadState.STATE_RES_LOADING, BubbleLoadState.STATE_OLD_VERSION_SUCCEED,
    BubbleLoadState.STATE_SUCCEED, BubbleLoadState.STATE_FAILED, BubbleLoadState.STATE_SUCCEED_WITH_INTERCEPTED])
/**
 * Allowed on properties, fields, accessors and parameters and kept at runtime, so it can mark the
 * state fields in BubbleCacheInfo.
 */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD,
    AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.ANNOTATION_CLASS,
    AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BubbleLoadState
{
    // Values do not follow declaration order: STATE_SUCCEED_WITH_INTERCEPTED is 6 and STATE_FAILED
    // is 5. Compare states by equality, not ordering.
    companion object
    {
        /**
         * 加载中
         */
        const val STATE_LOADING = 0

        /**
         * 信息已加载
         */
        const val STATE_INFO_SUCCESS = 1

        /**
         * 参考 STATE_INFO_SUCCESS 状态进行加载气泡聊表情资源
         */
        const val STATE_RES_LOADING = 2

        /**
         * 图片信息和图片文件加载成功，使用旧版加载策略时，会出现次状态
         */
        const val STATE_OLD_VERSION_SUCCEED = 3

        /**
         * 成功
         */
        const val STATE_SUCCEED = 4

        /**
         * 拦截成功
         */
        const val STATE_SUCCEED_WITH_INTERCEPTED = 6

        /**
         * 失败
         */
        const val STATE_FAILED = 5
    }
}
