/*
 * Collects String constants that name events and messages: login success, room entry and exit,
 * singing, mic queues, gifts, tasks and room changes. Like any compile-time constant, each value
 * is copied into the classes that read it. Most values are uppercase words joined by underscores.
 * A few are lowercase, one is a host name, and some values differ from their field names or are
 * shared by two fields, so any string comparison has to follow the values shown.
 */
package com.pelnoren.chunk.app.config;

public class SystemConfig {

    /**
     * One of the lowercase values; Java string comparison is case-sensitive, so
     * "USER_LOGIN_SUCCESS" would not equal it.
     */
    public static final String USER_LOGIN_SUCCESS = "user_login_success"; //用户登录成功

    //IM
    public static final String INTO_ROOM = "INTO_ROOM"; //登录房间
    public static final String READY_SING = "READY_SING"; //准备唱歌
    public static final String START_SING = "START_SING"; //开始唱歌
    public static final String CHANGE_SONG = "CHANGE_SONG"; //切换歌曲
    public static final String LEAVE_ROOM = "LEAVE_ROOM"; //离开房间
    /**
     * Three different strings: this one, MIC_MICCHAT_CHANGED and MIC_CHAT_QUEUE_CHANGED.
     * MESSAGE_MIC_MICQUEUE_CHANGED below holds yet another, "MIC_MICQUEUE_CHANGED".
     */
    public static final String MIC_QUEUE_CHANGED = "MIC_QUEUE_CHANGED"; //麦序队列变化
    /**
     * Holds the same string as MESSAGE_MIC_MICCHAT_CHANGED, so the two fields are interchangeable
     * in any comparison.
     */
    public static final String MIC_MICCHAT_CHANGED = "MIC_MICCHAT_CHANGED"; //麦上聊天队列变化
    public static final String REQUEST_SONG = "REQUEST_SONG"; //点歌
    public static final String REFRESH_ROOM_GIFT_LIST = "REFRESH_ROOM_GIFT_LIST"; //刷新房间内礼物列表
    public static final String MIC_CHAT_QUEUE_CHANGED = "MIC_CHAT_QUEUE_CHANGED"; //麦上聊天队列变化
    public static final String DAILY_TASK_FINISHED = "DAILY_TASK_FINISHED"; //每日任务完成
    /**
     * The value is "ROOM_INVITATION", not the field name.
     */
    public static final String INVITE_USER = "ROOM_INVITATION"; //邀请用户
    public static final String INVITE_USER_REJECT = "INVITE_USER_REJECT"; //拒绝进入房间
    public static final String KICK_ROOM = "KICK_ROOM"; //踢出房间
    public static final String ENTER_ROOM_BY_PANEL = "ENTER_ROOM_BY_PANEL"; //一键化面板切换房间
    public static final String NOTICE_NEXT_SINGER = "NOTICE_NEXT_SINGER"; //通知下一个唱歌的人

    public static final String TIME_CALIBRATION = "TIME_CALIBRATION"; //歌词校准

    /**
     * Lowercase value, unlike the uppercase event names around it.
     */
    public static final String MESSAGE_UNRECEIVED_TASK = "message_unreceived_task"; //有未领取的任务

    //礼物任务
    public static final String SHOW_GIFT = "SHOW_GIFT"; //礼物任务 展示礼物
    public static final String SEND_GIFT = "SEND_GIFT"; //礼物任务 送礼
    public static final String GIFT_TASKID_ERROR = "GIFT_TASKID_ERROR"; //礼物任务 礼物任务不存在，刷新房间内礼物列表
    /**
     * This field and the next hold lowercase strings, while the neighbouring gift and room fields
     * hold uppercase ones.
     */
    public static final String PLAYBACK_PRIVATE_CHANGE = "playback_private_change"; //个人主页录播歌曲切换权限
    public static final String PLAYBACK_ROOM_NUM_CHANGE = "playback_room_num_change"; //个人主页录播歌曲切换房间人数
    public static final String MSG_ROOM_EVENT = "MSG_ROOM_EVENT";//房间事件
    /**
     * The value drops the CHAT prefix of the field name.
     */
    public static final String CHAT_MESSAGE_SEND_SUCCESS = "message_send_success"; //发送消息成功
    public static final String SYNC_LYRIC = "SYNC_LYRIC"; //同步歌词

    //同步直播间最新消息通知
    public static final String MESSAGE_NOTICE_SYS_NOTICE = "NOTICE_SYS_NOTICE"; //直播间公告通知提示
    /**
     * Values in this group drop the MESSAGE_ prefix of their field names.
     */
    public static final String MESSAGE_ROOM_ADMIN_CHANGED = "ROOM_ADMIN_CHANGED"; //房间管理员变更
    /**
     * Same string as ROOM_INFO_CHANGED below, so either field matches both.
     */
    public static final String MESSAGE_ROOM_INFO_CHANGED = "ROOM_INFO_CHANGED"; //房间信息变更
    public static final String MESSAGE_ROOM_TASK_CHANGED = "ROOM_TASK_CHANGED"; //房间任务变化
    /**
     * Differs from ROOM_PERM_CHANGED below, which holds the shorter "ROOM_PERM_CHANGED".
     */
    public static final String MESSAGE_ROOM_PERMISSION_CHANGED = "ROOM_PERMISSION_CHANGED"; //房间权限变化
    public static final String MESSAGE_MIC_MICQUEUE_CHANGED = "MIC_MICQUEUE_CHANGED"; //麦序变化
    public static final String MESSAGE_MIC_MICCHAT_CHANGED = "MIC_MICCHAT_CHANGED"; //麦聊变化

    /**
     * The value ends in CHANGE, not CHANGED as the field name does.
     */
    public static final String ROOM_MODE_CHANGED = "ROOM_MODE_CHANGE"; //房间模式变更
    /**
     * The value "NOTICE_GET_GIFT_STAT" shares no word order with the field name.
     */
    public static final String ROOM_GIFT_COUNT_STAT = "NOTICE_GET_GIFT_STAT"; //房间礼物统计
    public static final String ROOM_PERM_CHANGED = "ROOM_PERM_CHANGED"; //房间权限变更
    public static final String ROOM_SET_MANAGER = "ROOM_SET_MANAGER"; //查看管理员，设置管理员
    public static final String ROOM_CANCEL_MANAGER = "ROOM_CANCEL_MANAGER"; //查看管理员，取消管理员
    public static final String ROOM_DESTORY = "ROOM_DESTORY"; //房间消失
    public static final String ROOM_INFO_CHANGED = "ROOM_INFO_CHANGED"; //房间信息变化
    public static final String ROOM_SINGER_CHANGED = "ROOM_SINGER_CHANGED"; //房间演唱者变化
    public static final String ROOM_TOOLS_VOTES = "ROOM_TOOLS_VOTES"; //投票
    public static final String ROOM_SILENT_USER = "ROOM_SILENT_USER"; //禁言
    public static final String ROOM_MICCHAT_SPEAK = "ROOM_MICCHAT_SPEAK"; //麦上发言
    public static final String ROOM_FAVOR = "ROOM_FAVOR"; //收藏
    public static final String ROOM_FAVOR_CANCEL = "ROOM_FAVOR_CANCEL"; //收藏取消
    public static final String ROOM_BAN_MICQUEUE_CHANGE = "ROOM_BAN_MICQUEUE_CHANGE";//麦序状态改变
    public static final String ROOM_BAN_TALK_CHANGE = "ROOM_BAN_TALK_CHANGE";//聊天状态改变
    /**
     * Differs from MESSAGE_ROOM_ADMIN_CHANGED, which holds "ROOM_ADMIN_CHANGED" with a final D.
     */
    public static final String ROOM_ADMIN_CHANGE = "ROOM_ADMIN_CHANGE";//房间管理改变
    public static final String ROOM_ADD_ADMIN = "ROOM_ADD_ADMIN";//添加房间管理员
    public static final String ROOM_REMOVE_ADMIN = "ROOM_REMOVE_ADMIN";//移除房间管理员
    public static final String ROOM_AUDIENCE_CHANGE = "ROOM_AUDIENCE_CHANGE";//房间观察者改变
    public static final String SHOW_USERINFO_DIALOG = "SHOW_USERINFO_DIALOG";//房间聊天中，点击消息列表中的用户名显示弹窗

    //房间内关注提醒
    public static final String ROOM_FOLLOWED_REMIND = "FOLLOWED";//房间内关注通知
    /**
     * A dotted host name rather than an underscore-joined event name like the other fields.
     */
    public static final String GOOGLE_CHANNEL = "play.google.com";//google渠道
}
