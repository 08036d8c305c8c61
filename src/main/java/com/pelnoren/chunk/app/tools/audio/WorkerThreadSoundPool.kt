/*
 * Wraps an Android SoundPool so that play and stop requests become messages handled on one
 * HandlerThread, while loading runs on the caller's thread. init must come first: it builds a
 * SoundPool, releases any earlier one and starts the worker once, and the worker registers a
 * SoundPoolHandler with the MessageSender only if its SoundPool is still current. The worker
 * records the latest stream id per soundID so that stop and stopAll can find streams. release
 * tears down the pool, the thread and the queue under the same lock as init.
 */
package com.pelnoren.chunk.app.tools.audio

import android.content.Context
import android.content.res.AssetManager
import android.media.SoundPool
import android.os.Build
import android.os.HandlerThread
import android.os.Looper
import android.util.SparseIntArray
import androidx.annotation.AnyRes
import androidx.annotation.Keep
import androidx.annotation.RawRes
import androidx.annotation.RequiresApi
import androidx.core.util.keyIterator
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * description ： 基于Message模型的SoundPool
 */
@Keep
class WorkerThreadSoundPool {
    /**
     * 仿SoundPool的状态侦听器
     */
    fun interface OnLoadCompleteListener {
        fun onLoadComplete(soundPool: WorkerThreadSoundPool, sampleId: Int, status: Int)
    }

    /**
     * Guards the fields that init and release swap and that the worker's onLooperPrepared reads.
     */
    private val _lock: ReentrantLock by lazy {
        ReentrantLock()
    }
    private val _ms: MessageSender by lazy {
        MessageSender()
    }
    /**
     * Reports this wrapper rather than the SoundPool, and reads the listener at callback time, so
     * the listener may be set after init.
     */
    private val _spListener: SoundPool.OnLoadCompleteListener by lazy {
        SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
            onLoadCompleteListener?.onLoadComplete(this, sampleId, status)
        }
    }
    /**
     * Holds spent PlayParams: innerPlay fills it on the worker thread and play drains it on
     * callers' threads.
     */
    private val _rp: LinkedBlockingQueue<PlayParams> by lazy {
        LinkedBlockingQueue()
    }
    /**
     * Maps a soundID to the stream id of its last successful play; replaying a soundID overwrites
     * the entry, so stop reaches only the newest stream.
     */
    private val _playing: SparseIntArray by lazy {
        SparseIntArray()
    }

    private var _thread: HandlerThread? = null
    private var _looper: Looper? = null
    private var _sp: SoundPool? = null
    private var onLoadCompleteListener: OnLoadCompleteListener? = null

    /**
     * 空流id，通常用于判定播放失效
     */
    private val NONE_STREAM_ID = 0

    /**
     * 初始化SoundPool
     * @param builder Builder
     */
    fun init(builder: SoundPool.Builder) {
        //加锁
        _lock.withLock {
            //创建本地音效实例
            val sp = builder.build()
            //设置状态监听器
            sp.setOnLoadCompleteListener(_spListener)
            // Stream ids from the released pool mean nothing to the new one, hence the clear of
            // _playing below.
            _sp?.apply {
                setOnLoadCompleteListener(null)
                release()
            }
            _sp = sp
            _playing.clear()
            // The worker starts only when no looper exists, which is on the first init or after
            // release; otherwise it is reused.
            if (_looper == null) {
                //启动独立音效线程
                object : HandlerThread("HcSoundPool") {
                    override fun onLooperPrepared() {
                        var doQuit = false
                        //加锁
                        _lock.withLock {
                            // If init or release ran again before this thread was ready, sp no
                            // longer matches _sp and the thread quits without being registered.
                            if (sp == _sp) {
                                _thread = this
                                _looper = looper
                                _ms.initial(SoundPoolHandler(looper, this@WorkerThreadSoundPool))
                            } else {
                                doQuit = true
                            }
                        }
                        //释放thread
                        if (doQuit) {
                            quitSafely()
                        }
                    }
                }.start()
            } else {
                _ms.clear()
            }
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        //加锁
        _lock.withLock {
            //销毁SoundPool
            _sp?.apply {
                setOnLoadCompleteListener(null)
                release()
            }
            _sp = null
            _looper = null
            _thread?.quitSafely()
            _thread = null
            _ms.release()
            _rp.clear()
        }
    }

    /**
     * 加载音频
     * @param context Context
     * @param resId Int
     * @param priority Int
     * @return Int
     */
    fun load(context: Context, @RawRes @AnyRes resId: Int, priority: Int): Int {
        // Loads return 0 before init or after release.
        return _sp?.load(context, resId, priority) ?: 0
    }

    /**
     * 加载音频
     * @param path String
     * @param priority Int
     * @return Int
     */
    fun load(path: String, priority: Int): Int {
        return _sp?.load(path, priority) ?: 0
    }

    /**
     * 加载音频
     * @param asset AssetManager
     * @param path String
     * @param priority Int
     * @return Int
     * @throws IOException
     */
    @RequiresApi(Build.VERSION_CODES.GINGERBREAD)
    @Throws(IOException::class)
    fun load(asset: AssetManager, path: String, priority: Int): Int {
        // The descriptor is closed even when _sp is null.
        val afd = asset.openFd(path)
        try {
            return _sp?.load(afd, priority) ?: 0
        } finally {
            afd.close()
        }
    }


    /**
     * 播放音频
     * @param soundID Int                  加载时返回的音频id
     * @param leftVolume Float             左耳音量
     * @param rightVolume Float            右耳音量
     * @param priority Int                 播放优先级
     * @param loop Int                     循环次数，值为 -1 代表无限循环
     * @param rate Float                   播放速率，取值 0.5-2.0
     */
    fun play(
        soundID: Int,
        leftVolume: Float,
        rightVolume: Float,
        priority: Int,
        loop: Int,
        rate: Float
    ) {
        // The SoundPool call happens later in innerPlay on the worker, so no stream id comes back
        // here.
        _ms.s(
            SoundPoolHandler.MSG_PLAY,
            buildPlayParams(soundID, leftVolume, rightVolume, priority, loop, rate)
        )
    }

    /**
     * 停止播放
     * @param soundID Int                  加载时返回的音频id
     */
    fun stop(soundID: Int) {
        _ms.s(SoundPoolHandler.MSG_STOP, null, soundID, 0)
    }

    /**
     * 停止所有播放
     */
    fun stopAll() {
        _ms.s(SoundPoolHandler.MSG_STOP_ALL)
    }


    /*设置加载状态监听器*/
    fun setOnLoadCompleteListener(onLoadCompleteListener: OnLoadCompleteListener?) {
        this.onLoadCompleteListener = onLoadCompleteListener
    }

    fun getOnLoadCompleteListener(): OnLoadCompleteListener? {
        return onLoadCompleteListener
    }

    /**
     * 在音效线程中播放，并回收播放参数
     */
    internal fun innerPlay(p: PlayParams) {
        // If release cleared _sp, nothing plays, but the params are still recycled.
        _sp?.run Play@{
            val streamId =
                play(p.soundID, p.leftVolume, p.rightVolume, p.priority, p.loop, p.rate)
            //播放成功
            if (streamId != NONE_STREAM_ID) {
                _playing.put(p.soundID, streamId)
            }
        }
        recyclePlayParams(p)
    }

    internal fun innerStop(soundID: Int) {
        // Example: soundID 3 played as stream 7; stop(3) stops 7 and removes key 3, and a second
        // stop(3) finds 0 and does nothing.
        val streamId = _playing.get(soundID, NONE_STREAM_ID)
        if (streamId != NONE_STREAM_ID) {
            _sp?.stop(streamId)
            _playing.delete(soundID)
        }
    }

    internal fun innerStopAll() {
        // The map is cleared once after the loop rather than entry by entry.
        _playing.keyIterator().forEach { soundId ->
            val streamId = _playing.get(soundId, NONE_STREAM_ID)
            _sp?.stop(streamId)
        }
        _playing.clear()
    }

    private fun buildPlayParams(
        soundID: Int,
        leftVolume: Float,
        rightVolume: Float,
        priority: Int,
        loop: Int,
        rate: Float
    ): PlayParams {
        // apply overwrites every field, whether the object is recycled or new.
        return (_rp.poll() ?: PlayParams(
            soundID,
            leftVolume,
            rightVolume,
            priority,
            loop,
            rate
        )).apply {
            this.soundID = soundID
            this.leftVolume = leftVolume
            this.rightVolume = rightVolume
            this.priority = priority
            this.loop = loop
            this.rate = rate
        }
    }

    private fun recyclePlayParams(p: PlayParams) {
        // The queue is unbounded, so offer does not block.
        _rp.offer(p)
    }
}
