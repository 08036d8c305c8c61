/*
 * Base for a payment core built from a context, a result listener and a user account id.
 * Subclasses supply the environment check, purchase, intent hand-off and teardown steps. The
 * nested Inspector base runs one check named by an InspectorType string and reports completion
 * through IInspectorListener.onFinish.
 */
package com.pelnoren.chunk.pay.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

abstract class AbsPayCore {

    ///////////////////////////////////////////////////////////////////////////
    // 常量变量
    ///////////////////////////////////////////////////////////////////////////
    protected static final boolean DEBUG = false;
    protected final Context mContext;
    protected final String mUserAccountId;
    protected final HuaweiPayManager.IPayResultCallbackListener mPayResultListener;

    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////
    AbsPayCore(Context context, HuaweiPayManager.IPayResultCallbackListener listener, String userId) {
        mContext = context;
        mPayResultListener = listener;
        mUserAccountId = userId;
    }


    ///////////////////////////////////////////////////////////////////////////
    // 抽象方法
    ///////////////////////////////////////////////////////////////////////////
    public abstract void hasEnv(HuaweiPayManager.IEnvResultCallbackListener listener);

    /**
     * Extra strings arrive as a varargs array; HuaweiPayManager.pay forwards its own extras here
     * unchanged.
     */
    protected abstract void pay(Activity activity, String productId, String productName, String productPrice, boolean isSubscription, String... extra);

    protected abstract void transit(Intent data, String tag);

    protected abstract void destroy();


    ///////////////////////////////////////////////////////////////////////////
    // 辅助方法
    ///////////////////////////////////////////////////////////////////////////
    protected static void log(String msg) {
    }

    public static abstract class Inspector {
        protected final Context mContext;
        protected final IInspectorListener mListener;
        protected final boolean DEBUG = false;

        Inspector(Context context, IInspectorListener listener) {
            // Keeps only the application context, so the inspector does not hold on to a passed
            // Activity.
            mContext = context.getApplicationContext();
            mListener = listener;
        }

        /**
         * Notifies the listener that a check has ended; with a null listener this does nothing.
         */
        protected void onFinish() {
            if (mListener != null) {
                mListener.onFinish();
            }
        }

        protected abstract void check(@InspectorType.Def String from);

    }

    public interface IInspectorListener {
        void onFinish();
    }
}
