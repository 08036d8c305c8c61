/*
 * Lists gifts exchanged in private chat with one user, who is named and identified by intent
 * extras, filtered by a gift type extra. Pages are keyed by an offset time. A value of 0 asks for
 * the first page and replaces the list, while load-more passes the adapter's last offset time and
 * appends. The activity is its own callback for GiftListData. Each result toggles between the
 * list, a retry error view and a no-data view inside one error container.
 */
package com.pelnoren.chunk.controller.activity.users.gift;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.gift.IMChatGiftDetailAdapter;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.IMChatGiftDetailInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 私信礼物详情
 */
public class IMChatGiftDetailActivity extends BaseActivity implements GiftListData.IRequestIMGiftsDetailListener {

    /**
     * Intent extra keys for the other user's display name and numeric id; the gift type uses the
     * literal key "gift_type".
     */
    public static final String KEY_SENDER_NAME = "KEY_SENDER_NAME";
    public static final String KEY_SENDER_ID = "KEY_SENDER_ID";

    private String userName;
    private int userId;
    private GiftListData data;
    private IMChatGiftDetailAdapter adapter;

    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private BaseTextView totalNum;
    private RecyclerView listView;
    private ErrorView errorView;
    private View subTitleLayout;
    private View noDataView;
    private View errorRootView;

    private int mGiftType;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            userName = intent.getStringExtra(KEY_SENDER_NAME);
            userId = intent.getIntExtra(KEY_SENDER_ID, 0);
            mGiftType = intent.getIntExtra("gift_type",0);
        }

        // A missing id (0) or an empty name closes the screen.
        if (userId == 0 || TextUtils.isEmpty(userName)) {
            finish();
        }
    }

    @Override
    public void initData() {
        // Created once and reused for every page and retry.
        if (data == null) {
            data = new GiftListData(this);
        }

        requestData(0);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this,R.color.white);
        setContentView(R.layout.im_gift_detail_layout);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        TopView titleView = findViewById(R.id.titleView);
        titleView.initCommonTop(userName);

        this.subTitleLayout = findViewById(R.id.subTitleLayout);
        totalNum = findViewById(R.id.totalValueTv);
        listView = findViewById(R.id.listView);
        adapter = new IMChatGiftDetailAdapter();
        adapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                if (adapter != null) {
                    // The next page starts from the offset time the adapter reports as its last.
                    requestData(adapter.getLastOffsetTime());
                }
            }
        });
        errorRootView = findViewById(R.id.errorRootView);
        noDataView = findViewById(R.id.noDataView);
        errorView = findViewById(R.id.errorView);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                // Retry hides the whole error container and reloads from the first page.
                errorRootView.setVisibility(View.GONE);
                requestData(0);
            }
        });
        listView.setAdapter(adapter);
    }

    private void requestData(long offsetTime){
        // Only first-page requests show the pull-to-refresh spinner.
        if (offsetTime == 0){
            swipeRefreshLayout.setRefreshing(true);
        }
        // The user id is sent as a string.
        data.requestIMGiftDetailData(String.valueOf(userId),offsetTime,mGiftType,this);
    }

    @Override
    public void onSuccess(long offsetTime, int totalValue, List<IMChatGiftDetailInfo> list) {
        // Responses that arrive after finish() are ignored, so views are not updated.
        if (isFinishing())return;

        swipeRefreshLayout.setRefreshing(false);
        // The total comes from the response, not from summing the list.
        totalNum.setText(String.valueOf(totalValue));
        subTitleLayout.setVisibility(View.VISIBLE);
        // A zero or negative offset means a first page, which replaces the list; any other offset
        // appends.
        if (offsetTime <= 0) {
            adapter.setData(list);
        } else {
            adapter.addData(list);
        }

        // When nothing is listed after this page, the container shows the no-data view instead of
        // the error view.
        if (adapter.getItemCount() == 0) {
            errorRootView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            subTitleLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            subTitleLayout.setVisibility(View.VISIBLE);
            errorRootView.setVisibility(View.GONE);
        }
        // A non-empty page passes true and an empty page passes false.
        adapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(list));
    }

    @Override
    public void onFail(int result, String errMsg) {
        if (isFinishing())return;

        ToastUtils.showText(errMsg);
        swipeRefreshLayout.setRefreshing(false);
        // A failure always passes true, whatever the offset.
        adapter.setLoadMoreCompleted(true);
        // For a base network error, the retry view replaces an empty list and a populated list is
        // left as it is. Other errors show no-data on an empty list, or otherwise restore the list
        // and subtitle.
        if (ErrorCodeConfig.hasBaseNetError(result)) {
            if (adapter != null && adapter.getItemCount() == 0) {
                listView.setVisibility(View.GONE);
                errorRootView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                subTitleLayout.setVisibility(View.GONE);
            }
        } else {
            if (adapter != null && adapter.getItemCount() == 0) {
                listView.setVisibility(View.GONE);
                errorRootView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                subTitleLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                errorRootView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                subTitleLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
