/*
 * Shows the user's uploaded accompaniments as a paged list with pull-to-refresh and load-more.
 * Views are looked up in onInitViews, but the adapter is only built when the presenter calls
 * onInitDataAdapter after view creation, so until then mAccompanyAdapter is null and every adapter
 * call is guarded. Pages are requested by offset: 0 for a refresh or retry, and the adapter's
 * current item count for load-more. Results return through onReceivedAccompanyDataSuccess, which
 * replaces the list on the first page and appends otherwise. totalCount keeps the server's total
 * so the header label can be decremented locally after each delete.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseFragment;
import com.pelnoren.chunk.controller.adapter.accompany.AccompanyUploadAdapter;
import com.pelnoren.chunk.controller.dialog.accompany.AccompanyUploadTipsDialog;
import com.pelnoren.chunk.model.accompany.AccompanyBeatUploadEntity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanyUploadAllFragment extends AbsAccompanyBaseFragment<AccompanyUploadAllContract.IView, AccompanyUploadAllContract.IPresenter, AccompanyUploadAllContract.IModel> implements AccompanyUploadAllContract.IView {
    /**
     * Created in onInitDataAdapter, not onInitViews, because it needs the operate mode and share
     * flag that the presenter supplies.
     */
    private AccompanyUploadAdapter mAccompanyAdapter;
    private RecyclerView refreshRecyclerView;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private StateFrameLayout stateFrameLayout;
    private BaseTextView tvAccompanyNum;
    //总条数
    private int totalCount;

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_accompany_upload_all_layout;
    }

    @Override
    protected AccompanyUploadAllContract.IModel provideModel() {
        return new AccompanyUploadAllModel();
    }

    @Override
    protected AccompanyUploadAllContract.IPresenter providePresenter() {
        return new AccompanyUploadAllPresenter();
    }

    @Override
    protected void onInitViews(View containerView) {
        final FragmentActivity activity = getActivity();
        // When checkRun rejects the activity, no view field is assigned, and later calls that
        // touch them rely on this having succeeded.
        if (!checkRun(activity)) {
            return;
        }
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) containerView.findViewById(R.id.swipeRefreshSmartMoreLayout);
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Offset 0 is what the presenter treats as the first page: it shows loading, and
                // the success path replaces rather than appends.
                mPresenter.requestUploadData(0);
            }

            @Override
            public void onLoadMore() {
                if (mAccompanyAdapter != null) {
                    // The offset is the number of rows already shown. For example, with 20 rows
                    // loaded the next request asks for offset 20. Nothing is requested before the
                    // adapter exists.
                    mPresenter.requestUploadData(mAccompanyAdapter.getItemCount());
                }
            }
        });
        stateFrameLayout = (StateFrameLayout) containerView.findViewById(R.id.stateFrameLayout);
        stateFrameLayout.resetOnRetryListener(() -> {
            // Retry moves the state layout to state 1 before reloading the first page.
            stateFrameLayout.setState(1);
            mPresenter.requestUploadData(0);
        });
        tvAccompanyNum = (BaseTextView) containerView.findViewById(R.id.tvAccompanyNum);
        // Tapping the count label opens the upload tips dialog; share mode removes this listener
        // in onInitDataAdapter.
        tvAccompanyNum.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                AccompanyUploadTipsDialog.makeDialog(activity).show();
            }
        });
        refreshRecyclerView = (RecyclerView) containerView.findViewById(R.id.refreshRecyclerView);
    }

    @Override
    public void onInitDataAdapter(AccompanyOperateEnum operateEnum, boolean isShareAccompany) {
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        // In share mode the label becomes plain text: the click listener and all four compound
        // drawables are cleared.
        if (isShareAccompany) {
            tvAccompanyNum.setOnClickListener(null);
            tvAccompanyNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        mAccompanyAdapter = new AccompanyUploadAdapter(activity, operateEnum, isShareAccompany);
        // Item actions are forwarded to the presenter; callbacks with empty bodies do nothing on
        // this list.
        mAccompanyAdapter.setAccompanyUploadListener(new AccompanyUploadAdapter.IAccompanyUploadListener() {
            @Override
            public void toAccompanyDetail(AccompanyInfo accompanyInfo) {
                mPresenter.toAccompanyDetail(accompanyInfo);
            }

            @Override
            public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void openVip(int configId) {
                mPresenter.openVip(configId);
            }

            @Override
            public void showPortraitDialog(final AccompanyInfo accompanyInfo, final int position) {
                // A null item opens no menu.
                if (accompanyInfo == null) {
                    return;
                }
                OperatorConfig.OneItem[] items = new OperatorConfig.OneItem[1];
                // Builds a one-item operator menu whose only entry, delete, passes the item and
                // its row position to the presenter. The presenter still asks for confirmation
                // before any request is sent.
                items[0] = (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<Void>(activity.getString(R.string.str_delete)).setAction(new HintAction2<Void>() {
                    @Override
                    public void onAction(Void data) {
                        mPresenter.deleteUploadAccompany(accompanyInfo, position);
                    }
                })).showSelected(false);
                OperatorTable.make(OperatorConfig.Type.One, activity).addItems(items).show();
            }

            @Override
            public void shareAccompany(AccompanyInfo accompanyInfo) {
                mPresenter.shareAccompany(accompanyInfo);
            }

            @Override
            public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void onAddHostMusic(AccompanyInfo itemData) {
                mPresenter.onAddHostMusic(itemData);
            }

            @Override
            public void onCollectAccompany(AccompanyInfo itemData, int position) {
                // Collects are tagged "importUploaded", the same source string the model sets on
                // each parsed item.
                mPresenter.onCollectAccompany(itemData, position, "importUploaded");
            }

            @Override
            public void onCancelCollect(AccompanyInfo itemData) {

            }

            @Override
            public void openAccompanySingTypeSelectPanel(AccompanyInfo accompanyInfo) {
                mPresenter.openAccompanySingTypeSelectPanel(accompanyInfo);
            }

            @Override
            public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity entity) {
                mPresenter.onRoomAccompanyClick(accompanyInfo, entity);
            }

            @Override
            public void onMoodRecord(AccompanyInfo itemData) {
                mPresenter.onMoodRecord(itemData);
            }

            @Override
            public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {

            }

        });
        refreshRecyclerView.setAdapter(mAccompanyAdapter);
    }


    @Override
    public void notifyItemChangeById(int index) {
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.notifyItemChangedById(index);
        }
    }

    @Override
    public void notifyDataChange() {
        if (mAccompanyAdapter != null) {
            mAccompanyAdapter.notify(mAccompanyAdapter.getItemCount());
        }
    }

    /**
     * dataCount is the number of rows left after removal. totalCount is lowered by one but never
     * below 0. For example, a total of 5 with 4 rows left gives a total of 4, state 3 and a
     * refreshed label; 0 rows left gives state 4.
     */
    private void showAfterDeleteView(int dataCount) {
        if (totalCount > 0) {
            totalCount = totalCount - 1;
        }
        if (dataCount > 0) {
            stateFrameLayout.setState(3);
            String songName = null;
            try {
                // The quantity passed for plural selection is at least 1, while the number shown
                // is totalCount itself. A total of 0 therefore picks the form for 1 but prints 0.
                // getResources throws IllegalStateException when the fragment has no context.
                songName = getResources().getQuantityString(R.plurals.local_song_num, Math.max(1, totalCount), totalCount);
            } catch (IllegalStateException e) {
            }
            tvAccompanyNum.setVisibility(View.VISIBLE);
            tvAccompanyNum.setText(songName);
        } else {
            stateFrameLayout.setState(4);
        }

    }

    @Override
    public void onReceivedAccompanyDataSuccess(int offset, List<AccompanyInfo> dataList, AccompanyBeatUploadEntity uploadEntity) {
        // Load-more is ended first, on every response, whether or not rows came back.
        swipeRefreshSmartMoreLayout.loadMoreFinish();
        // Offset 0 marks a first page. The total is taken from uploadEntity when present,
        // otherwise the previous total is kept. Load-more is re-enabled because a refresh starts
        // paging over.
        if (offset < 1) {
            String songName = "";
            try {
                if (uploadEntity != null) {
                    totalCount = uploadEntity.getTotalCount();
                }
                songName = getResources().getQuantityString(R.plurals.local_song_num, Math.max(1, totalCount), totalCount);
            } catch (IllegalStateException e) {
            }
            tvAccompanyNum.setVisibility(View.VISIBLE);
            tvAccompanyNum.setText(songName);
            swipeRefreshSmartMoreLayout.setCanLoadMore(true);
        }
        // An empty first page gives state 4. An empty later page keeps the list in state 3 and
        // turns off load-more, so paging stops at the end.
        if (CollectionUtils.isEmpty(dataList) && offset < 1) {
            stateFrameLayout.setState(4);
        } else {
            stateFrameLayout.setState(3);
            if (CollectionUtils.isEmpty(dataList)) {
                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
            }
            if (mAccompanyAdapter != null) {
                // The first page replaces the adapter data; later pages append to it.
                if (offset < 1) {
                    mAccompanyAdapter.setData(dataList);
                } else {
                    mAccompanyAdapter.addData(dataList);
                }
            }
        }
        // Clears the loading flag for both the state layout and the fragment-result listeners.
        showRefreshLoading(false);

    }

    @Override
    public void onReceivedAccompanyDataFail(int code, String msg) {
        // Only a base network error, and only with no rows on screen, switches to state 2. Other
        // failures leave the current list as it is.
        if (ErrorCodeConfig.hasBaseNetError(code)) {
            if (mAccompanyAdapter != null) {
                if (mAccompanyAdapter.getItemCount() <= 0) {
                    stateFrameLayout.setState(2);
                }
            }
        }
        swipeRefreshSmartMoreLayout.loadFinish();
        showRefreshLoading(false);
    }

    @Override
    public void onReceivedDeleteUploadAccompanySuccess(int position) {
        if (mAccompanyAdapter != null) {
            // Removes the row at the position captured when the menu opened, then updates the
            // count from the rows that remain.
            mAccompanyAdapter.removeData(position);
            showAfterDeleteView(mAccompanyAdapter.getItemCount());
        }
    }

    @Override
    public void onRefreshData() {
        // Only stops playback; reloading is left to onPullRefreshData or the presenter.
        mPresenter.stopPlayBack();
    }

    @Override
    public void showRefreshLoading(boolean show) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // Publishes the loading flag under "request_key"/"result_key" on the activity's
            // fragment manager, so a listener there can follow this list's loading state.
            Bundle result = new Bundle();
            result.putBoolean("result_key", show);
            activity.getSupportFragmentManager().setFragmentResult("request_key", result);
        }
        // State 1 is set only while showing, and only when the layout is not already in state 3,
        // so a visible list stays in place during a refresh.
        if (show && stateFrameLayout.getCurrentState() != 3) {
            stateFrameLayout.setState(1);
        }
    }

    /**
     * Stops playback before reloading the first page.
     */
    public void onPullRefreshData() {
        mPresenter.stopPlayBack();
        mPresenter.requestUploadData(0);
    }
}
