/*
 * Backs a list of accompaniment songs, drawing each AccompanyInfo with one of three row layouts
 * picked by the AdapterMode given at construction. Rows come from an internal list that setData
 * replaces and addData extends. Each change hands the whole list to RecordController's
 * syncLocalCacheBeatInfo before the list redraws. Every row holds a RecordButtonsView that gets
 * the current AccompanyOperateEnum and, unless that value is ACCOMPANY_DEFAULT, this adapter as
 * its callback, so button events return here and go on to an optional IRoomSingSongListener or to
 * EventProxy. The operate value is read at bind time, so changing it affects only rows bound
 * afterwards.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing the button listener lets the adapter register itself on the RecordButtonsView of
 * every row it binds.
 */
public class SongListAdapter extends BaseAdapter implements RecordButtonsView.IRoomSingSongListener {

    /**
     * Built once in the constructor with the default head drawable as placeholder and EXACTLY
     * scaling, then shared by every avatar load in common and hot rows.
     */
    private DisplayImageOptions options;
    /**
     * Never null after construction; setData and addData copy elements into this list rather than
     * keeping the caller's list.
     */
    private List<AccompanyInfo> dataList;
    /**
     * May be null, in which case inflater is never created and getView hands back convertView
     * untouched for every row.
     */
    private Context context;
    private AdapterMode mode;
    private LayoutInflater inflater;
    private IRoomSingSongListener roomSingSongListener;
    /**
     * Null until setAccompanyOperateEnum is called; null compares unequal to ACCOMPANY_DEFAULT, so
     * rows then still register this adapter as their button listener.
     */
    private AccompanyOperateEnum mAccompanyOperateEnum;
    /**
     * Used only by singer rows; stays null when context or its resources are missing, which leaves
     * the marker blank.
     */
    private Drawable mDrawable = null;
    /**
     * Gap between song name and marker drawable; stays 0 without resources.
     */
    private int mPaddingSmall = 0;
    private Bundle bundle;

    public SongListAdapter(Context context, AdapterMode mode) {
        this(context, mode, null);
    }

    /**
     * Resolves the inflater, marker drawable and padding once here, so getView does no resource
     * lookups for them.
     */
    public SongListAdapter(Context context, AdapterMode mode, Bundle bundle) {
        this.context = context;
        this.mode = mode;
        this.bundle = bundle;
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).imageScaleType(ImageScaleType.EXACTLY).build();
        dataList = new ArrayList<AccompanyInfo>();
        if (this.context != null) {
            inflater = LayoutInflater.from(this.context);
            Resources res = this.context.getResources();
            if (res != null) {
                mDrawable = res.getDrawable(R.drawable.hq);
                mPaddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
            }
        }
    }

    public void setAccompanyOperateEnum(AccompanyOperateEnum accompanyOperateEnum) {
        mAccompanyOperateEnum = accompanyOperateEnum;
    }

    /**
     * Null or empty input leaves the list empty, but the sync and redraw still run, so the list
     * shows no rows.
     */
    public void setData(List<AccompanyInfo> dataList) {
        this.dataList.clear();
        if (!CollectionUtils.isEmpty(dataList)) {
            this.dataList.addAll(dataList);
        }
        // The sync runs on the adapter's own list before notifyDataSetChanged, so anything it sets
        // on the items is in place when rows rebind.
        RecordController.getInstance().syncLocalCacheBeatInfo(this.dataList);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input appends nothing and only resyncs and redraws.
     */
    public void addData(List<AccompanyInfo> dataList) {
        if (!CollectionUtils.isEmpty(dataList)) {
            this.dataList.addAll(dataList);
        }
        // The full list is passed again after an append, not only the new items, so earlier rows
        // are sent to syncLocalCacheBeatInfo once more.
        RecordController.getInstance().syncLocalCacheBeatInfo(this.dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    @Override
    public AccompanyInfo getItem(int position) {
        // Out-of-range positions give null instead of throwing; with 5 items, position 5 or -1
        // returns null, and getView then returns convertView unchanged.
        return !CollectionUtils.isEmpty(dataList) && dataList.size() > position && position >= 0 ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever an item is removed or the list is
        // replaced.
        return position;
    }

    /**
     * Removes the first element equal to info by AccompanyInfo.equals; an item not in the list
     * still triggers a redraw.
     */
    public void remove(AccompanyInfo info) {
        if (dataList != null) {
            dataList.remove(info);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccompanyInfo info = getItem(position);
        // Each row-building method below relies on these three being non-null, so this guard must
        // stay ahead of the switch.
        if (context == null || inflater == null || info == null) return convertView;
        // mode must be non-null; switching on a null enum throws NullPointerException.
        switch (mode) {
            case commonBeat:
                convertView = getViewCommonBeat(info, position, convertView, parent);
                break;
            case singerBeat:
                convertView = getViewSingerBeat(info, position, convertView, parent);
                break;
            case hotBeat:
                convertView = getViewHotBeat(info, position, convertView, parent);
            default:
                break;
        }

        return convertView;
    }

    //热门歌手歌曲
    private View getViewHotBeat(AccompanyInfo info, int position, View convertView, ViewGroup parent) {
        ViewHolderHot holderHot;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hot_song_item, parent, false);
            holderHot = new ViewHolderHot();
            holderHot.category_detail_image = (ImageView) convertView.findViewById(R.id.category_detail_image);
            holderHot.category_detail_song_name = (BaseTextView) convertView.findViewById(R.id.category_detail_song_name);
            holderHot.category_detail_songer_name = (BaseTextView) convertView.findViewById(R.id.category_detail_songer_name);
            holderHot.divider_buttom = convertView.findViewById(R.id.divider_buttom);
            holderHot.divider_singer = convertView.findViewById(R.id.divider_singer);
            holderHot.recordButton = (RecordButtonsView) convertView.findViewById(R.id.recordButton);
            holderHot.already_song_img = (ImageView) convertView.findViewById(R.id.already_song_img);
            convertView.setTag(holderHot);
        } else {
            holderHot = (ViewHolderHot) convertView.getTag();
            holderHot.already_song_img.setTag(position);
        }
        // Operate value and listener are set again on every bind, before setData, because a
        // recycled button still carries the settings of the row it last showed.
        holderHot.recordButton.setAccompanyOperateEnum(mAccompanyOperateEnum);
        // Under ACCOMPANY_DEFAULT the button gets no listener, so no callbacks reach this adapter
        // from that row.
        holderHot.recordButton.setRoomSingSongListener(mAccompanyOperateEnum != AccompanyOperateEnum.ACCOMPANY_DEFAULT ? this : null);
        holderHot.recordButton.setData(info);
        holderHot.category_detail_song_name.setText(info.convertAccompanyName());
        alreadySong(info, holderHot.already_song_img);
        // Two singers are joined with a slash before language conversion; singer "A" and second
        // singer "B" become "A/B". With no second singer only the first name is shown.
        String songer_name = "";
        if (!TextUtils.isEmpty(info.getSingerNameOne())) {
            songer_name = info.getSingerName() + "/" + info.getSingerNameOne();
            holderHot.category_detail_songer_name.setText(LangManager.instance().convertString(songer_name));
        } else {
            holderHot.category_detail_songer_name.setText(LangManager.instance().convertString(info.getSingerName()));
        }
        // A beat type of 3 puts the hq drawable right of the song name; any other type clears
        // drawable and padding so a recycled row does not keep the marker.
        if (info.getBeatType() == 3) {
            holderHot.category_detail_song_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(context, R.drawable.hq), null);
            holderHot.category_detail_song_name.setCompoundDrawablePadding(mPaddingSmall);
        } else {
            holderHot.category_detail_song_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holderHot.category_detail_song_name.setCompoundDrawablePadding(0);
        }
        String url = info.getSingerAvatar();
        // The avatar request goes through the shared options, so a missing or failed image falls
        // back to the default head.
        ImageLoader.getInstance().displayImage(url, holderHot.category_detail_image, options);
        // Only the last row shows divider_buttom; the rest show divider_singer. With 4 items,
        // position 3 gets the bottom divider and positions 0 to 2 the singer divider. Both are set
        // every bind to undo a recycled row's state.
        if (!CollectionUtils.isEmpty(dataList)) {
            if (dataList.size() - 1 == position) {
                holderHot.divider_singer.setVisibility(View.GONE);
                holderHot.divider_buttom.setVisibility(View.VISIBLE);
            } else {
                holderHot.divider_singer.setVisibility(View.VISIBLE);
                holderHot.divider_buttom.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * The marker shows only in ACCOMPANY_ROOM_ON_WHEAT mode and only when RoomManager reports the
     * beat id as already in the mic sequence. It is hidden in every other case so recycled rows
     * reset. The room is queried on each bind, so it reflects the mic sequence only as of the last
     * redraw.
     */
    private void alreadySong(AccompanyInfo info, ImageView img_song) {
        if (mAccompanyOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT) {
            if (RoomManager.instance().getMembersAndMicSequenceManager().isBeatInMicSequence(info.getBeatId())) {
                img_song.setVisibility(View.VISIBLE);
            } else {
                img_song.setVisibility(View.GONE);
            }
        } else {
            img_song.setVisibility(View.GONE);
        }
    }

    //歌手曲库
    private View getViewSingerBeat(AccompanyInfo info, int position, View convertView, ViewGroup parent) {
        ViewHolderSinger viewHolderSinger;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.singer_accompany_item, parent, false);
            viewHolderSinger = new ViewHolderSinger();
            viewHolderSinger.singer_beat_name = (BaseTextView) convertView.findViewById(R.id.singer_beat_name);
            viewHolderSinger.singer_name = (BaseTextView) convertView.findViewById(R.id.singer_name);
            viewHolderSinger.record_button = (RecordButtonsView) convertView.findViewById(R.id.record_button);
            viewHolderSinger.divider_buttom = convertView.findViewById(R.id.divider_buttom);
            viewHolderSinger.divider_singer = convertView.findViewById(R.id.divider_singer);
            viewHolderSinger.already_song_img = (ImageView) convertView.findViewById(R.id.already_song_img);
            convertView.setTag(viewHolderSinger);
        } else {
            viewHolderSinger = (ViewHolderSinger) convertView.getTag();
        }
        viewHolderSinger.record_button.setAccompanyOperateEnum(mAccompanyOperateEnum);
        viewHolderSinger.record_button.setRoomSingSongListener(mAccompanyOperateEnum != AccompanyOperateEnum.ACCOMPANY_DEFAULT ? this : null);
        viewHolderSinger.record_button.setData(info);
        // An empty name clears the recycled row's previous text.
        if (!TextUtils.isEmpty(info.convertAccompanyName())) {
            viewHolderSinger.singer_beat_name.setText(info.convertAccompanyName());
        } else {
            viewHolderSinger.singer_beat_name.setText("");
        }
        // Same beat type 3 rule as the other layouts, drawn with the cached mDrawable.
        if (info.getBeatType() == 3) {
            viewHolderSinger.singer_beat_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mDrawable, null);
            viewHolderSinger.singer_beat_name.setCompoundDrawablePadding(mPaddingSmall);
        } else {
            viewHolderSinger.singer_beat_name.setCompoundDrawables(null, null, null, null);
            viewHolderSinger.singer_beat_name.setCompoundDrawablePadding(0);
        }
        // Same as the song name: an empty singer name clears whatever text the recycled view last
        // showed.
        if (!TextUtils.isEmpty(info.getSingerName())) {
            viewHolderSinger.singer_name.setText(LangManager.instance().convertString(info.getSingerName()));
        } else {
            viewHolderSinger.singer_name.setText("");
        }
        alreadySong(info, viewHolderSinger.already_song_img);
        if (!CollectionUtils.isEmpty(dataList)) {
            if (dataList.size() - 1 == position) {
                viewHolderSinger.divider_singer.setVisibility(View.GONE);
                viewHolderSinger.divider_buttom.setVisibility(View.VISIBLE);
            } else {
                viewHolderSinger.divider_singer.setVisibility(View.VISIBLE);
                viewHolderSinger.divider_buttom.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    //普通曲库
    private View getViewCommonBeat(AccompanyInfo info, int position, View convertView, ViewGroup parent) {
        ViewHolderCommon holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.record_song_list_item, parent, false);
            holder = new ViewHolderCommon();
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.recordButton = (RecordButtonsView) convertView.findViewById(R.id.recordButton);
            holder.tv_singerName = (BaseTextView) convertView.findViewById(R.id.tv_singerName);
            holder.tv_songName = (BaseTextView) convertView.findViewById(R.id.tv_songName);
            holder.divider_buttom = convertView.findViewById(R.id.divider_buttom);
            holder.divider_singer = convertView.findViewById(R.id.divider_singer);
            holder.already_song_img = (ImageView) convertView.findViewById(R.id.already_song_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderCommon) convertView.getTag();
        }
        // Singer names follow the same slash-join rule as hot rows, converted through LangManager.
        String singerName = info.getSingerName();
        String singName = info.getSingerNameOne();
        if (!TextUtils.isEmpty(singName)) {
            holder.tv_singerName.setText(LangManager.instance().convertString(singerName + "/" + singName));
        } else {
            holder.tv_singerName.setText(LangManager.instance().convertString(singerName));
        }
        alreadySong(info, holder.already_song_img);
        String songName = info.convertAccompanyName();
        holder.tv_songName.setText(songName);
        if (info.getBeatType() == 3) {
            holder.tv_songName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(context, R.drawable.hq), null);
            holder.tv_songName.setCompoundDrawablePadding(mPaddingSmall);
        } else {
            holder.tv_songName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.tv_songName.setCompoundDrawablePadding(0);
        }
        String avatarUrl = info.getSingerAvatar();

        ImageLoader.getInstance().displayImage(avatarUrl, holder.iv_avatar, options);
        holder.recordButton.setAccompanyOperateEnum(mAccompanyOperateEnum);
        holder.recordButton.setRoomSingSongListener(mAccompanyOperateEnum != AccompanyOperateEnum.ACCOMPANY_DEFAULT ? this : null);

        holder.recordButton.setData(info);

        if (!CollectionUtils.isEmpty(dataList)) {
            if (dataList.size() - 1 == position) {
                holder.divider_singer.setVisibility(View.GONE);
                holder.divider_buttom.setVisibility(View.VISIBLE);
            } else {
                holder.divider_singer.setVisibility(View.VISIBLE);
                holder.divider_buttom.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * A song the room restricts is forwarded to onForbiddenSong when a listener is set; the
     * listener's return value is dropped.
     */
    @Override
    public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {
        if (roomSingSongListener != null) {
            roomSingSongListener.onForbiddenSong();
        }
    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo info, MicDuetParamEntity paramEntity) {
        if (roomSingSongListener != null) {
            roomSingSongListener.reMicQueue(info);
        }
    }

    @Override
    public void onAddHostMusic(AccompanyInfo info) {
        ToastUtils.showText(R.string.host_music_add_success);
        EventProxy.notifyEvent(39, info);
        EventProxy.notifyEvent(41);
    }

    /**
     * The other button callbacks need nothing from this list, except a refresh once a download
     * finished.
     */
    @Override
    public void onNotify(AccompanyInfo accompanyInfo) {
        notifyDataSetChanged();
    }

    @Override
    public void onOpenVip(int source) {
    }

    @Override
    public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void onMoodRecord(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void uploadAccompany(AccompanyInfo accompanyInfo) {
    }

    /**
     * The listener receives restricted-song and accompany-click events from every row; passing
     * null stops forwarding them.
     */
    public void setRomOrderSongListener(IRoomSingSongListener listener) {
        roomSingSongListener = listener;
    }

    /**
     * onForbiddenSong returns a long, but the adapter ignores it.
     */
    public interface IRoomSingSongListener {
        void reMicQueue(AccompanyInfo info);

        long onForbiddenSong();
    }

    /**
     * Chooses the row layout: commonBeat and hotBeat show an avatar and up to two singer names,
     * while singerBeat shows song and one singer name only.
     */
    public enum AdapterMode {
        commonBeat, singerBeat, hotBeat;
    }

    /**
     * Holds the views of one inflated singer row so findViewById runs once per inflation, not on
     * every bind.
     */
    class ViewHolderSinger {
        private BaseTextView singer_beat_name, singer_name;
        private RecordButtonsView record_button;
        private View divider_buttom, divider_singer;
        private ImageView already_song_img;
    }

    /**
     * Same caching for common rows, including the avatar image.
     */
    class ViewHolderCommon {
        private ImageView iv_avatar;
        private BaseTextView tv_singerName, tv_songName;
        private RecordButtonsView recordButton;
        private View divider_buttom, divider_singer;
        private ImageView already_song_img;
    }

    /**
     * Same caching for hot rows; its already_song_img also receives the position as a tag when a
     * row is reused.
     */
    class ViewHolderHot {
        private ImageView category_detail_image;
        private BaseTextView category_detail_song_name, category_detail_songer_name;
        private RecordButtonsView recordButton;
        private View divider_buttom, divider_singer;
        private ImageView already_song_img;
    }
}
