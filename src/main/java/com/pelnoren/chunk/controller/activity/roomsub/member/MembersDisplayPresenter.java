/*
 * Holds the state of the member screen and mediates between the activity and MembersDisplayModel.
 * The intent supplies the room id, room type and an initial member count. On creation it registers
 * as the model callback, shows that count and asks for the first page. Each successful page moves
 * mOffset to the into time of its last member and judges whether more may exist by comparing the
 * page size with 50.
 */
package com.pelnoren.chunk.controller.activity.roomsub.member;

import android.content.Intent;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.MembersUserEntity;

import java.util.List;

/**
 * 房间全部成员
 */

public class MembersDisplayPresenter extends MembersDisplayContract.IPresenter implements MembersDisplayContract.IModel.IModelCallback {

    /**
     * A page holding at least this many members is taken to mean more may follow.
     */
    private final int SERVER_MAX_ONCE_COUNT = 50;

    private String mRoomId; //本房间的id
    private RoomConfig.RoomTypeEnum mRoomType; //当前房间类型
    private int mRoomMemberNum; //房间人数
    /**
     * Into time of the last member received, sent as the next load-more offset; it stays 0 until a
     * non-empty page arrives.
     */
    private long mOffset;

    @Override
    public void onIViewReceivedIntent(Intent data) {
        // With a null intent the id and type stay null and the count stays 0.
        if (data != null) {
            mRoomId = data.getStringExtra("roomId");
            mRoomType = RoomConfig.RoomTypeEnum.look(data.getStringExtra("roomType"));
            mRoomMemberNum = data.getIntExtra("room_member_num",0);
        }
    }

    @Override
    public void onIViewCreated() {
        super.onIViewCreated();
        // The callback is set before the first request so that its response reaches this
        // presenter.
        mModel.setCallback(this);

        mView.onReceivedMembersTotalCount(mRoomMemberNum);

        requestMembers();//请求成员列表
    }

    @Override
    public void onIViewDestroyed() {
        super.onIViewDestroyed();
        mModel.setCallback(null);
    }

    @Override
    public void requestMembers() {
        mView.onReceivedShowLoadingPageInstructions();
        mModel.requestMembersList(mView.provideActivity(), mRoomId ,mRoomType);
    }

    @Override
    public void loadMoreMembers() {
        // If no non-empty page has arrived yet, mOffset is still 0, so this asks for the first
        // page again.
        mModel.requestMoreMembersList(mView.provideActivity(), mRoomId , mRoomType, mOffset);
    }

    @Override
    public void showMemberPanel(MembersUserEntity memberUser) {
        if(memberUser == null){
            return;
        }

        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager == null) {
            //缺少房间管理器，则直接退出
            return;
        }

        //获取自己在本房间中的身份
        RoomConfig.RoleEnum myRole = roomManager.getConfigurationManager().getIdentity();

        // Only Normal rooms pass the room id and the room follow source; other types get a null
        // room id and the grab follow source. A missing role is shown as VISITOR, and no panel
        // listener is given.
        mView.onReceivedShowUserPanel(memberUser.getUserId(),
                memberUser,
                mRoomType,
                mRoomType==RoomConfig.RoomTypeEnum.Normal? mRoomId:null,
                myRole == null ? RoomConfig.RoleEnum.VISITOR : myRole,
                mRoomType==RoomConfig.RoomTypeEnum.Normal? FollowConfig.FollowSource.ROOM_FOLLOW: FollowConfig.FollowSource.GRAB_OTHER_FOLLOW,
                null);
    }


    @Override
    public void onRequestMembersListSucceed(List<MembersUserEntity> dataList, int roomMumbers) {
        int itemCount = dataList.size();

        // A page of 50 stores the 50th member's into time and reports more, while a page of 37
        // reports no more. An empty page keeps the old offset.
        if (itemCount > 0) {
            MembersUserEntity userEntity = dataList.get(itemCount - 1);
            mOffset = userEntity.getIntoTime();
        }

        mView.onReceivedMembersList(dataList);

        if (itemCount >= SERVER_MAX_ONCE_COUNT) {
            mView.onReceivedHasMoreMembers();
        } else {
            mView.onReceivedNoMoreMembers();
        }

        mView.onReceivedMembersTotalCount(roomMumbers);//插入总人数

        mView.onReceivedShowSucceedPageInstructions();
    }

    @Override
    public void onRequestMembersListFailed(int errorCode, String errorMsg) {
        // Only errors that ErrorCodeConfig.hasBaseNetError accepts switch to the failure page;
        // other errors only show the message.
        if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
            mView.onReceivedShowFailedPageInstructions();
        }
        mView.onReceivedToastNotify(errorMsg);
        mView.onReceivedRefreshComplete();
    }

    @Override
    public void onRequestMoreMembersListSucceed(List<MembersUserEntity> dataList, int roomMumbers) {
        // Unlike the first page, a later page changes neither the total count nor the page state.
        int itemCount = dataList.size();
        if (itemCount > 0) {
            MembersUserEntity userEntity = dataList.get(itemCount - 1);
            mOffset = userEntity.getIntoTime();
        }
        mView.onReceivedMoreMembersList(dataList);
        if (itemCount >= SERVER_MAX_ONCE_COUNT) {
            mView.onReceivedHasMoreMembers();
        } else {
            mView.onReceivedNoMoreMembers();
        }
    }

    @Override
    public void onRequestMoreMembersListFailed(int errorCode, String errorMsg) {
        // mOffset is unchanged, so the next load-more asks for the same page.
        mView.onReceivedToastNotify(errorMsg);
        mView.onReceivedRefreshComplete();
    }
}
