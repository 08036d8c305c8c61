/*
 * Package-private callback contract for the stages of a Google in-app payment: setup, inventory
 * query, purchase, consumption, server confirmation and failure. Every callback receives the
 * InternalPayRecordInfo of the payment in progress. The inventory, consumption and failure
 * callbacks also carry a GooglePayResultEnum naming the outcome.
 */
package com.pelnoren.chunk.pay.google;

import com.pelnoren.chunk.pay.google.info.Inventory;
import com.pelnoren.chunk.pay.google.info.Purchase;

interface GooglePayCallbackListener {
    /**
     * 支付初始化成功
     */
    void onInitSuccess(InternalPayRecordInfo internalPayRecordInfo);

    /**
     * 库存查询成功
     */
    void onStockSuccess(InternalPayRecordInfo internalPayRecordInfo, GooglePayResultEnum type,
                        Inventory inventory);

    /**
     * 请求支付成功
     */
    void onPaySuccess(InternalPayRecordInfo internalPayRecordInfo, Purchase purchase, String buyStatus, String orderId);
    /**
     * 消费查询成功
     */
    void onConsumeSuccess(InternalPayRecordInfo internalPayRecordInfo, Purchase purchr, GooglePayResultEnum type);

    /**
     * 服务器回调查询消费操作
     */
    void onServerSuccess(InternalPayRecordInfo internalPayRecordInfo, Purchase purchase);

    /**
     * 支付流程中失败
     */
    void onFailure(InternalPayRecordInfo internalPayRecordInfo, GooglePayResultEnum type);
}
