/*
 * Reports to the server that a user received a room or party invitation. It takes the id from an
 * incoming invitation message and posts it together with the user id. Both public methods share
 * the name sendInviteRoomCallback and differ only by message type, and the party overload routes
 * to sendInvitePartyCallback. Requests run without loading UI or toast, and nothing is sent when
 * the application context is null.
 */
package com.pelnoren.chunk.model.chat;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.im.message.PrivateInvitationPartyMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationRoomMessage;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

public class InviteData {
    public void sendInviteRoomCallback(String userId , PrivateInvitationRoomMessage message){
        // Skips the request when the message is null or when the user id or room id is empty.
        if(null != message && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(message.getInvitationRoomId())){
            sendInviteRoomCallback(message.getInvitationRoomId(),userId);
        }
    }

    /**
     * 邀请回调
     * @param roomId 包厢id
     * @param userId 被回调人id
     */
    private void sendInviteRoomCallback(String roomId , String userId){
        Context context = BaseApplication.getContext();
        if(null != context){
            HashMap<String, String> params = new HashMap<>();
            // Null ids become empty strings, though the public caller already rejects empty ones.
            params.put("roomId", null == roomId?"":roomId);
            params.put("userIds", null == userId?"":userId);

            new HttpRequestBuilder(context).interfaceName("/api/callback/invite").httpMethodEnum(HttpMethodEnum.POST).param(params).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false).build().execute();
        }
    }


    /**
     * This overload handles party invitations despite its name and needs a non-empty party id.
     */
    public void sendInviteRoomCallback(String userId , PrivateInvitationPartyMessage message){
        if(null != message && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(message.getPartyId())){
            sendInvitePartyCallback(message.getPartyId(),userId);
        }
    }

    /**
     * 派对邀请回调
     * @param partyId 派对id
     * @param userId 被回调人id
     */
    private void sendInvitePartyCallback(String partyId , String userId){
        Context context = BaseApplication.getContext();
        if(null != context){
            HashMap<String, String> params = new HashMap<>();
            params.put("partyId", null == partyId?"":partyId);
            params.put("userIds", null == userId?"":userId);

            // Posts to the party endpoint with the same userIds key as the room callback; the
            // response is not read.
            new HttpRequestBuilder(context).interfaceName("/api/callback/invite/party").httpMethodEnum(HttpMethodEnum.POST).param(params).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false).build().execute();
        }
    }
}
