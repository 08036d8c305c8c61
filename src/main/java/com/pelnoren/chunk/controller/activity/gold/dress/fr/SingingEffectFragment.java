/*
 * Previews a singing-effect item by playing the item's effect animation on the user's avatar, with
 * a loading row, a failure row and a retry button. setArguments stores the product detail from the
 * "info" bundle entry. initView inflates the layout and hides the avatar view. initData shows the
 * portrait, calls loadEffect, and fills the price, intro and buy/wish views. loadEffect builds the
 * animation in a background Task, and its callbacks switch between the loading, failure and avatar
 * views through Tasks posted with postToUI.
 */
package com.pelnoren.chunk.controller.activity.gold.dress.fr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class SingingEffectFragment extends GoldDressFragment {
    private GoldCoinProductDetailEntity mGoldCoinProductDetailEntity;
    private PendantAvatarWithFollowView previewSingingEffectActivityPavSingerAvatar;
    /**
     * Loading and failure rows; loadEffect's callbacks and the retry click toggle them.
     */
    private View tvLoading;
    private View rvFailed;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            mGoldCoinProductDetailEntity = bundle.getParcelable("info");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_shop_preview_singing_effect, container, false);
        previewSingingEffectActivityPavSingerAvatar = view.findViewById(R.id.previewSingingEffectActivity_pav_singerAvatar);
        StatusBarUtil.supportView(previewSingingEffectActivityPavSingerAvatar, true);
        tvLoading = view.findViewById(R.id.tvLoading);
        rvFailed = view.findViewById(R.id.RvFailed);
        OnBaseClickListener listener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // A retry shows the loading row, hides the failure row and reruns all of initData,
                // which reloads the effect and also sets the price and buy views again.
                if(v.getId() == R.id.tvFailed){
                    tvLoading.setVisibility(View.VISIBLE);
                    rvFailed.setVisibility(View.GONE);
                    initData();
                }
            }
        };
        View tvFailed = view.findViewById(R.id.tvFailed);
        tvFailed.setOnClickListener(listener);
        // The avatar stays hidden until onBuildFinished delivers an animation.
        previewSingingEffectActivityPavSingerAvatar.setVisibility(View.GONE);
        return view;
    }


    private void loadEffect(){
        // When OptimizeOpenConfig reports that Shop resources should be hidden for the value 2, no
        // animation is built, and the loading and failure rows keep their current visibility.
        if(OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Shop, 2)){
            return;
        }
        new Task(0, (task, what, obj) -> {
            FragmentActivity activity = getActivity();
            if (!checkRun(activity)) {
                return;
            }
            // The effect id comes from the previewed item's DressEffectInfo; if the detail or that
            // info is missing, no callback fires and the views stay as they are.
            if(mGoldCoinProductDetailEntity!=null) {
                DressEffectInfo dressEffectInfo = mGoldCoinProductDetailEntity.getDressEffectInfo();
                if (dressEffectInfo != null) {
                    int effectId = dressEffectInfo.getEffectId();
                    FashionsResourceGenerator generator = new FashionsResourceGenerator();
                    generator.generateDuringSingAnimationResource(activity, effectId, false, true, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        @Override
                        public void onDownloading() {
                            // Each callback is posted with postToUI before it touches views,
                            // because it may be called off the UI thread.
                            new Task(-1, (task1, what1, obj1) -> {
                                tvLoading.setVisibility(View.VISIBLE);
                                rvFailed.setVisibility(View.GONE);
                                previewSingingEffectActivityPavSingerAvatar.setVisibility(View.GONE);
                            }).postToUI();
                        }

                        @Override
                        public void onBuildFinished(AbsLottieAnimationEntity entity) {
                            new Task(0, (task1, what1, obj1) -> {
                                tvLoading.setVisibility(View.GONE);
                                // A null entity counts as a failure: the loading row is hidden and
                                // the failure row is shown, so the user can retry.
                                if(entity!=null &&previewSingingEffectActivityPavSingerAvatar!=null) {
                                    previewSingingEffectActivityPavSingerAvatar.setVisibility(View.VISIBLE);
                                    previewSingingEffectActivityPavSingerAvatar.playSingAnimation(entity);
                                }else{
                                    rvFailed.setVisibility(View.VISIBLE);
                                }
                            }).postToUI();
                        }
                    });
                }
            }
        }).postToBackground();
    }

    @Override
    public void initData() {
        // Without the avatar view, initData returns before pricing; loadEffect only queues
        // background work, so the price views are filled right after it returns.
        if(previewSingingEffectActivityPavSingerAvatar != null){
            String userPortrait = BaseUserConfig.ins().getUserPortrait();
            previewSingingEffectActivityPavSingerAvatar.displayAvatar(userPortrait);
            loadEffect();
        }else{
            return;
        }
        // Without a product detail, the price, intro and buy views keep their current state.
        if(mGoldCoinProductDetailEntity == null){
            return;
        }
        GoldCoinProductsEntity goldCoinProductsEntity = mGoldCoinProductDetailEntity.getGoldCoinProductsEntity();
        if (goldCoinProductsEntity != null) {
            initBaseProductInfo(goldCoinProductsEntity);
            ArrayList<EffectivenessInfo> effectivenessList = goldCoinProductsEntity.getEffectivenessList();
            // The first effectiveness entry sets the price and the whole list feeds the
            // limited-time layout; a null or empty list falls back to the product-level gold and
            // original price.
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
        mTypeTv.setText(R.string.dress_in_dynamic_effect);
        // Unlike the pendant and panel previews, the intro line is shown here with the
        // singing-effect tip.
        mIntroTv.setVisibility(View.VISIBLE);
        mIntroTv.setText(R.string.dress_anim_apply_tip_singing);
        // An owned item hides the wish button and shows a disabled, dimmed "get" buy button; the
        // colour change is skipped while getContext is null.
        if (mGoldCoinProductDetailEntity.getIsOwned()) {
            mWishTv.setVisibility(View.GONE);
            mBuyTv.setEnabled(false);
            mBuyTv.setText(R.string.dress_get);
            Context context = getContext();
            if (context != null) {
                mBuyTv.setTextColor(ContextCompat.getColor(context, R.color.yc_white_30));
            }
        } else {
            mWishTv.setVisibility(View.VISIBLE);
            mBuyTv.setEnabled(true);
        }
    }

    @Override
    public GoldCoinProductDetailEntity getEntity() {
        return mGoldCoinProductDetailEntity;
    }
}
