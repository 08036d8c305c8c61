/*
 * Shows the vocal lesson home page, with recommended, set and all-lesson sections filled from a
 * LessonHomeInfo fetched through VocalMainData. requestData starts a fetch whose result comes back
 * to onSuccess or onFail. These stop the spinner, decide whether pull-to-refresh is allowed, and
 * then bind the sections or show an error state or toast. The interceptFlag bits leave a gesture
 * to a host, and each start and end of loading is also reported to the optional
 * mSwipeRefreshCallback. setSwipeRefreshCallback, setInterceptFlag and setArguments are meant to
 * run before the view is created.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NoScrollGridView;
import com.pelnoren.chunk.app.widget.NoScrollListView;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.vocal.AbsVocalListViewAdapter;
import com.pelnoren.chunk.controller.adapter.vocal.LessonAllAdapter;
import com.pelnoren.chunk.controller.adapter.vocal.LessonRecommendAdapter;
import com.pelnoren.chunk.controller.adapter.vocal.LessonSetAdapter;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.model.vocal.LessonHomeInfo;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.chunk.model.vocal.VocalMainData;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class VocalMainFragment extends BaseFragment implements IFragmentPager, VocalMainData.IVocalHomeListener,
        AbsVocalListViewAdapter.IItemListener, SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.Action {

    private View mRootView;
    private ScrollView scrollView;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private StateFrameLayout mStateFrameLayout;
    private boolean isFromDefaultActivity = false;

    private View recommendLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LessonRecommendAdapter lessonRecommendAdapter;
    private View setLessonLayout;
    private NoScrollListView setsListView;
    private LessonSetAdapter lessonSetAdapter;
    private View allVocalLayout;
    private NoScrollGridView allListGridView;
    private LessonAllAdapter lessonAllAdapter;
    private LessonHomeInfo mHomeInfo;
    private VocalMainData mData;
    /**
     * Optional host view. When it is null, loading events reach only the fragment's own layout.
     */
    private SwipeRefreshCallback.View mSwipeRefreshCallback;
    // bit 1: refresh is handled by the host, bit 2: load more is handled by the host
    private int interceptFlag = 0;

    public VocalMainFragment setSwipeRefreshCallback(SwipeRefreshCallback.View swipeRefreshCallback) {
        mSwipeRefreshCallback = swipeRefreshCallback;
        return this;
    }

    /**
     * Rebuilds the mask from zero by OR-ing every argument, so earlier calls are dropped. Null or
     * no arguments leave 0, and the fragment then handles both gestures itself. For example, (1,
     * 2) gives 3, which blocks both gestures on this fragment's layout.
     */
    public VocalMainFragment setInterceptFlag(int... interceptFlag) {
        this.interceptFlag = 0;
        if (interceptFlag != null) {
            for (int flag : interceptFlag) {
                this.interceptFlag |= flag;
            }
        }
        return this;
    }

    /**
     * 页面点击事件
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Search opens with a plain startActivity and the other targets open through
            // startEnterActivity. Ids not listed here do nothing.
            int id = v.getId();
            if (id == R.id.search_layout) {//搜索
                startActivity(new Intent(getContext(), VocalSearchActivity.class));
            } else if (id == R.id.my_vocal_tv) {//我的声乐课堂
                startEnterActivity(UserVocalActivity.class);
            } else if (id == R.id.all_vocal_tv//声乐课海清版标题
                    || id == R.id.all_vocal_more_tv) {//全部课程
                startEnterActivity(VocalLibraryActivity.class);
            } else if (id == R.id.suit_of_vocal_more_tv) {//声乐套餐
                startEnterActivity(VocalSetActivity.class);
            }
        }
    };

    @Override
    protected <T extends View> T findViewById(int idRes) {
        // Returns null until onCreateView has inflated mRootView, so initView and every other
        // lookup must run after inflation.
        return mRootView != null ? mRootView.findViewById(idRes) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // isFromDefaultActivity is set by setArguments, so that call has to come before this
        // method for the white status bar mode to be chosen.
        if (isFromDefaultActivity) {
            StatusBarUtil.setStatusBarMode(activity, R.color.white);
        } else {
            StatusBarUtil.setStatusBarTranslucentMode(activity, true);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.vocal_home_layout, container, false);
            initView();
        } else {
            // The cached root view may still be attached to the container from an earlier view
            // creation. Android refuses to add a view that already has a parent, so it is detached
            // before being returned again.
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The flag changes only when the key is present, so a bundle without it keeps the previous
        // value.
        if (args != null && args.containsKey("is_from_default_activity")) {
            isFromDefaultActivity = args.getBoolean("is_from_default_activity", false);
        }
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        // Both gestures start disabled. enableRefresh and enableLoadMore also mask out any gesture
        // that interceptFlag gives to the host.
        enableRefresh(false);
        enableLoadMore(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                requestData(true);
            }

            @Override
            public void onLoadMore() {

            }
        });
        mStateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        scrollView = (ScrollView) findViewById(R.id.root_view);
        recommendLayout = findViewById(R.id.recommend_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recommend_lesson_layout);
        setLessonLayout = findViewById(R.id.set_lesson_layout);
        setsListView = (NoScrollListView) findViewById(R.id.lesson_set_list_view);
        allVocalLayout = findViewById(R.id.all_vocal_layout);
        allListGridView = (NoScrollGridView) findViewById(R.id.all_vocal_grid_view);
        //搜索
        findViewById(R.id.search_layout).setOnClickListener(clickListener);
        //我的声乐课堂
        findViewById(R.id.my_vocal_tv).setOnClickListener(clickListener);
        //声乐课海清版标题
        findViewById(R.id.all_vocal_tv).setOnClickListener(clickListener);
        findViewById(R.id.suit_of_vocal_more_tv).setOnClickListener(clickListener);
        //全部课程
        findViewById(R.id.all_vocal_more_tv).setOnClickListener(clickListener);
        // In a horizontal grid the span count is the number of rows, so recommendations scroll
        // sideways. bindData changes the count for each result.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        //空页面：重新刷新
        mStateFrameLayout.resetOnRetryListener(() -> {
            // Sets state 1, the same state requestData moves to from the network-error state, and
            // hides the content until bindData makes it visible again.
            mStateFrameLayout.setState(1);
            scrollView.setVisibility(View.INVISIBLE);
            requestData(true);
        });
    }

    private void bindData(final LessonHomeInfo data) {
        FragmentActivity activity = getActivity();
        // A result that arrives when checkRun fails for the activity, or that carries null data,
        // changes nothing, so mHomeInfo and the current views stay as they were.
        if (checkRun(activity) && data != null) {
            mHomeInfo = data;
            mStateFrameLayout.setState(3);
            scrollView.setVisibility(View.VISIBLE);
            ArrayList<LessonsBaseInfo> recommendList = data.getRecommendList();
            String currencySymbol = data.getCurrencySymbol();
            if (CollectionUtils.isEmpty(recommendList)) {
                recommendLayout.setVisibility(View.GONE);
            } else {
                recommendLayout.setVisibility(View.VISIBLE);
                // Each adapter is created once, on the first non-empty data for its section, and
                // reused afterwards. Later results only call setData.
                if (lessonRecommendAdapter == null) {
                    lessonRecommendAdapter = new LessonRecommendAdapter(activity);
                    lessonRecommendAdapter.setVocalListener(this::toDetail);
                    recyclerView.setAdapter(lessonRecommendAdapter);
                }
                // Fewer than 6 recommendations fill one row, while 6 or more are split over two
                // rows. For example, 8 items give 2 rows of 4 columns.
                gridLayoutManager.setSpanCount(recommendList.size() < 6 ? 1 : 2);
                lessonRecommendAdapter.setData(currencySymbol, recommendList);

            }
            //设置套餐列表
            if (CollectionUtils.isEmpty(data.getSetLessonList())) {
                setLessonLayout.setVisibility(View.GONE);
            } else {
                setLessonLayout.setVisibility(View.VISIBLE);
                if (lessonSetAdapter == null) {
                    lessonSetAdapter = new LessonSetAdapter(activity);
                    setsListView.setAdapter(lessonSetAdapter);
                    lessonSetAdapter.setOnItemClickListener(VocalMainFragment.this);
                }
                lessonSetAdapter.setData(currencySymbol, data.getSetLessonList());
            }
            if (CollectionUtils.isEmpty(data.getAllLessonList())) {
                allVocalLayout.setVisibility(View.GONE);
            } else {
                allVocalLayout.setVisibility(View.VISIBLE);
                if (lessonAllAdapter == null) {
                    lessonAllAdapter = new LessonAllAdapter(activity);
                    lessonAllAdapter.setOnItemClickListener(VocalMainFragment.this);
                    allListGridView.setAdapter(lessonAllAdapter);
                }
                lessonAllAdapter.setData(currencySymbol, data.getAllLessonList());
            }
        }
    }

    private void requestData(boolean showLoading) {
        // The data source is created on the first request and kept for later ones.
        if (mData == null) {
            mData = new VocalMainData(getActivity());
        }
        if (showLoading) {
            // With bit 1 set, the fragment's own spinner stays hidden and the host shows one
            // through onReceivedRefresh.
            if ((interceptFlag & 1) == 0) {
                swipeRefreshLayout.setRefreshing(true);
            }
            if (mSwipeRefreshCallback != null) {
                mSwipeRefreshCallback.onReceivedRefresh();
            }
        }
        // The result is delivered to onSuccess or onFail on this fragment, which settle the
        // spinner and the refresh flags.
        mData.requestVocalHome(this, false);
        // State 2 is what onFail sets for a network error with no earlier data. A new request
        // moves it to state 1, the same state the retry listener uses.
        if (mStateFrameLayout != null && mStateFrameLayout.getCurrentState() == 2) {
            mStateFrameLayout.setState(1);
        }
    }

    /**
     * 滚动到顶部
     */
    @Override
    public void scrollListToTop() {
        if (checkRun(getActivity())) {
            // Scrolls only while content is shown. While the state layout covers the page,
            // scrollView is INVISIBLE and there is nothing to scroll.
            if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    @Override
    public void toTopAndRefresh() {
        FragmentActivity activity = getActivity();
        // Does nothing while the fragment is not visible, so a hidden page starts no request.
        if (checkRun(activity) && isVisible()) {
            scrollListToTop();
            requestData(true);
        }
    }

    @Override
    public void onPageIn() {

    }

    @Override
    public void onPageOut() {

    }

    @Override
    public void resumeLoading() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner shows only until a first result has been bound. Later resumes fetch again
        // without it and just replace the data.
        requestData(mHomeInfo == null);
    }

    @Override
    public void onSuccess(LessonHomeInfo data) {
        swipeRefreshLayout.loadFinish();
        // Pull-to-refresh stays available only when there is no data or the all-lesson list is
        // empty. Once that list has items the gesture is disabled, and load more is always
        // reported to the host as off.
        boolean canRefresh = data == null
                || CollectionUtils.isEmpty(data.getAllLessonList());
        enableRefresh(canRefresh);
        if (mSwipeRefreshCallback != null) {
            mSwipeRefreshCallback.onReceivedLoadFinish(canRefresh, false);
        }
        // Binding comes last, after the spinner and flags are settled, and bindData itself ignores
        // null data.
        bindData(data);
    }

    @Override
    public void onFail(int error, String msg) {
        swipeRefreshLayout.loadFinish();
        // Refresh is re-enabled after every failure so the user can pull to retry, unless
        // interceptFlag bit 1 leaves that to the host.
        enableRefresh(true);
        if (mSwipeRefreshCallback != null) {
            mSwipeRefreshCallback.onReceivedLoadFinish(true, false);
        }
        // Only an error that hasBaseNetError accepts, with nothing bound yet, replaces the page
        // with state 2. Otherwise the message is shown as a toast and any content already bound
        // stays on screen.
        if (ErrorCodeConfig.hasBaseNetError(error) && mHomeInfo == null) {
            mStateFrameLayout.setState(2);
        } else {
            ToastUtils.showText(msg);
        }
    }

    @Override
    public void onItemClick(LessonsBaseInfo data) {
        toDetail(data);
    }

    private void toDetail(LessonsBaseInfo data) {
        FragmentActivity activity = getActivity();
        // Opens nothing unless checkRun passes for the activity, data is non-null and
        // assertSelfNonNull passes.
        if (checkRun(activity) && data != null && data.assertSelfNonNull()) {
            Intent intent = new Intent();
            // Set lessons and single courses open different screens with different extra keys: the
            // set id goes under "VocalSetDetailActivity" and the lesson id under "course_id".
            if (data.isSetLesson()) {
                intent.setClass(activity, VocalSetDetailActivity.class);
                intent.putExtra("VocalSetDetailActivity", data.getLessonSetId());
            } else {
                intent.setClass(activity, VocalCourseDetailActivity.class);
                intent.putExtra("course_id", data.getLessonId());
            }
            startEnterActivity(intent);
        }
    }

    @Override
    public void enableRefresh(boolean canRefresh) {
        // For example, with interceptFlag 3 this is always false whatever canRefresh is, so only
        // the host's layout can be pulled.
        swipeRefreshLayout.setCanRefresh(canRefresh && (interceptFlag & 1) == 0);
    }

    @Override
    public void enableLoadMore(boolean canLoadMore) {
        swipeRefreshLayout.setCanLoadMore(canLoadMore && (interceptFlag & 2) == 0);
    }

    @Override
    public void doRefresh() {
        // Called by the host when its own layout is pulled. It shows loading the same way as the
        // fragment's own pull, including the onReceivedRefresh call back to the host.
        requestData(true);
    }

    @Override
    public void doLoadMore() {

    }
}
