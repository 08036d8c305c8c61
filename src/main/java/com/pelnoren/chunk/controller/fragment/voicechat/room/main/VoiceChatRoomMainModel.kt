/*
 * An empty model that meets the main room contract and holds no data.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.main

class VoiceChatRoomMainModel : VoiceChatRoomMainContract.IModel {

}
