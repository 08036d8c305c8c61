/*
 * Holds shared sentinel times, in Long and Float form, for callers to compare against.
 */
package com.mc.modelkit.config

interface MCModelTime {

    companion object {
        const val NO_TIME = -1L
        const val LONG_AGO_TIME = 0L

        const val NO_TIME_F = NO_TIME.toFloat()
        const val LONG_AGO_F = LONG_AGO_TIME.toFloat()
    }
}
