/*
 * Shows a host's background sound effects grouped by category, with a horizontal category tab list
 * driving a ViewPager2. Swiping is disabled on the pager, so pages change only through tab taps or
 * code. The first load goes through RoomCompereBGSModule.provideCompereBGS with
 * mBGSInitialCallback. On success it creates or refreshes the page adapter, refreshes the tabs,
 * restores the last clicked category once and shows the content state. A retry from the state
 * layout reloads through the cache-or-network provider. processCompereBGSUpdated requests again
 * with a second callback that only refreshes adapters that already exist.
 */
package com.pelnoren.chunk.controller.fragment.room.compere;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.adapter.room.compere.RoomCompereBGSTabAdapter;
import com.pelnoren.chunk.controller.adapter.room.compere.panel.RoomCompereBGSPageAdapter;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSResponseEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSModule;
import com.pelnoren.party.R;

import java.util.List;

public class RoomCompereBGSFragment extends BaseFragment {

    private TextView compereDialog_tv_noneBGSTitle;  //无音效文字
    private RecyclerView compereDialog_rv_bgsCategories;  //音效的类别
    private StateFrameLayout compereDialog_sfl_content;  //状态布局
    private ViewPager2 compereDialog_vp2_content;  //viewPage

    private View mRoot;
    private RoomCompereBGSPageAdapter mPagerAdapter;
    private RoomCompereBGSTabAdapter mTabAdapter;
    private RoomCompereTuneDialog.CompereListListener mListener;
    /**
     * Set on the first successful result whether or not a listener exists, so the restore of the
     * last clicked category is attempted at most once per fragment instance.
     */
    private boolean hasDoneInitialPosition;

    /**
     * Returns this for chaining. A listener set after the first successful result misses the
     * position restore, because the flag is already set by then.
     */
    public RoomCompereBGSFragment setListener(RoomCompereTuneDialog.CompereListListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation binds views and loads data. Later calls detach the kept root
        // from its old parent and return it unchanged, without reloading.
        if (mRoot == null) {
            mRoot = bindView(inflater, container, savedInstanceState);
            addListeners();
            initData();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mRoot);
            }
        }
        return mRoot;
    }

    private View bindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources resources = inflater.getContext().getResources();
        View root = inflater.inflate(R.layout.dialog_room_compere_bgs_layout, container, false);

        compereDialog_tv_noneBGSTitle = root.findViewById(R.id.compereDialog_tv_noneBGSTitle);

        compereDialog_rv_bgsCategories = root.findViewById(R.id.compereDialog_rv_bgsCategories);
        compereDialog_rv_bgsCategories.setLayoutManager(new LinearLayoutManager(compereDialog_rv_bgsCategories.getContext(), RecyclerView.HORIZONTAL, false));
        compereDialog_rv_bgsCategories.setItemAnimator(null);
        mTabAdapter = new RoomCompereBGSTabAdapter(resources);
        compereDialog_rv_bgsCategories.setAdapter(mTabAdapter);

        compereDialog_sfl_content = root.findViewById(R.id.compereDialog_sfl_content);

        compereDialog_vp2_content = root.findViewById(R.id.compereDialog_vp2_content);
        // With user input off, pages move only through setCurrentItem calls from tab taps and the
        // restore step.
        compereDialog_vp2_content.setUserInputEnabled(false);
        // ViewPager2 holds its pages in an internal RecyclerView as its first child, and
        // overscroll is turned off on that child.
        View childAt = compereDialog_vp2_content.getChildAt(0);
        if (childAt instanceof RecyclerView) {
            childAt.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }

        return root;
    }

    private void addListeners() {
        mTabAdapter.setListener(new RoomCompereBGSTabAdapter.TabClickListener() {
            @Override
            public void onPositionClicked(int cateoryPosition, CompereBGSCategoryEntity category) {
                // The page switch happens even for a null category; the listener is told only when
                // a category is present.
                compereDialog_vp2_content.setCurrentItem(cateoryPosition, false);
                if (category != null) {
                    if (mListener != null) {
                        mListener.onCompereBGSCategoryClicked(cateoryPosition, category);
                    }
                }
            }
        });

        compereDialog_vp2_content.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight on the page that is actually shown, including after
                // programmatic page changes.
                mTabAdapter.setSelectedPosition(position);
            }
        });

        compereDialog_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                FragmentActivity activity = getActivity();
                if (checkRun(activity)) {
                    // 1: loading
                    compereDialog_sfl_content.setState(1);
                    // A retry uses the cache-or-network provider, while the first load uses
                    // provideCompereBGS. Both report to the same initial callback.
                    RoomCompereBGSModule.provideCompereBGSEitherCacheOrNetwork(activity, BaseUserConfig.ins().getUserIdInt(), mBGSInitialCallback);
                }
            }
        });
    }

    private void initData() {
        RoomCompereBGSModule.provideCompereBGS(BaseUserConfig.ins().getUserIdInt(), mBGSInitialCallback);
    }
    //房间主播音效请求回调
    private final RoomCompereBGSModule.RoomCompereBGSModuleCallback mBGSInitialCallback = new RoomCompereBGSModule.RoomCompereBGSModuleCallback() {
        @Override
        public void onRequestRoomCompereBGSSucceed(boolean isFromCache, CompereBGSResponseEntity response) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                // 3: content already shown
                if (isFromCache || compereDialog_sfl_content.getCurrentState() != 3) {
                    List<CompereBGSCategoryEntity> categories = response.getEffectCategories();
                    SparseArray<List<CompereBGSEntity>> effectMap = response.getEffectsIdMap();
                    if (mPagerAdapter == null) {
                        // The maximum effect count is given only at construction, so later
                        // refreshes do not change it.
                        mPagerAdapter = new RoomCompereBGSPageAdapter(response.getMaxEffectCount(), new RoomCompereBGSPageAdapter.RoomCompereBGSPagerAdapterListener() {
                            @Override
                            public void onBGSClicked(CompereBGSEntity clickedBGS, List<CompereBGSEntity> cachedBGS) {
                                if (mListener != null) {
                                    mListener.onPlayBGSClicked(clickedBGS, cachedBGS);
                                }
                            }

                            @Override
                            public void onManageBGSClicked() {
                                if (mListener != null) {
                                    mListener.onManageBGSClicked();
                                }
                            }
                        });
                        // Data is loaded into the adapter before it is attached, so the pager's
                        // first layout already has pages.
                        mPagerAdapter.refresh(categories, effectMap);
                        compereDialog_vp2_content.setAdapter(mPagerAdapter);
                    } else {
                        mPagerAdapter.refresh(categories, effectMap);
                    }

                    mTabAdapter.refresh(categories);

                    if (!hasDoneInitialPosition) {
                        hasDoneInitialPosition = true;
                        if (mListener != null) {
                            hasDoneInitialPosition = true;
                            int lastClickedPosition = mListener.onProvideLastClickedCompereBGSCategoryPosition();
                            // The stored position is checked against the page count. With 4
                            // categories, a stored position of 6 or -1 leaves the pager on its
                            // current page.
                            if (lastClickedPosition >= 0 && lastClickedPosition < mPagerAdapter.getItemCount()) {
                                compereDialog_vp2_content.setCurrentItem(lastClickedPosition, false);
                                // Scrolls the tab list so the restored tab is visible; the
                                // page-change callback then moves the highlight.
                                compereDialog_rv_bgsCategories.scrollToPosition(lastClickedPosition);
                            }
                        }
                    }

                    compereDialog_tv_noneBGSTitle.setVisibility(View.GONE);
                    compereDialog_rv_bgsCategories.setVisibility(View.VISIBLE);
                    compereDialog_sfl_content.setState(3);
                }
            }
        }

        @Override
        public void onRequestRoomCompereBGSFailed(int errorCode, String errorDesc) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                // 1: loading, 2: failed
                if (compereDialog_sfl_content.getCurrentState() == 1) {
                    compereDialog_sfl_content.setState(2);
                }
            }
        }
    };
    //房间主播音效更改回调
    private final RoomCompereBGSModule.RoomCompereBGSModuleCallback mBGSUpdateCallback = new RoomCompereBGSModule.RoomCompereBGSModuleCallback() {
        @Override
        public void onRequestRoomCompereBGSSucceed(boolean isFromCache, CompereBGSResponseEntity response) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                if (mPagerAdapter != null) {
                    List<CompereBGSCategoryEntity> categories = response.getEffectCategories();
                    SparseArray<List<CompereBGSEntity>> effectMap = response.getEffectsIdMap();
                    mPagerAdapter.refresh(categories, effectMap);
                    mTabAdapter.refresh(categories);
                }
            }
        }

        // Failed updates are dropped, so the previously shown effects stay on screen.
        @Override
        public void onRequestRoomCompereBGSFailed(int errorCode, String errorDesc) {
        }
    };

    /**
     * Refetches the effect list through provideCompereBGS and routes the result to
     * mBGSUpdateCallback rather than the initial callback.
     */
    public void processCompereBGSUpdated() {
        RoomCompereBGSModule.provideCompereBGS(BaseUserConfig.ins().getUserIdInt(), mBGSUpdateCallback);
    }
}
