/*
 * Fetches room banner data from the server and turns the JSON reply into two lists of
 * RoomMoreDialogAdvertisementEntity, which it hands to a RoomMoreDialogAdvertisementCallback. Both
 * public methods queue a GET to the same endpoint with no loading indicator. The chat-room variant
 * also sends a roomType parameter and turns off toasts. In each method, onParseData builds the
 * lists from the "banners" and "bannerSeats" arrays and orders the banners by weight, with ties
 * shuffled. onRequestSuccess then passes the pair's first and second lists to the callback in that
 * order. The class holds no state, so each call stands on its own.
 */
package com.pelnoren.chunk.controller.dialog.room.info

import android.content.Context
import androidx.core.util.Pair
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.util.Collections
import java.util.Random
import org.json.JSONObject

/**
 * An instance only serves to start requests, and every call builds its own request callback
 * object.
 */
class RoomMoreDialogAdvertisementData {

    /**
     * Starts the request through enqueue and returns at once. Results arrive later through
     * onRequestAdvertisementSuccess, with the sorted banners as top and the seats as list, or
     * through onRequestAdvertisementFailed when the request layer reports a failure.
     */
    fun onRequestAdvertisingSpace(context: Context, callback: RoomMoreDialogAdvertisementCallback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<ArrayList<RoomMoreDialogAdvertisementEntity>, ArrayList<RoomMoreDialogAdvertisementEntity>>>() {

            // Returns null only when the reply object itself is null; any reply that is present
            // yields a pair, even if both lists are empty.
            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<RoomMoreDialogAdvertisementEntity>, ArrayList<RoomMoreDialogAdvertisementEntity>>? {
                var pair: Pair<ArrayList<RoomMoreDialogAdvertisementEntity>, ArrayList<RoomMoreDialogAdvertisementEntity>>? = null
                if (null != jsonObject) {
                    val data = ArrayList<RoomMoreDialogAdvertisementEntity>()
                    // A missing or non-array "banners" key makes optJSONArray return null, which
                    // leaves data empty. Entries that are not JSON objects are skipped instead of
                    // failing the whole parse.
                    val jsonArray = jsonObject.optJSONArray("banners")
                    if (null != jsonArray) {
                        for (i in 0 until jsonArray.length()) {
                            val object1 = jsonArray.optJSONObject(i)
                            if (null != object1) {
                                data.add(RoomMoreDialogAdvertisementEntity(object1))
                            }
                        }
                        // With zero or one banner there is nothing to order, so the shuffle and
                        // sort are skipped.
                        if (data.size > 1) {
                            val random = Random()
                            val comparator = Comparator<RoomMoreDialogAdvertisementEntity>{ lhs, rhs ->
                                if (lhs.weight > rhs.weight) {
                                    // 降序排列
                                    -1
                                } else if (lhs.weight < rhs.weight) {
                                    1
                                } else {
                                    // 权重相同时随机排列 (the shuffle below; the stable sort keeps it)
                                    0
                                }
                            }
                            // The list is shuffled with an unseeded Random and then sorted stably,
                            // so equal weights come out in a new random order on each parse. For
                            // example, weights 5, 10, 5 always end with 10 first, but which 5
                            // comes second varies.
                            Collections.shuffle(data, random)
                            Collections.sort(data, comparator)
                        }
                    }
                    // Seats are kept in server order; unlike banners, they are neither shuffled
                    // nor sorted.
                    val datas = ArrayList<RoomMoreDialogAdvertisementEntity>()
                    val jsonArray1 = jsonObject.optJSONArray("bannerSeats")
                    if (null != jsonArray1) {
                        for (i in 0 until jsonArray1.length()) {
                            val object1 = jsonArray1.optJSONObject(i)
                            if (null != object1) {
                                datas.add(RoomMoreDialogAdvertisementEntity(object1))
                            }
                        }
                    }
                    // First holds the banners and second holds the seats; onRequestSuccess relies
                    // on this order when it calls the callback.
                    pair = Pair(data, datas)
                }
                return pair
            }

            override fun onRequestSuccess(t: Pair<ArrayList<RoomMoreDialogAdvertisementEntity>, ArrayList<RoomMoreDialogAdvertisementEntity>>) {
                callback.onRequestAdvertisementSuccess(t.first, t.second)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestAdvertisementFailed()
            }
        })
                .interfaceName("/api/room/banners")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Uses the same parsing and success path as onRequestAdvertisingSpace, but the request also
     * sends roomType=chatRoom and passes false to isShowToast.
     */
    fun onRequestAdvertisingSpaceChatRoom(context: Context, callback: RoomMoreDialogAdvertisementCallback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<ArrayList<RoomMoreDialogAdvertisementEntity>, ArrayList<RoomMoreDialogAdvertisementEntity>>>() {

            // This parser repeats the one above, so a change to how either list is built has to be
            // made in both methods to keep them consistent.
            override fun onParseData(jsonObject: JSONObject?): Pair<ArrayList<RoomMoreDialogAdvertisementEntity>, ArrayList<RoomMoreDialogAdvertisementEntity>>? {
                var pair: Pair<ArrayList<RoomMoreDialogAdvertisementEntity>, ArrayList<RoomMoreDialogAdvertisementEntity>>? = null
                if (null != jsonObject) {
                    val data = ArrayList<RoomMoreDialogAdvertisementEntity>()
                    val jsonArray = jsonObject.optJSONArray("banners")
                    if (null != jsonArray) {
                        for (i in 0 until jsonArray.length()) {
                            val object1 = jsonArray.optJSONObject(i)
                            if (null != object1) {
                                data.add(RoomMoreDialogAdvertisementEntity(object1))
                            }
                        }
                        if (data.size > 1) {
                            val random = Random()
                            val comparator = Comparator<RoomMoreDialogAdvertisementEntity>{ lhs, rhs ->
                                if (lhs.weight > rhs.weight) {
                                    // 降序排列
                                    -1
                                } else if (lhs.weight < rhs.weight) {
                                    1
                                } else {
                                    // 权重相同时随机排列 (the shuffle below; the stable sort keeps it)
                                    0
                                }
                            }
                            Collections.shuffle(data, random)
                            Collections.sort(data, comparator)
                        }
                    }
                    val datas = ArrayList<RoomMoreDialogAdvertisementEntity>()
                    val jsonArray1 = jsonObject.optJSONArray("bannerSeats")
                    if (null != jsonArray1) {
                        for (i in 0 until jsonArray1.length()) {
                            val object1 = jsonArray1.optJSONObject(i)
                            if (null != object1) {
                                datas.add(RoomMoreDialogAdvertisementEntity(object1))
                            }
                        }
                    }
                    pair = Pair(data, datas)
                }
                return pair
            }

            override fun onRequestSuccess(t: Pair<ArrayList<RoomMoreDialogAdvertisementEntity>, ArrayList<RoomMoreDialogAdvertisementEntity>>) {
                callback.onRequestAdvertisementSuccess(t.first, t.second)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
            }
        })
                .interfaceName("/api/room/banners")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomType", "chatRoom")
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }
}
