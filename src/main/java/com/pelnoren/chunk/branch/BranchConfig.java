/*
 * Groups string and int constants, as nested interfaces, that name tracked events, chat-room
 * classes, statuses and reasons, feed-publish steps, and share sources and tags. It also declares
 * marker annotations whose targets are fields, methods, parameters and local variables. Every
 * field of an interface is implicitly public static final, so each value here is a compile-time
 * constant copied into the calling classes; changing one requires those callers to be recompiled.
 * The marker annotations declare no elements and no retention, so they only label which constant
 * set a value is meant to hold, and the compiler checks nothing against them. BranchShare reads
 * ShareConfig, ShareTags and AnalysisConfig.USER_CARD_SHARE and passes them to
 * BranchShareTools.generateLink.
 */
package com.pelnoren.chunk.branch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 渠道分析配置常量
 */
public interface BranchConfig {

    /** 分享标签触发的界面 */
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface ShareTagsDef {
    }

    /** 分享渠道触发的时机 */
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface ShareTagConfigDef {
    }

    /***
     * 加入渠道分析
     ***/
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface AnalysisConfigDef {
    }

    /**
     * Event keys: the chat-room group has no prefix, so only the songquiz_ prefix on the second
     * group tells the two room kinds apart.
     */
    interface AnalysisConfig {
        String APP_START = "start";
        String CHAT_ROOM_ENTER_ROOM = "EnterRoom"; // 进入唱聊房间
        String CHAT_ROOM_PREPARATION = "preparation"; // 进入准备页
        String CHAT_ROOM_PLAY_START = "playStart"; // 开始游戏
        String CHAT_ROOM_PLAY_ENDS = "playEnds"; // 游戏结束
        String CHAT_ROOM_ROOM_QUIT = "roomQuit"; // 退出房间
        String CHAT_ROOM_SEAT_ON = "seat_on"; // 上麦
        String CHAT_ROOM_SEAT_OFF = "seat_off"; // 下麦


        /**
         * These are the same seven steps as the chat-room keys above, each prefixed with songquiz_
         * and keeping the original casing. For example, EnterRoom becomes songquiz_EnterRoom and
         * seat_on becomes songquiz_seat_on.
         */
        String SONG_QUIZ_ENTER_ROOM = "songquiz_EnterRoom"; // 进入猜歌房间
        String SONG_QUIZ_PREPARATION = "songquiz_preparation"; // 进入准备页
        String SONG_QUIZ_PLAY_START = "songquiz_playStart"; // 开始游戏
        String SONG_QUIZ_PLAY_ENDS = "songquiz_playEnds"; // 游戏结束
        String SONG_QUIZ_ROOM_QUIT = "songquiz_roomQuit"; // 退出房间
        String SONG_QUIZ_SEAT_ON = "songquiz_seat_on"; // 上麦
        String SONG_QUIZ_SEAT_OFF = "songquiz_seat_off"; // 下麦

        /**
         * The pack, room and mine keys all follow click_, then the area, then the item; for
         * example, click_mine_drafts is the drafts entry under mine.
         */
        String PACK_RETURN_USER = "click_pack_regression"; // 大礼包回流用户
        String PACK_NOVICE = "click_pack_novice"; // 大礼包新手礼包
        String PACK_GIVE = "click_pack_give"; // 大礼包赠送礼包

        String ROOM_MY_ROOM = "click_room_myroom"; // 房间我的房间
        String MINE_MY_ROOM = "click_mine_myroom"; // 我的--我的房间
        String MINE_DRAFTS = "click_mine_drafts"; // 我的--草稿箱

        String CHARACTER_CARD = "cosplay_user_card"; // 声优卡片

        String FEED_PUBLISH_PROCESS = "feed_make_report"; // feed发布流程
        /**
         * BranchShare uses this key as the share source in generateUserCardShareLink, in place of
         * a ShareConfig value.
         */
        String USER_CARD_SHARE = "user_card_share"; // 用户卡片分享
        String BOX_SHOW = "box_show"; // 宝箱弹窗

    }

    /**
     * ChatRoomClass uses 0 and 1, which also appear in the other int sets below, such as
     * ChatRoomQuitStatus.ROOM_QUIT_SELF. A plain int therefore cannot show which set it came from,
     * and the Def annotation beside each set only labels it.
     */
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface ChatRoomClassDef{}
    interface ChatRoomClass{
        int GROUP_ROOM = 0;//群聊房
        int MATCHING_ROOM = 1;// 匹配房
    }
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface ChatRoomQuitStatusDef{}
    /**
     * Quit status uses -1 for ROOM_QUIT_OTHER, so its values are not a contiguous range starting
     * at 0 and cannot index an array directly.
     */
    interface ChatRoomQuitStatus{
        int ROOM_QUIT_SELF = 0;
        int ROOM_QUIT_BY_KICK = 1;
        int ROOM_QUIT_OTHER = -1;
    }
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface ChatRoomSeatOnSourceDef{}
    /**
     * Seat-on sources run from 0 to 2 and seat-off reasons from 0 to 1; in both sets, 0 is the
     * SELF value and 1 is the invite or kick value.
     */
    interface ChatRoomSeatOnSource{
        int SEAT_ON_SELF = 0;
        int SEAT_ON_BY_INVITE = 1;
        int SEAT_ON_WANT_PLAY = 2;
    }
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface ChatRoomSeatOffReasonDef{}
    interface ChatRoomSeatOffReason{
        int ROOM_SEAT_OFF_SELF = 0;
        int ROOM_SEAT_OFF_BY_KICK = 1;
    }
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface ChatEnterRoomSourceDef{}
    /**
     * Entry sources are strings rather than ints, so comparisons need equals (or
     * TextUtils.equals), not ==. OTHER is the value for any source not listed.
     */
    interface ChatEnterRoomSource{
        String HOME_RECOMMEND = "homeRecommend";
        String SONG_QUIZ_RECOMMEND = "songquizRecommend";
        String GUESS_DRAW_RECOMMEND = "huacaiRecommend";
        String CHANGE_PLAY_MODE = "changePlayMode";
        String WANT_PLAY = "wantPlay";
        String NEW_ROUND = "newRound";
        String QUICK_START = "quickStart";
        String CHAT_INVITE = "chatInvite";
        String OTHER = "other";

    }

    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface GuessSongRoomStatusDef{}
    /**
     * Guess-song status has two states, 0 and 1. The end status below separately records 0 for a
     * normal end and 1 for an early end.
     */
    interface GuessSongRoomStatus{
        int ROOM_GAME_PREPARE = 0;//准备中
        int ROOM_GAME_STARTING = 1;// 游戏中
    }

    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface GuessSongRoomGameEndStatusDef{}
    interface GuessSongRoomGameEndStatus{
        int ROOM_GAME_NORMAL_END = 0;//正常结束
        int ROOM_GAME_EARLY_END = 1;// 提前结束
    }

    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface GuessDrawRoomStatusDef{}
    /**
     * Guess-draw statuses are numbered 0 to 5 in the order listed, from GAME_PREPARE to
     * GAME_REVIEW.
     */
    interface GuessDrawRoomStatus{
        int GAME_PREPARE = 0;//准备中
        int GAME_QUESTION = 1;// 等待出题
        int GAME_DRAW = 2;// 作画中
        int GAME_VOTE = 3;// 投票中
        int GAME_RESULT = 4;// 等待结算
        int GAME_REVIEW = 5;//回顾
    }
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface GuessDrawRoomGameEndStatusDef{}
    /**
     * The two early-end causes have opposite signs: -1 when the painter quits and 1 when too few
     * players are present before the start, while 0 is a normal end. A test for any early end must
     * therefore check both nonzero values.
     */
    interface GuessDrawRoomGameEndStatus{
        int GAME_NORMAL_END = 0;//正常结束
        int GAME_PAINTER_QUIT = -1;// 作画者退房，提前结束
        int GAME_PEOPLE_NUMBER = 1;// 开始前人数不足，提前结束
    }
    /***
     * 功能：发布分享流程分析项
     * @see #ACTION_ENTER_PREPARE_PAGE 进入准备页
     * @see #ACTION_ENTER_RECORD_PAGE 进入录制页
     * @see #ACTION_ENTER_EDIT_PAGE 进入编辑页
     * @see #ACTION_ENTER_RELEASE_PAGE 进入确认发布页
     * @see #ACTION_SAVE_DRAFT 发布页面存草稿
     * @see #ACTION_CONFIRM_RELEASE 发布页的发布
     * @see #ACTION_RELEASE_COMPLETE 发布完成
     **/
    interface FeedPublishConfig {
        /**
         * Action keys follow the order of the publish steps; ACTION_MAKE_VIDEO_COMPLETE comes
         * after the edit page and before the release page.
         */
        String ACTION_ENTER_PREPARE_PAGE = "enterPreparePage";// 进入准备页
        String ACTION_ENTER_RECORD_PAGE = "enterRecordPage";// 进入录制页
        String ACTION_ENTER_EDIT_PAGE = "enterEditPage";// 进入编辑页
        String ACTION_MAKE_VIDEO_COMPLETE = "makeVideoComplete";// 合成音视频完成
        String ACTION_ENTER_RELEASE_PAGE = "enterReleasePage";// 进入确认发布页
        String ACTION_SAVE_DRAFT = "saveDraft";// 存草稿
        String ACTION_CONFIRM_RELEASE = "confirmRelease";// 确认发布
        String ACTION_RELEASE_COMPLETE = "releaseComplete";// 发布完成
        /***
         * feed流中的type
         **/
        String FEED_TYPE_ROOM = "room";
        String FEED_TYPE_PLAY = "play";
        String FEED_TYPE_SPEAK = "speak";
        String FEED_TYPE_CAPPELLA = "cappella";
        String FEED_TYPE_SELECT = "select";
        /***
         * app中的media_type
         **/
        String MEDIA_TYPE_VIDEO = "video";
        String MEDIA_TYPE_AUDIO = "audio";
        /***
         * app中的合唱type，独唱为空
         **/
        String CHORUS_TYPE_SOLO = "";
        String CHORUS_TYPE_BASE = "base";
        String CHORUS_TYPE_NORMAL = "normal";

    }

    /** 发布Feed的类型 */
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface FeedPublishTypeConfigDef {
    }

    /** 发布Feed流程中的行为 */
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface FeedPublishActionConfigDef {
    }

    /** 发布Feed的合唱类型 */
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface FeedPublishChorusConfigDef {
    }

    /** 发布Feed的媒体类型 */
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface FeedPublishMediaConfigDef {

    }

    /**
     * Room-type tags: generateRobSingRankingBranchShareLink picks TURN_ROOM_SHARE, PK_ROOM or
     * MATCH_ROOM from here and passes the choice on as the tag of both the jump code and the share
     * link.
     */
    interface ShareTags {

        String VOICE_CHAT_ROOM_CHAT = "chat"; // 唱聊房
        String VOICE_CHAT_ROOM_GUESS = "wordplay"; // 猜画房
        String VOICE_CHAT_ROOM_GUESS_SONG = "songquiz"; // 猜歌房
        String MATCH_ROOM = "match_room"; // 匹配房
        String PK_ROOM = "pk_room"; // PK房
        String TURN_ROOM_SHARE = "turn_room_share"; // 扭蛋房
        String SCORE_SHARE = "score_share"; // 分享得分
    }

    /**
     * Share sources come in pairs. Each X_share value has an X_share_jump partner, which is the
     * source of the jump-code request, while the plain value is the source of the final share
     * link. WORK_SHARE, GOODS_SHARE and VIDEO_AD_SHARE have no jump partner and go straight to the
     * share link.
     */
    interface ShareConfig {
        /***
         * 我的作品分享
         */
        String WORK_SHARE = "work_share";//我的作品分享
        String GOODS_SHARE = "goods_share";//商品分享
        String VIDEO_AD_SHARE = "video_ad_share";//视频广告分享
        String PARTY_SHARE = "party_share";//派对分享
        String ROOM_SHARE = "song_room_share";//房间分享
        String MOOD_SHARE = "mood_share";//心情分享
        String TALK_SHARE = "talk_share";//唱聊分享
        String GRAB_SHARE = "grab_share";//抢唱分享
        /**
         * The five jump values are passed as the jumpDirect argument of
         * BranchShare.generateJumpQuickLink.
         */
        String PARTY_SHARE_JUMP = "party_share_jump";//派对分享跳转短信码
        String MOOD_SHARE_JUMP = "mood_share_jump";//心情分享跳转短信码
        String ROOM_SHARE_JUMP = "song_room_share_jump";//房间分享跳转短信码
        String TALK_SHARE_JUMP = "talk_share_jump";//唱聊房间分享跳转短信码
        String GRAB_SHARE_JUMP = "grab_share_jump";//抢唱房分享跳转短信码
    }
}
