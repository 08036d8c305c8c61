/*
 * Parses the reply's beats array into a list of FlashDuetAccompanyEntity and stores that list in
 * the model's console information while parsing. On success it hands the list to callback with
 * true; on failure it calls onRequestFail and drops errno and errMsg.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity

import java.util.ArrayList

import org.json.JSONObject

class RequestInviteBeatsCallback(private val callback: FlashDuetRoomContract.IModel.IRequestInviteBeatsCallback, private val model: FlashDuetRoomModel) : OwnRequest.OwnRequestCallback<ArrayList<FlashDuetAccompanyEntity>>() {

    override fun onRequestSuccess(t: ArrayList<FlashDuetAccompanyEntity>) {
        callback.onRequestSuccess(t, true)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        callback.onRequestFail()
    }

    override fun onParseData(jsonObject: JSONObject?): ArrayList<FlashDuetAccompanyEntity> {
        val jsonArray = jsonObject?.optJSONArray("beats")
        // A null object or a missing beats array gives length 0 and an empty list, which is still
        // passed to updateTacitBeats.
        val length = jsonArray?.length() ?: 0
        return ArrayList<FlashDuetAccompanyEntity>().apply {
            for (i in 0 until length) {
                add(FlashDuetAccompanyEntity(jsonArray?.optJSONObject(i)))
            }
            // This runs inside onParseData, before onRequestSuccess. It is skipped when
            // model._console or its information() is null.
            model._console?.information()?.updateTacitBeats(this)
        }
    }

}
