/*
 * Fetches family plaza data over HTTP for the presenter and keeps a little state between calls.
 * The recommend and newest list requests share one private helper. That helper notifies the
 * optional subscriber when a request starts, succeeds or fails, and parses the response's families
 * array. It also stores the family id and the about-page URL from the same payload. Other requests
 * fetch creation costs, member availability and running activities, passing the parsed values to
 * their callbacks. Two timestamp fields mark when each tab was last loaded, and the expiry checks
 * compare server time against them over a 30-minute window.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.plaza

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.fragment.homepage.family.FamilyContract
import com.pelnoren.chunk.controller.fragment.homepage.family.plaza.FamilyPlazaContract.IModel
import com.pelnoren.chunk.controller.fragment.homepage.family.plaza.FamilyPlazaContract.IModel.IFamilyPlazaCallback
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.util.ArrayList

/**
 * 广场页Model
 *
 * 说明：定位数据源，处理数据
 *
 */
class FamilyPlazaModel : FamilyPlazaContract.IModel {

    /**
     * Written by changeFamilyPlazaRecommendMarkTimestamp and read by isDataRecommendExpired; 0
     * means no successful load is recorded.
     */
    private var mFamilyPlazaNewestStoppedTimestamp: Long = 0
    /**
     * Written by changeFamilyPlazaNewestMarkTimestamp and read by isDataNewestExpired, so each
     * tab's mark and its check use this same pairing.
     */
    private var mFamilyPlazaRecommendStoppedTimestamp : Long = 0
    /**
     * Family id from the most recent plaza response; 0 means the response carried none, and
     * onRequestSuccess treats any other value as a joined family.
     */
    private var mFamilyId = 0
    private var mFamilyAboutUrl: String? = null

    /**
     * Optional listener for tab-level request progress; null simply skips those notifications.
     */
    internal var mSubscriber: IModel.IRequestFamilyPlazaListCallback? = null

    /**
     * 订阅事件
     */
    override fun subscribe(subscriber: IModel.IRequestFamilyPlazaListCallback?) {
        mSubscriber = subscriber
    }

    /**
     * 请求推荐家族列表
     */
    override fun requestFamilyPlazaRecommend(context: Context, requestType: FamilyContract.RequestSource, callback: IFamilyPlazaCallback) {
        requestFamilyPlaza(context, FamilyConfig.PlazaTab.Recommend, "/v2/api/family/recommend", callback, requestType)
    }

    /**
     * 请求最新列表
     */
    override fun requestFamilyPlazaNewest(context: Context, requestType: FamilyContract.RequestSource, callback: IFamilyPlazaCallback) {
        requestFamilyPlaza(context, FamilyConfig.PlazaTab.Newest, "/v2/api/family/newest", callback, requestType)
    }

    /**
     * Both plaza tabs go through here and differ only in tab and endpoint. onParseData runs before
     * onRequestSuccess, so mFamilyId already reflects this response when success is handled.
     */
    private fun requestFamilyPlaza(context: Context, plazaTab: FamilyConfig.PlazaTab, interfaceName: String, callback: IFamilyPlazaCallback, requestType: FamilyContract.RequestSource) {
        // Sent before the request is queued, so the subscriber sees start for every call,
        // including ones that later fail.
        mSubscriber?.onRequestStart(plazaTab)
        OwnRequest.OwnRequestBuilder<ArrayList<FamilyPlazaEntity>>(context, object : OwnRequest.OwnRequestCallback<ArrayList<FamilyPlazaEntity>>() {
            @Override
            override fun onRequestSuccess(t: ArrayList<FamilyPlazaEntity>) {
                // For a Parent-sourced request whose response names a family, the list is dropped
                // and onJoinedFamily is reported instead. Example: familyId 123 with requestType
                // Parent calls onJoinedFamily(123); familyId 0 delivers the list.
                if (requestType == FamilyContract.RequestSource.Parent && mFamilyId != 0) {
                    callback.onJoinedFamily(mFamilyId)
                } else {
                    callback.onRequestSuccess(t)
                }
                // Sent after the callback on both branches, so the subscriber learns of success
                // whichever path was taken.
                mSubscriber?.onRequestSuccess(plazaTab)
            }

            @Override
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // The caller's callback is told first, then the subscriber, mirroring the success
                // order.
                callback.onRequestFail(errno, errMsg)
                mSubscriber?.onRequestFail(plazaTab)
            }

            @Override
            override fun onParseData(jsonObject: JSONObject?): ArrayList<FamilyPlazaEntity>? {
                // A missing object or key yields 0, which also clears a family id stored by an
                // earlier response.
                val familyId = jsonObject?.optInt("familyId", 0) ?: 0
                changeFamilyId(familyId)
                // Stored on every parse, so a later response without the key overwrites the
                // previous URL with the empty default.
                changeFamilyAboutUrl(jsonObject?.optString("familyWebUrl", ""))
                val jsonArray = jsonObject?.optJSONArray("families")
                val length = jsonArray?.length() ?: 0
                // A missing or empty families array returns an empty list rather than null, so
                // onRequestSuccess always receives a list.
                if (length > 0) {
                    val arrayList = ArrayList<FamilyPlazaEntity>(length)
                    for (i in 0 until length) {
                        val familyPlazaEntity = FamilyPlazaEntity(jsonArray?.optJSONObject(i))
                        // Each entry gets the caller's own family id from the same payload.
                        familyPlazaEntity.setMyFamilyId(familyId)
                        arrayList.add(familyPlazaEntity)
                    }
                    return arrayList
                } else {
                    return ArrayList()
                }
            }

        }).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(interfaceName)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun requestCreateFamilyConfig(context: Context, callback: IModel.ICreateFamilyConfigCallback) {
        OwnRequest.OwnRequestBuilder<JSONObject>(context, object : OwnRequest.JsonCallback() {
            @Override
            override fun onRequestSuccess(t: JSONObject) {
                // Passes three cost fields in a fixed order; a missing key arrives as 0 from
                // optInt.
                callback.onRequestSuccess(t.optInt("goldNumOfCreate"), t.optInt("charmNumOfCreate"), t.optInt("goldNumOfModifyInfo"))
            }

            @Override
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }
        }).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/v2/api/family/check")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    override fun requestFamily(context: Context, familyId: Int, callback: IModel.IFamilyMemberCallback) {
        OwnRequest.OwnRequestBuilder<Pair<Int, Int>>(context, object : OwnRequest.OwnRequestCallback<Pair<Int, Int>>() {
            @Override
            override fun onRequestSuccess(t: Pair<Int, Int>) {
                callback.onRequestSuccess(t.first, t.second)
            }

            @Override
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }

            @Override
            override fun onParseData(jsonObject: JSONObject?): Pair<Int, Int>? {
                // A null body gives a null result; otherwise it is a pair of the result code and
                // availableNum, where a missing resultData gives 0.
                return jsonObject?.let {
                    val result = jsonObject.optInt("result", 0)
                    val availableNum = jsonObject.optJSONObject("resultData")?.optInt("availableNum", 0) ?: 0
                    Pair(result, availableNum)
                }
            }
        }).httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v2/api/family/members")
                .param("familyId", familyId.toString())
                .filterErrorCode(460036, 460007, 460039)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * 设置"最新"数据源的标记时间点
     */
    override fun changeFamilyPlazaNewestMarkTimestamp(isRequestFail: Boolean) {
        // A failed load stores 0, so the next newest-expiry check reports expired and a reload
        // follows.
        mFamilyPlazaRecommendStoppedTimestamp = if (isRequestFail) 0 else TimeFormat.getServerTimeMillisByLocal()
    }

    /**
     * 判断"最新"数据源是否已过期（超过30分钟）
     */
    override fun isDataNewestExpired(): Boolean {
        // 1800000 ms is 30 minutes. Example: a mark at T and a check at T + 1800001 returns true,
        // while a check at exactly T + 1800000 returns false.
        return (TimeFormat.getServerTimeMillisByLocal() - mFamilyPlazaRecommendStoppedTimestamp) > 1800000L
    }

    /**
     * 设置"推荐"数据源的标记时间点
     */
    override fun changeFamilyPlazaRecommendMarkTimestamp(isRequestFail: Boolean) {
        // Same rule as the newest mark: failure stores 0, which forces the next recommend-expiry
        // check to report expired.
        mFamilyPlazaNewestStoppedTimestamp = if (isRequestFail) 0 else TimeFormat.getServerTimeMillisByLocal()
    }

    /**
     * 判断"推荐"数据源是否已过期（超过30分钟）
     */
    override fun isDataRecommendExpired(): Boolean {
        // Uses the same strict 30-minute comparison as isDataNewestExpired, but against the
        // recommend mark.
        return (TimeFormat.getServerTimeMillisByLocal() - mFamilyPlazaNewestStoppedTimestamp) > 1800000L
    }

    /**
     * 提供关于家族的h5地址
     */
    override fun provideFamilyAboutUrl(): String? = mFamilyAboutUrl

    override fun changeFamilyAboutUrl(url: String?) {
        mFamilyAboutUrl = url
    }

    /**
     * Internal rather than part of the interface; used by the plaza parser to record the id that
     * onRequestSuccess checks.
     */
    internal fun changeFamilyId(familyId: Int) {
        mFamilyId = familyId
    }

    override fun requestFamilyRunningActivity(context: Context, familyId: Int, callback: IModel.IFamilyRunningActivityCallback) {
        OwnRequest.OwnRequestBuilder<List<FamilyRoomEntity>>(context, object : OwnRequest.OwnRequestCallback<List<FamilyRoomEntity>>() {
            @Override
            override fun onRequestSuccess(t: List<FamilyRoomEntity>) {
                callback.onRequestSuccess(t)
            }

            @Override
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }

            @Override
            override fun onParseData(jsonObject: JSONObject?): List<FamilyRoomEntity>? {
                // Same empty-list rule as the plaza parser: no activities array, or an empty one,
                // yields an empty list, never null.
                val jsonArray = jsonObject?.optJSONArray("activities")
                val length = jsonArray?.length() ?: 0
                if (length > 0) {
                    val arrayList = ArrayList<FamilyRoomEntity>(length)
                    for (i in 0 until length) {
                        val familyHomePageEntity = FamilyRoomEntity(jsonArray?.optJSONObject(i))
                        arrayList.add(familyHomePageEntity)
                    }
                    return arrayList
                } else {
                    return ArrayList()
                }
            }
            }).httpMethodEnum(HttpMethodEnum.GET)
                    .interfaceName("/v2/api/family/activity/panel")
                    .param("familyId", familyId.toString())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue()
    }

}
