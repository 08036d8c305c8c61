/*
 * Annotation kept at runtime, usable on type parameters, fields, functions and types, whose
 * companion holds six integer constants, 0 to 5, naming permission-dialog button types.
 */
package com.pelnoren.chunk.app.tools.permission

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.RUNTIME)
annotation class PermissionsDialogButtonType {
    companion object {
        const val TYPE_OK = 0
        const val TYPE_NOT_NOW_OK = 1
        const val TYPE_NOT_NOW_SETTING = 2
        const val TYPE_AGAIN = 3
        const val TYPE_SETTING = 4
        const val TYPE_OK_WITH_CLOSE = 5
    }
}
