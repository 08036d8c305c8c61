/*
 * Builds the two network requests behind party search and reports their results to listener
 * callbacks. search sends a GET with the keyword and an offset, then parses the "list" array into
 * SearchUserEntity objects. requestJoinParty sends a POST with the party id and parses the reply
 * into a PartyInfo. Either method can return early, before any request is made.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class SearchPartyModel : SearchPartyContract.IModel {

    override fun search(context: Context?, keyWord: String?, offset: Int, listener: SearchPartyContract.IModelSearchResult?) {
        // With no context or no keyword, the search fails at once through the no-argument
        // onSearchFailed, and onSearchStart is never called. A server failure instead uses the
        // overload that takes errno and errMsg.
        if(context == null || keyWord == null){
            listener?.onSearchFailed()
            return
        }
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<SearchUserEntity>>(){
            override fun onRequestStart() {
                listener?.onSearchStart()
            }

            override fun onRequestSuccess(t: ArrayList<SearchUserEntity>) {
               listener?.onSearchPartySuccess(keyWord, t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onSearchFailed(errno, errMsg)
            }

            // Returns null when the body or its "list" array is missing. Items that are not
            // objects, or that fail assertSelfNonNull, are skipped. For example, three entries
            // with one non-object give at most two results.
            override fun onParseData(jsonObj: JSONObject?): ArrayList<SearchUserEntity>? {
                if(jsonObj == null) return null
                val listArr: JSONArray = jsonObj.optJSONArray("list") ?: return null
                val length = listArr.length()
                val list = ArrayList<SearchUserEntity>(length)
                for(i in 0 until length){
                    val itemObj: JSONObject = listArr.optJSONObject(i) ?: continue
                    val entity = SearchUserEntity(itemObj)
                    if(entity.assertSelfNonNull()){
                        list.add(entity)
                    }
                }
                return list
            }
        })

        // Search runs without the request's loading display, while the join request uses the
        // default one. URL parameter values are URL-encoded.
        builder.interfaceName("/api/parties/search")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .setURLParamValueURLEncode(true)
                .param("name", keyWord)
                .param("offset", if(offset < 0) "0" else offset.toString())
        builder.buildOwn().enqueue()
    }

    override fun requestJoinParty(context: Context?, entity: PartyInfo?, position: Int, listener: SearchPartyContract.IModel.IJoinParty?) {
        // With no context or no entity, the join returns without any listener callback, so the
        // caller gets no result at all.
        if(context == null) return
        entity?.also {
            OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<PartyInfo>(){
                override fun onRequestSuccess(t: PartyInfo) {
                    listener?.onJoinPartySuccess(t)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    listener?.onJoinPartyFail(errno, errMsg)
                }

                override fun onParseData(jsonObj: JSONObject?) : PartyInfo? {
                    if(jsonObj == null) return null
                   return PartyInfo(jsonObj)
                }
            }).interfaceName("/api/party/members")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .param("partyId", it.partyId.toString())
                    .param("isMessageRemind", "1")
                    .filterErrorCode(430004, 430005, 430017)
                    .buildOwn().enqueue()
        }
    }


}
