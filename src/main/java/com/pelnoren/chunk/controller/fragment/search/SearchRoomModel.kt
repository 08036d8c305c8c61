/*
 * Model for room search. It sends a GET request with the keyword URL-encoded and no built-in
 * loading UI, parses the "rooms" array into BaseRoomInfo objects, and relays start, success and
 * failure to the listener. It also appends a type to a JSON array and stores it for the current
 * user.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.model.BaseRoomInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class SearchRoomModel: SearchRoomContract.IModel {

    override fun search(
        context: Context?,
        keyWord: String?,
        listener: SearchRoomContract.IModelSearchResult?
    ) {
        // With no context or keyword, no request is sent and the listener gets the failure form
        // with no details.
        if(context == null || keyWord == null){
            listener?.onSearchFailed()
            return
        }
        OwnRequest.OwnRequestBuilder<ArrayList<BaseRoomInfo>>(context,object : OwnRequest.OwnRequestCallback<ArrayList<BaseRoomInfo>>(){
            override fun onRequestStart() {
               listener?.onSearchStart()
            }

            override fun onRequestSuccess(searchRoomEntities: ArrayList<BaseRoomInfo>) {
                // The keyword from this call is echoed back so the view can record which search
                // produced these rooms.
                listener?.onSearchRoomSuccess(keyWord,searchRoomEntities)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                listener?.onSearchFailed(errno,errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<BaseRoomInfo>? {
                // A null response gives null, and a missing "rooms" array gives an empty list.
                // Entries that are not objects, or whose built info fails assertSelfNonNull, are
                // skipped.
                return jsonObject?.run {
                    val list = ArrayList<BaseRoomInfo>()
                    optJSONArray("rooms")?.run {
                        for (index in 0 until length()){
                            val jsonItem = optJSONObject(index)
                            if(jsonItem != null){
                                val info = BaseRoomInfo.buildRoomInfo(jsonItem)
                                if(info.assertSelfNonNull()){
                                    list.add(info)
                                }
                            }
                        }
                    }
                    list
                }
            }
        })
            .interfaceName("/v3/api/rooms/search")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .setURLParamValueURLEncode(true)
            .param("keyword", keyWord)
            .buildOwn()
            .enqueue()

    }

    /**
     * The type is appended without checking for duplicates, so the same type can be stored twice.
     * A passed-in finalArray is changed in place by put.
     */
    override fun setSpecialRoomList(type: String, finalArray: JSONArray?) {
        if (finalArray == null) {
            val array = JSONArray()
            array.put(type)
            HelperUtils.getHelperAppInstance().setSpecialRoomList(array.toString(),BaseUserConfig.ins().userId)
        } else {
            finalArray.put(type)
            HelperUtils.getHelperAppInstance().setSpecialRoomList(finalArray.toString(),BaseUserConfig.ins().userId)
        }

    }

}
