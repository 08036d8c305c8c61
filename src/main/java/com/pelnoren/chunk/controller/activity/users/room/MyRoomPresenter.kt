/*
 * Runs the "my rooms" screen: it passes requests for collected, managed, friends-playing and
 * recent rooms to the model and hands each model callback on to the view. Recent rooms are read
 * page by page from a local visit cache on a background task, packed into a JSON list of id/type
 * pairs and sent to the model, with mRecentOffset holding the paging position between calls.
 * Entering a tagged room may first show a tips dialog, and tags the user chose to skip are saved
 * per user. Deletions first ask for confirmation through a view dialog.
 */
package com.pelnoren.chunk.controller.activity.users.room

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.database.cache.MeRecentVisitHelper
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.dialog.SongHomeTipsDialog
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.chunk.model.room.RecentlyRoomInfo
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyRoomPresenter : MyRoomContract.IPresenter(), MyRoomContract.IModel.Callback {

    /**
     * Count of recent-visit records already read from the local cache, so the next page starts
     * here. It is read and advanced inside the background task in provideRecentRoom.
     */
    private var mRecentOffset = 0L

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Registering this presenter as the model callback must happen before any provide call, or
        // the model's onReceived results have nowhere to go.
        mModel.setCallback(this@MyRoomPresenter)
        // A new or restored intent restarts recent-room paging from the first record.
        mRecentOffset = 0
    }

    /**
     * 请求我收藏的房间
     * @param offsetTime 请求发生时间
     * @param position 当前删除、取消的元素，在当前的列表中的位置
     */
    override fun provideCollectionRoom(offsetTime: Long, position: Int) {
        // The view instance must be a FragmentActivity, or this cast throws ClassCastException;
        // position and offsetTime travel through the model and come back in the matching
        // onReceived callback.
        mModel.provideCollectionRoom(mView.onProvideViewInstance() as FragmentActivity, position, offsetTime)
    }

    /**
     * 请求由我管理的房间
     * @param offsetTime 请求发生时间
     */
    override fun provideControlRoom(offsetTime: Long) {
        mModel.provideControlRoom(mView.onProvideViewInstance() as FragmentActivity, offsetTime)
    }

    /**
     * 获取关注的好友的直播状态
     * @param offsetTime 请求发生时间
     * @param position 当前删除、取消的元素，在当前的列表中的位置
     */
    override fun provideFriendsPlaying(offsetTime: Long, position: Int) {
        mModel.provideFriendsPlaying(mView.onProvideViewInstance() as Context, position, offsetTime)
    }

    /**
     * 从头重新加载最近访问的房间
     */
    override fun provideRecentRoom() {
        mRecentOffset = 0L
        // Both arguments are 0, but paging in the overload is driven by mRecentOffset, which was
        // just reset.
        provideRecentRoom(0, 0)
    }

    override fun provideRecentRoom(offset: Int, position: Int) {
        // The cache read runs off the UI thread. Each call reads up to 20 records starting at
        // mRecentOffset.
        Task(0) { _, _, _ ->
            val successRoom =
                MeRecentVisitHelper.getHelper().requestRecentLyRoom(BaseUserConfig.ins().userId, mRecentOffset, 20L)
            // 为 true 表示本次查询到了房间
            val isEmpty: Boolean? = successRoom?.let { rooms ->
                val msgContent = JSONArray()
                // Example: a first page of 20 cached visits gives a 20-element array like
                // [{"id":…,"type":…},…], sent with offset 0, and mRecentOffset becomes 20 for the
                // next call.
                for (recentlyRoomInfo: RecentlyRoomInfo in rooms){
                    try {
                        val roomJsonObj = JSONObject()
                        roomJsonObj.put("id", recentlyRoomInfo.roomId)
                        roomJsonObj.put("type", recentlyRoomInfo.type)
                        msgContent.put(roomJsonObj)
                    } catch (e: Exception) { }
                }
                val hasRooms = msgContent.length() != 0
                if (hasRooms){ // 当查询结果为非空时
                    mModel.provideRecentRoom(
                        mView.onProvideViewInstance() as FragmentActivity,
                        mRecentOffset.toInt(),
                        msgContent.toString()
                    )
                }
                // Advances by the number of records read, not by the number sent, so the next page
                // never repeats them.
                mRecentOffset += rooms.size
                hasRooms
            }
            // The empty state is shown only when nothing has ever been loaded: either the cache
            // returned null (isEmpty is null) or the first page produced no rooms. An empty later
            // page leaves the list as it is.
            if (0L == mRecentOffset && (null == isEmpty || false == isEmpty)) {
                // The view callback is posted back to the UI thread, because this block runs on
                // the background task.
                Task(0) { _, _, _ ->
                    mView.onReceivedRecentRoomEmpty()
                }.postToUI()
            }
        }.postToBackground()
    }

    override fun onEnterRoom(entity: SongHomeRoomEntity?, source: String?) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // A null entity does nothing. Ordinary rooms and rooms without a tag are entered directly.
        entity?.let { _entity ->
            val roomId = _entity.roomId
            if (_entity.hasOrdinary()){
                EnterRoomUtils(activity).enterRoom(roomId, _entity.typeEnum, source)
            }else{
                val tag = _entity.tag
                if (tag == null){
                    EnterRoomUtils(activity).enterRoom(roomId, _entity.typeEnum, source)
                }else{
                    val tagId = tag.tagId
                    // 用户已选择不再提示的标签列表
                    val specialRoomList = HelperUtils.getHelperAppInstance().getSpecialRoomList(BaseUserConfig.ins().userId)
                    var specialRoomListJSONArr: JSONArray? = null
                    if (specialRoomList != null){
                        try {
                            specialRoomListJSONArr = JSONArray(specialRoomList)
                        } catch (e: JSONException) {
                        }
                    }
                    var contains = false
                    if (specialRoomListJSONArr != null){
                        for (i in 0 until specialRoomListJSONArr.length()){
                            // Tag ids are stored as strings by setSpecialRoomList, and org.json's
                            // optInt turns numeric strings into ints, so "7" matches a tagId of 7.
                            if (specialRoomListJSONArr.optInt(i) == tagId){
                                contains = true
                                break
                            }
                        }
                    }
                    if (contains){
                        EnterRoomUtils(activity).enterRoom(roomId, _entity.typeEnum, source)
                    }else{
                        // The notice text is looked up through LangManager. Joining always enters
                        // the room, while cancelling only stores the choice and does not enter.
                        SongHomeTipsDialog.make(activity, LangManager.instance().findValidText(tag.intoNotice), object : SongHomeTipsDialog.SongHomeTipsDialogListener{
                            override fun onJoinRoom(isNoMore: Boolean) {
                                if (isNoMore){
                                    setSpecialRoomList(tagId.toString(), specialRoomListJSONArr )
                                }
                                EnterRoomUtils(activity).enterRoom(roomId, _entity.typeEnum, source)
                            }

                            override fun onCancel(isNoMore: Boolean) {
                                if (isNoMore){
                                    setSpecialRoomList(tagId.toString(), specialRoomListJSONArr)
                                }
                            }
                        }).show()
                    }
                }
            }
        }
    }

    private fun setSpecialRoomList(type: String, json: JSONArray?){
        // With no parsed list, a new array holding only this tag is written, which replaces
        // whatever string was stored before for the user.
        if (json == null){
            val jsonArray = JSONArray()
            jsonArray.put(type)
            HelperUtils.getHelperAppInstance().setSpecialRoomList(jsonArray.toString(), BaseUserConfig.ins().userId)
        }else{
            // Appends to the array read in onEnterRoom and writes the whole list back. Putting the
            // same tag twice would store it twice.
            json.put(type)
            HelperUtils.getHelperAppInstance().setSpecialRoomList(json.toString(), BaseUserConfig.ins().userId)
        }
    }

    override fun onDeleteRecentRoom(entity: SongHomeRoomEntity) {
        mView.onReceivedMultiDialogNotify(
            DialogConfig.Type.Cancelable,
            200,
            R.string.room_recent_record_remove_single,
            R.string.yes, R.string.no,
            {
                // Recent visits are deleted from the local cache right away. The boolean result
                // picks between the single-item success callback and the generic failure callback.
                if (MeRecentVisitHelper.getHelper().delete(entity.roomId)){
                    mView.onReceivedRecentRoomSuccess(entity)
                }else{
                    mView.onReceivedRoomFailed()
                }
            },
            null)
    }

    override fun onDeleteControlRoom(entity: SongHomeRoomEntity) {
        mView.onReceivedMultiDialogNotify(
            DialogConfig.Type.Cancelable,
            200,
            R.string.under_control_room_abort_msg,
            R.string.yes, R.string.no,
            {
                // Unlike recent rooms, the abort goes through the model; the result comes back in
                // onReceivedAbortControlRoomSucceed or onReceivedAbortControlRoomFailed.
                mModel.provideAbortControlRoom(mView.provideFragmentAct() as Context, entity)
            },
            null)
    }

    override fun onDeleteCollectionRoom(entity: SongHomeRoomEntity) {
        mView.onReceivedMultiDialogNotify(
            DialogConfig.Type.Cancelable,
            200,
            R.string.collection_room_abort_msg,
            R.string.yes, R.string.no,
            {
                // This is the two-argument provideCollectionRoom overload that removes one entity;
                // it reports back through onReceivedCollectionRoomSucceed or the no-argument
                // onReceivedCollectionRoomFailed.
                mModel.provideCollectionRoom(mView.provideFragmentAct() as Context, entity)
            },
            null)
    }

    /**
     * 好友正在播房间接口请求失败处理
     * @param errno int 错误代码
     * @param errMsg String 错误信息
     * @param position int 当前删除、取消的元素，在当前的列表中的位置
     * @param offsetTime long 请求发生时间
     */
    override fun onReceivedFriendsPlayingFailed(
        errno: Int,
        errMsg: String?,
        position: Int,
        offsetTime: Long
    ) {
        // The view gets only position and offsetTime, which it uses to match this failure to the
        // request that caused it.
        mView.onReceivedFriendsPlayingFailed(position, offsetTime)
    }

    /**
     * 好友正在播房间接口请求成功处理
     * @param response 返回的好友列表
     * @param position int 当前删除、取消的元素，在当前的列表中的位置
     * @param offsetTime long 请求发生时间
     */
    override fun onReceivedFriendsPlayingSuccess(
        response: ArrayList<FriendsInfo>,
        position: Int,
        offsetTime: Long
    ) {
        mView.onReceivedFriendsPlayingSuccess(response, position, offsetTime)
    }

    /**
     * 我的房间收藏接口请求成功处理
     * @param response 返回的房间列表
     * @param position int 当前删除、取消的元素，在当前的列表中的位置
     * @param offsetTime long 请求发生时间
     */

    override fun onReceivedCollectionRoomSuccess(
        response: ArrayList<SongHomeRoomEntity>,
        position: Int,
        offsetTime: Long
    ) {
        mView.onReceivedCollectionRoomSuccess(response, position, offsetTime)
    }

    /**
     * 我的房间收藏接口请求失败处理
     * @param errno int 错误代码
     * @param errMsg String 错误信息
     * @param position int 当前删除、取消的元素，在当前的列表中的位置
     * @param offsetTime long 请求发生时间
     */
    override fun onReceivedCollectionRoomFailed(
        errno: Int,
        errMsg: String?,
        position: Int,
        offsetTime: Long
    ) {
        mView.onReceivedCollectionRoomFailed(position, offsetTime)
    }

    /**
     * 我管理的房间接口请求成功处理
     * @param response 返回的房间列表
     * @param offsetTime long 请求发生时间
     */
    override fun onReceivedControlRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long) {
        mView.onReceivedControlRoomSuccess(response, offsetTime)
    }

    /**
     * 我管理的房间接口请求失败处理
     * @param errno int 错误代码
     * @param errMsg String 错误信息
     * @param offsetTime long 请求发生时间
     */
    override fun onReceivedControlRoomFailed(errno: Int, errMsg: String?, offsetTime: Long) {
        // Unlike the collection and friends failures, the error code is passed on to the view
        // here.
        mView.onReceivedControlRoomFailed(errno, offsetTime)
    }

    /**
     * 我的最近访问房间接口请求成功处理
     * @param response 返回的房间列表
     * @param offsetTime long 请求发生时间
     */
    override fun onReceivedRecentRoomSuccess(response: ArrayList<SongHomeRoomEntity>, offsetTime: Long) {
        mView.onReceivedRecentRoomSuccess(response, offsetTime)
    }

    /**
     * 我的最近访问房间接口请求失败处理
     * @param errno int 错误代码
     * @param errMsg String 错误信息
     * @param offset int 偏移量
     */
    override fun onReceivedRecentRoomFailed(errno: Int, errMsg: String?, offset: Int) {
        // The offset is the one the model sent the request with, which is the value mRecentOffset
        // had before that page was counted.
        mView.onReceivedRecentRoomFailed(errno, offset)
    }

    /**
     * 我的收藏房间接口删除失败处理
     */
    override fun onReceivedCollectionRoomFailed() {
        // Both delete-failure paths end in the same generic view callback as a failed local
        // recent-room delete.
        mView.onReceivedRoomFailed()
    }

    /**
     * 我的管理房间取消失败处理
     */
    override fun onReceivedAbortControlRoomFailed() {
        mView.onReceivedRoomFailed()
    }

    /**
     * 我管理房间取消成功处理
     */
    override fun onReceivedAbortControlRoomSucceed(entity: SongHomeRoomEntity) {
        mView.onReceivedAbortControlRoomSucceed(entity)
    }

    /**
     * 我的收藏的房间删除成功处理
     */
    override fun onReceivedCollectionRoomSucceed(entity: SongHomeRoomEntity) {
        mView.onReceivedCollectionRoomSucceed(entity)
    }
}
