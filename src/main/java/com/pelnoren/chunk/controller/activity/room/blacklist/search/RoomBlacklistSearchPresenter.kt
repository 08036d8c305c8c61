/*
 * Connects the blacklist search view to RoomBlacklistSearchModel. It reads the room id and the
 * existing blacklist from the opening intent, forwards search and add requests to the model with
 * the view as Context, and relays the model's callbacks back to the view. It registers itself as
 * the model's callback in onIViewCreated, so requests made before that point report nothing. The
 * blacklist it holds is handed to the view with every search result and grows as users are added.
 */
package com.pelnoren.chunk.controller.activity.room.blacklist.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.controller.activity.room.blacklist.search.RoomBlacklistSearchConsole.IModel.RoomBlacklistCallback
import com.pelnoren.chunk.controller.activity.room.blacklist.search.RoomBlacklistSearchConsole.IPresenter
import com.pelnoren.chunk.controller.activity.room.blacklist.search.RoomBlacklistSearchConsole.IView
import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.model.room.RoomBlackListUserEntity
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.party.R

/**
 * @Description: 搜索用户presenter类
 */
class RoomBlacklistSearchPresenter : IPresenter(), RoomBlacklistCallback {

    /**
     * Both stay null when the intent lacks the matching extra.
     */
    private var mRoomId: String? = null;
    private var mBlacklist: MutableList<RoomBlackListUserEntity>? = null;

    /**
     * 当界面创建的时候
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        // From here on, model results reach this presenter; before this call they are lost.
        mModel.setCallback(this);
    }

    /**
     * 当界面接收到打开的intent时
     * @param intent 打开界面的intent
     */
    override fun onIViewReceivedIntent(intent: Intent?, isFirstIntent: Boolean, savedInstanceState: Bundle?) {
        super.onIViewReceivedIntent(intent, isFirstIntent, savedInstanceState)
        if (intent != null) {
            if (intent.hasExtra("room_id")) {
                mRoomId = intent.getStringExtra("room_id");
            }
            if (intent.hasExtra("room_user_blacklist")) {
                mBlacklist = intent.getParcelableArrayListExtraCompat("room_user_blacklist",RoomBlackListUserEntity::class.java);
            }
        }
    }

    /**
     * 搜索用户成功
     * @param data 返回的搜索的用户
     */
    override fun onRequestSearchUserSuccess(key: String, data: List<SearchUserEntity>) {
        (mView as IView).onRequestSearchUserSuccess(key, data, mBlacklist);
    }

    /**
     * 搜索用户失败
     */
    override fun onRequestSearchUserFailed(errno: Int, errMsg: String?) {
        mView.onRequestSearchUserFailed(errno, errMsg);
    }

    /**
     * 将个人加入到黑名单
     */
    override fun onAddBlacklistSuccess(userId: IntArray) {
        // Only the first id is recorded, and addUserToBlacklist below sends exactly one id. When
        // the intent carried no blacklist, nothing is recorded, but the view is still told of the
        // success.
        if (mBlacklist != null) {
            mBlacklist?.add(RoomBlackListUserEntity(userId[0]));
        }
        mView.onAddBlacklistSuccess(userId);
    }

    /**
     * 将个人加入到黑名单失败
     */
    override fun onAddBlacklistFailed(errno: Int, errMsg: String?) {
        mView.onAddBlacklistFailed(errno, errMsg);
    }

    /**
     * 搜索当前昵称的用户
     * @param key 输入的昵称
     */
    override fun searchUser(key: String) {
        // The view instance doubles as the Context that the request needs.
        mModel.requestSearchUser((mView as IView).onProvideViewInstance() as Context, key);
    }

    /**
     * 将用户加入到此房间的黑名单中
     * @param userId 用户 ID
     */
    override fun addUserToBlacklist(userId: Int) {
        // Without a room id no request is sent, and the view instead gets errno -1 with the
        // operation_blacklist_no_permission text.
        if (!TextUtils.isEmpty(mRoomId)) {
            mModel.addUserToBlacklist((mView as IView).onProvideViewInstance() as Context, mRoomId!!, userId);
        } else {
            mView.onAddBlacklistFailed(-1, mView.onProvideViewInstance().resources
                .getString(R.string.operation_blacklist_no_permission));
        }
    }

    /**
     * 获取当前的房间ID
     */
    override fun getRoomId(): String {
        // Never null: an absent room id comes back as an empty string.
        return mRoomId ?: "";
    }

}
