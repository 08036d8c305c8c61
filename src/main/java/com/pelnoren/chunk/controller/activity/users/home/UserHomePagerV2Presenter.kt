package com.pelnoren.chunk.controller.activity.users.home

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.activity.cosplay.v2.CosPlayActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.users.fashions.other.OthersFashionsActivity
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Contract.IModel.IModelCallback
import com.pelnoren.chunk.controller.activity.users.home.fr.AccompanyAndGroupContainerFragment
import com.pelnoren.chunk.controller.activity.users.home.fr.info.UserHomeInfoFragment
import com.pelnoren.chunk.controller.activity.users.home.fr.invite.UserHomeChorusInviteFragment
import com.pelnoren.chunk.controller.activity.users.home.fr.mood.UserMoodFragment
import com.pelnoren.chunk.controller.activity.users.home.header.EnterRoomListener
import com.pelnoren.chunk.controller.activity.users.me.myDetail.UserDetailActivity
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.preview.FormPreview
import com.pelnoren.chunk.controller.album.preview.PreviewActivity
import com.pelnoren.chunk.controller.report.ReportManager
import com.pelnoren.chunk.model.RelationShipEnum
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils

/**
 * 用户主页P层：读取打开页面时传入的用户（userId或暂存的用户实体）与初始页签，请求用户信息，
 * 并把结果分发给页面头部、装扮形象和资料页签。
 */
class UserHomePagerV2Presenter : UserHomePagerV2Contract.IPresenter(), IModelCallback {

    private var mUserId: String? = null
    // Tab to show once the pages are built; -1 (the default of open()) shows the first one.
    private var mPosition: Int = -1
    private var mUserInfo: UserInformationEntity? = null
    private var mInfoFragment: UserHomeInfoFragment? = null
    // Online photos of the user, kept after the first look so later looks open at once.
    private var mAlbumEntity: ArrayList<LocalAlbumEntity>? = null

    override fun onIViewReceivedIntent(intent: Intent?, fromActivity: Boolean, savedInstanceState: Bundle?) {
        super.onIViewReceivedIntent(intent, fromActivity, savedInstanceState)
        mModel.setCallback(this)
        intent?.let {
            mUserId = it.getStringExtra("userId")
            mPosition = it.getIntExtra("position", -1)
        }
        UserHomePagerV2UserInformationTemporary.getUserInformationEntity()?.let {
            mUserInfo = it
            mUserId = it.userId.toString()
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        if (!BaseUserConfig.ins().isLogin()) {
            mView.onUILogOut()
            return
        }
        mView.onUILoading()
        // A user handed over by the caller is shown at once; the request below refreshes it.
        mUserInfo?.let {
            mView.onUserPageHeaderInfo(it, it.currentRoom?.roomId, false)
        }
        request(true)
    }

    override fun hasSelf(): Boolean {
        return BaseUserConfig.ins().isLogin(mUserId)
    }

    override fun request(isFirst: Boolean) {
        mModel.requestUserInfo(mView.onProvideViewInstance(), mUserId, isFirst)
    }

    override fun onRequestUserInfoSucceed(firstTimeRequest: Boolean, userInformationEntity: UserInformationEntity) {
        mUserInfo = userInformationEntity
        mView.onHideSwipe()
        mView.onUserPageHeaderInfo(userInformationEntity, userInformationEntity.currentRoom?.roomId, firstTimeRequest)
        mView.displayUserFashions(userInformationEntity)
        if (firstTimeRequest) {
            mView.onInitViewPage(userInformationEntity.isShowUploadBeats())
            mView.onViewPager2Position(if (mPosition < 0) 0 else mPosition)
        }
        mView.onUISuccess(firstTimeRequest)
        onUserHomeInfoToAdditionalFrag()
    }

    override fun onRequestUserInfoFailed(firstTimeRequest: Boolean, errno: Int, errMsg: String?) {
        mView.onHideSwipe()
        mView.onRequestUserInfoFailed(firstTimeRequest, errno, errMsg)
        mInfoFragment?.onRequestUserInfoFailed(errno, errMsg)
        // 130030 is kept from the general error toast by the model: the user's page is closed to
        // the viewer.
        if (errno == ErrorCodeConfig.USER_HOME_PAGE_NO_ACCESS) {
            mView.noAccess()
        } else if (firstTimeRequest) {
            mView.onUIFailure()
        }
    }

    override fun onUserHomeInfoToAdditionalFrag() {
        mUserInfo?.let {
            mInfoFragment?.onRequestUserInfo(hasSelf(), it)
        }
    }

    override fun getFragments(): MutableList<Fragment> {
        val fragments: MutableList<Fragment> = ArrayList()
        val info = mUserInfo?.let { UserHomeInfoFragment.newInstance(it) }
            ?: UserHomeInfoFragment.newInstance(mUserId?.toIntOrNull() ?: 0)
        mInfoFragment = info
        fragments.add(info)
        fragments.add(UserMoodFragment.newInstance(mUserId ?: ""))
        fragments.add(UserHomeChorusInviteFragment.newInstance(mUserId ?: ""))
        if (mUserInfo?.isShowUploadBeats() == true) {
            fragments.add(AccompanyAndGroupContainerFragment.newInstance(mUserId ?: ""))
        }
        return fragments
    }

    override fun onReceivedClickEnterRoom() {
        val room = mUserInfo?.currentRoom ?: return
        val activity = mView.onProvideViewInstance() ?: return
        // Grab rooms are not entered from the home page (their row shows no go-to arrow).
        if (room.typeEnum == RoomConfig.RoomTypeEnum.Grab) {
            return
        }
        EnterRoomUtils(activity).enterRoom(room.roomId, room.typeEnum, "userHome", EnterRoomListener(activity))
    }

    override fun onReceivedReport() {
        val user = mUserInfo ?: return
        val activity = mView.onProvideViewInstance() ?: return
        ReportManager.reportUser(activity, user.userId, user.nickname, user.portrait, ReportManager.SOURCE_USER_HOME_PAGE)
    }

    /**
     * Own page: edit own details. Others: follow when not followed yet, else open the chat (the
     * button then reads "say hello" or "chat", see RelationShipEnum).
     */
    override fun onReceivedClickFollowBtn() {
        val activity = mView.onProvideViewInstance() ?: return
        if (hasSelf()) {
            mView.onReceivedOpenActivityInstructions(Intent(activity, UserDetailActivity::class.java), false)
            return
        }
        val user = mUserInfo ?: return
        if (RelationShipEnum.isFollowed(user.relationShip)) {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("base_user_entity", user as Parcelable?)
            mView.onReceivedOpenActivityInstructions(intent, false)
        } else {
            mModel.requestAddAttention(activity, user)
        }
    }

    override fun onRequestOperateAttentionSuccess(relationShip: Int) {
        mUserInfo?.relationShip = relationShip
        mView.receivedChangeFollowStatus(RelationShipEnum.look(relationShip))
    }

    override fun onRequestOperateAttentionFailed(errno: Int, errMsg: String?) {
        if (!errMsg.isNullOrEmpty()) {
            mView.onReceivedToastNotify(errMsg)
        }
    }

    override fun onReceivedClickCosPlayView() {
        val activity = mView.onProvideViewInstance() ?: return
        val self = hasSelf()
        val intent = Intent(activity, if (self) CosPlayActivity::class.java else OthersFashionsActivity::class.java)
        if (!self) {
            intent.putExtra("userId", mUserInfo?.userId ?: (mUserId?.toIntOrNull() ?: 0))
        }
        mView.onReceivedOpenActivityInstructions(intent, false)
    }

    override fun lookPhoto(position: Int) {
        val album = mAlbumEntity
        if (album != null) {
            openPhotoPreview(album, position)
            return
        }
        val activity = mView.onProvideViewInstance() ?: return
        mModel.onRequestUserOnlinePhoto(activity, mUserId, position)
    }

    override fun onRequestUserOnlinePhotoSuccess(lobs: ArrayList<LocalAlbumEntity>, count: Int, position: Int) {
        mAlbumEntity = lobs
        openPhotoPreview(lobs, position)
    }

    override fun onRequestUserOnlinePhotoFailed(errno: Int, errMsg: String?) {
        if (!errMsg.isNullOrEmpty()) {
            mView.onReceivedToastNotify(errMsg)
        }
    }

    override fun clearAlbumEntity() {
        mAlbumEntity = null
    }

    // The preview in LINE_SHOW mode shows the photos handed over through AlbumEntityStaticDataTransfer.
    private fun openPhotoPreview(album: ArrayList<LocalAlbumEntity>, position: Int) {
        if (album.isEmpty()) {
            return
        }
        val activity = mView.onProvideViewInstance() ?: return
        AlbumEntityStaticDataTransfer.set(album)
        val intent = Intent(activity, PreviewActivity::class.java)
        intent.putExtra("type", FormPreview.LINE_SHOW)
        intent.putExtra("album_index", position)
        mView.onReceivedOpenActivityInstructions(intent, false)
    }
}
