/*
 * Int-constant annotation that limits annotated values to TYPE_IN_PAGE (0) or TYPE_EXTRA_ADD (1),
 * and is retained at runtime.
 */
package com.pelnoren.chunk.app.base.input

import androidx.annotation.IntDef

@IntDef(
    value =
    [
        InputBarType.TYPE_IN_PAGE,
        InputBarType.TYPE_EXTRA_ADD
    ],
)
@Retention(AnnotationRetention.RUNTIME)
annotation class InputBarType {
    companion object {
        const val TYPE_IN_PAGE = 0
        const val TYPE_EXTRA_ADD = 1
    }
}
