/*
 * Holds the divider positions, colors and padding parsed from a nine-patch chunk; the array sizes
 * are fixed at construction.
 */
package com.pelnoren.chunk.app.image

import android.graphics.Rect

class NinePatchChunk (divXLen:Int, divYLen:Int, colorLen:Int) {
    internal var mDivX = IntArray(divXLen)
    internal var mDivY = IntArray(divYLen)
    internal var mColor = IntArray(colorLen)
    internal val mPaddings = Rect()
}
