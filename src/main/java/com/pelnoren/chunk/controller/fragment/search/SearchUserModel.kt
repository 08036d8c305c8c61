/*
 * Runs the user search request and the follow and unfollow actions for the search screen, and
 * reports each outcome back through listener callbacks. search sends a GET request and turns the
 * parsed JSON list into SearchUserEntity items. follow and removeAttention hand the work to
 * FriendsData and pass its results into one shared state listener. Each method returns without
 * calling its listener when the context is null.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class SearchUserModel : SearchUserContract.IModel {

    override fun search(context: Context?, keyWord: String?, listener: SearchUserContract.IModelSearchResult?) {
        if (context == null) {
            return
        }
        // A null or blank keyword sends no request and calls no listener, so the caller sees
        // neither a start nor a failure.
        keyWord?.let {
            if (!it.isBlank()) {
                // The request sends the trimmed keyword as the search parameter with URL encoding
                // of parameter values turned on, while the success callback hands back the
                // untrimmed keyword.
                OwnRequest.OwnRequestBuilder<ArrayList<SearchUserEntity>>(context, object :
                    OwnRequest.OwnRequestCallback<ArrayList<SearchUserEntity>>() {
                    override fun onRequestStart() {
                        listener?.onSearchStart()
                    }

                    override fun onRequestSuccess(data: ArrayList<SearchUserEntity>) {
                        listener?.onSearchUserSuccess(it, data)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        listener?.onSearchFailed(errno, errMsg)
                    }

                    // Returns null when the data object or its list array is absent. Otherwise it
                    // drops each element that is not a JSON object or whose entity fails
                    // assertSelfNonNull, so a three-item list with one failing entry yields two
                    // users.
                    override fun onParseData(dataJsonObj: JSONObject?): ArrayList<SearchUserEntity>? {
                        return dataJsonObj?.optJSONArray("list")?.let { jsonArray ->
                            val result = ArrayList<SearchUserEntity>(jsonArray.length())
                            for (index in 0 until jsonArray.length()) {
                                jsonArray.optJSONObject(index)?.let { jObj ->
                                    SearchUserEntity(jObj)?.let { entity ->
                                        if (entity.assertSelfNonNull()) {
                                            result.add(entity)
                                        }
                                    }
                                }
                            }
                            result
                        }
                    }
                }).interfaceName("/api/user/userlist")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("search", it.trim())
                    .setURLParamValueURLEncode(true)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue()
            }
        }
    }

    override fun follow(context: Context?, user: SearchUserEntity, source: String?, listener: SearchUserContract.IModel.IAttentionStateListener?) {
        if (context == null) {
            return
        }
        FriendsData(context).addAttention(user, source, object : FriendsData.AttentionListener() {
            override fun onSuccess(followEntity: FollowResponseOfPostEntity) {
                // The id reported is the requested user's own id, paired with the relationship
                // value from the follow response.
                listener?.onChangeStateSuccess(user.userId, followEntity.relationShip)
            }

            override fun onFail(errno: Int, errMsg: String?) {
                listener?.onChangeStateFail(errno, errMsg)
            }
        })
    }

    override fun removeAttention(context: Context?, user: SearchUserEntity, listener: SearchUserContract.IModel.IAttentionStateListener?) {
        if (context == null) {
            return
        }
        FriendsData(context).cancelAttention(user, object : FriendsData.CancelAttentionListener() {
            override fun onSuccess(relationShip: Int) {
                // Unlike follow, the new relationship value comes straight from the cancel
                // callback rather than from a response entity.
                listener?.onChangeStateSuccess(user.userId, relationShip)
            }

            override fun onFail(errno: Int, errMsg: String?) {
                listener?.onChangeStateFail(errno, errMsg)
            }
        })
    }
}
