/*
 * Implements the room-list model by building one OwnRequest per operation and enqueuing it. Each
 * response is handed to the single Callback set through setCallback. List requests parse the JSON
 * array named "rooms", or "list" for friends, into entity objects and skip any element that is not
 * an object. Delete and abort requests choose their endpoint by room type and report back the
 * entity they were given. The first page of a paged request is requested by passing 0 as
 * offsetTime, and no paging parameter is sent in that case.
 */
package com.pelnoren.chunk.controller.activity.users.room

import android.content.Context
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class MyRoomModel: MyRoomContract.IModel {

    /**
     * Stays null until setCallback is called, and every handler below checks it with a safe call.
     */
    private var callback: MyRoomContract.IModel.Callback? = null

    override fun setCallback(callback: MyRoomContract.IModel.Callback) {
        this.callback = callback
    }

    /**
     * 获取诶收藏的房间
     */
    override fun provideCollectionRoom(act: FragmentActivity, position: Int, offsetTime: Long) {
        val builder: OwnRequest.OwnRequestBuilder<ArrayList<SongHomeRoomEntity>> = OwnRequest.OwnRequestBuilder<ArrayList<SongHomeRoomEntity>>(
            act,
            object : OwnRequest.OwnRequestCallback<ArrayList<SongHomeRoomEntity>>() {
                // Passes position and offsetTime back untouched so the receiver knows which page
                // this list belongs to.
                override fun onRequestSuccess(response: ArrayList<SongHomeRoomEntity>) {
                    callback?.onReceivedCollectionRoomSuccess(response, position, offsetTime)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onReceivedCollectionRoomFailed(errno, errMsg, position, offsetTime)
                }

                // When jsonObject is null this returns an empty list rather than null, unlike the
                // control and recent parsers. A missing "rooms" array also yields an empty list.
                override fun onParseData(jsonObject: JSONObject?): ArrayList<com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity> {
                    val list = ArrayList<SongHomeRoomEntity>()
                    if (null != jsonObject) {
                        val roomArray = jsonObject.optJSONArray("rooms")
                        roomArray?.let {
                            for (i in 0 until it.length()) {
                                val json = it.optJSONObject(i)
                                json?.let {
                                    val entity = SongHomeRoomEntity(it)
                                    list.add(entity)
                                }
                            }
                        }
                    }
                    return list
                }
            })
        // The delete overload uses this same path for Normal rooms, and only the HTTP method (GET
        // here, DELETE there) tells the two apart.
        val interfaceName = "/v2/api/user/collect/rooms"
        builder.interfaceName(interfaceName)
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)

        // Zero marks the first page, so no offsetTime parameter is sent. For example, offsetTime
        // 1500 sends offsetTime=1500, while 0 sends nothing.
        if (0L != offsetTime) {
            builder.param("offsetTime", offsetTime.toString())
        }
        builder.isShowToast(false)
            .buildOwn()
            .enqueue()
    }

    /**
     * 删除收藏的房间
     */
    override fun provideCollectionRoom(act: Context?, entity: SongHomeRoomEntity) {
        // With a null context nothing is sent and no callback fires, so the caller gets neither
        // success nor failure.
        act?: return
        val interfaceName: String
        // The double-bang requires typeEnum to be non-null; a null value throws
        // NullPointerException before any request is made.
        when (entity.typeEnum!!) {
            RoomConfig.RoomTypeEnum.Normal -> {
                interfaceName = "/v2/api/user/collect/rooms"
            }
            // Only VoiceChat rooms use the v3 endpoint. Normal rooms and every other type fall
            // through to the v2 favourites path.
            RoomConfig.RoomTypeEnum.VoiceChat -> {
                interfaceName = "/v3/api/room/collect"
            }
            else -> {
                interfaceName = "/v2/api/user/collect/rooms"
            }
        }

        OwnRequest.OwnRequestBuilder<Any>(
            act,
            object : OwnRequest.SimpleCallback() {
                // The response body is ignored. Success returns the caller's own entity so the
                // view can remove exactly that room.
                override fun onRequestSuccess(response: Any) {
                    callback?.onReceivedCollectionRoomSucceed(entity)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    // errno and errMsg are dropped here, because the no-argument Callback overload
                    // is the one for delete failures.
                    callback?.onReceivedCollectionRoomFailed()
                }
            }
        )
            .interfaceName(interfaceName)
            .httpMethodEnum(HttpMethodEnum.DELETE)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("roomId", entity.roomId)
            .isShowToast(false)
            .buildOwn()
            .enqueue()
    }

    /**
     * 获取控制的房间
     */
    override fun provideControlRoom(act: FragmentActivity, offsetTime: Long) {
        val builder = OwnRequest.OwnRequestBuilder<ArrayList<SongHomeRoomEntity>>(
            act,
            object : OwnRequest.OwnRequestCallback<ArrayList<SongHomeRoomEntity>>() {
                override fun onRequestSuccess(response: ArrayList<SongHomeRoomEntity>) {
                    callback?.onReceivedControlRoomSuccess(response, offsetTime)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onReceivedControlRoomFailed(errno, errMsg, offsetTime)
                }

                // Returns null for a null body, whereas the favourites parser returns an empty
                // list in that case.
                override fun onParseData(jsonObject: JSONObject?): ArrayList<SongHomeRoomEntity>? {
                    jsonObject ?: return null
                    val list = ArrayList<SongHomeRoomEntity>()
                    val roomArray = jsonObject.optJSONArray("rooms")
                    roomArray?.let {
                        for (i in 0 until it.length()) {
                            val json = it.optJSONObject(i)
                            json?.let {
                                val entity = SongHomeRoomEntity(it)
                                list.add(entity)
                            }
                        }
                    }
                    return list
                }
            }
        )
        // The same path is used with DELETE by provideAbortControlRoom for Normal rooms.
        builder.interfaceName("/api/user/rooms/admins")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)

        // Uses the same zero-means-first-page rule as the favourites request.
        if (0L != offsetTime) {
            builder.param("offsetTime", offsetTime.toString())
        }
        builder.isShowToast(false)
            .buildOwn()
            .enqueue()
    }

    /**
     * 获取最近的房间
     */
    override fun provideRecentRoom(act: FragmentActivity, offset: Int, ids: String) {
        OwnRequest.OwnRequestBuilder<ArrayList<SongHomeRoomEntity>>(
            act,
            object : OwnRequest.OwnRequestCallback<ArrayList<SongHomeRoomEntity>>() {
                override fun onRequestSuccess(response: ArrayList<SongHomeRoomEntity>) {
                    // The Int offset is widened to Long on success but passed through as an Int on
                    // failure, matching the two Callback signatures.
                    callback?.onReceivedRecentRoomSuccess(response, offset.toLong())
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onReceivedRecentRoomFailed(errno, errMsg, offset)
                }

                override fun onParseData(jsonObject: JSONObject?): ArrayList<SongHomeRoomEntity>? {
                    jsonObject?: return null
                    val list = ArrayList<SongHomeRoomEntity>()
                    val roomArray = jsonObject.optJSONArray("rooms")
                    roomArray?.let {
                        for (i in 0 until it.length()) {
                            val json = it.optJSONObject(i)
                            json?.let {
                                val entity = SongHomeRoomEntity(it)
                                list.add(entity)
                            }
                        }
                    }
                    return list
                }
            }
        )
            .interfaceName("/api/room/information")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("roomsId", ids)
            .isShowToast(false)
            .buildOwn()
            .enqueue()
    }

    /**
     * Unlike the favourites delete, this tolerates a null typeEnum: the when expression yields
     * null for null and for any type other than Normal or VoiceChat.
     */
    override fun provideAbortControlRoom(act: Context?, entity: SongHomeRoomEntity) {
        act?: return
        val interfaceName = when (entity.typeEnum) {
            RoomConfig.RoomTypeEnum.Normal -> {
                "/api/user/rooms/admins"
            }
            RoomConfig.RoomTypeEnum.VoiceChat -> {
                "/v3/api/user/admin/room"
            }
            else -> {
                null
            }
        }

        // For a null path no request is made and failure is reported straight away. For example, a
        // room whose type is neither Normal nor VoiceChat always ends here.
        if (TextUtils.isEmpty(interfaceName)) {
            callback?.onReceivedAbortControlRoomFailed()
        } else {
            OwnRequest.OwnRequestBuilder<Any>(act, object : OwnRequest.SimpleCallback() {
                override fun onRequestSuccess(response: Any) {
                    callback?.onReceivedAbortControlRoomSucceed(entity)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onReceivedAbortControlRoomFailed()
                }
            })
                .interfaceName(interfaceName)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", entity.roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
        }
    }

    /**
     * Lists followed users who are online and keeps only those currently in a Normal or VoiceChat
     * room. Each page asks for up to 50 entries.
     */
    override fun provideFriendsPlaying(act: Context, position: Int, offsetTime: Long) {
        val builder = OwnRequest.OwnRequestBuilder<ArrayList<FriendsInfo>>(
            act,
            object : OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
                override fun onRequestSuccess(response: ArrayList<FriendsInfo>) {
                    callback?.onReceivedFriendsPlayingSuccess(response, position, offsetTime)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onReceivedFriendsPlayingFailed(errno, errMsg, position, offsetTime)
                }

                override fun onParseData(jsonObject: JSONObject?): ArrayList<FriendsInfo> ?{
                    jsonObject ?: return null
                    val list = ArrayList<FriendsInfo>()
                    val roomArray = jsonObject.optJSONArray("list")
                    roomArray?.let {
                        for (i in 0 until it.length()) {
                            val json = it.optJSONObject(i)
                            json?.let {
                                val friend = FriendsInfo(it)

                                // Friends with no currentRoom, no room type, or another type are
                                // dropped. This means the returned list can be shorter than the
                                // raw page: if 50 entries come back and 12 are in qualifying
                                // rooms, the callback receives 12.
                                friend.currentRoom?.typeEnum?.let { roomType ->
                                    when(roomType) {
                                        RoomConfig.RoomTypeEnum.Normal, RoomConfig.RoomTypeEnum.VoiceChat -> {
                                            list.add(friend)
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }
                    return list
                }
            }
        )
        builder
            .interfaceName("/v2/api/user/follows")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        builder.param("limit", "50")
        builder.param("isOnline", "1")
        // The value passed as offsetTime is sent under the key "offset" on this endpoint, and it
        // is omitted when it is 0.
        if (0L != offsetTime) {
            builder.param("offset", offsetTime.toString())
        }

        builder.isShowToast(false)
            .buildOwn()
            .enqueue()
    }


}
