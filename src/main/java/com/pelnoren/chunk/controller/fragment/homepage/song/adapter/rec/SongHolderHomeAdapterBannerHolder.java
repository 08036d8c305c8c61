/*
 * Shows a list of SongHomeBannerChildEntity items in a BannerViewV2 carousel. The banner's adapter
 * is built once per holder with the shared click listener and rounded image options. Each bind
 * swaps in new data and schedules auto-scroll again.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter.rec;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.banner.BannerViewV2;
import com.pelnoren.chunk.controller.fragment.homepage.song.banner.SongHomeBannerAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.party.R;

import java.util.List;

public class SongHolderHomeAdapterBannerHolder extends RecyclerView.ViewHolder {
    private final Context mContext;
    private final OnBaseClickListener mClickListener;
    private final DisplayImageOptions mRoundOptions;
    private final BannerViewV2 songHomeBannerView;
    private final SongHomeBannerAdapter adapter;

    public SongHolderHomeAdapterBannerHolder(View itemView, OnBaseClickListener clickListener, DisplayImageOptions roundOptions) {
        super(itemView);
        mContext = itemView.getContext();
        mClickListener = clickListener;
        mRoundOptions = roundOptions;
        //设置banner
        songHomeBannerView = itemView.findViewById(R.id.song_home_bannerView);
        adapter = new SongHomeBannerAdapter(((FragmentActivity) mContext), mClickListener, mRoundOptions);
        songHomeBannerView.setAdapter(adapter);
    }

    public void onBind(List<SongHomeBannerChildEntity> data) {
        // Binding does nothing unless the item view's context is a FragmentActivity.
        if (mContext instanceof FragmentActivity) {
            adapter.setData(data);
            // Auto-scroll starts from a call posted 250 ms later rather than directly, so it runs
            // after the current bind pass. Every rebind posts another such call.
            songHomeBannerView.postDelayed(() -> songHomeBannerView.startAutoScroll(3000, 0), 250);
        }
    }
}
