/*
 * Sets an image file or drawable resource as a view's background through the shared ImageLoader.
 * Bitmaps that carry nine-patch chunk data become NinePatchDrawables, with padding read from that
 * chunk. When the target is a BaseTextView, it also sets the text color and picks a gravity based
 * on whether the text fits within the background's width. An optional
 * NinePatchLoadConditionChecker is consulted before the load starts and again in the callbacks; a
 * canceled load only refreshes gravity against the current background. R.id.tag_3 records which
 * resource was applied, or 0 for a decoded file bitmap.
 */
package com.pelnoren.chunk.app.image

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListenerComplete
import com.pelnoren.party.R
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 加载点九图作为控件背景
 */
object LoadNinePatchImageUtil {

    /**
     * @param needUpdateTextColor 是否根据气泡的大小更新文字颜色和位置
     */
    @JvmStatic
    @JvmOverloads
    fun load(
        context: Context?,
        targetView: View?,
        file: File?,
        @DrawableRes defaultImg: Int = R.drawable.chat_gift_frame_left,
        @ColorRes textColor: Int = R.color.white,
        needUpdateTextColor: Boolean = true,
        conditionChecker: NinePatchLoadConditionChecker? = null
    ) {
        // Without a context or view, or with a finishing Activity, nothing is loaded and the
        // background is left as is.
        if (context == null) {
            return
        }
        if (targetView == null) {
            return
        }
        if (context is Activity) {
            if (context.isFinishing) {
                return
            }
        }
        if (conditionChecker != null && conditionChecker.isCanceled()) {
            updateTextColorGravity(targetView, false, context, textColor, targetView.background)
            return
        }

        // A missing file falls straight to defaultImg; a directory is replaced by its first listed
        // entry, while an empty directory is passed to the loader unchanged.
        if (file != null && file.exists()) {
            var file: File = file
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null && files.isNotEmpty()) {
                    file = files[0]
                }
            }
            // The non-view image aware keeps the loader from touching targetView, so each callback
            // must set the background itself.
            ImageLoader.ins().displayImage(
                ImageDownloader.Scheme.FILE.wrap(file.absolutePath),
                ImageLoader.ins().buildNoneViewImageAware(),
                object : ImageLoadingListenerComplete() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        // Cancellation is checked again because the load completes later, and the
                        // checker's answer may have changed meanwhile.
                        if (conditionChecker != null && conditionChecker.isCanceled()) {
                            updateTextColorGravity(targetView, false, context, textColor, targetView.background)
                            return
                        }
                        if (loadedImage == null) {
                            targetView.setBackgroundResource(defaultImg)
                            targetView.setTag(R.id.tag_3, defaultImg)
                        } else {
                            // Tag 0 marks that the background came from the file rather than from
                            // defaultImg.
                            targetView.setTag(R.id.tag_3, 0)
                            loadImg(loadedImage, context, targetView, textColor, needUpdateTextColor)
                        }
                    }

                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                        // A canceled failure leaves the view untouched, while a canceled
                        // completion still updates text gravity.
                        if (conditionChecker != null && conditionChecker.isCanceled()) {
                            return
                        }
                        targetView.setBackgroundResource(defaultImg)
                        targetView.setTag(R.id.tag_3, defaultImg)
                    }
                })
        } else {
            targetView.setBackgroundResource(defaultImg)
            targetView.setTag(R.id.tag_3, defaultImg)
        }
    }


    /**
     * Works like load, but the source is a drawable resource id wrapped as a DRAWABLE scheme URI,
     * and the same resource is the fallback when no bitmap comes back; no failure callback is
     * overridden here.
     */
    @JvmStatic
    @JvmOverloads
    fun loadResNinePatch(
        context: Context?,
        targetView: View?,
        @DrawableRes drawableResPath: Int,
        needUpdateTextColor: Boolean = true,
        @ColorRes textColor: Int = R.color.yc_main,
        conditionChecker: NinePatchLoadConditionChecker? = null
    ) {
        if (context == null) {
            return
        }
        if (targetView == null) {
            return
        }
        if (context is Activity) {
            if (context.isFinishing) {
                return
            }
        }
        if (conditionChecker != null && conditionChecker.isCanceled()) {
            updateTextColorGravity(targetView, false, context, textColor, targetView.background)
            return
        }
        ImageLoader.ins().displayImage(
            ImageDownloader.Scheme.DRAWABLE.wrap(drawableResPath.toString() + ""),
            ImageLoader.ins().buildNoneViewImageAware(),
            object : ImageLoadingListenerComplete() {
                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    if (conditionChecker != null && conditionChecker.isCanceled()) {
                        updateTextColorGravity(targetView, false, context, textColor, targetView.background)
                        return
                    }
                    // The tag records the resource id whether or not a bitmap was decoded.
                    targetView.setTag(R.id.tag_3, drawableResPath)
                    if (loadedImage == null) {
                        targetView.setBackgroundResource(drawableResPath)
                    } else {
                        loadImg(loadedImage, context, targetView, textColor, needUpdateTextColor)
                    }
                }
            })
    }

    private fun loadImg(
        loadedImage: Bitmap,
        context: Context,
        targetView: View,
        textColor: Int,
        needUpdateTextColor: Boolean
    ) {
        val drawable: Drawable
        val chunk = loadedImage.ninePatchChunk
        // Padding comes from parseNinePatchChunk; if parsing fails, an empty Rect gives zero
        // padding.
        if (NinePatch.isNinePatchChunk(chunk)) {
            val patchy = NinePatchDrawable(
                context.resources, loadedImage, chunk, parseNinePatchChunk(chunk)?.mPaddings
                    ?: Rect(), null
            )
            // The target density works out to density squared over 480: a density of 480 gives
            // 480, 240 gives 0.5 × 240 = 120, and 320 gives 213.33, truncated to 213.
            val value = loadedImage.density * 1.0f / 480
            val targetDensity = loadedImage.density * value
            patchy.setTargetDensity(targetDensity.toInt())
            drawable = patchy
        } else {
            drawable = BitmapDrawable(context.resources, loadedImage)
        }
        targetView.background = drawable

        // The new drawable is passed on so that gravity is measured against it rather than against
        // an earlier background.
        updateTextColorGravity(targetView, needUpdateTextColor, context, textColor, drawable)
    }

    private fun updateTextColorGravity(
        targetView: View,
        needUpdateTextColor: Boolean,
        context: Context,
        textColor: Int,
        patchy: Drawable?
    ) {
        // Views that are not BaseTextView get neither a color change nor a gravity change.
        if (targetView is BaseTextView) {
            if (needUpdateTextColor) {
                // An unknown color resource is ignored, and the gravity update still runs.
                try {
                    targetView.setTextColor(ContextCompat.getColor(context, textColor))
                } catch (e: Resources.NotFoundException) {
                }

            }
            updateTextGravity(targetView, patchy)
        }
    }

    /**
     * 气泡中的文字宽度超过气泡可用宽度时居左且垂直居中，否则居中
     */
    @JvmStatic
    @JvmOverloads
    fun updateTextGravity(targetView: TextView, patchy: Drawable? = null) {
        // With no drawable given, the view's current background is measured; if there is neither,
        // gravity is left unchanged.
        val finalPatch = patchy ?: targetView.background
        if(finalPatch != null){
            setNinePatchGravity(targetView, finalPatch.intrinsicWidth, targetView.paddingStart + targetView.paddingEnd);
        }
    }

    private fun setNinePatchGravity(targetView: TextView, ninePatchWidth: Int, spacing: Int) {
        // Available width is the drawable's intrinsic width minus the horizontal padding. A 200 px
        // drawable with 20 + 20 padding leaves 160, so 170 px of text gets CENTER_VERTICAL, with
        // no horizontal centering, and 150 px of text gets CENTER.
        if (getTextWidth(targetView) > ninePatchWidth - spacing) {
            targetView.gravity = Gravity.CENTER_VERTICAL
        } else {
            targetView.gravity = Gravity.CENTER
        }
    }

    /**
     * Returns the pixel width of the widest line by measuring the text bounds of each
     * newline-separated line; empty lines are skipped, and empty text gives 0.
     */
    private fun getTextWidth(textView: TextView): Int {
        val paint = textView.paint
        val str = textView.text?.toString() ?: ""
        val bounds = Rect()
        var width = 0
        if (str.contains("\n")) {
            val strs = str.split("\n".toRegex()).toTypedArray()
            width = 0
            val len = strs.size
            for (i in 0..len - 1) {
                if (strs[i].isNotEmpty()) {
                    paint.getTextBounds(strs[i], 0, strs[i].length, bounds)
                    if (bounds.width() > width) {
                        width = bounds.width()
                    }
                }
            }
        } else {
            paint.getTextBounds(str, 0, str.length, bounds)
            width = bounds.width()
        }
        return width
    }

    /**
     * Reads a serialized chunk in native byte order: a flag byte, then three count bytes that size
     * the div and color arrays, then ints in a fixed order, some of which are skipped.
     */
    private fun parseNinePatchChunk(chunkByteArray: ByteArray): NinePatchChunk? {
        val chunk: NinePatchChunk?
        try {
            val buffer = ByteBuffer.wrap(chunkByteArray).order(ByteOrder.nativeOrder())

            // A zero first byte means the chunk is not in the expected form, and null is returned.
            val wasDeserialized = buffer.get().toInt() != 0
            if (!wasDeserialized) {
                return null
            }
            chunk = NinePatchChunk(buffer.get().toInt(), buffer.get().toInt(), buffer.get().toInt())
            // These two ints are read only to advance the buffer to the padding fields.
            buffer.int
            buffer.int
            // Padding is read in left, right, top, bottom order.
            chunk.mPaddings.left = buffer.int
            chunk.mPaddings.right = buffer.int
            chunk.mPaddings.top = buffer.int
            chunk.mPaddings.bottom = buffer.int
            // One more int is skipped before the div arrays.
            buffer.int
            run {
                var i = 0
                val len = chunk.mDivX.size
                while (i < len) {
                    chunk.mDivX[i] = buffer.int
                    i++
                }
            }
            run {
                var i = 0
                val len = chunk.mDivY.size
                while (i < len) {
                    chunk.mDivY[i] = buffer.int
                    i++
                }
            }
            run {
                var i = 0
                val len = chunk.mColor.size
                while (i < len) {
                    chunk.mColor[i] = buffer.int
                    i++
                }
            }
            buffer.clear()
        } catch (e: Exception) {
            return null
        }

        return chunk
    }
}
