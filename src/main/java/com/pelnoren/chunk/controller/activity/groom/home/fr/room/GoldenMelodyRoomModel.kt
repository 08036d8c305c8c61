/*
 * Fetches the grab room list with a GET to /api/grab/rooms and hands the result to the callback
 * given through setCallback. onParseData turns the response JSON into entities. onRequestSuccess
 * or onRequestFailed then forwards either the list or the error code and message. With no callback
 * set, the results are dropped.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.room

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.groom.home.fr.room.entity.GoldenMelodyGrabRoomEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.util.ArrayList

import org.json.JSONObject

class GoldenMelodyRoomModel : GoldenMelodyRoomConsole.IModel {

    private var mCallback: GoldenMelodyRoomConsole.IModel.Callback? = null

    override fun setCallback(callback: GoldenMelodyRoomConsole.IModel.Callback) {
        this.mCallback = callback
    }

    override fun onRequestGrabRooms(act: Context?) {
        // Without a context no request is made, and neither callback method runs.
        if (act == null) return
        val builder = OwnRequest.OwnRequestBuilder<ArrayList<GoldenMelodyGrabRoomEntity>>(act, object : OwnRequest.OwnRequestCallback<ArrayList<GoldenMelodyGrabRoomEntity>>() {
            override fun onRequestSuccess(entity: ArrayList<GoldenMelodyGrabRoomEntity>) {
                mCallback?.onReceivedGrabRoomsSucceed(entity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onReceivedGrabRoomsFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<GoldenMelodyGrabRoomEntity>? {
                // A null response object gives null rather than a list.
                if (jsonObject == null) return null
                val entityData = ArrayList<GoldenMelodyGrabRoomEntity>()
                // A missing rooms array yields an empty list, which the presenter treats as an
                // empty result, not as a failure.
                val roomsArray = jsonObject.optJSONArray("rooms")
                if (roomsArray != null) {
                    val count = roomsArray.length()
                    for (i in 0 until count) {
                        val index = roomsArray.optJSONObject(i)
                        val entity = GoldenMelodyGrabRoomEntity(index)
                        // Entities that fail assertSelfNonNull are skipped. For example, with
                        // three rooms of which one fails, the list holds two.
                        if (entity.assertSelfNonNull()) entityData.add(entity)
                    }
                }
                return entityData
            }
        })
        builder.interfaceName("/api/grab/rooms")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }

}
