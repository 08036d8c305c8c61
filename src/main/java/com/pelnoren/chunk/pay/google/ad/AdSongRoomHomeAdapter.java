/*
 * Extends the base room list adapter to add one banner ad row to the list. The header sits at
 * position 0, the first room at 1, the ad at 2, the other rooms after it, and the footer at the
 * last position. The view type, data lookup, first and last checks and item count all use the same
 * offsets, so adFirstPos and adStartInterval must change together with them.
 */
package com.pelnoren.chunk.pay.google.ad;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.pelnoren.chunk.controller.adapter.home.BaseSongRoomHomeAdapter;
import com.pelnoren.chunk.model.home.RecommendationsInfo;
import com.pelnoren.party.R;

import java.util.List;

public class AdSongRoomHomeAdapter extends BaseSongRoomHomeAdapter {

    public AdSongRoomHomeAdapter(Context context, BaseSongRoomHomeAdapter.IOnIntoRoomListener intoRoomListener) {
        super(context, intoRoomListener);
    }

    /**
     * Number of rows before the first room, which is the header. calculateItemCount also uses it
     * as the footer and ad count.
     */
    private final int adStartInterval = 1;
    /**
     * Adapter position of the single ad row.
     */
    private final int adFirstPos = 2;

    @Override
    public RecyclerView.ViewHolder onCreateUnknownTypeHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // -2: ad item type
        if (viewType == -2) {
            FrameLayout view = (FrameLayout) mLayoutInflater.inflate(R.layout.song_room_ad_layout, parent, false);
            viewHolder = new RoomAdHolder(view);
        }
        return viewHolder;
    }

    /**
     * The footer test runs before the ad test. With one room the list has four rows, so position 2
     * is still the ad and position 3 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // 0: header, -1: footer, -2: ad, 1: room item
        return position == 0 ? 0 :
                (getItemCount() - 1 == position ? -1 :
                        (position == adFirstPos ? -2 : 1));
    }

    @Override
    public RecommendationsInfo findData(int position, List<RecommendationsInfo> data) {
        RecommendationsInfo returnValue = null;
        int dataSize = data == null ? 0 : data.size();
        // Rows at or past the ad position shift by one extra slot. With five rooms, position 1
        // maps to index 0, position 3 to index 1 and position 6 to index 4. Position 7 fails the
        // upper bound and returns null, as does any position when the data is null or empty.
        int adFirstAdd = position >= adFirstPos ? 1 : 0;
        if (dataSize > 0 && position >= adStartInterval && position < dataSize + adStartInterval + adFirstAdd) {
            returnValue = data.get(position - adStartInterval - adFirstAdd);
        }
        return returnValue;
    }

    @Override
    public boolean isFirstData(int position, List<RecommendationsInfo> data) {
        // Position 1 is the first room, since only the header comes before it.
        return position == adStartInterval;
    }

    @Override
    public boolean isLastData(int position, List<RecommendationsInfo> data) {
        boolean returnValue = true;
        int dataSize = data == null ? 0 : data.size();
        int adFirstAdd = position >= adFirstPos ? 1 : 0;
        // Uses the same offset as findData. With five rooms, only position 6 gives index 4 and
        // returns true.
        if (position - adStartInterval - adFirstAdd != dataSize - 1) {
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public synchronized int calculateItemCount(List<RecommendationsInfo> data) {
        int returnValue = 0;
        int itemCount = data == null ? 0 : data.size();
        int adCount = itemCount < 1 ? 0 : adStartInterval;
        if (itemCount != 0) {// 有数据时添加header和footer
            itemCount = itemCount + adStartInterval + //header
                    adStartInterval + // footer
                    adCount; // ad;
        }
        returnValue = itemCount;
        return returnValue;
    }

    /**
     * Holds one large home banner that is created and requested once, when the holder is
     * constructed.
     */
    private class RoomAdHolder extends RecyclerView.ViewHolder {

        private final AdView adView;

        RoomAdHolder(FrameLayout itemView) {
            super(itemView);
            Context context = itemView.getContext();
            this.adView = AdMobBannerGenerator.generateHomeAdView(context, true);
            if (adView != null) {
                // Fills the width, wraps the height and centres the banner inside the inflated
                // frame.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                adView.setLayoutParams(lp);
                itemView.addView(adView);
                // A failed load sets the banner to GONE, so it takes no space in the frame.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        RoomAdHolder.this.adView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
