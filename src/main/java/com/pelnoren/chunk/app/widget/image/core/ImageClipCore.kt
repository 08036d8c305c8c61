/*
 * Shares one decoder and one background executor among all clip-widget users through a reference
 * count. addReference creates the instance on first use and returns it. Each caller later passes
 * it to removeReference. When the count reaches zero the executor is shut down and the instance is
 * cleared, so the next addReference builds a fresh one. Submitted tasks run one at a time, and the
 * URI helpers only forward to the decoder.
 */
package com.pelnoren.chunk.app.widget.image.core

import android.content.Context
import androidx.annotation.DrawableRes
import com.pelnoren.chunk.app.widget.image.decode.BitmapDecoder
import com.pelnoren.chunk.app.widget.image.decode.BitmapDecoderImageLoaderImpl
import com.pelnoren.chunk.app.widget.image.task.Task
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

class ImageClipCore private constructor(val decoder: BitmapDecoder) {
    private val mExecutor: ExecutorService

    fun generateDrawableResUri(@DrawableRes drawableRes: Int): String {
        return decoder.generateDrawableResUri(drawableRes)
    }

    fun generateFileUri(file: File): String {
        return decoder.generateFileUri(file)
    }

    /**
     * Exceptions from submit are swallowed, such as rejection once release has shut the executor
     * down, so a task handed to a released core never runs and posts no result.
     */
    fun submit(task: Task) {
        try {
            mExecutor.submit(task)
        } catch (e: Exception) {
        }
    }

    fun release() {
        try {
            // shutdownNow interrupts a running task and discards queued ones.
            mExecutor.shutdownNow()
        } catch (e: Exception) {
        }
    }

    companion object {
        var instance: ImageClipCore? = null
            private set
        private var referenceCount = 0
        private val lock = ReentrantLock()

        @JvmStatic
        fun addReference(context: Context): ImageClipCore {
            lock.lock()
            try {
                ++referenceCount
                if (instance == null) {
                    instance = ImageClipCore(BitmapDecoderImageLoaderImpl(context))
                }
                return instance!!
            } finally {
                lock.unlock()
            }
        }

        @JvmStatic
        fun removeReference(core: ImageClipCore?) {
            lock.lock()
            try {
                // A core obtained before the last release no longer equals instance, so passing it
                // here changes nothing.
                if (core == instance) {
                    --referenceCount
                    if (referenceCount == 0) {
                        instance?.release()
                        instance = null
                    }
                }
            } finally {
                lock.unlock()
            }
        }
    }

    init {
        // Core size 0 with an unbounded queue gives at most one worker thread. It is created on
        // demand and ends once the queue is empty, because keep-alive is 0.
        mExecutor = ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), object : ThreadFactory {
            private val mCount: AtomicInteger = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "pa-image-c-" + mCount.getAndIncrement())
            }
        })
    }
}
