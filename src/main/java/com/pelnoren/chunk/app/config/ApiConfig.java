/*
 * Holds several hundred relative server paths as compile-time string constants, plus three static
 * helpers that join ServerConfig.getSerAPI() to fixed page and image paths. Each constant path
 * starts with a slash and carries no host. The API version marker sits in different places from
 * path to path: a leading v2 or v3, a v2 right after api, a v2 deeper inside the path, or no
 * marker at all. The class keeps no mutable state and needs no call order. Several differently
 * named constants hold identical strings, and many paths extend a shorter one by a single segment
 * while still spelling the whole path out.
 */
package com.pelnoren.chunk.app.config;

/**
 * Final, with no declared constructor and only static members, so it cannot be subclassed. Java
 * still supplies an implicit public no-argument constructor, so an instance can be created, but it
 * carries nothing. Reading one of the constant fields does not initialize the class, because
 * constant variables are resolved at compile time. Only calling one of the three methods at the
 * bottom does.
 */
public final class ApiConfig {

    /**
     * Every field declared final static with a plain literal is a constant variable, so the
     * compiler copies the string into each class that reads it. A changed path here reaches
     * callers only after they are recompiled too. A stale class file keeps sending the old value.
     */
    public final static String API_CALLBACK_IM_DUETCHANGE_CONFIRM = "/api/callback/im/duetchange/confirm";
    /**
     * Sits under the same callback/im parent as the constant above, but its name drops the
     * API_CALLBACK_IM prefix. A search by that prefix therefore finds only one of the two
     * callbacks.
     */
    public final static String SINGER_CHANGE_CONFIRM = "/api/callback/im/singerchange/confirm";
    /**
     * Lives under the im parent directly rather than under the callback branch shared by the two
     * paths above, so it is a separate tree on the server side.
     */
    public final static String IGNORE_ROOM_ACTIVE = "/api/im/invalidremind";

    @Deprecated
    public final static String SINGER_DETAIL = "/api/beat/singer";
    /**
     * LESSON_SET_DETAIL and VOCAL_SET differ only by the trailing s of the last segment, and
     * VOCAL_DETAIL uses info under the singular lesson parent. Choose by the exact path, since the
     * VOCAL and LESSON name prefixes do not line up with the path roots.
     */
    public final static String LESSON_SET_DETAIL = "/api/lesson/set";
    public final static String VOCAL_HOME = "/api/lesson/home";
    public final static String VOCAL_LIBRARY = "/api/lessons";
    @Deprecated
    public final static String VOCAL_SEARCH = "/api/lesson/search";
    public final static String VOCAL_SET = "/api/lesson/sets";
    public final static String USER_VOCAL = "/api/user/lessons";
    /**
     * Holds exactly the same path as USER_VOCAL on the line above. Java interns equal string
     * literals, so the two fields even compare equal with ==. Anything that tells these requests
     * apart has to come from outside this string, and editing one literal leaves the other as it
     * was.
     */
    public final static String VOCAL_BUY_FREE = "/api/user/lessons";
    public final static String VOCAL_DETAIL = "/api/lesson/info";
    /**
     * Unversioned form of the user/beats path. USER_BEATS and UPLOAD_ACCOMPANY_DELETE hold the
     * same tail under the leading v2 prefix. USER_BEATS_HISTORY and USER_BEATS_SUNG extend this
     * unversioned form by one segment each.
     */
    public final static String DELETE_BEATS = "/api/user/beats";
    public final static String CHECK_IN = "/api/user/checkin";
    public final static String USER_PANEL = "/api/user/panel";
    public final static String PUSH_DEVICE = "/api/user/push/map";
    public final static String USER_CONFIG_CHARM = "/api/user/config/charm";
    public final static String USER_CONFIG_LEVEL = "/api/user/config/level";
    public final static String REPORT_ACCOMPANY_SING_TIMES = "/api/user/beat/count";
    /**
     * Unlike its neighbours in this block, this path begins with the v2 prefix. Dropping that
     * prefix gives a different endpoint, not an alias. SING_CHORUS further down extends this exact
     * path with a chorus segment.
     */
    public final static String REPORT_RECORD_SING = "/v2/api/feed/sing";
    public final static String USER_TAGS = "/api/user/tags";
    /**
     * The trailing api segment is part of the path itself. It is neither a version marker nor the
     * leading api root, so it must stay when the string is compared or joined.
     */
    public final static String API_STATISTICS = "/api/statistics/api";
    public final static String REPORT_ADJUSTID = "/api/user/adjust";
    public final static String USER_PRIVACY = "/api/user/privacy";
    public final static String USER_INTERESTS = "/api/user/interests";
    /**
     * USER_INTERESTS_LIST drops the user segment that USER_INTERESTS carries.
     * USER_PERSONALITIES_LIST follows the same pattern against its user-scoped partner, which is
     * marked deprecated.
     */
    public final static String USER_INTERESTS_LIST = "/api/interests";
    public final static String USER_LANGUAHGE = "/api/user/language";
    /**
     * The deprecation covers only this user-scoped personalities path. The list path on the next
     * numbered line is a separate literal and stays usable without warnings.
     */
    @Deprecated
    public final static String USER_PERSONALITIES = "/api/user/personalities";
    public final static String USER_PERSONALITIES_LIST = "/api/personalities";
    public final static String UPLOAD_USER_PLAYLIST_COVER = "/api/upload/user/playlist";
    /**
     * USER_GROUP_LIST and USER_GROUP_LISTS differ only by a trailing s. USER_PLAYLIST_BEATS and
     * ACCOMPANY_GROUP_SHARE further down each extend the singular form by one segment, written out
     * in full rather than built from this field.
     */
    public final static String USER_GROUP_LIST = "/api/user/playlist";
    public final static String USER_GROUP_LISTS = "/api/user/playlists";
    /**
     * ACCOMPANY_COLLECT_IDS extends this path with an ids segment. USER_COLLECT_BEATS_SEARCH
     * reuses the same collect/beats tail under the v2 prefix, followed by a search segment.
     */
    public final static String ACCOMPANY_COLLECT = "/api/collect/beats";
    public final static String MY_BANNERS = "/api/my/banners";
    /**
     * The login group spreads over several roots. Most paths start at login, while e-mail
     * registration sits under register, password recovery under my, and logout is a single
     * segment. LOGIN_HISTORIES near the end of the class also sits under login.
     */
    public final static String LOGIN_GUEST = "/api/login/guest";//游客登录
    public final static String USER_EVENT = "/api/user/event";  //获取登录事件
    public final static String LOGIN_RANDOM_USER_PROFILE = "/api/user/random/profile";   //获取随机用户昵称、头像
    public final static String LOGIN_REGISTER_EMAIL = "/api/register/email";   //邮箱注册
    public final static String LOGIN_EMAIL = "/api/login/email";   //邮箱登录
    public final static String LOGIN_EMAIL_FINDBACK_PWD = "/api/my/password/back";   //邮箱找回
    public final static String LOGIN_LOGOUT = "/api/logout";   //注销
    public final static String LOGIN_TELPHONE = "/api/login/telphone";   //手机号登录
    public final static String LOGIN_OAUTH = "/api/login/oauth";   //第三方登录
    /**
     * The only path in this block with the leading v2 prefix. Its last segment is context, so the
     * constant name does not predict the path.
     */
    public final static String USER_BASE_INFO = "/v2/api/user/context";   //获取用户的基础信息
    /**
     * USER_INFORMATION_BASIC and USER_INFO_PART2 both extend this path by one segment. Because
     * each literal repeats the prefix instead of building on this field, editing this value does
     * not move them.
     */
    public final static String USER_INFORMATION = "/api/user/information";//完善个人信息
    public final static String USER_BIND_MINE = "/api/user/bind/mine";   //获取用户绑定的信息
    public final static String USER_BIND_STATE = "/api/user/bind/state";   //获取用户绑定状态
    public final static String USER_BIND_TELEPHONE = "/api/user/bind/telphone";   //绑定手机号
    public final static String USER_BIND_EMAIL = "/api/user/bind/email";   //绑定邮箱
    /**
     * USER_BIND_MINE through USER_BIND_OAUTH share the user/bind parent, and each is written out
     * in full. The telephone path reuses the same segment spelling as LOGIN_TELPHONE.
     */
    public final static String USER_BIND_OAUTH = "/api/user/bind/oauth";   //绑定三方，解绑三方
    /**
     * Nests under the decorations path held by USER_DECORATIONS, beside that path's apply and
     * unapply children. DRESS_BACK adds a used segment to the same parent.
     */
    public final static String USER_PENDANT = "/api/user/decorations/pendant";   //获取用户挂件使用列表
    public final static String USER_FOLLOW = "/api/user/follows";    //获取关注列表
    /**
     * This deprecated fans path has no version marker. USER_FANS_V2 appends v2 as a trailing
     * segment instead of a leading prefix, so the two differ only at their ends.
     */
    @Deprecated
    public final static String USER_FANS = "/api/user/fans";    //获取粉丝列表
    public final static String USER_FOLLOW_V2 = "/api/user/follows/v2";    //获取关注列表
    public final static String USER_FANS_V2 = "/api/user/fans/v2";    //获取粉丝列表
    /**
     * Three follow-list paths coexist: USER_FOLLOW, USER_FOLLOW_V2 with v2 at the end, and this
     * one with v2 in front. All three are distinct strings, so a V2 in the name does not say where
     * the marker goes. FOLLOW_TOP and VOICE_CHAT_FOLLOW_BATCH extend the unversioned USER_FOLLOW
     * path.
     */
    public final static String USER_V2_FOLLOW = "/v2/api/user/follows";    //新增获取关注列表
    public final static String FOLLOW_TOP = "/api/user/follows/top";    //置顶
    /**
     * Extends USER_CHAT_CONVERSATIONS by a plural tops segment. FOLLOW_TOP above uses singular top
     * under the follow path, so the two pinning paths differ in both parent and number.
     */
    public final static String CONVERSATIONS_TOPS = "/v2/api/user/chat/conversations/tops";    //置顶
    public final static String VOICE_CHAT_FOLLOW_BATCH = "/api/user/follows/batch";    //批量关注
    /**
     * The fashion, contribution and charm rankings are unversioned. The couple ranking and the two
     * weekly boards carry the leading v2 prefix, and the weekly ones append week to the matching
     * base ranking name.
     */
    public final static String RANK_FASHION = "/api/rank/fashion";    //人气榜单
    public final static String RANK_CONTRIBUTION = "/api/rank/contribution";    //财富榜单
    public final static String RANK_CHARM = "/api/rank/charm";    //魅力榜单
    public final static String RANK_COUPLE = "/v2/api/rank/couple";    //情侣榜单
    //周榜
    public final static String RANK_CHARM_WEEK = "/v2/api/rank/charm/week";    //魅力榜单(周榜)
    /**
     * Versioned weekly counterpart of RANK_CONTRIBUTION. Besides the added week segment, it also
     * gains the v2 prefix, so the weekly path cannot be formed by simply appending to the
     * unversioned one.
     */
    public final static String RANK_CONTRIBUTION_WEEK = "/v2/api/rank/contribution/week";    //财富榜单(周榜)
    /**
     * Carries the same path as UPLOAD_ACCOMPANY_DELETE further down, so the two constants compare
     * equal. USER_BEATS_SEARCH extends this v2 form with a search segment.
     */
    public final static String USER_BEATS = "/v2/api/user/beats";    //获取用户的伴奏列表
    public final static String USER_BEATS_HISTORY = "/api/user/beats/history";    //获取播放历史
    public final static String USER_BEATS_SUNG = "/api/user/beats/sung";    //获取最近演唱信息
    /**
     * The category list is singular chartlet followed by categories. The per-category list is
     * plural chartlets directly under api, and the counter returns to singular chartlet, so the
     * three do not share one parent.
     */
    public final static String CHARTLET_CATEGORIES = "/api/chartlet/categories";    //获取表情包分类列表
    public final static String API_CHARTLETS = "/api/chartlets";    //获取指定分类表情图列表
    public final static String API_CHARTLETS_COUNTER = "/api/chartlet/counter";    //表情包进入某个产品上报
    /**
     * Uses the leading v2 prefix. Other upload paths in this class, such as USER_PORTRAIT and
     * UPLOAD_PHOTOS, place upload right after an unversioned api root.
     */
    public final static String COMMON_UPLOAD = "/v2/api/common/upload";    //上传文件
    public final static String COMMON_FAQ = "/api/faq";    //反馈中心faq
    @Deprecated
    public final static String FRIEND_NOTICE = "/api/notice/sys/latest";    //官方公告动态
    /**
     * The three feedback submissions use different roots: app/suggestions, upload/suggestions for
     * the variant with images, and app/guest/suggestions for guests.
     */
    public final static String FEEDBACK = "/api/app/suggestions";    //提交意见反馈
    public final static String FEEDBACK_WITH_IMAGE = "/api/upload/suggestions";    //带图提交意见反馈
    public final static String GUEST_SUGGESTIONS = "/api/app/guest/suggestions";    // 游客提交意见反馈
    /**
     * This path and PHONE_STATUS each extend LOGIN_TELPHONE by one segment. The code check and
     * code send paths live under captcha instead. SET_PHONE_PASSWORD near the end sits under user.
     */
    public final static String PHONE_LOGIN_PASSWORD = "/api/login/telphone/password";    //手机号密码登录
    public final static String VERIFY_CODE_CHECK = "/api/captcha/telphone/check";    //验证码校验
    public final static String LOGIN_TELPHONE_CAPTCHA = "/api/captcha/telphone";    //验证码获取和发送
    public final static String PHONE_STATUS = "/api/login/telphone/state";    //账号是否存在
    public final static String UPLOAD_PHOTOS = "/api/upload/user/photos";    //上传相册
    public final static String PHOTOS = "/api/user/photos";    //相册列表
    public final static String PHOTOS_REPORT = "/api/user/photos/report";    //相册举报
    public final static String ROOM_LABEL_LIST = "/api/room/tag";    //直播间标签列表
    /**
     * ROOM_RECOMMENDATION and ROOM_DUET_RECOMMEND carry the same trailing comment but different
     * paths. The duet path inserts a duet segment before recommendations, and
     * FAMILY_ROOM_RECOMMENDATIONS inserts family in the same slot.
     */
    public final static String ROOM_RECOMMENDATION = "/api/room/recommendations";    //他人直播间(好歌直播)
    public final static String ROOM_DUET_RECOMMEND = "/api/room/duet/recommendations";    //他人直播间(好歌直播)
    public final static String FAMILY_ROOM_RECOMMENDATIONS = "/api/room/family/recommendations";    // 推荐家族直播间列表
    public final static String ROOM_RECOMMENDATION_TAG = "/api/room/tag/recommendations";    //直播间标签(好歌直播)
    public final static String ROOM_LEAVE_RECOMMENDATIONS = "/api/room/leave/recommendations";    //离开直播间推荐(好歌直播)
    /**
     * PRODUCT_VIP_GIFT near the end extends this path with give. PRODUCT_VIP_GIFT_SEND sits under
     * vip/free instead, so it does not build on this product path.
     */
    public final static String PRODUCT_VIP = "/api/product/vip";
    public final static String USER_PORTRAIT = "/api/upload/user/portrait";    //上传头像
    /**
     * Base for the gold point top-up paths and for the v2 rebate path further down. All of those
     * are written out in full rather than built from this field.
     */
    public final static String GOLD_PRODUCT_LIST = "/api/product/gold";    //金买砖列表
    public final static String HOME_GOLD_SHOP_CLICK = "/api/gold/shop/stat";    //首页金币商城埋点(首页)
    public final static String K_BEANS = "/api/product/kds";    //买咔豆列表
    /**
     * The four point top-up paths here follow one shape: product, then kds or gold, then a
     * provider segment, then point. MY_CARD_TRADE_BEANS_POINT breaks the shape by sitting under
     * trade instead of product.
     */
    public final static String MY_CARD_BEANS_POINT = "/api/product/kds/mycard/point";    //买咔豆-MyCard点卡充值
    public final static String MY_CARD_GOLD_POINT = "/api/product/gold/mycard/point";    //金币充值-MyCard点卡充值
    public final static String GAMES_BERRY_KDS_BEANS_POINT = "/api/product/kds/gamesberry/point";    //买咔豆-GamesBerry
    public final static String GAMES_BERRY_GOLD_BEANS_POINT = "/api/product/gold/gamesberry/point";    //金币充值-GamesBerry
    public final static String MY_CARD_TRADE_BEANS_POINT = "/api/trade/mycard/point";    //MyCard通用充值
    /**
     * Holds the plural trades path. The payment acknowledgement paths near the end live under
     * payment/callback instead, so they do not extend this one.
     */
    public final static String PAY_TRADEE = "/api/trades";    //充值订单生成
    public final static String ACCOMPANY_TRACK = "/api/track/beat";    //伴奏点击上报
    @Deprecated
    public final static String FACEBOOK_INVITATION = "/api/statistics/facebook/invitation";   //facebook邀请好友
    public final static String FRIEND_NOTICE_INFO = "/api/notice/sys";   //好友通知列表信息
    public final static String LOOK_ROOM_INFO = "/api/room/info";   //观看直播间
    public final static String GOLD_SHOP_PRODUCTS = "/api/gold/shop/products";   //金币商城
    public final static String GOLD_SHOP_GIVE = "/api/gold/shop/give";   //金币商城，赠送
    public final static String SHOP_COUNTER = "/api/shop/click";   //金币商城外部点击上报
    public final static String SHARE_PARTY = "/api/user/share/party";   //分享语聊接口
    public final static String SHARE_SONGS = "/api/user/share/songs";   //分享作品接口
    public final static String WORK_SONG = "/api/user/songs";   //获取用户作品列表
    public final static String SHARE_ROOMS = "/api/user/share/rooms";   //分享直播间接口
    /**
     * Same path as GOLDEN_ROOM_SHARE. The callback on the next line is the same path as
     * ROOM_SHARE_CALLBACK. Each pair holds one string under two names, and editing either literal
     * splits the pair apart.
     */
    public final static String SHARE_GRAB = "/api/grab/room/share";   //分享PK
    public final static String SHARE_GRAB_CALLBACK = "/api/grab/room/share/callback";   //分享PK回调
    /**
     * SONG_PLAYBACK and USER_SONG_SHARE hold the same single-segment song path. SONGS is the
     * plural form and a different endpoint.
     */
    public final static String SONG_PLAYBACK = "/api/song";   //作品详情
    /**
     * The v3 prefix sits in front of online/status here, while ONLINE_USERS_V2 reuses the online
     * parent under v2. Both paths share the online segment but differ in version.
     */
    public final static String APP_STATUS = "/v3/api/online/status";   //通知服务器用户在前后台
    public final static String FAMILY_ADMIN_LOGS = "/v2/api/family/admin/logs";   // 家族管理记录
    public final static String FAMILY_APPLY_NOTICE = "/v2/api/family/apply/notice";   //同意或者拒绝加入家族，消除红点,已处理
    public final static String PACKS_STATISTICS = "/api/pack/view";   //宝霸数量统计
    /**
     * KICKED_OUT_ROOM, ROOM_KICK and GET_ROOM_MANAGER all sit under room/member. This path ends in
     * times, while the other two end in kicked and setting.
     */
    public final static String KICKED_OUT_ROOM = "/api/room/member/times";   //用户被踢次数
    public final static String WEB_AUTHORIZATION = "/api/login/qrcode";   //WEB用户授权确认
    @Deprecated
    public final static String REPORT_DEVICE_RISK_TOKEN = "/api/device/risk/token";   //设备风控Token上报
    @Deprecated
    public final static String PUSH_CALL_BACK = "/api/user/push/counter";    // 推送回调统计
    public final static String ROOM_ANCHOR = "/api/room/anchor";    // 获取直播间主持人id
    /**
     * The v2 marker here follows api instead of leading the path. The unversioned form is
     * SCORE_GUIDE, and GUIDE_STATUS_QUERY and GUIDE_STATUS_TRIGGER extend score/guide with status
     * segments.
     */
    public final static String V2_SCORE_GUIDE = "/api/v2/score/guide";    // 新新手引导
    /**
     * The grab paths in this block are unversioned and sit under the grab parent. GRAB_ROOM_JOIN
     * later places v2 inside that parent, after grab rather than before api.
     */
    public final static String GRAB_SYNC_STATUS = "/api/grab/info/play";    // 抢榜同步信息接口
    public final static String GRAB_ERROR = "/api/grab/error";    // 抢榜失败上报接口
    public final static String GRAB_REVIEWERS = "/api/grab/reviewers";    // 抢榜审核人上榜列表
    public final static String GRAB_REVIEW = "/api/grab/review";    // 抢榜评分接口
    public final static String GRAB_INFO_USER = "/api/grab/info/user";    // 抢榜固定面板接口
    public final static String GRAB_SONG_FINISH = "/api/grab/sing/finish";    // 抢榜演唱后上报
    public final static String CHAT_FRIEND = "/api/chat/friends";    //获取好友列表
    /**
     * DECORATION_INFO and DECORATION_BUFF share the singular decoration parent. USER_DECORATIONS
     * uses the plural segment under user, so the two groups have different roots.
     */
    public final static String DECORATION_INFO = "/api/decoration/info";
    public final static String USER_DECORATIONS = "/api/user/decorations";    //获取用户所有挂件
    public final static String USER_APPLY_DECORATIONS = "/api/user/decorations/apply";    //挂件佩戴接口
    public final static String USER_DISUSE_DECORATIONS = "/api/user/decorations/unapply";    //挂件取消佩戴接口
    public final static String USER_PHOTOS_SORT = "/api/user/photos/sort";    //相册排序位置
    /**
     * Extends USER_PHOTOS_SORT by a batch segment. Both extend PHOTOS, and PHOTOS_REPORT adds
     * report to the same base. Upload of photos sits under a separate upload root.
     */
    public final static String ALBUM_SORT = "/api/user/photos/sort/batch";    //相册排序
    public final static String RECOMMEND_USER = "/api/recommend/user";    //智能推荐歌手列表
    public final static String USER_RELATIONSHIP = "/api/user/relationship";    //判断用户关系
    public final static String SEARCH_USER = "/api/user/userlist";    //搜索用户
    public final static String USER_INFORMATION_BASIC = "/api/user/information/basic";    //获取用户个人立即信息
    /**
     * All three want-play paths use the v3 prefix. WANT_PLAY is the parent of the config and panel
     * paths, and the invite, invite report and summary paths further down extend it as well.
     */
    public final static String WANT_PLAY_PANEL_CONFIG = "/v3/api/wantplay/config";    //聊天室同唱配置信息
    public final static String WANT_PLAY_PANEL = "/v3/api/wantplay/panel";    //聊天室演唱同步信息
    public final static String WANT_PLAY = "/v3/api/wantplay";    //点击聊天室演唱游打开面板调用
    //伴奏
    public final static String ACCOMPANY = "/api/accompanies";    //获取伴奏音乐
    /**
     * The plural accompanies path just above is the list path. This feedback path and the category
     * and click paths use singular accompany, while ACCOMPANY_HOME switches to the v2 beats tree.
     */
    public final static String ACCOMPANY_FEEDBACK = "/api/accompany/suggestion";    //伴奏问题反馈接口
    public final static String ACCOMPANY_CATEGORY_DATA = "/api/accompany/category/beats";    //伴奏分类歌单
    public final static String ACCOMPANY_CATEGORY_THEME = "/api/accompany/category/theme";    //伴奏分类主题
    public final static String ACCOMPANY_PAGE_CLICK = "/api/accompany/click";    //点击推荐位上传
    public final static String ACCOMPANY_HOME = "/v2/api/beats/index";    //自由伴奏首页信息
    public final static String ACCOMPANY_GROUP_COLLECT = "/api/collect/playlist";    //收藏歌单
    public final static String ACCOMPANY_SHARE = "/api/beats/share";    //分享伴奏
    /**
     * Deprecated; it extends ADVERT_VIDEO via goodsinfo/share, deeper than VIDEO_AD_SHARE, which
     * adds only share.
     */
    @Deprecated
    public final static String ABVERT_VIDEO_SHARE = "/api/advert/video/goodsinfo/share";    //视频广告伴奏分享

    /**
     * Extends ACCOMPANY_COLLECT by an ids segment. The unversioned collect parent is also used by
     * ACCOMPANY_GROUP_COLLECT and MOOD_SCENARIO_COLLECT, each with its own last segment.
     */
    public final static String ACCOMPANY_COLLECT_IDS = "/api/collect/beats/ids"; //伴奏列表/推荐歌单列表收藏、取消收藏

    //关于界面
    public final static String ACCOUNT_REMOVE = "/api/account/remove/apply";    //注销账号
    //TRTC
    public final static String API_MY_TRTC = "/api/my/trtc";    //获取TRTC的Sign
    public final static String API_TRTC_ERROR = "/api/trtc/error";    //上报TRTC错误接口
    //语聊房
    public final static String API_CHAT_ROOM_SEAT = "/v3/api/room/seat";    //获取座位列表
    /**
     * The v3 seat paths in this block are separate from the unversioned seat paths declared after
     * VOICE_SEAT. This block uses singular seat/apply, while the other uses plural
     * seats/applicant.
     */
    public final static String API_CHAT_ROOM_SEAT_APPLY = "/v3/api/room/seat/apply";    //申请上麦接口
    public final static String API_CHAT_ROOM_SEAT_APPLY_LIST = "/v3/api/room/seat/apply/list";    //申请上麦列表接口
    public final static String API_CHAT_ROOM_SEAT_APPLY_AGREE = "/v3/api/room/seat/apply/agree";    //同意申请接口
    public final static String API_CHAT_ROOM_SHARE = "/v3/api/room/share";    //语聊房房间分享
    /**
     * CUSTOM_GOLD_SHOP_PRODUCT and PURCHASE_DRESS share the custom/purchase parent and differ only
     * in the last segment.
     */
    public final static String CUSTOM_GOLD_SHOP_PRODUCT = "/api/custom/purchase/decoration";    //自选金币商品列表（挂件）
    public final static String PURCHASE_DRESS = "/api/custom/purchase/dress";    //自选金币商城装扮商品列表
    /**
     * REPORT_HAMI_PASS sits under user, while TRACK_HAMI_PASS further down sits under track. They
     * are distinct paths with a shared final word.
     */
    public final static String REPORT_HAMI_PASS = "/api/user/hamipass/report";    //上报哈囉值

    /**
     * The magic paths all carry the leading v2 prefix. API_MAGIC is the parent of API_MAGIC_STAT,
     * while the two resource paths nest magics under resource and classify.
     */
    public final static String API_COLLECT_MAGIC = "/v2/api/collect/magic";    //收藏魔法表情
    public final static String API_RESOURCE_CLASSIFY_MAGICS = "/v2/api/resource/classify/magics";    //魔法表情分类详情
    public final static String API_RESOURCE_MAGICS = "/v2/api/resource/magics";    //魔法表情分类
    public final static String API_MAGIC_STAT = "/v2/api/magic/stat";    //魔法表情素材使用统计
    public final static String API_MAGIC = "/v2/api/magic";    //魔法表情播放
    /**
     * API_CP_HOUSE and API_CP_CHECK_ON sit under the v2 couple parent, which DISCONNECT_COUPLE
     * holds by itself.
     */
    public final static String API_CP_HOUSE = "/v2/api/couple/home";    //情侣爱的小窝
    public final static String API_CP_CHECK_ON = "/v2/api/couple/checkin";    //CP打卡
    public final static String API_FAMILY_SYNC_MEMBERS = "/v2/api/family/sync/members";    //家族同步成员信息
    public final static String API_ICON_SKINS = "/api/skins";    //角色皮肤


    public final static String ACCOMPANY_GROUP_SHARE = "/api/user/playlist/share";    //歌单分享
    public final static String ACCOMPANY_DOWNLOADS = "/api/accompany/downloads";
    /**
     * Sits under my/email, while USER_BIND_EMAIL binds under user/bind. Both are written in full,
     * so neither moves when the other changes.
     */
    public final static String ACCOUNT_VERIFY_EMAIL = "/api/my/email/verify";    //绑定邮箱前验证邮的有效性
    public final static String ACCOUNT_BIND_REPORT = "/v2/api/guest/bind/panel/stat";    //游客绑定H5的弹窗统计上报
    //语聊房 首页
    public final static String API_GUESS_ROOMS = "/v3/api/rooms";    //获取房间列表
    /**
     * The plural API_GUESS_ROOMS just above is the list path. This field is the v3 room parent
     * that the information, voice, settings and seat paths extend, and API_GUESS_ROOM_FORBIDDEN
     * extends the voice path in turn.
     */
    public final static String API_GUESS_ROOM = "/v3/api/room";    //语聊房创建、进入房间
    public final static String API_GUESS_ROOM_INFORMATION = "/v3/api/room/information";    //获取房间信息
    /**
     * Orders its segments user/admin/room, unlike the room/admin order of VOICE_CHAT_ROOM_ADMIN.
     * The two paths are therefore not interchangeable even though both are v3.
     */
    public final static String DELETE_CHAT_ROOM_ADMIN = "/v3/api/user/admin/room";    //房主解职
    public final static String API_GUESS_ROOM_FORBIDDEN = "/v3/api/room/voice/forbidden";    //房间全员禁言
    public final static String API_GUESS_ROOM_VOICE = "/v3/api/room/voice";    //修改房间发音状态
    public final static String API_GUESS_ROOM_SETTING = "/v3/api/room/settings";    //修改房间设置
    /**
     * Puts search before rooms, while ROOM_SEARCH further down puts rooms before search. Both are
     * v3, so only the segment order tells them apart.
     */
    public final static String API_GUESS_ROOM_SEARCH = "/v3/api/search/rooms";    //搜索房间
    public final static String CREATE_VOICE_ROOM_RANDOM_NAME = "/v3/api/room/random/name";    //创建房间随机名字
    /**
     * Plural and v3, while FAMILY_ROOM and FAMILY_ROOM_CHECK are singular under the v2 family
     * parent.
     */
    public final static String FAMILY_ROOMS = "/v3/api/family/rooms";

    //任务中心
    public final static String NOTIFICATION = "/api/user/notification";    //app初始化获取消息通知点
    /**
     * Differs from NOTIFICATION only by the leading v2 prefix, so the two strings are distinct
     * endpoints.
     */
    public final static String NOTIFICATION_V2 = "/v2/api/user/notification";    //领取任务
    public final static String RECEIVE_REWARD = "/api/activity/rewards";    //领取任务奖励
    /**
     * The task list uses v3 while the matching reward path on the next line is unversioned.
     * GUIDE_SONG_QUIZ_COMPLETE and GUESS_SONG_TEACHING use v3 under newbie/teach.
     */
    public final static String NOVICE_TASK_LIST = "/v3/api/songquiz/newbie/tasks";
    public final static String RECEIVE_NOVICE_TASK_REWARD = "/api/songquiz/newbie/task/reward";    //完成引导获取新手礼包
    public final static String COMPLETE_FUNCTION_GUIDE = "/api/regression/introductory";    //完成功能介绍
    /**
     * Carries the leading v2 prefix. CONFIG further down is the unversioned counterpart.
     * CONFIG_DEC, ROOM_CONFIG and the several room or game config paths are separate endpoints.
     */
    public final static String V2_CONFIG = "/v2/api/config";    //系统配置
    public final static String V2_UPLOAD_LOGS = "/v2/api/upload/logs";    //设置日志上报
    /**
     * VIDEO_AD_SHARE and ADVERT_VIDEO_STAT extend ADVERT_VIDEO by one segment each.
     */
    public final static String VIDEO_AD_SHARE = "/api/advert/video/share";    //视频广告分享上报
    public final static String ADVERT_VIDEO = "/api/advert/video";    //视频广告查询
    public final static String ADVERT_VIDEO_STAT = "/api/advert/video/stat";    //视频广告观看播放统计上报
    public final static String YACHT_GIFT = "/api/yacht/diamond";    //礼物抽小费
    //聊天室游戏
    public final static String USER_ACTIVITIES = "/v2/api/user/activities";    //获取用户活动状态
    /**
     * Like USER_ACTIVITIES just above, this path uses v2. ROOM_ACTIVITY and ROOM_ACTIVITY_REWARD
     * further down use the unversioned room parent instead.
     */
    public final static String API_ROOM_ACTIVITY_STATUS = "/v2/api/room/activity/status";    //获取房间面板信息
    public final static String DECORATION_BUFF = "/api/decoration/buff";    //获取VIP用户的竞拍券，防抽成使用情况
    public final static String ROOM_BACKGROUNDS = "/v2/api/room/backgrounds";    //聊天房间管理背景设置列表
    //抢榜
    public final static String GRAB_HOME = "/api/grab/information";    //抢榜首页
    /**
     * The grab paths here mix pk and match parents. GRAB_TEAM_FIGHT is the pk parent of start and
     * style, while GRAB_CHANGE_2_TEAM_FIGHT sits under match, beside the deprecated random and
     * quick match paths.
     */
    public final static String GRAB_CHANGE_STYLE = "/api/grab/pk/style";    //开始PK后切换玩法
    public final static String GRAB_HOME_STYLES = "/api/grab/home/styles";    //抢榜首页选择玩法列表
    public final static String GRAB_TEAM_FIGHT = "/api/grab/pk";    //组队PK
    public final static String GRAB_CHANGE_2_TEAM_FIGHT = "/api/grab/match/pk";    //切换到组队PK
    public final static String GRAB_STYLES = "/api/grab/styles";    //邀请选择玩法列表
    public final static String GRAB_START_PK = "/api/grab/pk/start";    //开始PK
    //聊天室游戏
    public final static String DRAWGUESS_WORKS = "/v3/api/drawguess/works";    //画手榜
    /**
     * The draw-guess paths all start with v3 and the drawguess segment. Tacit, score and champion
     * boards nest under rank, while this friend board nests under friend.
     */
    public final static String DRAWGUESS_FIREND_RANK = "/v3/api/drawguess/friend/rank";    //友情分榜
    public final static String GUESS_DRAW_HOME = "/v3/api/drawguess/home";    //你画我猜首页
    public final static String GUESS_DRAW_RULE = "/v3/api/drawguess/rules";    //你画我猜规则接口
    public final static String GUESS_DRAW_LOG = "/v3/api/drawguess/logs";    //你画我猜日志接口
    public final static String GUESS_DRAW_SUBJECTS = "/v3/api/drawguess/subjects";    //主题列表接口
    public final static String GUESS_DRAW_SCORE = "/v3/api/drawguess/score";    //查询当前主题的隐藏作品得分
    public final static String GUESS_DRAW_START = "/v3/api/drawguess/start";    //你画我猜开始接口
    public final static String GUESS_DRAW_SUBJECT_CHOOSE = "/v3/api/drawguess/subject";    //选择主题接口
    public final static String GUESS_DRAW_WORK_EVALUATION = "/v3/api/drawguess/work/evaluation";    //触发作品评价接口
    public final static String GUESS_DRAW_USER_SCORE = "/v3/api/drawguess/user/score";    //获取用户分数
    /**
     * GUESS_DRAW_REPLAY_DURATION on the next line extends this replay path by one segment.
     */
    public final static String GUESS_DRAW_REPLAY = "/v3/api/drawguess/replay";    //画图回放
    public final static String GUESS_DRAW_REPLAY_DURATION = "/v3/api/drawguess/replay/duration";    //回放时长接口
    /**
     * GUESS_DRAW_MY_HISTORY_DETAIL on the next line extends this path with info.
     */
    public final static String GUESS_DRAW_MY_HISTORY = "/v3/api/drawguess/user/plays";    //历史游戏接口
    public final static String GUESS_DRAW_MY_HISTORY_DETAIL = "/v3/api/drawguess/user/plays/info";    //游戏详情接口
    public final static String GUESS_DRAW_WORD = "/v3/api/drawguess/word";    //词语列表查询接口
    public final static String GUESS_DRAW_VOTE = "/v3/api/drawguess/vote";    //猜词投票
    public final static String GUESS_DRAW_TACIT = "/v3/api/drawguess/rank/tacit";    //返回默契榜数据
    public final static String GUESS_DRAW_SCORING_CHART = "/v3/api/drawguess/rank/score";    //返回记分榜数据
    public final static String GUESS_DRAW_RANK_CHAMPION = "/v3/api/drawguess/rank/champion";    //冠军榜
    /**
     * The path ends in word/bubble under drawguess, sharing the word parent with GUESS_DRAW_WORD
     * and GUESS_DRAW_EVALUATION_SUBJECT.
     */
    public final static String GUESS_DRAW_WORK_REPORT = "/v3/api/drawguess/word/bubble";    //画图投诉接口
    public final static String GUESS_DRAW_RESULT_SHARE = "/v3/api/drawguess/score/share";    //得分分享接口
    /**
     * Has no trailing comment. Its path is lost/packages under the v3 drawguess parent.
     */
    public final static String GUESS_DRAW_LOST_PACKAGES = "/v3/api/drawguess/lost/packages";
    /**
     * The guess-word play paths share the v3 guess/play parent. Answer/correct and subject/change
     * each add two segments, and expose/keyword does the same.
     */
    public final static String GUESS_WORD_ROOM_START = "/v3/api/guess/play/start";    //根据主题开始游戏
    public final static String GUESS_WORD_ROOM_ANSEWER_CORRECT = "/v3/api/guess/play/answer/correct";    //猜词者回答正确时调用，让用户主题+1等同步
    public final static String GUESS_WORD_ROOM_SUBJECT_CHANGE = "/v3/api/guess/play/subject/change";    //切换主题问题
    public final static String GUESS_WORD_ROOM_EXPOSE_KEYWORD = "/v3/api/guess/play/expose/keyword";    //猜词者 画手提示 显示主题
    public final static String GUESS_WORD_ROOM_PLAY_CURRENT = "/v3/api/guess/play/current";    //同步信息和同步主题
    public final static String GUESS_WORD_HISTORY_MINE = "/v3/api/guess/user/plays";    //历史游戏
    /**
     * Unlike the v3 guess paths around it, this callback path is unversioned and sits under
     * guess/room/share. It mirrors the shape of the grab room share callback.
     */
    public final static String GUESS_WORD_RESULT_SHARE_CALLBACK = "/api/guess/room/share/callback";   //分享猜词结果到聊天框/群聊回调
    public final static String GUESS_WORD_LOG_UPLOAD = "/v3/api/guess/log/upload";   //猜词日志上传
    //V2-时刻
    //语音相关
    public final static String MOOD_FEED_TEMPLATE = "/v2/api/feed/template";    //获取录制时的背景图列表
    /**
     * The v2 feed path is the parent of most paths in this block, including template, config,
     * share, comments, like and report. Each of those is written out in full.
     */
    public final static String MOOD_MODIFY = "/v2/api/feed";    //发布动态、更新动态
    public final static String MOOD_CONFIG = "/v2/api/feed/config";    //获取录制配置
    /**
     * Deprecated instruments path. SETTING_PERFORMANCE and MOOD_FACE_CONFIG share the
     * user/performance parent, and neither depends on this field.
     */
    @Deprecated
    public final static String MOOD_INSTRUMENTS = "/v2/api/instruments"; //获取乐器
    public final static String SETTING_PERFORMANCE = "/v2/api/user/performance/setting";    //设置乐器
    public final static String MOOD_FACE_CONFIG = "/v2/api/user/performance/face"; //获取捏脸数据
    //场景相关
    public final static String MOOD_RESOURCES = "/v2/api/feed/resource/classify/lists";    //获取资源分类列表
    /**
     * MOOD_RESOURCES on the line above extends this path by lists. The shorter path is therefore
     * the category detail and the longer one the list.
     */
    public final static String MOOD_RESOURCES_CATEGORY_DETAIL = "/v2/api/feed/resource/classify";    //获取分类详情
    public final static String MOOD_SCENARIO_DETAIL = "/v2/api/feed/scenario";    //场景详情
    /**
     * The scenario hot and new lists sit under scenario/feeds, while the beat and notation lists
     * below sit under feed. The beat and notation lists end in newest, but the scenario one ends
     * in news.
     */
    public final static String MOOD_SCENARIO_HOTS = "/v2/api/scenario/feeds/hots";    //场景最热
    public final static String MOOD_SCENARIO_NEWS = "/v2/api/scenario/feeds/news";    //场景最新
    public final static String MOOD_SCENARIO_BEAT_HOTS = "/v2/api/feed/beat/hots";    //场景伴奏最热
    public final static String MOOD_SCENARIO_BEAT_NEWS = "/v2/api/feed/beat/newest";    //场景伴奏最新
    public final static String MOOD_SCENARIO_PLUCK_HOT = "/v2/api/feed/notation/hots";    //场景演唱片段最热
    public final static String MOOD_SCENARIO_PLUCK_NEWS = "/v2/api/feed/notation/newest";    //场景演唱片段最新
    /**
     * Extends FEED_COLLECT by a status segment. FEED_COLLECT itself sits further down.
     */
    public final static String FEED_COLLECT_STATUS = "/v2/api/feed/collect/status";    //场景是否火爆
    public final static String MOOD_VIEWED = "/v2/api/feed/scenario/view";    //场景详情的查看上报
    //首页相关
    public final static String MOOD_HOME_NEWS = "/v2/api/feed/news";    //最新最新
    /**
     * The follows and recommend lists share the v2 feed parent with MOOD_HOME_NEWS.
     * MOOD_VIDEO_COUNTER extends the same parent with video/counter.
     */
    public final static String MOOD_HOME_FOLLOWS = "/v2/api/feed/follows";    //试试最新
    public final static String MOOD_HOME_RECOMMEND = "/v2/api/feed/recommend";    //试试推荐
    public final static String MOOD_VIDEO_COUNTER = "/v2/api/feed/video/counter";    //试试推荐视频播放统计
    //分享相关
    public final static String MOOD_SHARE_FEED = "/v2/api/feed/share";
    //演唱改编相关
    public final static String MOOD_SINGER_BEATS = "/v2/api/singer/beats";    //伴奏列表
    /**
     * MOOD_EXTRACT is the v2 extract parent of the home and classify paths. MOOD_EXTRACT_BEAT
     * reverses the order into beat/extracts.
     */
    public final static String MOOD_EXTRACT_HOME = "/v2/api/extract/home";    //翻唱首页
    public final static String MOOD_EXTRACT_CLASSIFY_LIST = "/v2/api/extract/classify/list";    //歌单详情
    public final static String MOOD_EXTRACT_BEAT = "/v2/api/beat/extracts";    //歌词提取
    public final static String MOOD_EXTRACT = "/v2/api/extract";    //提取
    public final static String MOOD_BEAT_SEARCH = "/v2/api/beat/search";    //搜索
    //翻唱相关
    public final static String MOOD_EXTRACT_CLASSIFY = "/v2/api/extract/classify/scenarios";    //获取提取分类

    //点歌、queue
    public final static String SONG_GIFTS = "/api/user/task/gifts";    //多送礼：获取接受礼物用户列表
    /**
     * SONG_GIFTS and GIFTS_V2 share an identical trailing comment but differ in path. GIFTS_V2
     * puts v2 inside chat, and SEND_GIFTS further down uses chat/user/gifts.
     */
    public final static String GIFTS_V2 = "/api/chat/v2/gifts";    //多送礼：获取接受礼物用户列表

    /**
     * Sits under user/feed/edit, while the other feed paths in this block sit under feed directly.
     */
    public final static String MOOD_EDIT_PARAMETERS = "/v2/api/user/feed/edit/parameters";    //编辑动态、场景参数
    public final static String MOOD_COMMENTS_LIST = "/v2/api/feed/comments";    //时刻详情评论列表
    /**
     * Same path as MOOD_COMMENT_DEL two lines below. The like and replies paths extend this
     * singular comment path, and the plural comments list sits beside it.
     */
    public final static String MOOD_COMMENT = "/v2/api/feed/comment";    //发送留言
    public final static String MOOD_COMMENTS_LIKE = "/v2/api/feed/comment/like";    //留言点赞
    /**
     * Equal to MOOD_COMMENT two lines up. Java interns both literals, so the fields compare equal
     * with ==.
     */
    public final static String MOOD_COMMENT_DEL = "/v2/api/feed/comment";    //删除动态评论
    public final static String MOOD_COMMENT_REPLY_LIST = "/v2/api/feed/comment/replies";    //查看回复
    /**
     * Sits under feed/send/users rather than near MOOD_SEND_GIFT, which uses feed/multi/gifts.
     */
    public final static String MOOD_GIFT_SEND = "/v2/api/feed/send/users";    //喜欢时刻详情列表
    public final static String MOOD_RANK = "/v2/api/feed/ranks";    //心动幕后英雄榜
    public final static String MOOD_LIKE = "/v2/api/feed/like";    //动态点喜欢
    /**
     * GAME_BOX_OPERATE is the v3 gamebox parent. The panel path goes under app/panel, while the
     * clear path goes under panel/clear without app.
     */
    public final static String GAME_RESOURCE = "/v3/api/game/resource";    //游戏资源下载上报
    public final static String GAME_BOX_OPERATE = "/v3/api/gamebox";    //对魔法盒子的操作
    public final static String GAME_BOX_PANEL = "/v3/api/gamebox/app/panel";    //获取魔法盒子面板
    public final static String GAME_BOX_PANEL_CLEAR = "/v3/api/gamebox/panel/clear";    //清除红点
    /**
     * ACCOMPANY_UPLOAD uses v2 with upload/user/beats. UPLOAD_ACCOMPANY_STAT is unversioned under
     * beats, and UPLOAD_ACCOMPANY_DELETE equals USER_BEATS.
     */
    public final static String ACCOMPANY_UPLOAD = "/v2/api/upload/user/beats";    //上传伴奏
    public final static String UPLOAD_ACCOMPANY_STAT = "/api/beats/stat";    //伴奏上传信息
    /**
     * Same string as USER_BEATS, so both names address one endpoint.
     */
    public final static String UPLOAD_ACCOMPANY_DELETE = "/v2/api/user/beats";    //删除上传的作品
    public final static String USER_BEATS_SEARCH = "/v2/api/user/beats/search";

    /**
     * Lives under user/family/info, not under the family parent that the other paths here share.
     */
    public final static String FAMILY_CHECK = "/v2/api/user/family/info";    //具体家族信息
    public final static String CREATE_FAMILY_CHECK = "/v2/api/family/check";    //创建之前判断是否满足条件
    /**
     * The bare v2 family path, parent of every other v2 family path in this class, though each
     * literal repeats it in full.
     */
    public final static String CREATE_FAMILY = "/v2/api/family";    //创建家族
    public final static String FAMILY_MEMBER_CHECK = "/v2/api/family/member/check";    //是否能加入家族

    public final static String FAMILY_RANK = "/v2/api/family/activescore/rank";    //正能量值排行
    /**
     * Parent of the check, role, title and setting paths that follow. Each child is a separate
     * literal.
     */
    public final static String FAMILY_MEMBER = "/v2/api/family/member";    //申请加入家族
    public final static String FAMILY_MANAGE_CHECK = "/v2/api/family/manage/check";    //是否可以管理家族
    public final static String FAMILY_CALL = "/v2/api/family/call";    //家族hi-fi通知全体成员
    public final static String FAMILY_INFORMATION = "/v2/api/family/information";    //家族详情
    public final static String FAMILY_MEMBERS = "/v2/api/family/members";    //家族成员列表
    public final static String FAMILY_MEMBER_ROLE = "/v2/api/family/member/role";    //设置管理
    public final static String FAMILY_MEMBER_TITLE = "/v2/api/family/member/title";    //设置威望
    public final static String FAMILY_MEMBER_SETTING = "/v2/api/family/member/setting";    //踢出家族，退出家族，解散家族
    /**
     * FAMILY_APPLY_LIST and FAMILY_APPLY_NOTICE both extend this path, with list and notice
     * respectively.
     */
    public final static String FAMILY_APPLY = "/v2/api/family/apply";    //加入家族审批
    public final static String FAMILY_INFORMATION_MEMBERS = "/v2/api/family/information/members";    //家族成员信息
    public final static String FAMILY_APPLY_LIST = "/v2/api/family/apply/list";    //申请记录
    public final static String FAMILY_PLAZA_RECOMMEND = "/v2/api/family/recommend";    //家族广场推荐
    public final static String FAMILY_PLAZA_NEWEST = "/v2/api/family/newest";    //家族广场最新
    public final static String FAMILY_PLAZA_SEARCH = "/v2/api/family/search";    //家族广场搜索
    public final static String FAMILY_ANCHORS = "/v2/api/family/anchors";    //主播列表
    public final static String FAMILY_ROOM_CHECK = "/v2/api/family/room/check";    //家族房间的设置，添加修改
    /**
     * FAMILY_ROOM_CHECK extends this path by check. FAMILY_ROOMS is a separate v3 plural path.
     */
    public final static String FAMILY_ROOM = "/v2/api/family/room";    //家族房间的删除、查询
    public final static String FAMILY_OWNER = "/v2/api/family/owner";    //转让家族
    public final static String FAMILY_IM_ERROR = "/v2/api/family/im/error";    //家族IM错误

    /**
     * The plural activities segment is used here, while FAMILY_ACTIVITIES_NUM and
     * FAMILY_ACTIVITY_PANEL use singular activity. The trailing comments of the two singular paths
     * are alike, but their paths differ.
     */
    public final static String FAMILY_ACTIVITIES = "/v2/api/family/activities";    //家族活动房间信息
    public final static String FAMILY_ACTIVITIES_NUM = "/v2/api/family/activity/available/num";    //家族活动剩余次数活动
    public final static String FAMILY_ACTIVITY_PANEL = "/v2/api/family/activity/panel";    //家族活动剩余次数
    public final static String V2_FAMILY_CONFIG = "/v2/api/family/config";    //家族配置

    /**
     * 伴奏上传后拉去编辑信息接口
     */
    public final static String FEED_BEAT = "/v2/api/feed/beat/info";
    /**
     * Plural emotes, while SEND_EMOTE_LIST further down is singular emote. Both are v3.
     */
    public final static String EMOTE_LIST = "/v3/api/emotes";    //房间IM表情包列表
    /***
     * 所有的guess
     */
    public final static String GUESS_HOME = "/v3/api/guess/home";
    /**
     * GUESS_HOME above and the invite and rank paths use v3 with a guess segment. The four weekly
     * rankings share rank/week and differ only in their last segment.
     */
    public final static String GUESS_INVITE_USERS = "/v3/api/guess/invite/users";
    public final static String GUESS_RANK_WEEK_TACIT = "/v3/api/guess/rank/week/tacit";    //默契榜
    public final static String GUESS_RANK_WEEK_SMART = "/v3/api/guess/rank/week/smart";    //智多星榜
    public final static String GUESS_RANK_WEEK_MVP = "/v3/api/guess/rank/week/mvp";    //出题榜
    public final static String GUESS_RANK_WEEK_ACT = "/v3/api/guess/rank/week/act";    //活跃榜

    /**
     * GUIDE_STATUS_QUERY and GUIDE_STATUS_TRIGGER share score/guide/status and differ only in the
     * last segment.
     */
    public final static String GUIDE_STATUS_QUERY = "/api/score/guide/status/query";
    public final static String GUIDE_STATUS_TRIGGER = "/api/score/guide/status/trigger";


    /**********抽鲨鱼*********/
    public final static String SHARK_BITE_HOME = "/v3/api/sharkbite/home";    //首页接口
    /**
     * Uses chat/user/gifts, unversioned. SHARK_BITE_HOME just above opens the v3 sharkbite family,
     * whose other members are declared further down.
     */
    public final static String SEND_GIFTS = "/api/chat/user/gifts";    //发送礼物
    public final static String DRESS_CHECK = "/api/dress/check";    //时装系列,单个
    public final static String DRESS_CHANGE = "/api/dress/change";    //效果更换
    public final static String DRESS_GENDER = "/api/dress/gender";    //时装性别修改
    /**
     * The v2 in these dress paths follows the dress segment, unlike the leading v2 elsewhere.
     * DRESS_CHECK, DRESS_CHANGE and DRESS_GENDER just above have no version.
     */
    public final static String DRESS_BOXES_LIST_V2 = "/api/dress/v2/boxes";    //装扮盲盒列表页
    public final static String DRESS_BOXES_LIST_DETAIL_V2 = "/api/dress/v2/box/items";    //装扮盲盒详情页（公共）
    public final static String DRESS_CATEGORIES_V2 = "/api/dress/v2/categories";    //装扮中心分页列表
    /**
     * The user chat paths use the leading v2 and the user/chat order. USER_CHAT_SETTING flips it
     * to chat/user, and USER_CHAT_NOTIFY_CLICK_COUNTER is unversioned.
     */
    public final static String USER_CHAT_BLACKLISTS = "/v2/api/user/chat/blacklists";    //获取IM黑名单列表
    public final static String USER_CHAT_SETTING = "/v2/api/chat/user/setting";    //私信设置
    public final static String USER_CHAT_CONVERSATIONS = "/v2/api/user/chat/conversations";    //获取会话列表
    public final static String USER_CHAT_MESSAGES = "/v2/api/user/chat/messages";    //获取历史消息
    public final static String USER_CHAT_NOTIFY_CLICK_COUNTER = "/api/user/chat/notice/stat";

    public final static String USER_COLLECT_BEATS_SEARCH = "/v2/api/collect/beats/search";    //搜索我收藏的伴奏列表

    /**
     * GROUP_CHAT is the v2 group/chat parent, and GROUP_CHATS is the plural list. GROUP_CHAT_CHECK
     * and GROUP_JOIN_CHECK differ by a join segment.
     */
    public final static String GROUP_CHATS = "/v2/api/group/chats";    //我创建的群聊列表
    public final static String GROUP_CHAT = "/v2/api/group/chat";    //创建群聊
    public final static String GROUP_CHAT_CHECK = "/v2/api/group/chat/check";    //创建群聊
    public final static String GROUP_JOIN_CHECK = "/v2/api/group/chat/join/check";    //检验群聊是否满员可用
    /**
     * The join path that GROUP_JOIN_CHECK extends with check. The leave and invite paths sit
     * beside it under group/chat.
     */
    public final static String CHAT_GROUP_join_group = "/v2/api/group/chat/join";    //加入群聊
    public final static String CHAT_GROUP_LEAVE = "/v2/api/group/chat/leave";    //退出群聊
    public final static String CHAT_GROUP_INVITE_GROUP = "/v2/api/group/chat/invite";    //邀请好友当人成群/进群（仅群聊，不能点对点单聊）
    public final static String GROUP_CHAT_MESSAGES = "/v2/api/group/chat/messages";    //获取群聊/对话消息
    public final static String GROUP_CHAT_SETTINGS = "/v2/api/group/chat/settings";    //批量获取群聊设置
    public final static String GROUP_CHAT_ONLY_MEMBER = "/v2/api/group/chat/only/members";    //批量获取群聊设置 ，不做额外查询
    /**
     * GROUP_MEMBER_SETTINGS and GROUP_MEMBER_SETTING differ by a trailing s. GROUP_ADD_SHUT_UP
     * sits under member/forbid.
     */
    public final static String GROUP_MEMBER_SETTINGS = "/v2/api/group/chat/member/settings";    //批量获取群会话成员设置
    public final static String GROUP_MEMBER_SETTING = "/v2/api/group/chat/member/setting";    //修改群用户昵称，禁言
    /**
     * GROUP_SETTING and GROUP_NOTICE_SETTING sit under user/group, not group/chat.
     */
    public final static String GROUP_SETTING = "/v2/api/user/group/setting";    //获取群聊设置
    public final static String GROUP_NOTICE_SETTING = "/v2/api/user/group/notice/setting";    //群消息设置
    public final static String GROUP_CHAT_SIMPLE_DETAIL = "/v2/api/group/chat/simple";    //群聊设置详情
    public final static String CHAT_GROUP_MEMBER_LIST = "/v2/api/group/chat/members";    //获取群成员
    public final static String GROUP_ADD_SHUT_UP = "/v2/api/group/chat/member/forbid";    //群聊禁言
    public final static String GROUP_IM_ERROR = "/v2/api/group/chat/im/error";    //群聊IM错误


    /**
     * Uses plural feeds, while FEED_SHARE_LIST uses chat/user/feeds. The two share a trailing
     * comment but hit different paths.
     */
    public final static String FEED_SHARE_CHORUS_INVITE = "/v2/api/feeds/chorus/invite";    //共享动态，请求自己好友列表，共唱
    public final static String FEED_SHARE_LIST = "/v2/api/chat/user/feeds";    //共享动态，请求自己好友列表，共唱


    /**
     * The singular notation parent of the view, stat and classify paths. MOOD_NOTATIONS is the
     * plural list.
     */
    public final static String MOOD_NOTATION_DETAIL = "/v2/api/feed/notation";
    public final static String MOOD_NOTATION_COUNT = "/v2/api/feed/notation/view";    //点歌看了他上报
    public final static String MOOD_BEAT_NOTATIONS = "/v2/api/feed/beat/notations";    //点歌列表
    public final static String MOOD_NOTATIONS = "/v2/api/feed/notations";
    public final static String FEED_BEAT_RELATION = "/v2/api/feed/beat/relation";    //点歌列表分类四个
    public final static String FEED_BEAT_FEEDS = "/v2/api/feed/beat/feeds";    //点歌列表分类一个
    public final static String FEED_BEAT_CHORUS_COMPLETE = "/v2/api/feed/beat/choruses";    //点歌列表分类已完成
    public final static String FEED_BEAT_CHORUS_WAIT = "/v2/api/feed/beat/wait/choruses";    //待共唱列表
    /**
     * Sits under feed/unable/collect with v2, while UNABLE_RECORD further down uses v3 under
     * unable/screencap.
     */
    public final static String FEED_UNABLE_STATISTICS = "/v2/api/feed/unable/collect";
    public final static String FINGERING_DOWNLOAD_STATISTICS = "/v2/api/fingering/download";

    /*** 剧本类 */
    public final static String MOOD_SCRIPTS = "/v2/api/feed/scenarios";    //剧本数据
    /**
     * MOOD_NOTATION_STAT_COUNT on the next line drops the classify segment from this path, so the
     * two differ by exactly one segment.
     */
    public final static String MOOD_NOTATION_CLASSIFY_STAT_COUNT = "/v2/api/feed/notation/classify/stat";
    public final static String MOOD_NOTATION_STAT_COUNT = "/v2/api/feed/notation/stat";
    /**
     * Deprecated path under feed/beat, beside the other beat lists such as FEED_BEAT_RELATION.
     */
    @Deprecated
    public final static String MOOD_BEAT_SCENARIOS = "/v2/api/feed/beat/scenarios";
    public final static String MOOD_SCENARIO_COLLECT = "/api/collect/scenarios";
    /**
     * The chorus lists mix parents: recommend, hot and star sit under chorus, the user list under
     * user/chorus, and the friend list under friend/chorus. CHORUS_NEWS and CHORUS_HOTS further
     * down sit under feed/chorus.
     */
    public final static String MOOD_CHORUS_RECOMMEND_LIST = "/v2/api/chorus/recommend";
    public final static String MOOD_CHORUS_LIST = "/v2/api/user/chorus";
    public final static String MOOD_CHORUS_HOT_LIST = "/v2/api/chorus/hot";
    public final static String MOOD_CHORUS_STAR_LIST = "/v2/api/chorus/star";
    public final static String MOOD_CHORUS_FRIEND_LIST = "/v2/api/friend/chorus";
    public final static String MOOD_NOTIFY_FEED_SETTING = "/v2/api/feed/notify/setting";
    public final static String MOOD_SEND_GIFT = "/v2/api/feed/multi/gifts";

    /**
     * Sits under user/feed/top, separate from the feed parent used by MOOD_REPORT on the next
     * line.
     */
    public final static String MOOD_FEED_TOP = "/v2/api/user/feed/top";
    public final static String MOOD_REPORT = "/v2/api/feed/report";
    public final static String MOOD_NOTATION_CLASSIFIES = "/v2/api/feed/notation/classifies";    //我的片段剧本
    public final static String MOOD_NOTATION_CLASSIFIES_DETAIL = "/v2/api/feed/notation/classify";    //我的片段剧本
    /**
     * MOOD_SCRIPT_CATEGORY and MOOD_SCRIPT_CATEGORY_SCRIPTS extend MOOD_SCRIPTS with classify. The
     * shorter of the two is the category-scripts path.
     */
    public final static String MOOD_SCRIPT_CATEGORY = "/v2/api/feed/scenarios/classify/lists";    //场景列表
    public final static String MOOD_SCRIPT_CATEGORY_SCRIPTS = "/v2/api/feed/scenarios/classify";    //场景资源
    public final static String MOOD_RANK_REGION = "/v2/api/feed/rank/region";    //地区鲜花榜

    /**
     * MEDAL_DETAIL_NOTIFICATION sits under medal/user, not under the detail path, despite the
     * shared name prefix.
     */
    public final static String MEDAL_DETAIL = "/v2/api/medal/detail";        //徽章详情
    public final static String MEDAL_DETAIL_NOTIFICATION = "/v2/api/medal/user/notification";        //徽章详情
    public final static String OTHER_WALL = "/v2/api/medal/other/wall";        //他人勋章墙
    public final static String MEDAL_DISPLAY_SETTING = "/v2/api/medal/display/setting";        //勋章墙

    /**
     * TOPICS is plural and TOPIC_DETAIL singular. The hot and new lists extend topic/feeds, and
     * TOPIC_RELATED_SONG further down extends topic with resources.
     */
    public final static String TOPICS = "/v2/api/topics";        //获取所有话题
    public final static String TOPICS_USABLE = "/v2/api/topic/useble";        //返回发布模块可用话题
    public final static String TOPIC_DETAIL = "/v2/api/topic";        //话题详情
    public final static String TOPIC_DETAIL_FEEDS_HOTS = "/v2/api/topic/feeds/hots";        //话题详情列表最热
    public final static String TOPIC_DETAIL_FEEDS_NEWS = "/v2/api/topic/feeds/news";        //话题详情列表最新
    public final static String FEED_CONFIG_BEAUTY = "/v2/api/feed/config/beauty";    // 获取美颜配置
    public final static String FEED_COLLECT = "/v2/api/feed/collect";    // 收藏

    // 其他接口
    public final static String FEED_BACK_TUNE = "/api/upload/sound/effect";   // 上传测音数据
    /**
     * FEED_BACK_TUNE uploads under upload/sound, while this path and USER_SOUND_EFFECTS sit under
     * user/sound/effects.
     */
    public final static String USER_SOUND_EFFECTS_STAT = "/api/user/sound/effects/stat";   // 获取测音记录

    //语聊房
    public final static String ROOM_LIST = "/v3/api/room/list";    //房间列表接口
    /**
     * Extends GUESS_SONG_ROOM_QUICK_JOIN with a block segment. ROOM_LIST above and ROOM_SEARCH
     * below are v3 as well.
     */
    public final static String JOIN_ROOM_BLOCK = "/v3/api/quick/join/room/block";
    public final static String ROOM_SEARCH = "/v3/api/rooms/search";    //搜索房间接口
    public final static String ROOM_WEEK_RANKING = "/api/room/week/ranking";    //周榜榜单
    /**
     * Uses v2 room/hot/singers, while SONG_SINGER further down is unversioned under room/singers.
     */
    public final static String ROOM_HOT_SINGERS = "/v2/api/room/hot/singers";
    public final static String V3_API_ROOM_SEAT_LOCK = "/v3/api/room/seat/lock";    //锁座接口

    /**
     * The room paths from here use the unversioned room parent. ROOM_INFO is the plural rooms
     * path, ROOM_INFORMATION the singular room/information, and API_GUESS_ROOM_INFORMATION the v3
     * copy of the latter.
     */
    public final static String ROOM_CONFIG = "/api/room/common/config";    //房间配置选项接口
    public final static String ROOM_GIFTS = "/api/gifts";    //房间内礼物信息
    public final static String ROOM_INFO = "/api/rooms";    //房间信息查询与关闭接口
    public final static String ROOM_INFORMATION = "/api/room/information";    //房间基本信息查看与更新修改
    public final static String ROOM_BANNERS = "/api/room/banners";    //直播间横幅信息获取
    public final static String ROOM_ADMINS = "/api/room/admins";    //查看房间管理员以及添加和删除管理
    /**
     * ADD_BAN_SONG and ADD_SHUT_UP both sit under room/member/forbid, ending in micqueues and chat
     * respectively.
     */
    public final static String ADD_BAN_SONG = "/api/room/member/forbid/micqueues";    //添加禁止点歌名单
    public final static String ROOM_BLACKLIST = "/api/room/blacklist";    //查看/添加/删除黑名单成员
    public final static String ROOM_RESTRICT = "/api/room/restrict";    //设置房间密码
    public final static String ROOM_ACTIVITY = "/api/room/activity";    //房间活动信息
    public final static String ROOM_ACTIVITY_REWARD = "/api/room/activity/reward";    //领取房间活动奖励
    public final static String ROOM_NOTICE = "/api/room/notice";    //添加/获取房间公告
    /**
     * Same path as SHARE_GRAB. It sits under grab/room even though it is declared in the room
     * block.
     */
    public final static String GOLDEN_ROOM_SHARE = "/api/grab/room/share";    //分享上报点击数
    @Deprecated
    public final static String GOLDEN_ROOM_SHARE_SCORE = "/api/grab/share/score";    //用户分享上报点击数
    public final static String SHARK_BITE_EXTRACT_TOOTH = "/v3/api/sharkbite/extract/tooth";    //抽鲨鱼点击牙齿接口

    /**
     * This path and ROOM_MEMBERS end in the same room/members tail. One carries v3 and the other
     * none.
     */
    public final static String VOICE_CHAT_ROOM = "/v3/api/room/members";    //房间成员列表展示
    public final static String ROOM_MEMBERS = "/api/room/members";    //房间内成员列表
    public final static String ROOM_KICK = "/api/room/member/kicked";    //踢人出房间
    public final static String VOICE_CHAT_ROOM_ADMIN = "/v3/api/room/admin";    //变更房间内用户 的管理员身份
    public final static String VOICE_CHAT_ROOM_ADMIN_LIST = "/v3/api/room/admins";    //房间管理员列表

    /**
     * The v3 room gift list path. The send and receive lists extend room with send/gifts and
     * receive/gifts, and the detail paths add detail. The bomb/gift/records path is separate from
     * bomb/gifts.
     */
    public final static String VOICE_CHAT_ROOM_GIFT = "/v3/api/room/gifts";    //房间礼物列表
    public final static String VOICE_CHAT_ROOM_BOMB_GIFT = "/v3/api/room/bomb/gifts";    //房间炸弹礼物接口
    public final static String VOICE_CHAT_CONSUME_SEND = "/v3/api/room/send/gifts";    //房间发送礼物列表
    public final static String VOICE_CHAT_CONSUME_RECEIVE = "/v3/api/room/receive/gifts";    //房间接收礼物列表
    public final static String VOICE_CHAT_CONSUME_SEND_GIFTS_DETAIL = "/v3/api/room/send/gifts/detail";    //房间发送礼物列表详情
    public final static String VOICE_CHAT_CONSUME_RECEIVE_GIFTS_DETAIL = "/v3/api/room/receive/gifts/detail";    //房间接收礼物详情
    public final static String VOICE_CHAT_ROOM_BLACKLIST = "/v3/api/room/blacklist";    //房间内黑名单添加与删除接口
    public final static String VOICE_CHAT_CONSUME_BOMB_GIFT = "/v3/api/room/bomb/gift/records";    //房间内爆炸记录
    /**
     * chat/rooms and gameplay/rooms share the rooms tail under v3.
     */
    public final static String VOICE_CHAT_ROOM_CHAT_LIST = "/v3/api/chat/rooms";    //聊天室列表接口
    public final static String VOICE_CHAT_ROOM_GAMEPLAY_LIST = "/v3/api/gameplay/rooms";    //聊天室玩法列表接口
    public final static String VOICE_CHAT_ROOM_WANT_PLAY_INVITE = "/v3/api/wantplay/invite";
    public final static String VOICE_CHAT_ROOM_WANT_PLAY_INVITE_REPORT = "/v3/api/wantplay/invite/report";    //聊天室玩法邀请上报
    public final static String VOICE_CHAT_ROOM_HOME_SYNC_WANT_PLAY = "/v3/api/wantplay/summary";


    /**
     * v3 room/config, while ROOM_CONFIG is unversioned under room/common/config.
     */
    public final static String VOICE_CHAT_ROOM_CONFIG = "/v3/api/room/config";    //聊天室-房间配置
    public final static String VOICE_CHAT_ROOM_GUESS_DRAW_QUICK_MATCH = "/v3/api/drawguess/match";    //聊天室-你画我猜快速加入
    /**
     * The quit check orders its segments as leave/room/check, while ROOM_LEAVE_RECOMMENDATIONS
     * orders them as room/leave.
     */
    public final static String VOICE_CHAT_ROOM_QUIT_CHECK = "/v3/api/leave/room/check";    //聊天室-离开房间检查
    public final static String VOICE_CHAT_ROOM_ADMIN_SORT = "/v3/api/room/admin/weight";    //聊天室-修改房间管理员排序权重
    public final static String VOICE_CHAT_ROOM_PREPARE = "/v3/api/room/preparation";    //房间准备检查
    public final static String VOICE_INVITE = "/v3/api/room/invite";    //房间邀请列表
    /**
     * VOICE_CHAT_SEAT_INVITE_REPLY extends this path by reply. VOICE_INVITE is the room-level
     * invite without seat.
     */
    public final static String VOICE_CHAT_ROOM_SEAT_INVITE = "/v3/api/room/seat/invite";    //上麦邀请列表
    public final static String VOICE_CHAT_SEAT_INVITE_REPLY = "/v3/api/room/seat/invite/reply";    //接收上麦邀请

    //语聊房申请上麦接口
    public final static String VOICE_SEAT = "/api/room/seat";    //上麦下麦接口
    /**
     * VOICE_SEAT just above is singular. This plural seats path is the parent of applicants,
     * applicant/agree, applicant/reject, failed, switcher, setting, invite and gain, and the
     * history path extends gain.
     */
    public final static String VOICE_SEATS = "/api/room/seats";    //房间内麦位情况
    public final static String VOICE_SEATS_APPLY = "/api/room/seats/applicants";    //申请上麦列表
    public final static String VOICE_SEATS_APPLY_AGREE = "/api/room/seats/applicant/agree";    //同意申请上麦
    public final static String VOICE_SEATS_APPLY_REJECT = "/api/room/seats/applicant/reject";    //拒绝申请上麦
    public final static String VOICE_SEATS_JOIN_FAILED = "/api/room/seats/failed";    //上麦失败回调
    public final static String VOICE_SEATS_SWITCHER = "/api/room/seats/switcher";    //房间内是否开启可申请上麦开关
    public final static String VOICE_SEATS_CHMOD = "/api/room/seats/setting";    //房间内修改座位模式
    public final static String VOICE_SEATS_INVITE = "/api/room/seats/invite";    //房间内邀请上麦邀请接口
    public final static String VOICE_SEATS_RECEIVE = "/api/room/seats/gain";    //观察上麦用户时长
    public final static String VOICE_SEATS_RECEIVE_HISTORY = "/api/room/seats/gain/history";    //观察上麦历史记录
    public final static String SEND_EMOTE_LIST = "/v3/api/emote";

    //语聊抢榜
    public final static String GRAB_SONG_POOL = "/api/grab/ranking/mine/pool";

    /**
     * The gift record paths follow one shape under user/record: send or receive, then gift, then
     * plural tasks for a list or singular task for a detail. For example, this list ends
     * gift/tasks, while the detail two lines down ends gift/task. Chat variants end in users or
     * user, grab variants insert grab before send or receive, and feed variants put feed before
     * gift.
     */
    public final static String SONG_ROOM_SEND_GIFT_RECORD = "/v2/api/user/record/send/gift/tasks";    //点歌上麦送礼列表
    public final static String SONG_ROOM_RECEIVE_GIFT_RECORD = "/v2/api/user/record/receive/gift/tasks";    //点歌上麦收礼列表
    public final static String SONG_ROOM_SEND_GIFT_RECORD_DETAIL = "/v2/api/user/record/send/gift/task";    //点歌上麦送礼详情
    public final static String SONG_ROOM_RECEIVE_GIFT_RECORD_DETAIL = "/v2/api/user/record/receive/gift/task";    //点歌上麦收礼详情
    public final static String CHAT_SEND_GIFT_RECORD = "/v2/api/user/record/send/gift/chat/users";    //聊天送礼列表
    public final static String CHAT_RECEIVE_GIFT_RECORD = "/v2/api/user/record/receive/gift/chat/users";    //聊天收礼列表
    public final static String CHAT_SEND_GIFT_RECORD_DETAIL = "/v2/api/user/record/send/gift/chat/user";    //聊天送礼详情
    public final static String CHAT_RECEIVE_GIFT_RECORD_DETAIL = "/v2/api/user/record/receive/gift/chat/user";    //聊天收礼详情
    public final static String GIFT_SEND_MOOD_RECORD = "/v2/api/user/record/send/feed/gift";    //时刻送礼列表
    public final static String GIFT_RECEIVE_MOOD_RECORD = "/v2/api/user/record/receive/feed/gift";    //时刻收礼列表
    public final static String GRAB_ROOM_SEND_GIFT_RECORD = "/v2/api/user/record/grab/send/gift/tasks";    //抢榜送礼列表
    public final static String GRAB_ROOM_RECEIVE_GIFT_RECORD = "/v2/api/user/record/grab/receive/gift/tasks";    //抢榜收礼列表
    public final static String GRAB_ROOM_SEND_GIFT_RECORD_DETAIL = "/v2/api/user/record/grab/send/gift/task";    //抢榜送礼详情
    public final static String GRAB_ROOM_RECEIVE_GIFT_RECORD_DETAIL = "/v2/api/user/record/grab/receive/gift/task";    //抢榜收礼详情
    public final static String CONSUME_RECORD_RED_ENVELOPE = "/v2/api/user/record/redpackets";    //红包收支记录列表

    /**
     * MY_WALL and OTHER_WALL share medal and wall, with my or other between them.
     */
    public final static String MY_WALL = "/v2/api/medal/my/wall";        //勋章墙

    //我的直播间接口
    public final static String ROOM_USER_GIFTS = "/api/user/gifts";    //用户礼物栏列表接口
    public final static String V3_API_ROOM_PARTY_INVITE = "/v3/api/room/party/invite";    //房间内邀请好友接口

    /**
     * v2 under captcha. It is separate from the telephone captcha path.
     */
    public final static String API_CAPTCHA = "/v2/api/captcha";    //图形验证码
    /**
     * Plural puzzles. V3_API_ROOM_RECORDS holds the singular puzzle path itself, and
     * V3_API_ROOM_RECORDS_RECORDS adds records to it.
     */
    public final static String V3_API_ROOM_PUZZLES = "/v3/api/room/puzzles";    //竞拍拼图
    public final static String V3_API_ROOM_RECORDS = "/v3/api/room/puzzle";    //竞拍拼图收支记录列表
    public final static String V3_API_ROOM_RECORDS_RECORDS = "/v3/api/room/puzzle/records";    //竞拍拼图收支记录列表
    public final static String V3_API_ROOM_PUZZLES_WINNERS = "/v3/api/room/puzzle/winners";
    public final static String V3_API_ROOM_PUZZLES_ANSWER = "/v3/api/room/puzzle/answer";    //拼图结束，点击查看竞拍答案
    /**
     * V3_API_ROOM_COLLECT_MANAGE extends this path with record. COLLECTION_ROOM and
     * ROOM_COLLECTION_LIST further down are v2 and order the segments differently.
     */
    public final static String V3_API_ROOM_COLLECT = "/v3/api/room/collect";    //房间-收藏房间
    public final static String V3_API_ROOM_COLLECT_MANAGE = "/v3/api/room/collect/record";    //房间-收藏房间管理

    /**
     * Sits under user/chat/phrases, while PHRASES_LIST uses chat/phrases.
     */
    public final static String CUSTOM_PHRASES_LIST = "/api/user/chat/phrases";            // 预设话语接口
    public final static String USER_COUNTER = "/api/user/counter";

    public final static String GRAB_ROOM_COMPLAIN = "/api/grab/complain";       // 举报轮唱观众
    public final static String SURVEY_FAQ_LANGUAGE = "/api/survey/language";       // 语言询问
    public final static String SURVEY_FAQ_LANGUAGE_STAT = "/api/survey/language/stat";       // 语言调查统计上报

    /**
     * v3 unable/screencap, unlike FEED_UNABLE_STATISTICS, which uses v2 feed/unable/collect.
     */
    public final static String UNABLE_RECORD = "/v3/api/unable/screencap";       //上报录屏记录
    public final static String GOLD_SHOP_WISH = "/api/gold/shop/wish";       //心愿单
    /**
     * The v2 marker sits inside product/gold, after the base held by GOLD_PRODUCT_LIST. The
     * receive path for the rebate is under dress instead.
     */
    public final static String GOLD_RECHARGE_REBATE_V2 = "/api/product/gold/v2/recharge/rebate";       //m币充值返利
    public final static String GOLD_RECHARGE_REBATE_RECEIVE = "/api/dress/rebate/receive";       //领取返利奖励

    // 房间送礼 多送礼 广播
    public final static String ROOM_MICQUEUE = "/api/room/micqueues";     // 房间内麦序列表
    /**
     * ROOM_MICQUEUE just above is plural. Singular micqueue is the parent of current, config,
     * restrict and reasons.
     */
    public final static String MULTI_SEND_GIFTS = "/api/room/multi/gifts";     // 多送礼
    public final static String ROOM_RED_PACKET_CONFIG = "/api/room/redpacket/config";     // 房间内红包配置信息
    /**
     * Singular room/redpacket. ROOM_RED_PACKETS adds an s, and ROOM_RED_PACKET_CONFIG adds config.
     * The v2 record paths use record/redpacket and room/record/redpackets instead.
     */
    public final static String ROOM_RED_PACKET = "/api/room/redpacket";
    public final static String ROOM_RED_PACKETS = "/api/room/redpackets";     // 房间内拆红包领取列表
    public final static String RECORD_RED_PACKET = "/v2/api/record/redpacket";     // 红包发送
    @Deprecated
    public final static String RED_PACKET_DETAILS = "/v2/api/redpacket";     // 红包详情
    public final static String RECORD_RED_PACKETS = "/v2/api/room/record/redpackets";     // 查看红包领取列表
    public final static String ROOM_REPORT = "/api/room/leave/track";    //语聊房房间上报

    /**
     * v2 couple/invitation, while CP_INVITATION is the unversioned copy. CP_INVITE_MEMENTO extends
     * the unversioned one with mementos.
     */
    public final static String COUPLE_INVITATION = "/v2/api/couple/invitation";    //创建CP邀请关系
    public final static String COUPLE_SETTING = "/v2/api/couple/setting";    //屏蔽CP关系
    /**
     * The bare v2 couple parent. The invitation, setting, memento, num/panel, home and checkin
     * paths extend it.
     */
    public final static String DISCONNECT_COUPLE = "/v2/api/couple";    //解除CP关系
    public final static String CP_MEMENTO = "/v2/api/couple/memento/info";    //获取CP纪念信息
    /**
     * Holds the couple memento path. CP_MEMENTO extends it with info.
     */
    public final static String API_WEAR_TOKEN = "/v2/api/couple/memento";    //上报Token
    public final static String COUPLE_VALUE_DESC_NUM = "/v2/api/couple/num/panel";    //增加图片展示，添加一句话方面SVGA显示
    public final static String CP_INVITATION = "/api/couple/invitation";    //邀请CP
    public final static String CP_INVITE_MEMENTO = "/api/couple/invitation/mementos";    //邀请情侣表白图片保存
    /**
     * Extends USER_BACKPACK with couple/memento.
     */
    public final static String USER_COUPLE_MEMENTO = "/api/user/backpack/couple/memento";

    /**
     * Deprecated unversioned items path. DRESS_ITEMS_V2 further down inserts v2 after dress and
     * drops user.
     */
    @Deprecated
    public final static String DRESS_USER_ITEMS = "/api/dress/user/items";    //用户拥有的装扮
    /**
     * Unversioned store categories. The v2 list further down inserts v2 after dress.
     */
    public final static String DRESS_STORE_CATEGORIES = "/api/dress/store/categories";    //商城礼物列表
    public final static String DRESS_STORE_ITEM_NEW = "/api/dress/store/view";    //商品页面-状态上报
    public final static String DRESS_STORE_BUY = "/api/dress/store/buy";    //购买商品
    public final static String DRESS_EFFECTS = "/api/dress/effects";    //魔法特效接口
    /**
     * DRESS_EFFECT_APPLY on the next numbered line extends this deprecated singular path. Each
     * literal stands alone, so the apply path stays intact regardless of what happens to this
     * field.
     */
    @Deprecated
    public final static String DRESS_EFFECT = "/api/dress/effect";    //设置魔法特效接口
    public final static String DRESS_EFFECT_APPLY = "/api/dress/effect/apply";    //设置魔法特效接口

    /**
     * Plural hots under accompany, beside ACCOMPANY_RECOMMEND further down.
     */
    public final static String BEATS_HOT_ID = "/api/accompany/hots";    //推荐伴奏数ID
    public final static String RANKING_NOTICE = "/api/grab/ranking/notice";    //轮唱榜单消息通知
    //聊天室游戏
    public final static String ONLINE_USERS_V2 = "/v2/api/online/users";    //房间在线用户列表v2
    /**
     * ROOM_RECORD_BOMBS and ROOM_RECORD_TREASURES are plural under room/record. The personal
     * records OTHER_KD_RECORD and OTHER_TREASURE_RECORD are singular under user/record.
     */
    public final static String ROOM_RECORD_BOMBS = "/v2/api/room/record/bombs";    //炸弹记录
    public final static String OTHER_KD_RECORD = "/v2/api/user/record/bomb";    //获取个人炸弹记录
    public final static String ROOM_RECORD_TREASURES = "/v2/api/room/record/treasures";    //宝箱历史记录
    public final static String OTHER_TREASURE_RECORD = "/v2/api/user/record/treasure";    //获取个人宝箱记录
    /**
     * Under room/treasure. VOICE_ROOM_TREASURE_DETAIL uses treasure/receive, and BACKPACK_BOX uses
     * user/backpack/treasure.
     */
    public final static String ROOM_GET_TREASURE = "/api/room/treasure";    //领取宝箱接口


    /**
     * USER_UPGRADE on the next line extends this path with upgrade/guide.
     */
    public final static String USER_LEVEL = "/api/user/level";    //我的等级
    public final static String USER_UPGRADE = "/api/user/level/upgrade/guide";    //我的等级详情
    /**
     * SUSPENSION_CLICK, ROOM_SUSPENSION (suspension/show) and SUSPENSION_CLOSE_CLICK share
     * suspension. ROOM_SUSPENSION_CLICK and ROOM_SUSPENSION_INFO sit under room/suspension.
     */
    public final static String SUSPENSION_CLICK = "/api/suspension/click";
    /**
     * The notice parent. FRIEND_NOTICE_INFO, FRIEND_NOTICE and NOTICE_COUNTER extend notice/sys.
     */
    public final static String SYS_NOTICE = "/api/notice";
    public final static String SCORE_GUIDE = "/api/score/guide";    //非新手引导
    public final static String DG_USER_ACTION = "/api/accompany/useraction";   // 用户在搜索表情界面上报
    public final static String USER_RANKING = "/api/my/rankings";   //我的人气排行榜


    //阴阳师
    public final static String HOPE_OF_VENUS = "/v2/api/logs";

    //抽鲨鱼
    public final static String SHARK_BITE_EXTRACT_CARD = "/v3/api/sharkbite/extract/card";
    /**
     * SHARK_BITE_EXTRACT_CARD just above and the tooth path share extract. This play/start path
     * shares play with card, escape-card and result, and match/check extends match.
     */
    public final static String SHARK_BITE_START_PLAY = "/v3/api/sharkbite/play/start";
    public final static String SHARK_BITE_RECORD_DETAILS = "/v3/api/sharkbite/record/details";
    public final static String SHARK_BITE_SCORE_SHARE = "/v3/api/sharkbite/score/share";
    public final static String SHARK_BITE_PLAY_ESCAPE_CARD = "/v3/api/sharkbite/play/escape-card";
    public final static String SHARK_BITE_PLAY_CARD = "/v3/api/sharkbite/play/card";
    public final static String SHARK_BITE_MATCH_CHECK = "/v3/api/sharkbite/match/check";
    public final static String SHARK_BITE_MATCH = "/v3/api/sharkbite/match";
    public final static String SHARK_BITE_RANK = "/v3/api/sharkbite/rank";
    public final static String SHARK_BITE_RESULT = "/v3/api/sharkbite/play/result";
    public final static String SHARK_BITE_RECORD = "/v3/api/sharkbite/records";
    public final static String SHARK_BITE_RESOURCE_PREPARED = "/v3/api/sharkbite/resource/prepared";
    public final static String SHARK_BITE_ROTATION = "/v3/api/sharkbite/rotation";
    /**
     * SONGQUIZ_MATCH_CONFIG on the next line sits under songquiz/quick/join, separate from the
     * plain GUESS_SONG_ROOM_QUICK_JOIN path.
     */
    public final static String SONGQUIZ_HOME = "/v3/api/songquiz/home";
    public final static String SONGQUIZ_MATCH_CONFIG = "/v3/api/songquiz/quick/join/config";

    // 推流相关接口
    public final static String TRACK_STREAM = "/api/track/stream";
    /**
     * TRACK_STREAM, this path and the singer change path are unversioned under track, while the
     * resource path on the next line has the v2 prefix. ACCOMPANY_TRACK uses track/beat.
     */
    public final static String TRACK_HAMI_PASS = "/api/track/hamipass";
    public final static String TRACK_RESOURCE_V2 = "/v2/api/track/resource";
    public final static String TRACK_SINGER_CHANGE_IM = "/api/track/singerchangeim";
    /**
     * Under v2 guest, beside ACCOUNT_BIND_REPORT, which also sits under v2 guest.
     */
    public final static String GUEST_CHECK_OAUTH = "/v2/api/guest/check/oauth";

    /**
     * Unversioned config root. CONFIG_DEC extends it with decorations, and V2_CONFIG is the v2
     * counterpart.
     */
    public final static String CONFIG = "/api/config";

    /**
     * ROOM_SUSPENSION ends in show under suspension, while the two room suspension paths on the
     * next lines sit under room/suspension.
     */
    public final static String ROOM_SUSPENSION = "/api/suspension/show";
    public final static String ROOM_SUSPENSION_CLICK = "/api/room/suspension/click";
    public final static String ROOM_SUSPENSION_INFO = "/api/room/suspension";
    public final static String XIAOPA_REPORT = "/api/xiaopa/welcome/report";
    public final static String ROOM_CURRENT_SINGER = "/api/room/micqueue/current";
    /**
     * v3 voice/language. USER_LANGUAHGE and SURVEY_FAQ_LANGUAGE are separate language paths under
     * user and survey.
     */
    public final static String VOICE_LANGUAGE = "/v3/api/voice/language";

    /**
     * These fields are written static final rather than final static. Modifier order has no
     * effect, so they are constant variables like the rest.
     */
    public static final String DRESS_STORE_CATEGORIES_V2 = "/api/dress/v2/store/categories";    //最新的礼物商城列表
    public static final String DRESS_STORE_CATEGORIES_DETAIL_V2 = "/api/dress/v2/store/items";    //最新的礼物商城列表
    public static final String DRESS_MINE_V2 = "/api/dress/v2/mine";    //我的装扮
    public static final String DRESS_ITEMS_V2 = "/api/dress/v2/items";
    public static final String DRESS_NEW_ITEM_V2 = "/api/dress/v2/experience";    //更新体验
    public static final String DRESS_FRAGMENTS = "/api/dress/v2/fragments";
    /**
     * Deprecated unversioned upload path. It remains a compile-time constant and keeps its value.
     */
    @Deprecated
    public static final String UPLOAD_SONG = "/api/upload/song";
    /**
     * Singular match under dress/v2/user. DRESS_MATCHES_V2 is plural matches there, and
     * DRESS_MATCHES is v2-prefixed under user/dress.
     */
    public static final String DRESS_MATCHES_DETIAL = "/api/dress/v2/user/match";
    /**
     * The acquired and unacquired paths share singular dress/v2/category, while
     * DRESS_CATEGORIES_V2 uses plural categories.
     */
    public static final String DRESS_CATEGORIES_ACQUIRED_V2 = "/api/dress/v2/category/acquired";    //已显示
    public static final String DRESS_CATEGORIES_UNACQUIRED_V2 = "/api/dress/v2/category/unacquired";    //未显示
    public static final String DRESS_MATCHES = "/v2/api/user/dress/matches";
    public static final String DRESS_MATCHES_V2 = "/api/dress/v2/user/matches";
    public static final String DRESS_COMPOUND = "/api/dress/compound";
    /**
     * Gallery parent of works, addable/works and share. DRAWGUESS_LIKED_WORKS uses like/works
     * instead.
     */
    public static final String DRAWGUESS_GALLERY = "/v3/api/drawguess/gallery";
    public static final String DRAWGUESS_GALLERY_WORKS = "/v3/api/drawguess/gallery/works";
    public static final String DRAWGUESS_GALLERY_ADDABLE_WORKS = "/v3/api/drawguess/gallery/addable/works";
    public static final String DRAWGUESS_LIKED_WORKS = "/v3/api/drawguess/like/works";
    public static final String SHARE_ARTWORK = "/v3/api/drawguess/gallery/share";

    //Singer duel
    public final static String SINGER_DUEL_MATCH = "/v3/api/singerduel/match";//找匹配
    /**
     * Extends the v3 singerduel match path with check, and the match/share path extends it too.
     * The invite path is likewise the parent of accept and refuse.
     */
    public final static String SINGER_DUEL_MATCH_CHECK = "/v3/api/singerduel/match/check";//轮询
    public final static String SINGER_DUEL_INVITE = "/v3/api/singerduel/invite";//创建邀请
    public final static String SINGER_DUEL_INVITE_ACCEPT = "/v3/api/singerduel/invite/accept";//接受邀请
    public final static String SINGER_DUEL_INVITE_REFUSE = "/v3/api/singerduel/invite/refuse";//拒绝邀请
    public final static String SINGER_DUEL_HOME = "/v3/api/singerduel/home";//首页
    public final static String SINGER_DUEL_INVITE_SHARE = "/v3/api/singerduel/match/share";//分享决斗
    public final static String SINGER_DUEL_WIN_RANK = "/v3/api/singerduel/win/rank";//胜率榜
    public final static String SINGER_DUEL_STYLES = "/v3/api/singerduel/styles";//选择惩罚/加成
    public final static String SINGER_DUEL_USER_RECORD = "/v3/api/singerduel/user/records";//歌手比拼游戏记录
    /**
     * play/start and play/result share play, while playcard is one segment and skip/playcard
     * prefixes it with skip.
     */
    public final static String SINGER_DUEL_PLAY_START = "/v3/api/singerduel/play/start";//决斗开始都调这个
    public final static String SINGER_DUEL_SONG_POOL = "/v3/api/singerduel/song/pool";//歌曲榜
    /**
     * player/cards versus skip/change/cards. The skip path does not extend this one.
     */
    public final static String SINGER_DUEL_SHUFFLE_CARD = "/v3/api/singerduel/player/cards";//洗牌
    public final static String SINGER_DUEL_SKIP_SHUFFLE_CARD = "/v3/api/singerduel/skip/change/cards";//跳过洗牌
    public final static String SINGER_DUEL_PLAY_CARD = "/v3/api/singerduel/playcard";//出牌
    public final static String SINGER_DUEL_SKIP_PLAY_CARD = "/v3/api/singerduel/skip/playcard";//跳过出牌
    /**
     * select/snippet, while SINGER_DUEL_SNIPPET_RANK on the next line starts at snippet.
     */
    public final static String SINGER_DUEL_SELECT_SONG = "/v3/api/singerduel/select/snippet";//选歌曲
    public final static String SINGER_DUEL_SNIPPET_RANK = "/v3/api/singerduel/snippet/rank";
    /**
     * sing/record, sing/score and sing/feedback share sing.
     */
    public final static String SINGER_DUEL_SING_RECORD = "/v3/api/singerduel/sing/record";//开唱
    public final static String SINGER_DUEL_SING_SCORE = "/v3/api/singerduel/sing/score";//演唱得分
    public final static String SINGER_DUEL_FEEDBACK = "/v3/api/singerduel/sing/feedback";//演唱得分反馈
    public final static String SINGER_DUEL_PLAY_RESULT = "/v3/api/singerduel/play/result";//结算
    public final static String SINGER_DUEL_RESULT_SHARE = "/v3/api/singerduel/score/share";//结算分享
    /**
     * Singular style, while SINGER_DUEL_STYLES is plural styles.
     */
    public final static String SINGER_DUEL_CHOOSE_STYLE = "/v3/api/singerduel/style";//选择惩罚
    public final static String SINGER_DUEL_GRAB_CARD_TAKE_CARD = "/v3/api/singerduel/grab/card";//揪牌拿牌

    /**
     * The deprecated fields in this stretch still compile to live constants. The annotation only
     * adds warnings where they are referenced.
     */
    @Deprecated
    public final static String GIFT_LIST = "/api/task/usergifts";
    @Deprecated
    public final static String GIFT_TASK_SONG = "/api/user/task/songs";


    /**
     * Equal to SONG_PLAYBACK, so both names resolve to one string.
     */
    public final static String USER_SONG_SHARE = "/api/song";

    @Deprecated
    public final static String MY_WORK_SHARE_COUNT = "/api/counter";   //作品分享上传

    @Deprecated
    public final static String GRAB_RANDOM_MATCH = "/api/grab/match/random";   //随机匹配

    @Deprecated
    public final static String GRAB_QUICK_START = "/api/grab/match/quick";   //快速开始

    @Deprecated
    public final static String GRAB_CHANGE_2_RANDOM_MATCH = "/api/grab/match/stranger";   //抢榜切换随机匹配

    @Deprecated
    public final static String GRAB_RESOURCE_PREPARED = "/api/grab/prepared";   //资源准备


    /**
     * Extends GRAB_SONG with download.
     */
    public final static String GRAB_MEDIA_DOWNLOAD_UPLOAD = "/api/grab/song/download";   //资源下载上传

    public final static String GRAB_RANK_SONG_POOL = "/api/grab/ranking/pool";   //歌曲排行榜

    /**
     * The champion, mvp and pool rankings share grab/ranking. GRAB_RECORD adds mine.
     */
    public final static String GRAB_RANK_CHAMPION = "/api/grab/ranking/champion";   //歌手冠军榜

    public final static String GRAB_RANK_MVP = "/api/grab/ranking/mvp";   //现场mvp榜

    @Deprecated
    public final static String GRAB_CONFIG = "/api/grab/config";   //抢榜配置

    @Deprecated
    public final static String GRAB_CHAT_PHRASES = "/api/grab/chat/phrases";   //抢榜预设话语


    @Deprecated
    public final static String GRAB_GIFTS = "/api/grab/gifts";   //抢榜礼物

    @Deprecated
    public final static String GRAB_GIFTS_DETAIL = "/api/grab/gifts/stat";   //抢榜礼物详情

    @Deprecated
    public final static String GRAB_WELFARE_REWARDS = "/api/grab/rewards";   //抢榜公益奖励详情

    public final static String GRAB_RECORD = "/api/grab/ranking/mine";   //抢榜个人记录

    public final static String GRAB_MEMBERS = "/api/grab/members";   //抢榜房间中的成员

    /**
     * v2 sits inside the grab parent here, after grab and before room/join.
     */
    public final static String GRAB_ROOM_JOIN = "/api/grab/v2/room/join";  //会话进房

    public final static String GRAB_MULTI_SEND_GIFTS = "/api/grab/multi/gifts";  //多送礼

    /**
     * v3 my/room, a separate tree from the my paths without a version.
     */
    public final static String CHECK_MY_ROOM_STATE = "/v3/api/my/room";  //我当前是否有房间

    public final static String AGENT_BIND = "/api/agent/bind";  //代理绑定

    /**
     * v2 user/visits, while ROOM_RECENT_VISIT further down is deprecated under user/visit/rooms.
     */
    public final static String USER_VISITS = "/v2/api/user/visits";

    /**
     * Plural grab/rooms, separate from the singular grab/room share paths.
     */
    public final static String GRAB_ROOMS = "/api/grab/rooms";  //抢榜房间列表

    /**
     * Under user/record/receive with gold before gift, so it does not match the gift record shape
     * above.
     */
    public final static String GIFT_RECORD_GOLD_RANK = "/v2/api/user/record/receive/gold/gift/rank";  //获取送礼排行

    /**
     * Parent of decoration, treasure, record/v2 and couple/memento.
     */
    public final static String USER_BACKPACK = "/api/user/backpack";  //获取背包

    public final static String USER_BACKPACK_DECORATION = "/api/user/backpack/decoration";  //设置背包礼物

    public final static String BACKPACK_BOX = "/api/user/backpack/treasure";  //查看背包中的宝箱

    /**
     * The v2 marker here is the trailing segment, after record.
     */
    public final static String BACKPACK_RECORD = "/api/user/backpack/record/v2";  //获取最近打开宝箱的记录

    /**
     * Under gold/shop/pack. PACKS, PACKS_GIVE, PACKS_NOVICE and PACKS_STATISTICS use pack or packs
     * directly under api.
     */
    public final static String GET_PACK_AWARDS = "/api/gold/shop/pack/awards";  //获取随机金Y返回

    public final static String USER_INFO_PART2 = "/api/user/information/part2";  //获取完善信息2

    /**
     * user/blacklist, separate from the room and chat blacklist paths.
     */
    public final static String BLACK = "/api/user/blacklist";   //黑名单

    /**
     * user/rooms/admins, separate from the room/admins paths.
     */
    public final static String CONTROL_ROOM = "/api/user/rooms/admins";   //成为设置管理员


    /**
     * Uses treasure/receive directly under api, not under room.
     */
    public final static String VOICE_ROOM_TREASURE_DETAIL = "/api/treasure/receive";   //房间内宝箱领取接口

    /**
     * Shares room/member with ADD_SHUT_UP on the next line, which goes one level deeper under
     * forbid.
     */
    public final static String GET_ROOM_MANAGER = "/api/room/member/setting";

    public final static String ADD_SHUT_UP = "/api/room/member/forbid/chat";


    //聊天室游戏

    public final static String GUESS_DRAW_EVALUATION_SUBJECT = "/v3/api/drawguess/word/evaluation";

    /**
     * Ends in history/work/evaluation, while GUESS_DRAW_WORK_EVALUATION ends in work/evaluation
     * and GUESS_DRAW_EVALUATION_SUBJECT ends in word/evaluation.
     */
    public final static String GUESS_DRAW_HISTORY_WORK_EVALUATION = "/v3/api/drawguess/history/work/evaluation";

    /**
     * Extends GUESS_HP with products.
     */
    public final static String GUESS_HP_PRODUCTS = "/v3/api/guess/hp/products";

    public final static String GUESS_HP = "/v3/api/guess/hp";

    /**
     * The songquiz style paths differ by one word each: classify/styles, style, styles and
     * difficulty/classify/styles.
     */
    public final static String GUESS_SONG_STYTLE_LIST = "/v3/api/songquiz/classify/styles";

    public final static String GUESS_SONG_START_GAME = "/v3/api/songquiz/start";

    public final static String GUESS_SONG_STYLE = "/v3/api/songquiz/style";


    public final static String GUESS_SONG_STYLES = "/v3/api/songquiz/styles";



    /**
     * The extra space before the name does not matter. The path extends topic with resources.
     */
    public final static String  TOPIC_RELATED_SONG = "/v2/api/topic/resources";

    /**
     * game/result. Score sharing uses score/share, the same tail as the other games.
     */
    public final static String GUESS_SONG_RESULT = "/v3/api/songquiz/game/result";

    public final static String GUESS_SONG_PRAISE_USER = "/v3/api/songquiz/give/praise";

    public final static String GUESS_SONG_PRAISE_LIST = "/v3/api/songquiz/praise/titles";

    public final static String GUESS_SONG_RESULT_SHARE = "/v3/api/songquiz/score/share";

    public final static String GUESS_SONG_USER_RECORDS = "/v3/api/songquiz/user/records";

    /**
     * correct/answer and correct/rank share correct.
     */
    public final static String GUESS_SONG_ANSWER_CORRECT = "/v3/api/songquiz/correct/answer";

    public final static String GUESS_SONG_CORRECT_RANK = "/v3/api/songquiz/correct/rank";

    public final static String GUESS_SONG_SUBJECT_NUMBER = "/v3/api/songquiz/subject/number";

    public final static String GUESS_SONG_MVP_RANK = "/v3/api/songquiz/mvp/rank";

    public final static String GUESS_SONG_RECORD_DETAIL = "/v3/api/songquiz/user/record/detail";

    public final static String GUESS_SONG_SKIP_CATEGORY = "/v3/api/songquiz/subject/skip";

    /**
     * grab/answer, under the songquiz parent.
     */
    public final static String GUESS_SONG_GRAB = "/v3/api/songquiz/grab/answer";


    public final static String GUESS_SONG_TEACHING = "/v3/api/songquiz/newbie/teach/resource";

    public final static String GUESS_SONG_CLASSIFY_STYLES = "/v3/api/songquiz/difficulty/classify/styles";

    /**
     * newbie/teach/complete, a sibling of newbie/teach/resource.
     */
    public final static String GUIDE_SONG_QUIZ_COMPLETE = "/v3/api/songquiz/newbie/teach/complete";

    public final static String SONGQUIZ_USER_CONTEXT = "/v3/api/songquiz/user/context";

    /**
     * feed/rank/contribution, while the detail path on the following numbered line uses
     * feed/contribution/user.
     */
    public final static String FEED_RANK_CONTRIBUTION = "/v2/api/feed/rank/contribution";

    public final static String FEED_RANK_CONTRIBUTION_DETAIL = "/v2/api/feed/contribution/user";

    /**
     * Shares regression with COMPLETE_FUNCTION_GUIDE.
     */
    public final static String REGRESSION_CLICK_REPORT = "/api/regression/click/report";

    /**
     * CHORUS_NEWS and CHORUS_HOTS share feed/chorus.
     */
    public final static String CHORUS_NEWS = "/v2/api/feed/chorus/news";

    public final static String CHORUS_HOTS = "/v2/api/feed/chorus/hots";

    public final static String PERMISSION_STATUS = "/v2/api/app/permission";

    /**
     * v2 room/admin/logs. VOICE_ROOM_ADMIN_LOGS is the v3 copy, and LOG_MEMBER uses
     * admin/log/users.
     */
    public final static String LOG_ROOM = "/v2/api/room/admin/logs";

    public final static String LOG_MEMBER = "/v2/api/room/admin/log/users";

    /**
     * v2 room/invite, while VOICE_INVITE is v3 room/invite.
     */
    public final static String ROOM_INVITE = "/v2/api/room/invite";

    /**
     * Party paths spread across my/parties, parties, my/party/join, party/share, party/config,
     * party/members and parties/search.
     */
    public final static String MY_CREATE_PARTY = "/api/my/parties";

    public final static String PARTIES = "/api/parties";//聊天列表-匹配好友

    public final static String MY_JOIN_PARTY = "/api/my/party/join";//匹配好友

    public final static String PARTY_SHARE = "/api/party/share";

    /**
     * my/daily/tasks. RECEIVE_DAILY_TASKS_BOX_REWARD uses my/daily/task/bonus, and DAILY_TASKS
     * uses my/dailytask.
     */
    public final static String MY_DAILY_TASKS = "/api/my/daily/tasks"; //日常任务

    public final static String MY_PARTY_CONFIG = "/api/party/config";

    /**
     * room/rankings. VOICE_CHAT_ROOM_RANK uses v3 chatroom/rankings, and ROOM_WEEK_RANKING uses
     * room/week/ranking.
     */
    public final static String ROOM_RANK_LIST = "/api/room/rankings";

    /**
     * Extends REPORT_RECORD_SING with chorus.
     */
    public final static String SING_CHORUS = "/v2/api/feed/sing/chorus";

    public final static String USER_SOUND_EFFECTS = "/api/user/sound/effects";

    public final static String RECEIVE_DAILY_TASKS_BOX_REWARD = "/api/my/daily/task/bonus";

    /**
     * The share config and callback paths share dress/share.
     */
    public final static String DRESS_SHARE_CONFIG = "/api/dress/share/config";

    public final static String DRESS_SHARE_CALLBACK = "/api/dress/share/callback";

    /**
     * gold/shop is the parent of products, give, wish, stat, pack/awards, product and purchase.
     */
    public final static String GOLD_SHOP_PURCHASE = "/api/gold/shop/purchase";

    public final static String LAUNCH_STAT = "/v2/api/launch/page/stat"; //开屏页广告位上报

    /**
     * Deprecated. CHAT_GIFT_RESOURCE inserts v2 after chat.
     */
    @Deprecated
    public final static String GIFT_RESOURCE = "/api/chat/gift/resource"; //新老礼物动画下载接口

    public final static String CHAT_GIFT_RESOURCE = "/api/chat/v2/gift/resource"; //新老礼物动画下载接口

    /**
     * The payment callback paths share payment/callback. The two acknowledgement ones end in
     * different word forms, acknowledge and acknowledged, so the strings must be copied exactly.
     */
    public final static String HUAWEI_PAY_CALLBACK = "/api/payment/callback/huawei/acknowledge";

    public final static String PAY_TRADEE_GOOGLE_CALLBACK = "/api/payment/callback/google/acknowledged";

    /**
     * v3 room/exclusive/seat.
     */
    public static final String VOICE_ROOM_EXCLUSIVE_SEAT = "/v3/api/room/exclusive/seat";//专属麦位

    /**
     * Deprecated categories path. ACCOMPANY_RECOMMEND is a separate path.
     */
    @Deprecated
    public final static String ACCOMPANY_CATEGORY = "/api/accompany/categories";
    public final static String ACCOMPANY_RECOMMEND = "/api/accompany/recommend";
    /**
     * Under ai/chat, question is the parent of feedback and reply the parent of change. The chatai
     * paths further down form a separate parent.
     */
    public final static String AI_CHAT_MEMMBERS = "/api/ai/chat/members";
    public final static String AI_CHAT_QUESTION = "/api/ai/chat/question";
    public final static String AI_CHAT_QUESTION_FEEDBACK = "/api/ai/chat/question/feedback";
    public final static String AI_CHAT_REPLY = "/api/ai/chat/reply";
    public final static String AI_CHAT_REPLY_CHANGE = "/api/ai/chat/reply/change";
    /**
     * decoration/car/populars, under the singular decoration parent.
     */
    public final static String ANIM_CAR_POPULARS = "/api/decoration/car/populars";
    public final static String API_FOLLOW_SYNC = "/api/follow/sync";
    public final static String API_GROUP_PHOTO_SHARE = "/api/room/group/photo/share";
    /**
     * The duet paths: apply is the parent of agree, and invite is the parent of agree and refused.
     */
    public final static String API_ROOM_DUET_APPLY = "/api/room/duet/apply";
    public final static String API_ROOM_DUET_APPLY_AGREE = "/api/room/duet/apply/agree";
    public final static String API_ROOM_DUET_INVITE = "/api/room/duet/invite";
    public final static String API_ROOM_DUET_INVITE_AGREE = "/api/room/duet/invite/agree";
    public final static String API_ROOM_DUET_INVITE_REFUSED = "/api/room/duet/invite/refused";
    public final static String API_ROOM_DUET_SING = "/api/room/duet/sing";
    public final static String API_ROOM_DUET_STAT = "/api/room/duet/stat";
    public final static String API_ROOM_MICQUEUE_CONFIG = "/api/room/micqueue/config";
    public final static String BANNER_CLICKED = "/api/banner/click";
    /**
     * BEAT_FEEDBACK is the parent of upload, and BEAT_LIKE the parent of toast.
     */
    public final static String BEAT_FEEDBACK = "/v2/api/feedback/beat";
    public final static String BEAT_FEEDBACK_UPLOAD = "/v2/api/feedback/beat/upload";
    public final static String BEAT_LIKE = "/v2/api/beat/like";
    public final static String BEAT_LIKE_TOAST = "/v2/api/beat/like/toast";
    public final static String BEAT_LINK_IMPORT = "/v2/api/beat/link/import";
    public final static String BEAT_STAT_DURATION = "/api/beat/stat/duration";
    public final static String CHAT_AI_CONFIG = "/api/chatai/config";
    public final static String CHAT_AI_QUESTION = "/api/chatai/question";
    public final static String CHAT_AI_REPLY = "/api/chatai/reply";
    public final static String COLLECTION_ROOM = "/v2/api/user/collect/rooms";
    /**
     * Extends CONFIG with decorations.
     */
    public final static String CONFIG_DEC = "/api/config/decorations";
    public final static String DAILY_TASKS = "/api/my/dailytask";
    public final static String DECORATION_RANKINGS = "/api/decoration/rankings";
    public final static String DRESS_BACK = "/api/user/decorations/used";
    /**
     * The lottery skip path lacks v2, while the lottery path on the next line carries v2 under
     * box.
     */
    public final static String DRESS_BOXES_LOTTERY_SKIP = "/api/dress/lottery/skip";
    public final static String DRESS_BOXES_LOTTERY_V2 = "/api/dress/v2/box/lottery";
    public final static String DRESS_USER_COLLECTION = "/api/user/decoration/treasure";
    /**
     * FLASH_CAROUSEL_ROOM is the v3 flashduet parent, and every other flashduet path extends it.
     * Record and records differ by a trailing s, as do beat and beats.
     */
    public final static String FLASHDUET_SING_FINISHED = "/v3/api/flashduet/sing/finished";
    public final static String FLASH_CAROUSEL_RECORD = "/v3/api/flashduet/record";
    public final static String FLASH_CAROUSEL_RECORDS = "/v3/api/flashduet/records";
    public final static String FLASH_CAROUSEL_ROOM = "/v3/api/flashduet";
    public final static String FLASH_CAROUSEL_ROOM_APPLY = "/v3/api/flashduet/apply";
    public final static String FLASH_CAROUSEL_ROOM_SYNC = "/v3/api/flashduet/round";
    public final static String FLASH_DUET_BEAT = "/v3/api/flashduet/beat";
    public final static String FLASH_DUET_BEAT_DOWNLOAD = "/v3/api/flashduet/beat/download";
    public final static String FLASH_DUET_ROOM = "/v3/api/flashduet/room";
    public final static String FLASH_DUET_ROOM_EXPLODE_LIGHT = "/v3/api/flashduet/explosionlight";
    public final static String FLASH_DUET_ROOM_INVITE_BEATS = "/v3/api/flashduet/beats";
    public final static String FLASH_DUET_ROOM_SETTING = "/v3/api/flashduet/user/setting";
    public final static String FLASH_DUET_ROOM_SING_INVITE = "/v3/api/flashduet/sing/invite";
    public final static String FLASH_DUET_ROOM_START_SING = "/v3/api/flashduet/sing/start";
    public final static String GOLD_SHOP_PRODUCT = "/api/gold/shop/product";
    @Deprecated
    public final static String GRAB_ACCEPT = "/api/grab/pk/accept";
    /**
     * Extends GRAB_RECORD with reward.
     */
    public final static String GRAB_RANK_SONG_POOL_REWARD = "/api/grab/ranking/mine/reward";
    public final static String GRAB_SONG = "/api/grab/song";
    /**
     * Same path as DRAWGUESS_WORKS, so both names resolve to one string.
     */
    public final static String GUESS_DRAW_WORKS = "/v3/api/drawguess/works";
    /**
     * JOIN_ROOM_BLOCK extends this path with block.
     */
    public final static String GUESS_SONG_ROOM_QUICK_JOIN = "/v3/api/quick/join/room";
    @Deprecated
    public final static String IM_GIFTS_USER_LIST = "/api/chat/gift/users";
    public final static String LIMITED_MICQUEUE_RESTRICT = "/api/room/micqueue/restrict";
    public final static String LOGIN_HISTORIES = "/api/login/histories";
    public final static String MICQUEUE_REMOVE_REASON = "/api/room/micqueue/reasons";
    public final static String NOTICE_COUNTER = "/api/notice/sys/click";
    public final static String PACKS = "/api/packs";
    public final static String PACKS_GIVE = "/api/pack/give";
    public final static String PACKS_NOVICE = "/api/pack/novice";
    public final static String PARTY_MEMBER = "/api/party/members";
    public final static String PARTY_SEARCH = "/api/parties/search";
    public final static String PAY_ALI_CALLBACK = "/api/payment/callback/alipay";
    public final static String PAY_WEIXIN_CALLBACK = "/api/payment/callback/weixin";
    public final static String PHRASES_LIST = "/api/chat/phrases";
    public final static String PRODUCT_VIP_GIFT = "/api/product/vip/give";
    public final static String PRODUCT_VIP_GIFT_SEND = "/api/vip/free/give";
    public final static String RECHARGE_RECORD = "/v2/api/user/record/trade";
    public final static String RESOURCE_DOWNLOAD_REPORT = "/api/resource/download/stat";
    public final static String ROOM_COLLECTION_LIST = "/v2/api/room/collect/users";
    @Deprecated
    public final static String ROOM_RECENT_VISIT = "/api/user/visit/rooms";
    /**
     * Equal to SHARE_GRAB_CALLBACK.
     */
    public final static String ROOM_SHARE_CALLBACK = "/api/grab/room/share/callback";
    public final static String SET_PHONE_PASSWORD = "/api/user/telphone/password";
    public final static String SHARK_BITE_DIAGNOSTIC = "/v3/api/sharkbite/diagnostic";
    public final static String SONGS = "/api/songs";
    public final static String SONG_SINGER = "/api/room/singers";
    public final static String STORE_SUITS_LIST = "/api/dress/store/suits";
    public final static String SUSPENSION_CLOSE_CLICK = "/api/suspension/close";
    public final static String TENCENT_IM_MESSAGE = "/api/my/qcloud";
    public final static String USER_MOOD_LIST = "/v2/api/user/feeds";
    public final static String USER_NOTICE = "/v2/api/user/notice/settings";
    public final static String USER_PANEL_GUIDE_STAT = "/v2/api/panel/stat";
    public final static String USER_PLAYLIST_BEATS = "/api/user/playlist/beats";
    /**
     * USER_QRCODE_COUNTER on the next line extends this path with stat.
     */
    public final static String USER_QRCODE = "/api/user/qrcode/card";
    public final static String USER_QRCODE_COUNTER = "/api/user/qrcode/card/stat";
    public final static String USER_REPORT = "/api/upload/report";
    public final static String V2_API_SING_VIDEO = "/v2/api/sing/video";
    public final static String V2_API_TONING_INFO = "/v2/api/toning/info";
    public final static String V3_API_ROOM_PRELOAD_RESOURCE = "/v3/api/room/preload/resource";
    public final static String VOICE_CHAT_ROOM_RANK = "/v3/api/chatroom/rankings";
    /**
     * v3 copy of LOG_ROOM's room/admin/logs tail.
     */
    public final static String VOICE_ROOM_ADMIN_LOGS = "/v3/api/room/admin/logs";


    /**
     * Returns ServerConfig.getSerAPI() followed by the agreement page path, evaluated on every
     * call, so it reflects the base at call time, unlike the constants. The suffix begins with a
     * slash, so a base ending in a slash yields two slashes in a row. A null base becomes the text
     * null before the suffix rather than throwing.
     */
    public static String getAgreementUri() {
        return ServerConfig.getSerAPI() + "/h5/agreement/index.html";
    }

    /**
     * Built the same way. For a base B the result is B/privacy.html, a page directly under the
     * base rather than under the h5 tree used by the agreement page.
     */
    public static String getPrivacyUri() {
        return ServerConfig.getSerAPI() + "/privacy.html";
    }

    /**
     * Joins the same base with the icon image path under images/icon, so the result names a static
     * file. Like the other two helpers, it calls ServerConfig.getSerAPI() each time.
     */
    public static String getAppIconUri() {
        return ServerConfig.getSerAPI() + "/images/icon/app.png";
    }
}
