/*
 * Builds and enqueues the network requests behind the family application list: load the list,
 * ignore one or many applications, and agree to one. Each request reads mFamilyId when it is
 * built, so changeFamilyId has to be called first or the request carries familyId "0". Each
 * request wraps an OwnRequest callback that forwards success and failure to the caller's contract
 * callback, and the list request also forwards start. Only the list request parses the response
 * body.
 */
package com.pelnoren.chunk.controller.activity.family.apply

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.family.apply.FamilyApplyUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

/**
 * @className FamilyApplyListModel
 * @packageName com.pelnoren.chunk.controller.activity.family.apply
 * @description 申请列表数据model
 */
class FamilyApplyListModel: FamilyApplyListContract.IModel {

    /**
     * Starts at 0, changes only through changeFamilyId, and is read again by each request.
     */
    private var mFamilyId = 0

    override fun changeFamilyId(familyId: Int) {
        this.mFamilyId = familyId
    }

    override fun requestFamilyApplyList(context: Context, callback: FamilyApplyListContract.IModel.IFamilyApplyList) {
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<FamilyApplyUserEntity>>() {
            override fun onRequestSuccess(applyList: List<FamilyApplyUserEntity>) {
                callback.onRequestSuccess(applyList)
            }

            override fun onRequestStart() {
                callback.onRequestStart()
            }

            // errno and errMsg are passed on unchanged.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }

            // A null object or a missing "records" array gives null, and an empty array gives an
            // empty list. Otherwise each record becomes a FamilyApplyUserEntity that is kept only
            // if assertSelfNonNull passes. For example, 3 records with one failing the check give
            // a list of 2.
            override fun onParseData(jsonObject: JSONObject?): List<FamilyApplyUserEntity>? {
                if (jsonObject != null){
                    val records = jsonObject.optJSONArray("records")
                    if (records != null) {
                        val applyListSize = records.length()
                        if (applyListSize > 0) {
                            // Sized to the record count, which is an upper bound because entries
                            // can be dropped.
                            val mApplyList = ArrayList<FamilyApplyUserEntity>(applyListSize)
                            for (index in 0 until applyListSize) {
                                val applyItem = records.optJSONObject(index)
                                val familyApply = FamilyApplyUserEntity(applyItem)
                                if (familyApply.assertSelfNonNull()){
                                    mApplyList.add(familyApply)
                                }
                            }
                            return mApplyList
                        } else {
                            return ArrayList()
                        }
                    }
                }
                return null
            }

        })
                .interfaceName("/v2/api/family/apply/list")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("familyId", mFamilyId.toString())
                .filterErrorCode(460020,
                                 460017)
        // Unlike the three action requests below, which use HTTP_LOADING_DEFAULT, this request is
        // built with HTTP_LOADING_NONE.
        builder.buildOwn().enqueue()
    }

    /**
     * Ignores many applications with one DELETE to the same endpoint as a single ignore. ignoreIds
     * is sent as the applyIds value exactly as given, while onIgnoreClick sends a JSON array
     * string under that same parameter.
     */
    override fun onIgnoreAllClick(context: Context, ignoreIds: String, callback: FamilyApplyListContract.IModel.IFamilyApplyRequestCallback) {
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback(){
            // On success the response JSON is dropped and only completion is reported, and the
            // ignore and agree callbacks below do the same.
            override fun onRequestSuccess(t: JSONObject) {
                callback.onRequestSuccess()
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }
        })
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName("/v2/api/family/apply")
                .param("familyId", mFamilyId.toString())
                .param("applyIds", ignoreIds)
                .filterErrorCode(460020,
                                 460017,
                                 460024)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        builder.buildOwn().enqueue()
    }

    /**
     * Ignores one application by sending its id as a one-element JSON array string under applyIds.
     * For example, 42 becomes "[42]".
     */
    override fun onIgnoreClick(context: Context, ignoreIds: Long, callback: FamilyApplyListContract.IModel.IFamilyApplyRequestCallback) {
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback(){
            override fun onRequestSuccess(t: JSONObject) {
                callback.onRequestSuccess()
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }
        })
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName("/v2/api/family/apply")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("familyId", mFamilyId.toString())
                .param("applyIds", JSONArray().put(ignoreIds).toString())
                .filterErrorCode(460020,
                                 460017,
                                 460024)
        builder.buildOwn().enqueue()
    }

    /**
     * Agreeing uses POST instead of DELETE and sends the id as a plain number under the singular
     * applyId, so 42 becomes "42". It also passes more error codes to filterErrorCode than the
     * ignore requests do.
     */
    override fun onAgreeClick(context: Context, applyId: Long, callback: FamilyApplyListContract.IModel.IFamilyApplyRequestCallback) {
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback(){
            override fun onRequestSuccess(t: JSONObject) {
                callback.onRequestSuccess()
            }
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }
        })
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v2/api/family/apply")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("familyId", mFamilyId.toString())
                .param("applyId", applyId.toString())
                .filterErrorCode(460020,
                                 460017,
                                 460030,
                                 460036,
                                 460024,
                                 460025)
        builder.buildOwn().enqueue()
    }
}
