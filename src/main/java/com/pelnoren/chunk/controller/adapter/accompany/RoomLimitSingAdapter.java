/*
 * Shows a room's sing-restriction content as one mixed RecyclerView list, in order: an optional
 * default record item, then singers, then songs, all kept in a single Object list. setData
 * rebuilds that list from an AccompanyRestrictEntity. getItemViewType sends AccompanySingersInfo
 * to the singer row and everything else, including the RecordController.buildDefault() item, to
 * the song row. Row taps go through one shared OnBaseClickListener that reads tags set during
 * binding and forwards them to the IRoomLimitItemListener, while sing-button events come back
 * through mingSongListener. onReceivePlayStartOrPause keeps at most one song flagged as playing by
 * clearing the previous one when a different beat starts.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanyRestrictEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间限制提示
 */
public class RoomLimitSingAdapter extends BaseRecyclerViewAdapter<RoomLimitSingAdapter.BaseHolder> {

    /**
     * Host callback target, set through setRoomLimitItemListener and possibly null; every
     * forwarding path checks it for null before calling.
     */
    private IRoomLimitItemListener mListener;

    /**
     * Display-ordered items whose indexes are the adapter positions. It holds the default record
     * item, AccompanySingersInfo entries and AccompanyInfo entries.
     */
    private final List<Object> mData = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private final AccompanyOperateEnum mOperateEnum;

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates a song row for any
     * type other than TYPE_SINGER.
     */
    private final int TYPE_SINGER = 1;
    private final int TYPE_SONG = 2;

    /**
     * Handed to every SongHolder and passed on to its RecordButtonsView as the sing-song listener,
     * so button events come back here and are forwarded to mListener.
     */
    private final AccompanySingBtnImpl mingSongListener = new AccompanySingBtnImpl() {

        @Override
        public void onOpenVip(int songId) {
            if (mListener != null) {
                mListener.openVip(songId);
            }
        }

        @Override
        public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity) {
            if (mListener != null) {
                mListener.onRoomAccompanyClick(accompanyInfo, micDuetParamEntity);
            }
        }

        @Override
        public void onNotify(AccompanyInfo accompanyInfo) {
            if (accompanyInfo != null) {
                // Refreshes only the row whose beat id matches, found by the scan in
                // notifyItemChange.
                notifyItemChange(accompanyInfo.getBeatId());
            }
        }
    };


    /**
     * operateEnum is fixed for the adapter's lifetime and is given to every song row, where it
     * decides the download check and which labels appear.
     */
    public RoomLimitSingAdapter(Context context, AccompanyOperateEnum operateEnum) {
        mLayoutInflater = LayoutInflater.from(context);
        mOperateEnum = operateEnum;
    }

    /**
     * Rebuilds the list in the order: default item when getSingAllowed() is 1, then singers, then
     * songs. previousItemCount is read before the clear so notify gets the old size. isChanged
     * stays false only when the old list was empty and nothing was added, for example an empty
     * list and a null entity; in that case no notification is sent.
     */
    public void setData(AccompanyRestrictEntity accompanyRestrictEntity){
        boolean isChanged = false;
        int previousItemCount = getItemCount();
        if(!mData.isEmpty()) {
            isChanged = true;
            mData.clear();
        }
        if(accompanyRestrictEntity != null){
            if(accompanyRestrictEntity.getSingAllowed() == 1){
                mData.add(RecordController.buildDefault());
                isChanged = true;
            }
            List<AccompanySingersInfo> singerList = accompanyRestrictEntity.getSingerList();
            if(!CollectionUtils.isEmpty(singerList)){
                isChanged = true;
                mData.addAll(singerList);
            }
            List<AccompanyInfo> songList = accompanyRestrictEntity.getSongList();
            if(!CollectionUtils.isEmpty(songList)){
                isChanged = true;
                // The song list goes through RecordController's syncLocalCacheBeatInfo before it
                // is added, so the rows bind those same objects afterwards.
                RecordController.getInstance().syncLocalCacheBeatInfo(songList);
                mData.addAll(songList);
            }
        }
        if(isChanged){
            notify(previousItemCount);
        }
    }

    /**
     * Remembers the song currently flagged as playing and its position, so that starting another
     * beat can unflag it and refresh its row.
     */
    private AccompanyInfo lastPlayAccompanyInfo;
    private int lastPlayPosition;
    /**
     * Finds the first AccompanyInfo with the given beat id, sets its playing flag and refreshes
     * its row; if no item matches, nothing changes. For example, if beat 5 at position 3 is
     * playing and beat 8 at position 6 starts, position 3 is unflagged and refreshed, the
     * remembered item becomes beat 8 at position 6, and position 6 is refreshed. A pause resets
     * the remembered item to null and position 0.
     */
    public void onReceivePlayStartOrPause(int beatId,boolean isReceivedPlay){
        int size = mData.size();
        for ( int i = 0; i < size; i++) {
            Object data = mData.get(i);
            if(data instanceof AccompanyInfo){
                AccompanyInfo accompanyInfo = (AccompanyInfo) data;
                if(accompanyInfo.getBeatId() == beatId){
                    accompanyInfo.setPlaying(isReceivedPlay);
                    if(isReceivedPlay){
                        // The old row is touched only when it is a different beat that is still
                        // flagged as playing, so a repeated start for the same beat does not turn
                        // it off.
                        if(lastPlayAccompanyInfo != null && lastPlayAccompanyInfo.getBeatId() != beatId && lastPlayAccompanyInfo.isPlaying){
                            lastPlayAccompanyInfo.setPlaying(false);
                            notifyItemChanged(lastPlayPosition);
                        }
                        lastPlayAccompanyInfo = accompanyInfo;
                        lastPlayPosition = i;
                    }else {
                        lastPlayAccompanyInfo = null;
                        lastPlayPosition = 0;
                    }
                    notifyItemChanged(i);
                    // Stops at the first match, so a duplicate beat id later in the list is not
                    // updated.
                    break;
                }
            }
        }
    }

    /**
     * Both row kinds share the click listener and image options; song rows also receive the
     * operate mode and mingSongListener.
     */
    @Override
    public RoomLimitSingAdapter.BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        if (viewType == TYPE_SINGER) {
            View view = mLayoutInflater.inflate(R.layout.item_accompany_search_singer, parent, false);
            holder = new SingerHolder(view, mOptions, mOnBaseClickListener);
        }else {
            View view = mLayoutInflater.inflate(R.layout.accompany_normal_item_layout, parent, false);
            holder = new SongHolder(view, mOptions, mOnBaseClickListener, mOperateEnum, mingSongListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RoomLimitSingAdapter.BaseHolder holder, int position) {
        // getItem returns null for an out-of-range position, and both holders ignore data that is
        // not of their expected type.
        holder.bindData(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // A null item also maps to TYPE_SONG.
        return (item instanceof AccompanySingersInfo) ? TYPE_SINGER : TYPE_SONG;
    }

    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Always notifies with the size before the clear, even when the list was already empty.
     */
    public void clear() {
        int previousItemCount = getItemCount();
        mData.clear();
        notify(previousItemCount);
    }

    /**
     * Linear scan by beat id that refreshes the first matching row and does nothing when there is
     * no match. It is separate from RecyclerView's position-based notifyItemChanged(int).
     */
    public void notifyItemChange(int beatId) {
        int itemCount = getItemCount();
        for ( int i = 0; i < itemCount; i++) {
            Object data = mData.get(i);
            if (data instanceof AccompanyInfo) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) data;
                if(accompanyInfo.getBeatId() == beatId){
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Callbacks to the host screen. Each call from this adapter is made only when a listener is
     * set.
     */
    public interface IRoomLimitItemListener {
        /**
         * 进入歌手详情
         *
         * @param singerInfo 歌手
         */
        void onEnterSingerDetail(AccompanySingersInfo singerInfo);

        /**
         * 收藏伴奏
         */
        void onCollectAccompany(AccompanyInfo data);

        /**
         * 进入伴奏详情
         */
        void toAccompanyDetail(AccompanyInfo data);

        /**
         * 播放或暂停 官方原唱
         */
        void playOrPauseOriginal(AccompanyInfo data);

        /**
         * 直接开唱
         */
        void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity);

        /**
         * Reached from mingSongListener.onOpenVip with the song id it received.
         */
        void openVip(int songId);
    }


    public void setRoomLimitItemListener(IRoomLimitItemListener l) {
        mListener = l;
    }

    /**
     * One options instance shared by all holders: it uses the default avatar drawable as the
     * placeholder and scales images exactly.
     */
    private final DisplayImageOptions mOptions =
            LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

    /**
     * Dispatches by view id and reads item data from tags. Song rows set rl_selected_song_info
     * during binding, singer rows set tag_0, and the collect button sets tag_0/tag_1. The song-row
     * tags are cast directly, while the singer tag is checked with instanceof first.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final IRoomLimitItemListener l = mListener;
            switch (v.getId()) {
                case R.id.rootView:
                    Object tag = v.getTag(R.id.rl_selected_song_info);
                    if (l != null) {
                        l.toAccompanyDetail((AccompanyInfo) tag);
                    }
                    break;
                case R.id.singerRootView:
                    Object object = v.getTag(R.id.tag_0);
                    if (object instanceof AccompanySingersInfo && l != null) {
                        l.onEnterSingerDetail((AccompanySingersInfo) object);
                    }
                    break;
                case R.id.singerImageCard: {
                    Object info = v.getTag(R.id.rl_selected_song_info);
                    if (l != null) {
                        l.playOrPauseOriginal((AccompanyInfo) info);
                    }
                    break;
                }
                case R.id.collectImg:
                    // tag_0 holds the collected state as of the last bind. An already-collected
                    // song only shows a toast, so this list can add a collection but never remove
                    // one.
                    boolean isCollect = (boolean) v.getTag(R.id.tag_0);
                    AccompanyInfo info = (AccompanyInfo) v.getTag(R.id.tag_1);
                    if (isCollect) {
                        ToastUtils.showText(R.string.room_collected_hint);
                    } else {
                        if (l != null) {
                            l.onCollectAccompany(info);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Singer row: it shows the name and image, and tags its root view so a tap opens the singer
     * detail.
     */
    static class SingerHolder extends BaseHolder {
        private final ImageView singerImg;
        private final BaseTextView singerName;
        private final View singerRootView;

        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mClickListener;

        SingerHolder(View itemView, DisplayImageOptions options, OnBaseClickListener clickListener) {

            super(itemView);

            mOptions = options;
            mClickListener = clickListener;
            singerImg = (ImageView) itemView.findViewById(R.id.singerImg);
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
            singerRootView = itemView.findViewById(R.id.singerRootView);
            // The singer divider is forced visible for every singer row in this list.
            itemView.findViewById(R.id.dividerSinger).setVisibility(View.VISIBLE);
        }

        @Override
        void bindData(Object data) {
            if (data instanceof AccompanySingersInfo) {
                AccompanySingersInfo singerInfo = (AccompanySingersInfo) data;
                // The name is passed through LangManager's convertString before it is shown.
                singerName.setText(LangManager.instance().convertString(singerInfo.getName()));
                ImageLoader.ins().displayImage(singerInfo.getImage(), singerImg, mOptions);
                singerRootView.setTag(R.id.tag_0, singerInfo);
                singerRootView.setOnClickListener(mClickListener);
            }

        }
    }


    /**
     * Song row: it shows the collect state, original-song preview, sing buttons, download mark,
     * favorable rate and room-specific labels for one AccompanyInfo.
     */
    static class SongHolder extends BaseHolder {
        final View rootView;
        final View singerImageCard;
        final View vPlayBg;
        final ImageView imgPlay;
        final ImageView singerImage;
        final BaseTextView accompanyName;
        final BaseTextView singerName;
        final ImageView collectImg;
        final RecordButtonsView recordButton;


        final BaseTextView tvBombSing;
        final BaseTextView tvQuickSing;
        final BaseTextView tvScore;

        final BaseTextView tvAlreadySong;
        final BaseTextView tvDuetSing;

        private final AccompanyOperateEnum mOperateEnum;
        private final DisplayImageOptions mOptions;
        private final RecordButtonsView.IRoomSingSongListener mListener;
        private final OnBaseClickListener mOnBaseClickListener;
        private final View imgDownloadView;
        private final View marginSpace;
        private final BaseTextView tvFavorableRate;

        /**
         * The root and collect listeners are attached once here, while singerImageCard's listener
         * is set or cleared on each bind because it depends on the item.
         */
        SongHolder(View itemView,
                   DisplayImageOptions options,
                   OnBaseClickListener baseClickListener,
                   AccompanyOperateEnum operateEnum,
                   RecordButtonsView.IRoomSingSongListener listener) {
            super(itemView);
            mOptions = options;
            mOperateEnum = operateEnum;
            mListener = listener;
            mOnBaseClickListener = baseClickListener;

            rootView = itemView.findViewById(R.id.rootView);
            rootView.setOnClickListener(baseClickListener);

            singerImageCard = itemView.findViewById(R.id.singerImageCard);
            vPlayBg = itemView.findViewById(R.id.vPlayBg);
            imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
            singerImage = (ImageView) itemView.findViewById(R.id.singerImage);
            accompanyName = (BaseTextView) itemView.findViewById(R.id.accompanyName);
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
            tvBombSing = (BaseTextView) itemView.findViewById(R.id.tvBombSing);
            tvQuickSing = (BaseTextView) itemView.findViewById(R.id.tvQuickSing);
            tvScore = (BaseTextView) itemView.findViewById(R.id.tvScore);
            tvAlreadySong = (BaseTextView) itemView.findViewById(R.id.tvAlreadySong);
            tvDuetSing = (BaseTextView) itemView.findViewById(R.id.tvDuetSing);
            recordButton = (RecordButtonsView) itemView.findViewById(R.id.recordButton);
            collectImg = (ImageView) itemView.findViewById(R.id.collectImg);
            collectImg.setOnClickListener(baseClickListener);
            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);
            tvFavorableRate = (BaseTextView) itemView.findViewById(R.id.tvFavorableRate);
        }

        @Override
        void bindData(Object data) {
            if (data instanceof AccompanyInfo) {
                AccompanyInfo info = (AccompanyInfo) data;
                // Beat id 0 with beat type 2 gets no collect button and a fixed a cappella image
                // instead of a singer avatar.
                if (info.getBeatId() == 0 && info.getBeatType() == 2) {
                    collectImg.setVisibility(View.GONE);
                    singerImage.setImageResource(R.drawable.song_accapella);
                } else {
                    boolean isCollect = AccompanyCollectManager.ins().isAccompanyCollected(info.getBeatId());
                    collectImg.setTag(R.id.tag_0, isCollect);
                    collectImg.setTag(R.id.tag_1, info);
                    collectImg.setImageResource(isCollect ? R.drawable.public_icn_collection_selected : R.drawable.public_icn_collection_unselected);
                    collectImg.setVisibility(View.VISIBLE);
                    String singerAvatar = info.getSingerAvatar();
                    ImageLoader.ins().displayImage(singerAvatar, singerImage, mOptions);
                }

                //是伴奏 并且是原唱伴奏 就可以播放
                if (AccompanyConfig.isOfficeAccompany(info.getBeatId()) && !TextUtils.isEmpty(info.getOriginalBeatUrl())) {
                    vPlayBg.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPlay.setImageResource(info.isPlaying ? R.drawable.mood_start_music_pause : R.drawable.mood_start_music_play);
                    singerImageCard.setOnClickListener(mOnBaseClickListener);
                    singerImageCard.setTag(R.id.rl_selected_song_info, info);
                    singerImageCard.setClickable(true);
                } else {
                    imgPlay.setVisibility(View.GONE);
                    vPlayBg.setVisibility(View.GONE);
                    // Removing the listener and clickability keeps a recycled row from previewing
                    // the previous item's original.
                    singerImageCard.setOnClickListener(null);
                    singerImageCard.setClickable(false);
                }

                accompanyName.setText(info.convertAccompanyName());
                singerName.setText(info.convertSingerName());

                recordButton.setAccompanyOperateEnum(mOperateEnum);
                recordButton.setRoomSingSongListener(mListener);
                recordButton.setData(info);

                // The quick, bomb and score labels are always hidden in this list.
                tvQuickSing.setVisibility(View.GONE);
                tvBombSing.setVisibility(View.GONE);
                tvScore.setVisibility(View.GONE);
                // Read by the shared listener when the row is tapped to open accompaniment detail.
                rootView.setTag(R.id.rl_selected_song_info, info);

                // Whether the download mark and its spacer appear depends on both the operate mode
                // and the beat id.
                boolean isDownLoaded = RecordController.getInstance().isDownloaded(mOperateEnum, info.getBeatId());
                if (isDownLoaded) {
                    imgDownloadView.setVisibility(View.VISIBLE);
                    marginSpace.setVisibility(View.VISIBLE);
                }else {
                    imgDownloadView.setVisibility(View.GONE);
                    marginSpace.setVisibility(View.GONE);
                }

                // The rate label is hidden when total is below 1. Above 999 the count is capped
                // with the "plus" string: a total of 1500 shows 999 with the plus format, while 42
                // shows 42.
                long total = info.getTotal();
                if(total < 1){
                    tvFavorableRate.setVisibility(View.GONE);
                }else {
                    Context context = tvFavorableRate.getContext();
                    tvFavorableRate.setVisibility(View.VISIBLE);
                    if(total > 999){
                        tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate_plus,info.getFavorableRate(),999L));
                    }else {
                        tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate,info.getFavorableRate(),total));
                    }
                }

                // This may be null, and both room-dependent label checks below test for that
                // before using it.
                RoomManager roomManager = RoomManager.currentNullableInstance();
                // The already-sung label appears only in ACCOMPANY_ROOM_ON_WHEAT mode, for a
                // nonzero beat id that the room's mic sequence reports as present.
                if(mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT &&
                        info.getBeatId() != 0 && roomManager != null && roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(info.getBeatId())){
                    tvAlreadySong.setVisibility(View.VISIBLE);
                }else {
                    tvAlreadySong.setVisibility(View.GONE);
                }
                // 合唱模式下,上麦或限唱场景中的合唱歌曲显示合唱标签;否则隐藏
                if((mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT)
                        && roomManager != null
                        && roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet
                        && info.isDuet()){
                    tvDuetSing.setVisibility(View.VISIBLE);
                }else {
                    tvDuetSing.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * bindData takes Object so the adapter can bind any item without casting; each subclass checks
     * the type itself and leaves the row untouched otherwise.
     */
    static abstract class BaseHolder extends RecyclerView.ViewHolder {

        BaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bindData(Object data);
    }
}
