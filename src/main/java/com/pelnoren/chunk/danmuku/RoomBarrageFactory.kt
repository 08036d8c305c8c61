/*
 * Builds danmaku one at a time on a single background thread, pausing interval milliseconds after
 * each one. Callers fill a pooled creator with the target danmaku, user and text, then queue it.
 * The worker takes the creator, applies fixed display settings, passes the result to the callback,
 * and returns the creator to the recycle pool. The thread starts in the constructor, and release
 * stops it.
 */
package com.pelnoren.chunk.danmuku

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

import android.os.SystemClock

import master.flame.danmaku.danmaku.model.BaseDanmaku

/**
 * interval is passed to SystemClock.sleep in milliseconds; for example, 200 allows at most five
 * danmaku per second.
 */
class RoomBarrageFactory(private val interval: Long) {

    interface BarrageFactoryCallback {
        fun onBuildBarrageSucceed(target: BaseDanmaku?)
    }

    private var callback: BarrageFactoryCallback? = null

    private val workerThread: Thread by lazy {
        object : Thread("BarrageFactoryWorker") {
            override fun run() {
                while (run) {
                    val creator: BarrageCreator
                    try {
                        // take blocks until a creator is queued. The interrupt from release wakes
                        // it, the catch continues, and the loop then exits because run is false.
                        creator = workerQueue.take() ?: continue
                    } catch (e: InterruptedException) {
                        continue
                    }
                    val target = creator.create()
                    // Runs on the worker thread, not the main thread.
                    callback?.onBuildBarrageSucceed(target)
                    recyclerQueue.offer(creator)
                    SystemClock.sleep(interval)
                }
            }
        }
    }

    internal val workerQueue = LinkedBlockingQueue<BarrageCreator>()
    internal val recyclerQueue = LinkedBlockingQueue<BarrageCreator>()

    internal var run = true

    init {
        workerThread.start()
    }

    fun setCallback(callback: BarrageFactoryCallback?) {
        this.callback = callback
    }

    /**
     * 发布用户弹幕
     */
    fun buildUserBaseDanmaku(target: BaseDanmaku?, user: BaseUserEntity?, content: CharSequence?) {
        if (target != null) {
            // A pooled creator is reused whatever its subclass, since both subclasses behave
            // identically. A null target is dropped without a callback.
            val creator = recyclerQueue.poll() ?: BarrageOfUserCreator()
            creator.update(target, user, content)
            workerQueue.offer(creator)
        }
    }

    /**
     * 发布系统弹幕
     */
    fun buildSystemBaseDanmaku(target: BaseDanmaku?, content: CharSequence?) {
        if (target != null) {
            val creator = recyclerQueue.poll() ?: BarrageOfSystemCreator()
            creator.update(target, content)
            workerQueue.offer(creator)
        }
    }

    /**
     * Creators still queued are discarded, so no callback fires for them.
     */
    fun release() {
        run = false
        workerThread.interrupt()
        workerQueue.clear()
        recyclerQueue.clear()
    }

    private class BarrageOfUserCreator : RoomBarrageFactory.BarrageCreator()
    private class BarrageOfSystemCreator : RoomBarrageFactory.BarrageCreator()
    internal open class BarrageCreator {

        var danmaku: BaseDanmaku? = null

        fun update(danmaku: BaseDanmaku, content: CharSequence?) {
            update(danmaku, null, content, true)
        }

        fun update(danmaku: BaseDanmaku, user: BaseUserEntity?, content: CharSequence?) {
            update(danmaku, user, content, false)
        }

        /**
         * Both tags and the text are always rewritten, so a reused danmaku carries no stale user;
         * the system path stores a null user.
         */
        private fun update(danmaku: BaseDanmaku?, user: BaseUserEntity?, content: CharSequence?, isSystem: Boolean) {
            this.danmaku = danmaku
            danmaku?.let {
                it.setTag(R.id.barrageUserTag, user)
                it.setTag(R.id.barrageSystemTag, isSystem)
                it.text = content
            }
        }

        /**
         * Throws NullPointerException if update was never called on this creator.
         */
        fun create(): BaseDanmaku {
            danmaku?.let {
                it.padding = 0
                it.priority = 1
                it.isLive = false
                it.textShadowColor = 0
            }
            return danmaku!!
        }
    }
}
