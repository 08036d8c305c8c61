/*
 * Fetches recommended users and online friends over HTTP and passes the parsed results to the
 * single listener held in recommendListener. Both requests are queued asynchronously and report
 * back only through that listener, so it must be set before a response arrives or the result is
 * dropped. requestData also stores the user's fan, follow and interest counts in BaseUserConfig
 * while parsing, and returns this so a listener can be set in the same chained expression.
 */
package com.pelnoren.chunk.model.home

import android.content.Context
import androidx.core.util.Pair
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class FriendRecommendData(private val context: Context) {

    /**
     * Shared by both requests; while null, successes and errors are silently discarded.
     */
    private var recommendListener: RecommendDataListener? = null


    interface RecommendDataListener {
        fun onListSuccess(list: List<FriendRecommendInfo>)
        fun onListError(errno: Int)
        fun onSuccessForFriendOnline(entity: List<BaseUserEntity>, count: Int)
    }

    /**
     * On success the listener gets the list first and autoRefreshListener is told afterwards; on
     * failure only the listener hears the errno, and autoRefreshListener is never called.
     */
    @JvmOverloads
    fun requestData(autoRefreshListener: IAutoRefreshListener? = null): FriendRecommendData {

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<FriendRecommendInfo>>() {

            override fun onRequestSuccess(info: ArrayList<FriendRecommendInfo>) {
                recommendListener?.onListSuccess(info)
                autoRefreshListener?.onSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                recommendListener?.onListError(errno)
            }

            // Parsing writes fansNum, followNum and hasInterests into BaseUserConfig before the
            // list is built; a missing key becomes 0 through optInt. A missing "users" array
            // yields an empty list, while a null body yields null.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<FriendRecommendInfo>? {
                jsonObject?.let {
                    BaseUserConfig.ins()
                            .setFansNum(it.optInt("fansNum"))
                            .setFollowNum(it.optInt("followNum"))
                            .setHasInterests(it.optInt("hasInterests"))
                    val list = ArrayList<FriendRecommendInfo>()
                    it.optJSONArray("users")?.run {
                        for (index in 0 until length()) {
                            // An entry that is not a JSON object reaches FriendRecommendInfo as
                            // null rather than being skipped.
                            list.add(FriendRecommendInfo(optJSONObject(index)))
                        }
                    }

                    return list
                }
                return null
            }


        }).interfaceName("/api/recommend/user")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .buildOwn().enqueue()
        return this;

    }

    fun setRecommendDataListener(listener: RecommendDataListener?) {
        this.recommendListener = listener
    }

    /**
     * Reads "count" and the "list" array; failures are ignored and no loading indicator is shown.
     */
    fun requestOnlineFriends() {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<Int, List<BaseUserEntity>>>() {
            override fun onParseData(jsonObject: JSONObject?): Pair<Int, List<BaseUserEntity>>? {
                return jsonObject?.let {
                    val list = it.optJSONArray("list")
                    val entity = ArrayList<BaseUserEntity>()
                    list?.run {
                        for (i in 0 until length()) {
                            entity.add(BaseUserEntity(optJSONObject(i)))
                        }
                    }
                    // The Pair holds count first and users second; onRequestSuccess passes them to
                    // the listener in the opposite order.
                    Pair<Int, List<BaseUserEntity>>(it.optInt("count"), entity)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
            }

            override fun onRequestSuccess(t: Pair<Int, List<BaseUserEntity>>) {
                recommendListener?.onSuccessForFriendOnline(t.second, t.first)
            }
        }).interfaceName("/v2/api/online/users")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue()
    }

    /**
     * Receives only successful recommendation loads from requestData.
     */
    interface IAutoRefreshListener {
        fun onSuccess()
    }
}
