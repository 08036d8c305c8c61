/*
 * Supplies the chest-type filter options and fetches treasure records with a GET request,
 * reporting results to the callback set through setCallback. onParseData stores the response's tip
 * text and page size in fields. onRequestSuccess then reads those fields, so both values come from
 * the latest parsed response. Failures are split by errno into a no-permission callback and an
 * ordinary failure that carries the request offset.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import java.util.ArrayList
import org.json.JSONObject

/**
 * 宝箱
 */
class VoiceChatRoomPopTreasureModel : VoiceChatRoomPopTreasureContract.IModel {
    private var mCallback: VoiceChatRoomPopTreasureContract.IModel.IModelCallback? = null
    private var mTips: String? = null
    /**
     * Defaults to 10 and is overwritten by each parsed response, including its own default of 10
     * when "pageSize" is absent.
     */
    private var mPageSize = 10

    override fun setCallback(callback: VoiceChatRoomPopTreasureContract.IModel.IModelCallback?) {
        this.mCallback = callback
    }

    /**
     * The first entry has an empty id and is preselected; an empty id sends no treasureType, so it
     * lists every type.
     */
    override fun provideChooseEntity(context: Context): Array<PopChooseTypeWindow.PopChooseTypeEntity> {
        return arrayOf(
            PopChooseTypeWindow.PopChooseTypeEntity("", context.getString(R.string.pop_multiple_all_treasure_box), true),
            PopChooseTypeWindow.PopChooseTypeEntity("bronze", context.getString(R.string.pop_bronze), false),
            PopChooseTypeWindow.PopChooseTypeEntity("silver", context.getString(R.string.pop_silver), false),
            PopChooseTypeWindow.PopChooseTypeEntity("gold", context.getString(R.string.pop_gold), false)
        )
    }

    override fun onRequestPopTreasureData(context: Context, roomId: Int, offset: Long, typeEntity: PopChooseTypeWindow.PopChooseTypeEntity?) {
        val requestBuilder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<RecordTreasureInfo>>() {

            // A null body or a missing "treasures" array produces an empty list, which the view
            // shows as its empty state.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<RecordTreasureInfo> {
                val treasureList = ArrayList<RecordTreasureInfo>()
                if (jsonObject != null) {
                    val treasureJsons = jsonObject.optJSONArray("treasures")
                    // optString yields an empty string rather than null when "text" is absent.
                    mTips = jsonObject.optString("text")
                    mPageSize = jsonObject.optInt("pageSize", 10)
                    if (treasureJsons != null) {
                        for (index in 0 until treasureJsons.length()) {
                            val treasureJson = treasureJsons.optJSONObject(index)
                            val treasureInfo = RecordTreasureInfo(treasureJson)
                            treasureList.add(treasureInfo)
                        }
                    }
                }
                return treasureList
            }

            override fun onRequestSuccess(data: ArrayList<RecordTreasureInfo>) {
                // Passes back the offset of this request so the receiver can tell a first page (0)
                // from a later one.
                mCallback?.onReceivedPopTreasureChestSuccess(data, mTips, offset, mPageSize)
            }

            override fun onRequestFailed(errno: Int, errmsg: String?) {
                // 100007: no permission to view the treasure records
                if (errno == 100007) {
                    mCallback?.onReceivedPopTreasureChestNoPermission()
                } else {
                    mCallback?.onReceivedPopTreasureChestFailed(offset)
                }
            }
        })
        requestBuilder.interfaceName("/v2/api/room/record/treasures")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
                .param("roomId", roomId.toString())
        // The first page sends no offsetTime; later pages send the adapter's last offset.
        if (offset != 0L) requestBuilder.param("offsetTime", offset.toString())
        // TextUtils.isEmpty is true for both null and "", so a null typeEntity and the "all" entry
        // both send no filter.
        if (!TextUtils.isEmpty(typeEntity?.id)) requestBuilder.param("treasureType", typeEntity?.id)
        val request = requestBuilder.buildOwn()
        request.enqueue()
    }


}
