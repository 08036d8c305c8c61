/*
 * Sends a GET to /api/user/decorations/used with no loading indicator and no toast. All real work
 * happens in onParseData, which copies each decoration slot from the response into the shared
 * BaseUserConfig instance. The success and failure callbacks only log.
 */
package com.pelnoren.chunk.model.user

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.user.dress.BaseInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

/**
 * 功能介绍：检查装扮是否在登录取不回来
 */
class InspectLoginDressBackRequest {
    fun requestSync(c: Context) {
        OwnRequest.OwnRequestBuilder(c, object : OwnRequest.OwnRequestCallback<Any>() {
            override fun onRequestSuccess(o: Any) {
                LogUtil.d("InspectLoginDressBackRequest", "检查装扮是否撤回Success")
            }

            override fun onRequestFailed(errnoInt: Int, errnoStr: String?) {
                LogUtil.d("InspectLoginDressBackRequest", "检查装扮是否撤回Failed")
            }

            override fun onParseData(jsonObject: JSONObject?): Any? {
                if (jsonObject != null) {
                    val decorations = jsonObject.optJSONObject("decorations")
                    // If the response has no decorations object, no slot is touched.
                    decorations?.let {
                        BaseUserConfig.ins().apply {
                            // Each slot is set when its key is present and set to null when the
                            // key is absent, so a response without "car" clears the stored car
                            // decoration instead of keeping the old one.
                            updateUsingCarDecoration(if (it.has("car")) BaseInfo(it.optJSONObject("car")) else null)
                            updateUsingPendantDecoration(if (it.has("pendant")) BaseInfo(it.optJSONObject("pendant")) else null)
                            updateUsingPanelDecoration(if (it.has("panel")) BaseInfo(it.optJSONObject("panel")) else null)
                            updateUsingBubbleDecoration(if (it.has("chatEffect")) BaseInfo(it.optJSONObject("chatEffect")) else null)
                            updateUsingProfileDecoration(if (it.has("profileEffect")) BaseInfo(it.optJSONObject("profileEffect")) else null)
                        }
                    }
                    // A non-null placeholder marks a parsed body. A null body returns null and
                    // leaves the config unchanged.
                    return Object()
                }
                return null
            }
        }).interfaceName("/api/user/decorations/used").httpMethodEnum(HttpMethodEnum.GET).isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue()
    }
}
