/*
 * Shows a list of accompaniment tracks (AccompanyInfo) in a RecyclerView, with every row using one
 * layout and one view-holder type. Each bind reads per-track state from AccompanyCollectManager,
 * RoomManager and RecordController to decide which badges and buttons are visible. What the rows
 * show also depends on the AccompanyOperateEnum given at construction. Row data is stored as view
 * tags during binding, and a single click listener later reads those tags back to forward collect
 * and detail clicks to baseAccompanySongListener.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import org.json.JSONArray;

public class SingerAccompanyAdapter extends BaseAccompanyAdapter {
    /**
     * Fixed for the adapter's lifetime and handed to every holder; it decides which badges can
     * appear: already-sung, quick/bomb, score or duet.
     */
    private final AccompanyOperateEnum mOperateEnum;
    /**
     * When false, the singer name view is hidden in every row.
     */
    private final boolean showSingerName;

    /**
     * 不显示歌手名字
     */
    public SingerAccompanyAdapter(Context context, AccompanyOperateEnum operateEnum) {
        // By default the singer name stays hidden.
        this(context, operateEnum, false);
    }

    public SingerAccompanyAdapter(Context context, AccompanyOperateEnum operateEnum, boolean showSingerName) {
        super(context);
        this.mOperateEnum = operateEnum;
        this.showSingerName = showSingerName;
    }

    /**
     * Shared by all holders. It relies on bindData having already stored tags on the clicked view:
     * the collected flag, item and position on collectImg, or the item on rootView.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.collectImg) {
                boolean hasCollected = (Boolean) v.getTag(R.id.tag_0);
                AccompanyInfo data = (AccompanyInfo) v.getTag(R.id.tag_1);
                int position = (int) v.getTag(R.id.rl_selected_song_position);
                // An already-collected track only shows a hint. A collect request goes out only
                // for an uncollected track and only when a listener is set, using the position
                // taken from the tag.
                if (hasCollected) {
                    ToastUtils.showText(R.string.room_collected_hint);
                } else if (baseAccompanySongListener != null) {
                    baseAccompanySongListener.onCollectAccompany(data, position);
                }
            } else if (v.getId() == R.id.rootView) {
                // The instanceof check also skips the click when the tag is null.
                Object tag = v.getTag(R.id.tag_0);
                if (tag instanceof AccompanyInfo && baseAccompanySongListener != null) {
                    AccompanyInfo info = (AccompanyInfo) tag;
                    baseAccompanySongListener.toAccompanyDetail(info);
                }
            }
        }
    };

    @Override
    public int getLayoutId(int norItemType) {
        // The row type is ignored, so every row uses the same layout.
        return R.layout.accompany_normal_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // The adapter itself is passed as the record button's sing-song listener, together with
        // the shared click listener, the mode and the singer-name flag.
        return new SingerAccompanyViewHolder(itemView, onBaseClickListener, mOperateEnum, this, showSingerName);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, AccompanyInfo item) {
        // The position and item go through bindData's varargs, which acts only when it receives
        // exactly one AccompanyInfo.
        BaseAccompanyHolder accompanyHolder = (BaseAccompanyHolder) holder;
        accompanyHolder.bindData(position, item);
    }

    static class SingerAccompanyViewHolder extends BaseAccompanyAdapter.BaseAccompanyHolder {
        final View imgDownloadView;
        final View marginSpace;
        final View singerImageCard;
        final View contentView;
        final View rootView;
        final ImageView singerImage;
        final ImageView collectImg;
        final BaseTextView accompanyName;
        final BaseTextView singerName;
        final BaseTextView tvAlreadySong;
        final BaseTextView tvDuetSing;
        final BaseTextView tvBombSing;
        final BaseTextView tvQuickSing;
        final BaseTextView tvScore;
        final RecordButtonsView recordButton;

        private final BaseTextView tvFavorableRate;

        private final AccompanyOperateEnum mOperateEnum;
        private final RecordButtonsView.IRoomSingSongListener mListener;
        /**
         * Read once per holder from resources and applied as the content view's left margin on
         * every bind.
         */
        private final float mPaddingLarge;
        private final boolean showSingerName;

        SingerAccompanyViewHolder(View itemView, OnBaseClickListener listener, AccompanyOperateEnum operateEnum, RecordButtonsView.IRoomSingSongListener singSongListener, boolean showSingerName) {
            super(itemView);
            mOperateEnum = operateEnum;
            mListener = singSongListener;
            this.showSingerName = showSingerName;
            singerImageCard = itemView.findViewById(R.id.singerImageCard);
            contentView = itemView.findViewById(R.id.contentView);
            mPaddingLarge = itemView.getContext().getResources().getDimension(R.dimen.padding_large);
            rootView = itemView.findViewById(R.id.rootView);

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

            // Listeners are attached once here; bindData only refreshes the tags they read.
            collectImg.setOnClickListener(listener);
            rootView.setOnClickListener(listener);

            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);
            tvFavorableRate = itemView.findViewById(R.id.tvFavorableRate);

        }

        @Override
        void bindData(int position, Object... data) {
            // Any other argument shape, such as null, extra values or another type, leaves the row
            // unchanged.
            if (data != null && data.length == 1 && data[0] instanceof AccompanyInfo) {
                Context context = rootView.getContext();
                AccompanyInfo item = (AccompanyInfo) data[0];

                // Collected state is looked up by beat id on every bind, so a recycled row never
                // keeps the previous track's icon.
                boolean hasCollected = AccompanyCollectManager.ins().isAccompanyCollected(item.getBeatId());

                singerImageCard.setVisibility(View.GONE);

                // The collect branch of onBaseClickListener casts these three tags back, so their
                // types must stay Boolean, AccompanyInfo and int.
                collectImg.setTag(R.id.tag_0, hasCollected);
                collectImg.setTag(R.id.tag_1, item);
                collectImg.setTag(R.id.rl_selected_song_position, position);
                collectImg.setImageResource(hasCollected ? R.drawable.public_icn_collection_selected : R.drawable.public_icn_collection_unselected);

                //点歌 - 演唱按钮
                recordButton.setAccompanyOperateEnum(mOperateEnum);
                // The mode and listener are set on the record button before its data, on every
                // bind.
                recordButton.setRoomSingSongListener(mListener);
                recordButton.setData(item);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                params.leftMargin = (int) mPaddingLarge;
                contentView.setLayoutParams(params);
                // 曲名
                accompanyName.setText(item.convertAccompanyName());
                // This can be null; both the already-sung check and the duet check treat null as
                // "hide".
                RoomManager manager = RoomManager.currentNullableInstance();
                //是否已点过这首歌
                if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT && manager != null && manager.getMembersAndMicSequenceManager().isBeatInMicSequence(item.getBeatId())) {
                    tvAlreadySong.setVisibility(View.VISIBLE);
                } else {
                    tvAlreadySong.setVisibility(View.GONE);
                }
                // 作者
                if (showSingerName) {
                    singerName.setVisibility(View.VISIBLE);
                    singerName.setText(item.convertSingerName());
                } else {
                    singerName.setVisibility(View.GONE);
                }

                // The rootView branch of onBaseClickListener reads this back to open the track's
                // detail.
                rootView.setTag(R.id.tag_0, item);

                // Both badges are reset first because the loop below only turns them on. Without
                // the reset, a recycled row would keep badges from its previous track.
                tvQuickSing.setVisibility(View.GONE);
                tvBombSing.setVisibility(View.GONE);
                // 录制时按作品类型显示快唱、爆唱标志
                if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                    String feedTypes = item.getFeedTypes();
                    if (!TextUtils.isEmpty(feedTypes)) {
                        // feedTypes holds a JSON array string; if nothing usable comes back, or
                        // the array is empty, both badges stay hidden.
                        JSONArray array = JsonUtils.getJSONArray(feedTypes);
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // Type 1 shows the quick badge and type 6 the bomb badge; any
                                // other value changes nothing. For example, [1,6] shows both
                                // badges and [6] shows only the bomb badge.
                                int type = array.optInt(i);
                                if (type == 1) {
                                    tvQuickSing.setVisibility(View.VISIBLE);
                                } else if (type == 6) {
                                    tvBombSing.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // 有midi时显示评分标志
                    tvScore.setVisibility(item.hasMidi() ? View.VISIBLE : View.GONE);
                }

                // Download state depends on both the mode and the beat id, and the spacer is shown
                // or hidden together with the icon.
                if (RecordController.getInstance().isDownloaded(mOperateEnum, item.getBeatId())) {
                    imgDownloadView.setVisibility(View.VISIBLE);
                    marginSpace.setVisibility(View.VISIBLE);
                } else {
                    imgDownloadView.setVisibility(View.GONE);
                    marginSpace.setVisibility(View.GONE);
                }

                // A total below 1 hides the rate, and larger totals are capped for display. For
                // example, 42 uses the plain string with 42, while 1500 uses the plus string with
                // 999.
                long total = item.getTotal();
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

                // 合唱按钮显示前提：1.在房间中点歌 2.必须是合唱模式 3.是合唱歌曲
                if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) {
                    // The duet badge needs a current room, a Duet play mode and a duet track. In
                    // every other case it is hidden, including all modes other than the two room
                    // modes.
                    if (manager != null && manager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet && item.isDuet()) {
                        tvDuetSing.setVisibility(View.VISIBLE);
                    } else {
                        tvDuetSing.setVisibility(View.GONE);
                    }
                } else {
                    tvDuetSing.setVisibility(View.GONE);
                }
            }
        }
    }
}
