/*
 * Recovers Google Play purchases that were left unfinished, whether they are recorded locally or
 * still owned in the online inventory, by consuming them and reporting them to the server from one
 * background thread. onGooglePayReport starts that thread. The thread walks the local records,
 * then queries the online inventory, then disposes the helper and calls the listener. Each billing
 * step is posted to the main thread through InnerHandler while the worker blocks on mObserveLock.
 * Each callback path ends in onUnLock, whose notifyAll lets the worker move on, so only one record
 * or one inventory query is in flight at a time.
 */
package com.pelnoren.chunk.pay.google;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pelnoren.chunk.analysis.MTAManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.pay.google.info.Inventory;
import com.pelnoren.chunk.pay.google.info.Purchase;

import java.util.List;

import org.json.JSONException;

/**
 * 谷歌支付的一些收尾工作的处理,项目中有一些未完成的订单,需要进行运行处理，否则商品将丢失.
 * 主要包含两种,第一种: 消耗成功,但是上报异常.第二种: 发起支付,去支付,但是后期出现异常.没有进行后续处理.<br>
 * 1.处理逻辑尽量异步,在子线程中操作<br>
 * 2.实现的时候要考虑到支付异常的各种情况.<br>
 */
final class InternalPayReport extends GooglePayManager.AbstractPlayReport {

    /**内部Handler*/
    private final InnerHandler mInnerHandler;
    /**监听*/
    private final Listener mListener;
    /**谷歌支付帮助*/
    private final GooglePayHelper mGooglePayHelper;
    /**服务器直接处理*/
    private final InternalPayData mInternalPayData;
    /**本地数据库处理*/
    private final InternalPayRecordInfoDaoManger mPayRecordInfoDaoManger;
    /**流程锁*/
    private final Object mObserveLock = new Object();
    /**异步初始化时的临时info*/
    private volatile InternalPayRecordInfo mTemporaryStorageInfo;
    /**异步初始化时的临时purchase*/
    private volatile Purchase mTemporaryStoragePurchase;
    /**异步查询的总数*/
    private volatile int mQueryInventoryCount = 0;
    /**异步查询的计数*/
    private volatile int mQueryInventoryIndex = 0;

    /**
     * Must run on the main thread. InnerHandler is created here with no explicit Looper, so it
     * binds to this thread's Looper and every posted consume or query runs on the main thread.
     * mGooglePayListener is a field initializer, so it is already assigned before this body runs
     * and the callbacks built here can pass it on.
     */
    @MainThread
    public InternalPayReport(@NonNull Context context, @NonNull Listener listener) {
        mListener = listener;
        mInternalPayData = new InternalPayData(context);
        mPayRecordInfoDaoManger = new InternalPayRecordInfoDaoManger();
        mGooglePayHelper = new GooglePayHelper(context, InternalPay.getOnlyOne());
        // Every branch of these two main-thread actions must end in onUnLock, either directly or
        // through mGooglePayListener, or the waiting worker thread never resumes.
        mInnerHandler = new InnerHandler(new InnerHandler.ICallback() {
            @Override
            @MainThread
            public void onMainThreadConsume(InternalPayRecordInfo info, Purchase purchase) {
                try {
                    // The return value picks the path. On 2 the record and purchase are parked,
                    // and onInitSuccess starts the consume later. On 1 the consume starts now. Any
                    // other value drops this record and releases the worker.
                    int startSetup = mGooglePayHelper.startSetup(info, mGooglePayListener);
                    if (startSetup == 2) {
                        mTemporaryStorageInfo = info;
                        mTemporaryStoragePurchase = purchase;
                    } else if (startSetup == 1){
                        mGooglePayHelper.consumeAsync(info, purchase, mGooglePayListener);
                    } else {
                        onUnLock();
                    }
                } catch (Exception e) {
                    InternalPay.log("消耗失败");
                    // The worker is released even on an exception, so the loop moves on to the
                    // next record.
                    onUnLock();
                }
            }

            @Override
            @MainThread
            public void onMainThreadQuery() {
                try {
                    // The runnable does the inventory work once setup allows it. If the async
                    // setup is cancelled, onAsyncCancel releases the worker instead.
                    int startSetup = mGooglePayHelper.startSetup(new GooglePayHelper.StartProcessRunnable() {
                        @Override
                        void onAsyncCancel() {
                            onUnLock();
                        }

                        @Override
                        @MainThread
                        public void run() {
                            try {
                                Inventory inventory = mGooglePayHelper.queryInventory();
                                List<Purchase> allPurchases = inventory.getAllPurchases();
                                // The counters reset for each query. index counts purchases that
                                // are settled (null, not sent, or answered in onFinish), and the
                                // worker is released once index reaches count.
                                mQueryInventoryIndex = 0;
                                mQueryInventoryCount = 0;
                                if ( !CollectionUtils.isEmpty(allPurchases)) {
                                    mQueryInventoryCount = allPurchases.size();
                                }
                                // Example: with three purchases where one is null, one is not sent
                                // and one is sent, the loop leaves index at 2 of 3. The finally
                                // block does not unlock, and the sent purchase's onFinish raises
                                // index to 3 and unlocks.
                                if (mQueryInventoryCount > 0) {
                                    for (Purchase purchase : allPurchases) {
                                        if (purchase == null) {
                                            mQueryInventoryIndex++;
                                            continue;
                                        }
                                        // The final copy lets the anonymous callback consume the
                                        // exact purchase from this iteration.
                                        final Purchase targetPurchase = purchase;
                                        try {
                                            boolean isSend = mInternalPayData.onConsumeCallbackForDizzyData(purchase, new InternalPayData.IConsumeCallbackForDizzyData() {
                                                @Override
                                                public void onFinish(Purchase purchase, boolean isSuccess) {
                                                    // Only a purchase the server accepted is consumed on
                                                    // the Google side. A rejected one still counts
                                                    // toward index, so the query can complete.
                                                    if (isSuccess && mGooglePayHelper != null) {
                                                        InternalPay.log("在线 Google 库存.子流程.消耗");
                                                        mGooglePayHelper.consumeAsyncForDizzyData(targetPurchase);
                                                    }
                                                    mQueryInventoryIndex++;
                                                    InternalPay.log("消耗.完成 " + mQueryInventoryIndex + "," + mQueryInventoryCount);
                                                    if (mQueryInventoryIndex == mQueryInventoryCount && mQueryInventoryCount > 0) {
                                                        InternalPay.log("查询 在线 Google 库存.消耗.流程完成");
                                                        onUnLock();
                                                    }
                                                }
                                            });
                                            // A purchase whose report was not sent gets no
                                            // onFinish, so it is counted here instead.
                                            if (isSend) {
                                                InternalPay.log("在线 Google 库存.子流程.上报:" + targetPurchase.getSku());
                                            } else {
                                                mQueryInventoryIndex++;
                                            }
                                        } catch (Exception e) {
                                            MTAManager.reportException(e);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                MTAManager.reportException(e);
                            } finally {
                                // Unlocks when no purchase was found, or when every purchase was
                                // already settled by the end of the loop. Otherwise the last
                                // onFinish does it.
                                if (mQueryInventoryCount == 0 || (mQueryInventoryIndex == mQueryInventoryCount && mQueryInventoryCount > 0)) {
                                    InternalPay.log("查询 在线 Google 库存.消耗.流程完成");
                                    onUnLock();
                                }
                            }
                        }
                    });
                    // For 1 and 2, releasing the worker is left to the runnable or to
                    // onAsyncCancel. Any other value releases it at once.
                    switch (startSetup) {
                        case 2:
                        case 1:
                            InternalPay.log("查询 在线 Google 处理中");
                            break;
                        default:
                            onUnLock();
                            break;
                    }
                } catch (Exception e) {
                    InternalPay.log("查询 在线  Google 库存.异常");
                    onUnLock();
                }
            }
        });
    }


    /**谷歌支付辅助类的回调接口*/
    private final GooglePayCallbackListener mGooglePayListener = new GooglePayCallbackListener() {

        @Override
        public void onInitSuccess(InternalPayRecordInfo info) {
            // Identity check: consume only if this init belongs to the record parked by
            // onMainThreadConsume and a purchase was parked with it. Any other init just releases
            // the worker.
            if (mTemporaryStorageInfo == info && info != null && mTemporaryStoragePurchase != null) {
                try {
                    mGooglePayHelper.consumeAsync(info, mTemporaryStoragePurchase, this);
                } catch (Exception e) {
                    onUnLock();
                }
            } else {
                onUnLock();
            }
        }

        @Override
        public void onPaySuccess(InternalPayRecordInfo info, Purchase purchase, String purchaseData, String purchaseDataSignature) {

        }

        @Override
        public void onStockSuccess(InternalPayRecordInfo info,  GooglePayResultEnum result, Inventory inv) {
        }

        @Override
        public void onConsumeSuccess(InternalPayRecordInfo info, Purchase purchase, GooglePayResultEnum result) {
            // needUnLock stays true unless a server report is started, because that report ends in
            // onServerSuccess or onFailure, and those unlock instead.
            boolean needUnLock = true;
            boolean needReport = false;
            if (info != null) {
                switch (result) {
                    // On a failed consume the flags become hasConsume 1 and hasInventory 2, and
                    // the worker is released.
                    case CONSUME_FAILURE:
                        info.setHasConsume(1);
                        info.setHasInventory(2);
                        info.setConsumeTime(TimeFormat.getServerTimeByLocal());
                        break;
                    // On a successful consume the flags become hasConsume 2 and hasInventory 1,
                    // and the record is marked done and reported to the server.
                    case CONSUME_SUCCESSFUL:
                        info.setHasConsume(2);
                        info.setHasInventory(1);
                        info.setConsumeTime(TimeFormat.getServerTimeByLocal());
                        info.setDone(true);
                        needUnLock = false;
                        needReport = true;
                        break;
                    // There is no break, so this case falls into default. The flags stay as they
                    // were, but the server report still runs.
                    case CONSUME_FAILURE_DUPLICATE:
                        needReport = true;
                        needUnLock = false;
                    default:
                        break;
                }
                // The remark and the database update are written for every result, so the stored
                // record always holds the latest consume outcome.
                info.setRemark("消费日志-->"+result.getMess()+" 消费代码--> "+result.getCode());
                if ( mPayRecordInfoDaoManger != null) {
                    mPayRecordInfoDaoManger.updateConsumeSuccess(info);
                }
                if (needReport) {
                    // Passing this listener routes the server result back to onServerSuccess or
                    // onFailure, which release the worker. The purchase data and signature are
                    // taken from the record itself.
                    mInternalPayData.onConsumeCallback(info, purchase, info.getPurchaseData(), info.getPurchaseDataSignature(), this);
                }
            }
            // A null info skips all bookkeeping and only releases the worker.
            if (needUnLock) {
                onUnLock();
            }
        }

        @Override
        public void onServerSuccess(InternalPayRecordInfo info, Purchase purchase) {
            if (mPayRecordInfoDaoManger != null) {
                // Stores the server success remark on the record, then releases the worker for the
                // next record.
                mPayRecordInfoDaoManger.updateSuccess(info.getRecordId(), "消费成功");
            }
            onUnLock();
        }

        @Override
        public void onFailure(InternalPayRecordInfo info, GooglePayResultEnum result) {
            InternalPay.log("error----"+result.getMess());
            if (info != null && mPayRecordInfoDaoManger != null) {
                // The last two arguments to updateFailure are 1, 2 for a failed consume or a
                // consumed-but-unreported purchase, and 2, 1 for any other result.
                switch (result) {
                    case CONSUME_FAILURE:
                    case CONSUME_BUY_SUCCESS_CONSUMER_SERVER_FAILED:
                        mPayRecordInfoDaoManger.updateFailure(info.getRecordId(), false, "错误日志-->"+result.getMess()+" 错误代码--> "+result.getCode(), 1, 2);
                        break;
                    default:
                        mPayRecordInfoDaoManger.updateFailure(info.getRecordId(), false, "错误日志-->"+result.getMess()+" 错误代码--> "+result.getCode(), 2, 1);
                        break;
                }
            }
            // The worker is released whether or not the record could be updated.
            onUnLock();
        }
    };

    /**解锁流程*/
    private void onUnLock() {
        // notifyAll wakes the worker that is blocked in wait on the same lock. It must be called
        // while holding mObserveLock, hence the synchronized block.
        synchronized (mObserveLock) {
            try {
                mObserveLock.notifyAll();
            } catch (Exception e) {
                InternalPay.log("流程锁  解锁 异常");
            } finally {
                InternalPay.log("流程锁  解锁");
            }
        }
    }

    /**
     * Returns at once, and the three phases run in order on a new thread. Each phase blocks on
     * mObserveLock, which would freeze the main thread where the billing steps must run. onDestroy
     * runs only after both phases, and onFinish is called from that worker thread, not the main
     * thread.
     */
    @Override
    @MainThread
    public void onGooglePayReport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //开始处理本地数据
                onLocalGooglePayDataReport();
                //开始处理在线库存
                onOnlineGooglePayData();
                //销毁谷歌帮助类
                onDestroy();
                //回调上报完成
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        }).start();
    }

    /**处理本地谷歌支付数据*/
    @WorkerThread
    private void onLocalGooglePayDataReport() {
        if (mPayRecordInfoDaoManger != null) {
            // Only records with purchase data or a signature, and which are either not done or
            // fail hasNoConsumeReport, are retried.
            List<InternalPayRecordInfo> googleGoodsInfo = mPayRecordInfoDaoManger.queryAllValid(InternalPayRecordInfo.class);
            if (googleGoodsInfo != null) {
                for (InternalPayRecordInfo info : googleGoodsInfo) {
                    if (info == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(info.getPurchaseData()) || !TextUtils.isEmpty(info.getPurchaseDataSignature())) {
                        if (!info.isDone() || !info.hasNoConsumeReport()) {
                            //Google支付成功 进行回调返回成功
                            boolean hasJob = false;//是否有待完成的工作标记
                            String purchaseDataSignature = info.getPurchaseDataSignature();
                            String purchaseData = info.getPurchaseData();
                            String inAppPurchaseData = purchaseData;
                            // itemType 1 maps to inapp, and any other value maps to subs.
                            String itemType = info.getItemType()==1?"inapp":"subs";
                            Purchase purchase = null;
                            // A JSON parse failure leaves purchase null, but the finally block
                            // still dispatches the record, so the consume or report proceeds with
                            // a null purchase.
                            try {
                                purchase = new Purchase(info,itemType,inAppPurchaseData, purchaseDataSignature);
                            } catch (JSONException e) {
                                InternalPay.log("json 解析异常");
                            } finally {
                                //若有库存但是未消耗的
                                if (info.hasNoConsume() && info.hasInventory()) {
                                    hasJob = true;
                                    Message message = mInnerHandler.obtainMessage(mInnerHandler.MSG_OF_CONSUME);
                                    message.obj = new Object[]{info, purchase};
                                    mInnerHandler.sendMessage(message);
                                } else if (info.hasConsumeReportError() && mInternalPayData != null) {
                                    hasJob = true;
                                    mInternalPayData.onConsumeCallback(info, purchase, purchaseData, purchaseDataSignature, mGooglePayListener);
                                }

                                //若进行了处理 则进行等待本地处理
                                if (hasJob) {
                                    synchronized (mObserveLock) {
                                        try {
                                            InternalPay.log("流程锁 onLocalGooglePayDataReport");
                                            mObserveLock.wait();
                                        } catch (InterruptedException e) {
                                            InternalPay.log("流程锁 onLocalGooglePayDataReport 异常");
                                        } finally {
                                            InternalPay.log("流程锁 onLocalGooglePayDataReport 完成");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**处理在线谷歌支付数据*/
    @WorkerThread
    private void onOnlineGooglePayData() {
        //查询
        Message message = mInnerHandler.obtainMessage(mInnerHandler.MSG_OF_QUERY_GOOGLE);
        // The query runs on the main thread. The worker blocks until the query path unlocks after
        // every inventory purchase is settled.
        mInnerHandler.sendMessage(message);
        synchronized (mObserveLock) {
            try {
                InternalPay.log("流程锁 onOnlineGooglePayData");
                mObserveLock.wait();
            } catch (InterruptedException e) {
                InternalPay.log("流程锁 onOnlineGooglePayData 异常");
            } finally {
                InternalPay.log("流程锁 onOnlineGooglePayData 等待完成");
            }
        }
    }



    /**销毁*/
    private void onDestroy() {
        // Called once both phases are done, and the helper is not used again in this report.
        if (mGooglePayHelper != null) {
            mGooglePayHelper.disposeWhenFinished();
        }
    }

    /**
     * Static, so it holds no implicit reference to the report. It reaches the report only through
     * the ICallback it is given.
     */
    private static class InnerHandler extends Handler {

        /**消耗时的Message.what*/
        final int MSG_OF_CONSUME = 10;
        /**查询时的Message.what*/
        final int MSG_OF_QUERY_GOOGLE = 11;

        /**状态回调*/
        private final ICallback mICallback;

        /**
         * 构造,必须在主线程中进行
         * @param listener Handler回调接口
         */
        @MainThread
        InnerHandler(ICallback listener) {
            this.mICallback = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on what. MSG_OF_CONSUME expects obj to be an Object[] holding info and
            // then purchase, the order in which onLocalGooglePayDataReport packs them.
            switch (msg.what) {
                case MSG_OF_CONSUME:
                    Object[] objects = (Object[])msg.obj;
                    InternalPayRecordInfo info = (InternalPayRecordInfo) objects[0];
                    Purchase purchase = (Purchase) objects[1];
                    mICallback.onMainThreadConsume(info, purchase);
                    break;
                case MSG_OF_QUERY_GOOGLE:
                    mICallback.onMainThreadQuery();
                    break;
                default:
                    break;
            }
        }

        /**
         * 类InnerHandler中对应方法的回调放<br>
         * 方法需要在主线程中进行,情况可能有: (1)使用支付辅助类,需要进行设置相关的处理<br>
         * (2)传入相关的Listener,回调结果为异步的<br>
         */
        interface ICallback {

            /**主线程中具体消耗的实现*/
            @MainThread
            void onMainThreadConsume(InternalPayRecordInfo info, Purchase purchase);

            /**主线程中具体查询的实现*/
            @MainThread
            void onMainThreadQuery();
        }
    }
}
