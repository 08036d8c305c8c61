package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber;

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;

import java.util.List;

/**
 * 房间群消息订阅者
 * 仅有人发送群消息时，会回调
 */
public interface VoiceChatRoomMessageModuleSubscriber {

    /**
     * 收到表情群消息
     *
     * @param emoteMessage 表情群消息
     */
    void onReceiveEmoteMessage(VoiceRoomChatEmoteMessage emoteMessage);

    /***
     * 房间内获得打赏
     * @param fromUserEntity
     * @param levelAndCharmRewardEntities
     * @param animationId
     * @param charmNum
     * @param noticeText
     */
    void onReceiveCharmReward(BaseUserEntity fromUserEntity, List<LevelAndCharmRewardEntity> levelAndCharmRewardEntities, int animationId, long charmNum, MultiLanguageString noticeText);

    /**
     * 接收到房间内进入消息
     *
     * @param message 房间进入消息
     */
    void onReceivedRoomEnter(RoomEnterMessage message);

    /**
     * 接收到房间内退出消息
     *
     * @param userId 用户Id
     */
    void onReceivedRoomOut(int userId);

    /**
     * 收到取消上麦的消息
     *
     * @param userId 用户id
     */
    void onReceiveCancelSeatApply(int seatApplyNum, int userId);

    /**
     * 当房间内有人关注新用户
     *
     * @param followUser   新关注的人
     * @param followByName 关注人的名字
     */
    void onBeFollowed(BaseUserEntity followUser, String followByName);

    /**
     * 房间内有群聊（普通聊天）消息
     * 包含自己发送的)
     */
    void onGroupChatMessage(AbsRoomChatMessage<?> chatMessage, boolean fullServer);

    /**
     * 猜歌请求发生改变
     *
     * @param blue
     * @param red
     */
    void onGuessSongStyleChanged(GuessSongStyleEntity blue, GuessSongStyleEntity red);

}
