/*
 * Implements the member list model's network calls; each one builds an OwnRequest for one family
 * member endpoint and enqueues it. Every request carries familyId and userId, plus action or title
 * where needed. Each response is parsed before it is handed to the caller's callback. Error codes
 * and messages are passed on unchanged, and the source reported for this model is MemberList.
 */
package com.pelnoren.chunk.controller.activity.family.member.list

import android.content.Context
import android.text.TextUtils

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

open class FamilyMemberListModel : FamilyMemberListContract.IModel() {

    override fun provideSource(): FamilyConfig.Source {
        return FamilyConfig.Source.MemberList
    }

    override fun requestDeputy(context: Context, familyId: String, userId: Int, action: String, callback: FamilyMemberListContract.IModel.ISetDeputyCallback) {
        // The JSON callback gets the parsed response object on success and the error code and
        // message on failure.
        val request = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestSuccess(t: JSONObject) {
                // Null means the response had no memberTitle key; a present key gives its string,
                // with empty as the default, so callers can tell a missing key from a present one.
                val changedTitle = if (t.has("memberTitle")) t.optString("memberTitle", "") else null
                callback.requestDeputySuccess(changedTitle)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.requestDeputyFail(errno, errMsg)
            }
        })
                .interfaceName("/v2/api/family/member/role")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("familyId", familyId)
                .param("userId", userId.toString())
                .param("action", action)
                .buildOwn()
        request.enqueue()
    }

    override fun requestKickOutCheck(context: Context, familyId: String, userId: Int, callback: FamilyMemberListContract.IModel.ISetKickOutCallback) {
        val request = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestSuccess(t: JSONObject) {
                // A missing bindRooms array leaves rooms empty; otherwise each element becomes one
                // FamilyRoomEntity, in array order.
                val jsonArray = t.optJSONArray("bindRooms")
                val rooms = mutableListOf<FamilyRoomEntity>()
                jsonArray?.apply {
                    for (i in 0 until length()) {
                        val roomEntity = FamilyRoomEntity(optJSONObject(i))
                        rooms.add(roomEntity)
                    }
                }
                // Only the value 1 counts as true; 0, 2 or a missing key all give false.
                val hasActivity = t.optInt("hasActivity", 0) == 1
                // An absent reJoinTime is reported as 0.
                val reJoinTime = t.optLong("reJoinTime", 0L)
                callback.requestKickOutCheckSuccess(rooms, hasActivity, reJoinTime)
            }

            // Failures of the check go through requestDeputyFail, the failure method of
            // ISetKickOutCallback.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.requestDeputyFail(errno, errMsg)
            }
        })
                .interfaceName("/v2/api/family/member/check")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("familyId", familyId)
                .param("userId", userId.toString())
                .buildOwn()
        request.enqueue()
    }

    override fun requestKickOutFamily(context: Context, familyId: String, userId: Int, callback: FamilyMemberListContract.IModel.ISetKickOutCallback) {
        // SimpleCallback does not parse the body; any success result calls requestKickOutSuccess
        // with no data.
        val request: OwnRequest = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {

            override fun onRequestSuccess(result: Any) {
                callback.requestKickOutSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.requestDeputyFail(errno, errMsg)
            }
        })
                .interfaceName("/v2/api/family/member")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(460020, 460017)
                .param("familyId", familyId)
                .param("userId", userId.toString())
                .buildOwn()
        request.enqueue()
    }

    override fun requestSetTitle(context: Context, familyId: String, userId: Int, title: String?, callback: FamilyMemberListContract.IModel.ISetTitleCallback) {
        // Null or empty titles become an empty string and all others are trimmed, so "  Elder " is
        // sent as "Elder" and an all-space title as an empty string.
        val realTitle: String = title.let {
            if (TextUtils.isEmpty(it)) {
                ""
            } else {
                it!!.trim()
            }
        }
        val request = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestSuccess(t: JSONObject) {
                // Reports the title returned in the response, or empty if it has no title key,
                // rather than the value that was sent.
                callback.requestTitleSuccess(t.optString("title", ""))
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.requestTitleFail(errno, errMsg)
            }
        })
                .interfaceName("/v2/api/family/member/title")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("familyId", familyId)
                .param("userId", userId.toString())
                .param("title", realTitle)
                .buildOwn()
        request.enqueue()
    }
}
