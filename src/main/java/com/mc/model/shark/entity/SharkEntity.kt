/*
 * Holds a shark model element together with four animators: static and animated variants for open
 * and close. Instances can only be made through the nested Builder. Callers set the builder's
 * mutable properties in any order and then call build(). build() returns null unless all five are
 * set, so a non-null SharkEntity always carries every part.
 */
package com.mc.model.shark.entity

import com.mc.modelkit.entity.MCModelAnimator
import com.mc.modelkit.entity.MCModelElement

class SharkEntity private constructor(
    val model: MCModelElement,
    val openStaticAnimator: MCModelAnimator,
    val closeStaticAnimator: MCModelAnimator,
    val openAnimator: MCModelAnimator,
    val closeAnimator: MCModelAnimator,
) {

    class Builder {
        var model: MCModelElement? = null
        var openStaticAnimator: MCModelAnimator? = null
        var closeStaticAnimator: MCModelAnimator? = null
        var openAnimator: MCModelAnimator? = null
        var closeAnimator: MCModelAnimator? = null

        fun build(): SharkEntity? {
            // The values are copied into locals because var properties cannot be smart-cast to
            // non-null, and the locals let the null checks below narrow their types.
            val model = model
            val openStaticAnimator = openStaticAnimator
            val closeStaticAnimator = closeStaticAnimator
            val openAnimator = openAnimator
            val closeAnimator = closeAnimator
            return if (model != null && openStaticAnimator != null && openAnimator != null && closeStaticAnimator != null && closeAnimator != null) {
                SharkEntity(
                    model = model,
                    openStaticAnimator = openStaticAnimator,
                    closeStaticAnimator = closeStaticAnimator,
                    openAnimator = openAnimator,
                    closeAnimator = closeAnimator
                )
            } else {
                // If any one part is missing, nothing is built; callers must handle null rather
                // than an exception.
                null
            }
        }
    }
}
