/*
 * Backs a RecyclerView of rank regions in which each MoodRankRegionEntity's type picks the row:
 * type 1 is a title, type 2 a selectable region, and any other type the user's own location row.
 * setData replaces the list together with a location state. refreshSelfRegion later changes that
 * state and updates the self row in place. Region rows are highlighted when their code matches the
 * entity given to the constructor. Every row click goes to one private listener, which reads the
 * view's tags and forwards the click to the IMoodRankRegionListener if one is set.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class MoodRankRegionAdapter extends BaseRecyclerViewAdapter<MoodRankRegionAdapter.BaseHolder> {
    private final List<MoodRankRegionEntity> mRegionList = new ArrayList<>();
    /**
     * Location state shared by every row at bind time. The self row acts on 0, 1, 2 and 3 and
     * ignores other values.
     */
    private int mLocationState;
    private IMoodRankRegionListener moodRankRegionListener = null;
    protected final LayoutInflater mLayoutInflater;
    /**
     * Fixed at construction and handed to each region and self holder. Rows are highlighted by
     * comparing codes with it, and there is no setter to change it later.
     */
    private final MoodRankRegionEntity moodRankSelectedRegionEntity;

    public MoodRankRegionAdapter(Context context, MoodRankRegionEntity moodRankLocationRegionEntity) {
        mLayoutInflater = LayoutInflater.from(context);
        this.moodRankSelectedRegionEntity = moodRankLocationRegionEntity;
    }

    /**
     * @param locationState 定位状态
     * @param mRegionList   地区列表
     */
    public void setData(int locationState, List<MoodRankRegionEntity> mRegionList) {
        // The old size is read before clearing so that notify receives the previous count
        // alongside the new list.
        int count = getItemCount();
        this.mRegionList.clear();
        this.mLocationState = locationState;
        // A null or empty list leaves the adapter empty, but the new state is still stored.
        if (!CollectionUtils.isEmpty(mRegionList)) {
            this.mRegionList.addAll(mRegionList);
        }
        notify(count);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseHolder holder;
        // Type 1 inflates a title row and type 2 a region row. Every other type falls to the
        // self-location row, including 0 (returned for an out-of-range position) and 3 (the type
        // refreshSelfRegion looks for).
        switch (viewType) {
            case 1:
                View regionTitleView = mLayoutInflater.inflate(R.layout.item_mood_rank_region_title, viewGroup, false);
                holder = new RegionTitleHolder(regionTitleView);
                break;
            case 2:
                View regionAddressView = mLayoutInflater.inflate(R.layout.item_mood_rank_region_address, viewGroup, false);
                holder = new RegionContentViewHolder(regionAddressView, moodRankSelectedRegionEntity, mOnBaseClickListener);
                break;
            default:
                View regionSelfView = mLayoutInflater.inflate(R.layout.item_mood_rank_region_self_region, viewGroup, false);
                holder = new RegionSelfViewHolder(regionSelfView, moodRankSelectedRegionEntity, mOnBaseClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, int position) {
        // Each holder receives the shared location state and its position; the self row stores the
        // position in tag_1 of its button.
        baseHolder.bindData(mRegionList.get(position), mLocationState, position);
    }

    @Override
    public int getItemCount() {
        return mRegionList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null outside 0..size-1, which gives type 0 and therefore the self row
        // layout.
        MoodRankRegionEntity item = getItem(position);
        if (item == null) {
            return 0;
        }
        return item.getType();
    }

    public MoodRankRegionEntity getItem(int pos) {
        if (pos >= 0 && pos < getItemCount()) {
            return mRegionList.get(pos);
        }
        return null;
    }

    public void setMoodRankRegionListener(IMoodRankRegionListener moodRankRegionListener) {
        this.moodRankRegionListener = moodRankRegionListener;
    }

    @SuppressWarnings("unused")
    public interface IMoodRankRegionListener {
        void onReLocate();

        void onOpenLocation();

        void onClickRegion(MoodRankRegionEntity moodRankRegionEntity);
    }

    /**
     * Shared by the region and self holders. Region rows and the self row's region name carry
     * their entity in tag_0, while the self row's button carries an Integer in tag_0 instead.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if ((v.getId() == R.id.regionRootView)
                    || (v.getId() == R.id.tvAccessRegionName)) {
                if (null != moodRankRegionListener) {
                    Object object = v.getTag(R.id.tag_0);
                    if ((object instanceof MoodRankRegionEntity)) {
                        moodRankRegionListener.onClickRegion((MoodRankRegionEntity) object);
                    }
                }
                return;
            }
            if (v.getId() == R.id.tvOpenLocation) {
                if (null != moodRankRegionListener) {
                    // This tag is the Integer set by the self row. A value of 0 (state 0) calls
                    // onOpenLocation; any other value calls onReLocate, and bindData only ever
                    // sets that other value as 3.
                    int type = (int) v.getTag(R.id.tag_0);
                    if (type == 0) {
                        moodRankRegionListener.onOpenLocation();
                    } else {
                        moodRankRegionListener.onReLocate();
                    }
                }
            }
        }
    };

    /**
     * 获取定位数据，修改定位区
     *
     * @param locationState           定位状态
     * @param moodRankLocationRegionEntity 区域数据，可能为空
     */
    @SuppressWarnings("unused")
    public void refreshSelfRegion(int locationState, MoodRankRegionEntity moodRankLocationRegionEntity) {
        // Returns before touching any row when the state is unchanged, so a new region passed with
        // the same state is not applied. Example: with state 2 stored, refreshSelfRegion(2,
        // entity) leaves the row as it was.
        if (mLocationState == locationState) {
            return;
        }
        mLocationState = locationState;
        // The new state is stored even when the list is empty, and later binds use it.
        if (mRegionList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mRegionList.size(); ++i) {
            MoodRankRegionEntity entity = mRegionList.get(i);
            // Only the first entry of type 3 is updated, taking the code, name and rank name of
            // the given entity. With a null entity that row is still rebound, so it shows the new
            // state.
            if ((entity != null) && (entity.getType() == 3)) {
                if (null != moodRankLocationRegionEntity) {
                    entity.setCode(moodRankLocationRegionEntity.getCode());
                    entity.setName(moodRankLocationRegionEntity.getName());
                    entity.setRankName(moodRankLocationRegionEntity.getRankName());
                }
                notifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * Row for the user's own location. bindData shows one area per state: state 1 shows only the
     * locating view, states 0 and 3 show only the not-accessed view with its button, and state 2
     * shows only the region name.
     */
    static class RegionSelfViewHolder extends BaseHolder {
        private final View clLocating;
        private final View clNotAccessRegion;
        private final BaseTextView tvAccessRegionName;
        private final BaseTextView tvLocationResult;
        private final BaseTextView tvOpenLocation;
        private final MoodRankRegionEntity moodRankLocationRegionEntity;

        RegionSelfViewHolder(View view, MoodRankRegionEntity moodRankLocationRegionEntity, OnBaseClickListener onBaseClickListener) {
            super(view);
            this.moodRankLocationRegionEntity = moodRankLocationRegionEntity;
            clLocating = view.findViewById(R.id.clLocating);
            clNotAccessRegion = view.findViewById(R.id.clNotAccessRegion);
            tvAccessRegionName = view.findViewById(R.id.tvAccessRegionName);
            tvLocationResult = view.findViewById(R.id.tvLocationResult);
            tvOpenLocation = view.findViewById(R.id.tvOpenLocation);
            tvOpenLocation.setOnClickListener(onBaseClickListener);
            tvAccessRegionName.setOnClickListener(onBaseClickListener);
        }

        @Override
        void bindData(MoodRankRegionEntity moodRankRegionEntity, int locationState, int pos) {
            // States 0 and 3 differ in their texts and in the Integer placed in the button's
            // tag_0, which decides whether the shared listener opens location or relocates. Any
            // other state changes nothing, so the view keeps whatever an earlier bind set.
            switch (locationState) {
                case 0:
                    clLocating.setVisibility(View.GONE);
                    clNotAccessRegion.setVisibility(View.VISIBLE);
                    tvAccessRegionName.setVisibility(View.GONE);
                    tvLocationResult.setText(R.string.mood_rank_region_not_get_location);
                    tvOpenLocation.setText(R.string.friend_guide_location_setting);
                    tvOpenLocation.setTag(R.id.tag_0, 0);
                    tvOpenLocation.setTag(R.id.tag_1, pos);
                    break;
                case 1:
                    clLocating.setVisibility(View.VISIBLE);
                    clNotAccessRegion.setVisibility(View.GONE);
                    tvAccessRegionName.setVisibility(View.GONE);
                    break;
                case 2:
                    tvAccessRegionName.setVisibility(View.VISIBLE);
                    clNotAccessRegion.setVisibility(View.GONE);
                    clLocating.setVisibility(View.GONE);
                    // With a null entity in state 2, the name view is made visible but its text,
                    // tag and style are left as they were.
                    if (moodRankRegionEntity != null) {
                        tvAccessRegionName.setTag(R.id.tag_0, moodRankRegionEntity);
                        tvAccessRegionName.setText(LangManager.instance().findValidText("", moodRankRegionEntity.getName()));
                        // The row is highlighted only when the constructor's entity exists, this
                        // row's code is non-empty, and the two codes are equal. An empty code
                        // never matches, even when both codes are empty.
                        if (this.moodRankLocationRegionEntity != null && !TextUtils.isEmpty(moodRankRegionEntity.getCode()) && TextUtils.equals(this.moodRankLocationRegionEntity.getCode(), moodRankRegionEntity.getCode())) {
                            tvAccessRegionName.setBackgroundResource(R.drawable.shape_solid_ff583c_10_stroke_none_radius_18);
                            tvAccessRegionName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_list_icn_position_selected, 0, 0, 0);
                            tvAccessRegionName.setTextColor(ContextCompat.getColor(tvAccessRegionName.getContext(), R.color.color_ff583c));
                        } else {
                            tvAccessRegionName.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_18);
                            tvAccessRegionName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_list_icn_position_unselected, 0, 0, 0);
                            tvAccessRegionName.setTextColor(ContextCompat.getColor(tvAccessRegionName.getContext(), R.color.yc_80b));
                        }
                    }
                    break;
                case 3:
                    tvAccessRegionName.setVisibility(View.GONE);
                    clNotAccessRegion.setVisibility(View.VISIBLE);
                    clLocating.setVisibility(View.GONE);
                    tvLocationResult.setText(R.string.mood_rank_region_locate_fail);
                    tvOpenLocation.setText(R.string.mood_rank_region_re_locate);
                    tvOpenLocation.setTag(R.id.tag_0, 3);
                    tvOpenLocation.setTag(R.id.tag_1, pos);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row for one selectable region. Clicks on its root reach the shared listener with the entity
     * in tag_0.
     */
    static class RegionContentViewHolder extends BaseHolder {
        final View regionRootView;
        final BaseTextView regionName;
        private final OnBaseClickListener mClickListener;

        private final MoodRankRegionEntity moodRankLocationRegionEntity;


        RegionContentViewHolder(View view, MoodRankRegionEntity moodRankLocationRegionEntity, OnBaseClickListener onBaseClickListener) {
            super(view);
            this.mClickListener = onBaseClickListener;
            this.moodRankLocationRegionEntity = moodRankLocationRegionEntity;
            regionRootView = view.findViewById(R.id.regionRootView);
            regionName = view.findViewById(R.id.regionName);
        }

        @Override
        void bindData(MoodRankRegionEntity moodRankRegionEntity, int locationState, int pos) {
            if (moodRankRegionEntity != null) {
                regionName.setText(LangManager.instance().findValidText("", moodRankRegionEntity.getName()));
                // Uses the same code comparison as the self row: a null constructor entity or an
                // empty code gives the plain style.
                if (moodRankLocationRegionEntity != null && !TextUtils.isEmpty(moodRankRegionEntity.getCode()) && TextUtils.equals(this.moodRankLocationRegionEntity.getCode(), moodRankRegionEntity.getCode())) {
                    regionRootView.setBackgroundResource(R.drawable.shape_solid_ff583c_10_stroke_none_radius_18);
                    regionName.setTextColor(ContextCompat.getColor(regionName.getContext(), R.color.color_ff583c));
                } else {
                    regionRootView.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_18);
                    regionName.setTextColor(ContextCompat.getColor(regionName.getContext(), R.color.yc_80b));
                }
                regionRootView.setTag(R.id.tag_0, moodRankRegionEntity);
                // The listener is attached at bind time rather than in the constructor, so a row
                // bound only with null entities has no click listener.
                regionRootView.setOnClickListener(mClickListener);
            }
        }
    }

    public static class RegionTitleHolder extends BaseHolder {
        final BaseTextView regionName;

        RegionTitleHolder(View view) {
            super(view);
            regionName = view.findViewById(R.id.regionName);
        }

        @Override
        void bindData(MoodRankRegionEntity regionEntity, int mLocationState, int pos) {
            // Prefers the multi-language name and falls back to getSelfName only when getName
            // returns null.
            if (null != regionEntity) {
                MultiLanguageString regionNameMultiLanguageString = regionEntity.getName();
                if (null != regionNameMultiLanguageString) {
                    regionName.setText(LangManager.instance().findValidText("", regionNameMultiLanguageString));
                } else {
                    regionName.setText(regionEntity.getSelfName());
                }
            }
        }
    }

    /**
     * Common base so that onBindViewHolder can call bindData without knowing the row type.
     */
    public static abstract class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bindData(MoodRankRegionEntity regionEntity, int locationState, int position);
    }
}
