/*
 * Builds the pages of a ViewPager from quick phrase groups, one page per group, in two kinds:
 * plain groups use a single-type flow layout, and custom groups use an editable multi-type flow
 * layout with an add button and an empty placeholder. instantiateItem takes a holder from the
 * matching pool or inflates a new one, binds it and adds its view. destroyItem removes the view
 * and returns the holder to its pool, so holders are reused across pages. Custom holders on screen
 * are also kept in a list, so edit mode can be closed and phrase lists refreshed across all of
 * them. Each custom holder reports entering and leaving edit mode to a shared counter, and phrase
 * taps from both page kinds end at the outer listener.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.MultiTypeFlowLayout;
import com.pelnoren.chunk.app.widget.MultiTypeRecyclePool;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.SingleTypeViewRecyclePool;
import com.pelnoren.chunk.model.init.QuickPhraseEntity;
import com.pelnoren.chunk.model.init.QuickPhrasesGroupEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class QuickPhrasesPagerAdapter extends PagerAdapter {

    private List<QuickPhrasesGroupEntity> mGroups;
    private QuickPhrasesPagerAdapterListener mListener;
    /**
     * Phrase taps read this field at tap time through mHolderListener. Custom holders, however,
     * get the value at construction for their add and delete callbacks, so holders built before a
     * later call keep the earlier listener.
     */
    public void setListener(QuickPhrasesPagerAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged makes the
     * ViewPager destroy and re-create every page it holds, so each page is rebound from the new
     * list.
     */
    public void refreshData(List<QuickPhrasesGroupEntity> groups) {
        this.mGroups = groups;
        notifyDataSetChanged();
    }

    /**
     * Kept in step by CustomHolder.onEditModeStatusChanged, which calls onIncrease when a holder
     * enters edit mode and onReduce when it leaves.
     */
    private final CustomHolder.IHolderCount mHolderCountListener = new CustomHolder.IHolderCount() {
        @Override
        public void onIncrease() {
            inEditModeCustomHolderCount++;
        }
        @Override
        public void onReduce() {
            inEditModeCustomHolderCount--;
        }
    };

    /**
     * Number of custom pages now in edit mode. For example, two pages opened and one closed leaves
     * 1, so hasAnyCustomPageInEditMode returns true.
     */
    private int inEditModeCustomHolderCount;
    public boolean hasAnyCustomPageInEditMode() {
        return inEditModeCustomHolderCount > 0;
    }
    /**
     * Reaches only custom pages that are currently instantiated, because pooled holders are not in
     * mDisplayingCustomHolders. Any exception ends the loop silently, and later holders are left
     * as they are.
     */
    public void closeAllCustomPageEditMode() {
        try{
            final int size = mDisplayingCustomHolders.size();
            for (int i = 0; i < size; i++) {
                CustomHolder holder = mDisplayingCustomHolders.get(i);
                if (holder != null) {
                    holder.quickPhrasesFragment_mtfl_content.closeEditMode();
                }
            }
        }catch (Exception ignore){
        }
    }

    /**
     * Each displayed custom page re-reads the phrase list from the group object it was bound with.
     * Changes therefore show only when they are made on those same group objects or their lists.
     */
    public void notifyCustomPhrasesChanged() {
        try{
            final int size = mDisplayingCustomHolders.size();
            for (int i = 0; i < size; i++) {
                CustomHolder holder = mDisplayingCustomHolders.get(i);
                if (holder != null) {
                    holder.notifyPhrasesChanged();
                }
            }
        }catch (Exception ignore){
        }
    }

    /**
     * There is one pool per page kind because the two holder kinds inflate different layouts. poll
     * returns null when a pool is empty, and instantiateItem then inflates a new holder.
     */
    private final LinkedBlockingQueue<InnerHolder> mCustomRecyclePool = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<InnerHolder> mNormalRecyclePool = new LinkedBlockingQueue<>();
    /**
     * Custom holders currently attached to the container; instantiateItem adds them and
     * destroyItem removes them.
     */
    private final ArrayList<CustomHolder> mDisplayingCustomHolders = new ArrayList<>();
    /**
     * One pool instance is handed to every normal page's flow layout and one to every custom
     * page's, so layouts of the same kind draw from the same pool.
     */
    private final SingleTypeViewRecyclePool mViewRecyclePool = new SingleTypeViewRecyclePool();
    private final MultiTypeRecyclePool<MultiTypeFlowLayout.MultiTypeFlowLayoutViewHolder> multiTypeRecyclePool = new MultiTypeRecyclePool<>();
    /**
     * A single forwarder given to every holder. It reads mListener on each tap, so a listener set
     * later still receives phrase taps.
     */
    private final QuickPhraseClickListener mHolderListener = new QuickPhraseClickListener() {
        @Override
        public void onPhraseClicked(String phrase) {
            if (mListener != null) {
                mListener.onPhraseClicked(phrase);
            }
        }
    };

    @Override
    public int getCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Assumes mGroups is non-null and position is in range, which holds while getCount reports
        // the list's size.
        QuickPhrasesGroupEntity group = mGroups.get(position);
        InnerHolder holder;
        if (group.isCustomGroup()) {
            // A pooled custom holder may still be bound to another group; bindData below rebinds
            // it.
            holder = mCustomRecyclePool.poll();
            if (holder == null) {
                holder = new CustomHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.item_quick_phrase_tab_content_custom, container, false), multiTypeRecyclePool, mListener, mHolderListener, mHolderCountListener);
            }
            // Tracked so that closeAllCustomPageEditMode and notifyCustomPhrasesChanged can reach
            // every custom page on screen.
            mDisplayingCustomHolders.add((CustomHolder) holder);
        } else {
            holder = mNormalRecyclePool.poll();
            if (holder == null) {
                holder = new NormalHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.item_quick_phrase_tab_content_normal, container, false), mViewRecyclePool, mHolderListener);
            }
        }
        holder.bindData(position, group);
        // The holder itself is the page key, and isViewFromObject matches it back to its itemView.
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Keys not created by instantiateItem are ignored.
        if (!(object instanceof InnerHolder)) return;
        InnerHolder holder = (InnerHolder) object;
        container.removeView(holder.itemView);
        if (holder instanceof NormalHolder) {
            mNormalRecyclePool.offer((NormalHolder) holder);
        } else if (holder instanceof CustomHolder) {
            // Asks the flow layout to close edit mode before the holder goes back to the pool and
            // leaves the displayed list.
            if (((CustomHolder) holder).isInEditMode) {
                ((CustomHolder) holder).quickPhrasesFragment_mtfl_content.closeEditMode();
            }
            mCustomRecyclePool.offer((CustomHolder) holder);
            mDisplayingCustomHolders.remove(holder);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof InnerHolder && view == ((InnerHolder) object).itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed on notifyDataSetChanged, so no attached page keeps an old
        // binding. Holders are still reused through the pools.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Outer callbacks: phrase taps from either page kind, plus the add and delete actions that
     * only custom pages offer.
     */
    public interface QuickPhrasesPagerAdapterListener {
        void onPhraseClicked(String phrase);
        void onAddCustomPhraseClicked();
        void onDeleteCustomPhraseClicked(QuickPhraseEntity phrase);
    }

    /**
     * Base holder for one page. bindData records the page position and then lets the subclass bind
     * the group.
     */
    private abstract static class InnerHolder {
        protected final View itemView;
        protected int holderPosition;

        private InnerHolder(View itemView) {
            this.itemView = itemView;
        }

        protected void bindData(int position, QuickPhrasesGroupEntity phrasesGroupEntity) {
            this.holderPosition = position;
            onBindData(phrasesGroupEntity);
        }

        protected abstract void onBindData(QuickPhrasesGroupEntity phrasesGroupEntity);
    }

    /**
     * Page for a plain group: a flow layout whose one adapter is rebound to each new group's
     * phrase list.
     */
    private static class NormalHolder extends InnerHolder {
        private final SingleTypeViewRecyclePool mViewRecyclePool;
        private final QuickPhraseClickListener mHolderListener;
        protected final SingleTypeFlowLayout quickPhrasesFragment_stfl_content;
        private final NormalRoomQuickPhrasesAdapter adapter;

        private NormalHolder(View itemView, SingleTypeViewRecyclePool singleTypeViewRecyclePool, QuickPhraseClickListener phraseClickListener) {
            super(itemView);
            this.mViewRecyclePool = singleTypeViewRecyclePool;
            this.mHolderListener = phraseClickListener;
            this.quickPhrasesFragment_stfl_content = itemView.findViewById(R.id.quickPhrasesFragment_stfl_content);
            this.quickPhrasesFragment_stfl_content.setSingleTypeViewRecyclePool(singleTypeViewRecyclePool);
            this.adapter = new NormalRoomQuickPhrasesAdapter();
            this.quickPhrasesFragment_stfl_content.setAdapter(adapter);
        }

        @Override
        protected void onBindData(QuickPhrasesGroupEntity phrasesGroupEntity) {
            // The same forwarder is set again on every bind, so reused tags keep reporting to it.
            adapter.refreshData(phrasesGroupEntity.getQuickPhrases());
            adapter.setListener(mHolderListener);
        }
    }

    /**
     * Page for a custom group. Long-pressing a phrase opens edit mode. While edit mode is open,
     * tapping a phrase, the add button or the scroll view closes it instead of acting, and delete
     * buttons report to the outer listener.
     */
    private static class CustomHolder extends InnerHolder implements MultiTypeFlowLayout.EditModelListener, QuickPhraseClickListener {
        private final NestedScrollView quickPhrasesFragment_nsv_scrollView;
        private final TextView quickPhrasesFragment_tv_empty;
        private final MultiTypeFlowLayout quickPhrasesFragment_mtfl_content;
        private final NormalRoomCustomQuickPhrasesAdapter adapter;
        private final NormalRoomCustomQuickPhrasesAdapter.NormalRoomCustomQuickPhrasesAdapterListener mHolderLongListener;
        private final View.OnClickListener mClickListener;
        private final View.OnTouchListener mTouchListener;

        /**
         * Mirrors the flow layout's edit state; only onEditModeStatusChanged sets it.
         */
        private boolean isInEditMode;
        /**
         * The bound group, kept so that notifyPhrasesChanged can re-read its phrase list later.
         */
        private QuickPhrasesGroupEntity mHolderReferenceGroup;

        private final IHolderCount mHolderCountListener;
        private final QuickPhraseClickListener mHolderListener;

        interface IHolderCount {
            void onIncrease();
            void onReduce();
        }

        private CustomHolder(View itemView, MultiTypeRecyclePool<MultiTypeFlowLayout.MultiTypeFlowLayoutViewHolder> multiTypeFlowLayoutViewHolderMultiTypeRecyclePool, QuickPhrasesPagerAdapterListener listener, QuickPhraseClickListener holderListener, IHolderCount holderCountListener) {
            super(itemView);
            this.mHolderListener = holderListener;
            this.mHolderCountListener = holderCountListener;
            this.quickPhrasesFragment_nsv_scrollView = itemView.findViewById(R.id.quickPhrasesFragment_nsv_scrollView);
            this.quickPhrasesFragment_tv_empty = itemView.findViewById(R.id.quickPhrasesFragment_tv_empty);
            this.quickPhrasesFragment_mtfl_content = itemView.findViewById(R.id.quickPhrasesFragment_mtfl_content);
            this.quickPhrasesFragment_mtfl_content.setRecyclePool(multiTypeFlowLayoutViewHolderMultiTypeRecyclePool);
            this.quickPhrasesFragment_mtfl_content.setEditModeListener(this);
            this.adapter = new NormalRoomCustomQuickPhrasesAdapter();
            this.quickPhrasesFragment_mtfl_content.setAdapter(this.adapter);
            // Returning true consumes the long press once edit mode opens.
            this.mHolderLongListener = new NormalRoomCustomQuickPhrasesAdapter.NormalRoomCustomQuickPhrasesAdapterListener() {
                @Override
                public boolean onPhraseLongClick() {
                    quickPhrasesFragment_mtfl_content.openEditMode();
                    return true;
                }

                @Override
                public void onDeleteClicked(int position, QuickPhraseEntity phraseEntity) {
                    if (listener != null) {
                        listener.onDeleteCustomPhraseClicked(phraseEntity);
                    }
                }
            };
            // The holder itself is the tap listener, so it can take taps while editing instead of
            // forwarding them.
            this.adapter.setListener(this);
            this.adapter.setLongListener(this.mHolderLongListener);
            this.mClickListener = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if (isInEditMode) {
                        quickPhrasesFragment_mtfl_content.closeEditMode();
                    } else {
                        int id = v.getId();
                        if (id == R.id.quickPhrasesFragment_ll_add) {
                            if (listener != null) {
                                listener.onAddCustomPhraseClicked();
                            }
                        }
                    }
                }
            };
            itemView.findViewById(R.id.quickPhrasesFragment_ll_add).setOnClickListener(mClickListener);
            // Installed on the scroll view only while editing. It closes edit mode and returns
            // true, consuming every touch, so the list does not scroll until editing ends.
            this.mTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isInEditMode) {
                        quickPhrasesFragment_mtfl_content.closeEditMode();
                    }
                    return true;
                }
            };
        }

        @Override
        protected void onBindData(QuickPhrasesGroupEntity phrasesGroupEntity) {
            this.mHolderReferenceGroup = phrasesGroupEntity;
            List<QuickPhraseEntity> phrases = phrasesGroupEntity.getQuickPhrases();
            adapter.refreshData(phrases);
            // A null or empty list hides the flow layout and shows the placeholder text instead.
            if (phrases == null || phrases.size() < 1) {
                this.quickPhrasesFragment_tv_empty.setVisibility(View.VISIBLE);
                this.quickPhrasesFragment_mtfl_content.setVisibility(View.GONE);
            }else{
                this.quickPhrasesFragment_tv_empty.setVisibility(View.GONE);
                this.quickPhrasesFragment_mtfl_content.setVisibility(View.VISIBLE);
            }
        }

        private void notifyPhrasesChanged() {
            // With no bound group, null goes to the adapter. Visibility then follows
            // adapter.getCount and not the list itself.
            adapter.refreshData(this.mHolderReferenceGroup == null ? null : this.mHolderReferenceGroup.getQuickPhrases());
            if (adapter.getCount() <= 0) {
                this.quickPhrasesFragment_tv_empty.setVisibility(View.VISIBLE);
                this.quickPhrasesFragment_mtfl_content.setVisibility(View.GONE);
            }else{
                this.quickPhrasesFragment_tv_empty.setVisibility(View.GONE);
                this.quickPhrasesFragment_mtfl_content.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onEditModeStatusChanged(boolean edit) {
            this.isInEditMode = edit;
            // While editing, the scroll view's parent is asked not to intercept touches, so they
            // stay on the scroll view and reach mTouchListener.
            ViewParent parent = quickPhrasesFragment_nsv_scrollView.getParent();
            if (edit) {
                quickPhrasesFragment_nsv_scrollView.setOnTouchListener(mTouchListener);
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Each edit-mode change moves the pager adapter's counter by one in the matching
                // direction.
                if (mHolderCountListener != null) {
                    mHolderCountListener.onIncrease();
                }
            } else {
                quickPhrasesFragment_nsv_scrollView.setOnTouchListener(null);
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (mHolderCountListener != null) {
                    mHolderCountListener.onReduce();
                }
            }
        }

        /**
         * In edit mode a tap only closes edit mode; otherwise the phrase goes to the pager-level
         * forwarder.
         */
        @Override
        public void onPhraseClicked(String phrase) {
            if (isInEditMode) {
                quickPhrasesFragment_mtfl_content.closeEditMode();
            } else {
                if (mHolderListener != null) {
                    mHolderListener.onPhraseClicked(phrase);
                }
            }
        }
    }
}
