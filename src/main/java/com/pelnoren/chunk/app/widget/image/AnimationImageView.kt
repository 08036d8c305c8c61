/*
 * Image view that starts, stops and reports an AnimationDrawable set as its image, and does
 * nothing for any other drawable. While auto-run is set, attaching starts the animation and
 * detaching stops it.
 */
package com.pelnoren.chunk.app.widget.image

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageView

class AnimationImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ImageView(context, attrs) {

    private var isAutoRun: Boolean = true

    /**
     * Clears auto-run, so after this call attach and detach no longer start or stop the animation.
     */
    fun start() {
        start(false)
    }

    fun start(autoRun: Boolean) {
        this.isAutoRun = autoRun
        if (drawable is AnimationDrawable) {
            val animationDrawable = drawable as AnimationDrawable
            animationDrawable.start()
        }
    }

    fun stop() {
        if (drawable is AnimationDrawable) {
            val animationDrawable = drawable as AnimationDrawable
            animationDrawable.stop()
        }
    }

    fun isImgRunning(): Boolean {
        if (drawable is AnimationDrawable) {
            val animationDrawable = drawable as AnimationDrawable
            return animationDrawable.isRunning
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Goes through start(), which clears isAutoRun, so later attach and detach callbacks skip
        // their start and stop calls.
        if (isAutoRun) {
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isAutoRun) {
            stop()
        }
    }

}
