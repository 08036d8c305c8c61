/*
 * Holds the integer error codes that callers compare received codes against, grouped by feature,
 * plus one check that separates small local codes from the six- and seven-digit codes listed here.
 * No state is kept and no call order is needed: callers read a constant or pass a code to
 * hasBaseNetError. Several names share one value, so a code alone cannot always tell which of
 * those names applies. Two nested interfaces hold further codes and are reached through their own
 * qualified names.
 */
package com.pelnoren.chunk.app.config;

/**
 * Des:各模块错误码配置
 */
public final class ErrorCodeConfig {
    /**
     * Negative, so hasBaseNetError(ERROR_LOCAL) returns true because -1 < 5. Every other code in
     * this class, nested interfaces included, is 100001 or above, so none of them can be confused
     * with it.
     */
    public static final int ERROR_LOCAL = -1;

    /**
     * 本地网络、请求错误码
     */
    public static boolean hasBaseNetError(int errorCode) {
        // A plain threshold on the int. Any value below 5 counts, including 0, ERROR_LOCAL and any
        // other negative. For example, 4 gives true, 5 gives false, and PARAMS_ERROR (100003)
        // gives false. ERROR_LOCAL is the only constant declared here that returns true.
        return errorCode < 5;
    }

    //----------------------------------基础业务功能错误码模块-------------------------------------------------------------------------

    public static final int TIME_ERROR = 100001;
    /**
     * The value 100003 is also ACCOUNT_MANAGE_PASSWORD_ERROR. A received 100003 therefore matches
     * both names, and one switch cannot list both as case labels, because duplicate case values do
     * not compile.
     */
    public static final int PARAMS_ERROR = 100003;    //参数错误
    public static final int PARAMS_SIGNATURE_ERROR = 100004;    //签名错误
    public static final int HTTP_VISITORS_NOT_PERMISSION = 100005;    //游客没有权限
    /**
     * Declaration order is not numeric order here (100001, 100003, 100004, 100005, 100002,
     * 100007). Search for a value before reusing it, rather than inferring the free numbers from
     * position.
     */
    public static final int SIGNATURE_ERROR = 100002;    //参数错误
    public static final int NO_PERMISSION = 100007;//用户没有权限

    /**
     * Declared first, but its value 110031 is higher than the room codes that follow. Placement
     * follows the feature, not the number.
     */
    public static final int ROOM_MIC_EXPIRED = 110031;//麦序过期
    public static final int ROOM_NOT_EXIST = 110001;    // 房间不存在
    public static final int ROOM_NO_CURRENT_USER = 110004;    //当前用户不存在
    public static final int ROOM_MIC_OVER = 110005;    //麦序用户已经存在
    public static final int ROOM_MIC_LIMIT = 110006;    //上麦排麦总数限制
    public static final int ROOM_COLLECT_LIMIT = 110046;    //收藏房间数量限制
    public static final int FINISHED_COLLECTING_ROOM = 110047; //已经在收藏房间内了
    public static final int HAD_GET_TREASURE_BOX = 110038;//当前房间内，你已经领取了
    public static final int NO_AVAILABLE_TREASURE_BOX = 110039;//房间内暂无可领取宝箱
    public static final int NO_MORE_TREASURE_BOX = 110037;//宝箱已经全部领取完毕

    public final static int RED_PACKET_CAN_NOT_FOLLOW_SELF = 110056;//不能关注自己
    public final static int RED_PACKET_NOT_REMIND = 110055;//未设置开抢提醒
    public final static int RED_PACKET_HAS_RECEIVED = 110053;//红包已领取/已领完
    public final static int RED_PACKET_TIME_OUT = 110052;//超出可领取时间

    public final static int PASSOWRD_NOT_INPUT = 110026;//未输入密码
    public final static int PASSOWRD_ERROR = 110023;//密码错误

    public static final int REPLACE_SONG_DISABLE = 110041;//暂无换歌权利
    public static final int REPLACE_SONG_FAIL = 110042;//换歌失败
    public static final int REPLACE_SONG_FAIL_OTHER = 110043;//已有其他用户申请换歌
    public static final int REPLACE_SONG_FAIL_2 = 110044;//已经换歌了
    /**
     * The value 440002 sits among 1100xx codes. Its leading digits match later grab-mic codes such
     * as REMOVE_GRAB_MIC_UNAVAILABLE (440018) rather than its neighbours.
     */
    public static final int NONE_REMAIN_GRAB_TIMES = 440002;//守阵失败，本轮次已经没有剩余抢麦机会了。
    public static final int RED_PACKET_CONFIG_CHANGED = 110061;    //房间红包配置已改变,请重新更新

    /**
     * GOLD_BALANCE_NOT_ENOUGH and INSUFFICIENT_GOLD_COINS are both 450003. A check against either
     * name accepts the same code, and only one of them can appear as a case label in one switch.
     */
    public static final int GOLD_BALANCE_NOT_ENOUGH = 450003;// 余额不足
    public static final int INSUFFICIENT_GOLD_COINS = 450003;// 果币不足
    public static final int HOME_SHOP_ITEM_EXIST = 450005;// 该个性装扮已在我的拥有列表
    public static final int HOME_SHOP_ITEM_DOES_NOT_EXIST = 450007;// 该个性装扮在商店不存在或已下架
    public static final int WITHOUT_EFFECT = 450014;// 该动效已下架
    /**
     * PERSONAL_DESIGN_FASHION_TEXT and HOME_SHOP_ITEM_WINDOWS_ARE_BANNED are both 450018, despite
     * their different comments. A received 450018 cannot tell the two cases apart.
     */
    public static final int PERSONAL_DESIGN_FASHION_TEXT = 450018;// 图文混排信息未填写，不能保存。
    public static final int HOME_SHOP_ITEM_WINDOWS_ARE_BANNED = 450018;// 窗饰被封
    public static final int HOME_SHOP_ITEM_WINDOWS_INEXISTENCE = 450019;// 窗饰不存在
    public static final int HOME_SHOP_ITEM_WINDOWS_CLOSE = 450020;// 窗饰下架
    public static final int DRESS_MATCH_INCLUDE_FRAGMENT = 450021;// 您的昵称包括不吉利字符生肖字符城市字符！
    public static final int DRESS_MATCH_NAME_ERROR = 450022;// 请设置您的，否则不能使用！
    public static final int DRESS_MATCH_TO_LIMIT = 450023;// 抱歉您的昵称不符合标准请更换！~
    public static final int CONSUMPTION_GIFT_BAG_NOT_PROGRESS = 450042;// 消费礼包目前没在进行中
    public static final int REWARD_DOES_NOT_EXIST = 450041;// 奖励不存在
    public static final int LIMIT_STATUS_PRODUCT_DOES_NOT_EXIST = 450032;// 限时状态装扮商品不存在
    /**
     * The value 280014 lies outside the 450xxx block it is listed in. It is distinct from
     * REWARD_IS_RECEIVED2 (320001), so a test for one name never matches the other code.
     */
    public static final int REWARD_IS_RECEIVED = 280014;// 奖励已经领取
    public static final int DRESS_GIFT_SHOP_SHELF = 450051; //特权礼物已下架

    public static final int ROOM_SING_LIMIT_SINGER_ERROR = 140030;
    public static final int ROOM_SING_LIMIT_SONG_ERROR = 140031;
    public static final int ROOM_LABEL_NO_PERMISSION = 140058;//没有权限
    public static final int ROOM_LABEL_DISABLE = 140059;//标签被移除

    /**
     * Same value, 140059, as ROOM_LABEL_DISABLE above. Comparing against either constant gives the
     * same result.
     */
    public static final int SONG_HOME_TAG_DISABLED = 140059;//标签被移除
    public static final int NO_CP = 460107; //您暂无CP
    public static final int NO_CP_HOUSE = 460113; //CP房屋不存在
    public static final int CP_INVITE_INVALID = 460104; // CP邀请
    public static final int ALREADY_INVITED_BY_CP = 460108; // 他已经被别人邀请CP了
    public static final int SELF_OWN_CP = 460105; //您已有CP不能再申请
    public static final int OPPONENT_ALREADY_HASCP = 460100; //对方已有CP
    public static final int INITIATED_CP_INVITATION = 460101; //你已向他发起CP邀请
    public static final int TOKEN_IS_NOT_AVAILABLE = 460102; //token 错误，注册不成功
    public static final int CP_NO_CP_RELATION = 460106; //此用户暂不是您的CP暂不能打破离异哦~
    public static final int CP_HAS_CHECK_IN = 460114;//CP每日签到 宝宝今天已签到，明天再来吧

    /**
     * 公屏限制
     */
    public static final int LIMIT_STATUS_MAX_SINGER = 140032;
    public static final int LIMIT_STATUS_MAX_SONGS = 140033;

    //----------------------------------业务功能，状态错误码模块-------------------------------------------------------------------------
    public static final int USER_FEED_TEMPLATE_CANNOT_APPLY = 480040;//不可以申请主题模板
    public static final int USER_FEED_TEMPLATE_UPPER_LIMIT_APPLY = 480041;//申请上限

    /**
     * NO_PERMISSION_ERROR, ROOM_MIC_NO_RIGHT and OPERATION_BLACKLIST_NO_PERMISSION_ERROR all equal
     * 200001. The three names are interchangeable in comparisons, and a switch may use only one of
     * them.
     */
    public static final int NO_PERMISSION_ERROR = 200001;
    public static final int ROOM_MIC_NO_RIGHT = 200001;
    public static final int OPERATION_BLACKLIST_NO_PERMISSION_ERROR = 200001;
    public static final int REMOVE_GRAB_MIC_UNAVAILABLE = 440018;//不可以下麦，当前已经抢麦成功，不可以主动下麦。
    public static final int GRAB_ROOM_LOW_VERSION = 440048;//低版本不能进抢麦房

    public static final int IMAGE_VERIFY_FAILED_TOO_MANY_TIMES = 200003;//验证码错误次数过多~
    public static final int IMAGE_VERIFY_FAILED_TIMEOUT = 200004;//验证码已失效

    public static final int USER_HOME_PAGE_NO_ACCESS = 130030;//你没有权限查看TA的主页
    public static final int VIP_LEVEL_NOT = 130031;//非VIP用户

    public static final int ACCOMPANIES_COLLECT_FULLED = 350002;//收藏列表已满
    public static final int ACCOMPANIES_COLLECT_NOT_VIP_FULLED = 350005;//非vip收藏列表已满
    public static final int ACCOMPANY_CAN_NOT_CHORUS = 350004;//仅可我演唱，不能进行合唱

    public static final int ACCOMPANY_GROUP_IS_NO_EXIST = 431001;//歌单不存在
    public static final int ACCOMPANY_GROUP_IS_MAX_LIMIT = 431003;//最多只能创建5个自定义歌单

    public static final int SCENARIOS_COLLECT_FILL = 700010;//收藏已到达最大值
    public static final int SCENARIOS_COLLECT_FAILED = 700011;//收藏失败

    public static final int VIP_EXPIRES = 130021;//VIP已到期

    public static final int VOICE_SEATS_CLOSED = 140006;//语音房间结束
    public static final int MOOD_DETAIL_FORBIDDEN = 480001;//心情已禁止
    public static final int MOOD_DETAIL_DELETE = 480002;//心情已删除
    public static final int MOOD_FORBIDDEN = 480003;//心情已禁止
    public static final int MOOD_COMMENT_NOT_EXIST = 480004;//评论已删除
    public static final int MOOD_COMMENT_FORBIDDEN = 480005;//评论已禁止
    public static final int MOOD_SCRIPT_FORBIDDEN = 480011;//剧本已禁止
    public static final int MOOD_SCRIPT_NOT_EXIT = 480012;//剧本不存在
    public static final int MOOD_SCRIPT_DISAPPEAR = 480030;//原剧本消失...
    /**
     * MOOD_COMMENT_BLACK_YOU (130018) and MOOD_COMMENT_BLACK_ME (130019) use 1300xx values,
     * although they are listed among the 4800xx mood codes.
     */
    public static final int MOOD_COMMENT_BLACK_YOU = 130018;//你已被对方拉黑
    public static final int MOOD_COMMENT_BLACK_ME = 130019;//对方已被你拉黑
    public static final int TOPIC_DETAIL_ERROR = 480020;

    public static final int NOTATION_COLLECT_LIMIT = 480013; //谱子收藏数量限制
    public static final int ACCOMPANY_NO_COPYRIGHT = 350003; //演唱抱歉，此歌无唱版权~
    public static final int ACCOMPANY_NOT_EXISTS = 350001; //这个伴奏不存在~
    public static final int NOTATION_COLLECT_FORBIDDEN = 480017; //不能收藏该琴谱
    public static final int NOTATION_NOT_EXIT = 480014;//琴谱不存在
    public static final int AUTHORIZATION_CODE_EXPIRED = 100018;//授权码已失效
    public static final int REGISTERED_EMAIL_ERROR = 120004;//邮箱绑定已存在，邮箱/密码错误
    public static final int LOGIN_CAPTCHA_ERR = 120001;
    public static final int LOGIN_CAPTCHA_EXPIRE = 120002;
    public static final int EMAIL_LOGIN_UNVERIFIED = 120005;
    public static final int ACCOUNT_MANAGE_MULTI_OAUTH_EMAIL = 120003;
    public static final int ACCOUNT_MANAGE_MULTI_OAUTH_THIRD = 120009;
    public static final int ACCOUNT_MANAGE_MULTI_OAUTH_PHONE = 120022;

    public static final int USER_IS_NOT_DEPUTY = 142009; //该用户不是连麦用户
    public static final int YACHT_GIFTED = 478019;//不可以向房屋已有主人的用户赠送游艇权
    public static final int YACHT_GIFT_INVALID = 478020;//游艇权赠送已失效，用户已领取或过期(无在线状态)
    public static final int YACHT_HAVE_LOOK = 478021;//此用户已拥有自己的游艇
    public static final int YACHT_UN_EACH_OTHER = 478022;//您本人没有游艇权不能赠送

    public static final int GIFT_HAS_OFF = 150007; //礼物已下架
    public static final int GIFT_NOT_EXIST = 150001; //礼物信息不存在或已下线
    public static final int CHAT_GIFT_HAS_OFF = 150017; //热数礼物未上架，不能购买
    public static final int BACKPACK_GIFT_NUM_NOT_ENOUGH = 131000;

    public static final int SINGER_DUEL_CHOOSE_STYLE_DEACTIVATE = 444000; //选曲风格未激活
    public static final int GUESS_SONG_COUNT_TOO_MANY = 443167;//已经无法在猜歌子分类中选择歌曲，请前往唱吧直接切歌
    public static final int GUESS_SONG_PRAISE_NOT_EXIST = 443162;//提提你不是猜歌房间玩家，不能点赞
    public static final int GUESS_SONG_PRAISE_PRAISED = 443163;//您今日已经提提Ta过
    public static final int GUESS_SONG_STYLE_DISABLED = 443157;//指定歌曲的音乐风格子标签未开启
    public static final int GUESS_SONG_ESCAPE_MIDWAY = 443150;//非玩法成员无权逃跑

    public static final int VOICE_CHAT_ROOM_NOT_CHANGED = 443111;//当前房间不能切换

    public static final int GAMES_BERRY_PAY_ERROR_CODE = 400013;//支付服务错误。

    public static final int VOICE_SEATS_REQUEST_PERSON_TOO_MANY = 140021;//申请人过多，请等待处理

    public static final int VOICE_SEATS_ONLY_MANAGER_CAN_RECEIVE = 140020;//仅房管、管理员、房主可领取游艇权
    public final static int WHATSAPP_EXCEPTION = 130033;//邀 请 异常
    public final static int GUESS_WORD_GAME_ALREADY_STARTED = 443034;//游戏已开始
    public final static int GUESS_WORD_SEAT_HAS_OTHER_MEMBER = 443015;

    public final static int VOICE_SEATS_OPEN_LATER = 140022;//房间歌唱结束后再开启麦序

    public final static int USER_PRIVATE_YACHT_STATE = 401002;//用户被拒绝私聊

    public static final int FLASH_DUET_INVITE_BEAT_INVALID = 460092;//邀请已失效，对方在歌房演唱歌曲
    public static final int SINGER_DUEL_MATCH_2V2_NOT_OPEN = 444004;//活动尚未开启
    public static final int SINGER_DUEL_MATCH_2V2_NOT_UNLOCKED = 444005;//本赛季尚未解锁模式
    public static final int SINGER_DUEL_MATCH_2V2_INVALID = 444011;
    public static final int SINGER_DUEL_MATCH_2V2_OCCUPY = 444012;
    /**
     * VOICE_CHAT_ROOM_UNABLE_LOCK (443120) is separate from both VOICE_CHAT_ROOM_LOCKED values.
     * Each of the three numbers is distinct.
     */
    public static final int VOICE_CHAT_ROOM_UNABLE_LOCK = 443120;//红名用户不能开启房间密码
    public static final int ROOM_ACTIVITY_CLOSED = 140053;//活动关闭，切歌失败
    public static final int ALREADY_HAVE_LOOK = 600053;//当前在麦位中，请先下麦再点歌

    /**
     * This top-level VOICE_CHAT_ROOM_LOCKED is 443127, while
     * VoiceChatRoomErrorCode.VOICE_CHAT_ROOM_LOCKED is 443103. The simple name alone is ambiguous,
     * so qualify it to pick the intended value.
     */
    public static final int VOICE_CHAT_ROOM_LOCKED = 443127;//房间已被封禁

    public static final int GOLD_RECEIVE = 440005;

    public static final int VOICE_CHAT_ROOM_REMOVE_MIC_NO_PERMISSION = 443105;//不是房主或者房管员

    public final static int MOBILE_CODE_ERROR = 240006;//验证码错误
    public static final int MOBILE_VERIFY_CODE_TOO_MANY = 130016;
    public static final int VOICE_CHAT_ROOM_REMOVE_MIC_ERROR_ADMIN = 443174;//房管员无法对房管员下麦

    /**
     * Same value, 470001, as GIFT_PACKAGE_NOVICE_OUT_SHELF further down. Either name matches that
     * code.
     */
    public static final int GIFT_PACKAGE_GIVE_OUT_SHELF = 470001; //赠送礼物下架
    public static final int MOBILE_PASSWORD_ERROR = 240008;//手机号密码错误

    public final static int WITHOUT_DRESS = 900015;//需要先穿上上麦装扮

    public static final int PARTY_LEVEL_NOT_SATISFIED = 430018;//手Q等级不足18级，不给进包

    /**
     * ACCOUNT_REMOVE_APPLY_REQUESTED and ACCOUNT_UNAVAILABLE_REFUND are both 130022. The code by
     * itself cannot say which situation occurred.
     */
    public static final int ACCOUNT_REMOVE_APPLY_REQUESTED = 130022;//您已申请过注销请求，还有
    public static final int ACCOUNT_UNAVAILABLE_REFUND = 130022;//暂不支持微信支付
    public static final int VISITOR_UNAVAILABLE = 240018;//暂不支持游客绑定
    public static final int ACCOUNT_MANAGE_EMAIL_NOT_SUPPORT = 240016;//暂不支持邮箱绑定
    public static final int ACCOUNT_MANAGE_EMAIL_ERROR = 100010;//邮箱格式错误
    /**
     * Equals PARAMS_ERROR (100003), so it inherits the same overlap.
     */
    public static final int ACCOUNT_MANAGE_PASSWORD_ERROR = 100003;
    public static final int ACCOUNT_MANAGE_CAN_NOT_UNBINDE_OR_CHANGE = 120012;//该绑定账号不可解绑或更改

    public static final int ROOM_DUET_NO_PERMISSION = 142014;//你未上麦，没有权限申请合唱!
    public static final int ROOM_PLAY_MODE_COLDING = 142019;
    public static final int ACCOUNT_LOGOUT_CODE = 130023;
    public static final int ACCOUNT_REMOVE_REASON_TOO_LONG = 130025;//内容过长
    public static final int ACCOUNT_UNAVAILABLE = 130020;//抱歉，暂无法完成注销账号
    public static final int EMAIL_REGISTRATION = 240017;//该邮箱已注册
    public static final int PUZZLE_NOT_MC = 443147;//要限制的麦控用户不在麦控链表内

    //语音修改用户名
    public static final int NICK_NAME_CHECK_ERROR = 130011;//该昵称已存在，请重新输入

    /**
     * Seven digits, 4900001, well above every other code in the class, the highest of which is
     * 900019. A comparison must use this exact value.
     */
    public static final int REQUEST_LIMIT = 4900001;//登录过的设备数量限制

    public static final int CHANGE_SUBJECT_TIME_NOT_ENOUGH = 443061;//换题次数已用完
    public static final int GAME_RESOURCE_NEED_HIGHER_APP_VER = 443070;
    public final static int GROUP_CREATE_VIP = 460062;
    public final static int GUESS_WORD_NO_CHANGE_SUBJECT_CHANCE = 443037;//换题次数已用完

    public static final int KDNUM_NOT_ENOUGH = 130002;
    public static final int GUESS_WORD_SUBJECT_HAS_CHANCED = 443039;
    public static final int VISITOR_BOUND_ACCOUNT = 240021;//该账号已绑定
    public static final int CHAT_CONVERSATION_HAS_TOP = 490013;//该会话已经是顶部会话

    public static final int NOT_ALLOWED_JOIN_GRAB_ROOM = 440050;//主麦位置已满不可进抢麦房间!

    //圈子相关
    public static final int FAMILY_MEMBERS_FULL = 460007; //成员员都已达到上限
    /**
     * FAMILY_ALREADY_IN and FAMILY_APPLY_JOINED_OTHER_FAMILY are both 460036. A received 460036
     * matches both names.
     */
    public static final int FAMILY_ALREADY_IN = 460036; // 不能邀请已加入家族的用户哦
    public static final int FAMILY_APPLY_HAD_IGNORED = 460024; //玩家已拒绝过不能再申请加入~
    public static final int FAMILY_APPLY_ALREADY_MEMBER = 460025; //已成为圈子成员,不用再申请啦~
    public static final int FAMILY_APPLY_JOINED_OTHER_FAMILY = 460036; //玩家已加入其它圈子不可申请加入
    public static final int FAMILY_APPLY_ALREADY_APPLIED = 460039; // 已申请，请耐心等待审核
    public static final int FAMILY_APPLY_EXPIRED = 460030; //圈子的加入申请已过期
    public static final int FAMILY_REMOVE_ACCOUNT_FAILED = 460029; //移除账号失败
    public static final int FAMILY_HAS_RECYCLED = 460027; //该圈子已被回收。
    public static final int FAMILY_NAME_EXIST = 460013; //您已有圈子,请不要乱太~
    public static final int FAMILY_NAMEPLATE_EXIST = 460014; //已有圈子用过此圈徽,请换个标识吧~
    public static final int FAMILY_NOT_EXIST = 460000; //圈子不存在或者已被解散啦~;

    public static final int FAMILY_NOT_JOIN_YET = 460017; //加入某个圈子后才可使用此功能;
    public static final int FAMILY_NO_PERMISSIONS_BY_OWNER = 460018; //非圈主无权审核圈子的加入申请;
    public static final int FAMILY_NO_PERMISSIONS = 460020; //非圈主或管理员无权审核圈子的加入申请

    public static final int GROUP_NOT_EXIT = 460061;//圈子不存在
    public static final int GROUP_INVITE_OUT_TIME = 460066;
    public static final int GROUP_DISSOLVE = 460067;
    public static final int GIFT_PACKAGE_NOVICE_ALREADY_HAVE = 470003;//您已领取袋鼠宝礼包大额优惠卷
    public static final int GIFT_PACKAGE_NOVICE_NOT_NEWER = 470004;//该账号不是新用户
    public static final int GIFT_PACKAGE_NOVICE_OUT_SHELF = 470001;//袋鼠宝已下架
    public final static int GIFT_PACKAGE_GIVE_EXPIRE = 470005;//赠送袋鼠宝已下架
    public static final int WALL_ERROR = 471003;

    public static final int OPTION_REPEAT_SUCCESS = 443179;//设置成功，因选项重复将替换已有选项
    public static final int CHAT_ROOM_MEMBER_IS_MAX = 443121;
    public static final int CHAT_ROOM_APPLY_NO_EXIT = 443123;//表示主麦已经下麦，无法使用申请上麦的功能了

    public static final int CHAT_ROOM_ALREADY_IN_SEAT = 443125;//已经在麦位上了，无需再申请
    public static final int CHAT_ROOM_IS_NOT_IN_SEAT = 443124;

    /**
     * 坐对了
     */
    public static final int GUESS_DRAW_WORK_LIKE_ALREADY_LIKED = 443177;
    public static final int GUESS_DRAW_FRIEND_RANKING_CALCULATION = 443182;

    /**
     * 声优接龙
     */
    public static final int CHAT_ROOM_GAME_STARTED = 443109;
    public static final int CHAT_ROOM_USER_NO_EXIT = 443110;

    //同步伴奏限制
    public static final int SYNC_ACCOMPANY_LIMIT = 480019;

    /**
     * 宝箱
     */
    public static final int TREASURE_BOX_NEED_CAPTCHA = 110064;//麻烦您输入验证码

    //ClawErrCode 抓娃娃公共错误码
    public interface ClawDollErrorCode {
        /**
         * Interface fields are implicitly public static final. They are read as
         * ErrorCodeConfig.ClawDollErrorCode.X and can be implemented by no one usefully. The
         * 7000xx values here do not collide with SCENARIOS_COLLECT_FILL (700010) or
         * SCENARIOS_COLLECT_FAILED (700011).
         */
        int CLAW_DOLL_SERVER_ERROR = 700000;//抓娃娃服务器错误
        int CLAW_DOLL_APP_ERROR = 700001;//抓娃娃APP报错
        int CLAW_DOLL_ROOM_LIMIT_ENTER = 700003;//用户未进入游戏房间
        int CLAW_DOLL_COIN_IS_NOT_ENOUGH = 700004;//游戏币不足
        int CLAW_DOLL_ROOM_DISABLED = 700007;//房间未开放购买
    }


    //GameBox: 第三方游戏有更新
    public static final int GAME_BOX_WEB_UPDATE = 443200;

    /**
     * Groups room-entry codes under a qualified name. VOICE_CHAT_ROOM_NON_EXISTENT (443010) is
     * distinct from the top-level ROOM_NOT_EXIST (110001), so checking one does not catch the
     * other.
     */
    public interface VoiceChatRoomErrorCode {
        int VOICE_CHAT_ROOM_NON_EXISTENT = 443010;//房间不存在
        int VOICE_CHAT_ROOM_PASSWORD_ERROR = 443104;//您输入的房间密码有误，请重新输入！
        int VOICE_CHAT_ROOM_LOCKED = 443103;//房间已上锁，请输入正确的密码后进入。
    }

    /**
     * 北美部分
     */
    public static final int FLASH_APPLY_UNABLE = 460082;//您无法在当前房间申请上麦
    public static final int FLASH_ROOM_APPLY_SEX_NOT_SET = 460085;//申请前需先设置性别
    public static final int FLASH_ROOM_MAINTENANCE = 460086;
    public static final int FLASH_ROOM_NOT_EXISTS = 460090;


    public static final int GIFT_TASKID_ERROR = 150008;//赠送颜值后校验异常

    public static final int PARTY_NO_ENABLE = 430004;//非开通中的包房
    public static final int PARTY_IS_CANCEL = 430005;//直播间已取消
    public static final int PARTY_COUNT_LIMIT = 430010;//授权次数用完
    public static final int PARTY_ROOM_BANNED_LIMIT = 430014;//房间口令错误和锁定房间
    public static final int PARTY_BEGIN = 430017;

    public static final int REWARD_IS_RECEIVED2 = 320001;//新用户奖励已领取

    public static final int SHARK_BITE_PLAYER_OBSOLETE = 445010;//游泳的人失效
    public static final int SHARK_BITE_TARGET_PLAYER_OBSOLETE = 445011;//被咬的人失效

    //魔法须知异常
    public static final int MAGIC_RESOURCE_NOT_EXISTS = 480024;
    public static final int TIME_LIMIT_DRESS_OVERDUE = 900019;//已过期

    /**
     * 800001 is the only code in the 8xxxxx range here.
     */
    public static final int UPLOAD_ACCOMPANY_LIMIT_MAX = 800001;//今日上传次数已达上限，明天再来吧

}
