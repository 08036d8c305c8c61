/*
 * Shows a room's members in a four-column grid and forwards every lifecycle step and user action
 * to MembersDisplayPresenter, which drives this screen back through the IView callbacks. The
 * presenter fetches pages through MembersDisplayModel. Results replace or extend the data of
 * RoomAllMemberAdapter, while the pull-refresh layout, the state frame and the title bar switch
 * between loading, content and failure. Reaching the end of the list asks the presenter for the
 * next page, and tapping a member opens a user panel dialog.
 */
package com.pelnoren.chunk.controller.activity.roomsub.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.adapter.room.RoomAllMemberAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 房间全部成员界面
 */
public class MembersDisplayActivity extends BaseActivity implements RoomAllMemberAdapter.OnMemberClickListener, MembersDisplayContract.IView {

    private MembersDisplayPresenter mPresenter;

    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private TopView topView;
    private StateFrameLayout room_member_sfl_content;  //状态界面
    private RecyclerView mMemberList;
    private RoomAllMemberAdapter mRoomMemberAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created and bound to this view and a new model before super.onCreate,
        // so it already exists if the base class calls receiveParam or initViews from there; both
        // reach mPresenter.
        mPresenter = new MembersDisplayPresenter();
        mPresenter.setVM(this, new MembersDisplayModel());
        super.onCreate(savedInstanceState);

        setKeepScreenOn();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished. Here the presenter writes the title count and starts
        // the first member request, which touches topView and swipeRefreshSmartMoreLayout.
        mPresenter.onIViewCreated();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.onIViewStarted();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onIViewResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onIViewPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onIViewStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onIViewDestroyed();
    }


    @Override
    public void receiveParam() {
        // The presenter reads roomId, roomType and room_member_num from this intent.
        mPresenter.onIViewReceivedIntent(getIntent());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_room_member);

        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        topView = findViewById(R.id.topView);

        room_member_sfl_content = findViewById(R.id.room_member_sfl_content);
        if (room_member_sfl_content != null) {
            // Starts in state 1, the same state onReceivedShowLoadingPageInstructions sets. A
            // retry from the state frame re-runs the first-page request rather than a load-more.
            room_member_sfl_content.setState(1);
            room_member_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                @Override
                public void onRetry() {
                    mPresenter.requestMembers();
                }
            });
        }

        mMemberList = findViewById(R.id.room_member_gv);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4);
        mMemberList.setLayoutManager(mGridLayoutManager);

        mRoomMemberAdapter = new RoomAllMemberAdapter(this);
        mRoomMemberAdapter.setListener(this);
        // The presenter requests the next page from its stored offset; the outcome returns through
        // onReceivedMoreMembersList and the has-more or no-more calls.
        mRoomMemberAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                mPresenter.loadMoreMembers();
            }
        });
        mMemberList.setAdapter(mRoomMemberAdapter);
    }

    @Override
    public Activity provideActivity() {
        return this;
    }


    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    public void onMemberClicked(MembersUserEntity member) {
        mPresenter.showMemberPanel(member);
    }

    @Override
    public void onReceivedShowLoadingPageInstructions() {
        // Both the spinner and the state frame show loading; onReceivedShowSucceedPageInstructions
        // or onReceivedRefreshComplete later stops the spinner.
        swipeRefreshSmartMoreLayout.setRefreshing(true);

        if (room_member_sfl_content != null) {
            room_member_sfl_content.setState(1);
        }
    }

    @Override
    public void onReceivedShowSucceedPageInstructions() {
        swipeRefreshSmartMoreLayout.setRefreshing(false);

        if (room_member_sfl_content != null) {
            room_member_sfl_content.setState(3);
        }
    }

    @Override
    public void onReceivedShowFailedPageInstructions() {
        // Only the state frame changes here; the presenter follows a failed first request with
        // onReceivedRefreshComplete, which stops the spinner.
        if (room_member_sfl_content != null) {
            room_member_sfl_content.setState(2);
        }
    }

    @Override
    public void onReceivedFinishInstructions() {
        finish();
    }

    @Override
    public void onReceivedResultFinishInstructions(Intent intent, int resultCode) {
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onReceivedToastNotify(@StringRes int msgId) {
        ToastUtils.showText(msgId);
    }

    @Override
    public void onReceivedToastNotify(String msg) {
        ToastUtils.showText(msg);
    }

    @Override
    public void onReceivedSingleDialogNotify(@StringRes int titleId, @StringRes int msgId, HintAction singleAction) {
        DialogHint.make(DialogConfig.Type.Cancelable, this, titleId, msgId, singleAction).show();
    }

    @Override
    public void onReceivedMultiDialogNotify(@StringRes int titleId, @StringRes int msgId, @StringRes int singleBtnId, HintAction singleAction, HintAction cancelAction) {
        DialogHint.make(DialogConfig.Type.Cancelable, this, titleId, msgId, singleAction, singleBtnId, cancelAction).show();
    }

    @Override
    public void onReceivedMembersList(List<MembersUserEntity> dataList) {
        // A first-page result replaces the adapter's data, while onReceivedMoreMembersList appends
        // a later page to it.
        mRoomMemberAdapter.setData(dataList);
    }

    @Override
    public void onReceivedMoreMembersList(List<MembersUserEntity> dataList) {
        mRoomMemberAdapter.addData(dataList);
    }

    @Override
    public void onReceivedShowUserPanel(int selectedUserId, BaseUserEntity selectedUser, RoomConfig.RoomTypeEnum roomTypeEnum, String roomId, RoomConfig.RoleEnum role, FollowConfig.FollowSource followSource, UserPanelDialog.UserPanelListener listener) {
        //抢房:grab_room_member  普通房间：room_member
        UserPanelDialog.show(this,
                roomTypeEnum == RoomConfig.RoomTypeEnum.Grab ? "grab_room_member" : "room_member",
                selectedUserId,
                selectedUser,
                roomId,
                role,
                true,
                followSource,
                listener);
    }

    @Override
    public void onReceivedNoMoreMembers() {
        // The presenter calls this when a page held fewer than 50 members and
        // onReceivedHasMoreMembers when it held 50 or more. They pass false and true to the
        // adapter.
        mRoomMemberAdapter.setLoadMoreCompleted(false);
    }

    @Override
    public void onReceivedHasMoreMembers() {
        mRoomMemberAdapter.setLoadMoreCompleted(true);
    }

    @Override
    public void onReceivedMembersTotalCount(int count) {
        // member_num is used as a format pattern, so it needs one placeholder that takes an int.
        // The presenter calls this first with the count from the intent and again with the
        // server's count after a successful first page.
        String value = String.format(getString(R.string.member_num), count);
        topView.initCommonTop(value);
    }

    @Override
    public void onReceivedRefreshComplete() {
        // Called after either kind of request fails. It stops the spinner and resets the adapter's
        // load-more state through the no-argument setLoadMoreCompleted.
        swipeRefreshSmartMoreLayout.setRefreshing(false);
        mRoomMemberAdapter.setLoadMoreCompleted();
    }

    @Override
    public void onRequestOpenActivity(Class cls, Bundle param, boolean isFinish) {
        // A null bundle starts the target with no extras; with isFinish true this screen closes
        // right after starting it.
        Intent intent = new Intent(this, cls);
        if (param != null) {
            intent.putExtras(param);
        }
        startActivity(intent);
        if (isFinish) {
            finish();
        }
    }

    @Override
    public void onRequestOpenActivity(Intent intent, boolean isFinish) {
        startActivity(intent);
        if (isFinish) {
            finish();
        }
    }
}
