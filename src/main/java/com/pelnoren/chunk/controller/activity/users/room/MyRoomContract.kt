/*
 * Defines the screen, data and presenter contracts for a user's own room lists: favourited rooms,
 * rooms the user administers, recently visited rooms, and followed friends who are in a room. The
 * model sends each request and reports the outcome through its Callback, which must be registered
 * with setCallback first. The presenter drives the model and forwards results to the view. Paged
 * requests carry position and offsetTime, and the model hands these back unchanged in both success
 * and failure callbacks, so a reply can be matched to the page that asked for it.
 */
package com.pelnoren.chunk.controller.activity.users.room

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo

/**
 * Has no members of its own and only groups the three nested contract types.
 */
class MyRoomContract : MVPFrameContract {

    /**
     * Failure methods here take position, offset or offsetTime but no errno text, unlike the model
     * Callback. Two names differ only in their parameters: onReceivedCollectionRoomSucceed(entity)
     * reports a deletion and onReceivedCollectionRoomSuccess(list, …) reports a fetch. In the same
     * way, onReceivedRecentRoomSuccess takes either a whole page or a single entity.
     */
    interface IView: MVPFrameContract.IView<FragmentActivity> {

        /**
         * 删除收藏房间成功
         */
        fun onReceivedCollectionRoomSucceed(entity: SongHomeRoomEntity)

        /**
         * 获取收藏房间失败
         */
        fun onReceivedCollectionRoomFailed(position: Int, offsetTime: Long)

        /**
         * 获取收藏房间成功
         */
        fun onReceivedCollectionRoomSuccess(response: ArrayList<SongHomeRoomEntity>, position: Int, offsetTime: Long)

        /**
         * 获取控制房间成功
         */
        fun onReceivedControlRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long)

        /**
         * 获取控制房间失败
         */
        fun onReceivedControlRoomFailed(errno: Int, offsetTime: Long)

        /**
         * 获取最近房间成功
         */
        fun onReceivedRecentRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long)

        /**
         * 获取最近房间失败
         */
        fun onReceivedRecentRoomFailed(errno: Int, offset: Int)

        /**
         * 获取房间后，房间为空
         */
        fun onReceivedRecentRoomEmpty()

        /**
         * 获取房间失败
         */
        fun onReceivedRoomFailed()

        /**
         * 退出房间控制权成功
         */
        fun onReceivedAbortControlRoomSucceed(entity: SongHomeRoomEntity)

        /**
         * 获取最近房间成功
         */
        fun onReceivedRecentRoomSuccess(entity: SongHomeRoomEntity)

        /**
         * 获取房间正在游玩的好友成功
         */
        fun onReceivedFriendsPlayingSuccess(response: ArrayList<FriendsInfo>, position: Int, offsetTime: Long)

        /**
         * 获取房间正在游玩的好友失败
         */
        fun onReceivedFriendsPlayingFailed(position: Int, offsetTime: Long)
    }

    /**
     * The two provideCollectionRoom overloads do different work. The one taking FragmentActivity,
     * position and offsetTime fetches a page, and the one taking a nullable Context and an entity
     * deletes that favourite.
     */
    interface IModel: MVPFrameContract.IModel {

        /**
         * 获取诶收藏的房间
         */
        fun provideCollectionRoom(act: FragmentActivity, position: Int, offsetTime: Long)

        /**
         * 删除收藏的房间
         */
        fun provideCollectionRoom(act: Context?, entity: SongHomeRoomEntity)

        /**
         * 获取控制的房间
         */
        fun provideControlRoom(act: FragmentActivity, offsetTime: Long)

        /**
         * 获取最近的房间
         */
        fun provideRecentRoom(act: FragmentActivity, offset: Int, ids: String)

        /**
         * 放弃控制权
         */
        fun provideAbortControlRoom(act: Context?, entity: SongHomeRoomEntity)

        /**
         * 获取好友正在游玩房间
         */
        fun provideFriendsPlaying(act: Context, position: Int, offsetTime: Long)

        /**
         * Must be called before any provide method, because the model only reaches its callback
         * through a safe call. Results that arrive while no callback is set are dropped.
         */
        fun setCallback(callback: Callback)

        /**
         * Fetch failures pass errno and errMsg together with the caller's paging values. Delete
         * and abort failures take no arguments, so the error detail is lost at this boundary.
         */
        interface Callback {

            /**
             * 删除收藏房间成功
             */
            fun onReceivedCollectionRoomSucceed(entity: SongHomeRoomEntity)

            /**
             * 删除收藏房间失败
             */
            fun onReceivedCollectionRoomFailed()

            /**
             * 获取收藏房间成功
             */
            fun onReceivedCollectionRoomSuccess(response: ArrayList<SongHomeRoomEntity>, position: Int, offsetTime: Long)

            /**
             * 获取收藏房间失败
             */
            fun onReceivedCollectionRoomFailed(errno: Int, errMsg: String?, position: Int, offsetTime: Long)

            /**
             * 获取控制房间成功
             */
            fun onReceivedControlRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long)

            /**
             * 获取控制房间失败
             */
            fun onReceivedControlRoomFailed(errno: Int, errMsg: String?, offsetTime: Long)

            /**
             * 获取最近房间成功
             */
            fun onReceivedRecentRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long)

            /**
             * 获取最近房间失败
             */
            fun onReceivedRecentRoomFailed(errno: Int, errMsg: String?, offset: Int)

            /**
             * 放弃控制权成功
             */
            fun onReceivedAbortControlRoomSucceed(entity: SongHomeRoomEntity)

            /**
             * 放弃控制权失败
             */
            fun onReceivedAbortControlRoomFailed()

            /**
             * 获取房间正在游玩好友成功
             */
            fun onReceivedFriendsPlayingSuccess(response: ArrayList<FriendsInfo>, position: Int, offsetTime: Long)

            /**
             * 获取房间正在游玩好友失败
             */
            fun onReceivedFriendsPlayingFailed(errno: Int, errMsg: String?, position: Int, offsetTime: Long)
        }
    }

    /**
     * Parameter order is offsetTime first, then position. IModel.provideCollectionRoom and
     * provideFriendsPlaying use the reverse order, so arguments must be swapped when forwarding
     * them.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 请求收藏房间
         */
        abstract fun provideCollectionRoom(offsetTime: Long, position: Int)

        /**
         * Takes the room to remove. The model side of this is the provideCollectionRoom overload
         * that takes an entity.
         */
        abstract fun onDeleteCollectionRoom(entity: SongHomeRoomEntity)

        /**
         * 请求控制房间
         */
        abstract fun provideControlRoom(offsetTime: Long)

        /**
         * 请求我的最近房间
         */
        abstract fun provideRecentRoom(offset: Int, position: Int)

        /**
         * 请求我的最近房间
         */
        abstract fun provideRecentRoom()

        /**
         * IModel has no method for removing a recent room, so whatever this does happens outside
         * the model contract.
         */
        abstract fun onDeleteRecentRoom(entity: SongHomeRoomEntity)

        /**
         * 退出管理员的房间
         */
        abstract fun onDeleteControlRoom(entity: SongHomeRoomEntity)

        /**
         * 进入房间
         */
        abstract fun onEnterRoom(entity: SongHomeRoomEntity?, source: String?)

        /**
         * 获取好友正在游玩的房间
         */
        abstract fun provideFriendsPlaying(offsetTime: Long, position: Int)
    }
}
