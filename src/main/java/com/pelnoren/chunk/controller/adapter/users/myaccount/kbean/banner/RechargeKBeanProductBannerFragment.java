/*
 * Shows one recharge-product banner image and handles taps on it. The owner passes the entity and
 * an optional listener to set before the view is built. onCreateViewCustom then loads the icon
 * with rounded corners, stores the entity as the image's tag and attaches either the caller's
 * listener or the built-in handler. The built-in handler reads the entity back from the tag, opens
 * its link in a web page, reports the click and posts it to the banner-click endpoint.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.kbean.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.banner.BannerFragment;
import com.pelnoren.chunk.model.home.BannerClickedReport;
import com.pelnoren.chunk.model.user.shop.KDShopBannerEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

/**
 * -- 充值逗币产品banner 提供adapter
 */
public class RechargeKBeanProductBannerFragment extends BannerFragment {

    /**
     * Null until set runs; in that case the view is left without an image, a tag or click
     * handling.
     */
    private KDShopBannerEntity mInfo;
    /**
     * Built once per fragment: a placeholder is shown while loading, and corners are rounded by 10
     * dp converted to pixels.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.me_placeholder)
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10)))
            .setDuplicateLoadUriToDisplay(false)
            .build();
    /**
     * The caller's listener; when it is non-null it replaces the built-in handler entirely.
     */
    private OnBaseClickListener mOnBaseClickListener;
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            // The tag is set in onCreateViewCustom; any other tag type makes the tap do nothing.
            if (tag instanceof KDShopBannerEntity) {
                KDShopBannerEntity bannerEntity = (KDShopBannerEntity) tag;
                FragmentActivity activity = getActivity();
                // getActivity is null once the fragment is detached, so the link and both reports
                // are skipped then.
                if (activity != null) {
                    new WebIntent.Builder(activity).setData(bannerEntity.getLink()).build().show();
                    new BannerClickedReport().reportBannerClicked(getContext(), bannerEntity.getBannerId());
                    clickBanner(activity, bannerEntity.getBannerId());
                }
                // Forwards the tap to the caller's listener if one has been set by now.
                if (mOnBaseClickListener != null) {
                    mOnBaseClickListener.onClick(v);
                }
            }
        }
    };

    /**
     * Must be called before the view is created, since onCreateViewCustom reads both values only
     * once.
     */
    public void set(KDShopBannerEntity entity, OnBaseClickListener onBaseClickListener) {
        mInfo = entity;
        mOnBaseClickListener = onBaseClickListener;
    }

    @Override
    public View onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recharge_k_douproduct_banner_fragment, container, false);
        if (mInfo != null) {
            ImageView bannerView = view.findViewById(R.id.banner_view);
            ImageLoader.ins().displayImage(mInfo.getIcon(), bannerView, mOptions);
            if (mOnBaseClickListener != null) {
                bannerView.setOnClickListener(mOnBaseClickListener);
            } else {
                bannerView.setOnClickListener(onBaseClickListener);
            }
            bannerView.setTag(mInfo);
        }
        return view;
    }

    /**
     * banner点击数据统计
     */
    public void clickBanner(Context context, int bannerId) {
        // Fire-and-forget POST with the id sent as a string, e.g. bannerId 42 becomes "42"; the
        // response is ignored and no toast is requested.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/banner/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("bannerId", String.valueOf(bannerId))
                .isShowToast(false)
                .buildOwn().enqueue();
    }
}
