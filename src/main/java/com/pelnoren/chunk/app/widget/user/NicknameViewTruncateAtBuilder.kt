/*
 * Factory that returns a new, empty StringBuilder on every call.
 */
package com.pelnoren.chunk.app.widget.user

private object NicknameViewTruncateAtBuilder : () -> StringBuilder {
    override fun invoke() = StringBuilder()
}
