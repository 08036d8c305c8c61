/*
 * Shows accompaniment entries in a RecyclerView and binds each row's name, pitch, sing count and
 * room-state labels. Before each load the list is sorted in place, either by most recent operation
 * or by most-sung count. One long-press listener and one upload-click listener are shared by all
 * rows. bindData stores each row's position and entry in view tags, and those listeners read the
 * tags back and pass them to the registered IAccompanyDataClickListener. The sort key is kept in
 * mLocalSortType, and sort reads it each time it runs.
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
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccompanyImportAdapter extends BaseAccompanyAdapter {
    private final AccompanyOperateEnum mOperateEnum;
    private IAccompanyDataClickListener mDataClickListener;
    /**
     * Picks the comparator in sort: exactly "operate_time" selects comparatorOperateTime, and any
     * other value, null included, selects comparatorSingTimes.
     */
    private String mLocalSortType = "operate_time";
    private final Comparator<AccompanyInfo> comparatorOperateTime;
    private final Comparator<AccompanyInfo> comparatorSingTimes;

    public AccompanyImportAdapter(Context context, AccompanyOperateEnum aoe) {
        super(context);
        mOperateEnum = aoe;
        comparatorOperateTime = new Comparator<AccompanyInfo>() {
            @Override
            public int compare(AccompanyInfo o1, AccompanyInfo o2) {
                // The arguments are swapped (o2 before o1), so the order is descending. With o1 at
                // operate time 100 and o2 at 200, localCompare(200, 100) returns 1 and o2 sorts
                // first. Equal operate times fall back to create time, also newest first.
                int result = localCompare(o2.getOperateTime(), o1.getOperateTime());
                if (result == 0) {
                    result = localCompare(o2.getCreateTime(), o1.getCreateTime());
                }
                return result;
            }
        };
        comparatorSingTimes = new Comparator<AccompanyInfo>() {
            @Override
            public int compare(AccompanyInfo o1, AccompanyInfo o2) {
                // Highest singing count comes first, then ties are broken by operate time and then
                // by create time, both newest first.
                int result = localCompare(o2.getSingingTimes(), o1.getSingingTimes());
                if (result == 0) {
                    result = localCompare(o2.getOperateTime(), o1.getOperateTime());
                    if (result == 0) {
                        result = localCompare(o2.getCreateTime(), o1.getCreateTime());
                    }
                }
                return result;
            }
        };
    }

    @Override
    public void setData(List<AccompanyInfo> data, String sortType) {
        // Sorts the caller's list object in place before the base class receives it, so the caller
        // sees the new order too.
        sort(data);
        super.setData(data, sortType);
    }

    private void sort(List<AccompanyInfo> infoList) {
        // Null and single-entry lists need no ordering and pass through unchanged.
        if (infoList != null && infoList.size() > 1) {
            Comparator<AccompanyInfo> comparator = TextUtils.equals(mLocalSortType, "operate_time") ? comparatorOperateTime
                    : comparatorSingTimes;
            Collections.sort(infoList, comparator);
        }
    }

    public void setSortLocalType(String type) {
        // Only stores the key; the current rows keep their order until the next setData or
        // sortLocalAccompany.
        mLocalSortType = type;
    }

    public void sortLocalAccompany(String type) {
        // The item count is read before the re-sort and handed to notify.
        int preCount = getItemCount();
        mLocalSortType = type;
        // Re-sorts the list returned by getMData in place, so no new list is handed to the base
        // class.
        sort(getMData());
        notify(preCount);
    }

    public void clearData() {
        // false is a boolean, so this resolves to the base class's setData overload and not the
        // String-taking override above, and no sort runs.
        setData(null, false);
    }

    /**
     * One instance serves every row. It reads the position and entry that bindData stored on
     * rootView, asks the listener for the portrait dialog, and then returns whatever the base
     * listener returns.
     */
    private final OnBaseLongClickListener mOnBaseLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.rootView) {
                int position = (int) v.getTag(R.id.rl_selected_song_position);
                AccompanyInfo selectedAccompanyInfo = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                if (mDataClickListener != null) {
                    mDataClickListener.showPortraitDialog(selectedAccompanyInfo, position);
                }
            }
            return super.onLongClick(v);
        }
    };

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The field is copied once so the null check and the call use the same reference.
            IAccompanyDataClickListener dataClickListener = mDataClickListener;
            if (v.getId() == R.id.tvUploadAccompany) {
                // tag_0 holds the entry that bindData bound to this row.
                AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.tag_0);
                if (dataClickListener != null) {
                    dataClickListener.uploadAccompany(accompanyInfo);
                }
            }
        }
    };

    public void setAccompanyDataClickListener(IAccompanyDataClickListener dataClickListener) {
        // Also registers with the base class, so base-level song events and this adapter's upload
        // and long-press events reach the same object.
        super.setBaseAccompanySongListener(dataClickListener);
        mDataClickListener = dataClickListener;
    }

    @Override
    public void uploadAccompany(AccompanyInfo accompanyInfo) {
        if (mDataClickListener != null) {
            mDataClickListener.uploadAccompany(accompanyInfo);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.accompany_import_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // Every holder gets the same two listener instances and this adapter as its sing-song
        // listener.
        return new LocalViewHolder(itemView, mOnBaseClickListener, mOnBaseLongClickListener, mOperateEnum, this);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, AccompanyInfo item) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        // Passes the entry as the single vararg that LocalViewHolder.bindData requires.
        localViewHolder.bindData(position, item);
    }

    static class LocalViewHolder extends BaseAccompanyAdapter.BaseAccompanyHolder {
        private final View rootView;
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

        private final BaseTextView singTimesRecord;


        private final BaseTextView tvUploadAccompany;
        private final AccompanyOperateEnum mOperateEnum;
        private final RecordButtonsView.IRoomSingSongListener mListener;

        /**
         * Listeners are attached once here, and per-row data reaches them only through the tags
         * set in bindData.
         */
        LocalViewHolder(View itemView, OnBaseClickListener onBaseClickListener, OnBaseLongClickListener onBaseLongClickListener, AccompanyOperateEnum aoe, RecordButtonsView.IRoomSingSongListener listener) {
            super(itemView);
            mOperateEnum = aoe;
            mListener = listener;
            rootView = itemView.findViewById(R.id.rootView);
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
            singTimesRecord = itemView.findViewById(R.id.singTimesRecord);
            rootView.setOnLongClickListener(onBaseLongClickListener);
            tvUploadAccompany = itemView.findViewById(R.id.tvUploadAccompany);
            tvUploadAccompany.setOnClickListener(onBaseClickListener);
        }

        @Override
        public void bindData(int position, Object... args) {
            // Any call other than exactly one AccompanyInfo argument leaves the row as it was last
            // bound.
            if (args == null || args.length != 1 || !(args[0] instanceof AccompanyInfo)) {
                return;
            }
            AccompanyInfo accompanyInfo = (AccompanyInfo) args[0];
            // Resets to the default head image on every bind, so a reused row does not keep
            // another entry's picture.
            singerImage.setImageResource(R.drawable.default_head);
            int singingTimes = accompanyInfo.getSingingTimes();
            // The record button is reconfigured on every bind because holders are reused across
            // entries.
            recordButton.setAccompanyOperateEnum(mOperateEnum);
            recordButton.setRoomSingSongListener(mListener);
            recordButton.setData(accompanyInfo);
            if (singingTimes > 0) {
                singTimesRecord.setVisibility(View.VISIBLE);
                singTimesRecord.setText(contentView.getContext().getString(R.string.accompany_sing_times, singingTimes));
            } else {
                singTimesRecord.setVisibility(View.GONE);
            }
            String name;
            // Pitch 0 shows the bare name. Otherwise the drop or lift format string gets the
            // absolute pitch, so -2 formats selected_drop with 2 and 3 formats selected_lift with
            // 3.
            if (accompanyInfo.getPitch() == 0) {
                name = accompanyInfo.convertAccompanyName();
            } else {
                name = accompanyInfo.convertAccompanyName() +
                        String.format(accompanyInfo.getPitch() < 0 ? contentView.getContext().getString(R.string.selected_drop) : contentView.getContext().getString(R.string.selected_lift), Math.abs(accompanyInfo.getPitch()));
            }
            // Local imports get the selected_import prefix in front of the name, which already
            // carries any pitch suffix.
            if (accompanyInfo.isLocalImport()) {
                name = contentView.getContext().getString(R.string.selected_import) + name;
            }
            accompanyName.setText(name);
            // The shared long-press and upload listeners read these tags to learn which row was
            // touched.
            rootView.setTag(R.id.rl_selected_song_position, position);
            rootView.setTag(R.id.rl_selected_song_info, accompanyInfo);
            tvUploadAccompany.setTag(R.id.tag_0, accompanyInfo);
            tvUploadAccompany.setTag(R.id.tag_1, position);
            singerName.setText(accompanyInfo.convertSingerName());
            // When this is null, both room-dependent labels below stay hidden.
            RoomManager roomManager = RoomManager.currentNullableInstance();
            // The already-sung label appears only in ACCOMPANY_ROOM_ON_WHEAT mode, and only when
            // the entry's beat id is in the room's mic sequence.
            if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT && roomManager != null && roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())) {
                tvAlreadySong.setVisibility(View.VISIBLE);
            } else {
                tvAlreadySong.setVisibility(View.GONE);
            }
            // Quick and bomb sing labels are hidden for every entry in this adapter.
            tvQuickSing.setVisibility(View.GONE);
            tvBombSing.setVisibility(View.GONE);
            // tvScore is touched only in record-music mode, where it shows when the entry has
            // MIDI. In other modes it keeps the visibility it already had.
            if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                tvScore.setVisibility(accompanyInfo.hasMidi() ? View.VISIBLE : View.GONE);
            }
            // The duet label needs an on-wheat or restricted mode, a live room in Duet play mode,
            // and an entry marked as duet.
            if ((mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) && roomManager != null && roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet && accompanyInfo.isDuet()) {
                tvDuetSing.setVisibility(View.VISIBLE);
            } else {
                tvDuetSing.setVisibility(View.GONE);
            }
        }
    }

    public interface IAccompanyDataClickListener extends IBaseAccompanySongListener {
        void showPortraitDialog(AccompanyInfo selectedAccompanyInfo, int position);

        void uploadAccompany(AccompanyInfo accompanyInfo);
    }

    /**
     * Returns -1, 0 or 1 from direct comparisons, so two longs are never subtracted and cast to
     * int, which could overflow and flip the sign.
     */
    private int localCompare(long lhs, long rhs) {
        int result = 0;
        if (lhs < rhs) {
            result = -1;
        } else if (lhs > rhs) {
            result = 1;
        }
        return result;
    }
}
