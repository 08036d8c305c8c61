/*
 * Fetches the current user's ranking record with a GET request and passes either the parsed
 * GoldenMelodyRewardEntity or the error code and message to the last UserCharmCallback that was
 * set. setCallback must be called before onRequestRankingMine, because a result that arrives while
 * mCallback is null is dropped.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GoldenMelodyRecordModel : GoldenMelodyRecordConsole.IModel {

    /**
     * Holds only one listener, so a second setCallback replaces the first.
     */
    private var mCallback: GoldenMelodyRecordConsole.IModel.UserCharmCallback? = null

    override fun setCallback(callback: GoldenMelodyRecordConsole.IModel.UserCharmCallback) {
        mCallback = callback
    }

    override fun onRequestRankingMine(atc: Context?) {
        // A null context ends the call with no request and no callback, so neither success nor
        // failure is reported.
        if (atc == null) return
        OwnRequest.OwnRequestBuilder(atc, object : OwnRequest.OwnRequestCallback<GoldenMelodyRewardEntity>() {
            override fun onRequestSuccess(entity: GoldenMelodyRewardEntity) {
                mCallback?.run {
                    onReceivedRankingMineSucceed(entity)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.run {
                    onReceivedRankingMineFailed(errno, errMsg)
                }
            }

            // Builds the entity directly from the response JSON, and a null object yields null.
            override fun onParseData(jsonObject: JSONObject?): GoldenMelodyRewardEntity? = jsonObject?.run { GoldenMelodyRewardEntity(this) }

        }).interfaceName("/api/grab/ranking/mine")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }
}
