/*
 * Base for bitmap decoders. Subclasses supply decoding and URI building. The shared helpers decide
 * whether a MIME type calls for an EXIF check and turn the EXIF orientation tag into a rotation in
 * degrees plus a horizontal-flip flag, which a subclass applies to both the crop rect and the
 * output bitmap.
 */
package com.pelnoren.chunk.app.widget.image.decode

import androidx.annotation.DrawableRes
import androidx.exifinterface.media.ExifInterface
import com.pelnoren.chunk.app.image.core.download.IODownloadException
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.image.entity.BitmapInfo
import com.pelnoren.chunk.app.widget.image.entity.BitmapLoadingInfo
import com.pelnoren.chunk.app.widget.image.entity.ImageExifInfo
import java.io.File
import java.io.IOException
import java.io.InputStream

abstract class BitmapDecoder {
    @Throws(IODownloadException::class, IOException::class)
    abstract fun decode(loadingInfo: BitmapLoadingInfo): BitmapInfo?
    abstract fun generateDrawableResUri(@DrawableRes drawableRes: Int): String
    abstract fun generateFileUri(file: File): String
    /**
     * 对于图片类型，可以折射分析EXIF数据
     */
    fun canDefineExifParams(loadingInfo: BitmapLoadingInfo, mimeType: String): Boolean {
        // loadingInfo is not consulted; any MIME type beginning with image/, in any letter case,
        // qualifies.
        return mimeType.startsWith("image/", ignoreCase = true)
    }

    /**
     * define the exif data of stream
     */
    fun defineExifOrientation(inputStream: InputStream): ImageExifInfo {
        var orientation = 0
        var flip = false
        try {
            // Reading EXIF advances the stream, so a caller must rewind or reopen it before
            // decoding pixels.
            val exif = ExifInterface(inputStream)
            val exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Each tag becomes a rotation plus an optional horizontal flip. A vertical flip equals
            // a horizontal flip plus a 180° turn, so it maps to (180, true). Undefined or unlisted
            // values keep (0, false).
            when (exifOrientation) {
                ExifInterface.ORIENTATION_NORMAL -> {    //不需要旋转不需要翻转
                    orientation = 0
                    flip = false
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    orientation = 90
                    flip = true
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> orientation = 90
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    orientation = 270
                    flip = true
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> orientation = 270
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    orientation = 180
                    flip = true
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> orientation = 180
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                    orientation = 0
                    flip = true
                }
            }
        } catch (e: IOException) {
            // An unreadable header gives (0, false), so the image is treated as upright instead of
            // failing the decode.
            LogUtil.d("Can't read EXIF tags")
        }
        return ImageExifInfo(orientation, flip)
    }
}
