/*
 * Shows the detail panel for one gold-coin dress product and turns taps on its gift, buy and wish
 * buttons into a ShareInviteActivity launch or a buy request. onCreateView is final and fixes the
 * order of work: the subclass inflates the layout in initView, the shared views are bound and
 * wired, then the subclass fills them in initData using initBaseProductInfo, initLimitTimeLayout
 * and refreshPrice. The chosen duration option is kept in mEffectivenessInfo. The option list,
 * buy() and both click paths read it, so the price shown, the duration sent to buyDress and the
 * values put into the share extras all come from the same option. The model callback must be set
 * before the view is created, or it cannot hide the wish and gift buttons.
 */
package com.pelnoren.chunk.controller.activity.gold.dress.fr;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.CenterLayoutManager;
import com.pelnoren.chunk.controller.activity.gold.dress.GoldDressContract;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.gold.info.EffectivenessInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.controller.activity.share.invite.ShareInviteActivity;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.controller.adapter.gold.LimitTimeOptionAdapter;
import com.pelnoren.party.R;

import java.util.ArrayList;

public abstract class GoldDressFragment extends BaseFragment {
    protected BaseTextView mNameTv;
    protected BaseTextView mTypeTv;
    protected BaseTextView mPriceTv;
    protected BaseTextView mOriginalPriceTv;
    protected BaseTextView mIntroTv;
    protected BaseTextView mDonateTv;
    protected BaseTextView mBuyTv;
    protected BaseTextView mWishTv;

    protected ConstraintLayout labelLayout;
    protected BaseTextView newLabel, discountLabel, discountEndTimeTv;
    /**
     * The selected duration option: the first entry of the list at setup, replaced on each tap in
     * the option row, and null when no list was given.
     */
    private EffectivenessInfo mEffectivenessInfo;
    protected RecyclerView mLimitTimeOptionRecyclerView;
    /**
     * Supplied by the host through setIModelFrCallback; while it is null, buy() does nothing and
     * the wish and gift buttons stay visible.
     */
    private GoldDressContract.IModelFrCallback mModelCallback;
    private CenterLayoutManager mCenterLayoutManager;

    public void setIModelFrCallback(GoldDressContract.IModelFrCallback callback) {
        mModelCallback = callback;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = initView(inflater, container);
        mNameTv = root.findViewById(R.id.name_tv);
        mTypeTv = root.findViewById(R.id.type_tv);
        mPriceTv = root.findViewById(R.id.price_tv);
        mOriginalPriceTv = root.findViewById(R.id.originalPriceTv);
        // The original price is drawn struck through; refreshPrice fills it only for discounted
        // products.
        mOriginalPriceTv.getPaint().setStrikeThruText(true);
        mIntroTv = root.findViewById(R.id.intro_tv);
        mDonateTv = root.findViewById(R.id.donate_tv);
        mBuyTv = root.findViewById(R.id.buy_tv);
        mWishTv = root.findViewById(R.id.wishView);
        labelLayout = root.findViewById(R.id.labelLayout);
        newLabel = root.findViewById(R.id.newLabel);
        discountLabel = root.findViewById(R.id.discountLabel);
        discountEndTimeTv = root.findViewById(R.id.discountEndTimeTv);
        mLimitTimeOptionRecyclerView = root.findViewById(R.id.limitTimeOptionRecyclerView);
        mDonateTv.setOnClickListener(onBaseClickListener);
        mBuyTv.setOnClickListener(onBaseClickListener);
        mWishTv.setOnClickListener(onBaseClickListener);
        mCenterLayoutManager = new CenterLayoutManager(getContext());
        mCenterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLimitTimeOptionRecyclerView.setLayoutManager(mCenterLayoutManager);
        // Runs after every shared view is bound and the click listener is set, so subclasses can
        // use these fields directly.
        initData();
        // Checked after initData, so this hide overrides any visibility initData gave the wish or
        // gift button.
        if (mModelCallback != null && mModelCallback.getNeedHideWish()) {
            root.findViewById(R.id.wishView).setVisibility(View.GONE);
            root.findViewById(R.id.donate_tv).setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Must return a root holding every view id looked up in onCreateView; a missing gift, buy or
     * wish view leaves a null field and the setOnClickListener call on it throws.
     */
    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initData();

    /**
     * The product the click handlers and buy() act on; the gift and wish actions do nothing when
     * this returns null.
     */
    public abstract GoldCoinProductDetailEntity getEntity();

    /**
     * 限时光阴选项布局
     */
    protected void initLimitTimeLayout(boolean isHasDiscount, ArrayList<EffectivenessInfo> effectivenessInfos) {
        // A null or empty list hides the option row and leaves the price to the caller.
        if (!CollectionUtils.isEmpty(effectivenessInfos)) {
            // The first option becomes the default selection, so a price and duration are in place
            // before any tap.
            mEffectivenessInfo = effectivenessInfos.get(0);
            refreshPrice(mEffectivenessInfo.getGold(), isHasDiscount, mEffectivenessInfo.getOriginal());
            mLimitTimeOptionRecyclerView.setVisibility(View.VISIBLE);
            final Resources resources = mLimitTimeOptionRecyclerView.getContext().getResources();
            resources.getDimensionPixelOffset(R.dimen.design_space_40);
            final int space24 = resources.getDimensionPixelOffset(R.dimen.design_space_24);
            // Adds space24 pixels before every item except the first, so options are spaced apart
            // with no leading gap.
            mLimitTimeOptionRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    final int adapterPosition = parent.getChildAdapterPosition(view);
                    if (adapterPosition != 0) {
                        outRect.left = space24;
                    }
                }
            });
            // On a tap, the tapped option becomes the selection and is repriced with the
            // product-level discount flag, then the row scrolls to that position. A null info
            // clears the selection but leaves the last price on screen.
            final LimitTimeOptionAdapter adapter = new LimitTimeOptionAdapter(DipPxConversion.dip2px(80.0F), effectivenessInfos, (position, info) -> {
                mEffectivenessInfo = info;
                if (mEffectivenessInfo != null) {
                    refreshPrice(mEffectivenessInfo.getGold(), isHasDiscount, mEffectivenessInfo.getOriginal());
                }
                mCenterLayoutManager.smoothScrollToPosition(mLimitTimeOptionRecyclerView, new RecyclerView.State(), position);
            });
            mLimitTimeOptionRecyclerView.setAdapter(adapter);
        } else {
            mLimitTimeOptionRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the localized name and the label row. The row is INVISIBLE, keeping its space, when the
     * product is neither new nor discounted; otherwise each label is shown on its own condition.
     */
    protected void initBaseProductInfo(GoldCoinProductsEntity entity) {
        if (entity != null) {
            mNameTv.setText(LangManager.instance().findValidText(entity.getName()));
            if (!entity.hasDiscount() && !entity.isNew()) {
                labelLayout.setVisibility(View.INVISIBLE);
            } else {
                labelLayout.setVisibility(View.VISIBLE);
                newLabel.setVisibility(entity.isNew() ? View.VISIBLE : View.GONE);
                final int rawDiscount = entity.getDiscount();
                // Only values strictly between 0 and 100 show a label. In English the complement
                // is shown, so 80 becomes "20"; other languages show a tenth, so 80 becomes "8.0".
                if (rawDiscount < 100 && rawDiscount > 0) {
                    final String discountStr = LangManager.instance().getCurrentLangType() ==
                            LangTypeEnum.EN ? String.valueOf(100 - rawDiscount) : String.valueOf(rawDiscount / 10f);
                    discountLabel.setVisibility(View.VISIBLE);
                    discountLabel.setText(discountLabel.getContext().getString(R.string.gold_shop_discount, discountStr));
                } else {
                    discountLabel.setVisibility(View.GONE);
                }
                // The end time is shown only while the expiry is later than
                // TimeFormat.getServerTimeMillisByLocal(); a past or zero expiry hides it.
                if (entity.getDiscountExpired() > TimeFormat.getServerTimeMillisByLocal()) {
                    discountEndTimeTv.setVisibility(View.VISIBLE);
                    discountEndTimeTv.setText(TimeFormat.getGoldShopDiscountTime(discountEndTimeTv.getContext(), entity.getDiscountExpired()));
                } else {
                    discountEndTimeTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 购买
     */
    protected void buy() {
        if (mModelCallback != null) {
            final GoldCoinProductDetailEntity entity = getEntity();
            // With no option selected the duration sent is 0.
            final int duration = mEffectivenessInfo != null ? mEffectivenessInfo.getDuration() : 0;
            mModelCallback.buyDress(entity, duration);
        }
    }

    /**
     * gold is always written. original is written only when isDiscount is set; otherwise it is
     * cleared so an earlier option's original price does not linger.
     */
    protected void refreshPrice(int gold, boolean isDiscount, int original) {
        mPriceTv.setText(String.valueOf(gold));
        if (isDiscount) {
            mOriginalPriceTv.setText(String.valueOf(original));
        } else {
            mOriginalPriceTv.setText("");
        }
    }

    /**
     * A single listener shared by the gift, buy and wish buttons, dispatched on the view id.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final int id = v.getId();
            if (id == R.id.donate_tv) {
                final GoldCoinProductDetailEntity entity = getEntity();
                if (entity == null) {
                    return;
                }
                final Intent intent = new Intent(getContext(), ShareInviteActivity.class);
                intent.putExtra("from", 1001);  // 赠送黄金服装
                final ShareContract.Give give = new ShareContract.Give();
                // Prices come from the selected option when there is one, otherwise from the
                // product itself, and the original price is set only for a discounted product.
                // Without product info only the animation id is filled in.
                final GoldCoinProductsEntity goldCoinProductsEntity = entity.getGoldCoinProductsEntity();
                if (goldCoinProductsEntity != null) {
                    give.productType = goldCoinProductsEntity.getProductType();
                    give.productId = goldCoinProductsEntity.getProductId();
                    give.giftName = LangManager.instance().findValidText(goldCoinProductsEntity.getName());
                    give.giftImage = goldCoinProductsEntity.getImage();
                    if (mEffectivenessInfo != null) {
                        give.duration = mEffectivenessInfo.getDuration();
                        give.goldNumber = mEffectivenessInfo.getGold();
                        if (goldCoinProductsEntity.hasDiscount()) {
                            give.goldOriginalNumber = mEffectivenessInfo.getOriginal();
                        }
                    } else {
                        give.goldNumber = goldCoinProductsEntity.getGold();
                        if (goldCoinProductsEntity.hasDiscount()) {
                            give.goldOriginalNumber = goldCoinProductsEntity.getOriginal();
                        }
                    }
                }
                final DressEffectInfo dressEffectInfo = entity.getDressEffectInfo();
                if (dressEffectInfo != null) {
                    give.giftAnimation = String.valueOf(dressEffectInfo.getEffectId());
                }
                intent.putExtra("info", give);
                startEnterActivity(intent);
            } else if (id == R.id.buy_tv) {
                buy();
            } else if (id == R.id.wishView) {
                // Mirrors the gift path but fills a Wish with price fields, without product type
                // or animation; nothing happens when getEntity returns null.
                final GoldCoinProductDetailEntity entity = getEntity();
                if (entity != null) {
                    final Intent intent = new Intent(getContext(), ShareInviteActivity.class);
                    intent.putExtra("from", 1000);  // 许愿黄金服装
                    final ShareContract.Wish wish = new ShareContract.Wish();
                    final GoldCoinProductsEntity goldCoinProductsEntity = entity.getGoldCoinProductsEntity();
                    if (goldCoinProductsEntity != null) {
                        wish.giftImage = goldCoinProductsEntity.getImage();
                        wish.productId = goldCoinProductsEntity.getProductId();
                        wish.giftName = LangManager.instance().findValidText(goldCoinProductsEntity.getName());
                        wish.giftImage = goldCoinProductsEntity.getImage();
                        if (mEffectivenessInfo != null) {
                            wish.duration = mEffectivenessInfo.getDuration();
                            wish.giftPrice = mEffectivenessInfo.getGold();
                            if (goldCoinProductsEntity.hasDiscount()) {
                                wish.giftOriginalPrice = mEffectivenessInfo.getOriginal();
                            }
                        } else {
                            wish.giftPrice = goldCoinProductsEntity.getGold();
                            if (goldCoinProductsEntity.hasDiscount()) {
                                wish.giftOriginalPrice = goldCoinProductsEntity.getOriginal();
                            }
                        }
                    }
                    intent.putExtra("info", wish);
                    startEnterActivity(intent);
                }
            }
        }
    };

    /**
     * Returns the current selection, which is null before initLimitTimeLayout runs or when there
     * are no options.
     */
    public EffectivenessInfo selectEffectiveness() {
        return mEffectivenessInfo;
    }
}
