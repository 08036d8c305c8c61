/*
 * Drives a screen that lists room members page by page and invites one of them either to a voice
 * seat or into a duet, depending on the type passed in the launching intent. The launch intent
 * fills the room id, type, task id and accompaniment before the view is created. Creation then
 * registers this presenter as the model's callback and requests the first page. Model callbacks
 * update the view and keep the paging cursor in mOffset. After a successful invite they tell the
 * current RoomManager, if there is one, to update its invite message, then ask the view to finish.
 */
package com.pelnoren.chunk.controller.activity.roomsub.voiceseats;

import android.content.Intent;

import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.InviteVoiceSeatsResponseEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class VoiceSeatsInvitePresenter extends VoiceSeatsInviteContract.IPresenter implements VoiceSeatsInviteContract.IModel.IModelCallback {

    /**
     * Page size the list callbacks compare against: a page with at least this many rows means more
     * may follow. For example, 50 rows shows "has more" and 49 shows "no more".
     */
    private final int SERVER_MAX_ONCE_COUNT = 50;

    private String mRoomId;
    /**
     * Paging cursor sent with the next load-more request: the getIntoTime of the last member in
     * the most recent non-empty page. It stays 0 until a page arrives.
     */
    private long mOffset;
    /**
     * 0 routes inviteMember to a seat invite and 1 to a duet invite; any other value makes
     * inviteMember do nothing.
     */
    private int mType = 0;
    private String taskId;
    private AccompanyEntity mDuetAccompany;

    @Override
    public void onIViewReceivedIntent(Intent intent) {
        // Without an intent every field keeps its default, so mRoomId stays null and the type
        // stays 0.
        if (intent == null) {
            return;
        }
        mRoomId = intent.getStringExtra("roomId");
        mType = intent.getIntExtra("type", 0);
        taskId = intent.getStringExtra("id");
        mDuetAccompany = intent.getParcelableExtra("accompany");

    }

    @Override
    public void onIViewCreated() {
        // The callback is set before the first request so that request's result reaches this
        // presenter.
        mModel.setCallback(this);
        requestMembers();
    }

    @Override
    public void onIViewDestroyed() {
        // Detaching here leaves the model with no presenter to report to once the view is gone.
        mModel.setCallback(null);
    }

    @Override
    public void requestMembers() {
        mView.onReceivedShowLoadingPageInstructions();
        mModel.requestMembersList(mView.provideActivity(), mRoomId);
    }

    @Override
    public void loadMoreMembers() {
        // Continues after the last loaded member, using the cursor stored from the previous page.
        mModel.requestMoreMembersList(mView.provideActivity(), mRoomId, mOffset);
    }

    @Override
    public void inviteMember(MembersUserEntity entity) {
        if (entity == null) {
            return;
        }
        if (mType == 0) {
            mModel.requestInviteMember(mView.provideActivity(), mRoomId, entity.getUserIdString());
        } else if (mType == 1) {
            AccompanyEntity currentAccompanyEntity = this.mDuetAccompany;
            RoomManager roomManager = RoomManager.currentNullableInstance();
            // A duet invite needs both an active room manager and the accompaniment from the
            // intent; without them the user only sees a toast.
            if (roomManager != null && currentAccompanyEntity != null) {
                mModel.requestInviteDuet(mView.provideActivity(), mRoomId, this.taskId, currentAccompanyEntity, entity);
            } else {
                mView.onReceivedToastNotify(R.string.operation_blacklist_no_permission);
            }

        }
    }

    @Override
    public void onRequestMembersListSucceed(List<MembersUserEntity> users, int requestId) {
        // An empty page leaves mOffset unchanged, so a later load-more sends the previous cursor
        // again.
        final int size = users.size();
        if (size > 0) {
            MembersUserEntity entity = users.get(size - 1);
            mOffset = entity.getIntoTime();
        }
        mView.onReceivedMembersList(users);
        if (size >= SERVER_MAX_ONCE_COUNT) {
            mView.onReceivedHasMoreMembers();
        } else {
            mView.onReceivedNoMoreMembers();
        }
        mView.onReceivedShowSucceedPageInstructions();
    }

    @Override
    public void onRequestMembersListFailed(int errorCode, String errorMessage) {
        // A failed first load shows the failure page and also ends any refresh indicator.
        mView.onReceivedShowFailedPageInstructions();
        mView.onReceivedToastNotify(errorMessage);
        mView.onReceivedRefreshComplete();
    }

    @Override
    public void onRequestMoreMembersListSucceed(List<MembersUserEntity> users, int requestId) {
        final int size = users.size();
        if (size > 0) {
            MembersUserEntity entity = users.get(size - 1);
            mOffset = entity.getIntoTime();
        }
        mView.onReceivedMoreMembersList(users);
        if (size >= SERVER_MAX_ONCE_COUNT) {
            mView.onReceivedHasMoreMembers();
        } else {
            mView.onReceivedNoMoreMembers();
        }
    }

    @Override
    public void onRequestMoreMembersListFailed(int errorCode, String errorMessage) {
        // A failed later page keeps the rows already loaded; it only shows a toast and ends the
        // refresh indicator.
        mView.onReceivedToastNotify(errorMessage);
        mView.onReceivedRefreshComplete();
    }

    @Override
    public void onRequestInviteMemberSucceed(InviteVoiceSeatsResponseEntity responseEntity) {
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            roomManager.modifyVoiceSeatsInviteMessage(responseEntity.getTicket());
        }
        mView.onReceivedFinishInstructions();

    }

    @Override
    public void onRequestInviteMemberFailed(int errorCode, String errorMessage) {
        mView.onReceivedToastNotify(errorMessage);

    }

    @Override
    public void onRequestInviteDuetSucceed(String id, AccompanyEntity accompanyEntity, boolean isAnchor, String ticket, BaseUserEntity deputy) {
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            // An anchor inviter updates the deputy invite message directly; otherwise a pre-invite
            // message carrying the accompaniment is recorded.
            if (isAnchor) {
                roomManager.modifyDuetDeputyInviteMessage(id, deputy, ticket);
            } else {
                roomManager.modifyDuetDeputyPreInviteMessage(id, accompanyEntity, deputy, ticket);
            }
        }
        mView.onReceivedToastNotify(R.string.room_duet_invite_duet_wait_success);
        mView.onReceivedFinishInstructions();
    }

    @Override
    public void onRequestInviteDuetFailed(int errorCode, String errorMessage) {
        // Only this one error code closes the screen; every other duet failure is dropped without
        // a message.
        if (errorCode == 142014) {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void onIViewStarted() {

    }

    @Override
    public void onIViewResumed() {

    }

    @Override
    public void onIViewPaused() {

    }

    @Override
    public void onIViewStopped() {

    }
}
