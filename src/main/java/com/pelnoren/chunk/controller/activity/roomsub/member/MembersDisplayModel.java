/*
 * Fetches one page of a room's members with an HTTP GET and hands the parsed result to whichever
 * IModelCallback is set. Grab rooms use the grab members endpoint and every other room type uses
 * the room members endpoint. Both requests send roomId and offset: the first page uses offset 0
 * and later pages use the offset given by the caller. Each response reads mCallback only when it
 * arrives.
 */
package com.pelnoren.chunk.controller.activity.roomsub.member;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.MembersListEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 房间全部成员
 */
public class MembersDisplayModel implements MembersDisplayContract.IModel {

    /**
     * The presenter sets this when its view is created and clears it when the view is destroyed;
     * responses that arrive while it is null are dropped.
     */
    private IModelCallback mCallback;


    @Override
    public void setCallback(IModelCallback callback) {
        mCallback = callback;
    }

    @Override
    public void requestMembersList(Context context,  String roomId, RoomConfig.RoomTypeEnum roomTypeEnum) {

        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        // A first page always starts at offset 0; later pages send the last member's into time
        // instead.
        params.put("offset", "0");

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {

            @Override
            protected void onRequestSuccess(MembersListEntity data) {
                if (mCallback != null) {
                    mCallback.onRequestMembersListSucceed(data.getMembers(),data.getMemberNum());
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mCallback != null) {
                    mCallback.onRequestMembersListFailed(errorCode, message);
                }
            }

            @Override
            protected MembersListEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new MembersListEntity(data);
            }
        }).interfaceName(roomTypeEnum == RoomConfig.RoomTypeEnum.Grab ? "/api/grab/members" : "/api/room/members").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .param(params)
                .buildOwn().enqueue();
    }

    @Override
    public void requestMoreMembersList(Context context, String roomId, RoomConfig.RoomTypeEnum roomTypeEnum, long offset) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        // Same request as requestMembersList except that the offset comes from the caller as its
        // decimal string, so an offset of 0 asks for the first page again.
        params.put("offset", String.valueOf(offset));
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {

            @Override
            protected void onRequestSuccess(MembersListEntity data) {
                if (mCallback != null) {
                    mCallback.onRequestMoreMembersListSucceed(data.getMembers(),data.getMemberNum());
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mCallback != null) {
                    mCallback.onRequestMoreMembersListFailed(errorCode, message);
                }
            }

            @Override
            protected MembersListEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new MembersListEntity(data);
            }
        }).interfaceName(roomTypeEnum == RoomConfig.RoomTypeEnum.Grab ? "/api/grab/members" : "/api/room/members").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(true)
                .buildOwn().enqueue();
    }
}
