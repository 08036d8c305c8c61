package com.pelnoren.chunk.controller.activity.chat.mood;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.GiftContract;
import com.pelnoren.chunk.controller.activity.chat.mood.model.GiftModel;
import com.pelnoren.chunk.controller.activity.chat.mood.presenter.GiftPresenter;
import com.pelnoren.chunk.controller.adapter.chat.ChatGiftAdapter;
import com.pelnoren.chunk.model.chat.mood.FeedGiftsInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Gifts received on the user's moods, newest first. Shares its layout with the chorus message
 * list; the rows open the mood and the sender's panel themselves.
 */
public class ChatGiftActivity extends BaseMVPFrameActivity<GiftContract.IPresenter, GiftContract.IModel> implements GiftContract.IView {

    private ChatGiftAdapter mChatGiftAdapter;
    private NestedStateFrameLayout mStateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;

    @Override
    protected void initData() {
    }

    @Override
    protected GiftContract.IPresenter providePresenter() {
        return new GiftPresenter();
    }

    @Override
    protected GiftContract.IModel provideModel() {
        return new GiftModel();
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
        titleView.initCommonTop(R.string.chat_gift_mg);
        titleView.showBottomLine(false);
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        RecyclerView listView = findViewById(R.id.list_view);
        mChatGiftAdapter = new ChatGiftAdapter();
        listView.setAdapter(mChatGiftAdapter);
        mStateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.stateFrameLayout);
        // Later pages are keyed by the last loaded item's id; the presenter loads the first page
        // (0) itself once the view exists.
        mChatGiftAdapter.setLoadMoreCallback(() -> {
            if (null != mChatGiftAdapter) {
                mPresenter.onRefresh(mChatGiftAdapter.getLastInfoId());
            }
        });
        mStateFrameLayout.setState(1);
    }

    @Override
    public void onGiftSuccessful(List<FeedGiftsInfo> messages, int page) {
        swipeRefreshLayout.setRefreshing(false);
        if (page == 0) {
            if (null == messages || messages.size() == 0) {
                mStateFrameLayout.setState(4);
            } else {
                mStateFrameLayout.setState(3);
            }
            mChatGiftAdapter.setDataSource(messages);
        } else {
            mChatGiftAdapter.addDataSource(messages);
        }
        // An empty page means there is nothing more to load.
        mChatGiftAdapter.setLoadMoreCompleted(messages != null && messages.size() > 0);
    }
}
