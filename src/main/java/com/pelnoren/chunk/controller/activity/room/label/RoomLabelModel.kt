/*
 * Sends the two network calls of the label screen through OwnRequest and forwards each success or
 * failure to the single registered callback. The list request parses the JSON into a
 * RoomLabelEntity. The save request sends only the fields that carry a value.
 */
package com.pelnoren.chunk.controller.activity.room.label

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.label.RoomLabelConsole.IModel
import com.pelnoren.chunk.controller.activity.room.label.RoomLabelConsole.IModel.RoomLabelCallback
import com.pelnoren.chunk.model.room.RoomLabelEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class RoomLabelModel : IModel {
    //回调方法
    var mCallBack: RoomLabelCallback? = null

    /**
     * 标签列表请求
     * /api/room/tag
     */
    override fun requestLabelList(context: Context, roomId: String) {
        // Sends a GET with no loading indicator, and the parsed entity goes to
        // onRequestLabelListSuccess.
        OwnRequest.OwnRequestBuilder(
            context,
            object :
                OwnRequest.OwnRequestCallback<RoomLabelEntity>() {
                override fun onRequestSuccess(t: RoomLabelEntity) {
                    mCallBack?.onRequestLabelListSuccess(t)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallBack?.onRequestLabelListFailed(errno, errMsg)
                }

                // A missing JSON body gives a null entity rather than an exception.
                override fun onParseData(jsonObject: JSONObject?): RoomLabelEntity? {
                    return if (jsonObject == null) null else RoomLabelEntity(jsonObject)
                }
            })
            .interfaceName("/api/room/tag")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("roomId", roomId)
            .buildOwn()
            .enqueue()
    }

    /**
     * 房间信息保存
     * /api/rooms
     */
    override fun requestSaveRoomInfo(context: Context, roomId: String, tagId: Int, roomName: String) {
        // The builder is kept in a variable so that optional params can be added one by one before
        // it is built.
        val builder: OwnRequest.OwnRequestBuilder<*> =
            OwnRequest.OwnRequestBuilder(context, object :
                OwnRequest.SimpleCallback() {
                override fun onRequestSuccess(o: Any) {
                    mCallBack?.onRequestSaveLabelSuccess()
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallBack?.onRequestSaveLabelFailed(errno, errMsg)
                }
            })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .filterErrorCode(
                    140059,
                    140058,
                    130011
                )
                .setToastStyle(0)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        // An empty roomId or roomName is left out of the request rather than sent as an empty
        // string.
        if (roomId.isNotEmpty()) {
            builder.param("roomId", roomId)
        }
        // -1 means no tag and leaves tagId out. The presenter passes -1 for an empty list, and 0
        // for a list with nothing checked, so 0 is sent.
        if (tagId != -1) {
            builder.param("tagId", tagId.toString())
        }
        if (roomName.isNotEmpty()) {
            builder.param("name", roomName)
        }
        // Building waits until after the conditional params, so all of them are part of the
        // request.
        builder.buildOwn().enqueue()
    }

    /**
     * 设置回调方法
     */
    override fun setCallback(callback: RoomLabelCallback) {
        mCallBack = callback
    }
}
