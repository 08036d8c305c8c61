/*
 * Screen with seven decoration categories. Each category is a ViewPager page holding a state
 * layout and a grid RecyclerView with its own adapter, and the tab views, indicator views, pages,
 * lists and adapters all share the index 0 to 6. Pages are inflated lazily in instantiateItem and
 * cached in arrays, so the presenter's per-page callbacks skip positions whose page or adapter
 * does not exist yet. Any page change, whether by swipe, tab click or presenter request, clears
 * the current selection and hides the bottom bar. Selecting an item records its tab, item and
 * position and shows the bar, whose preview and use buttons forward that selection to the
 * presenter.
 */
package com.pelnoren.chunk.controller.activity.users.dress.v3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.adapter.dress.v2.AbsDressAdapter;
import com.pelnoren.chunk.controller.adapter.dress.v2.CarDecorationAdapter;
import com.pelnoren.chunk.controller.adapter.dress.v2.ChatEffectAdapter;
import com.pelnoren.chunk.controller.adapter.dress.v2.HomeEffectAdapter;
import com.pelnoren.chunk.controller.adapter.dress.v2.InMicEffectAdapter;
import com.pelnoren.chunk.controller.adapter.dress.v2.OnMicEffectAdapter;
import com.pelnoren.chunk.controller.adapter.dress.v2.PanelAdapter;
import com.pelnoren.chunk.controller.adapter.dress.v2.PendantAdapter;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 装扮系列界面
 */
public class DressActivity2 extends BaseMVPFrameActivity<DressContract2.IPresenter, DressContract2.IModel> implements DressContract2.IView, AbsDressAdapter.DressAdapterListener {

    /**
     * Tab views in page order. A click is matched to its page index by comparing references
     * against this array.
     */
    private View[] mTabs;//选项卡
    private View tabIndicatorCar;
    private View tabIndicatorPendant;
    private View tabIndicatorPanel;
    private View tabIndicatorOnMic;
    private View tabIndicatorInMic;
    private View tabIndicatorChat;
    private View tabIndicatorHome;

    private ViewPager dressActivity2_vp_content;//页面切换
    private LinearLayout dressActivity2_ll_bottomBar;
    private BaseTextView dressActivity2_tv_use;//装扮——应用
    private BaseTextView dressActivity2_tv_preview;//装扮——预览
    // 控制条所在的滚动区
    private HorizontalScrollView mDressScrollRoot;

    // 每个页面的状态控制Layout
    private StateFrameLayout[] mPages;
    // 每个页面的列表
    private RecyclerView[] mRecyclerViews;
    // 每个页面的Adapter
    private AbsDressAdapter[] mAdapters;
    // 当前选中的物品的信息
    private DressDetailsInfo mCurrentSelectedInfo = null;
    // 当前选中的选项卡ID
    private int mCurrentSelectedTab = -1;
    // 当前选中的物品的位置
    private int mCurrentSelectedInfoPosition = -1;


    @Override
    protected void onInitFuture() {
        supportStatusBar(false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_dress);

        // The tab array and the three page arrays are all sized 7 to match getCount. Adding a
        // category means updating every array size, getCount, both switches and the indicator
        // fields together.
        mTabs = new View[7];
        mTabs[0] = findViewById(R.id.dressActivity2_ll_carDecorationTab);
        mTabs[1] = findViewById(R.id.dressActivity2_ll_pendantTab);
        mTabs[2] = findViewById(R.id.dressActivity2_ll_panelTab);
        mTabs[3] = findViewById(R.id.dressActivity2_ll_onMicTab);
        mTabs[4] = findViewById(R.id.dressActivity2_ll_inMicTab);
        mTabs[5] = findViewById(R.id.dressActivity2_ll_ChatTab);
        mTabs[6] = findViewById(R.id.dressActivity2_ll_HomeTab);
        tabIndicatorCar = findViewById(R.id.tabIndicatorCar);
        tabIndicatorPendant = findViewById(R.id.tabIndicatorPendant);
        tabIndicatorPanel = findViewById(R.id.tabIndicatorPanel);
        tabIndicatorOnMic = findViewById(R.id.tabIndicatorOnMic);
        tabIndicatorInMic = findViewById(R.id.tabIndicatorInMic);
        tabIndicatorChat = findViewById(R.id.tabIndicatorChat);
        tabIndicatorHome = findViewById(R.id.tabIndicatorHome);
        mDressScrollRoot = findViewById(R.id.mDressScrollRoot);
        dressActivity2_vp_content = findViewById(R.id.dressActivity2_vp_content);
        dressActivity2_ll_bottomBar = findViewById(R.id.dressActivity2_ll_bottomBar);
        dressActivity2_tv_use = findViewById(R.id.dressActivity2_tv_use);
        dressActivity2_tv_preview = findViewById(R.id.dressActivity2_tv_preview);

        mPages = new StateFrameLayout[7];
        mRecyclerViews = new RecyclerView[7];
        mAdapters = new AbsDressAdapter[7];

        // Keeps one neighbouring page attached on each side. Pages removed by destroyItem stay
        // cached in mPages and are re-added rather than inflated again.
        dressActivity2_vp_content.setOffscreenPageLimit(1);
        dressActivity2_vp_content.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 7;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Inflation, the adapter and onPageViewCreated happen once per position. Later
                // calls reuse the cached layout.
                if(mPages[position] == null){
                    mPages[position] = (StateFrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.part_dress_activity_content, container, false);
                    mPages[position].resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            // Retry reloads only this page's data, using the position captured
                            // when the page was built.
                            mPresenter.rerequestData(position);
                        }
                    });
                    mRecyclerViews[position] = mPages[position].findViewById(R.id.dressActivity2_rv_content);
                    // All seven pages inflate the same layout. Clearing the id keeps their
                    // RecyclerViews from sharing one id in the same view hierarchy, where saved
                    // view state is keyed by id.
                    mRecyclerViews[position].setId(View.NO_ID);

                    // Without an item animator, notify-based refreshes of selection and using
                    // marks redraw items in place without change animations.
                    mRecyclerViews[position].setItemAnimator(null);

                    // The pendant page uses three columns and every other page uses two. Each case
                    // also creates the adapter type for that category, passing its page index.
                    switch (position){
                        case 0://座驾
                            mRecyclerViews[position].setLayoutManager(new GridLayoutManager(container.getContext(), 2, RecyclerView.VERTICAL, false));
                            mAdapters[position] = new CarDecorationAdapter(position);
                            break;
                        case 1://挂件
                            mRecyclerViews[position].setLayoutManager(new GridLayoutManager(container.getContext(), 3, RecyclerView.VERTICAL, false));
                            mAdapters[position] = new PendantAdapter(position);
                            break;
                        case 2://面板
                            mRecyclerViews[position].setLayoutManager(new GridLayoutManager(container.getContext(), 2, RecyclerView.VERTICAL, false));
                            mAdapters[position] = new PanelAdapter(position);
                            break;
                        case 3://麦上效果
                            mRecyclerViews[position].setLayoutManager(new GridLayoutManager(container.getContext(), 2, RecyclerView.VERTICAL, false));
                            mAdapters[position] = new OnMicEffectAdapter(position);
                            break;
                        case 4://麦下效果
                            mRecyclerViews[position].setLayoutManager(new GridLayoutManager(container.getContext(), 2, RecyclerView.VERTICAL, false));
                            mAdapters[position] = new InMicEffectAdapter(position);
                            break;
                        case 5://聊天效果
                            mRecyclerViews[position].setLayoutManager(new GridLayoutManager(container.getContext(), 2, RecyclerView.VERTICAL, false));
                            mAdapters[position] = new ChatEffectAdapter(position);
                            break;
                        case 6://主页效果
                            mRecyclerViews[position].setLayoutManager(new GridLayoutManager(container.getContext(), 2, RecyclerView.VERTICAL, false));
                            mAdapters[position] = new HomeEffectAdapter(position);
                            break;
                    }

                    mRecyclerViews[position].setAdapter(mAdapters[position]);
                    mAdapters[position].setListener(DressActivity2.this);
                    // Called only after the adapter is attached, so data the presenter sends for
                    // this position finds an adapter to fill.
                    mPresenter.onPageViewCreated(position);
                }
                // The cached page can be added again because destroyItem removed it from the
                // container.
                container.addView(mPages[position]);
                return mPages[position];
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detaches the view. The cached page, list and adapter are kept for reuse.
                if(object instanceof View){
                    container.removeView((View) object);
                }
            }
        });
        dressActivity2_vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, @Px int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Order matters here. The previous tab's adapter highlight is cleared using
                // mCurrentSelectedTab before clearSelectedItem resets it to -1. Swapping those two
                // calls would leave the old highlight visible.
                slidingPosition(position);
                if (mRecyclerViews[position] != null) {
                    mRecyclerViews[position].scrollToPosition(0);
                }
                mPresenter.switchTab(position);
                clearSelectedAdapter(mCurrentSelectedTab);
                clearSelectedItem();
                hideBottomBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View dressActivity2_iv_back = findViewById(R.id.dressActivity2_iv_back);
        supportTitleView(dressActivity2_iv_back, true);
        dressActivity2_iv_back.setOnClickListener(mInnerClickListener);
        // Tabs share the click listener and are handled by its default branch.
        for(View tab : mTabs) { tab.setOnClickListener(mInnerClickListener); }
        dressActivity2_tv_use.setOnClickListener(mInnerClickListener);
        dressActivity2_tv_preview.setOnClickListener(mInnerClickListener);

        // The first page appears without onPageSelected firing, so its indicator is set here.
        slidingPosition(0);
    }

    /**
     * Hides all seven indicators, then shows only the one for position. A value outside 0 to 6
     * leaves every indicator hidden.
     */
    private void slidingPosition(int position) {
        tabIndicatorCar.setVisibility(View.GONE);
        tabIndicatorPendant.setVisibility(View.GONE);
        tabIndicatorPanel.setVisibility(View.GONE);
        tabIndicatorOnMic.setVisibility(View.GONE);
        tabIndicatorInMic.setVisibility(View.GONE);
        tabIndicatorChat.setVisibility(View.GONE);
        tabIndicatorHome.setVisibility(View.GONE);
        switch (position) {
            case 0://座驾
                tabIndicatorCar.setVisibility(View.VISIBLE);
                break;
            case 1://挂件
                tabIndicatorPendant.setVisibility(View.VISIBLE);
                break;
            case 2://面板
                tabIndicatorPanel.setVisibility(View.VISIBLE);
                break;
            case 3://麦上效果
                tabIndicatorOnMic.setVisibility(View.VISIBLE);
                break;
            case 4://麦下效果
                tabIndicatorInMic.setVisibility(View.VISIBLE);
                break;
            case 5://聊天效果
                tabIndicatorChat.setVisibility(View.VISIBLE);
                break;
            case 6://主页效果
                tabIndicatorHome.setVisibility(View.VISIBLE);
                break;
        }
    }

    private final View.OnClickListener mInnerClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            // Back finishes the activity. Preview and use act on the current selection. Any other
            // view is treated as a possible tab.
            switch (v.getId()) {
                case R.id.dressActivity2_iv_back://返回
                    finish();
                    break;
                case R.id.dressActivity2_tv_preview://预览
                    // Preview and use do nothing while no item is selected.
                    if (mCurrentSelectedInfo != null) {
                        mPresenter.preview(mCurrentSelectedTab, mCurrentSelectedInfo);
                    }
                    break;
                case R.id.dressActivity2_tv_use://使用
                    if (mCurrentSelectedInfo != null) {
                        mPresenter.use(mCurrentSelectedTab, mCurrentSelectedInfo, mCurrentSelectedInfoPosition);
                    }
                    break;
                default:
                    int length = mTabs.length;
                    for (int i = 0; i < length; i++) {
                        if(mTabs[i] == v){
                            // Switching without smooth scroll still triggers onPageSelected when
                            // the page changes, which clears the selection and hides the bar.
                            dressActivity2_vp_content.setCurrentItem(i, false);
                            final View selectedView = mTabs[i];
                            if (mDressScrollRoot != null) {
                                // Posted so the widths and left offsets read below come from a
                                // finished layout.
                                mDressScrollRoot.post(() -> {
                                    if (selectedView == null){
                                        return;
                                    }
                                    // Centres the tab in the scroll area. For example, tab left
                                    // 600, tab width 120 and area width 360 give 600 - (360 - 120)
                                    // / 2 = 480, placing the tab at 120 to 240 of a 360-wide
                                    // viewport. HorizontalScrollView.scrollTo clamps values that
                                    // fall outside the scrollable range.
                                    int end = selectedView.getLeft() - (mDressScrollRoot.getWidth() - selectedView.getWidth()) / 2;
                                    mDressScrollRoot.scrollTo(end, 0);
                                });
                            }
                            break;
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    protected DressContract2.IPresenter providePresenter() {
        return new DressPresenter2();
    }

    @Override
    protected DressContract2.IModel provideModel() {
        return new DressModel2();
    }

    @Override
    public void onReceivedDecorations(ArrayList<DressDetailsInfo> resources, ArrayList<DressDetailsInfo> collections, int position) {
        // Data for a page whose adapter has not been created yet is dropped here.
        if (mAdapters[position] != null) {
            mAdapters[position].refreshData(resources, collections);
        }
    }

    @Override
    public void onReceivedShowSucceedInstructions(int position) {
        if (mPages[position] != null) {
            // Each of these three callbacks is ignored while the page for that position has not
            // been inflated.
            mPages[position].setState(3);
        }
    }

    @Override
    public void onReceivedShowLoadingInstructions(int position) {
        if (mPages[position] != null) {
            mPages[position].setState(1);
        }
    }

    @Override
    public void onReceivedShowErrorInstructions(int position) {
        if (mPages[position] != null) {
            mPages[position].setState(2);
        }
    }

    @Override
    public void onReceivedRefreshUsingItem(int tab, DressDetailsInfo lastInfo, int lastInfoPosition, boolean clear) {
        // Moves the adapter's in-use mark. lastInfo and lastInfoPosition identify the item, and
        // clear is passed on to the adapter.
        if (mAdapters[tab] != null) {
            mAdapters[tab].notifyUsingPositionChanged(lastInfo, lastInfoPosition, clear);
        }

        // Reference comparison. The bottom bar's button is refreshed only when the changed item is
        // the one currently selected.
        if (mCurrentSelectedInfo == lastInfo) {
            refreshBottomBarStatus(mCurrentSelectedInfo);
        }
    }

    @Override
    public void onReceivedSwitchTab(int tab) {
        // Goes through onPageSelected like a swipe, so the selection is cleared if the page
        // actually changes.
        dressActivity2_vp_content.setCurrentItem(tab, false);
    }

    @Override
    public void onReceivedClearSelectedItems(int tab) {
        // Only clears the selection when it belongs to the tab the presenter names.
        if (mCurrentSelectedTab == tab) {
            hideBottomBar();
            clearSelectedItem();
        }
    }

    @Override
    public void onReceivedClearNewTags(int position, boolean frontend) {

        if (mAdapters[position] != null) {
            mAdapters[position].clearNewStatus(frontend);
        }

    }

    private void clearSelectedAdapter(int tab) {
        // -1 means no tab is selected. The bounds and null checks skip tabs whose adapter was
        // never created.
        if (tab != -1 && tab < mAdapters.length && mAdapters[tab] != null) {
            mAdapters[tab].clearSeletcedStatus();
        }
    }


    /**
     * Resets to the -1, -1 and null values that the preview and use branches test before calling
     * the presenter.
     */
    private void clearSelectedItem() {
        mCurrentSelectedTab = -1;
        mCurrentSelectedInfoPosition = -1;
        mCurrentSelectedInfo = null;
    }

    private void showBottomBar() {
        dressActivity2_ll_bottomBar.setVisibility(View.VISIBLE);
    }

    private void hideBottomBar() {
        dressActivity2_ll_bottomBar.setVisibility(View.GONE);
    }


    private void refreshBottomBarStatus(DressDetailsInfo info) {
        if (info == null) {
            return;
        }

        // 正在使用中，显示【停止使用】
        if (info.hasApply()) {
            dressActivity2_tv_use.setText(R.string.dress_use_stop_use);
            dressActivity2_tv_use.setBackgroundResource(R.drawable.me_dress_redbutton);
        }
        // 拥有并且未在使用中， 显示【使用】
        else if (info.hasObtain() && !info.hasApply()) {
            dressActivity2_tv_use.setText(R.string.dress_collection_preview_apply);
            dressActivity2_tv_use.setBackgroundResource(R.drawable.me_dress_redbutton);
        }
        // 未拥有，显示【使用】并置灰
        else if (!info.hasObtain()) {
            dressActivity2_tv_use.setText(R.string.dress_collection_preview_apply);
            dressActivity2_tv_use.setBackgroundColor(ContextCompat.getColor(dressActivity2_tv_use.getContext(), R.color.color_a3a9b5));
        }

    }

    @Override
    public void onItemSelected(int tab, DressDetailsInfo info, int position) {
        // Clears the highlight left in another tab's adapter. When the previous tab is -1,
        // clearSelectedAdapter ignores it.
        if (tab != mCurrentSelectedTab) {
            clearSelectedAdapter(mCurrentSelectedTab);
        }

        mCurrentSelectedInfo = info;
        mCurrentSelectedTab = tab;
        mCurrentSelectedInfoPosition = position;

        // The button text is set before the bar becomes visible, so it never shows the previous
        // item's state.
        refreshBottomBarStatus(info);
        showBottomBar();
    }


}
