/*
 * Lists gifts received during one singing session, whose id, song title and gift type arrive as
 * intent extras. Paging works by offset time: 0 loads the first page and replaces the list, and
 * load-more passes the adapter's last offset time and appends. Requests go through GiftListData
 * with an anonymous listener that forwards to two protected hooks. Subclasses can override those
 * hooks along with requestData. Tapping a row opens the user panel dialog for that user.
 */
package com.pelnoren.chunk.controller.activity.users.gift;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.gift.SongRoomGiftDetailAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.SongRoomGiftDetailInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 唱歌房礼物详情
 */
public class SongRoomGiftDetailActivity extends BaseActivity implements SongRoomGiftDetailAdapter.OnItemClickListener {

    private String title;
    protected GiftListData giftListData;
    private SongRoomGiftDetailAdapter adapter;

    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private RecyclerView listView;
    private ErrorView errorView;

    protected String singingId;
    protected int mGiftType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        // Without an intent, title, singingId and mGiftType keep their defaults of null, null and
        // 0.
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra("song_name");
        singingId = intent.getStringExtra("singingId");
        mGiftType = intent.getIntExtra("gift_type",0);
    }

    @Override
    public void initData() {
        if (giftListData == null) {
            giftListData = new GiftListData(this);
        }

        // The spinner is turned on here rather than in requestData, so load-more requests never
        // show it.
        swipeRefreshLayout.setRefreshing(true);
        requestData(0);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this,R.color.white);
        setContentView(R.layout.activity_song_room_gift_detail_layout);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        TopView topView = findViewById(R.id.topView);
        // An empty song name leaves the top view's title unset.
        if (!TextUtils.isEmpty(title)) {
            topView.initCommonTop(title);
        }
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();

        listView = findViewById(R.id.listView);
        adapter = new SongRoomGiftDetailAdapter();
        adapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                if (adapter != null) {
                    requestData(adapter.getLastOffsetTime());
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        errorView = findViewById(R.id.errorView);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                errorView.setVisibility(View.GONE);
                // Retry reruns initData, which reuses the existing GiftListData and shows the
                // spinner again.
                initData();
            }
        });
    }

    protected void requestData(long offsetTime) {
        giftListData.requestGiftDetailData(singingId,offsetTime,mGiftType, new GiftListData.IRequestSongRoomGiftDetailListener() {
            @Override
            public void onSuccess(long offsetTime, List<SongRoomGiftDetailInfo> list) {
                onRequestDataSuccess(offsetTime,list);
            }

            @Override
            public void onFail(int id, String errMsg, long offsetTime) {
                // The offset is passed back so the hook can tell a first-page failure from a
                // load-more failure.
                onRequestDataFail(id,offsetTime);
            }
        });
    }

    protected void onRequestDataFail(int id,long offsetTime){
        if (isFinishing())return;

        // A first-page failure only stops the spinner; a load-more failure completes the footer
        // with true.
        if (offsetTime <= 0) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            adapter.setLoadMoreCompleted(true);
        }
        // The error view replaces the list only for a base network error on the first page; other
        // failures keep the list shown.
        if (ErrorCodeConfig.hasBaseNetError(id) && offsetTime <= 0) {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void onRequestDataSuccess(long offsetTime,List<SongRoomGiftDetailInfo> list){
        if (isFinishing())return;

        if (offsetTime <= 0) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Any success, even an empty one, shows the list and hides the error view.
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (offsetTime <= 0) {
            adapter.setData(list);
        } else {
            adapter.addData(list);
        }

        // Non-empty pages pass true and empty pages pass false.
        adapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(list));
    }

    @Override
    public void onItemClick(BaseUserEntity info) {
        if (info == null) {
            return;
        }

        // The dialog is skipped only when the activity is both finishing and destroyed.
        if (isFinishing() && isDestroyed()) {
            return;
        }

        // Opens the user panel with the source label "room_gift_detail" and follow source OTHERS.
        UserPanelDialog.show(SongRoomGiftDetailActivity.this, "room_gift_detail", info.getUserId(), info, false, FollowConfig.FollowSource.OTHERS, null);
    }
}
