/*
 * Drives one in-app purchase through the billing helper and keeps a local database record for each
 * order, so that unfinished purchases can be consumed and reported to the server later. A call to
 * onPay first retries older pending records, then stores a new record and starts the helper. One
 * shared callback listener then chains the steps: setup, inventory query, purchase launch, result
 * handling, consumption and server reporting. The context, product id and payload saved by onPay
 * are read later by onStartPay, and the hosting activity must forward onActivityResult for a
 * purchase to finish. onDestroy unregisters the broadcast receiver and disposes the helper.
 */
package com.pelnoren.chunk.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pelnoren.chunk.analysis.MTAManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.pay.google.info.Inventory;
import com.pelnoren.chunk.pay.google.info.Purchase;

import java.util.List;

import org.json.JSONException;

/**
 * 内购
 * startSetup
 * queryInventoryAsync
 * launchPurchaseFlow
 * handleActivityResult
 * consumeAsync
 */
final class InternalPay extends GooglePayManager.AbstractPlay {
    static final String TAG = "Google.InternalPay";
    static final boolean DEBUG = false;

    /**
     * Passed to launchPurchaseFlow and forwarded unchanged to handleActivityResult;
     * onActivityResult here does not compare it itself.
     */
    private static final int RC_REQUEST = 10001;

    private Context mContext; // 支付上下文

    /**
     * Saved by the latest onPay because onStartPay runs only after setup and the inventory query
     * have called back; it is empty until the first onPay.
     */
    private String mProductId = ""; // 要购买的产品Id
    private String mDeveloperPayload = ""; // 开发者自定义payload,原样会返回

    private InternalPayData mGooglePayData;// google 数据处理类

    private GooglePayHelper mGooglePayHelper; // google接口实现类

    private GooglePayBroadcastReceiver mBroadcastReceiver; // google broadcast receiver for purchase.

    private GooglePayManager.GooglePayResultListener mPayGooglePayListener; // google 普通接口

    /**
     * Created lazily in onPay; onGooglePayReport returns early while it is still null.
     */
    private volatile  InternalPayRecordInfoDaoManger mGooglePayDaoManger; // google 数据库数据类

    static void log(String log) {
    }

    static String getOnlyOne() {
        return "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";
    }

    @Override
    public synchronized void onPay(String payTransactionId, String productId, String developerPayload, Context context) {
        if (null == mGooglePayDaoManger) { // 初始化数据库操作类
            mGooglePayDaoManger = new InternalPayRecordInfoDaoManger();
        }
        if (null == mGooglePayData) { // 初始化数据处理类
            mGooglePayData = new InternalPayData(context);
        }
        // Runs before this order's record is inserted, so it only retries older rows. A row
        // without purchase data and signature, like the one inserted below, is skipped there until
        // onPaySuccess fills them in.
        onGooglePayReport(); // 每次发起支付的时候首先报备没有消费的数据
        InternalPayRecordInfo mGoogleGoodsInfo = new InternalPayRecordInfo();
        mGoogleGoodsInfo.setPayTransactionCreateTime(TimeFormat.getServerTimeByLocal()); // 订单创建时间
        mGoogleGoodsInfo.setPayload(developerPayload); // 开发者自定义信息
        mGoogleGoodsInfo.setProductId(productId); // 谷歌productId
        mGoogleGoodsInfo.setUserId(BaseUserConfig.ins().getUserId()); // 用户Id
        mGoogleGoodsInfo.setTransactionId(payTransactionId); // 我们自己服务器端的订单Id
        mGoogleGoodsInfo.setDone(false); // 没完成
        mGoogleGoodsInfo.setHasInventory(2); // 没有在库存
        mGoogleGoodsInfo.setHasConsume(1); // 没消费
        mGooglePayDaoManger.insertInfo(mGoogleGoodsInfo);
        mContext = context;
        mProductId = productId;
        mDeveloperPayload = developerPayload;
        if (null == mGooglePayListener) {
            log("请设置监听");
        } else {// startSetup
            String base64EncodedPublicKey = getOnlyOne();
            // A key containing this marker counts as unset, and the order fails with
            // EXAMINE_KEY_INVALID before any connection is made.
            if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
                mGooglePayListener.onFailure(mGoogleGoodsInfo, GooglePayResultEnum.EXAMINE_KEY_INVALID); // 公钥无效的
                return;
            }
            // Only packages with the expected prefix may pay; any other package fails with
            // EXAMINE_PACKAGE_INVALID.
            if (!context.getPackageName().startsWith("com.pelnoren.party")) {
                mGooglePayListener.onFailure(mGoogleGoodsInfo, GooglePayResultEnum.EXAMINE_PACKAGE_INVALID); // 当前项目无效的
                return;
            }
            log("建立支付服");
            // Each order gets a new helper, and later steps reach it through this field; the setup
            // result decides whether onInitSuccess and then onStartStock run.
            mGooglePayHelper = new GooglePayHelper(context, base64EncodedPublicKey);
            mGooglePayHelper.startSetup(mGoogleGoodsInfo, mGooglePayListener); // 开启连接
        }
    }

    /**
     * One listener is shared by every helper call and server report. Each callback receives the
     * record of the order it belongs to and carries the flow on to the next step.
     */
    private final GooglePayCallbackListener mGooglePayListener = new GooglePayCallbackListener() {
        @Override
        public void onInitSuccess(InternalPayRecordInfo mGoogleGoodsInfo) {
            log("初始化成功了");
            // A null record stops the chain here, so no inventory query and no purchase follow.
            if (null != mGoogleGoodsInfo) {
                onStartStock(mGoogleGoodsInfo); // 设置广播并查询库存
                if (mGooglePayDaoManger != null) {
                    mGooglePayDaoManger.updateRemark(mGoogleGoodsInfo.getRecordId(), "初始化成功了");
                }
            }
        }

        @Override
        public void onStockSuccess(InternalPayRecordInfo mGoogleGoodsInfo, GooglePayResultEnum type, Inventory inv) {
            // Leftover purchases are consumed only after a successful query, but onStartPay below
            // runs for every result type, so a failed query still launches the purchase.
            switch (type) {
                case STOCK_INQUIRE_SUCCESS: // 查询库存成功
                    if (null != inv) {
                        List<Purchase> purchasesList = inv.getAllPurchases();
                        for (Purchase purchase : purchasesList) {
                            if (purchase != null) {
                                // Purchases are matched to local records by developer payload, and
                                // every matching record is consumed. A purchase with no payload or
                                // no match goes through the path that needs no local record.
                                if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                    List<InternalPayRecordInfo> recordList = mGooglePayDaoManger.queryAllByPayload(purchase.getDeveloperPayload());
                                    if (recordList != null && recordList.size() > 0) {
                                        for (InternalPayRecordInfo record : recordList) {
                                            if (record != null) { // 本地有信息 可以消费，就不需要在使用后台通知了
                                                innerConsume(record, purchase, mGooglePayListener);
                                            }
                                        }
                                    } else {// 本地无信息，可以用后台通知
                                        innerConsumeForDizzyData(purchase, mGooglePayListener);
                                    }
                                } else {// 本地无信息，可以用后台通知
                                    innerConsumeForDizzyData(purchase, mGooglePayListener);
                                }
                            }
                        }
                    }
                    break;
            }
            onStartPay(mGoogleGoodsInfo); // 查询完库存后开始支付流程
        }

        private void innerConsume(InternalPayRecordInfo record, Purchase purchase, final GooglePayCallbackListener mGooglePayListener) {
            // If the earlier server report for this record failed, the stored data and signature
            // are sent again before the consume call.
            if (record.hasConsumeReportError() && mGooglePayData != null) {
                mGooglePayData.onConsumeCallback(record, purchase, record.getPurchaseData(), record.getPurchaseDataSignature(), mGooglePayListener);
            }
            if (mGooglePayHelper != null) {
                mGooglePayHelper.consumeAsync(record, purchase, mGooglePayListener);
            }
        }

        // Reports and consumes a purchase that has no local record, using only the data carried by
        // the purchase itself.
        private void innerConsumeForDizzyData(Purchase purchase, final GooglePayCallbackListener mGooglePayListener) {
            if (mGooglePayData != null) {
                mGooglePayData.onConsumeCallbackForDizzyData(purchase);
            }
            if (mGooglePayHelper != null) {
                mGooglePayHelper.consumeAsyncForDizzyData(purchase);
            }
        }

        @Override
        public void onConsumeSuccess(InternalPayRecordInfo mGoogleGoodsInfo, Purchase purchase, GooglePayResultEnum type) {
            // CONSUME_FAILURE restores the not-consumed (1) and not-in-inventory (2) pair, which
            // is the pair onGooglePayReport looks for when it retries consumption.
            // CONSUME_SUCCESSFUL flips both values, marks the record done and tells the caller.
            // Any other type leaves the flags unchanged and only writes the remark.
            if (mGoogleGoodsInfo != null) {
                switch (type) {
                    case CONSUME_FAILURE:
                        mGoogleGoodsInfo.setHasConsume(1);
                        mGoogleGoodsInfo.setHasInventory(2);
                        mGoogleGoodsInfo.setConsumeTime(TimeFormat.getServerTimeByLocal());
                        break;
                    case CONSUME_SUCCESSFUL:
                        mGoogleGoodsInfo.setHasConsume(2);
                        mGoogleGoodsInfo.setHasInventory(1);
                        mGoogleGoodsInfo.setConsumeTime(TimeFormat.getServerTimeByLocal());
                        mGoogleGoodsInfo.setDone(true);
                        if (mPayGooglePayListener != null) {
                            mPayGooglePayListener.onConsumeCompleted();
                        }
                        break;
                }
                mGoogleGoodsInfo.setRemark("消费日志-->" + type.getMess() + " 消费代码-->" + " " + type.getCode()); // 消费状态
                if (mGooglePayDaoManger != null) {
                    mGooglePayDaoManger.updateConsumeSuccess(mGoogleGoodsInfo);
                }
            }
        }

        @Override
        public void onPaySuccess(InternalPayRecordInfo mGoogleGoodsInfo, Purchase purchase, String purchaseData, String purchaseDataSignature) {
            log("购买成功");
            if (null != mGoogleGoodsInfo) {
                if (null != mPayGooglePayListener) {
                    mPayGooglePayListener.onBuyCompleted(purchaseData, purchaseDataSignature); // 回调给用户
                }
                if (null != mGooglePayDaoManger) {
                    mGooglePayDaoManger.update(mGoogleGoodsInfo.getRecordId(),
                            purchaseData,
                            purchaseDataSignature,
                            TimeFormat.getServerTimeByLocal(),"支付购买成功", GooglePayHelper.PAY_TYPE, 1); // 支付数据本地保存起来
                }
                if (null != mGooglePayHelper) {
                    mGooglePayHelper.consumeAsync(mGoogleGoodsInfo, purchase, mGooglePayListener); // 开始消费。
                }
                if (null != mGooglePayData) {
                    mGooglePayData.onConsumeCallback(mGoogleGoodsInfo, purchase, purchaseData, purchaseDataSignature, mGooglePayListener); // 服务器端报备
                }
            }
        }

        @Override
        public void onServerSuccess(InternalPayRecordInfo mGoogleGoodsInfo, Purchase purchase) {
            if (mGooglePayDaoManger != null) {
                mGooglePayDaoManger.updateSuccess(mGoogleGoodsInfo.getRecordId(), "消费成功");
            }
        }

        @Override
        public void onFailure(InternalPayRecordInfo mGoogleGoodsInfo, GooglePayResultEnum code) {
            log("error:" + (code == null ? "x unknown" : code.getMess()));
            // A null code is only logged, and the caller's listener is not told. Consume-side
            // failures and all other failures update the record with different final arguments (1,
            // 2 versus 2, 1).
            if (null != code) {
                if (mGoogleGoodsInfo != null && mGooglePayDaoManger != null) {
                    switch (code) {
                        case CONSUME_FAILURE:
                        case CONSUME_BUY_SUCCESS_CONSUMER_SERVER_FAILED:
                            mGooglePayDaoManger.updateFailure(mGoogleGoodsInfo.getRecordId(), false, "错误日志-->" + code.getMess() + " 错误代码-->" + " " + code.getCode(), 1, 2);
                            break;
                        default:
                            mGooglePayDaoManger.updateFailure(mGoogleGoodsInfo.getRecordId(), false, "错误日志-->" + code.getMess() + " 错误代码-->" + " " + code.getCode(), 2, 1);
                            break;
                    }
                }
                if (null != mPayGooglePayListener) {
                    mPayGooglePayListener.onFailure(code.getCode(), code.getMess()); // 出错了
                }
            }
        }
    };


    private void onStartPay(InternalPayRecordInfo mGoogleGoodsInfo) {
        // Nothing is launched, and no failure is reported, when there is no helper or the stored
        // context is not an Activity.
        if (null != mGooglePayHelper) {
            if (mContext instanceof Activity) {
                mGooglePayHelper.launchPurchaseFlow(mGoogleGoodsInfo, (Activity) mContext, mProductId, RC_REQUEST, mGooglePayListener, mDeveloperPayload);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase is parsed from the result extras only to read its developer payload, and
        // the first local record with that payload is handed to the helper. The result is dropped
        // when there is no payload, no matching record or unparsable JSON.
        if (null != mGooglePayHelper && data != null) {
            String mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String mPurchaseSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                Purchase mPurchase = new Purchase(GooglePayHelper.mPurchasingItemType, mPurchaseData, mPurchaseSignature);
                if (mGooglePayDaoManger != null && mPurchase.getDeveloperPayload() != null) {
                    List<InternalPayRecordInfo> list = mGooglePayDaoManger.queryAllByPayload(mPurchase.getDeveloperPayload());
                    if (list != null && !list.isEmpty()) {
                        InternalPayRecordInfo record = list.get(0);
                        if (record != null) {
                            mGooglePayHelper.handleActivityResult(record, requestCode, resultCode, data, mGooglePayListener);
                        }
                    }
                }
            } catch (JSONException e) {
                log("支付返回异常");
            }
        }
    }

    private void onStartStock(InternalPayRecordInfo mGoogleGoodsInfo) {
        // Needs both the helper and the context from onPay; without them, neither the inventory
        // query nor the purchase starts.
        if (null != mGooglePayHelper && null != mContext) {
            // The receiver object is created once and reused, but it is registered on every call;
            // its callback only reports an exception to MTAManager.
            if (null == mBroadcastReceiver) {
                mBroadcastReceiver = new GooglePayBroadcastReceiver(new GooglePayBroadcastReceiver.IabBroadcastListener() {
                    @Override
                    public void receivedBroadcast() {
                        MTAManager.reportException(new Throwable("GooglePayBroadcastReceiver @ receivedBroadcast"));
                    }
                });
            }
            // Listens for the store's purchases-updated broadcast while the flow is active.
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);
            log("设置成功。查询库存。");
            mGooglePayHelper.queryInventoryAsync(mGoogleGoodsInfo, mGooglePayListener); // 查询库存
        }
    }

    /**
     * 用于监听谷歌支付情况
     */
    @Override
    public void setGooglePayListener(GooglePayManager.GooglePayResultListener listener) {
        mPayGooglePayListener = listener;
    }

    /**
     * google 支付每次发起前报备
     */
    @Override
    public synchronized void onGooglePayReport() {
        if (mGooglePayDaoManger == null) {
            return;
        }
        List<InternalPayRecordInfo> list = mGooglePayDaoManger.queryAllValid(InternalPayRecordInfo.class); // 拿出所有没有消费的数据进行消费
        if (list != null) {
            for (InternalPayRecordInfo record : list) {
                if (record != null) {
                    if (!TextUtils.isEmpty(record.getPurchaseData()) || !TextUtils.isEmpty(record.getPurchaseDataSignature())) {
                        String purchaseDataSignature = record.getPurchaseDataSignature();
                        String purchaseData = record.getPurchaseData();
                        String type;
                        // Item type 1 is rebuilt as an in-app purchase; any other value is rebuilt
                        // as a subscription.
                        if (record.getItemType() == 1) {
                            type = "inapp";
                        } else {
                            type = "subs";
                        }
                        if (!record.isDone() && record.hasConsumeReport() != 0) {
                            Purchase purchase = null;
                            boolean other = false;
                            // On a parse failure, the type, data and signature are reported to
                            // MTAManager, and the null check below then skips the record.
                            try {
                                purchase = new Purchase(record, type, purchaseData, purchaseDataSignature);
                                other = false;
                            } catch (Exception e) {
                                log("json 解析异常1:" + (e == null ? "" : e.getMessage()));
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("onGoogleConsume  JSONException\r\n");
                                stringBuilder.append("type:").append(type).append("\r\n");
                                stringBuilder.append("purchaseData:").append(purchaseData).append("\r\n");
                                stringBuilder.append("purchaseDataSignature:").append(purchaseDataSignature).append("\r\n");
                                stringBuilder.append(e == null ? "" : e.getMessage());
                                MTAManager.reportException(new Exception(stringBuilder.toString()));
                            } finally {
                                if (other) {
                                    if (record.hasConsumeReportError() && mGooglePayData != null) {
                                        mGooglePayData.onConsumeCallback(record, purchase, purchaseData, purchaseDataSignature, mGooglePayListener);
                                    }
                                    if (record.getHasConsume() == 1 && record.getHasInventory() == 2) {
                                        if (mGooglePayHelper != null) {
                                            mGooglePayHelper.consumeAsync(record, purchase, mGooglePayListener);
                                        }
                                    }
                                }
                            }
                            if (null == purchase) continue;
                            if (record.hasConsumeReportError() && mGooglePayData != null) {
                                mGooglePayData.onConsumeCallback(record, purchase, purchaseData, purchaseDataSignature, mGooglePayListener);
                            }
                            if (record.getHasConsume() == 1 && record.getHasInventory() == 2) { // 本地未消费且不在库存
                                if (mGooglePayHelper != null) {
                                    mGooglePayHelper.consumeAsync(record, purchase, mGooglePayListener);
                                }
                            }
                        } else if (record.isDone() && (record.hasNoConsumeReport()||record.hasConsumeReportError())) { // 本地完事了，但是没有报备成功。仅仅二次报备数据。
                            // An already-done record needs only the server report, so no consume
                            // call is made here.
                            Purchase purchase = null;
                            boolean other = false;
                            try {
                                purchase = new Purchase(record, type, purchaseData, purchaseDataSignature);
                            } catch (Exception e) {
                                log("json 解析异常2:" + (e == null ? "" : e.getMessage()));
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("onGooglePayReport JSONException\r\n");
                                stringBuilder.append("type:").append(type).append("\r\n");
                                stringBuilder.append("purchaseData:").append(purchaseData).append("\r\n");
                                stringBuilder.append("purchaseDataSignature:").append(purchaseDataSignature).append("\r\n");
                                stringBuilder.append(e == null ? "" : e.getMessage());
                                MTAManager.reportException(new Exception(stringBuilder.toString()));
                            } finally {
                                if (other) {
                                    if (mGooglePayData != null) {
                                        mGooglePayData.onConsumeCallback(record, purchase, purchaseData, purchaseDataSignature, mGooglePayListener);
                                    }
                                }
                            }
                            if (purchase != null && mGooglePayData != null) {
                                mGooglePayData.onConsumeCallback(record, purchase, purchaseData, purchaseDataSignature, mGooglePayListener); // 重新向服务器报备这条消费数据
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Unregistering is wrapped because Android throws when the receiver is not registered. The
        // field is cleared either way, so the next onStartStock creates a new receiver.
        if (mContext != null) {
            try {
                if (mBroadcastReceiver != null) {
                    mContext.unregisterReceiver(mBroadcastReceiver);
                }
            } catch (Exception e) {

            } finally {
                mBroadcastReceiver = null;
            }
        }
        // Once the field is cleared, later callbacks find no helper to consume with, and
        // onStartPay launches nothing.
        if (mGooglePayHelper != null) {
            mGooglePayHelper.disposeWhenFinished();
        }
        mGooglePayHelper = null;
    }
}
