/*
 * Fetches one page of room members over HTTP GET through OwnRequest, parses the JSON body into a
 * MembersListEntity, and passes its member list and member count to a single stored callback. The
 * first-page and next-page requests differ only in the offset parameter and in which pair of
 * callback methods receives the result. Room type picks the endpoint path.
 */
package com.pelnoren.chunk.controller.activity.roomsub.at;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.MembersListEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class AtMemberModel implements AtMemberContract.IModel {

    /**
     * This can be null: the presenter clears it on destroy, and every handler checks it, so late
     * responses are dropped.
     */
    private AtMemberContract.IModel.IModelCallback mCallback;

    @Override
    public void setCallback(IModelCallback imodelcallback) {
        mCallback = imodelcallback;
    }

    @Override
    public void requestMembersList(Context context, String roomId, final RoomConfig.RoomTypeEnum roomType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        // The first page always starts from offset "0".
        params.put("offset", "0");
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {
            @Override
            protected void onRequestSuccess(MembersListEntity responseData) {
                if (mCallback != null) {
                    // The list is handed over as returned; the presenter calls size() on it.
                    mCallback.onRequestMembersListSucceed(responseData.getMembers(), responseData.getMemberNum());
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String msg) {
                if (mCallback != null) {
                    mCallback.onRequestMembersListFailed(errorCode, msg);
                }
            }

            @Override
            protected MembersListEntity onParseData(JSONObject jsonObject) {
                // With no JSON object no entity is built, and null is returned.
                if (jsonObject == null) {
                    return null;
                }
                return new MembersListEntity(jsonObject);
            }
        }).interfaceName(roomType == RoomConfig.RoomTypeEnum.Grab ? "/api/grab/members" : "/api/room/members").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(true).param(params).buildOwn().enqueue();
    }

    @Override
    public void requestMoreMembersList(Context context, String roomId, long offset, final RoomConfig.RoomTypeEnum roomType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        // The long cursor is sent as text, for example 123456 becomes "123456".
        params.put("offset", String.valueOf(offset));
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {
            @Override
            protected void onRequestSuccess(MembersListEntity responseData) {
                if (mCallback != null) {
                    mCallback.onRequestMoreMembersListSucceed(responseData.getMembers(), responseData.getMemberNum());
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String msg) {
                if (mCallback != null) {
                    mCallback.onRequestMoreMembersListFailed(errorCode, msg);
                }
            }

            @Override
            protected MembersListEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return new MembersListEntity(jsonObject);
            }
        }).interfaceName(roomType == RoomConfig.RoomTypeEnum.Grab ? "/api/grab/members" : "/api/room/members").httpMethodEnum(HttpMethodEnum.GET).isShowToast(true).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param(params).buildOwn().enqueue();
    }
}
