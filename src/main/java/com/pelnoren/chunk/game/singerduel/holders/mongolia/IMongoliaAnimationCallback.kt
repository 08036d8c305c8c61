/*
 * Callbacks through which a holder reports its animation's alpha, translation and spotlight setup
 * to listeners.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia

import android.graphics.drawable.Drawable

interface IMongoliaAnimationCallback {
    fun onAlphaChanged(alpha: Float)
    fun onTranslationChanged(tx:Float,ty:Float)
    fun onSpotLightInit(size: Int, drawable: Drawable?)
}
