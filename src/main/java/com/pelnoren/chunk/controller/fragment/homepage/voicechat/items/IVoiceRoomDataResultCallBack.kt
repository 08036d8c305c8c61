/*
 * Callback with one hook that takes a tag type for refreshing room data.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

interface IVoiceRoomDataResultCallBack {

    fun onRefreshRoomData(tagType: Int)

}
