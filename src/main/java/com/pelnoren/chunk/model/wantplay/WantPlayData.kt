/*
 * Builds and enqueues HTTP requests through OwnRequest for the want-play feature: loading the
 * panel list and the config, enrolling and cancelling enrollment, reporting invite events, and
 * checking selected styles. Each request method creates an anonymous OwnRequestCallback. Its
 * onParseData turns the response JSONObject into model objects of the type that onRequestSuccess
 * receives, and onRequestSuccess and onRequestFailed forward to a caller interface. Four methods
 * hold the caller's callback through a WeakReference, so results are dropped without notice once
 * the caller is gone. wantPlayCheckStyle holds its callback directly. The invite reports use
 * OwnRequest.SimpleCallback, so nothing is reported back to the caller, and no state is kept
 * between calls.
 */
package com.pelnoren.chunk.model.wantplay

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * @Description 我也要玩相关请求
 */
class WantPlayData {
    /**
     * 我也想玩面板
     *
     * @param context
     * @param roomId
     * @param callback
     */
    fun requestWantPlayPanel(context: Context, roomId: String, callback: IRequestWantPlayPanelCallback) {
        // Holding the callback weakly keeps the pending request from keeping the caller reachable;
        // once it is collected, get() returns null and the safe call skips the notification.
        val reference = WeakReference(callback)
        OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.OwnRequestCallback<ArrayList<WantPlayPanelInfo>>() {
                    override fun onRequestSuccess(list: ArrayList<WantPlayPanelInfo>) {
                        reference.get()?.onSuccess(list)
                    }

                    // A failure forwards the error number and the optional message unchanged,
                    // again only while the callback is still reachable.
                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        reference.get()?.onFailed(errno, errMsg)
                    }

                    // A null body yields null, but a body without a "list" array yields an empty
                    // list, so the caller gets onSuccess with zero items rather than a failure.
                    // For example, {"list":[{...},{...}]} produces two WantPlayPanelInfo entries,
                    // in array order.
                    override fun onParseData(jsonObject: JSONObject?): ArrayList<WantPlayPanelInfo>? {
                        if (jsonObject == null) {
                            return null
                        }
                        val list = ArrayList<WantPlayPanelInfo>()
                        val listJsonArray = jsonObject.optJSONArray("list")
                        if (listJsonArray != null) {
                            val size = listJsonArray.length()
                            for (i in 0 until size) {
                                list.add(WantPlayPanelInfo(listJsonArray.optJSONObject(i)))
                            }
                        }
                        return list
                    }
                },
        )
                .interfaceName("/v3/api/wantplay/panel")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .buildOwn()
                .enqueue()
    }

    /**
     * Receives the parsed panel entries on success, or the error number and message on failure,
     * for requestWantPlayPanel.
     */
    interface IRequestWantPlayPanelCallback {
        /**
         * 请求成功
         *
         * @param list
         */
        fun onSuccess(list: ArrayList<WantPlayPanelInfo>)

        /**
         * 请求失败
         */
        fun onFailed(errno: Int, errMsg: String?)
    }

    /**
     * 我也要玩配置信息
     *
     * @param context
     * @param callback
     */
    fun requestWantPlayConfig(context: Context, callback: IWantPlayConfigCallback) {
        // Same weak holding as the panel request; unlike that request, this one uses the default
        // loading mode and sends no parameters.
        val reference = WeakReference(callback)
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<WantPlayInfo>() {
                    override fun onRequestSuccess(wantPlayInfo: WantPlayInfo) {
                        reference.get()?.onConfigSuccess(wantPlayInfo)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        reference.get()?.onConfigFailed(errno, errMsg)
                    }

                    // The "list" and "styles" arrays are parsed independently, and either one may
                    // be absent. A non-null body always produces a WantPlayInfo, so {} gives one
                    // with two empty lists. Only a null body returns null.
                    override fun onParseData(jsonObject: JSONObject?): WantPlayInfo? {
                        var wantPlayInfo: WantPlayInfo? = null
                        if (jsonObject != null) {
                            val list = ArrayList<WantPlayTimeConfigInfo>()
                            val wantPlaysArray = jsonObject.optJSONArray("list")
                            if (wantPlaysArray != null) {
                                val size = wantPlaysArray.length()
                                for (i in 0 until size) {
                                    list.add(WantPlayTimeConfigInfo(wantPlaysArray.optJSONObject(i)))
                                }
                            }

                            val styles = ArrayList<WantPlayStyleInfo>()
                            val stylesJsonArray = jsonObject.optJSONArray("styles")
                            if (stylesJsonArray != null) {
                                val size = stylesJsonArray.length()
                                for (i in 0 until size) {
                                    styles.add(WantPlayStyleInfo(stylesJsonArray.optJSONObject(i)))
                                }
                            }
                            wantPlayInfo = WantPlayInfo(list, styles)
                        }
                        return wantPlayInfo
                    }
                },
        )
                .interfaceName("/v3/api/wantplay/config")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * Callback pair for requestWantPlayConfig, named distinctly from the other callbacks so a
     * single class can implement several of them.
     */
    interface IWantPlayConfigCallback {
        fun onConfigSuccess(wantPlayInfo: WantPlayInfo)
        fun onConfigFailed(errno: Int, errMsg: String?)
    }


    /**
     * 我也要玩接口
     *
     * @param context
     * @param playMode           玩法
     * @param period             时间
     * @param source             来源
     * @param styleJson
     * @param callback
     */
    fun requestWantPlayEnrollFor(context: Context, playMode: String, period: Int, @WantPlaySourceType.WantPlaySourceTypeDef source: String,
                                 styleJson: JSONArray, callback: IWantPlayEnrollForCallback?) {
        // The callback parameter is nullable; a null callback gives a reference whose get() is
        // null, so the request is still sent but no one is notified.
        val reference = WeakReference(callback)
        // The builder is kept in a variable, rather than chained straight to enqueue, so that the
        // optional styles parameter can be added conditionally before the request is built.
        val builder = OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.OwnRequestCallback<WantPlayEnrollForSuccessInfo>() {
                    override fun onRequestSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                        reference.get()?.onEnrollForSuccess(successInfo)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        reference.get()?.onEnrollForFailed(errno, errMsg)
                    }

                    override fun onParseData(jsonObject: JSONObject?): WantPlayEnrollForSuccessInfo? {
                        // The whole response object is handed to WantPlayEnrollForSuccessInfo;
                        // only a null body yields null.
                        return if (jsonObject == null) null else WantPlayEnrollForSuccessInfo(jsonObject)
                    }
                },
        )
                .interfaceName("/v3/api/wantplay")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("playMode", playMode)
                .param("period", period.toString())
                .param("source", source)
        // Styles are sent only when there is at least one entry; an empty array leaves the
        // parameter out entirely rather than sending "[]". A one-element array is sent as its JSON
        // text, e.g. "[{\"id\":1}]".
        if (styleJson.length() > 0) {
            builder.param("styles", styleJson.toString())
        }
        // Building and enqueueing happen only after every parameter, including the optional
        // styles, has been set.
        builder.buildOwn().enqueue()
    }

    /**
     * Callback pair for requestWantPlayEnrollFor; success carries the parsed
     * WantPlayEnrollForSuccessInfo.
     */
    interface IWantPlayEnrollForCallback {
        fun onEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo)
        fun onEnrollForFailed(errno: Int, errMsg: String?)
    }

    /**
     * 取消我也要玩
     *
     * @param context
     * @param playMode
     * @param source
     * @param callback
     */
    fun requestCancelWantPlayEnrollFor(context: Context, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
                                       @WantPlaySourceType.WantPlaySourceTypeDef source: String, callback: ICancelWantPlayEnrollFor) {
        val reference = WeakReference(callback)
        // Uses the same interface path as enrollment but with DELETE, and sends the mode's type
        // string instead of a free-form playMode.
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<WantPlayEnrollForSuccessInfo>() {
                    override fun onRequestSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                        reference.get()?.onCancelEnrollForSuccess(successInfo)
                    }

                    // Failures are not forwarded; ICancelWantPlayEnrollFor declares only a success
                    // method, so the caller hears nothing when cancelling fails.
                    override fun onRequestFailed(errno: Int, errMsg: String?) {}
                    override fun onParseData(jsonObject: JSONObject?): WantPlayEnrollForSuccessInfo? {
                        if (jsonObject == null) {
                            return null
                        }
                        val successInfo = WantPlayEnrollForSuccessInfo(jsonObject)
                        // The mode's type is copied into the parsed result, so the success handler
                        // can tell which play mode was cancelled without keeping it itself.
                        successInfo.setPlayMode(playMode.type)
                        return successInfo
                    }
                },
        )
                .interfaceName("/v3/api/wantplay")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("playMode", playMode.type)
                .param("source", source)
                .buildOwn()
                .enqueue()
    }

    /**
     * Single success method for requestCancelWantPlayEnrollFor; there is no failure counterpart.
     */
    interface ICancelWantPlayEnrollFor {
        fun onCancelEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo)
    }

    //=================================================邀请相关==================================================
    /**
     * 上报收到邀请
     *
     * @param context
     * @param inviteId
     */
    fun wantPlayInviteReportReceive(context: Context, inviteId: String) {
        // Fire-and-forget report with no loading indicator and toasts turned off. The "event"
        // value "receive" is what tells this report apart from the join-failure report, which
        // posts to the same path.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/wantplay/invite/report")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .param("inviteId", inviteId)
                .param("event", "receive")
                .buildOwn()
                .enqueue()
    }

    /**
     * 忽略邀请
     *
     * @param context
     * @param inviteId
     */
    fun reportWantPlayInviteIgnore(context: Context, inviteId: String) {
        // Ignoring an invite sends DELETE to the invite path itself rather than posting an event
        // to the report path, again without loading or toast.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/wantplay/invite")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("inviteId", inviteId)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    /**
     * 上报加入房间失败事件
     *
     * @param context
     * @param inviteId
     */
    fun reportWantPlayInviteJoinRoomRailed(context: Context, inviteId: String) {
        // Posts to the same report path as wantPlayInviteReportReceive; only the "event" parameter
        // differs, and its value is sent exactly as written.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/wantplay/invite/report")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .param("inviteId", inviteId)
                .param("event", "joinRoomRailed")
                .buildOwn()
                .enqueue()
    }
    //=================================================邀请相关==================================================

    /**
     * 校验是否有选中的播放包
     *
     * @param context
     * @param styleIds
     * @param callback
     */
    fun wantPlayCheckStyle(context: Context, styleIds: String, callback: IWantPlayCheckStyleCallback) {
        // Unlike the other callback-taking methods here, the callback is referenced directly, so
        // the request keeps the caller reachable until it finishes, and the caller is always
        // notified. The styleIds string is sent as-is under the single "styleId" parameter to the
        // songquiz style path.
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<ArrayList<WantPlayStyleInfo>>() {
                    override fun onRequestSuccess(successInfo: ArrayList<WantPlayStyleInfo>) {
                        callback.onCheckStyleSuccess(successInfo)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback.onCheckStyleFailed(errno, errMsg)
                    }

                    // Reads the "styles" array; a missing array gives an empty list and a null
                    // body gives null, matching the panel parsing above.
                    override fun onParseData(jsonObject: JSONObject?): ArrayList<WantPlayStyleInfo>? {
                        if (jsonObject == null) {
                            return null
                        }
                        val list = ArrayList<WantPlayStyleInfo>()
                        val styleJsonArray = jsonObject.optJSONArray("styles")
                        if (styleJsonArray != null) {
                            val size = styleJsonArray.length()
                            for (i in 0 until size) {
                                list.add(WantPlayStyleInfo(styleJsonArray.optJSONObject(i)))
                            }
                        }
                        return list
                    }
                },
        )
                .interfaceName("/v3/api/songquiz/style")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("styleId", styleIds)
                .buildOwn().enqueue()
    }

    /**
     * Callback pair for wantPlayCheckStyle; success carries the styles returned by the server, in
     * array order.
     */
    interface IWantPlayCheckStyleCallback {
        fun onCheckStyleSuccess(styles: ArrayList<WantPlayStyleInfo>)
        fun onCheckStyleFailed(errno: Int, errMsg: String?)
    }
}
