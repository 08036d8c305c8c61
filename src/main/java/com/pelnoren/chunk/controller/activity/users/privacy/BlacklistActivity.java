/*
 * Shows the user's privacy blacklist and lets them unblock people from it. initData creates
 * UserInformationData, registers this activity as its blacklist listener and requests the list.
 * The success and error callbacks then set the StateFrameLayout state and stop the spinner.
 * Unblocking a row removes it from the adapter only after the server confirms. The search bar
 * opens BlacklistSearchActivity only once the list is in its loaded state. requestData uses views
 * found in initViews, so initViews must have run before initData.
 */
package com.pelnoren.chunk.controller.activity.users.privacy;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.privacy.BlacklistAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 类名称：BlacklistActivity
 * 描述  ：隐私黑名单列表
 */
public class BlacklistActivity extends BaseActivity implements UserInformationData.IPrivacyBlackListListener, BlacklistAdapter.IBlacklistAdapter {

    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private UserInformationData mData;
    private BlacklistAdapter mAdapter;
    private StateFrameLayout mStateLayout;

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_user_privacy_blacklist);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        // The spinner is shown at once while the pull gesture is disabled, so the spinner only
        // marks the request in flight and the user cannot start a refresh.
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        swipeRefreshSmartMoreLayout.setCanRefresh(false);

        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(getString(R.string.privacy_setting_private_blacklist));
        mStateLayout = findViewById(R.id.stateFrameLayout);
        // Retry from the failed state repeats the full-list request.
        mStateLayout.resetOnRetryListener(this::requestData);
        RecyclerView recyclerView = findViewById(R.id.pullToRefreshRecyclerView);
        mAdapter = new BlacklistAdapter(this);
        LinearLayout ll_search = findViewById(R.id.search_layout);
        ll_search.setBackgroundResource(R.drawable.input_search_grey_bg);
        ImageView vIvIcon = findViewById(R.id.iv_search);
        vIvIcon.setImageResource(R.drawable.search_grey);
        BaseTextView vTvContent = findViewById(R.id.tv_search);
        vTvContent.setHint(R.string.user_search_tip);
        findViewById(R.id.ll_search_item).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // The guard skips taps on a finishing or destroyed screen; isDestroyed only exists
                // from API 17, hence the version check.
                if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    return;
                }

                // 3: 列表已加载
                if (mStateLayout != null && mStateLayout.getCurrentState() == 3) {
                    // In loading (1), failed (2) or empty (4) states the tap does nothing, so
                    // search opens only when the list has loaded.
                    Intent searchIntent = new Intent(BlacklistActivity.this, BlacklistSearchActivity.class);
                    startActivityWithTransition(searchIntent, R.anim.push_in, 0);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        mData = new UserInformationData(this);
        // The listener is set before the first request so its reply reaches this activity.
        mData.setPrivacyBlackListListener(this);
        requestData();
    }

    /**
     * 数据请求
     */
    private void requestData() {
        // 1: 加载中
        mStateLayout.setState(1);
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        if (mData != null) {
            // An empty keyword is sent here, whereas the search screen sends its typed text.
            mData.requestPrivacyBlackList("");
        }
    }


    @Override
    public void onClickRemove(BaseUserEntity info) {
        if (mData != null) {
            mData.blackRemove(info.getUserId(), "blackList", new UserInformationData.IBlackListener() {
                @Override
                public void onBlackSuccess(int blackStatus) {
                    // The reply can arrive after the user has left the screen, so the adapter is
                    // not touched then.
                    if (isFinishing() || mAdapter == null) {
                        return;
                    }

                    // The empty state is used only when onRemove reports a removal and no rows
                    // remain, e.g. unblocking the only user leaves 0 rows and gives state 4.
                    if (mAdapter.onRemove(info) && mAdapter.getItemCount() == 0) {
                        onBlackListUiEmpty();
                    }
                }
            });
        }

    }

    @Override
    public void onRequestPrivacyBlackListError(int statusCode, String msg) {
        // An error keeps any rows already on screen and shows the failure state only when nothing
        // is listed.
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            // 2: 加载失败
            mStateLayout.setState(2);
        }
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    @Override
    public void onRequestPrivacyBlackListSuccess(List<BaseUserEntity> data) {
        // An empty reply does not clear rows already shown; it only switches to empty when the
        // adapter holds none.
        if ((data == null) || data.isEmpty()) {
            if (mAdapter != null && mAdapter.getItemCount() == 0) {
                onBlackListUiEmpty();
            }
        } else {
            // The search container turns white once there is data to search.
            View searchBgView = findViewById(R.id.search_container);
            searchBgView.setBackgroundResource(R.color.white);
            mStateLayout.setState(3);
            if (mAdapter != null) {
                mAdapter.setData(data);
            }
        }
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    /**
     * 重置ui为空状态
     */
    private void onBlackListUiEmpty() {
        // 4: 空数据
        mStateLayout.setState(4);
        // The search bar is hidden in the empty state, and nothing in this activity makes it
        // visible again.
        findViewById(R.id.search_container).setVisibility(View.GONE);
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }
}
