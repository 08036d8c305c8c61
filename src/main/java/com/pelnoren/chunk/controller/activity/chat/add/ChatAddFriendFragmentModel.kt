/*
 * Runs a user search as a GET request to the user list endpoint, with the input as the search
 * parameter and no loading indicator, and turns the JSON reply into SearchUserEntity items.
 * Results and failures go to the single callback stored by setCallback. It must be set before
 * provideSearch for a reply to reach a listener, and a later setCallback replaces it.
 */
package com.pelnoren.chunk.controller.activity.chat.add

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class ChatAddFriendFragmentModel : ChatAddFriendFragmentContract.IModel {
    private var callback: ChatAddFriendFragmentContract.IModel.Callback? = null
    override fun setCallback(callback: ChatAddFriendFragmentContract.IModel.Callback) {
        this.callback = callback
    }

    override fun provideSearch(ac: FragmentActivity?, input: String) {
        // With no activity, no request is built and neither callback method fires, so the caller
        // gets no reply at all.
        if(ac == null){
            return
        }
        OwnRequest.OwnRequestBuilder(ac, object : OwnRequest.OwnRequestCallback<ArrayList<SearchUserEntity>>() {
            override fun onRequestSuccess(searchUserEntities: ArrayList<SearchUserEntity>) {
                callback?.onReceivedSearchSucceed(searchUserEntities)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onReceivedSearchFailed(errno, errMsg)
            }

            // A null reply, a missing list array or an empty one yields an empty list, not a
            // failure. Non-object elements and entities failing assertSelfNonNull are skipped, so
            // an array of three with one bad element gives two results.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<SearchUserEntity> {
                val list = arrayListOf<SearchUserEntity>()
                if(jsonObject == null)return list
                val mArray = jsonObject.optJSONArray("list") ?: return list
                val len = mArray.length()
                if(len <= 0)return list
                for (i in 0 until len) {
                    val obj = mArray.optJSONObject(i) ?: continue
                    val searchUserEntity = SearchUserEntity(obj)
                    if(searchUserEntity.assertSelfNonNull()){
                        list.add(searchUserEntity)
                    }
                }
                return list
            }
        }).interfaceName("/api/user/userlist").httpMethodEnum(HttpMethodEnum.GET)
                .param("search", input)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }
}
