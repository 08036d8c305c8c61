/*
 * Declares the view and model contracts for searching users and following or unfollowing them from
 * a room screen. The view gets loading toggles and paired success and error callbacks. The model
 * reports back through the listener interfaces nested in RoomSearchUserModel.
 */
package com.pelnoren.chunk.controller.fragment.roomsub

import android.content.Context

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SearchUserEntity

import java.util.ArrayList

interface RoomSearchUserContract {
    interface IView {
        fun onReceivedShowLoading()
        fun onReceivedHideLoading()
        /**
         * The two overloads differ only by parameter types: success passes the keyword with its
         * entities, failure passes errno and errMsg.
         */
        fun onReceivedSearchUserResult(keyword: String, entities: ArrayList<SearchUserEntity>)
        fun onReceivedSearchUserResult(errno: Int, errMsg: String)

        fun onReceivedFollowUserResult(userId: Int, relationShip: Int)
        fun onReceivedFollowUserResult(userId: Int, errno: Int, errMsg: String)
    }

    interface IModel : MVPFrameContract.IModel {
        fun searchUser(context: Context?, keyword: String?, listener: RoomSearchUserModel.ISearchUserListener?)
        fun followUser(context: Context?, user: BaseUserEntity, source: String, listener: RoomSearchUserModel.IFollowUserStateListener?)
        fun removeFollowUser(context: Context?, user: BaseUserEntity, listener: RoomSearchUserModel.IFollowUserStateListener?)
    }
}
