/*
 * Callback that receives the new InputType value when an activity's soft keyboard input type
 * changes.
 */
package com.pelnoren.chunk.app.base.input

interface ActivitySoftKeyboardInputTypeSubscriber {
    fun onActivitySoftKeyboardInputTypeChanged(@InputType inputType: Int)
}
