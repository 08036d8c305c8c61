/*
 * Shows the songs of one accompaniment category under a fading header. A ConcatAdapter puts a
 * one-row header (category image, name, song count) above a paged content list. Refresh and retry
 * request from index 0, while load-more requests from the current content count. The presenter
 * answers through onReceivedAccompanyDataSuccess/Fail, which fill or append the list and switch
 * the state layout. After the first page, the header image and title bar heights give a fade
 * distance, and every scroll turns the estimated scroll offset into the title bar's alpha and icon
 * tint, flipping the status bar mode as alpha crosses 0.5.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseActivity;
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyCategoryDetailAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.CategoryDetailInfo;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanyCategoryDetailsActivity extends AbsAccompanyBaseActivity<AccompanyCategoryDetailsContract.IView,
        AccompanyCategoryDetailsContract.IPresenter, AccompanyCategoryDetailsContract.IModel> implements AccompanyCategoryDetailsContract.IView {

    private View titleViewBg;
    private View titleBottomLine;
    private View flBackView;
    private BaseTextView tvTitle;
    private View flSearchView;
    private RecyclerView recyclerView;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private AccompanyCategoryDetailAdapter contentAdapter;
    private HeaderAdapter headerAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * mCurrScrollY is an offset estimated from row heights, not read from the RecyclerView.
     * mGradualHeight stays -1 until both the header image and the title bar are measured, and
     * while it is -1 updateTitleAlpha changes no alpha.
     */
    private int mCurrScrollY = 0, mGradualHeight = -1;
    /**
     * This is the last alpha applied to the title bar. It is kept between scrolls so the status
     * bar mode switches only when the value crosses 0.5, not on every scroll event.
     */
    private float mCurrAlpha = 0.f;

    private StateFrameLayout stateFrameLayout;

    private ImageView imgBackView;
    private ImageView imgSearchView;

    @Override
    protected AccompanyCategoryDetailsContract.IPresenter providePresenter() {
        return new AccompanyCategoryDetailsPresenter();
    }

    @Override
    protected AccompanyCategoryDetailsContract.IModel provideModel() {
        return new AccompanyCategoryDetailsModel();
    }

    @Override
    public void initViews() {
        super.initViews();
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_accompany_category_details_layout);
        // The title container only grows by the status bar height. The back button, title text and
        // search button also get that height as extra top padding, so their content sits below the
        // status bar.
        supportView(findViewById(R.id.titleView), false);
        titleViewBg = findViewById(R.id.titleViewBg);
        titleBottomLine = findViewById(R.id.titleBottomLine);
        flBackView = findViewById(R.id.flBackView);
        flBackView.setOnClickListener(mOnBaseClickListener);
        supportView(flBackView, true);
        imgBackView = (ImageView) findViewById(R.id.imgBackView);
        tvTitle = (BaseTextView) findViewById(R.id.tvTitle);
        supportView(tvTitle, true);
        flSearchView = findViewById(R.id.flSearchView);
        flSearchView.setOnClickListener(mOnBaseClickListener);
        supportView(flSearchView, true);
        imgSearchView = (ImageView) findViewById(R.id.imgSearchView);
        swipeRefreshLayout = findViewById(R.id.rootSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onReceivedShowLoading();
                // Start index 0 makes the success handler treat the response as a fresh first
                // page: it replaces the list, rebinds the header and measures the fade distance
                // again.
                mPresenter.requestData(0);
            }

            @Override
            public void onLoadMore() {
                AccompanyCategoryDetailAdapter adapter = contentAdapter;
                if (adapter != null) {
                    // getNorItemCount() is used as the start index. Any positive start makes the
                    // success handler append rows or stop load-more, instead of replacing the
                    // list.
                    mPresenter.requestData(adapter.getNorItemCount());
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The header gets the title bar view so its holder can measure the title height when it
        // computes the fade distance.
        headerAdapter = new HeaderAdapter(titleViewBg);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // updateView is true here, so even when the alpha is already at 0 or 1 the
                // background and line alphas are set back to match.
                updateTitleAlpha(true);
            }
        });
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // Retry from the state layout takes the same path as pull-to-refresh: it shows loading,
        // then requests from index 0.
        stateFrameLayout.resetOnRetryListener(()->{
            onReceivedShowLoading();
            mPresenter.requestData(0);

        });
    }

    @Override
    public void onViewInit(String categoryByIntent, AccompanyOperateEnum operateEnum) {
        tvTitle.setText(categoryByIntent);
        contentAdapter = new AccompanyCategoryDetailAdapter(this, operateEnum);
        contentAdapter.setBaseAccompanySongListener(this);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout.bindRecycleViewFormExt(recyclerView, true);
        // The header comes first, so it is always adapter position 0, which updateTitleAlpha
        // treats as the header row.
        ConcatAdapter concatAdapter = new ConcatAdapter(headerAdapter, contentAdapter);
        recyclerView.setAdapter(concatAdapter);
    }

    @Override
    public void notifyItemChangeById(int musicId) {
        AccompanyCategoryDetailAdapter adapter = contentAdapter;
        // This returns quietly while finishing or before onViewInit has created the adapter.
        if (isFinishing() || adapter == null) {
            return;
        }
        adapter.notifyItemChangedById(musicId);
    }

    @Override
    public void notifyDataChange() {
        AccompanyCategoryDetailAdapter adapter = contentAdapter;
        if (isFinishing() || adapter == null) {
            return;
        }
        adapter.notify(adapter.getItemCount());
    }

    @Override
    public void onReceivePlayStartOrPause(int curPlayPos, boolean isPlaying) {
        // The base class handles the play state first, then the adapter is told so it can update
        // the affected rows.
        super.onReceivePlayStartOrPause(curPlayPos, isPlaying);
        AccompanyCategoryDetailAdapter adapter = contentAdapter;
        if (adapter == null) {
            return;
        }
        adapter.onReceivePlayStartOrPause(curPlayPos, isPlaying);
    }

    private void supportView(View view, boolean compat) {
        // This does nothing when the status bar cannot be customised, so layouts keep their
        // declared sizes on those devices.
        if (!StatusBarUtil.isAbleToSetStatusBar() || view == null) {
            return;
        }
        int statusHeight = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // WRAP_CONTENT and MATCH_PARENT are negative constants, so only fixed heights grow. For
        // example, a 144px bar with a 72px status bar becomes 216px.
        if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.height += statusHeight;
            view.setLayoutParams(lp);
        }
        if (compat) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    private void setTitleViewOut() {
        // Fades the title background, bottom line and back icon from 1 to 0 together over 500ms.
        // Scrolling later resets the background and line alphas through updateTitleAlpha.
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator outBottomLineAnim = ObjectAnimator.ofFloat(titleBottomLine, "alpha", 1.f, 0.f);
        ObjectAnimator outTitleViewAnim = ObjectAnimator.ofFloat(titleViewBg, "alpha", 1.f, 0.f);
        ObjectAnimator outBackViewAnim = ObjectAnimator.ofFloat(imgBackView, "alpha", 1.f, 0.f);
        animSet.setDuration(500L);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.playTogether(outBottomLineAnim, outTitleViewAnim, outBackViewAnim);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Both end and cancel call initTitleView, so the icons and status bar are switched
                // even if the fade is cut short.
                initTitleView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                initTitleView();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            private void initTitleView() {
                // Restores the back icon to full alpha after it was faded out, swaps both icons
                // and makes the search button visible.
                StatusBarUtil.setStatusBarTranslucentMode(AccompanyCategoryDetailsActivity.this, false);
                imgBackView.setImageResource(R.drawable.interest_userinfo_return);
                imgBackView.setAlpha(1.f);
                flSearchView.setVisibility(View.VISIBLE);
                imgSearchView.setImageResource(R.drawable.library_theme_search_white);
            }
        });
    }

    private void updateTitleAlpha(final boolean updateView) {
        // The scroll offset is estimated from the first visible row, not tracked from dy values,
        // so it stays correct after layout jumps.
        int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        View firstItem = linearLayoutManager.findViewByPosition(firstItemPosition);
        if (firstItem != null) {
            final int itemHeight;
            if (firstItemPosition == 0) {
                itemHeight = firstItem.getHeight();
                // For the header row, the offset is simply how far its top has moved above the
                // list.
                mCurrScrollY = -firstItem.getTop();
                firstItemHeight = itemHeight;
            } else {
                itemHeight = firstItem.getHeight();
                // This assumes every content row is as tall as the visible one. With a 600px
                // header, 100px rows and position 3 at top -40, the offset is 2*100 + 600 + 40 =
                // 840.
                mCurrScrollY = (firstItemPosition - 1) * itemHeight + firstItemHeight - firstItem.getTop();
            }
        }
        if (mGradualHeight == -1) {
            return;
        }
        // With a 400px fade distance and a 200px offset, alpha is 0.5. Values outside 0..1 are
        // clamped below.
        float newAlpha = mCurrScrollY * 1.0f / mGradualHeight;

        if (newAlpha > 1.0f) {
            newAlpha = 1.0f;
        } else if (newAlpha < 0.0f) {
            newAlpha = 0.0f;
        }

        // When alpha stays at 0 or at 1, the status bar, title text and icon tint are left as they
        // are. Only the background and line are resynced, and only when updateView is set.
        if ((mCurrAlpha >= 1.0f && newAlpha >= 1.0f) || (mCurrAlpha <= 0.0f && newAlpha <= 0.0f)) {
            if (updateView && (titleViewBg.getAlpha() != newAlpha || titleBottomLine.getAlpha() != newAlpha)) {
                titleViewBg.setAlpha(newAlpha);
                titleBottomLine.setAlpha(newAlpha);
            }
            return;
        }

        // The status bar mode changes only when alpha moves across 0.5 compared with the last
        // applied value, so it switches once per crossing.
        if (mCurrAlpha > 0.5f && newAlpha <= 0.5f) {
            StatusBarUtil.setStatusBarTranslucentMode(this, false);
        } else if (mCurrAlpha < 0.5f && newAlpha >= 0.5f) {
            StatusBarUtil.setStatusBarTranslucentMode(this, true);
        }
        mCurrAlpha = newAlpha;

        titleViewBg.setAlpha(newAlpha);
        titleBottomLine.setAlpha(newAlpha);
        tvTitle.setAlpha(newAlpha);

        // Alpha is rounded into the colour's top byte as pure black. For 0.5: 0.5*255 + 0.5 = 128,
        // giving 0x80000000, a half-strength black tint on the icons.
        int alpha = (int) ((newAlpha * 255) + 0.5f);
        int color = alpha << 24;
        imgBackView.setColorFilter(color);
        imgSearchView.setColorFilter(color);
    }

    /**
     * This is the header height recorded whenever the header is the first visible row. It stays 0
     * until that happens and is used in the offset estimate for later rows.
     */
    int firstItemHeight = 0;

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Back goes through onBackPressed, and search is handed to the presenter.
            switch (view.getId()) {
                case R.id.flBackView:
                    onBackPressed();
                    break;
                case R.id.flSearchView:
                    mPresenter.openSearchView();
                    break;
            }
        }
    };

    public void onReceivedAccompanyDataSuccess(int start, CategoryDetailInfo detailInfo) {
        if (isFinishing()) {
            return;
        }
        if (detailInfo == null) {
            return;
        }
        // Ends the refresh or load-more indicator for every non-null response, before the branches
        // below.
        swipeRefreshLayout.loadFinish();
        List<AccompanyInfo> dataList = detailInfo.getDataList();
        boolean isEmpty = CollectionUtils.isEmpty(dataList);
        // A start of 0 or less is handled as a first page, so the list is replaced rather than
        // appended to.
        if (start <= 0) {
            if (isEmpty) {
                // An empty first page sets state 4 and hides the title bar's bottom line.
                stateFrameLayout.setState(4);
                titleBottomLine.setVisibility(View.GONE);
            } else {
                swipeRefreshLayout.setCanLoadMore(true);
                tvTitle.setText(detailInfo.getName());
                // The title fade-out and the header binding run only for a non-empty first page.
                // bindData does nothing if the header row has not been created yet.
                setTitleViewOut();
                headerAdapter.bindData(detailInfo);
                stateFrameLayout.setState(3);
                contentAdapter.setData(dataList);
            }
        } else {
            if (!isEmpty) {
                contentAdapter.addData(dataList);
            } else {
                // An empty later page turns off load-more, so no further page is requested until a
                // refresh enables it again.
                swipeRefreshLayout.setCanLoadMore(false);
            }
        }
        // Only a start of exactly 0 measures the header. If the image is 720px and the title bar
        // 200px, mGradualHeight becomes 520 and the title alpha is recalculated without forcing
        // the saturated resync.
        if (start == 0) {
            headerAdapter.calculateUserBgHeight(new HeaderAdapterHolder.IGradualHeight() {
                @Override
                public void onCalculateGradualHeight(int gradualHeight) {
                    mGradualHeight = gradualHeight;
                    updateTitleAlpha(false);
                }
            });
        }
    }

    public void onReceivedAccompanyDataFail(int code, String msg) {
        swipeRefreshLayout.loadFinish();
        if (ErrorCodeConfig.hasBaseNetError(code)) {
            // The state layout switches to 2 only for base network errors when no content rows
            // exist. A failed load-more keeps the rows already shown, and the message is still
            // shown as a toast.
            if (contentAdapter.getNorItemCount() <= 0) {
                if(stateFrameLayout!=null){
                    stateFrameLayout.setState(2);
                }
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        }
    }

    public void onReceivedHideLoading() {
        if (isFinishing() || swipeRefreshLayout == null) {
            return;
        }
        // This only stops the pull-to-refresh spinner. The state layout keeps whatever state the
        // last data callback set.
        swipeRefreshLayout.setRefreshing(false);
    }

    public void onReceivedShowLoading() {
        if (isFinishing()) {
            return;
        }
        if(stateFrameLayout!=null){
            // State 1 is the value set when loading starts. Data callbacks later replace it with
            // 2, 3 or 4.
            stateFrameLayout.setState(1);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Always supplies exactly one header row. onBindViewHolder does nothing; the content is pushed
     * into the holder through bindData instead.
     */
    static class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapterHolder> {
        private HeaderAdapterHolder headerOne = null;
        private final View titleViewBg;

        HeaderAdapter(View titleViewBg) {
            this.titleViewBg = titleViewBg;
        }


        @NonNull
        @Override
        public HeaderAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.accompany_category_head_view_layout,
                    parent, false);
            inflateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The most recently created holder is kept so data and measurement requests can reach
            // it. Before the first onCreateViewHolder, both forwarding methods do nothing.
            headerOne = new HeaderAdapterHolder(inflateView, titleViewBg);
            return headerOne;
        }

        private void calculateUserBgHeight(HeaderAdapterHolder.IGradualHeight gradualHeightListener) {
            if (headerOne != null) {
                headerOne.calculateUserBgHeight(gradualHeightListener);
            }
        }

        public void bindData(CategoryDetailInfo detailInfo) {
            if(headerOne != null){
                headerOne.bindData(detailInfo);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull HeaderAdapterHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Holds the header views and measures the header image and title bar to work out how far the
     * user must scroll before the title bar is fully opaque.
     */
    static class HeaderAdapterHolder extends RecyclerView.ViewHolder {
        private final ImageView imgCategoryBg;
        private final View titleViewBg;
        private final BaseTextView tvCategoryName, tvBeatNum;

        private int mCategoryBgHeight = -1;

        private final DisplayImageOptions mOptions;

        public HeaderAdapterHolder(@NonNull View itemView, final View titleView) {
            super(itemView);
            imgCategoryBg = (ImageView) itemView.findViewById(R.id.imgCategoryBg);
            tvCategoryName = (BaseTextView) itemView.findViewById(R.id.tvCategoryName);
            tvBeatNum = (BaseTextView) itemView.findViewById(R.id.tvBeatNum);

            // The image is loaded with EXACTLY scaling and a default drawable configured for the
            // header background.
            mOptions = LoadImageUtils.getBuilder(R.drawable.library_pick_theme_default)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            titleViewBg = titleView;
        }

        void calculateUserBgHeight(IGradualHeight gradualHeightListener) {
            // If the image is already laid out, its height is read at once. Otherwise the listener
            // below waits for the first layout with a non-zero height.
            if (ViewCompat.isLaidOut(imgCategoryBg)) {
                mCategoryBgHeight = imgCategoryBg.getHeight();
                calculateGradualHeight(gradualHeightListener);
            } else {
                imgCategoryBg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (bottom - top > 0) {
                            // The listener removes itself so the measurement and the callback
                            // happen only once per calculateUserBgHeight call.
                            imgCategoryBg.removeOnLayoutChangeListener(this);
                            mCategoryBgHeight = imgCategoryBg.getHeight();
                            calculateGradualHeight(gradualHeightListener);
                        }
                    }
                });
            }
        }

        private void calculateGradualHeight(IGradualHeight gradualHeightListener) {
            // The image height must be known before this step, because both branches subtract the
            // title height from mCategoryBgHeight.
            if (ViewCompat.isLaidOut(titleViewBg)) {
                // The image height is recorded before this point; the fallback returns the title
                // height when the image is not taller.
                gradualHeightListener.onCalculateGradualHeight(calculateGradualHeight(titleViewBg.getHeight()));
            } else {
                titleViewBg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (bottom - top > 0) {
                            titleViewBg.removeOnLayoutChangeListener(this);
                            // When the title bar lays out late, the difference is used directly,
                            // without the calculateGradualHeight(int) fallback.
                            int gradualHeight = mCategoryBgHeight - titleViewBg.getHeight();
                            gradualHeightListener.onCalculateGradualHeight(gradualHeight);
                        }
                    }
                });
            }
        }

        private int calculateGradualHeight(int titleViewHeight) {
            // For a 720px image and a 200px title, this returns 520. For a 150px image and a 200px
            // title, it returns 200.
            if (mCategoryBgHeight > titleViewHeight) {
                return mCategoryBgHeight - titleViewHeight;
            } else {
                return titleViewHeight;
            }
        }

        public void bindData(CategoryDetailInfo detailInfo) {
            ImageLoader.ins().displayImage(detailInfo.getImage(),imgCategoryBg,mOptions);
            tvCategoryName.setText(detailInfo.getName());
            // The total is passed both as the plural quantity and as the format argument, so the
            // count appears in the correctly pluralised text.
            tvBeatNum.setText(tvBeatNum.getContext().getResources().getQuantityString(R.plurals.local_song_num,detailInfo.getTotal(),detailInfo.getTotal()));
        }

        interface IGradualHeight {
            void onCalculateGradualHeight(int gradualHeight);
        }
    }

}
