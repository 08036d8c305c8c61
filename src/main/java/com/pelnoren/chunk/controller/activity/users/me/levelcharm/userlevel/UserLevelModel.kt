/*
 * Loads the user's level configuration with a GET request and sends the outcome to whichever
 * callback is registered at the moment the response is handled.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm.userlevel

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.user.level.newlevel.LevelEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class UserLevelModel : UserLevelConsole.IModel {
    /**
     * Stays null until setCallback runs. Both handlers use a safe call, so earlier results are
     * silently lost.
     */
    private var mCallback: UserLevelConsole.IModel.UserLevelCallback? = null
    override fun requestLevel(context: Context) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<LevelEntity>() {
            override fun onRequestSuccess(mLevelEntity: LevelEntity) {
                mCallback?.onRequestLevelSuccess(mLevelEntity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestLevelFailed(errno, errMsg)
            }

            // A null JSON body yields null instead of a LevelEntity.
            override fun onParseData(jsonObject: JSONObject?): LevelEntity? {
                return jsonObject?.let {
                    LevelEntity(it)
                }
            }
        }).interfaceName("/api/user/config/level")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    /**
     * Replacing the callback also redirects a request already in flight, because the handlers read
     * this field only when the response arrives.
     */
    override fun setCallback(callback: UserLevelConsole.IModel.UserLevelCallback) {
        this.mCallback = callback
    }

}
