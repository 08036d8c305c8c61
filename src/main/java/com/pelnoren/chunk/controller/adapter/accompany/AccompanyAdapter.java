/*
 * Shows a list of AccompanyInfo items as rows in a RecyclerView. Each row has the track and singer
 * names, the singer avatar, a collect icon, an optional play button for the original track, a
 * record button, several status tags, a downloaded marker and a favorable-rate label. bindData
 * stores the item, the collected state and the position as view tags. One shared click listener
 * reads those tags back and forwards the click to the listener registered through
 * setAccompanyDataClickListener. setData saves the current tab, which convert then passes to every
 * bound row.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.List;

import org.json.JSONArray;

/**
 * Adapter that works out which row parts to show from the operation mode given at construction and
 * from the tab given in setData.
 */
public class AccompanyAdapter extends BaseAccompanyAdapter {

    /**
     * One listener instance is shared by every row. It branches on the clicked view's id and casts
     * the tags that bindData wrote, so those tag keys and types must stay in step with bindData. A
     * missing tag_0 would fail when it is unboxed to boolean.
     */
    protected final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.collectImg) {
                // The collected flag is a snapshot taken when the row was bound, not a fresh
                // lookup at click time.
                boolean isCollected = (boolean) v.getTag(R.id.tag_0);
                AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.tag_1);
                int position = (int) v.getTag(R.id.rl_selected_song_position);
                // Only an uncollected item reaches onCollectAccompany. An already collected one
                // just shows a hint, and no uncollect path starts from this icon.
                if (!isCollected) {
                        if (baseAccompanySongListener != null) {
                            baseAccompanySongListener.onCollectAccompany(accompanyInfo, position);
                        }
                } else {
                    ToastUtils.showText(R.string.room_collected_hint);//原来是已经收藏过
                }
            } else if (v.getId() == R.id.rootView) {
                // The info tag is written on rootView in every bindData pass, so any bound row
                // carries it.
                AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                    if(baseAccompanySongListener != null){
                        baseAccompanySongListener.toAccompanyDetail(accompanyInfo);
                    }
            } else if (v.getId() == R.id.singerImageCard) {
                // This branch can only fire for rows where bindData attached the listener to
                // singerImageCard, which happens only when the item has an original track to play.
                AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                    if (baseAccompanySongListener != null) {
                        baseAccompanySongListener.playOrPauseOriginal(accompanyInfo);
                    }
            }
        }
    };
    protected final AccompanyOperateEnum mOperateEnum;
    /**
     * A tab of "collect" hides the collect icon. Any other value, including this default, shows
     * it.
     */
    private String mTab = "local";
    /**
     * Kept alongside the base listener because only this subtype declares onRequestAccompanyInfo.
     */
    private IAccompanyDataClickListener mDataClickListener;

    public AccompanyAdapter(Context context, AccompanyOperateEnum operateEnum) {
        super(context);
        mOperateEnum = operateEnum;
    }


    @Override
    public void setData(List<AccompanyInfo> mDatas, String tab) {
        // The tab is stored before delegating, so convert hands the new tab to each row it binds.
        this.mTab = tab;
        super.setData(mDatas, tab);
    }

    @Override
    public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {
        // With no listener registered, the request is silently dropped.
        if (mDataClickListener != null) {
            mDataClickListener.onRequestAccompanyInfo(accompanyInfo);
        }
    }

    public void setAccompanyDataClickListener(IAccompanyDataClickListener dataClickListener) {
        // The same object fills both roles: the base slot serves the clicks handled in
        // baseClickListener, and the field serves onRequestAccompanyInfo.
        super.setBaseAccompanySongListener(dataClickListener);
        this.mDataClickListener = dataClickListener;
    }


    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // The adapter itself is passed in as the record button's sing-song listener, and every
        // holder shares the same click listener.
        return new NormalViewHolder(itemView, mOptions, baseClickListener, mOperateEnum, this);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, AccompanyInfo itemData) {
        BaseAccompanyHolder baseAccompanyHolder = (BaseAccompanyHolder) holder;
        // Exactly two varargs are passed (item, then tab), which matches the length check at the
        // top of bindData.
        baseAccompanyHolder.bindData(position, itemData, mTab);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type uses the same row layout.
        return R.layout.accompany_normal_item_layout;
    }


    protected static class NormalViewHolder extends BaseAccompanyHolder {
        private final RecordButtonsView.IRoomSingSongListener mListener;
        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mOnBaseClickListener;
        protected final View rootView;
        protected final View singerImageCard;
        protected final View vPlayBg;
        protected final ImageView imgPlay;
        protected final ImageView singerImage;
        protected final ImageView collectImg;
        protected final RecordButtonsView recordButton;
        private final BaseTextView accompanyName;
        private final BaseTextView singerName;
        private final BaseTextView tvAlreadySong;
        private final BaseTextView tvBombSing;
        private final BaseTextView tvQuickSing;
        private final BaseTextView tvScore;
        private final BaseTextView tvDuetSing;
        private final View imgDownloadView;
        private final View marginSpace;
        private final AccompanyOperateEnum operateEnum;
        protected final BaseTextView tvFavorableRate;

        /**
         * Click listeners for collectImg and rootView are attached once here. The listener for
         * singerImageCard is set in each bindData pass because it depends on the item.
         */
        NormalViewHolder(View itemView, DisplayImageOptions options, OnBaseClickListener mOnBaseClickListener, AccompanyOperateEnum operateEnum, RecordButtonsView.IRoomSingSongListener mListener) {
            super(itemView);
            this.mOptions = options;
            this.operateEnum = operateEnum;
            this.mListener = mListener;
            this.mOnBaseClickListener = mOnBaseClickListener;
            rootView = itemView.findViewById(R.id.rootView);
            singerImageCard = itemView.findViewById(R.id.singerImageCard);
            vPlayBg = itemView.findViewById(R.id.vPlayBg);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            singerImage = itemView.findViewById(R.id.singerImage);
            accompanyName = itemView.findViewById(R.id.accompanyName);
            singerName = itemView.findViewById(R.id.singerName);
            tvBombSing = itemView.findViewById(R.id.tvBombSing);
            tvQuickSing = itemView.findViewById(R.id.tvQuickSing);
            tvScore = itemView.findViewById(R.id.tvScore);
            recordButton = itemView.findViewById(R.id.recordButton);
            tvAlreadySong = itemView.findViewById(R.id.tvAlreadySong);
            tvDuetSing = itemView.findViewById(R.id.tvDuetSing);
            collectImg = itemView.findViewById(R.id.collectImg);
            collectImg.setOnClickListener(mOnBaseClickListener);
            rootView.setOnClickListener(mOnBaseClickListener);
            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);
            tvFavorableRate = itemView.findViewById(R.id.tvFavorableRate);
        }

        @Override
        public void bindData(int position, Object... objects) {

            // Anything other than exactly an item plus a tab leaves the row as it was.
            if (objects == null || objects.length != 2) {
                return;
            }
            final Context context = rootView.getContext();
            // If the first argument is not an AccompanyInfo, nothing in the row is updated.
            if (objects[0] instanceof AccompanyInfo) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) objects[0];
                String tab = (String) objects[1];
                recordButton.setVisibility(View.VISIBLE);
                accompanyName.setText(accompanyInfo.convertAccompanyName());
                ImageLoader.ins().displayImage(accompanyInfo.getSingerAvatar(), singerImage, mOptions);
                if (TextUtils.equals(tab, "collect")) {
                    // In the collect tab the icon is hidden and its tags are not refreshed.
                    collectImg.setVisibility(View.GONE);
                } else {
                    collectImg.setVisibility(View.VISIBLE);
                    // The collected state is looked up by beat id and stored on the icon, so the
                    // click handler can decide between collecting and showing the hint.
                    boolean accompanyCollected = AccompanyCollectManager.ins().isAccompanyCollected(accompanyInfo.getBeatId());
                    collectImg.setTag(R.id.tag_0, accompanyCollected);
                    collectImg.setTag(R.id.tag_1, accompanyInfo);
                    collectImg.setTag(R.id.rl_selected_song_position, position);
                    collectImg.setImageResource(accompanyCollected ? R.drawable.public_icn_collection_selected : R.drawable.public_icn_collection_unselected);
                }

                // The play control appears only when the item passes isOfficeAccompany and has a
                // non-empty original url. Its icon follows the item's isPlaying flag.
                if (AccompanyConfig.isOfficeAccompany(accompanyInfo.getBeatId()) && !TextUtils.isEmpty(accompanyInfo.getOriginalBeatUrl())) {
                    vPlayBg.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);

                    imgPlay.setImageResource(accompanyInfo.isPlaying ? R.drawable.mood_start_music_pause : R.drawable.mood_start_music_play);
                    singerImageCard.setOnClickListener(mOnBaseClickListener);
                    singerImageCard.setTag(R.id.rl_selected_song_info, accompanyInfo);
                    singerImageCard.setClickable(true);
                } else {
                    imgPlay.setVisibility(View.GONE);
                    vPlayBg.setVisibility(View.GONE);
                    // The listener has to be cleared explicitly because holders are recycled.
                    // Otherwise a row reused from a playable item would keep its play click.
                    singerImageCard.setOnClickListener(null);
                    singerImageCard.setClickable(false);
                }

                recordButton.setAccompanyOperateEnum(operateEnum);
                recordButton.setRoomSingSongListener(mListener);
                recordButton.setData(accompanyInfo);

                singerName.setText(accompanyInfo.convertSingerName());
                // This may be null when no room is active, so each room-dependent check below
                // tests for null first.
                RoomManager currentRoom = RoomManager.currentNullableInstance();
                // The "already sung" tag appears only in ON_WHEAT mode, when the current room's
                // mic sequence already contains this beat id.
                if (operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT && currentRoom != null && currentRoom.getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())) {
                    tvAlreadySong.setVisibility(View.VISIBLE);
                } else {
                    tvAlreadySong.setVisibility(View.GONE);
                }

                rootView.setTag(R.id.rl_selected_song_position, position);
                rootView.setTag(R.id.rl_selected_song_info, accompanyInfo);
                // Both tags are reset on every bind, and only the RECORD_MUSIC branch may show
                // them again, so a recycled row never keeps the previous item's tags.
                tvQuickSing.setVisibility(View.GONE);
                tvBombSing.setVisibility(View.GONE);
                if (operateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                    //有feedTypes就直接显示
                    String feedTypes = accompanyInfo.getFeedTypes();
                    if (!TextUtils.isEmpty(feedTypes)) {
                        // feedTypes is read as a JSON array of ints. A 1 shows the quick-sing tag,
                        // a 6 shows the bomb-sing tag, and other values are ignored. For example,
                        // "[1,6]" shows both tags and "[3]" shows neither.
                        JSONArray jsonArray = JsonUtils.getJSONArray(feedTypes);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int type = jsonArray.optInt(i);
                                if (type == 1) {
                                    tvQuickSing.setVisibility(View.VISIBLE);
                                } else if (type == 6) {
                                    tvBombSing.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // The score tag shows only when the item has MIDI data.
                    tvScore.setVisibility(accompanyInfo.hasMidi() ? View.VISIBLE : View.GONE);
                }
                // The download marker and its spacer are shown or hidden together, depending on
                // whether RecordController reports the beat as downloaded for this mode.
                if (RecordController.getInstance().isDownloaded(operateEnum, accompanyInfo.getBeatId())) {
                    imgDownloadView.setVisibility(View.VISIBLE);
                    marginSpace.setVisibility(View.VISIBLE);
                } else {
                    imgDownloadView.setVisibility(View.GONE);
                    marginSpace.setVisibility(View.GONE);
                }

                final long total = accompanyInfo.getTotal();
                // A total of zero or less hides the label. Above 999, the count is capped and the
                // "plus" string is used: a total of 1500 shows the rate with 999, while a total of
                // 42 shows the rate with 42.
                if(total  < 1) {
                    tvFavorableRate.setVisibility(View.GONE);
                }else {
                    tvFavorableRate.setVisibility(View.VISIBLE);
                    //好评率
                    if (total > 999) {
                        tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate_plus, accompanyInfo.getFavorableRate(), 999L));
                    } else {
                        tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate, accompanyInfo.getFavorableRate(), total));
                    }
                }

                // 房间内歌曲的合唱标签
                if ((operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT
                        || operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT)
                        && currentRoom != null
                        && (currentRoom.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet)
                        && accompanyInfo.isDuet()) {
                    tvDuetSing.setVisibility(View.VISIBLE);
                } else {
                    tvDuetSing.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds a request for the full accompaniment info and a cancel-collect callback on top of the
     * base song listener. An implementation is registered through setAccompanyDataClickListener.
     */
    public interface IAccompanyDataClickListener extends IBaseAccompanySongListener {
        /**
         * 请求伴奏信息
         *
         * @param accompanyInfo
         */
        void onRequestAccompanyInfo(AccompanyInfo accompanyInfo);

        /**
         * 取消收藏
         *
         * @param accompanyInfo
         */
        void onCancelCollect(AccompanyInfo accompanyInfo);
    }
}
