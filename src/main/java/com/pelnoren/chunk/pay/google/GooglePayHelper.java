package com.pelnoren.chunk.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelnoren.chunk.pay.google.info.Inventory;
import com.pelnoren.chunk.pay.google.info.Purchase;

/**
 * Stands in for the connection to Google Play's in-app billing service (the legacy billing
 * service that the payment flow binds to). This build carries no client of that service, so no
 * setup ever succeeds: every payment answers "billing not available on this device" and nothing
 * is bought (unpaid). Results come on the main thread, as the service's would.
 */
final class GooglePayHelper {
    /**
     * Item type stored with a payment record: 1 is an in-app product ("inapp").
     */
    static final int PAY_TYPE = 1;
    /**
     * Item type of the purchase flow in progress.
     */
    static volatile String mPurchasingItemType = "inapp";

    /**
     * Work to run once setup has succeeded; cancelled instead when it fails.
     */
    abstract static class StartProcessRunnable implements Runnable {
        abstract void onAsyncCancel();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;

    GooglePayHelper(Context context, String base64PublicKey) {
    }

    /**
     * Starts the connection for a payment record. Returns 2: the result comes later, through
     * listener (here always onFailure with EXAMINE_SERVICE_NOT_AVAILABLE_DEVICE).
     */
    int startSetup(final InternalPayRecordInfo record, final GooglePayCallbackListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(record, GooglePayResultEnum.EXAMINE_SERVICE_NOT_AVAILABLE_DEVICE);
                }
            }
        });
        return 2;
    }

    /**
     * Starts the connection and runs runnable once it is up. Returns 2: the runnable is run or
     * cancelled later (here always cancelled).
     */
    int startSetup(final StartProcessRunnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.onAsyncCancel();
                }
            }
        });
        return 2;
    }

    /**
     * The user's owned purchases: none without billing.
     */
    Inventory queryInventory() {
        return new Inventory();
    }

    void queryInventoryAsync(InternalPayRecordInfo record, GooglePayCallbackListener listener) {
        postServiceClosed(record, listener);
    }

    void launchPurchaseFlow(InternalPayRecordInfo record, Activity activity, String sku, int requestCode,
                            GooglePayCallbackListener listener, String developerPayload) {
        postServiceClosed(record, listener);
    }

    /**
     * No purchase flow is ever started, so no result belongs to this helper.
     */
    boolean handleActivityResult(InternalPayRecordInfo record, int requestCode, int resultCode, Intent data,
                                 GooglePayCallbackListener listener) {
        return false;
    }

    void consumeAsync(InternalPayRecordInfo record, Purchase purchase, GooglePayCallbackListener listener) {
        postServiceClosed(record, listener);
    }

    /**
     * Consumes a purchase found in the inventory; with no billing service there is none.
     */
    void consumeAsyncForDizzyData(Purchase purchase) {
    }

    void disposeWhenFinished() {
        mDisposed = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void postServiceClosed(final InternalPayRecordInfo record, final GooglePayCallbackListener listener) {
        if (mDisposed) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(record, GooglePayResultEnum.EXAMINE_SERVICE_HAS_CLOSED);
                }
            }
        });
    }
}
