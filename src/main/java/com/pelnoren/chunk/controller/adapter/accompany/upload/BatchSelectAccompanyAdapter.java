/*
 * Backs a checkable list of accompaniment items. It keeps a private list filled from callers and
 * renders each entry through SelectViewHolder. Tapping a row flips that item's isChecked flag.
 * Bulk changes (replace, delete, select all, sort, remove by beat id) change the list and then
 * call the inherited notify with the item count taken before the change. One click listener is
 * shared by all rows: it reads the item and position that binding stored as view tags, refreshes
 * that row, and reports the new state and file size to the optional AccompanySelectListener.
 */
package com.pelnoren.chunk.controller.adapter.accompany.upload;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BatchSelectAccompanyAdapter extends BaseRecyclerViewAdapter<BatchSelectAccompanyAdapter.SelectViewHolder> {
    /**
     * Owned by the adapter and only changed through the methods below; it may hold null entries,
     * which the loops skip and bindData renders as an empty row.
     */
    private final List<AccompanyInfo> mAccompanyList = new ArrayList<>();
    /**
     * Built once and handed to every holder, so all rows share the same image settings.
     */
    private final DisplayImageOptions mOptions =
            LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

    private final LayoutInflater mLayoutInflater;
    /**
     * Passed to each holder, where it is one of the conditions for showing the duet label.
     */
    private final AccompanyOperateEnum operateEnum;

    public BatchSelectAccompanyAdapter(Context context, AccompanyOperateEnum operateEnum) {
        mLayoutInflater = LayoutInflater.from(context);
        this.operateEnum = operateEnum;
    }


    /**
     * Optional; when null, taps still toggle items but nothing is reported.
     */
    private AccompanySelectListener selectListener;

    public void setSelectListener(AccompanySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Clears the list, then copies the given entries. Notify runs only if something changed, so
     * null or empty input over an empty list does nothing. Example: with 3 items, setData(null)
     * clears the list and notifies with count 3.
     */
    public void setData(List<AccompanyInfo> accompanyList) {
        // Captured before clearing so notify receives the old size, not the new one.
        int count = getItemCount();
        boolean dataChanged = false;
        if (!mAccompanyList.isEmpty()) {
            mAccompanyList.clear();
            dataChanged = true;
        }
        if (!CollectionUtils.isEmpty(accompanyList)) {
            mAccompanyList.addAll(accompanyList);
            dataChanged = true;
        }
        if (dataChanged) {
            notify(count);
        }
    }

    /**
     * removeAll matches entries by AccompanyInfo equality; notify runs only when removeAll reports
     * that at least one entry was removed.
     */
    public void delete(List<AccompanyInfo> accompanyInfoList) {
        int count = getItemCount();
        boolean dataChanged = false;
        if (!mAccompanyList.isEmpty() && !CollectionUtils.isEmpty(accompanyInfoList)) {
            dataChanged = mAccompanyList.removeAll(accompanyInfoList);
        }
        if (dataChanged) {
            notify(count);
        }
    }

    /**
     * Does nothing on an empty list; otherwise it sets every non-null entry and notifies even if
     * the flags already had that value.
     */
    public void setSelectedAll(boolean isAll) {
        int count = getItemCount();
        if (!mAccompanyList.isEmpty()) {
            for (AccompanyInfo info : mAccompanyList) {
                if (info == null) {
                    continue;
                }
                info.isChecked = isAll;
            }
            notify(count);
        }
    }

    /**
     * Returns a new list holding the same item objects, so changing their flags also changes what
     * the adapter shows.
     */
    public ArrayList<AccompanyInfo> getSelectedList() {
        ArrayList<AccompanyInfo> list = new ArrayList<>();
        if (mAccompanyList.isEmpty()) {
            return list;
        }
        for (AccompanyInfo info : mAccompanyList) {
            if (info == null) {
                continue;
            }
            if (info.isChecked) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_accompany_batch_select_layout, parent, false);
        return new SelectViewHolder(view, mOptions, mOnBaseClickListener, operateEnum);
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, int position) {
        // The position is stored on the row so the click handler can refresh exactly that row.
        holder.bindData(mAccompanyList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mAccompanyList.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public AccompanyInfo getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mAccompanyList.get(position);
        }
        return null;
    }

    public void sortAccompany(Comparator<AccompanyInfo> comparator) {
        // Sorting needs at least two items and a comparator; the sort runs in place and the whole
        // list is refreshed because positions may change.
        if (mAccompanyList.size() > 1 && comparator != null) {
            int count = getItemCount();
            Collections.sort(mAccompanyList, comparator);
            notify(count);
        }
    }

    /**
     * Only rows bound to a non-null item get this listener, and binding sets both tags first, so
     * the casts below find values.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.rootView) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.tag_0);
                int position = (int) v.getTag(R.id.tag_1);
                // Flips the flag first, then refreshes only this row so its checkbox is redrawn
                // from the new value.
                accompanyInfo.isChecked = !accompanyInfo.isChecked;
                notifyItemChanged(position);
                // Copied to a local so the null check and the call use the same reference.
                AccompanySelectListener listener = selectListener;
                if (listener != null) {
                    listener.onSelectSingle(accompanyInfo.isChecked, accompanyInfo.getAllBeatFileSize());
                }
            }
        }
    };

    /**
     * Only the values of the sparse array are read, as beat ids; its keys are ignored. For each
     * id, the first matching entry is collected. Example: values {7, 9} with only beat 9 present
     * removes that one entry and notifies with the old count.
     */
    public void removeData(SparseIntArray sparseIntArray) {
        if (sparseIntArray.size() > 0) {
            int count = getItemCount();
            List<AccompanyInfo> infos = new ArrayList<>();
            for (int i = 0, size = sparseIntArray.size(); i < size; i++) {
                int beatId = sparseIntArray.valueAt(i);
                for (int j = 0; j < mAccompanyList.size(); j++) {
                    AccompanyInfo info = mAccompanyList.get(j);
                    if (info != null && info.getBeatId() == beatId) {
                        infos.add(info);
                        break;
                    }
                }
            }
            // Nothing is removed or refreshed when no id matched.
            if (!infos.isEmpty()) {
                mAccompanyList.removeAll(infos);
                notify(count);
            }
        }
    }

    /**
     * Looks up the row's child views once at creation and keeps them for every later bind.
     */
    public static class SelectViewHolder extends RecyclerView.ViewHolder {
        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mOnClickListener;

        private final BaseTextView accompanyName;
        private final BaseTextView singerName;
        private final BaseTextView tvAccompanySize;
        private final BaseTextView tvScore;
        private final BaseTextView tvDuetSing;
        private final ImageView singerImage;
        private final CheckBox checkBox;
        private final View rootView;
        private final AccompanyOperateEnum mOperateEnum;

        SelectViewHolder(View itemView, DisplayImageOptions options, OnBaseClickListener onClickListener, AccompanyOperateEnum operateEnum) {
            super(itemView);
            mOptions = options;
            mOnClickListener = onClickListener;
            mOperateEnum = operateEnum;

            rootView = itemView.findViewById(R.id.rootView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            singerImage = (ImageView) itemView.findViewById(R.id.singerImage);
            accompanyName = (BaseTextView) itemView.findViewById(R.id.accompanyName);
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
            tvAccompanySize = (BaseTextView) itemView.findViewById(R.id.tvAccompanySize);
            tvScore = (BaseTextView) itemView.findViewById(R.id.tvScore);
            tvDuetSing = (BaseTextView) itemView.findViewById(R.id.tvDuetSing);
        }

        void bindData(AccompanyInfo accompanyInfo, int position) {
            if (accompanyInfo != null) {
                // Locally imported items always show the default head drawable instead of loading
                // an avatar.
                if (accompanyInfo.isLocalImport()) {
                    ImageLoader.ins().displayImage(R.drawable.default_head, singerImage, mOptions);
                } else {
                    ImageLoader.ins().displayImage(accompanyInfo.getSingerAvatar(), singerImage, mOptions);
                }
                Context context = accompanyName.getContext();
                String name = accompanyInfo.convertAccompanyName();
                if (accompanyInfo.isLocalImport()) {
                    // Locally imported items get the selected_import string prefixed to their
                    // name.
                    name = context.getString(R.string.selected_import) + name;
                }
                accompanyName.setText(name);

                singerName.setText(accompanyInfo.convertSingerName());
                checkBox.setChecked(accompanyInfo.isChecked);
                // These two tags and the listener are what the shared click handler relies on.
                rootView.setTag(R.id.tag_0, accompanyInfo);
                rootView.setTag(R.id.tag_1, position);
                rootView.setOnClickListener(mOnClickListener);
                // Shows the same getAllBeatFileSize value that the click handler reports to the
                // listener.
                tvAccompanySize.setText(NumberUtil.fileSizeFormat2(accompanyInfo.getAllBeatFileSize()));
                // The score view is hidden for every row in this list.
                tvScore.setVisibility(View.GONE);
                boolean isDuet = false;
                // The duet label shows only when all of these hold: the operate mode is
                // ACCOMPANY_ROOM_ON_WHEAT or ACCOMPANY_ROOM_RESTRICT, a room manager exists, the
                // room's play mode is Duet, and the item is a duet.
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if ((mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT
                        || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) &&
                        roomManager != null) {
                    if (roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet && accompanyInfo.isDuet()) {
                        isDuet = true;
                    }
                }
                tvDuetSing.setVisibility(isDuet ? View.VISIBLE : View.GONE);
            } else {
                // For a null entry, the listener and tags are cleared so a recycled row cannot
                // toggle the item it showed before.
                rootView.setOnClickListener(null);
                rootView.setTag(R.id.tag_0, null);
                rootView.setTag(R.id.tag_1, null);
                ImageLoader.ins().displayImage(R.drawable.default_head, singerImage, mOptions);
                accompanyName.setText("");
                singerName.setText("");
                tvAccompanySize.setText("");
                checkBox.setChecked(false);
                tvScore.setVisibility(View.GONE);
                tvDuetSing.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Receives the item's new checked state and its getAllBeatFileSize value after each single
     * tap.
     */
    public interface AccompanySelectListener {
        void onSelectSingle(boolean isSelected, long sizeByte);
    }
}
