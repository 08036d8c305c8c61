/*
 * Shows a paged list of gift statistics detail items for one singing record, identified by the
 * "singingId" intent extra, titled by the "song_name" extra or, when that is empty, by the song
 * name the server returns. initViews builds the title bar, a list that loads more when pulled up
 * at its end, and an error view. Pulling up stores the id of the last shown item in lastId and
 * calls initData, which asks GiftListData for the next page using the current item count and
 * lastId. The callback replaces or appends adapter data, or swaps the list for the error view, and
 * tapping the error view retries through initData.
 */
package com.pelnoren.chunk.controller.activity.users.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.gift.GiftStatisticsDetailAdapter;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.GiftStatisticsDetailInfo;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshListView;
import com.pelnoren.party.R;

import java.util.List;

public class GiftStatisticsDetailActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private TopView topView;
    private ErrorView errorView;
    private GiftStatisticsDetailAdapter adapter;
    private GiftListData giftListData;

    /**
     * Paging cursor held as a string: null until the first pull-up, then the id of the last item
     * shown, so it is sent again on retries.
     */
    private String lastId;
    private String singingId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        title = getIntent().getStringExtra("song_name");
        singingId = getIntent().getStringExtra("singingId");
    }

    @Override
    public void initData() {
        // Created once and reused for every page and retry.
        if (giftListData == null) {
            giftListData = new GiftListData(this);
        }
        // Reads adapter.getCount(), so initViews must have created the adapter first; with 20
        // items shown, the request carries 20 and the id of the 20th item.
        giftListData.requestGiftDetailData(singingId, adapter.getCount(), lastId, new GiftListData.IRequestGiftStatisticsDetailListener() {
            @Override
            public void onSuccess(int count, String songname, List<GiftStatisticsDetailInfo> items) {
                listView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);

                // The server's song name is used only when no title came with the intent, since
                // initViews has already shown that title.
                if (TextUtils.isEmpty(title)&&!TextUtils.isEmpty(songname)) {
                    topView.initCommonTop(songname);
                }
                // A count of 0 from the callback replaces the whole list; any other value appends
                // items below the ones already shown.
                if (count == 0) {
                    adapter.setData(items);
                } else {
                    adapter.addData(items);
                }

                // Ends the pull-up spinner whether or not new items arrived.
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFail(int errNo, String errMsg) {
                listView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_gift_statistics_detail_layout);

        topView = (TopView) findViewById(R.id.topView);
        if (!TextUtils.isEmpty(title)) {
            topView.initCommonTop(title);
        }
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Only pull-up does work, because the mode is left at PULL_FROM_END; the pull-down handler
        // is empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<BaseListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With an empty list lastId keeps its previous value, and initData still runs.
                if (adapter != null && adapter.getCount() > 0) {
                    GiftStatisticsDetailInfo item = adapter.getItem(adapter.getCount() - 1);
                    if (item != null) {
                        lastId = String.valueOf(item.getId());
                    }
                }
                initData();
            }
        });
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new GiftStatisticsDetailAdapter(this);
        listView.setAdapter(adapter);

        errorView = (ErrorView) findViewById(R.id.errorView);
        // Retry reuses the current lastId and item count, so it asks again for the page that
        // failed.
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {

            @Override
            public void onRequestData() {
                initData();
            }
        });

    }
}
