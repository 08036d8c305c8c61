/*
 * Declares a marker annotation that stays visible to reflection at runtime.
 */
package com.pelnoren.chunk.model.init

@Retention(AnnotationRetention.RUNTIME)
annotation class MoodAction
