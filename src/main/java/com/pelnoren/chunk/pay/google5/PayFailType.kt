/*
 * Failure codes kept in a separate interface. Some constants take their number from
 * GPManager.PayResultType; the rest are literals, and several of those match a different
 * PayResultType name. For example NoneCore is 1 here, but PayResultType.NoneCore is 2, and
 * Connection is 8, the same number as PayResultType.GoogleConnectError.
 */
package com.pelnoren.chunk.pay.google5

interface PayFailType {

    companion object {
        const val NoneCore = 1
        const val CreateOrder = GPManager.PayResultType.CreateOrder
        const val Buy = GPManager.PayResultType.Buy
        const val BuyNoAutoTry = GPManager.PayResultType.BuyNoAutoTry
        const val QueryNotFound = GPManager.PayResultType.QueryNotFound
        const val GoogleError = 14
        const val Callback = GPManager.PayResultType.Callback
        const val Cancel = GPManager.PayResultType.Cancel
        const val Acknowledge = 12
        const val Owned = 13
        const val Query = GPManager.PayResultType.Query

        const val Consume = 11
        const val RequestParameterError = 100
        const val PlayStoreFeatureNotSupported = GPManager.PayResultType.PlayStoreFeatureNotSupported
        // 未订阅
        const val GooglePayNoSubs = 15
        const val Connection = 8
        // 不可用
        const val GoogleUnavailable = 16

        /**
         * Source-only marker for Int values meant to hold these codes.
         */
        @Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.EXPRESSION)
        @Retention(AnnotationRetention.SOURCE)
        annotation class Def
    }
}
