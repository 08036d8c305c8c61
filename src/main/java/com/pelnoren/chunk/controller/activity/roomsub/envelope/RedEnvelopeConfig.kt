/*
 * Groups integer constants for red envelopes: who may grab one, which kind it is, and the sending
 * durations in seconds.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope

class RedEnvelopeConfig {


    /**
     * The grab-scope values 1 and 2 repeat as kind values, so a number only has meaning against
     * the field it was read from.
     */
    companion object {

        /**
         * 只能自己抢
         */
        const val RED_ENVELOPE_ME = 1

        /**
         * 房间的人都可以抢
         */
        const val RED_ENVELOPE_OTHER = 2

        /**
         * 0:无效红包（热舞中断）
         */
        const val RED_ENVELOPE_0 = 0

        /**
         * 热舞红包（房间内所有用户都能看到，但是都抢不到）
         */
        const val RED_ENVELOPE_EXPAND = 3

        /**
         * 暗语红包
         */
        const val RED_ENVELOPE_PWD = 1

        /**
         * 粉丝专属红包
         */
        const val RED_ENVELOPE_FENS = 2

        /**
         * 发红包 30s
         */
        const val RED_ENVELOPE_30 = 30

        /**
         * 发红包 60s
         */
        const val RED_ENVELOPE_60 = 60
    }


}
