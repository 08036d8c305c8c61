/*
 * Lists chorus feed entries on an MVP screen, with ChorusPresenter and ChorusModel supplied as its
 * presenter and model. initViews builds the list and asks the presenter for the first page with id
 * 0. When load-more fires, it asks again with the adapter's last info id. The presenter returns
 * results through onChorusSuccessful: id 0 replaces the list and sets the page state, and any
 * other id appends. getFirstMaxId and getFirstDestroyedMaxId give the contract ids taken from the
 * adapter's rows.
 */
package com.pelnoren.chunk.controller.activity.chat.mood;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.ChorusContract;
import com.pelnoren.chunk.controller.activity.chat.mood.model.ChorusModel;
import com.pelnoren.chunk.controller.activity.chat.mood.presenter.ChorusPresenter;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type;
import com.pelnoren.chunk.controller.adapter.chat.ChatChorusAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.party.R;

import java.util.List;

public class ChatChorusActivity extends BaseMVPFrameActivity<ChorusContract.IPresenter, ChorusContract.IModel> implements ChorusContract.IView, ChatChorusAdapter.OnChorusItemClickListener {

    private ChatChorusAdapter mChatChorusAdapter;
    private NestedStateFrameLayout mStateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;

    @Override
    protected void initData() {
    }

    @Override
    protected ChorusContract.IPresenter providePresenter() {
        return new ChorusPresenter();
    }

    @Override
    protected ChorusContract.IModel provideModel() {
        return new ChorusModel();
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.chat_chorus_layout);
        TopView titleView = (TopView) findViewById(R.id.titleView);
        titleView.initCommonTop(R.string.chat_chorus_mg);
        titleView.showBottomLine(false);
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        RecyclerView listView = findViewById(R.id.list_view);
        mChatChorusAdapter = new ChatChorusAdapter();
        listView.setAdapter(mChatChorusAdapter);
        mStateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.stateFrameLayout);
        mChatChorusAdapter.setOnChorusItemClickListener(this);
        // Paging uses the last loaded item's id instead of a row count.
        mChatChorusAdapter.setLoadMoreCallback(() -> {
            if (null != mChatChorusAdapter) {
                mPresenter.onRefresh(mChatChorusAdapter.getLastInfoId());
            }
        });
        // State 1 is set before the first request. That request uses id 0, which onCreateView's
        // counterpart, onChorusSuccessful, treats as the first page.
        mStateFrameLayout.setState(1);
        mPresenter.onRefresh(0);
    }

    @Override
    public void onChorusSuccessful(List<FeedChorusInfo> chorusInfo, int infoId) {
        // The swipe spinner is cleared on every result. Only the first page (infoId 0) sets a
        // state: 4 for a null or empty list, otherwise 3. Load more stays enabled only when this
        // batch had entries, so an empty page ends paging.
        swipeRefreshLayout.setRefreshing(false);
        if (infoId == 0) {
            if (null == chorusInfo || chorusInfo.size() == 0) {
                mStateFrameLayout.setState(4);
            } else {
                mStateFrameLayout.setState(3);
            }
            mChatChorusAdapter.setDataSource(chorusInfo);
        } else {
            mChatChorusAdapter.addDataSource(chorusInfo);
        }
        boolean isHasLoadMore = chorusInfo != null && chorusInfo.size() > 0;
        mChatChorusAdapter.setLoadMoreCompleted(isHasLoadMore);
    }

    @Override
    public String getFirstMaxId() {
        if (null != mChatChorusAdapter) {
            return mChatChorusAdapter.getFirstMaxId();
        }
        return null;
    }

    @Override
    public String getFirstDestroyedMaxId() {
        if (null != mChatChorusAdapter) {
            FeedChorusInfo model = mChatChorusAdapter.getItem(0);
            if (null != model) {
                return String.valueOf(model.getId());
            }
        }
        return "0";
    }

    @Override
    public void onChorusItemClick(FeedChorusInfo chorusInfo) {
        // Opens the mood detail for the item's chorus id, marked with FROM_CHORUS as its source.
        MoodDetailV2Activity.startMoodDetailV2Activity(ChatChorusActivity.this, chorusInfo.getChorusId(), MoodDetailV2Type.FROM_CHORUS, null);
    }

    @Override
    public void onChorusItemAvatarClick(BaseUserEntity userEntity) {
        // Opens the user panel for the avatar's user with tag "chat_chorus" and MOOD_FOLLOW as the
        // follow source.
        UserPanelDialog.show(this, "chat_chorus", userEntity.getUserId(), userEntity, false, FollowConfig.FollowSource.MOOD_FOLLOW, null);
    }
}
