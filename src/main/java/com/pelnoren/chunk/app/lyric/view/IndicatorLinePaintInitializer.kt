/*
 * Supplies a new anti-aliased Paint that otherwise keeps default settings.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Paint

internal object IndicatorLinePaintInitializer : Function0<Paint> {
    override fun invoke(): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG)
    }
}
