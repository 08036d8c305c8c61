/*
 * Backs a screen that searches and adds accompaniments, combining a local search history with four
 * paged server requests. The history is a JSON array read lazily from a small cache file, held in
 * memory and rewritten in full after each save. Each request builds an OwnRequest whose callback
 * parses the "beats" array into AccompanyInfo items and forwards them to the single listener set
 * through setCallback. Results and failures carry the caller's category and offset back, so one
 * listener can serve several lists. Any callback fires only if setCallback has been called with a
 * non-null listener first.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.search

import android.content.Context
import android.text.TextUtils
import androidx.core.util.Pair
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateful model: the history cache and the listener are shared by every method, so one instance
 * should serve one screen.
 */
class AccompanyGroupSearchAndAddModel: AccompanyGroupSearchAndAddContract.IModel{

    /**
     * Name of the history file inside SDCardConfig.FILE_CACHE; save, load and clear all resolve
     * the same path from it.
     */
    private val searchHistoryFileName = "search_history.txt"
    /**
     * Receives every result; while it is null, results are silently dropped.
     */
    private var mCallback: AccompanyGroupSearchAndAddContract.IModel.IRequestListener? = null
    /**
     * In-memory copy of the history file, where each element is an object with "key" and "time";
     * null means not loaded yet.
     */
    private var searchCacheData: JSONArray? = null

    override fun setCallback(callback: AccompanyGroupSearchAndAddContract.IModel.IRequestListener?) {
        this.mCallback = callback
    }

    /**
     * Loads the history on first use and then returns the same array, so edits made by
     * saveSearchHistory are seen by later queries.
     */
    private fun buildSearchCacheData(): JSONArray?{
        if (searchCacheData == null){
            var result = SDCardUtils.getTinyFileContent(File(SDCardConfig.FILE_CACHE, searchHistoryFileName))
            // An empty or missing file skips parsing, and a parse that yields null falls through
            // to the empty array below.
            if (!TextUtils.isEmpty(result)){
                searchCacheData = JsonUtils.getJSONArray(result)
            }
            // Guarantees a non-null array, so callers get a usable history even when the file is
            // absent or unreadable.
            if (searchCacheData == null){
                searchCacheData = JSONArray()
            }
        }
        return searchCacheData
    }

    /**
     * Converts each stored object into an AccompanySearchEntity in file order and reports the
     * list, which is empty when no history exists.
     */
    override fun querySearchHistory() {
        //读取本地搜索记录
        var localSearchHistoryList: ArrayList<AccompanySearchEntity> = ArrayList()
        var buildCacheData = buildSearchCacheData()
        if (buildCacheData != null && buildCacheData.length() > 0){
            var length = buildCacheData.length()
            for (index in 0 until length){
                var optJSONObject = buildCacheData.optJSONObject(index)
                // Elements that are not JSON objects are skipped rather than failing the whole
                // read.
                if (optJSONObject != null){
                    var accompanySearchEntity = AccompanySearchEntity(optJSONObject)
                    localSearchHistoryList.add(accompanySearchEntity)
                }
            }
        }
        mCallback?.onQueryLocalHistoryResult(localSearchHistoryList)
    }

    /**
     * Saves are serialized on this instance, so two concurrent saves cannot interleave their scans
     * and the file write.
     */
    @Synchronized
    override fun saveSearchHistory(key: String){
        // The new entry stamped with the current time; it is reported to the listener even when an
        // existing entry is only refreshed.
        var jsonObject = JSONObject()
        var currentTimeMillis = System.currentTimeMillis()
        try {
            jsonObject.put("key", key)
            jsonObject.put("time", currentTimeMillis)

            var buildCacheData = buildSearchCacheData()
            if (buildCacheData != null){
                var oldestIndex: Int = -1
                var oldestTime: Long = 0
                var length = buildCacheData.length()
                // Set when the key is already stored; that entry's time is bumped in place and
                // keeps its position in the array.
                var isRepeat: Boolean = false
                if (length > 0){
                    for (index in 0 until length){
                        var optJSONObject = buildCacheData.optJSONObject(index)
                        if (optJSONObject != null){
                            var optKey = optJSONObject.optString("key")
                            var optTime = optJSONObject.optLong("time")
                            // Match is by exact string, so keys differing in case or spacing count
                            // as different entries.
                            if (TextUtils.equals(optKey, key)){
                                optJSONObject.put("time", currentTimeMillis)
                                isRepeat = true
                                break
                            }
                            // Tracks the entry with the smallest time, e.g. times 300, 100, 200
                            // leave oldestIndex at 1.
                            if (oldestTime == 0L || oldestTime > optTime){
                                //找到最老的
                                oldestIndex = index
                                oldestTime = optTime
                            }
                        }
                    }

                }
                if (!isRepeat){
                    // Caps history at ten entries: with ten stored, the oldest is removed before
                    // appending, so the length stays ten. If no element was an object, oldestIndex
                    // stays -1 and nothing is removed.
                    if (length >= 10 && oldestIndex >= 0 && oldestIndex < length){
                        //删除最老的
                        buildCacheData.remove(oldestIndex)
                    }
                    // New keys go to the end of the array, so file order is insertion order, not
                    // recency.
                    buildCacheData.put(jsonObject)
                }

                mCallback?.onSaveSearchHistoryResult(AccompanySearchEntity(jsonObject))
            }
        }catch (e: JSONException){}
        finally {
            // Runs even after a swallowed JSONException, writing the whole cached array back to
            // the file.
            SDCardUtils.saveTinyFile(File(SDCardConfig.FILE_CACHE, searchHistoryFileName), searchCacheData.toString())
        }
    }

    /**
     * Dropping the cache forces the next read to reload from disk, which finds the deleted file
     * and starts an empty array.
     */
    override fun clearSearchHistory() {
        if (searchCacheData != null){
            searchCacheData = null
        }
        SDCardUtils.deleteFile(File(SDCardConfig.FILE_CACHE, searchHistoryFileName))
    }

    /**
     * Pages the user's uploaded accompaniments by "offset"; the second value reported is the
     * response's "totalCount".
     */
    override fun requestAddUploadedAccompanyList(category: AccompanyGroupEnum, context: Context, userId: String, offset: Long) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<ArrayList<AccompanyInfo>, Int>>(){
            override fun onRequestSuccess(resultData: Pair<ArrayList<AccompanyInfo>, Int>) {
                // The offset and category are echoed back so the listener can tell which page and
                // list this reply belongs to.
                mCallback?.onRequestAccompanyListSuccess(resultData.first, resultData.second.toInt(), offset, category)
            }

            override fun onRequestFailed(errorCode: Int, errorMsg: String) {
                mCallback?.onRequestAccompanyListFail(errorCode, errorMsg, category)
            }

            // A null body yields null instead of an empty page; how OwnRequest treats that null is
            // decided outside this class.
            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<AccompanyInfo>, Int>? {
                if (jsonObject == null){
                    return null
                }
                var accompanyInfoList = ArrayList<AccompanyInfo>()
                var jsonArray = jsonObject.optJSONArray("beats")
                if (jsonArray != null){
                    var length = jsonArray.length()
                    for (index in 0 until length){
                        var optJSONObject = jsonArray.optJSONObject(index)
                        var accompanyInfo = AccompanyInfo(optJSONObject)
                        // The source tag marks where each item came from, and each of the four
                        // requests uses its own value.
                        accompanyInfo.setSource("userPage")
                        if (optJSONObject != null){
                            accompanyInfoList.add(accompanyInfo)
                        }
                    }
                }
                // A missing "totalCount" reads as 0.
                var totalCount = jsonObject.optInt("totalCount")
                return Pair(accompanyInfoList, totalCount)
            }
        }).interfaceName("/v2/api/user/beats").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", offset.toString())
                .param("userId", userId)
                .buildOwn().enqueue()
    }

    /**
     * Pages collected accompaniments; this endpoint takes the offset as "offsetTime" and reports
     * its count under "total".
     */
    override fun requestAddCollectAccompanyList(category: AccompanyGroupEnum, context: Context, offset: Long) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<ArrayList<AccompanyInfo>, Int>>(){
            override fun onRequestSuccess(resultData: Pair<ArrayList<AccompanyInfo>, Int>) {
                mCallback?.onRequestAccompanyListSuccess(resultData.first, resultData.second.toInt(), offset, category)
            }

            override fun onRequestFailed(errorCode: Int, errorMsg: String) {
                mCallback?.onRequestAccompanyListFail(errorCode, errorMsg, category)
            }

            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<AccompanyInfo>, Int>? {
                if (jsonObject == null){
                    return null
                }
                var accompanyInfoList = ArrayList<AccompanyInfo>()
                var jsonArray = jsonObject.optJSONArray("beats")
                // Elements that are not objects are skipped before an AccompanyInfo is built.
                if (jsonArray != null && jsonArray.length() > 0){
                    var length = jsonArray.length()
                    for (index in 0 until length){
                        var optJSONObject = jsonArray.optJSONObject(index)
                        if (optJSONObject != null){

                            var accompanyInfo = AccompanyInfo(optJSONObject)
                            accompanyInfo.setSource("collect")
                            accompanyInfoList.add(accompanyInfo)
                        }
                    }
                }
                var total = jsonObject.optInt("total")
                return Pair(accompanyInfoList, total)
            }
        }).interfaceName("/api/collect/beats").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offsetTime", offset.toString())
                .buildOwn().enqueue()
    }

    /**
     * Searches uploaded accompaniments by POST, returning "totalPage" instead of an item count as
     * the second value.
     */
    override fun requestSearchUploadedAccompanyList(category: AccompanyGroupEnum, context: Context, searchType: String?, keyword: String?, offset: Long) {
        // A null or whitespace-only keyword fails at once with code 2 and an empty message, and no
        // request is sent.
        if (keyword == null || keyword.isBlank()){
            mCallback?.onRequestAccompanyListFail(2, "", category)
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<ArrayList<AccompanyInfo>, Int>>(){
            override fun onRequestSuccess(resultData: Pair<ArrayList<AccompanyInfo>, Int>) {
                mCallback?.onRequestAccompanyListSuccess(resultData.first, resultData.second.toInt(), offset, category)
            }

            override fun onRequestFailed(errorCode: Int, errorMsg: String) {
                mCallback?.onRequestAccompanyListFail(errorCode, errorMsg, category)
            }

            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<AccompanyInfo>, Int>? {
                if (jsonObject == null){
                    return null
                }
                var accompanyInfoList = ArrayList<AccompanyInfo>()
                var jsonArray = jsonObject.optJSONArray("beats")
                if (jsonArray != null){
                    var length = jsonArray.length()
                    for (index in 0 until length){
                        var optJSONObject = jsonArray.optJSONObject(index)
                        var accompanyInfo = AccompanyInfo(optJSONObject)
                        accompanyInfo.setSource("uploadedAccompany")
                        if (optJSONObject != null){
                            accompanyInfoList.add(accompanyInfo)
                        }
                    }
                }
                // Here the second value is a page count, so the listener receives a different kind
                // of total than from the two list requests.
                var totalPage = jsonObject.optInt("totalPage")
                return Pair(accompanyInfoList, totalPage)
            }
        }).interfaceName("/v2/api/user/beats/search").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", offset.toString())
                .param("keyword", keyword)
                .apply {
                    // searchType is sent only when given, leaving the server's default search mode
                    // otherwise.
                    if (searchType != null){
                        this.param("searchType", searchType)
                    }
                }
                .buildOwn()
                .enqueue()
    }

    /**
     * Same flow as the uploaded search, but against collected accompaniments, and items are tagged
     * "collectAccompany".
     */
    override fun requestSearchCollectAccompanyList(category: AccompanyGroupEnum, context: Context, searchType: String?, keyword: String?, offset: Long) {
        // Blank input is reported through the same failure path as the uploaded search, with code
        // 2.
        if (keyword == null || keyword.isBlank()){
            mCallback?.onRequestAccompanyListFail(2, "", category)
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<ArrayList<AccompanyInfo>, Int>>(){
            override fun onRequestSuccess(resultData: Pair<ArrayList<AccompanyInfo>, Int>) {
                mCallback?.onRequestAccompanyListSuccess(resultData.first, resultData.second.toInt(), offset, category)
            }

            override fun onRequestFailed(errorCode: Int, errorMsg: String) {
                mCallback?.onRequestAccompanyListFail(errorCode, errorMsg, category)
            }

            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<AccompanyInfo>, Int>? {
                if (jsonObject == null){
                    return null
                }
                var accompanyInfoList = ArrayList<AccompanyInfo>()
                var jsonArray = jsonObject.optJSONArray("beats")
                if (jsonArray != null && jsonArray.length() > 0){
                    var length = jsonArray.length()
                    for (index in 0 until length){
                        var optJSONObject = jsonArray.optJSONObject(index)
                        if (optJSONObject != null){
                            val accompanyInfo = AccompanyInfo(optJSONObject)
                            accompanyInfo.setSource("collectAccompany")
                            accompanyInfoList.add(accompanyInfo)
                        }
                    }
                }
                // A missing "totalPage" reads as 0.
                var totalPage = jsonObject.optInt("totalPage")
                return Pair(accompanyInfoList, totalPage)
            }
        }).interfaceName("/v2/api/collect/beats/search").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", offset.toString())
                .param("keyword", keyword)
                .apply {
                    if (searchType != null){
                        this.param("searchType", searchType)
                    }
                }
                .buildOwn()
                .enqueue()
    }

}
