/*
 * Defines the callbacks through which room-level events reach listeners: the room's life from
 * setup and first sync to destruction and recycling, changes to play mode, seat mode, password,
 * name, mic permission, background and privacy, the state of the group-message connection, and
 * game events for puzzles, song and drawing guessing, treasure boxes, likes, eggs and votes. Each
 * event is one void method, so nothing flows back to the caller and an implementer can only react.
 * The interface holds no state and declares no default methods, so any class that implements it
 * directly must supply all 44 methods; the adapter class shown with it supplies empty ones.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber;

import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;

/**
 * The mode callbacks differ in timing and data: onRoomPlayModePrechanged carries an immediate flag
 * and the mode being left, while onReceivedRoomPlayModeChanged carries both the old and the new
 * play mode. Both also pass the new seat mode and a resource config. onReceivedRoomSeatModeChanged
 * passes the current play mode rather than an old and new pair.
 */
public interface VoiceChatRoomModuleSubscriber {

    /**
     * 刚好新的房间
     */
    void onInitialedNewRoom();

    /**
     * 房间数据第一次同步完成
     */
    void onFirstSyncStatusFinished();

    /**
     * 游戏流程超时
     */
    void onGameProcedureTimeout();

    /**
     * Takes no arguments, so no room id, reason or delay reaches the implementer. The announced
     * countdown, with its force flag and time value, arrives separately through
     * onReceivedRoomWillDestroy. onShouldNotInAnyRoom and onGroupRecycled are also separate
     * callbacks with no arguments, so an implementer that must react to each of these events has
     * to handle each method.
     */
    void onReceivedRoomDestroyed();//收到房间删除消息
    /**
     * 不应该在房间中
     */
    void onShouldNotInAnyRoom();//不存在房间信息

    /**
     * 房间游戏调整
     *
     * @param newPlayMode
     * @param newSeatMode
     */
    void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldMode, VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity currentResourceConfig);

    /**
     * 房间麦位调整（仅限于聊天模式游戏中）
     *
     * @param newSeatMode
     */
    void onReceivedRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentPlayMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity currentResourceConfig);

    /**
     * 房间麦位设置密码
     */
    void onReceivedRoomPasswordChanged(boolean needPwd, String pwd);

    /**
     * 房间名称发生改变
     */
    void onReceivedRoomNameChanged(String newRoomName);

    /**
     * 房间锁或解锁的回调
     *
     * @param level
     */
    void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum level);


    /**
     * Receives the whole ToolsVotesAbstractMessage rather than fields taken from it, so the
     * implementer reads the vote data out of the message itself. The other vote callback,
     * onRoomVoteCreate, receives a VoteEntity instead, so the two callbacks carry different types.
     */
    void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage toolVotesMessage);

    /**
     * 收到密语点击的验证消息
     */
    void onReceiveRoomTreasureCaptchaChanged( boolean roomOpenStatus);

    // 切换到聊天新游戏
    void onRoomPlayModePrechanged(boolean immediate, VoiceChatRoomConfig.VoiceRoomPlayModeEnum from, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity resourceConfigEntity);

    /**
     * 房间屏幕录制开关状态修改
     */
    void onScreenRecordSwitchStatusChanged(boolean enable);

    /**
     * 专属房间开关状态修改
     */
    void onRoomExclusiveSeatSwitchChanged(boolean isExclusive);


    /**
     * 自己被状态机标识为聊天房管v (操作状态 =  1)
     * 自己被状态机标识为普通（操作状态 =  2）
     */
    void onSelfAdminStatusChanged(boolean recognizeAdmin, boolean recognizeManager, boolean recognizeGroupLeader);


    /**
     * 加入房间的群消息成功(群消息监听启动完成)（同步房间信息失败，应当在[onFirstSyncStatusFinished]回调之前就抛出)
     */
    void onJoinGroupSucceed();

    /**
     * 加入房间的群消息失败
     */
    void onJoinGroupFailed();

    /**
     * 房间掉线（提交房间数据检测时失败，即将角色变成普通、管理员、群主、等，即会丢失的操作）
     */
    void onGroupDisconnected();

    /**
     * 房间重新连接建立（提交房间数据检测成功，即认为掉线结束）
     */
    void onGroupReconnected();


    /**
     * 房间VIP等级不足
     * @param errorInfo
     */
    void onReceivedVipLevelNot(String errorInfo);


    /**
     * 房间被回收
     */
    void onGroupRecycled();


    /**
     * 游戏状态变更
     *
     * @param roomGameStateEnum 媒体文件状态
     */
    void onReceivedGuessDrawStateChange(String roomGameStateEnum);

    /**
     * 用户点赞消息
     *
     * @param msg
     */
    void onReceivedPraiseUser(GuessSongPraiseTitleMessage msg);


    /**
     * 房间游戏题目改变
     */
    void onRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity);

    /**
     * 房间题目结束
     */
    void onRoomPuzzleEnd();

    /**
     * 房间真心话大冒险 领取模式改变
     * @param treasureBoxReceiveMode
     */
    void onRoomTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode treasureBoxReceiveMode, boolean isPem);

    /**
     * 房间预览模式时候 下 真心话大冒险  显示倒计时
     */
    void onReceivedTreasureBoxAppearMessageInPreview(RoomTreasureBoxAppearMessage appearMessage);
    /**
     * 房间预览模式时候 下 真心话大冒险 结束
     */
    void onReceivedTreasureBoxFinishMessageInPreview(RoomTreasureBoxFinishMessage finishMessage);
    /**
     * 通知取消猫耳答题游戏
     */
    void onReceivedPuzzleClose();

    /**
     * 收到是room ktv room 模式下 发过过了 其他消息
     */
    void onReceivedSomeGameMessageButPlayModeIsChat();

    /**
     * 收到 猫耳要开启答题消息
     * @param entity
     */
    void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage entity);
    /**
     * 收到 猫耳答题游戏 答题信息
     */
    void onReceivedVoiceChatRoomAnswerPuzzleMessage(VoiceChatRoomPuzzleAnswerMessage entity);
    /**
     * 收到 答题游戏成功或 倒计时失败
     */
    void onReceivedEndPuzzle(int timeOut,boolean isPassTimeOut,boolean isPassSuccess, VoiceChatRoomPuzzleEndMessage puzzleEndMessage);

    /**
     * 房间消息 显示猜歌游戏
     * @param finishMessage
     */
    void onReceivedShowGuessSongFollowGuide(int finishMessage);
    /***
     *
     * @param inviteMessage 点击去应邀麦位
     */
    void onReceivedSeatInvite(VoiceChatRoomInviteSeatMessage inviteMessage);

    /**
     * 房间背景发生改变
     *
     * @param newBackgroundId 背景标识
     */
    void onRoomBackgroundChanged(int newBackgroundId, String newBackgroundUrl);


    //点赞和鸡蛋信息变化   START

    /**
     * 作品点赞次数信息发生改变
     * @param message
     */
    void onReceivedChatRoomWorkLikeMessage(GuessDrawWorkLikeMessage message);

    /**
     * 作品砸蛋次数信息发生改变
     * @param message
     */
    void onReceivedChatRoomWorkEggMessage(GuessDrawWorkEggMessage message);

    //点赞和鸡蛋信息变化   END

    /**
     * 房间所有tips信息
     *
     * @param message
     */
    void onReceivedChatRoomTipsMessage(ChatRoomTipsMessage message);

    /**
     * 房间歌曲预览预告
     * @param wantPlayInfo
     * @param downMicro
     */
    void onRoomWantPlayInfoUpDate(RoomWantPlayInfo wantPlayInfo, boolean downMicro);

    /**
     * 房间被解散的倒计时
     *
     * @param force 是否立即销毁房间
     * @param time  时间
     */
    void onReceivedRoomWillDestroy(boolean force, long time);

    /**
     * 房间私密状态发生改变
     */
    void onRoomPrivateStateChanged(boolean isPrivate);

    /**
     * 房间游戏管理 在线投票投票情况
     * @param voteEntity
     */
    void onRoomVoteCreate(VoteEntity voteEntity);
}
