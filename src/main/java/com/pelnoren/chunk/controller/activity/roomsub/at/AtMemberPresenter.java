/*
 * Implements the member-picker logic. It takes the room id, type and member count from the
 * launching intent and starts the first page request when the view is created. It pages on with
 * the intoTime of the last member received as a cursor, and treats a page of 50 or more as a sign
 * that more may follow. It also opens a user panel for a member, which can enter another room. The
 * presenter registers itself as the model callback on creation and unregisters on destroy.
 */
package com.pelnoren.chunk.controller.activity.roomsub.at;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;

import java.util.List;

public class AtMemberPresenter extends AtMemberContract.IPresenter implements AtMemberContract.IModel.IModelCallback {

    private String mRoomId; // 房间ID
    private RoomConfig.RoomTypeEnum mRoomType; // 房间类型
    private int mRoomMemberNum; // 成员数量
    /**
     * The value stays 0 until a non-empty page arrives, and an empty or failed page leaves it
     * unchanged.
     */
    private long mOffset; // 下一页信息

    /**
     * A page at least this large counts as full, so more members may remain.
     */
    private final int SERVER_MAX_ONCE_COUNT = 50; // 单次请求服务器接口最大数量

    @Override
    public void onIViewReceivedIntent(Intent intent) {
        if (intent != null) {
            mRoomId = intent.getStringExtra("roomId");
            mRoomType = RoomConfig.RoomTypeEnum.look(intent.getStringExtra("roomType"));
            // Defaults to 0 when the extra is absent.
            mRoomMemberNum = intent.getIntExtra("room_member_num", 0);
        }
    }

    @Override
    public void onIViewCreated() {
        // The callback must be registered before requestMembers, or the first response would have
        // nowhere to go.
        mModel.setCallback(this);
        // The intent's count is shown first and later replaced by the server total after the first
        // page.
        mView.onReceivedMembersTotalCount(mRoomMemberNum);
        requestMembers();
    }

    @Override
    public void onIViewPaused() {
        super.onIViewPaused();
    }

    @Override
    public void onIViewResumed() {
        super.onIViewResumed();
    }

    @Override
    public void onIViewStarted() {
        super.onIViewStarted();
    }

    @Override
    public void onIViewStopped() {
        super.onIViewStopped();
    }

    @Override
    public void onIViewDestroyed() {
        mModel.setCallback(null);
    }

    @Override
    public void requestMembers() {
        mView.onReceivedShowLoadingPageInstructions();
        mModel.requestMembersList(mView.provideActivity(), mRoomId, mRoomType);
    }

    @Override
    public void loadMoreMembers() {
        // Unlike requestMembers, this does not show the loading page; the list stays visible while
        // the next page loads.
        mModel.requestMoreMembersList(mView.provideActivity(), mRoomId, mOffset, mRoomType);
    }

    @Override
    public void showMemberPanel(MembersUserEntity selectedMemberInfo) {
        if (selectedMemberInfo == null) {
            return;
        }
        // If no room is active, the panel is not shown.
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager == null) {
            return;
        }
        RoomConfig.RoleEnum currentIdentity = roomManager.getConfigurationManager().getIdentity();
        // A missing identity falls back to VISITOR.
        mView.onReceivedShowUserPanel(selectedMemberInfo.getUserId(), selectedMemberInfo, mRoomId, currentIdentity == null ? RoomConfig.RoleEnum.VISITOR : currentIdentity, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                if (TextUtils.isEmpty(roomId) || TextUtils.equals(roomId, mRoomId)) {
                    return true; // 空房间号或当前房间：不再进房，直接消费该事件
                }
                Activity activity = mView.provideActivity();
                if (activity != null) {
                    EnterRoomUtils enterRoomUtils = new EnterRoomUtils(activity);
                    enterRoomUtils.enterRoom(roomId, roomType, "userPanel");
                }
                // Every branch returns true, so the panel's event is always consumed.
                return true;
            }

        });
    }

    @Override
    public void onRequestMembersListSucceed(List<MembersUserEntity> membersList, int membersCount) {
        // Example: 50 members set mOffset to the 50th member's intoTime and signal more, while 12
        // members signal no more.
        int requestMemberCount = membersList.size();
        if (requestMemberCount > 0) {
            mOffset = membersList.get(requestMemberCount - 1).getIntoTime();
        }
        mView.onReceivedMembersList(membersList);
        if (requestMemberCount >= SERVER_MAX_ONCE_COUNT) {
            mView.onReceivedHasMoreMembers();
        } else {
            mView.onReceivedNoMoreMembers();
        }
        // The server total replaces the intent's count, and only then is the content page shown.
        mView.onReceivedMembersTotalCount(membersCount);
        mView.onReceivedShowSucceedPageInstructions();
    }

    @Override
    public void onRequestMembersListFailed(int errorCode, String msg) {
        // Every error replaces the loading page with the failed page and shows its message.
        mView.onReceivedShowFailedPageInstructions();
        mView.onReceivedToastNotify(msg);
    }

    @Override
    public void onRequestMoreMembersListSucceed(List<MembersUserEntity> moreMembersList, int membersCount) {
        int requestMemberCount = moreMembersList.size();
        if (requestMemberCount > 0) {
            mOffset = moreMembersList.get(requestMemberCount - 1).getIntoTime();
        }
        mView.onReceivedMoreMembersList(moreMembersList);
        if (requestMemberCount >= SERVER_MAX_ONCE_COUNT) {
            mView.onReceivedHasMoreMembers();
        } else {
            mView.onReceivedNoMoreMembers();
        }
        // Both next-page outcomes end here, so the adapter's load-more is always re-enabled.
        mView.onReceivedFinishLoadMore();
    }

    @Override
    public void onRequestMoreMembersListFailed(int errorCode, String msg) {
        // On failure mOffset is kept, so the next load-more retries the same cursor.
        mView.onReceivedToastNotify(msg);
        mView.onReceivedFinishLoadMore();
    }
}
