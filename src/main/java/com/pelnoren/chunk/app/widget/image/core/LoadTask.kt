/*
 * Runs one decode request for a tag. loadSync runs it on the calling thread, and loadAsync queues
 * it on the shared core executor. work skips decoding when the callback reports the tag as
 * intercepted and logs any decode exception. In every case it posts exactly one onLoadedBitmap
 * through the handler inherited from Task.
 */
package com.pelnoren.chunk.app.widget.image.core

import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.image.callback.LoadCallback
import com.pelnoren.chunk.app.widget.image.entity.BitmapInfo
import com.pelnoren.chunk.app.widget.image.entity.BitmapLoadingInfo
import com.pelnoren.chunk.app.widget.image.task.Task

class LoadTask(
    private val core: ImageClipCore,
    private val loadingInfo: BitmapLoadingInfo,
    private val tag: Long,
    private val callback: LoadCallback
) : Task() {
    fun loadSync() {
        work()
    }

    fun loadAsync() {
        core.submit(this)
    }

    override fun work() {
        var bitmapInfo: BitmapInfo? = null
        var isIntercepted = false
        try {
            if (!callback.isIntercepted(tag)) {
                bitmapInfo = core.decoder.decode(loadingInfo)
            } else {
                isIntercepted = true
            }
        } catch (e: Exception) {
            LogUtil.e("BitmapLoadTask", e)
        } finally {
            postResult(bitmapInfo, isIntercepted)
        }
    }

    private fun postResult(bitmapInfo: BitmapInfo?, isIntercepted: Boolean) {
        handler.post {
            // Success reports the decoder's loadingInfo, which may carry a cached file URI instead
            // of the requested one. Failure or interception reports the original request with a
            // null bitmap, zero sizes and no rect.
            if (bitmapInfo != null) {
                callback.onLoadedBitmap(bitmapInfo.loadingInfo, tag, bitmapInfo.bitmap, bitmapInfo.originalWidth, bitmapInfo.originalHeight, bitmapInfo.isZipped, bitmapInfo.loadingInfo.percentRectF, isIntercepted)
            } else {
                callback.onLoadedBitmap(loadingInfo, tag, null, 0, 0, false, null, isIntercepted)
            }
        }
    }
}
