/*
 * Delivers room events posted from any thread as calls on the room subscriber, always on the main
 * thread. A producer picks one of the integer codes declared here and puts its data in the
 * message: one value in Message.obj, a fixed-length Object[] whose slots are read by position, or
 * plain ints in arg1 and arg2. InnerHandler reaches the model through a weak reference, reads its
 * current subscriber, unpacks the payload by the code's expected layout and calls the matching
 * callback. In most array cases the array then goes back to the model's recycle pool, so whoever
 * builds a payload must match this switch's slot count, slot order and slot types exactly.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base for the room model. On top of RoomAbsModel it holds the message-code table, the recycle
 * pool and the subscriber slot that InnerHandler reads on the main thread.
 */
abstract class RoomAbsHandlerModel extends RoomAbsModel {
    /**
     * Pool of reusable parameter arrays. InnerHandler hands arrays back here after dispatching
     * them, so a poster must not keep using an array once its message is sent. The handler reaches
     * this field through the RoomModel instance it dereferences, via recycleParams.
     */
    final ObjectArrayRecycleMapPool mRecyclePool = new ObjectArrayRecycleMapPool();
    /**
     * Target of every dispatched event. InnerHandler reads this field again for each message, so
     * replacing it redirects only later deliveries. While it is null, messages are dropped without
     * any callback, and their arrays are not returned to the pool.
     */
    protected RoomContract.IModel.IModelSubscriber mSubscriber;

    /******************** 以下为Handler相关消息 ********************/
    static final int MSG_CONNECTION_INTERCEPT = 1; // 连接IM被拦截
    static final int MSG_MEMBERS_CHANGED = 2; // 群成员改变
    static final int MSG_JOIN_SUCCEED = 3; // 进入群聊成功
    static final int MSG_JOIN_FAILED = 4; // 进入群聊失败
    static final int MSG_RECEIVED_CHAT_HISTORY = 5; // 收到群聊历史消息
    static final int MSG_RECEIVED_CHAT_MESSAGE = 6; // 收到群聊消息
    static final int MSG_RECEIVED_SEND_CHAT_RESPONSE = 7; // 收到发送群聊消息回复
    static final int MSG_ROOM_NAME_CHANGED = 8; // 房间名称修改
    static final int MSG_ROOM_CODE_CHANGED = 9; // 房间房号修改
    static final int MSG_ROOM_SING_MODE_CHANGED = 10; // 房间点唱模式修改
    static final int MSG_ROOM_PUBLIC_CHANGED = 11; // 房间公开状态修改
    static final int MSG_ROOM_PASSWORD_CHANGED = 12; // 房间加密状态修改
    static final int MSG_ROOM_BAN_MIC_QUEUE_CHANGED = 13; // 房间上下麦模式改变
    static final int MSG_ROOM_MANAGERS_CHANGED_INFLUENCE_SELF = 14; // 群管理员变动--包含自己
    static final int MSG_RECEIVED_NETWORK_DELAY = 15; // 网络延迟状态改变
    static final int MSG_STREAM_STATUS_CHANGED = 16; // 页面推拉流状态改变
    static final int MSG_PULL_STREAM_PROGRESS_CHANGED = 17; // 页面被拉流进度改变
    static final int MSG_PUSH_STREAM_AUTO_FINISH = 18; // 页面主动推流结束
    static final int MSG_PUSH_STREAM_PROGRESS_CHANGED = 19; // 页面主动推流进度改变
    static final int MSG_NEXT_SINGER_PREPARING = 20; // 下一位演唱者准备中
    static final int MSG_SINGING_ENDED = 21; // 歌曲演唱结束
    static final int MSG_USER_MIC_TIME_OUT = 22; // 演唱者网络不稳定
    static final int MSG_ANCHOR_BE_REMOVED = 23; // 主播被踢下麦
    static final int MSG_NONE_NEXT_SINGER = 24; // 无下一位演唱者
    static final int MSG_RECEIVED_GIFT_STATISTICS = 25; // 收到唱后礼物统计消息
    static final int MSG_RECEIVED_GIFT_TRACK_INSERT = 26; // 礼物滚轴Model插入数据
    static final int MSG_RECEIVED_GIFT_TRACK_UPDATE = 27; // 礼物滚轴Model更新数据
    static final int MSG_RECEIVED_GIFT_TRACK_REPLACE = 28; // 礼物滚轴Model替换数据
    static final int MSG_RECEIVED_GIFT_TRACK_DELETE = 29; // 礼物滚轴Model移除数据
    static final int MSG_RECEIVED_KICK = 30; // 用户被踢出房间
    static final int MSG_RECEIVED_NONE_LYRIC = 31; // 歌曲无歌词
    static final int MSG_MIC_SEQUENCE_COUNT_CHANGED = 32; // 麦序数量改变
    static final int MSG_RECEIVED_FOLLOW = 33; // 当前用户收到关注了某个人的消息
    static final int MSG_HANDLE_RESIDUAL_MIC_SEQUENCE = 34; // 处理残留的麦序
    static final int MSG_ROOM_MEMBERS_COUNT_CHANGED = 35; // 房间在线人数改变
    static final int MSG_SWITCH_ROOM_SUCCEED = 36; // 切换房间成功
    static final int MSG_ROOM_MANAGERS_CHANGED_WITHOUT_SELF = 37; // 群管理员变动--除去自己
    static final int MSG_RECEIVED_INSTANT_SYSTEM_MESSAGES = 38; // 接收到即时系统消息
    static final int MSG_MIC_SEQUENCE_REMOVED = 39; // 麦序被移除
    static final int MSG_MIC_SEQUENCE_PRIOR = 40; // 麦序被插队
    static final int MSG_RECEIVED_VOTE_MESSAGE = 41; // 收到房间投票相关信息
    static final int MSG_RECEIVED_MEMBER_MISMATCHING = 42; // 收到IM成员错乱通知
    static final int MSG_START_SING_ERROR = 43; // 请求演唱出错
    static final int MSG_TOP_THREE_MIC_SEQUENCE_CHANGED = 44; // 前三位麦序列表改变
    static final int MSG_KD_RECHARGE = 45; // KD充值成功
    static final int MSG_COMPERE_ACCOMPANY_FINISHED = 46; // 主持人伴奏结束
    static final int MSG_COMPERE_BGS_FINISHED = 47; // 主持人背景音结束
    static final int MSG_SELF_MIC_REMOVED_BY_THIRD_PARTY_REASON = 48; // 用户的麦序因第三方原因被移除
    static final int MSG_RECEIVED_MIC_AUTO_BRING = 49; // 收到麦序自动带离
    static final int MSG_RECEIVED_THIS_ROOM_GIFT_REWARD = 50; // 收到本房间送礼暴击奖励
    static final int MSG_RECEIVED_RECORD_SUCCEED = 51; // 录音成功
    static final int MSG_RECEIVED_PRIVATE_CHAT_UNREAD_COUNT_CHANGED = 52; // 个人私聊未读总和发生变化
    static final int MSG_RECEIVED_LEVEL_UP_MESSAGE = 53; // 个人等级提升消息
    static final int MSG_RECEIVED_CHARM_REWARD = 54; // 主播魅力值奖励
    /**
     * obj carries a String that is passed unchanged to onReceivedPingHostChange; no array is
     * involved.
     */
    static final int MSG_RECEIVED_PING_HOST_CHANGED = 55;
    static final int MSG_RECEIVED_DELETE_OWN_MIC_BY_PERMISSION_DENIED = 56; // 当前用户因无权限被删除麦序
    static final int MSG_RECEIVED_USER_INTO_VOICE_SEAT = 57; // 有人上麦
    static final int MSG_RECEIVED_USER_LEAVE_VOICE_SEAT = 58; // 有人下麦
    static final int MSG_RECEIVED_VOICE_SEATS_MODE_CHANGE = 59; // 房间麦位模式发生改变
    static final int MSG_RECEIVED_SELF_IN_VOICE_SEAT_REQUEST_QUEUE_CHANGED = 60; // 自己是否在等待上麦位队列中改变
    static final int MSG_RECEIVED_SELF_INTO_VOICE_SEAT = 61; // 自己上麦
    static final int MSG_RECEIVED_SELF_LEAVE_VOICE_SEAT = 62; // 自己下麦
    static final int MSG_RECEIVED_NEW_VOICE_SEAT_REQUEST = 63; // 收到上麦位请求
    static final int MSG_RECEIVED_VOICE_SEAT_REQUEST_REJECTED = 64; // 收到用户请求上麦位被拒绝
    static final int MSG_RECEIVED_VOICE_SEAT_REQUEST_ALLOWED = 65; // 收到用户上麦位授权
    static final int MSG_RECEIVED_VOICE_SEAT_INVITE_JOIN = 66; // 收到连麦邀请
    static final int MSG_RECEIVED_VOICE_SEAT_INTERACT_CHANGED = 67; // 收到连麦改变
    static final int MSG_RECEIVED_VOICE_SEAT_SWITCH_CHANGED = 68; // 连麦功能状态发生改变
    static final int MSG_RECEIVED_VOICE_SEAT_ALLOWED_CALLBACK = 69; // 收到连麦授权回执
    static final int MSG_RECEIVED_VOICE_SEAT_INVITED_CALLBACK = 70; // 收到连麦邀请回执
    static final int MSG_RECEIVED_VOICE_SEAT_SYNC_USER = 71; // 收到同步用户消息
    static final int MSG_RECEIVED_VOICE_SEAT_SELF_MISMATCHED = 72; // 连麦自己发生错乱
    static final int MSG_RECEIVED_VOICE_SEAT_INTERACT_ADDRESS_CHANGED = 73; // 连麦地址改变
    static final int MSG_RECEIVED_GIFT_MESSAGE = 74; // 收到礼物消息--限制模式下
    static final int MSG_RECEIVED_THIS_ROOM_GIFT_REWARD_IN_LIMITER_MODE = 75; // 收到本房间送礼暴击奖励--限制模式下
    static final int MSG_RECEIVED_STREAM_CONFIG_CHANGED = 76; // 收到流切换通知
    static final int MSG_RECEIVED_SINGER_MISMATCHED = 77; // 收到演唱者错乱消息
    static final int MSG_RECEIVED_MIC_QUEUE_REMIND = 78; // 收到上下麦提醒
    static final int MSG_RECEIVED_REMOTE_SINGER_PUSH_END = 79; // 收到远端主唱推流结束通知
    static final int MSG_RECEIVED_SINGER_SYNC_FINISHED = 80; // 收到演唱者同步成功
    static final int MSG_RECEIVED_STREAM_SINGER_CHANGED = 81; // 收到当前演唱者信息同步
    static final int MSG_RECEIVED_AUTO_SEND_GIFT_INSERTED = 82; // 收到自动送礼状态插入
    static final int MSG_RECEIVED_AUTO_SEND_GIFT_UPDATED = 83; // 收到自动送礼状态刷新
    static final int MSG_RECEIVED_AUTO_SEND_GIFT_COMPLETED = 84; // 收到自动送礼状态完成
    static final int MSG_RECEIVED_AUTO_SEND_GIFT_REMOVED = 85; // 收到自动送礼状态移除
    static final int MSG_RECEIVED_AUTO_SEND_GIFT_CLEARED = 86; // 清除自动送礼记录
    static final int MSG_RECEIVED_ROOM_WEEK_RANKING = 87; // 收到本周排行改变通知
    static final int MSG_RECEIVED_MULTI_GIFT_MESSAGE = 88; // 收到批量礼物消息--限制模式下
    static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE = 89; // 插入或更新宝箱
    static final int MSG_RECEIVED_TREASURE_BOX_CHANGED = 90; // 收到宝箱变更消息
    static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE = 91; // 宝箱不变
    static final int MSG_RECEIVED_TREASURE_BOX_NONE_MORE = 92; // 无下一个宝箱
    static final int MSG_RECEIVED_TREASURE_BOX_TIME_UPDATED = 93; // 宝箱倒计时更新
    static final int MSG_RECEIVED_TREASURE_BOX_APPEARED_IN_LIMITER_MODE = 94; // 宝箱出现--限制模式下
    static final int MSG_RECEIVED_TREASURE_BOX_FINISHED_IN_LIMITER_MODE = 95; // 宝箱结束--限制模式下
    static final int MSG_RECEIVED_CHAT_AT_ME_INDEX_CHANGED = 96; // 第一条@我的消息的index发生变化
    static final int MSG_RECEIVED_MIC_QUEUE_DELETE_REASON = 97; // 麦序被删除原因
    static final int MSG_TURN_ANCHOR_AVATAR_2_NORMAL_STATUS_TASK = 98; // 将主播头像状态转换为普通
    static final int MSG_RECEIVED_COLLECT_STATUS_CHANGED = 99; // 当前歌曲收藏状态改变
    static final int MSG_RECEIVED_MIC_QUEUE_REPLACED = 100; // 麦序被替换
    static final int MSG_AUDIO_FOCUS_GAIN = 101; // 获取音频焦点
    static final int MSG_AUDIO_FOCUS_LOSS = 102; // 失去音频焦点
    static final int MSG_AUDIO_MODE_CHANGED_DURING_FOCUS_LOSS = 103; // 失去焦点期间音频模式改变
    static final int MSG_RECEIVED_ACCOMPANY_LYRIC = 104; // 获取伴奏音歌词
    /**
     * obj carries the RoomChatStickerMessage and arg1 an int; both go to the insert callback
     * without any array.
     */
    static final int MSG_RECEIVED_CHAT_STICKER_INSERT = 105;
    /**
     * Same payload as insert: the sticker message in obj and an int in arg1.
     */
    static final int MSG_RECEIVED_CHAT_STICKER_REPLACE = 106;
    /**
     * Only arg1 is read; obj is ignored.
     */
    static final int MSG_RECEIVED_CHAT_STICKER_REMOVE = 107;
    /**
     * No payload is read.
     */
    static final int MSG_RECEIVED_CHAT_STICKER_CLEAR = 108;
    /**
     * obj carries a SystemSettingsMessage.
     */
    static final int MSG_RECEIVED_SYSTEM_SETTINGS = 109;
    /**
     * The int argument travels in arg1; obj is ignored.
     */
    static final int MSG_RECEIVED_RECORD_FAILED = 110;
    static final int MSG_RECEIVED_BROADCAST_CHAT_HISTORY = 111; // 收到广播群聊历史消息
    static final int MSG_RECEIVED_BROADCAST_CHAT_MESSAGE = 112; // 收到广播群聊消息
    static final int MSG_ROOM_BACKGROUND_CHANGED = 113; // 房间背景改变
    static final int MSG_LARGE_RED_PACKET_APPEAR = 114; // 超大红包消息
    /**
     * obj carries a RedPacketEntity, and the two int arguments ride in arg1 and arg2.
     */
    static final int MSG_TOP_RED_PACKET_CHANGED = 115;
    /**
     * Only arg1 is read, as the int handed to onReceivedTopRedPacketColdTimeChanged.
     */
    static final int MSG_TOP_RED_PACKET_COLD_TIME_UPDATE = 116;
    /**
     * obj must be a boxed Integer.
     */
    static final int MSG_TOP_RED_QUEUE_COUNT_CHANGED = 117;
    /**
     * obj must be a boxed Long.
     */
    static final int MSG_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED = 118;
    /**
     * No payload is read.
     */
    static final int MSG_ACTIVITY_CLOSED = 119;
    /**
     * Expects a 5-slot array: BaseUserEntity, Long, Boolean, RoomRestrictMode, RestrictEntity.
     */
    static final int MSG_ROOM_RESTRICT_CHANGED = 120;
    /**
     * obj carries a RoomLabelListEntity.
     */
    static final int MSG_ROOM_LABEL_CHANGED = 121;
    /**
     * Expects a 2-slot array with a Long at index 0 and a RedPacketEntity at index 1.
     */
    static final int MSG_PROMO_RED_CHANGED = 122;
    /**
     * Expects a 2-slot array: Long, then Integer.
     */
    static final int MSG_PROMO_RED_COLD_TIME_UPDATE = 123;
    /**
     * obj holds a boxed Long, and arg1 encodes a flag where 1 means true.
     */
    static final int MSG_MY_PROMO_RED_CHANGED = 124;
    /**
     * Expects a 7-slot array: three Strings, a RoomTypeEnum, an Integer and two Longs.
     */
    static final int MSG_PROMO_RED_PACKET_APPEAR = 125;
    /**
     * Expects a 2-slot array: RoomTreasureBoxReceiveMode, then Boolean.
     */
    static final int MSG_ROOM_TREASURE_BOX_MODE_CHANGED = 126;
    /**
     * obj carries a Boolean.
     */
    static final int MSG_ROOM_TREASURE_CAPTCHA_CHANGED = 127;
    /**
     * obj carries a BaseUserEntity and arg1 an int.
     */
    static final int MSG_USER_BECOME_YACHT = 128;
    /**
     * obj carries a RoomCommonMessage.
     */
    static final int MSG_ROOM_NOTICE_CHANGED = 129;
    /**
     * Expects a 3-slot array: BaseUserEntity, Long, RoomSingCountMode.
     */
    static final int MSG_ROOM_SING_COUNT_CHANGED = 130;
    /**
     * Expects a 3-slot array: BaseUserEntity, Long, RoomCutSongMode.
     */
    static final int MSG_ROOM_CUT_SONG_CHANGED = 131;
    /**
     * Expects a 6-slot array: BaseUserEntity, Long, RoomPlayMode, int[], Boolean, Boolean.
     */
    static final int MSG_ROOM_PLAY_MODE_CHANGED = 132;
    /**
     * obj carries a Boolean.
     */
    static final int MSG_ROOM_SHOW_PLAY_MODE_CHANGED = 133;
    /**
     * Expects a 4-slot array: MicQueueUserEntity, CurrentDuetDeputyUserEntity,
     * PreDuetDeputyUserEntity, Integer.
     */
    static final int MSG_NEXT_DUET_USER_PREPARING = 134;
    /**
     * Expects a 4-slot array: two Strings, then two BaseUserEntity values.
     */
    static final int MSG_DUET_INVITED_SELF = 135;
    /**
     * Expects a 2-slot array: String, DuetAppliedUserEntity.
     */
    static final int MSG_DUET_APPLY_APPEND = 136;
    /**
     * Same 2-slot layout as the append code.
     */
    static final int MSG_DUET_APPLY_UPDATED = 137;
    /**
     * Expects a 2-slot array: String, then Integer.
     */
    static final int MSG_DUET_APPLY_REMOVED = 138;
    /**
     * Expects a 4-slot array: String, Boolean, BaseUserEntity, Integer.
     */
    static final int MSG_DUET_APPLIED_USERS_CHANGED = 139;
    /**
     * Expects three Integer slots, the same shape as ordinary push-stream progress.
     */
    static final int MSG_PUSH_DUET_DEPUTY_STREAM_PROGRESS_CHANGED = 140;
    /**
     * Expects three Integer slots.
     */
    static final int MSG_DUET_SINGER_CHANGED = 141;
    /**
     * Expects a 4-slot array: String, LyricDuetSection, Boolean, Integer.
     */
    static final int MSG_DUET_NEW_SECTION_CHARACTER_DETERMINED = 142;
    /**
     * Expects a 4-slot array: String, LyricDuetSection, Integer, Integer.
     */
    static final int MSG_DUET_SECTION_CHARACTER_CHANGED = 143;
    /**
     * Expects a 3-slot array: String, Integer, Integer.
     */
    static final int MSG_DUET_ANCHOR_REACHED_NEW_SECTION_WITH_INTERVAL = 144;
    /**
     * Expects a 4-slot array: String, String, Integer, Integer.
     */
    static final int MSG_DUET_DEPUTY_REACHED_NEW_SECTION_WITH_INTERVAL = 145;
    /**
     * obj carries a CurrentDuetDeputyUserEntity.
     */
    static final int MSG_TURN_DEPUTY_AVATAR_2_NORMAL_STATUS_TASK = 146;
    /**
     * Expects a 2-slot array: BaseUserEntity, PreDuetDeputyUserEntity.
     */
    static final int MSG_DEPUTY_REMOVED_BUT_MISMATCH_ANCHOR = 147;
    /**
     * Expects a 3-slot array: String, Integer, Integer.
     */
    static final int MSG_DUET_MODE_CHANGED = 148;
    /**
     * Expects a 4-slot array: String, String, BaseUserEntity, Integer.
     */
    static final int MSG_SELF_DUET_INVITE_RECEIPT = 149;
    /**
     * No payload is read.
     */
    static final int MSG_DUET_HALF_MODE_END_REACHED = 150;
    /**
     * Expects a 3-slot array: MoveReasonEnum, String, String.
     */
    static final int MSG_START_DUET_SING_ERROR = 151;
    /**
     * obj carries a boxed Integer, and arg1 and arg2 carry two more ints.
     */
    static final int MSG_STREAM_CONNECT_STATUS_CHANGED = 152;
    /**
     * No payload is read.
     */
    static final int MSG_TRTC_CONFIG_MISMATCHED = 153;
    /**
     * Expects a 2-slot array: MoveReasonEnum, BaseUserEntity.
     */
    static final int MSG_SELF_DUET_DEPUTY_REMOVED_BUT_ANCHOR_MISMATCHED = 154;
    /**
     * No payload is read.
     */
    static final int MSG_RECEIVED_TREASURE_BOX_STATE_MISMATCHED = 155;
    /**
     * Expects a 7-slot array: String, Integer, three Strings, then two BaseUserEntity values.
     */
    static final int MSG_DUET_PRE_INVITED_SELF = 156;
    /**
     * Expects a 3-slot array: Boolean, BaseUserEntity, MicQueueUserEntity.
     */
    static final int MSG_RECEIVED_LOW_LATENCY_MODE_CHANGED = 157;
    /**
     * Expects a 2-slot array: MicQueueUserEntity, String.
     */
    static final int MSG_RECEIVED_DUET_PRE_JOIN_REMOVED_SELF = 158;
    /**
     * Expects a 2-slot array: MicQueueUserEntity, CurrentDuetDeputyUserEntity.
     */
    static final int MSG_RECEIVED_DUET_DEPUTY_FULL_INFORMATION = 159;
    /**
     * obj carries a raw List that is passed on without an element-type check.
     */
    static final int MSG_RECEIVED_PRELOAD_DRESS = 160;
    static final int MSG_RECEIVED_GIFT_TRACK_CHANGE = 161; // 礼物滚轴Model变更数据
    /**
     * obj carries a String.
     */
    static final int MSG_RECEIVED_VIP_LEVEL_NOT = 162;


    /**
     * Static nested handler, so it holds no hidden reference to an outer instance. It keeps the
     * model only weakly, which lets the model be collected while messages are still queued. Every
     * unpacking rule for the codes above lives in this class.
     */
    static final class InnerHandler extends Handler {
        /**
         * Weak link to the model. Once release or garbage collection clears it, every later
         * message is dropped at the top of handleMessage.
         */
        private final WeakReference<RoomModel> mReference;

        /**
         * Binds to the main looper whatever thread constructs it. Every subscriber callback
         * therefore runs on the main thread, even when the event was posted from a network or
         * audio thread.
         */
        InnerHandler(RoomModel model) {
            super(Looper.getMainLooper());
            mReference = new WeakReference<>(model);
        }

        /**
         * Checks the model, then the subscriber, then dispatches on msg.what. Array payloads go
         * through an instanceof test and an exact length test before their slots are cast. A wrong
         * length skips the callback, but in most cases the array is still recycled. Single-value
         * payloads are cast directly with no guard.
         */
        @Override
        public void handleMessage(Message msg) {
            // Scratch holder for msg.obj. Every case that reads it assigns it first, so no value
            // carries over from one message to the next.
            Object obj;
            final RoomModel model = mReference.get();
            // The model has been collected or released, so the message is dropped. Any pooled
            // array it carried is not returned to the pool.
            if (null == model) return;
            final RoomContract.IModel.IModelSubscriber subscriber = model.mSubscriber;
            // No subscriber is attached, so the message is discarded the same way, again without
            // recycling.
            if (null == subscriber) return;
            // The try covers both the payload casts and the subscriber's own callback code, so a
            // ClassCastException thrown inside a callback is swallowed here too. Exceptions of any
            // other type are not caught and reach the looper.
            try {
                switch (msg.what) {
                    case MSG_CONNECTION_INTERCEPT:
                        subscriber.onConnectIMGroupIntercepted();
                        break;
                    case MSG_MEMBERS_CHANGED:
                        // Unchecked cast: the element type of the list is not verified here. A
                        // wrong element type only fails where the subscriber reads an element.
                        subscriber.onReceivedRoomMembersChanged((List<MembersUserEntity>) msg.obj);
                        break;
                    case MSG_JOIN_SUCCEED:
                        // obj is passed through as a String; a null obj reaches the subscriber as
                        // null.
                        subscriber.onConnectIMGroupSucceed((String) msg.obj);
                        break;
                    case MSG_JOIN_FAILED:
                        subscriber.onConnectIMGroupFailed();
                        break;
                    case MSG_RECEIVED_CHAT_HISTORY:
                        subscriber.onReceivedHistoryGroupMessages((List<AbsRoomChatMessage>) msg.obj);
                        break;
                    case MSG_RECEIVED_CHAT_MESSAGE:
                        subscriber.onReceivedNewGroupMessage((AbsRoomChatMessage) msg.obj);
                        break;
                    case MSG_RECEIVED_SEND_CHAT_RESPONSE:
                        subscriber.onReceivedSendMessageResponse((AbsRoomChatMessage) msg.obj);
                        break;
                    // Expects a 3-slot array: BaseUserEntity, Long, String. The instanceof test
                    // also rejects a null obj.
                    case MSG_ROOM_NAME_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedRoomNameChanged((BaseUserEntity) arr[0],
                                        (Long) arr[1], (String) arr[2]);
                            }
                        }
                        // The array goes back to the pool even when its length did not match. If
                        // obj is a non-null value that is not an array, this cast throws, and the
                        // catch ends handling of the message.
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Same 3-slot layout as the name change, with the new room code in the String
                    // slot.
                    case MSG_ROOM_CODE_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedRoomCodeChanged((BaseUserEntity) arr[0],
                                        (Long) arr[1], (String) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects a 3-slot array whose last slot is a SingModeEnum.
                    case MSG_ROOM_SING_MODE_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedRoomSingModeChanged((BaseUserEntity) arr[0],
                                        (Long) arr[1], (RoomConfig.SingModeEnum) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects a 3-slot array whose last slot is a Boolean.
                    case MSG_ROOM_PUBLIC_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedRoomPublicStatusChanged((BaseUserEntity) arr[0],
                                        (Long) arr[1], (Boolean) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // This code needs four slots, because a String follows the Boolean flag. A
                    // 3-slot array is ignored here but still recycled.
                    case MSG_ROOM_PASSWORD_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedRoomPasswordChanged((BaseUserEntity) arr[0],
                                        (Long) arr[1], (Boolean) arr[2], (String) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects a 3-slot array whose last slot is a BanMicModeEnum.
                    case MSG_ROOM_BAN_MIC_QUEUE_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedBanMicModeChanged((BaseUserEntity) arr[0],
                                        (Long) arr[1], (RoomConfig.BanMicModeEnum) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Shares onReceivedRoomManagersChanged with code 37. The code alone decides
                    // the trailing flag: true here and false there.
                    case MSG_ROOM_MANAGERS_CHANGED_INFLUENCE_SELF:
                        subscriber.onReceivedRoomManagersChanged((List<BaseUserEntity>) msg.obj, true);
                        break;
                    // Expects 5 slots in the order String, Integer, String, Integer, Integer.
                    // Nothing but position tells the two Strings apart.
                    case MSG_RECEIVED_NETWORK_DELAY:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 5) {
                                subscriber.onReceivedNetworkDelayChanged((String) arr[0], (Integer) arr[1],
                                        (String) arr[2], (Integer) arr[3], (Integer) arr[4]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Both values travel in arg1 and arg2, so no array is allocated or recycled.
                    case MSG_STREAM_STATUS_CHANGED:
                        subscriber.onReceivedStreamStatusChanged(msg.arg1, msg.arg2);
                        break;
                    // Carries no payload. The values are read from the model when the message is
                    // delivered, so a delayed message reports the position at delivery, not at
                    // posting.
                    case MSG_PULL_STREAM_PROGRESS_CHANGED:
                        final int currProgress = model.provideCurrentPullStreamPosition();
                        final int currDuration = model.provideCurrentPullStreamDuration();
                        final int streamDuration = model.mPullStreamDuration;
                        // The leading 18 marks pull-stream progress. Push progress uses 5 and
                        // duet-deputy push uses 17, and all three share this callback.
                        subscriber.onReceivedStreamProgressUpdated(18,
                                currProgress, currDuration, streamDuration);
                        // One-shot signal. The flag gates it and is cleared at once, so status 3
                        // is sent once each time the flag is set. With a stored duration of 240000
                        // and a position of 238600, the remainder is 1400, which is at most 1500,
                        // so it fires; a later tick finds the flag false. The remainder is
                        // measured against mPullStreamDuration, not currDuration.
                        if (model.notifyPullStreamFinishing &&
                                streamDuration - currProgress <= 1500) {
                            model.notifyPullStreamFinishing = false;
                            subscriber.onReceivedStreamStatusChanged(18, 3);
                        }
                        // Not gated by any flag, so status 4 repeats on every tick inside the
                        // window. For example, 240000 - 239950 = 50 is below 100. A position past
                        // the stored duration gives a negative remainder, which passes both tests.
                        if (streamDuration - currProgress < 100)
                            subscriber.onReceivedStreamStatusChanged(18, 4);
                        break;
                    // obj carries a MoveReasonEnum and is not pooled.
                    case MSG_PUSH_STREAM_AUTO_FINISH:
                        subscriber.onReceivedStreamAutoFinished((MicSequenceData.MoveReasonEnum) msg.obj);
                        break;
                    // Expects three Integer slots, forwarded after the leading 5.
                    case MSG_PUSH_STREAM_PROGRESS_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedStreamProgressUpdated(5,
                                        (Integer) arr[0], (Integer) arr[1], (Integer) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 9 slots: LastTaskEntity, MicQueueUserEntity, DecorationEntity,
                    // Integer, StreamConfigEntity, Boolean, dress info, Integer, Boolean. Adding a
                    // slot means changing both the poster and this length check.
                    case MSG_NEXT_SINGER_PREPARING:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 9) {
                                subscriber.onReceivedNextSingerPreparing((LastTaskEntity) arr[0], (MicQueueUserEntity) arr[1],
                                        (DecorationEntity) arr[2], (Integer) arr[3], (StreamConfigEntity) arr[4],
                                        (Boolean) arr[5], (AnchorOrDuetDeputyDressInfo) arr[6],
                                        (Integer) arr[7], (Boolean) arr[8]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // obj carries a BaseUserEntity.
                    case MSG_SINGING_ENDED:
                        subscriber.onReceivedSingingEnded((BaseUserEntity) msg.obj);
                        break;
                    case MSG_USER_MIC_TIME_OUT:
                        subscriber.onReceivedSingingNetworkUnstable();
                        break;
                    // Expects 4 slots alternating Integer and String.
                    case MSG_ANCHOR_BE_REMOVED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedAnchorBeRemoved((Integer) arr[0], (String) arr[1],
                                        (Integer) arr[2], (String) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 2 slots: LastTaskEntity, then StreamConfigEntity.
                    case MSG_NONE_NEXT_SINGER:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedNoneNextSinger((LastTaskEntity) arr[0],
                                        (StreamConfigEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_GIFT_STATISTICS:
                        subscriber.onReceivedGiftStatistics((OtherSingResultMessage) msg.obj);
                        break;
                    // Expects 9 slots: Integer, BaseUserEntity, SketchyPresentEntity, four
                    // Integers, receive user, send mode. Replace and change use the same layout.
                    case MSG_RECEIVED_GIFT_TRACK_INSERT:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 9) {
                                subscriber.onReceivedInsertGiftMessage((Integer) arr[0], (BaseUserEntity) arr[1],
                                        (SketchyPresentEntity) arr[2], (Integer) arr[3], (Integer) arr[4],
                                        (Integer) arr[5], (Integer) arr[6], (NormalRoomPresentReceiveUser) arr[7],
                                        (RoomConfig.RoomSendGiftMode) arr[8]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects five Integer slots.
                    case MSG_RECEIVED_GIFT_TRACK_UPDATE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 5) {
                                subscriber.onReceivedUpdateGiftMessage((Integer) arr[0], (Integer) arr[1],
                                        (Integer) arr[2], (Integer) arr[3], (Integer) arr[4]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Same 9-slot layout as insert, routed to the replace callback.
                    case MSG_RECEIVED_GIFT_TRACK_REPLACE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 9) {
                                subscriber.onReceivedReplaceGiftMessage((Integer) arr[0], (BaseUserEntity) arr[1],
                                        (SketchyPresentEntity) arr[2], (Integer) arr[3], (Integer) arr[4],
                                        (Integer) arr[5], (Integer) arr[6], (NormalRoomPresentReceiveUser) arr[7],
                                        (RoomConfig.RoomSendGiftMode) arr[8]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // obj is a boxed Integer. Unlike insert, update and replace, this payload is
                    // not pooled.
                    case MSG_RECEIVED_GIFT_TRACK_DELETE:
                        subscriber.onReceivedDeleteGiftMessage((Integer) msg.obj);
                        break;
                    // Expects 4 slots: KickedReasonEnum, two BaseUserEntity values, Long.
                    case MSG_RECEIVED_KICK:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedKickFromRoom((RoomKickedMessage.KickedReasonEnum) arr[0],
                                        (BaseUserEntity) arr[1], (BaseUserEntity) arr[2], (Long) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_NONE_LYRIC:
                        subscriber.onReceivedNoneLyric();
                        break;
                    // obj must be a boxed Integer.
                    case MSG_MIC_SEQUENCE_COUNT_CHANGED:
                        subscriber.onReceivedMicSequenceCountChanged((Integer) msg.obj);
                        break;
                    // obj must be a non-null androidx Pair of user and String. It is not pooled.
                    case MSG_RECEIVED_FOLLOW:
                        final Pair<BaseUserEntity, String> pair = (Pair<BaseUserEntity, String>) msg.obj;
                        subscriber.onReceivedUserFollowedMessage(pair.first, pair.second);
                        break;
                    // A null id skips the callback instead of passing null on.
                    case MSG_HANDLE_RESIDUAL_MIC_SEQUENCE:
                        final String micID = (String) msg.obj;
                        if (null != micID) subscriber.onHandleResidualMicSequence(micID);
                        break;
                    case MSG_ROOM_MEMBERS_COUNT_CHANGED:
                        subscriber.onReceivedRoomMembersCountChanged((Integer) msg.obj);
                        break;
                    case MSG_SWITCH_ROOM_SUCCEED:
                        subscriber.onSwitchRoomSucceed();
                        break;
                    // Same callback as code 14, with the flag set to false.
                    case MSG_ROOM_MANAGERS_CHANGED_WITHOUT_SELF:
                        subscriber.onReceivedRoomManagersChanged((List<BaseUserEntity>) msg.obj, false);
                        break;
                    case MSG_RECEIVED_INSTANT_SYSTEM_MESSAGES:
                        subscriber.onReceivedInstantSystemMessages((MemberChatMessage) msg.obj);
                        break;
                    // Expects 5 slots: Integer, String, Integer, String, String. The prior-queue
                    // code below uses the same layout.
                    case MSG_MIC_SEQUENCE_REMOVED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 5) {
                                subscriber.onReceivedMicSequenceRemoved((Integer) arr[0], (String) arr[1],
                                        (Integer) arr[2], (String) arr[3], (String) arr[4]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Same 5-slot layout as removal, routed to the prior callback.
                    case MSG_MIC_SEQUENCE_PRIOR:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 5) {
                                subscriber.onReceivedMicSequencePrior((Integer) arr[0], (String) arr[1],
                                        (Integer) arr[2], (String) arr[3], (String) arr[4]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Both the message and its VoteEntity are null-checked, so an incomplete vote
                    // is dropped without notice. The message type comes from the message itself
                    // through VoteMessageType.look.
                    case MSG_RECEIVED_VOTE_MESSAGE:
                        final ToolsVotesAbstractMessage votesMessage = (ToolsVotesAbstractMessage) msg.obj;
                        if (null != votesMessage) {
                            final VoteEntity voteEntity = votesMessage.getVoteEntity();
                            if (null != voteEntity)
                                subscriber.onReceivedVoteMessage(RoomContract.IModel.VoteMessageType.look(votesMessage),
                                        voteEntity.getVoteId(), voteEntity.isFinished(),
                                        voteEntity.getExpireTime(), voteEntity.getVoteUrl());
                        }
                        break;
                    case MSG_RECEIVED_MEMBER_MISMATCHING:
                        subscriber.onReceivedMembersMismatching();
                        break;
                    // Expects 2 slots: Integer, then String.
                    case MSG_START_SING_ERROR:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedStartSingError((Integer) arr[0], (String) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Unchecked list cast, as with the other list payloads.
                    case MSG_TOP_THREE_MIC_SEQUENCE_CHANGED:
                        subscriber.onReceivedTopThreeMicSequenceChanged((List<MicQueueUserEntity>) msg.obj);
                        break;
                    case MSG_KD_RECHARGE:
                        subscriber.onReceivedKdRecharged();
                        break;
                    // obj carries a Boolean.
                    case MSG_COMPERE_ACCOMPANY_FINISHED:
                        subscriber.onReceivedCompereAccompanyFinished((Boolean) msg.obj);
                        break;
                    case MSG_COMPERE_BGS_FINISHED:
                        subscriber.onReceivedCompereBGSFinished();
                        break;
                    // obj carries a boxed Long.
                    case MSG_SELF_MIC_REMOVED_BY_THIRD_PARTY_REASON:
                        subscriber.onReceivedSelfMicRemovedByThirdPartyReason((Long) msg.obj);
                        break;
                    // Expects 3 slots: two Strings, then a Long.
                    case MSG_RECEIVED_MIC_AUTO_BRING:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedMicAutoBringMessage((String) arr[0], (String) arr[1],
                                        (Long) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 8 slots: Long, two Integers, String, two Integers, Long, Integer.
                    // The limiter-mode variant shares this layout.
                    case MSG_RECEIVED_THIS_ROOM_GIFT_REWARD:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 8) {
                                subscriber.onReceivedThisRoomGiftRewardCriticalHit((Long) arr[0],
                                        (Integer) arr[1], (Integer) arr[2], (String) arr[3],
                                        (Integer) arr[4], (Integer) arr[5], (Long) arr[6],
                                        (Integer) arr[7]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_RECORD_SUCCEED:
                        subscriber.onReceivedRecordSingSucceed();
                        break;
                    // Expects seven Long slots. Nothing but position tells them apart, so the
                    // poster's order must match the callback's parameters exactly.
                    case MSG_RECEIVED_PRIVATE_CHAT_UNREAD_COUNT_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 7) {
                                subscriber.onReceivedPrivateChatUnreadCountChanged((Long) arr[0],
                                        (Long) arr[1], (Long) arr[2], (Long) arr[3], (Long) arr[4],
                                        (Long) arr[5], (Long) arr[6]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 4 slots: BaseUserEntity, LevelUpNotificationEntity, Long, Long.
                    case MSG_RECEIVED_LEVEL_UP_MESSAGE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedLevelUpMessage((BaseUserEntity) arr[0],
                                        (LevelUpNotificationEntity) arr[1], (Long) arr[2], (Long) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 4 slots: Integer, Long, raw List, MultiLanguageString.
                    case MSG_RECEIVED_CHARM_REWARD:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedCharmReward((Integer) arr[0], (Long) arr[1], (List) arr[2],
                                        (MultiLanguageString) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_PING_HOST_CHANGED:
                        subscriber.onReceivedPingHostChange((String) msg.obj);
                        break;
                    case MSG_RECEIVED_DELETE_OWN_MIC_BY_PERMISSION_DENIED:
                        subscriber.onReceivedOwnMicDeletedByPermissionDenied();
                        break;
                    // Expects 5 slots: Integer, VoiceSeatsUserEntity, BaseUserEntity, Integer,
                    // StreamConfigEntity.
                    case MSG_RECEIVED_USER_INTO_VOICE_SEAT:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 5) {
                                subscriber.onReceivedUserIntoVoiceSeats((Integer) arr[0], (VoiceSeatsUserEntity) arr[1],
                                        (BaseUserEntity) arr[2], (Integer) arr[3], (StreamConfigEntity) arr[4]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 4 slots ending in a LeaveReasonEnum.
                    case MSG_RECEIVED_USER_LEAVE_VOICE_SEAT:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedUserLeaveVoiceSeats((Integer) arr[0], (VoiceSeatsUserEntity) arr[1],
                                        (BaseUserEntity) arr[2], (VoiceSeatsLeaveMessage.LeaveReasonEnum) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 2 slots: Integer, then BaseUserEntity.
                    case MSG_RECEIVED_VOICE_SEATS_MODE_CHANGE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedVoiceSeatsModeChanged((Integer) arr[0], (BaseUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // obj carries a Boolean.
                    case MSG_RECEIVED_SELF_IN_VOICE_SEAT_REQUEST_QUEUE_CHANGED:
                        subscriber.onReceivedSelfIsInVoiceSeatsRequestQueueChanged((Boolean) msg.obj);
                        break;
                    // Expects 4 slots: Integer, VoiceSeatsUserEntity, BaseUserEntity,
                    // StreamConfigEntity.
                    case MSG_RECEIVED_SELF_INTO_VOICE_SEAT:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedSelfJoinVoiceSeat((Integer) arr[0], (VoiceSeatsUserEntity) arr[1],
                                        (BaseUserEntity) arr[2], (StreamConfigEntity) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 2 slots with the LeaveReasonEnum first.
                    case MSG_RECEIVED_SELF_LEAVE_VOICE_SEAT:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedSelfLeaveVoiceSeat(
                                        (VoiceSeatsLeaveMessage.LeaveReasonEnum) arr[0], (BaseUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_NEW_VOICE_SEAT_REQUEST:
                        subscriber.onReceivedNewVoiceSeatsRequest();
                        break;
                    // Expects 2 slots: String, then BaseUserEntity.
                    case MSG_RECEIVED_VOICE_SEAT_REQUEST_REJECTED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedOwnVoiceSeatsRequestRejected(
                                        (String) arr[0], (BaseUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 2 slots: VoiceSeatsTicketEntity, then BaseUserEntity. The invite
                    // code below uses the same layout.
                    case MSG_RECEIVED_VOICE_SEAT_REQUEST_ALLOWED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedOwnVoiceSeatsRequestAllowed(
                                        (VoiceSeatsTicketEntity) arr[0], (BaseUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Same ticket-and-user layout as the allowed code.
                    case MSG_RECEIVED_VOICE_SEAT_INVITE_JOIN:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedOwnVoiceSeatsInviteJoin(
                                        (VoiceSeatsTicketEntity) arr[0], (BaseUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 2 slots: Integer, then Boolean.
                    case MSG_RECEIVED_VOICE_SEAT_INTERACT_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedInteractChanged((Integer) arr[0], (Boolean) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // obj carries a VoiceSeatStatusEnum.
                    case MSG_RECEIVED_VOICE_SEAT_SWITCH_CHANGED:
                        subscriber.onReceivedVoiceSeatsStatusChanged((RoomConfig.VoiceSeatStatusEnum) msg.obj);
                        break;
                    case MSG_RECEIVED_VOICE_SEAT_ALLOWED_CALLBACK:
                        subscriber.onReceivedVoiceSeatsAllowedCallback((String) msg.obj);
                        break;
                    case MSG_RECEIVED_VOICE_SEAT_INVITED_CALLBACK:
                        subscriber.onReceivedVoiceSeatsInvitedCallback((String) msg.obj);
                        break;
                    // Expects 2 slots: Integer, then VoiceSeatsUserEntity.
                    case MSG_RECEIVED_VOICE_SEAT_SYNC_USER:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedVoiceSeatsSyncUser((Integer) arr[0], (VoiceSeatsUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 2 slots: Boolean, then VoiceSeatsUserEntity.
                    case MSG_RECEIVED_VOICE_SEAT_SELF_MISMATCHED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedSelfIsOnVoiceSeatsMismatched(
                                        (Boolean) arr[0], (VoiceSeatsUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_VOICE_SEAT_INTERACT_ADDRESS_CHANGED:
                        subscriber.onReceivedInteractAddressMismatched((VoiceSeatsUserEntity) msg.obj);
                        break;
                    // obj carries the OtherGiftMessage itself, not an unpacked array.
                    case MSG_RECEIVED_GIFT_MESSAGE:
                        subscriber.onReceivedGiftInLimiterMode((OtherGiftMessage) msg.obj);
                        break;
                    // Same 8-slot layout as the ordinary gift reward, routed to the limiter-mode
                    // callback.
                    case MSG_RECEIVED_THIS_ROOM_GIFT_REWARD_IN_LIMITER_MODE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 8) {
                                subscriber.onReceivedThisRoomGiftRewardCriticalHitInLimiterMode((Long) arr[0],
                                        (Integer) arr[1], (Integer) arr[2], (String) arr[3],
                                        (Integer) arr[4], (Integer) arr[5], (Long) arr[6],
                                        (Integer) arr[7]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_STREAM_CONFIG_CHANGED:
                        subscriber.onReceivedRoomStreamConfigChanged((StreamConfigEntity) msg.obj);
                        break;
                    case MSG_RECEIVED_SINGER_MISMATCHED:
                        subscriber.onReceivedSingerMismatched();
                        break;
                    case MSG_RECEIVED_MIC_QUEUE_REMIND:
                        subscriber.onReceivedMicQueueRemind((String) msg.obj);
                        break;
                    // obj must be a boxed Integer.
                    case MSG_RECEIVED_REMOTE_SINGER_PUSH_END:
                        subscriber.onReceivedRemoteSingerPushEnd((Integer) msg.obj);
                        break;
                    case MSG_RECEIVED_SINGER_SYNC_FINISHED:
                        subscriber.onReceivedSingerSyncFinished();
                        break;
                    // Expects four Integer slots.
                    case MSG_RECEIVED_STREAM_SINGER_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedStreamSingerChanged((Integer) arr[0], (Integer) arr[1],
                                        (Integer) arr[2], (Integer) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 3 slots: RoomGiftSendCacheEntity, then two Integers.
                    case MSG_RECEIVED_AUTO_SEND_GIFT_INSERTED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedAutoSendGiftInserted((RoomGiftSendCacheEntity) arr[0],
                                        (Integer) arr[1], (Integer) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_AUTO_SEND_GIFT_UPDATED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                // The callback's trailing flag is fixed to false on this path.
                                subscriber.onReceivedAutoSendGiftUpdated((RoomGiftSendCacheEntity) arr[0],
                                        (Integer) arr[1], (Integer) arr[2], (Integer) arr[3], false);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 2 slots: RoomGiftSendCacheEntity, then Integer.
                    case MSG_RECEIVED_AUTO_SEND_GIFT_COMPLETED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedAutoSendGiftCompleted((RoomGiftSendCacheEntity) arr[0],
                                        (Integer) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_AUTO_SEND_GIFT_REMOVED:
                        subscriber.onReceivedAutoSendGiftRemoved((Integer) msg.obj);
                        break;
                    case MSG_RECEIVED_AUTO_SEND_GIFT_CLEARED:
                        subscriber.onReceivedAutoSendGiftCleared();
                        break;
                    case MSG_RECEIVED_ROOM_WEEK_RANKING:
                        subscriber.onReceivedRoomWeekRankingMessage((RoomWeekRankingMessage) msg.obj);
                        break;
                    case MSG_RECEIVED_MULTI_GIFT_MESSAGE:
                        subscriber.onReceivedMultiGiftInLimiterMode((OtherMultiGiftMessage) msg.obj);
                        break;
                    // Expects 7 slots: TreasureBoxImageEnum, Long, Integer, BaseUserEntity,
                    // String, MultiLanguageString, Integer.
                    case MSG_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 7) {
                                subscriber.onReceivedTreasureBoxAppearedWithChange((RoomConfig.TreasureBoxImageEnum) arr[0],
                                        (Long) arr[1], (Integer) arr[2], (BaseUserEntity) arr[3],
                                        (String) arr[4], (MultiLanguageString) arr[5], (Integer) arr[6]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 3 slots: TreasureBoxImageEnum, Long, Integer.
                    case MSG_RECEIVED_TREASURE_BOX_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedCurrTreasureBoxChanged((RoomConfig.TreasureBoxImageEnum) arr[0],
                                        (Long) arr[1], (Integer) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 5 slots, the same as the last five of the 7-slot appear-with-change
                    // layout.
                    case MSG_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 5) {
                                subscriber.onReceivedTreasureBoxAppearedWithoutChange((Integer) arr[0], (BaseUserEntity) arr[1],
                                        (String) arr[2], (MultiLanguageString) arr[3], (Integer) arr[4]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_TREASURE_BOX_NONE_MORE:
                        subscriber.onReceivedNoneMoreTreasureBox();
                        break;
                    // obj must be a boxed Long.
                    case MSG_RECEIVED_TREASURE_BOX_TIME_UPDATED:
                        subscriber.onReceivedTreasureBoxTimeCountDownUpdated((Long) msg.obj);
                        break;
                    case MSG_RECEIVED_TREASURE_BOX_APPEARED_IN_LIMITER_MODE:
                        subscriber.onReceivedTreasureBoxAppearedInLimiterMode((RoomTreasureBoxAppearMessage) msg.obj);
                        break;
                    case MSG_RECEIVED_TREASURE_BOX_FINISHED_IN_LIMITER_MODE:
                        subscriber.onReceivedTreasureBoxFinishedInLimiterMode((RoomTreasureBoxFinishMessage) msg.obj);
                        break;
                    // obj must be a boxed Integer.
                    case MSG_RECEIVED_CHAT_AT_ME_INDEX_CHANGED:
                        subscriber.onReceivedChatFirstAtMeIndexChanged((Integer) msg.obj);
                        break;
                    // Expects 4 slots: BaseUserEntity, raw List, Boolean, Long.
                    case MSG_RECEIVED_MIC_QUEUE_DELETE_REASON:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedDeleteMicQueueReasonMessage((BaseUserEntity) arr[0],
                                        (List) arr[1], (Boolean) arr[2], (Long) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_TURN_ANCHOR_AVATAR_2_NORMAL_STATUS_TASK:
                        subscriber.onTurnAnchorAvatar2NormalStatusTaskMatched((MicQueueUserEntity) msg.obj);
                        break;
                    // Expects two Integer slots.
                    case MSG_RECEIVED_COLLECT_STATUS_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedCurrentSongCollectStatusChanged(
                                        (Integer) arr[0], (Integer) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Expects 4 slots: String, two AccompanyEntity values, Long.
                    case MSG_RECEIVED_MIC_QUEUE_REPLACED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedMicSequenceReplaced((String) arr[0], (AccompanyEntity) arr[1],
                                        (AccompanyEntity) arr[2], (Long) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    // Gain and loss share one callback, with the code deciding the boolean.
                    case MSG_AUDIO_FOCUS_GAIN:
                        subscriber.onReceivedAudioFocusChanged(true);
                        break;
                    case MSG_AUDIO_FOCUS_LOSS:
                        subscriber.onReceivedAudioFocusChanged(false);
                        break;
                    // The mode value travels in arg1.
                    case MSG_AUDIO_MODE_CHANGED_DURING_FOCUS_LOSS:
                        subscriber.onAudioModeChangedDuringAudioFocusLoss(msg.arg1);
                        break;
                    // Expects 2 slots: String, then NewLyricInfo.
                    case MSG_RECEIVED_ACCOMPANY_LYRIC:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedMicAccompanyLyric((String) arr[0], (NewLyricInfo) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_CHAT_STICKER_INSERT:
                        subscriber.onReceivedRoomChatStickerMessageInsert((RoomChatStickerMessage) msg.obj, msg.arg1);
                        break;
                    case MSG_RECEIVED_CHAT_STICKER_REPLACE:
                        subscriber.onReceivedRoomChatStickerMessageReplace((RoomChatStickerMessage) msg.obj, msg.arg1);
                        break;
                    case MSG_RECEIVED_CHAT_STICKER_REMOVE:
                        subscriber.onReceivedRoomChatStickerMessageRemove(msg.arg1);
                        break;
                    case MSG_RECEIVED_CHAT_STICKER_CLEAR:
                        subscriber.onReceivedRoomChatStickerMessageClear();
                        break;
                    case MSG_RECEIVED_SYSTEM_SETTINGS:
                        subscriber.onReceivedSystemSettings((SystemSettingsMessage) msg.obj);
                        break;
                    case MSG_RECEIVED_RECORD_FAILED:
                        subscriber.onReceivedRecordSingFailed(msg.arg1);
                        break;
                    // Mirrors code 5 for broadcast history, with the same unchecked list cast.
                    case MSG_RECEIVED_BROADCAST_CHAT_HISTORY:
                        subscriber.onReceivedHistoryBroadcastMessages((List<AbsRoomChatMessage>) msg.obj);
                        break;
                    case MSG_RECEIVED_BROADCAST_CHAT_MESSAGE:
                        subscriber.onReceivedNewBroadcastMessage((AbsRoomChatMessage) msg.obj);
                        break;
                    case MSG_ROOM_BACKGROUND_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            // Accepts any array of two or more slots and reads only the first two.
                            // Unlike the fixed-length cases, this branch does not hand the array
                            // back to the pool.
                            if (arr.length > 1) {
                                subscriber.onReceivedRoomBackgroundChanged((Integer) arr[0], (String) arr[1]);
                            }
                        }
                        break;
                    case MSG_LARGE_RED_PACKET_APPEAR:
                        subscriber.onReceivedLargeRedPacketAppear((RedPacketEntity) msg.obj);
                        break;
                    case MSG_TOP_RED_PACKET_CHANGED:
                        subscriber.onReceivedTopRedPacketChanged((RedPacketEntity) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case MSG_TOP_RED_PACKET_COLD_TIME_UPDATE:
                        subscriber.onReceivedTopRedPacketColdTimeChanged(msg.arg1);
                        break;
                    case MSG_TOP_RED_QUEUE_COUNT_CHANGED:
                        subscriber.onReceivedRedPacketQueueCountChanged((Integer) msg.obj);
                        break;
                    case MSG_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED:
                        subscriber.onReceivedRoomActivityColdTimeCountDownUpdated((Long) msg.obj);
                        break;
                    case MSG_ACTIVITY_CLOSED:
                        subscriber.onReceivedRoomActivityClosed();
                        break;
                    case MSG_ROOM_RESTRICT_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 5) {
                                subscriber.onReceivedRestrictModeChanged((BaseUserEntity) array[0], (Long) array[1], (Boolean) array[2], (RoomConfig.RoomRestrictMode) array[3], (RestrictEntity) array[4]);
                                // Here the array is recycled only after a 5-slot match, so an
                                // array of any other length is left out of the pool.
                                recycleParams(model, array);
                            }
                        }
                        break;
                    case MSG_ROOM_LABEL_CHANGED:
                        subscriber.onReceivedRoomLabelChanged((RoomLabelListEntity) msg.obj);
                        break;
                    case MSG_PROMO_RED_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 2) {
                                // Slots are read in reverse, index 1 first and index 0 second, to
                                // fit the callback's parameter order. The array is recycled only
                                // after a match.
                                subscriber.onReceivedPromoRedPacketChanged((RedPacketEntity) array[1], (Long) array[0]);
                                recycleParams(model, array);
                            }
                        }
                        break;
                    case MSG_PROMO_RED_COLD_TIME_UPDATE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 2) {
                                // The array is recycled only inside the length match, as with the
                                // two red-packet cases above.
                                subscriber.onReceivedPromoRedColdTImeUUpdate((Long) array[0], (Integer) array[1]);
                                recycleParams(model, array);
                            }
                        }
                        break;
                    case MSG_MY_PROMO_RED_CHANGED:
                        // obj must be a non-null Long, because it is unboxed into a primitive.
                        // arg1 equal to 1 becomes true and any other value false.
                        final long uid = (Long) msg.obj;
                        subscriber.onMyPromoRedPacketChanged(msg.arg1 == 1, uid);
                        break;
                    case MSG_PROMO_RED_PACKET_APPEAR:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 7) {
                                subscriber.onReceivedPromoRedPacketAppear(
                                        (String) array[0], (String) array[1], (String) array[2],
                                        (RoomConfig.RoomTypeEnum) array[3], (Integer) array[4],
                                        (Long) array[5], (Long) array[6]);
                            }
                        }
                        // Unlike the preceding promo cases, this one recycles whatever array
                        // arrived, matched or not.
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_ROOM_TREASURE_BOX_MODE_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 2) {
                                subscriber.onRoomTreasureBoxReceiveModeChanged(
                                        (RoomConfig.RoomTreasureBoxReceiveMode) array[0], (Boolean) array[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_ROOM_TREASURE_CAPTCHA_CHANGED:
                        subscriber.onRoomTreasureCaptchaChanged((Boolean) msg.obj);
                        break;
                    case MSG_USER_BECOME_YACHT:
                        obj = msg.obj;
                        // The instanceof test doubles as a null check, so a missing user drops the
                        // event.
                        if (obj instanceof BaseUserEntity)
                            subscriber.onReceivedUserBecomeYacht((BaseUserEntity) obj, msg.arg1);
                        break;
                    case MSG_ROOM_NOTICE_CHANGED:
                        final RoomCommonMessage commonMessage = (RoomCommonMessage) msg.obj;
                        // A null message is skipped rather than forwarded.
                        if (null != commonMessage)
                            subscriber.onReceivedRoomNoticeChanged(commonMessage);
                        break;
                    case MSG_ROOM_SING_COUNT_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 3) {
                                subscriber.onReceivedRoomSingCountChanged((BaseUserEntity) array[0], (Long) array[1], (RoomConfig.RoomSingCountMode) array[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_ROOM_CUT_SONG_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 3) {
                                subscriber.onReceivedRoomCutSongModeChanged((BaseUserEntity) array[0], (Long) array[1], (RoomConfig.RoomCutSongMode) array[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_ROOM_PLAY_MODE_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 6) {
                                subscriber.onReceivedRoomPlayModeChanged((BaseUserEntity) array[0],
                                        (Long) array[1], (RoomConfig.RoomPlayMode) array[2],
                                        (int[]) array[3], (Boolean) array[4], (Boolean) array[5]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_ROOM_SHOW_PLAY_MODE_CHANGED:
                        subscriber.onReceivedShowRoomPlayModeChanged((Boolean) msg.obj);
                        break;
                    case MSG_NEXT_DUET_USER_PREPARING:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 4) {
                                // All four slots are forwarded in order; the Integer is last.
                                subscriber.onReceivedNextDuetDeputyPreparing((MicQueueUserEntity) array[0],
                                        (CurrentDuetDeputyUserEntity) array[1], (PreDuetDeputyUserEntity) array[2], (Integer) array[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_INVITED_SELF:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 4) {
                                subscriber.onReceivedDuetInvitedSelf((String) array[0], (String) array[1], (BaseUserEntity) array[2], (BaseUserEntity) array[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_APPLY_APPEND:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 2) {
                                // The String key in slot 0 is shared by append, update and remove.
                                subscriber.onReceivedDuetApplyAppended((String) array[0], (DuetAppliedUserEntity) array[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_APPLY_UPDATED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 2) {
                                subscriber.onReceivedDuetApplyUpdated((String) array[0], (DuetAppliedUserEntity) array[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_APPLY_REMOVED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 2) {
                                subscriber.onReceivedDuetApplyRemoved((String) array[0], (Integer) array[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_APPLIED_USERS_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] array = (Object[]) obj;
                            if (array.length == 4) {
                                subscriber.onReceivedDuetApplyUsersChanged((String) array[0], (Boolean) array[1], (BaseUserEntity) array[2], (Integer) array[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_PUSH_DUET_DEPUTY_STREAM_PROGRESS_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                // The leading 17 tags this as duet-deputy push progress on the
                                // shared progress callback.
                                subscriber.onReceivedStreamProgressUpdated(17,
                                        (Integer) arr[0], (Integer) arr[1], (Integer) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_SINGER_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedDuetSingerChanged((Integer) arr[0], (Integer) arr[1],
                                        (Integer) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_NEW_SECTION_CHARACTER_DETERMINED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                // The Boolean in slot 2 separates this layout from the
                                // section-changed code, which has an Integer there.
                                subscriber.onReceivedDuetNewSectionSingStartCharacterDetermined((String) arr[0],
                                        (LyricDuetSection) arr[1], (Boolean) arr[2], (Integer) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_SECTION_CHARACTER_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedDuetSectionSingCharacterChanged((String) arr[0],
                                        (LyricDuetSection) arr[1], (Integer) arr[2], (Integer) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_ANCHOR_REACHED_NEW_SECTION_WITH_INTERVAL:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                // Three slots here, while the deputy variant below carries an
                                // extra String.
                                subscriber.onReceivedDuetAnchorReachedNewSectionWithInterval((String) arr[0], (Integer) arr[1], (Integer) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_DEPUTY_REACHED_NEW_SECTION_WITH_INTERVAL:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                subscriber.onReceivedDuetDeputyReachedNewSectionWithInterval((String) arr[0], (String) arr[1], (Integer) arr[2], (Integer) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_TURN_DEPUTY_AVATAR_2_NORMAL_STATUS_TASK:
                        subscriber.onTurnDeputyAvatar2NormalStatusTaskMatched((CurrentDuetDeputyUserEntity) msg.obj);
                        break;
                    case MSG_DEPUTY_REMOVED_BUT_MISMATCH_ANCHOR:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedDuetDeputyRemovedButMismatchAnchor((BaseUserEntity) arr[0], (PreDuetDeputyUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_MODE_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedDuetModeChanged((String) arr[0], (Integer) arr[1], (Integer) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_SELF_DUET_INVITE_RECEIPT:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 4) {
                                // Slot order is String, String, BaseUserEntity, Integer.
                                subscriber.onReceivedSelfDuetInviteReceipt((String) arr[0], (String) arr[1], (BaseUserEntity) arr[2], (Integer) arr[3]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_DUET_HALF_MODE_END_REACHED:
                        subscriber.onReceivedPushStreamReachedDuetHalfModeEnd();
                        break;
                    case MSG_START_DUET_SING_ERROR:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedStartDuetSingError((MicSequenceData.MoveReasonEnum) arr[0],
                                        (String) arr[1], (String) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_STREAM_CONNECT_STATUS_CHANGED:
                        // One int comes boxed in obj and two more come in arg1 and arg2.
                        subscriber.onReceivedStreamConnectStatusChanged((Integer) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case MSG_TRTC_CONFIG_MISMATCHED:
                        subscriber.onTrtcConfigMismatched();
                        break;
                    case MSG_SELF_DUET_DEPUTY_REMOVED_BUT_ANCHOR_MISMATCHED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onSelfDuetDeputyRemovedButAnchorMismatched(
                                        (MicSequenceData.MoveReasonEnum) arr[0],
                                        (BaseUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_TREASURE_BOX_STATE_MISMATCHED:
                        subscriber.onReceivedTreasureBoxStateMismatched();
                        break;
                    case MSG_DUET_PRE_INVITED_SELF:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 7) {
                                // Slot order is String, Integer, three Strings, then two
                                // BaseUserEntity values.
                                subscriber.onReceivedDuetPreInvitedSelf((String) arr[0],
                                        (Integer) arr[1], (String) arr[2], (String) arr[3],
                                        (String) arr[4], (BaseUserEntity) arr[5],
                                        (BaseUserEntity) arr[6]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_LOW_LATENCY_MODE_CHANGED:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 3) {
                                subscriber.onReceivedCurrentSongLowLatencyModeChanged(
                                        (Boolean) arr[0], (BaseUserEntity) arr[1],
                                        (MicQueueUserEntity) arr[2]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_DUET_PRE_JOIN_REMOVED_SELF:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedDuetPreJoinRemovedSelf((MicQueueUserEntity) arr[0], (String) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_DUET_DEPUTY_FULL_INFORMATION:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 2) {
                                subscriber.onReceivedPreInviteDuetDeputyFullInformation(
                                        (MicQueueUserEntity) arr[0],
                                        (CurrentDuetDeputyUserEntity) arr[1]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_PRELOAD_DRESS:
                        // Raw list passed through with no element check.
                        subscriber.onReceivedPreloadDress((List) msg.obj);
                        break;
                    case MSG_RECEIVED_GIFT_TRACK_CHANGE:
                        obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] arr = (Object[]) obj;
                            if (arr.length == 9) {
                                // Same 9-slot layout as gift-track insert and replace, routed to
                                // the change callback.
                                subscriber.onReceivedChangeGiftMessage((Integer) arr[0],
                                        (BaseUserEntity) arr[1], (SketchyPresentEntity) arr[2],
                                        (Integer) arr[3], (Integer) arr[4], (Integer) arr[5],
                                        (Integer) arr[6], (NormalRoomPresentReceiveUser) arr[7],
                                        (RoomConfig.RoomSendGiftMode) arr[8]);
                            }
                        }
                        recycleParams(model, (Object[]) obj);
                        break;
                    case MSG_RECEIVED_VIP_LEVEL_NOT:
                        subscriber.onReceivedVipLevelNot((String) msg.obj);
                        break;
                    // Unknown codes do nothing, and any array they carry is never returned to the
                    // pool.
                    default:
                        break;
                }
            } catch (ClassCastException e) {
                // 参数类型不符时忽略该消息
            }
        }

        /**
         * Hands a parameter array back to the pool of the model dereferenced for this message; the
         * static handler has no other path to it. After this call the array may be reused for
         * another message, so no case reads from it afterwards.
         */
        private void recycleParams(RoomModel model, Object[] params) {
            model.mRecyclePool.recycle(params);
        }

        /**
         * Clears the weak reference, and nothing can attach a new model because the field is
         * final. Messages already queued are not removed; they arrive later and are dropped by the
         * null-model check.
         */
        public void release() {
            mReference.clear();
        }
    }
}
