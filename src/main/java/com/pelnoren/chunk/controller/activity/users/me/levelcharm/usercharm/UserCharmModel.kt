/*
 * Fetches the charm configuration with a GET request built on OwnRequest and forwards the outcome
 * to the single callback stored by setCallback. setCallback must run before the response arrives,
 * because with no callback both success and failure are dropped.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm.usercharm

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.user.charm.CharmEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class UserCharmModel : UserCharmConsole.IModel {
    private var mCallback: UserCharmConsole.IModel.UserCharmCallback? = null
    override fun requestCharm(mContext: Context) {
        val builder = OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<CharmEntity>() {
            override fun onRequestSuccess(mCharmEntity: CharmEntity) {
                mCallback?.onRequestCharmSuccess(mCharmEntity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestCharmFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): CharmEntity? {
                // A null JSON object parses to null instead of an empty entity, so success callers
                // receive a nullable CharmEntity.
                if (jsonObject == null) return null
                return CharmEntity(jsonObject)
            }

        })
        // The request shows no loading indicator; progress is tracked instead through the
        // presenter's refresh flags.
        builder.interfaceName("/api/user/config/charm")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    override fun setCallback(mCallback: UserCharmConsole.IModel.UserCharmCallback) {
        this.mCallback = mCallback
    }
}
