/*
 * Shows a purchase dialog that lists gift-package options in a three-column grid and opens a
 * payment screen for the option the user taps. There are two ways in. In the first, a caller
 * passes a GiveInfo to init(), packId stays at -1, and the dialog animates in and out toward
 * outX/outY. In the second, the FragmentActivity/packId constructor marks the dialog as from a
 * link, it fetches the data through HomeData.requestPackGive and the onSuccess/onFail callbacks,
 * and it closes with a plain dismiss. The loading, success and failure views are switched by three
 * helpers that share one ObjectAnimator. A RESULT_OK payment result reports the payment, marks the
 * bought option in the PackageInfo cached by BaseUserConfig, notifies the buy-state listener and
 * shows a completion dialog, while a static weak reference lets isAnyInstanceShowing() check for
 * an open instance.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.controller.adapter.gift.GiftPackageDialogAdapter;
import com.pelnoren.chunk.model.gift.GiveInfo;
import com.pelnoren.chunk.model.gift.GivePositionInfo;
import com.pelnoren.chunk.model.gift.PackageData;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.PackagePayInfo;
import com.pelnoren.chunk.model.home.HomeData;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Receives the gift-package request results for the link path through the HomeData listener
 * interface.
 */
public class GiftPackageDialogFragment extends BaseGiftDialogFragment implements HomeData.IOnRequestGiftPackageListener {

    /**
     * 支付请求码
     */
    private static final int PAY_CODE = 10001;

    /**
     * 礼包购买弹窗当前展示实例
     */
    private static WeakReference<GiftPackageDialogFragment> mShowingInstance;

    /**
     * 支付
     */
    private final OnBaseClickListener onPayListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only a view whose tag holds a GivePositionInfo can start a purchase; a click on any
            // other view is ignored.
            Object tag = v.getTag();
            if (!(tag instanceof GivePositionInfo)) {
                return;
            }
            // Stored in a field so onActivityResult can later find this option by its position id
            // in the cached package data.
            mGivePositionInfo = (GivePositionInfo) tag;
            try {
                Intent intent = new Intent(getActivity(), ShopPayActivity.class);
                intent.putExtra("currency_pay_vendors", mGivePositionInfo.paymentVendorsEntitiesArrays());
                JSONArray paymentVendorsOriginalData = mGivePositionInfo.getPaymentVendorsOriginalData();
                if (paymentVendorsOriginalData != null) {
                    intent.putExtra("currency_pay_vendors_original_data", paymentVendorsOriginalData.toString());
                }
                intent.putExtra("pay_type", "pay_type_gift_package");
                PackagePayInfo packagePayInfo = new PackagePayInfo();
                packagePayInfo.setPackSource(packSource);
                packagePayInfo.setName(mGivePositionInfo.getName());
                packagePayInfo.setRoomId(roomId);
                packagePayInfo.setUsdPrice(mGivePositionInfo.getUsdPrice());
                // The package id comes from mGiveInfo, not from the packId field, which stays -1
                // on the init() path.
                packagePayInfo.setPackId(mGiveInfo.getPackId());
                packagePayInfo.setPackIdIndex(mGivePositionInfo.getPositionId());
                packagePayInfo.setPrice(mGivePositionInfo.getPrice());
                packagePayInfo.setProductCode(mGivePositionInfo.getProductCode());
                packagePayInfo.setPackageType("pack_give");
                packagePayInfo.setProductId(mGivePositionInfo.getProductId());
                packagePayInfo.setCreditCardSupport(mGivePositionInfo.getCreditCardSupport());
                packagePayInfo.setPayerMaxBarcodeEnabled(mGivePositionInfo.getPayerMaxBarcodeEnabled());
                packagePayInfo.setPayerMaxEWalletEnabled(mGivePositionInfo.getPayerMaxEWalletEnabled());
                packagePayInfo.setPayerMaxEBankEnabled(mGivePositionInfo.getPayerMaxEBankEnabled());
                intent.putExtra("gift_package_info", packagePayInfo);
                intent.putExtra("currency_symbol", currencySymbol);
                // The intent is built for every option, but the payment screen opens only for
                // options not yet bought; the result returns under PAY_CODE.
                if (!mGivePositionInfo.isBuy()) {
                    startActivityForResult(intent, PAY_CODE);
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * 根布局
     */
    private View rootView;
    /**
     * 内容布局
     */
    private View llControlView;
    /**
     * 加载动画
     */
    private ObjectAnimator objectAnimator;
    /**
     * X坐标
     */
    private int outX;
    /**
     * Y坐标
     */
    private int outY;
    /**
     * 房间id
     */
    private String roomId;
    /**
     * 货币符号
     */
    private String currencySymbol;
    /**
     * 支付渠道
     */
    private String[] payVendors;
    /**
     * 礼包id
     */
    private int packId = -1;
    /**
     * 是否是通过Activity创建
     */
    private boolean isFromLink = false;
    /**
     * 列表
     */
    private RecyclerView recyclerView;
    /**
     * 赠送礼物信息
     */
    private GiveInfo mGiveInfo;
    /**
     * 数据信息
     */
    private ArrayList<GivePositionInfo> positionInfo;
    /**
     * 购买时选择的礼包选项信息
     */
    private GivePositionInfo mGivePositionInfo;
    /**
     * 数据请求类
     */
    private HomeData homeData;
    /**
     * 加载动画布局
     */
    private View ll_content_loading;
    /**
     * 加载动画
     */
    private View iv_content_loading;
    /**
     * 加载错误时重新加载布局
     */
    private View ll_content_error;
    /**
     * 礼包数据模型
     */
    private PackageData mPackageData;

    /**
     * 上报的来源
     */
    private int packSource;

    /**
     * 购买状态接口
     */
    private BaseGiftDialogFragment.IGiftBuyStateListener mIGiftBuyState;

    /**
     * @param payVendors       支付渠道
     * @param priceInfo        礼包信息
     * @param x                x坐标
     * @param y                y坐标
     * @param roomId           房间id
     * @param currencySymbol   货币符号
     */
    public void init(final String currencySymbol, final String[] payVendors, final GiveInfo priceInfo, final int x, final int y, final String roomId, final int packSource) {
        // Stores the display data and the coordinates that outAnimator later uses as the target of
        // the closing animation.
        this.payVendors = payVendors;
        this.mGiveInfo = priceInfo;
        this.outX = x;
        this.outY = y;
        this.roomId = roomId;
        this.currencySymbol = currencySymbol;
        this.packSource = packSource;
        if (mGiveInfo != null) {
            // This local packId shadows the field, so the field keeps -1 and onCreateView still
            // takes the pre-supplied-data branch.
            int packId = mGiveInfo.getPackId();

            // mPackageData exists only when give info is present; without it onActivityResult
            // skips the payment report and everything after it.
            mPackageData = new PackageData();

            // The package opening is reported only when roomId is null or empty. For example,
            // onSuccess passes the roomId field, which is null on the link path, so that path
            // reports.
            if (TextUtils.isEmpty(roomId)) {
                mPackageData.reportOpenPackages(provideActivity(), packId, roomId, packSource);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_package_layout, null);
        supportStatusBar(false);
        view.findViewById(R.id.gift_close).setOnClickListener(onBaseClickListener);
        rootView = view.findViewById(R.id.rootView);
        llControlView = view.findViewById(R.id.ll_control_view);
        // Only the non-link path animates in. The link path makes llControlView visible directly
        // in the else branch below.
        if (!isFromLink) {
            inAnimator(rootView, llControlView, 0.6f);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Gaps are given in dp and converted to pixels, so the spacing looks the same on any
        // screen density.
        final int column_spacing = DipPxConversion.dip2px(getContext(), 7);
        final int row_spacing = DipPxConversion.dip2px(getContext(), 10);
        int columns = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columns, GridLayoutManager.VERTICAL, false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                int viewLayoutPosition = layoutParams.getViewLayoutPosition();
                // This assumes 3 columns, the same as the layout manager. Position 4 gets a top
                // gap (4 ≥ 3) and a right gap (4 % 3 = 1 < 2). Position 2 gets neither, because it
                // is in the first row and the last column.
                int top = viewLayoutPosition >= 3 ? row_spacing : 0;
                int right = viewLayoutPosition % 3 < 2 ? column_spacing : 0;
                outRect.set(0, top, right, 0);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        ll_content_loading = view.findViewById(R.id.ll_content_loading);
        ll_content_error = view.findViewById(R.id.ll_content_error);
        ll_content_error.setOnClickListener(onBaseClickListener);

        iv_content_loading = view.findViewById(R.id.iv_content_loading);

        // packId -1 means the data came through init(); any other value means it must be fetched.
        if (packId == -1) {
            // These early returns also skip attaching onKey to the dialog further down.
            if (mGiveInfo == null) {
                return view;
            }
            positionInfo = mGiveInfo.getPositionInfo();
            if (positionInfo == null) {
                return view;
            }
            recyclerView.setAdapter(new GiftPackageDialogAdapter(inflater.getContext(), positionInfo, currencySymbol, onPayListener));
            showSuccessView();
        } else {
            llControlView.setVisibility(View.VISIBLE);
            // HomeData is created lazily with this fragment as its listener; requestData makes the
            // same check, so only one instance is built.
            if (homeData == null) {
                homeData = new HomeData(getActivity());
                homeData.setOnRequestGiftPackageListener(GiftPackageDialogFragment.this);
            }
            requestData();
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
        }
        return view;
    }

    /**
     * Used for the first fetch and again when the user taps the error view; it shows the loading
     * state before the request is sent.
     */
    private void requestData() {
        showLoadingView();
        if (homeData == null) {
            homeData = new HomeData(getActivity());
            homeData.setOnRequestGiftPackageListener(GiftPackageDialogFragment.this);
        }
        homeData.requestPackGive(packId);
    }

    @Override
    public void onSuccess(PackageInfo packageInfo) {
        GiveInfo give_info = packageInfo.getGiveInfo();
        // Runs init() again with the server data, keeping the stored coordinates and roomId but
        // fixing the report source at 5. This also replaces mPackageData.
        init(packageInfo.getCurrencySymbol(), packageInfo.getPayVendors(), give_info, outX, outY, roomId, 5);
        // A response without give info leaves mGiveInfo null and there is nothing to draw, so the
        // dialog is closed.
        if (mGiveInfo == null) {
            dismiss();
            return;
        }
        positionInfo = mGiveInfo.getPositionInfo();
        // The adapter is replaced, not updated, because a retry may return a different option
        // list.
        recyclerView.setAdapter(new GiftPackageDialogAdapter(provideActivity(), positionInfo, currencySymbol, onPayListener));
        showSuccessView();
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        // These two error codes close the dialog; any other code shows the retry view.
        if (errorCode == 470001 || errorCode == 470005) {
            dismiss();
        } else {
            showFailView();
        }
    }

    /**
     * Each of the three view helpers leaves exactly one of the list, loading and error views
     * visible.
     */
    private void showLoadingView() {
        recyclerView.setVisibility(View.GONE);
        ll_content_loading.setVisibility(View.VISIBLE);
        ll_content_error.setVisibility(View.GONE);
        // The animator is built once and reused across retries.
        if (objectAnimator == null) {
            objectAnimator = buildLoadingAnimation();
        }
        objectAnimator.start();
    }

    private void showSuccessView() {
        recyclerView.setVisibility(View.VISIBLE);
        ll_content_loading.setVisibility(View.GONE);
        ll_content_error.setVisibility(View.GONE);
        if (objectAnimator != null) {
            // Calling end() moves the infinite animation to its final value of 0, so the icon
            // settles back at its resting offset.
            objectAnimator.end();
        }
    }

    /**
     * Gives the fetch-failure state, whose error view calls requestData again when tapped.
     */
    private void showFailView() {
        recyclerView.setVisibility(View.GONE);
        ll_content_loading.setVisibility(View.GONE);
        ll_content_error.setVisibility(View.VISIBLE);
        if (objectAnimator != null) {
            objectAnimator.end();
        }
    }

    private ObjectAnimator buildLoadingAnimation() {
        // Bobs the icon vertically through 0, -18, 18, and back to 0 pixels of translationY in
        // 1500 ms, starting again from the beginning forever.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_content_loading, getPropertyName(), 0f, -18f, 18f, 0f);
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        return objectAnimator;
    }

    /**
     * BaseClickListener
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The close button matches the back key: link dialogs dismiss at once, and others hand
            // off to outAnimator with the stored coordinates.
            if (v.getId() == R.id.gift_close) {
                if (isFromLink) {
                    dismiss();
                } else {
                    outAnimator(rootView, llControlView, outX, outY);
                }
            } else if (v.getId() == R.id.ll_content_error) {
                requestData();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static reference is cleared only if it still points to this fragment, so a newer
        // instance that is already showing stays registered.
        if (GiftPackageDialogFragment.mShowingInstance != null && GiftPackageDialogFragment.mShowingInstance.get() == this) {
            GiftPackageDialogFragment.mShowingInstance = null;
        }

        // Ends the infinitely repeating animation so it does not keep running after the view is
        // gone.
        if (objectAnimator != null) {
            objectAnimator.end();
        }
    }

    /**
     * 支付完成
     */
    private void payComplete() {
        // The completion dialog gets the same activity and dialog style, can be cancelled, and is
        // shown through DialogHint.
        GiftPackageCompleteDialogFragment giftPackageCompleteDialogFragment = new GiftPackageCompleteDialogFragment();
        giftPackageCompleteDialogFragment.setActivity(getActivity());
        giftPackageCompleteDialogFragment.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragment);
        giftPackageCompleteDialogFragment.setCancelable(true);
        DialogHint.make(giftPackageCompleteDialogFragment).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_CODE) {
            // 支付完成
            if (resultCode == Activity.RESULT_OK && data != null) {
                String platform_pay = data.getStringExtra("platform_pay");
                // A report and the follow-up steps need both the platform_pay extra and
                // mPackageData.
                if (platform_pay != null && mPackageData != null) {
                    mPackageData.reportPaySucceed(getActivity(), platform_pay, 1, packSource);
                    // The bought flag is set on the globally cached PackageInfo, not on this
                    // dialog's own positionInfo list, and only on the first option whose position
                    // id matches.
                    PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                    if (packageInfo != null && mGivePositionInfo != null) {
                        GiveInfo giveInfo = packageInfo.getGiveInfo();
                        if (giveInfo != null) {
                            ArrayList<GivePositionInfo> positionInfo = giveInfo.getPositionInfo();
                            if (positionInfo != null) {
                                for (GivePositionInfo info : positionInfo) {
                                    if (mGivePositionInfo != null && info.getPositionId() == mGivePositionInfo.getPositionId()) {
                                        info.setBuy(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The listener is notified before the completion dialog is shown.
                    if (mIGiftBuyState != null) {
                        mIGiftBuyState.onBuySucceed();
                    }
                    payComplete();
                }
            }
        }
    }

    /**
     * A no-argument constructor is kept so the framework can recreate the fragment.
     */
    public GiftPackageDialogFragment() {
    }

    /**
     * The link entry point: it stores the package id to fetch and sets isFromLink, which changes
     * how the dialog opens and closes.
     */
    public GiftPackageDialogFragment(FragmentActivity activity, int packId) {
        super();
        setActivity(activity);
        this.packId = packId;
        isFromLink = true;
    }

    /**
     * 判断是否有实例正在展示
     */
    public static boolean isAnyInstanceShowing() {
        // If the referenced fragment has been garbage-collected, the stale weak reference is
        // cleared here.
        GiftPackageDialogFragment instance = null;
        if (GiftPackageDialogFragment.mShowingInstance != null) {
            instance = GiftPackageDialogFragment.mShowingInstance.get();
            if (instance == null) {
                GiftPackageDialogFragment.mShowingInstance = null;
            }
        }

        // Returns true only when a live instance also reports that it is showing.
        if (instance != null && instance.isShowing()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key is always consumed and closes the dialog the same way as the close button;
        // other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromLink) {
                dismiss();
            } else {
                outAnimator(rootView, llControlView, outX, outY);
            }
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        // The instance is registered before the base show() runs, so isAnyInstanceShowing can
        // already see it.
        GiftPackageDialogFragment.mShowingInstance = new WeakReference<>(this);
        super.show();
    }

    /**
     * Stores the listener that is told about a successful purchase in onActivityResult.
     */
    public void setActivity(FragmentActivity activity, BaseGiftDialogFragment.IGiftBuyStateListener onBuySucceedListener) {
        super.setActivity(activity);
        mIGiftBuyState = onBuySucceedListener;
    }

    /**
     * The animated property is translationY, so the loading icon moves vertically.
     */
    private String getPropertyName() {
        return "translationY";
    }

    @Override
    public int providePriority() {
        // A fixed priority value of 250 is reported to the base class.
        return 250;
    }
}
