/*
 * Lists recommended rooms and enters the chosen room when an item is tapped. initViews sets up the
 * back row, the title, a pull-to-refresh list with pulling turned off, and the adapter. initData
 * then fills the adapter from the recommendations held by HotRecData. Taps come back through
 * onItemClick.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.controller.adapter.room.RoomRecommendAdapter;
import com.pelnoren.chunk.model.home.RecommendationsInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.R;

/**
 * description：主播推荐列表
 */
public class RoomRecommendActivity extends BaseActivity implements RoomRecommendAdapter.IOnItemClickListener {

    private PullToRefreshListView pullToRefreshListView;

    private RoomRecommendAdapter mAdapter;


    private BaseTextView tvTitle;

    @Override
    public void receiveParam() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_room_recommend_layout);
        View llBackLayout = findViewById(R.id.llBackLayout);
        // The back row behaves like the system back button.
        llBackLayout.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = (BaseTextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.home_hot_rec_him_text);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // With pulling disabled, the list shows only what initData loads and never reloads from
        // this screen.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        mAdapter = new RoomRecommendAdapter(this);
        mAdapter.setListener(this);
        pullToRefreshListView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Fills the adapter with the cached recommendations only if initViews has created it.
        if (mAdapter != null) {
            mAdapter.setData(HotRecData.ins().getRecommendationsInfo());
        }
    }

    @Override
    public void onItemClick(RecommendationsInfo bean) {
        // Null items are ignored. The room id is passed as a string, matching what
        // EnterRoomUtils.enterRoom accepts; recommended rooms are song (normal) rooms.
        if(bean!=null){
            EnterRoomUtils enterRoomUtils = new EnterRoomUtils(this);
            enterRoomUtils.enterRoom(String.valueOf(bean.getRoomId()), RoomConfig.RoomTypeEnum.Normal);
        }
    }
}
