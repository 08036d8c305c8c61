package com.pelnoren.chunk.pay.google5

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import org.json.JSONObject

/**
 * The nested PaymentHistoryEntity can call this private constructor; other code has to go through
 * parse.
 */
open class PaymentEntity private constructor(purchase: Purchase) : AbstractPayEntity() {

    @Type
    val type: Int

    private val obfuscatedProfileId: String?
    private val obfuscatedAccountId: String?

    private val mPurchase: Purchase?

    fun valid(): Boolean {
        // A type of -1 or OLD_UNKNOWN_TYPE fails here, as does an empty id; for an entity built by
        // the constructor, mPurchase is never null.
        return (type == Type.INAPP || type == Type.SUBS)
                && !obfuscatedProfileId.isNullOrEmpty()
                && !obfuscatedAccountId.isNullOrEmpty()
                && mPurchase != null
    }

    val isAcknowledged: Boolean
        get() = mPurchase != null && mPurchase.isAcknowledged

    val purchaseState: Int?
        get() = mPurchase?.purchaseState

    val purchaseToken: String?
        get() = mPurchase?.purchaseToken

    val originalJson: String?
        get() = mPurchase?.originalJson

    // List<Product> to String(productId)
    val products: CharSequence?
        get() {
            // A null purchase or product list returns null at once; otherwise only the first
            // product id is used, and an empty list also gives null.
            val products: MutableList<String> = mPurchase?.products ?: run { return null }

            return if (products.size > 0) products[0] else null
        }

    val signature: String?
        get() = mPurchase?.signature

    fun isSameProduct(productId: String?): Boolean {
        val sp = products
        // contentEquals compares characters exactly, so the match is case-sensitive, and an empty
        // or null productId never matches.
        return sp != null && sp.isNotEmpty() && !productId.isNullOrEmpty() && sp.contentEquals(productId)
    }

    val hasConsume: Boolean
        get() = mPurchase != null && mPurchase.isAcknowledged


    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object {

            /**
             * BY [obfuscatedProfileId]
             */
            const val OLD_UNKNOWN_TYPE = 0
            const val INAPP = 1
            const val SUBS = 2
        }
    }

    /**
     * Same parsing as PaymentEntity; only its type marks a purchase rebuilt from history.
     */
    class PaymentHistoryEntity(purchase: Purchase) : PaymentEntity(purchase)

    override val data: String?
        get() = originalJson

    override val dataToken: String?
        get() = signature

    override val profileId: String?
        get() = obfuscatedProfileId

    companion object {


        fun parse(purchase: Purchase?): PaymentEntity? {
            purchase?.run {
                // JSONObject throws on malformed JSON; the catch below turns that into a null
                // result.
                if (!originalJson.isNullOrEmpty()) {
                    try {
                        return PaymentEntity(purchase)
                    } catch (e: Exception) {
                    }
                }

            }
            return null
        }

        fun parse(record: PurchaseHistoryRecord?): PaymentEntity.PaymentHistoryEntity? {

            record?.run {
                if (originalJson != null && signature != null) {
                    if (originalJson.isNotEmpty() && signature.isNotEmpty()) {

                        try {
                            // A Purchase is rebuilt from the record's JSON and signature so that
                            // history entries go through the same constructor; if that Purchase
                            // constructor throws, the function returns null.
                            return PaymentHistoryEntity(Purchase(originalJson, signature))
                        } catch (e: Exception) {
                        }

                    }
                }

            }
            return null
        }

        /**
         * by obfuscatedProfileId
         */
        fun validProfileId(obfuscatedProfileId: String?): Boolean {
            // Accepts a non-blank id of at most 64 characters that starts with "consumption" or
            // "subscription". Example: "subscription_x" passes, "promo_x" fails, and a
            // 65-character id fails even with a valid prefix.
            return !(obfuscatedProfileId.isNullOrEmpty()
                    || obfuscatedProfileId.isBlank()
                    || obfuscatedProfileId.length > 64
                    || !(obfuscatedProfileId.startsWith("consumption") || obfuscatedProfileId.startsWith("subscription")))

        }

        fun isSubscribe(obfuscatedProfileId: String?): Boolean {
            // True only for an id that would also pass validProfileId with the "subscription"
            // prefix.
            return !(obfuscatedProfileId.isNullOrEmpty()
                    || obfuscatedProfileId.isBlank()
                    || obfuscatedProfileId.length > 64)
                    && obfuscatedProfileId.startsWith("subscription")

        }
    }

    init {

        val json = JSONObject(purchase.originalJson)

        // optString returns an empty string when the key is absent, so the emptiness checks below
        // treat a missing key as empty.
        val obfuscatedProfileId = json.optString("obfuscatedProfileId")
        // -1 marks a present but unrecognised profile id
        val type: Int = if (validProfileId(obfuscatedProfileId)) {
            if (isSubscribe(obfuscatedProfileId)) Type.SUBS else Type.INAPP
        } else {
            -1
        }


        val obfuscatedAccountId = json.optString("obfuscatedAccountId")
        var finalType = type
        // A missing account id or profile id overrides the derived type. Example: profile
        // "consumption_1" with no account id ends as OLD_UNKNOWN_TYPE (0), not INAPP; profile
        // "promo" with account "a1" stays -1.
        if (obfuscatedAccountId.isNullOrEmpty()) {
            finalType = Type.OLD_UNKNOWN_TYPE
        }

        if (obfuscatedProfileId.isNullOrEmpty()) {
            finalType = Type.OLD_UNKNOWN_TYPE
        }

        this.type = finalType
        this.obfuscatedProfileId = obfuscatedProfileId
        this.obfuscatedAccountId = obfuscatedAccountId

        this.mPurchase = purchase
    }
}
