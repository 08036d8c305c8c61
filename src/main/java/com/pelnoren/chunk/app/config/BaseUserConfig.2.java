package com.pelnoren.chunk.app.config;

import android.text.TextUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.StickyMutableLiveData;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The constructor is private, so instances can only be created inside this class. Getters fill
 * their caches lazily from HelperUtils, and setters write only when the value actually changes.
 */
public final class BaseUserConfig {
  // 默认用户ID 0
  private final String DEFAULT_USER_ID = "0";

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

  /**
   * Unlike the other keys, this one is upper case. Lookups are case-sensitive, so the exact
   * spelling must be kept.
   */
  private final String LAST_SELECT_USER_ROOM_CODE = "LAST_SELECT_USER_ROOM_CODE";

  private final String FEED_LIKE = "feed_like";

  private final String FEED_CHORUS = "feed_chorus";

  private final String FEED_GIFT = "feed_gift";

  private final String FEED_COMMENT = "feed_comment";

  private final String FEED_FOLLOWS = "feed_follows";

  private final String AUTO_SKIP_AD = "auto_skip_ad";

  /**
   * The key is a format template with one argument, so each argument gets its own key. For
   * example, "42" gives "has_shown_novice_notice_42".
   */
  private final String HAS_SHOWN_NOVICE_NOTICE_FORMAT = "has_shown_novice_notice_%1$s";

  private final String HAS_SHOWN_GIVE_NOTICE_FORMAT = "has_shown_give_notice_%1$s";

  private final String LOGIN_TIME = "login_time";

  /**
   * -1 means the login time has not been loaded. The field is volatile, so a value written on one
   * thread is visible to reads on other threads.
   */
  private volatile long mLoginTimeCache = -1L;

  private final String RECENT_CONVERSATION_SYNCED_TIME = "recent_conversation_synced_time";

  private final String RECENT_CONVERSATION_SYNC_SUCCEED = "recent_conversation_sync_succeed";

  private final String USER_REGION = "user_region";

  private final String SCORE_GUIDE_ENABLED_APP_VERSION_NAME = "score_guide_enabled_app_version_name";

  private final String USER_UNBOUND_TELEPHONE_TIP_CLICK = "user_unbound_tel_click";

  private final String RED_ENVELOPE_FENS_TIPS = "red_envelope_fens_tips";

  private final String RED_ENVELOPE_PWD_TIPS = "red_envelope_pwd_tips";

  private final int userTelephoneBindStateUnknown = 0;

  private final int userTelephoneBindStateBound = 1;

  private final int userTelephoneBindStateUnbound = 2;

  /**
   * The start value 0 equals userTelephoneBindStateUnknown, so the bind state reads as unknown
   * until it is set.
   */
  private int userTelephoneBindState = 0;

  private final String KEY_FEED_SAVE_TO_LOCAL_SWITCH = "key_feed_save_to_local_switch";

  private final String IM_BUBBLE = "im_bubble";

  private final String HOME_EFFECT = "home_effect";

  private final String AUDIO_PERMISSION_STATUS = "audio_permission_status";

  private final String CAMERA_PERMISSION_STATUS = "camera_permission_status";

  private final String LOCATION_PERMISSION_STATUS = "location_permission_status";

  private final String BLUETOOTH_CONNECT_PERMISSION_STATUS = "bluetooth_connect_permission_status";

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

  private final String BACKPACK_TREASURE = "backpack_treasure";

  private BaseUserConfig() {
    HAS_BUILD_AI_3_CHAT_CONVERSATION = "has_build_ai_3_chat_conversation_%1$s";
    BACKPACK_MEMENTO = "backpack_memento";
    BACKPACK_GIFT = "backpack_gift";
    BACKPACK_DECORATION = "backpack_decoration";
    KEY_CONTRIBUTION = "contribution";
    // Every numeric cache starts at a MIN_VALUE sentinel, meaning "not read from storage yet".
    // getUserLocationSwitch treats any negative value as unloaded, so a negative value stored
    // through the setter is read from storage again on every call.
    mCacheOfUserLocationSwitch = Integer.MIN_VALUE;
    mCacheOfUserFollowNumber = Integer.MIN_VALUE;
    mCacheOfUserFansNumber = Integer.MIN_VALUE;
    mCacheOfUserContribution = Integer.MIN_VALUE;
    mCacheOfUserFansNewNumber = Integer.MIN_VALUE;
    mCacheOfUserCharmNumber = Long.MIN_VALUE;
    mCacheOfUserCurrentLevelNumber = Integer.MIN_VALUE;
    mCacheOfUserCurrentVipLevelNumber = Integer.MIN_VALUE;
    // -2147483648L is Integer.MIN_VALUE widened to long, not Long.MIN_VALUE. Code that checks
    // these two caches for "not loaded" must compare against this exact number.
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
    // %d needs an integer argument. Passing a String to String.format here throws
    // IllegalFormatConversionException. For example, 7 gives
    // "home_gift_package_novice_record_user_7".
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
    // This call stays last so that initLiveData sees every field above already assigned, including
    // the three StickyMutableLiveData instances.
    initLiveData();
  }

  public String getUserProvince() {
    // A null cache means "not loaded". If storage returns null, the cache stays null and every
    // call reads storage again. After a set, the cache holds "" at least, so storage is not read
    // again.
    if (mCacheOfUserProvince == null) {
      mCacheOfUserProvince = HelperUtils.getHelperInstance().getUserProvince();
    }
    return mCacheOfUserProvince;
  }

  public void setUserProvince(String province) {
    String value = province;
    if (value == null) {
      value = "";
    }
    // A null argument is compared as "", so setting null over a cached "" writes nothing. When a
    // write does happen, the cache holds "" but storage receives the original argument, null
    // included.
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

  public void setUserLatitude(String latitude) {
    if (latitude == null) {
      latitude = "";
    }
    if (TextUtils.equals(mCacheOfUserLatitude, latitude)) {
      return;
    }
    // Unlike the other location setters, this one reassigns the parameter, so storage receives ""
    // rather than null.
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

    // Only 1 counts as on. Values of 0, 2, or anything else all read as off.
    return getUserLocationSwitch() == 1;
  }

  public int getUserLocationSwitch() {
    // Any negative value, including the MIN_VALUE start value, forces a reload. Values of 0 and
    // above are served from the cache.
    if (mCacheOfUserLocationSwitch < 0) {
      mCacheOfUserLocationSwitch = HelperUtils.getHelperInstance().getLocationSwitch();
    }
    return mCacheOfUserLocationSwitch;
  }

  public void setUserLocationSwitch(int locationSwitch) {
    // Writing only on change skips repeated storage writes. The first set after construction
    // always writes, because the MIN_VALUE sentinel never equals a real switch value.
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
    HelperUtils.getHelperInstance().setValue(USER_MEET_SWITCH, enable);
  }

  public int getMeetSwitch() {
    return HelperUtils.getHelperInstance().getIValue(USER_MEET_SWITCH, 0);
  }

  public boolean hasMeetSwitch() {
    return getMeetSwitch() == 1;
  }

}
