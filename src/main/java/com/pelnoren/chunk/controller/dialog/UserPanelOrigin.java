/*
 * Collects string keys naming the screen or feature from which a user detail panel is opened; each
 * is an implicitly public static final field of the interface. Most values are lowercase words
 * joined by underscores, with a few camelCase ones such as exitNormal and myRoom. Field names and
 * values do not always line up: some values carry a from_ prefix and others do not, and
 * FROM_FAMILY_HOME holds from_family_detail. Match against the string value, not the field name.
 */
package com.pelnoren.chunk.controller.dialog;

/**
 * 这个类的主要目地是为用户用户详情Dialog数据来源做数据校验
 */
public interface UserPanelOrigin {
    /**
     * The name has no FROM_ prefix; the value is the name in lowercase.
     */
    String DRAWGUESS = "drawguess";
    String FROM_ACCOMPANY_DETAIL = "accompany_detail";
    String FROM_ACCOMPANY_GROUP_DETAIL = "accompany_group_detail";
    String FROM_BLACK_SEARCH = "black_search";
    String FROM_CHARM_RANK = "charm_rank";
    /**
     * Chat room keys that keep the from_ prefix in their values, which keeps them apart from the
     * room_ keys further down, such as room_pop_treasure.
     */
    String FROM_CHATROOM_POP_GIFT = "from_chatroom_pop_gift";
    String FROM_CHATROOM_POP_TREASURE = "from_chatroom_pop_treasure";
    String FROM_CHATROOM_TOTAL_RANK = "from_chatroom_total_rank";
    String FROM_CHATROOM_WEEK_RANK = "from_chatroom_week_rank";
    String FROM_CHAT_GIFT = "chat_gift";
    String FROM_GIFT_MOOD = "feed_gift";
    String FROM_PARTY_HOME = "party_home";
    String FROM_SHARE_BATCH_INVITE_FRIEND = "share_batch_invite_friend";
    String FROM_SHARE_INVITE_FRIEND = "share_invite_friend";
    /**
     * Search variant of the invite-friend key, marked by the _search suffix.
     */
    String FROM_SHARE_INVITE_FRIEND_SEARCH = "share_invite_friend_search";

    /**
     * Its value is none rather than a screen key.
     */
    String FROM_NEED_CHECK = "none";
    /**
     * 在线好友
     */
    String FROM_USER_ONLINE_FRIEND = "online_friend";
    /**
     * 粉丝
     */
    String FROM_USER_FANS = "user_fans";
    /**
     * Search variants of the fans and follow keys, again marked by a _search suffix.
     */
    String FROM_USER_FANS_SEARCH = "user_fans_search";
    /**
     * 关注
     */
    String FROM_USER_FOLLOW = "user_follow";
    String FROM_USER_FOLLOW_SEARCH = "user_follow_search";
    /**
     * 聊天列表点赞
     */
    String FROM_CHAT_LIKE = "chat_like";
    /**
     * 聊天列表 到访记录
     */
    String FROM_CHAT_VISITOR_LOG = "chat_visitor_log";
    /**
     * 聊天列表评论
     */
    String FROM_CHAT_COMMENT = "chat_comment";

    /**
     * Separate from FROM_CHAT_GIFT; the im_ prefix keeps the two values apart.
     */
    String FROM_IM_CHAT_GIFT = "im_chat_gift";
    /**
     * 聊天列表合唱
     */
    String FROM_CHAT_CHORUS = "chat_chorus";
    /**
     * 聊天界面
     */
    String FROM_CHAT = "chat";
    /**
     * 家族动态
     */
    String FROM_FAMILY_HOME = "from_family_detail";
    /**
     * 家族成员
     */
    String FROM_FAMILY_MEMBER = "from_family_member";
    /**
     * 家族主播榜
     */
    String FROM_FAMILY_ANCHOR = "from_family_anchor";
    /**
     * 家族群聊
     */
    String FROM_FAMILY_CHAT = "from_family_chat";
    /**
     * 家族转让
     */
    String FROM_FAMILY_TRANSFER = "from_family_transfer";
    /**
     * 家族申请人
     */
    String FROM_FAMILY_APPLY = "from_family_apply";
    /**
     * 家族最近活动
     */
    String FROM_FAMILY_RECENT_ACTIVITY = "from_family_recent_activity";

    /**
     * Group chat key, with a from_ prefix like the family keys around it.
     */
    String FROM_CHAT_GROUP = "from_chat_group";

    /**
     * 家族日志
     */
    String FROM_FAMILY_MANAGE_LOG ="from_family_manage_log";
    /**
     * 房间礼物面板麦上
     */
    String FROM_ROOM = "room";
    /**
     * 房间成员 随机
     */
    String FROM_ROOM_MEMBER = "room_member";

    /**
     * 房间@成员 随机
     */
    String FROM_ROOM_MEMBER_AT = "room_member_at";
    /**
     * 房间管理
     */
    String FROM_ROOM_MANAGER = "room_manager";

    /**
     * 房间添加管理
     */
    String FROM_ROOM_ADD_MANAGER = "room_add_manager";

    /**
     * 房间日志
     */
    String FROM_ROOM_LOG = "room_log";

    /**
     * 房间麦序
     */
    String FROM_ROOM_MIC_SEQUENCE = "room_mic_sequence";

    /**
     * 房间搜索管理面板
     */
    String FROM_ROOM_SEARCH_MANAGER = "room_search_manager";

    /**
     * 房间管理面板设置管理排序
     */
    String FROM_ROOM_MANAGER_SORT = "room_manager_sort";

    /**
     * 房间周贡献
     */
    String FROM_ROOM_WEEK_RANK = "room_week_rank";

    /**
     * 房间总贡献
     */
    String FROM_ROOM_TOTAL_RANK = "room_total_rank";

    /**
     * 房间互动 -》大宝箱
     */
    String FROM_ROOM_POP_TREASURE = "room_pop_treasure";

    /**
     * 房间礼物详情
     */
    String FROM_ROOM_GIFT_DETAIL = "room_gift_detail";

    /**
     * 房间互动 -》开団
     */
    String FROM_ROOM_POP_KD = "room_pop_kd";

    /**
     * 线上团聊天室
     */
    String FROM_GRAB_ROOM = "grab_room";

    /**
     * 人贡献榜 魅力榜
     */
    String FROM_CONTRIBUTE_RANK = "contribute_rank";
    /**
     * 房间内礼物面板
     */
    String FROM_GIFT_RANK = "gift_rank";
    /*红包详情*/
    String FROM_RED_ENVELOPE_DETAIL = "red_envelope_detail";
    /*历史领取*/
    String FROM_RED_ENVELOPE_LIST_RECORD = "red_envelope_list_record";
    String FROM_LINK = "link";

    String FROM_DUET_ACCOMPANY_DOWNLOAD = "duet_accompany_download";
    /******* 镇魂团 start*******/
    String GRAB = "grab";
    /**
     * Grab keys share the grab_ value prefix, as does FROM_GRAB_ROOM above.
     */
    String FROM_GRAB_ROOM_MEMBER = "grab_room_member";
    String FROM_GRAB_CHAMPION_RANK = "grab_champion_rank";
    String FROM_GRAB_MVP_RANK = "grab_mvp_rank";
    String FROM_GRAB_RANK = "grab_rank";
    String FROM_GRAB_SONG_POOL_RANK = "grab_song_pool_rank";
    /******* 镇魂团 end *******/


    /**
     * 对唱下载
     */
    String FROM_FLASH_DUET = "from_flash_duet";
    /**
     * 闪配轮播
     */
    String FROM_FLASH_CAROUSEL = "from_flash_carousel";
    /**
     * 闪配往期
     */
    String FROM_FLASH_HISTORY = "from_flash_history";

    String FROM_JOIN_PARTY_MEMBER = "join_party_member";

    String FROM_MY_PARTY = "my_party";

    String MEDAL = "medal";
    /**
     * 首页搜索party
     */
    String FROM_HOME_SEARCH_PARTY = "home_search_party";
    /**
     * 首页搜索用户
     */
    String FROM_HOME_SEARCH_USER = "home_search_user";

    String FROM_FASHION_RANK="fashion_rank";

    String FROM_UN_USE = "un_use";

    /**
     * (发现点赞）
     * */
    String FROM_MOOD_DETAIL = "mood_detail";
    /**
     * Mood keys share the mood_ value prefix, which the scenario, topic and contribute keys below
     * also use.
     */
    String FROM_MOOD_COMMENT = "mood_comment";
    String FROM_MOOD_HOME = "mood_home";
    /**
     * 话题推荐
     */
    String FROM_MOOD_SCENARIO_HOT = "mood_scenario_hot";
    /**
     * 话题最新
     */
    String FROM_MOOD_SCENARIO_NEW = "mood_scenario_new";
    /**
     * (话题详情 点赞）
     */
    String FROM_MOOD_TOPIC_DETAIL="mood_topic_detail";
    /**
     * mood 贡献榜
     */
    String FROM_MOOD_CONTRIBUTE_RANK="mood_contribute_rank";

    /**
     * The name has no FROM_ prefix; the value is the name in lowercase.
     */
    String SINGER_DUEL_WIN_RANK = "singer_duel_win_rank";
    String FROM_CLAW_DOLL = "claw_doll";

    /**
     * Claw doll sub-sources share the claw_doll prefix with FROM_CLAW_DOLL.
     */
    String FROM_CLAW_DOLL_MEMBER= "claw_doll_member";
    String FROM_CLAW_DOLL_LINE_UP= "claw_doll_line_up";
    /*娃娃机视频*/
    String FROM_CLAW_DOLL_VIDEO = "claw_doll_video";

    /*歌曲合唱*/
    String FROM_CHORUS_LIST = "chorus_list";
    /*合唱首页*/
    String FROM_CHORUS_HOME = "chorus_home";

    String FROM_GIFT_GOLD_RANK = "gift_gold_rank";
    /**
     * 皮肤收集榜
     */
    String FROM_DRESS_COLLECT_RANK = "dress_collect_rank";

    /*情侣小屋*/
    String FROM_COUPLE_HOUSE = "couple_house";
     /***歌唱大赛相关来源******************************************************************************/
    /**
     * 房间来源, 房间开始对战后进房间-》点房间内玩家头像-》个人面板
     */
    String SINGER_DUEL_2V2_MATCH_DIALOG = "singer_duel_2v2_match_dialog";
    /**
     * 部分对战成绩排名 （排名，玩家头像-》个人面板）
     */
    String SINGER_DUEL_PART_RANK = "singer_duel_part_rank";
    /**
     * 最终对战成绩排名（排名，玩家头像-》个人面板）
     */
    String SINGER_DUEL_FINAL_RESULT = "singer_duel_final_result";
    /**
     * 战绩记录-》对战详情成绩排名（排名，玩家头像-》个人面板）
     */
    String SINGER_DUEL_RECORD_DETAIL = "singer_duel_record_detail";
    /***猜画来源******************************************************************************/
    /**
     * 猜画来源, 房间开始对战后进房间-》点房间内玩家头像-》个人面板
     */
    String GUESS_DRAW_PANEL = "guess_draw_panel";
    /**
     * 猜画来源, 游戏结束-》对战结果点击 贡献榜
     */
    String GUESS_DRAW_RECORD = "guess_draw_record";
    /**
     * 猜画来源, 游戏结束-》对战结果页积分贡献榜
     */
    String GUESS_DRAW_SCORE_PANEL = "guess_draw_score_panel";
    /***猜画来源******************************************************************************/

    /**
     * 到暗杀首页
     */
    String SHARK_BITE_HOME_PAGE = "shark_bite_home";

    /**
     * 口令猜首页
     */
    String FROM_GUESS_HOME = "guess_home";
    /**
     * 口令猜观众列表
     */
    String FROM_GUESS_WATCH_MEMBERS  = "guess_watch_members";
    /**
     * 口令猜赛况排行榜
     */
    String FROM_GUESS_RANK = "guess_rank";
    /**
     * 口令猜房间
     */
    String FROM_GUESS_ROOM  = "guess_room";
    /**
     * 口令猜记录
     */
    String FROM_GUESS_RECORD  = "guess_record";
    /**
     * 口令猜结果
     */
    String FROM_GUESS_RESULT  = "guess_result";

    /**
     * 口令退出播放页面  1，正常退出
     */
    String OUT_ROOM_NORMAL  = "exitNormal";

    /**
     * 口令退出播放页面  1，退出群聊
     */
    String OUT_ROOM_VOICE_CHAT  = "exitChatroom";

    /**
     * 我的房间在线好友
     */
    String MY_ROOM_ONLINE_FRIENDS  = "myRoom";

    /**
     * voice_chat_guess_song_rank  听歌猜曲 分数榜
     */
    String VOICE_CHAT_GUESS_SONG_RANK = "voice_chat_guess_song_rank";

    /**
     * voice_chat_guess_songrecord  听歌猜曲 游戏记录列表
     */
    String VOICE_CHAT_GUESS_SONG_RECORD = "voice_chat_guess_song_record";

    /**
     * voice_chat_guess_song_result 本局结算页
     */
    String VOICE_CHAT_GUESS_SONG_RESULT = "voice_chat_guess_song_result";

    /**
     * 语音派对 灰色上麦按钮
     */
    String FROM_VOICE_SEATS_CONTROL = "voice_seats_control";

    /**
     * 语音派对 收到的礼物列表
     */
    String FROM_VOICE_SEATS_RECEIVE_RECORD = "voice_seats_receive_record";

    /**
     * Declares no members and carries no StringDef, so, unlike UserPanelSource.Def, it lists none
     * of the values above.
     */
    @interface Def {
    }
}
