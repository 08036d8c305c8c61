/*
 * Adds two extra rows to the base vocal recycler adapter: an optional header view at position 0
 * and a blank bottom spacer 90 dp high. setHeaderView stores the header, and binding then shifts
 * positions by one. setData creates the spacer and appends a placeholder LessonsBaseInfo so the
 * base data holds a row for it. getItemViewType tags the first and last positions,
 * onCreateViewHolder wraps those views in empty HeaderHolders, and the grid and staggered-grid
 * hooks stretch them across columns. setShowPrice switches the price text on ordinary rows.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;

import java.util.List;

public class VocalSetDetailAdapter extends BaseVocalRecyclerViewAdapter {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_BOTTOM = 2;
    private View mHeaderView;
    private View mBottomView;
    private boolean isShowPrice;

    public VocalSetDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public AbsBaseVocalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Header and bottom holders wrap the views stored in this adapter instead of inflating
            // new ones, so parent is not used for them.
            return new HeaderHolder(mHeaderView);
        }
        if (viewType == TYPE_BOTTOM){
            return new HeaderHolder(mBottomView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AbsBaseVocalHolder holder, int position) {
        // With a header present, an adapter position maps to the data index one below it; for
        // example, position 3 binds data item 2.
        super.onBindViewHolder(holder, mHeaderView != null ? position - 1 : position);
        if (holder instanceof BaseVocalHolder) {
            (( BaseVocalHolder) holder).tvVocalPrice.setVisibility(isShowPrice ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Header and bottom rows take every span of the grid, so each fills a whole
                    // row; ordinary items take one span each.
                    return (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_BOTTOM) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }


    @Override
    public void onViewAttachedToWindow(AbsBaseVocalHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            // In a staggered grid, only the item at layout position 0 is stretched across all
            // columns.
            if (holder.getLayoutPosition() == 0) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                lp.setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) return TYPE_HEADER;
        // The check uses the count that includes the header, so the last adapter position lands on
        // the placeholder row appended in setData.
        if (mBottomView != null && position == getItemCount()-1) return TYPE_BOTTOM;
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The header adds one slot to the base count; the spacer adds none because its placeholder
        // is already in the base data. Example: 5 lessons plus the placeholder give 6 base rows,
        // and 7 with a header.
        return mHeaderView == null ? super.getItemCount() : super.getItemCount() + 1;
    }

    public void setHeaderView(View headerView) {

        mHeaderView = headerView;
        // Announces a new first row so the existing items shift down one position.
        notifyItemInserted(0);
    }
    @Override
    public void setData(String nextPageAddr, List<LessonsBaseInfo> data) {
        // The spacer is created once and reused on later calls; its height is 90 dp converted to
        // pixels.
        if (mBottomView == null) {
            mBottomView = new View(mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipPxConversion.dip2px(90.0F));
            mBottomView.setLayoutParams(layoutParams);
        }
        // Adds the placeholder to the caller's own list, so that list must be modifiable. Each
        // call appends one more placeholder to the list passed in.
        data.add(new LessonsBaseInfo(null));
        super.setData(nextPageAddr,data);
    }

    public void setShowPrice(boolean showPrice) {
        // Takes effect at the next bind; no refresh is triggered here.
        isShowPrice = showPrice;
    }

    /**
     * Holder for the header and bottom views; binding leaves their content as it is.
     */
    static class HeaderHolder extends AbsVocalRecyclerViewAdapter.AbsBaseVocalHolder {

        HeaderHolder(View itemView) {
            super(itemView, null);
        }

        @Override
        void onBindView(int position, LessonsBaseInfo lessonsBaseInfo) {
        }
    }



}
