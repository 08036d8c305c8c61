/*
 * Reads the system long-press timeout in milliseconds as a Long, on each call.
 */
package com.pelnoren.chunk.app.widget.user

import android.view.ViewConfiguration

private object NicknameViewLongPressTimeout : () -> Long {
    override fun invoke() = ViewConfiguration.getLongPressTimeout().toLong()
}
