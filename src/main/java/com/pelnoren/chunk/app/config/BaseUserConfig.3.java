package com.pelnoren.chunk.app.config;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.XMLSPUserExtend;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide holder of the current user and room state. Each field caches a value from
 * HelperUtils storage and is loaded on first read. Setters skip the storage write when the value
 * is unchanged.
 */
public final class BaseUserConfig {
    private static volatile BaseUserConfig instance;

    // 用户相关信息
    private boolean mWhetherUserFirstLogin;
    private boolean mNeedFirstShowGuide;
    private volatile String mCacheOfUserId;
    private volatile String mCacheOfAnswerUserId;
    private volatile int mCacheOfUserIdInt;
    private volatile String mCacheOfUserNickname;
    private volatile String mCacheOfUserPortrait;
    private volatile Integer mCacheOfUserGender;

    // 直播间相关信息
    private volatile String mCacheOfRoomId;
    private volatile String mCacheOfRoomName;
    private volatile String mCacheOfRoomPassword;
    private volatile RoomConfig.RoomTypeEnum mCacheOfRoomType;

    // 经度、纬度、国家、省/市、城市、位置开关
    private volatile String mCacheOfUserLatitude;   //纬度
    private volatile String mCacheOfUserLongitude;  //经度
    private volatile String mCacheOfUserCountry;    //国家
    private volatile String mCacheOfUserProvince;   //省
    private volatile String mCacheOfUserCity;       //市
    private volatile int mCacheOfUserLocationSwitch;

    private volatile int mCacheOfUserFollowNumber;      //我关注的人数
    private volatile int mCacheOfUserFansNumber;        //关注我的人数
    private volatile int mCacheOfUserContribution;      //贡献值
    private volatile int mCacheOfUserFansNewNumber;      //新增粉丝
    private volatile long mCacheOfUserCharmNumber;    //魅力值
    private volatile int mCacheOfUserCurrentLevelNumber; //当前等级

    private volatile int mCacheOfUserCurrentVipLevelNumber;      // VIP等级
    private volatile long mCacheOfUserVipExpires;

    private volatile long mCacheOfUserKBeanNumber;
    /**
     * Guards only the KD balance updates done during a burst.
     */
    private final ReentrantLock mKdNumLock;
    private volatile long mCacheOfUserGoldCoinNumber;

    private DressInfo mCosPlayInfo;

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

    private RegionCodesEntity mUserRegion;
    private boolean openAreaModifyNextTime;

    public RegionCodesEntity getRegion() {
        // Reads storage only while no region is cached and openAreaModifyNextTime is false;
        // otherwise it returns the cached region or null. A code with no match leaves the cache
        // null, so the lookup runs again on the next call.
        if (mUserRegion == null) {
            if (!openAreaModifyNextTime) {
                String regionCode = HelperUtils.getHelperInstance().getSValue("user_region", "");
                RegionCodesGenerator locationCodes = new RegionCodesGenerator();
                mUserRegion = locationCodes.findRegionCodeByBrevityCode(regionCode);
            }
        }
        return mUserRegion;
    }

    public void setRegion(RegionCodesEntity region) {
        this.mUserRegion = region;
        // A null region is stored as an empty string.
        HelperUtils.getHelperInstance().setValue("user_region", this.mUserRegion == null ? "" : this.mUserRegion.brevityCode);
    }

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
        int hasInterests = getHasInterests();
        // Shows the guide only for a logged-in user whose stored flag is still 0.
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
        // The dress switch defaults to on (1); the other switches here default to off (0).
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
        // Only the value 1 counts as a pending red dot.
        return HelperUtils.getHelperInstance().getIValue("user_free_box", 0)==1;
    }

    public String getChatLocation() {
        // Location is hidden completely when the user's location switch is off.
        if (!isUserLocationSwitchOn()) {
            return "";
        }
        return LocationUtil.getDisplayLocation(getUserCountry(), getUserProvince(), getUserCity());
    }

    /**
     * Clears storage first, then resets every cache to its "not loaded" marker (null or
     * MIN_VALUE), so the next getter reads again from the now empty store instead of keeping the
     * old user's values.
     */
    public void removeAll() {
        synchronized (BaseUserConfig.class) {
            HelperUtils.getHelperInstance().removeAllWithResult();

            // Drops the singleton so the next caller gets a fresh object; this object's fields are
            // still reset because callers may hold a reference to it.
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

            mCacheOfUserKBeanNumber = Integer.MIN_VALUE;
            mCacheOfUserGoldCoinNumber = Integer.MIN_VALUE;

            mCosPlayInfo = null;

            AccompanyCollectManager.ins().clear();
            clearLiveData();
        }
    }

    public boolean isLogin() {
        // Needs both a valid token and an id other than "0", the value used when no user is
        // stored.
        return UserToken.valid() && !TextUtils.equals("0", getUserId());
    }

    public boolean isLogin(String userId) {
        // Empty and "0" ids never match, even if the cached id is also "0".
        return !TextUtils.isEmpty(userId)
                && !TextUtils.equals("0", userId)
                && TextUtils.equals(userId, getUserId());
    }

    public boolean isLogin(int userIdInt) {
        // 0 never matches, because 0 is what unparsable or missing ids become.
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

        if (TextUtils.equals(mCacheOfUserId, compareId)) {
            return;
        }

        mCacheOfUserId = userId;

        // The int copy follows the string: empty, null or non-numeric ids give 0, e.g. "123" gives
        // 123 and "abc" gives 0.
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
        // Loads lazily with "0" as the stored default and fills the int copy at the same time.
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


    public void setAnswerUserId(String userId) {
        // Same null handling as setUserId: null is compared as "0".
        String compareId = userId == null ? String.valueOf(0) : userId;
        if(TextUtils.equals(mCacheOfAnswerUserId,compareId)) {
            return;
        }
        mCacheOfAnswerUserId = userId;
        HelperUtils.getHelperInstance().setAnswerUserId(mCacheOfAnswerUserId);
    }

    public String getAnswerUserId() {
        if(mCacheOfAnswerUserId==null) {
            // Loads lazily with "0" as the default.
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
        // Only the cached int is returned. It stays 0 until setUserId or getUserId has run once.
        return mCacheOfUserIdInt;
    }

    public void setUserNickname(String nickname) {
        // Equal values skip the storage write. Null is cached and stored as given, and the getter
        // then reads storage again.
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
            // Defaults to 0 when no gender is stored.
            mCacheOfUserGender = HelperUtils.getHelperInstance().getUserGender(0);
        }
        return mCacheOfUserGender;
    }

    public void setGender(int gender) {
        // While nothing is cached, the first call always writes, even if storage holds the same
        // value.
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
        // Empty ids are ignored here; use setRoomId() to clear the room id.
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

    public void setRoomId() {
        // Clears both the cache and storage; the next getRoomId reads storage again.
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
        // Null is stored as Unknown, so the cache is never null after a set.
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
            // The stored type value is mapped back through RoomTypeEnum.look.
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
        // Integer.MIN_VALUE marks "not loaded yet", so a stored 0 is still cached after the first
        // read.
        if (mCacheOfUserFollowNumber == Integer.MIN_VALUE) {
            mCacheOfUserFollowNumber = HelperUtils.getHelperInstance().getFollowNum();
        }
        return mCacheOfUserFollowNumber;
    }

    public BaseUserConfig setFollowNum(int num) {
        // Counts are floored at 0. The write is skipped when the value has not changed.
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
        // Unlike the other counters, contribution is stored as given, negatives included.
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
        // Charm is floored at 0, e.g. -5 is stored as 0.
        charm = Math.max(charm, 0L);
        if (mCacheOfUserCharmNumber != charm) {
            mCacheOfUserCharmNumber = charm;
            HelperUtils.getHelperInstance().setValue("charm_num", mCacheOfUserCharmNumber);
        }
    }

    public int getLevel() {
        if (mCacheOfUserCurrentLevelNumber == Integer.MIN_VALUE) {
            // Level defaults to 1 and setLevel floors it at 1, so a level is never below 1.
            mCacheOfUserCurrentLevelNumber = HelperUtils.getHelperInstance().getIValue("now_level", 1);
        }
        return mCacheOfUserCurrentLevelNumber;
    }

    public void setLevel(int level) {
        level = Math.max(level, 1);
        if (mCacheOfUserCurrentLevelNumber != level) {
            mCacheOfUserCurrentLevelNumber = level;
            HelperUtils.getHelperInstance().setValue("now_level", mCacheOfUserCurrentLevelNumber);
        }
    }

    public void setVipExpires() {
        setVipExpires(0L);
    }

    public void setVipExpires(long expires) {
        // Negative expiry times are stored as 0, which hasBuyVip reads as "never bought".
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
        return getVipExpires() != 0;
    }

    /**
     * VIP是否可用
     */
    public boolean isVipAvailable() {
        return isVipAvailable(TimeFormat.getServerTimeMillisByLocal());
    }

    /**
     * VIP是否可用
     *
     * @param timestamp
     */
    public boolean isVipAvailable(long timestamp) {
        // Strictly later than the given time, e.g. expires 1000 at timestamp 1000 counts as
        // expired.
        return getVipExpires() > timestamp;
    }

    /**
     * 金币数统一在爆炸的时候访问、增加或更改
     *
     * @param value
     */
    public void insKdNumOnBurst(long value) {
        // The lock makes the read, add and write one step against decKdNumOnBurst, so two bursts
        // cannot lose an update. The total never drops below 0, e.g. 30 + (-50) gives 0. Only the
        // memory cache changes here; saveKdNumOnBurst writes it to storage.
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
     * Same lock and floor as insKdNumOnBurst. Returns the new total, e.g. 30 - 50 returns 0, not
     * -20.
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
        // Reads the cache without taking mKdNumLock. A negative cached value is stored as 0.
        HelperUtils.getHelperInstance().setValue("kd_num", mCacheOfUserKBeanNumber >= 0L ? mCacheOfUserKBeanNumber : 0L);
    }

    /**
     * 更新需要使用中的装扮信息
     *
     * @param info
     */
    public void updateUsingDressInfo(BaseInfo info) {
        // Null info and unknown types are ignored.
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
        XMLSPUserExtend instance = HelperUtils.getHelperInstance();

        instance.remove("dress_info_car_json");
        instance.remove("dress_info_pendant_json");
        instance.remove("dress_info_panel_json");
        instance.remove("dress_info_bubble_json");
        instance.remove("dress_info_profile_json");

        if (infos != null && infos.length() > 0) {
            // Items that are not JSON objects, and unknown types, are skipped. If a type appears
            // twice, the later item overwrites the earlier one.
            for (int i = 0; i < infos.length(); i++) {
                JSONObject jsonObject = infos.optJSONObject(i);
                if (jsonObject != null) {
                    String type = jsonObject.optString("type");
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

    public String getDressInfoUri(DecorationConfig type) {
        DressDetailsInfo info = getDecorationInfo(type);
        // Null when no decoration of this type is cached.
        return (info == null) ? null : info.getSliceImage();
    }

}
