/*
 * Integer tags for a packet's payload type; they are kept at runtime and used to annotate tag
 * parameters and returns.
 */
package com.pelnoren.chunk.model.guess.game.protoc

/**
 * Fun: 语音房间或者合成房间数据包一些标识
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class VoiceChatRoomProtoTypeDef {
    companion object {
        /**
         * 你画我猜-画板数据
         */
        const val GUESS_DRAW_CANVAS_DATA_PACKAGE: Int = 1

        /**
         * 鲨鱼咬屁股－鱼数据
         */
        const val SHARK_BITE_DATA_PACKAGE: Int = 2
    }
}
