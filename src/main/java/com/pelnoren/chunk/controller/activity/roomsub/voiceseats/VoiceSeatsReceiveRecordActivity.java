/*
 * Shows the voice seat receive records of one room as a paged list, fetched through VoiceSeatsData
 * and rendered by VoiceSeatsReceiveRecordAdapter. initViews builds the state layout, the refresh
 * layout and the adapter. initData creates the data source, wires its callbacks and asks for the
 * first page. requestData uses views from initViews and the data source from initData, so both
 * must have run before it is called. Each response either fills an empty adapter or appends to it,
 * and tapping a row's user opens that user's panel dialog.
 */
package com.pelnoren.chunk.controller.activity.roomsub.voiceseats;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.roomsub.VoiceSeatsReceiveRecordAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsData;
import com.pelnoren.chunk.model.room.VoiceSeatsReceiveEntity;
import com.pelnoren.party.R;

import java.util.List;

public class VoiceSeatsReceiveRecordActivity extends BaseActivity {

    private StateFrameLayout stateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private RecyclerView mReceiveRecordRecyclerView;
    private VoiceSeatsReceiveRecordAdapter mReceiveRecordAdapter;
    private VoiceSeatsData voiceSeatsData;
    private View subTitle;
    /**
     * Read from the launching intent and passed unchanged to every record query.
     */
    private String roomId;

    @Override
    public void receiveParam() {
        roomId = getIntent().getStringExtra("roomId");
    }

    @Override
    public void initData() {
        // The data source and its callback are created only once, but the first page is requested
        // on every call.
        if (null == voiceSeatsData) {
            voiceSeatsData = new VoiceSeatsData(this);
            voiceSeatsData.setOperateCallback(new VoiceSeatsData.OperateCallbackAdapter() {
                @Override
                public void onRequestVoiceSeatsReceiveRecordSucceed(List<VoiceSeatsReceiveEntity> entities) {
                    // The loading indicator stops on every successful response, before the list is
                    // touched.
                    swipeRefreshSmartMoreLayout.loadFinish();
                    if (null != mReceiveRecordAdapter) {
                        if (!CollectionUtils.isEmpty(entities)) {
                            // An empty adapter means this response is the first page, so its rows
                            // replace the adapter data and the layout switches to state 3; later
                            // pages are appended.
                            if (mReceiveRecordAdapter.getNorItemCount() == 0) {
                                mReceiveRecordAdapter.setData(entities);
                                stateFrameLayout.setState(3);
                            } else {
                                mReceiveRecordAdapter.addData(entities);
                            }
                        } else {
                            // An empty first page still ends in state 3, the same as a filled one,
                            // while an empty later page turns off load-more.
                            if (mReceiveRecordAdapter.getNorItemCount() == 0) {
                                stateFrameLayout.setState(3);
                            } else {
                                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
                            }
                        }
                        // The subtitle, hidden in initViews, becomes visible after the first
                        // successful response, whether or not it had rows.
                        if (subTitle.getVisibility() != View.VISIBLE) {
                            subTitle.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onRequestVoiceSeatsReceiveRecordFailed(int code, String msg) {
                    if (null != mReceiveRecordAdapter) {
                        // With nothing loaded, a failure switches to state 2, whose retry listener
                        // requests offset 0 again; with rows already shown, only load-more is
                        // turned off.
                        if (mReceiveRecordAdapter.getNorItemCount() == 0) {
                            stateFrameLayout.setState(2);
                        } else {
                            swipeRefreshSmartMoreLayout.setCanLoadMore(false);
                        }
                    }
                    swipeRefreshSmartMoreLayout.loadFinish();
                }
            });
        }
        requestData(0);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_voice_seats_receive_record);

        TopView topView = (TopView) findViewById(R.id.topView);
        topView.initCommonTop(R.string.voice_seats_receive_record);

        subTitle = findViewById(R.id.subTitle);
        subTitle.setVisibility(View.INVISIBLE);

        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // Starts in state 1 until the first response changes it.
        stateFrameLayout.setState(1);
        stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                requestData(0);
            }
        });

        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshSmartMoreLayout);
        mReceiveRecordRecyclerView = (RecyclerView) findViewById(R.id.pullToRefreshRecyclerView);
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 静默刷新，暂无场景
            }

            @Override
            public void onLoadMore() {
                // The offset for the next page is the number of rows already held; for example,
                // after 20 rows the request starts at 20.
                requestData(mReceiveRecordAdapter != null ? mReceiveRecordAdapter.getNorItemCount() : 0);
            }
        });
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mReceiveRecordRecyclerView.setLayoutManager(mLinearLayoutManager);

        mReceiveRecordAdapter = new VoiceSeatsReceiveRecordAdapter(this);

        mReceiveRecordAdapter.setItemClickListener(new VoiceSeatsReceiveRecordAdapter.IItemClickListener() {
            @Override
            public void onLookUser(BaseUserEntity entity) {
                // Null entities are skipped, because the dialog call reads the user's id from the
                // entity.
                if (entity == null) {
                    return;
                }
                UserPanelDialog.show(VoiceSeatsReceiveRecordActivity.this, "voice_seats_receive_record", entity.getUserId(), entity, false, null);
            }
        });

        mReceiveRecordRecyclerView.setAdapter(mReceiveRecordAdapter);

    }

    /**
     * count is the offset to query from; only 0, a first or retried load, shows the refreshing
     * indicator.
     */
    private void requestData(int count) {
        if (count == 0) {
            swipeRefreshSmartMoreLayout.setRefreshing(true);
        }
        voiceSeatsData.queryVoiceSeatReceiveRecord(roomId, count);
    }

}
