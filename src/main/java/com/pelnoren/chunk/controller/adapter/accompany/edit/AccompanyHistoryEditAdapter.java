/*
 * Shows accompaniment entries as checkable rows for an edit screen, and keeps each row's selection
 * in the entry's own isChecked flag. Tapping a row flips that flag, redraws the row and reports
 * the new state to editListener. setSelectedAll, getSelectedList and delete all work on the same
 * backing list from getMData. bindData reads operateEnum on every bind, and that value decides the
 * quick, bomb and score badges, the download lookup and the duet tag, so set it before rows are
 * bound. While it is null, the badges and the duet tag stay hidden.
 */
package com.pelnoren.chunk.controller.adapter.accompany.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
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
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @brief: 伴奏视图的填充
 */
public class AccompanyHistoryEditAdapter extends BaseMoreAdapter<AccompanyInfo> {

    /**
     * Gets each single-row check change. It may be null, and taps still toggle selection without
     * telling anyone.
     */
    private       AccompanyEditListener  editListener;
    /**
     * Passed into every bindData call. Changing it only affects rows as they are bound again.
     */
    private       AccompanyOperateEnum   operateEnum;
    /**
     * One listener is shared by every row, and it reads the row's item and position from the tags
     * set in bindData. Example: an unchecked item bound at position 3 becomes checked, row 3 is
     * redrawn, and onSelectSingle(true) is sent.
     */
    private final OnBaseClickListener    mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.rootView) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.tag_0);
                int position = (int) v.getTag(R.id.tag_1);
                boolean itemCheckState = accompanyInfo.isChecked;
                itemCheckState = !itemCheckState;
                accompanyInfo.isChecked = itemCheckState;
                // Redraws only the tapped row, so its CheckBox shows the flipped flag.
                AccompanyHistoryEditAdapter.this.notifyItemChanged(position);

                AccompanyEditListener editListener = AccompanyHistoryEditAdapter.this.editListener;
                if (editListener != null) {
                    editListener.onSelectSingle(itemCheckState);
                }
            }
        }
    };
    /**
     * Built once from the default avatar drawable with EXACTLY scaling, then handed to every
     * holder.
     */
    private final DisplayImageOptions    mOptions             = LoadImageUtils
        .getBuilder(R.drawable.public_library_img_avatar_default).imageScaleType(ImageScaleType.EXACTLY).build();

    public void setEditListener(AccompanyEditListener editListener) {
        this.editListener = editListener;
    }

    public void setOperateEnum(AccompanyOperateEnum operateEnum) {
        this.operateEnum = operateEnum;
    }

    /**
     * Removes every backing entry equal to an element of deleteList and calls notify with the
     * count from before the removal. Nothing is refreshed when either list is empty or nothing
     * matched.
     */
    public void delete(List<AccompanyInfo> deleteList) {
        int preCount = getItemCount();
        List<AccompanyInfo> mData = getMData();
        boolean isUpdate = false;
        if (!mData.isEmpty() && !CollectionUtils.isEmpty(deleteList)) {
            isUpdate = mData.removeAll(deleteList);
        }
        if (isUpdate) {
            notify(preCount);
        }
    }

    /**
     * Sets the flag on every non-null entry and skips nulls. An empty list is left alone and
     * nothing is refreshed.
     */
    public void setSelectedAll(boolean isCheckState) {
        List<AccompanyInfo> mData = getMData();
        int preCount = getItemCount();
        if (!mData.isEmpty()) {
            for (AccompanyInfo entity : mData) {
                if (entity != null) {
                    entity.isChecked = isCheckState;
                }
            }
            notify(preCount);
        }
    }

    /**
     * Returns a new list on each call, holding the checked non-null entries in adapter order. It
     * is never null and is empty when nothing is checked.
     */
    public ArrayList<AccompanyInfo> getSelectedList() {
        List<AccompanyInfo> mData = getMData();
        ArrayList<AccompanyInfo> selectedList = new ArrayList<>();
        if (mData.isEmpty()) {
            return selectedList;
        }
        for (AccompanyInfo entity : mData) {
            if (entity != null) {
                if (entity.isChecked) {
                    selectedList.add(entity);
                }
            }
        }
        return selectedList;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // All holders share the same image options and click listener, so each row needs no
        // listener of its own.
        return new EditViewHolder(itemView, mOptions, mOnBaseClickListener);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, AccompanyInfo item) {
        if (holder instanceof EditViewHolder) {
            ((EditViewHolder) holder).bindData(item, position, operateEnum);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_accompany_history_edit_layout;
    }

    /**
     * Caches the row's views and fills them from one AccompanyInfo per bind.
     */
    static class EditViewHolder extends RecyclerView.ViewHolder {

        private final View                rootView;
        private final CheckBox            checkBox;
        private final ImageView           singerImage;
        private final BaseTextView        accompanyName;
        private final BaseTextView        singerName;
        private final BaseTextView        tvScore;
        private final View                imgDownloadView;
        private final View                marginSpace;
        private final BaseTextView        tvBombSing;
        private final BaseTextView        tvQuickSing;
        private final OnBaseClickListener mOnClickListener;
        private final DisplayImageOptions mOptions;
        private final BaseTextView        tvDuetSing;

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
            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);
            tvDuetSing = itemView.findViewById(R.id.tvDuetSing);
        }

        /**
         * A null item leaves every view as it was last bound.
         */
        void bindData(AccompanyInfo item, int position, AccompanyOperateEnum operateEnum) {
            if (item != null) {
                // Local imports use a bundled drawable. Any other item loads its singer avatar
                // through ImageLoader with the shared options.
                if (item.isLocalImport()) {
                    singerImage.setImageResource(R.drawable.public_library_default_head);
                } else {
                    String singerAvatar = item.getSingerAvatar();
                    ImageLoader.ins().displayImage(singerAvatar, singerImage, mOptions);
                }
                Context context = accompanyName.getContext();
                String accompanyNameStr = item.convertAccompanyName();
                if (item.isLocalImport()) {
                    // Local imports get the selected_import string put in front of the converted
                    // name.
                    accompanyNameStr = context.getString(R.string.selected_import) + accompanyNameStr;
                }
                accompanyName.setText(accompanyNameStr);

                String singerNameStr = item.convertSingerName();
                singerName.setText(singerNameStr);
                checkBox.setChecked(item.isChecked);
                // The click listener reads these tags, so they are reset on every bind to match
                // the recycled row's current item and position.
                rootView.setTag(R.id.tag_0, item);
                rootView.setTag(R.id.tag_1, position);
                rootView.setOnClickListener(mOnClickListener);
                // Only record-music mode can show the quick, bomb and score badges. Every other
                // mode hides all three, so a recycled row keeps no stale badge.
                if (operateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                    boolean isSupportQuickSing = false;
                    boolean isSupportBombSing = false;
                    String feedTypesStr = item.getFeedTypes();
                    // feedTypes is read as a JSON array of ints, where code 1 means quick sing and
                    // code 6 means bomb sing. Example: "[1,6]" shows both badges and "[2]" shows
                    // neither. optInt turns unreadable entries into 0, which matches neither code.
                    if (!TextUtils.isEmpty(feedTypesStr)) {
                        JSONArray feedJSONArray = JsonUtils.getJSONArray(feedTypesStr);
                        if (feedJSONArray != null && feedJSONArray.length() > 0) {
                            for (int i = 0; i < feedJSONArray.length(); i++) {
                                int feedType = feedJSONArray.optInt(i);
                                if (feedType == 1) {
                                    isSupportQuickSing = true;
                                } else if (feedType == 6) {
                                    isSupportBombSing = true;
                                }
                            }
                        }
                    }
                    tvQuickSing.setVisibility(isSupportQuickSing ? View.VISIBLE : View.GONE);
                    tvBombSing.setVisibility(isSupportBombSing ? View.VISIBLE : View.GONE);
                    tvScore.setVisibility(item.hasMidi() ? View.VISIBLE : View.GONE);
                } else {
                    tvQuickSing.setVisibility(View.GONE);
                    tvBombSing.setVisibility(View.GONE);
                    tvScore.setVisibility(View.GONE);
                }
                // The download marker and its spacer are shown or hidden together, based on
                // RecordController's record for this mode and beat id.
                boolean downloaded = RecordController.getInstance().isDownloaded(operateEnum, item.getBeatId());
                if (downloaded) {
                    imgDownloadView.setVisibility(View.VISIBLE);
                    marginSpace.setVisibility(View.VISIBLE);
                } else {
                    imgDownloadView.setVisibility(View.GONE);
                    marginSpace.setVisibility(View.GONE);
                }
                // This is null outside a room, and then the duet tag is hidden.
                RoomManager roomManager = RoomManager.currentNullableInstance();
                // The duet tag needs all three conditions: an on-wheat or restrict mode, a room
                // whose play mode is Duet, and an item that reports isDuet.
                if ((operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT)
                    && roomManager != null && roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet
                    && item.isDuet()
                ) {
                    tvDuetSing.setVisibility(View.VISIBLE);
                } else {
                    tvDuetSing.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Implemented by the host screen to react to single-row toggles.
     */
    public interface AccompanyEditListener {

        void onSelectSingle(boolean itemChecked);
    }
}
