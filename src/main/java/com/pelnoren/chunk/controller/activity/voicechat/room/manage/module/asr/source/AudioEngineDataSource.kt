/*
 * Converts little-endian 16-bit PCM byte chunks from write() into shorts and passes them through
 * an AudioResample created in start(). read() serves the resampled shorts and blocks until a full
 * request can be filled. A read-write lock guards the resampler reference: write() and read() take
 * the read lock, while start() and stop() take the write lock to replace or release it, so release
 * never runs in the middle of a resampler call. A separate monitor lets write() and stop() wake a
 * waiting reader.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr.source

import com.pelnoren.audioengine.utils.AudioResample
import com.tencent.aai.audio.data.PcmAudioDataSource

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.util.concurrent.locks.ReentrantReadWriteLock

class AudioEngineDataSource : PcmAudioDataSource {

    private val lock = java.lang.Object()
    private var mAudioResample: AudioResample? = null
    private val resampleLock = ReentrantReadWriteLock()

    fun write(data: ByteArray?, channel: Int) {
        resampleLock.readLock().lock()
        try {
            // Data written before start() or after stop() is dropped.
            val audioResample = mAudioResample ?: return
            data ?: return
            val shortBuffer: ShortBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            // An odd trailing byte is ignored: 5 bytes give 2 shorts.
            val shortArray: ShortArray = ShortArray(data.size / 2)
            shortBuffer.get(shortArray)
            audioResample.write(shortArray, channel)
            shortBuffer.clear()
            synchronized(lock) {
                lock.notify()
            }
        } finally {
            resampleLock.readLock().unlock()
        }

    }

    /**
     * Returns either length, once the resampler fills the whole buffer, or 0 when no resampler
     * exists before a fill succeeds.
     */
    override fun read(audioPcmData: ShortArray, length: Int): Int {
        if (mAudioResample == null) {
            return 0
        }
        var hasResult = false
        var result = 0
        while (!hasResult) {
            resampleLock.readLock().lock()
            try {
                // Covers a stop() that lands between waits; result is still 0 here.
                val audioResample = mAudioResample ?: return result
                hasResult = audioResample.read(audioPcmData, length)
            } finally {
                resampleLock.readLock().unlock()
            }
            if (!hasResult) {
                synchronized(lock) {
                    try {
                        // Skips the wait once stop() has cleared the resampler, so the next pass
                        // returns 0.
                        if (mAudioResample != null) {
                            lock.wait()
                        }
                    } catch (e: Exception) {

                    }
                }
            } else {
                result = length
            }
        }

        return result
    }

    override fun start() {
        resampleLock.writeLock().lock()
        try {
            mAudioResample = AudioResample().apply {
                init(48000, 16000)
            }
        } finally {
            resampleLock.writeLock().unlock()
        }

    }

    /**
     * Takes the write lock, so it waits until any write() or read() holding the read lock has left
     * the resampler.
     */
    override fun stop() {
        resampleLock.writeLock().lock()
        try {
            mAudioResample?.release()
            mAudioResample = null
        } finally {
            resampleLock.writeLock().unlock()
        }
        // Notifies after the write lock is released, so a waiting reader wakes, finds
        // mAudioResample null and returns 0.
        synchronized(lock) {
            lock.notify()
        }
    }

    override fun isSetSaveAudioRecordFiles(): Boolean {
        return false
    }

}
