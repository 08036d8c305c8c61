/*
 * Lets the page swap state views in one container without knowing their type.
 */
package com.pelnoren.chunk.controller.activity.couple.holder

import androidx.constraintlayout.widget.ConstraintLayout

interface CPHouseStateHolder {

    fun addToContainer(container: ConstraintLayout?)

    fun removeFromContainer()

    fun reset()

}
