/*
 * Previews an "onMicQueue"-style effect on the current user's own outfit. setArguments builds a
 * DressInfo copy of the user's saved outfit carrying the product's effect id. initData asks
 * FashionsResourceGenerator for the animation asynchronously and also fills the price, type text
 * and buy state inherited from GoldDressFragment. The generator callbacks toggle the loading and
 * failure views, and the retry button resets them and reruns initData.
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
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class BeginSingEffectFragment extends GoldDressFragment {

    private GoldCoinProductDetailEntity mGoldCoinProductDetailEntity;
    private BeginSingAnimationView mAnimationView;
    /**
     * Null unless the arguments, the product entity, its effect info and the user's stored outfit
     * all exist. When null, no animation is generated.
     */
    private DressInfo mFashionsInfo;
    private View tvLoading;
    private View rvFailed;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            mGoldCoinProductDetailEntity = args.getParcelable("info");
            if (mGoldCoinProductDetailEntity != null) {
                DressEffectInfo dressEffectInfo = mGoldCoinProductDetailEntity.getDressEffectInfo();
                if (dressEffectInfo != null) {
                    int effectId = dressEffectInfo.getEffectId();
                    DressInfo fashionsInfo = BaseUserConfig.ins().getCosPlayInfo();
                    if (fashionsInfo != null) {
                        // Keeps the user's gender, items and in-mic-queue value and puts the
                        // product's effectId in the last argument, so the preview combines the
                        // user's current look with the item being sold.
                        mFashionsInfo = new DressInfo(fashionsInfo.getGender(), fashionsInfo.getItems(), fashionsInfo.getInMicQueue(), effectId);
                    }
                }
            }
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_shop_preview_begin_sing_effect, container, false);
        mAnimationView = view.findViewById(R.id.previewBeginSingEffectActivity_bsav_animationView);
        // Looping keeps the short effect replaying for as long as the preview stays open.
        mAnimationView.loop(true);
        tvLoading = view.findViewById(R.id.tvLoading);
        rvFailed = view.findViewById(R.id.RvFailed);
        // Retry shows loading and hides the failure view before regenerating, so the failed state
        // does not linger while the download restarts.
        view.findViewById(R.id.tvFailed).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                tvLoading.setVisibility(View.VISIBLE);
                rvFailed.setVisibility(View.GONE);
                initData();
            }
        });
        return view;
    }

    @Override
    public void initData() {
        FragmentActivity context = getActivity();
        // initData also runs again from retry, so it needs a live activity as the generator
        // context.
        if (context == null || context.isFinishing()) {
            return;
        }
        // Generation is skipped when the outfit copy is missing or the Shop optimize check for
        // value 4 says to hide resources; the price and text below still run.
        if (mFashionsInfo != null && !OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Shop, 4)) {
            FashionsResourceGenerator generator = new FashionsResourceGenerator();
            // Passes the user's nickname, portrait, and yacht level and availability at server
            // time, plus the device width, so the effect renders for this user.
            generator.generateBeginSingAnimationResources(context, mFashionsInfo.getOnMicQueue(), mFashionsInfo.getGender(), mFashionsInfo.getItems(), BaseUserConfig.ins().getUserNickname(), BaseUserConfig.ins().getUserPortrait(), BaseUserConfig.ins().getYachtLevel(), BaseUserConfig.ins().getYachtAvailable(TimeFormat.getServerTimeMillisByLocal()), DeviceConfig.deviceWidthPixels(), true, false, new FashionsResourceGenerator.Callback<BeginSingAnimationEntity>() {
                @Override
                public void onGenerateFinished(BeginSingAnimationEntity animationEntity) {
                    tvLoading.setVisibility(View.GONE);
                    // A null entity means generation failed, so the retry view is shown instead of
                    // an animation.
                    if (animationEntity != null) {
                        mAnimationView.prepareAndPlayAnimation(animationEntity);
                    } else {
                        rvFailed.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onDownloading() {
                    tvLoading.setVisibility(View.VISIBLE);
                    rvFailed.setVisibility(View.GONE);
                }
            });
        }
        // Product info is filled even if the animation was skipped or failed; only a missing
        // entity stops it.
        if (mGoldCoinProductDetailEntity == null) {
            return;
        }
        GoldCoinProductsEntity goldCoinProductsEntity = mGoldCoinProductDetailEntity.getGoldCoinProductsEntity();
        if (goldCoinProductsEntity != null) {
            initBaseProductInfo(goldCoinProductsEntity);

            // When effectiveness options exist, the first one sets the shown price and the full
            // list feeds the limited-time layout. For example, a first entry with gold 100 and
            // original 150 gives refreshPrice(100, hasDiscount, 150). With no options, the
            // product's own gold and original are used.
            ArrayList<EffectivenessInfo> effectivenessList = goldCoinProductsEntity.getEffectivenessList();
            if (!CollectionUtils.isEmpty(effectivenessList)) {
                EffectivenessInfo effectivenessInfo = effectivenessList.get(0);
                if (effectivenessInfo != null) {
                    refreshPrice(effectivenessInfo.getGold(), goldCoinProductsEntity.hasDiscount(), effectivenessInfo.getOriginal());
                }
                initLimitTimeLayout(goldCoinProductsEntity.hasDiscount(), effectivenessList);
            } else {
                refreshPrice(goldCoinProductsEntity.getGold(), goldCoinProductsEntity.hasDiscount(), goldCoinProductsEntity.getOriginal());
            }
        }
        mTypeTv.setText(R.string.dress_dynamic_effect);
        mIntroTv.setVisibility(View.VISIBLE);
        mIntroTv.setText(R.string.dress_anim_apply_tip);
        // An owned item hides the wish button, disables buying, and shows the got label in dimmed
        // colour. An unowned item re-enables both.
        if (mGoldCoinProductDetailEntity.getIsOwned()) {
            mWishTv.setVisibility(View.GONE);
            mBuyTv.setEnabled(false);
            mBuyTv.setText(R.string.dress_get);
            Context fContext = getContext();
            if (fContext != null) {
                mBuyTv.setTextColor(ContextCompat.getColor(fContext, R.color.yc_white_30));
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
