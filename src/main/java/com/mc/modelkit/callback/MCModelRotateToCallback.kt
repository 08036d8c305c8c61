/*
 * Receives the lifecycle of a model rotation, with float-array updates during it.
 */
package com.mc.modelkit.callback

interface MCModelRotateToCallback {
    fun onRotateStarted()
    fun onRotating(mm: FloatArray)
    fun onRotateFinished()
    fun onRotateCanceled()
}
