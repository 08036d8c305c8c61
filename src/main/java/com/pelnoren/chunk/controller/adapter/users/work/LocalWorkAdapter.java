/*
 * Shows local draft works in a list and lets the user switch into a selection mode where tapping
 * toggles each item's checked flag. The list mInfo is the only source for rows. Mutating methods
 * lock listLock, record the old count, change the list and call notify with that count, and most
 * then report the split into checked and unchecked items through ILocalWorkAdapterCallback. Click
 * handling reads the row position from the root view's tag, which is set during binding. In normal
 * mode a tap forwards the tapped WorkInfo, while in selection mode it flips that work's flag;
 * isShowSelectView, set by changeSelectViewStatus, decides which.
 */
package com.pelnoren.chunk.controller.adapter.users.work;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class LocalWorkAdapter extends BaseRecyclerViewAdapter<LocalWorkAdapter.ViewHolder> {

    /**
     * Backing rows: a position in this list is the adapter position, and the checked flag lives on
     * each WorkInfo itself.
     */
    private final List<WorkInfo> mInfo = new ArrayList<>();
    private final Context mContext;
    /**
     * Guards mInfo during changes and scans; reverseItemSelectStatus takes it after the adapter's
     * own monitor.
     */
    private final Object listLock = new Object();
    /**
     * Both cover option sets round corners by 2.5dp; work type 5 uses the record placeholder and
     * every other type the default mood placeholder.
     */
    private final DisplayImageOptions mNormalMoodCoverOptions;
    private final DisplayImageOptions mRoomMoodCoverOptions;
    private ILocalWorkAdapterCallback localWorkAdapterCallback;
    /**
     * When true, rows show a check icon and taps toggle selection instead of opening the item.
     */
    private boolean isShowSelectView = false;

    private final OnBaseClickListener mOnClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the row root carries the position tag, so clicks from any other view are
            // ignored.
            int id = v.getId();
            if (id != R.id.LocalWorkAdapterRoot) {
                return;
            }
            if (isShowSelectView) {
                // After the toggle, a rescan of the whole list reports the new checked and
                // unchecked lists through onSelectStatusChanged.
                reverseItemSelectStatus((Integer) v.getTag());
                getSelectedData(false);
            } else {
                if (localWorkAdapterCallback != null) {
                    localWorkAdapterCallback.onItemClick(mInfo.get((Integer) v.getTag()));
                }
            }
        }
    };

    /**
     * Returning true consumes the long press so no normal click follows it, but the press is only
     * forwarded outside selection mode.
     */
    private final OnBaseLongClickListener mOnLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!isShowSelectView) {
                if (localWorkAdapterCallback != null) {
                    localWorkAdapterCallback.onItemLongClick(mInfo.get((Integer) v.getTag()));
                }
            }

            return true;
        }
    };


    /**
     * The context is kept for inflating rows; both cover option sets are built once here.
     */
    public LocalWorkAdapter(Context mContext) {
        this.mContext = mContext;
        mNormalMoodCoverOptions = LoadImageUtils.getBuilder(R.drawable.mood_pic_default)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(mContext, 2.5f)))
                .build();
        mRoomMoodCoverOptions = LoadImageUtils.getBuilder(R.drawable.me_draftbox_record)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(mContext, 2.5f)))
                .build();
    }

    /**
     * Every row uses the same layout whatever the view type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View inflateView = LayoutInflater.from(mContext).inflate(R.layout.local_work_item_layout, parent, false);
        return new ViewHolder(inflateView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return mInfo.size();
    }


    /**
     * The holder is an inner class so binding can read the adapter's list, options, mode and
     * listeners directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mImageViewLocalWorkAdapterCover;
        private final View viewLocalWorkAdapterRoot;
        private final ImageView ivUpLoadView;

        private final BaseTextView btSongNameView;
        private final BaseTextView btSongModelView;
        private final BaseTextView btSongModelChorusView;
        private final BaseTextView btSongTimeView;
        private final ImageView ivDraftScoreLevel;
        private final TextView tvDraftScore;
        private final TextView tvDraftDuration;
        private final TextView tvDraftSize;

        public ViewHolder(View itemView) {
            super(itemView);
            viewLocalWorkAdapterRoot = itemView.findViewById(R.id.LocalWorkAdapterRoot);
            mImageViewLocalWorkAdapterCover = itemView.findViewById(R.id.LocalWorkAdapterCover);
            ivUpLoadView = itemView.findViewById(R.id.ivUpLoadView);
            btSongNameView = itemView.findViewById(R.id.btSongNameView);
            btSongModelView = itemView.findViewById(R.id.btSongModelView);
            btSongModelChorusView = itemView.findViewById(R.id.btSongModelChorusView);
            btSongTimeView = itemView.findViewById(R.id.btSongTimeView);
            ivDraftScoreLevel = itemView.findViewById(R.id.ivDraftScoreLevel);
            tvDraftScore = itemView.findViewById(R.id.tvDraftScore);
            tvDraftDuration = itemView.findViewById(R.id.tvDraftDuration);
            tvDraftSize = itemView.findViewById(R.id.tvDraftSize);
        }

        /**
         * Reads the item at the bound position; a null entry leaves the row's views as they were.
         */
        private void onBindViewHolder(int position) {
            final WorkInfo info = mInfo.get(position);
            if (info != null) {
                // The shared click listeners use this position tag to find the item again, so it
                // is set on every bind.
                viewLocalWorkAdapterRoot.setTag(position);
                viewLocalWorkAdapterRoot.setOnClickListener(mOnClickListener);
                viewLocalWorkAdapterRoot.setOnLongClickListener(mOnLongClickListener);
                String cover = info.getCover();
                DisplayImageOptions options;
                options = info.getWorkType() == 5 ? mRoomMoodCoverOptions : mNormalMoodCoverOptions;

                // Local cover paths are wrapped in the file scheme for the image loader; an empty
                // path is passed as an empty string.
                ImageLoader.ins().displayImage(TextUtils.isEmpty(cover) ? "" : ImageDownloader.Scheme.FILE.wrap(cover), mImageViewLocalWorkAdapterCover, options);
                // The check icon follows each item's own checked flag, so the selection survives
                // scrolling and rebinding.
                if (isShowSelectView) {
                    ivUpLoadView.setVisibility(View.VISIBLE);
                    ivUpLoadView.setImageResource(info.isChecked() ? R.drawable.me_draftbox_selected : R.drawable.me_draftbox_unselected);
                } else {
                    ivUpLoadView.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(info.showModel)) {
                    btSongModelView.setVisibility(View.GONE);
                } else {
                    btSongModelView.setVisibility(View.VISIBLE);
                    btSongModelView.setText(info.showModel);
                }
                // Zero means no chorus label. A chorus work gets the chorus-singer string, and
                // otherwise an extension type of 2 gets the prepare-for-chorus string, so isChorus
                // wins when both apply.
                int chorusModelStartAt = 0;
                if (info.isChorus()) {
                    chorusModelStartAt = R.string.mood_chorus_record_chorus_singer;
                } else {
                    if (info.getWorkTypeExt() == 2) {
                        chorusModelStartAt = R.string.work_draft_work_destination_type_prepare_for_chorus;
                    }
                }
                if (chorusModelStartAt == 0) {
                    btSongModelChorusView.setVisibility(View.GONE);
                } else {
                    btSongModelChorusView.setVisibility(View.VISIBLE);
                    btSongModelChorusView.setText(chorusModelStartAt);
                }

                btSongNameView.setText(info.showName);
                // The time shown is the update time, formatted as year-month-day hour-minute.
                btSongTimeView.setText(TimeFormat.getTime(info.getUpdateTime(), TimeFormat.Pattern.yyyy_MM_dd_HH_mm));
                //设置草稿评级
                if (info.level != null && info.level.res != 0) {
                    // Reached only when a level exists with a non-zero drawable id; a zero id
                    // hides the icon like a missing level.
                    ivDraftScoreLevel.setVisibility(View.VISIBLE);
                    ivDraftScoreLevel.setImageResource(info.level.res);
                } else {
                    ivDraftScoreLevel.setVisibility(View.GONE);
                }
                // Only a negative score hides the score text, so a score of zero is still shown.
                if (info.draftScore >= 0) {
                    tvDraftScore.setVisibility(View.VISIBLE);
                    tvDraftScore.setText(itemView.getContext().getString(R.string.video_tail_frame_score, info.draftScore));
                } else {
                    tvDraftScore.setVisibility(View.GONE);
                }
                tvDraftDuration.setText(TimeFormat.formatDuration(info.getDuration()));
                tvDraftSize.setText(NumberUtil.fileSizeFormatWork(info.getWorkSize()));
            }
        }
    }

    /**
     * Ids are positions, so an id follows the slot rather than the work.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Removes the work whose create time matches, and splits the remaining works into checked and
     * unchecked lists in the same pass. When several works share the create time, the last one is
     * removed and the others appear in neither list. With no match the method returns without
     * notifying or calling back; the callback runs after the lock is released.
     */
    public void deleteWorkInfoOnlyUI(long createTime) {
        int oldSize;
        WorkInfo deleteInfo = null;
        List<WorkInfo> selectList = new ArrayList<>();
        List<WorkInfo> unSelectList = new ArrayList<>();
        synchronized (listLock) {
            oldSize = getItemCount();
            for (WorkInfo item : mInfo) {
                if (item.getCreateTime() == createTime) {
                    deleteInfo = item;
                    continue;
                }
                if (item.isChecked()) {
                    selectList.add(item);
                } else {
                    unSelectList.add(item);
                }
            }
            if (deleteInfo == null) {
                return;
            }
            mInfo.remove(deleteInfo);
            notify(oldSize);
        }
        if (localWorkAdapterCallback != null) {
            localWorkAdapterCallback.onSelectStatusChanged(selectList, unSelectList);
        }
    }


    /**
     * Puts the work at the top of the list, first removing an existing entry with the same id so
     * it is not listed twice, then reports the selection split through onSelectStatusChanged.
     * Example: ids [4, 7, 9] plus a work with id 7 give [7, 4, 9].
     */
    public void addWorkInfoOnlyUI(WorkInfo workInfo) {
        int oldSize;
        synchronized (listLock) {
            oldSize = getItemCount();
            int size = mInfo.size();
            // Stops at the first match, so at most one earlier copy is removed.
            for (int i = 0; i < size; i++) {//去除重复数据
                WorkInfo info = mInfo.get(i);
                if (info.getId() == workInfo.getId()) {
                    mInfo.remove(i);
                    break;
                }
            }
            mInfo.add(0, workInfo);
            notify(oldSize);
        }
        getSelectedData(false);
    }

    /**
     * Sets every work's checked flag to the same value and refreshes all rows.
     */
    public void setAllDataSelected(boolean isSelectAll) {
        int oldSize;
        synchronized (listLock) {
            oldSize = getItemCount();
            for (WorkInfo item : mInfo) {
                item.setChecked(isSelectAll);
            }
            notify(oldSize);
        }
        if (localWorkAdapterCallback != null) {
            // Passes the mInfo list itself as the selected list when selecting all and as the
            // unselected list otherwise, with null for the other argument.
            localWorkAdapterCallback.onSelectStatusChanged(isSelectAll ? mInfo : null, !isSelectAll ? mInfo : null);
        }
    }

    /**
     * Does nothing if the mode is unchanged; otherwise it stores the mode and notifies only when
     * leaving selection mode.
     */
    public void changeSelectViewStatus(boolean isShowSelectView) {
        int oldSize;
        if (this.isShowSelectView == isShowSelectView) {
            return;
        }
        oldSize = getItemCount();
        this.isShowSelectView = isShowSelectView;
        if (!isShowSelectView) {
            notify(oldSize);
        }
    }

    /**
     * Replaces the whole list; a null or empty source leaves it empty, and incoming works keep
     * their own checked flags.
     */
    public void setData(List<WorkInfo> sources) {
        synchronized (listLock) {
            int oldSize = getItemCount();
            mInfo.clear();
            if (!CollectionUtils.isEmpty(sources)) {
                mInfo.addAll(sources);
            }
            notify(oldSize);
        }
    }

    /**
     * With needDeleteCurrentWork, the scan also calls onSelectedDeleteStatusChanged with the
     * unchecked works; otherwise it returns a new list of checked works with no callback.
     */
    public List<WorkInfo> getSelectedDataToDelete(boolean needDeleteCurrentWork) {
        if (needDeleteCurrentWork) {
            return getSelectedData(true);
        }
        List<WorkInfo> selectList ;
        synchronized (listLock) {
            selectList = new ArrayList<>();
            for (WorkInfo item : mInfo) {
                if (item.isChecked()) {
                    selectList.add(item);
                }
            }
        }
        return selectList;
    }

    /**
     * Splits mInfo into checked and unchecked works in one pass and returns a new list of the
     * checked ones. isDeleteAction picks which callback receives the split, and the callback runs
     * while listLock is still held.
     */
    private List<WorkInfo> getSelectedData(boolean isDeleteAction) {
        List<WorkInfo> selectList ;
        synchronized (listLock) {
            selectList = new ArrayList<>();
            List<WorkInfo> unSelectList = new ArrayList<>();
            for (WorkInfo item : mInfo) {
                if (item.isChecked()) {
                    selectList.add(item);
                } else {
                    unSelectList.add(item);
                }
            }
            if (localWorkAdapterCallback != null) {
                if (isDeleteAction) {
                    localWorkAdapterCallback.onSelectedDeleteStatusChanged(unSelectList);
                } else {
                    localWorkAdapterCallback.onSelectStatusChanged(selectList, unSelectList);
                }
            }
        }
        return selectList;
    }

    /**
     * Flips the checked flag of the item at the tapped row's position and refreshes only that row.
     */
    private synchronized void reverseItemSelectStatus(int position) {
        synchronized (listLock) {
            final WorkInfo info = mInfo.get(position);
            info.setChecked(!info.isChecked());
            notifyItemChanged(position);
        }
    }

    /**
     * The callback may stay null; every call site checks it before use.
     */
    public void setLocalWorkAdapterCallback(ILocalWorkAdapterCallback callback) {
        this.localWorkAdapterCallback = callback;
    }

    /**
     * Implemented by the host screen. Item clicks and long presses arrive only outside selection
     * mode; onSelectStatusChanged fires after toggles, additions, removals and select-all.
     */
    public interface ILocalWorkAdapterCallback {
        void onItemClick(WorkInfo item);

        void onItemLongClick(WorkInfo item);

        void onSelectStatusChanged(List<WorkInfo> selectedList, List<WorkInfo> unSelectedList);

        /**
         * Receives only the unchecked works, from getSelectedDataToDelete when
         * needDeleteCurrentWork is true.
         */
        void onSelectedDeleteStatusChanged(List<WorkInfo> unSelectList);
    }
}
