/*
 * Runs the playing screen's entrance animation. For 500 ms the root view slides up into place
 * while the background slides up by 374 dp, both using the emphasized interpolator. When the set
 * ends, the holder is told to prepare its model holder.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig

internal class PlayingAnimatorSetRunnable(private val rootView: View, private val backgroundView: View,
                                          private val holder: SharkBitePlayingHolder) : Runnable {

    override fun run() {
        val set = AnimatorSet()
        set.duration = 500

        //根view
        val rootViewAnimator = ObjectAnimator.ofFloat(rootView, "translationY", 1f * rootView.height, 0f)
        rootViewAnimator.interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()

        //背景view
        val backgroundViewAnimator = ObjectAnimator.ofFloat(backgroundView, "translationY", 0f, -1f * DipPxConversion.dip2px(rootView.context, 374f))
        backgroundViewAnimator.duration = 500
        backgroundViewAnimator.interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()

        set.playTogether(rootViewAnimator, backgroundViewAnimator)

        set.addListener(AnimatorSetEndListener(holder))

        set.start()
    }
}
