/*
 * Entry point for Huawei payments. It builds an AbsPayCore by reflection on first use, validates
 * pay requests, and forwards env checks, activity result data and teardown to that core. Failures
 * that never reach a core go straight to the caller's listener as HWPayFailType codes. The nested
 * Inspector runs background checks through a reflectively loaded AbsPayCore.Inspector, using
 * static flags shared by every call.
 */
package com.pelnoren.chunk.pay.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;

public final class HuaweiPayManager {
    public static final int REQ_CODE_BUY = 4002;

    private AbsPayCore mPayCore;
    private final IPayResultCallbackListener mPayResultCallbackListener;

    public HuaweiPayManager(IPayResultCallbackListener listener) {
        mPayResultCallbackListener = listener;
    }

    /**
     * Creates the core once. PayCore is looked up by name, so if the class is absent or its
     * constructor throws, mPayCore stays null and the next call tries the lookup again.
     */
    private void initCore(Activity activity) {
        if (mPayCore != null) return;
        Object object = null;
        try {
            object = Class.forName("com.pelnoren.chunk.pay.huawei.PayCore")
                    .getConstructor(Context.class, HuaweiPayManager.IPayResultCallbackListener.class, String.class)
                    .newInstance(activity, mPayResultCallbackListener, BaseUserConfig.ins().getUserId());
            mPayCore = object instanceof AbsPayCore ? ((AbsPayCore) object) : null;
        } catch (Exception e) {
            mPayCore = object instanceof AbsPayCore ? ((AbsPayCore) object) : null;
        } finally {
            mPayCore = object instanceof AbsPayCore ? ((AbsPayCore) object) : null;
        }
    }

    public void hasEnv(Activity activity, IEnvResultCallbackListener listener) {
        initCore(activity);
        if (mPayCore != null) mPayCore.hasEnv(listener);
    }

    /**
     * Defaults to a one-time, non-subscription purchase with no extra strings.
     */
    public void pay(Activity activity, String productId, String productName, String productPrice) {
        pay(activity, productId, productName, productPrice, false);
    }

    public void pay(Activity activity, String productId, String productName, String productPrice, boolean isSubscription, String... extra) {
        // Rejects a null or finishing activity and any empty product field before touching the
        // core, reporting IllegalRequestArguments.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(productId) || TextUtils.isEmpty(productName) || TextUtils.isEmpty(productPrice)) {
            if (mPayResultCallbackListener != null)
                mPayResultCallbackListener.onPayFail(HWPayFailType.IllegalRequestArguments);
            return;
        }

        initCore(activity);
        if (mPayCore != null) {
            mPayCore.pay(activity, productId, productName, productPrice, isSubscription, extra);
        } else {
            // Reached when the reflective lookup produced no core.
            if (mPayResultCallbackListener != null)
                mPayResultCallbackListener.onPayFail(HWPayFailType.NoneCore);
        }
    }

    /**
     * requestCode is not inspected here, and nothing happens before a core exists.
     */
    public void transit(int requestCode, Intent data, String tag) {
        if (mPayCore != null) mPayCore.transit(data, tag);
    }


    public void destroy() {
        if (mPayCore != null) mPayCore.destroy();
    }


    public interface IPayResultCallbackListener {
        void onPaySuccess(String purchaseData);

        void onPayFail(@HWPayFailType.Def int errorCode);
    }

    public interface IEnvResultCallbackListener {
        void onEnvReadySuccess();

        void onEnvReadyFail();
    }

    public static class Inspector {
        /**
         * True while a check is running; it is shared by every Inspector call.
         */
        private static volatile boolean report;
        /**
         * Finish time in ms of the last check; 0 means none has finished yet.
         */
        private static volatile long gLastReportDataTime;
        private AbsPayCore.Inspector mPayInspector;

        /**
         * Allows one silent check at a time and at most one every 300 seconds. The first call runs
         * at once because gLastReportDataTime starts at 0.
         */
        public static void check(Activity activity) {
            if (!AppConfig.isAbroadHuaweiChannel()) return;
            if (activity == null || activity.isFinishing()) return;
            long current = System.currentTimeMillis();
            //300秒检查一次
            long between = (current - gLastReportDataTime) / 1000L;
            // For example, a last finish at 1,000,000 ms and now 1,200,000 ms gives 200 s, so the
            // call returns. At 1,301,000 ms it gives 301 s and proceeds.
            if (report || !(gLastReportDataTime == 0 || between > 300)) return;
            // Set before starting so that overlapping calls return early; the finish listener
            // clears it and stamps the time.
            report = true;
            new Inspector().check(activity, () -> {
                report = false;
                gLastReportDataTime = System.currentTimeMillis();
            }, InspectorType.SilentMain);
        }

        /**
         * Ignores the 300-second window but still refuses to overlap a running check. Its finish
         * also restarts the window used by check.
         */
        public static void checkWithoutLimit(Activity activity) {
            if (!AppConfig.isAbroadHuaweiChannel()) return;
            if (activity == null || activity.isFinishing() || report) return;
            report = true;
            new Inspector().check(activity, () -> {
                report = false;
                gLastReportDataTime = System.currentTimeMillis();
            }, InspectorType.SilentUser);
        }

        /**
         * Loads PayInspector by name and runs check(from) only if an instance was created;
         * otherwise nothing runs and the listener is not called.
         */
        private void check(Context activity, AbsPayCore.IInspectorListener listener, @InspectorType.Def String from) {
            Object object = null;
            try {
                object = Class.forName("com.pelnoren.chunk.pay.huawei.PayInspector")
                        .getConstructor(Context.class, AbsPayCore.IInspectorListener.class)
                        .newInstance(activity, listener);
                mPayInspector = object instanceof AbsPayCore.Inspector ? ((AbsPayCore.Inspector) object) : null;
            } catch (Exception e) {
                mPayInspector = object instanceof AbsPayCore.Inspector ? ((AbsPayCore.Inspector) object) : null;
            } finally {
                mPayInspector = object instanceof AbsPayCore.Inspector ? ((AbsPayCore.Inspector) object) : null;
                if (mPayInspector != null) mPayInspector.check(from);
            }
        }
    }
}
