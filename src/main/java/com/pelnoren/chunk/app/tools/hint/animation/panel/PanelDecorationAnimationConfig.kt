/*
 * Holds optional front and after Lottie configs for a panel decoration.
 */
package com.pelnoren.chunk.app.tools.hint.animation.panel

import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig

class PanelDecorationAnimationConfig {

    var frontConfig: LottieAnimationConfig? = null
    var afterConfig: LottieAnimationConfig? = null

    /**
     * True only when at least one config is set and each set config is valid: front valid with
     * after null gives true, both null gives false.
     */
    fun isValid(): Boolean {
        return (frontConfig != null || afterConfig != null)
                && (frontConfig == null || frontConfig!!.isValid())
                && (afterConfig == null || afterConfig!!.isValid())
    }
}
