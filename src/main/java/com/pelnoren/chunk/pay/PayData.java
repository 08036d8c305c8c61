/*
 * Drives in-app payment orders for WeChat, Alipay, Google and Huawei, plus refund orders.
 * makePayOrder first checks that the chosen payment method can run (app installed, or Huawei
 * environment ready). onMakePayOrder then shows a non-cancelable loading dialog and builds the
 * order params. makePayOrderImp posts them to /api/trades and sends the returned order data to
 * WeChat or to the registered Google or Huawei listener. The instance holds state that these calls
 * share: the WeChat API handle, the last transaction id and the listeners set through the setters.
 * Separate methods post purchase results back to the server.
 */
package com.pelnoren.chunk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.pelnoren.chunk.pay.google5.AbstractPayEntity;
import com.pelnoren.chunk.wxapi.HCBaseWXPayEntryActivity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class PayData {
    /**
     * Created in makePayOrder for WXPay and used later by payWXOrder, so a WeChat order must go
     * through makePayOrder on the same instance.
     */
    private IWXAPI mWX;


    /**
     * Tells the server whether Google Play services are available, as "1" or "0".
     */
    public static HashMap<String, String> getOrderExtraParam(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("isSupportGoogle", CommonUtils.isGooglePlayAvailable(context) ? "1" : "0");
        return params;
    }


    /**
     * Reads the Google order fields from data and forwards them to the Google listener. Nothing
     * happens when data or the listener is null.
     */
    private void payGoogleOrder(String payTransactionId, JSONObject data) {
        if (data != null) {
            String productId = data.optString("productId");
            String obfuscatedAccountId = data.optString("obfuscatedAccountId");
            String obfuscatedProfileId = data.optString("obfuscatedProfileId");
            boolean isOfferPersonalized = JsonUtils.getBoolean(data, "isOfferPersonalized");
            if (mIGooglePayExtListener != null) {
                mIGooglePayExtListener.onGooglePayOrder(payTransactionId, productId, obfuscatedAccountId,
                        obfuscatedProfileId, isOfferPersonalized);
            }
        }

    }

    /**
     * Posts a Google purchase's data and signature to the acknowledge endpoint. The result is
     * reported only through listener, which is called without a null check, so it must not be
     * null. Of the token varargs, only the first element is used, and only if it is non-empty.
     */
    public void onGooglePayCallback(Context context, String type, AbstractPayEntity payEntity, final IPayCallbackListener listener, String... token) {
        OwnRequest.OwnRequestBuilder request = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                listener.onPayCallbackSuccess();
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                listener.onPayCallbackFail();
            }

            @Override
            protected JSONObject onParseData(JSONObject result) {
                // Passes the response through unchanged; a null response stays null.
                if (result == null) return null;
                return result;
            }
        }).interfaceName("/api/payment/callback/google/acknowledged")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .setIgnoreBlockingQueue(true);
        request.param("purchaseData", payEntity.getData()).param("signature", payEntity.getDataToken());
        // The type param is sent only when it is non-empty.
        if (!TextUtils.isEmpty(type)) {
            request.param("type", type);
        }
        if (token != null && token.length > 0) {
            String tk = token[0];
            if (!TextUtils.isEmpty(tk)) {
                request.setToken(tk);
            }
        }
        request.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Receives payFailed when an order response lacks the data its method needs. It is also handed
     * to the WeChat entry activity before a WeChat payment.
     */
    private IPayListener mIPayListener;
    private IGooglePayExtListener mIGooglePayExtListener;


    public void setGooglePayExtListener(IGooglePayExtListener listener) {
        mIGooglePayExtListener = listener;
    }

    /**
     * When set, a Huawei order waits for this listener's hasEnv callback before it is placed.
     */
    private IHuaweiPayExtListener mIHuaweiPayExtListener;
    public void setHuaweiPayExtListener(IHuaweiPayExtListener mIHuaweiPayExtListener) {
        this.mIHuaweiPayExtListener = mIHuaweiPayExtListener;
    }

    /**
     * 下单
     *
     * @param payMethod 支付方式
     * @param trades    交易类型
     * @param amount    交易数量
     * @param roomId    充值的直播间id
     * @param roomType  充值来源类型
     */
    public void makePayOrder(final Activity at, final PayMethod payMethod, final String productId, String trades, String amount, final String roomId, final String roomType) {
        // Passes null for vipSource and receiveUserId, so the source and receiveUserId params are
        // left out.
        makePayOrder(at, payMethod, productId, trades, amount, roomId, roomType, null, null);
    }

    /**
     * 下单
     *
     * @param payMethod 支付方式
     * @param trades    交易类型
     * @param amount    交易数量
     * @param roomId    充值的直播间id
     * @param roomType  充值来源类型
     * @param vipSource VIP开通或者续费入口标识
     * @param receiveUserId http参数：receiveUserId
     */
    public void makePayOrder(final Activity at, final PayMethod payMethod, final String productId, String trades, final String amount, final String roomId, final String roomType, String vipSource,String receiveUserId) {
        // With no activity or no payment method, nothing happens and no dialog is shown.
        if (at == null || payMethod == null) return;
        if (payMethod == PayMethod.WXPay) {
            // A new WeChat API handle is created on each WeChat order. It replaces the one
            // payWXOrder will use.
            mWX = WXAPIFactory.createWXAPI(at, "YOUR_WECHAT_APP_ID");
            if (!mWX.isWXAppInstalled()) {
                DialogHint.hideBelowPriority(-2);
                ToastUtils.showText(R.string.wechat_none_install);
                return;
            }
        } else if (payMethod == PayMethod.AliPay) {
            // A missing Alipay app stops the order only on the Google channel; on other channels
            // the order still goes ahead.
            if (!CommonUtils.hasInstallAliPayApp(at)) {
                if (AppConfig.isGoogleChannel()) {
                    ToastUtils.showText(R.string.alipay_none_install);
                    return;
                }
            }
        } else if (payMethod == PayMethod.Huawei) {
            // 需要等待华为环境
            if (mIHuaweiPayExtListener != null) {
                // The order is placed asynchronously, once hasEnv reports success. On failure only
                // a toast is shown. Without a Huawei listener, control falls through and the order
                // is placed immediately.
                mIHuaweiPayExtListener.hasEnv(new IHuaweiEnvCallbackListener() {
                    @Override
                    public void onEnvReadySuccess() {
                        onMakePayOrder(at, payMethod, productId, trades, amount, roomId, roomType, vipSource, receiveUserId);
                    }

                    @Override
                    public void onEnvReadyFail() {
                        ToastUtils.showText(R.string.alipay_none_install);
                    }
                });
                return;
            }
        }
        onMakePayOrder(at, payMethod, productId, trades, amount, roomId, roomType, vipSource, receiveUserId);
    }

    private void onMakePayOrder(Activity at, PayMethod payMethod, String productId, String trades, String amount,  String roomId,  String roomType,  String vipSource,  String receiveUserId) {
        // The loading dialog cannot be dismissed by the back key or by an outside touch, so it
        // stays until a hideBelowPriority call removes it.
        DialogHint hint = DialogHint
                .makeLoadingDialog(at, R.string.recharging)
                .redefineCancelable(false)
                .redefineCancelableOutsideTouch(false);
        if (payMethod == PayMethod.Huawei) {
            // Huawei dialogs get priority -1, and the Huawei paths in makePayOrderImp close
            // dialogs with hideBelowPriority(-1) rather than -2.
            hint.priority(-1);
        }
        hint.show();
        HashMap<String, String> params = new HashMap<>();
        // trades, vendor and amount are always sent. vendor is the method's wire value, such as
        // "weixin" for WXPay.
        params.put("trades", trades);
        params.put("vendor", payMethod.value);
        params.put("amount", amount);
        if (!TextUtils.isEmpty(roomId)) {
            params.put("roomId", roomId);
        }
        if (!TextUtils.isEmpty(roomType)) {
            params.put("roomType", roomType);
        }
        // The VIP entry flag is sent under the key "source".
        if (!TextUtils.isEmpty(vipSource)) {
            params.put("source", vipSource);
        }
        if (AppConfig.isGoogleChannel()) {
            // The system language code is added only on the Google channel.
            params.put("systemLang", LangManager.instance().getSysLangType().getCode());
        }
        if (!TextUtils.isEmpty(receiveUserId)) {
            params.put("receiveUserId", receiveUserId);
        }

        makePayOrderImp(at, payMethod, productId, params);
    }

    /**
     * 下单_退款
     */
    public void onMakePayOrderRefund(Activity at, PayMethod payMethod, RefundWebEntity entity) {
        DialogHint hint = DialogHint
                .makeLoadingDialog(at, R.string.recharging)
                .redefineCancelable(false)
                .redefineCancelableOutsideTouch(false);
        if (payMethod == PayMethod.Huawei) {
            hint.priority(-1);
        }
        hint.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("trades", entity.getTrades());
        params.put("vendor", payMethod.value);
        // The price is sent as its decimal string, so a price of 6 becomes "6".
        params.put("amount", String.valueOf(entity.getPrice()));
        params.put("originalTradeId", entity.getOrderId());

        if (AppConfig.isGoogleChannel()) {
            params.put("systemLang", LangManager.instance().getSysLangType().getCode());
        }
        makePayOrderImp(at, payMethod, entity.getProductId(), params, entity.getToken());
    }

    /**
     * Overwritten by each successful order response, so with overlapping orders it holds the id of
     * whichever response arrived last.
     */
    private String payTransactionId;

    /**
     * Posts the order params to /api/trades. Only the first token, if any, is set on the request.
     * On success, the response is dispatched to the payment channel that matches payMethod.
     */
    private void makePayOrderImp(final Activity at, final PayMethod payMethod, final String productId,
                                 HashMap<String, String> params, String...token) {
        OwnRequest.OwnRequestBuilder request = new OwnRequest.OwnRequestBuilder(at, new OwnRequest.OwnRequestCallback<JSONObject>() {
            @Override
            protected void onRequestSuccess(JSONObject data) {
                data.optString("alipayParameter");
                // Stored in the field so the same id goes to the channel handler and to any
                // payFailed call.
                payTransactionId = data.optString("transactionId");
                JSONObject weixinParameter = data.optJSONObject("weixinParameter");

                // An Alipay response causes no action here.
                if (payMethod == PayMethod.AliPay) {
                    // 支付宝此处不做处理
                } else if (payMethod == PayMethod.WXPay) {
                    payWXOrder(payTransactionId, weixinParameter);
                } else if (payMethod == PayMethod.GOOGLE) {
                    // Google orders need googleParameter. Without it, dialogs below priority -2
                    // are hidden and payFailed is sent with null payData.
                    JSONObject googleInfo = data.optJSONObject("googleParameter");
                    if (googleInfo != null) {
                        String obfuscatedAccountId = googleInfo.optString("obfuscatedAccountId");
                        String obfuscatedProfileId = googleInfo.optString("obfuscatedProfileId");
                        boolean isOfferPersonalized = JsonUtils.getBoolean(googleInfo, "isOfferPersonalized");
                        if (mIGooglePayExtListener != null) {
                            mIGooglePayExtListener.onGooglePayOrder(payTransactionId, productId, obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized);
                        }
                    } else {
                        DialogHint.hideBelowPriority(-2);
                        if (mIPayListener != null) {
                            mIPayListener.payFailed(payMethod, payTransactionId, null);
                        }
                    }
                } else if (payMethod == PayMethod.Huawei) {
                    JSONObject huaweiInfo = data.optJSONObject("huaweiParameter");
                    if (huaweiInfo != null) {
                        String developerPayload = huaweiInfo.optString("developerPayload");
                        int isSubscribeStatus = huaweiInfo.optInt("isSubscribe");
                        // Only an isSubscribe value of 1 counts as a subscription; a missing or
                        // any other value gives false.
                        boolean isSubscribe = isSubscribeStatus == 1 ? true : false;

                        if (mIHuaweiPayExtListener != null) {
                            mIHuaweiPayExtListener.onHuaweiPayOrder(payTransactionId, productId, developerPayload, isSubscribe);
                        }
                    } else {
                        DialogHint.hideBelowPriority(-1);
                        if (mIPayListener != null) {
                            mIPayListener.payFailed(payMethod, payTransactionId, null);
                        }
                    }
                } else {
                    // Any other method, such as MY_CARD or CreditCard, is reported as a failed
                    // payment.
                    DialogHint.hideBelowPriority(-1);
                    if (mIPayListener != null) {
                        mIPayListener.payFailed(payMethod, payTransactionId, null);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                // A failed request only closes the loading dialogs, using the priority that
                // matches how the dialog was shown. The pay listener is not called.
                if (payMethod == PayMethod.Huawei) {
                    DialogHint.hideBelowPriority(-1);
                } else {
                    DialogHint.hideBelowPriority(-2);
                }
            }

            @Override
            protected JSONObject onParseData(JSONObject result) {
                // A response without transactionId is returned as null instead of being passed to
                // onRequestSuccess as data.
                if (result == null || !result.has("transactionId")) return null;
                return result;
            }
        }).interfaceName("/api/trades").httpMethodEnum(HttpMethodEnum.POST)
                .param(params).isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        if (token != null && token.length > 0) {
            request.setToken(token[0]);
        }
        request.buildOwn().enqueue();
    }


    /**
     * 支付回调
     */
    public void payCallBack(Activity at, PayMethod payMethod, String outer_trade_no, String payData, String...token) {
        if (at == null) return;
        if (payMethod == PayMethod.AliPay || payMethod == PayMethod.WXPay) {
            String callback = payMethod == PayMethod.AliPay ?
                    "/api/payment/callback/alipay" : "/api/payment/callback/weixin";
            // IgnoreCallback takes the server reply, so the caller gets no success or failure
            // signal.
            OwnRequest.OwnRequestBuilder request = new OwnRequest.OwnRequestBuilder(at, new OwnRequest.IgnoreCallback()).interfaceName(callback).httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("transactionId", outer_trade_no)
                    .param("data", payData);
            if (token != null && token.length > 0) {
                String tk = token[0];
                if (!TextUtils.isEmpty(tk)) {
                    request.setToken(tk);
                }
            }
            request.isShowToast(false).buildOwn().enqueue();
        }
    }

    /**
     * 微信支付
     */
    private void payWXOrder(String outer_trade_no, JSONObject orderInfo) {
        HCBaseWXPayEntryActivity.setPayListener(outer_trade_no, "1000005", mIPayListener);
        PayReq request = new PayReq();
        // Each PayReq field is filled from the matching lowercase key of the server's
        // weixinParameter object; a missing key gives an empty string.
        request.appId = orderInfo.optString("appid");
        request.partnerId = orderInfo.optString("partnerid");
        request.prepayId = orderInfo.optString("prepayid");
        request.nonceStr = orderInfo.optString("noncestr");
        request.timeStamp = orderInfo.optString("timestamp");
        request.packageValue = orderInfo.optString("package");
        request.sign = orderInfo.optString("sign");
        request.extData = "app data";
        // Uses the handle created by the latest WeChat makePayOrder call.
        mWX.sendReq(request);
    }



    /**
     * The listener set here is the one captured when a WeChat payment is started; setting a new
     * one later does not change a payment already in progress.
     */
    public void setPayListener(IPayListener payListener) {
        this.mIPayListener = payListener;
    }

    public static boolean isHuaweiPlayAvailable(Context context) {
        // Always returns false.
        return false;
    }

    /**
     * Gets the server-issued Google order data, to be used in the Google purchase.
     */
    public interface IGooglePayExtListener {
        /**
         * 支付回调
         */
        void onGooglePayOrder(String orderId, String productId, String obfuscatedAccountId, String obfuscatedProfileId,
                              boolean isOfferPersonalized);
    }

    /**
     * Checks whether a Huawei environment is ready, and gets the server-issued Huawei order data.
     */
    public interface IHuaweiPayExtListener {
        /**
         * 是否有华为环境回调
         */
        void hasEnv(IHuaweiEnvCallbackListener listener);

        /**
         * 支付回调
         */
        void onHuaweiPayOrder(String orderId, String productId, String developerPayload, boolean isSubscribe);
    }

    /**
     * Tells makePayOrder whether to place a Huawei order or show a toast.
     */
    public interface IHuaweiEnvCallbackListener {
        /**
         * 华为环境已准备好
         */
        void onEnvReadySuccess();

        /**
         * 华为环境异常
         */
        void onEnvReadyFail();
    }

    /**
     * 支付结果回调监听器
     */
    public interface IPayListener {
        void paySuccess(PayMethod payMethod, String outer_trade_no, String payData);
        /**
         * In this class, payFailed is always called with null payData.
         */
        void payFailed(PayMethod payMethod, String outer_trade_no, String payData);
    }

    /**
     * Result of posting a Google purchase acknowledgement.
     */
    public interface IPayCallbackListener {
        void onPayCallbackSuccess();
        void onPayCallbackFail();
    }
}
