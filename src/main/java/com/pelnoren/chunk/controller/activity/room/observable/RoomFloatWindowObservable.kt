/*
 * Callbacks for all float windows cached, or for any one failing.
 */
package com.pelnoren.chunk.controller.activity.room.observable

interface RoomFloatWindowObservable {

    // 全部完成
    fun onAllFloatWindowCached()

    // 任一失败
    fun onFloatWindowCacheFail()

}
