/*
 * Reads only the pixel bounds of the image file at url and accepts it when both sides are between
 * min and 6000 inclusive; otherwise it shows a matching toast string and returns false.
 */
package com.pelnoren.chunk.controller.album.util

import android.graphics.BitmapFactory

import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.party.R

/**
 * @Package com.pelnoren.chunk.controller.album.util
 */
class CheckImageUrlUtil(var url: String?, var min: Int) {
    fun checkImageLegitimacy(): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels, and a decoding error sets them to -1.
        BitmapFactory.decodeFile(url, options)
        val width = options.outWidth
        val height = options.outHeight
        if (width == -1 && height == -1) {
            ToastUtils.showText(R.string.str_pic_error)
            return false
        } else {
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
