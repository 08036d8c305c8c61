/*
 * Entry point for Google Play payments whose working classes, InternalPay and InternalPayReport,
 * are loaded by name through reflection. If loading or construction throws, the exception is
 * swallowed and the call does nothing. onPay creates a fresh AbstractPlay on each call and keeps
 * it in mPayInstance. onActivityResult and onDestroy must therefore go to the same manager that
 * started the payment. report is a static, synchronized entry point that lets only one reporting
 * pass run at a time, and none within 300 seconds of the last finished one.
 */
package com.pelnoren.chunk.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.lang.reflect.Constructor;

/**
 * 谷歌支付管理器：此管理器保证线程安全，但invoke(调用)该方法的对象必须一致
 */
public final class GooglePayManager {
    public interface GooglePayResultListener {
        /**
         * 购买成功回调
         *
         * @param buyStatus       购买状态
         * @param googlePayResult 回调消息
         */
        void onBuyCompleted(String buyStatus, String googlePayResult);

        /**
         * 消耗成功回调
         */
        void onConsumeCompleted();

        /**
         * 失败回调
         *
         * @param errCode 错误码
         * @param errMess 错误信息
         */
        void onFailure(int errCode, String errMess);
    }

    /**
     * Null until onPay loads an implementation, and replaced or cleared on every onPay call.
     */
    private AbstractPlay mPayInstance;
    /**
     * True while a report pass is running; only the listener's onFinish clears it. If onFinish
     * never runs, later report calls start nothing.
     */
    private volatile static boolean report = false;
    /**
     * Wall-clock milliseconds when the last report pass finished. 0 means none has finished yet.
     */
    private volatile static long gLastOnlineGooglePayDataTime = 0L;
    private final GooglePayResultListener mGooglePayListener;

    public GooglePayManager(GooglePayResultListener googlePayResultListener) {
        mGooglePayListener = googlePayResultListener;
    }

    /**
     * Used only by report. Its listener is null, so onPay on such an instance never creates a
     * payment object.
     */
    private GooglePayManager() {
        mGooglePayListener = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPayInstance != null) {
            mPayInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @MainThread
    /**
     * 上报数据，超过5分钟可以重新上报
     *
     * @param activity
     */
    public static synchronized void report(Activity activity) {
        if (AppConfig.isGoogleChannel() && activity != null && !activity.isFinishing()) {
            long now = System.currentTimeMillis();
            // Whole seconds since the last finish. For example, a finish at T and a call at
            // T+301000 ms give 301, which passes; a call at T+300999 ms gives 300, which is
            // refused.
            long diff = (now - gLastOnlineGooglePayDataTime) / 1000;
            if (!report && (gLastOnlineGooglePayDataTime == 0L || diff > 300)) {
                report = true;
                // A throwaway manager runs the report. onFinish writes the volatile fields from
                // whichever thread the reporter calls it on.
                new GooglePayManager().onGooglePayReport(activity, new AbstractPlayReport.Listener() {
                    @Override
                    public void onFinish() {
                        report = false;
                        LogUtil.d("GooglePayManager", "onFinish");
                        gLastOnlineGooglePayDataTime = System.currentTimeMillis();
                    }
                });
            }
        }
    }

    public void onPay(String payTransactionId, String productId, String developerPayload, Activity activity) {
        Object object = null;
        try {
            // newInstance needs a public no-argument constructor. Any failure leaves object null.
            Class<?> workerClass = Class.forName("com.pelnoren.chunk.pay.google.InternalPay");
            object = workerClass.newInstance();
        } catch (Exception e) {

        } finally {
            // Both a loaded AbstractPlay and a non-null listener are needed. Otherwise the field
            // is cleared, so an instance from an earlier onPay is not reused.
            if (object instanceof AbstractPlay && mGooglePayListener != null) {
                mPayInstance = (AbstractPlay) object;
                mPayInstance.setGooglePayListener(mGooglePayListener);
            } else {
                mPayInstance = null;
            }
        }
        if (mPayInstance != null) {
            mPayInstance.onPay(payTransactionId, productId, developerPayload, activity);
        }
    }

    public void onDestroy() {
        if (mPayInstance != null) {
            mPayInstance.onDestroy();
        }
    }

    @SuppressWarnings("unchecked")
    private void onGooglePayReport(Activity activity, @NonNull AbstractPlayReport.Listener listener) {
        Object object = null;
        try {
            Class<?> workerClass = Class.forName("com.pelnoren.chunk.pay.google.InternalPayReport");
            // The implementation must offer a (Context, Listener) constructor; the Activity is
            // passed as the Context.
            Constructor c = workerClass.getConstructor(Context.class, AbstractPlayReport.Listener.class);
            object = c.newInstance(activity, listener);
        } catch (Exception e) {

        } finally {
            // When reflection fails, no report starts and the listener never fires, so the static
            // report flag is left true.
            if (object != null && object instanceof AbstractPlayReport) {
                ((AbstractPlayReport) object).onGooglePayReport();
            }
        }
    }

    /**
     * Contract that the reflectively loaded payment class must meet. onPay takes a Context, and
     * the manager passes its Activity.
     */
    abstract static class AbstractPlay {

        /**
         * 设置支付监听类
         *
         * @param googlePayResultListener
         */
        public abstract void setGooglePayListener(GooglePayResultListener googlePayResultListener);

        /**
         * 谷歌支付预上报
         */
        public abstract void onGooglePayReport();

        /**
         * 界面返回结果
         *
         * @param requestCode
         * @param resultCode
         * @param data
         */
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * 请求支付
         *
         * @param payTransactionId 流水号
         * @param productId        产品编码
         * @param developerPayload 购买的编码
         * @param activity         活动类
         */
        public abstract void onPay(String payTransactionId, String productId, String developerPayload, Context activity);

        /**
         * 摧毁加快内存回收
         */
        public abstract void onDestroy();
    }

    /**
     * Contract for the reporter. It must call Listener.onFinish when done, or report never runs
     * again.
     */
    abstract static class AbstractPlayReport {
        /**
         * 上报完成的监听接口
         */
        interface Listener {
            void onFinish();
        }

        /**
         * 谷歌支付预上报
         */
        public abstract void onGooglePayReport();
    }
}
