/*
 * Drives a multi-select edit list of accompaniment entries on top of BaseMoreAdapter, whose list
 * it reads through getData. A tap on a row flips that entry's isChecked flag, redraws the row and
 * reports the new state to the edit listener. Bulk helpers set every flag, collect the checked
 * entries or remove a given set, and refresh through notify with the count taken before the
 * change. Each row's badges, download icon and duet mark depend on operateEnum, so setOperateEnum
 * should be called before rows bind.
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
 * 多选编辑 adapter
 */

public class AccompanyCollectEditAdapter extends BaseMoreAdapter<AccompanyInfo> {

    /**
     * Optional; the click handler checks it for null before reporting a selection change.
     */
    private AccompanyEditListener editListener;

    /**
     * Read by every bindData call. If it is left null, no case matches, so the quick-sing,
     * bomb-sing, score and duet marks all stay hidden.
     */
    private AccompanyOperateEnum operateEnum;

    /**
     * One listener is shared by every row. It finds the entry and its position from the view tags
     * that bindData sets, so a row can only be handled after it has been bound.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final int itemId = v.getId();
            if (itemId == R.id.rootView) {
                AccompanyInfo info = (AccompanyInfo) v.getTag(R.id.tag_0);
                // This is the position stored at the last bind, not one looked up at click time.
                int position = (int) v.getTag(R.id.tag_1);
                boolean isSelected = !info.isChecked;
                info.isChecked = isSelected;
                // Only the tapped row is redrawn, so its checkbox picks up the flipped flag on the
                // next bind.
                notifyItemChanged(position);
                if (editListener != null) {
                    editListener.onSelectSingle(isSelected);
                }
            }
        }
    };

    /**
     * Built once and handed to every holder, so all avatars load with the same default drawable
     * and the EXACTLY scale type.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
            .imageScaleType(ImageScaleType.EXACTLY).build();


    public void setEditListener(AccompanyEditListener editListener) {
        this.editListener = editListener;
    }

    public void setOperateEnum(AccompanyOperateEnum operateEnum) {
        this.operateEnum = operateEnum;
    }


    /**
     * removeAll matches entries by equals. notify runs only when at least one entry was actually
     * removed, and it gets the count from before the removal. An empty adapter or an empty
     * argument changes nothing.
     */
    public void delete(List<AccompanyInfo> delAccompanyList) {
        final int itemCount = getItemCount();
        final List<AccompanyInfo> mData = getData();
        boolean change = false;
        if (!mData.isEmpty() && !CollectionUtils.isEmpty(delAccompanyList)) {
            change = mData.removeAll(delAccompanyList);
        }
        if (change) {
            notify(itemCount);
        }
    }

    /**
     * Sets the flag on every non-null entry and then refreshes even if nothing changed. An empty
     * list causes no refresh.
     */
    public void setSelectedAll(boolean isChecked) {
        final int itemCount = getItemCount();
        final List<AccompanyInfo> mData = getData();
        if (!mData.isEmpty()) {
            for (AccompanyInfo info : mData) {
                if (info != null) {
                    info.isChecked = isChecked;
                }
            }
            notify(itemCount);
        }
    }

    /**
     * Builds a new list on each call, keeping the data order. It is empty when nothing is checked.
     */
    public ArrayList<AccompanyInfo> getSelectedList() {
        final ArrayList<AccompanyInfo> selectedList = new ArrayList<>();
        final List<AccompanyInfo> mData = getData();
        if (!mData.isEmpty()) {
            for (AccompanyInfo info : mData) {
                if (info != null && info.isChecked) {
                    selectedList.add(info);
                }
            }
        }
        return selectedList;
    }

    /**
     * Reads the entry at the last index, which is getItem(-1) when the list is empty. It returns 0
     * whenever getItem yields null.
     */
    public long getLastOffsetTime() {
        final List<AccompanyInfo> mData = getData();
        final AccompanyInfo info = getItem(mData.size() - 1);
        if (info != null) {
            return info.getCollectTime();
        }
        return 0;
    }

    public List<AccompanyInfo> getData() {
        return getMData();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view, int viewType) {
        // Each holder receives the shared image options and the shared click listener instead of
        // creating its own.
        return new EditViewHolder(view, mOptions, mClickListener);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, AccompanyInfo accompanyInfo) {
        // Holders of any other type are left unbound.
        if (holder instanceof EditViewHolder) {
            ((EditViewHolder) holder).bindData(accompanyInfo, position, operateEnum);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_accompany_history_edit_layout;
    }

    /**
     * Caches the row's child views once so that binding does not search the view tree again.
     */
    static class EditViewHolder extends RecyclerView.ViewHolder {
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
         * A null entry returns early and leaves the recycled row showing its previous content.
         */
        void bindData(AccompanyInfo accompanyInfo, int position, AccompanyOperateEnum operateEnum) {
            if (accompanyInfo != null) {
                // Local imports have no avatar to load, so they get a fixed drawable.
                if (accompanyInfo.isLocalImport()) {
                    singerImage.setImageResource(R.drawable.public_library_default_head);
                } else {
                    ImageLoader.ins().displayImage(accompanyInfo.getSingerAvatar(), singerImage, mOptions);
                }
                final Context context = accompanyName.getContext();
                String accompanyNameText = accompanyInfo.convertAccompanyName();
                // Local imports get the selected_import string in front of the name, for example
                // that text followed by the converted accompaniment name.
                if (accompanyInfo.isLocalImport()) {
                    accompanyNameText = context.getString(R.string.selected_import) + accompanyNameText;
                }
                accompanyName.setText(accompanyNameText);
                singerName.setText(accompanyInfo.convertSingerName());
                checkBox.setChecked(accompanyInfo.isChecked);

                // The click handler reads these tags back: tag_0 holds the entry to toggle and
                // tag_1 the row to redraw.
                rootView.setTag(R.id.tag_0, accompanyInfo);
                rootView.setTag(R.id.tag_1, position);
                rootView.setOnClickListener(mOnClickListener);

                // Badges appear only in ACCOMPANY_RECORD_MUSIC mode. In every other mode each
                // badge is explicitly hidden, because a recycled row may still show badges from
                // earlier.
                if (operateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                    boolean hasQuickSing = false;
                    boolean hasBombSing = false;
                    String feedTypes = accompanyInfo.getFeedTypes();
                    // feedTypes is parsed as a JSON array of ints. For example, "[1,6]" sets both
                    // flags, while "[3]" sets neither and both badges stay hidden.
                    if (!TextUtils.isEmpty(feedTypes)) {
                        JSONArray jsonArray = JsonUtils.getJSONArray(feedTypes);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // optInt yields 0 for a non-numeric element, and 0 matches neither
                                // type.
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

                    // The score badge follows hasMidi alone, regardless of feed types.
                    tvScore.setVisibility(accompanyInfo.hasMidi() ? View.VISIBLE : View.GONE);
                } else {
                    tvQuickSing.setVisibility(View.GONE);
                    tvBombSing.setVisibility(View.GONE);
                    tvScore.setVisibility(View.GONE);
                }

                // The download icon and its spacer are always shown or hidden together.
                if (RecordController.getInstance().isDownloaded(operateEnum, accompanyInfo.getBeatId())) {
                    imgDownloadView.setVisibility(View.VISIBLE);
                    marginSpace.setVisibility(View.VISIBLE);
                } else {
                    imgDownloadView.setVisibility(View.GONE);
                    marginSpace.setVisibility(View.GONE);
                }

                // The duet mark needs all of these: ON_WHEAT or RESTRICT mode, an active room
                // manager, Duet play mode and an entry whose isDuet is true. A null manager hides
                // it.
                final RoomManager manager = RoomManager.currentNullableInstance();
                if (operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || operateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) {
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
     * Implemented by the screen that hosts the list. It is called once per tap with the row's new
     * checked state.
     */
    public interface AccompanyEditListener {

        /**
         * 单选监听
         *
         * @param isSelected 该项是否被选择
         */
        void onSelectSingle(boolean isSelected);
    }
}
