/*
 * Fetches a party's member list from the "/api/party/members" GET endpoint in pages keyed by
 * offset, parses each response into a PartyJoinedMembersListEntity and forwards the members and
 * the total count to the registered callback. The first-page and later-page requests differ only
 * in the offset sent and in which pair of callback methods they report to. Both turn off the
 * request library's toast and loading indicator, leaving all feedback to the presenter. Responses
 * that arrive after the callback is cleared are dropped.
 */
package com.pelnoren.chunk.controller.activity.party.members;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.room.PartyJoinedMembersListEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class PartyJoinedMembersModel implements PartyJoinedMembersContract.IModel {

    /**
     * Null until setCallback is called and again after the presenter clears it on destroy; results
     * that arrive while it is null are discarded.
     */
    private IModelCallback mCallback;

    @Override
    public void setCallback(IModelCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void requestPartyMembersList(Context context, int partyId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("partyId", String.valueOf(partyId));
        // The first page always asks from offset "0", so a refresh starts the list over from the
        // beginning.
        param.put("offset", "0");
        new OwnRequest.OwnRequestBuilder<PartyJoinedMembersListEntity>(context, new OwnRequest.OwnRequestCallback<PartyJoinedMembersListEntity>() {
            @Override
            protected void onRequestSuccess(PartyJoinedMembersListEntity partyJoinedMembersListEntity) {
                // The field is read once into a local, so the null check and the call use the same
                // reference even if setCallback runs in between.
                IModelCallback callback = mCallback;
                if (callback != null) {
                    // The members list is passed straight through; the presenter calls size() on
                    // it without a null check.
                    callback.onRequestPartyMembersListSucceed(partyJoinedMembersListEntity.getMembers(), partyJoinedMembersListEntity.getMembersCount());
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                IModelCallback callback = mCallback;
                if (callback != null) {
                    callback.onRequestPartyMembersListFailed(code, message);
                }
            }

            @Override
            protected PartyJoinedMembersListEntity onParseData(JSONObject dataJson) {
                if (null == dataJson) {
                    // A missing data object parses to null rather than to an entity.
                    return null;
                } else {
                    return new PartyJoinedMembersListEntity(dataJson);
                }
            }
        })
                .interfaceName("/api/party/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestMorePartyMembersList(Context context, int partyId, long offset) {
        new OwnRequest.OwnRequestBuilder<PartyJoinedMembersListEntity>(context, new OwnRequest.OwnRequestCallback<PartyJoinedMembersListEntity>() {
            @Override
            protected void onRequestSuccess(PartyJoinedMembersListEntity partyJoinedMembersListEntity) {
                IModelCallback callback = mCallback;
                if (callback != null) {
                    callback.onRequestMorePartyMembersListSucceed(partyJoinedMembersListEntity.getMembers(), partyJoinedMembersListEntity.getMembersCount());
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                IModelCallback callback = mCallback;
                if (callback != null) {
                    callback.onRequestMorePartyMembersListFailed(code, message);
                }
            }

            @Override
            protected PartyJoinedMembersListEntity onParseData(JSONObject dataJson) {
                if (null == dataJson) {
                    return null;
                } else {
                    return new PartyJoinedMembersListEntity(dataJson);
                }
            }
        })
                .interfaceName("/api/party/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("partyId", String.valueOf(partyId))
                .param("offset", String.valueOf(offset))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
}
