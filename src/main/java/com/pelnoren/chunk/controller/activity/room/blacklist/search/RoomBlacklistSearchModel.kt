/*
 * Issues the two network calls behind the room blacklist search screen: a GET user search and a
 * POST that adds users to a room's blacklist, each built with OwnRequest and enqueued. Each
 * request's callback parses the JSON into entities in onParseData, then reports success or failure
 * to the single RoomBlacklistCallback held in mCallBack. That callback is only reached through a
 * null-safe call, so setCallback has to run before any request or its results are dropped
 * silently. A successful blacklist add also updates the kick messages of the current room through
 * RoomManager.
 */
package com.pelnoren.chunk.controller.activity.room.blacklist.search

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.blacklist.search.RoomBlacklistSearchConsole.IModel.RoomBlacklistCallback
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.model.room.KickUserResponseEntity
import com.pelnoren.chunk.model.room.KickUsersResponseEntity
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.util.ArrayList
import java.util.Arrays

/**
 * @Description: 搜索用户Model类
 */
class RoomBlacklistSearchModel : RoomBlacklistSearchConsole.IModel {

    /**
     * Null until setCallback runs, and it is the only receiver of every success and failure below.
     */
    private var mCallBack: RoomBlacklistCallback? = null

    /**
     * 请求搜索用户
     */
    override fun requestSearchUser(context: Context,str: String) {
        // A blank query sends nothing and reports nothing, so the caller gets neither a success
        // nor a failure callback.
        if (str.isBlank()) {
            return
        }

        OwnRequest.OwnRequestBuilder(context,
            object : OwnRequest.OwnRequestCallback<List<SearchUserEntity>>() {
                /**
                 * 当接口访问成功后的回调
                 * @param data 返回的自定义实体类
                 */
                override fun onRequestSuccess(data: List<SearchUserEntity>) {
                    // The query string is passed back with the results so the receiver knows which
                    // search they answer.
                    mCallBack?.onRequestSearchUserSuccess(str, data);
                }

                /**
                 * 当接口访问成功后，对数据进行解析的方法
                 * @param responseJson 返回的JSON
                 * @return 自定义构建的实体类
                 */
                override fun onParseData(responseJson: JSONObject?): List<SearchUserEntity>? {
                    if (responseJson == null) {
                        return null;
                    }
                    val result = ArrayList<SearchUserEntity>();
                    val list = responseJson.optJSONArray("list");
                    // A missing or empty list field yields an empty list rather than null, so the
                    // success path still runs with no users.
                    if (list == null || list.length() <= 0) {
                        return result;
                    }

                    var i = 0
                    val len = list.length()
                    while (i < len) {
                        val userJson = list.optJSONObject(i);
                        if (userJson != null) {
                            val user = SearchUserEntity(userJson);
                            // Entries that are not objects or that fail assertSelfNonNull are
                            // skipped; for example, five entries with one non-object and one
                            // failing check give three users.
                            if (user.assertSelfNonNull())
                                result.add(user);
                        }
                        i++
                    }
                    return result;
                }

                override fun onRequestFailed(errno: Int, msg: String?) {
                    mCallBack?.onRequestSearchUserFailed(errno, msg);
                }
            }).interfaceName("/api/user/userlist")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("search", str)
            .buildOwn()
            .enqueue();
    }

    /**
     * 请求将用户加入到黑名单中请求
     */
    override fun addUserToBlacklist(context: Context, roomId: String, vararg userId: Int) {
        OwnRequest.OwnRequestBuilder(context,
            object : OwnRequest.OwnRequestCallback<KickUsersResponseEntity>() {
                /**
                 * 将用户加入黑名单成功的回调
                 */
                override fun onRequestSuccess(data: KickUsersResponseEntity) {
                    // The caller is told of success with the full vararg id array before any kick
                    // messages are processed, and also when the response lists no users.
                    mCallBack?.onAddBlacklistSuccess(userId);
                    //最后过滤当前房间的消息，不显示此消息。
                    val users = data.users;
                    if (users == null || users.size <= 0) {
                        return;
                    }
                    for (u in users) {
                        // Each kicked user shares the response's single kickedReason and
                        // memberNum.
                        val kicked = KickUserResponseEntity(u,
                            data.kickedReason,
                            data.memberNum);
                        // Looked up on each pass; when no room is current, the message update is
                        // skipped.
                        val manager = RoomManager.currentNullableInstance();
                        manager?.modifyKickUserMessage(kicked);
                    }
                }

                /**
                 * 将用户加入黑名单特定的返回码的回调
                 */
                override fun onRequestFailed(errno: Int, msg: String?) {
                    mCallBack?.onAddBlacklistFailed(errno, msg);
                }

                /**
                 * 当接口访问成功后，对数据进行解析的方法
                 * @param result 返回的JSON
                 * @return 自定义构建的实体类
                 */
                override fun onParseData(result: JSONObject?): KickUsersResponseEntity? {
                    if (result == null) {
                        return null;
                    }
                    return KickUsersResponseEntity(result);
                }
            })
            .interfaceName("/api/room/blacklist")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("users", Arrays.toString(userId))
            .param("roomId", roomId)
            .buildOwn()
            .enqueue();
    }

    override fun setCallback(callback: RoomBlacklistCallback) {
        mCallBack = callback;
    }
}
