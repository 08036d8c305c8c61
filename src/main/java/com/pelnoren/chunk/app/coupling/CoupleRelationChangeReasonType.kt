package com.pelnoren.chunk.app.coupling

/**
 * <pre>
 *     desc   : 情侣关系变化的原因
 * </pre>
 */
annotation class CoupleRelationChangeReasonType {
    /**
     * Reasons a couple relation changed; each one is a distinct value from 1 to 4.
     */
    companion object {
        /**
         * 拒绝
         */
        const val REFUSE = 1

        /**
         * 接受
         */
        const val ACCEPT = 2

        /**
         * 邀请失效
         */
        const val INVITE_INVALID = 3

        /**
         * CP 解除
         */
        const val CP_RESCIND = 4
    }
}
