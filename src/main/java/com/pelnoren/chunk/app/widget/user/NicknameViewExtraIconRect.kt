/*
 * Factory that returns a new, empty RectF each time it is invoked.
 */
package com.pelnoren.chunk.app.widget.user

import android.graphics.RectF

private object NicknameViewExtraIconRect : () -> RectF {
    override fun invoke() = RectF()
}
