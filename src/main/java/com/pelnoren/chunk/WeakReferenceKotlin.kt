package com.pelnoren.chunk

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property delegate holding its value only weakly: the value is made by initializer on the
 * first read, and reads give null once it has been collected (it is not made again).
 */
class WeakReferenceKotlin<T>(private val initializer: () -> T?) : ReadOnlyProperty<Any?, T?> {
    private var reference: WeakReference<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        val current = reference
        if (current == null) {
            val value = initializer()
            reference = WeakReference(value)
            return value
        }
        return current.get()
    }
}
