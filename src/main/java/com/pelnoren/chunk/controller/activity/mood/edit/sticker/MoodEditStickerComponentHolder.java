/*
 * Builds and drives a sticker picker: a horizontal strip of category tabs kept in step with a
 * ViewPager, where each page shows one category's stickers in a five-column grid inside a state
 * container. Callers first pass the category list to updateStickers, which sizes the page caches
 * and refreshes both adapters. Per-category results then go through the update and append methods,
 * which match the category by index and id before touching its page. User actions go out through
 * MoodEditStickerListener: confirm, sticker taps, retry, load-more, and selecting a page whose
 * container is in state 1. The tab adapter is the only source of categories for both the strip and
 * the pager.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.edit.image.MoodEditImageComponentTabItemDecoration;
import com.pelnoren.chunk.controller.adapter.mood.edit.sticker.MoodEditStickerComponentAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.sticker.MoodEditStickerComponentTabAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.party.R;

import java.util.Arrays;
import java.util.List;

public class MoodEditStickerComponentHolder implements MoodEditComponentHolder, MoodEditStickerComponentTabAdapter.TabClickListener {
    private final View mRootView;
    private final MoodEditStickerListener mListener;

    private final StateFrameLayout moodEditStickerPart_sfl_state;
    private final ImageView moodEditStickerPart_iv_confirm;

    private final RecyclerView moodEditStickerPart_rv_tabs;

    private final MoodEditStickerComponentTabAdapter mTabAdapter;

    private final ViewPager moodEditStickerPart_vp_stickers;

    private final PagerAdapter mPagerAdapter;
    /**
     * These four arrays are indexed by pager position and are created and grown together in
     * updateStickers, so they always share one length. A slot stays null until that page is first
     * instantiated. The arrays never shrink, so after a shorter list the tail slots keep their
     * earlier views.
     */
    private StateFrameLayout[] mStateFrameLayouts;
    private SwipeRefreshSmartMoreLayout[] swipeRefreshLayout;
    private RecyclerView[] mRecyclerViews;
    private MoodEditStickerComponentAdapter[] mRecyclerViewAdapters;

    /**
     * Checks the view id before forwarding, and drops the click when no outer listener was given.
     * Only the confirm image is wired to this listener.
     */
    private final View.OnClickListener mInnerClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.moodEditStickerPart_iv_confirm) {
                if (mListener != null) {
                    mListener.onEditStickerConfirmClicked();
                }
            }
        }
    };
    /**
     * One instance is shared by every page's sticker adapter, so taps from any grid reach the same
     * outer listener.
     */
    private final MoodEditStickerComponentAdapter.MoodEditStickerComponentAdapterListener mStickerListener = new MoodEditStickerComponentAdapter.MoodEditStickerComponentAdapterListener() {
        @Override
        public void onMoodStickerClicked(MoodStickerEntity item) {
            if (mListener != null) {
                mListener.onMoodStickerClicked(item);
            }
        }
    };

    public MoodEditStickerComponentHolder(ViewGroup parent, MoodEditStickerListener listener) {
        this.mListener = listener;
        // The view is inflated with attachToRoot false, so the caller must add getRootView() to a
        // parent itself.
        mRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_mood_edit_sticker, parent, false);
        moodEditStickerPart_sfl_state = mRootView.findViewById(R.id.moodEditStickerPart_sfl_state);
        moodEditStickerPart_iv_confirm = mRootView.findViewById(R.id.moodEditStickerPart_iv_confirm);

        Context context = parent.getContext();
        Resources res = context.getResources();
        moodEditStickerPart_rv_tabs = mRootView.findViewById(R.id.moodEditStickerPart_rv_tabs);
        moodEditStickerPart_vp_stickers = mRootView.findViewById(R.id.moodEditStickerPart_vp_stickers);
        moodEditStickerPart_rv_tabs.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mTabAdapter = new MoodEditStickerComponentTabAdapter(res);
        mTabAdapter.setListener(MoodEditStickerComponentHolder.this);
        moodEditStickerPart_rv_tabs.setAdapter(mTabAdapter);
        moodEditStickerPart_rv_tabs.setItemAnimator(null);
        moodEditStickerPart_rv_tabs.addItemDecoration(new MoodEditImageComponentTabItemDecoration());

        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the tab adapter, so the pager and the strip show the same
                // number of categories.
                return mTabAdapter.getItemCount();
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages are rebuilt from the cache on every data change so they show the current
                // category.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The container for this position is inflated and wired only the first time; every
                // later call reuses it and rebinds the current category. For example, after
                // updateStickers with three categories, first showing page 2 inflates slot 2. A
                // later notifyDataSetChanged destroys page 2 and instantiates it again, reusing
                // slot 2 with fresh data.
                MoodStickerCategoryEntity item = mTabAdapter.getCategory(position);
                StateFrameLayout stateFrameLayout = mStateFrameLayouts[position];
                if (stateFrameLayout == null) {
                    mStateFrameLayouts[position] = (StateFrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.part_mood_material_component_content, container, false);
                    mStateFrameLayouts[position].resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            // The category is read from the tag rather than captured in the
                            // closure. The tag is rebound on every instantiation, so retry reports
                            // the category bound now, not the one present when the page was first
                            // built.
                            Object tag = mStateFrameLayouts[position].getTag();
                            if (tag instanceof MoodStickerCategoryEntity) {
                                mStateFrameLayouts[position].setState(1);
                                if (mListener != null) {
                                    mListener.onMoodStickerNoneDataCategorySelected(position, (MoodStickerCategoryEntity) tag);
                                }
                            }
                        }
                    });


                    swipeRefreshLayout[position] = mStateFrameLayouts[position].findViewById(R.id.swipeRefreshLayout);
                    mRecyclerViews[position] = mStateFrameLayouts[position].findViewById(R.id.moodRecordMusicComponent_rv_content);
                    RecyclerView recyclerView = mRecyclerViews[position];
                    recyclerView.setItemAnimator(null);
                    // The grid has five columns and scrolls vertically.
                    recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 5, RecyclerView.VERTICAL, false));
                    // Each slot's adapter is created once and keeps the shared sticker listener
                    // across rebinds.
                    if (mRecyclerViewAdapters[position] == null) {
                        mRecyclerViewAdapters[position] = new MoodEditStickerComponentAdapter();
                        mRecyclerViewAdapters[position].setListener(mStickerListener);
                    }
                    recyclerView.setAdapter(mRecyclerViewAdapters[position]);
                    // This listener is set only when the page is first built. Whether load-more is
                    // enabled is decided on every attach from the current category.
                    swipeRefreshLayout[position].setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() { }

                        @Override
                        public void onLoadMore() {
                            // This reads the tag for the same reason as retry: after a data
                            // change, load-more must use the category bound now.
                            Object tag = mStateFrameLayouts[position].getTag();
                            if (tag instanceof MoodStickerCategoryEntity) {
                                if (mListener != null) {
                                    mListener.onMoodStickerCategoryLoadMoreTrigger(position, (MoodStickerCategoryEntity) tag);
                                }
                            }
                        }
                    });
                }
                // Local categories never load more.
                if (item != null && item.isLocalCategory()) {
                    swipeRefreshLayout[position].setCanLoadMore(false);
                } else {
                    swipeRefreshLayout[position].setCanLoadMore(true);
                }
                // The tag is how the retry and load-more callbacks find this page's category
                // later.
                mStateFrameLayouts[position].setTag(item);
                mRecyclerViewAdapters[position].setData(item != null ? item.getItems() : null);

                // The state is chosen from the bound data: any items give 3; no items with
                // hasRefreshData() give 4; otherwise, including a null category, state 1, which
                // onPageSelected uses to ask the listener for this category's data.
                if (mRecyclerViewAdapters[position].getItemCount() > 0) {
                    mStateFrameLayouts[position].setState(3);
                } else {
                    if (item != null && item.hasRefreshData()) {
                        mStateFrameLayouts[position].setState(4);
                    } else {
                        mStateFrameLayouts[position].setState(1);
                    }
                }
                // A view without layout params is added at match-parent size; a cached view that
                // already has params is added with them.
                if (mStateFrameLayouts[position].getLayoutParams() == null) {
                    container.addView(mStateFrameLayouts[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    container.addView(mStateFrameLayouts[position]);
                }
                return mStateFrameLayouts[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in mStateFrameLayouts, so the next
                // instantiateItem for this position reuses it.
                container.removeView((View) object);
            }
        };
        moodEditStickerPart_vp_stickers.setAdapter(mPagerAdapter);

        moodEditStickerPart_vp_stickers.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // If the strip already marks this position, the scroll and data request below are
                // skipped.
                if (mTabAdapter.getSelectedPosition() == position) {
                    return;
                }
                mTabAdapter.setSelectedPosition(position);
                // Scrolls the strip so a page changed by swiping brings its tab into view.
                MoodEditStickerComponentHolder.this.moodEditStickerPart_rv_tabs.smoothScrollToPosition(position);
                MoodStickerCategoryEntity category = mTabAdapter.getCategory(position);
                if (category == null) {
                    return;
                }
                if (mListener == null) {
                    return;
                }
                // Data is requested only for a page that has been built and sits in state 1.
                // instantiateItem sets that state but never calls the listener, so selecting the
                // page is what starts the fetch.
                StateFrameLayout stateFrameLayout = mStateFrameLayouts[position];
                if (stateFrameLayout == null) {
                    return;
                }
                if (stateFrameLayout.getCurrentState() == 1) {
                    mListener.onMoodStickerNoneDataCategorySelected(position, category);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        moodEditStickerPart_iv_confirm.setOnClickListener(mInnerClickListener);
        moodEditStickerPart_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Moves to state 1 before notifying, so the panel leaves the state 2 set by
                // updateStickersFailed while the listener reloads.
                moodEditStickerPart_sfl_state.setState(1);
                if (mListener != null) {
                    mListener.onMoodStickerFailedClicked();
                }
            }
        });
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onPositionClicked(int position) {
        // A tab click only moves the pager; the resulting onPageSelected updates the strip's
        // selection and may request data.
        moodEditStickerPart_vp_stickers.setCurrentItem(position, true);
    }

    /**
     * Example: a first call with four categories creates four empty arrays of length 4. A later
     * call with six copies them to length 6, keeping the four cached pages, while a call with two
     * leaves them at length 4. Null or empty data sets the outer state to 4 unless isSetTabs is
     * true, in which case the panel is left unchanged.
     */
    public void updateStickers(List<MoodStickerCategoryEntity> data, boolean isSetTabs) {
        int length = data == null ? 0 : data.size();
        if (length > 0) {
            if (mStateFrameLayouts == null) {
                mStateFrameLayouts = new StateFrameLayout[length];
                swipeRefreshLayout = new SwipeRefreshSmartMoreLayout[length];
                mRecyclerViews = new RecyclerView[length];
                mRecyclerViewAdapters = new MoodEditStickerComponentAdapter[length];
            } else if (mStateFrameLayouts.length < length) {
                mStateFrameLayouts = Arrays.copyOf(mStateFrameLayouts, length);
                swipeRefreshLayout = Arrays.copyOf(swipeRefreshLayout, length);
                mRecyclerViews = Arrays.copyOf(mRecyclerViews, length);
                mRecyclerViewAdapters = Arrays.copyOf(mRecyclerViewAdapters, length);
            }
            mTabAdapter.refresh(data);
            // This must follow the tab refresh, because getCount and instantiateItem read
            // categories from the tab adapter.
            mPagerAdapter.notifyDataSetChanged();
            moodEditStickerPart_sfl_state.setState(3);
        } else {
            if (!isSetTabs) {
                moodEditStickerPart_sfl_state.setState(4);
            }
        }
    }

    public void updateStickersFailed() {
        moodEditStickerPart_sfl_state.setState(2);
    }

    /**
     * Results apply only when the tab at index still has the same id, so a response for a replaced
     * list is dropped. When data is a different object with that id, its items are copied into the
     * held category so later rebinds from the tab adapter show them.
     */
    public void updateCategoryStickers(int index, MoodStickerCategoryEntity data) {
        if (index < 0 || data == null) {
            return;
        }
        MoodStickerCategoryEntity category = mTabAdapter.getCategory(index);
        if (category == null || category.getId() != data.getId()) {
            return;
        }
        if (category != data) {
            category.refreshItems(data.getItems());
        }
        mRecyclerViewAdapters[index].setData(category.getItems());
        // Unlike instantiateItem, this never sets state 1, so selecting the page again does not
        // request data a second time.
        if (mRecyclerViewAdapters[index].getItemCount() > 0) {
            StateFrameLayout stateFrameLayout = mStateFrameLayouts[index];
            stateFrameLayout.setState(3);
        } else {
            StateFrameLayout stateFrameLayout = mStateFrameLayouts[index];
            stateFrameLayout.setState(4);
        }
    }

    /**
     * Uses the same index and id match, then sets the page to state 2; that page's retry moves it
     * back to state 1 and asks the listener for the category again.
     */
    public void updateCategoryMusicsFailed(int index, MoodStickerCategoryEntity data) {
        if (index < 0 || data == null) {
            return;
        }
        MoodStickerCategoryEntity category = mTabAdapter.getCategory(index);
        if (category == null || category.getId() != data.getId()) {
            return;
        }
        StateFrameLayout stateFrameLayout = mStateFrameLayouts[index];
        stateFrameLayout.setState(2);
    }

    /**
     * Merges the items the same way as updateCategoryStickers but leaves the page state alone;
     * canLoadMore goes to the sticker adapter with the data.
     */
    public void appendCategoryStickers(int index, MoodStickerCategoryEntity data, boolean canLoadMore) {
        if (index < 0 || data == null) {
            return;
        }
        MoodStickerCategoryEntity category = mTabAdapter.getCategory(index);
        if (category == null || category.getId() != data.getId()) {
            return;
        }
        if (category != data) {
            category.refreshItems(data.getItems());
        }
        mRecyclerViewAdapters[index].setData(category.getItems(), canLoadMore);
    }

    /**
     * After a failed append, only ends the swipe layout's pending load via loadFinish; the page
     * data and state are left as they are.
     */
    public void appendCategoryStickersFailed(int index, MoodStickerCategoryEntity data) {
        if (index < 0 || data == null) {
            return;
        }
        MoodStickerCategoryEntity category = mTabAdapter.getCategory(index);
        if (category == null || category.getId() != data.getId()) {
            return;
        }
        swipeRefreshLayout[index].loadFinish();
    }

    /**
     * The position passed to these callbacks is the pager position, which callers pass back as
     * index to the update and append methods.
     */
    public interface MoodEditStickerListener {
        void onEditStickerConfirmClicked();

        void onMoodStickerNoneDataCategorySelected(int position, MoodStickerCategoryEntity category);

        void onMoodStickerCategoryLoadMoreTrigger(int position, MoodStickerCategoryEntity category);

        void onMoodStickerFailedClicked();

        void onMoodStickerClicked(MoodStickerEntity sticker);
    }

    /**
     * No work is needed when the panel is added, removed or hidden; cached pages and their states
     * stay as they are.
     */
    @Override
    public void onWillAdd() {

    }

    @Override
    public void onWillRemove() {

    }

    @Override
    public void rootViewHide() {

    }
}
