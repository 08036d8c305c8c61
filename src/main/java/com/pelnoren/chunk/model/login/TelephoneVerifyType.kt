/*
 * A source-only marker annotation for telephone verification type values, with no members.
 */
package com.pelnoren.chunk.model.login

@Target(AnnotationTarget.TYPE, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
annotation class TelephoneVerifyType
