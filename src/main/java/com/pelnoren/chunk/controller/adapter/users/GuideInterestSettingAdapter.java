/*
 * Lists interest categories for the user to pick tags from, each row a collapsible header whose
 * own GuideInterestSingleAdapter lays out that category's tags in a flow layout. setData loads the
 * categories and opens the first. Header clicks go through one shared click listener that keeps
 * one category open at a time, tracked in mOpenInterestEntity. Tag clicks come back through
 * onClick, which keeps a running selection count for the listener. getSelectInterestData then
 * gathers the selected tags into a JSON string and a list of category ids.
 */
package com.pelnoren.chunk.controller.adapter.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.adapter.users.me.GuideInterestSingleAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interest categories, each with a row of tags. When the list comes from pelnoRen, only the first
 * category and a title row are shown at first, and the rest are appended once through setMoreData.
 */
public class GuideInterestSettingAdapter extends BaseRecyclerViewAdapter implements GuideInterestSingleAdapter.OnItemClickListener {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final List<InterestEntity> mInterestLabelInfoList;
    /**
     * Holds the categories after the first until setMoreData appends them; subList gives a view
     * backed by the list passed to setData, not a copy.
     */
    private List<InterestEntity> mLaterInterestLabelInfoList;
    private final DisplayImageOptions mDisplayImageOptions;

    /**
     * View types; TYPE_TITLE is used only at position 1 in the pelnoRen mode.
     */
    private final int TYPE_TITLE = -1;
    private final int TYPE_NORMAL = 1;
    /**
     * isAddMoreData records that setMoreData has run for the current data; isCanAddMoreData is set
     * by setData whenever it receives more than one category.
     */
    private boolean isAddMoreData = false;
    private boolean isCanAddMoreData = false;
    /**
     * Defaults to true, so setFromPelnoRen(false) must be called before setData for the list to be
     * added in full; getItemViewType also reads it at bind time.
     */
    private boolean is_from_pelnoRen = true;
    /**
     * 10dp in pixels, used as the tag area's bottom padding only on the first row while it is
     * open.
     */
    private final int paddingBottom;
    /**
     * The category currently open; it is set while binding an open row and changed by header
     * clicks.
     */
    private InterestEntity mOpenInterestEntity;

    /*选中的总数*/
    private int mTotalSelectNum;

    public GuideInterestSettingAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mInterestLabelInfoList = new ArrayList<>();
        // Category icons are drawn as circles, with the default picture from getBuilder.
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.interest_icon_default_picture)
                .displayer(new CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false)
                .build();
        paddingBottom = DipPxConversion.dip2px(10);
    }

    public void setFromPelnoRen(boolean fromPelnoRen) {
        is_from_pelnoRen = fromPelnoRen;
    }

    public void setData(List<InterestEntity> list) {
        // The old item count is read before clearing, so notify receives the size the list had
        // before this call.
        int position = getItemCount();
        mInterestLabelInfoList.clear();
        isAddMoreData = false;
        if (!CollectionUtils.isEmpty(list)) {
            if (list.size() > 1) {
                isCanAddMoreData = true;
                InterestEntity interestLabelInfo = list.get(0);
                if (interestLabelInfo != null)
                    interestLabelInfo.setOpen(true);
                if (is_from_pelnoRen) {
                    List<InterestEntity> tempList = new ArrayList<>();
                    tempList.add(interestLabelInfo);
                    // An empty InterestEntity fills position 1, where getItemViewType puts the
                    // title row, so the appended categories start at position 2; with 5 categories
                    // the list is first plus placeholder, count 2, then 6 after setMoreData.
                    tempList.add(new InterestEntity());
                    mLaterInterestLabelInfoList = list.subList(1, list.size());
                    mInterestLabelInfoList.addAll(tempList);
                } else {
                    // Outside pelnoRen mode every category is added at once, but isCanAddMoreData
                    // stays true; setMoreData then adds nothing, because
                    // mLaterInterestLabelInfoList is null or left over from an earlier call.
                    mInterestLabelInfoList.addAll(list);
                }
            } else {
                // A single category leaves nothing to append, so setMoreData returns at once and
                // the title row hides its icon.
                isCanAddMoreData = false;
                mInterestLabelInfoList.addAll(list);
            }
        }
        notify(position);
    }

    public synchronized void setMoreData() {
        int pos = getItemCount();
        // Runs at most once per setData call, since isAddMoreData is reset only by setData.
        if (!isCanAddMoreData || isAddMoreData) return;
        isAddMoreData = true;
        if (!CollectionUtils.isEmpty(mLaterInterestLabelInfoList)) {
            mInterestLabelInfoList.addAll(mLaterInterestLabelInfoList);
        }
        notify(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TYPE_NORMAL:
                view = mLayoutInflater.inflate(R.layout.item_guide_interest_setting, parent, false);
                viewHolder = new InterestSetViewHolder(view);
                view.setTag(viewHolder);
                break;
            case TYPE_TITLE:
                view = mLayoutInflater.inflate(R.layout.item_guide_interest_setting_title, parent, false);
                viewHolder = new InterestTitleViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InterestSetViewHolder) {
            InterestSetViewHolder interestSetViewHolder = (InterestSetViewHolder) holder;
            InterestEntity interestEntity = getItemData(position);
            interestSetViewHolder.tv_interest_type.setText(interestEntity.getName());

            // The header carries its category and its holder as tags, so the shared click listener
            // can tell which category was tapped.
            interestSetViewHolder.interest_title_layout.setTag(R.id.tag_0, interestEntity);
            interestSetViewHolder.interest_title_layout.setTag(R.id.tag_1, interestSetViewHolder);
            interestSetViewHolder.interest_title_layout.setOnClickListener(mOnBaseClickListener);
            //加载图片
            ImageLoader.ins().displayImage(interestEntity.getIcon(), interestSetViewHolder.img_interest_type, mDisplayImageOptions);

            GuideInterestSingleAdapter adapter;
            // Each holder reuses its own tag adapter, rebound to this row's category, with this
            // adapter as item listener so tag clicks reach onClick.
            if ((adapter = interestSetViewHolder.getAdapter()) != null) {
                adapter.setData(interestEntity);
                adapter.setOnItemClickListener(this);
            }
            // An open row shows its tag area and the close arrow and records itself as the open
            // category; a closed row hides the tags.
            if (interestEntity.isOpen()) {
                if (position == 0) {
                    interestSetViewHolder.interest_flow_layout.setPadding(0, 0, 0, paddingBottom);
                } else {
                    interestSetViewHolder.interest_flow_layout.setPadding(0, 0, 0, 0);
                }
                interestSetViewHolder.interest_flow_layout.setVisibility(View.VISIBLE);
                mOpenInterestEntity = interestEntity;
                interestSetViewHolder.img_interest.setImageResource(R.drawable.interest_guide_close);
            } else {
                interestSetViewHolder.interest_flow_layout.setVisibility(View.GONE);
                interestSetViewHolder.img_interest.setImageResource(R.drawable.interert_guide_open);
            }
        } else if (holder instanceof InterestTitleViewHolder) {
            InterestTitleViewHolder titleViewHolder = (InterestTitleViewHolder) holder;
            // The title row's icon is hidden once nothing is left to append, either because
            // setData got one category or because setMoreData has already run.
            if (!isCanAddMoreData || isAddMoreData) {
                titleViewHolder.iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(mInterestLabelInfoList) ? 0 : mInterestLabelInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 is the title row only in pelnoRen mode; otherwise every row is a category.
        if (is_from_pelnoRen && position == 1) {
            return TYPE_TITLE;
        }
        return TYPE_NORMAL;
    }

    public InterestEntity getItemData(int position) {
        int size = mInterestLabelInfoList.size();
        // Out-of-range positions give null, e.g. position 2 of a two-item list.
        return size > 0 && position < size ? mInterestLabelInfoList.get(position) : null;
    }

    @Override
    public void onClick(int position, TagItemEntity tagItemEntity) {
        // The count rises on select and falls on deselect, held at zero: from 0, a deselect gives
        // -1, which is reset to 0. setData does not reset it, and the listener gets the new total
        // after each click.
        if (tagItemEntity.isSelect()) {
            mTotalSelectNum++;
        } else if (--mTotalSelectNum < 0) {
            mTotalSelectNum = 0;
        }
        if (mOnSelectInterestListener != null) {
            mOnSelectInterestListener.onSelectInterest(mTotalSelectNum);
        }
    }

    /**
     * 回去选中 兴趣的数据
     */
    public SelectDataPackageInfo getSelectInterestData() {
        SelectDataPackageInfo selectDataPackageInfo = new SelectDataPackageInfo();
        try {
            // Maps each category id, as a string, to an array of its selected tag ids, leaving out
            // categories with nothing selected; category 3 with tags 10 and 12 selected gives
            // {"3":[10,12]} and event data [3].
            JSONObject jsonObject = new JSONObject();
            for (InterestEntity interestEntity : mInterestLabelInfoList) {
                if (interestEntity == null)
                    continue;
                List<TagItemEntity> mTagItemEntities = interestEntity.getItems();
                if (CollectionUtils.isEmpty(mTagItemEntities))
                    continue;
                JSONArray jsonArray = new JSONArray();
                for (TagItemEntity tagItemEntity : mTagItemEntities) {
                    if (tagItemEntity == null || !tagItemEntity.isSelect()) continue;
                    //判断是不是选中那条*****************************************
                    jsonArray.put(tagItemEntity.getItemId());
                }
                if (jsonArray.length() > 0) {
                    int categoryId = interestEntity.getCategoryId();
                    //添加eventData
                    selectDataPackageInfo.addEventData(categoryId);
                    //加入到集合中
                    jsonObject.put(String.valueOf(categoryId), jsonArray);
                }

            }
            // apiData is set only after every category has been processed; on JSONException the
            // catch leaves apiData null and empties the event data.
            selectDataPackageInfo.setApiData(jsonObject.toString());
        } catch (JSONException e) {
            //清除掉多余的eventData
            selectDataPackageInfo.clearEventData();
        }
        return selectDataPackageInfo;
    }

    /**
     * Carries the two results of getSelectInterestData: the JSON string in apiData and, in
     * eventData, the ids of categories that had a selection.
     */
    public static class SelectDataPackageInfo {
        private final ArrayList<Integer> eventData = new ArrayList<>();
        private String apiData;

        /**
         * Package-private, so only code in this package, such as getSelectInterestData, can create
         * one.
         */
        SelectDataPackageInfo() {
        }

        public ArrayList<Integer> getEventData() {
            return eventData;
        }

        public void addEventData(int eventKey) {
            this.eventData.add(eventKey);
        }

        public void clearEventData() {
            // Resets the JSON string as well as the id list, so a failed build returns neither.
            this.apiData = null;
            eventData.clear();
        }

        public String getApiData() {
            return apiData;
        }

        public void setApiData(String apiData) {
            this.apiData = apiData;
        }
    }

    public void setOnSelectInterestListener(OnSelectInterestListener onSelectInterestListener) {
        mOnSelectInterestListener = onSelectInterestListener;
    }

    /**
     * 选择 兴趣的监听
     */
    public interface OnSelectInterestListener {
        void onSelectInterest(int selectNum);
    }

    private OnSelectInterestListener mOnSelectInterestListener;

    /**
     * Not static, because it builds its tag adapter from the outer adapter's mContext.
     */
    private class InterestSetViewHolder extends RecyclerView.ViewHolder {

        private final View interest_title_layout;
        private final ImageView img_interest_type;
        private final ImageView img_interest;
        private final BaseTextView tv_interest_type;
        private final SingleTypeFlowLayout interest_flow_layout;
        private GuideInterestSingleAdapter guideInterestSingleAdapter;

        InterestSetViewHolder(View itemView) {
            super(itemView);
            interest_title_layout = itemView.findViewById(R.id.interest_title_layout);
            img_interest_type = itemView.findViewById(R.id.img_interest_type);//头像
            img_interest = itemView.findViewById(R.id.img_interest);//展开和收起
            tv_interest_type = itemView.findViewById(R.id.tv_interest_type);//兴趣标题
            interest_flow_layout = itemView.findViewById(R.id.interest_flow_layout);
            if (guideInterestSingleAdapter == null)
                guideInterestSingleAdapter = new GuideInterestSingleAdapter(mContext);
            // Each category row owns one tag adapter for its whole life; onBindViewHolder only
            // swaps the data inside it.
            interest_flow_layout.setAdapter(guideInterestSingleAdapter);
        }

        public GuideInterestSingleAdapter getAdapter() {
            return guideInterestSingleAdapter;
        }
    }

    private class InterestTitleViewHolder extends RecyclerView.ViewHolder {

        private final View iconView;

        InterestTitleViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_iv);
            // A click anywhere on the title row reaches the shared listener, whose title_layout
            // case calls setMoreData.
            itemView.setOnClickListener(mOnBaseClickListener);
        }
    }

    /*点击事件监听*/
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == null) return;
            switch (v.getId()) {
                case R.id.interest_title_layout:
                    // Item count read before toggling, passed to notify.
                    int position = getItemCount();
                    // Works as an accordion: with A open, tapping B closes A, opens B and records
                    // B; tapping B again closes it and leaves none recorded; with none recorded,
                    // the tapped category opens and is recorded.
                    if (mOpenInterestEntity != null) {
                        mOpenInterestEntity.setOpen(!mOpenInterestEntity.isOpen());
                    }
                    InterestEntity interestEntity = (InterestEntity) v.getTag(R.id.tag_0);
                    if (interestEntity != null) {
                        if (mOpenInterestEntity != null) {
                            if (mOpenInterestEntity.getCategoryId() != interestEntity.getCategoryId()) {
                                interestEntity.setOpen(!interestEntity.isOpen());
                                mOpenInterestEntity = interestEntity;
                            } else {
                                mOpenInterestEntity = null;
                            }
                        } else {
                            interestEntity.setOpen(!interestEntity.isOpen());
                            mOpenInterestEntity = interestEntity;
                        }
                    }
                    GuideInterestSettingAdapter.this.notify(position);
                    break;
                case R.id.title_layout:
                    setMoreData();
                    break;
            }
        }
    };
}
