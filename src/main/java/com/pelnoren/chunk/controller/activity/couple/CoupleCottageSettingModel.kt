/*
 * Sends the two couple-setting requests for the cottage screen and reports each outcome to one
 * registered callback. onRequestUpdateSwitchStatus posts switch flags to /v2/api/couple/setting.
 * onRequestDisconnect issues a DELETE to /v2/api/couple, and its response body is parsed into
 * CpInviteReceiptInfo. setCallback has to run first: both network callbacks read mCallBack only
 * when the response arrives, and they drop the result while it is null.
 */
package com.pelnoren.chunk.controller.activity.couple

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.cp.CpInviteReceiptInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * 有关小屋卧室功能操作
 *
 * @property mCallBack ICallBack?
 */
class CoupleCottageSettingModel : CoupleCottageSettingContract.IModel {
    var mCallBack: CoupleCottageSettingContract.IModel.ICallBack? = null

    override fun setCallback(callback: CoupleCottageSettingContract.IModel.ICallBack) {
        mCallBack = callback
    }

    override fun onRequestUpdateSwitchStatus(context: Context?, coupleId: Int, displayDress: Boolean?, exChange: Boolean?) {
        // A null context ends the call before any request is built, so neither callback fires.
        if (context == null) {
            return
        }
        val builder: OwnRequest.OwnRequestBuilder<*> = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestSuccess(jsonObject: JSONObject) {
                // Both outcomes hand back the flags that were requested, not values read from the
                // response.
                mCallBack?.onRequestUpdateSwitchStatusSucceed(displayDress, exChange)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.onRequestUpdateSwitchStatusFailed(displayDress, exChange)
            }
        })
                .interfaceName("/v2/api/couple/setting")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        builder.param("coupleId", coupleId.toString())
        // A null flag leaves its parameter out, so one switch can be changed alone; true is sent
        // as "1" and false as "0".
        if (displayDress != null) {
            builder.param("displayDress", if (displayDress) "1" else "0")
        }
        if (exChange != null) {
            builder.param("exchangePosition", if (exChange) "1" else "0")
        }
        builder.buildOwn().enqueue()
    }

    override fun onRequestDisconnect(context: Context?, coupleId: Int) {
        if (context == null) {
            return
        }
        // onParseData turns the JSON into CpInviteReceiptInfo before onRequestSuccess receives it.
        // The 450003 passed to filterErrorCode below is the same code the presenter handles on its
        // own in onRequestDisconnectFailed.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<CpInviteReceiptInfo>() {
            override fun onParseData(jsonObject: JSONObject): CpInviteReceiptInfo {
                return CpInviteReceiptInfo(jsonObject)
            }

            override fun onRequestSuccess(receiptInfo: CpInviteReceiptInfo) {
                mCallBack?.onRequestDisconnectSucceed(receiptInfo)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.onRequestDisconnectFailed(errno, errMsg)
            }
        }).param("coupleId", coupleId.toString())
                .interfaceName("/v2/api/couple")
                .filterErrorCode(450003)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue()
    }
}
