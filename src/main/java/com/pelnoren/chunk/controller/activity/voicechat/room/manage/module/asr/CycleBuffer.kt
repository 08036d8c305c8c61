/*
 * Queues incoming byte chunks as little-endian 16-bit sample views and lets a reader drain them in
 * arrival order, spanning as many chunks as needed. write and read share the queue, and read
 * removes each fully consumed chunk as it goes.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.util.concurrent.LinkedBlockingQueue

class CycleBuffer {

    private val buffers = LinkedBlockingQueue<ShortBuffer?>()

    init {
        buffers.poll()
    }

    fun write(data: ByteArray?) {
        if (data != null) {
            buffers.offer(provide(data))
        }
    }

    /**
     * Returns the number of samples copied, which is less than length when data runs out. For
     * example, with chunks of 3 and 5 samples and length 4, it copies 3 and then 1, leaving 4
     * queued.
     */
    fun read(data: ShortArray?, offset: Int, length: Int): Int {
        val iterator = buffers.iterator()
        var expectedRead = length
        var actuallyRead = 0
        var targetReadIndex = offset
        while (iterator.hasNext()) {
            val buffer = iterator.next()
            if (buffer == null) {
                iterator.remove()
                continue
            }
            if (expectedRead <= 0) {
                break
            }
            val residue = buffer.remaining()
            if (residue <= 0) {
                iterator.remove()
                continue
            }
            val realReadLength = expectedRead.coerceAtMost(residue)
            buffer.get(data, targetReadIndex, realReadLength)
            targetReadIndex += realReadLength
            actuallyRead += realReadLength
            expectedRead -= realReadLength
            if (buffer.remaining() <= 0) {
                iterator.remove()
            }
            if (expectedRead <= 0) {
                break
            }
        }
        return actuallyRead
    }

    private fun provide(data: ByteArray): ShortBuffer {
        // Each pair of bytes becomes one sample, low byte first; an odd trailing byte is dropped.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
    }
}
