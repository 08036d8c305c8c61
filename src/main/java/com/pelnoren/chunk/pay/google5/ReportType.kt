/*
 * Groups string constants naming report types, plus a marker annotation for values meant to be one
 * of them.
 */
package com.pelnoren.chunk.pay.google5

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

interface ReportType {

    /**
     * Constants are const vals in the companion, so uses are inlined at compile time as plain
     * strings.
     */
    companion object {
        const val SilentMain = "silentMain"

        const val SilentUser = "silentUser"

        const val PayBefore = "payBefore"

        const val PayBeforeLocal = "payBeforeLocal"

        const val PayAfter = "payAfter"

        const val PayAfterOwned = "payAfterOwned"

        const val PayAfterSubsOwned = "payAfterSubsOwned"

        const val OtherPayAfter = "otherPayAfter"
    }

    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE
    )
    /**
     * SOURCE retention drops Def after compilation, so it only documents intent; the compiler does
     * not check that values match these constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Def
}
