/*
 * Implements the party list model by issuing HTTP calls through OwnRequest for list paging, name
 * search and joining a party, and hands the create-party config request to PartyData. Each request
 * builds a callback: its onParseData turns the JSON body into entities, and its success and
 * failure hooks forward to the caller's listener. The list calls derive isRefresh from offset ==
 * 0. List and search requests run with no loading UI, while joining uses the default loading
 * indicator.
 */
package com.pelnoren.chunk.controller.fragment.party

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity
import com.pelnoren.chunk.model.party.PartyData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class PartyListModel :PartyListContract.IModel{

    override fun requestPartyList(context: Context,offset:Int, listener: PartyListContract.IModel.IRequestPartyListListener) {
        val requestCallBack = object : OwnRequest.OwnRequestCallback<List<SearchUserEntity>>() {
                override fun onRequestSuccess(response: List<SearchUserEntity>) {
                    // isRefresh is true only for offset 0, e.g. offset 0 gives true and offset 20
                    // gives false, so the listener can tell a first page from later ones.
                    listener.onPartyListSuccess(offset == 0,response)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    listener.onPartyListFailure(offset == 0,errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): List<SearchUserEntity>? {
                    // Returns null when the body is null, an empty list when there is no "list"
                    // array, and otherwise one entity per array slot; optJSONObject yields null
                    // for non-object entries, and that null is passed to the SearchUserEntity
                    // constructor as is.
                    var list: MutableList<SearchUserEntity>? = null
                    jsonObject?.let {
                        val listJsonObject = it.optJSONArray("list")
                        list  = mutableListOf()
                        listJsonObject?.let {
                            val length = listJsonObject.length()
                            for (index in 0 until length){
                                list?.add(SearchUserEntity(listJsonObject.optJSONObject(index)))
                            }
                        }

                    }
                    return list
                }
            }
        OwnRequest.OwnRequestBuilder(context,requestCallBack).apply {
            interfaceName("/api/parties")
            httpMethodEnum(HttpMethodEnum.GET)
            // The offset is sent as given, including negative values, unlike the search request.
            param("offset", offset.toString())
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        }.buildOwn().enqueue()

    }

    override fun requestSearchParty(context: Context,offset:Int,key: String, listener: PartyListContract.IModel.IRequestSearchPartyListListener) {
        val requestCallBack = object : OwnRequest.OwnRequestCallback<ArrayList<SearchUserEntity>>() {
            override fun onRequestSuccess(response: ArrayList<SearchUserEntity>) {
                listener.onSearchPartyListSuccess(offset==0,key,response)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener.onSearchPartyListFailure(offset==0,key,errno, errMsg)
            }

            // Returns null when the body or its "list" array is missing, skips non-object entries,
            // and keeps only entities whose assertSelfNonNull check passes; e.g. three objects
            // where one fails the check yield two entries.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<SearchUserEntity>? {
                return jsonObject?.run {

                    optJSONArray("list")?.run {
                        // Pre-sized to the array length, which is the upper bound on kept entries.
                        val arrayList = ArrayList<SearchUserEntity>(length())
                        for (index in 0 until length()){
                            optJSONObject(index)?.run {
                                with(SearchUserEntity(this)){
                                    if (assertSelfNonNull()) arrayList.add(this)
                                }
                            }
                        }
                        arrayList
                    }
                }
            }
        }
        // with returns the result of buildOwn, so enqueue is called on the built request rather
        // than on the builder.
        with(OwnRequest.OwnRequestBuilder(context,requestCallBack)){
            interfaceName("/api/parties/search")
            httpMethodEnum(HttpMethodEnum.GET)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            param("name",key)
            // Negative offsets are sent as "0", e.g. offset -5 requests from the start.
            param("offset",if (offset<0) "0" else offset.toString())
            buildOwn()
        }.enqueue()
    }

    override fun requestPartyCreateConfig(context: Context, listener: PartyData.IPartyConfigListener) {
        // A new PartyData is created for each call, and the listener is passed straight to its
        // getPartyConfig.
        val partyData = PartyData(context)
        partyData.getPartyConfig(listener)
    }

    override fun requestJoinParty(
        context: Context,
        entity: PartyInfo?,
        position: Int,
        listener: PartyListContract.IModel.IJoinParty?
    ) {
        // A null entity returns at once without sending anything, so the listener gets neither
        // callback.
        entity?:return
        val requestCallBack = object : OwnRequest.OwnRequestCallback<PartyInfo>() {
                override fun onRequestSuccess(response: PartyInfo) {
                    // position is the caller's own value, passed back so the caller can find the
                    // joined row.
                    listener?.onJoinPartySuccess(response,position)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    listener?.onJoinPartyFail(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): PartyInfo? {
                    return jsonObject?.run { PartyInfo(this) }
                }
            }
        OwnRequest.OwnRequestBuilder(context,requestCallBack).apply {
            interfaceName("/api/party/members")
            httpMethodEnum(HttpMethodEnum.POST)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            param("partyId", entity.partyId.toString())
            // isMessageRemind is always sent as "1" for joins made through this model.
            param("isMessageRemind", "1")
            // Passes these three error codes to OwnRequest's filterErrorCode; any failure that
            // does reach onRequestFailed is forwarded to onJoinPartyFail.
            filterErrorCode(430004,430005,430017)
        }.buildOwn().enqueue()
    }
}
