/*
 * Decodes an image for the clip widget. Without a crop rect, the whole image is loaded through the
 * shared ImageLoader. With one, BitmapRegionDecoder decodes a fractional sub-region. decode first
 * substitutes a disk-cached file when one exists, then reads the bounds. The region path corrects
 * the fraction rect for EXIF, picks a sample size from free heap, and may rotate, flip and scale
 * the result with one Matrix. The stream may be read three times, and resetStream can return a new
 * stream, so each call reassigns it.
 */
package com.pelnoren.chunk.app.widget.image.decode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import androidx.annotation.DrawableRes
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageSize
import com.pelnoren.chunk.app.image.core.download.BaseImageDownloader
import com.pelnoren.chunk.app.image.core.download.IODownloadException
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.widget.image.entity.BitmapInfo
import com.pelnoren.chunk.app.widget.image.entity.BitmapLoadingInfo
import com.pelnoren.chunk.app.widget.image.utils.ImageClipUtil
import java.io.File
import java.io.IOException
import java.io.InputStream

class BitmapDecoderImageLoaderImpl(context: Context) : BitmapDecoder() {
    private val imageDownloader: ImageDownloader

    init {
        imageDownloader = BaseImageDownloader(context)
    }

    override fun generateDrawableResUri(@DrawableRes drawableRes: Int): String {
        return ImageDownloader.Scheme.DRAWABLE.wrap(drawableRes.toString())
    }

    override fun generateFileUri(file: File): String {
        return ImageDownloader.Scheme.FILE.wrap(file.absolutePath)
    }

    @Throws(IODownloadException::class, IOException::class)
    override fun decode(loadingInfo: BitmapLoadingInfo): BitmapInfo? {
        var loadingInfo = loadingInfo
        // If the loader's disk cache holds a file for this URI, the request is rebuilt on that
        // file with the same targets, rect and tag, so the returned BitmapInfo carries the file
        // URI.
        val cacheFile = ImageLoader.ins().diskCache[loadingInfo.uri]
        if (cacheFile != null && cacheFile.exists()) {
            loadingInfo = BitmapLoadingInfo(ImageDownloader.Scheme.FILE.wrap(cacheFile.absolutePath), loadingInfo.targetWidth, loadingInfo.targetHeight, loadingInfo.percentRectF, loadingInfo.tag)
        }
        var strokeStream: InputStream? = null
        var decoder: BitmapRegionDecoder? = null
        var decode: Bitmap? = null
        var outputWidth = 0
        var outputHeight = 0
        var isZipped = false
        return try {
            strokeStream = getInputStream(loadingInfo)
            val options = BitmapFactory.Options()
            // This bounds-only pass fills outWidth, outHeight and outMimeType without allocating
            // pixels, and it consumes the stream.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(strokeStream, null, options)
            options.inJustDecodeBounds = false
            if (loadingInfo.percentRectF == null) {
                outputWidth = options.outWidth
                outputHeight = options.outHeight
                ImageClipUtil.silenceClose(strokeStream)
                strokeStream = null
                decode = if (loadingInfo.targetWidth > 0 && loadingInfo.targetHeight > 0) {
                    ImageLoader.ins().loadImageSync(loadingInfo.uri, ImageSize(loadingInfo.targetWidth, loadingInfo.targetHeight), DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(loadingInfo.isHTTPOrHTTPSUri).cacheInMemory(true).build())
                } else {
                    ImageLoader.ins().loadImageSync(loadingInfo.uri, DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(loadingInfo.isHTTPOrHTTPSUri).cacheInMemory(true).build())
                }
                // The reported size stays the source bounds. isZipped marks a width change, e.g. a
                // 4000 px source returned 1000 px wide.
                isZipped = (decode?.width ?: 0) != options.outWidth
            } else {
                val matrix = Matrix()
                // The bounds pass left the stream past its start, so it is rewound or reopened
                // before EXIF is read, and again before region decoding.
                strokeStream = resetStream(strokeStream, loadingInfo)
                var matrixChange = false
                // The rect is copied so the EXIF adjustments never alter percentRectF, which
                // LoadTask passes back to the callback.
                var rectF = RectF(loadingInfo.percentRectF)
                val mimeType = options.outMimeType
                if (canDefineExifParams(loadingInfo, mimeType)) {
                    val exifInfo = defineExifOrientation(strokeStream)
                    // The matrix flips and then rotates, so the rect is un-rotated first and then
                    // un-flipped, so the region lines up with the displayed orientation.
                    if (exifInfo.rotation != 0) {
                        calculateRectFByCurrentRotate(rectF, exifInfo.rotation)
                        matrix.postRotate(exifInfo.rotation.toFloat())
                        matrixChange = true
                    }
                    if (exifInfo.flipHorizontal) {
                        calculateRectByHorizontalFlip(rectF)
                        matrix.preScale(-1f, 1f)
                        matrixChange = true
                    }
                }
                // Fractions become pixels with rounding and are clamped to the image. For example,
                // 0.25–0.75 of a 4000×3000 image gives (1000, 750, 3000, 2250), a 2000×1500 region
                // reported as outputWidth/Height before any sampling.
                val rect = Rect((rectF.left * options.outWidth + 0.5f).toInt(), (rectF.top * options.outHeight + 0.5f).toInt(),
                        (rectF.right * options.outWidth + 0.5f).toInt(), (rectF.bottom * options.outHeight + 0.5f).toInt())
                rect.left = rect.left.coerceAtLeast(0)
                rect.top = rect.top.coerceAtLeast(0)
                rect.right = rect.right.coerceAtMost(options.outWidth)
                rect.bottom = rect.bottom.coerceAtMost(options.outHeight)
                outputWidth = rect.width()
                outputHeight = rect.height()
                //计算zoom
                val runtime = Runtime.getRuntime()
                // This is free heap in bytes: the room left up to maxMemory plus what is free
                // inside the current heap.
                val availableRam = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()).toDouble()
                val ratio = rect.width().toDouble() / rect.height()
                val sqrt = Math.sqrt(availableRam)
                val desiredWidth = (sqrt / ratio).toInt()
                // For example, 64 MiB free gives a sqrt of 8192. A 2000×1500 region has ratio
                // 1.333, so desiredWidth is 6144 and desiredHeight 10922. The scales are 0.33 and
                // 0.14, so the sample size truncates to 0 and is raised to 1.
                val desiredHeight = (sqrt * ratio).toInt()
                val widthScale = rect.width().toFloat() / desiredWidth
                val heightScale = rect.height().toFloat() / desiredHeight
                options.inSampleSize = widthScale.coerceAtLeast(heightScale).toInt()
                if (options.inSampleSize < 1) {
                    options.inSampleSize = 1
                }
                if (options.inSampleSize > 1) {
                    isZipped = true
                }
                strokeStream = resetStream(strokeStream, loadingInfo)
                // The one-argument newInstance exists from API 31; earlier levels use the overload
                // that takes isShareable.
                decoder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    BitmapRegionDecoder.newInstance(strokeStream)
                } else {
                    BitmapRegionDecoder.newInstance(strokeStream, true)
                }
                decode = decoder?.decodeRegion(rect, options)
                // A second bitmap is built only when EXIF changed the matrix or both targets are
                // positive; otherwise the region is returned as decoded.
                if (decode != null && (matrixChange || loadingInfo.targetWidth > 0 && loadingInfo.targetHeight > 0)) {
                    if (loadingInfo.targetWidth > 0 && decode.width != loadingInfo.targetWidth) {
                        // The factor uses the decoded width before rotation and is applied after
                        // the flip and rotation. For example, a target of 1000 over a 2000 px
                        // decode gives 0.5 on both axes.
                        val widthScaleRnt = loadingInfo.targetWidth.toFloat() / decode.width
                        matrix.postScale(widthScaleRnt, widthScaleRnt)
                    }
                    val tempDecode = Bitmap.createBitmap(decode, 0, 0, decode.width, decode.height, matrix, true)
                    // createBitmap can return the source itself, so the source is recycled only
                    // when a distinct bitmap came back.
                    if (tempDecode != null && tempDecode != decode && !decode.isRecycled) {
                        decode.recycle()
                    }
                    decode = tempDecode
                }
            }
            if (decode != null) BitmapInfo(decode, outputWidth, outputHeight, isZipped, loadingInfo) else null
        } finally {
            // This runs on every exit, including exceptions. In the full-image path, strokeStream
            // is already null here.
            ImageClipUtil.silenceClose(strokeStream)
            ImageClipUtil.silenceClose(decoder)
        }
    }

    @Throws(IODownloadException::class, IOException::class)
    private fun getInputStream(loadingInfo: BitmapLoadingInfo): InputStream {
        return imageDownloader.getStream(loadingInfo.uri, null)
    }

    @Throws(IODownloadException::class, IOException::class)
    private fun resetStream(imageStream: InputStream, loadingInfo: BitmapLoadingInfo): InputStream {
        try {
            if (imageStream.markSupported()) {
                imageStream.reset()
                return imageStream
            }
        } catch (ignored: IOException) {
        }
        ImageClipUtil.silenceClose(imageStream)
        return getInputStream(loadingInfo)
    }

    /**
     * 说明：调整rectF在x坐标系镜像对称之后的大小
     * 翻转规则：仅水平翻转
     * @param rectF   需要调整的RectF的坐标信息
     */
    private fun calculateRectByHorizontalFlip(rectF: RectF) {
        // This mirrors the rect across x = 0.5 in fraction space, e.g. left 0.1, right 0.4 becomes
        // left 0.6, right 0.9; top and bottom stay.
        val l = rectF.left
        rectF.left = 1f - rectF.right
        rectF.right = 1f - l
    }

    /**
     * 说明：调整rect的坐标信息适应旋转
     * @param rectF 需要调整的RectF的坐标信息
     * @param degrees 旋转的角度
     */
    private fun calculateRectFByCurrentRotate(rectF: RectF, degrees: Int) {
        val t = rectF.top
        val l = rectF.left
        val b = rectF.bottom
        val r = rectF.right
        // Degrees become quarter turns: negative values match their positive equivalents and
        // leftover degrees are dropped, so 450 and 135 both give 1. One turn maps (l 0.1, t 0.2, r
        // 0.4, b 0.5) to (l 0.2, t 0.6, r 0.5, b 0.9). All edges are read before any write.
        when (degrees / 90 % 4) {
            -3, 1 -> {
                rectF.right = b
                rectF.top = 1 - r
                rectF.bottom = 1 - l
                rectF.left = t
            }
            -2, 2 -> {
                rectF.right = 1 - l
                rectF.top = 1 - b
                rectF.bottom = 1 - t
                rectF.left = 1 - r
            }
            -1, 3 -> {
                rectF.right = 1 - t
                rectF.top = l
                rectF.bottom = r
                rectF.left = 1 - b
            }
            else -> {
                rectF.right = r
                rectF.top = t
                rectF.bottom = b
                rectF.left = l
            }
        }
    }
}
