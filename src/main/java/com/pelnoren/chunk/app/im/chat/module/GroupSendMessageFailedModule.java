/*
 * Reports to the server, as a fire-and-forget POST, that sending a group chat message failed for
 * the given user and group.
 */
package com.pelnoren.chunk.app.im.chat.module;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

public class GroupSendMessageFailedModule {

    private final Context context;

    public GroupSendMessageFailedModule(Context context){
        this.context = context;
    }

    public void sendingGroupMessageError(int userId , String groupId){
        if (context == null || groupId == null){
            return;
        }
        // The ignoring callback, no loading indicator and no toast keep the report out of the
        // user's view; a null context or group id sends nothing.
        new OwnRequest.OwnRequestBuilder(context , new OwnRequest.IgnoreCallback())
                .interfaceName("/v2/api/group/chat/im/error")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("groupId" , groupId)
                .param("userId" , String.valueOf(userId))
                .filterErrorCode(460017)
                .isShowToast(false)
                .buildOwn().enqueue();
    }
}
