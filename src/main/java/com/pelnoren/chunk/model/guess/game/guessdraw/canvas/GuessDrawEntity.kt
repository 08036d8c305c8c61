/*
 * Models one packet of guess-draw strokes: a header (play id, round, seat, type, user, package
 * index), paint parameters (draw index, radius, color) and a list of percent-coordinate points.
 * toByteArray and fromByteArray convert between this object and a PaletteBuf protobuf message.
 * Instances come from provide(), which reuses objects handed back by recycle(). recycle() empties
 * the points first, so a caller must stop using an entity once it is recycled. pointsLock guards
 * the point list and the scratch proto list, and eachPoint takes the same lock.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw.canvas

import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.guess.game.guessdraw.protoc.PaletteProto.PaletteBuf
import com.pelnoren.chunk.model.guess.game.guessdraw.protoc.PaletteProto.PaletteHeadBuf
import com.pelnoren.chunk.model.guess.game.guessdraw.protoc.PaletteProto.PaletteOperateBuf
import com.pelnoren.chunk.model.guess.game.guessdraw.protoc.PaletteProto.PalettePointBuf
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProto
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProtoTypeDef
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

class GuessDrawEntity private constructor() : VoiceChatRoomProto {
    companion object {
        /**
         * Zero is rejected by isAvailablePackId, which accepts only positive ids.
         */
        const val NoPackId = 0

        // Instances handed back through recycle() for reuse by provide()
        private val recyclerPool: LinkedBlockingQueue<GuessDrawEntity> by lazy { LinkedBlockingQueue<GuessDrawEntity>() }

        fun toByteArray(dataPack: GuessDrawEntity): ByteArray {
            val protoDataBuilder = PaletteBuf.newBuilder()
            val dataHeaderBuilder = PaletteHeadBuf.newBuilder()
            val paintParamBuilder = PaletteOperateBuf.newBuilder()
            val pointBuilder = PalettePointBuf.newBuilder()
            dataHeaderBuilder.id = dataPack.pid
            dataHeaderBuilder.r = dataPack.round
            dataHeaderBuilder.t = dataPack.type
            dataHeaderBuilder.no = dataPack.seatNo
            dataHeaderBuilder.uid = dataPack.uid
            dataHeaderBuilder.pr = dataPack.packageIndex
            protoDataBuilder.setA(dataHeaderBuilder)
            paintParamBuilder.pia = dataPack.drawIndex
            paintParamBuilder.r = dataPack.radius
            paintParamBuilder.c = dataPack.color
            protoDataBuilder.setB(paintParamBuilder)
            // The lock is held while points are read, so addPointEntity or recycle on another
            // thread waits until copying finishes.
            dataPack.pointsLock.lock()
            try {
                dataPack.protoPoints.clear()
                dataPack.points?.forEach {
                    // A point is sent only if both coordinates are nonzero. For example, (0, 50)
                    // is dropped and (10, 50) is kept.
                    if (it.xPercent != 0 && it.yPercent != 0) {
                        // One builder is reused for every point. Each build() produces an
                        // immutable snapshot, so earlier points keep their own values.
                        pointBuilder.x = it.xPercent
                        pointBuilder.y = it.yPercent
                        dataPack.protoPoints.add(pointBuilder.build())
                    }
                }
                protoDataBuilder.addAllC(dataPack.protoPoints)
                // The scratch list is emptied after its messages are copied into the builder, so
                // it holds nothing between calls.
                dataPack.protoPoints.clear()
            } finally {
                dataPack.pointsLock.unlock()
            }
            return protoDataBuilder.build().toByteArray()
        }

        /**
         * Returns null and logs (when debug is set) if the header or the paint parameters are
         * missing. Any parse exception is reported and also yields null.
         */
        fun fromByteArray(bytes: ByteArray, debug: Boolean, tag: String, source: String): GuessDrawEntity? {
            try {
                val protoData = PaletteBuf.parseFrom(bytes)
                // The header fields are read before hasA() is checked; protobuf getters return
                // zero defaults when the header is absent.
                provide(protoData.a.id, protoData.a.r, protoData.a.no).apply {
                    if (protoData.hasA()) {
                        this.type = protoData.a.t
                        this.uid = protoData.a.uid
                        this.packageIndex = protoData.a.pr
                        if (protoData.hasB()) {
                            this.drawIndex = protoData.b.pia
                            this.radius = protoData.b.r
                            this.color = protoData.b.c
                            // Each proto point becomes a GuessDrawPointEntity, appended under the
                            // lock via addPointEntity.
                            protoData.cList?.forEach {
                                this.addPointEntity(GuessDrawPointEntity(it.x, it.y))
                            }
                        } else {
                            if (debug) {
                                LogUtil.e(tag, "parse data packs error: source = $source, does not has paint params.")
                            }
                            return null
                        }
                    } else {
                        if (debug) {
                            LogUtil.e(tag, "parse data packs error: source = $source, does not has data header.")
                        }
                        return null
                    }
                }.let {
                    return it
                }
            } catch (e: Exception) {
                BuglyManager.report(e)
                return null
            }
        }

        /**
         * Only pid, round and seatNo are reset here. A pooled instance keeps its other fields from
         * earlier use, with points emptied by recycle(), so callers assign what they need.
         */
        fun provide(playId: Long, roundNo: Int, seatNo: Int): GuessDrawEntity {
            return (recyclerPool.poll() ?: GuessDrawEntity()).apply {
                this.pid = playId
                this.round = roundNo
                this.seatNo = seatNo
            }
        }

        fun clearRecyclerPool() {
            recyclerPool.clear()
        }

        /**
         * A null entity is ignored. The queue is unbounded by default, so offer() adds every
         * instance.
         */
        private fun recycle(dataPack: GuessDrawEntity?) {
            dataPack?.let {
                recyclerPool.offer(it)
            }
        }

        fun isAvailablePackId(packId: Int) = packId > 0
    }

    /**
     * pid, round and seatNo are assigned only through provide().
     */
    var pid = 0L
        private set
    var round = 0
        private set
    var seatNo = 0
        private set
    var type = 0
    var drawIndex = 0
    var radius = 0
    var color = 0
    var action = 0
    var packageIndex = 0
    var uid = 0
    /**
     * Stays null until the first addPointEntity call creates the list.
     */
    var points: LinkedList<GuessDrawPointEntity>? = null
        private set
    /**
     * This lock is shared by addPointEntity, recycle, toByteArray and eachPoint.
     */
    val pointsLock: ReentrantLock by lazy { ReentrantLock() }
    private val protoPoints: LinkedList<PalettePointBuf> by lazy { LinkedList<PalettePointBuf>() }

    var xPercent = 0
    var yPercent = 0

    fun addPointEntity(point: GuessDrawPointEntity) {
        pointsLock.lock()
        try {
            if (null == this.points) {
                this.points = LinkedList()
            }
            this.points?.add(point)
        } finally {
            pointsLock.unlock()
        }
    }

    /**
     * Two packets match when type, color and radius are equal; a null argument never matches.
     */
    fun isSameType(another: GuessDrawEntity?): Boolean {
        if (null == another) return false
        return (another.type == this.type && another.color == this.color && another.radius == this.radius)
    }

    /**
     * The points are cleared under the lock before the entity goes back to the pool for provide()
     * to hand out again.
     */
    fun recycle() {
        pointsLock.lock()
        try {
            this.points?.clear()
        } finally {
            pointsLock.unlock()
        }
        recycle(this)
    }

    /**
     * This packet kind always reports data pack type 1.
     */
    @VoiceChatRoomProtoTypeDef
    override fun getDataPackType() = 1
}

/**
 * The action runs while pointsLock is held, so other threads' additions or recycle calls wait
 * until iteration ends.
 */
inline fun GuessDrawEntity.eachPoint(action: (GuessDrawPointEntity) -> Unit) {
    pointsLock.lock()
    try {
        points?.forEach {
            action.invoke(it)
        }
    } finally {
        pointsLock.unlock()
    }
}
