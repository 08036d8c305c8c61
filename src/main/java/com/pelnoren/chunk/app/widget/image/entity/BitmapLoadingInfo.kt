/*
 * Describes one image load: the uri, the target size, an optional percentage rectangle and a tag
 * for the callback. Whether the uri uses http or https is decided once, at construction.
 */
package com.pelnoren.chunk.app.widget.image.entity

import android.graphics.RectF

import java.util.Locale

/**
 * uri                  加载图片 uri
 * targetWidth          期望加载图片宽
 * targetHeight         期望加载图片高
 * percentRectF         位图百分比显示区域
 * @tag                 业务信息，用于加载回调使用
 */
class BitmapLoadingInfo(val uri: String,
                        val targetWidth: Int,
                        val targetHeight: Int,
                        val percentRectF: RectF? = null,
                        val tag: Any?) {
    val isHTTPOrHTTPSUri: Boolean

    init {
        val lowerCaseUri = uri.toLowerCase(Locale.getDefault())
        isHTTPOrHTTPSUri = lowerCaseUri.startsWith("http://") || lowerCaseUri.startsWith("https://")
    }
}
