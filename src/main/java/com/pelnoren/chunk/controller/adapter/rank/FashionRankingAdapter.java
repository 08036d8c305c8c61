/*
 * Shows a fashion ranking in which the first three positions use a larger row with a rank badge
 * and the rest use a compact row with a numeric rank, and tracks one selected row. Both holder
 * types share one DisplayImageOptions and one click listener, both passed in at creation. Binding
 * stores the entity and its position as tags on the row's root view. A tap on the root reads those
 * tags back, makes that position the selection, reports the entity through onLookUserDress and
 * calls the inherited notify so the selected background is redrawn. A tap on the portrait only
 * reports the entity through onOpenUserDialog.
 */
package com.pelnoren.chunk.controller.adapter.rank;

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
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.cosplay.FashionRankEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class FashionRankingAdapter extends BaseRecyclerViewAdapter<FashionRankingAdapter.AbsBaseRankHolder> {
    /**
     * setDataList copies the elements in, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<FashionRankEntity> dataList = new ArrayList<>();
    private final DisplayImageOptions mOptions;
    /**
     * View type for positions 3 and up; ITEM_TOP_THREE covers positions 0 to 2.
     */
    private final int ITEM_NORMAL = 0;
    private final int ITEM_TOP_THREE = 1;
    /**
     * Index of the highlighted row. It starts at the first entry and changes only through a
     * root-view tap or setSelectPosition; replacing the list does not move it.
     */
    private int mSelectPosition = 0;
    private OnItemClickListener onItemClickListener;

    public FashionRankingAdapter() {
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false).displayer(new CircleBitmapDisplayer()).build();
        // Ids are the positions themselves (see getItemId), so an id follows the rank slot, not
        // the user in it.
        setHasStableIds(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDataList(List<FashionRankEntity> dataList) {
        // The count is read before clearing so notify gets the former size; null or empty input
        // leaves the list empty.
        int itemCount = getItemCount();
        this.dataList.clear();
        if (!CollectionUtils.isEmpty(dataList)) {
            this.dataList.addAll(dataList);
        }
        notify(itemCount);
    }

    public FashionRankEntity getSelectData() {
        // Returns null when the list has fewer entries than the selected index, for example an
        // empty list with selection 0.
        if (mSelectPosition < dataList.size()) {
            return dataList.get(mSelectPosition);
        }
        return null;
    }

    /**
     * Takes no argument and always resets the selection to index 0.
     */
    public void setSelectPosition() {
        this.mSelectPosition = 0;
    }

    @Override
    public AbsBaseRankHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type comes from getItemViewType, so only positions 0 to 2 get the larger
        // top-three layout.
        if (viewType == ITEM_TOP_THREE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ranking_fashion_recycle_item_72, viewGroup, false);
            return new TopThreeViewHolder(view, mOptions, onBaseClickListener);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ranking_fashion_recycle_item_54, viewGroup, false);
            return new NormalViewHolder(view, mOptions, onBaseClickListener);
        }
    }

    @Override
    public void onBindViewHolder(AbsBaseRankHolder absBaseRankHolder, int i) {
        // Passing mSelectPosition lets each holder pick its own background without reading adapter
        // state.
        absBaseRankHolder.bindData(i, getItemEntity(i), mSelectPosition);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Package-private; returns null for out-of-range positions, and both holders then skip
     * binding.
     */
    FashionRankEntity getItemEntity(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        } else {
            return dataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 2 gives ITEM_TOP_THREE and position 3 gives ITEM_NORMAL.
        return position < 3 ? ITEM_TOP_THREE : ITEM_NORMAL;
    }

    public static abstract class AbsBaseRankHolder extends RecyclerView.ViewHolder {
        AbsBaseRankHolder(View itemView) {
            super(itemView);
        }

        /**
         * Implementations get the adapter position, the entity (possibly null) and the current
         * selection.
         */
        abstract void bindData(int position, FashionRankEntity data, int selectPosition);
    }


    /**
     * Used for positions 3 and up, so the rank text, position + 1, starts at 4; its unselected
     * background is rank_avatar_background_userinfo_3.
     */
    public static class NormalViewHolder extends AbsBaseRankHolder {
        private final View rootView;
        private final ImageView itemBgImg;
        private final ImageView userHeadImg;
        private final BaseTextView tvRankingNum;
        private final NicknameView nickname;
        private final BaseTextView tvFashionValue;
        private final OnBaseClickListener onBaseClickListener;
        private final DisplayImageOptions mOptions;

        public NormalViewHolder(View itemView, DisplayImageOptions mOptions, OnBaseClickListener onBaseClickListener) {
            super(itemView);
            this.mOptions = mOptions;
            this.onBaseClickListener = onBaseClickListener;
            rootView = itemView.findViewById(R.id.rootView);
            itemBgImg = itemView.findViewById(R.id.itemBgImg);
            userHeadImg = itemView.findViewById(R.id.userHeadImg);
            tvRankingNum = itemView.findViewById(R.id.tvRankingNum);
            nickname = itemView.findViewById(R.id.nickname);
            tvFashionValue = itemView.findViewById(R.id.tvFashionValue);
        }

        @Override
        void bindData(int position, FashionRankEntity data, int selectPosition) {
            // A null entity skips binding, so a recycled view keeps its earlier content and tags.
            if (data != null) {
                ImageLoader.ins().displayImage(data.getPortrait(), userHeadImg, mOptions);
                //点击显示选中背景，未点击显示未选中背景
                if (selectPosition == position) {
                    itemBgImg.setImageResource(R.drawable.rank_avatar_background_userinfo_1);
                } else {
                    itemBgImg.setImageResource(R.drawable.rank_avatar_background_userinfo_3);
                }
                // The fashion value is formatted by NumberUtil and inserted into the
                // dress_fashion_numb_str template.
                tvFashionValue.setText(tvFashionValue.getContext().
                        getString(R.string.dress_fashion_numb_str, NumberUtil.formatNumber(tvFashionValue.getContext(), data.getFashionValue())));
                //显示排名序号
                tvRankingNum.setText(String.valueOf(position + 1));
                //设置昵称显示效果
                nickname.setNickname(data);

                // Tags are rewritten on every bind because holders are recycled. The click
                // listener casts the root view's tag to FashionRankEntity and its party_position
                // tag to Integer.
                userHeadImg.setTag(data);
                userHeadImg.setOnClickListener(onBaseClickListener);
                rootView.setTag(data);
                // The boxed position is the value that becomes mSelectPosition when this row is
                // tapped.
                rootView.setTag(R.id.party_position, position);
                rootView.setOnClickListener(onBaseClickListener);
            }
        }
    }

    /**
     * Used only for positions 0 to 2, so the badge branch below always sets one of the three
     * icons. Unselected rows here use rank_avatar_background_userinfo_2 rather than _3.
     */
    public static class TopThreeViewHolder extends AbsBaseRankHolder {
        private final View rootView;
        private final ImageView itemBgImg;
        private final ImageView userHeadImg;
        private final ImageView userHeadRank;
        private final NicknameView nickname;
        private final BaseTextView tvFashionValue;
        private final OnBaseClickListener onBaseClickListener;
        private final DisplayImageOptions mOptions;

        public TopThreeViewHolder(View itemView, DisplayImageOptions mOptions, OnBaseClickListener onBaseClickListener) {
            super(itemView);
            this.mOptions = mOptions;
            this.onBaseClickListener = onBaseClickListener;
            rootView = itemView.findViewById(R.id.rootView);
            itemBgImg = itemView.findViewById(R.id.itemBgImg);
            userHeadImg = itemView.findViewById(R.id.userHeadImg);
            userHeadRank = itemView.findViewById(R.id.userHeadRank);
            nickname = itemView.findViewById(R.id.nickname);
            tvFashionValue = itemView.findViewById(R.id.tvFashionValue);
        }

        @Override
        void bindData(int position, FashionRankEntity data, int selectPosition) {
            if (data != null) {
                // Selected rows use the same rank_avatar_background_userinfo_1 as normal rows.
                ImageLoader.ins().displayImage(data.getPortrait(), userHeadImg, mOptions);
                //头像上方的排名图标：排名顺序（1-3）展示、其余不展示
                if (position == 0) {
                    userHeadRank.setImageResource(R.drawable.rank_avatar_topthree_1);
                } else if (position == 1) {
                    userHeadRank.setImageResource(R.drawable.rank_avatar_topthree_2);
                } else if (position == 2) {
                    userHeadRank.setImageResource(R.drawable.rank_avatar_topthree_3);
                }
                //头像下方的背景图。点击显示选中背景，未点击显示未选中背景
                if (selectPosition == position) {
                    itemBgImg.setImageResource(R.drawable.rank_avatar_background_userinfo_1);
                } else {
                    itemBgImg.setImageResource(R.drawable.rank_avatar_background_userinfo_2);
                }
                tvFashionValue.setText(tvFashionValue.getContext().
                        getString(R.string.dress_fashion_numb_str, NumberUtil.formatNumber(tvFashionValue.getContext(), data.getFashionValue())));
                //设置昵称显示效果
                nickname.setNickname(data);

                userHeadImg.setTag(data);
                userHeadImg.setOnClickListener(onBaseClickListener);
                rootView.setTag(data);
                rootView.setTag(R.id.party_position, position);
                rootView.setOnClickListener(onBaseClickListener);
            }
        }
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.rootView) {
                // The count is read before the listener runs and is passed to notify after it, as
                // in setDataList.
                int itemCount = getItemCount();
                FashionRankEntity itemEntity = (FashionRankEntity) v.getTag();
                // The selection changes before the listener is called, so getSelectData inside
                // onLookUserDress already returns the tapped entity.
                mSelectPosition = ((Integer) v.getTag(R.id.party_position));
                if (onItemClickListener != null) {
                    onItemClickListener.onLookUserDress(itemEntity);
                }
                // The anonymous listener inherits Object's notify methods, which hide the
                // adapter's notify by name, so the call is qualified with the outer instance.
                FashionRankingAdapter.this.notify(itemCount);
            } else if (id == R.id.userHeadImg) {
                FashionRankEntity itemEntity = (FashionRankEntity) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onOpenUserDialog(itemEntity);
                }
            }
        }
    };

    public interface OnItemClickListener {
        /**
         * 查看选中的用户装扮
         *
         * @param data 数据
         */
        void onLookUserDress(FashionRankEntity data);

        /**
         * 打开用户弹窗
         *
         * @param data 数据
         */
        void onOpenUserDialog(FashionRankEntity data);
    }
}
