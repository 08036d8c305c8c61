/*
 * Lists recharge records page by page and lets the user delete one after a confirmation dialog.
 * The first page loads on resume only when a caller armed the flag through setRequestData or the
 * fragment was restored from saved state. Later pages come from scrolling, keyed by the adapter's
 * last offset time. RechargeRecordAdapter calls back into onDelRecord or onClickDelRecord; both
 * end in delRechargeRecord, and a successful delete reloads the first page.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.gift.RechargeRecordAdapter;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.RechargeRecordInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 消耗记录 支出(充值)
 */
public class RechargeFragment extends BaseConsumeFragment
        implements RechargeRecordAdapter.IRechargeRecordListener {

    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;

    private NestedStateFrameLayout stateFrameLayout;

    private RecyclerView recyclerView;

    private RechargeRecordAdapter mAdapter;

    private GiftListData giftListData;

    /**
     * One-shot flag, set by setRequestData or by restored state, then consumed and cleared by the
     * next onResume.
     */
    private boolean requestData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_recharge,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page the pager restores after the activity is recreated was not built through
        // setRequestData and holds no rows, so it loads its first page as well.
        if (savedInstanceState != null) {
            requestData = true;
        }
        initView();
    }

    private void initView() {

        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        stateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.nestedStateFrameLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新 下拉  不需要
            }

            @Override
            public void onLoadMore() {
                // Load-more needs only the adapter, which exists when checkRun passed in initView;
                // it passes the last row's offset time.
                if(mAdapter != null) {
                    requestData(mAdapter.getLastOffsetTime());
                }
            }
        });

        FragmentActivity context = getActivity();
        // The adapter is created and attached only when checkRun accepts the activity; otherwise
        // mAdapter stays null.
        if(checkRun(context)) {
            mAdapter = new RechargeRecordAdapter();
            mAdapter.setRechargeRecordListener(this);
            recyclerView.setAdapter(mAdapter);
        }

        stateFrameLayout.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener(){

            @Override
            public void onClicked() {
                requestData(0);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the first page once each time the flag is armed, then clears it so later resumes
        // keep the current list.
        if (requestData) {
            requestData(0);
            requestData = false;
        }

        // State 1 is set only by a first-page request, so resuming while that load is pending
        // shows loading again.
        boolean loading = stateFrameLayout.getState() == 1;
        showLoading(loading ? true : false);
    }

    /**
     * Fetches one page. Offset 0 switches the layout to state 1, shows the loading indicator and
     * replaces the list; a non-zero offset appends below the current rows. GiftListData is created
     * on first use when checkRun accepts the activity.
     */
    private void requestData(long offsetTime) {

        if(offsetTime == 0){
            stateFrameLayout.setState(1);
        }

        // Re-armed for every request and turned off again by a short page.
        swipeRefreshLayout.setCanLoadMore(true);

        if(giftListData == null) {
            FragmentActivity context = getActivity();
            if(checkRun(context)) {
                giftListData = new GiftListData(context);
            }
        }

        showLoading(offsetTime == 0 ? true : false);

        if(giftListData != null) {
            giftListData.requestRechargeData(offsetTime, new GiftListData.IRequestRechargeListener() {
                @Override
                public void onSuccess(long offset, List<RechargeRecordInfo> data) {

                    showLoading(false);

                    // Replace or append is decided by the offset handed to the callback.
                    if(offset <= 0) {
                        mAdapter.setData(data);
                    } else {
                        mAdapter.addData(data);
                    }

                    // When no rows remain, the list view is hidden so that only state 4 shows;
                    // otherwise the list is shown with state 3.
                    if(mAdapter.getNorItemCount() == 0) {

                        stateFrameLayout.setState(4);

                        recyclerView.setVisibility(View.GONE);

                    } else {

                        recyclerView.setVisibility(View.VISIBLE);

                        stateFrameLayout.setState(3);
                    }

                    swipeRefreshLayout.loadFinish();

                    // Fewer than 20 rows, or null data, marks the last page: 5 rows stops
                    // load-more, while 20 keeps it available.
                    if(data == null || data.size() < 20) {
                        swipeRefreshLayout.setCanLoadMore(false);
                    }
                }

                @Override
                public void onFail(int errorCode, String desc) {

                    showLoading(false);

                    // With an adapter present, both error kinds end the same way: with no rows the
                    // list is hidden and state 2 is set, and with rows the list stays and state 3
                    // is set. With mAdapter null, a base network error changes nothing here, while
                    // other errors set state 3.
                    if(ErrorCodeConfig.hasBaseNetError(errorCode)){

                        if(mAdapter != null && mAdapter.getNorItemCount() <= 0) {

                            recyclerView.setVisibility(View.GONE);

                            stateFrameLayout.setState(2);

                        }else if(mAdapter != null){

                            recyclerView.setVisibility(View.VISIBLE);

                            stateFrameLayout.setState(3);
                        }

                    }else{

                        if(mAdapter != null && mAdapter.getNorItemCount() <= 0) {

                            recyclerView.setVisibility(View.GONE);

                            stateFrameLayout.setState(2);

                        }else{

                            recyclerView.setVisibility(View.VISIBLE);

                            stateFrameLayout.setState(3);
                        }

                    }

                    swipeRefreshLayout.loadFinish();
                }
            });
        }
    }

    /**
     * 删除记录提示
     */
    @Override
    public void onDelRecord(final RechargeRecordInfo record) {
        // A null record is ignored; otherwise a cancelable yes/no dialog asks before deleting.
        if(record == null) {
            return;
        }
        FragmentActivity context = getActivity();
        if(checkRun(context)) {
            // Yes runs delRechargeRecord; No is given no action.
            DialogHint.make(DialogConfig.Type.Cancelable, context, R.string.recharge_record_del_title,
                    R.string.yes, new HintAction() {
                        @Override
                        public void onAction() {
                            delRechargeRecord(record);
                        }
                    }, R.string.no, null).show();
        }
    }

    /**
     * 删除支出记录提示
     */
    @Override
    public void onClickDelRecord(final int position, final RechargeRecordInfo record) {
        FragmentActivity context = getActivity();
        if(checkRun(context)) {
            // Opens a one-item operator menu whose delete entry carries the record as its data.
            // Its action receives that record back as option and asks for a second confirmation
            // before delRechargeRecord runs.
            OperatorTable.make(OperatorConfig.Type.One, context)
                    .addItems(new OperatorConfig.OneItem[]{
                            (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<RechargeRecordInfo>(context.getString(R.string.delete)).setData(record))
                                    .setAction(new HintAction2<RechargeRecordInfo>() {
                                        @Override
                                        public void onAction(final RechargeRecordInfo option) {
                                            DialogHint.make(DialogConfig.Type.Cancelable, 1, context,
                                                    R.string.recharge_record_delete_content,
                                                    R.string.str_confirm,
                                                    new HintAction() {
                                                        @Override
                                                        public void onAction() {
                                                            delRechargeRecord(option);
                                                        }
                                                    }, R.string.cancel, null).show();
                                        }
                                    }),
                    }).show();
        }
    }

    /**
     * Passes the record's trade id string to GiftListData.rechargeRecordDel; nothing is sent while
     * giftListData is null, which lasts until requestData has created it. On success the row is
     * removed from the adapter, and the first page is reloaded only if the adapter reports that it
     * removed it. On failure a toast shows the message when it is non-empty.
     */
    private void delRechargeRecord(final RechargeRecordInfo record) {
        if(giftListData != null) {

            giftListData.rechargeRecordDel(record.getTradeIdString(), new GiftListData.IRequestRechargeRecordDelListener() {
                @Override
                public void onSuccess() {
                    if(mAdapter != null) {
                        if(mAdapter.delRechargeRecord(record)) {

                            requestData(0);
                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showText(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Arms the first-page load for the next onResume and returns this, so the call can be chained
     * where the fragment is constructed.
     */
    public RechargeFragment setRequestData(){
        requestData = true;
        return this;
    }
}
