/*
 * Runs in-app and subscription purchases through the Play Billing client and reports each outcome
 * to a GPManager.ResultListener. pay opens a connection, onPay checks the ids and queries product
 * details, and GooglePayResponse builds the BillingFlowParams and launches the flow. Purchase
 * updates arrive in onPurchasesUpdated and are processed on a coroutine. Each purchase is passed
 * to payResultListener.onPayCallback, and once that call confirms it, the purchase is consumed
 * (entity type 1) or acknowledged (entity type 2). When an item is already owned, owned in-app
 * items are cleared and the flow is retried after 500 ms through a main-thread handler, while
 * mLastBillingFlowParams links incoming updates to the product that was last launched.
 */
package com.pelnoren.chunk.pay.google5

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pelnoren.chunk.app.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import party.xlog.android.sdk.LogApi

/**
 * Registers itself as the billing client's PurchasesUpdatedListener, so every purchase result
 * reaches onPurchasesUpdated. destroy must be called to drop pending delayed retries and to close
 * the connection.
 */
class GPayment(context: Context, listener: GPManager.ResultListener) : GPManager.PayCore(context,listener), PurchasesUpdatedListener {

    /**
     * Completion callback for consumeAsync and acknowledgeAsync. Some early-return paths in those
     * methods return without calling either method.
     */
    interface AsyncListener {
        fun onFail()
        fun onSuccess()
    }

    /**
     * Forwards a consume or acknowledge outcome to the ResultListener, but only when the purchase
     * is for the product of the flow that was last launched. Subclasses call super and then add
     * debug logging.
     */
    open class AsyncPurchasesUpdatedListener(
        private val entity: PaymentEntity?,
        private val billingFlowParams: GPayParams?,
        private val listener: GPManager.ResultListener) : AsyncListener {

        /**
         * Derives the code passed to the ResultListener. Type 1 gives 101, or 102 for the same
         * product. Type 2 gives 11, or 103 for the same product. A null entity or any other type
         * gives -1. onFail and onSuccess have already checked that the product matches, so from
         * them the result is 102, 103 or -1.
         */
        private fun getFailType(entity: PaymentEntity?,params: GPayParams?): Int {
            var type = -1
            if (entity != null) {
                if (entity.type == 1) {
                    type = 101
                    if (params != null && entity.isSameProduct(params.productId)) {
                        type = 102
                    }
                }  else if (entity.type == 2) {
                    type = 11
                    if (params != null && entity.isSameProduct(params.productId)) {
                        type = 103
                    }
                }
            }
            return type
        }

        /**
         * Purchases for any other product are dropped without notice. The listener call is sent to
         * Dispatchers.Main.
         */
        override fun onFail() {
            val entity = this.entity
            val params = this.billingFlowParams
            if (params != null && entity != null && entity.isSameProduct(params.productId)) {
                GlobalScope.launch(Dispatchers.Main) {
                    listener.onPayFail(getFailType(entity,params),entity)
                }
            }
        }

        /**
         * Uses the same product guard and the same getFailType code as onFail. Only the listener
         * method differs.
         */
        override fun onSuccess() {
            val entity = this.entity
            val params = this.billingFlowParams
            if (params != null && entity != null && entity.isSameProduct(params.productId)) {
                GlobalScope.launch(Dispatchers.Main) {
                    listener.onPaySuccess(getFailType(entity,params),entity)
                }
            }
        }
    }

    /**
     * Result of clearing owned in-app purchases before a retry. In pay, both outcomes lead to the
     * same delayed relaunch.
     */
    interface ILocalOwnedPurchase {
        fun onHandleLocalOwnedPurchaseFail()
        fun onHandleLocalOwnedPurchaseSuccess()
    }

    /**
     * Keeps the owned Purchase together with the verification callback that handles it.
     */
    abstract class OwnedPurchasePayCallbackResult(val purchase: Purchase) : GPManager.IPayCallbackResultListener

    /**
     * Turns the product-details response into a launched billing flow and handles an
     * ITEM_ALREADY_OWNED launch result by consuming owned items. The same instance is passed into
     * DelayPayPackage, so a delayed retry shares its mCounter. callbackListener receives the
     * params of each launch attempt.
     */
    class GooglePayResponse (val payCore: GPayment,
                             private val accountId:String,
                             private val profileId:String,
                             private val isOfferPersonalized: Boolean,
                             private val token: String?,
                             private val callbackListener: GooglePayResponseCallbackListener): ProductDetailsResponseListener,
        PurchaseHistoryResponseListener {

        /**
         * Counts pay calls on this instance. A failed launch on the second or a later attempt ends
         * with fail code 5, so each instance allows only one owned-item retry.
         */
        private var mCounter = 0

        /**
         * Unpacks an existing GPayParams. It is used when onPurchasesUpdated rebuilds a response
         * object to retry a flow.
         */
        constructor(paymentCore: GPayment,
                    billingParams: GPayParams,
                    listener: GooglePayResponseCallbackListener):this(paymentCore,billingParams.accountId,billingParams.profileId,billingParams.isOfferPersonalized,billingParams.tokenSecurity,listener)

        override fun onProductDetailsResponse(
            billingResult: BillingResult,
            productDetailsLis: MutableList<ProductDetails>
        ) {
             // onPay always queries exactly one product, so only the first ProductDetails is used.
             // An OK response with an empty list ends with fail code 7.
             if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                 val productDetails = productDetailsLis.getOrNull(0)
                 if (productDetails != null) {
                     val params = ArrayList<BillingFlowParams.ProductDetailsParams>().apply {
                         // subscriptionOfferDetails is null for in-app products. In that case
                         // offers stays null and no offer token is set.
                         val offers = productDetails.subscriptionOfferDetails?.let { offers ->
                             retrieveEligibleOffers(offerDetails = offers, tag = null)
                         }
                         // Picks the token of the offer with the cheapest pricing phase. An empty
                         // result is turned into null so that setOfferToken is skipped.
                         var offerToken = offers?.let {
                             leastPricedOfferToken(offerDetails = it)
                         }
                         if (offerToken.isNullOrEmpty()) {
                             offerToken = null
                         }

                         add(
                             BillingFlowParams.ProductDetailsParams.newBuilder()
                                 .setProductDetails(productDetails)
                                 .apply {

                                     if (offerToken != null && offerToken.isNotEmpty()) {
                                         setOfferToken(offerToken)
                                     }

                                 }
                                 .build()
                         )
                     }
                     // The account and profile ids go into the flow here. GPayParams also keeps
                     // its own copies of them, so the owned-item retry can rebuild a response from
                     // them.
                     val billingFlowParams = BillingFlowParams.newBuilder()
                         .setObfuscatedAccountId(accountId)
                         .setObfuscatedProfileId(profileId)
                         .setProductDetailsParamsList(params)
                         .setIsOfferPersonalized(isOfferPersonalized)
                         .build()
                     // Wrapping the params lets later steps read productId and productType from
                     // them through GPayParams.
                     pay(GPayParams(billingFlowParams,accountId,profileId,isOfferPersonalized,token))
                 } else {
                     payCore.callbackPayFail(7)
                 }
            } else {
                 // Non-OK responses are reported with state payProductDetail.
                 // FEATURE_NOT_SUPPORTED then maps to fail code 105, and every other code maps to
                 // 6.
                 val param = HashMap<String,Any>(3)
                 param["state"] = "payProductDetail"
                 param["code"] = billingResult.responseCode
                 param["msg"] = billingResult.debugMessage ?: ""
                 LogApi.ins().report("GP",param)

                 when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                        payCore.callbackPayFail(105)
                    else -> payCore.callbackPayFail(6)
                }
            }
        }

        /**
         * @param offerDetails 订阅优惠列表
         * @param tag 优惠标签，为空时不过滤
         */
        private fun retrieveEligibleOffers(offerDetails: List<ProductDetails.SubscriptionOfferDetails>, tag: String? = null): List<ProductDetails.SubscriptionOfferDetails> {
            // The only caller passes a null tag, so every offer is kept and a new list is
            // returned.
            val eligibleOffers = mutableListOf<ProductDetails.SubscriptionOfferDetails>()
            offerDetails.forEach { offerDetail ->
                if (tag.isNullOrEmpty() || offerDetail.offerTags.contains(tag)) {
                    eligibleOffers.add(offerDetail)
                }
            }
            return eligibleOffers
        }

        /**
         * Scans every pricing phase of every offer and keeps the offer whose phase is cheapest.
         * For example, offer A with phases [0, 9990000] micros and offer B with [4990000] gives
         * A's token, because 0 is the lowest. The comparison is strict, so on a tie the earlier
         * offer wins. An empty list returns "".
         */
        private fun leastPricedOfferToken(offerDetails: List<ProductDetails.SubscriptionOfferDetails>): String {
            var offerToken = ""
            var leastPricedOffer: ProductDetails.SubscriptionOfferDetails?
            var lowestPrice = Int.MAX_VALUE

            if (offerDetails.isNotEmpty()) {
                offerDetails.forEach { offerDetail ->
                    for (price in offerDetail.pricingPhases.pricingPhaseList) {
                        if (price.priceAmountMicros < lowestPrice) {
                            lowestPrice = price.priceAmountMicros.toInt()
                            leastPricedOffer = offerDetail
                            offerToken = leastPricedOffer?.offerToken.orEmpty()
                        }
                    }
                }
            }
            return offerToken
        }

        /**
         * History responses are not used by this listener. onInnerReporter queries history with
         * its own lambda.
         */
        override fun onPurchaseHistoryResponse(
            billingResult: BillingResult,
            purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?
        ) {

        }

        /**
         * Increments mCounter, then reports null params before launching. A failed launch
         * therefore leaves mLastBillingFlowParams cleared, and only an OK launch records
         * billingParams.
         */
        fun pay(billingParams: GPayParams) {
            mCounter++
            callbackListener.onGooglePay(null)
            // Returns null when the context is not an Activity. Null is handled like any non-OK
            // result, with the message "launchResult is null".
            val launchResult = payCore.launchBillingFlow(billingParams.billingFlowParams)
            if (launchResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                callbackListener.onGooglePay(billingParams)
            } else {
                val param = HashMap<String,Any>(3)
                param["state"] = "payLaunchBillingFlow"
                if (launchResult != null) {
                    param["code"] = launchResult.responseCode
                    param["msg"] = launchResult.debugMessage ?: ""
                } else {
                    param["msg"] = "launchResult is null"
                }
                LogApi.ins().report("GP",param)
                // Example: the first launch returns ITEM_ALREADY_OWNED, so owned items are cleared
                // and pay runs again after 500 ms. If that second launch fails, mCounter is 2 and
                // the flow ends with fail code 5.
                if (mCounter >= 2) {
                    payCore.callbackPayFail(5)
                } else if (launchResult != null && launchResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    val productType = billingParams.productType
                    val productId = billingParams.productId
                    // Only a single-product in-app flow with a known product id is cleared and
                    // retried. Subscriptions, or params without product details, end with fail
                    // code 4.
                    if (productType == BillingClient.ProductType.INAPP && productId != null)
                        payCore.billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(productType).build()
                        ) { queryResult, purchaseList ->

                            if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // Both the fail and success outcomes schedule innerDelayPay with
                                // this same instance, so the retry counts against mCounter.
                                onHandleOwnedPurchase(
                                    productType,
                                    productId,
                                    purchaseList,
                                    object : ILocalOwnedPurchase {
                                        override fun onHandleLocalOwnedPurchaseFail() {
                                            payCore.innerDelayPay(
                                                this@GooglePayResponse,
                                                billingParams
                                            )
                                        }

                                        override fun onHandleLocalOwnedPurchaseSuccess() {
                                            payCore.innerDelayPay(
                                                this@GooglePayResponse,
                                                billingParams
                                            )
                                        }
                                    })
                            } else {
                                // A failed owned-purchase query is only reported, with state
                                // payQueryPurchasesAsync and the size of the returned list.
                                val param = HashMap<String,Any>(4)
                                param["state"] = "payQueryPurchasesAsync"
                                param["code"] = launchResult.responseCode
                                param["msg"] = launchResult.debugMessage ?: ""
                                param["purchaseList"] = purchaseList.size
                                LogApi.ins().report("GP",param)
                            }

                    } else {
                        payCore.callbackPayFail(4)
                    }
                }
            }
        }

        /**
         * @param skuType 商品类型
         * @param sku 商品id
         * @param purchases 等待校验的本地商品列表
         * @param listener 校验结果回调
         */
        private fun onHandleOwnedPurchase(skuType: String?, sku: String?, purchases: List<Purchase>?, listener: ILocalOwnedPurchase) {
            // Non-in-app types return without calling the listener. An empty purchase list or
            // product id reports fail at once.
            if (skuType != BillingClient.ProductType.INAPP) return

            if (purchases.isNullOrEmpty() || sku.isNullOrEmpty()) {
                listener.onHandleLocalOwnedPurchaseFail()
                return
            }

            onHandleOwnedPurchase(sku,purchases,0,listener,false)
        }

        /**
         * Walks purchases one index at a time, and the listener is called at most once.
         * hasListenerCallback becomes true once the listener has been told. Example with [X other
         * product, Y target], both valid and confirmed: X is consumed without a listener and the
         * walk moves to Y right away. Y is consumed, its onSuccess tells the listener, and the
         * walk continues with true, so reaching the end adds no second call.
         */
        internal fun onHandleOwnedPurchase(productId: String, purchases: List<Purchase>, index: Int, listener: ILocalOwnedPurchase, hasListenerCallback: Boolean) {
            if (index < purchases.size) {
                val purchase = purchases[index]
                var callback = false
                if (purchase != null) {

                    val entity = PaymentEntity.parse(purchase)
                    if (entity != null && entity.valid()) {
                        // The walk waits for onPayCallback's answer before moving to the next
                        // index. The callback flag stops the synchronous step below.
                        payCore.payResultListener.onPayCallback("payAfterOwned",entity,object: OwnedPurchasePayCallbackResult(purchase){
                            override fun onPayCallbackResult(hasSuccess: Boolean) {
                                GlobalScope.launch {
                                    var innerListener: AsyncListener? = null
                                    // A completion listener is attached only for the target
                                    // product when it is confirmed. Only then does the walk wait
                                    // for the consume to finish before moving on.
                                    if (entity.isSameProduct(productId) && hasSuccess) {
                                        innerListener = object :AsyncListener{

                                            override fun onFail() {
                                                if (!hasListenerCallback) {
                                                    listener.onHandleLocalOwnedPurchaseFail()
                                                }
                                                onHandleOwnedPurchase(productId, purchases, index + 1, listener, true)
                                            }
                                            override fun onSuccess() {
                                                if (!hasListenerCallback) {
                                                    listener.onHandleLocalOwnedPurchaseSuccess()
                                                }
                                                onHandleOwnedPurchase(productId, purchases, index + 1, listener, true)
                                            }
                                        }
                                    }
                                    // A rejected purchase is left unconsumed and the walk moves
                                    // on.
                                    if (hasSuccess)
                                        payCore.consumeAsync(entity, innerListener)
                                    // For other products, or when hasSuccess is false, the walk
                                    // moves on at once without waiting for consumeAsync.
                                    if (innerListener == null) {
                                        onHandleOwnedPurchase(productId, purchases, index + 1, listener, hasListenerCallback)
                                    }
                                }
                            }
                        })
                        callback = true
                    } else {
                        // An entity that fails to parse or is invalid is reported with its fields
                        // and skipped. callback stays false, so the walk moves on below.
                        val param = HashMap<String,Any>(8)
                        param["state"] = "payHandleOwnedPurchase"
                        param["index"] = index
                        param["size"] = purchases.size
                        param["valid"] = 0
                        param["entityType"] = entity?.type ?: -1
                        param["entityProfileId"] = entity?.profileId ?: ""
                        param["entityDataToken"] = entity?.dataToken ?: ""
                        param["entityData"] = entity?.data ?: ""
                        LogApi.ins().report("GP",param)
                    }
                }

                // Moves on synchronously whenever no onPayCallback answer is pending for this
                // index.
                if (!callback) {
                    onHandleOwnedPurchase(productId, purchases, index + 1, listener, hasListenerCallback)
                }

            } else if (!hasListenerCallback) {
                // Reaching the end without having notified the listener means no target purchase
                // was consumed.
                listener.onHandleLocalOwnedPurchaseFail()
            }
        }

    }

    /**
     * Runs on the main looper, so delayed retries call launchBillingFlow from the main thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {

            when (msg.what) {
                // 100 is the only what value, and only innerDelayPay sends it.
                100 -> {
                    val obj = msg.obj
                    if (obj is DelayPayPackage) {
                        obj.pay()
                    }
                }
            }
        }

    }

    /**
     * Delays the relaunch by 500 ms. destroy removes any message still pending.
     */
    internal fun innerDelayPay(responseListener: GooglePayResponse, billingFlowParams: GPayParams) {
        val what = 100
        val msg = handler.obtainMessage(what)
        msg.obj = DelayPayPackage(responseListener,billingFlowParams)
        handler.sendMessageDelayed(msg,500)
    }

    /**
     * launchBillingFlow needs an Activity. With any other Context it returns null and no flow is
     * started.
     */
    private fun launchBillingFlow(params: BillingFlowParams) : BillingResult? {
        (context as? Activity)?.let {
            return billingClient.launchBillingFlow(it, params)
        }
        return null
    }

    /**
     * Uses compatibleType 1, so only type 1 entities are consumed.
     */
    internal fun consumeAsync(entity: PaymentEntity, listener: AsyncListener?) {
        consumeAsync(entity,listener,1)
    }

    /**
     * Type 1 always continues. Any other type continues only when it equals compatibleType and
     * compatibleType is not 1. Example with compatibleType 0: type 1 and type 0 are consumed,
     * while type 2 returns. Returning here calls no listener method.
     */
    internal fun consumeAsync(entity: PaymentEntity, listener: AsyncListener?,compatibleType: Int) {
        if (entity.type != 1) {
            if (1 == compatibleType || entity.type != compatibleType) {
                return
            }
        }
        val purchaseToken = entity.purchaseToken
        // Pending purchases and entities without a token are not consumed and report onFail.
        if (!purchaseToken.isNullOrEmpty() && entity.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
            billingClient.consumeAsync(consumeParams) { billingResult, consumedToken ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener?.onSuccess()
                } else {
                    val param = HashMap<String,Any>(5)
                    param["state"] = "payConsumeAsync"
                    param["code"] = billingResult.responseCode
                    param["msg"] = billingResult.debugMessage ?: ""
                    param["token"] = purchaseToken
                    param["purchaseToken"] = consumedToken ?:""
                    LogApi.ins().report("GP",param)
                    // ITEM_ALREADY_OWNED is still reported as success to the listener.
                    // ITEM_NOT_OWNED is logged in debug builds and then treated as failure.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        listener?.onSuccess()
                    } else {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                            && debug) {
                            LogUtil.e("Core","消费发现.没拥有: ${entity.products ?: "null"}")
                        }
                        listener?.onFail()
                    }
                }
            }
        } else {
            listener?.onFail()
        }
    }

    /**
     * Each valid purchase in the update is tagged payAfter when it matches the product of the last
     * launched flow, and otherPayAfter otherwise. Purchases that fail to parse or are invalid are
     * skipped.
     */
    private fun purchasesUpdatedByCoroutine(purchases: List<Purchase>?, params: GPayParams?) {
        purchases?.forEach { purchase: Purchase ->
            val entity = PaymentEntity.parse(purchase)

            if (entity != null) {
                if (entity.valid()) {
                    purchasesUpdatedByCoroutine(if (params != null && entity.isSameProduct(params.productId))
                        "payAfter" else "otherPayAfter", entity,params)
                }
            }

        }
    }

    /**
     * Only PURCHASED entities are handled, so pending purchases get no callback here. After
     * onPayCallback confirms, type 1 is consumed and type 2 is acknowledged, and either result
     * reaches the ResultListener through AsyncPurchasesUpdatedListener. A rejected purchase ends
     * with fail code 9 only when it is for the requested product.
     */
    private fun purchasesUpdatedByCoroutine(reportType: String, entity: PaymentEntity, params: GPayParams?) {
        when (entity.purchaseState) {
            Purchase.PurchaseState.PURCHASED ->
                if (entity.valid())
                    payResultListener.onPayCallback(reportType, entity,object: GPManager.IPayCallbackResultListener{
                        override fun onPayCallbackResult(hasSuccess: Boolean) {
                            if (hasSuccess) {
                                GlobalScope.launch {
                                    if (entity.type == 1) {
                                        consumeAsync(entity,object: AsyncPurchasesUpdatedListener(entity, params,payResultListener) {

                                            override fun onFail() {
                                                super.onFail()
                                                if (debug)
                                                    LogUtil.d("Core", "consume async fail:" + (entity.signature ?: ""))
                                            }

                                            override fun onSuccess() {
                                                super.onSuccess()
                                                if (debug)
                                                    LogUtil.d("Core", "consume async success:" + entity.signature)
                                            }
                                        })
                                    } else if (entity.type == 2) {
                                        acknowledgeAsync(entity,object: AsyncPurchasesUpdatedListener(entity, params,payResultListener) {
                                            override fun onFail() {
                                                super.onFail()
                                                if (debug)
                                                    LogUtil.d("Core", "acknowledge async fail:" + entity.signature)
                                            }

                                            override fun onSuccess() {
                                                super.onSuccess()
                                                if (debug)
                                                    LogUtil.d("Core", "acknowledge async success:" + entity.signature)
                                            }
                                        })
                                    }
                                }
                            } else if (params != null && entity.isSameProduct(params.productId)) {
                                callbackPayFail(9)
                            }
                        }
                    })
        }
    }

    /**
     * Returns without calling the listener when there is no token, the purchase is not PURCHASED,
     * or it is already acknowledged. Otherwise OK and ITEM_ALREADY_OWNED count as success and
     * every other code counts as failure.
     */
    internal fun acknowledgeAsync(entity: PaymentEntity, listener: AsyncListener?) {
        val purchaseToken = entity.purchaseToken
        if (purchaseToken.isNullOrEmpty()
            || entity.purchaseState != Purchase.PurchaseState.PURCHASED
            || entity.isAcknowledged) {
            return
        }
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
                val param = HashMap<String,Any>(4)
                param["state"] = "payAcknowledgeAsync"
                param["code"] = billingResult.responseCode
                param["msg"] = billingResult.debugMessage ?: ""
                param["token"] = purchaseToken
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener?.onSuccess()
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    listener?.onSuccess()
                } else {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                        && debug) {
                        LogUtil.e("Core","确认发现.没拥有: ${entity.products ?: " null"}" )
                    }
                    listener?.onFail()
                }
            }

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
    }

    /**
     * Queries purchase history for productType and sends each parsed record through onPayCallback
     * under reportType. asyncListener is told only about records whose products equal productId,
     * once per such record. Confirmed subscription records are acknowledged with log-only
     * callbacks. Confirmed in-app records are consumed with compatibleType 0.
     */
    private fun onInnerReporter(productType: String, productId: String, reportType: String,asyncListener: AsyncListener) {
        billingClient.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build()) { billingResult,
                                                                                       purchaseHistoryRecordList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                for (purchaseHistoryRecord in purchaseHistoryRecordList) {
                    val entity = PaymentEntity.parse(purchaseHistoryRecord)
                    if (entity != null) {
                        payResultListener.onPayCallback(reportType, entity,object: GPManager.IPayCallbackResultListener {
                            override fun onPayCallbackResult(hasSuccess: Boolean) {
                                GlobalScope.launch {
                                    if (!hasSuccess) {
                                        // A record that onPayCallback rejects fails the retry only
                                        // when it is for the requested product.
                                        if (productId.contentEquals(entity.products)) {
                                            asyncListener.onFail()
                                        }
                                    } else {
                                        if (BillingClient.ProductType.SUBS.contentEquals(productType)) {
                                            acknowledgeAsync(entity, object : AsyncListener {
                                                override fun onFail() {
                                                    if (debug) {
                                                        LogUtil.e("Core","onInnerReporter.没拥有: ${entity.products ?: " null"}" )
                                                    }
                                                }

                                                override fun onSuccess() {
                                                    if (debug) {
                                                        LogUtil.e("Core","onInnerReporter.没拥有: ${entity.products ?: " null"}" )
                                                    }
                                                }
                                            })
                                        } else if (BillingClient.ProductType.INAPP.contentEquals(productType)) {
                                            // compatibleType 0 lets type 0 entities be consumed as
                                            // well as type 1.
                                            consumeAsync(entity, object : AsyncListener {
                                                override fun onFail() {
                                                    if (productId.contentEquals(entity.products)) {
                                                        asyncListener.onFail()
                                                    }
                                                }

                                                override fun onSuccess() {
                                                    if (productId.contentEquals(entity.products)) {
                                                        if (debug)
                                                            LogUtil.e("Core","onInnerReporter.consumeAsync.onSuccess:${productId}")
                                                        asyncListener.onSuccess()
                                                    }
                                                }

                                            }, 0)
                                        }
                                    }
                                }
                            }

                        })

                    }
                }
            }
        }
    }

    /**
     * Holds the original GooglePayResponse, so a delayed pay continues that instance's mCounter.
     */
    class DelayPayPackage(private val listener: GooglePayResponse,private val params: GPayParams) {
        fun pay() {
            listener.pay(params)
        }
    }

    /**
     * Starts a connection on every call and runs onPay only after setup returns OK. A setup
     * failure is reported with state payConnect and ends with fail code 8. Disconnection is
     * ignored.
     */
    override fun pay(
        transactionId: String?,
        productId: String?,
        obfuscatedAccountId: String?,
        obfuscatedProfileId: String?,
        isOfferPersonalized: Boolean,
        tokenSecurity: String?
    ) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onPay(transactionId, productId, obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized,tokenSecurity)
                } else {
                    val param = HashMap<String,Any>(3)
                    param["state"] = "payConnect"
                    param["code"] = billingResult.responseCode
                    param["msg"] = billingResult.debugMessage ?: ""
                    LogApi.ins().report("GP",param)

                    callbackPayFail(8)
                }
            }

            override fun onBillingServiceDisconnected() {

            }

        })
    }

    /**
     * Pairs BillingFlowParams with the ids used to build it. productType and productId are read
     * from the flow's product details each time they are accessed.
     */
    class  GPayParams(val billingFlowParams: BillingFlowParams,val accountId: String,val profileId: String,val isOfferPersonalized: Boolean,val tokenSecurity: String?) {

        private fun getProductDetails(): ProductDetails? {

            // Reads the flow's product list through the library accessor zzh(). Details are
            // returned only for a single-product flow, so any other size gives null productType
            // and productId.
            val productList = billingFlowParams.zzh()
            return if (productList.size == 1) (productList[0] as? BillingFlowParams.ProductDetailsParams)?.zza() else null
        }

        val productType: String?
            get() = getProductDetails()?.productType

        val productId: String?
            get() = getProductDetails()?.productId

     }

    /**
     * Cleared before each launch and set after an OK launch. onPurchasesUpdated reads it to match
     * purchases to the request and to retry owned items.
     */
    private var mLastBillingFlowParams: GPayParams? = null

    private fun onPay(transactionId: String?, productId: String?, accountId: String?, profileId: String?, isOfferPersonalized: Boolean, token: String?) {
        // Any missing id, or a profileId that PaymentEntity.validProfileId rejects, ends with fail
        // code 3 before any query.
        if (transactionId.isNullOrEmpty() || productId.isNullOrEmpty()  || accountId.isNullOrEmpty()  || profileId.isNullOrEmpty() || !PaymentEntity.validProfileId(profileId)) {
            callbackPayFail(3)
        } else {

            // PaymentEntity.isSubscribe(profileId) decides whether the product is queried as SUBS
            // or INAPP.
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType( if (PaymentEntity.isSubscribe(profileId)) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
                                .build()
                        )
                    )
                    .build()
                // A new GooglePayResponse for each onPay means each payment starts with mCounter
                // at 0.
                billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    GPayment.GooglePayResponse(
                        this,
                        accountId,
                        profileId,
                        isOfferPersonalized,
                        token,
                        object : GooglePayResponseCallbackListener {
                            override fun onGooglePay(params: GPayParams?) {
                                // Save off the most recent billing flow params
                                mLastBillingFlowParams = params
                            }

                        })
                )
            }
        }

    interface GooglePayResponseCallbackListener {
        fun onGooglePay(params: GPayParams?)
    }

    /**
     * Built at construction with this class as the update listener. enablePendingPurchases allows
     * PENDING purchases, which is why the consume and acknowledge paths check for PURCHASED.
     */
    private val billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

    /**
     * Drops pending delayed retries first, then ends the connection only if the client is ready.
     */
    override fun destroy() {
        handler.removeCallbacksAndMessages(null)
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Moves update handling off the billing callback into a GlobalScope coroutine.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        GlobalScope.launch {
            purchasesUpdatedByCoroutine(billingResult, purchases)
        }
    }

    /**
     * OK processes each purchase, USER_CANCELED ends with code 10, and ITEM_ALREADY_OWNED goes to
     * the owned-item branch. The listed service and billing errors are reported and then end with
     * code 13. Any other code ends with code 13 and is then reported with state
     * payPurchasesUpdated1.
     */
    private fun purchasesUpdatedByCoroutine(billingResult: BillingResult,purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK ->
              purchasesUpdatedByCoroutine(purchases,mLastBillingFlowParams)
             BillingClient.BillingResponseCode.USER_CANCELED -> {
                 callbackPayFail(10)
             }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val params = mLastBillingFlowParams
                val productType = params?.productType
                val productId = params?.productId
                // Without single-product params from the last launch, the owned product cannot be
                // identified, so this ends with code 12.
                if (params == null || productType.isNullOrEmpty() || productId.isNullOrEmpty()) {
                    callbackPayFail(12)
                } else {
                    if (BillingClient.ProductType.SUBS.contentEquals(productType)) {
                        callbackPayFail(104)
                    } else if (BillingClient.ProductType.INAPP.contentEquals(productType)) {
                        // For in-app products, the history records are consumed first. A new
                        // GooglePayResponse is built from the same params, so the retry starts
                        // with mCounter at 0.
                        onInnerReporter(productType,productId, "payAfterOwned",object:
                            AsyncListener {
                            override fun onFail() {
                                callbackPayFail(12)
                            }

                            override fun onSuccess() {
                                val payResponse = GooglePayResponse(this@GPayment, params, object : GooglePayResponseCallbackListener{
                                        override fun onGooglePay(params: GPayParams?) {
                                            // Records the params of each retry launch in
                                            // mLastBillingFlowParams, with null before the launch
                                            // and the params after an OK result.
                                            if (mLastBillingFlowParams != params) {
                                                mLastBillingFlowParams = params
                                            }
                                        }

                                    })
                                innerDelayPay(payResponse,params)
                            }

                        })

                    } else {
                        callbackPayFail(12)
                    }
                }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                        BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                        BillingClient.BillingResponseCode.ERROR -> {
                val param = HashMap<String,Any>(3)
                param["state"] = "payPurchasesUpdated"
                param["code"] = billingResult.responseCode
                param["msg"] = billingResult.debugMessage ?: ""
                LogApi.ins().report("GP",param)
                callbackPayFail(13)
            }
            else -> {
                callbackPayFail(13)
                val param = HashMap<String,Any>(3)
                param["state"] = "payPurchasesUpdated1"
                param["code"] = billingResult.responseCode
                param["msg"] = billingResult.debugMessage ?: ""
                LogApi.ins().report("GP",param)
            }
        }
    }



}
