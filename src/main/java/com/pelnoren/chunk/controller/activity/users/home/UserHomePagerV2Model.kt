/*
 * Loads a user's profile through two chained GET requests, sends follow and unfollow through a
 * shared FriendsData, and fetches a user's online photo album. Every outcome goes to the single
 * IModelCallback stored by setCallback, and each call on it is null-safe, so results that arrive
 * before it is set are dropped. The second profile request fills in the entity built from the
 * first. When that entity belongs to the logged-in user, it is saved through BaseUserConfig and
 * family changes are synced to IM group chats.
 */
package com.pelnoren.chunk.controller.activity.users.home

import android.content.Context
import android.text.TextUtils

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Contract.IModel.IModelCallback
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.model.family.update.FamilyUpdatedResult
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.UserPartInfo2
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.chunk.model.user.social.FriendsData.AttentionListener
import com.pelnoren.chunk.model.user.social.FriendsData.CancelAttentionListener
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

class UserHomePagerV2Model : UserHomePagerV2Contract.IModel {

    private var callback: IModelCallback? = null
    /**
     * Created with the context of the first follow or unfollow call and then kept; later calls
     * reuse it even when they pass a different context.
     */
    private var mAttentionRequest: FriendsData? = null

    override fun setCallback(callback: IModelCallback) {
        this.callback = callback
    }

    /**
     * Returns without any callback when context is null or userId is null, blank or "0". Otherwise
     * success is reported only after both requests finish, and a failure of either request goes to
     * onRequestUserInfoFailed with the same flag.
     */
    override fun requestUserInfo(context: Context?, userId: String?, firstTimeRequest: Boolean) {
        if (context != null) {
            if (!userId.isNullOrBlank() && userId != "0") {
                //查询用户详情信息
                val builder: OwnRequest.OwnRequestBuilder<UserInformationEntity> = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<UserInformationEntity>() {
                    // Receives the entity built in onParseData below and starts the part2 request;
                    // nothing is reported to the callback yet.
                    override fun onRequestSuccess(userInformationEntity: UserInformationEntity) {
                        //请求用户的part2信息
                        val builder2: OwnRequest.OwnRequestBuilder<UserInformationEntity> = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<UserInformationEntity>() {
                            // Reports the outer userInformationEntity rather than t; they are the
                            // same object, because the part2 onParseData returns the entity it
                            // filled in.
                            override fun onRequestSuccess(t: UserInformationEntity) {
                                callback?.onRequestUserInfoSucceed(firstTimeRequest, userInformationEntity)
                            }

                            override fun onRequestSuccess(t: UserInformationEntity, serverTimeMillis: Long) {
                                onRequestSuccess(t)
                            }

                            // Uses the same failure callback as the first request, so the receiver
                            // cannot tell which of the two requests failed.
                            override fun onRequestFailed(errno: Int, errMsg: String?) {
                                callback?.onRequestUserInfoFailed(firstTimeRequest, errno, errMsg)
                            }

                            // When no server time is supplied, falls back to TimeFormat's local
                            // estimate, so the family sync below always gets a timestamp.
                            override fun onParseData(jsonObject: JSONObject?): UserInformationEntity? {
                                return onParseData(jsonObject, TimeFormat.getServerTimeMillisByLocal())
                            }

                            // Changes the entity from the first request in place; jsonObject may
                            // be null and is passed to UserPartInfo2 as it is.
                            override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): UserInformationEntity? {
                                userInformationEntity.updatePart2Information(UserPartInfo2(jsonObject))
                                if (userInformationEntity.assertSelfNonNull()) {
                                    //若为自己的信息，则需要进行入库操作
                                    if (BaseUserConfig.ins().isLogin(userId)) {
                                        // onSave may return null, and then no group sync happens.
                                        val result: FamilyUpdatedResult? = BaseUserConfig.ins().onSave(userInformationEntity)
                                        //自己的家族信息变动后，发送同步至群组的逻辑
                                        if (result != null) {
                                            // The three checks are independent, so one save can
                                            // start several syncs, in the order leave, join,
                                            // update. For example, a result with both
                                            // removedFamily and appendedFamily leaves the old
                                            // family group and then joins the new one.
                                            if (result.removedFamily != null) {
                                                //离开家族需要做的同步业务处理
                                                IMManagerParty.instance().getExtChat().callSyncLeaveFamilyChatGroupBecauseLeaveFamily(1, result.removedFamily.getGroupId(), serverTimeMillis)
                                            }
                                            if (result.appendedFamily != null) {
                                                //自己更新了家族，需要同步进入到新家族的大群
                                                IMManagerParty.instance().getExtChat().initGroupConversationMemberModule(BaseUserConfig.ins().getUserIdInt(), result.appendedFamily)
                                            }
                                            if (result.updatedFamily != null) {
                                                //家族信息更新需要同步至群组会话
                                                IMManagerParty.instance().getExtChat().callSyncFamilyGroupChatConversationFamilyInformation(result.updatedFamily)
                                            }
                                        }
                                    }
                                }
                                return userInformationEntity
                            }
                        })
                        // Sent with userId and source "profile", with no loading indicator and no
                        // toast, and built with buildWithSerTimeOwn rather than buildOwn.
                        val builder2Own = builder2.interfaceName("/api/user/information/part2").param("userId", userId).httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("source", "profile").isShowToast(false).buildWithSerTimeOwn()
                        builder2Own.enqueue()
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback?.onRequestUserInfoFailed(firstTimeRequest, errno, errMsg)
                    }

                    // A null body gives a null entity. Each parse also stores activityApplyUrl in
                    // HelperUtils, and when the key is absent optString yields an empty string,
                    // which is stored as well.
                    override fun onParseData(jsonObject: JSONObject?): UserInformationEntity? {
                        if (jsonObject != null) {
                            val userInformationEntity: UserInformationEntity = UserInformationEntity(jsonObject)
                            //推广链接
                            HelperUtils.getHelperAppInstance().setActivityApplyUrl(jsonObject.optString("activityApplyUrl"))
                            return userInformationEntity
                        }
                        return null
                    }
                })
                // The first request sends userId and _source "homepage", shows no loading
                // indicator, and passes USER_HOME_PAGE_NO_ACCESS to filterErrorCode.
                builder.interfaceName("/api/user/information").httpMethodEnum(HttpMethodEnum.GET).filterErrorCode(ErrorCodeConfig.USER_HOME_PAGE_NO_ACCESS).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("userId", userId).param("_source", "homepage").buildOwn().enqueue()
            }
        }
    }

    /**
     * Unlike requestUserInfo, a null context is reported as a failure with errno -1 and an empty
     * message.
     */
    override fun requestAddAttention(context: Context?, user: BaseUserEntity) {
        if (null == context) {
            callback?.onRequestOperateAttentionFailed(-1, "")
            return
        }
        if (null == mAttentionRequest) {
            mAttentionRequest = FriendsData(context)
        }
        val listener: AttentionListener = object : AttentionListener() {
            override fun onSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity) {
                val relationShip: Int = followResponseOfPostEntity.relationShip
                callback?.onRequestOperateAttentionSuccess(relationShip)
            }

            override fun onFail(errno: Int, msg: String) {
                callback?.onRequestOperateAttentionFailed(errno, msg)
            }
        }
        // Non-null here because the block above assigns it; the follow is tagged with the source
        // value of FollowSource.USER_FOLLOW.
        mAttentionRequest!!.addAttention(user, FollowConfig.FollowSource.USER_FOLLOW.source, listener)
    }

    /**
     * Has the same shape as requestAddAttention, including the -1 failure for a null context.
     * However, cancelAttention takes no follow source, and its listener returns the relationship
     * Int directly.
     */
    override fun requestRemoveAttention(context: Context?, user: BaseUserEntity) {
        if (null == context) {
            callback?.onRequestOperateAttentionFailed(-1, "")
            return
        }
        if (null == mAttentionRequest) {
            mAttentionRequest = FriendsData(context)
        }
        val listener: CancelAttentionListener = object : CancelAttentionListener() {
            override fun onSuccess(relationShip: Int) {
                callback?.onRequestOperateAttentionSuccess(relationShip)
            }

            override fun onFail(errno: Int, errMsg: String?) {
                callback?.onRequestOperateAttentionFailed(errno, errMsg)
            }
        }
        mAttentionRequest!!.cancelAttention(user, listener)
    }


    override fun onRequestUserOnlinePhoto(context: Context, userId: String?, position: Int) {
        // TextUtils.isEmpty rejects only null and "", so unlike requestUserInfo a whitespace-only
        // userId is still sent. A userId of "0" or an empty id produces no request and no
        // callback.
        if (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0")) {
            val requestCallback: OwnRequest.OwnRequestCallback<Pair<ArrayList<LocalAlbumEntity>, Int>> = object : OwnRequest.OwnRequestCallback<Pair<ArrayList<LocalAlbumEntity>, Int>>() {
                override fun onRequestSuccess(t: Pair<ArrayList<LocalAlbumEntity>, Int>) {
                    // position is captured from the method argument and passed back unchanged.
                    callback?.onRequestUserOnlinePhotoSuccess(t.first, t.second, position)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onRequestUserOnlinePhotoFailed(errno, errMsg)
                }

                // count is read from the top level, not from the photos array, so it can differ
                // from the size of lobs. For example, {"count":5,"album":{"photos":[{},{}]}} gives
                // two entries and a count of 5. A null body gives an empty list and 0.
                override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<LocalAlbumEntity>, Int> {
                    val album: JSONObject? = jsonObject?.optJSONObject("album")
                    val count: Int = jsonObject?.optInt("count") ?: 0
                    val lobs: ArrayList<LocalAlbumEntity> = ArrayList()
                    if (null != album) {
                        val host: String? = album.optString("host")
                        val photos: JSONArray? = album.optJSONArray("photos")
                        if (photos != null) {
                            for (i in 0 until photos.length()) {
                                // getJSONObject throws JSONException if an element is not an
                                // object, and every entry gets the album's shared host.
                                val loe: LocalAlbumEntity = LocalAlbumEntity(photos.getJSONObject(i), host ?: "")
                                lobs.add(loe)
                            }
                        }
                    }
                    return Pair(lobs, count)
                }
            }

            // Unlike the profile requests, this one uses the default loading indicator.
            OwnRequest.OwnRequestBuilder(context, requestCallback).interfaceName("/api/user/photos").httpMethodEnum(HttpMethodEnum.GET).param("userId", userId).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue()
        }
    }
}
