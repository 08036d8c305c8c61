/*
 * Callback that the room card adapter calls with the card bound to the clicked item.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

/**
 *
 *  鲨鱼咬人主页--房间卡片列表 的适配器 监听
 *
 */
interface SharkBiteHomeRoomAdapterListener {

    fun onCardClicked(card: VoiceChatCardEntity)

}
