/*
 * Implements the home tab's model as two GET requests. The first fetches grab information, and the
 * second fetches the ranking notice, which it parses into three integer lists. Each request is
 * sent only when a Context is given, shows no loading indicator and has toasts enabled. Results go
 * only to the callback stored by setCallback, through null-safe calls, so anything that finishes
 * before registration is silently dropped.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.GoldenMelodyHomeEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GoldenMelodyHomeModel: GoldenMelodyHomeConsole.IModel {

    /**
     * Stays null until setCallback is called; there is no way to unregister.
     */
    private var mCallback: GoldenMelodyHomeConsole.IModel.Callback? = null

    override fun setCallback(callback: GoldenMelodyHomeConsole.IModel.Callback) {
        mCallback = callback
    }


    override fun onRequestGrabInformation(act: Context?) {
        // A null context returns early with no request sent and no callback fired.
        act ?: return
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<GoldenMelodyHomeEntity>() {
            override fun onRequestSuccess(entity: GoldenMelodyHomeEntity) {
                mCallback?.onReceivedGrabInformationSucceed(entity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onReceivedGrabInformationFailed(errno, errMsg)
            }

            // A null body parses to a null entity; otherwise GoldenMelodyHomeEntity reads the JSON
            // object itself.
            override fun onParseData(jsonObject: JSONObject?): GoldenMelodyHomeEntity? {
                return if (jsonObject != null) {
                    GoldenMelodyHomeEntity(jsonObject)
                } else {
                    null
                }
            }
        }).interfaceName("/api/grab/information")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .isShowToast(true).buildOwn().enqueue()
    }

    override fun onReceivedGrabInformationNotice(act: Context?) {
        act ?: return
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<ResponseGoldenMelodyEntity>() {
            override fun onRequestSuccess(entity: ResponseGoldenMelodyEntity) {
                mCallback?.onReceivedGoldenMelodyNoticeSucceed(entity)
            }

            // The failure code and message are dropped; the callback is told only that the request
            // failed.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onReceivedGoldenMelodyNoticeFailed()
            }

            override fun onParseData(jsonObject: JSONObject?): ResponseGoldenMelodyEntity? {
                if (jsonObject == null) {
                    return null
                }
                // A missing array leaves its list empty, and optInt turns entries that are not
                // numbers into 0. For example, {"songPoolRewards":[5,"x"]} yields songPool [5, 0],
                // and the other two lists are empty.
                val songPool = arrayListOf<Int>()
                val championRewards = arrayListOf<Int>()
                val mvpRewards = arrayListOf<Int>()
                val songPoolArr = jsonObject.optJSONArray("songPoolRewards")
                songPoolArr?.let {
                    val length = songPoolArr.length()
                    for (i in 0 until length) {
                        songPool.add(songPoolArr.optInt(i))
                    }
                }
                val championRewardsArr = jsonObject.optJSONArray("championRewards")
                championRewardsArr?.let {
                    val length = it.length()
                    for (i in 0 until length) {
                        championRewards.add(it.optInt(i))
                    }
                }
                // The key is read with exactly this capitalisation.
                val mvpRewardsArr = jsonObject.optJSONArray("MVPRewards")
                mvpRewardsArr?.let {
                    val length = it.length()
                    for (i in 0 until length) {
                        mvpRewards.add(it.optInt(i))
                    }
                }
                // Lists are passed in this order: song pool, champion, MVP.
                return ResponseGoldenMelodyEntity(songPool, championRewards, mvpRewards)
            }
        }).interfaceName("/api/grab/ranking/notice")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .isShowToast(true).buildOwn().enqueue()

    }

}
