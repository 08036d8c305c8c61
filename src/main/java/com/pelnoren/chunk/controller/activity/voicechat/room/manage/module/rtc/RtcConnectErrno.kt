/*
 * Defines the allowed integer codes for an RTC connection failure, from configuration error
 * through role-switch error. The @IntDef annotation lets lint check that any Int marked
 * @RtcConnectErrno, such as the errno argument of RtcCallback.onConnectError, is one of these
 * seven constants.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

import androidx.annotation.IntDef

@IntDef(
    RtcConnectErrno.CONNECT_ERROR_CONFIG,
    RtcConnectErrno.CONNECT_ERROR_ROOM_ID,
    RtcConnectErrno.CONNECT_ERROR_USER_ID,
    RtcConnectErrno.CONNECT_ERROR_NETWORK,
    RtcConnectErrno.CONNECT_ERROR_SUSPENDED,
    RtcConnectErrno.CONNECT_ERROR_UNKNOWN,
    RtcConnectErrno.CONNECT_ERROR_SWITCH_ROLE

)
annotation class RtcConnectErrno {
    companion object{
        const val CONNECT_ERROR_CONFIG = 0//配置文件错误
        const val CONNECT_ERROR_ROOM_ID = 1//房间错误
        const val CONNECT_ERROR_USER_ID = 2//用户错误
        const val CONNECT_ERROR_NETWORK = 3//网络错误
        const val CONNECT_ERROR_SUSPENDED = 4//连接中断
        const val CONNECT_ERROR_UNKNOWN = 5//未知错误
        const val CONNECT_ERROR_SWITCH_ROLE = 6//切换角色错误
    }
}
