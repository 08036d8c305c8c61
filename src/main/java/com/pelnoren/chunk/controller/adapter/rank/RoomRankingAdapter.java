/*
 * Shows a ranked list of users in a RecyclerView, each row with a circular portrait, level,
 * nickname and consumed count, where the first three rows use a taller layout and rank-specific
 * backgrounds instead of a number. setDataList copies the given entries into the adapter's own
 * list and refreshes every row. getItemViewType picks the layout by position, and onBindViewHolder
 * fills the row. Tapping a portrait reads the user id stored as the image's tag and forwards it to
 * the registered OnItemClickListener, if one is set.
 */
package com.pelnoren.chunk.controller.adapter.rank;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.model.room.DetailedPresentRankUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class RoomRankingAdapter extends RecyclerView.Adapter<RoomRankingAdapter.ViewHolder> {
    /**
     * Owned by the adapter: setDataList copies into it rather than keeping the caller's list, so
     * later edits to the caller's list do not reach the view until setDataList runs again.
     */
    private List<DetailedPresentRankUserEntity> dataList = new ArrayList<>();
    /**
     * Built once and shared by every row, so each portrait is drawn through a
     * CircleBitmapDisplayer with the default head drawable configured.
     */
    private final DisplayImageOptions mOptions;

    /**
     * View type codes from getItemViewType; onCreateViewHolder only tests for ITEM_HEIGHT_70, so
     * any other value gets the 60 layout.
     */
    private final int ITEM_HEIGHT_60 = 0;
    private final int ITEM_HEIGHT_70 = 1;


    private Activity mContext;
    public RoomRankingAdapter(Activity context){
        this.mContext = context;

         mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).build();


    }
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener=l;
    }

    /**
     * Clears and refills in place. A null or empty argument leaves the list empty, and
     * notifyDataSetChanged runs in every case so all rows rebind.
     */
    public void setDataList(List<DetailedPresentRankUserEntity> dataList) {
        this.dataList.clear();
        if (!CollectionUtils.isEmpty(dataList)) {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 get the tall type, while position 3 returns ITEM_HEIGHT_60. Because
        // the types differ, a tall row is never recycled for a lower rank.
        int returnValue = ITEM_HEIGHT_60;
        if (position<3){
            returnValue = ITEM_HEIGHT_70;
        }
        return returnValue;
    }

    @Override
    public RoomRankingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        if (viewType==ITEM_HEIGHT_70){
             v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_ranking_recycle_item_70, parent, false);
        }else{
             v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_ranking_recycle_item_60, parent, false);
        }


        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RoomRankingAdapter.ViewHolder holder, int position) {
        // position comes from the RecyclerView and is below getItemCount, so this lookup stays in
        // range while the list is unchanged.
        DetailedPresentRankUserEntity bean = dataList.get(position);
        ImageLoader.getInstance().displayImage(bean.getPortrait(),holder.userHeadImg, mOptions);
        // Every branch sets both backgrounds and the text, because a recycled holder keeps
        // whatever its last bind left on it.
        if (position==0){
            holder.ll_title_rank.setBackgroundResource(R.drawable.home_room_ranking_one_big);
            holder.tvRankingNum.setBackgroundResource(R.drawable.img_close_default);
            holder.tvRankingNum.setText("");
        }else if (position==1){
            holder.ll_title_rank.setBackgroundResource(R.drawable.home_room_ranking_two_big);
            holder.tvRankingNum.setBackgroundResource(R.drawable.img_close_default);
            holder.tvRankingNum.setText("");
        }else if (position==2){
            holder.ll_title_rank.setBackgroundResource(R.drawable.home_room_ranking_three_big);
            holder.tvRankingNum.setBackgroundResource(R.drawable.img_close_default);
            holder.tvRankingNum.setText("");
        }else{
            holder.ll_title_rank.setBackgroundResource(R.color.transparent);
            holder.tvRankingNum.setBackgroundResource(R.drawable.grey_circle_shape);

            // Ranks are one-based, so position 3 shows "4".
            holder.tvRankingNum.setText(String.valueOf(position+1));
        }

        holder.userLevelView.setUserLevel(bean.getLevel());
        holder.nickname.setText(bean.getNickname());
        holder.tvKdNum.setText(String.valueOf(bean.getConsumedKdNum()));
        // The user id travels on the view tag so the one shared click listener can tell rows
        // apart; onBaseClickListener casts it back to String.
        holder.userHeadImg.setTag(bean.getUserIdString());
        holder.userHeadImg.setOnClickListener(onBaseClickListener);

        // Only the last row shows the bottom divider instead of the item divider; with 5 entries
        // that is position 4.
        if (position == this.getItemCount()-1){
            holder.divider_bottom.setVisibility(View.VISIBLE);
            holder.divider_item.setVisibility(View.GONE);
        }else{
            holder.divider_bottom.setVisibility(View.GONE);
            holder.divider_item.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up each child view once per inflated row so binding does not search the tree again;
     * both row layouts need every one of these ids, or binding hits a null view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private final ImageView userHeadImg;
        private final BaseTextView tvRankingNum;
        private final UserLevelView userLevelView;
        private final BaseTextView nickname;
        private final BaseTextView tvKdNum;
        private final LinearLayout ll_title_rank;
        private final View divider_item;
        private final View divider_bottom;

        public ViewHolder(View itemView) {
            super(itemView);

            userHeadImg =  (ImageView)itemView.findViewById(R.id.userHeadImg);
            tvRankingNum =  (BaseTextView)itemView.findViewById(R.id.tvRankingNum);
            userLevelView =  (UserLevelView)itemView.findViewById(R.id.userLevelView);
            nickname =  (BaseTextView)itemView.findViewById(R.id.nickname);
            tvKdNum =  (BaseTextView)itemView.findViewById(R.id.tvKdNum);
            ll_title_rank =  (LinearLayout)itemView.findViewById(R.id.ll_title_rank);
            divider_item =  itemView.findViewById(R.id.divider_item);
            divider_bottom =  itemView.findViewById(R.id.divider_bottom);
        }
    }

    /**
     * One listener serves every portrait; with no OnItemClickListener set, taps are ignored.
     */
    private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            String userId = (String) v.getTag();
            if (onItemClickListener!=null){
                onItemClickListener.onItemClick(userId);
            }
        }
    };



    /**
     * Receives the tapped user's id exactly as it was stored in the portrait's tag.
     */
    public interface OnItemClickListener{
        void onItemClick(String userId);
    }
}
