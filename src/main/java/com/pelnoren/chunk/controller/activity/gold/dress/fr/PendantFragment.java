/*
 * Previews a head-pendant item on the user's avatar and fills the base fragment's price and
 * buy/wish views. setArguments stores the product detail from the "info" bundle entry. initView
 * inflates the layout and passes the avatar view to StatusBarUtil. initData draws the user's
 * portrait with the item's slice image, then starts a Task posted with postToBackground that
 * builds a singing animation and plays it through a second Task posted with postToUI.
 */
package com.pelnoren.chunk.controller.activity.gold.dress.fr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView;
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PendantFragment extends GoldDressFragment {
    private GoldCoinProductDetailEntity mGoldCoinProductDetailEntity;
    private PendantAvatarWithFollowView previewPendantActivityPavSingerAvatar;
    /**
     * Set from the build callback and read in the UI task that plays it.
     */
    private AbsLottieAnimationEntity mSingingAnim;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            mGoldCoinProductDetailEntity = bundle.getParcelable("info");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_shop_preview_pendant, container, false);
        previewPendantActivityPavSingerAvatar = view.findViewById(R.id.previewPendantActivity_pav_singerAvatar);
        StatusBarUtil.supportView(previewPendantActivityPavSingerAvatar, true);
        return view;
    }

    @Override
    public void initData() {
        // Without a detail or dress info, initData returns before the avatar, price or buy views
        // are filled.
        if(mGoldCoinProductDetailEntity == null){
            return;
        }
        BaseInfo dressInfo = mGoldCoinProductDetailEntity.getDressInfo();
        if(dressInfo == null){
            return;
        }
        String sliceImage = dressInfo.getSliceImage();
        if(previewPendantActivityPavSingerAvatar != null) {
            previewPendantActivityPavSingerAvatar.displayAvatarAndPendant(BaseUserConfig.ins().getUserPortrait(), sliceImage);
            // The animation is built in a Task posted with postToBackground; it stops early when
            // checkRun rejects the current activity, which getActivity returns as null while the
            // fragment is detached.
            new Task(0, (task, what, obj) -> {
                FragmentActivity activity = getActivity();
                if (!checkRun(activity)) {
                    return;
                }
                // The effect id comes from the user's current Pendant decoration in
                // BaseUserConfig, not from the previewed item; with no such decoration, no
                // animation is built.
                DressDetailsInfo detailsInfo = BaseUserConfig.ins().getDecorationInfo(DecorationConfig.Pendant);
                if(detailsInfo != null){
                    int effectId = detailsInfo.getEffectId();
                    FashionsResourceGenerator generator = new FashionsResourceGenerator();
                    generator.generateDuringSingAnimationResource(activity, effectId, false, false, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        @Override
                        public void onBuildFinished(AbsLottieAnimationEntity entity) {
                            mSingingAnim = entity;
                            // Playback is posted with postToUI, and both the animation and the
                            // view are checked again before playing.
                            new Task(0, (task1, what1, obj1) -> {
                                if(mSingingAnim != null && previewPendantActivityPavSingerAvatar != null){
                                    previewPendantActivityPavSingerAvatar.playSingAnimation(mSingingAnim);
                                }
                            }).postToUI();
                        }
                    });
                }
            }).postToBackground();
        }
        // Pricing follows the same rules as the panel preview: the first effectiveness entry sets
        // the price, and a null or empty list falls back to the product-level gold and original
        // price.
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
        mTypeTv.setText(R.string.dress_head_pendant_str);
        mIntroTv.setVisibility(View.GONE);
        // An owned item hides the wish button and shows a disabled, dimmed "get" buy button;
        // otherwise the wish button is shown and buying is enabled.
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
