/*
 * Shows a dress shop dialog for one DressInfo. init stores the entry, exit position and source,
 * and onCreateView builds a RecyclerView of commodities through ShopAdapter. Loading the
 * background image either dismisses the dialog on failure or runs the enter animation and wires up
 * the pay confirmation panel. Tapping a row's buy button fills that panel with the item's name and
 * price; confirming calls DressShopData.buyDress2, and on success the panel hides and the adapter
 * marks the item as bought. Tapping a row image or the fitting button opens CosPlayActivity, whose
 * result can close this dialog, and while the dialog is shown, event 75 rebinds the list when the
 * user's package info carries the same pack id.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListenerComplete;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.DialogVipHintView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.textview.ElideTextView;
import com.pelnoren.chunk.controller.activity.cosplay.v2.CosPlayActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.model.gift.DressCommodityInfo;
import com.pelnoren.chunk.model.gift.DressInfo;
import com.pelnoren.chunk.model.gift.DressShopData;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 礼物商店 对话框
 *
 */
public class GarmentShopDialogFragment extends BaseGiftDialogFragment {

    /**
     * Original-price label in the pay panel; it is made visible only for users who bought VIP and
     * still have it available.
     */
    private ElideTextView btOriginalGoldView;
    /**
     * Inflated root layout, kept so loadingComplete can look up the pay panel views after the
     * background image arrives.
     */
    private View inflate;
    /**
     * Pay confirmation overlay. It and the name, price and confirm views below stay null until
     * loadingComplete runs, so any code that touches them depends on the background image having
     * loaded.
     */
    private View llPayRootView;
    private View payConfirmTipsView;
    private ImageView bgView;
    private ImageView buyButtView;
    private BaseTextView payNameTextView;
    private BaseTextView btGoldView;
    private ShopAdapter mShopAdapter;
    private DressInfo mDressInfo;
    /**
     * Exit animation target coordinates from init; both the close button and the back key pass
     * them to outAnimator.
     */
    private int outX;
    private int outY;
    private View rootView;
    private DialogVipHintView vipHintView;
    private View llControlView;
    /**
     * Opens VipShopActivity with an "Origin" extra of 2, then closes this dialog.
     */
    private final DialogVipHintView.IOpenVipClickListener openVipClickListener = new DialogVipHintView.IOpenVipClickListener() {

        @Override
        public void onOpenVipClick() {
            Intent intent = new Intent(getContext(), VipShopActivity.class);
            intent.putExtra("Origin", 2);
            startActivity(intent);
            dismiss();
        }
    };
    /**
     * Created in setActivity, so the statistics call and buying only work when setActivity ran
     * before the view was created.
     */
    private DressShopData mDressShopData;


    @Override
    void setActivity(FragmentActivity activity) {
        super.setActivity(activity);
        mDressShopData = new DressShopData();
    }

    /**
     * Builds the views and the list every time. It binds data, starts the background load, reports
     * statistics and registers the key and event listeners only when init supplied a DressInfo;
     * with none it returns the bare layout.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        supportStatusBar(false);
        inflate = inflater.inflate(R.layout.garment_shop_layout, null);
        rootView = inflate.findViewById(R.id.rootView);
        inflate.findViewById(R.id.gift_close).setOnClickListener(onBaseClickListener);
        inflate.findViewById(R.id.buyButtView).setOnClickListener(onBaseClickListener);
        llControlView = inflate.findViewById(R.id.ll_control_view);
        bgView = inflate.findViewById(R.id.bg_view);
        buyButtView = inflate.findViewById(R.id.buyButtView);
        vipHintView = inflate.findViewById(R.id.vip_hint_view);
        RecyclerView garmentView = inflate.findViewById(R.id.garmentView);
        mShopAdapter = new ShopAdapter(inflater,onClickListener);
        garmentView.setAdapter(mShopAdapter);
        garmentView.setLayoutManager(new LinearLayoutManager(inflater.getContext(),LinearLayoutManager.VERTICAL,false));
        if (mDressInfo == null) {
            return inflate;
        }
        bindData(mDressInfo);
        ImageLoader.ins().loadImage(mDressInfo.getIconBackground(), imageLoadingListenerComplete);
        // Statistics are reported only when roomId is null or empty.
        if (mDressShopData != null && mDressInfo != null && TextUtils.isEmpty(roomId)) {
            mDressShopData.statistics(provideActivity(),mDressInfo.getClassifyId(), mDressInfo.getPackId(), storeSource, roomId);
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
        }
        // Added here and removed in onDestroyView, so the observer lives only as long as the view.
        EventProxy.addEventListener(eventObserver, 75);
        return inflate;
    }

    /**
     * Applies a DressInfo to the VIP hint, the fitting button image and the list. An empty
     * background URL dismisses the dialog, but the remaining steps still run.
     */
    private void bindData(DressInfo mDressInfo) {
        if (mDressInfo == null) {
            return;
        }
        BaseUserConfig ins = BaseUserConfig.ins();
        if (vipHintView != null) {
            // The hint gets true only when the user both bought VIP and it is still available,
            // together with this dress's VIP discount.
            vipHintView.setHomeStyleInfo(ins.hasBuyVip() && ins.isVipAvailable(), mDressInfo.getVipDiscount(), openVipClickListener);
        }
        if (TextUtils.isEmpty(mDressInfo.getIconBackground())) {
            dismiss();
        }
        String iconFit = mDressInfo.getIconFit();
        ImageLoader.ins().displayImage(iconFit, buyButtView);
        mShopAdapter.setData(mDressInfo.getItemBackground(),mDressInfo.getDressCommodityInfo());
    }

    /**
     * Public entry for new data: a null argument keeps the current DressInfo; otherwise it
     * replaces it and rebinds.
     */
    public void refreshData(DressInfo mDressInfo) {
        if (mDressInfo == null) {
            return;
        }
        this.mDressInfo = mDressInfo;
        bindData(mDressInfo);
    }

    /**
     * Runs from the background image callback. It starts the enter animation at 0.8f, shows the
     * bitmap, then finds the pay panel views inside the root layout and routes their clicks to
     * onBaseClickListener.
     */
    private void loadingComplete(Bitmap loadedImage, View root) {
        inAnimator(rootView, llControlView, 0.8f);
        bgView.setImageBitmap(loadedImage);
        llPayRootView = root.findViewById(R.id.llPayRootView);
        llPayRootView.setOnClickListener(onBaseClickListener);
        payNameTextView = root.findViewById(R.id.textView);
        btGoldView = root.findViewById(R.id.btGoldView);
        btOriginalGoldView = root.findViewById(R.id.btOriginalGoldView);
        payConfirmTipsView = root.findViewById(R.id.confirm);
        payConfirmTipsView.setOnClickListener(onBaseClickListener);
        // The shared listener has no branch for this inner view's id. Giving it a click listener
        // lets it consume taps inside the panel, so they don't reach llPayRootView and close it.
        root.findViewById(R.id.llPayView).setOnClickListener(onBaseClickListener);
    }

    private String roomId;
    private int storeSource = 0;

    /**
     * Must run before onCreateView, which reads mDressInfo; title and tags are not stored.
     */
    protected void init(String title, String[] tags, DressInfo entryInfo, int x, int y, String roomId, int source) {
        this.mDressInfo = entryInfo;
        this.outX = x;
        this.outY = y;
        this.storeSource = source;
        this.roomId = roomId;
    }

    /**
     * Opens the fitting screen for a pack and dress id, only when checkRun accepts the activity;
     * the launcher lets that screen close this dialog on return.
     */
    private void gotoDressActivity(String packId, int dressId) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            CosPlayActivity.openFromStore(activity, packId, dressId, isFromRoom, mStartActivityLauncher);
        }
    }

    private boolean isFromRoom = false;

    public void isFromRoom(boolean isFromRoom) {
        this.isFromRoom = isFromRoom;
    }

    /**
     * Dispatches close, confirm, overlay and fitting-button clicks by view id; other ids do
     * nothing.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick( View v) {
            int id = v.getId();
            if (id == R.id.gift_close) {
                if (llPayRootView != null) {
                    llPayRootView.setVisibility(View.GONE);
                }
                // Hides the pay panel first so it is not visible while the dialog animates toward
                // outX, outY.
                outAnimator(rootView, llControlView,outX,outY);
            } else if (id == R.id.confirm) {
                // The tag is the DressCommodityInfo that the buy button handler set when it opened
                // the panel.
                Object tag = v.getTag();
                if (tag instanceof DressCommodityInfo) {
                    DressCommodityInfo dressCommodityInfo = (DressCommodityInfo) tag;
                    DressShopData mDressShopData = GarmentShopDialogFragment.this.mDressShopData;
                    DressInfo mDressInfo = GarmentShopDialogFragment.this.mDressInfo;
                    if (mDressShopData != null) {
                        // Prefers the activity held by the base class and falls back to the
                        // application context when that reference has been cleared.
                        Context activity1 = GarmentShopDialogFragment.this.mActivity.get();
                        if (activity1 == null) {
                            activity1 = BaseApplication.getContext();
                        }
                        mDressShopData.buyDress2(activity1, mDressInfo.getPackId(), mDressInfo.getClassifyId(), dressCommodityInfo.getItemId(),
                                GarmentShopDialogFragment.this.storeSource, new DressShopData.IBuyDress() {
                                    @Override
                                    public void onBuyDressSuccess() {
                                        // On success the panel closes and the adapter records this
                                        // item, so its row rebinds as bought.
                                        llPayRootView.setVisibility(View.GONE);
                                        mShopAdapter.updateItem(dressCommodityInfo);
                                    }

                                    @Override
                                    public void onBuyDressFail(int code, String msg) {
                                        // Code 450003 closes this dialog and shows a cancelable
                                        // hint whose recharge button opens UserAccountActivity.
                                        // Nothing is shown when the fragment's activity is gone or
                                        // finishing.
                                        if (code == 450003) {
                                            FragmentActivity activity = getActivity();
                                            if (activity != null && !activity.isFinishing()) {
                                                dismiss();

                                            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                                                    getString(R.string.gift_box_need_recharge), R.string.common_recharge
                                                    , () -> {
                                                        try {
                                                            // Uses the top activity from ActivityStack because
                                                            // this dialog is already dismissed. Any exception
                                                            // while opening the account screen is swallowed.
                                                            Activity top = ActivityStack.getTop();
                                                            if (top != null && !top.isFinishing()) {
                                                                UserAccountActivity.Companion.open(top, 1, null);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }, R.string.cancel, null).show();
                                            }
                                        }else if (code == 450018) {
                                            // Code 450018 closes the dialog and shows the
                                            // shop-closed hint with one confirm button. Any other
                                            // failure code leaves the panel open with no message.
                                            FragmentActivity activity = getActivity();
                                            if (activity != null && !activity.isFinishing()) {
                                                dismiss();
                                                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                                                        getString(R.string.shop_pay_shop_is_closed_error_tips),
                                                        R.string.str_confirm, null).show();
                                            }
                                        }
                                    }
                                });
                    }
                }
            } else if (id == R.id.llPayRootView) {
                // A tap on the overlay outside the inner pay view hides the panel.
                llPayRootView.setVisibility(View.GONE);
            } else if (id == R.id.buyButtView) {
                if (mDressInfo != null) {
                    // The fitting button passes the classify id as the pack id and 0 as the dress
                    // id.
                    gotoDressActivity(mDressInfo.getClassifyId(), 0);
                }
            }
        }
    };
    /**
     * Listener handed to every list row. The image opens fitting for that item; the buy button
     * opens the pay panel, or shows a toast when the item is already owned.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            int id = v.getId();
            Object tag = v.getTag();
            if (id == R.id.shopDressImageView) {
                if (mDressInfo != null && tag instanceof DressCommodityInfo) {
                    gotoDressActivity(mDressInfo.getClassifyId(), ((DressCommodityInfo) tag).getItemId());
                }
            } else if (id == R.id.buyBtn) {
                if (tag instanceof DressCommodityInfo) {
                    DressCommodityInfo dressCommodityInfo = (DressCommodityInfo) tag;
                    if (dressCommodityInfo.getHasExist()) {
                        ToastUtils.showText(R.string.shop_pay_error_tips);
                    } else {
                        // Fills the pay panel. The same item is tagged on the confirm view, which
                        // reads it for buyDress2, and on the fitting button.
                        llPayRootView.setVisibility(View.VISIBLE);
                        payNameTextView.setText(dressCommodityInfo.getName());
                        BaseUserConfig ins = BaseUserConfig.ins();
                        boolean isVip = ins.hasBuyVip() && ins.isVipAvailable();
                        payConfirmTipsView.setTag(tag);
                        buyButtView.setTag(tag);
                        // For example, a VIP user sees the VIP gold in btGoldView with the regular
                        // gold shown as the original price. Other users see only the regular gold,
                        // and the original label is hidden.
                        if (isVip) {
                            btGoldView.setText(dressCommodityInfo.getVipGold());
                            btOriginalGoldView.setText(dressCommodityInfo.getGold());
                            btOriginalGoldView.setVisibility(View.VISIBLE);
                        } else {
                            btGoldView.setText(dressCommodityInfo.getGold());
                            btOriginalGoldView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * The background image drives the dialog: success runs loadingComplete with the inflated
     * layout, while failure or cancellation dismisses the dialog.
     */
    private final ImageLoadingListenerComplete imageLoadingListenerComplete = new ImageLoadingListenerComplete() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            dismiss();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loadingComplete(loadedImage, inflate);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            dismiss();
        }
    };

    /**
     * Registered as a field initializer so it exists before the fragment is created, as AndroidX
     * requires. A RESULT_OK result carrying a true "dismiss" extra closes this dialog.
     */
    private final ActivityResultLauncher<Intent> mStartActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getBooleanExtra("dismiss", false)) {
                dismiss();
            }
        }
    });

    /**
     * The back key is consumed and runs the same exit animation as the close button; other keys
     * return false for default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                outAnimator(rootView, llControlView,outX,outY);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyView() {
        EventProxy.removeEventListener(eventObserver);
        super.onDestroyView();
    }

    /**
     * Ignores every event type except 75. On that event it reads the user's package info and
     * rebinds only if its dress pack id equals the current one and the dialog is showing.
     */
    private final EventObserver eventObserver = new EventObserver() {
        @Override
        public void onNotify(Object object, int eventType, Object... args) {
            if (eventType != 75) {
                return;
            }
            PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
            if (packageInfo != null && packageInfo.getDressInfo() != null && TextUtils.equals(packageInfo.getDressInfo().getPackId(), mDressInfo.getPackId())) {
                if (isShowing()) {
                    refreshData(packageInfo.getDressInfo());
                }
            }

        }
    };

    /**
     * Holds its own copy of the commodity list, the background shared by all rows, and the last
     * item bought here, which each row is compared against when bound.
     */
    private static class ShopAdapter extends BaseRecyclerViewAdapter<ShopViewHolder> {
        ArrayList<DressCommodityInfo> info = new ArrayList<>();

        private final LayoutInflater layoutInflater;
        private final View.OnClickListener onClickListener;
        private String mItemBackground;
        private DressCommodityInfo mDressCommodityInfo;

        public ShopAdapter(LayoutInflater layoutInflater, View.OnClickListener onClickListener) {
            this.layoutInflater = layoutInflater;
            this.onClickListener = onClickListener;
        }

        @Override
        public ShopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = layoutInflater.inflate(R.layout.garment_shop_dialog_item_layout, parent,false);
            return new ShopViewHolder(inflate,onClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull ShopViewHolder holder, int position) {
            holder.onBind(mItemBackground,info.get(position),mDressCommodityInfo);
        }

        @Override
        public int getItemCount() {
            return info.size();
        }

        /**
         * Item ids are list positions, so they shift whenever the list is replaced.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reads the old count before clearing so it can pass it to the base class notify. A null
         * list leaves the adapter empty.
         */
        public void setData(String itemBackground, ArrayList<DressCommodityInfo> dressCommodityInfo) {
            int itemCount = getItemCount();
            mItemBackground = itemBackground;
            info.clear();
            if (dressCommodityInfo != null) {
                info.addAll(dressCommodityInfo);
            }
            notify(itemCount);
        }

        /**
         * Records the bought item and notifies with the unchanged count, so the rows rebind and
         * the matching one shows as bought.
         */
        void updateItem(DressCommodityInfo dressCommodityInfo){
            int itemCount = getItemCount();
            mDressCommodityInfo = dressCommodityInfo;
            notify(itemCount);
        }
    }

    /**
     * Caches one row's views and binds a commodity into them; clicks go to the dialog's listener,
     * which finds the item through the view tags.
     */
    public static class ShopViewHolder extends RecyclerView.ViewHolder {

        private final View.OnClickListener onClickListener;
        private final ImageView shopImageBgView;
        private final ImageView shopDressImageView;
        private final ImageView levelIv;
        private final BaseTextView dressGoldTv;
        private final ElideTextView dressOriginalGoldTv;
        private final StrokeTextView dressNameTv;
        private final BaseTextView buyBtn;

        ShopViewHolder(View itemView,  View.OnClickListener onClickListener) {
            super(itemView);
            this.onClickListener = onClickListener;
            shopImageBgView = itemView.findViewById(R.id.shopImageBgView);
            shopDressImageView = itemView.findViewById(R.id.shopDressImageView);
            levelIv = itemView.findViewById(R.id.levelIv);
            dressGoldTv = itemView.findViewById(R.id.dressGoldTv);
            dressOriginalGoldTv = itemView.findViewById(R.id.dressOriginalGoldTv);
            dressNameTv = itemView.findViewById(R.id.dressNameTv);
            buyBtn = itemView.findViewById(R.id.buyBtn);
        }

        /**
         * Binds the background, dress image, prices, name, level icon and buy button.
         * buyDressCommodityInfo is the last item bought in this dialog, or null.
         */
        void onBind(String itemBackground, DressCommodityInfo dressCommodityInfo, DressCommodityInfo buyDressCommodityInfo) {
            ImageLoader.ins().displayImage(itemBackground, shopImageBgView);
            ImageLoader.ins().displayImage(dressCommodityInfo.getImage(), shopDressImageView,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // When the dress image fails or is cancelled, the row background is cleared as
                    // well, leaving an empty tile.
                    shopImageBgView.setImageBitmap(null);
                    shopImageBgView.setImageResource(0);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    shopImageBgView.setImageBitmap(null);
                    shopImageBgView.setImageResource(0);
                }
            });
            // Rows check only isVipAvailable, while the pay panel also requires hasBuyVip.
            BaseUserConfig ins = BaseUserConfig.ins();
            boolean vipAvailable = ins.isVipAvailable();
            dressGoldTv.setText(vipAvailable ? dressCommodityInfo.getVipGold() : dressCommodityInfo.getGold());
            // With VIP both labels show, VIP gold as the main price and regular gold as the
            // second. Without VIP the second label is hidden and emptied, so a recycled row keeps
            // no old value.
            if (vipAvailable) {
                //vip
                dressOriginalGoldTv.setVisibility(View.VISIBLE);
                dressGoldTv.setText(dressCommodityInfo.getVipGold());
                dressOriginalGoldTv.setText(dressCommodityInfo.getGold());
            }else {
                dressOriginalGoldTv.setVisibility(View.GONE);
                dressGoldTv.setText(dressCommodityInfo.getGold());
                dressOriginalGoldTv.setText("");
            }
            dressNameTv.setText(dressCommodityInfo.getName());
            // The level icon is only set when a level exists; otherwise it is cleared.
            if (!TextUtils.isEmpty(dressCommodityInfo.getLevel())){
                levelIv.setImageResource(AssistLevelUtil.getLevelResId(dressCommodityInfo.getLevel()));
            } else {
                levelIv.setImageDrawable(null);
            }
            shopDressImageView.setTag(dressCommodityInfo);
            shopDressImageView.setOnClickListener(onClickListener);
            // A row whose id matches the last bought id sets hasExist to true on the item itself,
            // so later rebinds and buy taps treat it as owned. Other rows take their drawable from
            // hasExist, where 0 removes the background.
            if (buyDressCommodityInfo != null && buyDressCommodityInfo.getItemId() == dressCommodityInfo.getItemId()) {
                buyBtn.setBackgroundResource(R.drawable.shop_dialog_have_buy_bg);
                buyBtn.setText(buyBtn.getContext().getString(R.string.dress_is_buy));
                dressCommodityInfo.setHasExist(true);
            } else buyBtn.setBackgroundResource(dressCommodityInfo.getHasExist() ? R.drawable.shop_dialog_have_buy_bg : 0);
            // Runs for every row after the branch above and picks the label from hasExist, so a
            // just-bought item shows the bought text.
            buyBtn.setText(buyBtn.getContext().getString( !dressCommodityInfo.getHasExist() ? R.string.dress_buy : R.string.dress_is_buy));
            // The tag tells onClickListener which commodity was tapped.
            buyBtn.setTag(dressCommodityInfo);
            buyBtn.setOnClickListener(onClickListener);
        }

    }
}
