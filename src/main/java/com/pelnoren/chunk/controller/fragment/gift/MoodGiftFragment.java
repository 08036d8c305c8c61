/*
 * Shows one page-by-page list of mood gift records for the gift type taken from the "gift_type"
 * argument. Type 0 gets the receive empty layout and receive delete prompt, and any other value
 * gets the send ones. initView wires the adapter, the decoration and the listeners. onResume
 * starts the first load once, through requestData and then requestDataImp. The network callbacks
 * come back into onRequestDataImpSuccess or onRequestDataImpFail, which update the rows, the state
 * layout and the load-more switch. Deleting runs from onMoreClick through a confirmation dialog to
 * requestDataDelete and onRequestDataDeleteSuccess.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.gift.MoodGiftAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.MoodGiftEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 礼物赠送、接收列表
 */
public class MoodGiftFragment extends BaseConsumeFragment {

    /**
     * Built only in initView when checkRun passes, so it can stay null; load-more, deletion and
     * the failure path check for that before using it.
     */
    private MoodGiftAdapter mAdapter;

    protected NestedStateFrameLayout stateFrameLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;

    /**
     * Read from the arguments before the view exists; initView, the adapter, the delete prompt and
     * every request depend on it, and a missing key leaves it at getInt's default of 0.
     */
    protected int mGiftType;
    /**
     * Created lazily by requestData and shared with deletion; requestDataImp and requestDataDelete
     * send nothing while it is still null.
     */
    protected GiftListData giftListData;

    /**
     * One-shot flag that onResume consumes to load the first page, set by setRequestData or by a
     * restored instance state.
     */
    private boolean requestData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_mood_gift, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page the pager restores after the activity is recreated was not built through
        // setRequestData and holds no rows, so it loads its first page as well.
        if (savedInstanceState != null) {
            requestData = true;
        }
        initView();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            mGiftType = args.getInt("gift_type");
        }
    }

    private void initView() {
        //View
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh does nothing; load-more asks for rows older than the adapter's last
        // offset time.
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (mAdapter != null) {
                    requestData(mAdapter.getLastOffsetTime());
                }
            }
        });
        swipeRefreshLayout = swipeRefreshSmartMoreLayout;

        //状态布局
        stateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.nestedStateFrameLayout);
        // Chosen once at view creation, so changing mGiftType later does not swap the empty
        // layout.
        if (mGiftType == 0) {
            stateFrameLayout.setEmptyRes(R.layout.layout_expenses_record_receive_empty);
        } else {
            stateFrameLayout.setEmptyRes(R.layout.layout_expenses_record_send_empty);
        }

        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            mAdapter = new MoodGiftAdapter(mGiftType);
            mAdapter.setOnItemClickListener(new MoodGiftAdapter.OnItemClickListener() {
                @Override
                public void onItemUserClick(BaseUserEntity entity) {
                    onUserHeadClick(entity);
                }

                @Override
                public void onItemMoreClick(MoodGiftEntity entity) {
                    onMoreClick(entity);
                }
            });
            // Adds a 10dp gap above every row except position 0, e.g. row 1 sits 10dp below row 0
            // while row 0 stays flush with the top.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                private final int itemSpace = DipPxConversion.dip2px(10);

                @Override
                public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(rect, view, parent, state);
                    if (parent.getChildAdapterPosition(view) > 0) {
                        rect.top = itemSpace;
                    }
                }
            });
            recyclerView.setAdapter(mAdapter);
        }


        // Retrying from the failed page always reloads from offset 0, i.e. the first page.
        stateFrameLayout.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
            @Override
            public void onClicked() {
                requestData(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after use so later resumes keep the current rows; the loading
        // indicator then follows whether the state layout is still in state 1, as when the first
        // page is still pending.
        if (requestData) {
            requestData(0);
            requestData = false;
        }
        showLoading(stateFrameLayout.getState() == 1);
    }

    /**
     * Re-enables load-more before every request because a short page turns it off. An offset of 0
     * means the first page and shows loading. If checkRun fails, giftListData stays null and
     * nothing is sent.
     */
    private void requestData(final long offsetTime) {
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
     * Overridable step that actually sends the request; a first-page request moves the state
     * layout to 1 before the call.
     */
    protected void requestDataImp(long offsetTime) {
        if (offsetTime == 0) {
            stateFrameLayout.setState(1);
        }
        if (giftListData != null) {
            giftListData.requestMoodGiftList(offsetTime, mGiftType, new GiftListData.IRequestGiftMoodListener() {
                @Override
                public void onSuccess(long offsetTime, List<MoodGiftEntity> entities) {
                    onRequestDataImpSuccess(offsetTime, entities);
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    onRequestDataImpFail(code);
                }
            });
        }
    }

    /**
     * A failed delete is ignored, so the row stays in the list.
     */
    protected void requestDataDelete(String id) {
        if (giftListData != null) {
            giftListData.requestMoodGiftDelete(mGiftType, id, new GiftListData.IRequestDeleteListener() {
                @Override
                public void onSuccess(int code, String id) {
                    onRequestDataDeleteSuccess(id);
                }

                @Override
                public void onFail(int code, String message) {
                }
            });
        }
    }

    /**
     * Removes the row with that id; if it was the last one, the layout moves to state 4.
     */
    protected void onRequestDataDeleteSuccess(String id) {
        if (mAdapter != null) {
            mAdapter.deleteData(id);
            if (mAdapter.isEmptyData()) {
                stateFrameLayout.setState(4);
            }
        }
    }

    /**
     * Both branches set state 2 when there are no rows. Only a non-base network error with rows
     * present sets state 3. A base network error with rows leaves the state unchanged. loadFinish
     * ends any pending load-more either way.
     */
    protected void onRequestDataImpFail(int code) {
        showLoading(false);
        if (ErrorCodeConfig.hasBaseNetError(code)) {
            if (mAdapter != null && mAdapter.isEmptyData()) {
                stateFrameLayout.setState(2);
            }
        } else {
            if (mAdapter != null && mAdapter.isEmptyData()) {
                stateFrameLayout.setState(2);
            } else {
                stateFrameLayout.setState(3);
            }
        }
        swipeRefreshLayout.loadFinish();
    }

    /**
     * Offset 0 replaces the rows and any other offset appends them. A page of fewer than 20 rows,
     * or null, turns load-more off: 20 rows keeps it on, 7 rows stops it.
     */
    protected void onRequestDataImpSuccess(long offsetTime, List<MoodGiftEntity> entities) {
        showLoading(false);
        if (offsetTime == 0) {
            mAdapter.setData(entities);
        } else {
            mAdapter.addData(entities);
        }
        if (mAdapter.isEmptyData()) {
            stateFrameLayout.setState(4);
        } else {
            stateFrameLayout.setState(3);
        }
        swipeRefreshLayout.loadFinish();
        if (entities == null || entities.size() < 20) {
            swipeRefreshLayout.setCanLoadMore(false);
        }
    }

    /**
     * Opens a one-item operator table with a delete entry; choosing it shows a cancelable
     * confirmation whose text depends on the gift type, and confirming deletes by the entity's id.
     */
    protected void onMoreClick(final MoodGiftEntity entity) {
        final FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            OperatorConfig.OneItem<MoodGiftEntity> oneItem = new OperatorConfig.OneItem<>(activity.getString(R.string.delete));
            oneItem.setData(entity);
            oneItem.setAction(new HintAction2<MoodGiftEntity>() {
                @Override
                public void onAction(MoodGiftEntity entity) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                            mGiftType == 0 ? R.string.receive_gift_record_delete_content : R.string.give_gift_record_delete_content, R.string.str_confirm, new HintAction() {
                                @Override
                                public void onAction() {
                                    requestDataDelete(entity.getId());
                                }
                            }, R.string.cancel, null).show();
                }
            });
            OperatorTable.make(OperatorConfig.Type.One, activity).addItems(new OperatorConfig.OneItem[]{oneItem}).show();
        }
    }

    /**
     * Opens the user panel for the tapped avatar's user, tagged with the "feed_gift" source
     * string.
     */
    protected void onUserHeadClick(BaseUserEntity entity) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            UserPanelDialog.show(activity, "feed_gift", entity.getUserId(), entity, false, FollowConfig.FollowSource.OTHERS, null);
        }
    }

    /**
     * Returns this so it can be chained while the fragment is built; it makes the next onResume
     * load the first page.
     */
    public MoodGiftFragment setRequestData() {
        requestData = true;
        return this;
    }
}
