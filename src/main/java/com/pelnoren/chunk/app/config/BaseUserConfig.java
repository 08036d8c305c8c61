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

/**
 * Final, so it cannot be subclassed. The shared instance is held in the static field below, and
 * its cached values are read from many threads, hence the volatile fields.
 */
public final class BaseUserConfig {

    /**
     * Volatile so that a reference written by one thread is seen by others along with the writes
     * made before it, without each reader taking a lock.
     */
    private static volatile BaseUserConfig instance;

    /**
     * A compile-time constant, so callers in other classes get the value copied in at compile
     * time. Changing it means recompiling those callers too.
     */
    public static final int INVALID_USER_ID = 0;

    /**
     * Every final field here must be assigned exactly once in each constructor. The class will not
     * compile if any path leaves one unset or sets it twice.
     */
    private final String DEFAULT_USER_ID;

    @SuppressWarnings("UnusedVariable")
    private volatile int mCacheOfUserIdInt;
    private volatile String mCacheOfUserId;
    private volatile String mCacheOfUserNickname;
    private volatile String mCacheOfUserPortrait;
    /**
     * Boxed so that null can stand apart from any real gender code. Auto-unboxing this field into
     * an int while it is null throws NullPointerException, so check it first.
     */
    private volatile Integer mCacheOfUserGender;
    /**
     * Volatile makes each single read or write of this 64-bit value atomic, with no torn halves. A
     * read-modify-write such as adding to it is still not atomic, so concurrent updates need a
     * lock around the whole step.
     */
    private volatile long mCacheOfUserCharmNumber;

    private volatile RoomConfig.RoomTypeEnum mCacheOfRoomType;
    private volatile String mCacheOfRoomId;
    private volatile String mCacheOfRoomPassword;
    private volatile String mCacheOfRoomName;
    private volatile String mCacheOfUserProvince;
    private volatile String mCacheOfUserCity;
    private volatile String mCacheOfUserCountry;
    private volatile String mCacheOfUserLongitude;
    private volatile String mCacheOfUserLatitude;
    private volatile int mCacheOfUserCurrentVipLevelNumber;
    private volatile long mCacheOfUserVipExpires;
    private volatile int mCacheOfUserCurrentLevelNumber;

    private final String KEY_LEVEL_CURRENT_NUM;
    private final String KEY_CHARM_NUM;
    private final String KEY_FANS_NEW_NUM;
    private final String KD_NUM;
    private final String GOLD_COIN_NUM;
    private final String CAN_EXCHANGE_TASK;
    private final String TASK_ID;
    private RegionCodesEntity mUserRegion;
    private final String SHARE_SHARE_LINK;
    private final String SHARE_TEXT;

    private final String DRESS_INFO_CAR_JSON;
    private final String DRESS_INFO_PENDANT_JSON;
    private final String DRESS_INFO_PANEL_JSON;
    private final String DRESS_INFO_BUBBLE_JSON;
    private final String DRESS_INFO_PROFILE_JSON;
    private final String DRESS_CAR;
    private final String DRESS_BG;
    private final String IN_MIC_QUEUE_EFFECT;
    private final String ON_MIC_QUEUE_EFFECT;
    private final String DRESS_PENDANT;
    private final String STEALTH;

    private DressInfo mCosPlayInfo;
    private PackageInfo mPackageInfo;

    private final String IS_BUY_MICROPHONE;
    private final String USER_BIRTHDAY;
    private final String USER_BIRTH_YEAE;
    private final String USER_BIRTHDAY_PUBLIC;
    private final String USER_ZODIAC;
    private final String USER_WORKING_FIELD;
    private final String USER_INDUSTRY;
    private final String USER_EMOTIONAL;
    private final String USER_SIGNATURE;
    private final String USER_PROFILE;
    private final String USER_INTERESTS;
    private final String USER_HAS_INTERESTS;
    private final String USER_MEET_SWITCH;
    private final String USER_DISTANCE_SWITCH;
    private final String USER_FANS_AND_FOLLOW_SWITCH;
    private final String USER_DRESS_SWITCH;
    private final String USER_FREE_BOX;
    private final String LOGIN_FLAVOUR_CODE;
    private final String SHOW_GIFT_PANEL_COUNT;
    private final String SHOW_GIFT_GIVE_PANEL_COUNT;
    private final String FASHION_NUM;
    private final String USER_COMMONLY_USED_FACE;
    private final String USER_COMMONLY_USED_FACE_PAGE_INDEX;
    private final String USER_COMMONLY_USED_FACE_TAB_PAGE_INDEX;

    /**
     * 是否有后台上传的任务
     */
    private final String MARK_HAS_BACKGROUND_UPLOAD_TASK;


    private final String USER_CHECK_IN_TIME;
    private final String LAST_SELECT_USER_ROOM_CODE;

    private final String FEED_LIKE;
    private final String FEED_CHORUS;
    private final String FEED_GIFT;
    private final String FEED_COMMENT;
    private final String FEED_FOLLOWS;
    private final String AUTO_SKIP_AD;

    private final String HAS_SHOWN_NOVICE_NOTICE_FORMAT;
    private final String HAS_SHOWN_GIVE_NOTICE_FORMAT;

    private final String LOGIN_TIME;
    /**
     * Volatile long, so a reader on another thread never sees half of an old value and half of a
     * new one.
     */
    private volatile long mLoginTimeCache;

    private final String RECENT_CONVERSATION_SYNCED_TIME;
    private final String RECENT_CONVERSATION_SYNC_SUCCEED;

    private  volatile int mCacheOfUserLocationSwitch;

    private volatile int mCacheOfUserFollowNumber;

    private volatile int mCacheOfUserFansNumber;

    private final String USER_REGION;

    private final String SCORE_GUIDE_ENABLED_APP_VERSION_NAME;

    private final String USER_UNBOUND_TELEPHONE_TIP_CLICK;

    private final String RED_ENVELOPE_FENS_TIPS;
    private final String RED_ENVELOPE_PWD_TIPS;

    /**
     * 用户手机号绑定状态：未知
     */
    private final int userTelephoneBindStateUnknown;
    /**
     * 用户手机号绑定状态：已绑定
     */
    private final int userTelephoneBindStateBound;
    /**
     * 用户手机号绑定状态：未绑定
     */
    private final int userTelephoneBindStateUnbound;
    /**
     * 用户手机号绑定状态
     *
     * @see #userTelephoneBindStateUnknown 未知
     * @see #userTelephoneBindStateBound 已绑定
     * @see #userTelephoneBindStateUnbound 未绑定
     */
    private int userTelephoneBindState;

    private final String KEY_FEED_SAVE_TO_LOCAL_SWITCH;

    private final String IM_BUBBLE;

    private final String HOME_EFFECT;

    private final String AUDIO_PERMISSION_STATUS;
    private final String CAMERA_PERMISSION_STATUS;
    private final String LOCATION_PERMISSION_STATUS;
    private final String BLUETOOTH_CONNECT_PERMISSION_STATUS;
    private final String COUPLE_USERID;
    private final String COUPLE_INFO;

    private final String NEW_USER_EXPIRED_AT;

    private final String NEW_USER_REGISTRATION_REPORT;
    private final String NEW_USER_NEXT_DAY_REPORT;
    private final String NEW_USER_NORMAL_ROOM_REPORT;
    private final String OLD_USER_NORMAL_ROOM_REPORT;
    private final String NEW_USER_GRAB_ROOM_REPORT;
    private final String OLD_USER_GRAB_ROOM_REPORT;
    private final String NEW_USER_VOICECHAT_ROOM_REPORT;
    private final String OLD_USER_VOICECHAT_ROOM_REPORT;
    private final String NEW_USER_RECORD_MOOD_REPORT;
    private final String OLD_USER_PUBLISH_MOOD_REPORT;
    private final String HAS_BUILD_AI_CHAT_CONVERSATION;
    private final String HAS_BUILD_AI_2_CHAT_CONVERSATION;
    private final String HAS_BUILD_AI_3_CHAT_CONVERSATION;

    private final String BACKPACK_TREASURE;
    private final String BACKPACK_MEMENTO;
    private final String BACKPACK_GIFT;
    private final String BACKPACK_DECORATION;

    private final String KEY_CONTRIBUTION;
    private volatile int mCacheOfUserContribution;

    /**
     * 新增粉丝数
     */
    private volatile int mCacheOfUserFansNewNumber;

    /**
     * Same rule as other volatile longs: plain reads and writes are atomic, but an increment or
     * subtraction from two threads can lose an update unless it runs under a lock.
     */
    private volatile long mCacheOfUserKBeanNumber;

    /**
     * Single reads and writes are atomic because of volatile. Balance arithmetic must be done as
     * one locked read-then-write, or a concurrent change can be overwritten.
     */
    private volatile long mCacheOfUserGoldCoinNumber;
    /**
     * Reentrant, so a thread already holding it can lock again, and it must unlock once per lock.
     * Release in a finally block, or an exception leaves every other caller blocked.
     */
    private final ReentrantLock mKdNumLock;
    private final ReentrantLock mGoldCoinNumLock;

    public volatile int RECORD_MY_PAGE_SCROLLING_DISTANCE;

    /**
     * Only replacing the whole array is atomic. SparseArray has no synchronization of its own, so
     * changes made inside an array that has already been published are not protected by this
     * reference.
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
     * Plain field, unlike the volatile caches in this class. A write made on one thread is only
     * guaranteed to be seen on another through some other happens-before edge, such as a shared
     * lock.
     */
    private int mCacheOfPreSentGiftId;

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

    private final StickyMutableLiveData<MoodRankRegionLocationEntity> mMoodRankRegion;

    private volatile String mCacheOfAnswerUserId;

    private boolean isShowRegression;
    private boolean isShowAppRatingDialog;

    private final StickyMutableLiveData<FamilyEntity> mFamilyLiveData;

    private final StickyMutableLiveData<GroupRoleEntity> mFamilyRoleLiveData;

    private ChatGroupConfigEntity chatFamilyConfig;/*公会群聊*/
    private ChatGroupConfigEntity chatGroupConfig;/*普通群*/
    private FamilyNameplateGroupEntity familyNameplateGroupEntity;

    private ArrayList<InterestEntity> mCachedInterests;
    private ArrayList<PersonalityItemsEntity> mCachedPersonality;

    private volatile boolean singerDuelMatching;

    private AIChatConfigEntity aiXiaoTiConfig;

    private AIChatConfigEntity aiCzxConfig;

    private AIChatConfigEntity aiXiaoPaConfig;

    private HomeAutoPopupRecordInfo autoPopupRecordInfo;

    public volatile long homePopupCheckInTime;

    private GiftRecord giftNoviceRecord;

    private GiftRecord giftGiveRecord;

    private List<SuspensionInfo> mSuspensionList;

    private boolean openAreaModifyNextTime;

    private String flashDuetRoomTrtcUserSig;
    private int flashDuetRoomTrtcAppId;

    private String trtcUserSig;
    private int trtcAppId;
    private int newbieRedirection;

}
