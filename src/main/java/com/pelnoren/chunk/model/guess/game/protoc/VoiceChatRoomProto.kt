/*
 * Wraps room data packets in a PaletteBuf envelope, where ac tags the payload type and data holds
 * the inner bytes. parse routes the inner bytes to GuessDrawEntity or SharkBiteModelMessage by
 * that tag and returns null for any other tag. provide fills a builder, taking one from the pool
 * if initRecyclerPool has run, and recycle hands it back; after releaseRecyclerPool, provide
 * builds fresh builders and recycle drops them.
 */
package com.pelnoren.chunk.model.guess.game.protoc

import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.protoc.PaletteMsgProto
import com.pelnoren.chunk.model.guess.game.sharkbite.SharkBiteModelMessage
import java.util.concurrent.LinkedBlockingQueue

/**
 * Fun: 语音房间、合成房间的转换接口
 */
interface VoiceChatRoomProto {
    /**
     * Implementations return one of the VoiceChatRoomProtoTypeDef constants, the same tags parse
     * checks.
     */
    @VoiceChatRoomProtoTypeDef
    fun getDataPackType(): Int

    companion object {
        /**
         * Null until initRecyclerPool runs; while null, pooling is off.
         */
        private var _recyclerPool: LinkedBlockingQueue<PaletteMsgProto.PaletteBuf.Builder>? = null

        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun parse(debug: Boolean, source: String, data: ByteArray): VoiceChatRoomProto? {

            val buf = PaletteMsgProto.PaletteBuf.parseFrom(data)

            buf?.let {
                val ac = it.ac
                val bytes = it.data.toByteArray()
                if (ac == VoiceChatRoomProtoTypeDef.GUESS_DRAW_CANVAS_DATA_PACKAGE) {
                    return GuessDrawEntity.fromByteArray(bytes, debug, "ProtoParse", source)
                } else if (ac == VoiceChatRoomProtoTypeDef.SHARK_BITE_DATA_PACKAGE) {
                    return SharkBiteModelMessage.fromByteArray(bytes)
                }
            }
            return null
        }

        @JvmStatic
        fun provide(@VoiceChatRoomProtoTypeDef type: Int, data: ByteArray): PaletteMsgProto.PaletteBuf.Builder? {
            var builder: PaletteMsgProto.PaletteBuf.Builder? = _recyclerPool?.poll()
            if (builder == null) {
                builder = PaletteMsgProto.PaletteBuf.newBuilder()
            }

            builder?.let {
                it.ac = type
                it.data = ByteString.copyFrom(data)
            }

            return builder
        }

        @JvmStatic
        fun recycle(builder: PaletteMsgProto.PaletteBuf.Builder?) {
            builder?.let {
                // Clearing data lets the old payload be freed while the builder waits in the pool;
                // ac is left as is until the next provide overwrites it.
                it.data = ByteString.EMPTY
                _recyclerPool?.offer(it)
            }
        }

        @JvmStatic
        fun initRecyclerPool() {
            // Replaces any existing pool with an empty one, so builders queued before this call
            // are dropped.
            _recyclerPool = LinkedBlockingQueue()
        }

        @JvmStatic
        fun releaseRecyclerPool() {
            _recyclerPool?.clear()
            _recyclerPool = null
        }
    }

}
