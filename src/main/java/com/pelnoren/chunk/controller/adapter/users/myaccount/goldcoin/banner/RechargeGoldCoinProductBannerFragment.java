/*
 * Shows one gold-coin banner image and, for banners of type "rebate", a panel with up to two
 * reward dress items and their level icons. Claimable items take priority over items unlocked by
 * the next recharge, and the next-recharge case also shows the amount needed. set must be called
 * before the view is created, because onCreateViewCustom binds nothing while mInfo is null. A tap
 * on the image opens the banner link in a WebIntent. It reports the click both through
 * BannerClickedReport and through a POST to /api/banner/click.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.goldcoin.banner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.util.CollectionUtils;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.banner.BannerFragment;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.home.BannerClickedReport;
import com.pelnoren.chunk.model.user.shop.GoldCoinBannerEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.List;

public class RechargeGoldCoinProductBannerFragment extends BannerFragment {
    private View ll_recharge_1;
    private View ll_recharge_2;

    private TextView gold_recharge_dress_tv1;
    private ImageView gold_recharge_dress_iv1;
    private TextView gold_recharge_dress_tv2;
    private ImageView gold_recharge_dress_iv2;
    /**
     * Stays null until set is called. When it is null, the inflated layout is returned with no
     * image, tag or visibility changes.
     */
    private GoldCoinBannerEntity mInfo;
    private OnBaseClickListener mOnBaseClickListener;
    private int mNextFashionRewardNeedRecharge;
    private List<SimpleDressItemInfo> mNextRechargeCosPlayItemList;
    private List<SimpleDressItemInfo> mCanReceiveCosPlayItemList;

    /**
     * Only stores the values. The view reads them when onCreateViewCustom runs, so calling this
     * afterwards does not update an existing view.
     */
    public void set(GoldCoinBannerEntity info, OnBaseClickListener listener,
                    int nextFashionRewardNeedRecharge,
                    List<SimpleDressItemInfo> nextRechargeCosPlayItemList,
                    List<SimpleDressItemInfo> canReceiveCosPlayItemList
    ) {
        mInfo = info;
        mOnBaseClickListener = listener;

        mNextFashionRewardNeedRecharge = nextFashionRewardNeedRecharge;
        mNextRechargeCosPlayItemList = nextRechargeCosPlayItemList;
        mCanReceiveCosPlayItemList = canReceiveCosPlayItemList;
    }

    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recharge_gold_coin_product_banner_fragment, container, false);
        if (mInfo != null){
            ImageView imageView = view.findViewById(R.id.user_gold_coin_banner_imageView);
            ImageLoader.ins().displayImage(mInfo.getIcon(), imageView, mOptions);
            // A supplied listener replaces the built-in handler entirely, so in that case no link
            // is opened and no click is reported here.
            if (mOnBaseClickListener != null) {
                imageView.setOnClickListener(mOnBaseClickListener);
            } else {
                imageView.setOnClickListener(onBaseClickListener);
            }
            // The tag lets the click handler recover the entity without holding a reference to
            // this fragment's fields.
            imageView.setTag(mInfo);

            View nextRechargeGoldLayout = view.findViewById(R.id.ll_next_recharge_gold);
            View rechargeHint = view.findViewById(R.id.tv_recharge_hint);
            TextView nextRechargeGoldCount = view.findViewById(R.id.tv_next_recharge_gold_count);
            ll_recharge_1 = view.findViewById(R.id.ll_recharge_1);
            ll_recharge_2 = view.findViewById(R.id.ll_recharge_2);
            gold_recharge_dress_tv1 = view.findViewById(R.id.gold_recharge_dress_tv1);
            gold_recharge_dress_iv1 = view.findViewById(R.id.gold_recharge_dress_iv1);
            gold_recharge_dress_tv2 = view.findViewById(R.id.gold_recharge_dress_tv2);
            gold_recharge_dress_iv2 = view.findViewById(R.id.gold_recharge_dress_iv2);

            // TextUtils.equals is null-safe, so a null type takes the else branch and hides the
            // whole reward panel.
            if (TextUtils.equals(mInfo.getType(), "rebate")) {
                nextRechargeGoldLayout.setVisibility(View.VISIBLE);
                rechargeHint.setVisibility(View.VISIBLE);
                nextRechargeGoldCount.setVisibility(View.VISIBLE);
                ll_recharge_1.setVisibility(View.VISIBLE);
                ll_recharge_2.setVisibility(View.VISIBLE);
                gold_recharge_dress_tv1.setVisibility(View.VISIBLE);
                gold_recharge_dress_iv1.setVisibility(View.VISIBLE);
                gold_recharge_dress_tv2.setVisibility(View.VISIBLE);
                gold_recharge_dress_iv2.setVisibility(View.VISIBLE);
                // Claimable items win over next-recharge items. In this case the hint is shown and
                // the recharge-amount row is only made INVISIBLE, so it keeps its space.
                if (!CollectionUtils.isEmpty(mCanReceiveCosPlayItemList)) {
                    rechargeHint.setVisibility(View.VISIBLE);
                    nextRechargeGoldLayout.setVisibility(View.INVISIBLE);
                    onBindHeaderView(mCanReceiveCosPlayItemList);
                } else if (!CollectionUtils.isEmpty(mNextRechargeCosPlayItemList)) {
                    rechargeHint.setVisibility(View.GONE);
                    // The amount is passed as the format argument of gold_shop_recharge_hint, and
                    // the generic hint is hidden in favour of this row.
                    nextRechargeGoldCount.setText(nextRechargeGoldCount.getResources()
                            .getString(R.string.gold_shop_recharge_hint, mNextFashionRewardNeedRecharge));
                    nextRechargeGoldLayout.setVisibility(View.VISIBLE);
                    onBindHeaderView(mNextRechargeCosPlayItemList);
                } else {
                    rechargeHint.setVisibility(View.GONE);
                    nextRechargeGoldLayout.setVisibility(View.INVISIBLE);
                    onBindHeaderView(null);
                }
            } else {
                nextRechargeGoldLayout.setVisibility(View.GONE);
                rechargeHint.setVisibility(View.GONE);
                nextRechargeGoldCount.setVisibility(View.GONE);
                ll_recharge_1.setVisibility(View.GONE);
                ll_recharge_2.setVisibility(View.GONE);
                gold_recharge_dress_tv1.setVisibility(View.GONE);
                gold_recharge_dress_iv1.setVisibility(View.GONE);
                gold_recharge_dress_tv2.setVisibility(View.GONE);
                gold_recharge_dress_iv2.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Each image shows the me_placeholder drawable while loading and has its corners rounded with
     * a 10dp radius converted to pixels.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.me_placeholder)
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10.0F)))
            .setDuplicateLoadUriToDisplay(false)
            .build();

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof GoldCoinBannerEntity) {
                GoldCoinBannerEntity item = (GoldCoinBannerEntity) tag;
                FragmentActivity activity = getActivity();
                // If the fragment is detached there is no activity to start from, so navigation
                // and both click reports are skipped.
                if (activity != null) {
                    WebIntent intent = new WebIntent.Builder(activity)
                            .setData(item.getLink())
                            .build();
                    intent.show();
                    //上报点击事件
                    BannerClickedReport mBannerClickedReport = new BannerClickedReport();
                    mBannerClickedReport.reportBannerClicked(getContext(), item.getBannerId());

                    clickBanner(activity, item.getBannerId());
                }

                // This forwards only when set supplied a listener after this handler was attached,
                // since a non-null listener otherwise replaces it.
                if (mOnBaseClickListener != null) {
                    mOnBaseClickListener.onClick(v);
                }
            }
        }
    };

    /**
     * Only the first two items are used and any further ones are ignored. A null or empty list
     * hides both slots. A null first element lets the second fill slot 1, so [null, B] shows B in
     * slot 1 and hides slot 2.
     */
    private void onBindHeaderView(List<SimpleDressItemInfo> data) {
        SimpleDressItemInfo firstInfo = null;
        SimpleDressItemInfo secondInfo = null;
        if (data != null && !data.isEmpty()) {
            firstInfo = data.get(0);
            if (data.size() > 1) {
                secondInfo = data.get(1);
            }
        }

        if (firstInfo == null && secondInfo == null) {
            // INVISIBLE rather than GONE keeps the banner height stable whether or not items are
            // shown.
            ll_recharge_1.setVisibility(View.INVISIBLE);
            ll_recharge_2.setVisibility(View.INVISIBLE);
        } else if (firstInfo != null && secondInfo == null) {
            gold_recharge_dress_tv1.setText(firstInfo.getName());
            gold_recharge_dress_iv1.setImageResource(AssistLevelUtil.getLevelResId(firstInfo.getLevel()));
            ll_recharge_1.setVisibility(View.VISIBLE);
            ll_recharge_2.setVisibility(View.INVISIBLE);
        } else if (secondInfo != null && firstInfo == null) {
            gold_recharge_dress_tv1.setText(secondInfo.getName());
            gold_recharge_dress_iv1.setImageResource(AssistLevelUtil.getLevelResId(secondInfo.getLevel()));
            ll_recharge_1.setVisibility(View.VISIBLE);
            ll_recharge_2.setVisibility(View.INVISIBLE);
        } else {
            gold_recharge_dress_tv1.setText(firstInfo.getName());
            gold_recharge_dress_iv1.setImageResource(AssistLevelUtil.getLevelResId(firstInfo.getLevel()));
            ll_recharge_1.setVisibility(View.VISIBLE);
            gold_recharge_dress_tv2.setText(secondInfo.getName());
            gold_recharge_dress_iv2.setImageResource(AssistLevelUtil.getLevelResId(secondInfo.getLevel()));
            ll_recharge_2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the banner id as the string parameter "bannerId" to /api/banner/click with toasts
     * turned off, and passes an OwnRequest.IgnoreCallback as the callback.
     */
    public void clickBanner(Context context, int bannerId) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/banner/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("bannerId", String.valueOf(bannerId))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
}
