/*
 * Sends one POST reporting which launch page was shown, ignoring the response.
 */
package com.pelnoren.chunk.model.home

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

class LaunchData(private val context: Context?) {
    @JvmOverloads
    fun report(serLaunchCof: String?, @HomeRedirection.HomeJumpTarget target: Int, isOldUser: Boolean = true) {

        // When the target has no server name, the name for target 10001 is used instead, and that
        // name is sent without being checked for emptiness.
        var targetName = HomeRedirection.getTargetServerName(target)
        if (targetName.isEmpty()) {
            // fall back to the default launch target
            targetName = HomeRedirection.getTargetServerName(10001)
        }

        // A null context means nothing is sent. isOldUser is sent as "1" or "0", and a null
        // serLaunchCof is sent as an empty string.
        context?.run {
            OwnRequest.OwnRequestBuilder(this, OwnRequest.IgnoreCallback())
                    .interfaceName("/v2/api/launch/page/stat")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("isOldUser", (if (isOldUser) 1 else 0).toString())
                    .param("launchPage", targetName)
                    .param("launchPageOfSetting", serLaunchCof ?: "")
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue()
        }
    }
}
