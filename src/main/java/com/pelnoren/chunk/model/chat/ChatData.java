/*
 * Wraps the chat-related server calls, each built with the OwnRequest builder on the stored
 * context and enqueued without a loading indicator. For each call a callback turns the response
 * JSON into entities in onParseData, then forwards success or failure to a listener interface
 * declared beside the method. The friend and group calls echo their paging cursor (offsetTime or
 * createTime) back so callers can match responses to pages. The relationship check updates IM
 * state (blacklist, chat removal, friend sync) before notifying its listener. The follow call
 * sends IM messages while parsing. Cursors and filters are sent only when set.
 */
package com.pelnoren.chunk.model.chat;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.chat.launch.entity.ChatLaunchGroupEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatData {

    public static final String TYPE_YACHT = "yacht";
    public static final String COUPLE_INVITE = "coupleInvite";//邀请情侣聊天

    private final Context context;

    public ChatData(Context context) {
        this.context = context;
    }

    /**
     * Passes an empty searchType, which the full method then leaves out of the request.
     */
    public void requestFriend(int offsetTime, String searchName, IRequestFriendListener listener) {
        this.requestFriend(offsetTime, searchName, "", listener);
    }

    public void requestFriend(final int offsetTime, final String searchName, String searchType,
                              final IRequestFriendListener listener) {

        OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>> callback = new OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
            @Override
            protected void onRequestSuccess(ArrayList<FriendsInfo> data) {
                if (listener != null) {
                    // count is the number of friends parsed into the list.
                    listener.onSuccess(data, offsetTime, data.size());
                }
            }

            @Override
            protected void onRequestFailed(int status, String msg) {
                if (listener != null) {
                    listener.onFailed(status, msg, offsetTime);
                }
            }

            @Override
            protected ArrayList<FriendsInfo> onParseData(JSONObject dataObject) {
                if (dataObject == null) {
                    return null;
                }
                // A missing or empty "friends" array gives an empty list, not null; entries that
                // are not JSON objects are skipped.
                JSONArray list = dataObject.optJSONArray("friends");
                ArrayList<FriendsInfo> friendsInfos = new ArrayList<FriendsInfo>();
                if (list != null && list.length() > 0) {
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject friendsObject = list.optJSONObject(i);
                        if (friendsObject != null) {
                            friendsInfos.add(new FriendsInfo(friendsObject));
                        }
                    }
                }
                return friendsInfos;
            }
        };

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/api/chat/friends")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offsetTime", String.valueOf(offsetTime));

        // Optional filters are added only when non-empty.
        if (!TextUtils.isEmpty(searchName)) {
            builder.param("searchName", searchName);
        }
        if (!TextUtils.isEmpty(searchType)) {
            builder.param("searchType", searchType);
        }

        builder.buildOwn().enqueue();
    }

    public static interface IRequestFriendListener {
        public void onSuccess(ArrayList<FriendsInfo> infos, int offsetTime, int count);

        public void onFailed(int status, String msg, int offsetTime);
    }

    public void requestGroup(final long createTime, final IRequestGroupListener listener) {
        OwnRequest.OwnRequestCallback<ArrayList<ChatLaunchGroupEntity>> callback = new OwnRequest.OwnRequestCallback<ArrayList<ChatLaunchGroupEntity>>() {
            @Override
            protected void onRequestSuccess(ArrayList<ChatLaunchGroupEntity> data) {
                if (listener != null) {
                    listener.onSuccess(data, createTime, data.size());
                }
            }

            @Override
            protected void onRequestFailed(int status, String msg) {
                if (listener != null) {
                    listener.onFailed(status, msg, createTime);
                }
            }

            @Override
            protected ArrayList<ChatLaunchGroupEntity> onParseData(JSONObject dataObject) {
                if (dataObject == null) {
                    return null;
                }
                ArrayList<ChatLaunchGroupEntity> groups = new ArrayList<ChatLaunchGroupEntity>();
                // Same parsing rules as the friend list: missing array gives an empty list,
                // non-object entries are skipped.
                JSONArray groupsList = dataObject.optJSONArray("list");
                if (groupsList != null && groupsList.length() > 0) {
                    int length = groupsList.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject groupObject = groupsList.optJSONObject(i);
                        if (groupObject != null) {
                            groups.add(new ChatLaunchGroupEntity(groupObject));
                        }
                    }
                }
                return groups;
            }
        };

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/v2/api/group/chats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // A createTime of 0 leaves the cursor parameter out entirely.
        if (createTime != 0) {
            builder.param("createTime", String.valueOf(createTime));
        }
        builder.buildOwn().enqueue();
    }

    public static interface IRequestGroupListener {
        public void onSuccess(ArrayList<ChatLaunchGroupEntity> groups, long createTime, int count);

        public void onFailed(int status, String msg, long createTime);
    }

    public void requestCheckRelationship(final int userId, final ICheckRelationshipListener listener) {

        // An invalid id or a null listener returns at once, with no request and no callback.
        if (userId < 1) {
            return;
        }

        if (listener == null) {
            return;
        }


        // JsonCallback hands the raw data object to onRequestSuccess without a separate parse
        // step.
        OwnRequest.OwnRequestCallback callback = new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject data) {
                // optInt yields 0 for a missing key, so a missing "relationShip" counts as not a
                // friend. canPhoneLevel is read from "sendCharm".
                int isFriend = data.optInt("relationShip");
                int blockType = data.optInt("blockRelation");
                int canChatLevel = data.optInt("canChatLevel");
                int canPhoneLevel = data.optInt("sendCharm");

                int isOnline = data.optInt("isOnline");
                JSONObject userJSON = data.optJSONObject("user");
                BaseUserEntity userEntity = new BaseUserEntity(userJSON);
                // An entity that fails assertSelfNonNull becomes null, and the friend sync and
                // updateTargetUser steps below are then skipped.
                if (!userEntity.assertSelfNonNull()) {
                    userEntity = null;
                }

                // With isFriend 0: blockType 2 means the other user blocked this one, any other
                // positive blockType means this user blocked them, and 0 or below removes the
                // chat. A negative isFriend matches neither branch and goes straight to the steps
                // below.
                if (isFriend == 0) {//不是好友关系
                    if (blockType > 0) {//黑名单关系
                        if (blockType == 2) {//对方把自己拉黑
                            IMManagerParty.instance().addBlackList(userId, true);
                            listener.onBlackList();
                        } else {//自己把对方拉黑
                            IMManagerParty.instance().addBlackList(userId, false);
                            listener.onSelfBlackList();
                        }
                    } else {//无任何关系
                        IMManagerParty.instance().removeChat(userId);
                        listener.onNoneChat();
                    }
                } else if (isFriend > 0) {//是好友关系
                    if (userEntity != null) {
                        // The local friend sync runs only with a valid entity, but onRelation is
                        // called either way, possibly with null.
                        IMManagerParty.instance().getExtChat().callAsyncPrivateFriendLocal(ChatData.this.context, userEntity, isFriend);
                    }
                    listener.onRelation(userEntity, isFriend, canChatLevel, canPhoneLevel);
                }

                // Runs after whichever branch was taken, so every success ends with the online
                // flag and, when valid, the target user.
                if (userEntity != null) {
                    listener.updateTargetUser(userEntity);
                }
                listener.onReceivedIsOnline(isOnline);
            }

            @Override
            protected void onRequestFailed(int status, String msg) {
                // Status and message are dropped; toasts are turned off for this request below.
                listener.onError();
            }
        };

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/api/user/relationship")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("targetUserId", String.valueOf(userId));

        builder.isShowToast(false).buildOwn().enqueue();

    }

    public static interface ICheckRelationshipListener {
        public void onBlackList();

        public void onNoneChat();

        public void onSelfBlackList();

        public void onRelation(BaseUserEntity chatBaseUserEntity, int isFriend, int canChatLevel, int canPhoneLevel);

        public void updateTargetUser(BaseUserEntity chatBaseUserEntity);

        public void onError();

        void onReceivedIsOnline(int isOnline);
    }

    /**
     * 关注,静音
     *
     * @param source 来源,为空时不传
     */
    public void addAttentionSilence(final BaseUserEntity user, final String source, final IAttentionSilenceListener listener) {
        // Read when the call is made, not when the reply arrives.
        VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
        OwnRequest.OwnRequestCallback callback = new OwnRequest.OwnRequestCallback<FollowResponseOfPostEntity>() {
            @Override
            protected void onRequestSuccess(FollowResponseOfPostEntity data) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            // On failure the listener is not called, and its interface has no failure method.
            @Override
            protected void onRequestFailed(int status, String msg) {

            }

            @Override
            protected FollowResponseOfPostEntity onParseData(JSONObject dataObject) {
                if (dataObject == null) {
                    return null;
                }
                FollowResponseOfPostEntity data = new FollowResponseOfPostEntity(dataObject);
                // The IM sync and follow messages go out during parsing, before the listener's
                // onSuccess.
                IMManagerParty.instance()
                        .sendMessageOfSyncPrivateFriend(user, data.getRelationShip())
                        .sendMessageOfFollowV2(user, data);
                return data;
            }
        };
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/api/user/follows")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("targetUserId", String.valueOf(user.getUserId()));
        if (!TextUtils.isEmpty(source)) {
            builder.param("source", source);
        }
        // playMode is added only while in a room whose play mode is non-null.
        if (manager != null) {//当前在房间中时附带玩法模式
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = manager.provideConsole().room().provideRoomPlayMode();
            if (mode != null) {
                builder.param("playMode", mode.type);
            }
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }

    public static interface IAttentionSilenceListener {
        public void onSuccess(FollowResponseOfPostEntity data);
    }

    /**
     * 获取用户挂件信息
     */
    public void requestUserPendant(int userId, final IRequestUserPendantListener listener) {
        OwnRequest.OwnRequestCallback callback = new OwnRequest.OwnRequestCallback<BaseInfo>() {
            @Override
            protected void onRequestSuccess(BaseInfo data) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            protected BaseInfo onParseData(JSONObject dataObject) {
                if (dataObject != null) {
                    // optJSONObject returns null when "pendant" is missing, and that null is
                    // passed on to BaseInfo.
                    JSONObject pendantJSON = dataObject.optJSONObject("pendant");
                    return new BaseInfo(pendantJSON);
                }
                return null;
            }

            @Override
            protected void onRequestFailed(int status, String msg) {

            }
        };
        new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/api/user/decorations/pendant")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userId", String.valueOf(userId))
                .isShowToast(true)
                .buildOwn().enqueue();
    }

    public static interface IRequestUserPendantListener {
        public void onSuccess(BaseInfo baseInfo);
    }
}
