/*
 * Holds the recharge type and loads the matching scheme list from the doll API host.
 * requestDataList picks the coin or ticket request from the stored type, so onChangeRechargeType
 * has to run first. If no type is set, nothing is sent and the listener is never called. Each
 * request parses the response's "list" array in onParseData. The parsed result is then passed on
 * as a coin or ticket list, or the error code and message are reported on failure.
 */
package com.pelnoren.chunk.controller.activity.claw.charge

import android.content.Context

import com.pelnoren.chunk.app.config.ServerConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.claw.CraneMachinePhysicalBondEntry
import com.pelnoren.chunk.model.claw.CraneMachineStorageEntry
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class ClawDollRechargeModel: ClawDollRechargeContract.IModel {

    /**
     * Stays null until onChangeRechargeType is called.
     */
    private var rechargeType: RechargeType? = null

    override fun onChangeRechargeType(rechargeType: RechargeType) {
        this.rechargeType = rechargeType
    }

    override fun provideRechargeType(): RechargeType? {
        return rechargeType
    }

    override fun requestDataList(context: Context, requestListener: ClawDollRechargeContract.IModel.IRequestListListener?) {
        if(rechargeType == RechargeType.COIN){
            requestCoinData(context, requestListener)
        }else if(rechargeType == RechargeType.TICKET){
            requestTicketData(context, requestListener)
        }
    }

    /**
     * Sends a GET to the coin exchange schemes path with loading mode HTTP_LOADING_NONE and the
     * toast flag on. The ticket request differs only in its path and entry type.
     */
    private fun requestCoinData(context: Context, requestListener: ClawDollRechargeContract.IModel.IRequestListListener?){
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Any?>(){
            override fun onRequestSuccess(o: Any?) {
                // The list built by onParseData arrives here as Any? and is cast back to the coin
                // list type before it reaches the listener.
                onRequestSuccess(o as MutableList<CraneMachineStorageEntry>)
            }

            // This is a plain overload, not an override, and it only forwards the typed list.
            fun onRequestSuccess(list: MutableList<CraneMachineStorageEntry>) {
                requestListener?.onRequestCoinSuccess(list)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requestListener?.onRequestFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): MutableList<CraneMachineStorageEntry> {
                val list = mutableListOf<CraneMachineStorageEntry>()
                // A missing body or a missing "list" array gives an empty list, so a response with
                // no schemes still reports coin success.
                val array = jsonObject?.optJSONArray("list") ?: return list
                if(array.length() > 0){
                    for (index in 0 until array.length()){
                        // Each array element becomes one entry, in order; an array of 4 objects
                        // gives a list of 4.
                        val jsonObject = array.optJSONObject(index)
                        val item = CraneMachineStorageEntry(jsonObject)
                        list.add(item)
                    }
                }
                return list
            }
        })
            .interfaceName("/api/portal/coin/exchange/schemes")
            .httpMethodEnum(HttpMethodEnum.GET)
            .host(ServerConfig.getDollAPI())
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .isShowToast(true)
            .buildOwn().enqueue()
    }

    private fun requestTicketData(context: Context, requestListener: ClawDollRechargeContract.IModel.IRequestListListener?){
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Any?>(){
            override fun onRequestSuccess(o: Any?) {
                onRequestSuccess(o as MutableList<CraneMachinePhysicalBondEntry>)
            }

            fun onRequestSuccess(list: MutableList<CraneMachinePhysicalBondEntry>) {
                requestListener?.onRequestTicketSuccess(list)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requestListener?.onRequestFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): MutableList<CraneMachinePhysicalBondEntry>? {
                // Unlike the coin parser, a null body gives null here, while a body without "list"
                // still gives an empty list.
                return jsonObject?.run {
                    val jsonArray = optJSONArray("list")
                    return@run mutableListOf<CraneMachinePhysicalBondEntry>().apply {
                        if(jsonArray != null && jsonArray.length() > 0){
                            for (index in 0 until jsonArray.length()){
                                val jsonObject = jsonArray.optJSONObject(index)
                                val item = CraneMachinePhysicalBondEntry(jsonObject)
                                add(item)
                            }
                        }
                    }
                }
            }
        })
            .interfaceName("/api/portal/recharge/diamond/schemes")
            .httpMethodEnum(HttpMethodEnum.GET)
            .host(ServerConfig.getDollAPI())
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .isShowToast(true)
            .buildOwn().enqueue()
    }

    /**
     * Being an enum makes the type Serializable, so the activity can pass it through its Intent
     * extra.
     */
    enum class RechargeType{
        COIN,
        TICKET
    }

}
