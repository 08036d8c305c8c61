/*
 * Records a sung snippet into a WAV file and scores it against a Base64 MIDI reference. Callers
 * open, write, close and then detect, and deleteFile removes the recording. Writes share a read
 * lock, while open and close take the write lock to replace the writer.
 */
package com.pelnoren.chunk.game.singerduel.module.audio

import com.pelnoren.audioengine.utils.MusicDetect
import com.pelnoren.audioengine.utils.WavWriter
import com.pelnoren.chunk.app.utils.Base64Utils
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelScoreConfigEntity
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.roundToInt

class SingerDuelGameSingingDetect(
        private val scoreConfig: SingerDuelScoreConfigEntity?,
        private val folder: File?,
        val roomId: String?,
        val playId: String?,
        val pipelineId: Int,
        val snippetId: Int,
        private val midi: String?,
) {

    private var writer: WavWriter? = null
    private val lock by lazy {
        ReentrantReadWriteLock()
    }

    //文件名
    private val fileName: String by lazy {
        StringBuilder().let {
            it.append(roomId ?: "")
                    .append('_').append(playId ?: "")
                    .append('_').append(pipelineId)
                    .append('_').append(snippetId)
        }.toString()
    }

    val audioFile by lazy {
        File(folder, fileName)
    }

    //打开文件
    fun open() {
        lock.writeLock().lock()
        try {
            //释放原有的录音对象
            writer?.close()
            writer = null
            //初始化文件，如果已经存在则删除，如果不存在则创建父目录
            if (audioFile.exists()) {
                audioFile.delete()
            } else {
                audioFile.parentFile?.also {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                }
            }
            //打开录音设备
            if (writer == null) {
                writer = WavWriter().apply {
                    open(audioFile.absolutePath)
                }
            }
        } finally {
            lock.writeLock().unlock()
        }
    }

    //追加音频数据
    fun write(bytes: ByteArray) {
        // Writes may overlap each other but never an open or close, and bytes are dropped when no
        // writer is open.
        lock.readLock().lock()
        try {
            writer?.write(bytes)
        } finally {
            lock.readLock().unlock()
        }
    }

    //关闭录音设备
    fun close() {
        lock.writeLock().lock()
        try {
            writer?.close()
            writer = null
        } finally {
            lock.writeLock().unlock()
        }
    }

    //检测得分
    fun detect(): Int {
        val midiBytes = Base64Utils.decodeToBytes(midi, 0)
        // Returns -1 if the reference decodes to null or empty, or if no recording exists.
        // Otherwise it scales the result by 100 and rounds it, e.g. 0.876 gives 88.
        return if (midiBytes == null || midiBytes.isEmpty() || !audioFile.exists()) -1 else {
            // With no config nothing is set, so MusicDetect keeps whatever settings it already
            // holds.
            scoreConfig?.also {
                MusicDetect.setFusionRatio(it.fusionRatio)
                MusicDetect.setMaxCost(it.maxCostThr)
                MusicDetect.setSearchDuration(it.searchDuration)
                MusicDetect.setSearchStep(it.searchStep)
                MusicDetect.setDecayThr(it.decayThr)
            }
            (MusicDetect.detect(midiBytes, audioFile.absolutePath) * 100f).roundToInt()
        }
    }

    //删除文件
    fun deleteFile() {
        if (audioFile.exists()) {
            audioFile.delete()
        }
    }

}
