/*
 * Reports RTC errors to the backend as a POST with no loading indicator, tagging each report with
 * a room id and a level, such as one of the two constants below.
 */
package com.pelnoren.chunk.controller.activity.room.manage.log

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

class NormalRoomRtcLogManager {

    companion object {
        const val RTC_ERROR_LEVEL_UNIMPORTANT = "unimportant"
        const val RTC_ERROR_LEVEL_IMPORTANT = "important"
    }
    /**
     * 上报rtc的错误码
     */
    public fun reportRtcError(roomId: String?, level: String?, rtcModuleErrno: Long, rtcModuleErrMsg: String?){
        // Nothing is sent without an application context, a room id and a level. The error number
        // travels as the reason string, e.g. 10001 becomes "10001".
        val context = BaseApplication.getContext() ?: return
        roomId?:return
        level?:return

        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/api/trtc/error")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomType", "room")
                .param("roomId", roomId)
                .param("level", level)
                .param("reason", rtcModuleErrno.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }
}
