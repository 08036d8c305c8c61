/*
 * Shows room members in a four-column grid so one can be picked and invited, and hands its
 * lifecycle steps and user actions to a VoiceSeatsInviteContract presenter. The presenter is built
 * and linked to a VoiceSeatsInviteModel in onCreate and gets the launch intent through
 * receiveParam. It then drives this screen back through the IView callbacks: page state, refresh
 * spinner, toasts, dialogs and member list updates. Paging is shared with the adapter: its
 * load-more callback asks the presenter for the next page, and the has-more and no-more callbacks
 * tell the adapter whether further pages exist. The invite button reads the adapter's selected
 * member only when it is clicked.
 */
package com.pelnoren.chunk.controller.activity.roomsub.voiceseats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.room.VoiceSeatsInviteAdapter;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class VoiceSeatsInviteActivity extends BaseActivity implements VoiceSeatsInviteAdapter.OnMemberClickListener, VoiceSeatsInviteContract.IView {

    private StateFrameLayout            voiceSeatsInvite_sfl_content;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private TopView                     mTitle;
    private BaseTextView                mInviteButton;

    private VoiceSeatsInviteContract.IPresenter mPresenter;

    private RecyclerView                    mMemberList;
    private VoiceSeatsInviteAdapter mRoomMemberAdapter;

    /**
     * Starting an activity from a non-activity context such as an application context needs
     * FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case. The extras roomId, type
     * (always 1 here), id and accompany reach the presenter unparsed through receiveParam.
     */
    public static void openInviteDuet(Context context, String roomId, String id, AccompanyEntity accompanyEntity) {
        Intent intent = new Intent(context, VoiceSeatsInviteActivity.class);
        if (!(context instanceof ComponentActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("roomId", roomId);
        intent.putExtra("type", 1);
        intent.putExtra("id", id);
        intent.putExtra("accompany", accompanyEntity);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter and model are created and linked before super.onCreate, so mPresenter is
        // already non-null if the base class calls receiveParam or initViews from there.
        mPresenter = new VoiceSeatsInvitePresenter();
        mPresenter.setVM(this, new VoiceSeatsInviteModel());

        super.onCreate(savedInstanceState);
    }

    /**
     * Each lifecycle hook calls super first and then tells the presenter, so the presenter reacts
     * after the activity has finished that step.
     */
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mPresenter.onIViewCreated();
    }

    @Override protected void onStart() {
        super.onStart();
        mPresenter.onIViewStarted();
    }

    @Override public void onResume() {
        super.onResume();
        mPresenter.onIViewResumed();
    }

    @Override public void onPause() {
        super.onPause();
        mPresenter.onIViewPaused();
    }

    @Override protected void onStop() {
        super.onStop();
        mPresenter.onIViewStopped();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mPresenter.onIViewDestroyed();
    }

    @Override
    public Activity provideActivity() {
        return this;
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        mPresenter.onIViewReceivedIntent(intent);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        // The views looked up below exist only after the layout is set, so findViewById must come
        // after this call.
        setContentView(R.layout.activity_voice_seats_invite);

        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);

        //title
        mTitle = findViewById(R.id.voiceSeatsInvite_tv_title);
        mTitle.initCommonTop(R.string.voice_seats_invite_page);

        //content state layout
        voiceSeatsInvite_sfl_content = findViewById(R.id.voiceSeatsInvite_sfl_content);
        // State 1 is the same state onReceivedShowLoadingPageInstructions sets, so the page opens
        // showing loading.
        voiceSeatsInvite_sfl_content.setState(1);
        // A retry asks the presenter for the first page again instead of the next one.
        voiceSeatsInvite_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                mPresenter.requestMembers();
            }
        });

        mInviteButton = findViewById(R.id.voiceSeatsInvite_btv_invite);
        // A click does nothing unless the adapter reports a selected member, and the selection is
        // read at click time rather than kept in this activity.
        mInviteButton.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (mRoomMemberAdapter != null) {
                    MembersUserEntity entity = mRoomMemberAdapter.getSelectedMember();
                    if (entity != null) {
                        mPresenter.inviteMember(entity);
                    }
                }
            }
        });

        mMemberList = findViewById(R.id.voiceSeatsInvite_prg_members);
        // Four members per row.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4);
        mMemberList.setLayoutManager(mGridLayoutManager);
        mRoomMemberAdapter = new VoiceSeatsInviteAdapter(this);
        mRoomMemberAdapter.setListener(this);
        // Scrolling to the end asks the presenter for more. The reply comes back as
        // onReceivedMoreMembersList plus either onReceivedHasMoreMembers or
        // onReceivedNoMoreMembers.
        mRoomMemberAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                mPresenter.loadMoreMembers();
            }
        });
        mMemberList.setAdapter(mRoomMemberAdapter);
    }

    @Override
    public void onMemberClicked(MembersUserEntity memberEntity) {
        if (!mInviteButton.isEnabled()) {
            mInviteButton.setEnabled(true);
            mInviteButton.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onReceivedFinishInstructions() {
        finish();
    }

    @Override
    public void onReceivedShowLoadingPageInstructions() {
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        voiceSeatsInvite_sfl_content.setState(1);
    }

    @Override
    public void onReceivedShowSucceedPageInstructions() {
        swipeRefreshSmartMoreLayout.setRefreshing(false);
        voiceSeatsInvite_sfl_content.setState(3);
    }

    @Override
    public void onReceivedShowFailedPageInstructions() {
        voiceSeatsInvite_sfl_content.setState(2);
    }

    @Override
    public void onReceivedToastNotify(int notifiedResId) {
        ToastUtils.showText(notifiedResId);
    }

    @Override
    public void onReceivedToastNotify(String notifiedText) {
        ToastUtils.showText(notifiedText);
    }

    @Override
    public void onReceivedSingleDialogNotify(int title, int meg, HintAction action) {
        // The dialog is cancelable and uses resource ids for the title and message (meg).
        DialogHint.make(DialogConfig.Type.Cancelable,this,title,meg,action).show();
    }

    @Override
    public void onReceivedMultiDialogNotify(int title, int meg,int buttonText, HintAction action, HintAction another) {
        // DialogHint takes the first action before the button text, while this method receives the
        // button text first, so the arguments are reordered on purpose.
        DialogHint.make(DialogConfig.Type.Cancelable,this, title,meg, action, buttonText, another).show();
    }

    @Override
    public void onReceivedMembersList(List<MembersUserEntity> entityList) {
        // setData replaces the whole list, so it suits the first page or a refresh.
        mRoomMemberAdapter.setData(entityList);
    }

    @Override
    public void onReceivedMoreMembersList(List<MembersUserEntity> moreMembersList) {
        // addData appends the page after the members already shown.
        mRoomMemberAdapter.addData(moreMembersList);
    }

    @Override
    public void onReceivedNoMoreMembers() {
        // The flag tells the adapter whether more pages exist. It is false here and true in
        // onReceivedHasMoreMembers.
        mRoomMemberAdapter.setLoadMoreCompleted(false);
    }

    @Override
    public void onReceivedHasMoreMembers() {
        mRoomMemberAdapter.setLoadMoreCompleted(true);
    }

    @Override
    public void onReceivedRefreshComplete() {
        // Stops the spinner and calls the no-argument setLoadMoreCompleted, which leaves the
        // has-more flag to the other two callbacks.
        swipeRefreshSmartMoreLayout.setRefreshing(false);
        mRoomMemberAdapter.setLoadMoreCompleted();
    }
}
