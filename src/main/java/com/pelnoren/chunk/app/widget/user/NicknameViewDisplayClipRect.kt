/*
 * Factory that returns a new, empty Rect each time it is invoked.
 */
package com.pelnoren.chunk.app.widget.user

import android.graphics.Rect

private object NicknameViewDisplayClipRect : () -> Rect {
    override fun invoke() = Rect()
}
