/*
 * Callbacks through which a mask animation pushes alpha, spotlight setup and spotlight movement to
 * a holder.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.bg

import android.graphics.drawable.Drawable

/**
 * @描述    蒙层动画回调
 */
interface IMongoliaAnimationCallback
{
	fun onAlphaChanged(alpha: Float)
	fun onSpotLightInit(size: Int, drawable: Drawable?)
	fun onTranslationChanged(tx: Float, ty: Float)
}
