/*
 * Loads a dress gift package for one product id, shows its items in a grid with a price, and buys
 * the package when the user confirms. setActivity() must run first, since it stores the product
 * id, the dismiss listener and a weak reference to the activity that show() and provideActivity()
 * read. When the view is created, the state layout is set to loading and the package request
 * starts. Each request outcome moves the state layout to its own state: content, shelf error or
 * network failure. The price is discounted only for a user with a usable VIP. One click listener
 * serves the confirm and close views, and dismiss() notifies the stored listener before it closes
 * the dialog.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.DialogVipHintView;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.textview.ElideTextView;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.adapter.users.fashions.DressGiftShopDialogBuyAdapter;
import com.pelnoren.chunk.controller.dialog.user.fashions.DressShopItemDecoration;
import com.pelnoren.chunk.model.dress.DressGiftShopDialogEntity;
import com.pelnoren.chunk.model.gift.DressGiftShopDialogData;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DressGiftShopDialogFragment extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Held weakly, so show() and provideActivity() see null once the activity is collected; show()
     * dereferences it directly, so it must not run before setActivity().
     */
    protected WeakReference<FragmentActivity> mActivity;

    /**
     * Set only by show() and dismiss() of this class, and reported by isShowing().
     */
    private boolean showing = false;
    private DialogInterface.OnDismissListener mOnDismissListener;

    private View rootView;
    private StateFrameLayout mStateFrameLayout;
    /**
     * Sent with both the package request and the buy request; it stays 0 if setActivity() is never
     * called.
     */
    private int productId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        supportStatusBar(false);
        rootView = inflater.inflate(R.layout.dialog_gifi_shop_dress_layout, container, false);
        // initView() has to run first, because the request callbacks started by initData() use
        // mStateFrameLayout.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        mStateFrameLayout = rootView.findViewById(R.id.stateFrameLayout);
        mStateFrameLayout.setState(1);
        // Retry puts the layout back to the loading state and sends the same request again.
        mStateFrameLayout.resetOnRetryListener(() -> {
            mStateFrameLayout.setState(1);
            initData();
        });

        // Registering a listener makes this view clickable, so it consumes taps; the shared
        // listener has no branch for its id, so such taps neither buy nor close.
        rootView.findViewById(R.id.contentView).setOnClickListener(oOnBaseClickListener);
        rootView.findViewById(R.id.closeView).setOnClickListener(oOnBaseClickListener);
    }

    /**
     * Each call builds a new request object. A result switches the state layout, and a failure
     * also sets the layout shown for that failure first.
     */
    public void initData() {
        new DressGiftShopDialogData().requestGiftPackageData(getActivity(), new DressGiftShopDialogData.DressGiftShopDialogDataCallback() {

            @Override
            public void onReceivedGiftPackageSuccess(DressGiftShopDialogEntity dressGiftShopDialogEntity) {
                initBindDataView(dressGiftShopDialogEntity);
                mStateFrameLayout.setState(3);
            }

            @Override
            public void onReceivedGiftPackageShelfFailed() {
                mStateFrameLayout.setEmptyRes(R.layout.gift_bag_shelf_error_layout);
                mStateFrameLayout.setState(4);
            }

            @Override
            public void onReceivedGiftPackageFailed() {
                mStateFrameLayout.setFailedRes(R.layout.public_network_error_transparent_layout);
                mStateFrameLayout.setState(2);
            }
        }, productId);
    }

    private void initBindDataView(DressGiftShopDialogEntity giftShopDialogEntity) {
        FragmentActivity activity = getActivity();
        // Binds nothing when the activity is not running or no entity arrived.
        if (!checkRun(activity) || giftShopDialogEntity == null) {
            return;
        }

        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
        // The discount needs both a bought VIP and a VIP that is still available.
        boolean hasBuyVip = baseUserConfig.hasBuyVip() && baseUserConfig.isVipAvailable();
        ArrayList<DressGiftShopDialogEntity.DressEntity> dressEntities = giftShopDialogEntity.getDressEntities();
        // The entity list is used without a null check, so it must be non-null.
        int buySize = dressEntities.size();

        BaseTextView buyCountTv = rootView.findViewById(R.id.buy_count_tv);
        BaseTextView goldTv = rootView.findViewById(R.id.gold_tv);
        BaseTextView confirmView = rootView.findViewById(R.id.confirm);

        confirmView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.hint_view).setVisibility(View.VISIBLE);

        // The count text is always set but only visible for two or more items.
        buyCountTv.setVisibility(buySize > 1 ? View.VISIBLE : View.GONE);
        buyCountTv.setText(activity.getString(R.string.dress_shop_buy_clothes_tips, dressEntities.size()));

        float vipDiscount = giftShopDialogEntity.getVipDiscount();
        int gold = giftShopDialogEntity.getGold();
        // The discounted price is truncated by the int cast, for example gold 99 at discount 0.85
        // gives 84.15 and shows 84.
        goldTv.setText(String.valueOf(hasBuyVip ? (int) (gold * vipDiscount) : gold));
        confirmView.setOnClickListener(oOnBaseClickListener);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // The horizontal gap is used only from two items on; the vertical gap only from four, when
        // a second row of the three columns exists.
        int horizontalMargin = buySize > 1 ? recyclerView.getResources().getDimensionPixelOffset(R.dimen.padding_large) : 0;
        int verticalMargin = buySize > 3 ? recyclerView.getResources().getDimensionPixelOffset(R.dimen.padding_small) : 0;
        DressShopItemDecoration itemDecoration = new DressShopItemDecoration(false, 3, horizontalMargin, verticalMargin);
        recyclerView.addItemDecoration(itemDecoration);

        // The span count is the item count capped at three, so one or two items fill the width. An
        // empty list still gets one span, since GridLayoutManager rejects zero.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), Math.max(1, Math.min(buySize, 3)));
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DressGiftShopDialogBuyAdapter buyAdapter = new DressGiftShopDialogBuyAdapter(activity, dressEntities);
        recyclerView.setAdapter(buyAdapter);

        DialogVipHintView dialogVipHintView = rootView.findViewById(R.id.hint_view);
        // The saving passed to the hint is gold minus gold times discount, truncated; gold 100 at
        // 0.8 gives 20. The click callback fetches the activity again, since it runs later.
        dialogVipHintView.setBuyStyle(hasBuyVip, (int) (giftShopDialogEntity.getGold() - giftShopDialogEntity.getGold() * vipDiscount), () -> {
            FragmentActivity buyVipActivity = getActivity();
            if (checkRun(buyVipActivity)) {
                Intent intent = new Intent(buyVipActivity, VipShopActivity.class);
                intent.putExtra("Origin", 2);
                buyVipActivity.startActivity(intent);
            }
        });

        if (hasBuyVip) {
            // VIP users also see the undiscounted gold next to the discounted one.
            ElideTextView originalGoldTv = rootView.findViewById(R.id.original_gold_tv);
            originalGoldTv.setVisibility(View.VISIBLE);
            originalGoldTv.setText(String.valueOf(giftShopDialogEntity.getGold()));
        }
    }

    /**
     * Confirm sends a buy request for productId; success shows a toast and dismisses, while a
     * failure leaves the dialog open.
     */
    private final OnBaseClickListener oOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {

            if (view.getId() == R.id.confirm) {
                new DressGiftShopDialogData().requestGiftPackageBuy(getActivity(), new DressGiftShopDialogData.DressGiftShopDialogBuyCallback() {
                    @Override
                    public void onReceivedGiftPackageSuccess(int gold) {
                        ToastUtils.showText(R.string.buy_successful);

                        dismiss();
                    }

                    @Override
                    public void onReceivedGiftPackageFailed() {

                    }
                }, productId);
            } else if (view.getId() == R.id.closeView) {

                dismiss();
            }
        }
    };

    /**
     * Package-private; the hosting activity calls this before the fragment is attached.
     */
    void setActivity(FragmentActivity activity, int id, DialogInterface.OnDismissListener onDismissListener) {
        productId = id;

        mOnDismissListener = onDismissListener;
        this.mActivity = new WeakReference<>(activity);
    }

    @Override
    public void show() {
        if (mActivity.get() != null) {
            FragmentActivity activity = mActivity.get();
            if (activity != null) {
                // The dialog is attached through the activity's support fragment manager with an
                // empty tag.
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();

                showing = true;
                super.show(supportFragmentManager, "");
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            showing = false;
            // The listener runs before the dialog closes; allowing state loss lets dismissal
            // proceed after the activity state is saved, and any exception from either step is
            // caught and ignored.
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(getDialog());
            }
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public Activity provideActivity() {
        // Returns null once the weakly held activity is gone.
        return mActivity.get();
    }

    @Override
    public int providePriority() {
        // A fixed priority reported to DialogHint.
        return 200;
    }
}
