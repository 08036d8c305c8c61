/*
 * Hosts NoticeFragment under a title bar inside a pull-to-refresh layout with load-more turned
 * off. A pull asks the fragment to requestData, and the fragment calls back through
 * NoticeListener.hideRefresh to stop the spinner. The fragment picks up that listener by casting
 * its context in onAttach, which is why the activity implements the interface.
 */
package com.pelnoren.chunk.controller.fragment.notice;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.party.R;

public class NoticeActivity extends BaseActivity implements NoticeListener {

    private NoticeFragment mNoticeFragment;

    private SwipeRefreshSmartMoreLayout mSwipeRefreshSmartMoreLayout;
    @Override
    public void initViews() {
        setContentView(R.layout.notice_activity_layout);
        // Without a window it returns before the refresh layout and the fragment are set up.
        if (getWindow() == null) {
            return;
        }
        TopView topView = findViewById(R.id.top_view);
        mSwipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        mSwipeRefreshSmartMoreLayout.setCanLoadMore(false);
        // The spinner starts before the fragment has loaded anything and keeps running until the
        // fragment calls hideRefresh.
        mSwipeRefreshSmartMoreLayout.setRefreshing(true);
        mSwipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Guards against a pull that arrives before the fragment field is assigned below.
                if (mNoticeFragment != null) {
                    mNoticeFragment.requestData();
                }
            }
            @Override
            public void onLoadMore() {

            }
        });
        if (topView != null) {
            topView.initCommonTop(R.string.title_notice);
        }
        mNoticeFragment= new NoticeFragment();
        // Allowing state loss keeps the commit from throwing if the activity state is already
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout,mNoticeFragment).commitAllowingStateLoss();
    }

    @Override
    public void hideRefresh() {
        if (mSwipeRefreshSmartMoreLayout != null) {
            mSwipeRefreshSmartMoreLayout.setRefreshing(false);
        }
    }

    @Override
    public void receiveParam() {

    }

    @Override
    public void initData() {

    }
    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }
}
