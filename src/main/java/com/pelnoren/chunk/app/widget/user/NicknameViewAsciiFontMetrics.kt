/*
 * Factory that returns a new, empty Paint.FontMetricsInt on every call.
 */
package com.pelnoren.chunk.app.widget.user

import android.graphics.Paint

private object NicknameViewAsciiFontMetrics : () -> Paint.FontMetricsInt {
    override fun invoke() = Paint.FontMetricsInt()
}
