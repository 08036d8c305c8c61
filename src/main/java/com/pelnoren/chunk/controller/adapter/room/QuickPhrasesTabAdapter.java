/*
 * Shows quick phrase group names as a row of tabs with separator items between and around them,
 * and reports tab taps with both the adapter position and the group index. With n groups there are
 * 2n+1 items: even positions are separators and odd ones are tabs, so group i sits at position
 * 2i+1 and position p maps back to group (p-1)/2. The selection is held as an adapter position;
 * refreshData converts a group index into it, while setSelection takes an adapter position
 * directly. Each tab holder stores itself as its view's tag, so the shared click handler can read
 * that holder's position and group.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.init.QuickPhrasesGroupEntity;
import com.pelnoren.party.R;

import java.util.List;

public class QuickPhrasesTabAdapter extends BaseRecyclerViewAdapter<QuickPhrasesTabAdapter.AbsInnerHolder> {

    private List<QuickPhrasesGroupEntity> mGroups;
    /**
     * Adapter position of the highlighted tab, not a group index; it is -1 when there are no
     * groups.
     */
    private int mSelectedPosition;
    private QuickPhrasesTabAdapterListener mListener;

    public interface QuickPhrasesTabAdapterListener {
        void onTabSelected(int position, int groupPosition, QuickPhrasesGroupEntity phrasesGroupEntity, boolean selectionChanged);
    }

    private final int TYPE_TAB = 1;
    private final int TYPE_SPACE_LINE = 2;
    private final int mSelectedColor;
    private final int mNormalColor;
    private final View.OnClickListener mClickListener;

    public QuickPhrasesTabAdapter(Resources resources) {
        super();
        this.mSelectedColor = resources.getColor(R.color.color_d8d8d8);
        this.mNormalColor = resources.getColor(R.color.white);
        // groupPosition comes from the tapped position. selectionChanged is true when the tap
        // lands on a tab other than the current selection. The selection itself is not changed
        // here.
        this.mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof TabHolder) {
                    if (mListener != null) {
                        final TabHolder holder = (TabHolder) tag;
                        mListener.onTabSelected(holder.mHolderPosition, calculateItemPosition(holder.mHolderPosition),
                                holder.mHolderReferenceGroup, holder.mHolderPosition != mSelectedPosition);
                    }
                }
            }
        };
    }

    /**
     * Takes an adapter position, so for group 2 pass 5. The old and new items are both redrawn,
     * and negative positions are skipped.
     */
    public void setSelection(int position) {
        final int lastSelection = mSelectedPosition;
        mSelectedPosition = position;
        if (lastSelection >= 0) {
            notifyItemChanged(lastSelection);
        }
        if (mSelectedPosition >= 0) {
            notifyItemChanged(mSelectedPosition);
        }
    }

    public void setListener(QuickPhrasesTabAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * selectedPosition is a group index, so group 0 becomes adapter position 1. The item count is
     * read before the list is replaced, and notify gets that earlier count.
     */
    public void refreshData(List<QuickPhrasesGroupEntity> groups, int selectedPosition) {
        final int totalCount = getItemCount();
        this.mGroups = groups;
        // calculate select position
        if (this.mGroups == null || this.mGroups.isEmpty()) {
            this.mSelectedPosition = -1;
        }else{
            this.mSelectedPosition = calculateTotalPosition(selectedPosition);
        }
        // notify
        notify(totalCount);
    }

    @Override
    public AbsInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TAB) {
            return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_phrase_tab, parent, false),
                    mClickListener, mSelectedColor, mNormalColor);
        }
        return new SpaceLineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_phrase_space, parent, false));
    }

    @Override
    public void onBindViewHolder(AbsInnerHolder holder, int position) {
        // Separators carry no data and are not bound.
        if (holder instanceof TabHolder) {
            holder.bindData(position, getItem(position), mSelectedPosition);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With null or empty groups this returns TYPE_TAB, but getItemCount is then 0, so no item
        // is ever requested.
        return mGroups != null && !mGroups.isEmpty() && position % 2 != 1 ?
                TYPE_SPACE_LINE : TYPE_TAB;
    }

    @Override
    public int getItemCount() {
        final int tagCount = mGroups == null ? 0 : mGroups.size();
        // For example, 3 groups give 7 items: separator, tab, separator, tab, separator, tab,
        // separator.
        return tagCount < 1 ? tagCount : ((tagCount << 1) + 1);
    }

    public QuickPhrasesGroupEntity getItem(int position) {
        if (position < 0 || mGroups == null || mGroups.isEmpty()) return null;
        final int itemPosition = calculateItemPosition(position);
        return mGroups.size() > itemPosition ? mGroups.get(itemPosition) : null;
    }

    public int calculateItemPosition(int position) {
        // Every separator position maps to 0, so getItem on a separator returns the first group.
        if (position % 2 == 0) return 0;
        // In Java, -1 % 2 is -1, so a negative odd input such as -1 skips the check above and
        // comes back unchanged. getItem rejects negatives before it gets here.
        return position < 1 ? position : ((position - 1) >> 1);
    }

    public int calculateTotalPosition(int position) {
        // Group index 2 becomes 5; this reverses calculateItemPosition for tab positions.
        return (position << 1) + 1;
    }

    private static class  TabHolder extends AbsInnerHolder {
        private final TextView tv;
        private final View.OnClickListener mClickListener;
        private final int mNormalColor;
        private final int mSelectedColor;
        private int mHolderPosition;
        private QuickPhrasesGroupEntity mHolderReferenceGroup;

        private TabHolder(View itemView, View.OnClickListener clickListener, int selectedColor, int normalColor) {
            super(itemView);
            this.mClickListener = clickListener;
            this.mSelectedColor = selectedColor;
            this.mNormalColor = normalColor;
            // If the layout root is not a TextView, bindData only records the position and group
            // and draws nothing.
            this.tv = itemView instanceof TextView ? (TextView) itemView : null;
            // Lets the shared click handler recover this holder from the clicked view.
            itemView.setTag(this);
        }

        @Override
        protected void bindData(int position, QuickPhrasesGroupEntity group, int selectedPosition) {
            this.mHolderPosition = position;
            this.mHolderReferenceGroup = group;
            if (this.tv == null) return;
            // Only tabs backed by a group are clickable. A tab with no group is blanked and its
            // click listener is cleared, because holders are reused.
            if (group != null) {
                // Group names go through LangManager before they are displayed.
                this.tv.setText(LangManager.instance().convertString(group.getName()));
                this.tv.setBackgroundColor(selectedPosition == position ? this.mSelectedColor : this.mNormalColor);
                itemView.setOnClickListener(this.mClickListener);
            }else{
                this.tv.setText("");
                this.tv.setBackgroundColor(selectedPosition == position ? this.mSelectedColor : this.mNormalColor);
                itemView.setOnClickListener(null);
            }
        }
    }

    private static class SpaceLineHolder extends AbsInnerHolder {
        private SpaceLineHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base, so one adapter type can hold both tab and separator holders; the default
     * bindData does nothing.
     */
    public static abstract class AbsInnerHolder extends RecyclerView.ViewHolder {
        private AbsInnerHolder(View itemView) {
            super(itemView);
        }
        protected void bindData(int position, QuickPhrasesGroupEntity group, int selectedPosition) {
        }
    }
}
