/*
 * Loads a fixed list of sound effects into a worker-thread sound pool, then plays or stops them by
 * the key each was registered under. Each init method builds parallel tables indexed by load
 * order: the pool's load id, a loaded flag and a pending-play slot. stringMap turns a path, or a
 * raw resource id as text, into that index. A play request for a sample that is still loading is
 * parked and later run by the load-complete listener. Until an init method runs, the tables are
 * null and every play or stop request does nothing.
 */
package com.pelnoren.chunk.game.singerduel.module

import android.content.Context
import android.content.res.AssetManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.util.SparseArray
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import java.io.IOException

class SingerDuelSoundPool {

    /**
     * Load ids by index; null until an init method runs, and zeroed by release.
     */
    private var soundIdArray: IntArray? = null
    private var soundLoadState: BooleanArray? = null
    /**
     * Holds at most one deferred play per index, so a later request for the same unloaded sample
     * replaces the earlier one.
     */
    private var soundPoolDelayMap: SparseArray<Runnable>? = null

    /**
     * A duplicate key keeps its last index: paths [a, b, a] give a→2 and b→1, while all three
     * entries are still loaded.
     */
    private val stringMap = linkedMapOf<String, Int>()

    private val resTypeNotInit = 0
    private val resTypeAsset = 1
    private val resTypeRaw = 2
    private val resTypeFile = 3
    private var resType = resTypeNotInit

    /**
     * The pool is built on first use, after construction, so the listener declared below is
     * already set when it is attached here.
     */
    private val soundPool: WorkerThreadSoundPool by lazy {
        val soundPool = WorkerThreadSoundPool()
        val builder = SoundPool.Builder().setMaxStreams(10)
                .setAudioAttributes(
                        AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build()
                )
        soundPool.init(builder)
        soundPool.setOnLoadCompleteListener(soundPoolLoadCompleteListener)
        soundPool
    }

    private val soundPoolLoadCompleteListener = object : WorkerThreadSoundPool.OnLoadCompleteListener {
        // Skips callbacks from other pools. It marks the matching index loaded, runs and drops its
        // parked play, and stops at the first index with that id.
        override fun onLoadComplete(soundPool: WorkerThreadSoundPool, sampleId: Int, status: Int) {
            if (soundPool == this@SingerDuelSoundPool.soundPool) {
                soundIdArray?.forEachIndexed { index, id ->
                    if (id == sampleId) {
                        soundLoadState?.set(index, true)
                        soundPoolDelayMap?.get(index)?.let {
                            it.run()
                            soundPoolDelayMap?.remove(index)
                        }
                        return
                    }
                }
            }
        }
    }

    //路径
    fun initPath(filePathArray: Array<String>) {
        resType = resTypeFile
        // The old tables are replaced, not merged, so keys from an earlier init no longer resolve.
        soundIdArray = IntArray(filePathArray.size) { 0 }
        soundLoadState = BooleanArray(filePathArray.size) { false }
        soundPoolDelayMap = SparseArray<Runnable>()
        stringMap.clear()
        var count = 0
        filePathArray.forEach {
            stringMap[it] = count
            soundIdArray?.also { array ->
                array[count] = soundPool.load(it, 1)
                count++
            }
        }
    }

    //asset
    @Throws(IOException::class)
    fun initAsset(asset: AssetManager, assetFilePathArray: Array<String>) {
        resType = resTypeAsset
        soundIdArray = IntArray(assetFilePathArray.size) { 0 }
        soundLoadState = BooleanArray(assetFilePathArray.size) { false }
        soundPoolDelayMap = SparseArray<Runnable>()
        stringMap.clear()
        var count = 0
        assetFilePathArray.forEach {
            stringMap[it] = count
            soundIdArray?.also { array ->
                array[count] = soundPool.load(asset, it, 1)
                count++
            }
        }
    }

    //raw
    fun initRaw(context: Context, resIdArray: Array<Int>) {
        resType = resTypeRaw
        soundIdArray = IntArray(resIdArray.size) { 0 }
        soundLoadState = BooleanArray(resIdArray.size) { false }
        soundPoolDelayMap = SparseArray<Runnable>()
        stringMap.clear()
        var count = 0
        resIdArray.forEach {
            // The id is stored as text so that playEffect(Int) and stopEffect(Int) can find it.
            stringMap[it.toString()] = count
            soundIdArray?.also { array ->
                array[count] = soundPool.load(context, it, 1)
                count++
            }
        }
    }

    //播放
    fun playEffect(resId: Int, loop: Boolean) {
        // An unknown key does nothing. A loop request passes -1 as the loop value and a one-shot
        // passes 0, always at full volume and normal rate.
        stringMap[resId.toString()]?.also {
            soundIdArray?.also { ids ->
                val id = ids[it]
                if (soundLoadState?.get(it) == true) {
                    soundPool.play(id, 1f, 1f, 0, if (loop) -1 else 0, 1f)
                } else {
                    soundPoolDelayMap?.put(it, Runnable {
                        soundPool.play(id, 1f, 1f, 0, if (loop) -1 else 0, 1f)
                    })
                }
            }
        }
    }

    fun playEffect(path: String, loop: Boolean) {
        stringMap[path]?.also {
            soundIdArray?.also { ids ->
                val id = ids[it]
                if (soundLoadState?.get(it) == true) {
                    soundPool.play(id, 1f, 1f, 0, if (loop) -1 else 0, 1f)
                } else {
                    soundPoolDelayMap?.put(it, Runnable {
                        soundPool.play(id, 1f, 1f, 0, if (loop) -1 else 0, 1f)
                    })
                }
            }
        }
    }

    //停止
    fun stopEffect(resId: Int) {
        stringMap[resId.toString()]?.also {
            // Passes the stored load id for that index and returns early if the table is null.
            soundPool.stop(soundIdArray?.getOrNull(it) ?: return)
        }
    }

    fun stopEffect(path: String) {
        stringMap[path]?.also {
            soundPool.stop(soundIdArray?.getOrNull(it) ?: return)
        }
    }

    fun stopAllEffect() {
        soundPool.stopAll()
    }

    //释放
    fun release() {
        // The tables are cleared but stay allocated, so later plays and stops find no key and do
        // nothing.
        soundPool.release()
        soundPoolDelayMap?.clear()
        soundLoadState?.fill(false)
        soundIdArray?.fill(0)
        stringMap.clear()
    }

}
