/*
 * Holds integer codes for message states: sending codes run from 1 to 4 and receiving codes from
 * 51 to 54.
 */
package com.pelnoren.chunk.app.im

/**
 * 消息状态类
 *
 */
class MessageStatus {

    companion object {
        const val UNKNOWN = 0
        const val SEND_NOT = 1
        const val SEND_ING = 2
        const val SEND_SUCCESS = 3
        const val SEND_FAIL = 4
        const val RECEIVE_NOT = 51
        const val RECEIVE_ING = 52
        const val RECEIVE_SUCCESS = 53
        const val RECEIVE_FAIL = 54

        @JvmStatic
        fun look(value: Int): Int {
            return when (value) {
                SEND_NOT -> SEND_NOT
                SEND_ING -> SEND_ING
                SEND_SUCCESS -> SEND_SUCCESS
                SEND_FAIL -> SEND_FAIL
                RECEIVE_NOT -> RECEIVE_NOT
                RECEIVE_ING -> RECEIVE_ING
                RECEIVE_SUCCESS -> RECEIVE_SUCCESS
                RECEIVE_FAIL -> RECEIVE_FAIL
                else -> UNKNOWN
            }
        }
    }

}
