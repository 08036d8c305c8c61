/*
 * Starts a purchase. pay checks its arguments, asks PayImpl for a PayCore bound to the activity,
 * and hands the request to that core; when it stops early, it reports to the caller's
 * ResultListener with a PayResultType code. PayCore is the base for payment backends: it holds the
 * listener and sends failure callbacks on the main thread. Its nested Report base notifies its
 * listener only on the first completion. destroy reaches only the core stored by the latest pay
 * call that got past validation.
 */
package com.pelnoren.chunk.pay.google5

import android.app.Activity
import android.content.Context
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Google - Core
class GPManager(callbackListener: ResultListener) {

    // 第三方 支付回调
    private val mGooglePayListener: ResultListener = callbackListener

    // Core
    private var mPayCore: PayCore? = null

    /**
     * Base for a payment backend; the listener passed here is the one that receives every result
     * the backend reports.
     */
    abstract class PayCore(protected val context: Context, payResultListener: ResultListener) {

        protected val debug = false

        protected open fun log(log: String?) {}

        //============================================ pay =====================================================================

        internal val payResultListener: ResultListener = payResultListener

        /**
         * When reached through GPManager.pay, the four ids have already been checked non-null and
         * non-empty; isOfferPersonalized and tokenSecurity are passed through as given.
         */
        @PayResultType
        abstract fun pay(transactionId: String?, productId: String?, obfuscatedAccountId: String?, obfuscatedProfileId: String?, isOfferPersonalized: Boolean, tokenSecurity: String?)

        /**
         * True only on the thread that owns the main Looper; a background thread without a Looper
         * gives null for myLooper and so compares false.
         */
        fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()

        /**
         * Failures reported through this overload never carry a payment entity.
         */
        fun callbackPayFail(@PayResultType type: Int) {
            callbackPayFail(type, null)
        }

        private fun callbackPayFail(@PayResultType type: Int, entity: AbstractPayEntity?) {
            // The listener always runs on the main thread: a call from another thread launches a
            // coroutine on Dispatchers.Main, which re-enters this method and then passes this
            // check.
            if (isMainThread()) {
                payResultListener.onPayFail(type, entity)
            } else {
                // Re-dispatch onto the main thread
                GlobalScope.launch(Dispatchers.Main) { callbackPayFail(type, entity) }
            }
        }

        //============================================ gc =====================================================================

        abstract fun destroy()

        //============================================ report =====================================================================

        abstract class Report(context: Context, reportListener: GPReporter.ReportListener?) {
            protected val mContext: Context
            protected val reportListener: GPReporter.ReportListener?
            private val mCallbackCompleteCount = AtomicInteger(0)
            abstract fun report(type: String?)

            // getAndIncrement lets only the first completion through: the first call sees 0 and
            // notifies, and any later call sees 1 or more and returns.
            protected open fun onCompleteReport(hasSuccess: Boolean) {
                if (mCallbackCompleteCount.getAndIncrement() > 0) return
                reportListener?.onComplete(hasSuccess)// 如果使用回调的，复写了 report 也不需要 onComplete，或者自己维护 onComplete
            }

            // Only the application context is kept, so a reporter created from an Activity holds
            // no reference to that Activity.
            init {
                this.reportListener = reportListener
                mContext = context.applicationContext
            }
        }
    }

    fun pay(activity: Activity?, transactionId: String?, productId: String?, accountId: String?, profileId: String?, isOfferPersonalized: Boolean, tokenSecurity: String?) {

        // A failure found here goes to the listener directly on the caller's thread, not through
        // callbackPayFail, and no core is created or replaced.
        if (activity == null || activity.isFinishing || transactionId.isNullOrEmpty() || productId.isNullOrEmpty() || accountId.isNullOrEmpty() || profileId.isNullOrEmpty()) {
            mGooglePayListener.onPayFail(PayResultType.RequestParameterError, null)
            return
        }

        // Replaces any core from an earlier call; destroy later reaches only this one.
        mPayCore = PayImpl.getPayCore(activity, mGooglePayListener)

        if (mPayCore != null) {

            // Inside apply the six-argument call resolves to PayCore.pay on the core, not to this
            // seven-argument method.
            mPayCore?.apply {
                pay(transactionId, productId, accountId, profileId, isOfferPersonalized, tokenSecurity)
            }
        } else {
            // NoneCore means PayImpl returned no backend for this activity.
            mGooglePayListener.onPayFail(PayResultType.NoneCore, null)
        }
    }

    /**
     * 只释放底层，不耦合外层
     */
    fun destroy() {
        mPayCore?.apply { destroy() }
    }

    interface ResultListener {
        fun onPayCallback(type: String, entity: AbstractPayEntity?, listener: IPayCallbackResultListener?)
        fun onPaySuccess(type: Int, entity: AbstractPayEntity?)
        fun onPayFail(type: Int, entity: AbstractPayEntity?)

    }

    // 返回Google支付结果成功后是否发货成功
    interface IPayCallbackResultListener {
        fun onPayCallbackResult(hasSuccess: Boolean)
    }

    /**
     * Kept only in source, so it marks Int values as PayResultType codes without existing at
     * runtime.
     */
    @Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.EXPRESSION)
    @Retention(AnnotationRetention.SOURCE)
    annotation class PayResultType {
        companion object {
            const val Unknown = -1
            const val RequestParameterError = 1
            const val NoneCore = 2
            const val CreateOrder = 3
            const val Buy = 4

            const val BuyNoAutoTry = 5
            const val Query = 6
            const val QueryNotFound = 7
            const val GoogleConnectError = 8
            const val Callback = 9
            const val Cancel = 10
            const val Acknowledge = 11
            const val Owned = 12
            const val GoogleError = 13

            /**
             * The 101 to 105 codes sit apart from the 1 to 13 range.
             */
            const val AsyncConsume = 101
            const val AsyncConsumeWhileBuy = 102
            const val AcknowledgeWhileBuy = 103

            /**
             * Google 购买的时候不应该已经购买
             */
            const val BuySubsOwned = 104
            const val PlayStoreFeatureNotSupported = 105
        }
    }
}
