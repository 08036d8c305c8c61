package com.pelnoren.chunk.controller.fragment.homepage.family.home

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

/**
 * Holds the family id and membership flag for the family home page and sends its requests through
 * OwnRequest, passing each parsed result or failure to the matching FamilyHomeContract callback.
 * requestFamilyHomeBase and requestFamilyHomeMembers take the family id as an argument; the quit,
 * join and unbind requests read mFamilyId instead, so changeFamilyId has to be called before them.
 */
class FamilyHomeModel internal constructor() : FamilyHomeContract.IModel {

    /**
     * Defaults to 0 until changeFamilyId sets it. It is sent as familyId by the quit, join and
     * unbind requests, and requestQuitFamily compares it with the locally stored family.
     */
    internal var mFamilyId: Int = 0

    /**
     * Sent as isMember only by requestFamilyHomeBase, as "1" or "0". It stays false, and so sends
     * "0", until changeFamilyMember is called.
     */
    private var mFamilyMember: Boolean = false

    override fun changeFamilyId(familyId: Int) {
        mFamilyId = familyId
    }

    /**
     * Returns the id last given to changeFamilyId, or 0 if it was never set.
     */
    override fun provideFamilyId(): Int = mFamilyId

    override fun changeFamilyMember(isFamilyMember: Boolean) {
        mFamilyMember = isFamilyMember
    }

    /**
     * Loads the family information for the familyId argument, not for mFamilyId. The request is
     * enqueued and this method returns at once; results arrive through the callback.
     */
    override fun requestFamilyHomeBase(context: Context?,
                                       familyId: Int,
                                       callback: FamilyHomeContract.IModel.IFamilyHomeBaseCallback) {
        // Built with buildWithSerTimeOwn and no loading indicator. Both the plain overloads and
        // the server-time overloads are overridden, and each pair ends in the same code.
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<FamilyInformationEntity>() {
                    override fun onRequestSuccess(t: FamilyInformationEntity) {
                        callback.onRequestHomeBaseSuccess(t)
                    }

                    // The presenter callback takes only the entity, so the server time is dropped
                    // here.
                    override fun onRequestSuccess(t: FamilyInformationEntity, serverTimeMillis: Long) {
                        onRequestSuccess(t)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback.onRequestHomeBaseFail(errno, errMsg)
                    }

                    // Without a server time, a local estimate from TimeFormat is used, so the
                    // member sync below always gets a timestamp.
                    override fun onParseData(jsonObject: JSONObject?): FamilyInformationEntity {
                        return onParseData(jsonObject, TimeFormat.getServerTimeMillisByLocal())
                    }

                    // Besides building the entity, this parse step changes shared state: the
                    // call-remind setting, the user's stored family in BaseUserConfig and the IM
                    // family group chats. Non-members leave all of them untouched.
                    override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): FamilyInformationEntity {
                        val entity = FamilyInformationEntity(jsonObject)
                        // For members, sync the local family state and the IM family group chat
                        if (FamilyConfig.isMember(entity.buttonStatus)) {
                            // A missing callInfoEntity or notification counts as false.
                            RemindManager.instance().setFamilyCallRemind(entity.callInfoEntity?.notification ?: false)
                            // updateUserFamily reports what changed in the stored family. A null
                            // result skips every IM call below. The three checks are independent,
                            // so a removal and an append can both run in one parse.
                            val result = BaseUserConfig.ins().updateUserFamily(entity.familyEntity as FamilyEntity, GroupRoleEntity(entity.userInfo.role, entity.userInfo.title))
                            if (result != null) {
                                if (result.removedFamily != null) {
                                    // The family that was replaced has its group chat left,
                                    // stamped with serverTimeMillis.
                                    IMManagerParty.instance().extChat.callSyncLeaveFamilyChatGroupBecauseLeaveFamily(1, result.removedFamily.groupId, serverTimeMillis)
                                }
                                if (result.appendedFamily != null) {
                                    // Sets up the group conversation member module for the current
                                    // user id in the newly added family.
                                    IMManagerParty.instance().extChat.initGroupConversationMemberModule(BaseUserConfig.ins().getUserIdInt(), result.appendedFamily)
                                }
                                if (result.updatedFamily != null) {
                                    // Pushes the changed family information into the existing
                                    // family group conversation.
                                    IMManagerParty.instance().extChat.callSyncFamilyGroupChatConversationFamilyInformation(result.updatedFamily)
                                }
                            }
                        }
                        return entity
                    }
                })
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/v2/api/family/information")
                .param("familyId", familyId.toString())
                .param("isMember", if (mFamilyMember) "1" else "0")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(460000, 460027, 460017)
                .buildWithSerTimeOwn().enqueue()
    }

    /**
     * Fetches the member list for the familyId argument. It is built with buildOwn, so only the
     * plain overloads are overridden, and no loading indicator is shown.
     */
    override fun requestFamilyHomeMembers(context: Context?,
                                          familyId: Int,
                                          callback: FamilyHomeContract.IModel.IFamilyHomeMemberCallback) {
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<ArrayList<GroupUserEntity>>() {
                    override fun onRequestSuccess(t: ArrayList<GroupUserEntity>) {
                        callback.onRequestHomeMemberSuccess(t)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback.onRequestHomeMemberFail(errno, errMsg)
                    }

                    // Returns null, not an empty list, when "members" is missing or has no
                    // entries. The list is sized to the array length up front.
                    override fun onParseData(jsonObject: JSONObject?): ArrayList<GroupUserEntity>? {
                        var list: ArrayList<GroupUserEntity>? = null
                        val array = jsonObject?.optJSONArray("members")
                        val length = array?.length() ?: 0
                        if (length > 0) {
                            list = ArrayList(length)
                            // The range 0..length - 1 is inclusive, so a length of 3 visits i = 0,
                            // 1 and 2.
                            for (i in 0..length - 1) {
                                // Each member is parsed with 0L as its second argument. Entries
                                // that fail assertSelfNonNull are dropped, so the list can be
                                // shorter than the array, or empty but not null.
                                val entity = GroupUserEntity(array!!.optJSONObject(i), 0L)
                                if (entity.assertSelfNonNull()) {
                                    list.add(entity)
                                }
                            }
                        }
                        return list
                    }
                })
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/v2/api/family/information/members")
                .param("familyId", familyId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    /**
     * Checks before leaving family mFamilyId, with the default loading indicator. It reports the
     * bound rooms, an activity flag and a re-join time.
     */
    override fun requestQuitFamilyCheck(context: Context?, callback: FamilyHomeContract.IModel.IQuitFamilyCheckCallback) {
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.JsonCallback() {
                    override fun onRequestSuccess(t: JSONObject) {
                        val array = t.optJSONArray("bindRooms")
                        val list = ArrayList<FamilyRoomEntity>()
                        // length is null when "bindRooms" is absent, which yields an empty list
                        // rather than null.
                        val length = array?.length()
                        if (length != null) {
                            for (i in 0 until length) {
                                list.add(FamilyRoomEntity(array.optJSONObject(i)))
                            }
                        }
                        // hasActivity is true only when the field is exactly 1; any other value or
                        // a missing field gives false. reJoinTime falls back to 0 when absent.
                        callback.onQuiteFamilySuccess(list, if (t.optInt("hasActivity", 0) == 1) true else false, t.optLong("reJoinTime", 0))
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback.onQuiteFamilyFail(errno, errMsg)
                    }
                })
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/v2/api/family/member/check")
                .param("familyId", mFamilyId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue()
    }

    /**
     * Leaves family mFamilyId with a DELETE request. The success callback receives only a server
     * time, never the response body.
     */
    override fun requestQuitFamily(context: Context?, callback: FamilyHomeContract.IModel.IQuiteFamilyCallback) {
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<JSONObject>() {
                    override fun onRequestSuccess(t: JSONObject, serverTimeMillis: Long) {
                        callback.onQuiteFamilySuccess(serverTimeMillis)
                    }

                    // When no server time is supplied, a local estimate is passed through the
                    // server-time overload instead.
                    override fun onRequestSuccess(t: JSONObject) {
                        onRequestSuccess(t, TimeFormat.getServerTimeMillisByLocal())
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback.onQuiteFamilyFail(errno, errMsg)
                    }

                    // Clears the stored family only if it is the one being left. For example, with
                    // a stored familyId of 12 and mFamilyId of 34, the config is left unchanged. A
                    // null body returns null and clears nothing.
                    override fun onParseData(jsonObject: JSONObject?): JSONObject? {
                        if (jsonObject == null) return null

                        val userConfig = BaseUserConfig.ins()
                        val family = userConfig.userFamily
                        if (family != null && family.familyId == mFamilyId) {
                            userConfig.updateUserFamily(null, null)
                        }
                        return jsonObject
                    }

                    // Ignores the server time and reuses the plain overload, so both parse paths
                    // clear local state the same way.
                    override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): JSONObject? {
                        return onParseData(jsonObject)
                    }
                })
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName("/v2/api/family/member")
                .filterErrorCode(460017)
                .param("familyId", mFamilyId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildWithSerTimeOwn().enqueue()
    }


    /**
     * Asks to join family mFamilyId with a POST request and the default loading indicator.
     */
    override fun requestJoinFamily(context: Context?, callback: FamilyHomeContract.IModel.IJoinFamilyCallback) {
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.JsonCallback() {
                    override fun onRequestSuccess(t: JSONObject) {
                        // result and availableNum both fall back to 0 when missing, and
                        // availableNum is also 0 when resultData is absent. Both are passed to the
                        // callback unchanged.
                        val result = t.optInt("result", 0)
                        val resultData = t.optJSONObject("resultData")
                        val availableNum = resultData?.optInt("availableNum", 0) ?: 0
                        callback.onJoinFamilySuccess(result, availableNum)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback.onJoinFamilyFail(errno, errMsg)
                    }
                })
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v2/api/family/members")
                .param("familyId", mFamilyId.toString())
                .filterErrorCode(460036, 460007, 460039)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue()
    }

    /**
     * Checks a bound room of family mFamilyId before unbinding it. roomId and roomType are sent as
     * given.
     */
    override fun requestUnbindRoomCheck(context: Context?, roomId: String, roomType: String, callback: FamilyHomeContract.IModel.IUnbindRoomCheckCallback) {
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<Boolean>() {
                    override fun onRequestSuccess(hasActivity: Boolean) {
                        callback.onRequestSuccess(hasActivity)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback.onRequestFail(errno, errMsg)
                    }

                    // A null body gives null. Otherwise hasActivity equal to 1 maps to true, and
                    // any other value, including a missing field, maps to false.
                    override fun onParseData(jsonObject: JSONObject?): Boolean? {
                        if (jsonObject == null) return null

                        val hasActivity = jsonObject.optInt("hasActivity", 0)
                        return if (hasActivity == 1) true else false
                    }
                })
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/v2/api/family/room/check")
                .param("familyId", mFamilyId.toString())
                .param("roomId", roomId)
                .param("roomType", roomType)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue()
    }

    /**
     * Unbinds a room from family mFamilyId with a DELETE request and returns the rooms still
     * bound, read from "boundRooms".
     */
    override fun requestUnbindRoom(context: Context?, roomId: String, roomType: String, callback: FamilyHomeContract.IModel.IUnbindRoomCallback) {
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<List<FamilyRoomEntity>>() {
                    override fun onRequestSuccess(t: List<FamilyRoomEntity>) {
                        callback.onRequestSuccess(t)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback.onRequestFail(errno, errMsg)
                    }

                    // A null body gives null; a missing or empty "boundRooms" array gives an empty
                    // list.
                    override fun onParseData(jsonObject: JSONObject?): List<FamilyRoomEntity>? {
                        if (jsonObject == null) return null

                        val list = ArrayList<FamilyRoomEntity>()
                        val array = jsonObject.optJSONArray("boundRooms")
                        if (array != null) {
                            val length = array.length()
                            if (length > 0) {
                                for (i in 0..length - 1) {
                                    list.add(FamilyRoomEntity(array.optJSONObject(i)))
                                }
                            }
                        }
                        return list
                    }
                })
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName("/v2/api/family/room")
                .param("familyId", mFamilyId.toString())
                .param("roomId", roomId)
                .param("roomType", roomType)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue()
    }

}
