/*
 * Builds and drives the image panel of the mood editor, which swaps between three inflated areas
 * inside one root: a suggested-image area of category tabs over a ViewPager of per-category grids,
 * a custom-image strip, and an edit area with rotate and flip buttons. The owner feeds data in
 * through updateImages, updateCategoryImages, appendCategoryImages and their failure variants, and
 * changes areas with switchToCustomMode and switchToSuggestMode. User actions go back out as
 * MoodEditImageListener callbacks, and the holder itself performs no loading, deleting or
 * transforming. The per-page arrays of state layouts, refresh layouts, lists and adapters are
 * shared by the pager adapter and the update methods; they are sized by a non-empty updateImages
 * call and must exist before any page is instantiated. The selected custom image, its position and
 * mCurrentMode decide what each click does, and the custom and edit layouts are inflated lazily on
 * first use.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.image;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditComponentHolder;
import com.pelnoren.chunk.controller.adapter.mood.edit.image.MoodEditImageComponentAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.image.MoodEditImageComponentCustomAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.image.MoodEditImageComponentTabAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.party.R;

import java.util.Arrays;
import java.util.List;

/**
 * Implements the tab and custom-strip listener interfaces so those adapters call onPositionClicked
 * and onItemClicked on this holder directly.
 */
public class MoodEditImageComponentHolder implements MoodEditComponentHolder,
        MoodEditImageComponentTabAdapter.TabClickListener,
        MoodEditImageComponentCustomAdapter.MoodEditImageComponentCustomAdapterListener {

    /**
     * Inflated with attachToRoot false, so the passed root only supplies layout params; the owner
     * gets this view through getRootView and attaches it itself.
     */
    private final ViewGroup mRootLayout;

    private final LinearLayout moodEditImagePart_ll_root;
    /**
     * Panel-wide state layout: updateImages sets state 3 for data or 4 for an empty list,
     * updateImagesFailed sets 2, and its retry sets 1 before asking the owner to reload.
     */
    private final StateFrameLayout moodEditImagePart_sfl_state;
    private final ImageView moodEditImagePart_iv_confirm;
    private final TextView moodEditImagePart_tv_title;

    /**
     * Found inside the inflated layout, so it starts attached; switchToCustomMode removes it and
     * switchToSuggestMode adds it back.
     */
    private final FrameLayout mSuggestImagesLayout;
    /**
     * Inflated by buildCustomModeLayout and set back to null by dropCustomModeLayout, so every
     * view field of the custom area is null while this is null.
     */
    private FrameLayout mCustomImagesLayout;
    /**
     * Inflated once by buildEditLayout and then kept, only detached and reattached by
     * closeEditArea and openEditArea.
     */
    private FrameLayout mEditImageLayout;
    /**
     * Indexed by pager position in step with mStateFrameLayouts, mRecyclerViews and
     * mRecyclerViewAdapters; allocated or grown in updateImages and filled in instantiateItem.
     */
    private SwipeRefreshSmartMoreLayout[] swipeRefreshLayout;
    private RecyclerView[] mRecyclerViews;
    private MoodEditImageComponentAdapter[] mRecyclerViewAdapters;

    private final RecyclerView moodEditImagePart_rv_tabs;
    private final ViewPager moodEditImagePart_vp_images;
    private final TextView moodEditImagePart_tv_custom;
    private FrameLayout moodEditImagePart_fl_editImageHintArea;
    private LinearLayout moodEditImagePart_ll_editImageArea;
    private FrameLayout moodEditImagePart_fl_editCustomImage;
    private FrameLayout moodEditImagePart_fl_deleteCustomImage;
    private TextView moodEditImagePart_tv_dropCustomImages;
    private TextView moodEditImagePart_tv_addMore;
    private RecyclerView moodEditImagePart_rv_customImages;

    private FrameLayout moodEditImagePart_fl_rotateImage;
    private FrameLayout moodEditImagePart_fl_horizontalTurnOver;
    private FrameLayout moodEditImagePart_fl_verticalTurnOver;

    /**
     * One page view per position, created on the first instantiateItem for that position and
     * reused on every later one, so a page keeps its list and listeners across pager refreshes.
     */
    private StateFrameLayout[] mStateFrameLayouts;


    private final MoodEditImageComponentTabAdapter mTabAdapter;
    private final PagerAdapter mPagerAdapter;
    /**
     * Exists only while the custom area is built; switchToCustomMode calls refreshData on it
     * unconditionally.
     */
    private MoodEditImageComponentCustomAdapter mCustomImagesAdapter;

    private final MoodEditImageListener mListener;
    /**
     * Currently selected custom image, or null for none; the position is the index the custom
     * adapter reported and is 0 whenever the selection is cleared.
     */
    private MoodCustomImageEntity mSelectedCustomImage;
    private int mSelectedCustomImagePosition;

    /**
     * Display mode shows the suggest or custom area; edit mode replaces the custom area with the
     * rotate and flip area.
     */
    private final int MODE_DISPLAY_IMAGE = 0;
    private final int MODE_EDIT_IMAGE = 1;
    private int mCurrentMode = MODE_DISPLAY_IMAGE;


    /**
     * One click handler shared by every clickable view of all three areas, dispatched by view id,
     * so a new button needs both an id branch here and a setOnClickListener call where it is
     * inflated.
     */
    private final View.OnClickListener mInnerClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            // A tap on the panel background clears the custom selection, but only in display mode
            // and only once the custom area has been built.
            if (id == R.id.moodEditImagePart_ll_root) {
                if (mCustomImagesLayout != null && mSelectedCustomImage != null) {
                    if (mCurrentMode == MODE_DISPLAY_IMAGE) {
                        onItemClicked(null, 0);
                    }
                }
            } else if (id == R.id.moodEditImagePart_iv_confirm) {
                // In display mode confirm is passed to the owner; in edit mode it instead leaves
                // the edit area, provided the owner allows it through canCloseEditImage.
                if (mCurrentMode == MODE_DISPLAY_IMAGE) {
                    if (mListener != null) {
                        mListener.onEditImageConfirmClicked();
                    }
                } else {
                    if (mListener != null && mListener.canCloseEditImage()) {
                        if (mSelectedCustomImage != null) {
                            mListener.onEditImageTabChanged(true, mSelectedCustomImagePosition);
                        }
                        // closeEditArea checks for edit mode, so it must run before the mode is
                        // reset; with the order swapped it would do nothing and the edit area
                        // would stay attached.
                        closeEditArea();
                        mCurrentMode = MODE_DISPLAY_IMAGE;
                    }
                }
            } else if (id == R.id.moodEditImagePart_tv_custom) {
                if (mListener != null) {
                    mListener.onCustomImageClicked();
                }
            } else if (id == R.id.moodEditImagePart_tv_dropCustomImages) {
                if (mListener != null) {
                    mListener.onDropCustomImageClicked();
                }
            } else if (id == R.id.moodEditImagePart_tv_addMore) {
                if (mListener != null) {
                    mListener.onAddMoreCustomImageClicked();
                }
            } else if (id == R.id.moodEditImagePart_fl_editCustomImage) {
                if (mSelectedCustomImage != null) {
                    // The mode is set first because openEditArea only acts in edit mode.
                    mCurrentMode = MODE_EDIT_IMAGE;
                    openEditArea();
                    if (mListener != null) {
                        mListener.onEditImageTabChanged(false, mSelectedCustomImagePosition);
                    }
                }
            } else if (id == R.id.moodEditImagePart_fl_deleteCustomImage) {
                // Passes the current selection and its position; nothing is removed here, the
                // owner handles deletion and can then push a new list through switchToCustomMode.
                final MoodCustomImageEntity item = mSelectedCustomImage;
                final int position = mSelectedCustomImagePosition;
                if (item != null) {
                    if (mListener != null) {
                        mListener.onDeleteCustomImageClicked(item, position);
                    }
                }
            } else if (id == R.id.moodEditImagePart_fl_rotateImage) {
                // The rotate and both flip buttons belong to the edit area and only forward the
                // selected image and its position to the owner, doing nothing when no image is
                // selected.
                if (mSelectedCustomImage != null) {
                    if (mListener != null) {
                        mListener.onRotateImageClicked(mSelectedCustomImage, mSelectedCustomImagePosition);
                    }
                }
            } else if (id == R.id.moodEditImagePart_fl_horizontalTurnOver) {
                if (mSelectedCustomImage != null) {
                    if (mListener != null) {
                        mListener.onHorizontalTurnOverImageClicked(mSelectedCustomImage, mSelectedCustomImagePosition);
                    }
                }
            } else if (id == R.id.moodEditImagePart_fl_verticalTurnOver) {
                if (mSelectedCustomImage != null) {
                    if (mListener != null) {
                        mListener.onVerticalTurnOverImageClicked(mSelectedCustomImage, mSelectedCustomImagePosition);
                    }
                }
            }
        }
    };

    /**
     * Inflates the panel, wires the tab list, pager and retry handlers, and leaves the custom and
     * edit areas uninflated until first needed.
     */
    public MoodEditImageComponentHolder(ViewGroup root, MoodEditImageListener listener) {
        mListener = listener;
        Context context = root.getContext();
        Resources resources = context.getResources();
        mRootLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.part_mood_edit_image, root, false);

        moodEditImagePart_ll_root = mRootLayout.findViewById(R.id.moodEditImagePart_ll_root);
        moodEditImagePart_sfl_state = mRootLayout.findViewById(R.id.moodEditImagePart_sfl_state);
        moodEditImagePart_iv_confirm = mRootLayout.findViewById(R.id.moodEditImagePart_iv_confirm);
        moodEditImagePart_tv_title = mRootLayout.findViewById(R.id.moodEditImagePart_tv_title);

        moodEditImagePart_iv_confirm.setOnClickListener(mInnerClickListener);

        mSuggestImagesLayout = mRootLayout.findViewById(R.id.moodEditImagePart_fl_suggestArea);
        moodEditImagePart_rv_tabs = mRootLayout.findViewById(R.id.moodEditImagePart_rv_tabs);
        moodEditImagePart_vp_images = mRootLayout.findViewById(R.id.moodEditImagePart_vp_images);
        moodEditImagePart_tv_custom = mRootLayout.findViewById(R.id.moodEditImagePart_tv_custom);

        // Tabs scroll horizontally without item animations; the decoration supplies the spacing
        // between tabs.
        moodEditImagePart_rv_tabs.setItemAnimator(null);
        moodEditImagePart_rv_tabs.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mTabAdapter = new MoodEditImageComponentTabAdapter(resources);
        mTabAdapter.setListener(this);
        moodEditImagePart_rv_tabs.setAdapter(mTabAdapter);
        moodEditImagePart_rv_tabs.addItemDecoration(new MoodEditImageComponentTabItemDecoration());


        // Pages are built from the tab adapter's categories, so the tab list and pager always
        // agree on count and order.
        mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return mTabAdapter.getItemCount();
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                MoodImageCategoryEntity categoryEntity = mTabAdapter.getCategory(position);

                // The page view for a position is inflated only once; the block below wires its
                // retry, grid and load-more only on that first pass.
                StateFrameLayout stateFrameLayout = mStateFrameLayouts[position];
                if (stateFrameLayout == null) {
                    mStateFrameLayouts[position] = (StateFrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.part_mood_material_component_content, container, false);
                    //刷新按钮
                    mStateFrameLayouts[position].resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            // The category is read from the tag at retry time rather than
                            // captured, so after a data refresh the retry reports whatever
                            // category now sits at this position.
                            final Object categoryTag = mStateFrameLayouts[position].getTag();
                            if (categoryTag instanceof MoodImageCategoryEntity) {
                                // Moves the page to state 1 before asking the owner to load,
                                // matching the state 1 check in onPageSelected.
                                mStateFrameLayouts[position].setState(1);
                                if (mListener != null) {
                                    mListener.onMoodImageNoneDataCategorySelected(position, (MoodImageCategoryEntity) categoryTag);
                                }
                            }
                        }
                    });

                    //加载更多的容器
                    swipeRefreshLayout[position] = mStateFrameLayouts[position].findViewById(R.id.swipeRefreshLayout);

                    //列表
                    mRecyclerViews[position] = mStateFrameLayouts[position].findViewById(R.id.moodRecordMusicComponent_rv_content);
                    RecyclerView recyclerView = mRecyclerViews[position];
                    recyclerView.setItemAnimator(null);
                    // Each category shows its images in a vertical grid of 3 columns.
                    recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 3, RecyclerView.VERTICAL, false));
                    if (mRecyclerViewAdapters[position] == null) {
                        mRecyclerViewAdapters[position] = new MoodEditImageComponentAdapter();
                        mRecyclerViewAdapters[position].setListener(mImageListListener);
                    }
                    recyclerView.setAdapter(mRecyclerViewAdapters[position]);


                    // Load-more is enabled or disabled from the category seen on this first
                    // creation only, and local categories never trigger it.
                    if (categoryEntity.isLocalCategory()) {
                        swipeRefreshLayout[position].setCanLoadMore(false);
                    } else {
                        swipeRefreshLayout[position].setCanLoadMore(true);
                        swipeRefreshLayout[position].setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
                            // Pull-to-refresh is left empty; only load-more reaches the owner.
                            @Override
                            public void onRefresh() {

                            }

                            @Override
                            public void onLoadMore() {
                                // Like the retry, the category comes from the tag, so load-more
                                // requests always name the category currently on this page.
                                final Object categoryTag = mStateFrameLayouts[position].getTag();
                                if (categoryTag instanceof MoodImageCategoryEntity) {
                                    if (mListener != null) {
                                        mListener.onMoodImageCategoryLoadMoreTrigger(position, (MoodImageCategoryEntity) categoryTag);
                                    }
                                }
                            }
                        });
                    }
                }
                // Set on every instantiation so the retry and load-more callbacks see the current
                // category.
                mStateFrameLayouts[position].setTag(categoryEntity);
                mRecyclerViewAdapters[position].setData(categoryEntity != null ? categoryEntity.getItems() : null);
                // Chooses the page state from the data: with items it is 3; with no items it is 4
                // when the category has already fetched data and 1 otherwise, for example a remote
                // category not yet loaded shows state 1 until onPageSelected or retry asks the
                // owner for it.
                if (mRecyclerViewAdapters[position].getItemCount() > 0) {
                    mStateFrameLayouts[position].setState(3);
                } else {
                    if (categoryEntity != null && categoryEntity.hasRefreshData()) {
                        mStateFrameLayouts[position].setState(4);
                    } else {
                        mStateFrameLayouts[position].setState(1);
                    }
                }

                // A freshly inflated page has no layout params and gets MATCH_PARENT; a reused
                // page keeps the params from its earlier attachment.
                if (mStateFrameLayouts[position].getLayoutParams() == null) {
                    container.addView(mStateFrameLayouts[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    container.addView(mStateFrameLayouts[position]);
                }

                return mStateFrameLayouts[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detaches the view; it stays cached in mStateFrameLayouts for the next
                // instantiateItem at this position.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all
                // live pages, which is how new category data reaches the cached page views.
                return POSITION_NONE;
            }
        };
        moodEditImagePart_vp_images.setAdapter(mPagerAdapter);
        moodEditImagePart_vp_images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes; the check skips work when the tab
                // already shows this position.
                if (mTabAdapter.getSelectedPosition() != position) {
                    mTabAdapter.setSelectedPosition(position);
                    moodEditImagePart_rv_tabs.smoothScrollToPosition(position);

                    final MoodImageCategoryEntity categoryEntity = mTabAdapter.getCategory(position);
                    // A page still in state 1 has not been loaded, so selecting it asks the owner
                    // to fetch that category.
                    if (categoryEntity != null
                            && mStateFrameLayouts[position] != null
                            && mStateFrameLayouts[position].getCurrentState() == 1
                            && mListener != null) {
                        mListener.onMoodImageNoneDataCategorySelected(position, categoryEntity);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        moodEditImagePart_tv_custom.setOnClickListener(mInnerClickListener);
        moodEditImagePart_ll_root.setOnClickListener(mInnerClickListener);

        // Whole-panel retry shows state 1 and asks the owner to reload all categories.
        moodEditImagePart_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                moodEditImagePart_sfl_state.setState(1);
                if (mListener != null) {
                    mListener.onMoodImageFailedClicked();
                }
            }
        });
    }

    /**
     * True while the rotate and flip area is shown in place of the custom strip.
     */
    public boolean isInEditMode() {
        return mCurrentMode == MODE_EDIT_IMAGE;
    }

    /**
     * shouldRefresh forces selecting the first item whenever the custom area is attached for the
     * first time, even if the caller passed refresh as false. In edit mode the layout is not
     * switched, but mCustomImagesAdapter must already exist or the next call fails.
     */
    public void switchToCustomMode(List<MoodCustomImageEntity> items, final boolean refresh) {
        // In display mode the custom area is built and, if detached, swapped in for the suggest
        // area with the custom title.
        boolean shouldRefresh = refresh;
        if (mCurrentMode == MODE_DISPLAY_IMAGE) {
            if (buildCustomModeLayout()) {
                if (mCustomImagesLayout.getParent() == null) {
                    shouldRefresh = true;

                    //移除展示推荐背景图片的界面，展示自定义调整的界面
                    mRootLayout.removeView(mSuggestImagesLayout);
                    mRootLayout.addView(mCustomImagesLayout);

                    moodEditImagePart_tv_title.setText(R.string.mood_edit_image_custom_title);
                }
            }
        }
        mCustomImagesAdapter.refreshData(items);
        // Because onItemClicked toggles, passing the entity that is already selected clears the
        // selection instead of keeping it; with items [a, b] and nothing selected, a at position 0
        // becomes selected.
        if (shouldRefresh) {
            if (items != null && items.size() > 0) {
                onItemClicked(items.get(0), 0);
            } else {
                onItemClicked(null, 0);
            }
        } else {
            // Without a refresh the selection is cleared, so the owner receives
            // onCustomImageSelectCanceled.
            onItemClicked(null, 0);
        }
    }

    /**
     * Acts only in display mode and only when the suggest area is detached; dropping the custom
     * area first discards its adapter and selection, so the next switchToCustomMode starts from a
     * freshly inflated strip.
     */
    public void switchToSuggestMode() {
        if (mCurrentMode == MODE_DISPLAY_IMAGE) {
            if (mSuggestImagesLayout.getParent() == null) {
                dropCustomModeLayout();
                //移除自定义调整的界面，展示推荐背景图片的界面
                mRootLayout.addView(mSuggestImagesLayout);
                moodEditImagePart_tv_title.setText(R.string.mood_edit_edit_bg);
            }
        }
    }

    /**
     * Leaves edit mode before the panel opens so it always opens on the display areas.
     */
    public void processBeforeOpen() {
        if (mCurrentMode == MODE_EDIT_IMAGE) {
            closeEditArea();
            mCurrentMode = MODE_DISPLAY_IMAGE;
        }
    }

    /**
     * Besides leaving edit mode, clears any custom selection so the owner is told through
     * onCustomImageSelectCanceled.
     */
    public void processBeforeClose() {
        if (mCurrentMode == MODE_EDIT_IMAGE) {
            closeEditArea();
            mCurrentMode = MODE_DISPLAY_IMAGE;
        }
        if (mSelectedCustomImage != null) {
            onItemClicked(null, 0);
        }
    }

    //推荐图片
    //更新数据
    public void updateImages(final List<MoodImageCategoryEntity> items, final boolean userDefinedCategoryEntity) {
        // A null list counts as empty.
        final int items_count = items == null ? 0 : items.size();
        if (items_count > 0) {
            // The page arrays only grow: copyOf keeps existing pages and adds null slots, so going
            // from 3 to 5 categories keeps pages 0 to 2 and builds 3 and 4 on demand, while a
            // shorter list leaves the arrays at their old length.
            if (mStateFrameLayouts == null) {
                mStateFrameLayouts = new StateFrameLayout[items_count];
                swipeRefreshLayout = new SwipeRefreshSmartMoreLayout[items_count];
                mRecyclerViews = new RecyclerView[items_count];
                mRecyclerViewAdapters = new MoodEditImageComponentAdapter[items_count];
            } else if (mRecyclerViews.length < items_count) {
                mStateFrameLayouts = Arrays.copyOf(mStateFrameLayouts, items_count);
                swipeRefreshLayout = Arrays.copyOf(swipeRefreshLayout, items_count);
                mRecyclerViews = Arrays.copyOf(mRecyclerViews, items_count);
                mRecyclerViewAdapters = Arrays.copyOf(mRecyclerViewAdapters, items_count);
            }
            // The tab adapter must be refreshed first because the pager reads its count and
            // categories from it.
            mTabAdapter.refresh(items);
            mPagerAdapter.notifyDataSetChanged();
            moodEditImagePart_sfl_state.setState(3);
            moodEditImagePart_tv_custom.setVisibility(View.VISIBLE);
        } else {
            // When the caller has its own custom images an empty category list leaves the panel
            // state and custom button untouched.
            if (!userDefinedCategoryEntity) {
                moodEditImagePart_sfl_state.setState(4);
                moodEditImagePart_tv_custom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Non-null custom images put the panel in custom mode with a refresh, null returns to suggest
     * mode; either way the categories are then updated with the empty-list case ignored.
     */
    public void updateImages(final List<MoodImageCategoryEntity> items, final List<MoodCustomImageEntity> customImages) {
        if (customImages != null) {
            switchToCustomMode(customImages, true);
        } else {
            switchToSuggestMode();
        }
        updateImages(items, true);
    }

    public void updateImagesFailed() {
        // State 2 is the failure state whose retry calls onMoodImageFailedClicked.
        moodEditImagePart_sfl_state.setState(2);
    }

    //更新某个分类的背景图片
    public void updateCategoryImages(final int position, final MoodImageCategoryEntity categoryEntity) {
        // The id check drops results for a category no longer at this position; the page at
        // position must already have been instantiated, since its adapter and state layout are
        // created in instantiateItem.
        if (position >= 0 && categoryEntity != null) {
            final MoodImageCategoryEntity categoryEntity1 = mTabAdapter.getCategory(position);
            if (categoryEntity1 != null && categoryEntity1.getId() == categoryEntity.getId()) {
                // Items are copied into the tab adapter's own entity, so a later instantiateItem
                // for this page shows the same data.
                if (categoryEntity1 != categoryEntity) {
                    categoryEntity1.refreshItems(categoryEntity.getItems());
                }
                mRecyclerViewAdapters[position].setData(categoryEntity1.getItems());
                if (mRecyclerViewAdapters[position].getItemCount() > 0) {
                    mStateFrameLayouts[position].setState(3);
                } else {
                    // An empty result here sets state 4, unlike instantiateItem, which can fall
                    // back to state 1 when no data has been fetched.
                    mStateFrameLayouts[position].setState(4);
                }
            }
        }
    }

    /**
     * Matches the category by id as above before marking only that page with state 2.
     */
    public void updateCategoryImagesFailed(final int position, final MoodImageCategoryEntity categoryEntity) {
        if (position >= 0 && categoryEntity != null) {
            final MoodImageCategoryEntity categoryEntity1 = mTabAdapter.getCategory(position);
            if (categoryEntity1 != null && categoryEntity1.getId() == categoryEntity.getId()) {
                mStateFrameLayouts[position].setState(2);
            }
        }
    }

    /**
     * Same matching and copying as updateCategoryImages, but the page state is left alone and
     * allLoad is handed on to the adapter with the data.
     */
    public void appendCategoryImages(final int position, final MoodImageCategoryEntity categoryEntity, final boolean allLoad) {
        if (position >= 0 && categoryEntity != null) {
            final MoodImageCategoryEntity categoryEntity1 = mTabAdapter.getCategory(position);
            if (categoryEntity1 != null && categoryEntity1.getId() == categoryEntity.getId()) {
                if (categoryEntity1 != categoryEntity) {
                    categoryEntity1.refreshItems(categoryEntity.getItems());
                }
                mRecyclerViewAdapters[position].setData(categoryEntity1.getItems(), allLoad);
            }
        }
    }

    public void appendCategoryImagesFailed(final int position, final MoodImageCategoryEntity categoryEntity) {
        if (position >= 0 && categoryEntity != null) {
            final MoodImageCategoryEntity categoryEntity1 = mTabAdapter.getCategory(position);
            if (categoryEntity1 != null && categoryEntity1.getId() == categoryEntity.getId()) {
                // Ends the load-more indicator of that page so another load-more can be triggered.
                swipeRefreshLayout[position].loadFinish();
            }
        }
    }

    @Override
    public View getRootView() {
        return mRootLayout;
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
     * A tab click only moves the pager; onPageSelected then updates the tab selection and may
     * request the category.
     */
    @Override
    public void onPositionClicked(final int position) {
        moodEditImagePart_vp_images.setCurrentItem(position, true);
    }

    /**
     * Toggles selection: clicking the selected entity, or passing null, clears it; clicking
     * another entity moves the selection, for example selecting b at 1 while a is selected unmarks
     * a and reports b with position 1.
     */
    @Override
    public void onItemClicked(MoodCustomImageEntity item, final int position) {
        if (mSelectedCustomImage == item) {
            item = null;
        }
        // The previous entity is unmarked before the new one is marked, so at most one entity held
        // by this holder carries the selected flag.
        if (mSelectedCustomImage != null) {
            mSelectedCustomImage.setSelected(false);
        }
        mSelectedCustomImage = item;
        mSelectedCustomImagePosition = position;
        if (mSelectedCustomImage != null) {

            mSelectedCustomImage.setSelected(true);
            // Selection swaps the hint for the edit-button row, and clearing swaps it back; the
            // custom area must already be built because these views belong to it.
            if (moodEditImagePart_ll_editImageArea.getVisibility() != View.VISIBLE) {
                moodEditImagePart_ll_editImageArea.setVisibility(View.VISIBLE);
                moodEditImagePart_fl_editImageHintArea.setVisibility(View.GONE);
            }
            if (mListener != null) {
                mListener.onCustomImageSelected(mSelectedCustomImage, mSelectedCustomImagePosition);
            }
        } else {
            if (moodEditImagePart_fl_editImageHintArea.getVisibility() != View.VISIBLE) {
                moodEditImagePart_fl_editImageHintArea.setVisibility(View.VISIBLE);
                moodEditImagePart_ll_editImageArea.setVisibility(View.GONE);
            }
            if (mListener != null) {
                mListener.onCustomImageSelectCanceled();
            }
        }
    }

    // 打开编辑自定义图片界面
    private void openEditArea() {
        if (mCurrentMode == MODE_EDIT_IMAGE) {
            if (buildEditLayout()) {
                if (mEditImageLayout.getParent() == null) {
                    mRootLayout.removeView(mCustomImagesLayout);
                    mRootLayout.addView(mEditImageLayout);
                    moodEditImagePart_tv_title.setText(R.string.mood_edit_image_custom_edit);
                    if (mListener != null) {
                        mListener.onEditCustomImageOpened();
                    }
                }
            }
        }
    }

    //关闭自定义图片的编辑界面
    private void closeEditArea() {
        if (mCurrentMode == MODE_EDIT_IMAGE) {
            if (buildCustomModeLayout()) {
                if (mCustomImagesLayout.getParent() == null) {
                    mRootLayout.removeView(mEditImageLayout);
                    mRootLayout.addView(mCustomImagesLayout);
                    moodEditImagePart_tv_title.setText(R.string.mood_edit_image_custom_title);
                    if (mListener != null) {
                        mListener.onEditCustomImageClosed();
                    }
                }
            }
        }
    }

    /**
     * Inflates the custom area once and returns whether it exists, which is true after the first
     * call until dropCustomModeLayout runs.
     */
    private boolean buildCustomModeLayout() {
        if (mCustomImagesLayout == null) {
            final Context context = mRootLayout.getContext();
            mCustomImagesLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.part_mood_edit_image_custom_image_area, mRootLayout, false);
            moodEditImagePart_fl_editImageHintArea = mCustomImagesLayout.findViewById(R.id.moodEditImagePart_fl_editImageHintArea);
            moodEditImagePart_ll_editImageArea = mCustomImagesLayout.findViewById(R.id.moodEditImagePart_ll_editImageArea);
            moodEditImagePart_fl_editCustomImage = mCustomImagesLayout.findViewById(R.id.moodEditImagePart_fl_editCustomImage);
            moodEditImagePart_fl_deleteCustomImage = mCustomImagesLayout.findViewById(R.id.moodEditImagePart_fl_deleteCustomImage);
            moodEditImagePart_tv_dropCustomImages = mCustomImagesLayout.findViewById(R.id.moodEditImagePart_tv_dropCustomImages);
            moodEditImagePart_tv_addMore = mCustomImagesLayout.findViewById(R.id.moodEditImagePart_tv_addMore);

            moodEditImagePart_rv_customImages = mCustomImagesLayout.findViewById(R.id.moodEditImagePart_rv_customImages);
            moodEditImagePart_rv_customImages.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            mCustomImagesAdapter = new MoodEditImageComponentCustomAdapter();
            mCustomImagesAdapter.setListener(this);
            moodEditImagePart_rv_customImages.setAdapter(mCustomImagesAdapter);
            // Detects a short tap that reaches the list itself and clears the current selection.
            moodEditImagePart_rv_customImages.setOnTouchListener(new View.OnTouchListener() {

                private long mDownTime;
                private float mDownX;
                private float mDownY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDownTime = System.currentTimeMillis();
                            mDownX = motionEvent.getX();
                            mDownY = motionEvent.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            final long time = (System.currentTimeMillis() - mDownTime);
                            final float x = motionEvent.getX();
                            final float y = motionEvent.getY();
                            final float absX = Math.abs(x - mDownX);
                            final float absY = Math.abs(y - mDownY);
                            // A tap counts when it is shorter than the long-press timeout and
                            // moves less than 20 pixels on each axis; for example an up event 120
                            // ms after down and 5 px away counts.
                            if (time < ViewConfiguration.getLongPressTimeout() && absX < 20 && absY < 20) {
                                if (mSelectedCustomImage != null) {
                                    onItemClicked(null, 0);
                                }
                            }
                            break;
                    }

                    // Returning false leaves the event to the RecyclerView, so scrolling keeps
                    // working.
                    return false;
                }
            });


            moodEditImagePart_fl_editCustomImage.setOnClickListener(mInnerClickListener);
            moodEditImagePart_fl_deleteCustomImage.setOnClickListener(mInnerClickListener);
            moodEditImagePart_tv_dropCustomImages.setOnClickListener(mInnerClickListener);
            moodEditImagePart_tv_addMore.setOnClickListener(mInnerClickListener);

        }
        return mCustomImagesLayout != null;
    }

    /**
     * Detaches the custom area, unhooks its listeners and nulls every reference to it, and resets
     * the selection fields without calling onItemClicked, so no cancel callback is sent.
     */
    private void dropCustomModeLayout() {
        if (mCustomImagesLayout != null) {
            final ViewParent parent = mCustomImagesLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mCustomImagesLayout);
            }
            mCustomImagesAdapter.setListener(null);
            mCustomImagesAdapter = null;
            mSelectedCustomImage = null;
            mSelectedCustomImagePosition = 0;
            moodEditImagePart_fl_editCustomImage.setOnClickListener(null);
            moodEditImagePart_fl_deleteCustomImage.setOnClickListener(null);
            moodEditImagePart_tv_dropCustomImages.setOnClickListener(null);
            moodEditImagePart_tv_addMore.setOnClickListener(null);


            moodEditImagePart_fl_editImageHintArea = null;
            moodEditImagePart_ll_editImageArea = null;
            moodEditImagePart_fl_editCustomImage = null;
            moodEditImagePart_fl_deleteCustomImage = null;
            moodEditImagePart_tv_dropCustomImages = null;
            moodEditImagePart_tv_addMore = null;
            moodEditImagePart_rv_customImages = null;


            mCustomImagesLayout = null;
        }
    }

    /**
     * Inflates the edit area once, hooks its three buttons to the shared click handler, and
     * returns whether it exists.
     */
    private boolean buildEditLayout() {
        if (mEditImageLayout == null) {
            Context context = mRootLayout.getContext();
            mEditImageLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.part_mood_edit_image_edit_area, mRootLayout, false);

            moodEditImagePart_fl_rotateImage = mEditImageLayout.findViewById(R.id.moodEditImagePart_fl_rotateImage);
            moodEditImagePart_fl_horizontalTurnOver = mEditImageLayout.findViewById(R.id.moodEditImagePart_fl_horizontalTurnOver);
            moodEditImagePart_fl_verticalTurnOver = mEditImageLayout.findViewById(R.id.moodEditImagePart_fl_verticalTurnOver);

            moodEditImagePart_fl_rotateImage.setOnClickListener(mInnerClickListener);
            moodEditImagePart_fl_horizontalTurnOver.setOnClickListener(mInnerClickListener);
            moodEditImagePart_fl_verticalTurnOver.setOnClickListener(mInnerClickListener);
        }
        return mEditImageLayout != null;
    }


    /**
     * Forwards a grid image tap from any category page to the owner unchanged.
     */
    private final MoodEditImageComponentAdapter.MoodEditImageComponentAdapterListener mImageListListener = new MoodEditImageComponentAdapter.MoodEditImageComponentAdapterListener() {
        @Override
        public void onMoodImageClicked(MoodImageEntity item) {
            if (mListener != null) {
                mListener.onImageClicked(item);
            }
        }
    };


    /**
     * Callbacks from this holder to its owner, which handles every load, selection and image
     * change they report.
     */
    public interface MoodEditImageListener {
        void onMoodImageCategoryLoadMoreTrigger(int position, MoodImageCategoryEntity categoryEntity);

        void onMoodImageNoneDataCategorySelected(int position, MoodImageCategoryEntity categoryEntity);

        void onMoodImageFailedClicked();

        void onCustomImageClicked();

        void onImageClicked(MoodImageEntity imageEntity);


        void onCustomImageSelected(MoodCustomImageEntity item, int position);   //选中自定义照片

        void onCustomImageSelectCanceled();//取消选中自定义照片

        void onEditCustomImageOpened();   //打开自定义照片的编辑界面

        void onEditCustomImageClosed();   //关闭自定义照片的编辑界面

        boolean canCloseEditImage();    //是否允许关闭图片编辑界面
        void onEditImageConfirmClicked();   //点击确定按钮-图片展示模式
        /**
         * Called with false and the selected position when the edit area opens, and with true when
         * confirm closes it while an image is selected.
         */
        void onEditImageTabChanged(boolean image, int position);

        void onDropCustomImageClicked();

        void onAddMoreCustomImageClicked();

        void onDeleteCustomImageClicked(MoodCustomImageEntity item, int position);

        void onRotateImageClicked(MoodCustomImageEntity item, int position);

        void onHorizontalTurnOverImageClicked(MoodCustomImageEntity item, int position);

        void onVerticalTurnOverImageClicked(MoodCustomImageEntity item, int position);
    }
}
