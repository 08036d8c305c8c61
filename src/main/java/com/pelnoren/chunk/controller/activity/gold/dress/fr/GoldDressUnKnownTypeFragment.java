/*
 * Fragment for products with no dedicated type screen. It reads the product from the "info"
 * argument and inflates a generic layout. Base-class helpers fill in the name, labels, price and
 * duration options, and the buy and wish buttons are then set by ownership.
 */
package com.pelnoren.chunk.controller.activity.gold.dress.fr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 未知类型Fragment
 */
public class GoldDressUnKnownTypeFragment extends GoldDressFragment {
    private GoldCoinProductDetailEntity mGoldCoinProductDetailEntity;

    /**
     * The entity is read when arguments are set, so it is ready before onCreateView calls
     * initData; without args it stays null.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            mGoldCoinProductDetailEntity = args.getParcelable("info");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_shop_preview_unknown_type, container, false);
    }

    @Override
    public void initData() {
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Returning early here also skips the type, intro and ownership settings below, leaving
        // those views at their layout defaults.
        final GoldCoinProductDetailEntity entity = mGoldCoinProductDetailEntity;
        if (entity == null) {
            return;
        }
        final GoldCoinProductsEntity goldCoinProductsEntity = entity.getGoldCoinProductsEntity();
        if (goldCoinProductsEntity != null) {
            initBaseProductInfo(goldCoinProductsEntity);
            final ArrayList<EffectivenessInfo> effectivenessList = goldCoinProductsEntity.getEffectivenessList();
            // The first option's price is shown at once and initLimitTimeLayout then selects that
            // same option. Without options the product's own prices are used, nothing is selected,
            // and buy() sends duration 0.
            if (!CollectionUtils.isEmpty(effectivenessList)) {
                final EffectivenessInfo effectivenessInfo = effectivenessList.get(0);
                if (effectivenessInfo != null) {
                    refreshPrice(effectivenessInfo.getGold(), goldCoinProductsEntity.hasDiscount(), effectivenessInfo.getOriginal());
                }
                initLimitTimeLayout(goldCoinProductsEntity.hasDiscount(), effectivenessList);
            } else {
                refreshPrice(goldCoinProductsEntity.getGold(), goldCoinProductsEntity.hasDiscount(), goldCoinProductsEntity.getOriginal());
            }
        }
        mTypeTv.setVisibility(View.GONE);
        mIntroTv.setVisibility(View.VISIBLE);
        // An owned product hides the wish button and shows a disabled buy button with the
        // dress_get text and yc_white_30 colour.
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
