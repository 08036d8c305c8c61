/*
 * Declares the listener through which a VoiceChatRoomGameResourceManager reports the outcome of a
 * resource check: prepared, check failed, version mismatch, or app too old. Every method receives
 * the reporting manager, so one listener can serve several managers.
 */
package com.pelnoren.chunk.game.currency.resource.callbacks

import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager

interface VoiceChatRoomGameResourceCheckCallback {

    /**
     * resourceConfig is nullable, so a prepared result may arrive without a config entity, and
     * implementations must allow for that.
     */
    fun onResourcePrepared(manager: VoiceChatRoomGameResourceManager,
                           isDownloadSucceed: Boolean,
                           resourceConfig: VoiceChatRoomGameResourceConfigEntity?)

    /**
     * 请求资源列表的请求过程的错误
     */
    fun onResourceCheckFailed(manager: VoiceChatRoomGameResourceManager,
                              isDownloadFailed: Boolean,
                              errno: Int,
                              errMsg: String?)

    /**
     * 资源文件版本号 和 配置中文件版本号不匹配
     */
    fun onResourceMismatched(manager: VoiceChatRoomGameResourceManager,
                             resourceConfig: VoiceChatRoomGameResourceConfigEntity,
                             @VoiceChatRoomGameResourceManager.ResourceMismatchedState
                             resourceMismatchedState: Int)

    fun onResourceNeedHigherAppVersion(manager: VoiceChatRoomGameResourceManager)
}
