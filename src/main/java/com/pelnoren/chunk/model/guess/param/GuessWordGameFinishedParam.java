package com.pelnoren.chunk.model.guess.param;

import com.pelnoren.chunk.model.guess.GuessWordRankUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the game-finished event as handed in; arrays and lists are stored by reference, so later
 * changes by the caller show through here. Only lockSeats, isEffectOn and lockSeatUpdateTime stay
 * writable after construction.
 */
public final class GuessWordGameFinishedParam {

    // 游戏结束房间ID
    public final String roomId;
    // 消息时间戳
    public final long sendTime;
    // 消息序列号
    public final String playId;
    // 在线麦上用户
    public final VoiceChatRoomMemberEntity[] members;
    // 消息最后更新时间戳
    public final long lastUpdateTime;
    // 用户最后更新时间戳
    public final long watchUserUpdateTime;
    // 在线用户数
    public final int memberCount;
    /** 游戏积分排行榜 **/
    public final ArrayList<GuessWordRankUserEntity> rank;
    // 积分最高用户ID
    public final int mvpUserId;
    /** 默契用户ID列表 **/
    public final int[] tacitUserIds;
    // 锁定麦序
    public List<Integer> lockSeats;
    // 是否显示动画
    public boolean isEffectOn;
    // 锁麦时间毫秒
    public long lockSeatUpdateTime;

    /**
     * 猜词游戏结束参数
     *
     * @param sendTime            消息时间戳（服务器）
     * @param roomId              游戏结束房间
     * @param playId              游戏序列ID
     * @param members             在线麦上用户
     * @param lastUpdateTime      消息最后更新时间戳
     * @param watchUserUpdateTime 用户最后更新时间戳
     * @param memberCount         在线用户数
     * @param rank                游戏积分排行榜
     * @param mvpUserId           积分最高用户ID
     * @param tacitUserIds        默契用户ID列表
     * @param lockSeats           锁定麦序
     * @param lockSeatUpdateTime  锁麦时间戳
     */
    public GuessWordGameFinishedParam(long sendTime, String roomId, String playId, VoiceChatRoomMemberEntity[] members,
                               long lastUpdateTime, long watchUserUpdateTime, int memberCount, ArrayList<GuessWordRankUserEntity> rank,
                               int mvpUserId, int[] tacitUserIds, List<Integer> lockSeats, long lockSeatUpdateTime) {
        // The order of arguments differs from field order: sendTime comes first, then roomId, so
        // swapping the two leading arguments still compiles only if the types are swapped too.
        this.roomId = roomId;
        this.sendTime = sendTime;
        this.playId = playId;
        this.members = members;
        this.lastUpdateTime = lastUpdateTime;
        this.rank = rank;
        this.mvpUserId = mvpUserId;
        this.tacitUserIds = tacitUserIds;
        this.watchUserUpdateTime = watchUserUpdateTime;
        this.memberCount = memberCount;
        this.lockSeats = lockSeats;
        // isEffectOn is not set here and starts false until someone assigns it.
        this.lockSeatUpdateTime = lockSeatUpdateTime;
    }
}
