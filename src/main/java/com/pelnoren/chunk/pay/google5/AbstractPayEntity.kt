package com.pelnoren.chunk.pay.google5

/**
 *
 *
 * @see [PaymentEntity]
 * @see [BillingFlowParams]
 */
abstract class AbstractPayEntity {

    /**
     * Serve/Google receipt data
     */
    abstract val data: String?

    /**
     * Serve/Google sign data
     */
    abstract val dataToken: String?

    /**
     * @see [BillingFlowParams.setObfuscatedProfileId]
     */
    abstract val profileId: String?

}
