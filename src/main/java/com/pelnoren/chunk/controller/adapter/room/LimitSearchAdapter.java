/*
 * Shows search results in a RecyclerView as one of two row kinds: song rows when searchType is
 * "beat", singer rows for any other value. searchType also decides the layout, the holder type,
 * and which id modifyData matches on. A full bind goes through convert into the holder's bindData.
 * modifyData swaps in an updated item and notifies with that item as payload, so onBindViewHolder
 * redraws only the add and collect views. clearData moves every item into clearList, reverseData
 * puts them back, and setData throws the stash away. One shared click listener sends taps to the
 * callback, using the view id and its tag.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitStatusManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class LimitSearchAdapter extends BaseMoreAdapter<AccompanyInfo> {

    /**
     * Callbacks fired only from onBaseClickListener, each given the AccompanyInfo tagged on the
     * tapped view.
     */
    public interface ILimitSearchAdapterCallback {
        void onCheckClicked(AccompanyInfo accompanyInfo);

        void onCollectClicked(AccompanyInfo accompanyInfo);

        void playOrPauseOriginal(AccompanyInfo accompanyInfo);

        void toAccompanyDetail(AccompanyInfo accompanyInfo);
    }

    private final Context context;

    /**
     * Compared against "beat" in three switches, so the row kind and the id used by modifyData can
     * never disagree.
     */
    private final String searchType;

    private ILimitSearchAdapterCallback adapterCallback;
    private final DisplayImageOptions avatarOption;
    /**
     * Holds the items hidden by clearData until reverseData restores them or setData discards
     * them.
     */
    private final List<AccompanyInfo> clearList = new ArrayList<>();
    /**
     * Taken by modifyData, clearData and reverseData only; setData and onReceivePlayStartOrPause
     * read and change the list without it.
     */
    private final ReentrantLock listLock = new ReentrantLock();

    public LimitSearchAdapter(Context context, String searchType) {
        this.context = context;
        this.searchType = searchType;
        this.avatarOption = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).build();
    }

    public void setAdapterCallback(ILimitSearchAdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * 带有payload时只局部刷新点歌和收藏状态
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An absent or empty payload list falls back to the base adapter's full bind.
        if (CollectionUtils.isEmpty(payloads)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (holder instanceof SongViewHolder) {
            SongViewHolder songViewHolder = (SongViewHolder) holder;
            // Only the first payload is read; modifyData sends the replacement AccompanyInfo here,
            // and any other payload type leaves the row untouched.
            if (payloads.get(0) instanceof AccompanyInfo) {
                AccompanyInfo info = (AccompanyInfo) payloads.get(0);
                LimitStatusManager statusManager = LimitStatusManager.instance();
                // The status manager is fetched on each partial bind; a status of 1 gives the
                // no-argument form, which removes the button's listener and tag.
                if (statusManager != null && statusManager.querySongsCollectStatusSync(info.getBeatId()) == 1) {
                    songViewHolder.setSelectedViewUnselected();
                } else {
                    songViewHolder.setSelectedViewUnselected(info);
                }
                // A collected song gets a null tag on collectImg, which makes a tap show a hint
                // instead of calling back.
                if (AccompanyCollectManager.ins().isAccompanyCollected(info.getBeatId())) {
                    songViewHolder.setSongCollected();
                } else {
                    songViewHolder.setSongUncollected(info);
                }
            }
        }

        if (holder instanceof SingerViewHolder) {
            SingerViewHolder singerViewHolder = (SingerViewHolder) holder;
            if (payloads.get(0) instanceof AccompanyInfo) {
                AccompanyInfo info = (AccompanyInfo) payloads.get(0);
                LimitStatusManager statusManager = LimitStatusManager.instance();
                if (statusManager != null && statusManager.querySingerCollectStatusSync(info.getBeatId()) == 1) {
                    singerViewHolder.setSelectedViewUnselected();
                } else {
                    singerViewHolder.setSelectedViewUnselected(info);
                }
            }
        }
    }

    @Override
    public void setData(Collection<? extends AccompanyInfo> mData, boolean isAppend) {
        // Dropping the stash stops a later reverseData from bringing back results from an earlier
        // load.
        clearList.clear();
        super.setData(mData, isAppend);
    }

    /**
     * Replaces the first row whose id matches, using the beat id for "beat" and the singer id
     * otherwise, and refreshes it with a payload. If nothing matches, nothing changes.
     */
    public void modifyData(AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) return;
        listLock.lock();
        try {
            List<AccompanyInfo> list = getMData();
            // Starts at -1 and steps up before the null check, so it stays equal to the list index
            // even when null entries are skipped; for [null, A] a match on A gives position 1.
            int position = -1;
            for (AccompanyInfo item : list) {
                position++;
                if (item == null) continue;
                boolean equal;
                switch (searchType) {
                    case "beat":
                        equal = item.getBeatId() == accompanyInfo.getBeatId();
                        break;
                    default:
                        equal = item.getSingerId() == accompanyInfo.getSingerId();
                        break;
                }
                if (equal) {
                    // set keeps the list size, and the loop breaks right after, so only the first
                    // match is replaced and the iteration does not go on over the changed list.
                    list.set(position, accompanyInfo);
                    notifyItemChanged(position, accompanyInfo);
                    break;
                }
            }
        } finally {
            listLock.unlock();
        }
    }

    public void clearData() {
        listLock.lock();
        try {
            // The count is read before clearing, so notify gets the size the view was showing.
            int itemCount = getItemCount();
            clearList.clear();
            // The elements are copied into clearList before the clear, so the stash keeps them.
            clearList.addAll(getMData());
            getMData().clear();
            notify(itemCount);
        } finally {
            listLock.unlock();
        }
    }

    public void reverseData() {
        listLock.lock();
        try {
            // With an empty stash this is a no-op; the stash is cleared after restoring, so a
            // second call does nothing.
            if (!CollectionUtils.isEmpty(clearList)) {
                int itemCount = getItemCount();
                List<AccompanyInfo> list = getMData();
                list.clear();
                list.addAll(clearList);
                clearList.clear();
                notify(itemCount);
            }
        } finally {
            listLock.unlock();
        }
    }

    /**
     * The item last marked playing, used to switch the previous row off when another one starts.
     */
    private AccompanyInfo lastPlayAccompanyInfo;//上一个播放的伴奏
    private int lastPlayPosition;

    /**
     * @param accompanyId 伴奏id
     * @param isPlaying   是否播放状态
     */
    public void onReceivePlayStartOrPause(int accompanyId, boolean isPlaying) {
        List<AccompanyInfo> list = getMData();
        int size = list.size();
        for (int index = 0; index < size; index++) {
            AccompanyInfo item = list.get(index);
            if (item == null || item.getBeatId() != accompanyId) continue;
            item.setPlaying(isPlaying);
            if (isPlaying) {
                if (lastPlayAccompanyInfo != null && lastPlayAccompanyInfo.getBeatId() != accompanyId) {//更新上一首控件
                    // The old row is refreshed only if it is still flagged as playing, which saves
                    // a redraw when it was already paused.
                    if (lastPlayAccompanyInfo.isPlaying) {
                        lastPlayAccompanyInfo.setPlaying(false);
                        // The row is looked up in the current list, so a list changed since the
                        // start event does not refresh a different row.
                        int lastIndex = list.indexOf(lastPlayAccompanyInfo);
                        if (lastIndex >= 0) notifyItemChanged(lastIndex);
                    }
                }
                lastPlayAccompanyInfo = item;
                lastPlayPosition = index;
            } else {
                // Any pause event that matches a row clears the tracking, even if that row is not
                // the tracked one.
                lastPlayAccompanyInfo = null;
                lastPlayPosition = 0;
            }
            notifyItemChanged(index);
            break;
        }
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            // Dispatches by the id of the tapped view. Because all holders share this one
            // listener, the item has to come from the view's tag.
            if (v.getId() == R.id.selectedView) {
                // In the added state the tag is null, so a stray tap does nothing.
                if (tag instanceof AccompanyInfo) {
                    if (adapterCallback != null) {
                        adapterCallback.onCheckClicked((AccompanyInfo) tag);
                    }
                }
            } else if (v.getId() == R.id.collectImg) {
                if (tag instanceof AccompanyInfo) {
                    if (adapterCallback != null) {
                        adapterCallback.onCollectClicked((AccompanyInfo) tag);
                    }
                } else {
                    // A null or non-AccompanyInfo tag on collectImg means the song is already
                    // collected, so the user gets a hint instead.
                    ToastUtils.showText(R.string.room_collected_hint);
                }
            } else if (v.getId() == R.id.singerImageCard) {//播放原唱
                // Reads the keyed tag that bindData sets. If the card was never tagged, the
                // callback gets null.
                AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                if (adapterCallback != null) {
                    adapterCallback.playOrPauseOriginal(accompanyInfo);
                }
            } else if (v.getId() == R.id.rootView) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                if (adapterCallback != null) {
                    adapterCallback.toAccompanyDetail(accompanyInfo);
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // Only song rows get the shared listener for their root view and play card; singer rows
        // wire nothing but their add button.
        switch (searchType) {
            case "beat":
                return new SongViewHolder(itemView, onBaseClickListener);
            default:
                return new SingerViewHolder(itemView);
        }
    }

    @Override
    public int getLayoutId(int position) {
        switch (searchType) {
            case "beat":
                return R.layout.limit_song_hot_item_layout;
            default:
                return R.layout.limit_singer_hot_item_layout;
        }
    }

    @Override
    public void convert(RecyclerView.ViewHolder viewHolder, int position, AccompanyInfo item) {
        if (viewHolder instanceof SongViewHolder) {
            ((SongViewHolder) viewHolder).bindData(item);
        } else if (viewHolder instanceof SingerViewHolder) {
            ((SingerViewHolder) viewHolder).bindData(item);
        }
    }


    private class SongViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final ImageView singerImage;
        private final BaseTextView accompanyName;
        private final BaseTextView singerName;
        private final BaseTextView tvBombSing;
        private final BaseTextView tvQuickSing;
        private final BaseTextView tvScore;
        private final BaseTextView selectedView;
        private final ImageView collectImg;
        private final View imgDownloadView;
        private final View marginSpace;
        private final BaseTextView tvFavorableRate;
        private final BaseTextView tvDuetSing;
        private final View singerImageCard;
        private final View vPlayBg;
        private final ImageView imgPlay;
        private final OnBaseClickListener mClickListener;

        /**
         * Captured once when the holder is built and reused on every full bind; it may be null,
         * and every use checks for that.
         */
        private final LimitStatusManager instance = LimitStatusManager.instance();

        public SongViewHolder(View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            this.mClickListener = clickListener;
            rootView = itemView.findViewById(R.id.rootView);
            // The root view and collectImg get the same listener object, because createHolder
            // passes onBaseClickListener in as clickListener.
            rootView.setOnClickListener(this.mClickListener);
            singerImage = itemView.findViewById(R.id.singerImage);
            accompanyName = itemView.findViewById(R.id.accompanyName);
            singerName = itemView.findViewById(R.id.singerName);
            tvBombSing = itemView.findViewById(R.id.tvBombSing);
            tvQuickSing = itemView.findViewById(R.id.tvQuickSing);
            tvScore = itemView.findViewById(R.id.tvScore);
            selectedView = itemView.findViewById(R.id.selectedView);
            collectImg = itemView.findViewById(R.id.collectImg);
            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);
            tvFavorableRate = itemView.findViewById(R.id.tvFavorableRate);
            collectImg.setOnClickListener(onBaseClickListener);
            tvDuetSing = itemView.findViewById(R.id.tvDuetSing);
            //原唱播放的
            singerImageCard = itemView.findViewById(R.id.singerImageCard);
            vPlayBg = itemView.findViewById(R.id.vPlayBg);
            imgPlay = itemView.findViewById(R.id.imgPlay);
        }

        public void bindData(AccompanyInfo item) {
            // The item is stored under a keyed tag so it does not clash with the plain tag the
            // listener checks on other views.
            rootView.setTag(R.id.rl_selected_song_info, item);
            accompanyName.setText(item.convertAccompanyName());
            singerName.setText(item.convertSingerName());
            ImageLoader.ins().displayImage(item.getSingerAvatar(), singerImage, avatarOption);
            boolean flag = AccompanyConfig.isOfficeAccompany(item.getBeatId());//是否是官方伴奏
            // The play control appears only for an official accompaniment that has a non-empty
            // original URL. vPlayBg is hidden in both branches.
            if (flag && !TextUtils.isEmpty(item.getOriginalBeatUrl())) {
                //官方伴奏才支持播放
                vPlayBg.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
                // The icon follows isPlaying, which onReceivePlayStartOrPause sets before it
                // refreshes the row.
                imgPlay.setImageResource(item.isPlaying ? R.drawable.mood_start_music_pause : R.drawable.mood_start_music_play);
                singerImageCard.setOnClickListener(mClickListener);
                singerImageCard.setTag(R.id.rl_selected_song_info, item);
                singerImageCard.setClickable(true);
            } else {
                imgPlay.setVisibility(View.GONE);
                vPlayBg.setVisibility(View.GONE);
                // A recycled holder may have been clickable for an earlier item, so the listener
                // is removed here as well.
                singerImageCard.setOnClickListener(null);
                singerImageCard.setClickable(false);
            }
            if (instance != null && instance.querySongsCollectStatusSync(item.getBeatId()) == 1) {
                setSelectedViewUnselected();
            } else {
                setSelectedViewUnselected(item);
            }
            if (AccompanyCollectManager.ins().isAccompanyCollected(item.getBeatId())) {
                setSongCollected();
            } else {
                setSongUncollected(item);
            }
            // The quick-sing and bomb-sing labels are hidden on every bind.
            tvQuickSing.setVisibility(View.GONE);
            tvBombSing.setVisibility(View.GONE);
            // The download mark and its spacer are shown or hidden together.
            if (RecordController.getInstance().isDownloaded(AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, item.getBeatId())) {
                imgDownloadView.setVisibility(View.VISIBLE);
                marginSpace.setVisibility(View.VISIBLE);
            } else {
                imgDownloadView.setVisibility(View.GONE);
                marginSpace.setVisibility(View.GONE);
            }

            long total = item.getTotal();
            // With no ratings the rate text is hidden. Above 999 the count is capped, with a
            // separate string: a total of 1500 shows 999 through the plus format, while 42 shows
            // 42.
            if (total < 1) {
                tvFavorableRate.setVisibility(View.GONE);
            } else {
                tvFavorableRate.setVisibility(View.VISIBLE);
                if (total > 999) {
                    tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate_plus, item.getFavorableRate(), 999L));
                } else {
                    tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate, item.getFavorableRate(), total));
                }
            }
            final RoomManager currentRoom = RoomManager.currentNullableInstance();
            // The duet label needs a current room in Duet play mode and a duet item; with no
            // current room it stays hidden.
            final boolean isDuetSing = currentRoom != null && currentRoom.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet;
            tvDuetSing.setVisibility((isDuetSing && item.isDuet()) ? View.VISIBLE : View.GONE);
        }

        public void setSongCollected() {
            collectImg.setImageResource(R.drawable.public_icn_collection_selected);
            collectImg.setTag(null);
        }

        public void setSongUncollected(AccompanyInfo accompanyInfo) {
            collectImg.setImageResource(R.drawable.public_icn_collection_unselected);
            collectImg.setTag(accompanyInfo);
        }

        /**
         * Shows the added label and removes the listener and tag, so the button ignores taps for
         * this item.
         */
        public void setSelectedViewUnselected() {
            selectedView.setOnClickListener(null);
            selectedView.setTag(null);
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.yc_20b));
            selectedView.setText(R.string.record_added);
            selectedView.setBackgroundResource(R.drawable.shape_solid_yc_50b_8_stroke_none_radius_12_5dp);
        }

        /**
         * Tags the item and attaches the shared listener, so a tap reaches onCheckClicked with it.
         */
        public void setSelectedViewUnselected(AccompanyInfo accompanyInfo) {
            selectedView.setOnClickListener(onBaseClickListener);
            selectedView.setTag(accompanyInfo);
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.color_ff583c));
            selectedView.setText(R.string.record_add_song);
            selectedView.setBackgroundResource(R.drawable.selector_accompany_order_able_btn_bg);
        }
    }

    /**
     * Has no root or play-card click handling; only the add button responds.
     */
    private class SingerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView userAvatar;
        private final BaseTextView userName;
        private final BaseTextView selectedView;

        private final LimitStatusManager instance = LimitStatusManager.instance();

        public SingerViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            userName = itemView.findViewById(R.id.userName);
            selectedView = itemView.findViewById(R.id.selectedView);
        }

        public void bindData(AccompanyInfo item) {
            // A null item returns early, so the holder keeps showing whatever it last bound.
            if (item == null) return;
            ImageLoader.ins().displayImage(item.getSingerAvatar(), userAvatar, avatarOption);
            userName.setText(item.getSingerName());
            // The singer status is looked up by the item's beat id; 1 selects the added state.
            if (instance != null && instance.querySingerCollectStatusSync(item.getBeatId()) == 1) {
                setSelectedViewUnselected();
            } else {
                setSelectedViewUnselected(item);
            }
        }

        public void setSelectedViewUnselected() {
            selectedView.setOnClickListener(null);
            selectedView.setTag(null);
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.yc_20b));
            selectedView.setText(R.string.record_added);
            selectedView.setBackgroundResource(R.drawable.shape_solid_yc_50b_8_stroke_none_radius_12_5dp);
        }

        public void setSelectedViewUnselected(AccompanyInfo accompanyInfo) {
            selectedView.setOnClickListener(onBaseClickListener);
            selectedView.setTag(accompanyInfo);
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.color_ff583c));
            selectedView.setText(R.string.record_add_song);
            selectedView.setBackgroundResource(R.drawable.selector_accompany_order_able_btn_bg);
        }
    }

}
