/*
 * Feeds a list view with gift icons and counts for a song player. Data arrives only through
 * refreshData, which stores the caller's list and asks the view to redraw. getView reuses row
 * views through a holder kept in each row's tag. All rows share one set of image options built
 * with the default player-gift drawable.
 */
package com.pelnoren.chunk.controller.adapter.users.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.model.user.gift.SongPlayerGiftInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PresentListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    /**
     * Null until the first non-empty refresh; getCount reports 0 in that state.
     */
    private List<SongPlayerGiftInfo> mData;

    private final DisplayImageOptions options;


    public PresentListAdapter(Context mContext) {
        mInflater = LayoutInflater.from(mContext);

        options = LoadImageUtils.getBuilder(R.drawable.room_playback_player_gift_default).build();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Entries are not exposed here; rows are bound straight from mData in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SongPlayerGiftInfo songPlayerGiftInfo = mData.get(position);
        InnerHolder holder;
        if (convertView == null) {
            holder = new InnerHolder();
            // A new row inflates the layout and stores the holder as its tag, which the else
            // branch reads back when the row is recycled.
            convertView = holder.bind(mInflater, parent);
        } else {
            holder = (InnerHolder) convertView.getTag();
        }
        // A null entry leaves a recycled row showing its previous gift.
        if (songPlayerGiftInfo != null) {
            holder.setData(songPlayerGiftInfo);
        }
        return convertView;
    }


    private class InnerHolder {
        private View mRootView;
        private ImageView iv_presentType;
        private BaseTextView btv_presentCount;

        View bind(LayoutInflater inflater, ViewGroup parent) {
            mRootView = inflater.inflate(R.layout.item_song_player_present_list, parent, false);
            iv_presentType = (ImageView) mRootView.findViewById(R.id.iv_presentType);
            btv_presentCount = (BaseTextView) mRootView.findViewById(R.id.btv_presentCount);
            mRootView.setTag(this);
            return mRootView;
        }

        void setData(SongPlayerGiftInfo presentInfo) {
            //加载礼物图片
            ImageLoader.ins().displayImage(presentInfo.getIconUrl_hover(), iv_presentType, options);

            // The count is formatted by NumberUtil and prefixed with "× ", so a row reads as the
            // multiplication sign followed by the formatted gift number.
            btv_presentCount.setText(String.format(Locale.getDefault(), "× %s", NumberUtil.formatNumber(btv_presentCount.getContext(), presentInfo.getGiftNum())));
        }
    }

    public void refreshData(ArrayList<SongPlayerGiftInfo> data) {
        // A null or empty list is ignored, so the previous data and rows stay on screen.
        if (CollectionUtils.isEmpty(data)) /*防空*/ {
            return;
        }
        mData = data;
        notifyDataSetChanged();
    }
}
