/*
 * Lists the IM gifts received from one donor, whose nonzero id and non-empty name must arrive as
 * intent extras. Otherwise receiveParam finishes the activity. The activity itself is the
 * GiftListData callback: initData and the error view's retry ask for the first page, and pulling
 * up at the list end passes the last shown item's send time as the cursor. onSuccess shows the
 * total count and replaces or appends items depending on whether the returned lastId is 0. It also
 * turns off further pulling once a page comes back empty. onFail shows the error panel only while
 * nothing is listed yet.
 */
package com.pelnoren.chunk.controller.activity.users.gift;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.gift.IMGiftStatisticsDetailAdapter;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.IMChatGiftDetailInfo;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.R;

import java.util.List;

public class IMGiftStatisticsDetailActivity extends BaseActivity implements GiftListData.IRequestIMGiftsDetailListener {

    /**
     * Intent extra keys read by receiveParam; callers must set both, with the id as an int.
     */
    public static final String KEY_SENDER_NAME = "KEY_SENDER_NAME";
    public static final String KEY_SENDER_ID = "KEY_SENDER_ID";

    private View errorRootView;
    private ErrorView errorView;
    private PullToRefreshListView listView;
    private IMGiftStatisticsDetailAdapter adapter;

    private GiftListData data;
    private BaseTextView totalNum;
    private View totalNumLayout;
    private View noDataView;
    private int donorId;//发送人id
    private String donorName;//赠送人昵称

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            donorName = intent.getStringExtra(KEY_SENDER_NAME);
            donorId = intent.getIntExtra(KEY_SENDER_ID, 0);
        }
        // A missing id defaults to 0 and a missing name to null, and either one ends the activity.
        if (donorId == 0 || TextUtils.isEmpty(donorName)) {
            finish();
        }
    }

    @Override
    public void initData() {
        if (data == null) {
            data = new GiftListData(this);
        }
        // Cursor 0 asks for the first page; the refresh listener passes a send time for later
        // pages. Type 0 lists the gifts received from the donor.
        data.requestIMGiftDetailData(String.valueOf(donorId), 0, 0, this);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.im_gift_detail_layout);
        TopView titleView = (TopView) this.findViewById(R.id.titleView);
        titleView.initCommonTop(donorName);
        totalNumLayout = this.findViewById(R.id.totalValueLayout);
        totalNum = (BaseTextView) this.findViewById(R.id.totalValueTv);
        listView = (PullToRefreshListView) this.findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BaseListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<BaseListView> refreshView) {
                // 加载更多 count大于0
                if (adapter != null && adapter.getCount() > 0) {
                    // The last item's send time is the cursor for the next page; with an empty
                    // list no request is made.
                    IMChatGiftDetailInfo item = adapter.getItem(adapter.getCount() - 1);
                    if (item != null) {
                        data.requestIMGiftDetailData(String.valueOf(donorId), item.getSendTime(), 0, IMGiftStatisticsDetailActivity.this);
                    }
                }
            }
        });
        adapter = new IMGiftStatisticsDetailAdapter(this);
        errorRootView = findViewById(R.id.errorRootView);
        noDataView = findViewById(R.id.noDataView);
        errorView = (ErrorView) this.findViewById(R.id.errorView);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                // The panel is hidden before retrying; onFail shows it again if the list is still
                // empty.
                errorRootView.setVisibility(View.GONE);
                data.requestIMGiftDetailData(String.valueOf(donorId), 0, 0, IMGiftStatisticsDetailActivity.this);
            }
        });
        listView.setAdapter(adapter);
    }

    //获取成功处理
    @Override
    public void onSuccess(long lastId, int num, List<IMChatGiftDetailInfo> items) {
        // Stops the pull spinner before the new data is bound.
        listView.onRefreshComplete();
        totalNum.setText(String.valueOf(num));
        totalNumLayout.setVisibility(View.VISIBLE);

        // A returned lastId of 0 marks a first-page answer, so the list is replaced; any other
        // value appends to it.
        if (lastId == 0) {
            adapter.setDate(items);
        } else {
            adapter.addDate(items);
        }
        // An empty page means nothing more to load, so pulling is switched off after 50 ms;
        // nothing here switches it back on, not even a retry.
        if (CollectionUtils.isEmpty(items)) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }, 50);
        }
    }

    @Override
    public void onFail(int errno, String msg) {
        listView.onRefreshComplete();
        // Failures while items are shown keep the list as it is; the error panel replaces it only
        // when the list is empty and errno is below 5.
        if (adapter == null || adapter.getCount() < 1) {
            if (errno < 5) {
                errorRootView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                totalNumLayout.setVisibility(View.GONE);
            }
        }
    }
}
