package com.pelnoren.chunk.model.gift

//礼物在不在房间中使用的的标识符
//房间 chatRoom
//陪玩房间 room 或者
//请求礼物是使用的字段
//动态 feed
//抢单 grab
@Retention(AnnotationRetention.SOURCE)
annotation class GiftSceneTypeDef{
    companion object {
        /**
         * These strings are sent to the server as the scene value, so they must match its spelling
         * exactly.
         */
        const val CHATROOM: String = "chatRoom"
        const val ROOM: String = "room"
        const val FEED: String = "feed"
        const val GRAB: String = "grab"
    }
}
