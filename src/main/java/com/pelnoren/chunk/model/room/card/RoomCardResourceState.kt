/*
 * Defines the integer load states as an IntDef annotation, so lint flags annotated Int fields
 * assigned any value other than these four; the annotation is also kept at runtime.
 */
package com.pelnoren.chunk.model.room.card

import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(
    RoomCardResourceState.STATE_LOADING,
    RoomCardResourceState.STATE_OLD_VERSION_SUCCEED,
    RoomCardResourceState.STATE_SUCCEED,
    RoomCardResourceState.STATE_FAILED
)
annotation class RoomCardResourceState {
    companion object {
        //加载中
        internal const val STATE_LOADING = 0

        //旧版本资源下载完成
        internal const val STATE_OLD_VERSION_SUCCEED = 1

        //资源加载完成
        internal const val STATE_SUCCEED = 2

        //资源加载失败
        internal const val STATE_FAILED = 3
    }
}
