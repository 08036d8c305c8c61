/*
 * Defines the connection error codes as Int constants 0 through 6 and an IntDef annotation over
 * them, so lint can flag any Int marked with it that gets another value.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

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
/**
 * A new code needs both a constant here and its entry in the IntDef list above, or lint rejects
 * it.
 */
annotation class RtcConnectErrno {
	companion object {
		/**
		 * 配置错误;
		 */
		const val CONNECT_ERROR_CONFIG = 0x0

		/**
		 * 房间号错误;
		 */
		const val CONNECT_ERROR_ROOM_ID = 0x1

		/**
		 * 用户ID错误;
		 */
		const val CONNECT_ERROR_USER_ID = 0x2
		/**
		 * 网络错误;
		 */
		const val CONNECT_ERROR_NETWORK = 0x3

		/**
		 * 需要终止连接的错误;
		 */
		const val CONNECT_ERROR_SUSPENDED = 0x4

		/**
		 * 未知错误;
		 */
		const val CONNECT_ERROR_UNKNOWN = 0x5

		/**
		 * 角色切换错误;
		 */
		const val CONNECT_ERROR_SWITCH_ROLE = 0x6
	}
}
