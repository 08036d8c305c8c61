/*
 * Supplies the banner view with one RechargeGoldCoinProductBannerFragment per
 * GoldCoinBannerEntity. Every fragment gets the same recharge-reward amount and the same two
 * dress-item lists given to the constructor.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.goldcoin.banner;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.widget.banner.BannerFragment;
import com.pelnoren.chunk.app.widget.banner.BannerViewV2;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.user.shop.GoldCoinBannerEntity;

import java.util.List;

public class RechargeGoldCoinProductBannerAdapter extends BannerViewV2.BannerAdapter<GoldCoinBannerEntity> {

    private final int mNextFashionRewardNeedRecharge;
    private final List<SimpleDressItemInfo> mNextRechargeCosPlayItemList;
    private final List<SimpleDressItemInfo> mCanReceiveCosPlayItemList;

    public RechargeGoldCoinProductBannerAdapter(FragmentActivity activity,
                                                int nextFashionRewardNeedRecharge,
                                                List<SimpleDressItemInfo> nextRechargeCosPlayItemList,
                                                List<SimpleDressItemInfo> canReceiveCosPlayItemList) {
        super(activity);
        mNextFashionRewardNeedRecharge = nextFashionRewardNeedRecharge;
        mNextRechargeCosPlayItemList = nextRechargeCosPlayItemList;
        mCanReceiveCosPlayItemList = canReceiveCosPlayItemList;
    }

    @Override
    public BannerFragment getItemFragment(GoldCoinBannerEntity info) {
        RechargeGoldCoinProductBannerFragment fragment = new RechargeGoldCoinProductBannerFragment();
        // A null listener makes the fragment use its own click handler, which opens the banner
        // link and reports the click.
        fragment.set(info, null,
                mNextFashionRewardNeedRecharge,
                mNextRechargeCosPlayItemList,
                mCanReceiveCosPlayItemList);
        return fragment;
    }

}
