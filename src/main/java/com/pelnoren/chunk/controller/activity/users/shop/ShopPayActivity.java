/*
 * Shows a checkout screen for one item and runs the payment either through an in-app vendor or by
 * handing the whole request to WebPayWebActivity. receiveParam reads the vendor list and item
 * extras and picks the mode: unless the only vendor is GOOGLE, the intent is forwarded to the web
 * page, and onActivityResult passes that page's result back. Otherwise initViews shows one vendor
 * row and connects GPManager or HuaweiPayManager to PayData. PayData's listeners carry an order
 * from toPay through the vendor manager and back to paySuccess or payFailed. The isWebPay flag,
 * read from the intent, chooses between the RESULT_CODE_* results keyed by order id and the plain
 * RESULT_OK path.
 */
package com.pelnoren.chunk.controller.activity.users.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.PriceUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebPayWebActivity;
import com.pelnoren.chunk.model.gift.PackagePayInfo;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.chunk.model.user.shop.KDShopEntity;
import com.pelnoren.chunk.model.user.shop.LessonPayEntity;
import com.pelnoren.chunk.model.user.shop.PaymentVendorEntity;
import com.pelnoren.chunk.model.user.shop.PaymentVendorsEntity;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.pelnoren.chunk.model.user.shop.VipProductEntity;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.chunk.pay.PayMethod;
import com.pelnoren.chunk.pay.google5.AbstractPayEntity;
import com.pelnoren.chunk.pay.google5.GPManager;
import com.pelnoren.chunk.pay.huawei.HuaweiPayManager;
import com.pelnoren.party.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店支付页面
 *
 */
public class ShopPayActivity extends BaseActivity implements PayData.IPayListener {
    /**
     * 购买数量
     */
    private static final int QUANTITY_NUMBER = 1;
    /**
     * 支付结果：成功
     */
    public static final int RESULT_CODE_SUCCEED = 1;
    /**
     * 支付结果：失败
     */
    public static final int RESULT_CODE_FAILED = 2;
    /**
     * 支付结果：取消
     */
    public static final int RESULT_CODE_CANCEL = 3;
    private final int MSG_PAY_KD = 1;
    /**
     * 保留两位小数
     */
    private final DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Stays true unless receiveParam finds exactly one vendor and that vendor's code is GOOGLE.
     * While it is true, this activity only forwards to the web pay page and passes its result back
     * in onActivityResult.
     */
    private boolean isNeedWebPay = true;
    /**
     * Vendor codes, sub-vendor codes included, collected in receiveParam. initViews checks this
     * list for GOOGLE and Huawei to pick the row to show. It stays null when the request is
     * forwarded to the web page.
     */
    private List<String> mPayMethods;
    private HuaweiPayManager mHuaweiPayManager;
    private GPManager mGooglePlayManager;

    /**
     * Created in initViews and registered with this activity as its IPayListener. toPay does
     * nothing while it is null.
     */
    private PayData payData;

    private BaseTextView tvInfo;
    private BaseTextView tvAmount;
    /**
     * Set only in onGooglePayOrder. The native success handlers return it to the caller under the
     * platform_pay extra.
     */
    private String payTransactionId;
    /**
     * 订单编号
     */
    private String orderId;
    /**
     * 金额
     */
    private int payAmount;
    /**
     * 货币标识
     */
    private String currency;
    /**
     * from web
     */
    private boolean isWebPay;
    /**
     * KD购买项目信息
     */
    private KDShopEntity kdBean;
    /**
     * 金币购买项目信息
     */
    private GoldCoinEntity goldCoinEntity;
    /**
     * 课程购买项目信息
     */
    private LessonPayEntity lessonPayInfo;
    /**
     * VIP信息
     */
    private VipProductEntity.VipProductDetailExtEntity vipProductEntity;
    /**
     * 商品礼包购买信息
     */
    private PackagePayInfo packageInfo;
    /**
     * 支付类型
     */
    private String payType;
    /**
     * 直播间号码
     */
    private String roomId;
    /**
     * 直播间，房间类型
     */
    private String roomType;
    /**
     * 退款信息
     */
    private RefundWebEntity refundWebEntity;

    /**
     * Must run before initViews and initData, because both read the fields it fills: mPayMethods,
     * payType and the item entities.
     */
    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        // The vendor array is required. Without it, the else branch at the bottom sets a cancel
        // result and closes the activity at once.
        Parcelable[] mPayVendors = intent.getParcelableArrayExtra("currency_pay_vendors");
        if (mPayVendors != null) {
            // 只有谷歌支付时不跳转网页支付
            if (mPayVendors.length == 1) {
                PaymentVendorsEntity paymentVendorsEntity = (PaymentVendorsEntity) mPayVendors[0];
                if (PayMethod.GOOGLE.value.equals(paymentVendorsEntity.getPaymentVendorEntity().getCode())) {
                    isNeedWebPay = false;
                }
            }
            if (isNeedWebPay) {
                // The incoming intent, with all its item extras, is re-targeted to
                // WebPayWebActivity, so that page receives everything this one would have read.
                // The result for request code 1 comes back through onActivityResult.
                intent.putExtra("platform_pay", mPayVendors);
                intent.setClass(this, WebPayWebActivity.class);
                startActivityForResult(intent, 1);
            } else {
                isWebPay = intent.hasExtra("web_activity_pay");
                if (CollectionUtils.isEmpty(mPayMethods)) {
                    mPayMethods = new ArrayList<>();
                }
                // Adds each vendor's own code and then each non-null sub-vendor code. Vendors with
                // a null entity add only their sub-vendors. The list is used only for contains
                // checks, so order does not matter.
                for (int i = 0; i < mPayVendors.length; i++) {
                    PaymentVendorEntity paymentVendorEntity = ((PaymentVendorsEntity) mPayVendors[i]).getPaymentVendorEntity();
                    if (paymentVendorEntity != null) {
                        String payMent = paymentVendorEntity.getCode();
                        mPayMethods.add(payMent);
                    }
                    List<PaymentVendorEntity> subPayVendors = ((PaymentVendorsEntity) mPayVendors[i]).getSubVendorsEntity();
                    if (!CollectionUtils.isEmpty(subPayVendors)) {
                        for (int j = 0; j < subPayVendors.size(); j++) {
                            PaymentVendorEntity subPayVendor = subPayVendors.get(j);
                            if (subPayVendor != null) {
                                mPayMethods.add(subPayVendor.getCode());
                            }
                        }
                    }
                }
                // Web mode, chosen by the presence of the web_activity_pay extra. The amount
                // arrives as an int that initData divides by 100, and the order id is echoed back
                // in every result.
                if (isWebPay) {
                    orderId = intent.getStringExtra("web_activity_pay_order_id");
                    payAmount = intent.getIntExtra("web_activity_pay_amount", 0);
                    refundWebEntity = intent.getParcelableExtra("refund_info");
                    currency = intent.getStringExtra("currency_symbol");
                    payType = intent.getStringExtra("pay_type");
                    // Presets a cancel result carrying the order id, so any exit that does not
                    // overwrite the result reports cancel to the web page.
                    setResult(RESULT_CODE_CANCEL, new Intent().putExtra("web_activity_pay_order_id", orderId));
                    // In web mode toPay can place only refund orders, so without refund info the
                    // screen closes at once with the preset cancel result.
                    if (refundWebEntity == null) {
                        finish();
                    }
                } else {
                    roomId = intent.getStringExtra("roomId");
                    roomType = intent.getStringExtra("roomType");
                    // Native mode: only the parcelable that matches payType is expected. The
                    // others stay null, and initData and toPay choose which one to read by
                    // payType.
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        kdBean = (KDShopEntity) bundle.getParcelable("KD_BEAN");
                        goldCoinEntity = (GoldCoinEntity) bundle.getParcelable("GOLD_COIN");
                        lessonPayInfo = bundle.getParcelable("LESSON_INFO");
                        packageInfo = bundle.getParcelable("gift_package_info");
                        vipProductEntity = bundle.getParcelable("vip_product");
                        currency = bundle.getString("currency_symbol");
                        payType = bundle.getString("pay_type");
                    }
                }
            }
        } else {
            // orderId has not been assigned on this path, so the cancel result carries a null
            // order id.
            setResult(RESULT_CODE_CANCEL, new Intent().putExtra("web_activity_pay_order_id", orderId));
            finish();
        }
    }

    /**
     * Fills the title and price rows from the item that matches payType. A null payType, or a
     * missing item for a known type, leaves both views as the layout defines them. It relies on
     * initViews having bound tvInfo and tvAmount.
     */
    @Override
    public void initData() {
        if (payType == null) {
            return;
        }
        switch (payType) {
            case "pay_type_lesson":
                if (lessonPayInfo == null) {
                    return;
                }
                // The item name is inserted into the string_pay_select template with a fixed
                // locale, so the formatting does not depend on the device language.
                tvInfo.setText(String.format(Locale.CHINA, getString(R.string.string_pay_select), lessonPayInfo.getName()));
                tvAmount.setText(PriceUtil.getPriceAbbreviated(this, currency, lessonPayInfo.getPrice()));
                break;
            case "pay_type_gift_package":
                if (packageInfo == null) {
                    return;
                }
                tvInfo.setText(String.format(Locale.CHINA, getString(R.string.string_pay_select), packageInfo.getName()));
                tvAmount.setText(PriceUtil.getPriceAbbreviated(this, currency, packageInfo.getPrice()));
                break;
            case "pay_type_vip":
            case "pay_type_vip_gift":
                if (vipProductEntity == null) {
                    return;
                }
                tvInfo.setText(String.format(Locale.CHINA, getString(R.string.string_pay_select), vipProductEntity.getName()));
                tvAmount.setText(PriceUtil.getPriceAbbreviated(this, currency, vipProductEntity.getPrice()));
                break;
            case "pay_type_gold":
                if (goldCoinEntity == null) {
                    return;
                }
                tvInfo.setText(String.format(Locale.CHINA, getString(R.string.string_pay_select), goldCoinEntity.getName()));
                tvAmount.setText(PriceUtil.getPriceAbbreviated(this, currency, goldCoinEntity.getPrice()));
                break;
            case "pay_type_kd":
                if (kdBean == null) {
                    return;
                }
                tvInfo.setText(String.format(Locale.CHINA, getString(R.string.string_pay_select), kdBean.getName()));
                // KD prices go through PriceUtil.getPrice, while every other item type uses
                // getPriceAbbreviated.
                tvAmount.setText(PriceUtil.getPrice(this, currency, kdBean.getPrice()));
                break;
            case "pay_type_refund":
                if (refundWebEntity == null) {
                    return;
                }
                tvInfo.setText(String.format(Locale.CHINA, getString(R.string.string_pay_select), refundWebEntity.getName()));
                tvAmount.setText(PriceUtil.getPriceAbbreviated(this, currency, refundWebEntity.getPrice()));
                break;
            // Reached for web orders and for any unrecognised payType. The subtitle replaces the
            // item name, and the amount comes from payAmount rather than from an entity.
            default:
                tvInfo.setText(R.string.string_pay_sub_title);
                String money = "";
                try {
                    // payAmount is read as hundredths and formatted with #0.00, so 1999 gives
                    // 19.99 and 5 gives 0.05. The result goes into the USD string on the Google
                    // channel and the RMB string elsewhere.
                    money = getString(AppConfig.isGoogleChannel() ? R.string.shop_pay_money_usd : R.string.shop_pay_money_rmb, df.format(payAmount / 100.00));
                } catch (Exception e) {
                }
                // If formatting threw, money is still the empty string, so the amount row is
                // cleared instead of showing a value.
                tvAmount.setText(money);
        }
    }

    /**
     * Hides all four vendor rows, then shows and wires at most one of them. The alipay and wechat
     * rows are never made visible here, although clickListener handles their ids.
     */
    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.shop_pay_activity);

        TopView topView = (TopView) findViewById(R.id.topview);
        topView.initCommonTop(getResources().getString(R.string.string_pay_title));

        tvInfo = (BaseTextView) findViewById(R.id.tvInfo);
        tvAmount = (BaseTextView) findViewById(R.id.tvAmount);

        // Created before any vendor listener is attached, because those listeners call back into
        // it.
        payData = new PayData();
        payData.setPayListener(this);

        View GPLayout = findViewById(R.id.google_pay_layout);
        View AliPayLayout = findViewById(R.id.alipay_layout);
        View wechatPayLayout = findViewById(R.id.wechat_pay_layout);
        View huaweiPayLayout = findViewById(R.id.huawei_pay_layout);
        GPLayout.setVisibility(View.GONE);
        AliPayLayout.setVisibility(View.GONE);
        wechatPayLayout.setVisibility(View.GONE);
        huaweiPayLayout.setVisibility(View.GONE);
        // On the Google and OPPO preload channels only GOOGLE is considered; a Huawei code in
        // mPayMethods is ignored here.
        if (AppConfig.isGoogleChannel() || AppConfig.isOppoPreloadChannel()) {
            if (mPayMethods != null && mPayMethods.contains(PayMethod.GOOGLE.value)) {
                mGooglePlayManager = new GPManager(new GPManager.ResultListener() {
                    @Override
                    public void onPayFail(int errorCode, AbstractPayEntity orderEntity) {
                        // Only the listed error codes get a specific toast. Any other code shows
                        // nothing, but every failure still ends in onGooglePayResult(false, null).
                        if (8 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_error_connection_text);
                        } else if (16 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_error_unavailable_text);
                        } else if (15 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_error_no_subs_text);
                        } else if (14 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_error);
                        } else if (105 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_store_feature_not_supported_text);
                        }
                        onGooglePayResult(false, null);
                    }

                    @Override
                    public void onPaySuccess(int errorCode, AbstractPayEntity orderEntity) {
                        // The success data from the order entity is passed on to the report hook.
                        // It is used only in native mode.
                        onGooglePayResult(true, orderEntity.getData());
                    }

                    @Override
                    public void onPayCallback(String callbackUrl, AbstractPayEntity orderEntity, GPManager.IPayCallbackResultListener listener) {
                        // Passes the server-side callback outcome back to GPManager: PayData's
                        // success or failure becomes true or false on GPManager's listener.
                        // Nothing is passed back when that listener is null.
                        payData.onGooglePayCallback(ShopPayActivity.this, callbackUrl, orderEntity, new PayData.IPayCallbackListener() {
                            @Override
                            public void onPayCallbackSuccess() {
                                if (listener != null) {
                                    listener.onPayCallbackResult(true);
                                }
                            }

                            @Override
                            public void onPayCallbackFail() {
                                if (listener != null) {
                                    listener.onPayCallbackResult(false);
                                }
                            }
                        });
                    }

                    // Web mode returns SUCCEED or FAILED with the order id. Native mode sets
                    // RESULT_OK with payTransactionId under platform_pay only on success; a native
                    // failure sets no result. In both modes the activity closes 300 ms later.
                    private void onGooglePayResult(boolean initResult, String reportData) {
                        if (isWebPay) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("web_activity_pay_order_id", orderId);
                            if (initResult) {
                                setResult(RESULT_CODE_SUCCEED, resultIntent);
                            } else {
                                setResult(RESULT_CODE_FAILED, resultIntent);
                            }
                        } else {
                            if (initResult) {
                                onAnalysisReportForPaySuccess(reportData);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("platform_pay", payTransactionId);
                                setResult(RESULT_OK, resultIntent);
                            }
                        }
                        finishWithDelay();
                    }
                });
                GPLayout.setOnClickListener(clickListener);
                GPLayout.setVisibility(View.VISIBLE);
                // PayData calls this after it creates an order. The order id is kept for the
                // result intent and passed to GPManager with the refund token, which is null for
                // anything other than a refund.
                payData.setGooglePayExtListener(new PayData.IGooglePayExtListener() {
                    @Override
                    public void onGooglePayOrder(String payOrder, String productID, String productCode, String productType, boolean isRequestCancel) {
                        payTransactionId = payOrder;
                        if (mGooglePlayManager != null) {
                            mGooglePlayManager.pay(ShopPayActivity.this, payOrder, productID, productCode, productType, isRequestCancel, refundWebEntity == null ? null : refundWebEntity.getToken());
                        }
                    }
                });
                // Once the Google row is shown, the ALIGN_START rule is removed from the small
                // divider line under it.
                View smallGooglePayLine = findViewById(R.id.small_google_line);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallGooglePayLine.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_START);
                smallGooglePayLine.setLayoutParams(layoutParams);
            }
        } else {
            // Other channels: GOOGLE wins when it is offered, and Huawei is wired only when GOOGLE
            // is absent from mPayMethods.
            if (mPayMethods != null && mPayMethods.contains(PayMethod.GOOGLE.value)) {
                GPLayout.setOnClickListener(clickListener);
                GPLayout.setVisibility(View.VISIBLE);
                // This listener is identical to the one in the channel branch above, so both
                // branches report results the same way.
                mGooglePlayManager = new GPManager(new GPManager.ResultListener() {
                    @Override
                    public void onPayFail(int errorCode, AbstractPayEntity orderEntity) {
                        if (8 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_error_connection_text);
                        } else if (16 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_error_unavailable_text);
                        } else if (15 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_error_no_subs_text);
                        } else if (14 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_error);
                        } else if (105 == errorCode) {
                            ToastUtils.showText(R.string.google_pay_store_feature_not_supported_text);
                        }
                        onGooglePayResult(false, null);
                    }

                    @Override
                    public void onPaySuccess(int errorCode, AbstractPayEntity orderEntity) {
                        onGooglePayResult(true, orderEntity.getData());
                    }

                    @Override
                    public void onPayCallback(String callbackUrl, AbstractPayEntity orderEntity, GPManager.IPayCallbackResultListener listener) {
                        payData.onGooglePayCallback(ShopPayActivity.this, callbackUrl, orderEntity, new PayData.IPayCallbackListener() {
                            @Override
                            public void onPayCallbackSuccess() {
                                if (listener != null) {
                                    listener.onPayCallbackResult(true);
                                }
                            }

                            @Override
                            public void onPayCallbackFail() {
                                if (listener != null) {
                                    listener.onPayCallbackResult(false);
                                }
                            }
                        });
                    }

                    private void onGooglePayResult(boolean initResult, String reportData) {
                        if (isWebPay) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("web_activity_pay_order_id", orderId);
                            if (initResult) {
                                setResult(RESULT_CODE_SUCCEED, resultIntent);
                            } else {
                                setResult(RESULT_CODE_FAILED, resultIntent);
                            }
                        } else {
                            if (initResult) {
                                onAnalysisReportForPaySuccess(reportData);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("platform_pay", payTransactionId);
                                setResult(RESULT_OK, resultIntent);
                            }
                        }
                        finishWithDelay();
                    }
                });
                payData.setGooglePayExtListener(new PayData.IGooglePayExtListener() {
                    @Override
                    public void onGooglePayOrder(String payOrder, String productID, String productCode, String productType, boolean isRequestCancel) {
                        payTransactionId = payOrder;
                        if (mGooglePlayManager != null) {
                            // The refund token is taken when the order arrives, so a refund entity
                            // read in receiveParam applies to this purchase.
                            mGooglePlayManager.pay(ShopPayActivity.this, payOrder, productID, productCode, productType, isRequestCancel, refundWebEntity == null ? null : refundWebEntity.getToken());
                        }
                    }
                });
                View smallGooglePayLine = findViewById(R.id.small_google_line);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallGooglePayLine.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_START);
                smallGooglePayLine.setLayoutParams(layoutParams);
            } else if (mPayMethods != null && mPayMethods.contains(PayMethod.Huawei.value)) {
                huaweiPayLayout.setOnClickListener(clickListener);
                huaweiPayLayout.setVisibility(View.VISIBLE);
                mHuaweiPayManager = new HuaweiPayManager(new HuaweiPayManager.IPayResultCallbackListener() {
                    @Override
                    public void onPayFail(int errorCode) {
                        // Error codes without a match show no toast, and every failure still
                        // reaches onHuaweiPayResult(false, null).
                        if (errorCode == 202) {
                            ToastUtils.showText(R.string.huawei_pay_net_error);
                        } else if (errorCode == 203) {
                            ToastUtils.showText(R.string.huawei_pay_consume_error);
                        } else if (errorCode == 54) {
                            ToastUtils.showText(R.string.huawei_pay_owned_subs);
                        }
                        onHuaweiPayResult(false, null);
                    }

                    @Override
                    public void onPaySuccess(String reportData) {
                        onHuaweiPayResult(true, reportData);
                    }

                    // Follows the same result rules as the Google handler, except that the
                    // activity finishes immediately instead of after the 300 ms delay.
                    private void onHuaweiPayResult(boolean initResult, String reportData) {
                        if (isWebPay) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("web_activity_pay_order_id", orderId);
                            if (initResult) {
                                setResult(RESULT_CODE_SUCCEED, resultIntent);
                            } else {
                                setResult(RESULT_CODE_FAILED, resultIntent);
                            }
                        } else {
                            if (initResult) {
                                onAnalysisReportForPaySuccess(reportData);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("platform_pay", payTransactionId);
                                setResult(RESULT_OK, resultIntent);
                            }
                        }
                        finish();
                    }
                });
                payData.setHuaweiPayExtListener(new PayData.IHuaweiPayExtListener() {
                    @Override
                    public void hasEnv(final PayData.IHuaweiEnvCallbackListener listener) {
                        if (null == mHuaweiPayManager) {
                            return;
                        }
                        mHuaweiPayManager.hasEnv(ShopPayActivity.this, new HuaweiPayManager.IEnvResultCallbackListener() {
                            @Override
                            public void onEnvReadySuccess() {
                                if (listener != null) {
                                    listener.onEnvReadySuccess();
                                }
                            }

                            @Override
                            public void onEnvReadyFail() {
                                ToastUtils.showText(R.string.huawei_pay_unavailable);
                            }
                        });
                    }

                    @Override
                    public void onHuaweiPayOrder(String payOrder, String productID, String productCode, boolean isRequestCancel) {
                        // With no manager, dialogs below priority -1 are hidden instead of
                        // starting a payment.
                        if (null == mHuaweiPayManager) {
                            DialogHint.hideBelowPriority(-1);
                        } else {
                            // The refund token is passed when refund info exists and null
                            // otherwise, the same as on the Google path.
                            mHuaweiPayManager.pay(ShopPayActivity.this, payOrder, productID, productCode, isRequestCancel, refundWebEntity == null ? null : refundWebEntity.getToken());
                        }
                    }
                });
            }
        }
    }

    /**
     * In forwarding mode, every result is copied to this activity's caller, whatever the request
     * code, and the activity closes. In local mode only request code 4002 is used: it goes to
     * HuaweiPayManager.transit together with the refund token, if there is one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isNeedWebPay) {
            setResult(resultCode, data);
            finish();
        } else {
            if (requestCode == 4002) {
                if (mHuaweiPayManager != null) {
                    mHuaweiPayManager.transit(resultCode, data, refundWebEntity == null ? null : refundWebEntity.getToken());
                }
            }
        }
    }

    /**
     * 支付成功后的上报入口，目前不上报任何数据
     *
     * @param reportInfo 上报信息
     */
    private void onAnalysisReportForPaySuccess(String reportInfo) {
        if (AppConfig.isAbroadChannel()) {
        } else if (AppConfig.isAbroadHuaweiChannel()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Google manager is destroyed here only when isAbroadChannel is true.
        if (AppConfig.isAbroadChannel()) {
            if (mGooglePlayManager != null) {
                mGooglePlayManager.destroy();
            }
        }
    }

    /**
     * Shared by every vendor row; it maps the tapped row's id to a PayMethod and calls toPay.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.alipay_layout) {
                toPay(PayMethod.AliPay);
            } else if (id == R.id.wechat_pay_layout) {
                toPay(PayMethod.WXPay);
            } else if (id == R.id.google_pay_layout) {
                toPay(PayMethod.GOOGLE);
            } else if (id == R.id.huawei_pay_layout) {
                toPay(PayMethod.Huawei);
            }
        }
    };

    /**
     * In web mode only a refund creates an order. Any other web payType just closes after 300 ms
     * with the cancel result preset in receiveParam. In native mode each payType builds a
     * one-element JSON array such as [{productId, productCode, quantity: 1}] and calls
     * makePayOrder.
     */
    private void toPay(PayMethod payMethod) {
        if (payData == null || payMethod == null) {
            return;
        }
        if (isWebPay) {
            switch (payType) {
                case "pay_type_refund":
                    payData.onMakePayOrderRefund(this, payMethod, refundWebEntity);
                    break;
                default:
                    finishWithDelay();
                    break;
            }
        } else {
            if (payType == null) {
                return;
            }
            switch (payType) {
                case "pay_type_kd":
                    // A null kdBean makes the tap do nothing for KD.
                    if (kdBean != null) {
                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        // If a put throws, the error is logged and the array is sent as it stands,
                        // which may still be the empty [].
                        try {
                            jsonObject.put("productId", kdBean.getProductId());
                            jsonObject.put("productCode", kdBean.getProductCode());
                            jsonObject.put("quantity", QUANTITY_NUMBER);
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            LogUtil.e(e);
                        }
                        // The price is sent as its string form. roomId and roomType stay null when
                        // the caller passed no room.
                        payData.makePayOrder(this, payMethod, kdBean.getProductId(), jsonArray.toString(), String.valueOf(kdBean.getPrice()), roomId, roomType);
                    }
                    break;
                case "pay_type_gold":
                    JSONObject jsonObjGoldCoinEntity = new JSONObject();
                    JSONArray jsonArrayGoldCoinEntity = new JSONArray();
                    try {
                        jsonObjGoldCoinEntity.put("productId", goldCoinEntity.getProductId());
                        jsonObjGoldCoinEntity.put("productCode", goldCoinEntity.getProductCode());
                        jsonObjGoldCoinEntity.put("quantity", QUANTITY_NUMBER);
                        jsonArrayGoldCoinEntity.put(jsonObjGoldCoinEntity);
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                    payData.makePayOrder(this, payMethod, goldCoinEntity.getProductId(), jsonArrayGoldCoinEntity.toString(), String.valueOf(goldCoinEntity.getPrice()), roomId, roomType);
                    break;
                case "pay_type_lesson":
                    JSONObject jsonLesson = new JSONObject();
                    JSONArray jsonLessonArray = new JSONArray();
                    try {
                        jsonLesson.put("productId", lessonPayInfo.getProductId());
                        jsonLesson.put("productCode", lessonPayInfo.getProductCode());
                        // Lesson and lesson-set ids are sent as strings, while quantity stays a
                        // number.
                        jsonLesson.put("lessonId", String.valueOf(lessonPayInfo.getLessonId()));
                        jsonLesson.put("lessonSetId", String.valueOf(lessonPayInfo.getLessonSetId()));
                        jsonLesson.put("quantity", QUANTITY_NUMBER);
                        jsonLessonArray.put(jsonLesson);
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                    payData.makePayOrder(this, payMethod, lessonPayInfo.getProductId(), jsonLessonArray.toString(), String.valueOf(lessonPayInfo.getPrice()), roomId, roomType);
                    break;
                case "pay_type_vip":
                case "pay_type_vip_gift":
                    JSONObject jsonObjVipEntity = new JSONObject();
                    JSONArray jsonArrayVipEntity = new JSONArray();
                    try {
                        jsonObjVipEntity.put("productId", vipProductEntity.getProductId());
                        jsonObjVipEntity.put("productCode", vipProductEntity.getProductCode());
                        jsonObjVipEntity.put("quantity", QUANTITY_NUMBER);
                        jsonArrayVipEntity.put(jsonObjVipEntity);
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                    // VIP orders also pass the product's source and user id, through the longer
                    // makePayOrder overload.
                    payData.makePayOrder(this, payMethod, vipProductEntity.getProductId(), jsonArrayVipEntity.toString(), String.valueOf(vipProductEntity.getPrice()), roomId, roomType, vipProductEntity.getSource(), vipProductEntity.getUserID());
                    break;
                case "pay_type_gift_package":
                    JSONObject jsonObjPackage = new JSONObject();
                    JSONArray jsonArrayPackage = new JSONArray();
                    try {
                        jsonObjPackage.put("productId", packageInfo.getProductId());
                        jsonObjPackage.put("productCode", packageInfo.getProductCode());
                        jsonObjPackage.put("positionId", packageInfo.getPackIdIndex());
                        jsonObjPackage.put("packSource", packageInfo.getPackSource());
                        jsonObjPackage.put("packId", packageInfo.getPackId());
                        jsonObjPackage.put("quantity", QUANTITY_NUMBER);
                        jsonArrayPackage.put(jsonObjPackage);
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                    // Falls back to the package's own room id when the caller passed none. The
                    // field keeps this value, so later taps reuse it.
                    roomId = TextUtils.isEmpty(roomId) ? packageInfo.getRoomId() : roomId;
                    payData.makePayOrder(this, payMethod, packageInfo.getProductId(), jsonArrayPackage.toString(), String.valueOf(packageInfo.getPrice()), roomId, roomType);
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides dialogs below priority -2 whenever the screen stops, the same call paySuccess and
        // payFailed make first.
        DialogHint.hideBelowPriority(-2);
    }

    /**
     * Web mode returns SUCCEED with both the page's order id and the vendor order id, and closes
     * only when the user confirms the dialog. Native mode reports the order through payCallBack,
     * sets RESULT_OK with no data and closes after 300 ms.
     */
    @Override
    public void paySuccess(PayMethod payMethod, String orderID, String token) {
        DialogHint.hideBelowPriority(-2);
        if (isWebPay) {
            Intent intent = new Intent();
            intent.putExtra("web_activity_pay_order_id", orderId);
            intent.putExtra("web_activity_transaction_id", orderID);
            setResult(RESULT_CODE_SUCCEED, intent);
            DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.pay_succeed, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    finish();
                }
            }).show();
        } else {
            if (payData != null) {
                payData.payCallBack(this, payMethod, orderID, token, refundWebEntity == null ? null : refundWebEntity.getToken());
                setResult(RESULT_OK);
                finishWithDelay();
            }
        }
    }

    /**
     * Web mode sets FAILED and shows a dialog with no close action, so the screen stays open with
     * its rows still clickable. Native mode still reports to payCallBack and does not close.
     */
    @Override
    public void payFailed(PayMethod payMethod, String orderID, String token) {
        DialogHint.hideBelowPriority(-2);
        if (isWebPay) {
            Intent intent = new Intent();
            intent.putExtra("web_activity_pay_order_id", orderId);
            intent.putExtra("web_activity_transaction_id", orderID);
            setResult(RESULT_CODE_FAILED, intent);
            DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.pay_failed, R.string.confirm, null).show();
        } else {
            if (payData != null) {
                // The warning dialog is posted to the UI thread 300 ms later, after payCallBack
                // has been called.
                new Task(0, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int msgAction, Object[] extras) {
                        DialogUtil.showWarningDlg(ShopPayActivity.this, getString(R.string.string_pay_fail));
                    }
                }).postToUI(300L);
                payData.payCallBack(this, payMethod, orderID, token, refundWebEntity != null ? refundWebEntity.getToken() : null);
            }
        }
    }

    /**
     * Callers set their result first; finish then runs on the UI thread 300 ms later through Task,
     * and the last result set before that moment is the one the caller receives.
     */
    protected void finishWithDelay() {
        Task task = new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int msgAction, Object[] extras) {
                finish();
            }
        });
        task.postToUI(300L);
    }
}
