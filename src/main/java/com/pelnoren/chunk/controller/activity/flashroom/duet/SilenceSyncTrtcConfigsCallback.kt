/*
 * Reads sdkAppId and userSig from the reply and stores them through
 * BaseUserConfig.ins().updateFlashDuetRoomTrtcParams. Only parsing is overridden; success and
 * failure handling stay as in OwnRequest.SimpleCallback.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest

import org.json.JSONObject

class SilenceSyncTrtcConfigsCallback : OwnRequest.SimpleCallback() {

    override fun onParseData(jsonObject: JSONObject?): Any? {
        // A null body stores nothing and returns null. Absent fields fall back to the defaults
        // given to optInt and optString.
        if (jsonObject == null) return null
        val sdkAppId = jsonObject.optInt("sdkAppId", 0)
        val userSig = jsonObject.optString("userSig", "")
        BaseUserConfig.ins().updateFlashDuetRoomTrtcParams(sdkAppId, userSig)
        return GENERIC_OBJECT
    }

}
