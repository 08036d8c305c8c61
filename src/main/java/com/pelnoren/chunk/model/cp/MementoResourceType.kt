/*
 * A runtime-retained annotation whose companion holds the string keys for the slice, enter and
 * standby resource kinds.
 */
package com.pelnoren.chunk.model.cp

@Retention(AnnotationRetention.RUNTIME)
annotation class MementoResourceType{
    companion object{
        const val RESOURCE_TYPE_SLICE = "slice"
        const val RESOURCE_TYPE_ENTER = "enter"
        const val RESOURCE_TYPE_STANDBY = "standby"
    }
}
