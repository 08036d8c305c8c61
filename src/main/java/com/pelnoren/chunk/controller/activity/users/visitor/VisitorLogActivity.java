/*
 * Shows a paged list of visitors with total and today counts, fetching through the presenter's
 * onRetryData: refreshData passes null, and loadMoreData passes the adapter's last row as the
 * anchor. Results come back through the view methods. The overload with counts replaces the list
 * and reruns the VIP check, the list-only overload appends rows, and setStateFailed ends loading.
 * onCheckVip caches the VIP flag that the list's touch listener reads. For non-VIP users it also
 * sizes a placeholder image and positions a shade over the rows.
 */
package com.pelnoren.chunk.controller.activity.users.visitor;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.users.visitor.contract.VisitorContract;
import com.pelnoren.chunk.controller.activity.users.visitor.info.VisitsInfo;
import com.pelnoren.chunk.controller.activity.users.visitor.model.VisitorModel;
import com.pelnoren.chunk.controller.activity.users.visitor.presenter.VisitorPresenter;
import com.pelnoren.chunk.controller.adapter.users.visitor.VisitorLogAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class VisitorLogActivity extends BaseMVPFrameActivity<VisitorContract.IPresenter, VisitorContract.IModel> implements VisitorContract.IView, VisitorLogAdapter.IVisitorLogDataListener {
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private NestedStateFrameLayout stateFrameLayout;
    private VisitorLogAdapter mVisitorLogAdapter;

    private BaseTextView btCountNumberView;
    private BaseTextView btTodayCountNumberView;
    private View vipShadeView, topImageView, topStartCountView, topEndCountView;
    /**
     * Set only in onCheckVip and read by the list's touch listener. It starts false, so the list
     * ignores scrolling until the first successful first-page result reports a VIP user.
     */
    private boolean vipAvailable;

    @Override
    protected VisitorContract.IPresenter providePresenter() {
        return new VisitorPresenter();
    }

    @Override
    protected VisitorContract.IModel provideModel() {
        return new VisitorModel();
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.visitor_log_layout);
        TopView topView = (TopView) findViewById(R.id.topView);
        if (topView != null) {
            topView.initCommonTop(R.string.my_visitor);
        }
        this.btCountNumberView = (BaseTextView) findViewById(R.id.btCountNumberView);
        this.btTodayCountNumberView = (BaseTextView) findViewById(R.id.btTodayCountNumberView);
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        stateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.stateFrameLayout);
        stateFrameLayout.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
            @Override
            public void onClicked() {
                // A retry from the failed page puts the state layout into state 1, then reloads
                // the first page with the spinner shown.
                stateFrameLayout.setState(1);
                refreshData(true);
            }
        });
        mVisitorLogAdapter = new VisitorLogAdapter(this);
        mVisitorLogAdapter.setVisitorLogDataListener(this);
        this.topStartCountView = findViewById(R.id.topStartCountView);
        this.topEndCountView = findViewById(R.id.topEndCountView);
        RecyclerView rvShopList = (RecyclerView) findViewById(R.id.listView);
        rvShopList.setLayoutManager(new LinearLayoutManager(rvShopList.getContext(), LinearLayoutManager.VERTICAL, false));
        rvShopList.setAdapter(mVisitorLogAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            // Only load-more starts a request from this listener, and it pages from the last row
            // the adapter holds.
            @Override
            public void onLoadMore() {
                VisitorLogActivity.this.loadMoreData();
            }
        });
        // Non-VIP users cannot scroll the list
        rvShopList.setOnTouchListener((v, event) -> !vipAvailable);
        this.vipShadeView = findViewById(R.id.vipShadeView);
        this.topImageView = findViewById(R.id.topImageView);
        // Both views share one listener, and onBaseClick acts only when the clicked id is
        // dredgeView.
        findViewById(R.id.dredgeView).setOnClickListener(onBaseClickListener);
        findViewById(R.id.vipShadeView).setOnClickListener(onBaseClickListener);
        ((BaseTextView) findViewById(R.id.tipsTextView)).setText(String.format(getString(R.string.not_visitor_log), HelperUtils.getHelperAppInstance().getVipVisitPrivilegeDaysConfig()));
    }

    @Override
    protected void initData() {
        // The first page is requested once the views exist, because refreshData needs
        // swipeRefreshLayout and the presenter.
        refreshData(true);
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.dredgeView) {
                // Opens VipShopActivity for a result under request code 513, with the "Origin"
                // extra set to 3.
                Intent jumpVipIntent = new Intent(VisitorLogActivity.this, VipShopActivity.class);
                jumpVipIntent.putExtra("Origin", 3);
                startActivityForResult(jumpVipIntent, 513);
            }
        }
    };

    @Override
    public void setStateFailed() {
        // A callback can arrive after the screen has started finishing, and this guard skips the
        // view updates in that case.
        if (isFinishing()) {
            return;
        }
        // Ends any load-more indicator, whether the failure came from a first page or a later
        // page.
        swipeRefreshLayout.loadFinish();
        //当总数据为0时候，界面加载失败
        if (mVisitorLogAdapter.getItemCount() == 0) {
            // If rows are already shown, as after a failed load-more, the rows and counters stay.
            // Only an empty adapter hides both count views and switches to state 2.
            topStartCountView.setVisibility(View.GONE);
            topEndCountView.setVisibility(View.GONE);
            stateFrameLayout.setState(2);
        }
    }

    @Override
    public void reverseVisitorAddData(long today, long total, ArrayList<VisitsInfo> list) {
        if (isFinishing()) {
            return;
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        this.topStartCountView.setVisibility(View.VISIBLE);
        this.topEndCountView.setVisibility(View.VISIBLE);
        btCountNumberView.setText(NumberUtil.formatNumber(VisitorLogActivity.this, total));
        btTodayCountNumberView.setText(NumberUtil.formatNumber(VisitorLogActivity.this, today));
        // setData must run before onCheckVip, because with more than two rows onCheckVip reads the
        // adapter's view type at position 1.
        mVisitorLogAdapter.setData(list);
        onCheckVip(list);
    }

    /**
     * Maps list size and VIP state to the overlay. An empty list gives state 4 with no shade. A
     * non-empty list gives state 3, and a VIP user also gets no shade. For a non-VIP user: 1 row
     * gives a 65dp image with page_views_faker1 and the shade at 10dp; 2 rows give 130dp with
     * page_views_faker at 10dp; 3 rows give 65dp again; 4 or more rows give 130dp. With 3 or more
     * rows the shade drops lower, as set below.
     */
    private void onCheckVip(ArrayList<VisitsInfo> list) {
        vipAvailable = BaseUserConfig.ins().isVipAvailable();
        if (CollectionUtils.isEmpty(list)) {
            stateFrameLayout.setState(4);
            this.vipShadeView.setVisibility(View.GONE);
        } else {
            stateFrameLayout.setState(3);
            if (this.vipAvailable) {
                this.vipShadeView.setVisibility(View.GONE);
            } else {
                int size = list.size();
                if (size <= 2) {
                    this.vipShadeView.setVisibility(View.VISIBLE);
                    this.topImageView.getLayoutParams().height = DipPxConversion.dip2px(size == 1 ? 65f : 130f);
                    this.topImageView.setBackground(ContextCompat.getDrawable(this, size == 1 ? R.drawable.page_views_faker1 : R.drawable.page_views_faker));
                    showShadeView(DipPxConversion.dip2px(10f));
                } else {
                    this.topImageView.getLayoutParams().height = DipPxConversion.dip2px(size == 3 ? 65f : 130f);
                    this.topImageView.setBackground(ContextCompat.getDrawable(this, size == 3 ? R.drawable.page_views_faker1 : R.drawable.page_views_faker));
                    // With three or more rows, the shade offset depends on the second row's view
                    // type. Type 1 gives 180.5dp, and any other type gives 231dp, each converted
                    // to pixels.
                    showShadeView(DipPxConversion.dip2px(mVisitorLogAdapter.getItemViewType(1) == 1 ? 180.5f : 231f));
                }
            }
        }
    }

    /**
     * translationY is in pixels, so callers convert from dp first. The shade is moved before it is
     * made visible.
     */
    private void showShadeView(int translationY) {
        if (vipShadeView != null) {
            this.vipShadeView.setTranslationY(translationY);
            this.vipShadeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reverseVisitorAddData(ArrayList<VisitsInfo> list) {
        if (isFinishing()) {
            return;
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        mVisitorLogAdapter.addData(list);
    }

    @Override
    public void onUpdateUiCheckVip() {
        if (mVisitorLogAdapter != null) {
            onCheckVip(mVisitorLogAdapter.getDataList());
        }
    }

    private void loadMoreData() {
        // With an empty adapter there is no anchor row, so no request is sent.
        VisitsInfo lastInfo = mVisitorLogAdapter.getLastInfo();
        if (lastInfo != null) {
            mPresenter.onRetryData(lastInfo);
        }
    }

    private void refreshData(boolean showLoading) {
        // Both callers pass true, so the refresh spinner is always shown before the first-page
        // request.
        if (showLoading && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // A null anchor asks for data with no prior row, the same request a retry from the failed
        // page sends.
        mPresenter.onRetryData(null);
    }

    @Override
    public void showUserPanel(BaseUserEntity entity) {
        // A row without a user entity opens no panel. Otherwise the dialog opens tagged
        // "chat_visitor_log" with the entity's user id.
        if (entity == null) {
            return;
        }
        UserPanelDialog.show(this, "chat_visitor_log",
                entity.getUserId(), entity, false, null);
    }
}
