/*
 * Lists the sung-room gift records for one side, with paging, a detail screen and per-row
 * deletion; mGiftType 0 selects the received side and any other value the sent side. A list is
 * requested only when setRequestData was called or the fragment was restored, and onResume
 * consumes that flag once by asking for the first page. Requests go through a GiftListData created
 * on first use, and the success and failure callbacks update the adapter, the state frame and the
 * subtitle together. Paging passes an offset time as a cursor: 0 means a fresh first page that
 * replaces the list.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.gift.SongRoomGiftDetailActivity;
import com.pelnoren.chunk.controller.adapter.users.gift.SongRoomGiftAdapter;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.SongRoomGiftInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 唱聊房礼物记录
 */
public class SongRoomGiftFragment extends BaseConsumeFragment implements SongRoomGiftAdapter.OnItemClickListener {
    /**
     * Stays 0 when no gift_type argument was given; it must be set before onViewCreated, since
     * initView picks the empty layout and builds the adapter with it.
     */
    protected int mGiftType;
    private View subTitleView;

    private RecyclerView recyclerView;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    protected NestedStateFrameLayout stateFrameLayout;
    private SongRoomGiftAdapter adapter;
    protected GiftListData giftListData;
    /**
     * Set by setRequestData or a restored state and cleared in onResume after the first request,
     * so coming back to the page does not reload it.
     */
    private boolean requestData;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_room_gift, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page the pager restores after the activity is recreated was not built through
        // setRequestData and holds no rows, so it loads its first page as well.
        if (savedInstanceState != null) {
            requestData = true;
        }
        initView();
    }

    /**
     * Captures gift_type whenever arguments are set; a bundle without that key gives 0, and a null
     * bundle keeps the previous value.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            mGiftType = args.getInt("gift_type");
        }
    }

    private void initView() {
        subTitleView = findViewById(R.id.subtitle_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Passes the adapter's last offset time as the cursor; a nonzero value makes the
                // result append instead of replace.
                if (adapter != null) {
                    long offsetTime = adapter.getLastOffsetTime();
                    requestData(offsetTime);
                }
            }
        });
        stateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.nestedStateFrameLayout);
        // 0 shows the receive-side empty layout; any other type, such as the 1 passed by
        // SendGiftFragment, shows the send-side one.
        if (mGiftType == 0) {
            stateFrameLayout.setEmptyRes(R.layout.layout_expenses_record_receive_empty);
        } else {
            stateFrameLayout.setEmptyRes(R.layout.layout_expenses_record_send_empty);
        }
        FragmentActivity activity = getActivity();
        // The adapter exists only when checkRun accepts the activity; without it, load-more and
        // deletion do nothing.
        if (checkRun(activity)) {
            adapter = new SongRoomGiftAdapter(mGiftType);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }
        stateFrameLayout.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
            @Override
            public void onClicked() {
                // Retrying from the failure page starts over at offset 0, so the result replaces
                // the list.
                requestData(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requestData) {
            requestData(0);
            requestData = false;
        }
        // state 1: loading
        showLoading(stateFrameLayout.getState() == 1);
    }

    /**
     * Shared by first loads, retries and load-more. It re-enables load-more, which a short earlier
     * page may have turned off, and shows the loader only for offset 0.
     */
    private void requestData(long offsetTime) {
        swipeRefreshLayout.setCanLoadMore(true);
        showLoading(offsetTime == 0);
        if (giftListData == null) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                giftListData = new GiftListData(activity);
            }
        }
        requestDataImp(offsetTime);
    }

    /**
     * For offset 0 the frame switches to state 1 before the request; load-more leaves the current
     * rows and state untouched.
     */
    protected void requestDataImp(long offsetTime) {
        if (offsetTime == 0) {
            stateFrameLayout.setState(1);
        }
        if (giftListData != null) {
            giftListData.requestSongGiftList(offsetTime, mGiftType, new GiftListData.IRequestGiftSingSongListener() {
                @Override
                public void onSuccess(long offsetTime, List<SongRoomGiftInfo> list) {
                    onRequestDataImpSuccess(offsetTime, list);
                }

                @Override
                public void onFail(int error, String value) {
                    onRequestDataImpFail(error);

                }
            });
        }
    }

    /**
     * The position and task id go through the request and come back in onSuccess, where they pick
     * the row to remove.
     */
    protected void requestDataDelete(final int position, String taskId) {
        if (giftListData != null) {
            giftListData.requestSongGiftDelete(mGiftType, position, taskId, new GiftListData.IRequestDeleteListener() {
                @Override
                public void onSuccess(int position, String taskId) {
                    onRequestDataDeleteSuccess(position, taskId);
                }

                @Override
                public void onFail(int error, String value) {

                }
            });
        }
    }

    /**
     * An emptied list gets state 4 and no subtitle, the same result as an empty first page in
     * onRequestDataImpSuccess.
     */
    protected void onRequestDataDeleteSuccess(int position, String taskId) {
        if (adapter != null) {
            adapter.deleteData(position, taskId);
            if (adapter.isEmptyData()) {
                stateFrameLayout.setState(4);
                subTitleView.setVisibility(View.GONE);
            } else {
                subTitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always stops the loader and the load-more spinner. With no rows, either kind of error gives
     * state 2 and hides the subtitle.
     */
    protected void onRequestDataImpFail(int error) {
        showLoading(false);
        if (ErrorCodeConfig.hasBaseNetError(error)) {
            if (adapter != null && adapter.isEmptyData()) {
                stateFrameLayout.setState(2);
                subTitleView.setVisibility(View.GONE);
            }
        } else {
            // For other errors, rows already shown stay visible under state 3. After a base
            // network error with rows, the frame keeps its current state.
            if (adapter != null && adapter.isEmptyData()) {
                stateFrameLayout.setState(2);
                subTitleView.setVisibility(View.GONE);
            } else {
                subTitleView.setVisibility(View.VISIBLE);
                stateFrameLayout.setState(3);
            }
        }
        swipeRefreshLayout.loadFinish();
    }

    /**
     * Offset 0 replaces the list and anything else appends. Then an empty adapter gives state 4
     * without the subtitle, otherwise state 3 with it.
     */
    protected void onRequestDataImpSuccess(final long offsetTime, List<SongRoomGiftInfo> list) {
        showLoading(false);
        if (offsetTime == 0) {
            adapter.setData(list);
        } else {
            adapter.addData(list);
        }
        if (adapter.isEmptyData()) {
            stateFrameLayout.setState(4);
            subTitleView.setVisibility(View.GONE);
        } else {
            stateFrameLayout.setState(3);
            subTitleView.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.loadFinish();
        // Fewer than 20 rows is taken as the last page. A null list or 12 rows ends paging, while
        // exactly 20 keeps load-more on, and requestData turns it back on for the next request.
        if (list == null || list.size() < 20) {
            swipeRefreshLayout.setCanLoadMore(false);
        }
    }

    @Override
    public void onItemClick(SongRoomGiftInfo info) {
        Intent intent = new Intent(getActivity(), SongRoomGiftDetailActivity.class);
        // The detail screen is keyed by the row's task id, sent as singingId, together with the
        // song name and this fragment's gift type.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("singingId", info.getTaskId());
        intent.putExtra("song_name", info.getAccompanyName());
        intent.putExtra("gift_type", mGiftType);
        startActivity(intent);
    }

    /**
     * Shows a one-entry delete menu; its action opens a cancelable confirm dialog, and only
     * confirming sends the delete, using the adapter position captured when the menu opened.
     */
    @Override
    public void onItemMoreClick(final int position, final SongRoomGiftInfo info) {
        final FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            OperatorTable.make(OperatorConfig.Type.One, activity)
                    .addItems(new OperatorConfig.OneItem[]{(OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<SongRoomGiftInfo>(subTitleView.getContext().getString(R.string.delete))
                            .setData(info))
                            .setAction(new HintAction2<SongRoomGiftInfo>() {
                                @Override
                                public void onAction(SongRoomGiftInfo info) {
                                    // The confirmation text follows mGiftType: 0 uses the
                                    // received-record wording, any other value the given-record
                                    // wording.
                                    DialogHint.make(DialogConfig.Type.Cancelable, 1, activity
                                            , mGiftType == 0 ? R.string.receive_gift_record_delete_content : R.string.give_gift_record_delete_content
                                            , R.string.str_confirm
                                            , new HintAction() {
                                                @Override
                                                public void onAction() {
                                                    requestDataDelete(position, info.getTaskId());
                                                }
                                            }, R.string.cancel
                                            , null).show();

                                }
                            })
                    })
                    .show();
        }
    }

    /**
     * Marks the fragment to request its first page on the next onResume, and returns this so it
     * can be chained after the constructor, as SendGiftFragment does.
     */
    public SongRoomGiftFragment setRequestData() {
        requestData = true;
        return this;
    }
}
