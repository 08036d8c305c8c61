/*
 * Holds the signed-in user's profile, balances, room, location, decoration, privacy, notice and
 * feature flags in one process-wide object obtained through ins(). Most values live in the
 * key-value stores returned by HelperUtils.getHelperInstance and HelperUtils.getHelperAppInstance.
 * The most-read values also sit in volatile cache fields that start at a marker (null,
 * Integer.MIN_VALUE, Long.MIN_VALUE or -1), are filled from the store on first read, and are
 * written back only when a setter sees a changed value. The bulk methods onLoginSave and the
 * onSave overloads copy server responses through those setters, while removeAll wipes the
 * getHelperInstance store and drops the singleton so the next ins() builds a fresh object. Family,
 * family role and mood-rank region are also published through StickyMutableLiveData, and the two
 * balances guard their read-modify-write steps with ReentrantLocks.
 */
package com.pelnoren.chunk.app.config;

import android.util.SparseArray;
import com.pelnoren.chunk.app.utils.StickyMutableLiveData;
import com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatConfigEntity;
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupConfigEntity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.gift.GiftRecord;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.home.HomeAutoPopupRecordInfo;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionLocationEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import android.text.TextUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.XMLSPUserExtend;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import org.json.JSONArray;
import org.json.JSONObject;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.privacy.PrivacyResponseEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LocationEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.UserMetaManager;
import java.util.Iterator;
import org.json.JSONException;
import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.model.family.update.FamilyUpdatedResult;
import com.pelnoren.chunk.model.gift.DressCommodityInfo;
import java.util.Locale;
import android.os.Looper;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.model.room.notice.NoticeConfig;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.controller.activity.couple.info.CPCoupleEntity;
import com.pelnoren.chunk.controller.activity.couple.info.CoupleUserEntity;
import com.pelnoren.chunk.controller.activity.family.FamilyConfig;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Final with a private constructor, so ins() is the only way to get an object; after removeAll has
 * dropped the held instance, the next ins() runs the constructor again and reloads from the store.
 */
public final class BaseUserConfig {

    /**
     * Published through double-checked locking in ins(); volatile so a thread that sees a non-null
     * reference also sees the fully constructed object and its initialised fields.
     */
    private static volatile BaseUserConfig instance;

    /**
     * Same number that getUserIdInt holds when no id is known and that isLogin(int) rejects
     * outright.
     */
    public static final int INVALID_USER_ID = 0;

  // 默认用户ID 0
  private final String DEFAULT_USER_ID = "0";

    /**
     * Numeric copy of mCacheOfUserId, refreshed only by setUserId and by the lazy branch of
     * getUserId. It is 0 when the id is null, empty or not parseable as an int. It has no lazy
     * load of its own, so getUserIdInt returns 0 until one of those two methods has run in this
     * object.
     */
    @SuppressWarnings("UnusedVariable")
    private volatile int mCacheOfUserIdInt;
    /**
     * Null means not yet read from the store. setUserId can also put null here, which makes the
     * next getUserId read the store again.
     */
    private volatile String mCacheOfUserId;
    private volatile String mCacheOfUserNickname;
    private volatile String mCacheOfUserPortrait;
    /**
     * Boxed so that null can mark the not-yet-loaded state; getGender fills it from the store with
     * a default of 0.
     */
    private volatile Integer mCacheOfUserGender;
    /**
     * Long.MIN_VALUE marks not loaded. setCharm clamps to zero or more, so a real charm value
     * never equals the marker.
     */
    private volatile long mCacheOfUserCharmNumber;

    /**
     * Null until getRoomType decodes the stored code or setRoomType caches an enum; setRoomType
     * maps null to Unknown, so only the unloaded state is null.
     */
    private volatile RoomConfig.RoomTypeEnum mCacheOfRoomType;

    // 直播间相关信息
    private volatile String mCacheOfRoomId;
    private volatile String mCacheOfRoomPassword;
    private volatile String mCacheOfRoomName;
    /**
     * These location strings use null as the not-loaded marker. The setters turn a null argument
     * into an empty string before caching, so after any set call the cache is never null and the
     * getters stop reading the store.
     */
    private volatile String mCacheOfUserProvince;   //省
    private volatile String mCacheOfUserCity;       //市
    private volatile String mCacheOfUserCountry;    //国家
    private volatile String mCacheOfUserLongitude;  //经度

    // 经度、纬度、国家、省/市、城市、位置开关
    private volatile String mCacheOfUserLatitude;   //纬度

    /**
     * Integer.MIN_VALUE until getVipLevel loads it with default 0; setVipLevel clamps to zero or
     * more, so a real level never equals the marker.
     */
    private volatile int mCacheOfUserCurrentVipLevelNumber;      // VIP等级
    /**
     * Long.MIN_VALUE until getVipExpires loads it; a value of 0 means no VIP, as hasBuyVip reads
     * it.
     */
    private volatile long mCacheOfUserVipExpires;
    /**
     * Integer.MIN_VALUE until getLevel loads it with a store default of 1; setLevel keeps the
     * value at 1 or more.
     */
    private volatile int mCacheOfUserCurrentLevelNumber; //当前等级

  // 用户等级
  private final String KEY_LEVEL_CURRENT_NUM = "now_level";

  // 魅力值
  private final String KEY_CHARM_NUM = "charm_num";

  // 新粉丝数
  private final String KEY_FANS_NEW_NUM = "new_fans";

  // K豆数量
  private final String KD_NUM = "kd_num";

  // 金币数量
  private final String GOLD_COIN_NUM = "gold_coin_num";

  private final String CAN_EXCHANGE_TASK = "can_exchange_task";

  private final String TASK_ID = "task_id";
    /**
     * Filled lazily by getRegion from the stored brevity code. It stays null while
     * openAreaModifyNextTime is true or when the lookup finds no region, in which case each
     * getRegion call looks it up again.
     */
    private RegionCodesEntity mUserRegion;

  private final String SHARE_SHARE_LINK = "share_share_link";

  private final String SHARE_TEXT = "share_text";

  private final String DRESS_INFO_CAR_JSON = "dress_info_car_json";

  private final String DRESS_INFO_PENDANT_JSON = "dress_info_pendant_json";

  private final String DRESS_INFO_PANEL_JSON = "dress_info_panel_json";

  private final String DRESS_INFO_BUBBLE_JSON = "dress_info_bubble_json";

  private final String DRESS_INFO_PROFILE_JSON = "dress_info_profile_json";

  private final String DRESS_CAR = "dress_car";

  private final String DRESS_BG = "dress_bg";

  /**
   * 排麦动画特效
   */
  private final String IN_MIC_QUEUE_EFFECT = "in_mic_queue_effect";

  /**
   * 上麦动画特效
   */
  private final String ON_MIC_QUEUE_EFFECT = "on_mic_queue_effect";

  private final String DRESS_PENDANT = "dress_pendant";

  private final String STEALTH = "stealth";

    /**
     * In-memory parse of the stored dress JSON; getCosPlayInfo fills it on demand and removeAll
     * sets it back to null.
     */
    private DressInfo mCosPlayInfo;
    /**
     * Held only in memory with no store key behind it, so it is gone after a process restart.
     */
    private PackageInfo mPackageInfo;

  private final String IS_BUY_MICROPHONE = "is_buy_microphone";

  private final String USER_BIRTHDAY = "user_birthday";

  private final String USER_BIRTH_YEAE = "user_birth_year";

  private final String USER_BIRTHDAY_PUBLIC = "user_birthday_public";

  private final String USER_ZODIAC = "user_zodiac";

  private final String USER_WORKING_FIELD = "user_working_field";

  private final String USER_INDUSTRY = "user_industry";

  private final String USER_EMOTIONAL = "user_emotional";

  private final String USER_SIGNATURE = "user_signature";

  private final String USER_PROFILE = "user_profile";

  private final String USER_INTERESTS = "user_interests";

  private final String USER_HAS_INTERESTS = "user_has_interests";

  private final String USER_MEET_SWITCH = "user_meet_switch";

  private final String USER_DISTANCE_SWITCH = "user_distance_switch";

  private final String USER_FANS_AND_FOLLOW_SWITCH = "user_fans_and_follow_switch";

  private final String USER_DRESS_SWITCH = "user_dress_switch";

  private final String USER_FREE_BOX = "user_free_box";

  private final String LOGIN_FLAVOUR_CODE = "login_flavour_code";

  private final String SHOW_GIFT_PANEL_COUNT = "show_gift_panel_count";

  private final String SHOW_GIFT_GIVE_PANEL_COUNT = "show_gift_give_panel_count";

  private final String FASHION_NUM = "fashion\uff3fnum";

  private final String USER_COMMONLY_USED_FACE = "user_commonly_used_face";

  private final String USER_COMMONLY_USED_FACE_PAGE_INDEX = "user_commonly_used_face_page_index";

  private final String USER_COMMONLY_USED_FACE_TAB_PAGE_INDEX = "user_commonly_used_face_tab_page_index";

  private final String MARK_HAS_BACKGROUND_UPLOAD_TASK = "mark_has_background_upload_task";

  private final String USER_CHECK_IN_TIME = "user_check_in_time";

  private final String LAST_SELECT_USER_ROOM_CODE = "LAST_SELECT_USER_ROOM_CODE";

  private final String FEED_LIKE = "feed_like";

  private final String FEED_CHORUS = "feed_chorus";

  private final String FEED_GIFT = "feed_gift";

  private final String FEED_COMMENT = "feed_comment";

  private final String FEED_FOLLOWS = "feed_follows";

  private final String AUTO_SKIP_AD = "auto_skip_ad";

  /**
   * The %1$s slot takes the user id string, giving one flag per account in the app-level store.
   */
  private final String HAS_SHOWN_NOVICE_NOTICE_FORMAT = "has_shown_novice_notice_%1$s";

  private final String HAS_SHOWN_GIVE_NOTICE_FORMAT = "has_shown_give_notice_%1$s";

  private final String LOGIN_TIME = "login_time";

  /**
   * -1 means not loaded; getLoginTime then reads the store with default 0 and caches that.
   */
  private volatile long mLoginTimeCache = -1L;

  private final String RECENT_CONVERSATION_SYNCED_TIME = "recent_conversation_synced_time";

  private final String RECENT_CONVERSATION_SYNC_SUCCEED = "recent_conversation_sync_succeed";

    /**
     * Integer.MIN_VALUE until loaded. getUserLocationSwitch reloads whenever the value is
     * negative, and isUserLocationSwitchOn treats only 1 as on.
     */
    private  volatile int mCacheOfUserLocationSwitch;

    /**
     * Integer.MIN_VALUE marks these counts as unloaded. setFollowNum and setFansNum clamp to zero
     * or more, so a real count never equals the marker.
     */
    private volatile int mCacheOfUserFollowNumber;      //我关注的人数
    private volatile int mCacheOfUserFansNumber;        //关注我的人数

  private final String USER_REGION = "user_region";

  private final String SCORE_GUIDE_ENABLED_APP_VERSION_NAME = "score_guide_enabled_app_version_name";

  private final String USER_UNBOUND_TELEPHONE_TIP_CLICK = "user_unbound_tel_click";

  private final String RED_ENVELOPE_FENS_TIPS = "red_envelope_fens_tips";

  private final String RED_ENVELOPE_PWD_TIPS = "red_envelope_pwd_tips";

  /**
   * The three states of userTelephoneBindState: 0 not yet known, 1 bound, 2 unbound, as mapped by
   * setUserTelephoneBindState.
   */
  private final int userTelephoneBindStateUnknown = 0;

  private final int userTelephoneBindStateBound = 1;

  private final int userTelephoneBindStateUnbound = 2;

  /**
   * Kept only in memory, so it starts at 0 in each new process and in each object built after
   * removeAll.
   */
  private int userTelephoneBindState = 0;

  private final String KEY_FEED_SAVE_TO_LOCAL_SWITCH = "key_feed_save_to_local_switch";

  private final String IM_BUBBLE = "im_bubble";

  private final String HOME_EFFECT = "home_effect";


    /**
     * The app icon as an image address for share previews: the bundled launcher icon, which the
     * app's image loader reads without the network.
     */
    public static final String APP_ICON_ONLINE = "drawable://" + com.pelnoren.party.R.mipmap.ic_launcher;

    //权限设置
    private static final String AUDIO_PERMISSION_STATUS = "audio_permission_status";//录音权限
    private static final String CAMERA_PERMISSION_STATUS = "camera_permission_status";//相机权限
    private static final String LOCATION_PERMISSION_STATUS = "location_permission_status";//定位权限
    private final static String BLUETOOTH_CONNECT_PERMISSION_STATUS = "bluetooth_connect_permission_status";//蓝牙连接权限

  private final String COUPLE_USERID = "couple_UserId";

  private final String COUPLE_INFO = "couple_info";

  private final String NEW_USER_EXPIRED_AT = "new_user_expired_at";

  private final String NEW_USER_REGISTRATION_REPORT = "new_user_registration_report";

  private final String NEW_USER_NEXT_DAY_REPORT = "new_user_next_day_report";

  private final String NEW_USER_NORMAL_ROOM_REPORT = "new_user_normal_room_report";

  private final String OLD_USER_NORMAL_ROOM_REPORT = "old_user_normal_room_report";

  private final String NEW_USER_GRAB_ROOM_REPORT = "new_user_grab_room_report";

  private final String OLD_USER_GRAB_ROOM_REPORT = "old_user_grab_room_report";

  private final String NEW_USER_VOICECHAT_ROOM_REPORT = "new_user_voicechat_room_report";

  private final String OLD_USER_VOICECHAT_ROOM_REPORT = "old_user_voicechat_room_report";

  private final String NEW_USER_RECORD_MOOD_REPORT = "new_user_record_mood_report";

  private final String OLD_USER_PUBLISH_MOOD_REPORT = "old_user_publish_mood_report";

  private final String HAS_BUILD_AI_CHAT_CONVERSATION = "has_build_ai_chat_conversation_%1$s";

  private final String HAS_BUILD_AI_2_CHAT_CONVERSATION = "has_build_ai_2_chat_conversation_%1$s";
    private final String HAS_BUILD_AI_3_CHAT_CONVERSATION;

  private final String BACKPACK_TREASURE = "backpack_treasure";
    private final String BACKPACK_MEMENTO;
    private final String BACKPACK_GIFT;
    private final String BACKPACK_DECORATION;

    private final String KEY_CONTRIBUTION;
    /**
     * Integer.MIN_VALUE until getContribution loads it with default 0. setContribution does not
     * clamp, so a stored Integer.MIN_VALUE would read back as unloaded and trigger another store
     * read.
     */
    private volatile int mCacheOfUserContribution;      //贡献值

    /**
     * 新增粉丝数
     */
    private volatile int mCacheOfUserFansNewNumber;

    /**
     * Balance cache. The constructor sets it to -2147483648L and removeAll to Integer.MIN_VALUE,
     * the same number, which is exactly what getKdNum compares against to detect an unloaded
     * cache. Reads and writes go through mKdNumLock except in saveKdNumOnBurst.
     */
    private volatile long mCacheOfUserKBeanNumber;

    /**
     * Uses the same Integer.MIN_VALUE marker as the K bean cache; getGoldCoinNum checks it under
     * mGoldCoinNumLock.
     */
    private volatile long mCacheOfUserGoldCoinNumber;
    /**
     * A ReentrantLock rather than a non-reentrant lock is needed here: insKdNumOnBurst and
     * decKdNumOnBurst hold it while calling getKdNum, which takes the same lock again on the same
     * thread.
     */
    private final ReentrantLock mKdNumLock;
    /**
     * Guards mCacheOfUserGoldCoinNumber in setGoldCoinNum and getGoldCoinNum. It is separate from
     * mKdNumLock, so updates to the two balances never wait on each other.
     */
    private final ReentrantLock mGoldCoinNumLock;

    public volatile int RECORD_MY_PAGE_SCROLLING_DISTANCE;

    /**
     * Maps interest category id to that category's tag list for the current user.
     * setInterests(List, JSONArray) replaces it, and getCommonInterestCount rebuilds it from
     * getInterests when it is empty. The AtomicReference lets a reader take one whole map with
     * get() while another thread swaps in a new one.
     */
    private final AtomicReference<SparseArray<List<TagItemEntity>>> interestIds;

    /**
     * 是否标记为第一次使用
     */
    private boolean mWhetherUserFirstLogin;
    /**
     * 显示引导页标记
     */
    private boolean mNeedFirstShowGuide;

    /**
     * 上一次送礼物成功的礼物Id
     */
    private final String KEY_PRE_SENT_GIFT_ID;

    /**
     * -1 marks unloaded. getPreSentGiftId then reads the store with default 0, so after the first
     * read the cache holds 0 rather than -1 when nothing was ever saved.
     */
    private int mCacheOfPreSentGiftId = -1;

    private final String USER_HOME_PAGE_DECORATIONSHOW;

    private final String USER_HOME_PAGE_DECORATIONSHOWCREATETIME;

    private final String USER_CHARM_VALUE;

    private final String USING_ON_MIC_EFFECT_ID;
    private final String USING_IN_MIC_EFFECT_ID;

    private final String SHOW_DECORATION_MENU;
    private final String GUESS_RANK_WEB_URL;
    private final String GUESS_SONG_RANK_WEB_URL;


    private final String GOLD_SHOP_VERSION;

    private final String DRESS_PENDANT_REWARD;
    private final String DRESS_PANEL_REWARD;
    private final String DRESS_CAR_REWARD;
    private final String DRESS_IN_MIC_REWARD;
    private final String DRESS_ON_MIC_REWARD;
    private final String CHAT_VISITOR;
    private final String USER_BACKPACK;

    private final String CLAW_DOLL_USER_ID;
    private final String CLAW_DOLL_USER_BALANCE;
    private final String CLAW_DOLL_USER_DIAMOND;

    private final String PRIVACY_CHARM_SWITCH;

    private final String PRIVACY_WALL_SWITCH;

    private final String ROOM_LABEL_SPECIAL_HINT;

    private final String FEED_INVITATIONS;
    private final String FEED_COLLECTION;
    private final String PROMO_RED_PACKETS;
    private final String HISTORY_ACCOMPANY_SING_TIMES;
    private final String VISIT_REMIND;
    private final String SHOW_UPLOAD_BEATS;

    private final String USER_PAGE_YACHT_EXPIRES;
    private final String USER_PAGE_YACHT_LEVEL;
    private final String USER_PAGE_ISDISPLAY_YACHT;
    private final String USER_VIP_LEVEL;
    private final String USER_PAGE_BACKPACK_TOTAL;
    private final String USER_PAGE_YACHT_INFO_NOT_COMPLETE;
    private final String USER_PAGE_YACHT_BIRTHDAY;

    private final String HOME_AUTO_POPUP_DIALOG_RECORD;

    private final String HOME_GIFT_PACKAGE_NOVICE_RECORD;
    private final String HOME_GIFT_PACKAGE_GIVE_RECORD;

    private final String MOOD_RANK_NOTIFY;
    private final String MOOD_RANK_REGION;

    private final String USING_CHAT_EFFECT_ID;
    private final String DRESS_CHAT_REWARD;
    private final String DRESS_PROFILE_REWARD;

    private final String NOTICE_SETTING_PRIVATE_CHAT_TOP_NOTICE;
    private final String NOTICE_SETTING_PRIVATE_CHAT_TOP_NOTICE_TIME;
    private final String NOTICE_SETTING_PUSH_PRIVATE_CHAT;
    private final String NOTICE_SETTING_EXCLUDE_STAGE;
    private final String NOTICE_SETTING_PUSH_ENTER_ROOM;
    private final String NOTICE_SETTING_PUSH_VISIT;
    private final String NOTICE_SETTING_ON_MIC;
    private final String NOTICE_SETTING_CHAT_ROOM_OPEN;

    private final String DAILY_TASK_BONUS;

    private final String WANT_PLAY_NOTIFICATION_SWITCH;

    @Deprecated
    @SuppressWarnings("AlibabaConstantFieldShouldBeUpperCase")
    public static boolean ROOM_ON_WHEAT;//人在麦上标志位

    //房间信息
    private RoomConfig.RoomFloatWindowSourceEnum[] floatWindowSourceEnums;//房间浮窗来源

    private final String SINGER_DUEL_RANK_WEB_URL;
    private final String GUESS_DRAW_RANK_WEB_URL;

    /**
     * Current mood-rank region paired with a location type: 2 when it comes from the store and 3
     * when it does not. initLiveData seeds it, the setMoodRankRegion overloads update it, and
     * clearLiveData posts null.
     */
    private final StickyMutableLiveData<MoodRankRegionLocationEntity> mMoodRankRegion;

    private volatile String mCacheOfAnswerUserId;

    private boolean isShowRegression;
    private boolean isShowAppRatingDialog;

    /**
     * Source of truth for getUserFamily, seeded from the stored JSON by initLiveData and updated
     * by setUserFamily.
     */
    private final StickyMutableLiveData<FamilyEntity> mFamilyLiveData;

    /**
     * Source of truth for getUserFamilyRole, seeded by initLiveData and updated by
     * setUserFamilyRole.
     */
    private final StickyMutableLiveData<GroupRoleEntity> mFamilyRoleLiveData;

    /**
     * Lazily parsed copies of the family and normal group configs saved in the app-level store;
     * the setters replace them and write JSON, and null arguments are ignored.
     */
    private ChatGroupConfigEntity chatFamilyConfig;/*公会群聊*/
    private ChatGroupConfigEntity chatGroupConfig;/*普通群*/
    private FamilyNameplateGroupEntity familyNameplateGroupEntity;

    /**
     * mCachedInterests is a private copy of the last saved or loaded interests, and getInterests
     * always hands out a new list so callers cannot change it. mCachedPersonality is refilled in
     * place by setPersonalizedList and returned without copying.
     */
    private ArrayList<InterestEntity> mCachedInterests;
    private ArrayList<PersonalityItemsEntity> mCachedPersonality;

    private volatile boolean singerDuelMatching;

    private AIChatConfigEntity aiXiaoTiConfig;

    private AIChatConfigEntity aiCzxConfig;

    private AIChatConfigEntity aiXiaoPaConfig;

    /**
     * Built on first use from the per-user store key by setHomePopupAutoShowTime or
     * getHomePopupAutoShowTime, then kept in memory for later calls.
     */
    private HomeAutoPopupRecordInfo autoPopupRecordInfo;

    public volatile long homePopupCheckInTime;

    /**
     * Each record is loaded once by its getter and then held; the matching setter writes back
     * whatever state that held object has after callers changed it.
     */
    private GiftRecord giftNoviceRecord;

    private GiftRecord giftGiveRecord;

    /**
     * The float-window list and its source array are replaced together by setRoomSuspensionList
     * and held only in memory.
     */
    private List<SuspensionInfo> mSuspensionList;

    /**
     * While true, getRegion skips its lazy store load and returns whatever is already cached,
     * possibly null.
     */
    private boolean openAreaModifyNextTime;

    /**
     * Memory-only connection parameters, one pair for the flash-duet room and one pair for the
     * normal room, set by the two update methods near the end of the class.
     */
    private String flashDuetRoomTrtcUserSig;
    private int flashDuetRoomTrtcAppId;

    private String trtcUserSig;
    private int trtcAppId;
    //新人的跳转操作
    private int newbieRedirection;


  /**
   * Runs only inside ins() under the class lock. Every cache starts at its not-loaded marker, the
   * remaining key-name fields get their strings, and the three LiveData objects exist before
   * initLiveData fills them from the store.
   */
  private BaseUserConfig() {
    HAS_BUILD_AI_3_CHAT_CONVERSATION = "has_build_ai_3_chat_conversation_%1$s";
    BACKPACK_MEMENTO = "backpack_memento";
    BACKPACK_GIFT = "backpack_gift";
    BACKPACK_DECORATION = "backpack_decoration";
    KEY_CONTRIBUTION = "contribution";
    mCacheOfUserLocationSwitch = Integer.MIN_VALUE;
    mCacheOfUserFollowNumber = Integer.MIN_VALUE;
    mCacheOfUserFansNumber = Integer.MIN_VALUE;
    mCacheOfUserContribution = Integer.MIN_VALUE;
    mCacheOfUserFansNewNumber = Integer.MIN_VALUE;
    mCacheOfUserCharmNumber = Long.MIN_VALUE;
    mCacheOfUserCurrentLevelNumber = Integer.MIN_VALUE;
    mCacheOfUserCurrentVipLevelNumber = Integer.MIN_VALUE;
    // -2147483648L is Integer.MIN_VALUE widened to long, the value getKdNum checks; the gold-coin
    // cache below uses the same number for getGoldCoinNum.
    mCacheOfUserKBeanNumber = -2147483648L;
    mCacheOfUserVipExpires = Long.MIN_VALUE;
    mCacheOfUserGoldCoinNumber = -2147483648L;
    mKdNumLock = new ReentrantLock();
    mGoldCoinNumLock = new ReentrantLock();
    RECORD_MY_PAGE_SCROLLING_DISTANCE = 0;
    interestIds = new AtomicReference<>();
    mWhetherUserFirstLogin = false;
    mNeedFirstShowGuide = false;
    KEY_PRE_SENT_GIFT_ID = "key_pre_sent_gift_id";
    mCacheOfPreSentGiftId = -1;
    USER_HOME_PAGE_DECORATIONSHOW = "user_home_page_decorationshow";
    USER_HOME_PAGE_DECORATIONSHOWCREATETIME = "user_home_page_decorationShowCreateTime";
    USER_CHARM_VALUE = "user_charm_value";
    USING_ON_MIC_EFFECT_ID = "using_on_mic_effect_id";
    USING_IN_MIC_EFFECT_ID = "using_in_mic_effect_id";
    SHOW_DECORATION_MENU = "show_decoration_menu";
    GUESS_RANK_WEB_URL = "guess_rank_web_url";
    GUESS_SONG_RANK_WEB_URL = "guess_song_rank_web_url";
    GOLD_SHOP_VERSION = "gold_shop_version";
    DRESS_PENDANT_REWARD = "dress_pendant_reward";
    DRESS_PANEL_REWARD = "dress_panel_reward";
    DRESS_CAR_REWARD = "dress_car_reward";
    DRESS_IN_MIC_REWARD = "dress_in_mic_reward";
    DRESS_ON_MIC_REWARD = "dress_on_mic_reward";
    CHAT_VISITOR = "chat_visitor";
    USER_BACKPACK = "user_backpack";
    CLAW_DOLL_USER_ID = "claw_doll_user_id";
    CLAW_DOLL_USER_BALANCE = "claw_doll_user_coin_num";
    CLAW_DOLL_USER_DIAMOND = "claw_doll_user_diamond_num";
    PRIVACY_CHARM_SWITCH = "privacy_charm_switch";
    PRIVACY_WALL_SWITCH = "privacy_wall_switch";
    ROOM_LABEL_SPECIAL_HINT = "room_label_special_hint";
    FEED_INVITATIONS = "feed_invitations";
    FEED_COLLECTION = "feed_collection";
    PROMO_RED_PACKETS = "promo_red_packets";
    HISTORY_ACCOMPANY_SING_TIMES = "key_report_history_accompany_sing_times";
    VISIT_REMIND = "visit_remind";
    SHOW_UPLOAD_BEATS = "show_upload_beats";
    USER_PAGE_YACHT_EXPIRES = "yachtExpires";
    USER_PAGE_YACHT_LEVEL = "yachtLevel";
    USER_PAGE_ISDISPLAY_YACHT = "isDisplayYacht";
    USER_VIP_LEVEL = "vipLevel";
    USER_PAGE_BACKPACK_TOTAL = "backpackTotal";
    USER_PAGE_YACHT_INFO_NOT_COMPLETE = "yachtInfo";
    USER_PAGE_YACHT_BIRTHDAY = "yachtBirthday";
    HOME_AUTO_POPUP_DIALOG_RECORD = "home_popup_auto_show_record";
    // The %d slot takes the numeric user id from getUserIdInt, one record per account.
    HOME_GIFT_PACKAGE_NOVICE_RECORD = "home_gift_package_novice_record_user_%d";
    HOME_GIFT_PACKAGE_GIVE_RECORD = "home_gift_package_give_record_user_%d";
    MOOD_RANK_NOTIFY = "mood_rank_notify";
    MOOD_RANK_REGION = "mood_rank_region";
    USING_CHAT_EFFECT_ID = "using_chat_effect_id";
    DRESS_CHAT_REWARD = "dress_chat_reward";
    DRESS_PROFILE_REWARD = "dress_profile_reward";
    NOTICE_SETTING_PRIVATE_CHAT_TOP_NOTICE = "notice_setting_private_chat_top_notice";
    NOTICE_SETTING_PRIVATE_CHAT_TOP_NOTICE_TIME = "notice_setting_private_chat_top_notice_time";
    NOTICE_SETTING_PUSH_PRIVATE_CHAT = "notice_setting_push_private_chat";
    NOTICE_SETTING_EXCLUDE_STAGE = "notice_setting_exclude_stage";
    NOTICE_SETTING_PUSH_ENTER_ROOM = "notice_setting_push_enter_room";
    NOTICE_SETTING_PUSH_VISIT = "notice_setting_push_visit";
    NOTICE_SETTING_ON_MIC = "notice_setting_on_mic";
    NOTICE_SETTING_CHAT_ROOM_OPEN = "notice_setting_chat_room_open";
    DAILY_TASK_BONUS = "daily_task_bonus";
    WANT_PLAY_NOTIFICATION_SWITCH = "want_play_notification_switch";
    SINGER_DUEL_RANK_WEB_URL = "singer_duel_rank_web_url";
    GUESS_DRAW_RANK_WEB_URL = "guess_draw_rank_web_url";
    mMoodRankRegion = new StickyMutableLiveData<>();
    mFamilyLiveData = new StickyMutableLiveData<>();
    mFamilyRoleLiveData = new StickyMutableLiveData<>();
    isShowRegression = false;
    isShowAppRatingDialog = false;
    singerDuelMatching = false;
    autoPopupRecordInfo = null;
    homePopupCheckInTime = 0L;
    giftNoviceRecord = null;
    giftGiveRecord = null;
    // 清除已保存的房间ID，再初始化 LiveData
    HelperUtils.getHelperInstance().remove("user_room_id");
    initLiveData();
  }

  /**
   * Reads the store only while the cache is null; once a value is cached, even an empty string, it
   * is returned without touching the store.
   */
  public String getUserProvince() {
    if (mCacheOfUserProvince == null) {
      mCacheOfUserProvince = HelperUtils.getHelperInstance().getUserProvince();
    }
    return mCacheOfUserProvince;
  }

  /**
   * Compares against the cache after mapping null to an empty string, so repeating the current
   * value costs no store write. The cache receives the mapped value while the store call receives
   * the argument exactly as passed.
   */
  public void setUserProvince(String province) {
    String value = province;
    if (value == null) {
      value = "";
    }
    if (TextUtils.equals(mCacheOfUserProvince, value)) {
      return;
    }
    mCacheOfUserProvince = value;
    HelperUtils.getHelperInstance().setUserProvince(province);
  }

  /*
   *定位城市
   */
  public String getUserCity() {
    if (mCacheOfUserCity == null) {
      mCacheOfUserCity = HelperUtils.getHelperInstance().getUserCity();
    }
    return mCacheOfUserCity;
  }

  /**
   * Same null-to-empty mapping and skip-if-equal rule as setUserProvince.
   */
  public void setUserCity(String city) {
    String value = city;
    if (value == null) {
      value = "";
    }
    if (TextUtils.equals(mCacheOfUserCity, value)) {
      return;
    }
    mCacheOfUserCity = value;
    HelperUtils.getHelperInstance().setUserCity(city);
  }

  /*
   *定位国家
   */
  public String getUserCountry() {
    if (mCacheOfUserCountry == null) {
      mCacheOfUserCountry = HelperUtils.getHelperInstance().getUserCountry();
    }
    return mCacheOfUserCountry;
  }

  /**
   * Same null-to-empty mapping and skip-if-equal rule as setUserProvince.
   */
  public void setUserCountry(String country) {
    String value = country;
    if (value == null) {
      value = "";
    }
    if (TextUtils.equals(mCacheOfUserCountry, value)) {
      return;
    }
    mCacheOfUserCountry = value;
    HelperUtils.getHelperInstance().setUserCountry(country);
  }

  /*
   *定位纬度
   */
  public String getUserLatitude() {
    if (mCacheOfUserLatitude == null) {
      mCacheOfUserLatitude = HelperUtils.getHelperInstance().getLatitude();
    }
    return mCacheOfUserLatitude;
  }

  /**
   * Here the null-to-empty mapping is applied to the parameter itself, so both the cache and the
   * store receive an empty string for null.
   */
  public void setUserLatitude(String latitude) {
    if (latitude == null) {
      latitude = "";
    }
    if (TextUtils.equals(mCacheOfUserLatitude, latitude)) {
      return;
    }
    mCacheOfUserLatitude = latitude;
    HelperUtils.getHelperInstance().setLatitude(latitude);
  }

  /*
   *定位经度
   */
  public String getUserLongitude() {
    if (mCacheOfUserLongitude == null) {
      mCacheOfUserLongitude = HelperUtils.getHelperInstance().getLongitude();
    }
    return mCacheOfUserLongitude;
  }

  /**
   * Same null-to-empty mapping and skip-if-equal rule as setUserProvince.
   */
  public void setUserLongitude(String longitude) {
    String value = longitude;
    if (value == null) {
      value = "";
    }
    if (TextUtils.equals(mCacheOfUserLongitude, value)) {
      return;
    }
    mCacheOfUserLongitude = value;
    HelperUtils.getHelperInstance().setLongitude(longitude);
  }

  /*
   *定位开关
   */
  public boolean isUserLocationSwitchOn() {

    // Only the value 1 counts as on; 0, 2 or any other stored number reads as off.
    return getUserLocationSwitch() == 1;
  }

  public int getUserLocationSwitch() {
    // Any negative cache, including the Integer.MIN_VALUE marker, triggers a store read.
    if (mCacheOfUserLocationSwitch < 0) {
      mCacheOfUserLocationSwitch = HelperUtils.getHelperInstance().getLocationSwitch();
    }
    return mCacheOfUserLocationSwitch;
  }

  /**
   * Writes through only when the value differs from the cache. A negative argument is cached and
   * stored, but makes the next getUserLocationSwitch read the store again.
   */
  public void setUserLocationSwitch(int locationSwitch) {
    if (mCacheOfUserLocationSwitch == locationSwitch) {
      return;
    }
    mCacheOfUserLocationSwitch = locationSwitch;
    HelperUtils.getHelperInstance().setLocationSwitch(locationSwitch);
  }

  /**
   * 偶遇开关，1 表示开启
   */
  public void setMeetSwitch(int enable) {
    // Unlike the cached fields above, these switches have no memory copy: every get reads the
    // store with default 0, and each has* helper compares with 1.
    HelperUtils.getHelperInstance().setValue(USER_MEET_SWITCH, enable);
  }

  public int getMeetSwitch() {
    return HelperUtils.getHelperInstance().getIValue(USER_MEET_SWITCH, 0);
  }

  public boolean hasMeetSwitch() {
    return getMeetSwitch() == 1;
  }

    public void setDistanceSwitch(int switchValue) {
        HelperUtils.getHelperInstance().setValue("user_distance_switch", switchValue);
    }

    public int getDistanceSwitch() {
        return HelperUtils.getHelperInstance().getIValue("user_distance_switch", 0);
    }

    /**
     * 是否有距离开关
     */
    public boolean hasDistanceSwitch() {
        return getDistanceSwitch() == 1;
    }

    public void setFansAndFollowSwitch(int switchValue) {
        HelperUtils.getHelperInstance().setValue("user_fans_and_follow_switch", switchValue);
    }

    public int getFansAndFollowSwitch() {
        return HelperUtils.getHelperInstance().getIValue("user_fans_and_follow_switch", 0);
    }

    /**
     * Example: a stored code that matches a region is resolved once and cached. An empty stored
     * code is passed to findRegionCodeByBrevityCode as is, and a null result is not cached, so the
     * lookup repeats on every call.
     */
    public RegionCodesEntity getRegion() {
        if (mUserRegion == null) {
            if (!openAreaModifyNextTime) {
                String regionCode = HelperUtils.getHelperInstance().getSValue("user_region", "");
                RegionCodesGenerator locationCodes = new RegionCodesGenerator();
                mUserRegion = locationCodes.findRegionCodeByBrevityCode(regionCode);
            }
        }
        return mUserRegion;
    }

    /**
     * A null region clears the cache and stores an empty string, which a later getRegion passes
     * back to findRegionCodeByBrevityCode.
     */
    public void setRegion(RegionCodesEntity region) {
        this.mUserRegion = region;
        HelperUtils.getHelperInstance().setValue("user_region", this.mUserRegion == null ? "" : this.mUserRegion.brevityCode);
    }

    /**
     * Only gates the lazy load in getRegion; a region already cached is still returned while this
     * is true.
     */
    public void setOpenAreaModifyNextTime(boolean openAreaModifyNextTime) {
        this.openAreaModifyNextTime = openAreaModifyNextTime;
    }

    public boolean isOpenAreaModifyNextTime() {
        return openAreaModifyNextTime;
    }

    /**
     * 是否有关注粉丝开关
     */
    public boolean hasFansAndFollowSwitch() {
        return getFansAndFollowSwitch() == 1;
    }

    public void setHasInterests(int value) {
        HelperUtils.getHelperInstance().setValue("user_has_interests", value);
    }

    public int getHasInterests() {
        return HelperUtils.getHelperInstance().getIValue("user_has_interests", 0);
    }

    /**
     * 是否显示兴趣引导页（已登录且未选择过兴趣）
     */
    public boolean hasInterestGuide() {
        // True only for a signed-in user whose stored has-interests flag is 0. The flag defaults
        // to 0, so it is also true before any profile has been saved.
        int hasInterests = getHasInterests();
        return isLogin() && hasInterests == 0;
    }

    /**
     * 我的装扮开关
     *
     * @param value
     */
    public void setDressSwitch(int value) {
        HelperUtils.getHelperInstance().setValue("user_dress_switch", value);
    }

    public int getDressSwitch() {
        // Defaults to 1, so the dress section counts as shown until a saved value says otherwise.
        return HelperUtils.getHelperInstance().getIValue("user_dress_switch", 1);
    }

    public boolean hasDressSwitch() {
        return getDressSwitch() == 1;
    }

    /**
     * 收到免费红包结果刷新红点
     *
     * @param isNotify 1-需要显示红点
     */
    public void setFreeBoxCount(int isNotify) {
        HelperUtils.getHelperInstance().setValue("user_free_box", isNotify);
    }

    public boolean getHasFreeBoxCount() {
        // Only a stored 1 means there is a free box to flag; the default 0 and any other number
        // read as none.
        return HelperUtils.getHelperInstance().getIValue("user_free_box", 0)==1;
    }

    public String getChatLocation() {
        // Empty whenever the location switch is not 1; otherwise LocationUtil builds the display
        // text from the cached country, province and city, each of which may load from the store
        // here.
        if (!isUserLocationSwitchOn()) {
            return "";
        }
        return LocationUtil.getDisplayLocation(getUserCountry(), getUserProvince(), getUserCity());
    }

    /**
     * Holds the same class lock that ins() uses, so no new object is built while the wipe runs. It
     * clears every key in the store behind getHelperInstance, while keys in the
     * getHelperAppInstance store stay. It drops the singleton and resets this object's caches to
     * their markers for any code still holding a reference. Only the mood-rank LiveData is reset;
     * the family and role LiveData of this object keep their values.
     */
    public void removeAll() {
        synchronized (BaseUserConfig.class) {
            HelperUtils.getHelperInstance().removeAllWithResult();

            // After this, ins() returns a new object whose constructor and initLiveData read the
            // now-empty store.
            instance = null;
            mCacheOfUserId = null;
            mCacheOfUserNickname = null;
            mCacheOfAnswerUserId = null;
            mCacheOfUserIdInt = 0;
            mCacheOfUserPortrait = null;
            mCacheOfUserGender = null;

            mCacheOfRoomId = null;
            mCacheOfRoomName = null;
            mCacheOfRoomPassword = null;
            mCacheOfRoomType = null;

            mCacheOfUserCountry = null;
            mCacheOfUserProvince = null;
            mCacheOfUserCity = null;
            mCacheOfUserLatitude = null;
            mCacheOfUserLongitude = null;
            mCacheOfUserLocationSwitch = Integer.MIN_VALUE;

            mCacheOfUserFollowNumber = Integer.MIN_VALUE;
            mCacheOfUserFansNumber = Integer.MIN_VALUE;
            mCacheOfUserContribution = Integer.MIN_VALUE;
            mCacheOfUserFansNewNumber = Integer.MIN_VALUE;
            mCacheOfUserCharmNumber = Long.MIN_VALUE;
            mCacheOfUserCurrentLevelNumber = Integer.MIN_VALUE;

            mCacheOfUserCurrentVipLevelNumber = Integer.MIN_VALUE;
            mCacheOfUserVipExpires = Long.MIN_VALUE;

            // Integer.MIN_VALUE widened to long is the marker getKdNum and getGoldCoinNum look
            // for, so the next read loads from the cleared store.
            mCacheOfUserKBeanNumber = Integer.MIN_VALUE;
            mCacheOfUserGoldCoinNumber = Integer.MIN_VALUE;

            mCosPlayInfo = null;

            AccompanyCollectManager.ins().clear();
            clearLiveData();
        }
    }

    public boolean isLogin() {
        // Requires both a valid token and a user id other than "0"; getUserId may load the id from
        // the store here.
        return UserToken.valid() && !TextUtils.equals("0", getUserId());
    }

    public boolean isLogin(String userId) {
        // Checks whether a given id is the signed-in user. Empty and "0" never match, and the
        // comparison is by string, so "007" does not match a stored "7".
        return !TextUtils.isEmpty(userId)
                && !TextUtils.equals("0", userId)
                && TextUtils.equals(userId, getUserId());
    }

    public boolean isLogin(int userIdInt) {
        // Compares against the cached int only, so it returns false until getUserId or setUserId
        // has filled mCacheOfUserIdInt in this object. An id of 0 never matches.
        return userIdInt != 0 && userIdInt == getUserIdInt();
    }

    /**
     * 设置是否为首次登陆
     */
    public void setFirstLogin(boolean mWhetherUserFirstLogin) {
        this.mWhetherUserFirstLogin = mWhetherUserFirstLogin;
    }

    /**
     * 获取是否为首次登陆
     *
     * @return mWhetherUserFirstLogin
     */
    public boolean getFirstLogin() {
        return mWhetherUserFirstLogin;
    }

    /**
     * 设置是否需要展示引导view
     *
     * @param isFirstShowGuide
     */
    public void setFirstShowGuide(boolean isFirstShowGuide) {
        this.mNeedFirstShowGuide = isFirstShowGuide;
    }

    /**
     * 获取是否展示引导view
     *
     * @return isFirstShowGuide
     */
    public boolean getFirstShowGuide() {
        return mNeedFirstShowGuide;
    }

    /**
     * 设置用户id
     *
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        // null 按 "0" 参与比较，但缓存仍保存传入值
        String compareId = userId == null ? String.valueOf(0) : userId;

        // Example: with the cache at "0", a call with null returns here without writing. With the
        // cache at null, a call with null passes, caches null and writes null to the store.
        if (TextUtils.equals(mCacheOfUserId, compareId)) {
            return;
        }

        mCacheOfUserId = userId;

        // Example: "12345" gives 12345, while "abc" or an id beyond the int range such as
        // "3000000000" throws NumberFormatException and leaves 0.
        if (!TextUtils.isEmpty(mCacheOfUserId)) {
            try {
                mCacheOfUserIdInt = Integer.parseInt(mCacheOfUserId);
            } catch (NumberFormatException e) {
                mCacheOfUserIdInt = 0;
            }
        } else {
            mCacheOfUserIdInt = 0;
        }

        HelperUtils.getHelperInstance().setUserId(mCacheOfUserId);
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public String getUserId() {
        // Loads the id with default "0" and derives the int copy in the same step. This is the
        // only lazy path that fills getUserIdInt.
        if (mCacheOfUserId == null) {
            mCacheOfUserId = HelperUtils.getHelperInstance().getUserId(String.valueOf(0));

            if (!TextUtils.isEmpty(mCacheOfUserId)) {
                try {
                    mCacheOfUserIdInt = Integer.parseInt(mCacheOfUserId);
                } catch (NumberFormatException e) {
                    mCacheOfUserIdInt = 0;
                }
            } else {
                mCacheOfUserIdInt = 0;
            }
        }
        return mCacheOfUserId;
    }


    /**
     * Same comparison rule as setUserId: null compares as "0", but null is what gets cached and
     * stored. No int copy is kept for this id.
     */
    public void setAnswerUserId(String userId) {
        String compareId = userId == null ? String.valueOf(0) : userId;
        if(TextUtils.equals(mCacheOfAnswerUserId,compareId)) {
            return;
        }
        mCacheOfAnswerUserId = userId;
        HelperUtils.getHelperInstance().setAnswerUserId(mCacheOfAnswerUserId);
    }

    public String getAnswerUserId() {
        if(mCacheOfAnswerUserId==null) {
            mCacheOfAnswerUserId = HelperUtils.getHelperInstance().getAnswerUserId(String.valueOf(0));
        }
        return mCacheOfAnswerUserId;
    }

    /**
     * 获取用户ID的int值
     * remind {@link #setUserId(String)}
     *
     * @return 用户ID的int值
     */
    public int getUserIdInt() {
        // No lazy load: the value is only as current as the last setUserId call or the first
        // getUserId call in this object.
        return mCacheOfUserIdInt;
    }

    public void setUserNickname(String nickname) {
        // Skip-if-equal write-through. A null nickname clears the cache, so the next
        // getUserNickname reads the store again.
        if (TextUtils.equals(mCacheOfUserNickname, nickname)) {
            return;
        }
        mCacheOfUserNickname = nickname;
        HelperUtils.getHelperInstance().setUserNickname(mCacheOfUserNickname);
    }

    public String getUserNickname() {
        if (mCacheOfUserNickname == null) {
            mCacheOfUserNickname = HelperUtils.getHelperInstance().getUserNickname();
        }
        return mCacheOfUserNickname;
    }

    public String getUserPortrait() {
        if (mCacheOfUserPortrait == null) {
            mCacheOfUserPortrait = HelperUtils.getHelperInstance().getUserPortrait();
        }
        return mCacheOfUserPortrait;
    }

    public String getUserDressPendantUri() {
        // Reads the pendant decoration JSON from the store on every call and returns its slice
        // image, or null when nothing is stored or it fails to parse.
        return getDressInfoUri(DecorationConfig.Pendant);
    }

    public void setUserPortrait(String portrait) {
        if (TextUtils.equals(mCacheOfUserPortrait, portrait)) {
            return;
        }
        mCacheOfUserPortrait = portrait;
        HelperUtils.getHelperInstance().setUserPortrait(mCacheOfUserPortrait);
    }

    public int getGender() {
        if (mCacheOfUserGender == null) {
            mCacheOfUserGender = HelperUtils.getHelperInstance().getUserGender(0);
        }
        return mCacheOfUserGender;
    }

    public void setGender(int gender) {
        // The equality check only applies once the cache is loaded; before that, every call writes
        // through to the store.
        if (mCacheOfUserGender != null) {
            if (gender == mCacheOfUserGender) {
                return;
            }
        }
        mCacheOfUserGender = gender;
        HelperUtils.getHelperInstance().setUserGender(gender);
    }

    public String getRoomId() {
        if (mCacheOfRoomId == null) {
            mCacheOfRoomId = HelperUtils.getHelperInstance().getRoomId();
        }
        return mCacheOfRoomId;
    }

    public BaseUserConfig setRoomId(String roomId) {
        // Empty or null ids are ignored; the no-argument setRoomId is the way to clear the room.
        if (TextUtils.isEmpty(roomId)) {
            return this;
        }

        if (TextUtils.equals(mCacheOfRoomId, roomId)) {
            return this;
        }
        mCacheOfRoomId = roomId;
        HelperUtils.getHelperInstance().setRoomId(roomId);
        return this;
    }

    /**
     * Clears both the cache and the stored room id, so the next getRoomId reads the store again.
     */
    public void setRoomId() {
        mCacheOfRoomId = null;
        HelperUtils.getHelperInstance().setRoomId(null);
    }

    public void setRoomName(String roomName) {
        if (TextUtils.equals(mCacheOfRoomName, roomName)) {
            return;
        }
        mCacheOfRoomName = roomName;
        HelperUtils.getHelperInstance().setRoomName(mCacheOfRoomName);
    }

    public String getRoomName() {
        if (mCacheOfRoomName == null) {
            mCacheOfRoomName = HelperUtils.getHelperInstance().getRoomName();
        }
        return mCacheOfRoomName;
    }

    public BaseUserConfig setRoomType(RoomConfig.RoomTypeEnum roomType) {
        // Null is cached and stored as Unknown, so a cleared type still persists a code rather
        // than removing the key.
        if (roomType == null) {
            roomType = RoomConfig.RoomTypeEnum.Unknown;
        }

        if (mCacheOfRoomType == roomType) {
            return this;
        }
        mCacheOfRoomType = roomType;
        HelperUtils.getHelperInstance().setRoomType(mCacheOfRoomType.type);
        return this;
    }

    public RoomConfig.RoomTypeEnum getRoomType() {
        if (mCacheOfRoomType == null) {
            // RoomTypeEnum.look decodes the stored code, and whatever it returns is cached for
            // later calls.
            mCacheOfRoomType = RoomConfig.RoomTypeEnum.look(HelperUtils.getHelperInstance().getRoomType());
        }
        return mCacheOfRoomType;
    }

    public void setRoomPassword(String password) {
        if (TextUtils.equals(mCacheOfRoomPassword, password)) {
            return;
        }
        mCacheOfRoomPassword = password;
        HelperUtils.getHelperInstance().setRoomPassword(mCacheOfRoomPassword);
    }

    public String getRoomPassword() {
        if (mCacheOfRoomPassword == null) {
            mCacheOfRoomPassword = HelperUtils.getHelperInstance().getRoomPassword();
        }
        return mCacheOfRoomPassword;
    }

    public int getFollowNum() {
        if (mCacheOfUserFollowNumber == Integer.MIN_VALUE) {
            mCacheOfUserFollowNumber = HelperUtils.getHelperInstance().getFollowNum();
        }
        return mCacheOfUserFollowNumber;
    }

    public BaseUserConfig setFollowNum(int num) {
        // Negative counts become 0; for example, setFollowNum(-3) caches and stores 0. The store
        // is written only on change.
        num = Math.max(num, 0);
        if (mCacheOfUserFollowNumber != num) {
            mCacheOfUserFollowNumber = num;
            HelperUtils.getHelperInstance().setFollowNum(num);
        }
        return this;
    }

    public int getFansNum() {
        if (mCacheOfUserFansNumber == Integer.MIN_VALUE) {
            mCacheOfUserFansNumber = HelperUtils.getHelperInstance().getFansNum();
        }
        return mCacheOfUserFansNumber;
    }

    public BaseUserConfig setFansNum(int num) {
        num = Math.max(num, 0);
        if (mCacheOfUserFansNumber != num) {
            mCacheOfUserFansNumber = num;
            HelperUtils.getHelperInstance().setFansNum(num);
        }
        return this;
    }

    public int getFansNew() {
        if (mCacheOfUserFansNewNumber == Integer.MIN_VALUE) {
            // Stored under the new_fans key with default 0; setFansNew clamps negatives to 0 the
            // same way as the follow count.
            mCacheOfUserFansNewNumber = HelperUtils.getHelperInstance().getIValue("new_fans", 0);
        }
        return mCacheOfUserFansNewNumber;
    }

    public void setFansNew(int num) {
        num = Math.max(num, 0);
        if (mCacheOfUserFansNewNumber != num) {
            mCacheOfUserFansNewNumber = num;
            HelperUtils.getHelperInstance().setValue("new_fans", mCacheOfUserFansNewNumber);
        }
    }

    public void setContribution(int contribution) {
        // Not clamped, unlike the counts above; any changed value is cached and written through.
        if (mCacheOfUserContribution != contribution) {
            mCacheOfUserContribution = contribution;
            HelperUtils.getHelperInstance().setValue("contribution", mCacheOfUserContribution);
        }
    }

    public int getContribution() {
        if (mCacheOfUserContribution == Integer.MIN_VALUE) {
            mCacheOfUserContribution = HelperUtils.getHelperInstance().getIValue("contribution", 0);
        }
        return mCacheOfUserContribution;
    }

    public long getCharm() {
        if (mCacheOfUserCharmNumber == Long.MIN_VALUE) {
            mCacheOfUserCharmNumber = HelperUtils.getHelperInstance().getLValue("charm_num", 0L);
        }
        return mCacheOfUserCharmNumber;
    }

    public void setCharm(long charm) {
        // Charm is a long and is clamped at 0; for example, -10 becomes 0.
        charm = Math.max(charm, 0L);
        if (mCacheOfUserCharmNumber != charm) {
            mCacheOfUserCharmNumber = charm;
            HelperUtils.getHelperInstance().setValue("charm_num", mCacheOfUserCharmNumber);
        }
    }

    public int getLevel() {
        if (mCacheOfUserCurrentLevelNumber == Integer.MIN_VALUE) {
            mCacheOfUserCurrentLevelNumber = HelperUtils.getHelperInstance().getIValue("now_level", 1);
        }
        return mCacheOfUserCurrentLevelNumber;
    }

    public void setLevel(int level) {
        // Levels below 1 are raised to 1, matching the store default used by getLevel; for
        // example, setLevel(0) stores 1.
        level = Math.max(level, 1);
        if (mCacheOfUserCurrentLevelNumber != level) {
            mCacheOfUserCurrentLevelNumber = level;
            HelperUtils.getHelperInstance().setValue("now_level", mCacheOfUserCurrentLevelNumber);
        }
    }

    /**
     * Shorthand for clearing VIP: it stores 0, which hasBuyVip reads as no VIP.
     */
    public void setVipExpires() {
        setVipExpires(0L);
    }

    public void setVipExpires(long expires) {
        // Negative expiries become 0, so the stored value is either 0 or a non-negative time.
        if (expires < 0L) {
            expires = 0L;
        }

        if (mCacheOfUserVipExpires != expires) {
            mCacheOfUserVipExpires = expires;
            HelperUtils.getHelperInstance().setValue("key_vip_expires", expires);
        }
    }

    public long getVipExpires() {
        if (mCacheOfUserVipExpires == Long.MIN_VALUE) {
            mCacheOfUserVipExpires = HelperUtils.getHelperInstance().getLValue("key_vip_expires", 0L);
        }
        return mCacheOfUserVipExpires;
    }

    /**
     * 是否开通VIP
     */
    public boolean hasBuyVip() {
        // Any nonzero expiry counts, even one already in the past; isVipAvailable is the check
        // against the clock.
        return getVipExpires() != 0;
    }

    /**
     * VIP是否可用
     */
    public boolean isVipAvailable() {
        // Uses the server-adjusted time from TimeFormat rather than the raw device clock.
        return isVipAvailable(TimeFormat.getServerTimeMillisByLocal());
    }

    /**
     * VIP是否可用
     *
     * @param timestamp
     */
    public boolean isVipAvailable(long timestamp) {
        // Strictly greater: with an expiry of 1000, a timestamp of 999 is available and 1000 is
        // not. A stored 0 is never available for a non-negative timestamp.
        return getVipExpires() > timestamp;
    }

    /**
     * 金币数统一在爆炸的时候访问、增加或更改
     *
     * @param value
     */
    public void insKdNumOnBurst(long value) {
        // Updates only the cache under mKdNumLock, clamping the result at 0; saveKdNumOnBurst must
        // follow to persist it. Example: a balance of 50 plus -80 gives 0, and plus 20 gives 70.
        mKdNumLock.lock();
        try {
            long num = getKdNum() + value;
            if (num < 0L) {
                num = 0L;
            }

            if (mCacheOfUserKBeanNumber != num) {
                mCacheOfUserKBeanNumber = num;
            }
        } finally {
            mKdNumLock.unlock();
        }
    }

    /**
     * Returns the new balance after clamping. Example: 100 minus 30 leaves 70, and 100 minus 150
     * leaves 0. Like insKdNumOnBurst, it leaves the store untouched.
     */
    public long decKdNumOnBurst(long value) {
        mKdNumLock.lock();
        try {
            long result = getKdNum() - value;
            if (result < 0L) {
                result = 0L;
            }

            if (mCacheOfUserKBeanNumber != result) {
                mCacheOfUserKBeanNumber = result;
            }
            return result;
        } finally {
            mKdNumLock.unlock();
        }
    }

    public void saveKdNumOnBurst() {
        // Writes the cached balance without taking mKdNumLock. A cache still at its negative
        // unloaded marker is written as 0, so the balance should first be loaded through getKdNum
        // or an ins/dec call.
        HelperUtils.getHelperInstance().setValue("kd_num", mCacheOfUserKBeanNumber >= 0L ? mCacheOfUserKBeanNumber : 0L);
    }

    /**
     * 更新需要使用中的装扮信息
     *
     * @param info
     */
    public void updateUsingDressInfo(BaseInfo info) {
        // Dispatches on DecorationConfig.look of the info's type. A null info or an unrecognised
        // type leaves every stored decoration unchanged, and each branch's update method checks
        // the type again before writing.
        if (info == null) {
            return;
        }

        DecorationConfig dressType = DecorationConfig.look(info.getType());
        if (dressType == null) {
            return;
        }

        switch (dressType) {
            // 座驾
            case Ride:
                updateUsingCarDecoration(info);
                break;
            // 点歌台皮肤
            case Panel:
                updateUsingPanelDecoration(info);
                break;
            case Pendant:
                updateUsingPendantDecoration(info);
                break;
            // 聊天气泡
            case Chat:
                updateUsingBubbleDecoration(info);
                break;
            // 个人主页等级底图
            case Home:
                updateUsingProfileDecoration(info);
                break;
            default:
                break;
        }
    }

    /**
     * @param infos 加载的装扮信息，按每条元素的type字段分别缓存
     */
    public void updateAllUsingDressInfo(JSONArray infos) {
        // Starts by removing all five decoration keys, so a null or empty array leaves the user
        // wearing none.
        XMLSPUserExtend instance = HelperUtils.getHelperInstance();

        instance.remove("dress_info_car_json");
        instance.remove("dress_info_pendant_json");
        instance.remove("dress_info_panel_json");
        instance.remove("dress_info_bubble_json");
        instance.remove("dress_info_profile_json");

        if (infos != null && infos.length() > 0) {
            for (int i = 0; i < infos.length(); i++) {
                JSONObject jsonObject = infos.optJSONObject(i);
                if (jsonObject != null) {
                    String type = jsonObject.optString("type");
                    // Matches the type text exactly. Unknown types and null elements are skipped,
                    // and a later entry with the same type overwrites an earlier one.
                    switch (type) {
                        // 座驾
                        case "car":
                            instance.setValue("dress_info_car_json", jsonObject.toString());
                            break;

                        case "pendant":
                            instance.setValue("dress_info_pendant_json", jsonObject.toString());
                            break;

                        // 点歌台皮肤
                        case "panel":
                            instance.setValue("dress_info_panel_json", jsonObject.toString());
                            break;

                        // 聊天气泡
                        case "chatEffect":
                            instance.setValue("dress_info_bubble_json", jsonObject.toString());
                            break;

                        // 个人主页等级底图
                        case "profileEffect":
                            instance.setValue("dress_info_profile_json", jsonObject.toString());
                            break;

                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Null when the type has no key, nothing is stored, or the JSON fails to parse.
     */
    public String getDressInfoUri(DecorationConfig type) {
        DressDetailsInfo info = getDecorationInfo(type);
        return (info == null) ? null : info.getSliceImage();
    }

    /**
     * Maps the type to its store key; a null type, or any enum value outside these five, leaves
     * the key empty and returns null. Parse errors, including any thrown by the DressDetailsInfo
     * constructor, are swallowed and also give null.
     */
    public DressDetailsInfo getDecorationInfo(DecorationConfig decorationConfig) {
        String key = "";
        if (decorationConfig != null) {
            switch (decorationConfig) {
                case Ride:
                    key = "dress_info_car_json";
                    break;
                case Panel:
                    key = "dress_info_panel_json";
                    break;
                case Pendant:
                    key = "dress_info_pendant_json";
                    break;
                case Chat:
                    key = "dress_info_bubble_json";
                    break;
                case Home:
                    key = "dress_info_profile_json";
                    break;
            }
        }

        DressDetailsInfo ret = null;
        if (!TextUtils.isEmpty(key)) {
            String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    ret = new DressDetailsInfo(jsonObject, true);
                } catch (Exception ignored) {
                }
            }
        }
        return ret;
    }

    /**
     * Stores the info's JSON only when its type equals Ride's key. A null info or any other type
     * writes an empty string, which every reader treats as no decoration, so a null car in
     * onLoginSave clears the stored car.
     */
    public void updateUsingCarDecoration(BaseInfo baseInfo) {
        if (baseInfo != null && DecorationConfig.Ride.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_car_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_car_json", "");
        }
    }

    /**
     * Same read as getDecorationInfo(DecorationConfig.Ride): null when the key is empty or its
     * JSON does not parse.
     */
    public DressDetailsInfo getUsingCarDecoration() {
        String key = "dress_info_car_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Same store-or-clear rule as updateUsingCarDecoration, keyed on Panel.
     */
    public void updateUsingPanelDecoration(BaseInfo baseInfo) {
        if (baseInfo != null && DecorationConfig.Panel.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_panel_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_panel_json", "");
        }
    }

    public DressDetailsInfo getUsingPanelDecoration() {
        String key = "dress_info_panel_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Same store-or-clear rule as updateUsingCarDecoration, keyed on Chat.
     */
    public void updateUsingBubbleDecoration(BaseInfo baseInfo) {
        if (baseInfo != null && DecorationConfig.Chat.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_bubble_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_bubble_json", "");
        }
    }

    public DressDetailsInfo getUsingBubbleDecoration() {
        String key = "dress_info_bubble_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * 0 stands for no bubble, which is also the result when the stored JSON is empty or broken.
     */
    public int getUsingBubbleDecorationId() {
        int ret = 0;
        DressDetailsInfo dressDetailsInfo = getUsingBubbleDecoration();
        if (dressDetailsInfo != null) {
            ret = dressDetailsInfo.getDecorationId();
        }
        return ret;
    }


    /**
     * Same store-or-clear rule as updateUsingCarDecoration, keyed on Home.
     */
    public void updateUsingProfileDecoration(BaseInfo baseInfo) {
        if (baseInfo != null && DecorationConfig.Home.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_profile_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_profile_json", "");
        }
    }

    /**
     * 0 when no profile decoration is stored or its JSON fails to parse.
     */
    public int getUsingProfileDecorationId() {
        int ret = 0;
        DressDetailsInfo dressDetailsInfo = getUsingProfileDecoration();
        if (dressDetailsInfo != null) {
            ret = dressDetailsInfo.getDecorationId();
        }
        return ret;
    }

    public DressDetailsInfo getUsingProfileDecoration() {
        String key = "dress_info_profile_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Same store-or-clear rule as updateUsingCarDecoration, keyed on Pendant.
     */
    public void updateUsingPendantDecoration(BaseInfo baseInfo) {
        if (baseInfo != null && DecorationConfig.Pendant.key.equals(baseInfo.getType())) {
            String temp = baseInfo.toJsonString();
            HelperUtils.getHelperInstance().setValue("dress_info_pendant_json",
                    temp != null ? temp : "");
        } else {
            HelperUtils.getHelperInstance().setValue("dress_info_pendant_json", "");
        }
    }

    public DressDetailsInfo getUsingPendantDecoration() {
        String key = "dress_info_pendant_json";
        DressDetailsInfo ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DressDetailsInfo(jsonObject, true);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Parses the same pendant key as getUsingPendantDecoration, but into a DecorationEntity, the
     * type newUserInformation passes on.
     */
    private DecorationEntity getUsingPendantDecorationEntity() {
        String key = "dress_info_pendant_json";
        DecorationEntity ret = null;
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = new DecorationEntity(jsonObject);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }


    /**
     * 更新麦上飞入效果的ID
     *
     * @param animationId 动画效果ID
     */
    public void updateUsingInMicDecorationAnimationId(int animationId) {
        // Stored without a cache; onLoginSave and onSave(UserInformationEntity) reset it to 0 when
        // the response carries no dress info.
        HelperUtils.getHelperInstance().setValue("using_in_mic_effect_id", animationId);
    }

    /**
     * 获取当前麦上飞入所使用的效果的id
     *
     * @return 0 表示没有动画效果,其他的大于0的整数表示动画效果ID
     */
    public int getUsingInMicDecorationAnimationId() {
        return HelperUtils.getHelperInstance().getIValue("using_in_mic_effect_id", 0);
    }


    /**
     * 更新在麦上的动画效果
     *
     * @param animationId 动画效果ID
     */
    public void updateUsingOnMicDecorationAnimationId(int animationId) {
        HelperUtils.getHelperInstance().setValue("using_on_mic_effect_id", animationId);
    }

    /**
     * 获取当前在麦上所使用的效果的id
     *
     * @return 0 表示没有动画效果,其他的大于0的整数表示动画效果ID
     */
    public int getUsingOnMicDecorationAnimationId() {
        return HelperUtils.getHelperInstance().getIValue("using_on_mic_effect_id", 0);
    }

    /**
     * 装扮退回，默认使用状态清空(有状态的装扮)
     *
     * @param type   装扮类型
     * @param effect 装扮ID
     */
    public void dressBack(int type, int effect) {
        // Type codes: 1 car (Ride), 2 pendant, 3 panel, 4 chat bubble, 5 profile (Home). A stored
        // decoration is cleared only when its id equals effect, so returning an item the user is
        // not wearing changes nothing, and other type codes are ignored.
        switch (type) {
            case 1:     //座驾
                final DressDetailsInfo carInfo = getDecorationInfo(DecorationConfig.Ride);
                if (carInfo != null && carInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_car_json", "");
                }
                break;
            case 2:     //麦上饰品
                final DressDetailsInfo commodityInfo = getDecorationInfo(DecorationConfig.Pendant);
                if (commodityInfo != null && commodityInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_pendant_json", "");
                }
                break;
            case 3:     //背景
                final DressDetailsInfo backgroundInfo = getDecorationInfo(DecorationConfig.Panel);
                if (backgroundInfo != null && backgroundInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_panel_json", "");
                }
                break;
            case 4:     //聊天气泡
                final DressDetailsInfo bubbleInfo = getDecorationInfo(DecorationConfig.Chat);
                if (bubbleInfo != null && bubbleInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_bubble_json", "");
                }
                break;
            case 5:     //个人主页特效
                final DressDetailsInfo profileInfo = getDecorationInfo(DecorationConfig.Home);
                if (profileInfo != null && profileInfo.getDecorationId() == effect) {
                    HelperUtils.getHelperInstance().setValue("dress_info_profile_json", "");
                }
                break;
        }
    }

    /**
     * The reminder counters from here on are plain int keys with default 0 and no memory cache.
     */
    public void setCarDecorationRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("dress_car", count);
    }

    public int getCarDecorationRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("dress_car", 0);
    }

    public void setPanelDecorationRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("dress_bg", count);
    }

    public int getPanelDecorationRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("dress_bg", 0);
    }

    public void setPendantDecorationRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("dress_pendant", count);
    }

    public int getPedantDecorationRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("dress_pendant", 0);
    }

    public void setInMicQueueEffectRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("in_mic_queue_effect", count);
    }

    public int getInMicQueueEffectRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("in_mic_queue_effect", 0);
    }

    public void setChatBubbleRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("im_bubble", count);
    }

    public int getChatBubbleRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("im_bubble", 0);
    }

    public void setProfileEffectRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("home_effect", count);
    }

    public int getProfileEffectRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("home_effect", 0);
    }

    /**
     * 宝箱
     */
    public void setBackpackTreasureRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("backpack_treasure", count);
    }

    /**
     * 宝箱
     */
    public int getBackpackTreasureRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("backpack_treasure", 0);
    }

    /**
     * Sum of the free-gift, decoration, memento and treasure counters, each read from the store on
     * this call.
     */
    public int getBackPackRemindTotalCount() {
        return getBackpackFreeGiftRemindCount()
                + getBackpackDecorationRemindCount()
                + getBackpackMementoRemindCount()
                + getBackpackTreasureRemindCount();
    }

    public void setBackpackMementoRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("backpack_memento", count);
    }

    public int getBackpackMementoRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("backpack_memento", 0);
    }

    public void setBackpackFreeGiftRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("backpack_gift", count);
    }

    public int getBackpackFreeGiftRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("backpack_gift", 0);
    }

    public void setBackpackDecorationRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("backpack_decoration", count);
    }

    public int getBackpackDecorationRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("backpack_decoration", 0);
    }

    /**
     * 标记显示新勋章提示
     *
     * @param flage 是否显示
     */
    public void setNewMedalShow(int flage) {
        HelperUtils.getHelperInstance().setValue("new_medal_show", flage);
    }

    /**
     * 获取当前是否显示新勋章提示
     */
    public int getNewMedalShow() {
        return HelperUtils.getHelperInstance().getIValue("new_medal_show", 0);
    }

    /**
     * 标记设置里金曲排行榜是否打开
     *
     * @param isOpen false 否 true 开
     */
    public void setGoldenMelodySettingOpen(boolean isOpen) {
        // Kept in the getHelperAppInstance store, so removeAll does not reset it; it reads as open
        // when never saved.
        HelperUtils.getHelperAppInstance().setValue("golden_melody_setting_open", isOpen);
    }

    /**
     * 获取当前金曲排行榜是否打开
     */
    public boolean getGoldenMelodySettingOpen() {
        return HelperUtils.getHelperAppInstance().getBValue("golden_melody_setting_open", true);
    }

    public void setOnMicQueueEffectRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue("on_mic_queue_effect", count);
    }

    public int getOnMicQueueEffectRemindCount() {
        return HelperUtils.getHelperInstance().getIValue("on_mic_queue_effect", 0);
    }


    public long getKdNum() {
        // Under mKdNumLock, loads from the store with default 0 only while the cache still equals
        // the Integer.MIN_VALUE marker.
        mKdNumLock.lock();
        try {
            if (mCacheOfUserKBeanNumber == Integer.MIN_VALUE) { // 代表从来没有取过缓存
                mCacheOfUserKBeanNumber = HelperUtils.getHelperInstance()
                        .getLValue("kd_num", 0L);
            }
            return mCacheOfUserKBeanNumber;
        } finally {
            mKdNumLock.unlock();
        }
    }

    /**
     * Negative input is cached and stored as 0, and the store is written only when the clamped
     * value differs from the cache. The lock is taken before the try, so the unlock in finally
     * always pairs with a held lock.
     */
    public void setKdNum(long num) {
        mKdNumLock.lock();
        long tempNumber = (num < 0) ? 0 : num;
        try {
            if (mCacheOfUserKBeanNumber != tempNumber) { // 判断和上次是否一样,一样则不再写入
                mCacheOfUserKBeanNumber = tempNumber;
                HelperUtils.getHelperInstance()
                        .setValue("kd_num", (num < 0) ? 0L : num);
            }
        } finally {
            mKdNumLock.unlock();
        }
    }

    /**
     * Same clamp-and-compare rule as setKdNum under its own lock; returns this so calls can be
     * chained.
     */
    public BaseUserConfig setGoldCoinNum(long num) {
        mGoldCoinNumLock.lock();
        long tempNumber = (num < 0) ? 0 : num;
        try {
            if (mCacheOfUserGoldCoinNumber != tempNumber) { // 判断和上次是否一样,一样则不再写入
                mCacheOfUserGoldCoinNumber = tempNumber;
                HelperUtils.getHelperInstance()
                        .setValue("gold_coin_num", (num < 0) ? 0L : num);
            }
        } finally {
            mGoldCoinNumLock.unlock();
        }
        return this;
    }

    /**
     * Same lazy load as getKdNum: reads the store with default 0 only while the cache equals the
     * marker.
     */
    public long getGoldCoinNum() {
        mGoldCoinNumLock.lock();
        try {
            if (mCacheOfUserGoldCoinNumber == Integer.MIN_VALUE) { // 代表从来没有取过缓存
                mCacheOfUserGoldCoinNumber = HelperUtils.getHelperInstance()
                        .getLValue("gold_coin_num", 0L);
            }
            return mCacheOfUserGoldCoinNumber;
        } finally {
            mGoldCoinNumLock.unlock();
        }
    }

    public void setFashionNum(long num) {
        // Clamped at 0 and kept only in the store, with no memory cache.
        HelperUtils.getHelperInstance().setValue("fashion\uff3fnum", (num < 0) ? 0L : num);
    }

    public long getFashionNum() {
        return HelperUtils.getHelperInstance().getLValue("fashion\uff3fnum", 0L);
    }

    public void setCanExchangeTask(int canExchangeTask) {
        HelperUtils.getHelperInstance().setValue("can_exchange_task", canExchangeTask);
    }

    public int getCanExchangeTask() {
        return HelperUtils.getHelperInstance().getIValue("can_exchange_task", 0);
    }

    public void setDailyTaskBonus(int dailyTaskBonus) {
        HelperUtils.getHelperInstance().setValue("daily_task_bonus", dailyTaskBonus);
    }

    public int getDailyTaskBonus() {
        return HelperUtils.getHelperInstance().getIValue("daily_task_bonus", 0);
    }

    public void setTaskId(String id) {
        HelperUtils.getHelperInstance().setValue("task_id", id);
    }

    public String getTaskId() {
        return HelperUtils.getHelperInstance().getSValue("task_id", "");
    }

    public String getShareLink() {
        // When nothing is saved, returns a built-in hint text instead of an empty string.
        return HelperUtils.getHelperInstance().getSValue("share_share_link", "每天 邀请好友 3次可以获取90K豆");
    }

    public void setShareLink(String shareLink) {
        HelperUtils.getHelperInstance().setValue("share_share_link", shareLink);
    }

    public String getShareText() {
        return HelperUtils.getHelperInstance().getSValue("share_text", "");
    }

    public void setShareText(String shareText) {
        HelperUtils.getHelperInstance().setValue("share_text", shareText);
    }

    public void setStealth(int isStealth) {
        HelperUtils.getHelperInstance().setValue("stealth", isStealth);
    }

    public int getStealth() {
        return HelperUtils.getHelperInstance().getIValue("stealth", 0);
    }

    public void setVisitStealth(int isStealth) {
        HelperUtils.getHelperInstance().setValue("visit_stealth", isStealth);
    }

    public int getVisitStealth() {
        return HelperUtils.getHelperInstance().getIValue("visit_stealth", 0);
    }


    public boolean hasVisitStealth() {
        return getVisitStealth() == 1;
    }

    public void setDisplayVip(int isDisplay) {
        HelperUtils.getHelperInstance().setValue("display_vip", isDisplay);
    }

    public int getDisplayVip() {
        return HelperUtils.getHelperInstance().getIValue("display_vip", 0);
    }

    public long getYachtExpires() {
        return HelperUtils.getHelperInstance().getLValue("yachtExpires", 0L);
    }

    /**
     * All three must hold: display flag 1, expiry later than now, level above 0. Example: expiry
     * 500, now 400, level 2, display 1 gives true; the same with display 0 gives false.
     */
    public boolean getYachtAvailable(long now) {
        return isDisplayYacht() && getYachtExpires() > now && getYachtLevel() > 0;
    }

    // 私人游艇
    public boolean isPrivateYacht(long now) {
        // Same test as getYachtAvailable without the display flag, so a hidden yacht still counts
        // here.
        return getYachtExpires() > now && getYachtLevel() > 0;
    }

    public void setYachtExpires(long yatchExpires) {
        HelperUtils.getHelperInstance().setValue("yachtExpires", yatchExpires);
    }

    public int getYachtLevel() {
        return HelperUtils.getHelperInstance().getIValue("yachtLevel", 0);
    }

    public void setYachtLevel(int yachtLevel) {
        HelperUtils.getHelperInstance().setValue("yachtLevel", yachtLevel);
    }

    public boolean isDisplayYacht() {
        return HelperUtils.getHelperInstance().getIValue("isDisplayYacht", 0) == 1;
    }

    public int getDisplayYacht() {
        return HelperUtils.getHelperInstance().getIValue("isDisplayYacht", 0);
    }

    public void setDisplayYacht(int isDisplayYacht) {
        HelperUtils.getHelperInstance().setValue("isDisplayYacht", isDisplayYacht);
    }

    /**
     * 贵族等级
     */
    public int getVipLevel() {
        // Lazy load with default 0 while the cache equals Integer.MIN_VALUE.
        if (mCacheOfUserCurrentVipLevelNumber == Integer.MIN_VALUE) {
            mCacheOfUserCurrentVipLevelNumber = HelperUtils.getHelperInstance()
                    .getIValue("vipLevel", 0);
        }
        return mCacheOfUserCurrentVipLevelNumber;
    }

    public void setVipLevel(int level) {
        final int temp = Math.max(level, 0); // 小于0按0处理
        if (mCacheOfUserCurrentVipLevelNumber != temp) {
            mCacheOfUserCurrentVipLevelNumber = temp;
            HelperUtils.getHelperInstance()
                    .setValue("vipLevel", mCacheOfUserCurrentVipLevelNumber);
        }
    }

    public boolean getNewAnchor() {
        return HelperUtils.getHelperInstance().getIValue("new_anchor", 0) == 1;
    }

    public void setNewAnchor(int newAnchor) {
        HelperUtils.getHelperInstance().setValue("new_anchor", newAnchor);
    }

    public boolean hasDisplayVip() {
        return getDisplayVip() == 1;
    }

    public void setIsBuyMicrophone(boolean isBuyMicrophone) {
        HelperUtils.getHelperInstance().setValue("is_buy_microphone", isBuyMicrophone);
    }

    public boolean isBuyMicrophone() {
        return HelperUtils.getHelperInstance().getBValue("is_buy_microphone", false);
    }

    public void setFeedLike(int fellLike) {
        HelperUtils.getHelperInstance().setValue("feed_like", fellLike);
    }

    /**
     * Boolean overload stores 1 or 0 through the int setter and returns this for chaining.
     */
    public BaseUserConfig setFeedLike(boolean fellLike) {
        setFeedLike(fellLike ? 1 : 0);
        return this;
    }

    /**
     * The feed notice switches default to -1, meaning never set. The has* helpers only return true
     * for 1, so -1 and 0 both read as off.
     */
    public int getFeedGift() {
        return HelperUtils.getHelperInstance().getIValue("feed_gift", -1); // 默认是-1
    }

    public boolean hasFeedGift() {
        return getFeedGift() == 1;
    }

    public void setFeedGift(int feedGift) {
        HelperUtils.getHelperInstance().setValue("feed_gift", feedGift);
    }

    public BaseUserConfig setFeedGift(boolean gift) {
        setFeedGift(gift ? 1 : 0);
        return this;
    }

    public int getFeedChorus() {
        return HelperUtils.getHelperInstance().getIValue("feed_chorus", -1); // 默认是-1
    }

    public boolean hasFeedChorus() {
        return getFeedChorus() == 1;
    }

    public void setFeedChorus(int feedChorus) {
        HelperUtils.getHelperInstance().setValue("feed_chorus", feedChorus);
    }

    public BaseUserConfig setFeedChorus(boolean chorus) {
        setFeedChorus(chorus ? 1 : 0);
        return this;
    }

    public int getFeedLike() {
        return HelperUtils.getHelperInstance().getIValue("feed_like", -1); // 默认是-1
    }

    public boolean hasFeedLike() {
        return getFeedLike() == 1;
    }

    public void setFeedComment(int feedComment) {
        HelperUtils.getHelperInstance().setValue("feed_comment", feedComment);
    }

    public BaseUserConfig setFeedComment(boolean comment) {
        setFeedComment(comment ? 1 : 0);
        return this;
    }

    public int getFeedComment() {
        return HelperUtils.getHelperInstance().getIValue("feed_comment", -1); // 默认是-1
    }

    public boolean hasFeedComment() {
        return getFeedComment() == 1;
    }

    public void setFeedFollows(int feedFollows) {
        HelperUtils.getHelperInstance().setValue("feed_follows", feedFollows);
    }

    public BaseUserConfig setFeedFollows(boolean feedFollows) {
        setFeedFollows(feedFollows ? 1 : 0);
        return this;
    }

    public int getFeedFollows() {
        return HelperUtils.getHelperInstance().getIValue("feed_follows", -1); // 默认是-1
    }

    public boolean hasFeedFollows() {
        return getFeedFollows() == 1;
    }

    public void setBirthday(String birthday) {
        HelperUtils.getHelperInstance().setValue("user_birthday", birthday);
    }

    public void setBirthYear(String birthday) {
        HelperUtils.getHelperInstance().setValue("user_birth_year", birthday);
    }

    public String getBirthday() {
        return HelperUtils.getHelperInstance().getSValue("user_birthday", "");
    }

    public String getBirthYear() {
        return HelperUtils.getHelperInstance().getSValue("user_birth_year", "");
    }

    public void setBirthdayPublic(int isBirthdayPublic) {
        HelperUtils.getHelperInstance().setValue("user_birthday_public", isBirthdayPublic);
    }

    public void setZodiac(int zodiac) {
        HelperUtils.getHelperInstance().setValue("user_zodiac", zodiac);
    }

    public int getZodiac() {
        return HelperUtils.getHelperInstance().getIValue("user_zodiac", 0);
    }

    public void setWorkingField(int workingId) {
        HelperUtils.getHelperInstance().setValue("user_working_field", workingId);
    }

    /**
     * Looks the stored id up through UserMetaManager; the id defaults to -1 when never saved.
     */
    public String getWorkingField() {
        return UserMetaManager.ins().getWorkingFieldById(getWorkingFieldId());
    }

    public int getWorkingFieldId() {
        return HelperUtils.getHelperInstance().getIValue("user_working_field", -1);
    }

    public void setIndustry(int industryId) {
        HelperUtils.getHelperInstance().setValue("user_industry", industryId);
    }

    public String getIndustry() {
        return UserMetaManager.ins().getIndustryById(getIndustryId());
    }

    public int getIndustryId() {
        return HelperUtils.getHelperInstance().getIValue("user_industry", -1);
    }

    public void setEmotionalId(int emotionalId) {
        HelperUtils.getHelperInstance().setValue("user_emotional", emotionalId);
    }

    public String getEmotional() {
        return UserMetaManager.ins().getEmotionalById(getEmotionalId());
    }

    public int getEmotionalId() {
        return HelperUtils.getHelperInstance().getIValue("user_emotional", -1);
    }

    public void setSignature(String signature) {
        HelperUtils.getHelperInstance().setValue("user_signature", signature);
    }

    public String getSignature() {
        return HelperUtils.getHelperInstance().getSValue("user_signature", "");
    }

    /**
     * Double-checked locking: the unlocked read skips the monitor once an instance exists, and the
     * second check inside stops two threads from both constructing one.
     */
    public static BaseUserConfig ins() {
        if (instance == null) {
            synchronized (BaseUserConfig.class) {
                if (instance == null) {
                    instance = new BaseUserConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the store's sync result, which onLoginSave passes back to its caller.
     */
    private boolean syncForcedSave() {
        return HelperUtils.getHelperInstance().sync();
    }

    /**
     * Snapshot built from the getters, each of which may load its value from the store. The id
     * comes from getUserIdInt, which is only filled after getUserId or setUserId has run.
     */
    public BaseUserEntity newUserEntity() {
        BaseUserEntity user = new BaseUserEntity(getUserIdInt(), getUserNickname(), getUserPortrait(), getGender(), getLevel(), getVipExpires(), getDisplayVip(),getYachtExpires(),getYachtLevel(),getDisplayYacht(),getVipLevel());
        return user;
    }

    /**
     * Adds charm, fan and follow counts, the pendant decoration parsed as a DecorationEntity, and
     * the current family LiveData value to the base fields.
     */
    public UserInformationEntity newUserInformation() {
        return new UserInformationEntity(getUserIdInt(), getUserNickname(), getUserPortrait(), getGender(), getLevel(),
                getVipExpires(), getVipLevel(), getDisplayVip(),getYachtExpires(),getYachtLevel(),getDisplayYacht(), getCharm(), getFansNum(), getFollowNum(), getUsingPendantDecorationEntity(),getUserFamily());
    }

    /**
     * The region brevity code is empty when getRegion returns null, and the last constructor
     * argument is always 1.
     */
    public LoginInfo newLoginInfo(int fileType, int fileSource, int sex) {
        RegionCodesEntity region = getRegion();
        return new LoginInfo(getUserId(), getUserNickname(), getGender(), getUserPortrait(), fileType, fileSource, region == null ? "" : region.brevityCode,sex,1);
    }

    /**
     * Null is ignored, so the previously stored profile stays in place.
     */
    public void setProfile(JSONObject json) {
        if (json != null) {
            HelperUtils.getHelperInstance().setValue("user_profile", json.toString());
        }
    }

    public void setProfile(ProfileEntity profile) {
        if (profile != null) {
            setProfile(profile.toJson());
        }
    }

    /**
     * Builds one JSON element per interest. An empty or null list returns before anything changes,
     * so it does not clear the saved interests.
     */
    public void setInterests(List<InterestEntity> interests) {
        if (!CollectionUtils.isEmpty(interests)) {
            JSONArray array = new JSONArray();
            for (InterestEntity interest : interests) {
                array.put(interest.getInfoJSON());
            }
            setInterests(interests, array);
        }
    }

    public void setPersonalizedList(List<PersonalityItemsEntity> personalized) {
        // Reuses the same list object once created, so a reference taken from getPersonalizedList
        // sees the new contents; null or empty input leaves it empty.
        if (mCachedPersonality == null) {
            mCachedPersonality = new ArrayList<>();
        } else {
            mCachedPersonality.clear();
        }
        if (!CollectionUtils.isEmpty(personalized)) {
            mCachedPersonality.addAll(personalized);
        }
    }

    public List<PersonalityItemsEntity> getPersonalizedList() {
        return mCachedPersonality;
    }

    public void setInterests(List<InterestEntity> interests, JSONArray array) {
        // Resets interestIds to an empty map before anything else, even when the rest returns
        // early. A null or empty list stops there, keeping mCachedInterests and the store; a
        // non-empty list with a null or empty array also stops after the reset.
        interestIds.set(new SparseArray<List<TagItemEntity>>());
        if (CollectionUtils.isEmpty(interests)) {
            return;
        }
        if (array != null && array.length() != 0) {
            interestIds.set(toSparseArray(interests));
            mCachedInterests = new ArrayList<>(interests);
            HelperUtils.getHelperInstance().setValue("user_interests", array.toString());
        }
    }

    /**
     * Skips null interests and interests without items. If two interests share a category id,
     * SparseArray.put lets the later list replace the earlier one.
     */
    private SparseArray<List<TagItemEntity>> toSparseArray(List<InterestEntity> interests) {
        SparseArray<List<TagItemEntity>> array = new SparseArray<>();
        if (!CollectionUtils.isEmpty(interests)) {
            for (InterestEntity interest : interests) {
                if (interest == null) {
                    continue;
                }
                List<TagItemEntity> items = interest.getItems();
                if (!CollectionUtils.isEmpty(items)) {
                    array.put(interest.getCategoryId(), items);
                }
            }
        }
        return array;
    }

    /**
     * Returns a copy of the cache, or parses the stored JSON array into the cache first. An empty
     * store value, an empty array or a parse error leaves the cache null, and the method returns
     * null.
     */
    public ArrayList<InterestEntity> getInterests() {
        if (mCachedInterests != null) {
            return new ArrayList<>(mCachedInterests);
        }
        String interests = HelperUtils.getHelperInstance().getSValue("user_interests", "");
        if (!TextUtils.isEmpty(interests)) {
            try {
                JSONArray array = new JSONArray(interests);
                if (array.length() > 0) {
                    mCachedInterests = new ArrayList<>();
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        mCachedInterests.add(new InterestEntity(array.optJSONObject(i)));
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return mCachedInterests == null ? null : new ArrayList<>(mCachedInterests);
    }

    /**
     * Counts tags shared, category by category, between the given interests and mine. Example:
     * mine {1,2,2}, theirs {2,5} in category 3. The longer list {1,2,2} is walked; 1 finds
     * nothing, the first 2 matches and removes 2 from the shorter copy, the second 2 finds only 5.
     * Total 1. Categories present on one side only add nothing.
     */
    public int getCommonInterestCount(List<InterestEntity> interests) {
        if (CollectionUtils.isEmpty(interests)) {
            return 0;
        }
        int sum = 0;
        SparseArray<List<TagItemEntity>> parameterSparseArray = toSparseArray(interests);
        // When the map is empty, as after setInterests with an empty list, rebuild it from the
        // cached or stored interests.
        if (CollectionUtils.isEmpty(interestIds.get())) {
            ArrayList<InterestEntity> caches = getInterests();
            if (!CollectionUtils.isEmpty(caches)) {
                interestIds.set(toSparseArray(caches));
            }
        }
        SparseArray<List<TagItemEntity>> mine = interestIds.get();
        if (CollectionUtils.isEmpty(mine)) {
            return sum;
        }
        // Keys are taken from the map with fewer categories and looked up in the other, so the
        // loop runs once per category of the smaller map.
        boolean isMineBiggerThanParameter = mine.size() > parameterSparseArray.size();
        SparseArray<List<TagItemEntity>> biggerOne = isMineBiggerThanParameter ? mine : parameterSparseArray;
        SparseArray<List<TagItemEntity>> smallerOne = isMineBiggerThanParameter ? parameterSparseArray : mine;
        if (biggerOne == null || smallerOne == null) {
            return sum;
        }
        int size = smallerOne.size();
        for (int i = 0; i < size; i++) {
            int category = smallerOne.keyAt(i);
            List<TagItemEntity> items = smallerOne.get(category);
            List<TagItemEntity> tags = biggerOne.get(category);
            if (items == null || tags == null) {
                continue;
            }
            // Copies are made because matched tags are removed from the shorter list; the stored
            // lists stay intact.
            List<TagItemEntity> tempBiggerOne = new ArrayList<>(tags);
            List<TagItemEntity> tempSmallerOne = new ArrayList<>(items);
            if (tempBiggerOne.size() == 0 || tempSmallerOne.size() == 0) {
                continue;
            }
            if (tempBiggerOne.size() < tempSmallerOne.size()) {
                List<TagItemEntity> tempList = tempBiggerOne;
                tempBiggerOne = tempSmallerOne;
                tempSmallerOne = tempList;
            }
            int sizeOfBigger = tempBiggerOne.size();
            outer:
            for (int a = 0; a < sizeOfBigger; a++) {
                // every tag of the shorter list has been matched already
                if (tempSmallerOne.size() == 0) {
                    break outer;
                }
                TagItemEntity aItem = tempBiggerOne.get(a);
                inner:
                for (int b = 0; b < tempSmallerOne.size(); b++) {
                    TagItemEntity bItem = tempSmallerOne.get(b);
                    // Tags are compared by item id only; each match removes that tag so it cannot
                    // be counted twice.
                    if (aItem.getItemId() == bItem.getItemId()) {
                        sum++;
                        tempSmallerOne.remove(b);
                        break inner;
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Counts how many of the given item ids appear anywhere in my interests; a repeated id in the
     * array is counted each time. Entities that are null or have no items are removed from the
     * local list only, since getInterests returns a new list.
     */
    public int getCommonInterestCount(int[] ints) {
        if (ints == null || ints.length == 0) {
            return 0;
        }
        int sum = 0;
        // A non-null but empty cache means the user is known to have no interests, so the store is
        // not read.
        if (mCachedInterests != null && mCachedInterests.size() == 0) {
            return 0;
        }
        ArrayList<InterestEntity> interests = getInterests();
        if (interests == null || interests.size() == 0) {
            return 0;
        }
        for (int anInt : ints) {
            Iterator<InterestEntity> iterator = interests.iterator();
            go:
            while (iterator.hasNext()) {
                InterestEntity entity = iterator.next();
                if (entity != null) {
                    List<TagItemEntity> items = entity.getItems();
                    if (items != null && items.size() > 0) {
                        for (TagItemEntity item : items) {
                            if (item != null && item.getItemId() == anInt) {
                                sum++;
                                // Stops at the first match for this id, so one id adds at most 1
                                // to the sum.
                                break go;
                            }
                        }
                    } else {
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return sum;
    }

    /**
     * Returns false without writing when login is null or isPerfectEnable returns true. Otherwise
     * it writes every field of the response through the individual setters and ends with a store
     * sync whose result it returns. setLoginTime records the server time that
     * shouldNewUserDoNextDayReport later compares against.
     */
    public boolean onLoginSave(LoginInfo login, int flavour) {
        if (login == null || login.isPerfectEnable()) {
            return false;
        }
        // String.valueOf of the room id is never empty, so setRoomId always reaches its equality
        // check here.
        setRoomId(String.valueOf(login.getRoomId()));
        setRoomName(login.getRoomName());
        setRoomType(login.getRoomType());
        setUserId(login.getUserId());
        setUserNickname(login.getNickname());
        setGender(login.getGender());
        setUserPortrait(login.getPortrait());
        setLevel(login.getLevel());
        setVipExpires(login.getVipExpires());
        setKdNum(login.getKdNum());
        setFollowNum(login.getFollowNum());
        setFansNum(login.getFansNum());
        setCharm(login.getCharm());
        updateUsingCarDecoration(login.getDecorOfCar());
        updateUsingPanelDecoration(login.getDecorOfPanel());
        updateUsingPendantDecoration(login.getDecorOfPendant());
        updateUsingBubbleDecoration(login.getDecorOfBubble());
        updateUsingProfileDecoration(login.getDecorOfProfile());
        setDisplayVip(login.getDisplayVip());
        setUserLocationSwitch(login.getLocationSwitch());
        LocationEntity locationEntity = login.getLocation();
        // Location is updated only when the response carries one; otherwise the previous location
        // stays cached and stored.
        if (locationEntity != null) {
            setUserCountry(locationEntity.getCountry());
            setUserCity(locationEntity.getCity());
            setUserProvince(locationEntity.getProvince());
            setUserLatitude(locationEntity.getLatitude());
            setUserLongitude(locationEntity.getLongitude());
        }
        setGoldCoinNum(login.getGoldCoinNum());
        setCosPlayInfo(login.getCurrentCosPlayInfo());
        setLoginFlavourCode(flavour);
        setBirthdayPublic(login.getBirthdayPublic());
        setLoginTime(TimeFormat.getServerTimeMillisByLocal());
        setRegion(new RegionCodesGenerator().findRegionCodeByBrevityCode(login.getUserRegion()));
        setSkipAd(login.getSkipAd());
        setUserHomePageDecorationShow(login.getDecorationShow());
        setUserHomePageDecorationShowCreateTime(login.getDecorationShowCreateTime());

        // The mic animation ids come from the same dress info passed to setCosPlayInfo; when it is
        // missing, both ids become 0.
        DressInfo dressInfo = login.getCurrentCosPlayInfo();
        if (dressInfo != null){
            updateUsingInMicDecorationAnimationId(dressInfo.getInMicQueue());
            updateUsingOnMicDecorationAnimationId(dressInfo.getOnMicQueue());
        }else {
            updateUsingInMicDecorationAnimationId(0);
            updateUsingOnMicDecorationAnimationId(0);
        }
        setShowDecorationMenu(login.getShowDecorationMenu());
        setPrivacyCharmSwitch(login.getShowCharm());
        setReportHistoryAccompanySingTimes(login.getUseHisBeatCount());
        setShowUploadBeats(login.getShowUploadBeats());
        setPrivacyWallSwitch(login.getShowMedalWall());
        setYachtExpires(login.getYachtExpires());
        setYachtLevel(login.getYachtLevel());
        setDisplayYacht(login.getDisplayYacht());
        setVipLevel(login.getVipLevel());
        setPrivateChatPushNotice(login.getPrivateChatPushNotice());
        setPrivateChatNotice(login.getPrivateChatNotice());
        setPrivateChatNoticeTime(login.getPrivateChatNoticeTime());
        setExcludeStage(login.getExcludeStage());
        setFeedLike(login.getFeedLike());
        setFeedComment(login.getFeedComment());
        setFeedFollows(login.getFeedFollows());
        setFeedChorus(login.getChorus());
        setFeedGift(login.getFeedReceiveGift());
        setRoomInvite(login.getRoomInvite());
        setRoomCollect(login.getRoomCollect());
        setMoodRankNotify(login.getFeedRank());
        setEnterRoom(login.getEnterRoom());
        setPushVisit(login.getPushVisit());
        setOnMicNotice(login.getOnMicNotice());
        setVisitRemind(login.getVisitRemind());
        setCoupleUserInfo(login.getUserCoupleInfo());
        setNewUserExpiredAt(login.getNewUserExpiredAt());
        setChatRoomOpenNotice(login.getChatRoomOpen());
        setUserFamily(login.getFamily());
        setUserFamilyRole(login.getFamilyRole());
        setUserWall(login.getWall());
        setWantPlayNotificationSwitch(login.getWantPlayNotificationSwitch());
        return syncForcedSave();
    }

    /**
     * Synchronized on this object. Applies only to the signed-in user's own entity, checked
     * through isLogin with its id, and only when assertSelfNonNull passes. Returns whether
     * anything was applied; no store sync is forced here.
     */
    public synchronized boolean onSave(BaseUserEntity user) {
        if (user == null || !user.assertSelfNonNull()) {
            return false;
        }
        if (!isLogin(user.getUserId())) return false;
        setUserNickname(user.getNickname());
        setGender(user.getGender());
        setUserPortrait(user.getPortrait());
        setLevel(user.getLevel());
        setVipExpires(user.getVipExpires());
        setYachtExpires(user.getYachtExpires());
        setYachtLevel(user.getYachtLevel());
        setDisplayYacht(user.getDisplayYacht());
        setVipLevel(user.getVipLevel());
        return true;
    }

    /**
     * Runs the BaseUserEntity save when the object is one, ignoring its result, then saves the
     * couple info. The monitor is reentrant, so the nested synchronized call does not block.
     */
    public synchronized boolean onSave(PanelUserEntity user) {
        if (user == null || !user.assertSelfNonNull()) {
            return false;
        }
        if (!isLogin(user.getUserId())) {
            return false;
        }
        if (user instanceof BaseUserEntity) {
            onSave((BaseUserEntity) user);
        }
        setCoupleUserInfo(user.getUserCoupleInfo());
        return true;
    }

    /**
     * No null check: response must not be null. Each switch is written straight through its
     * setter, most of them without any cache.
     */
    public synchronized void onPrivacySave(PrivacyResponseEntity response){
        setUserLocationSwitch(response.getLocationSwitch());
        setDistanceSwitch(response.getDistanceSwitch());
        setMeetSwitch(response.getMeetSwitch());
        setSkipAd(response.isSkipAdOn());
        setFansAndFollowSwitch(response.getDisplayFansAndFollowNum());
        setDressSwitch(response.getShowDressInfo());
        setVisitStealth(response.getVisitStealth());
        setDisplayVip(response.getIsDisplayVip());
        setStealth(response.getStealth());
        setUserHomePageDecorationShow(response.getDecorationShow());
        setUserHomePageDecorationShowCreateTime(response.getDecorationShowCreateTime());
        setPrivacyCharmSwitch(response.getShowCharm());
        setPromoRedPackets(response.getPromoRedPackets());
        setShowUploadBeats(response.getShowBeats());
        setDisplayYacht(response.getIsDisplayYacht());
        setPrivacyWallSwitch(response.getShowMedalWall());
    }

    /**
     * Returns null when the input is rejected, otherwise the family change result from
     * updateUserFamily, which is itself null when nothing about the family changed. Profile detail
     * fields are copied only when the profile passes assertSelfNonNull, while setProfile below
     * stores any non-null profile.
     */
    public synchronized FamilyUpdatedResult onSave(UserInformationEntity userInfo) {
        FamilyUpdatedResult result = null;
        if (userInfo == null || !userInfo.assertSelfNonNull() || !isLogin(userInfo.getUserId())) {
            return result;
        }
        setUserNickname(userInfo.getNickname());
        setGender(userInfo.getGender());
        setUserPortrait(userInfo.getPortrait());
        setLevel(userInfo.getLevel());
        setVipExpires(userInfo.getVipExpires());

        ProfileEntity profileEntity = userInfo.getProfile();
        if (profileEntity != null && profileEntity.assertSelfNonNull()) {
            setBirthday(profileEntity.getBirthday());
            setBirthYear(profileEntity.getBirthYear());
            setZodiac(profileEntity.getZodiacId());
            setWorkingField(profileEntity.getWorkingFieldId());
            setIndustry(profileEntity.getIndustryId());
            setEmotionalId(profileEntity.getEmotionalId());
            setSignature(profileEntity.getSignature());
        }
        setBirthdayPublic(userInfo.birthdayPublic());
        setCharm(userInfo.getCharm());
        setKdNum(userInfo.getKdNum());
        setStealth(userInfo.getStealth());
        setFansAndFollowSwitch(userInfo.getShowFansAndFollowNum());
        setIsBuyMicrophone(userInfo.isBuyMicrophone());
        setUserLocationSwitch(userInfo.getLocationSwitch());
        setHasInterests(userInfo.getHasInterests());
        setMeetSwitch(userInfo.getMeetSwitch());
        setDistanceSwitch(userInfo.getDistanceSwitch());
        LocationEntity location = userInfo.getLocation();
        if (location != null) {
            setUserCountry(location.getCountry());
            setUserCity(location.getCity());
            setUserProvince(location.getProvince());
            setUserLatitude(location.getLatitude());
            setUserLongitude(location.getLongitude());
        }
        setProfile(userInfo.getProfile());
        setInterests(userInfo.getInterests());
        setGoldCoinNum(userInfo.getGoldCoinNum());
        setDressSwitch(userInfo.getShowDressInfo());
        setFreeBoxCount(userInfo.getFreeBoxCount());
        setPersonalizedList(userInfo.getPersonalityItems());
        setVipCenterUrl(userInfo.getVipCenterUrl());
        setVisitStealth(userInfo.getVisitStealth());
        setDisplayVip(userInfo.getDisplayVip());
        setNewAnchor(userInfo.getNewAnchor());
        setRegion(new RegionCodesGenerator().findRegionCodeByBrevityCode(userInfo.getUserRegion()));
        setSkipAd(userInfo.getSkipAd());

        setFollowNum(userInfo.getFollowNum());
        setFansNum(userInfo.getFansNum());

        setUserHomePageDecorationShow(userInfo.getDecorationShow());
        setUserHomePageDecorationShowCreateTime(userInfo.getDecorationShowCreateTime());
        setShowDecorationMenu(userInfo.getShowDecorationMenu());

        DressInfo cosPlayInfo = userInfo.getDressInfo();
        setCosPlayInfo(cosPlayInfo);
        if (cosPlayInfo != null) {
            updateUsingInMicDecorationAnimationId(cosPlayInfo.getInMicQueue());
            updateUsingOnMicDecorationAnimationId(cosPlayInfo.getOnMicQueue());
        } else {
            updateUsingInMicDecorationAnimationId(0);
            updateUsingOnMicDecorationAnimationId(0);
        }
        setPrivacyCharmSwitch(userInfo.getShowCharm());
        setPromoRedPackets(userInfo.getPromoRedPackets());
        setReportHistoryAccompanySingTimes(userInfo.getUseHisBeatCount());
        setShowUploadBeats(userInfo.getShowUploadBeats());

        setYachtExpires(userInfo.getYachtExpires());
        setYachtLevel(userInfo.getYachtLevel());
        setDisplayYacht(userInfo.getDisplayYacht());
        setVipLevel(userInfo.getVipLevel());
        setIsYachtInfoEdit(userInfo.getYachtInfo());
        setIsYachtBirthday(userInfo.getBirthday());
        setPrivateChatPushNotice(userInfo.getPrivateChatPushNotice());
        setPrivateChatNotice(userInfo.getPrivateChatNotice());
        setPrivateChatNoticeTime(userInfo.getPrivateChatNoticeTime());
        setExcludeStage(userInfo.getExcludeStage());

        setFeedLike(userInfo.getFeedLike());
        setFeedComment(userInfo.getFeedComment());
        setFeedFollows(userInfo.getFeedFollows());
        setFeedChorus(userInfo.getChorus());
        setFeedGift(userInfo.getFeedReceiveGift());
        setRoomInvite(userInfo.getRoomInvite());
        setRoomCollect(userInfo.getRoomCollect());
        setMoodRankNotify(userInfo.getFeedRank());
        setEnterRoom(userInfo.getEnterRoom());
        setPushVisit(userInfo.getPushVisit());
        setOnMicNotice(userInfo.getOnMic());
        setVisitRemind(userInfo.getVisitRemind());
        setCoupleUserInfo(userInfo.getUserCoupleInfo());
        setContribution(userInfo.getContribution());
        setChatRoomOpenNotice(userInfo.getChatRoomOpen());

        // The result compares the family held before this call with the one in the response; see
        // updateUserFamily for the cases.
        result = updateUserFamily(userInfo.getUserFamilyEntity(), userInfo.getUserFamilyRole());

        setBackpackTotal(userInfo.getBackpackTotal());
        setWantPlayNotificationSwitch(userInfo.getWantPlayNotificationSwitch());
        return result;
    }

    private void setVipCenterUrl(String url) {
        HelperUtils.getHelperInstance().setValue("vipCenterUrl", url);
    }

    public String getVipCenterUrl() {
        return HelperUtils.getHelperInstance().getSValue("vipCenterUrl", null);
    }

    /**
     * True only for a non-null, verified location whose country, province or city differs from the
     * cached values; TextUtils.equals treats two nulls as equal.
     */
    public synchronized boolean hasChanged(LocationDataInfo locationDataInfo) {
        return locationDataInfo != null && locationDataInfo.hasVerify() &&
                (!TextUtils.equals(getUserCountry(), locationDataInfo.getCountry())
                        || !TextUtils.equals(getUserProvince(), locationDataInfo.getProvince())
                        || !TextUtils.equals(getUserCity(), locationDataInfo.getCity()));
    }

    /**
     * Null clears both the cache and the stored dress JSON.
     */
    private void setCosPlayInfo(DressInfo info) {
        mCosPlayInfo = info;
        if (info == null) {
            HelperUtils.getHelperInstance().setCosPlayInfo(null);
        } else {
            HelperUtils.getHelperInstance().setCosPlayInfo(info.toJson().toString());
        }
    }

    /**
     * Null is ignored here, unlike the private overload, so stored dress info stays in place.
     */
    public void setCosPlayInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        mCosPlayInfo = new DressInfo(json);
        HelperUtils.getHelperInstance().setCosPlayInfo(json.toString());
    }

    /**
     * Reads the store only while the cache is null; a parse error keeps it null, so the next call
     * tries again.
     */
    public DressInfo getCosPlayInfo() {
        if (mCosPlayInfo == null) {
            String json = HelperUtils.getHelperInstance().getCosPlayInfo();
            if (json != null) {
                try {
                    mCosPlayInfo = new DressInfo(new JSONObject(json));
                } catch (JSONException e) {
                    mCosPlayInfo = null;
                }
            }
        }
        return mCosPlayInfo;
    }

    /**
     * Falls back in order: the dress info's gender, then the profile gender, then 2 (Sex.FEMALE).
     * Example: dress gender 0 and profile gender 1 gives 1; both 0 gives 2.
     */
    public int getCosPlayInfoGender() {
        DressInfo cosPlayInfo = getCosPlayInfo();
        int gender = cosPlayInfo != null ? cosPlayInfo.getGender() : 0;
        if (gender == 0) {
            gender = getGender();
        }

        if (gender == 0) gender = 2;
        return gender;
    }

    /**
     * Stores the code of the given login type; loginType must not be null.
     */
    public void updateLoginFlavourCode(OtherConfig.LoginType loginType) {
        setLoginFlavourCode(loginType.FLAVOUR_CODE);
    }

    private void setLoginFlavourCode(int flavourCode) {
        HelperUtils.getHelperInstance().setValue("login_flavour_code", flavourCode);
    }

    public int getLoginFlavourCode() {
        return HelperUtils.getHelperInstance().getIValue("login_flavour_code", -1);
    }

    /**
     * Compares the stored code, -1 when never saved, with the Visitor type's code.
     */
    public boolean isGuestLogin() {
        return getLoginFlavourCode() == OtherConfig.LoginType.Visitor.FLAVOUR_CODE;
    }

    /**
     * Stored in the getHelperAppInstance store under the prefix followed directly by the user id,
     * for example show_gift_panel_count123 for user 123, so each account keeps its own count and
     * removeAll does not reset it.
     */
    public void setShowGiftPanelNoviceCount(int count) {
        HelperUtils.getHelperAppInstance().setValue("show_gift_panel_count" + getUserId(), count);
    }

    public int getShowGiftPanelNoviceCount() {
        return HelperUtils.getHelperAppInstance().getIValue("show_gift_panel_count" + getUserId(), 0);
    }

    public void setShowGiftPanelGiveCount(int count) {
        HelperUtils.getHelperAppInstance().setValue("show_gift_give_panel_count" + getUserId(), count);
    }

    public int getShowGiftPanelGiveCount() {
        return HelperUtils.getHelperAppInstance().getIValue("show_gift_give_panel_count" + getUserId(), 0);
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }

    /**
     * Empties the dress part of the held package info in place; does nothing when none is held.
     */
    public void clearFashionShopPackageInfo(){
        if (mPackageInfo != null){
            mPackageInfo.emptyDressInfo();
        }
    }
    /**
     * 更新个人背包数据中拥有道具的状态
     */
    public void updatePackageInfo(int itemId){
        // Marks the first dress commodity with a matching item id as owned and stops. A null
        // package, dress info or list, or no match, leaves everything as it was. The object is
        // changed in place, so setPackageInfo stores the same reference again.
        PackageInfo packageInfo = ins().getPackageInfo();
        if (packageInfo == null){
            return;
        }
        com.pelnoren.chunk.model.gift.DressInfo dressInfo = packageInfo.getDressInfo();
        if (dressInfo == null){
            return;
        }
        ArrayList<DressCommodityInfo> dressCommodityInfos = dressInfo.getDressCommodityInfo();
        if (dressCommodityInfos == null){
            return;
        }
        for (int i = 0; i < dressCommodityInfos.size(); i++) {
            DressCommodityInfo dressCommodityInfo = dressCommodityInfos.get(i);
            if (dressCommodityInfo == null){
                continue;
            }
            if (dressCommodityInfo.getItemId() != itemId){
                continue;
            }
            dressCommodityInfo.setHasExist(true);
            ins().setPackageInfo(packageInfo);
            return;
        }
    }


    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public void recordHasShownNoviceNotice() {
        // The key is formatted with Locale.ENGLISH and the user id string, for example
        // has_shown_novice_notice_123, and kept in the app-level store.
        HelperUtils.getHelperAppInstance().setValue(String.format(Locale.ENGLISH, "has_shown_novice_notice_%1$s", getUserId()), true);
    }

    public boolean hasShownNoviceNotice() {
        return HelperUtils.getHelperAppInstance().getBValue(String.format(Locale.ENGLISH, "has_shown_novice_notice_%1$s", getUserId()), false);
    }

    public void recordHasShownGiveNotice() {
        HelperUtils.getHelperAppInstance().setValue(String.format(Locale.ENGLISH, "has_shown_give_notice_%1$s", getUserId()), true);
    }

    /**
     * 是否提示过
     */
    public boolean hasShownGiveNotice() {
        return HelperUtils.getHelperAppInstance().getBValue(String.format(Locale.ENGLISH, "has_shown_give_notice_%1$s", getUserId()), false);
    }

    /***
     * 设置常用脸部表情
     */
    public void setFaceConfig(String faceConfig){
        // The face settings are written with setValueWithResult to the app-level store; the index
        // getters return -1 when nothing is saved.
        HelperUtils.getHelperAppInstance().setValueWithResult("user_commonly_used_face", faceConfig);
    }
    public String getFaceConfig(){
        return HelperUtils.getHelperAppInstance().getSValue("user_commonly_used_face",null);
    }

    public void setFacePageIndexConfig(int index){
        HelperUtils.getHelperAppInstance().setValueWithResult("user_commonly_used_face_page_index", index);
    }
    public int getFacePageIndexConfig(){
        return HelperUtils.getHelperAppInstance().getIValue("user_commonly_used_face_page_index", -1);
    }

    public void setFacePageTabIndexConfig(int pageIndex){
        HelperUtils.getHelperAppInstance().setValueWithResult("user_commonly_used_face_tab_page_index", pageIndex);
    }
    public int getFacePageTabIndexConfig(){
        return HelperUtils.getHelperAppInstance().getIValue("user_commonly_used_face_tab_page_index", -1);
    }

    public String getCheckUploadSign(){
        return HelperUtils.getHelperAppInstance().getSValue("mark_has_background_upload_task",null);
    }
    public void setCheckUploadSign(String burnNotice){
        HelperUtils.getHelperAppInstance().setValueWithResult("mark_has_background_upload_task", burnNotice);
    }
    /**
     * The no-argument overload removes the key, so getCheckUploadSign returns null afterwards.
     */
    public void setCheckUploadSign(){
        HelperUtils.getHelperAppInstance().removeWithResult("mark_has_background_upload_task");
    }

    public void setFeedSaveToLocalSwitch(int feedSaveToLocalSwitch){
        HelperUtils.getHelperInstance().setValueWithResult("key_feed_save_to_local_switch", feedSaveToLocalSwitch);
    }
    public boolean getFeedSaveToLocalSwitch(){
        // Only a stored 1 means on; the default 0 reads as off.
        return HelperUtils.getHelperInstance().getIValue("key_feed_save_to_local_switch", 0) == 1;
    }

    public String getRoomLabelHintStatus(){
        // Per-user key built from the prefix and the user id, with an empty string as default.
        return HelperUtils.getHelperAppInstance().getSValue("room_label_special_hint_"+ getUserId(),"");
    }
    public void setRoomLabelHintStatus(String status){
        HelperUtils.getHelperAppInstance().setValueWithResult("room_label_special_hint_"+ getUserId(), status);
    }

    /**
     * The skip-ad flag lives in the app-level store, shared across sign-ins and untouched by
     * removeAll.
     */
    public boolean hasSkipAd() {
        return HelperUtils.getHelperAppInstance().getBValue("auto_skip_ad",false);
    }

    public void setSkipAd(boolean skipAd){
        HelperUtils.getHelperAppInstance().setValueWithResult("auto_skip_ad", skipAd);
    }

    /**
     * Copies the cached profile into a new entity. The K bean balance is narrowed with an int
     * cast, so a balance above Integer.MAX_VALUE wraps; for example, 2147483648 becomes
     * -2147483648.
     */
    public PanelUserEntity toNewPanelUserEntity() {
        PanelUserEntity entity = new PanelUserEntity(getUserIdInt(), getUserNickname(), getUserPortrait(), getGender(),
                getLevel(), getVipExpires(), getDisplayVip(), getYachtExpires(), getYachtLevel(), getDisplayYacht(), getVipLevel());
        entity.setCharm(getCharm());
        entity.setKdNum((int) getKdNum());
        entity.setFollowNum(getFollowNum());
        entity.setFansNum(getFansNum());
        entity.setStealth(getStealth());
        entity.setContribution(getContribution());
        return entity;
    }
    /**
     * 记录登陆时间
     */
    public void setLoginTime(long loginTime) {
        // Updates the cache and the store together, so getLoginTime returns this value without
        // reading the store.
        mLoginTimeCache = loginTime;
        HelperUtils.getHelperInstance().setValue("login_time", loginTime);
    }
    public long getLoginTime() {
        if (mLoginTimeCache == -1) {
            mLoginTimeCache = HelperUtils.getHelperInstance().getLValue("login_time", 0);
        }
        return mLoginTimeCache;
    }

    /**
     * 记录最近联系人信息的同步时间
     */
    public void setSyncedRecentConversationTime(long time) {
        HelperUtils.getHelperInstance().setValue("recent_conversation_synced_time", time);
    }
    public long getSyncedRecentConversationTime() {
        return HelperUtils.getHelperInstance().getLValue("recent_conversation_synced_time", 0);
    }

    /**
     * 记录是否从服务端请求获取到最近联系人列表
     */
    public void setRecentCoversationSyncSucceed() {
        HelperUtils.getHelperInstance().setValue("recent_conversation_sync_succeed", true);
    }
    public boolean getRecentCoversationSyncSucceed() {
        return HelperUtils.getHelperInstance().getBValue("recent_conversation_sync_succeed", false);
    }

    /**
     * 上次签到的时间戳
     */
    public long getLastCheckInTime() {
        // The key is the prefix followed by the user id, with 0 when no check-in was saved.
        return HelperUtils.getHelperInstance().getLValue("user_check_in_time" + getUserId(),0);
    }
    public void setLastCheckInTime(long time){
        HelperUtils.getHelperInstance().setValue("user_check_in_time" + getUserId(), time);
    }
    /**
     * Counts automatic home popups per server day for the current user. A valid record from the
     * same day gets its count raised by one; a record from another day, or an invalid one,
     * restarts at the current time with count 1. Example: two popups already today gives 3; last
     * popup yesterday gives 1. The record is then written back in string form.
     */
    public void setHomePopupAutoShowTime(){
        if(autoPopupRecordInfo == null){
            autoPopupRecordInfo = new HomeAutoPopupRecordInfo(HelperUtils.getHelperInstance().getSValue("home_popup_auto_show_record" + getUserId(),""));
        }
        if(autoPopupRecordInfo.isValid()){
            if(TimeFormat.isSameDay(autoPopupRecordInfo.getTimestamp(), TimeFormat.getServerTimeMillisByLocal())){
                autoPopupRecordInfo.setCount(autoPopupRecordInfo.getCount() + 1);
            }else {
                autoPopupRecordInfo.setTimestamp(TimeFormat.getServerTimeMillisByLocal());
                autoPopupRecordInfo.setCount(1);
            }
        }else {
            autoPopupRecordInfo.setTimestamp(TimeFormat.getServerTimeMillisByLocal());
            autoPopupRecordInfo.setCount(1);
        }
        HelperUtils.getHelperInstance().setValue("home_popup_auto_show_record" + getUserId(),autoPopupRecordInfo.toString());
    }
    /**
     * 0 when the stored record is not valid. The day is not compared here, so a valid record from
     * an earlier day still returns its count.
     */
    public int getHomePopupAutoShowTime(){
        if(autoPopupRecordInfo == null){
            autoPopupRecordInfo = new HomeAutoPopupRecordInfo(HelperUtils.getHelperInstance().getSValue("home_popup_auto_show_record" + getUserId(),""));
        }
        if(autoPopupRecordInfo.isValid()){
            return autoPopupRecordInfo.getCount();
        }else {
            return 0;
        }
    }

    /**
     * Stores both ints as one JSON object; any JSON error is swallowed and nothing is written.
     */
    public void setLastSelectUserRoomCode(int roomId, int roomCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("roomId", roomId);
            json.put("roomCode", roomCode);
            HelperUtils.getHelperInstance().setValue("LAST_SELECT_USER_ROOM_CODE", json.toString());
        } catch (Exception e) {
        }
    }
    /**
     * Returns {roomId, roomCode}. When nothing is stored, the JSONObject constructor throws on the
     * null string, the error is swallowed and both entries stay 0; missing fields also read as 0
     * through optInt.
     */
    public int[] getLastSelectUserRoomCode() {
        int[] roomIdCode = new int[2];
        String roomIdCodeStr = HelperUtils.getHelperInstance().getSValue("LAST_SELECT_USER_ROOM_CODE", null);
        try {
            JSONObject json = new JSONObject(roomIdCodeStr);
            roomIdCode[0] = json.optInt("roomId");
            roomIdCode[1] = json.optInt("roomCode");
        } catch (Exception e) {}
        return roomIdCode;
    }

    public int getNewbieRedirection() {
        return newbieRedirection;
    }

    public BaseUserConfig setNewbieRedirection(int redirection) {
        newbieRedirection = redirection;
        return this;
    }

    public void setUserUnboundTelephoneTipClick(){
        HelperUtils.getHelperAppInstance().setValue("user_unbound_tel_click", true);
    }

    //是否需要弹出应用市场评分引导
    public String getScoreGuideEnabled(){
        return HelperUtils.getHelperAppInstance().getSValue("score_guide_enabled_app_version_name","");
    }
    public void setScoreGuideEnabled(String versionName){
        HelperUtils.getHelperAppInstance().setValue("score_guide_enabled_app_version_name", versionName);
    }

    private boolean getUserUnboundTelephoneTipClick(){
        return HelperUtils.getHelperAppInstance().getBValue("user_unbound_tel_click",false);
    }
    /**
     * Maps true to 1 (bound) and false to 2 (unbound); the state stays 0 only until this is first
     * called.
     */
    public void setUserTelephoneBindState(boolean isBind){
        userTelephoneBindState = isBind ? 1 : 2;
    }
    public void setRedEnvelopeFensTips() {
        HelperUtils.getHelperAppInstance().setValue("red_envelope_fens_tips", true);
    }
    public boolean getRedEnvelopeFensTips() {
        return HelperUtils.getHelperAppInstance().getBValue("red_envelope_fens_tips",false);
    }
    public void setRedEnvelopePwdTips() {
        HelperUtils.getHelperAppInstance().setValue("red_envelope_pwd_tips", true);
    }

    public boolean getRedEnvelopePwdTips() {
        return HelperUtils.getHelperAppInstance().getBValue("red_envelope_pwd_tips",false);
    }

    public boolean isUserTelephoneBindStateRequested(){
        // True once setUserTelephoneBindState has been called on this object.
        return userTelephoneBindState != 0;
    }

    public boolean getUserTelephoneBindStateInProfile(){
        // Level 5 or above and known to be unbound. The & operator evaluates both sides, so
        // getLevel runs even when the state is not 2.
        return (getLevel() >= 5) & (userTelephoneBindState == 2);
    }

    public boolean getUserTelephoneBindStateInLevelUpMessage(BaseUserEntity user){
        // Same rule as the profile check, but uses the level from the given entity and only for
        // the signed-in user's own entity.
        if (user != null && isLogin(user.getUserId())){
            return (user.getLevel() >= 5) & (userTelephoneBindState == 2);
        }
        return false;
    }

    public boolean getUserTelephoneBindStateInAccountPage(){
        // Also requires the tip not yet clicked, a flag recorded in the app-level store by
        // setUserUnboundTelephoneTipClick.
        return (getLevel() >= 5) & !getUserUnboundTelephoneTipClick() & (userTelephoneBindState == 2);
    }

    /**
     * Writes through only on change; the cache uses -1 as its not-loaded marker.
     */
    public void setPreSentGiftId(int giftId) {
        if (mCacheOfPreSentGiftId != giftId) {
            mCacheOfPreSentGiftId = giftId;
            HelperUtils.getHelperInstance().setValue("key_pre_sent_gift_id", giftId);
        }
    }

    public int getPreSentGiftId() {
        if (mCacheOfPreSentGiftId == -1) {
            mCacheOfPreSentGiftId = HelperUtils.getHelperInstance().getIValue("key_pre_sent_gift_id", 0);
        }
        return mCacheOfPreSentGiftId;
    }

    public void setUserHomePageDecorationShow(int show){
        HelperUtils.getHelperInstance().setValue("user_home_page_decorationshow", show);
    }
    /**
     * Both decoration-show flags default to 1, so they read as shown until a 0 is saved.
     */
    public int getUserHomePageDecorationShow(){
        return  HelperUtils.getHelperInstance().getIValue("user_home_page_decorationshow", 1);
    }

    public void setUserHomePageDecorationShowCreateTime(int showTime){
        HelperUtils.getHelperInstance().setValue("user_home_page_decorationShowCreateTime", showTime);
    }
    public int getUserHomePageDecorationShowCreateTime(){
        return  HelperUtils.getHelperInstance().getIValue("user_home_page_decorationShowCreateTime", 1);
    }

    public boolean isUserHomePageDecorationShow(){
        return  getUserHomePageDecorationShow() == 1;
    }


    public boolean isUserHomePageDecorationShowCreateTime() {
        return getUserHomePageDecorationShowCreateTime() == 1;
    }
    /**
     * Reads an int separate from the charm_num balance used by getCharm and formats it with
     * NumberUtil using the store's context.
     */
    public String getCharmValue(){
        XMLSPUserExtend xmlspUserExtend = HelperUtils.getHelperInstance();
        int charm =  xmlspUserExtend.getIValue("user_charm_value",0);
        return NumberUtil.formatNumber(xmlspUserExtend.getContext() ,charm);
    }

    public void setCharmValue(int charm){
        HelperUtils.getHelperInstance().setValue("user_charm_value",charm);
    }

    public void setShowDecorationMenu(int status) {
        HelperUtils.getHelperInstance().setValue(SHOW_DECORATION_MENU, status);
    }

    public int getShowDecorationMenu() {
        // -1 when no value was saved; only 1 shows the menu.
        return HelperUtils.getHelperInstance().getIValue(SHOW_DECORATION_MENU, -1);
    }

    public boolean isShowDecorationMenu() {
        return getShowDecorationMenu() == 1;
    }

    public String getGuessRankWebUrl() {
        return HelperUtils.getHelperInstance().getSValue(GUESS_RANK_WEB_URL, "");
    }

    public void setGuessRankWebUrl(String webUrl) {
        HelperUtils.getHelperInstance().setValue(GUESS_RANK_WEB_URL, webUrl);
    }

    public String getGuessSongRankWebUrl() {
        return HelperUtils.getHelperInstance().getSValue(GUESS_SONG_RANK_WEB_URL, "");
    }

    public void setGuessSongRankWebUrl(String webUrl) {
        HelperUtils.getHelperInstance().setValue(GUESS_SONG_RANK_WEB_URL, webUrl);
    }

    public String getGuessDrawRankWebUrl() {
        return HelperUtils.getHelperInstance().getSValue(GUESS_DRAW_RANK_WEB_URL, "");
    }

    public void setGuessDrawRankWebUrl(String webUrl) {
        HelperUtils.getHelperInstance().setValue(GUESS_DRAW_RANK_WEB_URL, webUrl);
    }

    public void setGoldShopVersion(long version) {
        HelperUtils.getHelperInstance().setValue(GOLD_SHOP_VERSION, version);
    }

    public long getGoldShopVersion() {
        return HelperUtils.getHelperInstance().getLValue(GOLD_SHOP_VERSION, 0L);
    }

    public void setPendantRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_PENDANT_REWARD, count);
    }

    public int getPendantRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_PENDANT_REWARD, 0);
    }

    public void setPanelRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_PANEL_REWARD, count);
    }

    public int getPanelRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_PANEL_REWARD, 0);
    }

    public void setCarRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_CAR_REWARD, count);
    }

    public int getCarRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_CAR_REWARD, 0);
    }

    public void setInMicQueueRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_IN_MIC_REWARD, count);
    }

    public int getInMicQueueRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_IN_MIC_REWARD, 0);
    }

    public void setOnMicQueueRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_ON_MIC_REWARD, count);
    }

    public int getOnMicQueueRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_ON_MIC_REWARD, 0);
    }

    public void setChatBubbleRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_CHAT_REWARD, count);
    }

    public int getChatBubbleRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_CHAT_REWARD, 0);
    }

    public void setProfileRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_PROFILE_REWARD, count);
    }

    public int getProfileRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_PROFILE_REWARD, 0);
    }

    /**
     * Same key text as the CHAT_VISITOR field.
     */
    private static final String CHAT_VISITOR_REMIND = "chat_visitor";

    public void setChatVisitorRemind(int chatVisitorRemind) {
        HelperUtils.getHelperInstance().setValue(CHAT_VISITOR_REMIND, chatVisitorRemind);
    }

    public int getChatVisitorRemind() {
        return HelperUtils.getHelperInstance().getIValue(CHAT_VISITOR_REMIND, 0);
    }

    public void setUserBackPackRemind(int itemCount) {
        HelperUtils.getHelperInstance().setValue(USER_BACKPACK, itemCount);
    }

    public int getUserBackPackRemind() {
        return HelperUtils.getHelperInstance().getIValue(USER_BACKPACK, 0);
    }
    /**
     * Same key texts as the CLAW_DOLL_USER_BALANCE and CLAW_DOLL_USER_DIAMOND fields.
     */
    private static final String CLAW_DOLL_USER_COIN_NUM = "claw_doll_user_coin_num";//当前用户金币
    private static final String CLAW_DOLL_USER_DIAMOND_NUM = "claw_doll_user_diamond_num";//当前用户星钻

    public void setClawDollUserId(String userId) {
        HelperUtils.getHelperInstance().setValue(CLAW_DOLL_USER_ID, userId);
    }

    public String getClawDollUserId() {
        return HelperUtils.getHelperInstance().getSValue(CLAW_DOLL_USER_ID, "");
    }

    /**
     * Negative amounts are stored as 0.
     */
    public void setClawDollUserBalance(long userCoin, long userDiamond) {
        HelperUtils.getHelperInstance().setValue(CLAW_DOLL_USER_COIN_NUM, userCoin < 0 ? 0 : userCoin);
        HelperUtils.getHelperInstance().setValue(CLAW_DOLL_USER_DIAMOND_NUM, userDiamond < 0 ? 0 : userDiamond);
    }

    public long getClawDollUserCoin() {
        return HelperUtils.getHelperInstance().getLValue(CLAW_DOLL_USER_COIN_NUM, 0L);
    }

    public long getClawDollUserDiamond() {
        return HelperUtils.getHelperInstance().getLValue(CLAW_DOLL_USER_DIAMOND_NUM, 0L);
    }

    public void setPrivacyCharmSwitch(int privacyCharmSwitch) {
        HelperUtils.getHelperInstance().setValue(PRIVACY_CHARM_SWITCH, privacyCharmSwitch);
    }

    public int getPrivacyCharmSwitch() {
        // Both privacy switches default to 1 when never saved.
        return HelperUtils.getHelperInstance().getIValue(PRIVACY_CHARM_SWITCH, 1);
    }

    public void setPrivacyWallSwitch(int privacyWallSwitch) {
        HelperUtils.getHelperInstance().setValue(PRIVACY_WALL_SWITCH, privacyWallSwitch);
    }

    public int getPrivacyWallSwitch() {
        return HelperUtils.getHelperInstance().getIValue(PRIVACY_WALL_SWITCH, 1);
    }

    public void setWantPlayNotificationSwitch(int wantPlayNotificationSwitch) {
        HelperUtils.getHelperInstance().setValue(WANT_PLAY_NOTIFICATION_SWITCH, wantPlayNotificationSwitch);
    }

    /**
     * Reads as on when never saved; only a stored value other than 1 turns it off.
     */
    public boolean getWantPlayNotificationSwitch() {
        return HelperUtils.getHelperInstance().getIValue(WANT_PLAY_NOTIFICATION_SWITCH, 1) == 1;
    }

    /**
     * Both values are replaced together and held by reference in memory only.
     */
    public void setRoomSuspensionList(List<SuspensionInfo> roomSuspensionList, RoomConfig.RoomFloatWindowSourceEnum[] sourceEnum) {
        this.mSuspensionList = roomSuspensionList;
        this.floatWindowSourceEnums = sourceEnum;
    }

    public List<SuspensionInfo> getRoomSuspensionList() {
        return mSuspensionList;
    }

    public RoomConfig.RoomFloatWindowSourceEnum[] getRoomSuspensionSourceEnum() {
        return floatWindowSourceEnums;
    }

    public void setRoomInvite(int roomInvite) {
        HelperUtils.getHelperInstance().setValue(FEED_INVITATIONS, roomInvite);
    }

    public int getRoomInvite() {
        return HelperUtils.getHelperInstance().getIValue(FEED_INVITATIONS, 1);
    }

    public void setRoomCollect(int roomCollect) {
        HelperUtils.getHelperInstance().setValue(FEED_COLLECTION, roomCollect);
    }

    public int getRoomCollect() {
        return HelperUtils.getHelperInstance().getIValue(FEED_COLLECTION, 1);
    }

    public void setPromoRedPackets(int promoRedPackets) {
        HelperUtils.getHelperInstance().setValue(PROMO_RED_PACKETS, promoRedPackets);
    }

    public int getPromoRedPackets() {
        return HelperUtils.getHelperInstance().getIValue(PROMO_RED_PACKETS, 1);
    }

    public boolean isRoomInvite() {
        return getRoomInvite() == 1;
    }

    public boolean isRoomCollect() {
        return getRoomCollect() == 1;
    }

    public boolean isPromoRedPackets() {
        // Unlike the nearby flags, true means the stored value is 0; with the default of 1 it is
        // false until a 0 is saved.
        return getPromoRedPackets() == 0;
    }

    //是否已上报历史伴唱次数
    private final static String KEY_REPORT_HISTORY_ACCOMPANY_SING_TIMES = "key_report_history_accompany_sing_times";

    public void setReportHistoryAccompanySingTimes(int singTimerStatus) {
        HelperUtils.getHelperInstance().setValue(KEY_REPORT_HISTORY_ACCOMPANY_SING_TIMES, singTimerStatus);
    }

    public boolean hasReportHistoryAccompanySingTimes() {
        // Only 1 counts as reported; onLoginSave and onSave store the server's value here.
        return HelperUtils.getHelperInstance().getIValue(KEY_REPORT_HISTORY_ACCOMPANY_SING_TIMES, 0) == 1;
    }

    public void setVisitRemind(int visitRemind) {
        HelperUtils.getHelperInstance().setValue(VISIT_REMIND, visitRemind);
    }

    private int getVisitRemind() {
        return HelperUtils.getHelperInstance().getIValue(VISIT_REMIND, 1);
    }

    public boolean isVisitRemind() {
        return getVisitRemind() == 1;
    }

    public void setShowUploadBeats(int showUploadBeats) {
        HelperUtils.getHelperInstance().setValue(SHOW_UPLOAD_BEATS, showUploadBeats);
    }

    public boolean isShowUploadBeats() {
        return HelperUtils.getHelperInstance().getIValue(SHOW_UPLOAD_BEATS, 1) == 1;
    }

    /**
     * 背包礼物总数
     */
    private final static String BACKPACK_TOTAL= "backpackTotal";

    public void setBackpackTotal(int total) {
        HelperUtils.getHelperInstance().setValue(BACKPACK_TOTAL, total);
    }

    public int getBackpackTotal() {
        return HelperUtils.getHelperInstance().getIValue(BACKPACK_TOTAL, 0);
    }

    /**
     * 游艇派对是否信息修改
     */
    private final static String YACHT_INFO= "yachtInfo";

    public void setIsYachtInfoEdit(boolean isYachtInfoEdit) {
        // Stored as 1 or 0 and read back as value == 1.
        HelperUtils.getHelperInstance().setValue(YACHT_INFO, isYachtInfoEdit ? 1 : 0);
    }

    public boolean getIsYachtInfoEdit() {
        return HelperUtils.getHelperInstance().getIValue(YACHT_INFO, 0) == 1;
    }

    /**
     * 游艇派对是否是生日
     */
    private final static String YACHT_BIRTHDAY= "yachtBirthday";

    public void setIsYachtBirthday(boolean isYachtBirthday) {
        HelperUtils.getHelperInstance().setValue(YACHT_BIRTHDAY, isYachtBirthday ? 1 : 0);
    }

    public boolean getIsYachtBirthday() {
        return HelperUtils.getHelperInstance().getIValue(YACHT_BIRTHDAY, 0) == 1;
    }

    /**
     * 新手礼物包记录，按用户保存
     */
    private final static String HOME_GIFT_PACKAGE_NOVICE_RECORD_USER = "home_gift_package_novice_record_user_%d";

    /**
     * Loads once per object from the app-level store under a key formatted with the numeric user
     * id, for example home_gift_package_novice_record_user_123; GiftRecord receives null when
     * nothing is stored. The same object is returned afterwards, so changes made by callers are
     * what the setter saves.
     */
    public GiftRecord getHomeGiftPackageNoviceRecordInfo() {
        if (giftNoviceRecord == null) {
            XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
            String data = helper.getSValue(String.format(Locale.getDefault(), HOME_GIFT_PACKAGE_NOVICE_RECORD_USER, getUserIdInt()), null);
            giftNoviceRecord = new GiftRecord(data);
        }
        return giftNoviceRecord;
    }

    /**
     * Writes the held record, or an empty string when the getter has never run on this object.
     */
    public void setHomeGiftPackageNoviceRecordInfo() {
        XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
        helper.setValue(String.format(Locale.getDefault(), HOME_GIFT_PACKAGE_NOVICE_RECORD_USER, getUserIdInt()), giftNoviceRecord == null ? "" : giftNoviceRecord.toJson());
    }

    /**
     * 赠送礼物包记录，按用户保存
     */
    private final static String HOME_GIFT_PACKAGE_GIVE_RECORD_USER = "home_gift_package_give_record_user_%d";
    /**
     * Same load-once pattern as the novice record, keyed with the give-record format.
     */
    public GiftRecord getHomeGiftPackageGiveRecordInfo() {
        if (giftGiveRecord == null) {
            XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
            String data = helper.getSValue(String.format(Locale.getDefault(), HOME_GIFT_PACKAGE_GIVE_RECORD_USER, getUserIdInt()), null);
            giftGiveRecord = new GiftRecord(data);
        }
        return giftGiveRecord;
    }

    public void setHomeGiftPackageGiveRecordInfo() {
        XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
        helper.setValue(String.format(Locale.getDefault(), HOME_GIFT_PACKAGE_GIVE_RECORD_USER, getUserIdInt()), giftGiveRecord == null ? "" : giftGiveRecord.toJson());
    }

    /**
     * 正常房间
     */
    public void updateNormalRoomTrtcParams(int trtcAppId,String trtcUserSig){
        // Kept only in memory; removeAll does not reset these values.
        this.trtcAppId = trtcAppId;
        this.trtcUserSig = trtcUserSig;
    }

    public int getNormalRoomTrtcAppId() {
        return trtcAppId;
    }

    public String getNormalRoomTrtcUserSig() {
        return trtcUserSig;
    }

    /**
     * 快速接唱房间
     */
    public void updateFlashDuetRoomTrtcParams(int trtcAppId,String trtcUserSig){
        flashDuetRoomTrtcAppId = trtcAppId;
        flashDuetRoomTrtcUserSig = trtcUserSig;
    }

    public int getFlashDuetRoomTrtcAppId() {
        return flashDuetRoomTrtcAppId;
    }

    public String getFlashDuetRoomTrtcUserSig() {
        return flashDuetRoomTrtcUserSig;
    }

    private final static String KEY_MOOD_RANK_NOTIFY = "mood_rank_notify";  // 心情榜通知

    /**
     * The boolean overload stores 1 or 0 under the same key as the int overload; isMoodRankNotify
     * treats only 1 as on and defaults to 0.
     */
    public void setMoodRankNotify(boolean isNotify) {
        HelperUtils.getHelperInstance().setValue(KEY_MOOD_RANK_NOTIFY, isNotify ? 1 : 0);
    }

    public void setMoodRankNotify(int notify) {
        HelperUtils.getHelperInstance().setValue(KEY_MOOD_RANK_NOTIFY, notify);
    }

    public void setEnterRoom(int onOff) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_PUSH_ENTER_ROOM, onOff);
    }

    public int getEnterRoom() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_PUSH_ENTER_ROOM, 1);
    }

    public void setPushVisit(int onOff) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_PUSH_VISIT, onOff);
    }

    public int getPushVisit() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_PUSH_VISIT, 1);
    }

    public void setOnMicNotice(int onOff) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_ON_MIC, onOff);
    }

    public int getOnMicNotice() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_ON_MIC, 1);
    }

    public void setChatRoomOpenNotice(int onOff) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_CHAT_ROOM_OPEN, onOff);
    }

    public int getChatRoomOpenNotice() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_CHAT_ROOM_OPEN, 1);
    }

    public boolean isMoodRankNotify() {
        return HelperUtils.getHelperInstance().getIValue(KEY_MOOD_RANK_NOTIFY, 0) == 1;
    }

    /**
     * Shorthand that marks the region as saved and persists it.
     */
    public synchronized void setMoodRankRegion(String region) {
        setMoodRankRegion(true, region);
    }

    /**
     * The region is sent to the LiveData with type 2 when shouldUpdateDB is true and 3 otherwise.
     * The store is written only when shouldUpdateDB is true and compereAndPostValue returns true.
     * The entity keeps the raw argument, which may be null, while the store receives an empty
     * string for null.
     */
    public synchronized void setMoodRankRegion(boolean shouldUpdateDB, String region) {
        String value;
        if (region == null) {
            value = "";
        } else {
            value = region;
        }
        // 2: 保存的地区，3: 未保存的地区
        int locationType = shouldUpdateDB ? 2 : 3;
        if (mMoodRankRegion.compereAndPostValue(new MoodRankRegionLocationEntity(locationType, region)) && shouldUpdateDB) {
            HelperUtils.getHelperInstance().setValue("mood_rank_region", value);
        }
    }

    /**
     * Republishes the stored region with the caller's location type, setting the value directly on
     * the main thread and posting it from any other thread.
     */
    public synchronized void setMoodRankRegion(int locationTypeEnum) {
        XMLSPUserExtend helper = HelperUtils.getHelperInstance();
        String value = helper.getSValue("mood_rank_region", "");
        if (value == null) {
            value = "";
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mMoodRankRegion.compereAndSetValue(new MoodRankRegionLocationEntity(locationTypeEnum, value));
        } else {
            mMoodRankRegion.compereAndPostValue(new MoodRankRegionLocationEntity(locationTypeEnum, value));
        }
    }

    public StickyMutableLiveData<MoodRankRegionLocationEntity> getMoodRankRegionLiveData() {
        return mMoodRankRegion;
    }

    /**
     * Prefers the LiveData value and falls back to the store when that is null or empty; never
     * returns null.
     */
    public synchronized String getMoodRankRegion() {
        MoodRankRegionLocationEntity entity = mMoodRankRegion.getValue();
        String temp = entity != null ? entity.getRegion() : "";
        if (TextUtils.isEmpty(temp)) {
            XMLSPUserExtend helper = HelperUtils.getHelperInstance();
            temp = helper.getSValue("mood_rank_region", "");
        }
        return temp == null ? "" : temp;
    }

    private static final String NOTICE_SETTING_PRIVATE_CHAT_NOTICE = "notice_setting_private_chat_top_notice";
    public void setPrivateChatNotice(int noticeStatus) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_PRIVATE_CHAT_NOTICE, noticeStatus);
    }

    /**
     * Defaults to 1 when not saved; the annotation names the allowed values defined in
     * NoticeConfig.
     */
    @NoticeConfig.PrivateChatDef
    public int getPrivateChatNotice() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_PRIVATE_CHAT_NOTICE, 1);
    }

    private static final String NOTICE_SETTING_PRIVATE_CHAT_NOTICE_TIME = "notice_setting_private_chat_top_notice_time";
    public void setPrivateChatNoticeTime(long time) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_PRIVATE_CHAT_NOTICE_TIME, time);

    }
    public long getPrivateChatNoticeTime() {
        return HelperUtils.getHelperInstance().getLValue(NOTICE_SETTING_PRIVATE_CHAT_NOTICE_TIME, 0L);

    }
    private final static String PRIVATE_CHAT_PUSH_NOTICE = "notice_setting_push_private_chat";
    public void setPrivateChatPushNotice(int pushStatus) {
        HelperUtils.getHelperInstance().setValue(PRIVATE_CHAT_PUSH_NOTICE, pushStatus);

    }
    public int getPrivateChatPushNotice() {
        return HelperUtils.getHelperInstance().getIValue(PRIVATE_CHAT_PUSH_NOTICE, 1);
    }
    public boolean isPrivateChatPushNotice() {
        return getPrivateChatPushNotice() == 1;
    }
    private final static String EXCLUDE_STAGE_PUSH_NOTICE = "notice_setting_exclude_stage";
    public void setExcludeStage(int excludeStageStatus) {
        HelperUtils.getHelperInstance().setValue(EXCLUDE_STAGE_PUSH_NOTICE, excludeStageStatus);

    }
    @NoticeConfig.ExcludeStageDef
    public int getExcludeStage() {
        return HelperUtils.getHelperInstance().getIValue(EXCLUDE_STAGE_PUSH_NOTICE, 1);
    }

    /**
     * Called from the constructor. Seeds the mood-rank LiveData with type 2 when a region is
     * stored and 3 when it is empty, then tries to restore family and role from their JSON keys. A
     * missing key makes the JSONObject constructor throw; the error is swallowed and that LiveData
     * is left without a value set here.
     */
    private void initLiveData() {
        XMLSPUserExtend helper = HelperUtils.getHelperInstance();
        String temp = helper.getSValue("mood_rank_region", "");
        if (temp == null) {
            temp = "";
        }
        // 有保存的地区为 2，否则为 3
        int locationTypeEnum = TextUtils.isEmpty(temp) ? 3 : 2;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mMoodRankRegion.compereAndSetValue(new MoodRankRegionLocationEntity(locationTypeEnum, temp));
        } else {
            mMoodRankRegion.compereAndPostValue(new MoodRankRegionLocationEntity(locationTypeEnum, temp));
        }

        String json = HelperUtils.getHelperInstance().getSValue("tag_family_user_entity",null);
        try {
            JSONObject jsonObject = new JSONObject(json);
            FamilyEntity entity = new FamilyEntity(jsonObject);
            // Mute state is restored from the same local JSON that setUserFamily writes with
            // toLocalJsonString.
            entity.setMuteFromLocalJson(jsonObject);
            mFamilyLiveData.setValue(entity);
        } catch (Exception e) {
        }
        String json2 = HelperUtils.getHelperInstance().getSValue("tag_family_user_entity_role",null);
        try {
            JSONObject jsonObject = new JSONObject(json2);
            GroupRoleEntity entity = new GroupRoleEntity(jsonObject);
            mFamilyRoleLiveData.setValue(entity);
        } catch (Exception e) {
        }
    }

    /**
     * Posts null so observers of the mood-rank region see it cleared.
     */
    private void clearLiveData() {
        mMoodRankRegion.compereAndPostValue(null);
    }

    /**
     * 保存录音权限自定义状态
     */
    public void saveAudioPermissionStatus(boolean isGranted) {
        // Stores 2 for granted and 1 for denied; the getters return 0 when nothing was saved, so
        // 0, 1 and 2 mean never recorded, denied and granted.
        HelperUtils.getHelperInstance().setValue(AUDIO_PERMISSION_STATUS, isGranted ? 2 : 1);
    }

    public int getAudioPermissionStatus() {
        return HelperUtils.getHelperInstance().getIValue(AUDIO_PERMISSION_STATUS, 0);
    }

    /**
     * 保存相机权限自定义状态
     */
    public void saveCameraPermissionStatus(boolean isGranted) {
        HelperUtils.getHelperInstance().setValue(CAMERA_PERMISSION_STATUS, isGranted ? 2 : 1);
    }

    public int getCameraPermissionStatus() {
        return HelperUtils.getHelperInstance().getIValue(CAMERA_PERMISSION_STATUS, 0);
    }

    /**
     * 保存定位权限自定义状态
     */
    public void saveLocationPermissionStatus(boolean isGranted) {
        HelperUtils.getHelperInstance().setValue(LOCATION_PERMISSION_STATUS, isGranted ? 2 : 1);
    }

    public int getLocationPermissionStatus() {
        return HelperUtils.getHelperInstance().getIValue(LOCATION_PERMISSION_STATUS, 0);
    }

    /**
     * 保存蓝牙连接权限自定义状态
     */
    public void saveBluetoothPermissionStatus(boolean isGranted) {
        HelperUtils.getHelperInstance().setValue(BLUETOOTH_CONNECT_PERMISSION_STATUS, isGranted ? 2 : 1);
    }

    public int getBluetoothPermissionStatus() {
        return HelperUtils.getHelperInstance().getIValue(BLUETOOTH_CONNECT_PERMISSION_STATUS, 0);
    }

    // 保存情侣信息
    private final static String COUPLE_USER_INFO = "couple_info";
    private final static String COUPLE_USER_ID = "couple_UserId";
    /**
     * Writes the partner's user id, 0 when the pair user is missing, and the couple JSON; null
     * clears both by storing 0 and a null string.
     */
    public void setCoupleUserInfo(UserCoupleInfo couple) {
        XMLSPUserExtend helper = HelperUtils.getHelperInstance();
        if (couple != null) {
            BaseUserEntity user = couple.getPairUser();
            helper.setValue(COUPLE_USER_ID, user != null ? user.getUserId() : 0);
            helper.setValue(COUPLE_USER_INFO, couple.toJsonObj().toString());
        } else {
            helper.setValue(COUPLE_USER_ID, 0);
            helper.setValue(COUPLE_USER_INFO, null);
        }
    }


    /**
     * 根据当前登录用户在情侣中的位置确定对方，并保存情侣信息
     */
    public void checkNeedUpdateCoupleEntity(CPCoupleEntity coupleInfo) {
        // Works out the partner by finding the signed-in user among left and right. When either
        // side is missing, or neither side is the current user, nothing is saved.
        if (coupleInfo != null) {
            CoupleUserEntity coupleUserEntity = coupleInfo.getCoupleUserEntity();
            if (coupleUserEntity != null) {
                BaseUserEntity left = coupleUserEntity.getLeft();
                BaseUserEntity right = coupleUserEntity.getRight();
                if (left != null && right != null) {
                    //如果 本人登陆 是左 代表的就是右
                    //如果 本人登陆 是右 代表的是左
                    BaseUserEntity partnerEntity = null;

                    if (isLogin(left.getUserId())) {
                        partnerEntity = right;
                    } else if (isLogin(right.getUserId())) {
                        partnerEntity = left;
                    }

                    if (partnerEntity != null) {
                        setCoupleUserInfo(new UserCoupleInfo(coupleInfo.getCoupleId(), coupleInfo.getDuration(),
                                partnerEntity, left.getUserId(), right.getUserId(),
                                coupleInfo.getCoupleNum(), coupleInfo.getTokenId()));
                    }
                }
            }
        }
    }

    /**
     * 语音聊天界面的三个点是否显示update状态
     */
    public void saveVoiceChatMoreDialogStatus(int status) {
        HelperUtils.getHelperInstance().setValue("save_voice_chat_more_dialog_status", status);
    }

    /**
     * 语音聊天界面的三个点是否显示update状态
     */
    public int getVoiceChatMoreDialogStatus() {
        // Defaults to 2 when never saved.
        return HelperUtils.getHelperInstance().getIValue("save_voice_chat_more_dialog_status", 2);
    }

    /**
     * 保存黄金旋律样式
     */
    public void saveGoldenMelodyStyle(int styleTag) {
        HelperUtils.getHelperAppInstance().setValue("save_golden_melody_style_tag", styleTag);
    }

    /**
     * @return 黄金旋律样式
     */
    public int getSaveGoldenMelodyStyle() {
        return HelperUtils.getHelperAppInstance().getIValue("save_golden_melody_style_tag", -1);
    }

    /**
     * 0 when no partner is stored.
     */
    public int getCoupleUserId() {
        return HelperUtils.getHelperInstance().getIValue("couple_UserId", 0);
    }

    /**
     * Null when no couple JSON is stored; otherwise the JsonUtils result is passed to
     * UserCoupleInfo.
     */
    public UserCoupleInfo getCoupleUserInfo() {
        String jsonObjString = HelperUtils.getHelperInstance().getSValue("couple_info", null);
        if (!TextUtils.isEmpty(jsonObjString)) {
            return new UserCoupleInfo(JsonUtils.getJSONObject(jsonObjString));
        }
        return null;
    }

    /**
     * 设置新用户判定失效时间.
     */
    private void setNewUserExpiredAt(long expiredAtMillis) {
        HelperUtils.getHelperInstance().setValue("new_user_expired_at", expiredAtMillis);
    }

    /**
     * 是否已经指定了新用户失效判定的时间
     */
    public boolean hasNewUserExpiredValue() {
        // True when any positive expiry has been stored, whether or not it has already passed.
        return HelperUtils.getHelperInstance().getLValue("new_user_expired_at", 0L) > 0;
    }

    public boolean isDefinedNewUserIn3020() {
        // Compares the stored expiry with TimeFormat.getServerTimeByLocal(); the default 0 never
        // exceeds a positive time.
        return HelperUtils.getHelperInstance().getLValue("new_user_expired_at", 0L) > TimeFormat.getServerTimeByLocal();
    }

    /**
     * 修改家族信息或角色信息。 得到更新方式事件通知的结果
     *
     * @param family 家族
     * @param role   家族身份
     * @return FamilyUpdatedResult
     */
    public FamilyUpdatedResult updateUserFamily(FamilyEntity family, GroupRoleEntity role) {
        //用户游离状态。
        if (family != null && role == null && getUserFamilyRole() == null) {
            // Returns before saving anything when a family arrives without a role and no role is
            // held yet; the held family then stays as it was.
            return null;
        }
        //修改的通知状态。
        FamilyUpdatedResult updatedResult = null;
        // Snapshot of the family held before the update, used for the id comparison below.
        FamilyEntity user = getUserFamily();
        //family的修改给一个  修改通知类型的 标记。。然后到条件
        boolean isUpdated = setUserFamily(family);
        // Role rule: both null clears the role, both present replaces it; a family without a role
        // or a role without a family leaves the held role unchanged.
        if (family == null && role == null) {
            setUserFamilyRole(null);
        } else if (family != null && role != null) {
            setUserFamilyRole(role);
        }
        // Missing families compare as -1 for the old side and -2 for the new. Examples: old 10,
        // new 12 gives a result with both families; old 10, new 10 with a mute change gives a
        // result carrying only the new family; old 10, new 10 unchanged gives null; no old and no
        // new family gives -1 against -2 and so a result with all nulls.
        if ((user == null ? -1 : user.getFamilyId()) != (family == null ? -2 : family.getFamilyId())) {
            updatedResult = new FamilyUpdatedResult(user, family, null);
        } else if (isUpdated) {
            updatedResult = new FamilyUpdatedResult(null, null, family);
        }
        return updatedResult;
    }

    /**
     * true 表示家族禁言有更新，不是脱离家族的禁言
     */
    private boolean setUserFamily(FamilyEntity familyEntity) {
        // Null removes the stored family. When the new entity reports its mute info unusable and
        // the family id is unchanged, the previous mute flag is copied in, and the return value
        // says whether the entity then differs from the previous one; every other case returns
        // false. The value is posted to the LiveData in all cases, including null.
        boolean isUpdated = false;
        if (familyEntity == null) {
            HelperUtils.getHelperInstance().remove("tag_family_user_entity");
        } else {
            //不可用
            if (familyEntity.isMuteUnusable()) {
                FamilyEntity preUserFamily = getUserFamily();
                //家族ID没变，获取上一次家族的mute信息,
                if (preUserFamily != null && preUserFamily.getFamilyId() == familyEntity.getFamilyId()) {
                    boolean muteTemp = preUserFamily.isMuted();
                    familyEntity.setMute(muteTemp);
                    isUpdated = !preUserFamily.equals(familyEntity);
                }
            }
            HelperUtils.getHelperInstance().setValue("tag_family_user_entity", familyEntity.toLocalJsonString());
        }
        mFamilyLiveData.compereAndPostValue(familyEntity);
        return isUpdated;
    }

    public StickyMutableLiveData<FamilyEntity> getFamilyLiveData() {
        return mFamilyLiveData;
    }

    //只读的 user家族数据
    public FamilyEntity getUserFamily() {
        // Reads the LiveData's current value rather than the store.
        return mFamilyLiveData.getValue();
    }

    /**
     * Posts the role first, then writes its JSON, or removes the key when the role is null.
     */
    private void setUserFamilyRole(GroupRoleEntity familyEntity) {
        mFamilyRoleLiveData.compereAndPostValue(familyEntity);
        if (familyEntity != null) {
            HelperUtils.getHelperInstance().setValue("tag_family_user_entity_role", familyEntity.toJsonString());
        } else {
            HelperUtils.getHelperInstance().remove("tag_family_user_entity_role");
        }
    }

    /**
     * Null is ignored, so a previously stored wall stays.
     */
    public void setUserWall(GoldenMedalPanelEntity wallEntity) {
        if (wallEntity != null) {
            HelperUtils.getHelperInstance().setValue("tag_user_entity_wall", wallEntity.toJsonString());
        }
    }

    /**
     * Parses the stored JSON on each call; null when nothing is stored or parsing fails.
     */
    public GoldenMedalPanelEntity getUserWall() {
        String wallJson = HelperUtils.getHelperInstance().getSValue("tag_user_entity_wall", null);
        if (wallJson != null) {
            try {
                return new GoldenMedalPanelEntity(new JSONObject(wallJson));
            } catch (Exception e) {
            }
        }
        return null;
    }

    public StickyMutableLiveData<GroupRoleEntity> getUserFamilyRoleLiveData() {
        return mFamilyRoleLiveData;
    }

    //只读的 user身份数据
    public GroupRoleEntity getUserFamilyRole() {
        return mFamilyRoleLiveData.getValue();
    }

    /**
     * True only for Owner or Deputy as decoded by MemberRole.look; no role held gives false.
     */
    public boolean hasFamilyAdministrators() {
        GroupRoleEntity familyRole = getUserFamilyRole();
        if (familyRole == null)
            return false;
        FamilyConfig.MemberRole role = FamilyConfig.MemberRole.look(familyRole.getRole());
        return (FamilyConfig.MemberRole.Owner == role || FamilyConfig.MemberRole.Deputy == role);
    }

    /**
     * Null is ignored; otherwise the memory copy and the app-level store are both replaced.
     */
    public void setUserFamilyConfig(ChatGroupConfigEntity groupConfigEntity) {
        if (groupConfigEntity != null) {
            chatFamilyConfig = groupConfigEntity;
            HelperUtils.getHelperAppInstance().setFamilyConfigTextJSON(groupConfigEntity.toJson());
        }
    }

    /**
     * Parses the stored text only while the memory copy is null; a parse failure leaves it null,
     * so the next call tries again.
     */
    public ChatGroupConfigEntity getUserFamilyConfig() {
        if (chatFamilyConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getFamilyConfigTextJSON();
            try {
                JSONObject obj = new JSONObject(confText);
                chatFamilyConfig = new ChatGroupConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return chatFamilyConfig;
    }

    /**
     * Each AI config follows the same pattern with its own numeric slot in the app-level store: -5
     * here, -7 and -8 below.
     */
    public void setAiXiaoPaConfig(AIChatConfigEntity chatConfigEntity) {
        if (chatConfigEntity != null) {
            aiXiaoPaConfig = chatConfigEntity;
            HelperUtils.getHelperAppInstance().setAICharacterConfigJson(-5, chatConfigEntity.toJson());
        }
    }

    public AIChatConfigEntity getAiXiaoPaConfig() {
        if (aiXiaoPaConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getAICharacterConfigJson(-5);
            try {
                JSONObject obj = new JSONObject(confText);
                aiXiaoPaConfig = new AIChatConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return aiXiaoPaConfig;
    }

    public void setAiXiaoTiConfig(AIChatConfigEntity chatConfigEntity) {
        if (chatConfigEntity != null) {
            aiXiaoTiConfig = chatConfigEntity;
            HelperUtils.getHelperAppInstance().setAICharacterConfigJson(-7, chatConfigEntity.toJson());
        }
    }

    public AIChatConfigEntity getAiXiaoTiConfig() {
        if (aiXiaoTiConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getAICharacterConfigJson(-7);
            try {
                JSONObject obj = new JSONObject(confText);
                aiXiaoTiConfig = new AIChatConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return aiXiaoTiConfig;
    }

    public void setAiCzxConfig(AIChatConfigEntity chatConfigEntity) {
        if (chatConfigEntity != null) {
            aiCzxConfig = chatConfigEntity;
            HelperUtils.getHelperAppInstance().setAICharacterConfigJson(-8, chatConfigEntity.toJson());
        }
    }

    public AIChatConfigEntity getAiCzxConfig() {
        if (aiCzxConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getAICharacterConfigJson(-8);
            try {
                JSONObject obj = new JSONObject(confText);
                aiCzxConfig = new AIChatConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return aiCzxConfig;
    }

    public void setDrawGuessBgm(String url) {
        HelperUtils.getHelperAppInstance().setValue("config_draw_guess_bgm", url);
    }

    /**
     * Null when no URL was saved; the matching switch reads as on when never saved.
     */
    public String getDrawGuessBgm() {
        return HelperUtils.getHelperAppInstance().getSValue("config_draw_guess_bgm", null);
    }

    public void setDrawGuessBgmSwitch(Boolean open) {
        HelperUtils.getHelperAppInstance().setValue("config_draw_guess_bgm_switch", open);
    }

    public boolean getDrawGuessBgmSwitch() {
        return HelperUtils.getHelperAppInstance().getBValue("config_draw_guess_bgm_switch", true);
    }

    public void setUserGroupConfig(ChatGroupConfigEntity groupConfigEntity) {
        if (groupConfigEntity != null) {
            chatGroupConfig = groupConfigEntity;
            HelperUtils.getHelperAppInstance().setGroupConfigTextJSON(groupConfigEntity.toJson());
        }
    }

    public ChatGroupConfigEntity getUserGroupConfig() {
        if (chatGroupConfig == null) {
            String confText = HelperUtils.getHelperAppInstance().getGroupConfigTextJSON();
            try {
                JSONObject obj = new JSONObject(confText);
                chatGroupConfig = new ChatGroupConfigEntity(obj);
            } catch (Exception e) {
            }
        }
        return chatGroupConfig;
    }

    /**
     * Returns a cached nameplate entity for the current family, rebuilding it only when the family
     * id, level, nameplate id or nameplate text differ. No family clears the cache and returns
     * null.
     */
    public FamilyNameplateGroupEntity buildChatFamilyEntity(int type) {
        FamilyEntity familyEntity = mFamilyLiveData.getValue();
        if (familyEntity == null) {
            familyNameplateGroupEntity = null;
            return null;
        }
        if (familyNameplateGroupEntity == null) {
            familyNameplateGroupEntity = new FamilyNameplateGroupEntity(familyEntity.getFamilyId(), familyEntity.getLevel(), familyEntity.getNameplateID(), familyEntity.getNameplateText());
        } else {
            // getNameplateName must not return null here, since equals is called on it.
            if (familyNameplateGroupEntity.getFamilyId() != familyEntity.getFamilyId() ||
                    familyNameplateGroupEntity.getLevel() != familyEntity.getLevel() ||
                    familyNameplateGroupEntity.getNameplateId() != familyEntity.getNameplateID() ||
                    !familyNameplateGroupEntity.getNameplateName().equals(familyEntity.getNameplateText())) {
                familyNameplateGroupEntity = new FamilyNameplateGroupEntity(familyEntity.getFamilyId(), familyEntity.getLevel(), familyEntity.getNameplateID(), familyEntity.getNameplateText());
            }
        }
        return familyNameplateGroupEntity;
    }

    /**
     * The role is returned only while a family is held.
     */
    public GroupRoleEntity buildChatFamilyRoleEntity(int type) {
        FamilyEntity familyEntity = getUserFamily();
        if (familyEntity == null) {
            return null;
        }
        return getUserFamilyRole();
    }

    /**
     * Sets the wall on the builder to the first chat-area medal of the stored wall when there is
     * one; otherwise the builder is returned empty.
     */
    public UserExtraEntity.Builder buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum roomType) {

        UserExtraEntity.Builder extraEntityBuilder = new UserExtraEntity.Builder();

        RoomConfig.RoomTypeEnum currentRoomType = RoomConfig.RoomTypeEnum.VoiceChat;

        /**
         * 聊天房
         */
        GoldenMedalPanelEntity chatGoldenMedalPanelEntity = getUserWall();
        if (chatGoldenMedalPanelEntity != null) {
            ArrayList<SimpleMedalWallEntity> list = chatGoldenMedalPanelEntity.getChatArea();
            if (list != null && list.size() != 0) {
                extraEntityBuilder.setWall(list.get(0));
            }
        }
        return extraEntityBuilder;
    }

    /**
     * True on the first call and false afterwards, because checkIntValueNotSetAndUpdate writes 1
     * on that first call; removeAll clears the flag along with the rest of the user store.
     */
    public boolean shouldNewUserDoRegistrationReport() {
        String key = "new_user_registration_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }

    /**
     * True at most once: only while the flag is still 0 and the saved login time and now fall on
     * consecutive days by TimeFormat.isNextDayInGMT8, at which point it stores 1.
     */
    public boolean shouldNewUserDoNextDayReport() {
        boolean hasReport = false;
        XMLSPUserExtend helper = HelperUtils.getHelperInstance();
        String key = "new_user_next_day_report";
        int expect = 1;
        int fail = 0;
        if (helper.getIValue(key, fail) == fail) {
            long nowTime = TimeFormat.getServerTimeMillisByLocal();
            long loginTime = getLoginTime();
            if (TimeFormat.isNextDayInGMT8(loginTime, nowTime)) {
                HelperUtils.getHelperInstance().setValue("new_user_next_day_report", expect);
                hasReport = true;
            }
        }

        return hasReport;
    }

    public boolean shouldNewUserDoNormalRoomReport() {
        String key = "new_user_normal_room_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }

    /**
     * 分支报数据，每天只上报一次数据。
     */
    public boolean shouldOldUserDoNormalRoomReport() {
        // At most once per GMT+8 calendar day; see isAnotherDayBetweenPreTimeInGMT8.
        String key = "old_user_normal_room_report";
        return isAnotherDayBetweenPreTimeInGMT8(key);
    }
    public boolean shouldNewUserDoGrabRoomReport(){
        String key = "new_user_grab_room_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }
    /**
     * 分支报数据，每天只上报一次数据。
     */
    public boolean shouldOldUserDoGrabRoomReport(){
        String key = "old_user_grab_room_report";
        return isAnotherDayBetweenPreTimeInGMT8(key);
    }
    public boolean shouldNewUserDoVoiceChatRoomReport(){
        String key = "new_user_voicechat_room_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }
    /**
     * 分支报数据，每天只上报一次数据。
     */
    public boolean shouldOldUserDoVoiceChatRoomReport(){
        String key = "old_user_voicechat_room_report";
        return isAnotherDayBetweenPreTimeInGMT8(key);
    }
    /**
     * 分支报数据，这个行为只能做一次。
     */
    public boolean shouldNewUserDoRecordMoodReport(){
        String key = "new_user_record_mood_report";
        int expect = 1;
        int fail = 0;
        return checkIntValueNotSetAndUpdate(key, expect, fail);
    }
    /**
     * 分支报数据，每天只上报一次数据。
     */
    public boolean shouldOldUserDoPublishMoodReport(){
        String key = "old_user_publish_mood_report";
        return isAnotherDayBetweenPreTimeInGMT8(key);
    }

    //只执行一次
    public boolean shouldUserBuildAIChatConversation() {
        // Per-user key in the app-level store, so the once-only flag survives removeAll and is
        // separate for each account.
        String key = String.format(Locale.ENGLISH, "has_build_ai_chat_conversation_%1$s", getUserId());
        int expect = 1;
        int fail = 0;
        return checkAppInstanceIntValueNotSetAndUpdate(key, expect, fail);
    }

    /**
     * Returns true and stores expectValue when the stored value is not yet expectValue, and false
     * once it is. Example with expect 1 and fail 0: the first call reads 0, stores 1 and returns
     * true; the second reads 1 and returns false.
     */
    private boolean checkAppInstanceIntValueNotSetAndUpdate(String key, int expectValue, int failValue) {
        final boolean hasRegistrationReport = HelperUtils.getHelperAppInstance().getIValue(key, failValue) == expectValue;
        if (!hasRegistrationReport) {
            HelperUtils.getHelperAppInstance().setValue(key, expectValue);
        }
        return !hasRegistrationReport;
    }

    //只执行一次
    public boolean shouldUserBuildAI2ChatConversation() {
        String key = String.format(Locale.ENGLISH, "has_build_ai_2_chat_conversation_%1$s", getUserId());
        int expect = 1;
        int fail = 0;
        return checkApp2InstanceIntValueNotSetAndUpdate(key, expect, fail);
    }

    public boolean shouldUserBuildAI3ChatConversation() {
        String key = String.format(Locale.ENGLISH, "has_build_ai_3_chat_conversation_%1$s", getUserId());
        int expect = 1;
        int fail = 0;
        return checkApp2InstanceIntValueNotSetAndUpdate(key, expect, fail);
    }

    /**
     * Same check-and-set as checkAppInstanceIntValueNotSetAndUpdate on the app-level store.
     */
    private boolean checkApp2InstanceIntValueNotSetAndUpdate(String key, int expectValue, int failValue) {
        final boolean hasRegistrationReport = HelperUtils.getHelperAppInstance().getIValue(key, failValue) == expectValue;
        if (!hasRegistrationReport) {
            HelperUtils.getHelperAppInstance().setValue(key, expectValue);
        }
        return !hasRegistrationReport;
    }

    /**
     * Same check-and-set on the user store, so these flags start over after removeAll clears it.
     * The read and the write are separate calls with no lock around them.
     */
    private boolean checkIntValueNotSetAndUpdate(String key, int expectValue, int failValue) {
        final boolean hasRegistrationReport = HelperUtils.getHelperInstance().getIValue(key, failValue) == expectValue;
        if (!hasRegistrationReport) {
            HelperUtils.getHelperInstance().setValue(key, expectValue);
        }
        return !hasRegistrationReport;
    }

    /**
     * The first call, with no stored time read as -1, returns true. Afterwards it returns true
     * only when the saved time and now fall on different GMT+8 days per
     * TimeFormat.isSameDayInGMT8, and then saves now. Example: saved at 23:00, called at 23:30 the
     * same day gives false; called after midnight gives true.
     */
    private boolean isAnotherDayBetweenPreTimeInGMT8(String key) {
        boolean isAnotherDay = false;//过去的那天还是同一天
        long preSaveTime = HelperUtils.getHelperInstance().getLValue(key, -1);
        long saveTime = TimeFormat.getServerTimeMillisByLocal();
        if (preSaveTime < 0 || !TimeFormat.isSameDayInGMT8(preSaveTime, saveTime)) {
            HelperUtils.getHelperInstance().setValue(key, saveTime);
            isAnotherDay = true;
        }
        return isAnotherDay;
    }

    /**
     * These flags are held in memory only and start false in each new object.
     */
    public void setShowRegression(boolean isShowRegression) {
        this.isShowRegression = isShowRegression;
    }

    public boolean isShowRegression() {
        return isShowRegression;
    }

    public boolean isShowAppRatingDialog() {
        return isShowAppRatingDialog;
    }

    public void setShowAppRatingDialog(boolean showAppRatingDialog) {
        isShowAppRatingDialog = showAppRatingDialog;
    }

    public boolean isSingerDuelMatching() {
        return singerDuelMatching;
    }

    public void setSingerDuelMatching(boolean singerDuelMatching) {
        this.singerDuelMatching = singerDuelMatching;
    }

    /**
     * 创建群聊的vip最小等级
     */
    public void saveCreateGroupMinVipLevel(int minVipLevel) {
        HelperUtils.getHelperAppInstance().setValue("create_group_min_vip_level", minVipLevel);
    }

    /**
     * 创建群聊的vip最小等级
     */
    public int getCreateGroupMinVipLevel() {
        // Defaults to 4 when no value was saved.
        return HelperUtils.getHelperAppInstance().getIValue("create_group_min_vip_level", 4);
    }
    /**
     * 语聊房发图的vip最小等级
     */
    public void saveRoomSendImageMinVipLevel(int minVipLevel) {
        HelperUtils.getHelperAppInstance().setValue("room_send_image_min_vip_level", minVipLevel);
    }

    /**
     * 语聊房发图的vip最小等级
     */
    public int getRoomSendImageMinVipLevel() {
        return HelperUtils.getHelperAppInstance().getIValue("room_send_image_min_vip_level", 0);
    }

    /**
     * 动态置顶人的vip等级
     */
    public void saveFeedTopMinVipLevel(int minVipLevel) {
        HelperUtils.getHelperAppInstance().setValue("feed_top_min_vip_level", minVipLevel);
    }

    /**
     * 动态置顶人的vip等级
     */
    public int getFeedTopMinVipLevel() {
        return HelperUtils.getHelperAppInstance().getIValue("feed_top_min_vip_level", 0);
    }

    /**
     * 标记已经发送过AI自我介绍消息
     */
    public void setHasSendAISelfIntroductionMessage(int giftId) {
        // The key embeds the id; for example, 3 gives has_send_ai3_intro_msg, while -5 and -7 use
        // their own fixed keys. The setter and hasSendAISelfIntroductionMessage build keys the
        // same way, so both must change together.
        String key = String.format(Locale.ENGLISH, "has_send_ai%1$s_intro_msg", giftId);
        if (giftId == -5) {
            key = "ai2_tips";
        } else if (giftId == -7) {
            key = "ai3_tips";
        }
        HelperUtils.getHelperInstance().setValue(key, true);
    }

    /**
     * 是否已经发送过AI自我介绍消息
     */
    public boolean hasSendAISelfIntroductionMessage(int giftId) {
        String key = String.format(Locale.ENGLISH, "has_send_ai%1$s_intro_msg", giftId);
        if (giftId == -5) {
            key = "ai2_tips";
        } else if (giftId == -7) {
            key = "ai3_tips";
        }
        return HelperUtils.getHelperInstance().getBValue(key, false);
    }

    public int getGameBoxTextSizeId() {
        return HelperUtils.getHelperAppInstance().getIValue("game_box_text_size_id", 0);
    }

    public void setGameBoxTextSizeId(int id) {
        HelperUtils.getHelperAppInstance().setValue("game_box_text_size_id", id);
    }

    public String getSingerDuelRankWebUrl() {
        return HelperUtils.getHelperInstance().getSValue("singer_duel_rank_web_url", "");
    }

    public void setSingerDuelRankWebUrl(String url) {
        HelperUtils.getHelperInstance().setValue("singer_duel_rank_web_url", url);
    }

    /**
     * Gender codes: getGender defaults to UNKNOWN (0) and getCosPlayInfoGender falls back to
     * FEMALE (2). Def marks fields, methods, parameters and locals that carry these codes.
     */
    public interface Sex {
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {
        }

        int MALE = 1;
        int FEMALE = 2;
        int UNKNOWN = 0;
    }
}
