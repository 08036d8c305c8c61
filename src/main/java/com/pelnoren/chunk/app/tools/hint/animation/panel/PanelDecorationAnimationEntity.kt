/*
 * Pairs optional front and after Lottie entities for a panel decoration.
 */
package com.pelnoren.chunk.app.tools.hint.animation.panel

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity

class PanelDecorationAnimationEntity(
        var frontEntity: AbsLottieAnimationEntity?,
        var afterEntity: AbsLottieAnimationEntity?
) {

    /**
     * Only checks that at least one entity is present; the entities themselves are not validated.
     */
    fun isValid(): Boolean {
        return this.frontEntity != null || this.afterEntity != null
    }
}
