package com.pelnoren.chunk.model.cp

/**
 * Decode states of a memento's enter and standby animations, as kept in
 * [MementoCacheInfo.enterDecodeState] and [MementoCacheInfo.standbyDecodeState]; the decode
 * listeners write 2 on success and 3 on failure, and a new cache entry starts at 0.
 */
internal class CacheInfo {
    companion object {
        // 未解码
        const val STATE_INIT = 0
        // 解码成功
        const val STATE_SUCCEED = 2
        // 解码失败
        const val STATE_FAILED = 3
    }
}
