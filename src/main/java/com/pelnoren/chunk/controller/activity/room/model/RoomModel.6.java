package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Model for one room: reads go through mRoomManager, and room setting changes are sent as PATCH
 * calls to the rooms endpoint. Every result is reported to mSubscriber, which is read once per
 * callback so a subscriber cleared mid-request is simply skipped.
 */
public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener,
        ConfigurationManager.RoomInformationChangedSubscriber, MembersAndMicSequenceManager.SingerChangedSubscriber,
        MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    /**
     * May be null. Each method copies it to a local before the null check, so a concurrent clear
     * cannot land between the check and the use.
     */
    private RoomManager mRoomManager;

    @Override
    public void requestBuildLocalBarragePageSystemChatMessage(final CharSequence message, final long sendTime, final BaseUserEntity sender) {
        // The message is built and handed to the chat manager on a background task, not on the
        // calling thread. The task id -1 is passed as is.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskType, Object[] objects) {
                // Read the field again when the task runs, since the manager may have been
                // released after posting.
                RoomManager roomManager = mRoomManager;
                if (roomManager != null) {
                    // With no sender the message type is fixed at 1. Otherwise it is derived from
                    // the sender's user id.
                    MemberChatMessage.Builder builder = new MemberChatMessage.Builder(provideRoomCurrentId(),
                            provideRoomCurrentCode(), provideCurrentRoomType().type,
                            sendTime, message, sender == null ? 1 : RoomChatMessageConfig.SenderType.getMessageType(sender.getUserId()));
                    if (sender != null) {
                        builder.setSender(sender);
                    }

                    MemberChatMessage memberChatMessage = builder.build();
                    roomManager.getChatMessagesManager().processGroupTextChatMessage(memberChatMessage, false, true);
                }
            }
        }).postToBackground();
    }

    @Override
    public void requestBuildLocalBarragePageSystemChatMessageWithGroupIdCompere(final CharSequence message, final long sendTime, final BaseUserEntity sender, final String groupId) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskType, Object[] objects) {
                // Same as the plain local barrage message, except it is dropped unless the room's
                // current group id matches groupId.
                RoomManager roomManager = mRoomManager;
                if (roomManager != null) {
                    ConfigurationManager configurationManager = roomManager.getConfigurationManager();

                    // 群组ID不一致时不处理
                    if (!TextUtils.equals(configurationManager.getGroupId(), groupId)) {
                        return;
                    }

                    MemberChatMessage.Builder builder = new MemberChatMessage.Builder(provideRoomCurrentId(),
                            provideRoomCurrentCode(), provideCurrentRoomType().type,
                            sendTime, message, sender == null ? 1 : RoomChatMessageConfig.SenderType.getMessageType(sender.getUserId()));
                    if (sender != null) {
                        builder.setSender(sender);
                    }

                    MemberChatMessage memberChatMessage = builder.build();
                    roomManager.getChatMessagesManager().processGroupTextChatMessage(memberChatMessage, false, true);
                }
            }
        }).postToBackground();
    }

    /**
     * 打开弹幕
     */
    @Override
    public void requestOpenBarrages() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null)
            tempManager.getChatMessagesManager().openBarrage();
    }

    /**
     * 关闭弹幕
     */
    @Override
    public void requestCloseBarrages() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null)
            tempManager.getChatMessagesManager().closeBarrage();
    }

    /**
     * @return 是否关心弹幕
     */
    @Override
    public boolean provideIsCareBarrages() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            return tempManager.getChatMessagesManager().isCareBarrages();
        }

        return false;
    }

    /**
     * 设置表情开关(服务器控制)
     *
     * @param openStatus   是否打开
     * @param showPosition 显示位置
     * @param resId        点击表情的资源id
     */
    @Override
    public void setStickerServerSwitch(boolean openStatus, int showPosition, long resId) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.getChatMessagesManager().setStickerServerSwitch(openStatus, showPosition, resId);
        }
    }

    /**
     * 设置表情开关(本地)
     *
     * @param openStatus   是否打开
     * @param showPosition 显示的位置
     * @param resId        点击表情的资源id
     */
    @Override
    public void setStickerLocalSwitch(boolean openStatus, int showPosition, long resId) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.getChatMessagesManager().setStickerLocalSwitch(openStatus, showPosition, resId);
        }
    }

    /**
     * @return 是否关心表情互动显示
     */
    @Override
    public boolean provideIsCareStickers() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            return tempManager.getChatMessagesManager().isCareStickers();
        }

        return false;
    }

    /**
     * 更改弹幕间隔
     *
     * @param timeMillis 毫秒数
     */
    @Override
    public void requestChangeBarrageInterval(long timeMillis) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.getChatMessagesManager().changeBarrageInterval(timeMillis);
        }
    }

    /**
     * Saved chat text and its @-mentions, resent together by requestSendSavedChatMessage. Nothing
     * here assigns them, so both may be null when sent.
     */
    private SpannableStringBuilder mSavedChatText;
    private ArrayList<AtUserEntity> mCurrentlyAtUsers;

    /**
     * 请求发送保存的文本聊天消息
     */
    @Override
    public void requestSendSavedChatMessage() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.modifyTextChatMessage(mSavedChatText, mCurrentlyAtUsers);
        }
    }

    /**
     * 请求发送文本消息
     *
     * @param text 要发送的文字内容
     */
    @Override
    public void requestSendChatMessage(String text) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // Plain text carries no @-mention list, so null is passed.
            tempManager.modifyTextChatMessage(text, null);
        }
    }

    /**
     * 请求发送表情信息
     *
     * @param faceId     表情id
     * @param textureInfo 表情资源信息
     */
    @Override
    public void requestSendStickerMessage(int faceId, TextureInfo textureInfo) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.modifyStickerChatMessage(faceId, textureInfo);
        }
    }

    /**
     * 请求发送人员本地系统消息
     *
     * @param memberId 人员ID
     * @param content  内容
     */
    @Override
    public void requestSendIMGroupMemberLocalSysMessage(String memberId, String content, long sendTime) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.modifyMemberLocalSysMessage(memberId, content, sendTime);
        }
    }

    /**
     * 请求发送群组房间通用消息
     *
     * @param code                 消息类型码
     * @param id                   房间ID
     * @param multiLanguageString 消息内容
     */
    @Override
    public void requestSendIMGroupRoomCommonMessage(int code, String id, MultiLanguageString multiLanguageString) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.modifyRoomCommonMessage(code, id, multiLanguageString);
        }
    }

    /**
     * 请求发送麦上伴唱歌词消息
     *
     * @param tvKey 电视Key
     * @param lyric 歌词
     */
    @Override
    public void requestSendMicAccompanyLyricMessage(String tvKey, String lyric) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.modifyMicAccompanyLyricMessage(tvKey, lyric);
        }
    }

    /**
     * 重新发送消息
     *
     * @param message 消息
     */
    @Override
    public void requestResendMessage(AbsRoomChatMessage message) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.resendMessage(message);
        }
    }

    @Override
    public void reviseSingMode(final Context context, final RoomConfig.SingModeEnum singModeEnum) {
        // Without a mode there is nothing to send, so both context and mode are required.
        if (context == null || singModeEnum == null) {
            return;
        }

        // The room id is read when the request is built, not when it returns.
        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseSingModeSucceed(singModeEnum);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseSingModeFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("singMode", singModeEnum.value);

        // roomId is left out when the current id is empty rather than sent blank. The same applies
        // to the other PATCH calls below.
        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        builder.buildOwn().enqueue();
    }

    @Override
    public void reviseRoomName(final Context context, final String roomName) {
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomNameSucceed(roomName);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomNameFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .filterErrorCode(130011)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        // An empty name is not sent at all, so the request can go out with no name parameter.
        // Success still reports the given roomName.
        if (!TextUtils.isEmpty(roomName)) {
            builder.param("name", roomName);
        }

        builder.buildOwn().enqueue();
    }

    @Override
    public void reviseRoomPassword(final Context context, final String password, final boolean passwordSwitch) {
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPasswordSucceed(password, passwordSwitch);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPasswordFailed(errorCode, errorMsg, passwordSwitch);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("passwordSwitch", passwordSwitch ? "1" : "0");

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        // A password is sent only when the switch is on. An empty password falls back to the
        // room's current one, so turning protection on keeps the existing password.
        if (passwordSwitch) {
            builder.param("password", TextUtils.isEmpty(password) ? provideRoomCurrentPassword() : password);
        }

        builder.buildOwn().enqueue();
    }

    @Override
    public void requestRoomModeActivityStatus(final Context context, final String password) {
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();
        // Unlike the PATCH calls, this GET is skipped when there is no room id, since roomId is a
        // required parameter here. It calls length() directly and relies on provideRoomCurrentId
        // never returning null.
        if (currentRoomId.length() == 0) {
            return;
        }

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Integer>() {
                    @Override
                    protected void onRequestSuccess(Integer o) {
                        IModelSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            // The password passed in is echoed back so the subscriber can continue
                            // the join or unlock flow with it. A null status from parsing is
                            // forwarded unchanged.
                            subscriber.onReceivedRoomModeActivityStatusSuccess(o, password);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        IModelSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            subscriber.onReceivedRoomModeActivityStatusFailed(errorCode, errorMsg, password);
                        }
                    }

                    @Override
                    protected Integer onParseData(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // optInt returns 0 when "status" is absent or not numeric.
                            return jsonObject.optInt("status");
                        }

                        // A missing body gives a null status, not 0.
                        return null;
                    }
                })
                .interfaceName("/v2/api/room/activity/status")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", currentRoomId)
                .param("roomType", provideCurrentRoomType().type)
                .isShowToast(false);

        builder.buildOwn().enqueue();
    }

    @Override
    public void reviseRoomPasswordAndRoomPublic(final Context context, final String password, final boolean passwordSwitch, final boolean isPublic) {
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    // One request updates both settings, so success and failure are each reported
                    // to both the password and the public-state callbacks.
                    subscriber.onRequestReviseRoomPasswordSucceed(password, passwordSwitch);

                    subscriber.onRequestReviseRoomPublicSucceed(isPublic);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPasswordFailed(errorCode, errorMsg, passwordSwitch);
                    // The failure callback receives !isPublic, the value the room stays at when
                    // the change was not applied.
                    subscriber.onRequestReviseRoomPublicFailed(errorCode, errorMsg, !isPublic);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("passwordSwitch", passwordSwitch ? "1" : "0")
                .param("isPrivate", isPublic ? "0" : "1");

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        if (passwordSwitch) {
            builder.param("password", TextUtils.isEmpty(password) ? provideRoomCurrentPassword() : password);
        }

        builder.buildOwn().enqueue();
    }

    /**
     * 修改房间限制模式
     */
    @Override
    public void reviseRoomRestrictMode(final Context context, final RoomConfig.RoomRestrictMode mode) {
        if (context == null) {
            return;
        }

        // A request is sent only for RoomRestrictMode.None. For any other mode this method does
        // nothing and no callback fires.
        if (mode == RoomConfig.RoomRestrictMode.None) {
            final String currentRoomId = provideRoomCurrentId();

            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                    new OwnRequest.SimpleCallback() {
                        @Override
                        protected void onRequestSuccess(Object o) {
                            IModelSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                subscriber.onRequestReviseRoomRestrictModeSucceed(mode);
                            }
                        }

                        @Override
                        protected void onRequestFailed(int errorCode, String errorMsg) {
                            IModelSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                subscriber.onRequestReviseRoomRestrictModeFailed(errorCode, errorMsg, mode);
                            }
                        }
                    })
                    .interfaceName("/api/rooms")
                    .httpMethodEnum(HttpMethodEnum.PATCH)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .param("restrictType", String.valueOf(mode.serverTypeValue));

            if (!TextUtils.isEmpty(currentRoomId)) {
                builder.param("roomId", currentRoomId);
            }

            builder.buildOwn().enqueue();
        }
    }

    @Override
    public void reviseTreasureBoxReceiveMode(Context context, final RoomConfig.RoomTreasureBoxReceiveMode modeEnum) {
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.SimpleCallback() {
                    @Override
                    protected void onRequestSuccess(Object o) {
                        IModelSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            subscriber.onRequestReviseRoomTreasureBoxReceiveModeSucceed(modeEnum);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        IModelSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            subscriber.onRequestReviseRoomTreasureBoxReceiveModeFailed(errorCode, errorMsg, modeEnum);
                        }
                    }
                })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("isTreasureCaptcha", String.valueOf(modeEnum.serverTypeValue));

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        builder.buildOwn().enqueue();
    }

    @Override
    public void reviseRoomSongCountMode(final Context context, final int songCount) {
        final String currentRoomId = provideRoomCurrentId();
        // A negative song count, a missing context or an empty room id returns without any request
        // or callback. This method calls length() and also relies on a non-null room id.
        if (context == null || songCount < 0 || currentRoomId.length() == 0) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomSongCountModeSucceed(songCount);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomSongCountModeFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("roomId", currentRoomId)
                .param("singCount", String.valueOf(songCount))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void reviseRoomCutSingMode(final Context context, final String cutSongMode) {
        final String currentRoomId = provideRoomCurrentId();
        // A null cut-song mode or an empty room id makes this call a silent no-op.
        if (context == null || cutSongMode == null || currentRoomId.length() == 0) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomCutSingModeSucceed(cutSongMode);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomCutSingModeFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("roomId", currentRoomId)
                .param("cutSongMode", cutSongMode)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * 设置房间点歌模式
     */
    @Override
    public void reviseRoomPlayMode(final Context context, final RoomConfig.RoomPlayMode mode) {
        // The room id is read before the null check. Unlike the two methods above it is not
        // checked for empty and is sent as read.
        final String currentRoomId = provideRoomCurrentId();
        if (context == null || mode == null) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPlayModeSucceed(mode);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPlayModeFailed(mode, errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", currentRoomId)
                .param("playMode", mode.value)
                .filterErrorCode(142019)
                .buildOwn()
                .enqueue();
    }

    /**
     * 加入房间组，群组
     */
    @Override
    public void joinGroup() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // This does nothing until a room manager is set.
            tempManager.join();
        }
    }

}
