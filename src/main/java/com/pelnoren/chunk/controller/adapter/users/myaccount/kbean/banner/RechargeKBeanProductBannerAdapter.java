/*
 * Supplies the pages of a banner view for recharge products: each KDShopBannerEntity becomes its
 * own new RechargeKBeanProductBannerFragment.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.kbean.banner;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.widget.banner.BannerFragment;
import com.pelnoren.chunk.app.widget.banner.BannerViewV2;
import com.pelnoren.chunk.model.user.shop.KDShopBannerEntity;

public class RechargeKBeanProductBannerAdapter extends BannerViewV2.BannerAdapter<KDShopBannerEntity> {
    public RechargeKBeanProductBannerAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public BannerFragment getItemFragment(KDShopBannerEntity shopBannerEntity) {
        RechargeKBeanProductBannerFragment fragment = new RechargeKBeanProductBannerFragment();
        // A null listener makes the fragment attach its own click handler, which opens the banner
        // link and reports the click.
        fragment.set(shopBannerEntity, null);
        return fragment;
    }
}
