/*
 * Carries one shark-bite game update: seat number, user id, a 4×4 float matrix and optional
 * selected positions. It converts this to and from SharkBiteMsg protobuf bytes. fromByteArray
 * unpacks the matrix row by row into a flat 16-element array and gets its object from provide,
 * which reuses a pooled instance when one is queued. toByteArray does the reverse from plain
 * values. The pool exists only between initRecyclerPool and releaseRecyclerPool, and callers
 * return instances with recycle.
 */
package com.pelnoren.chunk.model.guess.game.sharkbite

import com.google.protobuf.InvalidProtocolBufferException
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProto
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProtoTypeDef
import com.pelnoren.chunk.model.guess.game.sharkbite.protoc.SharkBiteModelProto
import java.util.concurrent.LinkedBlockingQueue

class SharkBiteModelMessage private constructor(
        seatNo: Int,
        userId: Int,
        mm: FloatArray,
        selectedPositions: IntArray?
) : VoiceChatRoomProto {

    var seatNo = seatNo
        private set//座位号

    var userId = userId//从1开始
        private set

    /**
     * Row-major order: index r*4+c holds field m<r><c>, so index 6 is m12 and index 12 is m30.
     */
    var mm: FloatArray = mm//鱼模型之间的连接矩阵
        private set

    /**
     * fromByteArray leaves this null, never empty, when the message lists no positions.
     */
    var selectedPositions: IntArray? = selectedPositions//已选择的
        private set

    companion object {
        private var _recyclerPool: LinkedBlockingQueue<SharkBiteModelMessage>? = null

        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun fromByteArray(bytes: ByteArray): SharkBiteModelMessage? {

            var m: SharkBiteModelMessage? = null

            // Malformed bytes throw InvalidProtocolBufferException to the caller.
            val msg = SharkBiteModelProto.SharkBiteMsg.parseFrom(bytes)

            msg?.let {
                val pMm = it.mm
                pMm?.let { pm ->
                    val mm = FloatArray(4 * 4)
                    mm[0] = pm.m00
                    mm[1] = pm.m01
                    mm[2] = pm.m02
                    mm[3] = pm.m03

                    mm[4] = pm.m10
                    mm[5] = pm.m11
                    mm[6] = pm.m12
                    mm[7] = pm.m13

                    mm[8] = pm.m20
                    mm[9] = pm.m21
                    mm[10] = pm.m22
                    mm[11] = pm.m23

                    mm[12] = pm.m30
                    mm[13] = pm.m31
                    mm[14] = pm.m32
                    mm[15] = pm.m33

                    val sps: IntArray? = if (!it.spList.isNullOrEmpty()) {
                        it.spList.toIntArray()
                    } else {
                        null
                    }

                    // mm and sps are new arrays, so the returned object is the only holder of
                    // them.
                    m = provide(it.no, it.uid, mm, sps)
                }
            }

            return m
        }


        @JvmStatic
        fun toByteArray(seatNo: Int, userId: Int, mm: FloatArray, selectedPositions: IntArray?): ByteArray? {
            // Any array that is not exactly 16 long gives null, and no partial message is built.
            if (mm.size != (4 * 4)) {
                return null
            }

            val builder = SharkBiteModelProto.SharkBiteMsg.newBuilder()
            builder.setNo(seatNo)
            builder.setUid(userId)

            val pMmBuilder = SharkBiteModelProto.Matrix.newBuilder()
            pMmBuilder.m00 = mm[0]
            pMmBuilder.m01 = mm[1]
            pMmBuilder.m02 = mm[2]
            pMmBuilder.m03 = mm[3]

            pMmBuilder.m10 = mm[0 + 4]
            pMmBuilder.m11 = mm[1 + 4]
            pMmBuilder.m12 = mm[2 + 4]
            pMmBuilder.m13 = mm[3 + 4]

            pMmBuilder.m20 = mm[0 + 8]
            pMmBuilder.m21 = mm[1 + 8]
            pMmBuilder.m22 = mm[2 + 8]
            pMmBuilder.m23 = mm[3 + 8]

            pMmBuilder.m30 = mm[0 + 12]
            pMmBuilder.m31 = mm[1 + 12]
            pMmBuilder.m32 = mm[2 + 12]
            pMmBuilder.m33 = mm[3 + 12]
            builder.mm = pMmBuilder.build()

            // A null array writes no sp entries, and so does an empty one; fromByteArray reads
            // both back as null.
            selectedPositions?.let {
                var i = 0
                while (i < it.size) {
                    builder.addSp(it[i])
                    i++
                }
            }

            return builder.build().toByteArray()
        }

        @JvmStatic
        fun initRecyclerPool() {
            // Keeps an existing pool and its queued instances, so a second call changes nothing.
            if (_recyclerPool == null) {
                _recyclerPool = LinkedBlockingQueue()
            }
        }

        @JvmStatic
        fun releaseRecyclerPool() {
            _recyclerPool?.clear()
            _recyclerPool = null
        }

        @JvmStatic
        fun provide(seatNo: Int, userId: Int, mm: FloatArray, selectedPositions: IntArray?): SharkBiteModelMessage? {
            // With no pool or an empty pool, a new instance is built. Otherwise all four fields of
            // the reused instance are overwritten. In both cases the arrays are stored by
            // reference, not copied.
            var model = _recyclerPool?.poll()
            if (model == null) {
                model = SharkBiteModelMessage(seatNo, userId, mm, selectedPositions)
            } else {
                model.seatNo = seatNo
                model.userId = userId
                model.mm = mm
                model.selectedPositions = selectedPositions
            }
            return model
        }

        @JvmStatic
        fun recycle(m: SharkBiteModelMessage) {
            // Does nothing when no pool is set; a queued instance keeps its old fields until
            // provide overwrites them.
            _recyclerPool?.offer(m)
        }
    }


    /**
     * This is the tag VoiceChatRoomProto.parse checks before routing bytes to fromByteArray.
     */
    override fun getDataPackType(): Int {
        return VoiceChatRoomProtoTypeDef.SHARK_BITE_DATA_PACKAGE
    }
}
