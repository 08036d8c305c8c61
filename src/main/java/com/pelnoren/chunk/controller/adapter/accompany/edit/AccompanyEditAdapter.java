/*
 * Backs an edit list of accompaniment entries from an adapter-owned list that setData fills and
 * sortAccompany and delete reorder or shrink. A tap on a row toggles that entry's isChecked flag,
 * redraws the row and reports the new state together with the entry's total beat file size, so a
 * listener can keep a running total. Bulk helpers set all flags or gather the checked entries. The
 * integer edit type, set with setEditType, decides at bind time which badges, download icon and
 * duet mark each row shows.
 */
package com.pelnoren.chunk.controller.adapter.accompany.edit;

import android.content.Context;
import android.text.TextUtils;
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
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * Description :编辑曲目适配器
 */
public class AccompanyEditAdapter extends BaseRecyclerViewAdapter<AccompanyEditAdapter.EditViewHolder> {

    /**
     * Created from the constructor's context and used for every row inflation.
     */
    private final LayoutInflater mLayoutInflater;
    /**
     * The adapter owns this list. setData copies the elements into it, so later changes to the
     * caller's list do not affect it.
     */
    private final List<AccompanyInfo> mAccompanyList = new ArrayList<>();
    private AccompanyEditListener editListener;

    /**
     * 列表类型
     * 0 全部列表
     * 1 财团专属曲目
     * 2 房订阅列表
     * 3 主持台列表
     * 4 包房点歌列表
     */
    private int mAccompanyEditType;

    /**
     * Shared by every row. It reads the entry and position from the tags set in bindData.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final int itemId = v.getId();
            if (itemId == R.id.rootView) {
                AccompanyInfo info = (AccompanyInfo) v.getTag(R.id.tag_0);
                int position = (int) v.getTag(R.id.tag_1);
                boolean isSelected = !info.isChecked;
                info.isChecked = isSelected;
                notifyItemChanged(position);
                if (editListener != null) {
                    // Passes the entry's size with the new state. The same size applies whether
                    // the entry was selected or deselected, so the listener must use isSelected to
                    // decide whether to add or subtract it.
                    editListener.onSelectSingle(isSelected, info.getAllBeatFileSize());
                }
            }
        }
    };

    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * The context is used only to obtain the LayoutInflater.
     */
    public AccompanyEditAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setEditListener(AccompanyEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Replaces the contents and refreshes only when something changed. For example, 3 old entries
     * with null data clear the list and call notify(3), while an empty list with empty data does
     * nothing.
     */
    public void setData(List<AccompanyInfo> data) {
        final int itemCount = getItemCount();
        boolean change = false;
        if (!mAccompanyList.isEmpty()) {
            mAccompanyList.clear();
            change = true;
        }
        if (!CollectionUtils.isEmpty(data)) {
            mAccompanyList.addAll(data);
            change = true;
        }
        if (change) {
            notify(itemCount);
        }
    }

    /**
     * Entries are matched by equals, and the refresh runs only when something was removed. The
     * count from before the removal goes to notify.
     */
    public void delete(List<AccompanyInfo> delAccompanyList) {
        final int itemCount = getItemCount();
        boolean change = false;
        if (!mAccompanyList.isEmpty() && !CollectionUtils.isEmpty(delAccompanyList)) {
            change = mAccompanyList.removeAll(delAccompanyList);
        }
        if (change) {
            notify(itemCount);
        }
    }

    /**
     * Sets every non-null entry's flag. On an empty list nothing happens and no refresh runs.
     */
    public void setSelectedAll(boolean isChecked) {
        final int itemCount = getItemCount();
        if (!mAccompanyList.isEmpty()) {
            for (AccompanyInfo info : mAccompanyList) {
                if (info != null) {
                    info.isChecked = isChecked;
                }
            }
            notify(itemCount);
        }
    }

    /**
     * Returns a new list in list order that holds only entries whose isChecked flag is set.
     */
    public ArrayList<AccompanyInfo> getSelectedList() {
        final ArrayList<AccompanyInfo> selectedList = new ArrayList<>();
        if (!mAccompanyList.isEmpty()) {
            for (AccompanyInfo info : mAccompanyList) {
                if (info != null && info.isChecked) {
                    selectedList.add(info);
                }
            }
        }
        return selectedList;
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = mLayoutInflater.inflate(R.layout.item_accompany_edit_layout, parent, false);
        return new EditViewHolder(view, mOptions, mClickListener);
    }

    @Override
    public void onBindViewHolder(EditViewHolder holder, int position) {
        // Reads the list directly, so the position must be within the current size.
        holder.bindData(mAccompanyList.get(position), position, mAccompanyEditType);
    }

    @Override
    public int getItemCount() {
        return mAccompanyList.size();
    }

    /**
     * Returns null for a position outside 0 to size minus 1 instead of throwing.
     */
    public AccompanyInfo getItem(int position) {
        AccompanyInfo info = null;
        if (position >= 0 && position < getItemCount()) {
            info = mAccompanyList.get(position);
        }
        return info;
    }

    /**
     * Sorts in place only when there are at least two entries and a comparator is given, then
     * refreshes with the unchanged count.
     */
    public void sortAccompany(Comparator<AccompanyInfo> comparator) {
        if (mAccompanyList.size() > 1 && comparator != null) {
            final int itemCount = getItemCount();
            Collections.sort(mAccompanyList, comparator);
            notify(itemCount);
        }
    }

    public static class EditViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final CheckBox checkBox;
        private final ImageView singerImage;
        private final BaseTextView accompanyName;
        private final BaseTextView singerName;

        /**
         * 分数
         */
        private final BaseTextView tvScore;

        private final BaseTextView tvBombSing;

        /**
         * 速唱标识
         */
        private final BaseTextView tvQuickSing;

        /**
         * 曲库文件大小
         */
        private final BaseTextView tvAccompanySize;


        /**
         * 离线下载图标
         */
        private final View imgDownloadView;

        /**
         * 占位
         */
        private final View marginSpace;

        /**
         * 合唱
         */
        private final BaseTextView tvDuetSing;

        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mOnClickListener;

        /**
         * Looks up all child views once per holder. The options and click listener come from the
         * adapter and are shared.
         */
        EditViewHolder(View itemView, DisplayImageOptions mOptions, OnBaseClickListener mOnClickListener) {
            super(itemView);
            this.mOptions = mOptions;
            this.mOnClickListener = mOnClickListener;
            rootView = itemView.findViewById(R.id.rootView);
            checkBox = itemView.findViewById(R.id.checkBox);
            singerImage = itemView.findViewById(R.id.singerImage);
            accompanyName = itemView.findViewById(R.id.accompanyName);
            singerName = itemView.findViewById(R.id.singerName);
            tvScore = itemView.findViewById(R.id.tvScore);
            tvBombSing = itemView.findViewById(R.id.tvBombSing);
            tvQuickSing = itemView.findViewById(R.id.tvQuickSing);
            tvAccompanySize = itemView.findViewById(R.id.tvAccompanySize);
            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);
            tvDuetSing = itemView.findViewById(R.id.tvDuetSing);
        }

        /**
         * mAccompanyEditType is the adapter's list type, passed in on each bind. A null entry
         * leaves the recycled row as it was.
         */
        void bindData(AccompanyInfo accompanyInfo, int position, int mAccompanyEditType) {
            if (accompanyInfo != null) {
                if (accompanyInfo.isLocalImport()) {
                    // Local imports use a fixed default head drawable instead of loading an
                    // avatar.
                    singerImage.setImageResource(R.drawable.default_head);
                } else {
                    ImageLoader.ins().displayImage(accompanyInfo.getSingerAvatar(), singerImage, mOptions);
                }
                final Context context = accompanyName.getContext();
                String accompanyNameText = accompanyInfo.convertAccompanyName();
                if (accompanyInfo.isLocalImport()) {
                    accompanyNameText = context.getString(R.string.selected_import) + accompanyNameText;
                }
                accompanyName.setText(accompanyNameText);
                singerName.setText(accompanyInfo.convertSingerName());
                checkBox.setChecked(accompanyInfo.isChecked);

                rootView.setTag(R.id.tag_0, accompanyInfo);
                rootView.setTag(R.id.tag_1, position);
                rootView.setOnClickListener(mOnClickListener);

                // The size text appears for every list type. It is formatted from the same total
                // that the click handler reports.
                tvAccompanySize.setText(NumberUtil.fileSizeFormat2(accompanyInfo.getAllBeatFileSize()));

                // Quick-sing, bomb-sing and score badges appear only for types 0 and 2. Other
                // types hide them explicitly, since rows are recycled.
                if (mAccompanyEditType == 0 || mAccompanyEditType == 2) {
                    boolean hasQuickSing = false;
                    boolean hasBombSing = false;
                    String feedTypes = accompanyInfo.getFeedTypes();
                    if (!TextUtils.isEmpty(feedTypes)) {
                        // For example, a feedTypes value of "[6,1]" shows both badges. A value
                        // that parses to null or an empty array shows neither.
                        JSONArray jsonArray = JsonUtils.getJSONArray(feedTypes);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                int type = jsonArray.optInt(j);
                                // feed type 1: quick sing, 6: bomb sing
                                if (type == 1) {
                                    hasQuickSing = true;
                                } else if (type == 6) {
                                    hasBombSing = true;
                                }
                            }
                        }
                    }


                    tvQuickSing.setVisibility(hasQuickSing ? View.VISIBLE : View.GONE);
                    tvBombSing.setVisibility(hasBombSing ? View.VISIBLE : View.GONE);

                    // The score badge depends only on hasMidi.
                    tvScore.setVisibility(accompanyInfo.hasMidi() ? View.VISIBLE : View.GONE);
                } else {
                    tvQuickSing.setVisibility(View.GONE);
                    tvBombSing.setVisibility(View.GONE);
                    tvScore.setVisibility(View.GONE);
                }

                // For types 0 to 3, type 3 checks the download state under ACCOMPANY_HOST_MUSIC
                // and types 0 to 2 under ACCOMPANY_DEFAULT. For type 4 or any other value, the
                // icon and spacer keep their current visibility.
                if (mAccompanyEditType == 0 || mAccompanyEditType == 1 || mAccompanyEditType == 2 || mAccompanyEditType == 3) {
                    if (RecordController.getInstance().isDownloaded(mAccompanyEditType == 3 ?
                            AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC : AccompanyOperateEnum.ACCOMPANY_DEFAULT, accompanyInfo.getBeatId())) {
                        imgDownloadView.setVisibility(View.VISIBLE);
                        marginSpace.setVisibility(View.VISIBLE);
                    } else {
                        imgDownloadView.setVisibility(View.GONE);
                        marginSpace.setVisibility(View.GONE);
                    }
                }


                final RoomManager manager = RoomManager.currentNullableInstance();
                // The duet mark is considered only for types 1 and 4. It shows only when a room
                // manager exists, the play mode is Duet and the entry is a duet.
                if (mAccompanyEditType == 1 || mAccompanyEditType == 4) {
                    if (manager != null && manager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet
                            && accompanyInfo.isDuet()) {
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

    /**
     * Read only when rows bind, so rows already on screen do not change until they are bound
     * again.
     */
    public void setEditType(int editType) {
        this.mAccompanyEditType = editType;
    }

    /**
     * Implemented by the hosting screen. It receives each tap's new state and the entry's total
     * beat file size.
     */
    public interface AccompanyEditListener {

        /**
         * 单选监听
         *
         * @param isSelected 该项是否被选择
         */
        void onSelectSingle(boolean isSelected, long allBeatSize);
    }
}
