/*
 * Shows a list of accompaniment songs, one row per AccompanySongInfo, with the singer avatar, song
 * name, singer nickname, MV and chorus markers, and a divider style. The constructor and
 * setBeatSongsInfo both fill one private list that getCount, getItem and getView read, and
 * setBeatSongsInfo also triggers a redraw. Rows are recycled through a ViewHolder kept in the
 * view's tag. getView returns a null view for any position past the end of the list.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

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
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.model.accompany.AccompanySongInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class OriginalAccompanyAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater mInflater = null;

    /**
     * Never null after construction. The constructor and setBeatSongsInfo only change its contents
     * in place, so the caller's list is never kept.
     */
    private ArrayList<AccompanySongInfo> beatSongList = null;
    private DisplayImageOptions options;

    public OriginalAccompanyAdapter(Context context, ArrayList<AccompanySongInfo> beatSongsList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // Copying into a new list means later edits to the caller's list have no effect until
        // setBeatSongsInfo is called.
        beatSongList = new ArrayList<AccompanySongInfo>();
        if (beatSongsList != null) {
            beatSongList.addAll(beatSongsList);

        }
        // One set of options is built here and reused for every avatar load, with
        // public_default_head as its drawable.
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (!CollectionUtils.isEmpty(beatSongList)) {
            count = beatSongList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list. A position outside 0..size-1 on a non-empty list
        // throws IndexOutOfBoundsException.
        return CollectionUtils.isEmpty(beatSongList) ? null : beatSongList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setBeatSongsInfo(ArrayList<AccompanySongInfo> beatSongsInfo) {
        // The list is cleared first, so a null or empty argument leaves the adapter showing zero
        // rows rather than the old data.
        beatSongList.clear();
        if (!CollectionUtils.isEmpty(beatSongsInfo)) {
            beatSongList.addAll(beatSongsInfo);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int count = getCount();
        ViewHolder mViewHolder = null;
        // Positions at or beyond getCount() skip all binding and fall through to return a null
        // view.
        if (position < count) {
            if (view == null) {
                view = mInflater.inflate(R.layout.original_accompany_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.img_avatar = (CircleImageView) view
                        .findViewById(R.id.img_avatar);
                mViewHolder.iv_song_hc = (ImageView) view
                        .findViewById(R.id.iv_song_hc);
                mViewHolder.tv_song_name = (BaseTextView) view
                        .findViewById(R.id.tv_song_name);
                mViewHolder.img_song_mv = (ImageView) view
                        .findViewById(R.id.img_song_mv);
                mViewHolder.img_song_chorus = (ImageView) view
                        .findViewById(R.id.img_song_chorus);
                mViewHolder.divider_buttom = view.findViewById(R.id.divider_buttom);
                mViewHolder.divider_song = view.findViewById(R.id.divider_song);
                mViewHolder.nick = (BaseTextView) view.findViewById(R.id.nick);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            AccompanySongInfo info = beatSongList.get(position);
            if (info != null) {
                String avatarUrl = info.getAvatar().getNormal();
                ImageLoader.getInstance().displayImage(avatarUrl, mViewHolder.img_avatar,
                        options);
                // The singer's user id is stored as the avatar view's plain tag, replacing any
                // earlier one, for whatever reads that tag later.
                mViewHolder.img_avatar.setTag(info.getSingerUserId());
                mViewHolder.tv_song_name.setText(info.getName());
                // Both branches set visibility because a recycled row may still carry the marker
                // state of the song it showed before.
                if (info.getIsMV()) {
                    mViewHolder.img_song_mv.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.img_song_mv.setVisibility(View.GONE);
                }
                if (info.getIsChorus()) {
                    mViewHolder.img_song_chorus.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.img_song_chorus.setVisibility(View.GONE);
                }
                String nickName = info.getSingerNickname();
                mViewHolder.nick.setText(nickName);
            }

            // Only the last row swaps to the bottom divider. With 3 songs, position 2 hides
            // divider_song and shows divider_buttom, and positions 0 and 1 do the reverse.
            if (!CollectionUtils.isEmpty(beatSongList)) {
                if (beatSongList.size() - 1 ==  position) {
                    mViewHolder.divider_song.setVisibility(View.GONE);
                    mViewHolder.divider_buttom.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.divider_song.setVisibility(View.VISIBLE);
                    mViewHolder.divider_buttom.setVisibility(View.GONE);
                }
            }

        } else {
            view = null;
        }
        return view;

    }

    private class ViewHolder {
        CircleImageView img_avatar;
        ImageView iv_song_hc;
        BaseTextView tv_song_name;
        ImageView img_song_mv;
        ImageView img_song_chorus;
        BaseTextView nick;
        View divider_buttom;
        View divider_song;

    }
}
