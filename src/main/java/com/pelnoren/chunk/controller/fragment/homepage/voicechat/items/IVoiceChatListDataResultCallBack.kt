/*
 * Callback that hands back want-play entries, the user's own room card and a refreshed flash duet
 * room config, each of which may be null.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceRoomResultEntity
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo

interface IVoiceChatListDataResultCallBack {

    fun onWantPlayResult(wantPlayInfo: List<RoomListWantPlayInfo>?)

    fun onSelfResult(selfRoomEntity: VoiceChatCardEntity?)

    fun onFlashDuetRoomConfigRefreshed(config: VoiceRoomResultEntity.FlashRoomConfig?)

}
