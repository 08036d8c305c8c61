/*
 * Performs the voice seat invite screen's network calls and reports each result to the
 * IModelCallback set through setCallback. The two member list requests hit the same members
 * endpoint and differ only in offset. The seat invite is handed to VoiceSeatsData, and the duet
 * invite is posted directly. Every callback is guarded against a missing listener, so results
 * arriving before setCallback, or after it is cleared with null, are dropped.
 */
package com.pelnoren.chunk.controller.activity.roomsub.voiceseats;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.InviteDuetDeputyResponseEntity;
import com.pelnoren.chunk.model.room.InviteVoiceSeatsResponseEntity;
import com.pelnoren.chunk.model.room.MembersListEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class VoiceSeatsInviteModel implements VoiceSeatsInviteContract.IModel {

    /**
     * The one listener for all results. It stays null until setCallback is called, and every
     * response checks for that.
     */
    private IModelCallback mCallback;

    @Override
    public void setCallback(IModelCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void requestMembersList(Context context, String roomId) {
        // The offset is fixed at "0" so this always loads the first page. HTTP_LOADING_NONE shows
        // no loading indicator during the request.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("roomId", roomId);
        paramMap.put("offset", "0");
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {
            @Override protected void onRequestSuccess(MembersListEntity result) {
                if (mCallback != null) {
                    mCallback.onRequestMembersListSucceed(result.getMembers(), result.getMemberNum());
                }
            }

            @Override protected void onRequestFailed(int code, String message) {
                if (mCallback != null) {
                    mCallback.onRequestMembersListFailed(code, message);
                }
            }

            // A null result object gives a null entity; any other object is wrapped in
            // MembersListEntity.
            @Override
            protected MembersListEntity onParseData(JSONObject resultObject) {
                if (resultObject == null) {
                    return null;
                }
                return new MembersListEntity(resultObject);
            }
        })
                .interfaceName("/api/room/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .param(paramMap)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestMoreMembersList(Context context, String roomId, long offset) {
        // Same endpoint as the first page, with the caller's offset turned into a decimal string,
        // for example 40 becomes "40".
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("roomId", roomId);
        paramMap.put("offset", String.valueOf(offset));
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {
            @Override
            protected void onRequestSuccess(MembersListEntity result) {
                if (mCallback != null) {
                    mCallback.onRequestMoreMembersListSucceed(result.getMembers(), result.getMemberNum());
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mCallback != null) {
                    mCallback.onRequestMoreMembersListFailed(code, message);
                }
            }

            @Override
            protected MembersListEntity onParseData(JSONObject resultObject) {
                if (resultObject == null) {
                    return null;
                }
                return new MembersListEntity(resultObject);
            }
        })
                .interfaceName("/api/room/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(paramMap)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestInviteMember(Context context, String roomId, String userId) {
        new VoiceSeatsData(context).setOperateCallback(new VoiceSeatsData.OperateCallbackAdapter() {
            @Override
            public void onRequestInviteUserSucceed(InviteVoiceSeatsResponseEntity inviteVoiceSeatsResponseEntity) {
                if (mCallback != null) {
                    mCallback.onRequestInviteMemberSucceed(inviteVoiceSeatsResponseEntity);
                }
            }

            @Override
            public void onRequestInviteUserFailed(int code, String message) {
                if (mCallback != null) {
                    mCallback.onRequestInviteMemberFailed(code, message);
                }
            }
        }).requestInviteUser(roomId, userId);
    }

    @Override
    public void requestInviteDuet(Context context, String roomId, String taskId, AccompanyEntity duetAccompanyEntity,
                                  BaseUserEntity inviteBaseUserEntity) {
        if (context == null) {
            return;
        }
        if (roomId == null) {
            return;
        }
        if (taskId == null) {
            return;
        }
        if (inviteBaseUserEntity == null) {
            return;
        }
        // It is a POST with the default loading indicator, sending roomId, taskId and the user id
        // as a string. On success, taskId, the accompaniment and the invited user come back from
        // this call's own arguments; only isFirst and inviteId are read from the response.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<InviteDuetDeputyResponseEntity>() {
            @Override
            protected void onRequestSuccess(InviteDuetDeputyResponseEntity requestBaseEntity) {
                if (mCallback != null) {
                    mCallback.onRequestInviteDuetSucceed(taskId, duetAccompanyEntity, requestBaseEntity.isFirst(),
                            requestBaseEntity.getInviteId(), inviteBaseUserEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (mCallback != null) {
                    mCallback.onRequestInviteDuetFailed(code, message);
                }
            }

            @Override
            protected InviteDuetDeputyResponseEntity onParseData(JSONObject resultObject) {
                if (resultObject == null) {
                    return null;
                }
                return new InviteDuetDeputyResponseEntity(resultObject);
            }

        })
                .interfaceName("/api/room/duet/invite")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .param("userId", String.valueOf(inviteBaseUserEntity.getUserId()))
                .buildOwn()
                .enqueue();
    }
}
