/*
 * Int-constant annotation that restricts annotated ints to TYPE_NOTHING (0) or TYPE_RESIZE (1),
 * and is retained at runtime.
 */
package com.pelnoren.chunk.app.base.input

import androidx.annotation.IntDef

@IntDef(
    value =
    [
        SoftKeyboardType.TYPE_NOTHING,
        SoftKeyboardType.TYPE_RESIZE,
    ],
)
@Retention(AnnotationRetention.RUNTIME)
annotation class SoftKeyboardType {
    companion object {
        const val TYPE_NOTHING = 0
        const val TYPE_RESIZE = 1
    }
}
