/*
 * Sends moderation requests for voice rooms, group chats and families: mute and unmute chat, mic
 * bans, kicks, singer removal and seat removal. It reports each outcome to one of several optional
 * listener fields. Each public request method builds an OwnRequest callback, sets endpoint, HTTP
 * method and parameters, then enqueues; none returns a value, so results arrive only through the
 * listeners. Callbacks read the listener fields when the response comes back, so a listener set or
 * cleared after enqueue but before the reply still decides who hears it. The family kick-out
 * chains a check request before the delete request, and the group kick-out sends an IM notice
 * while parsing.
 */
package com.pelnoren.chunk.controller.presenter.room;

import android.content.Context;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity;
import com.pelnoren.chunk.model.room.DisabledGroupUserEntity;
import com.pelnoren.chunk.model.room.DisabledUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.UserSettingEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds one Context and one slot per listener kind; the forbid listener receives both room and
 * group mute results, and the allow listener receives their reversals.
 */
public class UserSettingsData {
    /**
     * Type codes for a mute action, 0 for chat and 1 for mic; none of the request methods below
     * reads them.
     */
    public static final int TYPE_CHAT = 0;  //禁言类型,禁言
    public static final int TYPE_MIC = 1;   //禁言类型,禁麦
    /**
     * Passed to every OwnRequestBuilder and handed back to the singer and seat listeners so they
     * can show UI without holding their own Context.
     */
    private final Context mContext;
    /**
     * Settable through setListener, but none of the request methods below invokes it.
     */
    private UserSettingsListener mListener;
    /**
     * Receives the results of requestForbidChat, requestForbidMic and requestGroupForbidChat; when
     * null, those results are dropped without notice.
     */
    private UserSettingsForbidListener mForbidOperateListener;
    /**
     * Receives the results of requestAllowChat, requestAllowMic and requestGroupAllowChat; when
     * null, those results are dropped without notice.
     */
    private UserSettingsAllowListener mAllowOperateListener;
    /**
     * Shared by requestKickOut and requestFamilyKickOut; it only hears about success, since both
     * failure handlers are empty.
     */
    private IOnRequestKickOutListener mOnRequestKickOutListener;
    private SingerUnderMicListener mSingerUnderMicListener;
    private UserVoiceSettingsForbidListener mUserVoiceSettingsForbidListener;
    private ChatRoomUnderMicListener mChatRoomUnderMicListener;

    /**
     * Keeps the Context for later requests; no request is sent here.
     */
    public UserSettingsData(Context context) {
        mContext = context;
    }

    /**
     * The setters replace the field, and passing null stops later callbacks of that kind from
     * being delivered.
     */
    public void setListener(UserSettingsListener listener) {
        this.mListener = listener;
    }

    public void setAllowOperateListener(UserSettingsAllowListener allowOperateListener) {
        this.mAllowOperateListener = allowOperateListener;
    }

    public void setForbidOperateListener(UserSettingsForbidListener forbidOperateListener) {
        this.mForbidOperateListener = forbidOperateListener;
    }

    public void setKickOutListener(IOnRequestKickOutListener kickOutListener){
        this.mOnRequestKickOutListener = kickOutListener;
    }

    public void setSingerUnderMicListener(SingerUnderMicListener singerUnderMicListener) {
        this.mSingerUnderMicListener = singerUnderMicListener;
    }

    public void setVoiceForbidOperateListener(UserVoiceSettingsForbidListener forbidListener) {
        mUserVoiceSettingsForbidListener = forbidListener;
    }

    public void setChatRoomUnderMicListener(ChatRoomUnderMicListener chatRoomUnderMicListener) {
        mChatRoomUnderMicListener = chatRoomUnderMicListener;
    }

    /**
     * 禁言
     */
    public void requestForbidChat(String userId, String roomId, String duration) {
        // The response is typed as DisabledUserEntity, so the success listener gets the parsed
        // mute record rather than the raw JSON.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<DisabledUserEntity>() {
            @Override
            protected void onRequestSuccess(DisabledUserEntity object) {
                if (mForbidOperateListener != null) {
                    mForbidOperateListener.onRequestForbidChatSucceed(object);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mForbidOperateListener != null) {
                    mForbidOperateListener.onRequestForbidChatFailed(errorCode, message);
                }
            }

            @Override
            protected DisabledUserEntity onParseData(JSONObject jsonObject) {
                // A missing body yields a null entity rather than a constructor call on null, and
                // that null is what onRequestSuccess then receives.
                if (jsonObject == null) {
                    return null;
                }
                return new DisabledUserEntity(jsonObject);
            }
        });
        // POST to the chat-forbid endpoint creates the mute; requestAllowChat uses the same path
        // with DELETE to lift it. Duration is sent as the given string, unparsed here.
        ownRequestBuilder.interfaceName("/api/room/member/forbid/chat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("userId", userId)
                .param("roomId", roomId)
                .param("duration", duration)
                .buildOwn()
                .enqueue();
    }

    /**
     * 解禁言
     */
    public void requestAllowChat(final String userId, String roomId) {
        // SimpleCallback ignores the body; success is reported with the userId captured from the
        // argument, which is why it is declared final.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                if (mAllowOperateListener != null) {
                    mAllowOperateListener.onRequestAllowChatSucceed(userId);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mAllowOperateListener != null) {
                    mAllowOperateListener.onRequestAllowChatFailed(errorCode, message);
                }
            }
        });
        // isShowToast(false) turns off OwnRequest's own toast for this unmute, so any message is
        // left to the listener.
        ownRequestBuilder.interfaceName("/api/room/member/forbid/chat")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("userId", userId)
                .param("roomId", roomId)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * The int userId is converted with String.valueOf for the form parameter, e.g. 1024 becomes
     * "1024".
     */
    public void requestGroupForbidChat(int userId, String groupId, String duration) {
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<DisabledGroupUserEntity>() {
            @Override
            protected void onRequestSuccess(DisabledGroupUserEntity result) {
                if (mForbidOperateListener != null) {
                    mForbidOperateListener.onRequestGroupForbidChatSucceed(result);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mForbidOperateListener != null) {
                    mForbidOperateListener.onRequestGroupForbidChatFailed(errorCode, message);
                }
            }

            @Override
            protected DisabledGroupUserEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return new DisabledGroupUserEntity(jsonObject);
            }
        });
        // The group mute uses the v2 group endpoint and groupId instead of roomId, but reports to
        // the same forbid listener through its group-specific methods.
        ownRequestBuilder.interfaceName("/v2/api/group/chat/member/forbid")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("userId",String.valueOf(userId))
                .param("groupId", groupId)
                .param("duration", duration)
                .buildOwn()
                .enqueue();
    }
    /**
     * Lifts a group mute by sending DELETE to the same path that requestGroupForbidChat POSTs to,
     * and reports through the allow listener.
     */
    public void requestGroupAllowChat(int userId, String groupId){
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<DisabledGroupUserEntity>() {
            @Override
            protected void onRequestSuccess(DisabledGroupUserEntity object) {
                if (mAllowOperateListener != null){
                    mAllowOperateListener.onRequestGroupAllowChatSucceed(object);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mAllowOperateListener != null){
                    mAllowOperateListener.onRequestGroupAllowChatFailed(errorCode,message);
                }
            }

            // Unlike the other parsers here, this one has no null check and passes the JSON
            // straight to the entity constructor.
            @Override
            protected DisabledGroupUserEntity onParseData(JSONObject jsonObject) {
                return new DisabledGroupUserEntity(jsonObject);
            }
        });
        ownRequestBuilder.interfaceName("/v2/api/group/chat/member/forbid")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("userId",String.valueOf(userId))
                .param("groupId", groupId)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * 禁麦
     */
    public void requestForbidMic(String userId, String roomId, String duration) {
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<DisabledUserEntity>() {
            @Override
            protected void onRequestSuccess(DisabledUserEntity object) {
                if (mForbidOperateListener != null) {
                    mForbidOperateListener.onRequestForbidMicSucceed(object);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mForbidOperateListener != null) {
                    mForbidOperateListener.onRequestForbidMicFailed(errorCode, message);
                }
            }

            @Override
            protected DisabledUserEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return new DisabledUserEntity(jsonObject);
            }
        });
        ownRequestBuilder.interfaceName("/api/room/member/forbid/micqueues")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("userId", userId)
                .param("roomId", roomId)
                .param("duration", duration)
                .buildOwn()
                .enqueue();
    }

    /**
     * 解禁麦
     */
    public void requestAllowMic(final String userId, String roomId) {
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                if (mAllowOperateListener != null) {
                    mAllowOperateListener.onRequestAllowMicSucceed(userId);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mAllowOperateListener != null) {
                    mAllowOperateListener.onRequestAllowMicFailed(errorCode, message);
                }
            }
        });
        ownRequestBuilder.interfaceName("/api/room/member/forbid/micqueues")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("userId", userId)
                .param("roomId", roomId)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * Removes a member from a group chat with a PATCH to the leave endpoint, then tells other
     * members through the IM message sender.
     */
    public void requestKickOut(String userId,String groupId){
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<DisabledGroupUserEntity>() {
            @Override
            protected void onRequestSuccess(DisabledGroupUserEntity result) {
                if (mOnRequestKickOutListener != null){
                    mOnRequestKickOutListener.onKickOutSucceed();
                }
            }

            @Override
            protected DisabledGroupUserEntity onParseData(JSONObject jsonObject) {
                // The IM broadcast runs inside onParseData, so it goes out when the response is
                // parsed, ahead of onRequestSuccess and before the null check below. Moving it
                // would change whether it is sent when the body is absent.
                DisabledGroupUserEntity disabledGroupUserEntity = new DisabledGroupUserEntity(jsonObject);
                //通知大家该用户被踢了
                IMManagerParty.instance().getExtChat().getMessageSender().sendGroupMute(disabledGroupUserEntity);
                if (jsonObject == null){
                    return null;
                }
                return disabledGroupUserEntity;
            }

            // Failures are not forwarded to any listener; with isShowToast(true) the only feedback
            // left is OwnRequest's own toast.
            @Override
            protected void onRequestFailed(int errorCode, String message) {

            }
        });
        ownRequestBuilder.interfaceName("/v2/api/group/chat/leave")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("userId",userId)
                .param("groupId",groupId)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }
    /**
     * 查询小家族成员资料以及删除小家族成员
     */
    public void requestFamilyKickOut(String userId, int familyId){
        // The first request GETs the member check; only its success starts the DELETE, so a failed
        // check stops the chain and the member is not removed.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                // The nested request reuses the outer familyId and userId captured from the
                // arguments, and only it triggers onKickOutSucceed.
                OwnRequest.OwnRequestBuilder familyMemberRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
                    @Override
                    protected void onRequestSuccess(Object object) {
                        if (mOnRequestKickOutListener != null){
                            mOnRequestKickOutListener.onKickOutSucceed();
                        }
                    }

                    // A failed delete reports nothing to the listener, matching the empty outer
                    // failure handler.
                    @Override
                    protected void onRequestFailed(int errorCode, String message) {

                    }
                });
                familyMemberRequestBuilder.interfaceName("/v2/api/family/member")
                        .httpMethodEnum(HttpMethodEnum.DELETE)
                        .param("familyId",String.valueOf(familyId))
                        .param("userId",userId)
                        .isShowToast(true)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                        .buildOwn()
                        .enqueue();
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {

            }
        });
        // familyId is an int and is sent as its decimal string, the same value used by the nested
        // delete.
        ownRequestBuilder.interfaceName("/v2/api/family/member/check")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("familyId",String.valueOf(familyId))
                .param("userId",userId)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * Removes a singer from a duet by DELETE with roomId, taskId and duetId. userName is not sent;
     * it is only passed back to the listener for display.
     */
    public void requestSingerUnderMic(String roomId, String taskId, String duetId, final String userName) {
        // The initial capacity of 4 matches the four entries put below.
        HashMap<String, String> paramMap = new HashMap<>(4);
        paramMap.put("roomId", roomId);
        paramMap.put("taskId", taskId);
        paramMap.put("duetId", duetId);
        // The reason comes from MicSequenceData.MoveReasonEnum.APP_REMOVE, so the server records
        // this removal as app-initiated.
        paramMap.put("reason", MicSequenceData.MoveReasonEnum.APP_REMOVE.getReason());  //点歌台踢人，原因是app移除
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                if (mSingerUnderMicListener != null) {
                    mSingerUnderMicListener.onSingerUnderMicSucceed(mContext, userName);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mSingerUnderMicListener != null) {
                    mSingerUnderMicListener.onSingerUnderMicFailed(mContext, userName, errorCode, message);
                }
            }
        });
        // filterErrorCode(142009) hands that specific code to OwnRequest's filtering; how it is
        // handled there is outside this method.
        ownRequestBuilder.interfaceName("/api/room/duet/sing")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param(paramMap)
                .filterErrorCode(142009)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * 你画我猜 ---  禁麦
     */
    public void requestGuessForbidMic(String roomId, String userId) {
        // Both guess-game mic methods send the same two parameters and differ only in HTTP method.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("roomId", roomId);
        paramMap.put("userId", userId);
        // Results go to mUserVoiceSettingsForbidListener, a separate listener from the room forbid
        // listener used by requestForbidMic.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity result) {
                if (mUserVoiceSettingsForbidListener != null) {
                    mUserVoiceSettingsForbidListener.onRequestForbidMicSucceed(result);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mUserVoiceSettingsForbidListener != null) {
                    mUserVoiceSettingsForbidListener.onRequestForbidMicFailed(errorCode, message);
                }
            }

            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return new VoiceChatRoomMemberChangeEntity(jsonObject);
            }
        });
        // POST on the v3 voice-forbidden endpoint bans the mic; requestGuessAllowMic sends DELETE
        // to the same path to lift it.
        ownRequestBuilder.interfaceName("/v3/api/room/voice/forbidden")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(paramMap)
                .buildOwn()
                .enqueue();
    }

    /**
     * Undoes requestGuessForbidMic and reports through the same listener's allow callbacks with
     * the parsed member-change entity.
     */
    public void requestGuessAllowMic(String roomId, String userId) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("roomId", roomId);
        paramMap.put("userId", userId);
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity result) {
                if (mUserVoiceSettingsForbidListener != null) {
                    mUserVoiceSettingsForbidListener.onRequestAllowMicSucceed(result);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mUserVoiceSettingsForbidListener != null) {
                    mUserVoiceSettingsForbidListener.onRequestAllowMicFailed(errorCode, message);
                }
            }

            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return new VoiceChatRoomMemberChangeEntity(jsonObject);
            }
        });
        ownRequestBuilder.interfaceName("/v3/api/room/voice/forbidden")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(paramMap)
                .buildOwn()
                .enqueue();
    }

    /**
     * 聊天室踢人,踢上麦用户
     *
     * @param roomId  房间id
     * @param userId  被踢用户id
     * @param micOrd  麦位id
     */
    public void requestChatRoomUnderMic(String roomId, final int userId, final int micOrd, final String desc, final String userName, final boolean isExclusive) {
        // Only roomId, userId and the fixed reason "kickout" are sent; micOrd, userName and
        // isExclusive stay on the client and are echoed back to the listener.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("roomId", roomId);
        paramMap.put("userId", String.valueOf(userId));
        paramMap.put("reason", "kickout");
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity result) {
                // The manager updates sit inside the listener check, so with no listener set the
                // punishment end time from the response is not stored either.
                if (mChatRoomUnderMicListener != null) {
                    // The room manager may not exist, for example after the room has closed; then
                    // the updates are skipped but the listener is still called.
                    VoiceChatRoomManager voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance();
                    if (voiceChatRoomManager != null) {
                        // The same end time is written to both the configuration manager and the
                        // guess-draw module so the two stay in step.
                        voiceChatRoomManager.getConfigurationManager().setPunishmentEndTime(result.getPunishmentEndTime());
                        voiceChatRoomManager.getGuessDrawGameModule().updatePunishmentEndTime(result.getPunishmentEndTime());
                    }
                    mChatRoomUnderMicListener.onChatRoomUnderMicSucceed(mContext, userId, micOrd, userName, result, isExclusive);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if (mChatRoomUnderMicListener != null) {
                    mChatRoomUnderMicListener.onChatRoomUnderMicFailed(mContext, userName, errorCode, message);
                }
            }

            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return new VoiceChatRoomMemberChangeEntity(jsonObject);
            }
        });
        // isExclusive picks the seat endpoint: true sends DELETE to the exclusive-seat path, false
        // to the plain seat path, both with the same parameters.
        ownRequestBuilder.interfaceName(isExclusive ? "/v3/api/room/exclusive/seat" : "/v3/api/room/seat")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(paramMap)
                .buildOwn()
                .enqueue();
    }

    /**
     * Callback pair for requestChatRoomUnderMic; success also carries the caller's micOrd and
     * isExclusive so the UI can find the vacated seat.
     */
    public interface ChatRoomUnderMicListener {
        void onChatRoomUnderMicSucceed(Context context, int userId, int micOrd, String userName, VoiceChatRoomMemberChangeEntity result, boolean isExclusive);

        void onChatRoomUnderMicFailed(Context context, String userName, int errorCode, String message);
    }

    /**
     * Callbacks for the guess-game mic ban and unban, each success carrying the parsed
     * member-change entity.
     */
    public interface UserVoiceSettingsForbidListener {
        void onRequestForbidMicSucceed(VoiceChatRoomMemberChangeEntity result);

        void onRequestForbidMicFailed(int errorCode, String message);

        void onRequestAllowMicSucceed(VoiceChatRoomMemberChangeEntity result);

        void onRequestAllowMicFailed(int errorCode, String message);
    }

    /**
     * Callbacks for requestSingerUnderMic; both get the Context and the caller-supplied userName,
     * not server data.
     */
    public interface SingerUnderMicListener {
        void onSingerUnderMicSucceed(Context context, String userName);

        void onSingerUnderMicFailed(Context context, String userName, int errorCode, String message);
    }

    /**
     * Single success callback shared by the group and family kick-outs; there is no failure
     * counterpart.
     */
    public interface IOnRequestKickOutListener {
        void onKickOutSucceed();
    }

    /**
     * Unmute callbacks. The room variants report only the userId that was sent, while the group
     * variants pass the parsed group entity.
     */
    public interface UserSettingsAllowListener {
        void onRequestAllowChatSucceed(String userId);

        void onRequestAllowChatFailed(int errorCode, String message);

        void onRequestAllowMicSucceed(String userId);

        void onRequestAllowMicFailed(int errorCode, String message);

        void onRequestGroupAllowChatSucceed(DisabledGroupUserEntity object);
        void onRequestGroupAllowChatFailed(int errorCode, String message);

    }

    /**
     * Mute callbacks for room chat, room mic and group chat, each success carrying the entity
     * parsed from the response.
     */
    public interface UserSettingsForbidListener {
        void onRequestForbidChatSucceed(DisabledUserEntity object);

        void onRequestForbidChatFailed(int errorCode, String message);

        void onRequestForbidMicSucceed(DisabledUserEntity object);

        void onRequestForbidMicFailed(int errorCode, String message);

        void onRequestGroupForbidChatSucceed(DisabledGroupUserEntity object);

        void onRequestGroupForbidChatFailed(int errorCode, String message);
    }

    /**
     * Callback pair for user-settings results, stored by setListener.
     */
    public interface UserSettingsListener {
        void onRequestUserSettingsSucceed(UserSettingEntity userSettingEntity);

        void onRequestUserSettingsFailed(int errorCode, String message);
    }
}
