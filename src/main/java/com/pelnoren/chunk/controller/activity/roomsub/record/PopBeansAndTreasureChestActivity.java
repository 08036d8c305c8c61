/*
 * Shows two record lists in a ViewPager2, a beans list and a treasure chest list, each held by its
 * own fragment with its own pagination offset and optional filter, and sends all loading through
 * the presenter. Page switches, pull to refresh, load more, filter choice and retry each disable
 * the page's sort button or show the shared refresh spinner, then call a presenter request with an
 * offset (0 for a fresh list) and a filter. The presenter answers through the IView callbacks,
 * which turn the sort button back on and hand data or failure to the matching fragment. The
 * refresh layout is set in initViews and the fragments in initData, and the listeners and
 * callbacks use both.
 */
package com.pelnoren.chunk.controller.activity.roomsub.record;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordBombInfo;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback.SwipeRefreshAttribute;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow.PopChooseTypeEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public final class PopBeansAndTreasureChestActivity extends BaseMVPFrameActivity<PopBeansAndTreasureChestContract.IPresenter, PopBeansAndTreasureChestContract.IModel> implements PopBeansAndTreasureChestContract.IView, PopBeansAndTreasureChestViewPagePagination.OnRetryPopBeansAndTreasureChestListener, SwipeRefreshAttribute, SwipeRefreshCallback.View {
    private ViewPager2 mVpViewPager;
    /**
     * Filter chosen on the beans page; null means none picked yet, which the change check treats
     * like the first option.
     */
    private PopChooseTypeEntity mPopBeansFragmentChooseTypeEntity = null;
    /**
     * Filter chosen on the treasure page; starts null with the same meaning as the beans filter.
     */
    private PopChooseTypeEntity mTreasureChestFragmentChooseTypeEntity;
    /**
     * One popup created on first use and shared by both pages; each option click re-fills it with
     * that page's options and listener.
     */
    private PopChooseTypeWindow mPopChooseTypeWindow;

    /**
     * 标题
     */
    private final Integer[] titles = {R.string.pop_beans_text, R.string.pop_treasure_chest_text};

    @Override
    protected PopBeansAndTreasureChestContract.IPresenter providePresenter() {
        return new PopBeansAndTreasureChestPresenter();
    }

    @Override
    protected PopBeansAndTreasureChestContract.IModel provideModel() {
        return new PopBeansAndTreasureChestModel();
    }

    /**
     * Created once in initData; the pager adapter and all callbacks use these same instances.
     */
    private PopBeansFragment mPopBeansFragment;
    private TreasureChestFragment mTreasureChestFragment;

    @Override
    protected void initData() {
        mPopBeansFragment = new PopBeansFragment();
        mPopBeansFragment.setOnRetryPopBeansAndTreasureChestListener(this);
        mTreasureChestFragment = new TreasureChestFragment();
        mTreasureChestFragment.setOnRetryPopBeansAndTreasureChestListener(this);
        mVpViewPager = findViewById(R.id.beanTreasureActivity_vpViewPager);
        // Keeps the neighbouring page alive, so the other fragment and its loaded list survive a
        // page switch.
        mVpViewPager.setOffscreenPageLimit(1);
        final ViewPager2 viewPager = mVpViewPager;
        if (viewPager != null) {
            viewPager.setAdapter(new FragmentStateAdapter(this) {
                @Override
                public Fragment createFragment(int position) {
                    // Returns the stored instances rather than new ones, so the listeners set
                    // below stay attached to the fragments the pager shows.
                    return position == 0 ? mPopBeansFragment : mTreasureChestFragment;
                }

                @Override
                public int getItemCount() {
                    // Fixed at two pages, matching the two entries in titles.
                    return 2;
                }
            });
            // The page callback starts the first load of a page when it is selected.
            viewPager.registerOnPageChangeCallback(pageChangeCallback);
        }
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.voice_chat_room_gift_record_title);

        MaterialTabLayout mTab = findViewById(R.id.mTab);
        //参数1是ViewPager，参数2是标题集合
        mTab.attachTabText(mVpViewPager, titles);

        // Reads the offset before doLoadMore runs, then asks for the next page from that offset
        // with the current beans filter.
        mPopBeansFragment.setOnRefreshListener(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                if (mPopBeansFragment != null) {
                    mPopBeansFragment.setSortButtonEnable(false);
                    long lastOffset = mPopBeansFragment.getLastOffset();
                    onReceivedRefresh();
                    mPopBeansFragment.doLoadMore();
                    mPresenter.requestPopBeansRecord(lastOffset, mPopBeansFragmentChooseTypeEntity);
                }
            }
        });
        mPopBeansFragment.setOnOptionClickListener((typeEntities, view, index) -> {
            if (mPopChooseTypeWindow == null) {
                mPopChooseTypeWindow = new PopChooseTypeWindow(this);
            }
            mPopChooseTypeWindow.setData(typeEntities, new PopChooseTypeWindow.OnPopChooseTypeItemChooseListener() {
                @Override
                public void onItemChoose(PopChooseTypeEntity chooseTypeEntity) {
                    // Example: with no filter chosen yet, picking typeEntities[0] gives false and
                    // no request, picking typeEntities[1] gives true; once a filter is stored, any
                    // other instance by reference counts as a change.
                    boolean isChange = mPopBeansFragmentChooseTypeEntity == null ? chooseTypeEntity != typeEntities[0] : mPopBeansFragmentChooseTypeEntity != chooseTypeEntity;
                    mPopBeansFragmentChooseTypeEntity = chooseTypeEntity;
                    // Runs even without a change so the fragment shows the picked option.
                    mPopBeansFragment.refreshSelectedChooseType(chooseTypeEntity);
                    if (isChange) {
                        mPopBeansFragment.setSortButtonEnable(false);
                        // A new filter restarts the list from offset 0.
                        mPresenter.requestPopBeansRecord(0, chooseTypeEntity);
                    }
                }
                @Override
                public void onCancel() {
                    // Cancelling restores the previous selection, which is null if no filter was
                    // ever picked.
                    mPopBeansFragment.refreshSelectedChooseType(mPopBeansFragmentChooseTypeEntity);
                }
            }).show(view, index);
        });
        mTreasureChestFragment.setOnRefreshListener(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                if (mTreasureChestFragment != null) {
                    long lastOffset = mTreasureChestFragment.getLastOffset();
                    // A negative offset from the treasure fragment stops load more here; 0 or
                    // above requests the next page.
                    if (lastOffset >= 0) {
                        mTreasureChestFragment.setSortButtonEnable(false);
                        onReceivedRefresh();
                        mTreasureChestFragment.doLoadMore();
                        mPresenter.requestPopTreasureChestRecord(lastOffset, mTreasureChestFragmentChooseTypeEntity);
                    }
                }
            }
        });
        mTreasureChestFragment.setOnOptionClickListener((typeEntities, view, index) -> {
            if (mPopChooseTypeWindow == null) {
                mPopChooseTypeWindow = new PopChooseTypeWindow(this);
            }
            mPopChooseTypeWindow.setData(typeEntities, new PopChooseTypeWindow.OnPopChooseTypeItemChooseListener() {
                @Override
                public void onItemChoose(PopChooseTypeEntity chooseTypeEntity) {
                    // Same change check as the beans page, against the treasure filter and the
                    // first treasure option.
                    boolean isChange = mTreasureChestFragmentChooseTypeEntity == null ? chooseTypeEntity != typeEntities[0] : mTreasureChestFragmentChooseTypeEntity != chooseTypeEntity;
                    mTreasureChestFragmentChooseTypeEntity = chooseTypeEntity;
                    mTreasureChestFragment.refreshSelectedChooseType(chooseTypeEntity);
                    if (isChange) {
                        mTreasureChestFragment.setSortButtonEnable(false);
                        // A new treasure filter also restarts from offset 0.
                        mPresenter.requestPopTreasureChestRecord(0, chooseTypeEntity);
                    }
                }

                @Override
                public void onCancel() {
                    mTreasureChestFragment.refreshSelectedChooseType(mTreasureChestFragmentChooseTypeEntity);
                }
            }).show(view, index);
        });
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.pop_beans_and_treasure_chest_layout);
        beanTreasureActivity_swipeRefreshLayout = findViewById(R.id.beanTreasureActivity_swipeRefreshLayout);
        // Both methods end in setCanRefresh(false) and setCanLoadMore(false), so the pull gestures
        // start switched off.
        enableRefresh(false);
        enableLoadMore(false);
        beanTreasureActivity_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the page on screen is refreshed, always from offset 0.
                int currentItem = mVpViewPager.getCurrentItem();
                if (currentItem == 0) {
                    mPopBeansFragment.doRefresh();
                    // Pull to refresh on the beans page keeps the chosen filter, like the treasure
                    // page.
                    mPresenter.requestPopBeansRecord(0, mPopBeansFragmentChooseTypeEntity);
                } else {
                    mTreasureChestFragment.doRefresh();
                    mPresenter.requestPopTreasureChestRecord(0, mTreasureChestFragmentChooseTypeEntity);
                }
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * 页面切换的回调接口
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Marks one fragment in and the other out, then lets the switch method decide whether
            // a first load is needed.
            if (position == 0) {
                if (mPopBeansFragment != null) {
                    mPopBeansFragment.onPageIn();
                }
                if (mTreasureChestFragment != null) {
                    mTreasureChestFragment.onPageOut();
                }
                switchToKBeans();
            } else {
                if (mPopBeansFragment != null) {
                    mPopBeansFragment.onPageOut();
                }
                if (mTreasureChestFragment != null) {
                    mTreasureChestFragment.onPageIn();
                }
                switchToTreasure();
            }
        }
    };

    /**
     * 触发宝箱请求
     */
    private void switchToTreasure() {
        // Loads only when the fragment reports offset 0; any other offset keeps the list already
        // shown and sends no request.
        if (mTreasureChestFragment != null) {
            mTreasureChestFragment.resumeLoading();
            long lastOffset = mTreasureChestFragment.getLastOffset();
            if (0 == lastOffset) {
                mTreasureChestFragment.doRefresh();
                mTreasureChestFragment.setSortButtonEnable(false);
                onReceivedRefresh();
                // lastOffset is 0 here, so this is a fresh request with the stored treasure
                // filter.
                mPresenter.requestPopTreasureChestRecord(lastOffset, mTreasureChestFragmentChooseTypeEntity);
            }
        }
    }

    /**
     * 触发k豆请求
     */
    private void switchToKBeans() {
        if (mPopBeansFragment != null) {
            mPopBeansFragment.resumeLoading();
            long lastOffset = mPopBeansFragment.getLastOffset();
            // Same rule as the treasure page: a request is sent only when the offset is 0.
            if (0 == lastOffset) {
                mPopBeansFragment.doRefresh();
                mPopBeansFragment.setSortButtonEnable(false);
                onReceivedRefresh();
                // This first load passes null as the filter, not the stored beans filter.
                mPresenter.requestPopBeansRecord(0, null);
            }
        }
    }

    @Override
    public void onReceivedPopBeansRecord(ArrayList<RecordBombInfo> list, String myBombNum, int offset) {
        if (mPopBeansFragment != null) {
            // Every result and failure callback turns the sort button back on, since each request
            // path turns it off first.
            mPopBeansFragment.setSortButtonEnable(true);
            // setData replaces the list for a fresh load, while the load-more callback below uses
            // addData to append.
            mPopBeansFragment.setData(list, myBombNum, offset);
        }
    }

    @Override
    public void onLoadMoreReceivedPopBeansRecord(ArrayList<RecordBombInfo> list, int offset) {
        if (mPopBeansFragment != null) {
            mPopBeansFragment.setSortButtonEnable(true);
            mPopBeansFragment.addData(list, offset);
        }
    }

    @Override
    public void onReceivedPopBeansRecordFailed() {
        if (mPopBeansFragment != null) {
            mPopBeansFragment.setSortButtonEnable(true);
            mPopBeansFragment.onReceivedPopBeansRecordFailed();
        }
    }

    @Override
    public void onReceivedPopTreasureChestRecord(ArrayList<RecordTreasureInfo> list, String myBombNum, int offset) {
        if (mTreasureChestFragment != null) {
            mTreasureChestFragment.setSortButtonEnable(true);
            mTreasureChestFragment.setData(list, myBombNum, offset);
        }
    }

    @Override
    public void onPullReceivedPopTreasureChestRecord(ArrayList<RecordTreasureInfo> list, int offset) {
        if (mTreasureChestFragment != null) {
            mTreasureChestFragment.setSortButtonEnable(true);
            mTreasureChestFragment.addData(list, offset);
        }
    }

    @Override
    public void onReceivedPopTreasureChestFailed() {
        if (mTreasureChestFragment != null) {
            mTreasureChestFragment.setSortButtonEnable(true);
            mTreasureChestFragment.onReceivedPopTreasureChestFailed();
        }
    }

    @Override
    public void onReceivedPopBeansRecordNoPermission(long offset) {
        if (mPopBeansFragment != null) {
            mPopBeansFragment.setSortButtonEnable(true);
            mPopBeansFragment.onReceivedPopBeansRecordNoPermission();
            // An offset above 0 means the request was a load more, so the fragment is also told
            // that load more failed.
            if (offset > 0) {
                mPopBeansFragment.onReceivedPopTreasureChestLoadMoreFailed();
            }
        }
    }

    @Override
    public void onReceivedPopTreasureChestRecordNoPermission(long offset) {
        if (mTreasureChestFragment != null) {
            mTreasureChestFragment.setSortButtonEnable(true);
            mTreasureChestFragment.onReceivedPopTreasureChestRecordNoPermission();
            // Same rule for the treasure page: offset above 0 marks a failed load more.
            if (offset > 0) {
                mTreasureChestFragment.onReceivedPopTreasureChestLoadMoreFailed();
            }
        }
    }

    @Override
    public void onReceivedPopTreasureChestLoadMoreFail() {
        if (mTreasureChestFragment != null) {
            mTreasureChestFragment.setSortButtonEnable(true);
            mTreasureChestFragment.onReceivedPopTreasureChestLoadMoreFailed();
        }
    }

    @Override
    public void onReceivedPopBeansRecordLoadMoreFail() {
        if (mPopBeansFragment != null) {
            mPopBeansFragment.setSortButtonEnable(true);
            mPopBeansFragment.onReceivedPopTreasureChestLoadMoreFailed();
        }
    }

    @Override
    public void onRetry(int requestEntity) {
        // requestEntity selects which list to reload; both stored filters are passed and the
        // presenter picks the matching one.
        onReceivedRefresh();
        mPresenter.requestRecord(requestEntity, mPopBeansFragmentChooseTypeEntity, mTreasureChestFragmentChooseTypeEntity);
    }

    @Override
    public void onDestroyed() {
        // Removes the callback added in initData so page events stop reaching this activity.
        mVpViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onReceivedRefresh() {
        // The field is set in initViews; the null check skips the spinner if that has not run.
        final SwipeRefreshSmartMoreLayout layout = beanTreasureActivity_swipeRefreshLayout;
        if (layout != null) {
            layout.setRefreshing(true);
        }
    }

    @Override
    public void onReceivedLoadFinish(boolean canRefresh, boolean canLoadMore) {
        final SwipeRefreshSmartMoreLayout layout = beanTreasureActivity_swipeRefreshLayout;
        if (layout != null) {
            // Stops the spinner and applies canRefresh; load more on the layout stays off in every
            // case.
            layout.loadFinish();
            layout.setCanRefresh(canRefresh);
            layout.setCanLoadMore(false);
        }
    }

    /**
     * Shared by both pages; initViews sets it from the layout.
     */
    private SwipeRefreshSmartMoreLayout beanTreasureActivity_swipeRefreshLayout;

    @Override
    public void enableRefresh(boolean enable) {
        beanTreasureActivity_swipeRefreshLayout.setCanRefresh(false);
    }

    @Override
    public void enableLoadMore(boolean enable) {
        beanTreasureActivity_swipeRefreshLayout.setCanLoadMore(false);
    }
}
