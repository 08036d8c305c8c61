/*
 * Marks Int values that hold one of the connection error codes in its companion (0 to 5), and is
 * retained at runtime.
 */
package com.pelnoren.chunk.controller.activity.room.manage

@Retention(AnnotationRetention.RUNTIME)
annotation class RtcConnectErrno {

    companion object {
        const val CONNECT_ERROR_CONFIG = 0x00
        const val CONNECT_ERROR_ROOM_ID = 0x01
        const val CONNECT_ERROR_USER_ID = 0x02
        const val CONNECT_ERROR_NETWORK = 0x03
        const val CONNECT_ERROR_SUSPENDED = 0x04
        const val CONNECT_ERROR_UNKNOWN = 0x05
    }

}
