package com.pelnoren.chunk.app.coupling

/**
 * <pre>
 *     desc   : 情侣（CP）邀请记录状态
 * </pre>
 */
annotation class CoupleInviteStatsType {
    /**
     * Status codes of an invite record; each one is a distinct value from 1 to 4.
     */
    companion object {
        /**
         * 邀请中 doing
         */
        const val IN_INVITATION = 1

        /**
         * 被拒绝 refuse
         */
        const val INVITE_REFUSE = 2

        /**
         * 接受 accept
         */
        const val INVITE_ACCEPT = 3

        /**
         * 失效 invalid
         */
        const val INVITE_INVALID = 4
    }
}
