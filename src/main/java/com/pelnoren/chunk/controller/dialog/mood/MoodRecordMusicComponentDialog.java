/*
 * Shows music categories as a horizontal tab strip over a ViewPager with one two-column grid per
 * category, and lets the user pick at most one piece of music. The host pushes data in through
 * updateMusics and the per-category update, append and failure methods, which do nothing until
 * onViewCreated sets isCreated. The host hears about view creation, dismissal, retries, load-more
 * and clicks through MoodRecordMusicListener. Page views, refresh layouts, lists and adapters are
 * cached in parallel arrays indexed by category position, sized in updateMusics and filled lazily
 * by the pager. One selection is shared by all pages, along with the adapter cell that last showed
 * it.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.edit.image.MoodEditImageComponentTabItemDecoration;
import com.pelnoren.chunk.controller.adapter.mood.record.MoodRecordMusicComponentAdapter;
import com.pelnoren.chunk.controller.adapter.mood.record.MoodRecordMusicComponentTabAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.party.R;

import java.util.Arrays;
import java.util.List;

/**
 * 心情编辑界面，音乐选取组件组件
 *
 */
public class MoodRecordMusicComponentDialog extends BaseDialogFragmentBizarreTypeDialog
        implements MoodEditComponentHolder, MoodRecordMusicComponentTabAdapter.TabClickListener {
    private FrameLayout moodRecordMusicPart_fl_close;
    private StateFrameLayout moodRecordMusicPart_sfl_state;
    private RecyclerView moodRecordMusicPart_rv_tabs;
    private ViewPager moodRecordMusicPart_vp_musics;
    /**
     * Set when a jump to the first page is asked for while the dialog is not started; onStart
     * consumes it and clears it.
     */
    private boolean isTabReseted;
    /**
     * True between onStart and onStop; only then is the pager moved at once.
     */
    private boolean isStarted;
    private PagerAdapter mPagerAdapter;
    /**
     * These four arrays always have the same length, indexed by category position; entries stay
     * null until instantiateItem builds that page.
     */
    private StateFrameLayout[] mPages;
    private SwipeRefreshSmartMoreLayout[] swipeRefreshLayout;
    private RecyclerView[] mMusicRvs;
    private MoodRecordMusicComponentAdapter[] mMusicAdapters;
    private MoodRecordMusicComponentTabAdapter mTabAdapter;
    private MoodRecordMusicListener mListener;
    /**
     * Set in onViewCreated; every public update method returns early until then, because they
     * touch views created in onInflateView.
     */
    private boolean isCreated;
    /**
     * Keeps supportTitleView to a single call even if onViewCreated runs again.
     */
    private boolean titleViewSupported;
    /**
     * Chooses getItemsWithScriptExclusiveMusic over getItems, but only when data is next bound, so
     * changing it does not redraw pages already shown.
     */
    private boolean showScriptExclusiveMusic;
    /**
     * Compared by reference everywhere, never by equals.
     */
    private MoodMusicEntity mSelectedMusic;
    /**
     * Adapter and position of the cell that last reported the selected music through isSelecting;
     * null and -1 when unknown.
     */
    private MoodRecordMusicComponentAdapter mSelectedAdapter;
    private int mSelectedPosition;
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.moodRecordMusicPart_fl_close:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * If the view already exists, the created callback fires here at once, so the host gets it
     * whether setListener runs before or after onViewCreated.
     */
    public void setListener(MoodRecordMusicListener listener) {
        this.mListener = listener;
        if (isCreated && mListener != null) {
            mListener.onMoodMusicSelectDialogViewCreated();
        }
    }

    public void setShowScriptExclusiveMusic(boolean showScriptExclusiveMusic) {
        this.showScriptExclusiveMusic = showScriptExclusiveMusic;
    }

    /**
     * Jumps to the first page without animation now if started, otherwise defers it to onStart.
     */
    public void resetTab() {
        if (isStarted) {
            if (moodRecordMusicPart_vp_musics != null) {
                moodRecordMusicPart_vp_musics.setCurrentItem(0, false);
            }
        } else {
            isTabReseted = true;
        }
    }

    /**
     * Rebuilds tabs and pages from a new category list and a selected music; ignored before the
     * view is created.
     */
    public void updateMusics(List<MoodMusicCategoryEntity> categories, MoodMusicEntity selectedMusic) {
        if (!isCreated) {
            return;
        }
        int size = categories == null ? 0 : categories.size();
        if (size > 0) {
            boolean refreshCurrent = false;
            // A new selection drops the recorded cell and redraws the old one so its highlight
            // goes; the new cell is recorded again by isSelecting when it is bound.
            if (selectedMusic != mSelectedMusic) {
                //重选
                final MoodRecordMusicComponentAdapter oldAdapter = mSelectedAdapter;
                final int oldPosition = mSelectedPosition;
                mSelectedMusic = selectedMusic;
                mSelectedAdapter = null;
                mSelectedPosition = -1;
                if (oldAdapter != null) {
                    oldAdapter.notifyItemChanged(oldPosition);
                }
                refreshCurrent = true;
            }
            // The arrays grow but never shrink, and copyOf keeps cached pages. Example: 3
            // categories then 5 gives length 5 with slots 3 and 4 null; a later list of 2 leaves
            // length 5.
            if (mPages == null) {
                mPages = new StateFrameLayout[size];
                swipeRefreshLayout = new SwipeRefreshSmartMoreLayout[size];
                mMusicRvs = new RecyclerView[size];
                mMusicAdapters = new MoodRecordMusicComponentAdapter[size];
            } else if (mPages.length < size) {
                mPages = Arrays.copyOf(mPages, size);
                swipeRefreshLayout = Arrays.copyOf(swipeRefreshLayout, size);
                mMusicRvs = Arrays.copyOf(mMusicRvs, size);
                mMusicAdapters = Arrays.copyOf(mMusicAdapters, size);
            }
            // The tab adapter must be refreshed first because the pager count reads
            // mTabAdapter.getItemCount; POSITION_NONE then makes notifyDataSetChanged rebind every
            // live page.
            mTabAdapter.refresh(categories);
            mPagerAdapter.notifyDataSetChanged();
            // Returns to the first page only when the selection changed, using the same deferral
            // as resetTab.
            if (refreshCurrent) {
                if (isStarted) {
                    if (moodRecordMusicPart_vp_musics != null) {
                        moodRecordMusicPart_vp_musics.setCurrentItem(0, false);
                    }
                } else {
                    isTabReseted = true;
                }
            }
            moodRecordMusicPart_sfl_state.setState(3);
        } else {
            mSelectedMusic = selectedMusic;
            mSelectedAdapter = null;
            mSelectedPosition = -1;
            mTabAdapter.refresh(null);
            mPagerAdapter.notifyDataSetChanged();
            moodRecordMusicPart_sfl_state.setState(4);
        }
    }

    /**
     * Outer state 2; its retry listener sets state 1 and calls onMoodMusicFailedPageClicked.
     */
    public void updateMusicsFailed() {
        if (!isCreated) {
            return;
        }
        moodRecordMusicPart_sfl_state.setState(2);
    }

    /**
     * Applies a category's first load only if the tab at that position still has the same id, so a
     * reply for a category that has since moved or gone is dropped.
     */
    public void updateMusicCategoryMusics(int position, MoodMusicCategoryEntity category) {
        if (!isCreated) {
            return;
        }
        if (position >= 0 && category != null) {
            MoodMusicCategoryEntity findCg = mTabAdapter.getCategory(position);
            if (findCg != null && findCg.getId() == category.getId()) {
                // Works only on a page already built; otherwise nothing is copied or bound.
                if (mPages[position] != null) {
                    // When the host passes another instance with the same id, its items are copied
                    // into the tab adapter's instance, which later pager rebuilds read.
                    if (findCg != category) {
                        findCg.refreshItems(category.getItems());
                    }
                    mMusicAdapters[position].setData(showScriptExclusiveMusic ? findCg.getItemsWithScriptExclusiveMusic() : findCg.getItems());
                    // State follows the bound item count after filtering: 3 with items, 4 with
                    // none.
                    if (mMusicAdapters[position].getItemCount() > 0) {
                        mPages[position].setState(3);
                    } else {
                        mPages[position].setState(4);
                    }
                }
            }
        }
    }

    /**
     * Marks one page with state 2 under the same id check; that page's retry then sets state 1 and
     * asks the host again.
     */
    public void updateMusicCategoryMusicsFailed(int position, MoodMusicCategoryEntity category) {
        if (!isCreated) {
            return;
        }
        if (position >= 0 && category != null) {
            MoodMusicCategoryEntity findCg = mTabAdapter.getCategory(position);
            if (findCg != null && findCg.getId() == category.getId()) {
                if (mPages[position] != null) {
                    mPages[position].setState(2);
                }
            }
        }
    }

    /**
     * Same id check as a first load, but hasMore is passed through and the page state is left
     * alone.
     */
    public void appendMusicCategoryMusics(int position, MoodMusicCategoryEntity category, boolean hasMore) {
        if (!isCreated) {
            return;
        }
        if (position >= 0 && category != null) {
            MoodMusicCategoryEntity findCg = mTabAdapter.getCategory(position);
            if (findCg != null && findCg.getId() == category.getId()) {
                if (mPages[position] != null) {
                    if (findCg != category) {
                        findCg.refreshItems(category.getItems());
                    }
                    mMusicAdapters[position].setData(showScriptExclusiveMusic ? findCg.getItemsWithScriptExclusiveMusic() : findCg.getItems(), hasMore);
                }
            }
        }
    }

    /**
     * Only calls loadFinish on that page's refresh layout; its items are untouched.
     */
    public void onReceivedMusicCategoryMoreMusicsFailed(int position, MoodMusicCategoryEntity category) {
        if (!isCreated) {
            return;
        }
        if (position >= 0 && category != null) {
            MoodMusicCategoryEntity findCg = mTabAdapter.getCategory(position);
            if (findCg != null && findCg.getId() == category.getId()) {
                if (mPages[position] != null) {
                    swipeRefreshLayout[position].loadFinish();
                }
            }
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        Context context = inflater.getContext();
        Resources resources = context.getResources();
        View view = inflater.inflate(R.layout.part_mood_record_music, container, false);
        moodRecordMusicPart_fl_close = (FrameLayout) view.findViewById(R.id.moodRecordMusicPart_fl_close);
        moodRecordMusicPart_sfl_state = (StateFrameLayout) view.findViewById(R.id.moodRecordMusicPart_sfl_state);
        moodRecordMusicPart_rv_tabs = (RecyclerView) view.findViewById(R.id.moodRecordMusicPart_rv_tabs);
        moodRecordMusicPart_vp_musics = (ViewPager) view.findViewById(R.id.moodRecordMusicPart_vp_musics);

        // Tabs scroll horizontally; the tab adapter reports taps back through onPositionClicked.
        moodRecordMusicPart_rv_tabs.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mTabAdapter = new MoodRecordMusicComponentTabAdapter(resources);
        mTabAdapter.setListener(this);
        moodRecordMusicPart_rv_tabs.setAdapter(mTabAdapter);
        // With no item animator, the tab's notify calls redraw without change animation.
        moodRecordMusicPart_rv_tabs.setItemAnimator(null);
        moodRecordMusicPart_rv_tabs.addItemDecoration(new MoodEditImageComponentTabItemDecoration());

        // Page count is tied to the tab adapter so both always show the same categories.
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabAdapter.getItemCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                MoodMusicCategoryEntity category = mTabAdapter.getCategory(position);
                // Each position's page, list and adapter are built once and reused; data is
                // rebound on every instantiation.
                if (mPages[position] == null) {
                    LayoutInflater inflater1 = LayoutInflater.from(container.getContext());
                    mPages[position] = (StateFrameLayout) inflater1.inflate(R.layout.part_mood_material_component_content, container, false);
                    // The retry reads the category from the page tag, not from a captured
                    // variable, because the tag is reset each time this position is instantiated.
                    mPages[position].resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            Object obj = mPages[position].getTag();
                            if (obj instanceof MoodMusicCategoryEntity) {
                                MoodMusicCategoryEntity category = (MoodMusicCategoryEntity) obj;
                                mPages[position].setState(1);
                                if (mListener != null) {
                                    mListener.onMoodMusicNoneDataCategorySelected(position, category);
                                }
                            }
                        }
                    });
                    swipeRefreshLayout[position] = (SwipeRefreshSmartMoreLayout) mPages[position].findViewById(R.id.swipeRefreshLayout);
                    mMusicRvs[position] = (RecyclerView) mPages[position].findViewById(R.id.moodRecordMusicComponent_rv_content);
                    RecyclerView rv_content = mMusicRvs[position];
                    rv_content.setItemAnimator(null);
                    rv_content.setLayoutManager(new GridLayoutManager(container.getContext(), 2, RecyclerView.VERTICAL, false));
                    // An adapter kept by Arrays.copyOf is reused instead of replaced.
                    if (mMusicAdapters[position] == null) {
                        mMusicAdapters[position] = new MoodRecordMusicComponentAdapter(context);
                        mMusicAdapters[position].setListener(mMusicListener);
                    }
                    rv_content.setAdapter(mMusicAdapters[position]);
                    // Chosen only when the page is first built. Local categories get
                    // setCanRefresh(false) and no listener; others get one whose onRefresh does
                    // nothing and whose onLoadMore asks the host for more.
                    if (category.isLocalCategory()) {
                        swipeRefreshLayout[position].setCanRefresh(false);
                    } else {
                        swipeRefreshLayout[position].setCanRefresh(true);
                        swipeRefreshLayout[position].setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                            }

                            @Override
                            public void onLoadMore() {
                                Object obj = mPages[position].getTag();
                                if (obj instanceof MoodMusicCategoryEntity) {
                                    MoodMusicCategoryEntity category = (MoodMusicCategoryEntity) obj;
                                    if (mListener != null) {
                                        mListener.onMoodMusicCategoryLoadMoreTrigger(position, category);
                                    }
                                }
                            }
                        });
                    }
                }
                mPages[position].setTag(category);
                // A null category binds null data.
                mMusicAdapters[position].setData(category == null ? null : showScriptExclusiveMusic ? category.getItemsWithScriptExclusiveMusic() : category.getItems());
                // With no items, state 1 marks a category with no refresh data, which
                // onPageSelected treats as a request to load; otherwise 4.
                if (mMusicAdapters[position].getItemCount() > 0) {
                    mPages[position].setState(3);
                } else {
                    if (category == null || !category.hasRefreshData()) {
                        mPages[position].setState(1);
                    } else {
                        mPages[position].setState(4);
                    }
                }
                // A freshly inflated page has no layout params and is added full size; a reused
                // page keeps its own.
                if (mPages[position].getLayoutParams() == null) {
                    container.addView(mPages[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    container.addView(mPages[position]);
                }
                return mPages[position];
            }

            @Override
            public int getItemPosition(Object object) {
                // Forces every notifyDataSetChanged to destroy and re-instantiate pages, which is
                // how new category data reaches cached pages.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view is its own key object, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removal only detaches the view; it stays in mPages for reuse.
                container.removeView((View) object);
            }
        };
        moodRecordMusicPart_vp_musics.setAdapter(mPagerAdapter);
        moodRecordMusicPart_vp_musics.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mTabAdapter.getSelectedPosition() != position) {
                    mTabAdapter.setSelectedPosition(position);
                    moodRecordMusicPart_rv_tabs.smoothScrollToPosition(position);
                    MoodMusicCategoryEntity category = mTabAdapter.getCategory(position);
                    if (category != null) {
                        if (mPages[position] != null
                                && mPages[position].getCurrentState() == 1) {
                            if (mListener != null) {
                                mListener.onMoodMusicNoneDataCategorySelected(position, category);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Outer retry sets state 1 before asking the host to reload the whole list.
        moodRecordMusicPart_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                moodRecordMusicPart_sfl_state.setState(1);
                if (mListener != null) {
                    mListener.onMoodMusicFailedPageClicked();
                }
            }
        });
        moodRecordMusicPart_fl_close.setOnClickListener(mClickListener);
        return view;
    }

    @Override
    protected String provideTag() {
        // The fragment tag is the instance's toString.
        return toString();
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoard;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after super so the dialog window exists; it is made full width and height, bottom
        // aligned, with no margins.
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.BOTTOM;
                    lp.horizontalMargin = 0;
                    lp.verticalMargin = 0;
                    window.setAttributes(lp);
                }
            }
        }
    }

    /**
     * isCreated is set before the callback so the host can push data from inside
     * onMoodMusicSelectDialogViewCreated.
     */
    @Override
    protected void onViewCreated() {
        supportStatusBar(true, false);
        if (!titleViewSupported) {
            supportTitleView(getRootView(), true);
            titleViewSupported = true;
        }
        isCreated = true;
        if (mListener != null) {
            mListener.onMoodMusicSelectDialogViewCreated();
        }
    }

    /**
     * Applies a first-page jump that was asked for while stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isTabReseted) {
            isTabReseted = false;
            if (moodRecordMusicPart_vp_musics != null) {
                moodRecordMusicPart_vp_musics.setCurrentItem(0, false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onWillAdd() {

    }

    @Override
    public void onWillRemove() {

    }

    @Override
    public void rootViewHide() {

    }

    /**
     * Tab tap moves the pager with animation; onPageSelected then updates the tab highlight.
     */
    @Override
    public void onPositionClicked(int position) {
        if (!isCreated) {
            return;
        }
        moodRecordMusicPart_vp_musics.setCurrentItem(position, true);
    }

    /**
     * Tells the host after the base class has handled the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onMoodMusicSelectDialogDismissed();
        }
    }

    /**
     * Host callbacks; the dialog fetches nothing itself and relies on the host to answer these
     * with the update methods.
     */
    public interface MoodRecordMusicListener {

        void onMoodMusicSelectDialogViewCreated();

        void onMoodMusicSelectDialogDismissed();

        void onMoodMusicNoneDataCategorySelected(int position, MoodMusicCategoryEntity category);

        void onMoodMusicFailedPageClicked();

        void onMoodMusicCategoryLoadMoreTrigger(int position, MoodMusicCategoryEntity category);

        void onMoodMusicClicked(MoodMusicEntity music);
    }

    /**
     * Shared by all page adapters, so selection is tracked across pages.
     */
    private final MoodRecordMusicComponentAdapter.MoodRecordMusicComponentAdapterListener mMusicListener = new MoodRecordMusicComponentAdapter.MoodRecordMusicComponentAdapterListener() {

        @Override
        public boolean isSelecting(MoodRecordMusicComponentAdapter adapter, int position, MoodMusicEntity music) {
            boolean result = music == mSelectedMusic;
            if (result) {
                mSelectedAdapter = adapter;
                mSelectedPosition = position;
            }
            return result;
        }

        @Override
        public void onMoodMusicClicked(MoodRecordMusicComponentAdapter adapter, int position, MoodMusicEntity music) {
            if (mSelectedMusic == music) {
                mSelectedMusic = null;
                mSelectedAdapter = null;
                mSelectedPosition = -1;
                adapter.notifyItemChanged(position);
            } else {
                final MoodRecordMusicComponentAdapter oldAdapter = mSelectedAdapter;
                final int oldPosition = mSelectedPosition;
                mSelectedMusic = music;
                mSelectedAdapter = adapter;
                mSelectedPosition = position;
                adapter.notifyItemChanged(position);
                if (oldAdapter != null) {
                    oldAdapter.notifyItemChanged(oldPosition);
                }
            }
            // The host receives the new selection, which is null after a deselect.
            if (mListener != null) {
                mListener.onMoodMusicClicked(mSelectedMusic);
            }
        }
    };
}
