/*
 * Shows a party's joined members in a four-column grid with pull-to-refresh, a loading/retry state
 * frame and paged load-more, acting as the passive view of a presenter/model pair. The activity
 * builds the presenter and model, forwards each lifecycle callback and the launch intent to the
 * presenter, and relays grid clicks, retry taps and load-more requests to it. The presenter
 * answers through the onReceived... methods, which only update widgets, show toasts or dialogs, or
 * start and finish activities. The state frame codes used here are 1 while loading, 2 for the
 * retry page and 3 for the content.
 */
package com.pelnoren.chunk.controller.activity.party.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import com.pelnoren.chunk.controller.adapter.party.PartyJoinedMembersAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 房间成员列表
 */

public class PartyJoinedMembersActivity extends BaseActivity implements PartyJoinedMembersContract.IView, PartyJoinedMembersAdapter.OnMemberClickListener {

    private PartyJoinedMembersPresenter mPresenter;
    private PartyJoinedMembersAdapter mPartyJoinedMembersAdapter;

    //view
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private TopView topView;
    private StateFrameLayout room_member_sfl_content;
    private RecyclerView mPartyMemberGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built and wired before super.onCreate; receiveParam, initViews and the listeners all
        // dereference mPresenter, so none of them may run before this assignment.
        mPresenter = new PartyJoinedMembersPresenter();
        mPresenter.setVM(this, new PartyJoinedMembersModel());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The presenter's onIViewCreated registers itself as the model callback, sets the title
        // count to 0 and issues the first-page request, so loading starts only after onCreate has
        // finished.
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
        // The presenter reads the "partyId" extra from this intent; a missing extra becomes party
        // id 0.
        mPresenter.onIViewReceivedIntent(getIntent());
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_room_member);

        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshSmartMoreLayout);

        topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();
        room_member_sfl_content = (StateFrameLayout) findViewById(R.id.room_member_sfl_content);
        // Starts in state 1, the same state onReceivedShowLoadingPageInstructions sets, so the
        // page shows loading before the first response arrives.
        room_member_sfl_content.setState(1);
        room_member_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry re-runs the first-page request, which shows loading again and on success
                // replaces the list and resets the paging offset.
                mPresenter.requestPartyMembers();
            }
        });

        mPartyMemberGridView = (RecyclerView) findViewById(R.id.room_member_gv);
        mPartyMemberGridView.setLayoutManager(new GridLayoutManager(this, 4));
        mPartyJoinedMembersAdapter = new PartyJoinedMembersAdapter(this);
        mPartyJoinedMembersAdapter.setListener(this);
        // When the adapter asks for more, the presenter requests the next page from its running
        // offset; the result arrives in onReceivedMoreMembersList.
        mPartyJoinedMembersAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                mPresenter.loadMorePartyMembers();
            }
        });
        mPartyMemberGridView.setAdapter(mPartyJoinedMembersAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public Activity provideActivity() {
        return this;
    }

    @Override
    public void onReceivedShowLoadingPageInstructions() {
        // Both the swipe spinner and the loading state are shown, so a manual retry and the first
        // load look the same.
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        room_member_sfl_content.setState(1);
    }

    @Override
    public void onReceivedShowSucceedPageInstructions() {
        swipeRefreshSmartMoreLayout.setRefreshing(false);
        // State 3 shows the content; also used after a first-page failure that is not a network
        // error.
        room_member_sfl_content.setState(3);
    }

    @Override
    public void onReceivedShowFailedPageInstructions() {
        // The refresh spinner is not cleared here; the presenter follows a failure with
        // onReceivedRefreshComplete, which stops it.
        room_member_sfl_content.setState(2);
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
    public void onReceivedFailToastNotify(int resId) {
        ToastUtils.showText(resId);
    }

    @Override
    public void onReceivedFailToastNotify(String message) {
        ToastUtils.showText(message);
    }

    @Override
    public void onReceivedSingleDialogNotify(int titleResId, int messageResId, HintAction actionListener) {
        DialogHint
                .make(
                        DialogConfig.Type.Cancelable,
                        this,
                        titleResId,
                        messageResId,
                        actionListener
                )
                .show();
    }

    @Override
    public void onReceivedMultiDialogNotify(int titleResId, int messageResId, int cancelResId, HintAction okActionListener, HintAction cancelActionListener) {
        DialogHint
                .make(
                        DialogConfig.Type.Cancelable,
                        this,
                        titleResId,
                        messageResId,
                        okActionListener,
                        cancelResId,
                        cancelActionListener
                )
                .show();
    }

    @Override
    public void onReceivedMembersList(List<BaseUserEntity> members) {
        // setData replaces the grid contents with the first page, while addData below appends a
        // later page.
        mPartyJoinedMembersAdapter.setData(members);
    }

    @Override
    public void onReceivedMoreMembersList(List<BaseUserEntity> data) {
        mPartyJoinedMembersAdapter.addData(data);
    }

    @Override
    public void onReceivedShowUserPanel(int whichUI, BaseUserEntity entity, UserPanelDialog.UserPanelListener userPanelListener) {
        // whichUI and the listener are passed through unchanged from the presenter; the tag
        // "join_party_member", the false flag and the room-follow source are fixed for this
        // screen.
        UserPanelDialog.show(this, "join_party_member", whichUI, entity, false, FollowConfig.FollowSource.ROOM_FOLLOW, userPanelListener);
    }

    @Override
    public void onMemberClicked(BaseUserEntity baseUserEntity) {
        mPresenter.showMemberPanel(baseUserEntity);
    }

    @Override
    public void onReceivedNoMoreMembers() {
        // Sent when a page came back shorter than the presenter's full-page size, so the false
        // argument here means no further load-more should follow.
        mPartyJoinedMembersAdapter.setLoadMoreCompleted(false);
    }

    @Override
    public void onReceivedHasMoreMembers() {
        // Sent when a page came back full, so true here means another page may still exist.
        mPartyJoinedMembersAdapter.setLoadMoreCompleted(true);
    }

    @Override
    public void onReceivedPartyMembersTotalCount(int memberCount) {
        // Formats the count into the title resource; before the first response the presenter sends
        // 0.
        topView.setAppTitle(String.format(getString(R.string.party_joined_members_count), memberCount));
    }

    @Override
    public void onReceivedRefreshComplete() {
        swipeRefreshSmartMoreLayout.setRefreshing(false);
        // Called after a failure of either request, ending the pull-refresh spinner and also
        // calling the adapter's no-argument setLoadMoreCompleted.
        mPartyJoinedMembersAdapter.setLoadMoreCompleted();
    }

    @Override
    public void onRequestOpenActivity(Class activityClass, Bundle bundle, boolean finish) {
        // Extras are copied only when a bundle is given; the activity finishes only after the new
        // one has been started.
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    @Override
    public void onRequestOpenActivity(Intent intent, boolean finish) {
        startActivity(intent);
        if (finish) {
            finish();
        }
    }
}
