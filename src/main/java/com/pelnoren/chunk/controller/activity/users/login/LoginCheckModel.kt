/*
 * Implements the bind-screen model by sending every request through OwnRequest builders and
 * returning outcomes through the contract listeners. requestBindThirdFlavour turns the platform
 * user info into a parameter map, adds provider-specific fields, and posts it to the oauth bind
 * endpoint. The three report methods post different action values to one stat endpoint and ignore
 * the response. replaceAvatar first downloads the remote image to a local path and then uploads
 * it, while replaceInformation PATCHes only the fields that pass validation. No state is kept
 * between calls, so each method can be used on its own.
 */
package com.pelnoren.chunk.controller.activity.users.login

import android.content.Context
import android.text.TextUtils

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoFB
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoGoogle
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback
import com.pelnoren.chunk.app.tools.v2.upload.Upload
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity
import com.pelnoren.chunk.app.utils.ImageDownloadUtil
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.model.ablum.AlbumImageInfo
import com.pelnoren.chunk.model.login.AccountBindInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class LoginCheckModel: LoginCheckContract.IModel {
    override fun requestBindThirdFlavour(
        context: Context,
        loginType: OtherConfig.LoginType, platformUserInfo: TripartiteUserInfo?,
        interfaceName: String?, callListener: LoginCheckContract.IModel.IRequestBindListener
    ) {
        val map: HashMap<String, String> = HashMap(11)
        // When platformUserInfo is null, none of the user keys are sent, not even provider; only
        // guestBindSource can end up in the map. Otherwise nickname, oauthUid and unionId are
        // always present, with null values sent as empty strings, while portrait is skipped when
        // it is empty.
        if (platformUserInfo != null) {
            map["provider"] = loginType.PROVIDER
            map["nickname"] = platformUserInfo.nickname ?: ""
            map["oauthUid"] = platformUserInfo.userId ?: ""
            map["unionId"] = platformUserInfo.unionId ?: ""
            if (!TextUtils.isEmpty(platformUserInfo.avatarUrl)) {
                map["portrait"] = platformUserInfo.avatarUrl
            }


        }
        // Extra fields are added only when the login type and the runtime subclass of
        // platformUserInfo both match; the is-check smart-casts it so that email and the vendor
        // fields can be read.
        if(loginType == OtherConfig.LoginType.FACEBOOK && platformUserInfo is TripartiteUserInfoFB){
            if (!TextUtils.isEmpty(platformUserInfo.email)) {
                map["email"] = platformUserInfo.email
            }
            val birthday = platformUserInfo.vendorBirthday
            if (!TextUtils.isEmpty(birthday)) {
                // The birthday is reordered as part 3, part 1, part 2 and joined with dashes, so
                // "07/15/1990" becomes "1990-07-15". Any value that does not split into exactly
                // three parts is dropped rather than sent.
                val list = birthday.split("/")
                if(list.size == 3){
                    map["vendorBirthday"] = String.format(list[2] + "-"+list[0]+ "-"+list[1])
                }
            }
            val gender = platformUserInfo.vendorGender
            if (!TextUtils.isEmpty(gender)) {
                map["vendorGender"] = gender
            }
        }else if(loginType == OtherConfig.LoginType.GOOGLE && platformUserInfo is TripartiteUserInfoGoogle){
            val email = platformUserInfo.email
            if (!TextUtils.isEmpty(email)) {
                map["email"] = email
            }
        }
        // A null interfaceName leaves guestBindSource out of the request entirely; the same value
        // is sent as source by the report methods.
        if(interfaceName!=null) map["guestBindSource"]=interfaceName
        val request = OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<AccountBindInfo>() {
                override fun onRequestSuccess(bindInfo: AccountBindInfo) {
                    // Both callbacks pass the captured loginType through, so the listener learns
                    // which provider the result belongs to.
                    callListener.onRequestBindSuccess(loginType, bindInfo)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callListener.onRequestBindFail(loginType, errno, errMsg)
                }

                // Turns the response JSON into the AccountBindInfo that onRequestSuccess receives;
                // a null JSON object yields null here instead of an empty AccountBindInfo.
                override fun onParseData(jsonObject: JSONObject?): AccountBindInfo? {
                    return jsonObject?.let { AccountBindInfo(it) }
                }
            })
            .interfaceName("/api/user/bind/oauth")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param(map)
            .isShowToast(false)
            .buildOwn()
        request.enqueue()
    }

    /**
     * The three stat reports share one endpoint and differ only in the action value; they use a
     * SimpleCallback with no loading indicator and no toast, so their result reaches no listener.
     */
    override fun reportBindShow(context: Context, interfaceName: String?) {
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
            .interfaceName("/v2/api/guest/bind/panel/stat")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("action","open")
            .param("source", interfaceName)
            .isShowToast(false).buildOwn().enqueue()
    }

    override fun reportChangeShow(context: Context, interfaceName: String?) {
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
            .interfaceName("/v2/api/guest/bind/panel/stat")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("action","openReplacePanel")
            .param("source", interfaceName)
            .isShowToast(false).buildOwn().enqueue()
    }

    /**
     * Unlike the two show reports, this one sends no source parameter.
     */
    override fun reportChangeReplaceClick(context: Context) {
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
            .interfaceName("/v2/api/guest/bind/panel/stat")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("action","replaceProfile")
            .isShowToast(false).buildOwn().enqueue()
    }

    override fun replaceAvatar(context: Context, avatarUrl: String, replaceListener: LoginCheckContract.IModel.IReplaceListener) {
        // The callback receives the local path of the downloaded image. A null or empty path
        // counts as a failed download, and the avatar is uploaded only when a path is present.
        ImageDownloadUtil().init(avatarUrl) { path ->
            if(!path.isNullOrEmpty()){
                val albumImageInfo = AlbumImageInfo()
                albumImageInfo.path = path
                val userAvatarUpload = Upload.UserAvatarUpload(albumImageInfo)
                userAvatarUpload.start(
                    context,
                    V2AppLogs.LogsModule.avatarUpload,
                    object : FileUploadCallback() {
                        override fun onComplete(resultParamEntity: UploadResultParamEntity) {
                            // Only the upload result is passed on; gender and nickname stay null,
                            // which marks this as an avatar result.
                            replaceListener.onRequestSuccess(resultParamEntity, null, null)
                        }

                        override fun onFailed() {
                            replaceListener.onRequestFail()
                            // The failure log records the fail status together with the original
                            // avatarUrl, so it can be traced which remote image failed.
                            val params = JsonUtils.buildJsonObject(
                                JsonUtils.buildJsonObject("status", "fail"),
                                "avatarUrl", avatarUrl
                            )
                            XLogHelper.reportViewJ(XLogHelper.loginHistoryViewName.loginReplace, params)
                        }
                    })
            }else{
                // On a failed download the listener is not called inline but posted through
                // Task.postToUI, while the failure is logged right away.
                Task(1){ _, _, _ ->
                    replaceListener.onRequestFail()
                }.postToUI()
                val params = JsonUtils.buildJsonObject(
                    JsonUtils.buildJsonObject("status", "fail"),
                    "avatarUrl", avatarUrl
                )
                XLogHelper.reportViewJ(XLogHelper.loginHistoryViewName.loginReplace, params)
            }
        }
    }

    override fun replaceInformation(
        context: Context,
        gender: String?,
        nickname: String?,
        replaceListener: LoginCheckContract.IModel.IReplaceListener
    ) {

        // 只提交性别 1 或 2，其它值忽略
        val updateGender = when(gender?.toIntOrNull()){
            // Only a string that parses to 1 or 2 survives: "01" maps to 1, while "3", "male" or "
            // 2" (toIntOrNull rejects the space) map to null.
            1->1
            2->2
            else->null
        }
        // A request is sent only if at least one field is usable. For example, gender "5" with an
        // empty nickname sends nothing and falls through to the immediate success at the end.
        if(updateGender != null || !nickname.isNullOrEmpty()){
            val builder =
                OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
                    override fun onRequestSuccess(loginInfo: Any) {
                        // The listener gets the normalized gender and the raw nickname. With
                        // gender "1" and nickname "", only gender is sent, yet "" is still passed
                        // back as the nickname.
                        replaceListener.onRequestSuccess(null, updateGender, nickname)
                        XLogHelper.reportViewJ(XLogHelper.loginHistoryViewName.loginReplace, JsonUtils.buildJsonObject("status", "success"))
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        replaceListener.onRequestFail()
                        val params = JsonUtils.buildJsonObject(
                            JsonUtils.buildJsonObject(
                                JsonUtils.buildJsonObject("status", "fail"),
                                "errno", errno
                            ),
                            "errMsg", errMsg
                        )
                        XLogHelper.reportViewJ(XLogHelper.loginHistoryViewName.loginReplace, params)
                    }
                })
                    .interfaceName("/api/user/information")
                    .httpMethodEnum(HttpMethodEnum.PATCH)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            // Each field is added only when valid, so gender "2" with a null nickname sends just
            // gender=2 to the PATCH endpoint.
            if(updateGender!=null) builder.param("gender", updateGender.toString())
            if(!nickname.isNullOrEmpty()) builder.param("nickname", nickname)
            builder.isShowToast(false).buildOwn().enqueue()
        }else{
            // This success is reported synchronously with all three values null, whereas the
            // request path reports from the request callback.
            replaceListener.onRequestSuccess(null,null,null)
        }
    }
}
