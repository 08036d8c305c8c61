/*
 * Presenter for a payment web page: it loads the pay URL, filters the WebView's navigation, and
 * answers JS bridge calls that start Google Play or Huawei purchases and report the outcome to the
 * hosting activity. buildUrl runs first and picks one of two modes from the launch intent: web-pay
 * mode (order id, refund entity, a preset failed result) or product mode (shop, gold, lesson,
 * package and VIP entities). The JS subscriber later reads those fields to choose a sku by the pay
 * type the page saved through the model. Each pay call creates a new store manager, and
 * onIViewDestroyed destroys the current one. The isViewFinishingOrDestroyed flag, set by the
 * lifecycle callbacks, keeps late store results from driving the view.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.share.v2.V2ShareWeChat;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.WebPayContract;
import com.pelnoren.chunk.model.gift.PackagePayInfo;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.chunk.model.user.shop.KDShopEntity;
import com.pelnoren.chunk.model.user.shop.LessonPayEntity;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.pelnoren.chunk.model.user.shop.VipProductEntity;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.chunk.pay.PayMethod;
import com.pelnoren.chunk.pay.google5.AbstractPayEntity;
import com.pelnoren.chunk.pay.google5.GPManager;
import com.pelnoren.chunk.pay.huawei.HuaweiPayManager;
import com.pelnoren.party.R;
import com.dravoza.js.JsIntentSubscriber;
import com.dravoza.js.config.JsCallbackEnum;
import com.dravoza.js.entity.JsIntentEntity;

import org.json.JSONObject;

/**
 * Extends the contract presenter and overrides its URL hooks, activity-result handling and JS
 * subscriber factory. The base class drives these hooks.
 */
public class WebPayWebPresenter extends WebPayContract.IPresenter {

    // 支付失败时延时关闭页面所用的参数.
    private final int delayFinishMillis = 5;

    //成功
    private static final int RESULT_CODE_SUCCEED = 1;
    //交易失败/未完成
    private static final int RESULT_CODE_FAILED = 2;
    // 交易取消
    public static final int RESULT_CODE_CANCEL = 3;
    //StripePay取消支付回调路径
    private final static String STRIPE = "/share/payment/cancel/stripe";
    //PayalPay取消支付回调路径
    private final static String PAYPAL = "/share/payment/cancel/paypal";
    private static final String IHP = "file:///android_asset/p/";//内部协议标头

    /**
     * Set from the "web_activity_pay" launch extra. It chooses the result codes and intent extras
     * sent back, and which entities buildUrl loads.
     */
    private boolean isWebPay = false;
    /**
     * Only assigned in web-pay mode. It stays null in product mode.
     */
    private String orderId;
    /**
     * Only loaded in web-pay mode. Its token goes to both store managers and to the Google server
     * callback, and null is passed when the entity is absent.
     */
    private RefundWebEntity refundWebEntity;
    /**
     * This field and the four below are loaded only in product mode. The sku switches in the pay
     * handlers read them.
     */
    private KDShopEntity kdBean;
    private LessonPayEntity lessonInfo;
    private PackagePayInfo packagePayInfo;
    private VipProductEntity.VipProductDetailExtEntity vipProductInfo;
    private GoldCoinEntity goldCoinEntity;

    /**
     * Replaced on every onGooglePay call that gets past its checks. onIViewDestroyed destroys
     * whichever instance is current.
     */
    private GPManager mGooglePlayManager;
    /**
     * Replaced on every onHuaweiPay call that gets past its checks. handleActivityResult forwards
     * store results to it.
     */
    private HuaweiPayManager mHuaweiPayManager;

    /**
     * Written by onPayFinish whatever the state is, so a failed payment still carries its
     * transaction id back.
     */
    private String payTransactionId;

    /** IView活动Activity实例是否已经执行了finishing更或者已被销毁。 */
    private boolean isViewFinishingOrDestroyed = false;
    /**
     * Base64 form of the "currency_pay_vendors_original_data" extra. It stays null when that extra
     * is missing, and onGetPaymentVendors then answers the page with a failure.
     */
    private String mPayVendorsBase64;

    @Override
    protected void onIViewFinishing() {
        // Setting the flag as soon as finishing starts makes store results that arrive during the
        // close return early instead of touching the view.
        isViewFinishingOrDestroyed = true;
    }

    @Override
    public void onIViewDestroyed() {
        // The flag is set before super and the manager teardown, so a callback fired during
        // destroy already sees the view as gone.
        isViewFinishingOrDestroyed = true;
        super.onIViewDestroyed();
        if (mGooglePlayManager != null) {
            mGooglePlayManager.destroy();
        }
        if (mHuaweiPayManager != null) {
            mHuaweiPayManager.destroy();
        }
    }

    @Override
    protected boolean shouldProcessLoadingTimeout(String overrideUrl) {
        // Returning false for every URL turns off the loading timeout on this page.
        return false;
    }

    @Override
    protected String beforeOverrideNetworkUrlLoading(String overrideUrl) {
        // The match is a substring test, so any URL that contains the model's callback URL is
        // swapped for the model's pay URL before loading.
        if (overrideUrl.contains(mModel.callbackUrl())) {
            return mModel.payUrl();
        }
        return super.beforeOverrideNetworkUrlLoading(overrideUrl);
    }

    @Override
    protected boolean shouldOverrideUnknownUrlLoading(String overrideUrl, Intent checkIntentWhenUnknownScheme) {
        // The result is true when this method handled the URL and the WebView must not load it.
        // With a null intent or a finishing view nothing is handled and false is returned.
        boolean b = false;
        if (null != checkIntentWhenUnknownScheme && !isViewFinishingOrDestroyed) {
            // Asset URLs under the internal prefix are loaded through the view with model-provided
            // headers rather than by the WebView directly.
            if (overrideUrl.startsWith(IHP)) {
                // 网页回调方法调用地址，则继续拦截，但不强制拦截。
                checkUrlEnableTitleBar(overrideUrl);
                mView.onReceivedWebUrl(overrideUrl, mModel.provideHeaders(overrideUrl));
                b = true;
            } else if (overrideUrl.contains(STRIPE) || overrideUrl.contains(PAYPAL)) {//通过判断地址,从第三方支付返回取消,销毁支付页面
                mView.onReceiveWebViewGoBack();
                b = true;
            } else if ((URLUtil.isNetworkUrl(overrideUrl) //允许网络地址
                    || URLUtil.isFileUrl(overrideUrl) //允许文件地址
                    || URLUtil.isAboutUrl(overrideUrl) //允许“about:blank”和“about:crash”
                    || URLUtil.isDataUrl(overrideUrl) //允许“data:”地址
                    || URLUtil.isJavaScriptUrl(overrideUrl) //允许“javascript:xxxx()”
                    || WebIntent.isAppScheme(overrideUrl))) {// 本应用内地址。
            } else if (HelperUtils.getHelperAppInstance().isAuthorizedScheme(checkIntentWhenUnknownScheme)) {
                // An authorized external scheme is reported first and then handed to the view as
                // an activity launch.
                reportAuthorizedScheme(overrideUrl, checkIntentWhenUnknownScheme);
                mView.onReceivedOpenActivityInstructions(checkIntentWhenUnknownScheme, false);
                b = true;
            } else {
                // An unauthorized scheme is only reported. b stays false.
                reportUnauthorizedSchemeAsync(overrideUrl, checkIntentWhenUnknownScheme);
            }
        }
        return b;
    }

    /**
     * Receives the page's JS bridge calls. It shares the outer presenter's mode flag, entities,
     * managers and destroy flag.
     */
    protected class WebPayJsIntentSubscriber extends BaseJsIntentSubscriber {

        @Override
        public void onPayFinish(JsIntentEntity intentEntity, JSONObject data) {
            // The base handler runs even when data is null. Only this class's handling is skipped
            // in that case.
            super.onPayFinish(intentEntity, data);
            if (data == null) {
                return;
            }
            payTransactionId = data.optString("transactionId");
            //支付完成,并确认
            final int payState = data.optInt("state");
            // optInt gives 0 when "state" is missing, so a payload without a state is treated as
            // still in progress and only logged. Any value other than 0 or 1 takes the failure
            // branch.
            if (0 == payState) {
                Log.e("tag", "订单进行中");
            } else if (1 == payState) {//成功
                // In web-pay mode success sets the result with the order and transaction ids, and
                // the page closes only when the dialog is confirmed. In product mode the activity
                // finishes at once with RESULT_OK and "platform_pay".
                if (isWebPay) {
                    Intent intent = new Intent();
                    intent.putExtra("web_activity_pay_order_id", orderId);
                    intent.putExtra("web_activity_transaction_id", payTransactionId);
                    mView.onReceivedConfigureResultInstructions(RESULT_CODE_SUCCEED, intent);
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200,
                            R.string.pay_succeed, R.string.confirm, () -> mView.onReceivedFinishInstructions());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("platform_pay", payTransactionId);
                    mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
                }
            } else {//失败、取消、未完成
                // A failure in web-pay mode overwrites the result with RESULT_CODE_FAILED but
                // leaves the page open, because the dialog has no action.
                if (isWebPay) {
                    Intent intent = new Intent();
                    intent.putExtra("web_activity_pay_order_id", orderId);
                    intent.putExtra("web_activity_transaction_id", payTransactionId);
                    mView.onReceivedConfigureResultInstructions(RESULT_CODE_FAILED, intent);
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200,
                            R.string.pay_failed, R.string.confirm, null);
                } else {
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200,
                            R.string.string_pay_fail, R.string.confirm, null);
                }
            }
        }

        @Override
        public void onGooglePay(JsIntentEntity intentEntity, JSONObject data) {
            if (null == data)
                return;
            final String transactionId = data.optString("transactionId");
            String sku = null;
            // The sku comes from the entity that matches the saved pay type. An unknown type, or
            // an entity not loaded in the current mode, leaves sku null. For example, in web-pay
            // mode with "pay_type_kd" kdBean is null, so the call returns before paying.
            switch (mModel.payType()) {
                case "pay_type_vip":
                case "pay_type_vip_gift":
                    sku = null == vipProductInfo ? null : vipProductInfo.getProductId();
                    break;
                case "pay_type_kd":
                    sku = null == kdBean ? null : kdBean.getProductId();
                    break;
                case "pay_type_gift_package":
                    sku = null == packagePayInfo ? null : packagePayInfo.getProductId();
                    break;
                case "pay_type_lesson":
                    sku = null == lessonInfo ? null : lessonInfo.getProductId();
                    break;
                case "pay_type_gold":
                    sku = null == goldCoinEntity ? null : goldCoinEntity.getProductId();
                    break;
                case "pay_type_refund":
                    sku = null == refundWebEntity ? null : refundWebEntity.getProductId();
                    break;
            }
            String obfuscatedAccountId = null;
            String obfuscatedProfileId = null;
            boolean isOfferPersonalized = false;
            // optString returns an empty string, not null, for a missing key. The null check below
            // therefore stops the call only when "googleParameter" is absent or no sku was
            // resolved.
            final JSONObject googleParameter = data.optJSONObject("googleParameter");
            if (null != googleParameter) {
                obfuscatedAccountId = googleParameter.optString("obfuscatedAccountId");
                obfuscatedProfileId = googleParameter.optString("obfuscatedProfileId");
                isOfferPersonalized = ((boolean) JsonUtils.getBoolean(googleParameter, "isOfferPersonalized"));
            }
            if (obfuscatedAccountId == null || obfuscatedProfileId == null || sku == null) {
                return;
            }

            // A fresh manager and listener are built for each call. The listener captures this
            // call's transactionId.
            mGooglePlayManager = new GPManager(new GPManager.ResultListener() {
                @Override
                public void onPayFail(int code, AbstractPayEntity payEntity) {
                    // Only the listed codes show a toast. Every failure code, listed or not, then
                    // goes to onGooglePayResult(false).
                    if (8 == code) {
                        ToastUtils.showText(R.string.google_pay_error_connection_text);
                    } else if (16 == code) {
                        ToastUtils.showText(R.string.google_pay_error_unavailable_text);
                    } else if (15 == code) {
                        ToastUtils.showText(R.string.google_pay_error_no_subs_text);
                    } else if (14 == code) {
                        ToastUtils.showText(R.string.google_pay_error);
                    } else if (105 == code) {
                        ToastUtils.showText(R.string.google_pay_store_feature_not_supported_text);
                    }
                    onGooglePayResult(false, null);
                }

                @Override
                public void onPaySuccess(int code, AbstractPayEntity payEntity) {
                    // The entity's data is used only for the success report in product mode.
                    onGooglePayResult(true, payEntity.getData());
                }

                @Override
                public void onPayCallback(String orderId, AbstractPayEntity payEntity, GPManager.IPayCallbackResultListener listener) {
                    // The purchase is confirmed with the server through PayData and the outcome is
                    // passed to the manager's listener. A null listener drops it.
                    new PayData().onGooglePayCallback((Context) mView.onProvideViewInstance(), orderId, payEntity, new PayData.IPayCallbackListener() {
                        @Override
                        public void onPayCallbackSuccess() {
                            if (null != listener) {
                                listener.onPayCallbackResult(true);
                            }
                        }

                        @Override
                        public void onPayCallbackFail() {
                            if (null != listener) {
                                listener.onPayCallbackResult(false);
                            }
                        }
                    }, null == refundWebEntity ? null : refundWebEntity.getToken());
                }

                private void onGooglePayResult(boolean isSuccess, String data) {
                    // Results that arrive after the view started finishing are dropped.
                    if (isViewFinishingOrDestroyed) {
                        return;
                    }
                    // In web-pay mode success finishes with RESULT_CODE_SUCCEED and failure
                    // finishes after a delay with RESULT_CODE_FAILED, both with the order id. In
                    // product mode success returns RESULT_OK with this call's transactionId, not
                    // payTransactionId, and failure closes after a delay with no result.
                    if (isWebPay) {
                        Intent intent = new Intent();
                        intent.putExtra("web_activity_pay_order_id", orderId);
                        if (isSuccess) {
                            mView.onReceivedFinishInstructions(RESULT_CODE_SUCCEED, intent);
                        } else {
                            mView.onReceivedDelayFinishInstructions(RESULT_CODE_FAILED, intent, delayFinishMillis);
                        }
                    } else {
                        if (isSuccess) {
                            onAnalysisReportForPaySuccess(data);
                            Intent intent = new Intent();
                            intent.putExtra("platform_pay", transactionId);
                            mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
                        } else {
                            mView.onReceivedDelayFinishInstructions(delayFinishMillis);
                        }
                    }
                }
            });
            // The view instance is cast to Activity here, so this handler requires the view to be
            // an Activity.
            mGooglePlayManager.pay(((Activity) mView.onProvideViewInstance()), transactionId, sku,
                    obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized,
                    null == refundWebEntity ? null : refundWebEntity.getToken());
        }

        @Override
        public void onHuaweiPay(JsIntentEntity intentEntity, JSONObject data) {
            if (null == data)
                return;
            final String transactionId = data.optString("transactionId");
            String sku = null;
            switch (mModel.payType()) {
                case "pay_type_vip":
                case "pay_type_vip_gift":
                    sku = null == vipProductInfo ? null : vipProductInfo.getProductId();
                    break;
                case "pay_type_kd":
                    sku = null == kdBean ? null : kdBean.getProductId();
                    break;
                case "pay_type_gift_package":
                    sku = null == packagePayInfo ? null : packagePayInfo.getProductId();
                    break;
                case "pay_type_lesson":
                    sku = null == lessonInfo ? null : lessonInfo.getProductId();
                    break;
                case "pay_type_gold":
                    sku = null == goldCoinEntity ? null : goldCoinEntity.getProductId();
                    break;
                case "pay_type_refund":
                    sku = null == refundWebEntity ? null : refundWebEntity.getProductId();
                    break;
            }
            String developerPayload = null;
            boolean isSubscribe = false;
            final JSONObject huaweiParameter = data.optJSONObject("huaweiParameter");
            if (null != huaweiParameter) {
                developerPayload = huaweiParameter.optString("developerPayload");
                // Only the integer 1 marks a subscription. A missing key or any other value gives
                // a one-time purchase.
                isSubscribe = huaweiParameter.optInt("isSubscribe") == 1;
            }
            // As with Google, optString never yields null, so only a missing "huaweiParameter" or
            // an unresolved sku stops the call here.
            if (developerPayload == null || sku == null) {
                return;
            }
            // The loading dialog appears before the store flow starts. Cancelling it triggers
            // onBackPressed.
            DialogHint.makeLoadingDialog(((Activity) mView.onProvideViewInstance()), dialog -> onBackPressed())
                    .priority(-1).show();
            mHuaweiPayManager = new HuaweiPayManager(new HuaweiPayManager.IPayResultCallbackListener() {
                @Override
                public void onPaySuccess(String data) {
                    onHuaweiPayResult(true, data);
                }

                @Override
                public void onPayFail(int returnCode) {
                    // Only the listed return codes show a toast. Every failure ends in
                    // onHuaweiPayResult(false).
                    if (202 == returnCode) {
                        ToastUtils.showText(R.string.huawei_pay_net_error);
                    } else if (203 == returnCode) {
                        ToastUtils.showText(R.string.huawei_pay_consume_error);
                    } else if (54 == returnCode) {
                        ToastUtils.showText(R.string.huawei_pay_owned_subs);
                    }
                    onHuaweiPayResult(false, null);
                }

                // Unlike the Google path, failures finish immediately with no delay. In web-pay
                // mode they return RESULT_CODE_FAILED, and in product mode they close without a
                // result.
                private void onHuaweiPayResult(boolean isSuccess, String data) {
                    if (isViewFinishingOrDestroyed) {
                        return;
                    }
                    if (isWebPay) {
                        Intent intent = new Intent();
                        intent.putExtra("web_activity_pay_order_id", orderId);
                        if (isSuccess) {
                            mView.onReceivedFinishInstructions(RESULT_CODE_SUCCEED, intent);
                        } else {
                            mView.onReceivedFinishInstructions(RESULT_CODE_FAILED, intent);
                        }
                    } else {
                        if (isSuccess) {
                            onAnalysisReportForPaySuccess(data);
                            Intent intent = new Intent();
                            intent.putExtra("platform_pay", transactionId);
                            mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
                        } else {
                            mView.onReceivedFinishInstructions();
                        }
                    }
                }
            });
            // The store result comes back through handleActivityResult, which passes it to this
            // manager with transit.
            mHuaweiPayManager.pay(((Activity) mView.onProvideViewInstance()), transactionId, sku, developerPayload, isSubscribe,
                    null == refundWebEntity ? null : refundWebEntity.getToken());
        }

        @Override
        public void payType(JsIntentEntity intentEntity, String type) {
            // Stores the mapped pay type that the sku switches in both pay handlers read.
            mModel.savePayType(PayMethod.getType(type));
        }

        @Override
        public void wxInstalled(JsIntentEntity intentEntity) {
            //判断是否安装了微信客户端
            final boolean install = V2ShareWeChat.isInstall((Context) mView.onProvideViewInstance());
            // The page receives the string "1" or "0", not a boolean.
            intentEntity.setSucceedResult(install ? "1" : "0");
            mModel.buildJsCallback(intentEntity);
        }

        @Override
        public void setCookie(JsIntentEntity intentEntity, String key, String val) {
            // No JS callback is built, so the page gets no answer for this call.
            HelperUtils.getWebHelperInstance().setValueWithResult(key, val);
        }

        @Override
        public void getCookie(JsIntentEntity intentEntity, String key) {
            // A missing key is returned to the page as an empty string.
            intentEntity.setSucceedResult(HelperUtils.getWebHelperInstance().getSValue(key, ""));
            mModel.buildJsCallback(intentEntity);
        }

        @Override
        public void onGetPaymentVendors(JsIntentEntity intentEntity) {
            // Reads the value buildUrl stored. An empty or null value is reported to the page as a
            // failure.
            final String payVendorsBase64 = mPayVendorsBase64;
            if (TextUtils.isEmpty(payVendorsBase64)) {
                intentEntity.setFailedResult(JsCallbackEnum.Failed.getErrNo(), "there has no params.");
            } else {
                intentEntity.setSucceedResult(payVendorsBase64);
            }
            mModel.buildJsCallback(intentEntity);
        }

    }

    private void onAnalysisReportForPaySuccess(String data) {
        if (!AppConfig.isAbroadChannel()) {
            AppConfig.isAbroadHuaweiChannel();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {//接收activity的回调
        if (requestCode == 4002) {// 华为支付结果
            // A loading dialog that cannot be dismissed stays up while the manager processes the
            // result. It is shown even when no manager exists.
            DialogHint.makeLoadingDialog(mView.onProvideViewInstance()).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false).show();
            if (null != mHuaweiPayManager) {
                mHuaweiPayManager.transit(resultCode, data, null == refundWebEntity ? null : refundWebEntity.getToken());
            }
            // Returning here keeps the base class from also handling this request code.
            return;
        }
        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void buildUrl(Intent intent) {
        // The base class builds the URL first. The mode fields are filled after that.
        super.buildUrl(intent);
        isWebPay = intent.getBooleanExtra("web_activity_pay", false);
        if (isWebPay) {
            orderId = intent.getStringExtra("web_activity_pay_order_id");
            refundWebEntity = mModel.provideRefundWebEntity();
            Intent intent1 = new Intent();
            intent1.putExtra("web_activity_pay_order_id", orderId);
            // A failed result is preset with the order id, so leaving the page without a completed
            // payment reports RESULT_CODE_FAILED. A later success overwrites it.
            mView.onReceivedConfigureResultInstructions(RESULT_CODE_FAILED, intent1);
        } else {
            kdBean = mModel.provideShopKDInfo();
            goldCoinEntity = mModel.provideGoldCoinEntity();
            lessonInfo = mModel.provideLessonInfo();
            packagePayInfo = mModel.providePackagePayInfo();
            vipProductInfo = mModel.provideVipPayInfo();
        }
        // The vendor data is encoded only when the extra is present. Otherwise the field keeps its
        // earlier value.
        final String payVendors = intent.getStringExtra("currency_pay_vendors_original_data");
        if (payVendors != null) {
            mPayVendorsBase64 = Base64Utils.encode(payVendors);
        }
        mView.onReceivedWebTitle(mView.onProvideViewInstance().getString(R.string.string_pay_title));
    }

    @Override
    public void onBuildWebUrlFailed(int errorCode, String preCheckUrl) {
        // The error code is ignored. The toast shows the preCheckUrl text.
        mView.onReceivedToastNotify(preCheckUrl);
    }

    @Override
    protected JsIntentSubscriber buildJsIntentSubscriber() {
        // The base class calls this factory to get the subscriber that handles the page's JS
        // calls.
        return new WebPayJsIntentSubscriber();
    }
}
