/*
 * Drives an editing list of personality tags. Row 0 shows the current selection, and every later
 * row shows one InterestEntity category; each row holds a SingleTypeFlowLayout fed by an
 * EditPersonalitiesFlowLayoutAdapter. A tap in any row reaches onItemClicked through its holder.
 * That method toggles TagItemEntity.isSelect, keeps mSelectedItems within maxSelectSize, redraws
 * the affected rows and reports the count to PersonalitiesEditListener. Tapping the sequence view
 * hands a copy of the selection to the listener, and the reordered result comes back through
 * refreshSelectedSequenceUpdated.
 */
package com.pelnoren.chunk.controller.adapter.users.me.tag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.SingleTypeViewRecyclePool;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EditPersonalitiesAdapter extends BaseRecyclerViewAdapter<EditPersonalitiesAdapter.AbsInnerHolder> {
    private final PersonalitiesEditListener mListener;
    /**
     * Limit on mSelectedItems, checked only when a tap adds a tag; it also appears in the count
     * text of row 0.
     */
    private final int maxSelectSize;
    private final int TYPE_SELECTED = 1;
    private final int TYPE_CATEGORIES = 2;
    private final int TYPE_LAST_CATEGORIES = 3;
    /**
     * The same pool instance is given to the flow layout of every row.
     */
    private final SingleTypeViewRecyclePool mPool = new SingleTypeViewRecyclePool();
    /**
     * Selected tags in display order. It stays null until refresh or the first selection sets it,
     * and refresh stores the caller's list by reference.
     */
    private ArrayList<TagItemEntity> mSelectedItems;
    private List<InterestEntity> mCategories;

    public EditPersonalitiesAdapter(PersonalitiesEditListener mListener, int maxSelectSize) {
        this.mListener = mListener;
        this.maxSelectSize = maxSelectSize;
    }

    /**
     * Replaces both data sets at once. The row count is read before the fields change and passed
     * to notify, then the listener gets the new selected count with the limit.
     */
    public void refresh(ArrayList<TagItemEntity> selectedItems, List<InterestEntity> categories) {
        int itemCount = getItemCount();
        this.mSelectedItems = selectedItems;
        this.mCategories = categories;
        notify(itemCount);
        if (mListener != null) {
            mListener.onSelectedItemCountChanged(mSelectedItems == null ? 0 : mSelectedItems.size(), maxSelectSize);
        }
    }

    /**
     * Returns a copy, so callers can change the result without touching the adapter; it is an
     * empty list when nothing has been selected.
     */
    public ArrayList<TagItemEntity> getSelectedItems() {
        return mSelectedItems == null ? new ArrayList<TagItemEntity>() : new ArrayList<>(mSelectedItems);
    }

    @Override
    public AbsInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row 0 gets the selection holder, which reads the limit through a lambda. The final row
        // gets a holder whose minimum height is the parent's height at creation time, so the last
        // section fills at least the visible list. Every other row gets the plain category holder,
        // which uses the same layout as the final one.
        return viewType == TYPE_SELECTED ? new SelectedPersonalitiesHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_edit_personalities_selected, parent, false), mPool,
                this::onItemClicked, this::onSequenceItemClicked, () -> maxSelectSize)
                : viewType == TYPE_LAST_CATEGORIES
                ? new LastCategoryPersonalitiesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_edit_personalities_categories, parent,
                false), parent.getHeight(), mPool, this::onItemClicked)
                : new CategoryPersonalitiesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_edit_personalities_categories, parent,
                false), mPool, this::onItemClicked);
    }

    @Override
    public void onBindViewHolder(AbsInnerHolder holder, int position) {
        // Row 0 binds the selection list; other rows bind their category, which is null when the
        // index is past mCategories.
        if (position == 0) {
            holder.onBindData(position, mSelectedItems);
        } else {
            holder.onBindData(position, getCategory(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so with no categories the single row is still the selection
        // row and not a last category.
        if (position == 0) {
            return TYPE_SELECTED;
        } else if (position == getItemCount() - 1) {
            return TYPE_LAST_CATEGORIES;
        } else {
            return TYPE_CATEGORIES;
        }
    }

    public InterestEntity getCategory(int position) {
        if (position <= 0) {
            return null;
        }

        // Row indexes run one ahead of mCategories because row 0 is the selection; e.g. row 3
        // reads mCategories.get(2).
        position = position - 1;
        return mCategories != null && mCategories.size() > position ? mCategories
                .get(position) : null;
    }

    @Override
    public int getItemCount() {
        // The selection row is counted even when mCategories is null.
        return mCategories == null ? 1 : 1 + mCategories.size();
    }

    /**
     * Toggles one tag. position is the row the tap came from, as recorded by its holder at bind
     * time.
     */
    private void onItemClicked(TagItemEntity item, int position) {
        int itemCount = getItemCount();
        if (item.isSelect()) {
            item.setSelect(false);
            if (mSelectedItems != null) {
                mSelectedItems.remove(item);
            }

            // A tap in row 0 does not tell which category row shows the same tag, so all rows are
            // refreshed; a tap in a category row redraws only that row and row 0.
            if (position == 0) {
                notify(itemCount);
            } else {
                notifyItemChanged(0);
                notifyItemChanged(position);
            }
        } else {
            // The first selection creates the list; the limit check below applies only once the
            // list exists.
            if (mSelectedItems == null) {
                item.setSelect(true);
                mSelectedItems = new ArrayList<>();
                mSelectedItems.add(item);
                notifyItemChanged(0);
                notifyItemChanged(position);
            } else {

                // At the limit the tap is refused: the tag stays unselected, no row redraws, and
                // the listener is told. E.g. with maxSelectSize 5 and five tags selected, a sixth
                // tap calls onSelectOverMaxSizeItem(5).
                if (mSelectedItems.size() < maxSelectSize) {
                    item.setSelect(true);
                    mSelectedItems.add(item);
                    notifyItemChanged(0);
                    notifyItemChanged(position);
                } else {
                    if (mListener != null) {
                        mListener.onSelectOverMaxSizeItem(maxSelectSize);
                    }
                }
            }
        }

        // Reported after every tap, refused ones included; in that case the count is unchanged.
        if (mListener != null) {
            mListener.onSelectedItemCountChanged(mSelectedItems == null ? 0 : mSelectedItems.size(), maxSelectSize);
        }
    }

    /**
     * Reordering needs at least two selected tags. The listener gets a copy, so its changes reach
     * mSelectedItems only when passed back through refreshSelectedSequenceUpdated.
     */
    private void onSequenceItemClicked() {
        if (mSelectedItems == null || mSelectedItems.size() <= 1) {
            return;
        }

        if (mListener != null) {
            mListener.onSequencePersonalitiesClicked(new ArrayList<>(mSelectedItems));
        }
    }

    /**
     * Applies an order returned for the selection. Old entries of mSelectedItems are re-added in
     * the order of currSelected, matched by getItemId, so the adapter keeps its own instances and
     * not those in currSelected. Entries of currSelected with no match are skipped, and old
     * entries missing from currSelected are deselected and dropped. E.g. old [A,B,C] with
     * currSelected [C,A] gives [C,A], with B deselected.
     */
    public void refreshSelectedSequenceUpdated(ArrayList<TagItemEntity> currSelected) {
        boolean notifyAll = false;
        int itemCount = getItemCount();

        if (currSelected != null) {
            ArrayList<TagItemEntity> tags;
            if (mSelectedItems != null) {
                // Working copy of the old selection. Each match is removed from it, so a repeated
                // id in currSelected finds nothing the second time.
                tags = new ArrayList<>(mSelectedItems);
                mSelectedItems.clear();
            } else {
                mSelectedItems = new ArrayList<>();
                // With no earlier selection there is nothing to match against, so the result is an
                // empty list.
                tags = null;
            }

            for (TagItemEntity bean : currSelected) {
                if (tags != null) {
                    for (Iterator<TagItemEntity> iterator = tags.iterator(); iterator.hasNext(); ) {
                        TagItemEntity pre = iterator.next();
                        if (pre != null && pre.getItemId() == bean.getItemId()) {
                            iterator.remove();
                            mSelectedItems.add(pre);
                            break;
                        }
                    }
                }
            }

            // Whatever is left was not in currSelected. Deselecting it changes how category rows
            // look, so a full refresh is requested instead of only row 0.
            if (tags != null) {
                for (Iterator<TagItemEntity> iterator = tags.iterator(); iterator.hasNext(); ) {
                    TagItemEntity pre = iterator.next();
                    if (pre != null) {
                        pre.setSelect(false);
                    }
                    iterator.remove();
                    notifyAll = true;
                }
            }
        } else {
            // A null currSelected clears the whole selection and deselects each tag in it.
            for (Iterator<TagItemEntity> iterator = mSelectedItems.iterator(); iterator.hasNext(); ) {
                TagItemEntity item = iterator.next();
                if (item != null) {
                    item.setSelect(false);
                }
                iterator.remove();
                notifyAll = true;
            }
        }

        // Only a removal needs more than row 0 redrawn; a pure reorder changes the selection row
        // alone.
        if (notifyAll) {
            notify(itemCount);
        } else {
            notifyItemChanged(0);
        }

        if (mListener != null) {
            mListener.onSelectedItemCountChanged(mSelectedItems == null ? 0 : mSelectedItems.size(), maxSelectSize);
        }
    }

    /**
     * Callbacks to the screen: a selection refused at the limit, the count after each change, and
     * a reorder request carrying a copy of the selection.
     */
    public interface PersonalitiesEditListener {
        void onSelectOverMaxSizeItem(int maxSelectSize);

        void onSelectedItemCountChanged(int currSelectSize, int maxSelectSize);

        void onSequencePersonalitiesClicked(ArrayList<TagItemEntity> currSelectedItem);
    }

    /**
     * Base for the three row holders. Each holder fills in the onBindData overload for its own
     * kind of row and leaves the other empty. The constructor is private, so only holders nested
     * in this adapter can extend it.
     */
    public abstract static class AbsInnerHolder extends RecyclerView.ViewHolder {
        private AbsInnerHolder(View itemView) {
            super(itemView);
        }

        protected abstract void onBindData(int position, InterestEntity data);

        protected abstract void onBindData(int position, ArrayList<TagItemEntity> data);

        interface IItemClickListener {
            void onItemClicked(TagItemEntity item, int position);
        }

        interface ISequenceItemClickListener {
            void onSequenceItemClicked();
        }
    }

    /**
     * Same as CategoryPersonalitiesHolder except for the minimum height, which the constructor
     * sets from its argument.
     */
    private static class LastCategoryPersonalitiesHolder extends AbsInnerHolder implements
            EditPersonalitiesFlowLayoutAdapter.PersonalitiesClickListener {
        private final TextView editPersonalitiesCategoryItem_tv_categoryName;
        private final SingleTypeFlowLayout editPersonalitiesCategoryItem_stfl_content;
        private final EditPersonalitiesFlowLayoutAdapter mAdapter;
        private final IItemClickListener mIItemClickListener;

        /**
         * Adapter row this holder was last bound to. It is passed back with each tap because a
         * recycled holder can be bound to a different row.
         */
        private int mPosition;

        private LastCategoryPersonalitiesHolder(View itemView, int minHeight, SingleTypeViewRecyclePool pool, IItemClickListener iItemClickListener) {
            super(itemView);
            itemView.setMinimumHeight(minHeight);
            this.mIItemClickListener = iItemClickListener;
            this.editPersonalitiesCategoryItem_tv_categoryName = (TextView) itemView.findViewById(R.id.editPersonalitiesCategoryItem_tv_categoryName);
            this.editPersonalitiesCategoryItem_stfl_content = (SingleTypeFlowLayout) itemView.findViewById(R.id.editPersonalitiesCategoryItem_stfl_content);
            this.editPersonalitiesCategoryItem_stfl_content.setSingleTypeViewRecyclePool(pool);
            // true gives unselected tags the grey background instead of their highlight color.
            this.mAdapter = new EditPersonalitiesFlowLayoutAdapter(itemView.getContext(), true);
            this.mAdapter.setListener(this);
            this.editPersonalitiesCategoryItem_stfl_content.setAdapter(mAdapter);
        }

        @Override
        protected void onBindData(int position, ArrayList<TagItemEntity> data) {
        }

        @Override
        protected void onBindData(int position, InterestEntity data) {
            this.mPosition = position;
            // A null category clears the title and empties the flow layout, which happens when the
            // row index is past mCategories.
            if (data != null) {
                editPersonalitiesCategoryItem_tv_categoryName.setText(data.getName());
                mAdapter.refreshData(data.getItems());
            } else {
                editPersonalitiesCategoryItem_tv_categoryName.setText("");
                mAdapter.refreshData(null);
            }
        }

        /**
         * Forwards to onItemClicked with the row stored at bind time.
         */
        @Override
        public void onPersonalityClicked(TagItemEntity item) {
            if (mIItemClickListener != null) {
                mIItemClickListener.onItemClicked(item, mPosition);
            }
        }
    }

    private static class CategoryPersonalitiesHolder extends AbsInnerHolder implements
            EditPersonalitiesFlowLayoutAdapter.PersonalitiesClickListener {
        private final TextView editPersonalitiesCategoryItem_tv_categoryName;
        private final SingleTypeFlowLayout editPersonalitiesCategoryItem_stfl_content;
        private final EditPersonalitiesFlowLayoutAdapter mAdapter;
        private final IItemClickListener mIItemClickListener;

        /**
         * Row last bound, passed back with taps because the holder may be rebound elsewhere.
         */
        private int mPosition;

        private CategoryPersonalitiesHolder(View itemView, SingleTypeViewRecyclePool pool, IItemClickListener iItemClickListener) {
            super(itemView);
            this.mIItemClickListener = iItemClickListener;
            this.editPersonalitiesCategoryItem_tv_categoryName = (TextView) itemView.findViewById(R.id.editPersonalitiesCategoryItem_tv_categoryName);
            this.editPersonalitiesCategoryItem_stfl_content = (SingleTypeFlowLayout) itemView.findViewById(R.id.editPersonalitiesCategoryItem_stfl_content);
            this.editPersonalitiesCategoryItem_stfl_content.setSingleTypeViewRecyclePool(pool);
            // true makes unselected tags in this category show the grey background.
            this.mAdapter = new EditPersonalitiesFlowLayoutAdapter(itemView.getContext(), true);
            this.mAdapter.setListener(this);
            this.editPersonalitiesCategoryItem_stfl_content.setAdapter(mAdapter);
        }

        @Override
        protected void onBindData(int position, ArrayList<TagItemEntity> data) {
        }

        @Override
        protected void onBindData(int position, InterestEntity data) {
            this.mPosition = position;
            if (data != null) {
                editPersonalitiesCategoryItem_tv_categoryName.setText(data.getName());
                mAdapter.refreshData(data.getItems());
            } else {
                editPersonalitiesCategoryItem_tv_categoryName.setText("");
                mAdapter.refreshData(null);
            }
        }

        @Override
        public void onPersonalityClicked(TagItemEntity item) {
            if (mIItemClickListener != null) {
                mIItemClickListener.onItemClicked(item, mPosition);
            }
        }
    }

    /**
     * Row 0: shows the selected tags, the count against the limit, and the view that starts
     * reordering.
     */
    private static class SelectedPersonalitiesHolder extends AbsInnerHolder implements
            EditPersonalitiesFlowLayoutAdapter.PersonalitiesClickListener {
        private final TextView editPersonalitiesSelectedItem_tv_selectedCount;
        private final TextView editPersonalitiesSelectedItem_tv_sequence;
        private final SingleTypeFlowLayout editPersonalitiesSelectedItem_stfl_content;
        private final EditPersonalitiesFlowLayoutAdapter mAdapter;
        private final IItemClickListener mIItemClickListener;
        private final ICallbackListener mICallbackListener;
        private final String mSizeFormatter;
        /**
         * Always 0 for this holder, which onItemClicked treats as a tap inside the selection row.
         */
        private int mPosition;

        private SelectedPersonalitiesHolder(View itemView, SingleTypeViewRecyclePool pool, IItemClickListener iItemClickListener,
                                            ISequenceItemClickListener iSequenceItemClickListener, ICallbackListener iCallbackListener) {
            super(itemView);
            this.mIItemClickListener = iItemClickListener;
            this.mICallbackListener = iCallbackListener;
            // Format text read once; it is filled with two integers, the current count and the
            // limit.
            this.mSizeFormatter = itemView.getResources().getText(R.string.input_statistics_text).toString();
            this.editPersonalitiesSelectedItem_tv_selectedCount = (TextView) itemView.findViewById(R.id.editPersonalitiesSelectedItem_tv_selectedCount);
            this.editPersonalitiesSelectedItem_tv_sequence = (TextView) itemView.findViewById(R.id.editPersonalitiesSelectedItem_tv_sequence);
            this.editPersonalitiesSelectedItem_stfl_content = (SingleTypeFlowLayout) itemView.findViewById(R.id.editPersonalitiesSelectedItem_stfl_content);
            this.editPersonalitiesSelectedItem_stfl_content.setSingleTypeViewRecyclePool(pool);
            // false keeps every tag here in its highlight color and not the grey unselected look.
            this.mAdapter = new EditPersonalitiesFlowLayoutAdapter(itemView.getContext(), false);
            this.mAdapter.setListener(this);
            this.editPersonalitiesSelectedItem_stfl_content.setAdapter(mAdapter);
            this.editPersonalitiesSelectedItem_tv_sequence.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if (iSequenceItemClickListener != null) {
                        iSequenceItemClickListener.onSequenceItemClicked();
                    }
                }
            });
        }

        @Override
        protected void onBindData(int position, InterestEntity data) {
        }

        @Override
        protected void onBindData(int position, ArrayList<TagItemEntity> data) {
            this.mPosition = position;
            mAdapter.refreshData(data);
            // Locale.ENGLISH fixes the digit style whatever the device locale; e.g. three selected
            // against a limit of 5 passes 3 and 5.
            editPersonalitiesSelectedItem_tv_selectedCount.setText(String.format(Locale.ENGLISH, mSizeFormatter, data ==
                    null ? 0 : data.size(), mICallbackListener.getMaxSelectSize()));
        }

        @Override
        public void onPersonalityClicked(TagItemEntity item) {
            if (mIItemClickListener != null) {
                mIItemClickListener.onItemClicked(item, mPosition);
            }
        }

        /**
         * Supplies the limit from the outer adapter, since this static nested class holds no
         * reference to it.
         */
        interface ICallbackListener {
            int getMaxSelectSize();
        }
    }
}
