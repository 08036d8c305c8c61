/*
 * Checks the pixel size of a local album image by reading only its bounds, and accepts it when
 * both sides are between min and 6000 inclusive. On Android Q and later it opens the image through
 * a MediaStore content URI built from info.id; on older releases it decodes info.path directly.
 * Each rejection calls ToastUtils.showText with its own string before returning false.
 */
package com.pelnoren.chunk.controller.album.util

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.party.R

import java.io.File

/**
 * @Package com.pelnoren.chunk.controller.album.util
 */
class CheckImageUtil(var info: LocalAlbumEntity, var min: Int) {
    fun checkImageLegitimacy(): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var pfd: ParcelFileDescriptor? = null
            try {
                // The URI is the external images collection URI with the entity id appended as its
                // last path segment.
                val uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + info.id)
                try {
                    // A failed open is swallowed and leaves pfd null, so no decode runs; the
                    // finally block closes pfd whenever it was opened.
                    pfd = BaseApplication.getContext()!!.contentResolver.openFileDescriptor(uri, "r")
                } catch (e: Exception) {
                }
                if (pfd != null) {
                    BitmapFactory.decodeFileDescriptor(pfd.fileDescriptor, null, options)
                }
            } finally {
                SDCardUtils.closeSafely(pfd)
            }
        } else {
            BitmapFactory.decodeFile(info.path, options)
        }
        val width = options.outWidth
        val height = options.outHeight
        if (width == -1 && height == -1) {
            ToastUtils.showText(R.string.str_pic_error)
            return false
        } else {
            // Example with min 200: 150x800 fails with str_max_file_min, 800x7000 fails with
            // str_max_file_max, and 800x600 returns true.
            if (width >= min && height >= min) {
                if (width <= 6000 && height <= 6000) {
                    return true
                }
                ToastUtils.showText(R.string.str_max_file_max)
                return false
            }
            ToastUtils.showText(R.string.str_max_file_min)
            return false
        }
    }
}
