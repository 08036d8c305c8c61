/*
 * Defines the shared string keys that the code storing an entry and the code reading it back both
 * refer to, so the two sides name the same entry. Nearly every field is a static final String set
 * from a literal. Java treats such fields as compile-time constants and copies their values into
 * each class that reads them, so a changed value only reaches classes that are rebuilt. The nested
 * classes Family, Group and Room and the interface AutoOpenParams put related keys under qualified
 * names such as IntentKey.Room.ID. There are no methods.
 */
package com.pelnoren.chunk.app.common.intent;

/**
 * 传值KEY
 */
public class IntentKey {
    //------------------常用--------------------
    public static final String TAB_LOCATION = "tab_location";
    /**
     * Keys match as exact, case-sensitive whole strings. A reader finds an entry only when it
     * passes the identical value the writer used, so referring to this constant rather than
     * retyping "tab_type" keeps both sides in step.
     */
    public static final String TAB_TYPE = "tab_type";
    public static final String TYPE = "type";
    /**
     * "jump2T" is a prefix of the next value, "jump2T_time", and of JUMP_2_TARGET_IGNORE_SER's
     * "jump2T_local". Lookups compare whole strings, so asking for "jump2T" never returns either
     * of the other two entries.
     */
    public static final String JUMP_2_TARGET = "jump2T";
    public static final String JUMP_2_TARGET_TIME = "jump2T_time";
    public static final String JUMP_2_HOME = "jump_to_home";
    public static final String SELECTED_PHOTO = "selected_photo";
    public static final String SELECTED_NUM = "selected_num";
    /**
     * Short values such as "info", "id", "name" and "type" live at top level. Room's like-named
     * members hold other strings ("room_information", "roomId", "roomName", "roomType"), so
     * IntentKey.INFO and IntentKey.Room.INFO address different entries and cannot stand in for one
     * another.
     */
    public static final String INFO = "info";
    public static final String COVER_PATH = "cover_path";
    public static final String NUMBER = "number";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String COVER = "cover";
    public static final String STATE = "state";
    public static final String FROM = "from";
    public static final String IS = "is";
    public static final String SEND = "send";
    public static final String DURATION = "duration";
    public static final String SONG_ID = "song_id";
    public static final String INDEX_OPERATED = "index_operated";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String ERROR_NUMBER = "error_number";
    /**
     * The stored strings "woa_id", "woa_url" and "woa_version" are shorter than these constant
     * names. Searching payloads or saved data for the key must use the values, not the names.
     */
    public static final String WEB_OFFLINE_APP_ID = "woa_id";
    public static final String WEB_OFFLINE_APP_ONLINE_URL = "woa_url";
    public static final String WEB_OFFLINE_APP_VERSION = "woa_version";
    public static final String ROTATION = "rotation";
    public static final String PROGRESS = "progress";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    /**
     * Unlike most of their neighbours, these two values are upper case. Because matching is
     * case-sensitive, a lookup with "scale_x" would address a different, empty entry.
     */
    public static final String SCALE_X = "SCALE_X";
    public static final String SCALE_Y = "SCALE_Y";
    public static final String EDIT_LYRIC = "edit_lyric";
    /**
     * "songName" here and SONG_NAME's "song_name" are distinct keys, as are "singerName" and
     * SINGER_NAME's "singer_name". An entry written under one of a pair is not found by a read
     * under the other.
     */
    public static final String EDIT_SONGNAME = "songName";
    public static final String EDIT_SINGERNAME = "singerName";
    //--------------------------------------

    //------------------WEB--------------------
    public static final String USER_RELATIONSHIP = "relationShip";
    public static final String USER_ID = "userId";
    public static final String TARGET_USER_ID = "target_user_id";
    public static final String WEB_LINK_RESUME_PROCESS_DATA = "link_resume_process_data";
    public static final String URL = "url";
    public static final String IS_MV = "is_mv";
    public static final String CATEGORY_ID = "categoryId";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String SCOPE = "scope";
    public static final String IS_PROFILE_REPLACE_SWITCH = "profileReplaceSwitch";
    public static final String SHARE_TEXT = "share_text";
    public static final String SHARE_URL = "share_url";
    public static final String SHARE_TYPE = "share_type";
    /**
     * This value and HTTP_VISITORS_NOT_PERMISSION_IM's "http_visitors_not_permission_im" differ
     * only by a suffix. Whole-string matching keeps them separate entries that can coexist in one
     * container.
     */
    public static final String HTTP_VISITORS_NOT_PERMISSION = "http_visitors_not_permission";
    public static final String HIGH_LIGHT_LINK_COLOR = "high_light_link_color";
    /**
     * 是否支持多行点击
     */
    public static final String IS_SUPPORT_MULTI_LINE = "is_support_multi_line";
    public static final String WEB_INTENT_EXTRA_APPLICATION_ID = "extra_application_id";
    public static final String CHMOD_VOICE = "change_mode_voice";
    public static final String SHARE_INDEX = "share_index";
    public static final String SHARE_TYPE_INDEX = "share_type_index";
    public static final String SHOW_SHARE_LIST_TITLE = "SHOW_SHARE_LIST_TITLE";
    public static final String WEB_ACTIVITY_PAY = "web_activity_pay";
    public static final String WEB_ACTIVITY_PAY_ORDER_ID = "web_activity_pay_order_id";
    /**
     * Two values in this group drop the word the constant names carry: this one is
     * "web_activity_transaction_id" and WEB_ACTIVITY_PAY_VENDORS is "web_activity_vendors". Text
     * searches for stored keys must use these exact strings.
     */
    public static final String WEB_ACTIVITY_PAY_TRANSACTION_ID = "web_activity_transaction_id";
    public static final String WEB_ACTIVITY_PAY_PAY_AMOUNT = "web_activity_pay_amount";
    public static final String WEB_ACTIVITY_PAY_VENDORS = "web_activity_vendors";
    //----------------------------------------

    //---------------用户信息/账号相关---------------
    public static final String COUNTRY_CALLING_CODE = "country_calling_code"; // 国际冠码号
    public static final String EMAIL_ACCOUNT = "email_account"; //邮箱账号
    public static final String PHONE_NUMBER = "phone_number"; //手机号码
    public static final String PHONE_LOGIN_ACCESS_TOKEN = "phone_login_access_token";
    public static final String TEMP_TOKEN = "temp_token"; //临时令牌
    public static final String PERSONAL_DESIGN_DATA = "personal_design_data";  // 个人设计
    public static final String PERSONALITIES = "personalities";
    public static final String USER_SEX = "user_sex";  // 性别
    public static final String USER_SIGNATURE = "user_signature";  // 签名
    public static final String USER_NICKNAME = "user_nickname";  // 昵称
    public static final String USER_AVATAR = "user_avatar";  // 头像地址
    public static final String USER_IMG_URL = "user_img_url"; // 个人页-头像图片链接
    /**
     * The stored value "base_user_entity" does not match the constant name, and it differs from
     * USER_INFO's "user_info". The two address separate entries.
     */
    public static final String USER_ENTITY = "base_user_entity";
    public static final String USER_INFO = "user_info";
    public static final String CAR_DECORATION_ID = "car_decoration_id";  // 车id
    public static final String USER_INTEGRAL = "user_integralBean";
    public static final String USER_SETTINGS = "user_settings";  // UserSettingsBean
    public static final String LEVEL_CHARM = "levelCharm";
    public static final String HAS_OWNED = "has_owned";
    /**
     * GOLD_COIN and KD_BEAN hold upper-case values, while the later GOLD_SOURCE_TYPE and
     * GOLD_COIN_PRODUCT_TYPE are lower case. With case-sensitive matching, none of these four can
     * collide with another.
     */
    public static final String GOLD_COIN = "GOLD_COIN";
    public static final String KD_BEAN = "KD_BEAN";
    public static final String SONG_BEAN = "song_bean";
    public static final String VISITOR_BIND_INFO = "visitor_bind_info";
    /**
     * The stored string "login_visitor_from_logo_fail" carries words the constant name lacks, so
     * searches by value and by name lead to different text.
     */
    public static final String VISITOR_FROM_LOGO = "login_visitor_from_logo_fail";
    //----------------------------------------

    //---------------------基本---------------------
    public static final String USERS_IN_ROOM = "users_in_room";
    public static final String DATA = "data";
    public static final String NEW_USER_LOGIN_FLAG = "new_user_login"; //新用户首次登录标识
    public static final String PHONE_STATE_ORDINAL = "phone_state_ordinal"; //注册/找回密码标识
    public static final String IMAGE_PATH = "image_path"; //图片模式 地址
    public static final String VIDEO_PATH = "video_path"; //视频模式 地址
    public static final String VIDEO_ID = "video_id";
    public static final String VIDEO_SCALE = "video_scale";
    public static final String MUSIC_URL = "music_url";
    public static final String COS_PLAY_INFO = "cos_play_info";
    public static final String STYLE_ID = "style_id"; // 特效风格id
    public static final String EFFECT_ID = "effect_id";

    //mood-分享
    public static final String MOOD_SHARE_MOOD_INFO = "moodInfo";
    /**
     * This value ends with a space, "is_invite ". A lookup with "is_invite" and no space finds
     * nothing, so both sides must use this constant or the exact string including the space.
     */
    public static final String MOOD_SHARE_IS_INVITE = "is_invite ";

    //mood-模板
    public static final String FINISH_TIME = "finish_time";
    public static final String SCORE = "score";
    public static final String IS_JUDGE = "is_judge";
    public static final String GIFTS_CACHE = "gifts_cache";
    /**
     * These three values share the "gifts_cache" ending but differ in prefix. They are three
     * separate entries, and writing one leaves the others unchanged.
     */
    public static final String MOOD_GIFTS_CACHE = "mood_gifts_cache";
    public static final String GROOM_GIFTS_CACHE = "groom_gifts_cache";

    //家族储存key
    public static final class Family {
        /**
         * Members are reached as IntentKey.Family.FAMILY_ID and so on. The nested class groups
         * names only and adds nothing to the stored strings, so keeping them distinct from
         * top-level values rests on the "family_" prefix written into the values.
         */
        public static final String FAMILY_CREATE_GOLD = "family_create_gold";
        public static final String FAMILY_MODIFY_GOLD = "family_modify_gold";
        public static final String FAMILY_CREATE_CHARM = "family_create_charm";
        public static final String FAMILY_ID = "family_id";
        public static final String FAMILY_EDIT = "family_edit";
        public static final String FAMILY_CHANGE = "family_change";
        public static final String FAMILY_TARGET = "family_target";
        public static final String FAMILY_TRANSFER_GOLD = "family_transfer_gold";
        public static final String FAMILY_MEMBER = "family_member";
        /**
         * This is the one Family member whose value, "request_type", lacks the "family_" prefix
         * its neighbours carry. Its uniqueness rests on no other key in the class using that
         * string.
         */
        public static final String REQUEST_TYPE = "request_type";
        public static final String FAMILY_PLAZA_TAB = "family_plaza_tab";
        public static final String FAMILY_REQUEST_NOW = "family_request_now";
        public static final String FAMILY_SEQ = "family_seq";
    }

    //群组储存key
    public static final class Group {
        public static final String GROUP_TYPE = "group_type";
        /**
         * Every Group value starts with "group_". This one, "group_id", is a different key from
         * CHAT_GROUP_ID's "chat_group_id" further down, so the two are not interchangeable.
         */
        public static final String GROUP_ID = "group_id";
        public static final String GROUP_COVER = "group_cover";
        public static final String GROUP_NAME = "group_name";
        public static final String GROUP_MEMBER = "group_member";
        public static final String GROUP_TIPS = "group_tips";
        public static final String GROUP_PANEL_SETTING = "group_panel_setting";
        public static final String GROUP_PANEL_ENTITY = "group_panel_entity";
    }

    //----------------------------------------

    //--------------------发布相关--------------------
    public static final String MOOD_IS_HQ = "mood_is_hq"; // 是否高清,视频且是高清时才需要
    public static final String MOOD_AUDIO_PATH = "mood_audio_path";
    public static final String MOOD_VIDEO_PATH = "mood_video_path";
    public static final String MOOD_VIDEO_PROGRESS = "mood_video_progress";
    /**
     * Several cover keys coexist as separate entries: "cover_path", "mood_cover_path",
     * "mood_cover" and "mood_cover_position". A value written under one is only read back through
     * that same constant.
     */
    public static final String MOOD_COVER_PATH = "mood_cover_path";
    public static final String MOOD_COVER_STICKER_LAYER_PATH = "mood_cover_sticker_layer_path";
    public static final String MOOD_COVER_WIDTH = "mood_cover_width";
    public static final String MOOD_COVER_HEIGHT = "mood_cover_height";
    public static final String MOOD_FROM_DRAFT = "mood_from_draft";
    public static final String MOOD_FROM_SCRIPT_SELECT = "mood_from_script_select";
    public static final String MOOD_ACCOMPANY = "mood_accompany";
    public static final String MOOD_DOWNLOAD_ENDING_TITLE = "mood_download_ending_title";
    //----------------------------------------

    //--------------------POST请求特有的--------------------
    public static final String MOOD_ID = "mood_id"; // 动态id
    public static final String MOOD_STATUS = "mood_status";
    public static final String MOOD_SPECIAL = "mood_special";
    public static final String MOOD_LIST_KEY = "mood_list_key";
    /**
     * The value "mood_commentID" ends in upper case. Matching is case-sensitive, so
     * "mood_commentid" or "mood_comment_id" would not find it.
     */
    public static final String MOOD_COMMENT_ID = "mood_commentID";
    public static final String MOOD_COMMENT_DETAIL = "mood_comment_detail";
    //----------------------------------------

    //--------------------H5相关--------------------
    public static final String IMAGE_LIST = "imagelist";
    public static final String MAX_ADMIN_COUNT = "maxAdminNum";
    //----------------------------------------

    //标签(曲风/兴趣)
    public static final String INTEREST_OR_LABEL = "interestOrLabel"; //是否是兴趣标签或是兴趣和曲风标签
    public static final String IS_INTEREST_SET = "is_interest_set"; //是否从注册设置兴趣界面跳转过来

    //-----------------关注-----------------
    public static final String USER_FOLLOW_SOURCE = "followSource";
    public static final String FRIENDS_TYPE = "friendsType";
    //-----------------关注-----------------

    //----------------------------------------
    public static final String VISITORS_DISABLED_HINT_STR = "visitors_disabled_hint_str";
    /**
     * The stored value "interfaceName" carries none of the visitor wording in the constant name,
     * so it would clash with any other key that uses the bare string "interfaceName".
     */
    public static final String VISITORS_DISABLED_INTERFACE_NAME = "interfaceName";
    //----------------------------------------

    //-----------------------------------------------------
    public static final String RULE_STYLE = "rule_style"; // 规则说明页
    public static final String HOME_PAGE_TARGET_INDEX = "home_page_target_index";
    public static final String MOOD_PAGE_TARGET_INDEX = "mood_page_target_index";
    /**
     * The "_to_top" suffix makes this a separate entry from "home_page_target_index". Setting one
     * does not set the other.
     */
    public static final String HOME_PAGE_TARGET_INDEX_TO_TOP = "home_page_target_index_to_top";
    //-----------------------------------------------------
    public static final String CHARGE_GOLD_REBATE_INDEX = "ChargeGoldRebateIndex";

    //-----------------------------------------------------
    public static final String NEW_LOGIN = "user_new_login";
    //-----------------------------------------------------

    //-----------------------其他-----------------------
    public static final String DISCONNECT_COUPLE = "disconnect_couple";
    public static final String START_INDEX = "start_index";
    public static final String END_INDEX = "end_index";
    public static final String POSITION = "position";
    public static final String TEXT_SIZE = "text_size";
    public static final String IS_CONSUME_RECORD = "is_consume_record";
    //-----------------------------------------------------

    public static final String IS_SENDER = "is_sender";

    public static final String ROOM_TYPE = "room_type";
    /**
     * "room_id" here and Room.ID's "roomId" are different keys. Code that writes with
     * IntentKey.ROOM_ID and reads with IntentKey.Room.ID will miss the entry, and the same holds
     * for ROOM_TYPE and ROOM_NAME against Room.TYPE and Room.NAME.
     */
    public static final String ROOM_ID = "room_id";
    public static final String ROOM_NAME = "room_name";
    public static final String MEMBER_COUNT = "member_count";

    //消息通知
    public static final String NOTICE_ID = "noticeId";
    public static final String NOTICE_EXTRA_ID = "noticeExtraId";
    public static final String NOTICE_OPERATE_TYPE = "noticeOperateType";

    public static final String EFFECT_INFO = "effect_info";

    public static final String CP_ID = "cp_id";

    public static final String MAX = "max";
    public static final String ACCOUNT = "account";

    /**
     * The value "jump2T_local" shares its stem with JUMP_2_TARGET's "jump2T" but is a separate
     * entry, so each of the two can be set without disturbing the other.
     */
    public static final String JUMP_2_TARGET_IGNORE_SER = "jump2T_local";

    public static final String CHAT_ROOM_RECOVER_VOICE = "chat_room_recover_voice";
    public static final String SATISFY_CONDITION = "satisfyCondition";
    public static final String PARTY_DETAIL_URL = "partyDetailUrl";

    public static final String SINGER_NAME = "singer_name";
    public static final String CHAT_ROOM_INVITE_ID = "chat_room_invite_id";
    /**
     * The value "vipDuration" is unrelated to DURATION's "duration", so the two can hold different
     * data side by side.
     */
    public static final String USER_VIP_DURATION = "vipDuration";

    public static final String TOPIC = "topic";
    public static final String IS_CHAT_COMMENT = "isComment";
    public static final String FRIENDS_INFO = "friends_info";
    public static final String MOOD_COMMENT = "mood_comment";
    public static final String MOOD_COMMENT_NUM = "mood_comment_num";
    /**
     * As with MOOD_SHARE_IS_INVITE, this value ends with a space, "mood_collect_state ", so it is
     * only found through this constant or that exact string, space included.
     */
    public static final String MOOD_COLLECT_STATE = "mood_collect_state ";
    public static final String IS_FORM_HYPERLINK = "IS_FORM_HYPERLINK";

    public static final String PARTY_ID = "partyId";
    /**
     * The six values run "key_1" to "key_6" and are distinct. Each constant here addresses only
     * the entry with its own number.
     */
    public static final String KEY_1 = "key_1";
    public static final String KEY_2 = "key_2";
    public static final String KEY_3 = "key_3";
    public static final String KEY_4 = "key_4";
    public static final String KEY_5 = "key_5";
    public static final String KEY_6 = "key_6";

    public static final String PARTY_NAME = "partyName";
    public static final String PARTY_TIME = "partyTime";
    public static final String PARTY_TYPE = "partyType";

    public static final String ROOM_USER_BLACKLIST = "room_user_blacklist";
    /**
     * The stored string reads "claw_doll_room_user_ban_reason", with "user" where the constant
     * name has "USE". Searches must use the value.
     */
    public static final String CLAW_DOLL_ROOM_USE_BAN_REASON = "claw_doll_room_user_ban_reason";

    public static final String ACCOMPANY_CATEGORY_NAME = "accompany_category_name";
    public static final String ACCOMPANY_CATEGORY_ID = "accompany_category_id";

    public static final String TPNS_MSG = "tpns_msg";
    public static final String COLLECT_BEAT_NUM = "collect_beat_num";
    /**
     * "beatId" here, BEAT_NUM's "beat_num" and COLLECT_BEAT_NUM's "collect_beat_num" are three
     * separate keys, written in mixed styles.
     */
    public static final String BEAT_ID = "beatId";
    public static final String SINGING_ID = "singingId";
    public static final String BEAT_NUM = "beat_num";
    public static final String IS_NEW_DEVICE = "is_new_device";

    /**
     * The upper-case value "LESSON_INFO" would not match a lower-case "lesson_info" lookup.
     */
    public static final String LESSON_INFO = "LESSON_INFO";
    public static final String DRESS_SWITCH = "dress_switch";

    public static final String DRESS_LABEL_INFO = "dress_label_info";
    public static final String LOGIN_FLAVOUR_CODE = "login_flavour_code";

    public static final String IS_NEW_OWNED = "is_new_owned";

    public static final String LIMIT_TIME = "limit_time";
    /**
     * This value and LIMIT_TIME's "limit_time" are separate keys. Neither clashes with the
     * RefreshKey members, which hold strings such as "tag_refresh_key".
     */
    public static final String REFRESH_TIME_LIMIT = "refresh_time_limit";

    public static final String IS_FROM_CHAT = "is_from_chat";

    public static final String SELECT_INFO = "select_info";

    public static final String FORBID_OFFSET_TIME = "forbid_offset_time";

    public static final String TIP_DURATION = "tip_duration";
    public static final String DRESS_COLLECTION = "dressCollection";
    public static final String DRESS_OBTAIN = "dressObtain";
    public static final String DRESS_APPLY = "dressApply";
    public static final String DRESS_INFO = "dressInfo";
    public static final String INVITE_DATA = "invite_data";

    //封禁
    public static final String FORBIDDEN_TIME = "forbidden_time";
    public static final String FORBIDDEN_TIME_DESC = "forbidden_time_desc";
    public static final String FORBIDDEN_TYPE = "forbidden_type";

    public static final String TOPIC_ARRAY = "topic_array";
    public static final String AT_INFO = "at_info";
    public static final String INITIAL_TEXT = "initial_text";
    public static final String INITIAL_KEYBOARD = "initial_keyboard";
    public static final String INPUT_TEXT = "input_text";
    public static final String INPUT_METHOD = "input_method";
    /**
     * This field is not final, so it is not a compile-time constant. It cannot serve as a switch
     * case label, readers load it at run time, and an assignment anywhere changes the key for
     * every reader.
     */
    public static String DRESS_SHOP_STORE = "dress_shop_store_id";
    public static final String BOX_CONSUME_INFO = "box_consume_info";
    public static final String PUZZLE_ID = "puzzle_id";
    public static final String CURRENCY_PAY_VENDORS_ORIGINAL_DATA = "currency_pay_vendors_original_data";
    public static final String SHARE_CODE = "share_code";
    public static final String RAID_KEY = "raid_key";
    public static final String SHOW_DRESS_INFO = "isShowDressInfo";
    public static final String PLATFORM_PAY = "platform_pay";
    public static final String SOFT_KEYBOARD_HEIGHT = "soft_keyboard_height";
    public static final String SOFT_KEYBOARD_AND_INPUT_HEIGHT_TOP = "soft_keyboard_and_input_height_top";
    public static final String SOFT_KEYBOARD_AND_INPUT_HEIGHT = "soft_keyboard_and_input_height";
    /**
     * The stored value is "boxId", which shares nothing with the "gift_box_" prefix the
     * neighbouring GIFT_BOX_* keys carry.
     */
    public static final String GIFT_BOX_ID = "boxId";
    public static final String GIFT_BOX_DATA = "gift_box_data";
    public static final String GIFT_BOX_ITEM_DATA = "gift_box_item_data";
    public static final String GIFT_BOX_FOR_GOLD_COIN_REBATE = "gift_box_gold_coin_rebate";
    public static final String GIFT_TYPE = "gift_type";
    public static final String PREVIEW_FROM_BOX = "preview_from_box";
    /**
     * The stored string "use_launcher" has no words in common with the constant name, so searches
     * for this key must use the value.
     */
    public static final String FROM_SONG_ROOM = "use_launcher";

    public static final String CLAW_DOLL_ROOM_QUICK_PHRASE = "claw_doll_room_quick_phrase";
    public static final String PAY_TYPE = "pay_type";
    /**
     * The PAY_TYPE_* values each start with "pay_type_" and so are distinct from PAY_TYPE's own
     * "pay_type". The shown code does not settle whether they are used as keys or as values stored
     * under PAY_TYPE.
     */
    public static final String PAY_TYPE_GOLD = "pay_type_gold";
    public static final String PAY_TYPE_KD = "pay_type_kd";
    public static final String PAY_TYPE_VIP = "pay_type_vip";
    public static final String PAY_TYPE_LESSON = "pay_type_lesson";
    public static final String PAY_TYPE_REFUND = "pay_type_refund";
    public static final String PAY_TYPE_GIFT_PACKAGE = "pay_type_gift_package";
    public static final String PAY_TYPE_VIP_GIFT = "pay_type_vip_gift";
    public static final String VIP_PRODUCT = "vip_product";
    public static final String SHOP_PRODUCT = "shop_product";
    public static final String PROMOTION = "promotion";
    public static final String PACK_SOURCE = "PACK_SOURCE";
    public static final String LYRIC_PATH = "lyric_path";
    public static final String USER_HOME_PAGE_FROM = "user_home_page_from";
    public static final String PRICE = "price";
    public static final String REFUND_INFO = "refund_info";
    /**
     * The value is the bare "course_id", without the vocal wording in the constant name, so it
     * would clash with any other key that uses that string.
     */
    public static final String VOCAL_COURSE_ID = "course_id";
    public static final String VOCAL_COURSE_BUY = "course_buy";
    //-----------------------------------------------------
    public static final String PLAY_ID = "play_id";
    public static final String MOOD_RANK_CODE = "mood_rank_code";
    public static final String MOOD_RANK_TYPE = "mood_rank_type";
    public static final String MOOD_KEY = "mood_key";

    //-----------------------------------------------------
    public static final String ALBUM_RESULT = "album_result";
    public static final String ALBUM_INDEX = "album_index";
    public static final String FOLDER_POSITION = "folder_position";
    public static final String FOLDER_CODE = "folder_code";
    public static final String UPDATE_IMAGE = "update_image";
    /**
     * These values are just "1" and "2". Any other key that used either string would address the
     * same entry.
     */
    public static final String PICTYPY_1 = "1";
    public static final String PICTYPY_2 = "2";

    //-----------------------应用内播放-----------------------
    public static final String PLAYING_ACCOMPANY_ID = "playing_accompany_info";

    /**
     * Inside Room, the simple names ID, TYPE, NAME, INFO and SOURCE refer to Room's own fields,
     * which hide the top-level ones. Room also declares a String field named Boolean. By Java's
     * obscuring rule, an expression such as Boolean.TRUE written inside Room resolves to that
     * field rather than java.lang.Boolean and fails to compile, so such code must write
     * java.lang.Boolean.
     */
    public static final class Room {
        //-----------------------厅房-----------------------
        public static final String Boolean = "room_boolean";

        /**
         * The values "roomId", "roomCode", "roomType", "roomName" and "roomMode" are camel case,
         * unlike most of Room's members, whose values start with "room_".
         */
        public static final String ID = "roomId"; // 房间ID
        public static final String CODE = "roomCode";  // 房间号
        public static final String TYPE = "roomType";
        public static final String NAME = "roomName"; // 房间名称
        public static final String MODE = "roomMode";

        public static final String INFO = "room_information";
        public static final String CONFIG = "room_config";
        /** 管理员列表 */
        public static final String ADMIN_LIST = "room_admins_list";
        public static final String OWNER_ID = "room_owner_id";
        /** 房间人数 */
        public static final String MEMBER_NUM = "room_member_num";
        /**
         * "seatMode" and SEAT_MODE_ORDINAL's "room_seat_mode_ordinal" are separate entries, so a
         * writer that sets one does not fill the other. PLAY_MODE and PLAY_MODE_ORDINAL are
         * likewise two distinct keys.
         */
        public static final String SEAT_MODE = "seatMode";
        /**
         * Room.AUTO_OPEN holds "auto_open", which differs from each of the AutoOpenParams values,
         * such as "autoLibrary". None of them is an alias for another.
         */
        public static final String AUTO_OPEN = "auto_open";
        public static final String NEED_CREATE_CHAT_ROOM = "need_create_chat_room";
        public static final String IS_PRE = "is_pre";
        /** 进入房间的来源 */
        public static final String SOURCE = "enter_source";

        /**  支线玩法 */
        public static final String BRANCH_ROOM_PLAY_MODE = "branchRoomPlayMode";
        /** 麦位数量 */
        public static final String ROOM_MIC_NUM = "room_mic_num";
        public static final String IS_MODE_TURN = "is_mode_turn";

        /** 麦位 */
        public static final String ROOM_MIC_AND_ACCOMPANY_INDEX = "room_mic_and_accompany_index";
        /** 是否替歌 */
        public static final String ROOM_MIC_AND_ACCOMPANY_REPLACE_SONG = "room_mic_and_accompany_replace_song";

        public static final String PLAY_MODE = "room_play_mode";
        public static final String PLAY_MODE_ORDINAL = "room_play_mode_ordinal";
        public static final String SEAT_MODE_ORDINAL = "room_seat_mode_ordinal";
    }

    public static final class RefreshKey {
        /**
         * The RefreshKey values carry no shared prefix ("page_level", "tag_key" and so on). Their
         * uniqueness against the rest of the class rests only on the strings themselves.
         */
        public static final String PAGE_LEVEL = "page_level";
        public static final String TAG_KEY = "tag_key";
        public static final String RESULT_KEY = "result_key";
        public static final String TAG_REFRESH_KEY = "tag_refresh_key";
        public static final String REQUEST_KEY = "request_key";
        public static final String CHILD_REQUEST_KEY = "child_request_key";
    }

    /**
     * 自动打开参数
     */
    public interface AutoOpenParams {
        /**
         * Fields declared in an interface are implicitly public, static and final, so these three
         * are compile-time constants just like the static final fields elsewhere in the class.
         */
        String AUTO_OPEN_LIBRARY = "autoLibrary";
        String AUTO_OPEN_ROOM_COLLECT = "autoRoomCollect";
        String AUTO_OPEN_SHARE = "autoShare";
    }

    public static final String OWN_FLAVOUR_DESC = "own_flavour_desc";
    public static final String OWN_FLAVOUR_HYPER_LINK = "own_flavour_hyper_link";
    public static final String IS_SHARE_ACCOMPANY = "is_share_accompany";

    public static final String TOPIC_TITLE_MULTI_LANGUAGE = "topicTitleMultiLanguage";
    /**
     * "topicId", "topicTitle" and "topicType" are separate keys from TOPIC's "topic" and
     * TOPIC_ARRAY's "topic_array", even though they share the same stem.
     */
    public static final String TOPIC_ID = "topicId";
    public static final String TOPIC_TITLE = "topicTitle";
    public static final String TOPIC_TYPE = "topicType";

    /**
     * Both values are upper case, unlike PUBLISH_BY_IN_PROCESS_SAVE_DRAFT below, so a lower-case
     * lookup would not find them.
     */
    public static final String SELECT_PHOTO_IS_SINGLE = "SELECT_PHOTO_IS_SINGLE";
    public static final String SELECT_PHOTO_IS_SHOW_LIMIT_DIALOG = "SELECT_PHOTO_IS_SHOW_LIMIT_DIALOG";
    public static final String PUBLISH_BY_IN_PROCESS_SAVE_DRAFT = "publish_by_in_process_save_draft";

    /**
     * The stored value ends in "_y", which the constant name does not show, so searches must
     * include that suffix.
     */
    public static final String GRAB_SING_HOME_SUB_TITLE = "grab_sing_home_sub_title_y";
    public static final String GRAB_GAME_STARTED = "grab_game_started";
    public static final String GRAB_QUICK_START_IMAGE_URL = "grab_quick_start_image_url";
    public static final String GRAB_RANK_TYPE = "grab_rank_type";

    public static final String NEED_HIDE_WISH = "need_hide_wish";
    public static final String GRAB_FINAL_RESULT = "grab_final_result";
    public static final String SONG_NAME = "song_name";
    public static final String PHONE_VERIFY_INFO = "phone_verify_info";
    public static final String HYPER_LINK_DATA = "hyper_link_data";

    public static final String HYPER_LINK_ALWAYS_OPEN_MAIN_PAGE = "hyper_link_always_open_main_page";
    /**
     * The value says "game_id" where the constant name says PLAY_ID, and it differs from
     * SNATCH_PLAY_ID's "snatch_play_id".
     */
    public static final String GUESS_SONG_PLAY_ID = "guess_song_game_id";
    /**
     * Three of these four values are camel case ("accompanimentPath", "accompanimentName",
     * "accompanimentSingerName"), while the delete-file key is snake case. Each must be matched
     * exactly.
     */
    public static final String IMPORT_ACCOMPANIMENT_PATH = "accompanimentPath";
    public static final String IMPORT_ACCOMPANIMENT_NAME = "accompanimentName";
    public static final String IMPORT_ACCOMPANIMENT_SINGER = "accompanimentSingerName";
    public static final String IMPORT_ACCOMPANIMENT_DELETE_FILE = "accompaniment_delete_file";

    public static final String NOISE_ID = "noise_id";

    /**
     * The value "currency_symbol" is longer than the constant name and distinct from
     * CURRENCY_PAY_VENDORS's "currency_pay_vendors".
     */
    public static final String CURRENCY = "currency_symbol";
    public static final String PRIZE_ID = "prizeId";
    public static final String AUTO_LOGIN = "auto_login";

    public static final String PIC_SHOW_ID = "pic_show_id";
    public static final String PIC_SHOW_KEY = "pic_show_key";
    public static final String PIC_SHOW_POS = "pic_show_pos";

    public static final String IMAGE_ID = "image_id";
    public static final String DECORATION_ID = "decoration_id";

    public static final String NOTICE_INFO = "notice_info";
    public static final String TEAM_KEY = "team_key";
    public static final String GUESS_SONG_IS_AUTO_START = "guess_song_is_auto_start";
    public static final String GUESS_SONG_RESULT = "guess_song_result";

    public static final String EXCAHNGE_DOLL_SWITCH = "excahnge_doll_switch";

    public static final String HAS_SHOW_GUIDE="has_show_guide";

    public static final String SOURCE = "source";
    public static final String MEMBERS_MANAGE_AT = "members_manage_at";
    public static final String MEMBERS_MANAGE_AT_USER_ID = "members_manage_at_user_id";

    public static final String HAS_MANAGER_PERMISSION = "has_manager_permission";
    public static final String CHORUS_USER_ENTITY = "chorus_user_entity";
    public static final String PANEL_USER_ENTITY = "panel_user_entity";
    public static final String FAMILY_USER_ENTITY = "family_user_entity";
    public static final String CHORUS_PLATE = "chorus_plate";
    public static final String FROM_RECORD_LIST = "from_record_list";
    public static final String ROOM_NO_CURRENT_USER = "room_no_current_user";
    public static final String IMPORT_MEDIA_VIDEO_ID = "import_media_video_id";
    public static final String MOOD_COVER = "mood_cover";
    public static final String MOOD_COVER_POSITION = "mood_cover_position";
    /**
     * This value also ends with a space, "chorus_type ", so only this constant or that exact
     * string, space included, reaches the entry.
     */
    public static final String CHORUS_TYPE = "chorus_type ";
    public static final String VOICE_CHAT_SEAT_NO = "voice_chat_seat_no";
    public static final String VOICE_CHAT_SEAT_INVITE_LIST = "voice_chat_seat_invite_list";
    public static final String ROOM_SING_RESTRICT = "room_sing_restrict";
    /**
     * The stored string reads "room_new_add_admins" rather than the constant's ADDED wording, so
     * searches must use the value.
     */
    public static final String ROOM_NEW_ADDED_ADMINS = "room_new_add_admins";

    public static final String FROM_OUT_ROOM_CODE = "from_out_room_code";
    public static final String FROM_CP_SET_DRESS = "from_cp_set_dress";
    public static final String FROM_CP_SET_EXCHANGE = "from_cp_set_exchange";
    public static final String GOODS_ID = "goods_id";
    public static final String FROM_CP_INVITE = "from_cp_invite";
    public static final String PUBLISH_PAGE_EDIT_MATERIALS = "publish_page_edit_materials";

    public static final String ROOM_AT_IT = "room_at_it";
    public static final String ROOM_AT_IT_USER_ID = "room_at_it_user_id";

    public static final String HTTP_VISITORS_NOT_PERMISSION_IM = "http_visitors_not_permission_im";
    /**
     * The value "perfect_open_from_visitor_bind" has words the constant name lacks, so searches
     * must use the value.
     */
    public static final String IS_FROM_VISITOR_BIND = "perfect_open_from_visitor_bind";
    public static final String ENTITY_ARRAY = "entity_array";
    public static final String MOOD_PUBLISH = "mood_publish";
    public static final String MOOD_DETAIL_GIFT_PRICE = "mood_detail_gift_price";
    public static final String MOOD_SEND = "mood_send";
    public static final String MOOD_DETAIL_FROM = "mood_detail_from";

    public static final String TITLE_STRING_RES_ID = "title_string_res_id";

    public static final String INVITE_USER_ID = "invite_user_id";
    public static final String GIFT_PACKAGE_INFO = "gift_package_info";
    public static final String ACCOMPANY_OPERATE = "accompany_operate";
    public static final String ACCOMPANY_UNIQUE = "accompany_unique";
    public static final String ACCOMPANY = "accompany";
    public static final String ACCOMPANY_EDIT_TYPE = "accompany_edit_type";
    public static final String ACCOMPANY_GROUP_DETELE = "accompany_group_detele";
    public static final String ACCOMPANY_GROUP_NO_EXIST = "accompany_group_no_exist";

    public static final String CHAT_GROUP_ID = "chat_group_id";
    public static final String CHAT_GROUP_TYPE = "chat_group_type";
    public static final String CHAT_GROUP_INVITE_CODE = "chat_group_invite_code";
    public static final String CHAT_CURRENT_MSG_ID = "chat_current_msg_id";
    public static final String CHAT_FROM = "chat_from";
    public static final String ENTITY = "entity";
    public static final String CAMERA = "camera";
    public static final String SNATCH_PLAY_ID = "snatch_play_id";
    public static final String ROOM_CLEAR_TOP = "room_clear_top";
    public static final String ROOM_NOTICE = "room_notice";

    public static final String CHAT_ROOM_MEMBER_ENTITY = "chat_room_member_entity";
    public static final String ACCOMPANY_GROUP_TYPE = "accompany_group_type";
    public static final String CHAT_POSITION_MODE = "chat_position_mode";
    public static final String FANCIED_HYPERLINK_JUMP = "fancied_hyperlink_jump";

    public static final String BACK_PACK_TYPE = "back_pack_type";

    public static final String DRESS_SHARE_INFO = "dress_share_info";

    public static final String DAILY_TASK_STATUS = "daily_tasks_status";
    public static final String RELATION_SHIP_ENUM_ORDINAL = "relation_ship_enum_ordinal";

    public static final String AUTO_CLOSE = "auto_close";

    public static final String FORM_USER_HOME = "form_user_home";
    public static final String EDIT_REFER = "edit_refer";

    public static final String SHOW_COSPLAY = "show_cosplay";
    public static final String GOLD_SOURCE_TYPE = "gold_source_type";
    public static final String GOLD_COIN_PRODUCT_TYPE = "gold_coin_product_type";

    public static final String MELODY_STYLE = "melody_style";
    public static final String INVITE_ID = "invite_id";
    public static final String SCRIPT_TYPE = "SCRIPT_TYPE";
    public static final String REQUEST_SONG_NAME = "REQUEST_SONG_NAME";
    public static final String REQUEST_SONG_SINGERID = "REQUEST_SONG_SINGERID";
    /**
     * "invitedUser" and INVITE_USER's "inviteUser" differ by a single letter. A writer using one
     * and a reader using the other will not meet.
     */
    public static final String INVITED_USER = "invitedUser";
    public static final String INVITE_USER = "inviteUser";
    /**
     * Like DRESS_SHOP_STORE, this field is not final. It cannot be a case label, and any
     * assignment changes the key every reader sees.
     */
    public static String INVITED_STATUS = "invited_status";
    public static final String FINISH_SELF = "finishSelf";
    public static final String DECORATION_HAS_EFFECT = "decoration_has_effect";

    public static final String NORMAL_ROOM_DUET_ENTITY = "normal_room_duet_entity";

    /**
     * The stored string is "has_from_main_activity", which is longer than the constant name
     * suggests.
     */
    public static final String HAS_MAIN = "has_from_main_activity";

    public static final String CURRENCY_PAY_VENDORS = "currency_pay_vendors";

    public static final String PENDANT_URL = "pendant_url";

    public static final String AWARD_LIST = "award_list";
    public static final String AWARD_LIST_DETAIL = "award_list_detail";
    public static final String GAMESBERRY = "gamesberry";
    public static final String PIPELINE_ID = "pipelineId";
    public static final String SCORE_GUIDE_REQUIREMENT_STATISTICS = "score_guide_requirement_statistics";
    public static final String SCROLL_TO_CARD = "scroll_to_card";
    public static final String SEARCH_TYPE = "searchType";
    public static final String SINGER_DUEL_DOWNLOAD_RESULT = "singer_duel_download_result";
    /**
     * The two singer duel keys share the "singer_duel_" prefix but differ in suffix, so the
     * download result and the mode are separate entries.
     */
    public static final String SINGER_DUEL_MODE = "singer_duel_mode";
}
