/*
 * Wraps one tooth of the shark model: a normal element, an optional shut element and a press
 * animator. Each state method drives the tooth's look through the MCModelConsole it is given.
 * Every state method sets which of normal and shut is visible. All states except pressed also
 * remove the press animator. The colour states restyle the normal element, while normal and
 * pressed reset its material. States do not track each other, so the last method called decides
 * the tooth's look.
 */
package com.mc.model.shark.entity

import com.mc.modelkit.callback.MCModelAnimatorCallback
import com.mc.modelkit.console.MCModelConsole
import com.mc.modelkit.entity.MCModelAnimator
import com.mc.modelkit.entity.MCModelElement

class SharkToothEntity private constructor(
    val index: Int,
    val isUpperTooth: Boolean,
    private val normal: MCModelElement,
    private val shut: MCModelElement?,
    private val pressAnimator: MCModelAnimator,
) {

    /**
     * Matches against either element name; when shut is null only the normal element's name can
     * match.
     */
    fun contains(name: String): Boolean {
        return normal.name == name || shut?.name == name
    }

    /**
     * Hides both elements, so the tooth disappears entirely.
     */
    fun unavailable(console: MCModelConsole) {
        console.model().hideElement(normal.name)
        shut?.run { console.model().hideElement(name) }
        console.model().removeAnimator(pressAnimator.name)
    }

    fun normal(console: MCModelConsole) {
        console.model().showElement(normal.name)
        // Resetting the material clears any colour left by selected, danger or safe.
        console.model().resetElementMaterial(normal.name)
        shut?.run { console.model().hideElement(name) }
        console.model().removeAnimator(pressAnimator.name)
    }

    fun selected(console: MCModelConsole) {
        console.model().showElement(normal.name)
        // Colour factor takes RGBA and emissive factor takes RGB; the same RGB plus strength 1
        // makes the highlight glow rather than only tint.
        console.model().changeElementColorFactor(normal.name, 0F, 0.78F, 1F, 1F)
        console.model().changeElementEmissiveFactor(normal.name, 0F, 0.78F, 1F)
        console.model().changeElementEmissiveStrength(normal.name, 1F)
        shut?.run { console.model().hideElement(name) }
        console.model().removeAnimator(pressAnimator.name)
    }

    fun danger(console: MCModelConsole) {
        console.model().showElement(normal.name)
        // Red with full alpha; the same pattern as selected, with different RGB.
        console.model().changeElementColorFactor(normal.name, 1F, 0F, 0F, 1F)
        console.model().changeElementEmissiveFactor(normal.name, 1F, 0F, 0F)
        console.model().changeElementEmissiveStrength(normal.name, 1F)
        shut?.run { console.model().hideElement(name) }
        console.model().removeAnimator(pressAnimator.name)
    }

    fun safe(console: MCModelConsole) {
        console.model().showElement(normal.name)
        // Green with a small blue component, applied the same way as the other highlight states.
        console.model().changeElementColorFactor(normal.name, 0F, 1F, 0.12F, 1F)
        console.model().changeElementEmissiveFactor(normal.name, 0F, 1F, 0.12F)
        console.model().changeElementEmissiveStrength(normal.name, 1F)
        shut?.run { console.model().hideElement(name) }
        console.model().removeAnimator(pressAnimator.name)
    }

    /**
     * The reverse of normal: the shut element is shown in place of the normal one. For a lower
     * tooth without a shut element, the tooth just vanishes.
     */
    fun shut(console: MCModelConsole) {
        console.model().hideElement(normal.name)
        shut?.run { console.model().showElement(name) }
        console.model().removeAnimator(pressAnimator.name)
    }

    /**
     * Unlike the other states, this one keeps the press animator. It either plays it or jumps
     * straight to its last frame, passing the callback in both cases.
     */
    fun pressed(doAnimator: Boolean, console: MCModelConsole, callback: MCModelAnimatorCallback?) {
        console.model().showElement(normal.name)
        console.model().resetElementMaterial(normal.name)
        shut?.run { console.model().hideElement(name) }
        if (doAnimator) {
            console.model().playAnimator(pressAnimator.name, true, callback)
        } else {
            console.model().setAnimatorToLastFrame(pressAnimator.name, callback)
        }
    }

    class Builder(private val isUpperTooth: Boolean) {
        /**
         * The value -2 fails the index >= 0 check in build, so a builder whose index was never set
         * yields null.
         */
        var index = -2
        var normal: MCModelElement? = null
        var shut: MCModelElement? = null
        var pressAnimator: MCModelAnimator? = null

        fun build(): SharkToothEntity? {
            val index = index
            val normal = normal
            val shut = shut
            val pressAnimator = pressAnimator
            // Upper teeth must have a shut element, while lower teeth may leave it null; the index
            // must be zero or more.
            return if (index >= 0 && normal != null && (!isUpperTooth || shut != null) && pressAnimator != null) {
                SharkToothEntity(index, isUpperTooth, normal, shut, pressAnimator)
            } else {
                null
            }
        }
    }
}
