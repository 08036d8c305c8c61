/*
 * Previews a profile-panel item from the gold-coin store on the signed-in user's own panel, and
 * fills the price, intro and buy/wish views of the base fragment. setArguments stores the product
 * detail taken from the "info" bundle entry. initView inflates the layout and wires the retry
 * button. initData builds a UserPanelHolder whose listener supplies user data from BaseUserConfig
 * and item data from the product detail, then fills the pricing views. The provider callbacks
 * store the panel URL, effect flag and decoration id in fields, which the retry click and download
 * callbacks read later. The panel container stays invisible until the holder reports a successful
 * download for the matching decoration id.
 */
package com.pelnoren.chunk.controller.activity.gold.dress.fr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolder;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolderListenerAdapter;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class PanelFragment extends GoldDressFragment {
    /**
     * Read by initData and the holder's provider callbacks, and returned by getEntity.
     */
    private GoldCoinProductDetailEntity mGoldCoinProductDetailEntity;
    private FrameLayout previewPendantActivityFlContainer;
    private UserPanelHolder mHolder;
    /**
     * Written by providePanelUrl and reused by the retry click, so a retry sends the holder the
     * same URL it was given before.
     */
    private String panelUrl;
    /**
     * Written by providePanelDecorationId and stays 0 until a dress info supplies an id; the
     * download callbacks compare their id against it.
     */
    private int decorationId;
    /**
     * Written by provideHasEffect; true when the item's slice image is null or empty.
     */
    private boolean hasEffect;
    private View tvLoading;
    private View lvFailed;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            // getParcelable gives null when "info" is absent, which leaves the detail unset.
            mGoldCoinProductDetailEntity = bundle.getParcelable("info");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_shop_preview_panel, container, false);
        previewPendantActivityFlContainer = view.findViewById(R.id.previewPendantActivity_fl_container);
        tvLoading = view.findViewById(R.id.tvLoading);
        lvFailed = view.findViewById(R.id.RvFailed);
        View tvFailed =  view.findViewById(R.id.tvFailed);
        // The retry only works after initData has created the holder; it shows the loading row,
        // hides the failure row and asks the holder to reload with the cached URL, effect flag and
        // id.
        tvFailed.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if(mHolder!=null){
                    tvLoading.setVisibility(View.VISIBLE);
                    lvFailed.setVisibility(View.GONE);
                    mHolder.refreshPanelDecoration(panelUrl, hasEffect, decorationId);
                }
            }
        });
        return view;
    }

    @Override
    public void initData() {
        // Each provide method except the item ones reads the signed-in user's data, so the preview
        // shows the user's own profile with the item applied.
        mHolder = new UserPanelHolder(new UserPanelHolderListenerAdapter(){
            @Override
            public Activity provideWorkerThreadActivity() {
                return getActivity();
            }

            // The watcherModule flag is ignored here and in the other user providers, so the same
            // account data is returned either way.
            @Override
            public BaseUserEntity provideUser(boolean watcherModule) {
                return BaseUserConfig.ins().newUserEntity();
            }

            @Override
            public int provideUserId(boolean watcherModule) {
                return BaseUserConfig.ins().getUserIdInt();
            }

            @Override
            public String provideNickname(boolean watcherModule) {
                return BaseUserConfig.ins().getUserNickname();
            }

            @Override
            public String providePortraitUrl(boolean watcherModule) {
                return BaseUserConfig.ins().getUserPortrait();
            }

            @Override
            public int provideLevel(boolean watcherModule) {
                return BaseUserConfig.ins().getLevel();
            }

            @Override
            public int provideGender(boolean watcherModule) {
                return BaseUserConfig.ins().getGender();
            }

            @Override
            public long provideCharmNum() {
                return BaseUserConfig.ins().getCharm();
            }

            @Override
            public String providePanelUrl() {
                // Returns "" when the detail or its dress info is missing; panelUrl is only
                // overwritten when dress info exists, so an earlier value survives otherwise.
                String url="";
                if(mGoldCoinProductDetailEntity!=null){
                    BaseInfo dressInfo =  mGoldCoinProductDetailEntity.getDressInfo();
                    if(dressInfo!=null){
                        panelUrl =dressInfo.getSliceImage();
                        url = panelUrl;
                    }
                }
                return url;
            }

            @Override
            public String provideDisplayLocation() {
                return BaseUserConfig.ins().isUserLocationSwitchOn() ? LocationUtil.getDisplayLocation(BaseUserConfig.ins().getUserCountry(), BaseUserConfig.ins().getUserProvince(), BaseUserConfig.ins().getUserCity()) : "";
            }

            @Override
            public int provideZodiacId() {
                return BaseUserConfig.ins().getZodiac();
            }

            @Override
            public List<PersonalityItemsEntity> providePersonalityTags() {
                return BaseUserConfig.ins().getPersonalizedList();
            }

            @Override
            public UserCoupleInfo provideUserCoupleInfo() {
                return BaseUserConfig.ins().getCoupleUserInfo();
            }

            @Override
            public boolean provideHasEffect() {
                // Reset first so a missing dress info yields false instead of a value left from an
                // earlier call; a non-empty slice image also gives false, and a null or empty one
                // gives true.
                hasEffect = false;
                if(mGoldCoinProductDetailEntity!=null){
                    BaseInfo dressInfo =  mGoldCoinProductDetailEntity.getDressInfo();
                    if(dressInfo!=null){
                        hasEffect =TextUtils.isEmpty(dressInfo.getSliceImage());
                    }
                }
                return hasEffect;
            }

            @Override
            public int providePanelDecorationId() {
                // Unlike hasEffect, this field is not reset, so without dress info the previous id
                // (initially 0) is returned.
                if(mGoldCoinProductDetailEntity!=null){
                    BaseInfo dressInfo =  mGoldCoinProductDetailEntity.getDressInfo();
                    if(dressInfo!=null){
                        decorationId = dressInfo.getDecorationId();
                    }
                }
                return decorationId;
            }

            @Override
            public int provideCharmShow() {
                return BaseUserConfig.ins().getPrivacyCharmSwitch();
            }

            @Override
            public void onPanelResDownloading(int decorationId) {
                // Events for any other decoration id are ignored so they cannot change this
                // preview's loading or failure rows.
                if(PanelFragment.this.decorationId==decorationId){
                    tvLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelResDownloadSucceed(int decorationId) {
                if(PanelFragment.this.decorationId==decorationId){
                    tvLoading.setVisibility(View.GONE);
                    lvFailed.setVisibility(View.GONE);
                    // The container is made visible through post, which queues the change on the
                    // view's message queue instead of applying it inside this callback.
                    previewPendantActivityFlContainer.post(()->previewPendantActivityFlContainer.setVisibility(View.VISIBLE));
                }
            }

            @Override
            public void onPanelResDownloadFailed(int decorationId) {
                if(PanelFragment.this.decorationId==decorationId){
                    tvLoading.setVisibility(View.GONE);
                    lvFailed.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCloseClicked(View v) {
                // The close button finishes the host activity, unless the fragment is detached or
                // the activity is already finishing.
                FragmentActivity activity= getActivity();
                if(activity!=null &&!activity.isFinishing()){
                    activity.finish();
                }
            }

            @Override
            public FamilyEntity provideUserFamilyEntity() {
                return BaseUserConfig.ins().getUserFamily();
            }

            @Override
            public boolean isShowMedalWall() {
                return super.isShowMedalWall();
            }

            @Override
            public OptimizeOpenConfig.ModuleType getOptimizeModuleType() {
                // Tells the holder this panel is shown in the Shop module.
                return OptimizeOpenConfig.ModuleType.Shop;
            }

            @Override
            public boolean provideIsOnline() {
                // The preview always treats the user as online and as viewing their own panel.
                return true;
            }

            @Override
            public boolean provideIsSelf() {
                return true;
            }

            @Override
            public boolean provideShowAt() {
                return true;
            }

            @Override
            public boolean requestBindDetailedData() {
                return true;
            }
        });
        // The holder's view is added to the container, which is then hidden so nothing shows until
        // onPanelResDownloadSucceed reveals it.
        previewPendantActivityFlContainer.addView(mHolder.create(getLayoutInflater(),previewPendantActivityFlContainer,true));

        previewPendantActivityFlContainer.setVisibility(View.INVISIBLE);

        // Price comes from the first effectiveness entry, and the limited-time layout gets the
        // whole list; a null first entry skips the price but still builds that layout, and a null
        // or empty list falls back to the product-level gold and original price.
        GoldCoinProductsEntity goldCoinProductsEntity = mGoldCoinProductDetailEntity.getGoldCoinProductsEntity();
        if (goldCoinProductsEntity != null) {
            initBaseProductInfo(goldCoinProductsEntity);
            ArrayList<EffectivenessInfo> effectivenessList = goldCoinProductsEntity.getEffectivenessList();
            if (!CollectionUtils.isEmpty(effectivenessList)) {
                EffectivenessInfo effectivenessInfo = effectivenessList.get(0);
                if(effectivenessInfo != null){
                    refreshPrice(effectivenessInfo.getGold(), goldCoinProductsEntity.hasDiscount(),effectivenessInfo.getOriginal());
                }
                initLimitTimeLayout(goldCoinProductsEntity.hasDiscount(), effectivenessList);
            } else {
                refreshPrice(goldCoinProductsEntity.getGold(), goldCoinProductsEntity.hasDiscount(), goldCoinProductsEntity.getOriginal());
            }
        }
        // mTypeTv, mIntroTv, mWishTv and mBuyTv belong to GoldDressFragment.
        mTypeTv.setText(R.string.dress_bg_panel_str);
        mIntroTv.setVisibility(View.GONE);
        // For an owned item the wish button is hidden and the buy button is disabled, relabelled
        // and dimmed; getContext is null while detached, so the colour change is skipped then.
        if (mGoldCoinProductDetailEntity.getIsOwned()) {
            mWishTv.setVisibility(View.GONE);
            mBuyTv.setText(R.string.dress_get);
            mBuyTv.setEnabled(false);
            Context context = getContext();
            if (context != null) {
                mBuyTv.setTextColor(ContextCompat.getColor(context, R.color.yc_white_30));
            }
        } else {
            // For an item not owned, only visibility and the enabled state are set, so the buy
            // button keeps its label and colour from the layout or the base class.
            mWishTv.setVisibility(View.VISIBLE);
            mBuyTv.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mHolder is null if initData never ran.
        if(mHolder!=null){
            mHolder.dismiss();
        }
    }

    @Override
    public GoldCoinProductDetailEntity getEntity() {
        return mGoldCoinProductDetailEntity;
    }
}
