/*
 * Implements the CP house model by building each request with OwnRequest.OwnRequestBuilder,
 * enqueuing it, and forwarding its outcome to the registered CPHouseCallback. Every method first
 * checks its context and id. When either is null, it reports a failure with errno 2 and an empty
 * message and touches no network. House and check-in responses are turned into CPHouseEntity and
 * CoupleCheckInEntity in onParseData. The wear-token request discards its response body. All three
 * requests run with HTTP_LOADING_NONE, so the model itself asks for no loading indicator.
 */
package com.pelnoren.chunk.controller.activity.couple

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.couple.CPHouseContract.IModel
import com.pelnoren.chunk.controller.activity.couple.CPHouseContract.IModel.CPHouseCallback
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleCheckInEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class CPHouseModel : IModel {
    /**
     * All results go through this field with a safe call. While it is null, success and failure
     * are both dropped, and setCallback replaces any earlier callback.
     */
    var mCallBack: CPHouseCallback? = null

    override fun setCallback(callback: CPHouseCallback) {
        this.mCallBack = callback
    }

    /**
     * 获取用户的CP之家信息
     */
    override fun requestCPHouseData(context: Context?, cpId: Int?) {
        // Example: requestCPHouseData(ctx, null) calls onRequestCpHouseFail(2, "") and returns
        // before any builder is made.
        if (null == context || null == cpId) {
            this.mCallBack?.onRequestCpHouseFail(2, "")
            return
        }
        // onParseData turns the JSON into a CPHouseEntity, and that entity is then handed to
        // onRequestSuccess.
        val ownRequest = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<CPHouseEntity>() {
            override fun onParseData(jsonObject: JSONObject?): CPHouseEntity {
                return CPHouseEntity(jsonObject)
            }

            override fun onRequestSuccess(entity: CPHouseEntity) {
                this@CPHouseModel.mCallBack?.onRequestCpHouseSuccess(entity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                this@CPHouseModel.mCallBack?.onRequestCpHouseFail(errno, errMsg)
            }
        })
                .param("coupleId", cpId.toString())
                .interfaceName("/v2/api/couple/home")
                .httpMethodEnum(HttpMethodEnum.GET)
                .filterErrorCode(460113)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
        ownRequest.enqueue()
    }

    /**
     * 点亮亲密小屋
     */
    override fun requestCheckOnCp(context: Context?, coupleId: Int?) {
        // This uses the same guard as the house request: a null context or coupleId reports
        // onRequestCheckInCpFail(2, "") and sends nothing.
        if (null == context || null == coupleId) {
            this.mCallBack?.onRequestCheckInCpFail(2, "")
            return
        }
        val ownRequest = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<CoupleCheckInEntity>() {
            override fun onParseData(jsonObject: JSONObject?): CoupleCheckInEntity {
                return CoupleCheckInEntity(jsonObject)
            }

            override fun onRequestSuccess(entity: CoupleCheckInEntity) {
                this@CPHouseModel.mCallBack?.onRequestCheckInCpSuccess(entity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                this@CPHouseModel.mCallBack?.onRequestCheckInCpFail(errno, errMsg)
            }
        })
                .param("coupleId", coupleId.toString())
                .interfaceName("/v2/api/couple/checkin")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
        ownRequest.enqueue()
    }

    /**
     * 请求佩戴信物
     */
    override fun requestWearToken(context: Context?, coupleId: Int?, tokenId: String?) {
        if (null == context || null == coupleId) {
            this.mCallBack?.onRequestWearTokenFail(2, "")
            return
        }
        // A null or empty tokenId returns with no callback at all. After this check, tokenId is
        // smart-cast to a non-null String, which lets it go to param and to the non-null
        // onRequestWearTokenSuccess.
        if (tokenId.isNullOrEmpty()) {
            return
        }
        // IgnoreCallback hands back the raw response, which is not read. Success reports the
        // tokenId that was sent.
        val ownRequest = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.IgnoreCallback() {
            override fun onRequestSuccess(jsonObject: Any) {
                this@CPHouseModel.mCallBack?.onRequestWearTokenSuccess(tokenId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                this@CPHouseModel.mCallBack?.onRequestWearTokenFail(errno, errMsg)
            }
        })
                .param("coupleId", coupleId.toString())
                .param("mementoId", tokenId)
                .interfaceName("/v2/api/couple/memento")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
        ownRequest.enqueue()
    }

}
