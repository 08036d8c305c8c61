/*
 * Shows a singer's accompaniment tracks in a paged list with loading, empty and failed page
 * states. The presenter reads the singer id and name from the launch extras, registers as the
 * model's callback, calls onViewInit to build the adapter and then requests offset 0. Results come
 * back through onReceivedAccompanyDataSuccess or onReceivedAccompanyDataFail, and later pages are
 * requested from onLoadMore. onViewInit uses the views found in initViews, and the result handlers
 * use the adapter that onViewInit creates.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseActivity;
import com.pelnoren.chunk.controller.adapter.accompany.SingerAccompanyAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanySingerDetailActivity extends AbsAccompanyBaseActivity<AccompanySingerDetailContract.IView, AccompanySingerDetailContract.IPresenter, AccompanySingerDetailContract.IModel> implements AccompanySingerDetailContract.IView {
    private TopView topview;
    private NestedStateFrameLayout stateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private RecyclerView recyclerView;
    private SingerAccompanyAdapter mAccompanyAdapter;

    /**
     * The operation is stored as its enum ordinal, so operate must not be null; the singer keys
     * are the ones the presenter reads, and the operation and song keys match those it writes when
     * opening the import screen.
     */
    public static void openSingerDetailActivity(Activity activity, AccompanyOperateEnum operate, MicQueueUserEntity replaceSong, int singerId, String singerName) {
        Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", operate.ordinal());
        bundle.putParcelable("song_bean", replaceSong);
        bundle.putInt("REQUEST_SONG_SINGERID", singerId);
        bundle.putString("REQUEST_SONG_NAME", singerName);
        Intent intent = new Intent(activity, AccompanySingerDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void initViews() {
        super.initViews();
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_accompany_singer_detail_layout);
        topview = (TopView) findViewById(R.id.topView);
        stateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.stateFrameLayout);
        // A retry resets the state view, shows the refresh spinner and reloads from offset 0; the
        // lambda reads swipeRefreshSmartMoreLayout only when clicked, by which time it is assigned
        // below.
        stateFrameLayout.setFailedPageClickedListener(() -> {
            stateFrameLayout.setState(0);
            swipeRefreshSmartMoreLayout.setRefreshing(true);
            mPresenter.requestData(0);
        });
        // Tapping the empty page opens the import screen rather than retrying.
        stateFrameLayout.setEmptyPageClickedListener(() -> mPresenter.openImportAccompanyActivity());
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout)
                findViewById(R.id.swipeRefreshSmartMoreLayout);
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (mAccompanyAdapter != null) {
                    // The next page starts after the items already listed, e.g. with 20 tracks
                    // shown the request uses offset 20; nothing is requested before onViewInit has
                    // created the adapter.
                    mPresenter.requestData(mAccompanyAdapter.getNorItemCount());
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void notifyItemChangeById(int songId) {
        // The adapter is null until onViewInit runs, so calls that arrive earlier are ignored.
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.notifyItemChangedById(songId);
        }
    }

    @Override
    public void notifyDataChange() {
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.notify(mAccompanyAdapter.getItemCount());
        }
    }

    @Override
    protected AccompanySingerDetailContract.IPresenter providePresenter() {
        return new AccompanySingerDetailPresenter();
    }

    @Override
    protected AccompanySingerDetailContract.IModel provideModel() {
        return new AccompanySingerDetailModel();
    }

    @Override
    public void onViewInit(String singerName, AccompanyOperateEnum operate) {
        // A null or empty name leaves the title blank; otherwise the name goes through LangManager
        // before display.
        String about = "";
        if (!TextUtils.isEmpty(singerName)) {
            about = LangManager.instance().convertString(singerName);

        }
        topview.initCommonTop(about);
        mAccompanyAdapter = new SingerAccompanyAdapter(this, operate, true);
        mAccompanyAdapter.setBaseAccompanySongListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAccompanyAdapter);

        // Starts the spinner for the first page, which the presenter requests right after this
        // call returns.
        swipeRefreshSmartMoreLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedAccompanyDataSuccess(int offset, AccompanySearchResultEntity result) {
        // The loading indicator is stopped first so it ends on every outcome, including a null
        // result, which changes nothing else.
        swipeRefreshSmartMoreLayout.loadFinish();
        if (result != null) {
            List<AccompanyInfo> list = result.getSongList();
            if (!CollectionUtils.isEmpty(list)) {
                stateFrameLayout.setState(3);
                // A first page replaces the adapter contents; later pages are appended.
                if (mAccompanyAdapter.getNorItemCount() > 0) {
                    mAccompanyAdapter.addData(list);
                } else {
                    mAccompanyAdapter.setData(list);
                }
                return;
            }
            // An empty page after data has loaded means the list is exhausted, so load-more is
            // switched off; an empty first page shows the empty state instead.
            if (mAccompanyAdapter.getNorItemCount() > 0) {
                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
            } else {
                stateFrameLayout.setState(4);
            }
        }
    }

    @Override
    public void onReceivedAccompanyDataFail(int code, String msg) {
        // Only a base network error with nothing listed gets state 2; any other failure, or a
        // network error with items already shown, goes to state 0.
        if (ErrorCodeConfig.hasBaseNetError(code)) {
            if (mAccompanyAdapter.getNorItemCount() <= 0) {
                stateFrameLayout.setState(2);
            } else {
                stateFrameLayout.setState(0);
            }
        } else {
            stateFrameLayout.setState(0);
        }
        swipeRefreshSmartMoreLayout.loadFinish();
    }
}
