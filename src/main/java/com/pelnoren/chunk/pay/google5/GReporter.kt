/*
 * Reconciles purchases already held by the Play billing account. After connecting, it lists in-app
 * purchases and consumes them one by one, then lists subscriptions and acknowledges those not yet
 * acknowledged, and then reports success or failure. report opens the connection and
 * queryPurchases runs the two stages in order, INAPP first and SUBS second. consumeAsync and
 * acknowledgeAsync walk each list by recursion on an index and pass a running count of handled
 * purchases to an IAsyncListener. Each purchase goes to PayData.onGooglePayCallback first and is
 * only consumed or acknowledged if that call succeeds, and onCompleteReport closes the billing
 * connection once a result is known.
 */
package com.pelnoren.chunk.pay.google5

import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.pelnoren.chunk.pay.PayData

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import party.xlog.android.sdk.LogApi

class GReporter(context: Context, listener: GPReporter.ReportListener):
    GPManager.PayCore.Report(context, listener), PurchasesUpdatedListener {
    /**
     * Built with this object as the update listener. startConnection in report must finish with OK
     * before any query uses the client.
     */
    private val mClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()
    private val mPayData = PayData()

    /**
     * The type argument is not used, and the flow always begins with in-app purchases. The result
     * arrives through onCompleteReport, from a failed check, a lost connection or the end of the
     * subscription stage.
     */
    override fun report(type: String?) {
        mClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // checkBillingResult already calls onCompleteReport(false) on a non-OK result, so
                // the else branch only adds the log entry.
                if (checkBillingResult(billingResult)) {
                    query()
                }else {
                    //上报
                    val map = HashMap<String, Any>(3)
                    map["state"] = "payConnect"
                    map["code"] = billingResult.responseCode
                    map["msg"] = billingResult.debugMessage?:""
                    LogApi.ins().report("GPR", map)
                }
            }
            // A disconnect at any point, even in the middle of a chain, ends the report as failed.
            override fun onBillingServiceDisconnected() {
                onCompleteReport(false)
            }
        })
    }

    /**
     * A null result or any non-OK code counts as failure and finishes the report as failed before
     * returning false.
     */
    internal fun checkBillingResult(result: BillingResult?): Boolean {
        val rtnValue = (result != null && result.responseCode == BillingClient.BillingResponseCode.OK)
        if (!rtnValue) {
            onCompleteReport(false)
        }
        return rtnValue
    }

    private fun query() {
        // Starts the chain with zero totals. The SUBS stage is reached only from the INAPP
        // completion callback.
        queryPurchases(BillingClient.SkuType.INAPP, 0, 0)
    }

    /**
     * inputTotal and inputCompleteCount carry counts from the earlier stage. Example: 3 in-app
     * purchases with 2 consumed lead to queryPurchases(SUBS, 3, 2), so the subscription walk
     * starts its count at 2.
     */
    internal fun queryPurchases(type: String, inputTotal: Int, inputCompleteCount: Int) {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(type)
            .build()
        mClient.queryPurchasesAsync(params) { result, purchasesList ->
            GlobalScope.launch {
                if (checkBillingResult(result)) {
                    if (BillingClient.SkuType.INAPP.contentEquals(type)) {
                        consumeAsync(purchasesList, 0, inputCompleteCount, object:
                            IAsyncListener {
                            override fun onComplete(resultTotal: Int, resultCompleteCount: Int) {
                                queryPurchases(BillingClient.SkuType.SUBS,
                                    inputTotal + resultTotal, resultCompleteCount)
                            }
                        })
                    }else if (BillingClient.SkuType.SUBS.contentEquals(type)) {
                        acknowledgeAsync(purchasesList, 0, inputCompleteCount, object:
                            IAsyncListener {
                            override fun onComplete(
                                resultTotal: Int,
                                resultCompleteCount: Int
                            ) {
                                // resultTotal is only the subscription list size, while
                                // resultCompleteCount also includes consumed in-app purchases.
                                // Example: no in-app purchases and 2 subscriptions, both
                                // acknowledged, give 2 == 2 and success. An empty subscription
                                // list gives success whatever the in-app stage did.
                                if ((resultCompleteCount > 0 && resultCompleteCount == resultTotal)
                                    || resultTotal == 0) {
                                    onCompleteReport(true)
                                }else {
                                    onCompleteReport(false)
                                }
                            }

                        })
                    }else {
                        // Any type other than INAPP or SUBS ends as failed.
                        onCompleteReport(false)
                    }
                }else {
                    onCompleteReport(false)
                    //上报
                    val map = HashMap<String, Any>(3)
                    map["state"] = "payQueryPurchasesAsync"
                    map["code"] = result.responseCode
                    map["msg"] = result.debugMessage?:""
                    LogApi.ins().report("GPR", map)
                }
            }
        }
    }

    /**
     * Skipped items recurse at once, while a handled item hands the next step to a callback.
     * completeCount grows by one for each consume answered with OK or ITEM_ALREADY_OWNED.
     */
    internal fun consumeAsync(list: List<Purchase>?, index: Int, completeCount: Int,
                              listener: IAsyncListener) {
        val size: Int = list?.size ?: 0
        var startConsume: Boolean = false
        // A null list or an index out of range ends the walk. onComplete then gets the full list
        // size, skipped items included, and the running count.
        if (list != null && index >= 0 && index < size) {
            val entity = PaymentEntity.parse(list[index])
            // Items that fail to parse or lack a token are skipped and not counted.
            if (entity == null) {
                consumeAsync(list, index + 1, completeCount, listener)
                return
            }
            val purchaseToken: String? = entity.purchaseToken
            if (purchaseToken.isNullOrEmpty()) {
                consumeAsync(list, index + 1, completeCount, listener)
                return
            }
            val params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            val listener1 = ConsumeResponseListener { consumeResponseBillingResult, consumedToken ->
                //上报
                val map = HashMap<String, Any>(5)
                map["state"] = "payConsumeAsync"
                map["code"] = consumeResponseBillingResult.responseCode
                map["msg"] = consumeResponseBillingResult.debugMessage?:""
                map["token"] = purchaseToken
                map["purchaseToken"] = consumedToken?:""
                LogApi.ins().report("GPR", map)
                GlobalScope.launch {
                    // Example: with completeCount 1, an OK answer continues at index + 1 with 2,
                    // and any other code keeps 1.
                    consumeAsync(list, index + 1, when (consumeResponseBillingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK,
                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> completeCount + 1
                        else -> completeCount
                    }, listener)
                }
            }
            // Only on PayData success is the purchase consumed, and only when its state is
            // PURCHASED. Other states move on without being counted.
            mPayData.onGooglePayCallback(mContext, "silentUser", entity, object:
                PayData.IPayCallbackListener {
                override fun onPayCallbackSuccess() {
                    GlobalScope.launch {
                        if (entity.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            mClient.consumeAsync(params, listener1)
                        }else {
                            consumeAsync(list, index + 1, completeCount, listener)
                        }
                    }
                }

                override fun onPayCallbackFail() {
                    GlobalScope.launch {
                        consumeAsync(list, index + 1, completeCount, listener)
                    }
                }
            })
            // Marks that the next step will come from a callback, so the check below must not
            // finish the walk now.
            startConsume = true
        }
        if (!startConsume) {
            listener.onComplete(size, completeCount)
        }
    }

    /**
     * Same walk as consumeAsync, but it acknowledges subscriptions instead of consuming them.
     */
    internal fun acknowledgeAsync(list: List<Purchase>?, index: Int, completeCount: Int,
                                  listener: IAsyncListener) {
        val size: Int = list?.size ?: 0
        var startConsume: Boolean = false
        if (list != null && index >= 0 && index < size) {
            val entity = PaymentEntity.parse(list[index])
            if (entity == null) {
                acknowledgeAsync(list, index + 1, completeCount, listener)
                return
            }
            val purchaseToken: String? = entity.purchaseToken
            if (purchaseToken.isNullOrEmpty()) {
                acknowledgeAsync(list, index + 1, completeCount, listener)
                return
            }
            // Pending or already acknowledged subscriptions are skipped before PayData is called,
            // and they are not counted.
            if (entity.purchaseState != Purchase.PurchaseState.PURCHASED || entity.isAcknowledged) {
                acknowledgeAsync(list, index + 1, completeCount, listener)
                return
            }
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            val listener1 = AcknowledgePurchaseResponseListener { acknowledgeResponseBillingResult ->
                //上报
                val map = HashMap<String, Any>(4)
                map["state"] = "payAcknowledgeAsync"
                map["code"] = acknowledgeResponseBillingResult.responseCode
                map["msg"] = acknowledgeResponseBillingResult.debugMessage?:""
                map["token"] = purchaseToken
                LogApi.ins().report("GPR", map)
                GlobalScope.launch {
                    acknowledgeAsync(list, index + 1, when (acknowledgeResponseBillingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK,
                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> completeCount + 1
                        else -> completeCount
                    }, listener)
                }
            }
            mPayData.onGooglePayCallback(mContext, "silentUser", entity, object:
                PayData.IPayCallbackListener {
                override fun onPayCallbackSuccess() {
                    GlobalScope.launch {
                        // The state was checked before the PayData call, so success leads straight
                        // to acknowledgePurchase.
                        mClient.acknowledgePurchase(params, listener1)
                    }
                }

                override fun onPayCallbackFail() {
                    GlobalScope.launch {
                        acknowledgeAsync(list, index + 1, completeCount, listener)
                    }
                }
            })
            startConsume = true
        }
        if (!startConsume) {
            listener.onComplete(size, completeCount)
        }
    }

    /**
     * Runs the base completion on a coroutine, then closes the client if it is still connected.
     * The isReady check makes a later call skip endConnection.
     */
    override fun onCompleteReport(hasSuccess: Boolean) {
        GlobalScope.launch {
            super.onCompleteReport(hasSuccess)
            if (mClient.isReady) {
                mClient.endConnection()
            }
        }
    }

    /**
     * Left empty because purchases are read through queryPurchasesAsync, not through updates.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {}

    /**
     * Receives the list size and the running count of handled purchases when a walk ends.
     */
    interface IAsyncListener {
        fun onComplete(resultTotal: Int, resultCompleteCount: Int)
    }
}
