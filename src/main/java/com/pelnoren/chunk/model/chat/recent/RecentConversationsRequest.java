/*
 * Loads the user's recent conversations in two chained HTTP calls. The GET to the conversations
 * endpoint is parsed into a RecentConversationsResponseEntity. When that response includes group
 * conversations, a POST fetches the user's member settings for those group ids, and one
 * ChatRecentInfo is built per matched group and appended to the private-conversation list. Results
 * reach the caller from inside onParseData rather than onRequestSuccess, and each callback echoes
 * the sendTime it was asked with. A separate call checks whether a group chat may be created and
 * reports success or failure.
 */
package com.pelnoren.chunk.model.chat.recent;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes;
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentConversationsRequest {

    /**
     * If context or callback is null, nothing is sent and no callback ever fires.
     */
    public void requestRecentConversations(final Context context,
                                           final long loginTime,
                                           final long sendTime,
                                           final RecentConversationsRequestCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        final OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<RecentConversationsResponseEntity>() {
                    @Override
                    protected void onRequestFailed(int errorCode, String errorName) {
                        // Every failure of the first request is forwarded. Error code 4900001
                        // additionally shows the server's error text as a toast.
                        callback.onRequestRecentConversationsFailed(sendTime, errorCode, errorName);
                        if (errorCode == 4900001) {
                            ToastUtils.showText(errorName);
                        }

                    }

                    @Override
                    protected RecentConversationsResponseEntity onParseData(JSONObject jsonObject) {
                        // A null body produces no callback from this request at all.
                        if (jsonObject == null) {
                            return null;
                        }
                        final RecentConversationsResponseEntity responseEntity
                                = new RecentConversationsResponseEntity(jsonObject);
                        // An entity without a "conversations" array fails this check, so no
                        // success callback is sent, though the entity is still returned.
                        if (responseEntity.assertSelfNonNull()) {
                            HashMap<String, RecentConversationsResponseEntity.GroupConversationParams> recentGroupConversationsGroups
                                    = responseEntity.getRecentGroupConversationsGroups();
                            // A non-empty group map defers the success callback to the settings
                            // request. An empty or null map sends the private list straight away.
                            if (recentGroupConversationsGroups != null && recentGroupConversationsGroups.size() != 0) {
                                JSONArray groupIdsJsonArr = new JSONArray();
                                // The ids come from HashMap keys, so their order is arbitrary.
                                // Settings are later matched by groupId, not by position.
                                for (String gid : recentGroupConversationsGroups.keySet()) {
                                    groupIdsJsonArr.put(gid);
                                }
                                new OwnRequest.OwnRequestBuilder(context,
                                        new OwnRequest.OwnRequestCallback<Object>() {
                                            @Override
                                            protected void onRequestFailed(int errorCode, String errorName) {
                                                // A failure of the settings request is reported as a
                                                // failure of the whole load, even though the private
                                                // conversations were parsed.
                                                callback.onRequestRecentConversationsFailed(sendTime, errorCode, errorName);
                                                if (errorCode == 4900001) {
                                                    ToastUtils.showText(errorName);
                                                }
                                            }

                                            @Override
                                            protected Object onParseData(JSONObject jsonObject) {
                                                if (jsonObject != null) {
                                                    final List<ChatRecentInfo> recentInfos
                                                            = responseEntity.getRecentConversations();
                                                    JSONArray settings = jsonObject.optJSONArray("settings");
                                                    // Group entries are added only when the settings
                                                    // count equals the requested id count. For example,
                                                    // 3 ids requested with 2 settings returned adds no
                                                    // group entries, and the callback still succeeds
                                                    // with the private list only.
                                                    if (settings != null && settings.length() == groupIdsJsonArr.length()) {
                                                        for (int i = 0, len1 = settings.length(); i < len1; i++) {
                                                            JSONObject jo = settings.optJSONObject(i);
                                                            if (jo != null) {
                                                                String gid = jo.optString("groupId", "");
                                                                if (!TextUtils.isEmpty(gid)) {
                                                                    RecentConversationsResponseEntity.GroupConversationParams params
                                                                            = recentGroupConversationsGroups.get(gid);
                                                                    if (params != null) {
                                                                        try {
                                                                            // Injects the group's type (1 family, 2 VIP) into
                                                                            // the settings JSON before it is parsed into
                                                                            // personal attributes.
                                                                            jo.put("groupType", params
                                                                                    .group.getGroupType());
                                                                            final ChatGroupPersonalAttrsEntity attrsEntity
                                                                                    = new ChatGroupPersonalAttrsEntity(jo);
                                                                            final ChatGroupAttributes attributes
                                                                                    = new ChatGroupAttributes(loginTime,
                                                                                    params.group, attrsEntity);
                                                                            final ChatRecentInfo recentInfo
                                                                                    = new ChatRecentInfo(attributes);
                                                                            // The last message id is set to 0. Status and time
                                                                            // come from the preview message parsed in the first
                                                                            // response.
                                                                            recentInfo.setLastMsgId(0L);
                                                                            recentInfo.setLastMsgStatus(params.message
                                                                                    .getStatus());
                                                                            recentInfo.setLastMsgTime(params.message
                                                                                    .getSendTime());
                                                                            recentInfo.setAbstractMessage(params.message);
                                                                            // The group entry is appended to the list owned by
                                                                            // responseEntity, after the private entries.
                                                                            recentInfos.add(recentInfo);
                                                                        } catch (JSONException ignore) {}
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Sent once for the whole settings response, whether
                                                    // or not any group matched.
                                                    callback.onRequestRecentConversationsSucceed(sendTime, recentInfos);
                                                    // A non-null object is returned on parse; a null
                                                    // body returns null and sends no callback.
                                                    return GENERIC_OBJECT;
                                                } else {
                                                    return null;
                                                }
                                            }

                                            @Override
                                            protected void onRequestSuccess(Object responseEntity) {}
                                        })
                                        .interfaceName("/v2/api/group/chat/member/settings")
                                        .httpMethodEnum(HttpMethodEnum.POST)
                                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                                        .param("groupIds", groupIdsJsonArr.toString())
                                        .isShowToast(false)
                                        .buildOwn()
                                        .enqueue();
                            } else {
                                callback.onRequestRecentConversationsSucceed(sendTime, responseEntity
                                        .getRecentConversations());
                            }
                        }
                        return responseEntity;
                    }

                    @Override
                    protected void onRequestSuccess(RecentConversationsResponseEntity responseEntity) {

                    }
                })
                .isShowToast(true)
                .interfaceName("/v2/api/user/chat/conversations")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(4900001);
        // sendTime is sent only when positive; zero or a negative value omits the parameter.
        if (sendTime > 0) {
            builder.param("sendTime", Long.toString(sendTime));
        }
        builder.buildOwn().enqueue();
    }

    /**
     * Calls the group-chat check endpoint. Success is reported without looking at the response
     * body; error codes go to the failure callback.
     */
    public void requestCreateGroupChat(final Context context,
                                       final CreateGroupChatCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject jsonObject) {
                callback.onCreateGroupChatCallbackSucceed();
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorName) {
                callback.onCreateGroupChatCallbackFailed(errorCode, errorName);
            }
        })
                .interfaceName("/v2/api/group/chat/check")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(130031, 460062)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Both methods receive the sendTime passed to requestRecentConversations, so the caller can
     * match each result to its request.
     */
    public interface RecentConversationsRequestCallback {
        void onRequestRecentConversationsSucceed(long sendTime,
                                                 List<ChatRecentInfo> entities);
        void onRequestRecentConversationsFailed(long sendTime,
                                                int errorCode,
                                                String errorName);
    }

    public interface CreateGroupChatCallback {
        void onCreateGroupChatCallbackSucceed();
        void onCreateGroupChatCallbackFailed(int errorCode, String errorName);
    }

}
