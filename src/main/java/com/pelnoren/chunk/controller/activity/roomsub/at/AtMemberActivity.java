/*
 * Shows the members of a room as a paged vertical list and returns the tapped member to the caller
 * as the "at_info" extra with RESULT_OK, finishing either way. Each Android lifecycle step is
 * forwarded to an AtMemberPresenter, which is wired to this view and a new AtMemberModel. After
 * onPostCreate the presenter fetches the first page and then drives the screen through the
 * onReceived* calls. Page state lives in a StateFrameLayout (loading, failed with retry, content),
 * while the swipe layout's refresh indicator serves only as a spinner, because pull-to-refresh is
 * turned off. Further pages are requested when the adapter's load-more callback fires.
 */
package com.pelnoren.chunk.controller.activity.roomsub.at;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.pelnoren.chunk.controller.adapter.room.AtMemberAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class AtMemberActivity extends BaseActivity implements AtMemberAdapter.OnMemberClickListener, AtMemberContract.IView {

    private TopView atMemberActivity_tv_title;
    private StateFrameLayout atMemberActivity_sfl_content;
    private RecyclerView atMemberActivity_plv_list;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;

    /**
     * Set in onCreate and used for the rest of the activity's life; receiveParam, the retry
     * listener and the load-more callback all dereference it.
     */
    private AtMemberPresenter mPresenter;
    private AtMemberAdapter mRoomMemberAdapter;

    @Override
    public Activity provideActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built and wired before super.onCreate, so it already exists for any view method that
        // runs during creation.
        mPresenter = new AtMemberPresenter();
        mPresenter.setVM(this, new AtMemberModel());
        super.onCreate(savedInstanceState);

        setKeepScreenOn();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate has returned, so the presenter starts the first page
        // request once the screen has been set up.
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
        // The presenter clears the model callback here, so network responses that arrive after
        // destroy are dropped instead of touching these views.
        mPresenter.onIViewDestroyed();
    }

    @Override
    public void receiveParam() {
        // The presenter reads roomId, roomType and room_member_num from the launching intent; a
        // null intent leaves them unset.
        mPresenter.onIViewReceivedIntent(getIntent());
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);

        setContentView(R.layout.activity_at_member);
        atMemberActivity_tv_title = (TopView) this.findViewById(R.id.atMemberActivity_tv_title);
        atMemberActivity_tv_title.initCommonTop(getString(R.string.at_member_title));

        atMemberActivity_sfl_content = (StateFrameLayout) this.findViewById(R.id.atMemberActivity_sfl_content);
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) this.findViewById(R.id.swipeRefreshSmartMoreLayout);

        // 1: loading
        atMemberActivity_sfl_content.setState(1);
        // Retry shows the spinner and requests the first page again; requestMembers also switches
        // the frame back to the loading state.
        atMemberActivity_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                swipeRefreshSmartMoreLayout.setRefreshing(true);
                mPresenter.requestMembers();
            }
        });

        atMemberActivity_plv_list = (RecyclerView) this.findViewById(R.id.atMemberActivity_plv_list);
        atMemberActivity_plv_list.setLayoutManager(new LinearLayoutManager(atMemberActivity_plv_list.getContext(), RecyclerView.VERTICAL, false));
        mRoomMemberAdapter = new AtMemberAdapter();
        mRoomMemberAdapter.setListener(this);
        atMemberActivity_plv_list.setAdapter(mRoomMemberAdapter);
        // Pull-to-refresh is off, so the indicator only shows while a request is in flight; it is
        // turned on here until the first response arrives.
        swipeRefreshSmartMoreLayout.setCanRefresh(false);
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        // Each load-more asks the presenter for the next page, using the cursor it kept from the
        // last member received.
        mRoomMemberAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {

            @Override
            public void onLoadMore() {
                mPresenter.loadMoreMembers();
            }
        });
    }

    @Override
    public void onMemberClicked(MembersUserEntity memberInfo) {
        // A null member still finishes the screen but sets no result, so the caller gets Android's
        // default RESULT_CANCELED.
        if (memberInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("at_info", memberInfo);
            AtMemberActivity.this.setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onReceivedShowLoadingPageInstructions() {
        atMemberActivity_sfl_content.setState(1);
        swipeRefreshSmartMoreLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedShowSucceedPageInstructions() {
        // 3: content shown
        atMemberActivity_sfl_content.setState(3);
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    @Override
    public void onReceivedShowFailedPageInstructions() {
        // 2: failed, retry available
        atMemberActivity_sfl_content.setState(2);
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    @Override
    public void onReceivedFinishInstructions() {
        finish();
    }

    @Override
    public void onReceivedResultFinishInstructions(Intent intent, int requestCode) {
        // The second argument is used as the activity result code.
        setResult(requestCode, intent);
        finish();
    }

    @Override
    public void onReceivedToastNotify(int stringResId) {
        ToastUtils.showText(stringResId);
    }

    @Override
    public void onReceivedToastNotify(String content) {
        ToastUtils.showText(content);
    }

    @Override
    public void onReceivedSingleDialogNotify(int titleResId, int tipResId, HintAction confirmAction) {
        DialogHint.make(DialogConfig.Type.Cancelable, this, titleResId, tipResId, confirmAction).show();
    }

    @Override
    public void onReceivedMultiDialogNotify(int titleResId, int tipResId, int confirmTextId, HintAction confirmAction, HintAction cancelAction) {
        DialogHint.make(DialogConfig.Type.Cancelable, this, titleResId, tipResId, confirmAction, confirmTextId, cancelAction).show();
    }

    @Override
    public void onReceivedMembersList(List<MembersUserEntity> membersList) {
        // A null list goes to setData but skips the completion call; otherwise a non-empty page
        // passes true and an empty page passes false.
        mRoomMemberAdapter.setData(membersList);
        if (membersList != null) {
            mRoomMemberAdapter.setLoadMoreCompleted(membersList.size() != 0);
        }
    }

    @Override
    public void onReceivedMoreMembersList(List<MembersUserEntity> membersList) {
        mRoomMemberAdapter.addData(membersList);
        if (membersList != null) {
            mRoomMemberAdapter.setLoadMoreCompleted(membersList.size() != 0);
        }
    }

    /**
     * The total count is reported by the presenter but not shown on this screen.
     */
    @Override
    public void onReceivedMembersTotalCount(int membersCount) {

    }

    @Override
    public void onReceivedShowUserPanel(int selfUserId, BaseUserEntity currentUserInfo, String roomId, RoomConfig.RoleEnum currentIdentity, UserPanelDialog.UserPanelListener userPanelListener) {
        // Opens the shared user panel, tagged with the source "room_member_at" and the room follow
        // source.
        UserPanelDialog.show(this, "room_member_at", selfUserId, currentUserInfo, roomId, currentIdentity, true, FollowConfig.FollowSource.ROOM_FOLLOW, userPanelListener);
    }

    @Override
    public void onRequestOpenActivity(Class clazz, Bundle bundle, boolean isFinishSelf) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        if (isFinishSelf) {
            finish();
        }
    }

    @Override
    public void onRequestOpenActivity(Intent intent, boolean isFinishSelf) {
        startActivity(intent);
        if (isFinishSelf) {
            finish();
        }
    }

    @Override
    public void onReceivedFinishLoadMore() {
        // Runs after both a successful and a failed next-page request. On success it follows
        // onReceivedMoreMembersList, so this no-argument completion and re-enabling come last and
        // let the next scroll request again.
        swipeRefreshSmartMoreLayout.setRefreshing(false);
        mRoomMemberAdapter.setLoadMoreCompleted();
        mRoomMemberAdapter.setLoadMoreEnabled(true);
    }

    /**
     * Has-more and no-more signals are ignored; paging here relies on the page-size flag and
     * onReceivedFinishLoadMore.
     */
    @Override
    public void onReceivedHasMoreMembers() {

    }

    @Override
    public void onReceivedNoMoreMembers() {

    }
}
