/*
 * Hosts a VocalMainFragment inside this screen's own pull-to-refresh layout and lets the fragment
 * drive that layout. The fragment gets this activity as its SwipeRefreshCallback.View. When it
 * starts a loading request it calls onReceivedRefresh to show the spinner here. When the request
 * ends it calls onReceivedLoadFinish to stop the spinner and set which gestures are allowed. A
 * pull on this layout goes the other way, through doRefresh on the fragment.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.os.Bundle;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.party.R;

public class VocalMainActivity extends BaseActivity implements SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View {

    private VocalMainFragment vocalMainFragment;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;


    @Override
    public void receiveParam() {
    }

    @Override
    public void initViews() {
        setContentView(R.layout.vocal_main_layout);
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        // Both gestures start disabled, and the fragment re-enables refresh through
        // onReceivedLoadFinish once its first load ends.
        enableRefresh(false);
        enableLoadMore(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull can only happen after refresh is enabled, and that happens only after the
                // fragment assigned below in this method has finished a load.
                vocalMainFragment.doRefresh();
            }

            @Override
            public void onLoadMore() {

            }
        });
        TopView topView = (TopView) findViewById(R.id.titleView);
        topView.initCommonTop(R.string.user_vocal);
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();
        topView.showBottomLine(false);
        vocalMainFragment = new VocalMainFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_default_activity", true);
        // the fragment leaves refresh (1) and load more (2) to this activity
        vocalMainFragment.setSwipeRefreshCallback(this)
                .setInterceptFlag(1, 2)
                .setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_view,vocalMainFragment).commit();
    }

    @Override
    public void initData() {

    }

    @Override
    public void enableRefresh(boolean canRefresh) {
        swipeRefreshLayout.setCanRefresh(canRefresh);
    }

    @Override
    public void enableLoadMore(boolean canLoadMore) {
        swipeRefreshLayout.setCanLoadMore(canLoadMore);
    }

    @Override
    public void onReceivedRefresh() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedLoadFinish(boolean canRefresh, boolean canLoadMore) {
        // The spinner is stopped before the fragment's flags are applied. For example, (true,
        // false) after a failed load lets the user pull again but keeps load more off.
        swipeRefreshLayout.loadFinish();
        enableRefresh(canRefresh);
        enableLoadMore(canLoadMore);
    }
}
