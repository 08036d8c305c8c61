/*
 * Previews a car decoration for the current user: initData fills the product text, owned state and
 * price, then asks LottieAnimationManager to build the car animation and shows it in preview mode.
 * A listener registered in initView and removed in onDestroyView reruns initData when the app
 * returns from the background, and the retry button reruns it too. The build callbacks toggle the
 * loading and failure views around each attempt.
 */
package com.pelnoren.chunk.controller.activity.gold.dress.fr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class CarDecorationFragment extends GoldDressFragment {

    private GoldCoinProductDetailEntity mGoldCoinProductDetailEntity;
    private CarDecorationAnimationView mCarDecoration;
    private View tvLoading;
    private View rvFailed;

    /**
     * Set on a confirmed move to the background and read on the next return, so a rebuild happens
     * only after an actual trip out of the app.
     */
    private boolean isToBackground = false;
    private final ActivityStack.AppBroughtToBackgroundListener mBroughtToBackgroundListener = new ActivityStack.AppBroughtToBackgroundListener() {
        @Override
        public void onAppToForeground() {
            // Rebuilds only if the app is really in the foreground now and a background move was
            // recorded. The flag is cleared in every case, so each return triggers at most one
            // rebuild.
            if (!SystemUtils.isAppBroughtToBackground()) {
                if (isToBackground) {
                    initData();
                }
            }
            isToBackground = false;
        }

        @Override
        public void onAppToBackground() {
            // Only flags when SystemUtils confirms the app is in the background, so a mere
            // callback without that state does not cause a rebuild later.
            if (SystemUtils.isAppBroughtToBackground()) {
                isToBackground = true;
            }
        }
    };

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            mGoldCoinProductDetailEntity = args.getParcelable("info");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_shop_preview_car_decoration, container, false);
        mCarDecoration = view.findViewById(R.id.previewCarDecorationActivity_cdav_carDecoration);
        // Puts the shared car view into preview mode before any animation is prepared on it.
        mCarDecoration.setPreviewMode();
        tvLoading = view.findViewById(R.id.tvLoading);
        rvFailed = view.findViewById(R.id.RvFailed);
        view.findViewById(R.id.tvFailed).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                tvLoading.setVisibility(View.VISIBLE);
                rvFailed.setVisibility(View.GONE);
                initData();
            }
        });
        // Registered with each created view and paired with the unregister in onDestroyView.
        ActivityStack.registerAppBroughtToBackgroundListener(mBroughtToBackgroundListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down keeps a later foreground event from rerunning
        // initData against destroyed views.
        ActivityStack.unregisterAppBroughtToBackgroundListener(mBroughtToBackgroundListener);
        super.onDestroyView();
    }

    @Override
    public void initData() {
        // A null entity makes initData a no-op. A missing products entity skips only the text and
        // price, and the animation is still attempted from the dress info.
        if (mGoldCoinProductDetailEntity != null) {
            GoldCoinProductsEntity goldCoinProductsEntity = mGoldCoinProductDetailEntity.getGoldCoinProductsEntity();
            if (goldCoinProductsEntity != null) {
                initBaseProductInfo(goldCoinProductsEntity);
                mTypeTv.setText(R.string.dress_car_str);
                mIntroTv.setVisibility(View.VISIBLE);
                mIntroTv.setText(R.string.user_dress_tips);
                // Owned items hide the wish button and disable buying with the got label. The
                // dimmed colour is applied only while the activity is alive.
                if (mGoldCoinProductDetailEntity.getIsOwned()) {
                    mWishTv.setVisibility(View.GONE);
                    mBuyTv.setEnabled(false);
                    mBuyTv.setText(R.string.dress_get);
                    FragmentActivity context = getActivity();
                    if (context != null && !context.isFinishing()) {
                        mBuyTv.setTextColor(ContextCompat.getColor(context, R.color.yc_white_30));
                    }
                } else {
                    mWishTv.setVisibility(View.VISIBLE);
                    mBuyTv.setEnabled(true);
                }

                // The price source matches the other previews: the first effectiveness option when
                // the list is non-empty, otherwise the product's own gold and original.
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
            BaseInfo baseInfo = mGoldCoinProductDetailEntity.getDressInfo();
            // The build needs the dress info for the decoration id and is skipped when the Shop
            // optimize check for value 8 says to hide resources.
            if (baseInfo != null && !OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Shop, 8)) {
                int carId = baseInfo.getDecorationId();
                BaseUserConfig baseUserConfig = BaseUserConfig.ins();
                // Builds the animation for the current user: their id, nickname, portrait, and
                // yacht level and availability at server time.
                LottieAnimationManager.ins().generateCarDecorationAnimation(getContext(), carId,
                        baseUserConfig.getUserIdInt(), baseUserConfig.getUserNickname(),
                        baseUserConfig.getUserPortrait(), baseUserConfig.getYachtLevel(),
                        baseUserConfig.getYachtAvailable(TimeFormat.getServerTimeMillisByLocal()),
                        false, false, true,
                        new LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity>() {
                            @Override
                            public void onBuildFinished(CarDecorationAnimationEntity animationEntity) {
                                // The build may finish after the screen has closed, so a missing
                                // or finishing activity drops the result instead of touching the
                                // views.
                                FragmentActivity context = getActivity();
                                if (context == null || context.isFinishing()) {
                                    return;
                                }
                                tvLoading.setVisibility(View.GONE);
                                // A null entity marks a failed build and shows the retry view;
                                // otherwise the animation is only prepared on the preview view.
                                if (animationEntity != null) {
                                    mCarDecoration.prepareAnimation(animationEntity);
                                } else {
                                    rvFailed.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onDownloading() {
                                // Each new download shows the loading view again and clears any
                                // earlier failure view.
                                tvLoading.setVisibility(View.VISIBLE);
                                rvFailed.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    @Override
    public GoldCoinProductDetailEntity getEntity() {
        return mGoldCoinProductDetailEntity;
    }
}
