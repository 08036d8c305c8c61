/*
 * Keeps up to ten recent search keywords in a JSONArray that is loaded lazily from a small cache
 * file, and issues the network calls for searching families, checking a family's members and
 * listing its running activities. buildSearchCacheData is the shared entry point: saveSearchString
 * edits the array it returns and then writes the array back to the file, and queryAllHistory only
 * reads it. clearHistoryClick drops the in-memory array and deletes the file, so the next load
 * starts from an empty array. Each request builds an OwnRequest whose onParseData turns the
 * response JSON into the value handed to the caller's callback.
 */
package com.pelnoren.chunk.controller.activity.family.search

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.controller.adapter.family.search.StringFlowItemAdapter
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FamilySearchModel : FamilySearchContract.IModel {

    // 本地缓存搜索记录的数据
    private var mSearchCacheData: JSONArray? = null

    // 本地缓存搜索记录的文件名称
    private val mSearchHistoryFileName = "search_family_history.txt"

    /**
     * 保存当次搜索记录
     */
    @Synchronized
    override fun saveSearchString(string: String, callback: FamilySearchContract.IModel.ISaveSearchStringCallback) {
        // The same timestamp is stored on a new entry or written onto an existing matching one, so
        // the returned item always carries it.
        val curTime = System.currentTimeMillis()
        val item = StringFlowItemAdapter.StringKeywordEntity(string, curTime)
        try {
            // buildSearchCacheData falls back to an empty array, so the branch below also runs on
            // the very first search. The array is the same object as mSearchCacheData, so edits
            // made here are what the finally block saves.
            val array = buildSearchCacheData()
            var isContain = false
            // 若之前记录中已有该keyword，直接更新时间
            if (array != null) {
                val count = array.length()

                // Tracks the non-matching entry with the smallest update time. oldTime 0 means
                // none seen yet. For example, times 500, 200, 300 leave oldIndex 1.
                var oldIndex = -1
                var oldTime = 0L
                if (count > 0) {
                    for (i in 0 until count) {
                        val obj = array.optJSONObject(i)
                        if (obj != null) {
                            if (TextUtils.equals(StringFlowItemAdapter.StringKeywordEntity.getKeywordFromJson(obj), string)) {
                                isContain = true
                                StringFlowItemAdapter.StringKeywordEntity.updateTimeToJson(obj, curTime)
                                // Stopping here leaves oldIndex incomplete, but oldIndex is only
                                // used when no match was found, and then the whole array has been
                                // scanned.
                                break
                            } else {
                                val itemTime = StringFlowItemAdapter.StringKeywordEntity.getUpdateTimeFromJson(obj)
                                if (oldTime == 0L || oldTime > itemTime) {
                                    oldTime = itemTime
                                    oldIndex = i
                                }
                            }
                        }
                    }
                }

                // 若之前记录中没有该keyword，追加到末尾
                if (!isContain) {
                    // With ten stored entries, one is removed and one is appended, so the count
                    // stays at ten. Below ten the new keyword is simply appended.
                    if (count >= 10) {
                        // 若之前数据已经达到10条，将最早搜索的删除
                        if (oldIndex >= 0 && oldIndex < count) {
                            // remove shifts later entries down. New keywords go to the end and
                            // refreshed ones keep their position, so the array is in insertion
                            // order, not time order.
                            array.remove(oldIndex)
                        }
                    }
                    array.put(item.toJsonObject())
                }

                // 回调保存成功
                callback.onSaveSuccess(item)
            }
        } catch (e: JSONException) {
            // nothing to do
        } finally {
            // Runs even after an exception, so it saves whatever state the shared array is in at
            // that point.
            SDCardUtils.saveTinyFile(File(SDCardConfig.FILE_CACHE + mSearchHistoryFileName), mSearchCacheData.toString())
        }
    }

    /**
     * 清除搜索历史
     */
    override fun clearHistoryClick() {
        if (mSearchCacheData != null) {
            // Clearing the cached array makes the next buildSearchCacheData read the file again.
            // The file is deleted just below, so that read yields an empty array.
            mSearchCacheData = null
        }
        SDCardUtils.deleteFile(SDCardConfig.FILE_CACHE + mSearchHistoryFileName)
    }

    /**
     * 查询所有的搜索记录
     */
    override fun queryAllHistory(callback: FamilySearchContract.IModel.IQueryAllHistoryCallback) {
        // The callback is always invoked, with an empty list when there is no history. Entries
        // keep their stored order, and non-object elements are skipped.
        val data = ArrayList<StringFlowItemAdapter.StringKeywordEntity>()
        val array = buildSearchCacheData()
        if (array != null) {
            val count = array.length()
            if (count > 0) {
                for (i in 0 until count) {
                    val obj = array.optJSONObject(i)
                    if (obj != null) {
                        data.add(StringFlowItemAdapter.StringKeywordEntity(obj))
                    }
                }
            }
        }
        callback.onQuerySuccess(data)
    }

    /**
     * 准备本地缓存的搜索历史记录Data
     */
    private fun buildSearchCacheData(): JSONArray? {
        if (mSearchCacheData == null) {
            // The file is read only when there is no in-memory copy, so later calls reuse the same
            // array until the history is cleared.
            val localCacheStr = SDCardUtils.getTinyFileContent(SDCardConfig.FILE_CACHE + mSearchHistoryFileName)
            if (!TextUtils.isEmpty(localCacheStr)) {
                mSearchCacheData = JsonUtils.getJSONArray(localCacheStr)
            }

            // Covers a missing or empty file, and any case where JsonUtils.getJSONArray yields
            // null, so callers get an empty array instead of null.
            if (mSearchCacheData == null) {
                mSearchCacheData = JSONArray()
            }
        }

        return mSearchCacheData
    }

    /**
     * 搜索族群
     */
    override fun requestFamilySearch(context: Context, string: String, callback: FamilySearchContract.IModel.IRequestFamilySearchCallback) {
        // A GET request with the keyword and no loading indicator. The parsed list goes straight
        // to the caller's callback.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<FamilyPlazaEntity>>() {
            override fun onRequestSuccess(t: List<FamilyPlazaEntity>) {
                callback.onRequestSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onRequestFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): List<FamilyPlazaEntity> {
                // 我的族群id
                val myFamilyId = jsonObject?.optInt("familyId", 0) ?: 0
                val array = jsonObject?.optJSONArray("families")
                // A missing or empty families array yields an empty list, never null.
                return if (array != null && array.length() > 0) {
                    val count = array.length()
                    val entities = ArrayList<FamilyPlazaEntity>(count)
                    for (i in 0 until count) {
                        FamilyPlazaEntity(array.optJSONObject(i)).apply {
                            setMyFamilyId(myFamilyId)
                            entities.add(this)
                        }
                    }
                    entities
                } else {
                    ArrayList()
                }
            }

        }).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/v2/api/family/search")
                .param("keyword", string)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    /**
     * 请求族群数据
     */
    override fun requestFamily(context: Context, familyId: Int, callback: FamilySearchContract.IModel.IFamilyMemberCallback) {
        // A POST request with the default loading indicator. The listed codes are passed to
        // filterErrorCode.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<Int, Int>>() {
            override fun onRequestSuccess(t: Pair<Int, Int>) {
                callback.onRequestSuccess(t.first, t.second)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onRequestFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): Pair<Int, Int>? {
                // A null response produces a null result instead of a Pair.
                if (jsonObject == null) return null
                val result = jsonObject.optInt("result", 0)
                val resultData = jsonObject.optJSONObject("resultData")
                // The Pair's second value is 0 when resultData or its availableNum field is
                // absent. The first value is the result code, defaulting to 0.
                val availableNum = resultData?.optInt("availableNum", 0) ?: 0
                return Pair(result, availableNum)
            }
        }).httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v2/api/family/members")
                .param("familyId", "$familyId")
                .filterErrorCode(460036, 460007, 460039)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue()
    }

    /**
     * 获取族群当前正在进行的活动
     */
    override fun requestFamilyRunningActivity(context: Context, familyId: Int, callback: FamilySearchContract.IModel.IFamilyRunningActivityCallback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<FamilyRoomEntity>>() {
            override fun onRequestSuccess(t: List<FamilyRoomEntity>) {
                callback.onRequestSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                callback.onRequestFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): List<FamilyRoomEntity> {
                // A missing activities array gives a count of 0, so an empty list is returned.
                val array = jsonObject?.optJSONArray("activities")
                val count = array?.length() ?: 0
                return if (count > 0) {
                    val entities = ArrayList<FamilyRoomEntity>(count)
                    for (i in 0 until count) {
                        entities.add(FamilyRoomEntity(array?.optJSONObject(i)))
                    }
                    entities
                } else {
                    ArrayList()
                }
            }
        }).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/v2/api/family/activity/panel")
                .param("familyId", "$familyId")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }
}
