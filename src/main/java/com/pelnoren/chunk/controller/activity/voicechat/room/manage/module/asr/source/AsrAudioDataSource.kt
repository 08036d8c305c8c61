/*
 * Buffers the PCM bytes pushed by write() in a CycleBuffer and hands them out as shorts to read().
 * read() blocks until the requested length is filled or stop() runs. start() creates a fresh
 * buffer and enables reading; stop() drops the buffer and wakes a waiting reader through the
 * shared lock monitor.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr.source

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.asr.CycleBuffer
import com.tencent.aai.audio.data.PcmAudioDataSource

class AsrAudioDataSource : PcmAudioDataSource {

    private val lock = java.lang.Object()
    private var cycleBuffers: CycleBuffer? = null
    @Volatile
    private var isStarted: Boolean = false

    fun write(data: ByteArray) {
        // Writes before start() or after stop() are dropped; after a write, notify wakes a blocked
        // reader.
        cycleBuffers?.let {
            it.write(data)
            synchronized(lock) {
                lock.notify()
            }
        }
    }

    override fun read(audioPcmData: ShortArray, length: Int): Int {
        if (cycleBuffers == null) {
            return 0
        }
        var readTag = length
        var tagOffset = 0

        var readSize = 0

        // Keeps reading until length shorts are filled. Example: length 640, a read gives 200, the
        // loop waits, then gets 440, and returns 640; it returns fewer only once stopped.
        while (readTag > 0 && isStarted) {
            val read = cycleBuffers?.read(audioPcmData, tagOffset, readTag) ?: break
            if (read > 0) {
                readSize += read
                readTag -= read
                tagOffset += read
            } else {
                synchronized(lock) {
                    // Checks the flag again under the lock; stop() clears isStarted before it
                    // notifies, so a reader that arrives after stop() does not wait.
                    if (isStarted) {
                        lock.wait()
                    }
                }
            }
        }

        return readSize
    }

    override fun start() {
        this.cycleBuffers = CycleBuffer()
        isStarted = true
    }

    override fun stop() {
        this.cycleBuffers = null
        isStarted = false
        synchronized(lock) {
            lock.notify()
        }
    }

    override fun isSetSaveAudioRecordFiles(): Boolean {
        return false
    }

}
