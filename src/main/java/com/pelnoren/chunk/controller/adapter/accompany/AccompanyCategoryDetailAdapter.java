/*
 * Shows a list of accompaniment tracks, one row each, for a chosen operating mode, and keeps track
 * of the one track whose original is playing. Incoming lists are synced with RecordController
 * before being added. Each row is built by AccompanyViewHolder, which writes the item and its
 * position into view tags. The shared click listener reads those tags back and forwards collect,
 * detail and play/pause requests to baseAccompanySongListener. Playback callbacks update the
 * playing flag on the matching item and refresh both the new row and the row that was playing
 * before.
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

public class AccompanyCategoryDetailAdapter extends BaseAccompanyAdapter {
    /**
     * Adapter index of lastPlayAccompanyInfo, so that row can be refreshed when another track
     * starts; reset to 0 when playback pauses.
     */
    private int lastPlayPosition;
    /**
     * The item that most recently started playing, or null once it pauses; at most one item is
     * tracked at a time.
     */
    private AccompanyInfo lastPlayAccompanyInfo;
    /**
     * Passed to every holder; it decides which labels and buttons a row shows.
     */
    private final AccompanyOperateEnum mAccompanyOperateEnum;

    public AccompanyCategoryDetailAdapter(Context context, AccompanyOperateEnum accompanyOperateEnum) {
        super(context);
        this.mAccompanyOperateEnum = accompanyOperateEnum;
    }

    @Override
    public void addData(List<AccompanyInfo> dataList) {
        // Runs before the items are added, so any changes it makes to them are in place before the
        // rows are first bound.
        RecordController.getInstance().syncLocalCacheBeatInfo(dataList);
        addData(dataList, true);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // The adapter itself is passed as the record-button listener, so sing actions from any row
        // come back here.
        return new AccompanyViewHolder(itemView, mOptions, mOnBaseClickListener, mAccompanyOperateEnum, this);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, AccompanyInfo item) {
        ((BaseAccompanyHolder) holder).bindData(position, item);
    }

    /**
     * One listener is shared by all rows and branches on the clicked view's id. Each branch relies
     * on bindData having stored the needed tags on that view; the collect branch unboxes the
     * stored boolean and position.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.collectImg) {
                boolean isCollect = (boolean) v.getTag(R.id.tag_0);
                AccompanyInfo item = (AccompanyInfo) v.getTag(R.id.tag_1);
                int position = (int) v.getTag(R.id.rl_selected_song_position);
                // An item that is already collected only gets a toast and no listener call, so
                // collecting never runs twice for the same row.
                if (!isCollect) {
                    if (baseAccompanySongListener != null) {
                        baseAccompanySongListener.onCollectAccompany(item, position);
                    }
                } else {
                    ToastUtils.showText(R.string.room_collected_hint);
                }
            } else if (v.getId() == R.id.rootView) {
                if (baseAccompanySongListener != null) {
                    baseAccompanySongListener.toAccompanyDetail((AccompanyInfo) v.getTag(R.id.tag_0));
                }
            } else if (v.getId() == R.id.singerImageCard) {
                AccompanyInfo item = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                if (baseAccompanySongListener != null) {
                    baseAccompanySongListener.playOrPauseOriginal(item);
                }
            }
        }
    };


    @Override
    public void notifyItemChangedById(int beatId) {
        int count = getMData().size();
        for (int i = 0; i < count; i++) {
            AccompanyInfo infoBean = getMData().get(i);
            if (infoBean == null)
                continue;
            if (beatId == infoBean.getBeatId()) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void notifyItemChanged(AccompanyInfo info) {
        if (info == null)
            return;
        final int count = getMData().size();
        for (int i = 0; i < count; i++) {
            AccompanyInfo tmp = getMData().get(i);
            if (tmp == null)
                continue;
            if (tmp.equals(info)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onReceivePlayStartOrPause(int beatId, boolean isPlaying) {
        int n = getMData().size();
        for (int i = 0; i < n; i++) {
            AccompanyInfo item = getMData().get(i);
            if (item == null)
                continue;
            if (item.getBeatId() == beatId) {
                item.setPlaying(isPlaying);
                if (isPlaying) {
                    if (lastPlayAccompanyInfo != null) {
                        // Restarting the track already tracked skips this block, so its row is
                        // refreshed only once, below.
                        if (lastPlayAccompanyInfo.getBeatId() != beatId) {
                            if (lastPlayAccompanyInfo.isPlaying) {
                                lastPlayAccompanyInfo.setPlaying(false);
                                notifyItemChanged(lastPlayPosition);
                            }
                        }
                    }
                    lastPlayAccompanyInfo = item;
                    lastPlayPosition = i;
                } else {
                    // On pause the tracked item is cleared, so the next start has no earlier row
                    // to turn off.
                    lastPlayAccompanyInfo = null;
                    lastPlayPosition = 0;
                }
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.accompany_normal_item_layout;
    }

    /**
     * Row view holder; views are looked up once here, and all per-item state is written in
     * bindData, since holders are reused across items.
     */
    static class AccompanyViewHolder extends BaseAccompanyHolder {
        final View rootView;
        final BaseTextView accompanyName;  //歌曲名称
        final BaseTextView tvAlreadySong;  //已在麦序中
        final BaseTextView singerName; //歌手名字
        final BaseTextView tvBombSing; //爆灯唱
        final BaseTextView tvQuickSing; //快速唱
        final BaseTextView tvScore; //MIDI
        final RecordButtonsView recordButton; //演唱按钮

        final ImageView collectImg; //是否收藏
        private final BaseTextView tvFavorableRate; //好评率
        private final View marginSpace;
        private final View imgDownloadView;
        final BaseTextView tvDuetSing; //合唱

        private final ImageView singerImage;
        private final DisplayImageOptions mOptions;
        private final View vPlayBg;
        private final ImageView imgPlay;
        private final View singerImageCard;

        private final OnBaseClickListener mClickListener;
        private final RecordButtonsView.IRoomSingSongListener mListener;
        private final AccompanyOperateEnum mOperateEnum;

        AccompanyViewHolder(View itemView, DisplayImageOptions options, OnBaseClickListener baseClickListener, AccompanyOperateEnum operateEnum, RecordButtonsView.IRoomSingSongListener recordButtonsListener) {
            super(itemView);
            this.mOptions = options;
            this.mOperateEnum = operateEnum;
            this.mListener = recordButtonsListener;
            this.mClickListener = baseClickListener;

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
            // Collect and row clicks never depend on the item, so their listeners are set once;
            // the singer image listener is set per bind because it depends on the item.
            collectImg.setOnClickListener(baseClickListener);
            rootView.setOnClickListener(baseClickListener);

            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);

            tvFavorableRate = itemView.findViewById(R.id.tvFavorableRate);
        }

        @Override
        void bindData(int position, Object... bo) {
            // Expects exactly one argument, an AccompanyInfo; anything else leaves the row as it
            // was.
            if (bo == null || bo.length != 1)
                return;
            if (!(bo[0] instanceof AccompanyInfo))
                return;
            final Context context = rootView.getContext();
            final AccompanyInfo accompanyInfo = (AccompanyInfo) bo[0];
            boolean isCollect = AccompanyCollectManager.ins().isAccompanyCollected(accompanyInfo.getBeatId());
            // The three tags are read back by the adapter's click listener when the collect icon
            // is tapped.
            collectImg.setTag(R.id.tag_0, isCollect);
            collectImg.setTag(R.id.tag_1, accompanyInfo);
            collectImg.setTag(R.id.rl_selected_song_position, position);
            collectImg.setImageResource(isCollect ? R.drawable.public_icn_collection_selected : R.drawable.public_icn_collection_unselected);

            // The play/pause control appears only for tracks that pass isOfficeAccompany and have
            // a non-empty original URL; its icon follows the item's playing flag.
            if (AccompanyConfig.isOfficeAccompany(accompanyInfo.getBeatId()) && !TextUtils.isEmpty(accompanyInfo.getOriginalBeatUrl())) {
                vPlayBg.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
                imgPlay.setImageResource(accompanyInfo.isPlaying ? R.drawable.mood_start_music_pause : R.drawable.mood_start_music_play);

                singerImageCard.setOnClickListener(mClickListener);
                singerImageCard.setTag((R.id.rl_selected_song_info), accompanyInfo);
                singerImageCard.setClickable(true);
            } else {
                imgPlay.setVisibility(View.GONE);
                vPlayBg.setVisibility(View.GONE);

                // Removing the listener stops a reused row from keeping the click handler and tag
                // of the item it showed before.
                singerImageCard.setOnClickListener(null);
                singerImageCard.setClickable(false);
            }


            String avatar = accompanyInfo.getSingerAvatar();
            ImageLoader.ins().displayImage(avatar, singerImage, mOptions);

            accompanyName.setText(accompanyInfo.convertAccompanyName());

            RoomManager roomManager = RoomManager.currentNullableInstance();
            // The 'already in queue' label needs the on-wheat mode, an active room, and the beat
            // present in that room's mic sequence; otherwise it is hidden.
            if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT && roomManager != null && roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())) {
                tvAlreadySong.setVisibility(View.VISIBLE);
            } else {
                tvAlreadySong.setVisibility(View.GONE);
            }

            singerName.setText(accompanyInfo.convertSingerName());
            recordButton.setAccompanyOperateEnum(mOperateEnum);
            recordButton.setRoomSingSongListener(mListener);
            recordButton.setData(accompanyInfo);
            rootView.setTag(R.id.tag_0, accompanyInfo);

            // Both labels are hidden on every bind and turned on again only by the feed-type check
            // below, so reused rows don't keep labels from an earlier item.
            tvQuickSing.setVisibility(View.GONE);
            tvBombSing.setVisibility(View.GONE);

            if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                String feedTypes = accompanyInfo.getFeedTypes();
                if (!TextUtils.isEmpty(feedTypes)) {
                    // feedTypes is parsed as a JSON array of ints: 1 shows the quick-sing label
                    // and 6 shows the bomb-sing label. Example: "[1,6]" shows both, "[6]" shows
                    // only bomb-sing, and other values are ignored.
                    JSONArray mArray = JsonUtils.getJSONArray(feedTypes);
                    if (mArray != null && mArray.length() > 0) {
                        for (int i = 0; i < mArray.length(); i++) {
                            int type = mArray.optInt(i);
                            if (type == 1) {
                                tvQuickSing.setVisibility(View.VISIBLE);
                            } else if (type == 6) {
                                tvBombSing.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
                tvScore.setVisibility(accompanyInfo.hasMidi() ? View.VISIBLE : View.GONE);
            }
            // The download marker and its spacer are always shown or hidden together.
            if (RecordController.getInstance().isDownloaded(mOperateEnum, accompanyInfo.getBeatId())) {
                imgDownloadView.setVisibility(View.VISIBLE);
                marginSpace.setVisibility(View.VISIBLE);
            } else {
                imgDownloadView.setVisibility(View.GONE);
                marginSpace.setVisibility(View.GONE);
            }

            long total = accompanyInfo.getTotal();
            // No rating is shown when total is below 1. A total above 999 is capped: 1500 is shown
            // as 999 with the plus format, while 42 is shown as 42.
            if (total < 1) {
                tvFavorableRate.setVisibility(View.GONE);
            } else {
                tvFavorableRate.setVisibility(View.VISIBLE);
                if (total > 999) {
                    tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate_plus, accompanyInfo.getFavorableRate(), 999L));
                } else {
                    tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate, accompanyInfo.getFavorableRate(), total));
                }
            }
            // The duet label is only possible in the two room modes, and only when a room is
            // active, its play mode is Duet, and the item is a duet.
            if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) {
                if (roomManager != null) {
                    RoomConfig.RoomPlayMode roomPlayModeEnum = roomManager.getConfigurationManager().providePlayMode();
                    if (roomPlayModeEnum == RoomConfig.RoomPlayMode.Duet && accompanyInfo.isDuet()) {
                        tvDuetSing.setVisibility(View.VISIBLE);
                    } else {
                        tvDuetSing.setVisibility(View.GONE);
                    }
                } else {
                    tvDuetSing.setVisibility(View.GONE);
                }
            } else {
                tvDuetSing.setVisibility(View.GONE);
            }
        }

    }

}
