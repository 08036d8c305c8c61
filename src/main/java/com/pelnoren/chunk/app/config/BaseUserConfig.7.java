package com.pelnoren.chunk.app.config;

import android.os.Looper;
import android.text.TextUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.StickyMutableLiveData;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.utils.XMLSPUserExtend;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.gift.GiftRecord;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionLocationEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.notice.NoticeConfig;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Per-user settings and runtime state. Most values live in the store from
 * HelperUtils.getHelperInstance(). The gift package records use the store from
 * getHelperAppInstance() and put the user id into the key instead.
 */
public final class BaseUserConfig {
    private int trtcAppId;
    private String trtcUserSig;
    private int flashDuetRoomTrtcAppId;
    private String flashDuetRoomTrtcUserSig;
    private GiftRecord giftNoviceRecord;
    private GiftRecord giftGiveRecord;
    private final StickyMutableLiveData<MoodRankRegionLocationEntity> mMoodRankRegion;
    private final StickyMutableLiveData<FamilyEntity> mFamilyLiveData;
    private final StickyMutableLiveData<GroupRoleEntity> mFamilyRoleLiveData;


    //权限设置
    private static final String AUDIO_PERMISSION_STATUS = "audio_permission_status";//录音权限
    private static final String CAMERA_PERMISSION_STATUS = "camera_permission_status";//相机权限
    private static final String LOCATION_PERMISSION_STATUS = "location_permission_status";//定位权限
    private final static String BLUETOOTH_CONNECT_PERMISSION_STATUS = "bluetooth_connect_permission_status";//蓝牙连接权限


    /**
     * True only when the value is exactly 1. Any other value, including a default, counts as
     * false.
     */
    public boolean isUserHomePageDecorationShowCreateTime() {
        return getUserHomePageDecorationShowCreateTime() == 1;
    }

    /**
     * 常用功能新标识
     */
    private static final String SHOW_DECORATION_MENU = "show_decoration_menu";
    /**
     * Returns a display string formatted by NumberUtil, not the raw number. The stored int
     * defaults to 0.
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

    /**
     * The default of -1 tells "never set" apart from an explicit 0. isShowDecorationMenu is true
     * only for exactly 1.
     */
    public int getShowDecorationMenu() {
        return HelperUtils.getHelperInstance().getIValue(SHOW_DECORATION_MENU, -1);
    }

    public boolean isShowDecorationMenu() {
        return getShowDecorationMenu() == 1;
    }

    /**
     * 猜歌房--排行榜连接
     */
    private static final String GUESS_RANK_WEB_URL = "guess_rank_web_url";
    private static final String GUESS_SONG_RANK_WEB_URL = "guess_song_rank_web_url";
    private static final String GUESS_DRAW_RANK_WEB_URL = "guess_draw_rank_web_url";

    /**
     * The rank URLs default to "" when nothing was saved.
     */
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

    /**
     * 金币商店版本
     */
    private final static String GOLD_SHOP_VERSION = "gold_shop_version";

    public void setGoldShopVersion(long version) {
        HelperUtils.getHelperInstance().setValue(GOLD_SHOP_VERSION, version);
    }

    /**
     * Returns 0 when no shop version was saved.
     */
    public long getGoldShopVersion() {
        return HelperUtils.getHelperInstance().getLValue(GOLD_SHOP_VERSION, 0L);
    }

    //头饰领用余量
    private static final String DRESS_PENDANT_REWARD = "dress_pendant_reward";

    /**
     * The reward counters below all default to 0 when nothing was saved.
     */
    public void setPendantRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_PENDANT_REWARD, count);
    }

    public int getPendantRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_PENDANT_REWARD, 0);
    }

    //主页装扮领用余量
    private static final String DRESS_PANEL_REWARD = "dress_panel_reward";

    public void setPanelRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_PANEL_REWARD, count);
    }

    public int getPanelRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_PANEL_REWARD, 0);
    }

    //座驾领用余量
    private static final String DRESS_CAR_REWARD = "dress_car_reward";

    public void setCarRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_CAR_REWARD, count);
    }

    public int getCarRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_CAR_REWARD, 0);
    }

    //入虚拟麦队领用余量
    private static final String DRESS_IN_MIC_REWARD = "dress_in_mic_reward";

    public void setInMicQueueRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_IN_MIC_REWARD, count);
    }

    public int getInMicQueueRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_IN_MIC_REWARD, 0);
    }

    //上虚拟麦队领用余量
    private static final String DRESS_ON_MIC_REWARD = "dress_on_mic_reward";

    public void setOnMicQueueRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_ON_MIC_REWARD, count);
    }

    public int getOnMicQueueRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_ON_MIC_REWARD, 0);
    }

    //聊天气泡领用余量
    private static final String DRESS_CHAT_REWARD = "dress_chat_reward";

    public void setChatBubbleRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_CHAT_REWARD, count);
    }

    public int getChatBubbleRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_CHAT_REWARD, 0);
    }

    //资料气泡领用余量
    private static final String DRESS_PROFILE_REWARD = "dress_profile_reward";

    public void setProfileRewardRemindCount(int count) {
        HelperUtils.getHelperInstance().setValue(DRESS_PROFILE_REWARD, count);
    }

    public int getProfileRewardRemindCount() {
        return HelperUtils.getHelperInstance().getIValue(DRESS_PROFILE_REWARD, 0);
    }

    private static final String CHAT_VISITOR_REMIND = "chat_visitor";

    public void setChatVisitorRemind(int chatVisitorRemind) {
        HelperUtils.getHelperInstance().setValue(CHAT_VISITOR_REMIND, chatVisitorRemind);
    }

    public int getChatVisitorRemind() {
        return HelperUtils.getHelperInstance().getIValue(CHAT_VISITOR_REMIND, 0);
    }

    /**
     * 背包红点提示记录的item数量
     */
    private final static String USER_BACKPACK = "user_backpack";

    public void setUserBackPackRemind(int itemCount) {
        HelperUtils.getHelperInstance().setValue(USER_BACKPACK, itemCount);
    }

    /**
     * Returns 0 when no backpack item count was saved.
     */
    public int getUserBackPackRemind() {
        return HelperUtils.getHelperInstance().getIValue(USER_BACKPACK, 0);
    }

    /**
     * 抓娃娃 用户ID 余额
     */
    private static final String CLAW_DOLL_USER_ID = "claw_doll_user_id";
    private static final String CLAW_DOLL_USER_COIN_NUM = "claw_doll_user_coin_num";//当前用户金币
    private static final String CLAW_DOLL_USER_DIAMOND_NUM = "claw_doll_user_diamond_num";//当前用户星钻

    public void setClawDollUserId(String userId) {
        HelperUtils.getHelperInstance().setValue(CLAW_DOLL_USER_ID, userId);
    }

    /**
     * Defaults to "" when no user id was saved.
     */
    public String getClawDollUserId() {
        return HelperUtils.getHelperInstance().getSValue(CLAW_DOLL_USER_ID, "");
    }

    /**
     * Negative balances are stored as 0, so -5 coins is saved as 0. Both getters return 0 when
     * nothing was saved.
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


    //隐私设置 魅力值
    private static final String PRIVACY_CHARM_SWITCH = "privacy_charm_switch";//开关

    public void setPrivacyCharmSwitch(int privacyCharmSwitch) {
        HelperUtils.getHelperInstance().setValue(PRIVACY_CHARM_SWITCH, privacyCharmSwitch);
    }

    /**
     * The privacy switches default to 1 when nothing was saved.
     */
    public int getPrivacyCharmSwitch() {
        return HelperUtils.getHelperInstance().getIValue(PRIVACY_CHARM_SWITCH, 1);
    }

    //隐私设置 动态墙
    private static final String PRIVACY_WALL_SWITCH = "privacy_wall_switch";//开关

    public void setPrivacyWallSwitch(int privacyWallSwitch) {
        HelperUtils.getHelperInstance().setValue(PRIVACY_WALL_SWITCH, privacyWallSwitch);
    }

    public int getPrivacyWallSwitch() {
        return HelperUtils.getHelperInstance().getIValue(PRIVACY_WALL_SWITCH, 1);
    }

    //隐私设置 想唱通知开关
    private static final String WANT_PLAY_NOTIFICATION_SWITCH = "want_play_notification_switch";//开关

    public void setWantPlayNotificationSwitch(int wantPlayNotificationSwitch) {
        HelperUtils.getHelperInstance().setValue(WANT_PLAY_NOTIFICATION_SWITCH, wantPlayNotificationSwitch);
    }

    /**
     * Defaults to on: the result is true unless a value other than 1 was saved.
     */
    public boolean getWantPlayNotificationSwitch() {
        return HelperUtils.getHelperInstance().getIValue(WANT_PLAY_NOTIFICATION_SWITCH, 1) == 1;
    }



    private List<SuspensionInfo> mSuspensionList;
    private RoomConfig.RoomFloatWindowSourceEnum[] floatWindowSourceEnums;

    /**
     * Kept in memory only, never written to the store. The list and array are held by reference,
     * not copied.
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

    //隐私设置 房间邀请
    private static final String FEED_INVITATIONS = "feed_invitations";//开关

    public void setRoomInvite(int roomInvite) {
        HelperUtils.getHelperInstance().setValue(FEED_INVITATIONS, roomInvite);
    }

    public int getRoomInvite() {
        return HelperUtils.getHelperInstance().getIValue(FEED_INVITATIONS, 1);
    }

    //隐私设置 房间收藏
    private static final String FEED_COLLECTION = "feed_collection";//开关

    public void setRoomCollect(int roomCollect) {
        HelperUtils.getHelperInstance().setValue(FEED_COLLECTION, roomCollect);
    }

    public int getRoomCollect() {
        return HelperUtils.getHelperInstance().getIValue(FEED_COLLECTION, 1);
    }

    //隐私设置 红包推广
    private static final String PROMO_RED_PACKETS = "promo_red_packets";//开关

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

    /**
     * Unlike the sibling switches, this is true when the stored value is 0. With nothing stored
     * the default is 1, so it returns false.
     */
    public boolean isPromoRedPackets() {
        return getPromoRedPackets() == 0;
    }

    //是否已上报历史伴唱次数
    private final static String KEY_REPORT_HISTORY_ACCOMPANY_SING_TIMES = "key_report_history_accompany_sing_times";

    public void setReportHistoryAccompanySingTimes(int singTimerStatus) {
        HelperUtils.getHelperInstance().setValue(KEY_REPORT_HISTORY_ACCOMPANY_SING_TIMES, singTimerStatus);
    }

    /**
     * True only after 1 was saved. The default 0 means the history has not been reported.
     */
    public boolean hasReportHistoryAccompanySingTimes() {
        return HelperUtils.getHelperInstance().getIValue(KEY_REPORT_HISTORY_ACCOMPANY_SING_TIMES, 0) == 1;
    }

    private final static String VISIT_REMIND = "visit_remind";  //有人访问提示

    public void setVisitRemind(int visitRemind) {
        HelperUtils.getHelperInstance().setValue(VISIT_REMIND, visitRemind);
    }

    /**
     * Defaults to 1, so visit reminders are on until a different value is saved.
     */
    private int getVisitRemind() {
        return HelperUtils.getHelperInstance().getIValue(VISIT_REMIND, 1);
    }

    public boolean isVisitRemind() {
        return getVisitRemind() == 1;
    }

    /**
     * 是否显示上传节拍按钮
     */
    private final static String SHOW_UPLOAD_BEATS= "show_upload_beats";

    public void setShowUploadBeats(int showUploadBeats) {
        HelperUtils.getHelperInstance().setValue(SHOW_UPLOAD_BEATS, showUploadBeats);
    }

    /**
     * Defaults to showing the button (1) when nothing was saved.
     */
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

    /**
     * The boolean is stored as 1 or 0. The getter treats only 1 as true and defaults to 0.
     */
    public void setIsYachtInfoEdit(boolean isYachtInfoEdit) {
        HelperUtils.getHelperInstance().setValue(YACHT_INFO, isYachtInfoEdit ? 1 : 0);
    }

    public boolean getIsYachtInfoEdit() {
        return HelperUtils.getHelperInstance().getIValue(YACHT_INFO, 0) == 1;
    }

    /**
     * 游艇派对是否是生日
     */
    private final static String YACHT_BIRTHDAY= "yachtBirthday";

    /**
     * Stored as 1 or 0. The getter treats only 1 as true and defaults to 0.
     */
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
     * The record is read from the store once and then cached in the field. Later calls return the
     * cached object even if the stored string changes. If nothing is stored, null is passed to
     * GiftRecord.
     */
    public GiftRecord getHomeGiftPackageNoviceRecordInfo() {
        if (giftNoviceRecord == null) {
            XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
            // The key holds the user id. For user id 123 with ASCII digits, the key is
            // "home_gift_package_novice_record_user_123". The getter and setter must format it the
            // same way, and both use the default locale.
            String data = helper.getSValue(String.format(Locale.getDefault(), HOME_GIFT_PACKAGE_NOVICE_RECORD_USER, getUserIdInt()), null);
            giftNoviceRecord = new GiftRecord(data);
        }
        return giftNoviceRecord;
    }

    /**
     * Saves the cached record, so mutate the object returned by the getter and then call this.
     * With no cached record, "" is stored, and the next cold read passes "" rather than null to
     * GiftRecord.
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
     * Same caching as the novice record: it is read once per instance from a per-user key, then
     * served from the field.
     */
    public GiftRecord getHomeGiftPackageGiveRecordInfo() {
        if (giftGiveRecord == null) {
            XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
            String data = helper.getSValue(String.format(Locale.getDefault(), HOME_GIFT_PACKAGE_GIVE_RECORD_USER, getUserIdInt()), null);
            giftGiveRecord = new GiftRecord(data);
        }
        return giftGiveRecord;
    }

    /**
     * Saves the cached give record, or "" when there is none, under the same per-user key the
     * getter reads.
     */
    public void setHomeGiftPackageGiveRecordInfo() {
        XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
        helper.setValue(String.format(Locale.getDefault(), HOME_GIFT_PACKAGE_GIVE_RECORD_USER, getUserIdInt()), giftGiveRecord == null ? "" : giftGiveRecord.toJson());
    }

    /**
     * 正常房间
     */
    public void updateNormalRoomTrtcParams(int trtcAppId,String trtcUserSig){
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
     * Stores true as 1 and false as 0. The int overload stores its argument as given, and
     * isMoodRankNotify treats only 1 as on.
     */
    public void setMoodRankNotify(boolean isNotify) {
        HelperUtils.getHelperInstance().setValue(KEY_MOOD_RANK_NOTIFY, isNotify ? 1 : 0);
    }

    public void setMoodRankNotify(int notify) {
        HelperUtils.getHelperInstance().setValue(KEY_MOOD_RANK_NOTIFY, notify);
    }

    private final static String NOTICE_SETTING_PUSH_ENTER_ROOM = "notice_setting_push_enter_room"; // 进房通知

    public void setEnterRoom(int onOff) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_PUSH_ENTER_ROOM, onOff);
    }

    /**
     * The push and notice switches below all default to 1 when nothing was saved.
     */
    public int getEnterRoom() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_PUSH_ENTER_ROOM, 1);
    }

    private final static String NOTICE_SETTING_PUSH_VISIT = "notice_setting_push_visit"; // 谁来我主页

    public void setPushVisit(int onOff) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_PUSH_VISIT, onOff);
    }

    public int getPushVisit() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_PUSH_VISIT, 1);
    }

    private final static String NOTICE_SETTING_ON_MIC = "notice_setting_on_mic"; // 上麦提示

    public void setOnMicNotice(int onOff) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_ON_MIC, onOff);
    }

    public int getOnMicNotice() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_ON_MIC, 1);
    }

    private final static String NOTICE_SETTING_CHAT_ROOM_OPEN = "notice_setting_chat_room_open"; // 开启公聊

    public void setChatRoomOpenNotice(int onOff) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_CHAT_ROOM_OPEN, onOff);
    }

    public int getChatRoomOpenNotice() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_CHAT_ROOM_OPEN, 1);
    }

    /**
     * Defaults to off (0), unlike the notice settings nearby, which default to 1.
     */
    public boolean isMoodRankNotify() {
        return HelperUtils.getHelperInstance().getIValue(KEY_MOOD_RANK_NOTIFY, 0) == 1;
    }

    /**
     * Shorthand that both publishes and saves the region. Every region accessor is synchronized on
     * this instance.
     */
    public synchronized void setMoodRankRegion(String region) {
        setMoodRankRegion(true, region);
    }

    /**
     * A null region is saved as "" so the store never holds null for this key.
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
        // The store is written only when compereAndPostValue returns true and shouldUpdateDB is
        // set. Otherwise the region is only published, not saved. The entity gets the raw region,
        // which may be null, while the store gets "" in its place.
        if (mMoodRankRegion.compereAndPostValue(new MoodRankRegionLocationEntity(locationType, region)) && shouldUpdateDB) {
            HelperUtils.getHelperInstance().setValue("mood_rank_region", value);
        }
    }

    /**
     * Reloads the saved region from the store and republishes it with the given location type.
     * This overload never writes the store.
     */
    public synchronized void setMoodRankRegion(int locationTypeEnum) {
        XMLSPUserExtend helper = HelperUtils.getHelperInstance();
        String value = helper.getSValue("mood_rank_region", "");
        if (value == null) {
            value = "";
        }
        // Off the main thread the value is posted, so observers see it on the main thread a little
        // later. On the main thread it is set at once.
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
     * Prefers the live value. When that value is null or empty, it falls back to the saved region,
     * so a region that was published but not saved still wins.
     */
    public synchronized String getMoodRankRegion() {
        MoodRankRegionLocationEntity entity = mMoodRankRegion.getValue();
        String temp = entity != null ? entity.getRegion() : "";
        if (TextUtils.isEmpty(temp)) {
            XMLSPUserExtend helper = HelperUtils.getHelperInstance();
            temp = helper.getSValue("mood_rank_region", "");
        }
        // Never returns null. Callers get "" when no region is known.
        return temp == null ? "" : temp;
    }

    private static final String NOTICE_SETTING_PRIVATE_CHAT_NOTICE = "notice_setting_private_chat_top_notice";
    public void setPrivateChatNotice(int noticeStatus) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_PRIVATE_CHAT_NOTICE, noticeStatus);
    }

    @NoticeConfig.PrivateChatDef
    public int getPrivateChatNotice() {
        return HelperUtils.getHelperInstance().getIValue(NOTICE_SETTING_PRIVATE_CHAT_NOTICE, 1);
    }

    private static final String NOTICE_SETTING_PRIVATE_CHAT_NOTICE_TIME = "notice_setting_private_chat_top_notice_time";
    public void setPrivateChatNoticeTime(long time) {
        HelperUtils.getHelperInstance().setValue(NOTICE_SETTING_PRIVATE_CHAT_NOTICE_TIME, time);

    }
    /**
     * Returns 0 when no time was ever saved.
     */
    public long getPrivateChatNoticeTime() {
        return HelperUtils.getHelperInstance().getLValue(NOTICE_SETTING_PRIVATE_CHAT_NOTICE_TIME, 0L);

    }
    private final static String PRIVATE_CHAT_PUSH_NOTICE = "notice_setting_push_private_chat";
    public void setPrivateChatPushNotice(int pushStatus) {
        HelperUtils.getHelperInstance().setValue(PRIVATE_CHAT_PUSH_NOTICE, pushStatus);

    }
    /**
     * Defaults to 1, so isPrivateChatPushNotice is true until another value is saved.
     */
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
     * Seeds the live data from the store. The mood-rank region is published with type 2 when a
     * saved region exists and type 3 when it does not.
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

        // A missing or malformed entry makes JSONObject throw. The exception is swallowed, so the
        // family live data keeps its previous value.
        String json = HelperUtils.getHelperInstance().getSValue("tag_family_user_entity",null);
        try {
            JSONObject jsonObject = new JSONObject(json);
            FamilyEntity entity = new FamilyEntity(jsonObject);
            entity.setMuteFromLocalJson(jsonObject);
            mFamilyLiveData.setValue(entity);
        } catch (Exception e) {
        }
        // Same handling as the family entry: a bad or absent role entry is ignored and leaves the
        // role live data untouched.
        String json2 = HelperUtils.getHelperInstance().getSValue("tag_family_user_entity_role",null);
        try {
            JSONObject jsonObject = new JSONObject(json2);
            GroupRoleEntity entity = new GroupRoleEntity(jsonObject);
            mFamilyRoleLiveData.setValue(entity);
        } catch (Exception e) {
        }
    }

    private void clearLiveData() {
        // Only the mood-rank region is reset. The family and role live data keep their values.
        mMoodRankRegion.compereAndPostValue(null);
    }

    /**
     * 保存录音权限自定义状态
     */
    public void saveAudioPermissionStatus(boolean isGranted) {
        HelperUtils.getHelperInstance().setValue(AUDIO_PERMISSION_STATUS, isGranted ? 2 : 1);
    }

    /**
     * 0 means no status saved, 1 means saved as not granted, 2 means saved as granted.
     */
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
     * A null couple clears both keys, storing id 0 and a null info string. A couple without a pair
     * user still saves its JSON but stores id 0.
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
}
