/*
 * Builds the request for each of three red envelope kinds and sends all of them through one shared
 * POST in submit, which tags each request with a "type" value of 2, 1 or 3. A separate GET fetches
 * the room's red envelope configuration. Both paths report back only through the single subscriber
 * stored by setCallback. If setCallback has not been called before a request finishes, the result
 * is dropped without notice.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.red

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class RedEnvelopeModel : RedEnvelopeContract.IModel {

    /**
     * Null until setCallback runs, and every callback goes through a safe call, so results that
     * arrive while it is null are discarded.
     */
    private var callback: RedEnvelopeContract.IModel.Subscriber? = null

    override fun setCallback(subscriber: RedEnvelopeContract.IModel.Subscriber) {
        this.callback = subscriber
    }

    /**
     * 粉丝红包
     */
    override fun onRequestFensSubmit(context: Context, roomId: String, currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, userId: Int, time: Int, checked: Boolean) {

        // The amount goes under "kd", the count under "num" and the time under "cd". The checkbox
        // becomes "1" or "0": checked true with a total of 500 sends kd "500" and isFlaunt "1".
        val map = HashMap<String, String>()
        map.put("roomId", roomId)
        map.put("kd", currentTotalAmountNumber.toString())
        map.put("num", currentRedEnvelopNumber.toString())
        map.put("type", "2")
        map.put("followUserId", userId.toString())
        map.put("cd", time.toString())
        map.put("isFlaunt", if (checked) "1" else "0")

        // The type and total passed here are not read back from the map; submit keeps them in its
        // callback so the success report can hand them back to the subscriber.
        submit(context, map, 2, currentTotalAmountNumber)
    }

    /**
     * 口令红包
     */
    override fun onRequestPwdSubmit(context: Context, roomId: String, currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, message: String, time: Int, checked: Boolean) {
        // Same fields as the fan envelope, except the type is "1" and the password text goes under
        // "message" instead of "followUserId".
        val map = HashMap<String, String>()
        map.put("roomId", roomId)
        map.put("kd", currentTotalAmountNumber.toString())
        map.put("num", currentRedEnvelopNumber.toString())
        map.put("type", "1")
        map.put("message", message)
        map.put("cd", time.toString())
        map.put("isFlaunt", if (checked) "1" else "0")

        submit(context, map, 1, currentTotalAmountNumber)
    }

    /**
     * 推广红包
     */
    override fun onRequestExpandSubmit(context: Context, roomId: String, userCount: Int, maxCount: Int, minCount: Int, unitPrice: Int) {

        // No kd, num or cd is sent here. Instead the limits and price go as one JSON string under
        // "setting": maxCount 10, minCount 2 and unitPrice 5 give
        // {"maxUser":10,"minUser":2,"unitPrice":5}.
        val map = HashMap<String, String>()
        map.put("roomId", roomId)
        map.put("userCount", userCount.toString())
        map.put("type", "3")
        val settingJson = JSONObject()
        settingJson.put("maxUser", maxCount)
        settingJson.put("minUser", minCount)
        settingJson.put("unitPrice", unitPrice)
        val setting = settingJson.toString()
        map.put("setting", setting)

        // 0 stands in for kd because this kind sends no total; the presenter does not read kd for
        // type 3.
        submit(context, map, 3, 0)
    }

    /**
     * 获取红包配置
     */
    override fun onRequestRedPacketConfig(context: Context, mRoomId: String) {
        // A null response body parses to a null entity. Otherwise a fresh entity fills itself from
        // the JSON through initSelf.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<RedEnvelopeConfigEntity>() {
            override fun onRequestSuccess(info: RedEnvelopeConfigEntity) {
                callback?.onRevertGetConfigurationSuccess(info)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onRevertGetConfigurationFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): RedEnvelopeConfigEntity? {
                return if (jsonObject == null)
                    null
                else {
                    val entity = RedEnvelopeConfigEntity()
                    entity.initSelf(jsonObject)
                    entity
                }
            }

        })
                .interfaceName("/api/room/redpacket/config")
                .param("roomId", mRoomId)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * The map must already hold a "type" entry that matches the type argument. The type and kd
     * arguments are not sent to the server; they are captured so that success reports the caller's
     * values.
     */
    fun submit(context: Context, map: HashMap<String, String>, type: Int, kd: Long) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onRequestSuccess(gold: Int) {

                // Reports the caller's type and kd, not the parsed gold value.
                callback?.onRevertSubmitSuccess(type, kd)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {

                callback?.onRevertSubmitFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): Int? {
                // optInt returns 0 when "gold" is absent, so a body without that key still counts
                // as success.
                return if (jsonObject == null) null else jsonObject.optInt("gold")
            }

        })
                .interfaceName("/api/room/redpacket")
                .httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(110047, 450003, 110061)
                .isShowToast(true)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }
}
