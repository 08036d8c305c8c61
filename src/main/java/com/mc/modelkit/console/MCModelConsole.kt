/*
 * Declares the controls for a displayed model, reached through model() and render(). The model
 * console covers element visibility and material changes, named animators, rotation limits and
 * moves, and raw matrix access. The render console only sets frame pacing.
 */
package com.mc.modelkit.console

import com.mc.modelkit.callback.MCModelAnimatorCallback
import com.mc.modelkit.callback.MCModelRotateToCallback

/**
 * Selecting a render is to use [render],
 * and with animation switching is to use [model]
 * */
interface MCModelConsole {

    fun model(): ModelConsole
    fun render(): RenderConsole

    interface ModelConsole {

        /** OPS method */
        fun hideElement(elementName: String)

        /** OPS method */
        fun showElement(elementName: String)

        /** OPS method */
        fun changeElementColorFactor(elementName: String, r: Float, g: Float, b: Float, a: Float)

        /** OPS method */
        fun changeElementEmissiveFactor(elementName: String, r: Float, g: Float, b: Float)

        /** OPS method */
        fun changeElementEmissiveStrength(elementName: String, strength: Float)

        /** OPS method */
        fun resetElementMaterial(elementName: String)

        fun testProvideModelRotateX(): Float

        fun testProvideModelRotateY(): Float

        /**
         * The keepLastFrame choice matters later, since setAnimatorToLastFrame only works for
         * animators started with it.
         */
        fun playAnimator(
            animatorName: String,
            keepLastFrame: Boolean,
            callback: MCModelAnimatorCallback?
        )

        fun removeAnimator(animatorName: String)

        /** Only work for keepLastFrame playAnimator */
        fun setAnimatorToLastFrame(
            animatorName: String,
            callback: MCModelAnimatorCallback?
        )

        fun clearAnimators(reset: Boolean)

        /**
         * Unit: angle(degree), int: [0 ~ 360]
         * */
        fun updateMaximumRotateDegreeRange(x: Float, y: Float)

        /**
         * Takes degree amounts. The rate for rotateTo is in degrees per millisecond, as its
         * parameter name states, and its callback may be null.
         */
        fun rotateBy(rxDegree: Float, ryDegree: Float)

        fun rotateTo(rxDegree: Float, ryDegree: Float, degreePerMilliseconds: Float, callback: MCModelRotateToCallback?)

        fun updateMatrix(matrix: FloatArray)

        /**
         * May return null, so callers must check before reading the matrix.
         */
        fun provideModelMatrix(): FloatArray?
    }

    interface RenderConsole {

        fun updateFrameInterval(frameInterval: Long)
    }

}
