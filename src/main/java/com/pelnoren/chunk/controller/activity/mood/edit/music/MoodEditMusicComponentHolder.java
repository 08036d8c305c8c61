/*
 * Builds the music-choosing panel of the mood editor: a horizontal tab strip of music categories
 * kept in step with a ViewPager, where each page is a state frame holding a pull-to-load layout
 * around a two-column grid of tracks. updateMusics must first receive a non-empty category list,
 * because it sizes the per-position arrays that instantiateItem fills with cached page views and
 * adapters, and only then refreshes the tabs and pager. The host learns of retries, page
 * selections, load-more pulls, track clicks and the confirm button through MoodEditMusicListener.
 * It answers through the update and append methods, which match the category id at a position
 * before touching that page.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.music;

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
import com.pelnoren.chunk.controller.adapter.mood.edit.music.MoodEditMusicComponentAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.music.MoodEditMusicComponentTabAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.party.R;

import java.util.Arrays;
import java.util.List;

public class MoodEditMusicComponentHolder implements MoodEditComponentHolder,MoodEditMusicComponentTabAdapter.TabClickListener{
    private final View mRootView;
    private final StateFrameLayout moodEditMusicPart_sfl_state;
    private final ImageView moodEditMusicPart_iv_confirm;
    private final RecyclerView moodEditMusicPart_rv_tabs;
    private final ViewPager moodEditMusicPart_vp_musics;
    private final MoodEditMusicComponentTabAdapter mTabAdapter;
    // per-page views and adapters, indexed by category position
    private StateFrameLayout[] mStateFrameLayouts;
    private SwipeRefreshSmartMoreLayout[] swipeRefreshLayout;
    private RecyclerView[] mRecyclerViews;
    private MoodEditMusicComponentAdapter[] mRecyclerViewAdapters;
    /**
     * Page count comes from the tab adapter, so tabs and pages always share the same positions.
     */
    private final PagerAdapter mPagerAdapter;
    private final MoodEditMusicListener mListener;

    public MoodEditMusicComponentHolder(ViewGroup parent, MoodEditMusicListener listener){
        final Context context = parent.getContext();
        final Resources resources = context.getResources();
        mListener = listener;
        mRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_mood_edit_music,parent,false);
        moodEditMusicPart_sfl_state = (StateFrameLayout) mRootView.findViewById(R.id.moodEditMusicPart_sfl_state);
        moodEditMusicPart_iv_confirm = (ImageView) mRootView.findViewById(R.id.moodEditMusicPart_iv_confirm);
        moodEditMusicPart_rv_tabs = (RecyclerView) mRootView.findViewById(R.id.moodEditMusicPart_rv_tabs);
        moodEditMusicPart_vp_musics = (ViewPager) mRootView.findViewById(R.id.moodEditMusicPart_vp_musics);
        moodEditMusicPart_rv_tabs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        mTabAdapter = new MoodEditMusicComponentTabAdapter(resources);
        mTabAdapter.setListener(this);
        moodEditMusicPart_rv_tabs.setAdapter(mTabAdapter);
        moodEditMusicPart_rv_tabs.setItemAnimator(null);
        moodEditMusicPart_rv_tabs.addItemDecoration(new MoodEditImageComponentTabItemDecoration());
        // instantiateItem builds each page's views only once per position and keeps them in the
        // arrays, so later binds reuse them and only refresh data, load-more flag, tag and state.
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabAdapter.getItemCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                MoodMusicCategoryEntity category = mTabAdapter.getCategory(position);
                StateFrameLayout stateFrameLayout = mStateFrameLayouts[position];
                if (stateFrameLayout == null) {
                    mStateFrameLayouts[position] = (StateFrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.part_mood_material_component_content, container, false);
                    // The retry handler reads the category from the frame's tag rather than
                    // capturing it, so it always acts on the category bound most recently at this
                    // position.
                    mStateFrameLayouts[position].resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            Object tag = mStateFrameLayouts[position].getTag();
                            if (tag instanceof MoodMusicCategoryEntity) {
                                mStateFrameLayouts[position].setState(1);
                                if (mListener != null) {
                                    mListener.onMoodMusicNoneDataCategorySelected(position, (MoodMusicCategoryEntity) tag);
                                }
                            }
                        }
                    });
                    mRecyclerViews[position] = (RecyclerView) mStateFrameLayouts[position].findViewById(R.id.moodRecordMusicComponent_rv_content);
                    swipeRefreshLayout[position] = (SwipeRefreshSmartMoreLayout) mStateFrameLayouts[position].findViewById(R.id.swipeRefreshLayout);
                    final RecyclerView recyclerView = mRecyclerViews[position];
                    recyclerView.setItemAnimator(null);
                    // Two columns, vertical; the layout manager is set only when the page is first
                    // built.
                    recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 2, GridLayoutManager.VERTICAL, false));
                    // Adapters are created lazily per position with the holder's context and all
                    // report clicks to mMusicListener, which forwards them to the host.
                    if (mRecyclerViewAdapters[position] == null) {
                        mRecyclerViewAdapters[position] = new MoodEditMusicComponentAdapter(context);
                        mRecyclerViewAdapters[position].setListener(mMusicListener);
                    }
                    recyclerView.setAdapter(mRecyclerViewAdapters[position]);
                    // Pull-to-refresh does nothing here; only the load-more edge forwards the
                    // tagged category and position to the host, whose reply arrives through
                    // appendCategoryMusics or appendCategoryMusicsFailed.
                    swipeRefreshLayout[position].setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                        }

                        @Override
                        public void onLoadMore() {
                            Object tag = mStateFrameLayouts[position].getTag();
                            if (tag instanceof MoodMusicCategoryEntity) {
                                if (mListener != null) {
                                    mListener.onMoodMusicCategoryLoadMoreTrigger(position, (MoodMusicCategoryEntity) tag);
                                }
                            }
                        }
                    });
                }
                // Local categories cannot page, so load-more is turned off for them on every
                // bind. Only remote categories can load more.
                if (category.isLocalCategory()) {
                    swipeRefreshLayout[position].setCanLoadMore(false);
                } else {
                    swipeRefreshLayout[position].setCanLoadMore(true);
                }
                // The tag set here is what the retry and load-more handlers above read back.
                mStateFrameLayouts[position].setTag(category);
                mRecyclerViewAdapters[position].setData(category != null ? category.getItemsWithScriptExclusiveMusic() : null);
                // The count is taken after setData, so it reflects the list built by
                // getItemsWithScriptExclusiveMusic. For example, an empty list with hasRefreshData
                // true shows state 4, while an empty list that has never been refreshed shows
                // state 1, which lets onPageSelected request its data.
                int count = mRecyclerViewAdapters[position].getItemCount();
                if (count > 0) {
                    mStateFrameLayouts[position].setState(3);
                } else {
                    if (category != null && category.hasRefreshData()) {
                        mStateFrameLayouts[position].setState(4);
                    } else {
                        mStateFrameLayouts[position].setState(1);
                    }
                }
                // A frame added for the first time has no layout params and gets MATCH_PARENT in
                // both directions; a frame re-added after destroyItem keeps the params it already
                // had.
                if (mStateFrameLayouts[position].getLayoutParams() == null) {
                    container.addView(mStateFrameLayouts[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    container.addView(mStateFrameLayouts[position]);
                }
                return mStateFrameLayouts[position];
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes every notifyDataSetChanged destroy and
                // re-instantiate all live pages, which rebinds them to the new category list; the
                // cached frames are simply re-added.
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is detached; its entries in the arrays stay, so the next
                // instantiateItem for this position reuses it.
                container.removeView((View) object);
            }
        };
        moodEditMusicPart_vp_musics.setAdapter(mPagerAdapter);
        moodEditMusicPart_vp_musics.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guard skips the sync when the tab adapter already reports this position as
                // selected. Otherwise it moves the tab highlight and strip, and if the page exists
                // and is in state 1 it asks the host to load that category.
                if (mTabAdapter.getSelectedPosition() != position) {
                    mTabAdapter.setSelectedPosition(position);
                    moodEditMusicPart_rv_tabs.smoothScrollToPosition(position);
                    final MoodMusicCategoryEntity category = mTabAdapter.getCategory(position);
                    if (category != null && mStateFrameLayouts[position] != null && mStateFrameLayouts[position].getCurrentState() == 1) {
                        if (mListener != null) {
                            mListener.onMoodMusicNoneDataCategorySelected(position, category);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        moodEditMusicPart_iv_confirm.setOnClickListener(mInnerClickListener);
        // The panel-wide retry sets the outer frame to state 1 and asks the host to reload the
        // whole category list; the result comes back through updateMusics or updateMusicsFailed.
        moodEditMusicPart_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                moodEditMusicPart_sfl_state.setState(1);
                if (mListener != null) {
                    mListener.onMoodMusicFailedClicked();
                }
            }
        });
    }
    /**
     * The arrays only grow and never shrink. The first call with 5 categories allocates length 5;
     * a later call with 3 keeps length 5; a call with 7 copies into length 7 and keeps the first 5
     * cached pages. The arrays are resized before refresh and notifyDataSetChanged because
     * instantiateItem indexes them by the new positions.
     */
    public void updateMusics(List<MoodMusicCategoryEntity> allCategories,boolean isLoadMore){
        final int c = allCategories == null ? 0 : allCategories.size();
        if (c > 0) {
            if (mStateFrameLayouts == null) {
                mStateFrameLayouts = new StateFrameLayout[c];
                swipeRefreshLayout = new SwipeRefreshSmartMoreLayout[c];
                mRecyclerViews = new RecyclerView[c];
                mRecyclerViewAdapters = new MoodEditMusicComponentAdapter[c];
            } else if (mStateFrameLayouts.length < c) {
                mStateFrameLayouts = Arrays.copyOf(mStateFrameLayouts, c);
                swipeRefreshLayout = Arrays.copyOf(swipeRefreshLayout, c);
                mRecyclerViews = Arrays.copyOf(mRecyclerViews, c);
                mRecyclerViewAdapters = Arrays.copyOf(mRecyclerViewAdapters, c);
            }
            mTabAdapter.refresh(allCategories);
            mPagerAdapter.notifyDataSetChanged();
            moodEditMusicPart_sfl_state.setState(3);
        } else {
            // An empty result on a load-more call leaves the outer state as it was; an empty first
            // load shows state 4.
            if (!isLoadMore) {
                moodEditMusicPart_sfl_state.setState(4);
            }
        }
    }
    /**
     * Sets the outer frame to state 2, from which the retry handler above reloads the whole list.
     */
    public void updateMusicsFailed(){
        moodEditMusicPart_sfl_state.setState(2);
    }
    /**
     * Expects the page at position to be instantiated already, since its adapter and frame are
     * created in instantiateItem. The id check drops a reply whose category no longer sits at this
     * position. A reply carrying a different object is merged into the held category through
     * refreshItems, so the tab adapter and the page keep sharing one instance.
     */
    public void updateCategoryMusics(int position, MoodMusicCategoryEntity category) {
        if (position >= 0 && category != null) {
            MoodMusicCategoryEntity musicCategory = mTabAdapter.getCategory(position);
            if (musicCategory != null && musicCategory.getId() == category.getId()) {
                //合并到当前的音乐
                if (musicCategory != category) {
                    musicCategory.refreshItems(category.getItems());
                }
                mRecyclerViewAdapters[position].setData(musicCategory.getItemsWithScriptExclusiveMusic());
                final int count = mRecyclerViewAdapters[position].getItemCount();
                if (count > 0) {
                    mStateFrameLayouts[position].setState(3);
                } else {
                    // After a load, an empty list shows state 4 rather than state 1, so selecting
                    // this page again does not ask the host for data again.
                    mStateFrameLayouts[position].setState(4);
                }
            }
        }
    }
    /**
     * Marks only this page as state 2 when the id still matches; its retry handler sets state 1
     * and asks for the category again.
     */
    public void updateCategoryMusicsFailed(int position, MoodMusicCategoryEntity category){
        if (position >= 0 && category != null) {
            final MoodMusicCategoryEntity musicCategory = mTabAdapter.getCategory(position);
            if (musicCategory != null && musicCategory.getId() == category.getId()) {
                mStateFrameLayouts[position].setState(2);
            }
        }
    }

    /**
     * Like updateCategoryMusics, but passes isLoadMore to the adapter and leaves the page state
     * unchanged.
     */
    public void appendCategoryMusics(int position, MoodMusicCategoryEntity category, boolean isLoadMore) {
        if (position >= 0 && category != null) {
            final MoodMusicCategoryEntity musicCategory = mTabAdapter.getCategory(position);
            if (musicCategory != null && musicCategory.getId() == category.getId()) {
                //合并到当前的音乐
                if (musicCategory != category) {
                    musicCategory.refreshItems(category.getItems());
                }
                mRecyclerViewAdapters[position].setData(musicCategory.getItemsWithScriptExclusiveMusic(), isLoadMore);
            }
        }
    }
    /**
     * On a failed page load only the loading edge is finished; the items already shown stay as
     * they are.
     */
    public void appendCategoryMusicsFailed(int position, MoodMusicCategoryEntity category){
        if (position >= 0 && category != null) {
            MoodMusicCategoryEntity musicCategory = mTabAdapter.getCategory(position);
            if (musicCategory != null && musicCategory.getId() == category.getId()) {
                swipeRefreshLayout[position].loadFinish();
            }
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onWillAdd() {

    }

    @Override
    public void rootViewHide() {

    }

    @Override
    public void onWillRemove() {

    }

    /**
     * Only the confirm button is wired to this listener, and a click is passed on to the host when
     * a listener is set.
     */
    private final View.OnClickListener mInnerClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.moodEditMusicPart_iv_confirm:// 确定
                    if (mListener != null) {
                        mListener.onEditMusicConfirmClicked();
                    }
                    break;
                default:break;
            }
        }
    };

    /**
     * Each per-page adapter shares this listener, which passes the tapped track to the host.
     */
    private final MoodEditMusicComponentAdapter.MoodEditMusicComponentAdapterListener mMusicListener = new MoodEditMusicComponentAdapter.MoodEditMusicComponentAdapterListener() {
        @Override
        public void onMoodMusicClicked(MoodMusicEntity music) {
            if (mListener != null) {
                mListener.onMoodMusicClicked(music);
            }
        }
    };
    /**
     * Called by the tab adapter; the smooth scroll then fires onPageSelected, which syncs the tab
     * highlight and may request data for an empty page.
     */
    @Override
    public void onPositionClicked(int position) {
        moodEditMusicPart_vp_musics.setCurrentItem(position, true);
    }
    /**
     * Host callbacks: a track click, a retry of the full list after failure, a load-more pull on a
     * page, a page in state 1 that is selected or retried, and the confirm button.
     */
    public interface MoodEditMusicListener{
        void onMoodMusicClicked(MoodMusicEntity music);
        void onMoodMusicFailedClicked();
        void onMoodMusicCategoryLoadMoreTrigger(final int position, final MoodMusicCategoryEntity category);
        void onMoodMusicNoneDataCategorySelected(final int position, final MoodMusicCategoryEntity category);
        void onEditMusicConfirmClicked();
    }
}
