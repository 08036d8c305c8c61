/*
 * Shows a list of accompaniment tracks as RecyclerView rows and sends row taps, long presses and
 * collect taps to a registered listener. When setData is called with the "local" request string,
 * it first sorts the list newest-first by operate time, then by create time. LocalViewHolder binds
 * each row: artwork, collect state, pitch-adjusted title, sing count and mode-specific tags. Every
 * branch sets visibility explicitly, so recycled rows never keep the previous row's state. Click
 * handlers get the row's AccompanyInfo and position from view tags that bindData writes, so a row
 * must be bound before its click handlers can read those tags.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 本地导入 适配器
 */
public class AccompanyHistoryAdapter extends BaseAccompanyAdapter {

    /**
     * Adds two callbacks to the base song listener: a long-press dialog request and a request for
     * accompaniment info. The base adapter forwards that request through onRequestAccompanyInfo.
     */
    public interface IAccompanyDataClickListener extends IBaseAccompanySongListener {
        /**
         * Receives the item and adapter position read from the long-pressed row's tags.
         */
        void showPortraitDialog(AccompanyInfo accompanyInfo, int position);

        void onRequestAccompanyInfo(AccompanyInfo info);
    }

    /**
     * Passed to every bindData call as the second argument, where the holder reads it as
     * requestConfig and compares it with the download history mode id.
     */
    private int localPageId;

    /**
     * Fixed at construction; it selects the long-press wiring, the feed and score tags, the
     * already-sung and duet badges, and the download lookup.
     */
    private final AccompanyOperateEnum mOperateEnum;
    /**
     * Holds the same object as the base listener, typed as the subinterface so the two extra
     * callbacks can be called.
     */
    private IAccompanyDataClickListener mDataClickListener;
    /**
     * Orders newest first: arguments are swapped into localCompare, so an item with operate time
     * 200 sorts before one with 100. Equal operate times fall back to create time, also
     * descending.
     */
    private final Comparator<AccompanyInfo> comparatorOperateTime;

    public AccompanyHistoryAdapter(Context context, AccompanyOperateEnum operateEnum) {
        super(context);
        this.mOperateEnum = operateEnum;
        comparatorOperateTime = new Comparator<AccompanyInfo>() {
            @Override
            public int compare(AccompanyInfo o1, AccompanyInfo o2) {
                int compareOperateTime = localCompare(o2.getOperateTime(), o1.getOperateTime());
                if (compareOperateTime == 0) {
                    return localCompare(o2.getCreateTime(), o1.getCreateTime());
                }
                return compareOperateTime;
            }
        };
    }

    /**
     * Only the "local" request string triggers sorting. Collections.sort reorders the caller's
     * list in place before the base adapter receives it.
     */
    @Override
    public void setData(List<AccompanyInfo> data, String requestStr) {
        if (TextUtils.equals(requestStr, "local")) {
            sort(data);
        }
        super.setData(data, requestStr);
    }

    /**
     * Lists that are null or hold zero or one item are left untouched, since there is nothing to
     * order.
     */
    private void sort(List<AccompanyInfo> data) {
        if (data == null || data.size() <= 1)
            return;
        Collections.sort(data, comparatorOperateTime);
    }

    /**
     * Finds the first stored item that equals info, copies only its singing count, and refreshes
     * just that row. Later matches are ignored, and nothing happens if no item matches.
     */
    public void notifyItemSingTimes(AccompanyInfo info) {
        if (info == null) {
            return;
        }
        int count = getMData().size();
        for (int i = 0; i < count; i++) {
            AccompanyInfo item = getMData().get(i);
            if (item != null && item.equals(info)) {
                item.setSingingTimes(info.getSingingTimes());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Forwards to the data listener if one is set; otherwise the request is dropped silently.
     */
    @Override
    public void onRequestAccompanyInfo(AccompanyInfo info) {
        if (mDataClickListener != null) {
            mDataClickListener.onRequestAccompanyInfo(info);
        }
    }

    /**
     * Passes null to the base adapter's two-argument overload with a boolean, not the String
     * overload above, so no sorting runs.
     */
    public void clearData() {
        setData(null, false);
    }

    public void setLocalPageId(int localPageId) {
        this.localPageId = localPageId;
    }

    /**
     * Registers the listener twice: as the base listener, which handles collect, detail and play
     * taps, and as the subtype reference for the long-press and info callbacks.
     */
    public void setAccompanyDataClickListener(IAccompanyDataClickListener listener) {
        super.setBaseAccompanySongListener(listener);
        this.mDataClickListener = listener;
    }

    /**
     * Only the root view opens the dialog. The position and item come from the tags bindData set
     * on that view, and the return value is left to the base listener.
     */
    private final OnBaseLongClickListener mOnBaseLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view.getId() == R.id.rootView) {
                int position = (int) view.getTag(R.id.rl_selected_song_position);
                AccompanyInfo accompanyInfo = (AccompanyInfo) view.getTag(R.id.rl_selected_song_info);
                if (mDataClickListener != null) {
                    mDataClickListener.showPortraitDialog(accompanyInfo, position);
                }
            }
            return super.onLongClick(view);
        }
    };

    /**
     * Dispatches by view id. Each branch reads its item from tags written during binding, so a tap
     * maps to the data of the row as last bound.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view.getId() == R.id.collectImg) {
                // These three tags are written only in bindData's default artwork branch, the one
                // where the collect icon is made visible.
                boolean isCollected = (boolean) view.getTag(R.id.tag_0);
                AccompanyInfo accompanyInfo = (AccompanyInfo) view.getTag(R.id.tag_1);
                int position = (int) view.getTag(R.id.rl_selected_song_position);
                // An uncollected item is passed on for collecting. An already collected one only
                // shows a hint, so repeated taps never send a second collect request.
                if (!isCollected) {
                    if (baseAccompanySongListener != null) {
                        baseAccompanySongListener.onCollectAccompany(accompanyInfo, position);
                    }
                } else {
                    ToastUtils.showText(R.string.room_collected_hint);
                }
            } else if (view.getId() == R.id.rootView) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) view.getTag(R.id.rl_selected_song_info);
                if (baseAccompanySongListener != null) {
                    baseAccompanySongListener.toAccompanyDetail(accompanyInfo);
                }
            } else if (view.getId() == R.id.singerImageCard) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) view.getTag(R.id.rl_selected_song_info);
                if (baseAccompanySongListener != null) {
                    baseAccompanySongListener.playOrPauseOriginal(accompanyInfo);
                }
            }
        }
    };

    /**
     * Every holder shares the adapter's image options and click listeners, and the adapter itself
     * serves as the holder's sing-song listener for the record button.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        return new LocalViewHolder(itemView, mOptions, mOnBaseClickListener, mOnBaseLongClickListener, mOperateEnum, AccompanyHistoryAdapter.this);
    }

    /**
     * Passes localPageId as the second vararg; bindData needs exactly two arguments and returns
     * without binding otherwise.
     */
    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, AccompanyInfo data) {
        BaseAccompanyHolder viewHolder = (BaseAccompanyHolder) holder;
        viewHolder.bindData(position, data, localPageId);
    }

    /**
     * Caches every row view once in the constructor, so binding only updates content and
     * visibility.
     */
    static class LocalViewHolder extends BaseAccompanyHolder {
        private final View rootView;
        protected final View singerImageCard;
        protected final View vPlayBg;
        private final ImageView imgPlay;
        private final ImageView singerImage;
        private final View contentView;
        private final BaseTextView accompanyName;
        private final BaseTextView singerName;
        private final BaseTextView tvBombSing;
        private final BaseTextView tvQuickSing;
        private final BaseTextView tvScore;
        private final RecordButtonsView recordButton;
        private final BaseTextView tvAlreadySong;
        private final BaseTextView tvDuetSing;
        private final ImageView collectImg;
        private final BaseTextView singTimesRecord;
        private final DisplayImageOptions mOptions;
        private final AccompanyOperateEnum mOperateEnum;
        private final RecordButtonsView.IRoomSingSongListener mListener;
        private final View imgDownloadView;
        private final View marginSpace;

        LocalViewHolder(View itemView, DisplayImageOptions options, OnBaseClickListener onBaseClickListener, OnBaseLongClickListener onBaseLongClickListener, AccompanyOperateEnum operateEnum, RecordButtonsView.IRoomSingSongListener listener) {
            super(itemView);
            this.mOptions = options;
            this.mOperateEnum = operateEnum;
            this.mListener = listener;
            rootView = itemView.findViewById(R.id.rootView);
            singerImageCard = itemView.findViewById(R.id.singerImageCard);
            singerImageCard.setOnClickListener(onBaseClickListener);
            vPlayBg = itemView.findViewById(R.id.vPlayBg);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            singerImage = itemView.findViewById(R.id.singerImage);
            contentView = itemView.findViewById(R.id.contentView);
            accompanyName = itemView.findViewById(R.id.accompanyName);
            singerName = itemView.findViewById(R.id.singerName);
            tvBombSing = itemView.findViewById(R.id.tvBombSing);
            tvQuickSing = itemView.findViewById(R.id.tvQuickSing);
            tvScore = itemView.findViewById(R.id.tvScore);
            recordButton = itemView.findViewById(R.id.recordButton);
            tvAlreadySong = itemView.findViewById(R.id.tvAlreadySong);
            tvDuetSing = itemView.findViewById(R.id.tvDuetSing);
            collectImg = itemView.findViewById(R.id.collectImg);
            collectImg.setOnClickListener(onBaseClickListener);
            singTimesRecord = itemView.findViewById(R.id.singTimesRecord);
            //只有在非跟唱导唱界面才设置长按监听
            if (operateEnum != AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) {
                rootView.setOnLongClickListener(onBaseLongClickListener);
            }
            rootView.setOnClickListener(onBaseClickListener);
            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);
        }

        @Override
        public void bindData(int position, Object... data) {

            // Requires exactly two arguments with an AccompanyInfo first. The second is unboxed to
            // int, so it must be an Integer.
            if (data == null
                    || data.length != 2
                    || !(data[0] instanceof AccompanyInfo)) return;

            int requestConfig = (int) data[1];

            AccompanyInfo info = (AccompanyInfo) data[0];

            // Beat types 2, 6 and 5, and type 1 with a negative beat id, each get a fixed drawable
            // and hide the collect icon. Type 2 uses GONE, which frees its space; the others use
            // INVISIBLE, which keeps it. All other items load the singer avatar and a collect icon
            // that reflects the current collect state.
            if (info.getBeatType() == 2) {
                singerImage.setImageResource(R.drawable.song_accapella);
                collectImg.setVisibility(View.GONE);
            } else if (info.getBeatType() == 6) {
                singerImage.setImageResource(R.drawable.record_recompose_logo);
                collectImg.setVisibility(View.INVISIBLE);
            } else if (info.getBeatType() == 5) {
                singerImage.setImageResource(R.drawable.record_original_logo);
                collectImg.setVisibility(View.INVISIBLE);
            } else if (info.getBeatType() == 1 && info.getBeatId() < 0) {
                singerImage.setImageResource(R.drawable.public_library_default_head);
                collectImg.setVisibility(View.INVISIBLE);
            } else {
                ImageLoader.ins().displayImage(info.getSingerAvatar(), singerImage, mOptions);
                collectImg.setVisibility(View.VISIBLE);
                boolean isCollected = AccompanyCollectManager.ins().isAccompanyCollected(info.getBeatId());
                collectImg.setImageResource(isCollected ? R.drawable.public_icn_collection_selected : R.drawable.public_icn_collection_unselected);
                collectImg.setTag(R.id.tag_0, isCollected);
                collectImg.setTag(R.id.tag_1, info);
                collectImg.setTag(R.id.rl_selected_song_position, position);
            }

            // The overlay play icon shows pause while info.isPlaying and play otherwise;
            // clickability is toggled along with it.
            if (AccompanyConfig.isOfficeAccompany(info.getBeatId())
                    && !TextUtils.isEmpty(info.getOriginalBeatUrl())) {
                vPlayBg.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
                imgPlay.setImageResource(info.isPlaying ? R.drawable.mood_start_music_pause : R.drawable.mood_start_music_play);
                singerImageCard.setClickable(true);
            } else {
                imgPlay.setVisibility(View.GONE);
                vPlayBg.setVisibility(View.GONE);
                singerImageCard.setClickable(false);
            }
            // Set in both branches so a recycled card never points at the previous row's item.
            singerImageCard.setTag(R.id.rl_selected_song_info, info);

            int singingTimes = info.getSingingTimes();
            // The operate mode and listener are set on the record button before its data.
            recordButton.setAccompanyOperateEnum(mOperateEnum);
            recordButton.setRoomSingSongListener(mListener);
            recordButton.setData(info);
            //已唱次数 不为 0
            //已唱次数 显示
            if (singingTimes > 0
                    && requestConfig != AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_DOWNLOAD.id) {
                singTimesRecord.setVisibility(View.VISIBLE);
                singTimesRecord.setText(contentView.getContext().getString(R.string.accompany_sing_times, singingTimes));
            } else {
                //已唱次数 不显示
                singTimesRecord.setVisibility(View.GONE);
            }
            String pitchInfo;
            // A non-zero pitch appends a drop or lift format string filled with the absolute
            // value. For example, -2 uses selected_drop with 2, and +1 uses selected_lift with 1.
            if (info.getPitch() == 0) {
                pitchInfo = info.convertAccompanyName();
            } else {
                pitchInfo = info.convertAccompanyName() + String.format(info.getPitch() < 0 ? contentView.getContext().getString(R.string.selected_drop) : contentView.getContext().getString(R.string.selected_lift), Math.abs(info.getPitch()));
            }
            //歌曲是否为导入的内容  歌曲名称前拼接 -导入
            String accompanyNamePre = info.isLocalImport() ? contentView.getContext().getString(R.string.selected_import) : "";
            // The import prefix goes before the pitch-adjusted name; it is empty for items that
            // were not imported locally.
            String accompanyName = accompanyNamePre + pitchInfo;
            this.accompanyName.setText(accompanyName);
            // These tags feed the root view's click and long-click handlers.
            rootView.setTag(R.id.rl_selected_song_position, position);
            rootView.setTag(R.id.rl_selected_song_info, info);
            //原唱(歌手名称)
            singerName.setText(info.convertSingerName());
            // May be null when no room exists; each room-dependent check below tests for null
            // first.
            RoomManager roomManager = RoomManager.currentNullableInstance();
            //已点按钮
            if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT
                    && roomManager != null
                    && roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(info.getBeatId())) {
                tvAlreadySong.setVisibility(View.VISIBLE);
            } else {
                tvAlreadySong.setVisibility(View.GONE);
            }
            //根据 feedTypes 显示快唱、爆唱标签
            tvQuickSing.setVisibility(View.GONE);
            // Both tags are reset first so a recycled row does not keep them. They can only come
            // back in record-music mode.
            tvBombSing.setVisibility(View.GONE);
            if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                String feedTypes = info.getFeedTypes();
                if (!TextUtils.isEmpty(feedTypes)) {
                    // Each integer in the JSON array turns on a tag: 1 shows quick sing and 6
                    // shows bomb sing. Other values, and an empty or unparsable array, leave both
                    // hidden.
                    JSONArray array = JsonUtils.getJSONArray(feedTypes);
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            int type = array.optInt(i);
                            if (type == 1) {
                                tvQuickSing.setVisibility(View.VISIBLE);
                            } else if (type == 6) {
                                tvBombSing.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // The score label's visibility is assigned only inside this record-music block.
                tvScore.setVisibility(info.hasMidi() ? View.VISIBLE : View.GONE);
            }
            //房间为合唱模式并且伴奏支持合唱
            if (((mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT)
                    && roomManager != null
                    && roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet
                    && info.isDuet())) {
                tvDuetSing.setVisibility(View.VISIBLE);
            } else {
                tvDuetSing.setVisibility(View.GONE);
            }

            // The download state is looked up per operate mode and beat id. The spacer is toggled
            // along with the icon.
            if (RecordController.getInstance().isDownloaded(mOperateEnum, info.getBeatId())) {
                imgDownloadView.setVisibility(View.VISIBLE);
                marginSpace.setVisibility(View.VISIBLE);
            } else {
                imgDownloadView.setVisibility(View.GONE);
                marginSpace.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Every view type uses the same row layout.
     */
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.accompany_local_item_layout;
    }

    /**
     * 升序
     */
    private int localCompare(long lhs, long rhs) {
        // Returns -1, 0 or 1 in ascending order. Callers pass the arguments reversed to get
        // descending order.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
}
