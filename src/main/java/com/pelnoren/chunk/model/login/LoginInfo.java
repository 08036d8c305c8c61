/*
 * Holds the logged-in user's own data: identity, room, VIP, decorations, location, notice
 * settings, couple, family and medal-wall data, plus many 0/1 int flags that getters turn into
 * booleans. The package-private JSON constructor fills it from the login response, reading each
 * key with a fallback value. The Parcel constructor and writeToParcel pass it between components
 * and must read and write in the same order. The copy constructor and the nine-argument
 * constructor build it from existing values, and toJson writes a subset of fields back out as a
 * flat object.
 */
package com.pelnoren.chunk.model.login;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.LocationEntity;
import com.pelnoren.chunk.model.room.notice.AppNoticeSetting;
import com.pelnoren.chunk.model.room.notice.AssistantNoticeSetting;
import com.pelnoren.chunk.model.room.notice.NoticeSettingEntity;
import com.pelnoren.chunk.model.room.notice.OtherNoticeSetting;
import com.pelnoren.chunk.model.room.notice.PushNoticeSetting;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;
import com.pelnoren.chunk.model.user.dress.BaseInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe: 当前登录用户的自身信息
 */
@SuppressWarnings({"WeakerAccess"})
public final class LoginInfo implements Parcelable {


    // Kept as a string; getUserIdOfInt parses it on each call instead of caching a number.
    private String userId;
    private String portrait;
    private String nickname;
    private int gender;

    private int level;
    // Copied as-is from the top-level login JSON and included in both the parcel and toJson.
    private int kdNum;
    private int followNum;
    private int fansNum;
    private long charm;

    private String roomName;
    // Stays 0 when the login JSON has no room object, and toJson leaves the key out in that case.
    private int roomId;
    private int vipLevel;
    private long vipExpires;
    private int displayVip;

    // Set only when the login JSON value is exactly 1; setInitialized can turn it on, but nothing
    // in this class turns it off.
    private boolean initialized;
    //详细查阅DecorationTypeEnum
    private BaseInfo decorOfCar;
    private BaseInfo decorOfPendant;
    private BaseInfo decorOfPanel;
    private BaseInfo decorOfBubble;
    private BaseInfo decorOfProfile;

    // Read from the top-level login JSON with a default of 0 and written to both the parcel and
    // toJson.
    private int locationSwitch;
    private LocationEntity location;
    private String link;
    private int goldCoinNum;
    private DressInfo currentCosPlayInfo;
    private int birthdayPublic;// 0:不公开 1：仅自己可见
    // Final, so every constructor, including the Parcel one, must assign it exactly once.
    private final int birthYearOption;
    // Final like birthYearOption; isDisplayUserRegion treats only 1 as shown.
    private final int displayUserRegion;// 是否显示用户的所在区域
    private String userRegion;// 用户所在区域
    private int skipAd;   // 是否跳过广告（0 否 1 是）

    private int decorationShow; //是否显示装扮入口: 0 否 1 是
    private int decorationShowCreateTime;   // 可开播房间是否显示 装扮入口时间（0 不显示 1显示）
    private int showDecorationMenu; // 个人主页是: 否显示我的装扮
    private int showCharm;  //是否展示魅力值
    private int useHisBeatCount;    //有效投稿作品数
    private int showUploadBeats; //是否展示投稿个数

    private long yachtExpires;//游艇有效期
    private int yachtLevel;//游艇层级
    private int isDisplayYacht;//是否显示游艇 0 否 1 是
    // Holds the raw JSON text of the feedsRankRegion object, or an empty string when the login
    // JSON has none.
    private String feedsRankRegion;     // feed区域排行榜

    // The JSON constructor always builds this, and the notice getters below dereference it without
    // a null check.
    private NoticeSettingEntity noticeSettingEntity;

    // Null when the couple info in the login JSON fails its own self check.
    private UserCoupleInfo userCoupleInfo;

    private long newUserExpiredAt;//新用户的标记
    private int isNewDevice;//新设备的标记

    private FamilyEntity family; //家族/工会
    private GroupRoleEntity familyRole; //用户在家族或者工会中的角色

    private GoldenMedalPanelEntity wall; //勋章墙主面板数据
    private String newbieRedirection; //新人跳转url

    private int isShowRegression;
    private int improveProfile;
    private int showRegressionTimes;

    // Final; toJson writes it as the raw int, while getPortraitUploaded reports true only for 1.
    private final int portraitUploaded;    //头像是否已经上传（0：未上传 1：已上传）

    //默认为非随机头像
    private int isRandomAvatar = 0;     // 头像随机标识（0：非随机头像 1：随机头像）
    // Filled from showMedalWall in the login JSON and returned unchanged as an int.
    private int showMedalWall;  //是否展示墙（0：不展示 1：展示）

    private int performance;    //机身性能是否优化 0否 1是
    // The JSON constructor defaults this to 2 when the key is missing.
    private int performanceMode;    //性能模式   2平衡模式 1省电模式 0省流模式 -1颜值模式 -2竞技模式 -3均衡模式

    // Keeps Unknown unless the login JSON carries a room object whose type RoomTypeEnum.look
    // resolves.
    private RoomConfig.RoomTypeEnum roomType = RoomConfig.RoomTypeEnum.Unknown;
    // Kept as the raw JSON array from the login response, with no parsing into objects.
    private JSONArray roomSortPages;

    // -------------------构造函数---------------------

    protected LoginInfo(Parcel in) {
        vipLevel = in.readInt();
        roomId = in.readInt();
        roomName = in.readString();

        userId = in.readString();
        portrait = in.readString();
        nickname = in.readString();
        gender = in.readInt();

        level = in.readInt();
        kdNum = in.readInt();
        followNum = in.readInt();
        fansNum = in.readInt();
        charm = in.readLong();
        vipExpires = in.readLong();
        // initialized travels as a single byte, with any nonzero value read back as true.
        initialized = in.readByte() != 0;
        // Nested Parcelables are read with their own class loader so their CREATOR can be found.
        decorOfCar = in.readParcelable(BaseInfo.class.getClassLoader());
        decorOfPendant = in.readParcelable(BaseInfo.class.getClassLoader());
        decorOfPanel = in.readParcelable(BaseInfo.class.getClassLoader());
        decorOfBubble = in.readParcelable(BaseInfo.class.getClassLoader());
        decorOfProfile = in.readParcelable(BaseInfo.class.getClassLoader());
        locationSwitch = in.readInt();
        location = in.readParcelable(LocationEntity.class.getClassLoader());
        link = in.readString();
        goldCoinNum = in.readInt();
        currentCosPlayInfo = in.readParcelable(DressInfo.class.getClassLoader());
        // displayUserRegion, userRegion and birthYearOption are read here, in the writer's order,
        // not in declaration order.
        displayUserRegion = in.readInt();
        userRegion = in.readString();
        birthYearOption = in.readInt();
        yachtExpires = in.readLong();
        yachtLevel = in.readInt();
        isDisplayYacht = in.readInt();
        feedsRankRegion = in.readString();
        displayVip = in.readInt();

        birthdayPublic = in.readInt();

        skipAd = in.readInt();

        decorationShow = in.readInt();
        decorationShowCreateTime = in.readInt();
        showDecorationMenu = in.readInt();
        showCharm = in.readInt();
        useHisBeatCount = in.readInt();
        showUploadBeats = in.readInt();
        // The notice, couple, family, role and wall objects follow the scalar flags, mirroring the
        // block order in writeToParcel.
        noticeSettingEntity = in.readParcelable(NoticeSettingEntity.class.getClassLoader());

        userCoupleInfo = in.readParcelable(UserCoupleInfo.class.getClassLoader());

        newUserExpiredAt = in.readLong();
        isNewDevice = in.readInt();

        family = in.readParcelable(FamilyEntity.class.getClassLoader());
        familyRole = in.readParcelable(GroupRoleEntity.class.getClassLoader());

        wall = in.readParcelable(GoldenMedalPanelEntity.class.getClassLoader());
        newbieRedirection = in.readString();

        isShowRegression = in.readInt();
        improveProfile = in.readInt();
        showRegressionTimes = in.readInt();

        // The final portraitUploaded is assigned here, so the Parcel constructor also sets every
        // final field.
        portraitUploaded = in.readInt();
        isRandomAvatar = in.readInt();
        showMedalWall = in.readInt();
    }

    // Android uses this to rebuild instances, either one at a time from a Parcel or as typed
    // arrays.
    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel in) {
            return new LoginInfo(in);
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };

    // Copies scalars by value, but nested objects such as decorations, location, notice settings,
    // couple info and family are shared references, so changing them through the copy also changes
    // the source. A null nickname or portrait becomes an empty string.
    public LoginInfo(LoginInfo copy) {
        vipLevel = copy.getVipLevel();
        roomId = copy.getRoomId();
        roomName = copy.getRoomName();
        roomType = copy.getRoomType();

        userId = copy.getUserId();
        setNickname(copy.getNickname() == null ? "" : copy.getNickname());
        setGender(copy.getGender());

        setLevel(copy.getLevel());
        vipExpires = copy.vipExpires;
        setPortrait(copy.getPortrait() != null ? copy.getPortrait() : "");
        displayVip = copy.getDisplayVip();

        kdNum = copy.getKdNum();
        followNum = copy.getFollowNum();
        fansNum = copy.getFansNum();
        charm = copy.getCharm();

        // Uses hasInitialized because the field has no plain getter.
        initialized = copy.hasInitialized();

        decorOfCar = copy.getDecorOfCar();
        decorOfPendant = copy.getDecorOfPendant();
        decorOfPanel = copy.getDecorOfPanel();
        decorOfBubble = copy.getDecorOfBubble();
        decorOfProfile = copy.getDecorOfProfile();

        locationSwitch = copy.getLocationSwitch();
        location = copy.getLocation();
        link = copy.getLink();
        goldCoinNum = copy.getGoldCoinNum();
        currentCosPlayInfo = copy.getCurrentCosPlayInfo();

        birthdayPublic = copy.getBirthdayPublic();
        birthYearOption = copy.getBirthYearOption();
        // A few fields are read directly from copy's private fields, which Java allows within the
        // same class.
        displayUserRegion = copy.displayUserRegion;
        userRegion = copy.userRegion;
        skipAd = copy.skipAd;

        decorationShow = copy.getDecorationShow();
        decorationShowCreateTime = copy.getDecorationShowCreateTime();
        showDecorationMenu = copy.getShowDecorationMenu();
        showCharm = copy.getShowCharm();
        useHisBeatCount = copy.getUseHisBeatCount();
        showUploadBeats = copy.getShowUploadBeats();
        isDisplayYacht = copy.getDisplayYacht();
        yachtLevel = copy.getYachtLevel();
        yachtExpires = copy.getYachtExpires();
        feedsRankRegion = copy.getFeedsRankRegion();
        noticeSettingEntity = copy.getNoticeSettingEntity();
        userCoupleInfo = copy.getUserCoupleInfo();

        newUserExpiredAt = copy.newUserExpiredAt;
        isNewDevice = copy.isNewDevice;

        family = copy.family;
        isShowRegression = copy.isShowRegression;
        improveProfile = copy.improveProfile;
        showRegressionTimes = copy.showRegressionTimes;

        portraitUploaded = copy.portraitUploaded;
        isRandomAvatar = copy.isRandomAvatar;
        showMedalWall = copy.showMedalWall;

        // performance and performanceMode are copied here even though the parcel does not carry
        // them.
        performance = copy.getPerformance();
        performanceMode = copy.getPerformanceMode();
    }

    // Sets only the listed fields; every other field keeps its Java default (null, 0, false),
    // roomType stays Unknown and isRandomAvatar stays 0.
    public LoginInfo(String userId, String nickname, int gender, String portrait, int birthYearOption, int displayUserRegion, String userRegion, int improveProfile, int portraitUploaded) {
        this.userId = userId;
        this.nickname = nickname;
        this.gender = gender;
        this.portrait = portrait;
        this.birthYearOption = birthYearOption;
        this.displayUserRegion = displayUserRegion;
        this.userRegion = userRegion;
        this.improveProfile = improveProfile;
        this.portraitUploaded = portraitUploaded;
    }

    // Every key is read with opt methods, so a missing or wrongly typed key gives 0, an empty
    // string, null or the given default and never throws. For example, a response without
    // improveProfile stores -1, so isImproveProfile is false and isLoginDone is true.
    LoginInfo(JSONObject json) {
        // Without a room object, roomId stays 0, roomName stays null and roomType stays Unknown.
        final JSONObject jsonOfRoom = json.optJSONObject("room");
        if (null != jsonOfRoom) {
            roomId = jsonOfRoom.optInt("roomId");
            roomName = jsonOfRoom.optString("name");
            roomType = RoomConfig.RoomTypeEnum.look(jsonOfRoom.optString("type"));
        }

        // Without a user object, userId stays null, so getUserIdOfInt returns 0, and the VIP and
        // yacht fields stay 0.
        final JSONObject jsonOfUser = json.optJSONObject("user");
        if (null != jsonOfUser) {
            userId = jsonOfUser.optString("userId");
            // vipLevel is read from the top-level object, but only when the user object exists.
            vipLevel = json.optInt("vipLevel");
            setNickname(jsonOfUser.optString("nickname"));
            setGender(jsonOfUser.optInt("gender"));
            setLevel(jsonOfUser.optInt("level"));
            setPortrait(jsonOfUser.optString("portrait"));
            this.vipExpires = jsonOfUser.optLong("vipExpires", 0);
            this.displayVip = jsonOfUser.optInt("isDisplayVip", 0);
            isDisplayYacht = jsonOfUser.optInt("isDisplayYacht", 0);
            yachtLevel = jsonOfUser.optInt("yachtLevel", 0);
            yachtExpires = jsonOfUser.optLong("yachtExpires", 0);
        }

        // A missing birthdayPublic defaults to 1, not 0.
        this.birthdayPublic = json.optInt("birthdayPublic", 1);

        this.kdNum = json.optInt("kdNum");

        this.followNum = json.optInt("followNum");

        this.fansNum = json.optInt("fansNum");

        this.charm = json.optLong("charm");

        // Only the exact value 1 counts as initialized; for example, 2 or a missing key gives
        // false.
        this.initialized = json.optInt("initialized") == 1;

        // The chatEffect key fills decorOfBubble and profileEffect fills decorOfProfile; the other
        // slots use their own key names.
        final JSONObject jsonOfDecor = json.optJSONObject("decorations");
        if (null != jsonOfDecor) {
            final JSONObject jsonOfCar = jsonOfDecor.optJSONObject("car");
            if (null != jsonOfCar) {
                decorOfCar = new BaseInfo(jsonOfCar);
            }
            final JSONObject jsonOfPendant = jsonOfDecor.optJSONObject("pendant");
            if (null != jsonOfPendant) {
                decorOfPendant = new BaseInfo(jsonOfPendant);
            }
            final JSONObject jsonOfPanel = jsonOfDecor.optJSONObject("panel");
            if (null != jsonOfPanel) {
                decorOfPanel = new BaseInfo(jsonOfPanel);
            }
            final JSONObject jsonOfChatEffect = jsonOfDecor.optJSONObject("chatEffect");
            if (null != jsonOfChatEffect) {
                decorOfBubble = new BaseInfo(jsonOfChatEffect);
            }
            final JSONObject jsonOfProfileEffect = jsonOfDecor.optJSONObject("profileEffect");
            if (null != jsonOfProfileEffect) {
                decorOfProfile = new BaseInfo(jsonOfProfileEffect);
            }
        }
        this.locationSwitch = json.optInt("locationSwitch");
        // location stays null when the key is absent.
        if (json.has("location")) {
            this.location = new LocationEntity(json.optJSONObject("location"));
        }
        this.link = json.optString("link");
        // The JSON key is goldNum, while toJson writes the same value back under goldCoinNum.
        this.goldCoinNum = json.optInt("goldNum");
        // The DressInfo object is always built here, and it receives null when dressInfo is
        // missing.
        this.currentCosPlayInfo = new DressInfo(json.optJSONObject("dressInfo"));
        this.birthYearOption = json.optInt("birthYearOption");    //出生年份展示选项
        this.displayUserRegion = json.optInt("displayUserRegion", 0); //用户所在区域是否展示（1 展示 0 不展示）
        this.userRegion = json.optString("userRegion", ""); //用户所在区域

        this.skipAd = json.optInt("skipAd");

        this.decorationShow = json.optInt("decorationShow");
        this.decorationShowCreateTime = json.optInt("decorationShowCreateTime");
        this.showDecorationMenu = json.optInt("showDecorationMenu");
        this.showCharm = json.optInt("showCharm");
        this.useHisBeatCount = json.optInt("useHisBeatCount");
        // Read from the showBeats key into showUploadBeats.
        this.showUploadBeats = json.optInt("showBeats");
        JSONObject feedsRankRegionJson = json.optJSONObject("feedsRankRegion");
        // Stores the nested object as its JSON text, so callers must parse it again to use it.
        this.feedsRankRegion = null != feedsRankRegionJson ? feedsRankRegionJson.toString() : "";

        this.noticeSettingEntity = new NoticeSettingEntity(json.optJSONObject("noticeSetting"));

        //coupleInfo无效时置空
        UserCoupleInfo coupleInfo = new UserCoupleInfo(json.optJSONObject("coupleInfo"));
        // The couple info is built first, then kept only if it passes its own check, so any object
        // left in userCoupleInfo has passed assertSelfNonNull.
        final boolean assertSelfNonNull = coupleInfo.assertSelfNonNull();
        if (assertSelfNonNull) {
            userCoupleInfo = coupleInfo;
        } else {
            userCoupleInfo = null;
        }

        this.newUserExpiredAt = json.optLong("newUserExpiredAt", 0);
        this.isNewDevice = json.optInt("isNewDevice", 0);

        /*--------------------------------聊天移除群的设置消息---------------------------------*/
        JSONArray groupSettingsJsonArray = json.optJSONArray("groupSettings");
        // This list exists only to supply the family mute flag below, and is never stored. It
        // stays null for a missing or empty array, and entries that fail their self check are left
        // out.
        List<GroupChatSettings> groupChatSettingsList = null;
        if (null != groupSettingsJsonArray && groupSettingsJsonArray.length() > 0) {
            groupChatSettingsList = new ArrayList<>(groupSettingsJsonArray.length());
            for (int i = 0, n = groupSettingsJsonArray.length(); i < n; i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed to GroupChatSettings, which then decides through its self check.
                JSONObject groupChatSettingsJson = groupSettingsJsonArray.optJSONObject(i);
                GroupChatSettings settings = new GroupChatSettings(groupChatSettingsJson);
                if (settings.assertSelfNonNull()) {
                    groupChatSettingsList.add(settings);
                }
            }
        }

        JSONObject familyJson = json.optJSONObject("family");
        if (null != familyJson) {
            FamilyEntity entity = new FamilyEntity(familyJson);
            // The first setting whose group id matches the family's decides the mute flag, and
            // break stops there. For example, with settings [A mute 1, B mute 0] and family group
            // B, the family gets mute 0. TextUtils.equals also treats two null ids as a match.
            if (null != groupChatSettingsList && groupChatSettingsList.size() > 0) {
                for (GroupChatSettings settings : groupChatSettingsList) {
                    if (TextUtils.equals(entity.getGroupId(), settings.getGroupId())) {
                        entity.setMute(settings.getMute());
                        break;
                    }
                }
            }
            // family is assigned only when the family object exists, after any mute flag has been
            // applied.
            family = entity;
        }

        JSONObject userFamilyJson = json.optJSONObject("userFamilyInfo");
        if (null != userFamilyJson) {
            familyRole = new GroupRoleEntity(userFamilyJson);
        }

        // The medal panel receives the whole top-level object, not a nested one.
        this.wall = new GoldenMedalPanelEntity(json); //勋章墙主面板数据

        this.showMedalWall = json.optInt("showMedalWall");
        this.newbieRedirection = json.optString("newbieRedirection"); //新手引导

        this.isShowRegression = json.optInt("isShowRegression", 0); //是否显示完善资料界面
        // A default of -1 keeps "key missing" apart from an explicit 0; both count as not
        // improving the profile.
        this.improveProfile = json.optInt("improveProfile", -1); //是否显示完善资料标记
        this.showRegressionTimes = json.optInt("showRegressionTimes", 0); //是那条完善资料标记
        this.portraitUploaded = json.optInt("portraitUploaded", 0);     //头像是否上传标志

        // Null when the key is missing or its value is not an array.
        roomSortPages = json.optJSONArray("roomSortPages");

        this.performance = json.optInt("performance", 0);  //机身是否优化
        // A default of 2 selects the balanced mode listed on the field.
        this.performanceMode = json.optInt("performanceMode", 2);//机身模式

    }

    // -------------------获取数据---------------------

    public String getUserId() {
        return userId;
    }

    /**
     * @return -1 == 数字化userId失败
     */
    public int getUserIdOfInt() {
        // Returns 0 when userId is null and -1 when it does not parse as an int. For example,
        // "12345" gives 12345, "abc" gives -1, and "3000000000" also gives -1 because it overflows
        // int.
        int uid = 0;
        if (null != userId) {
            try {
                uid = Integer.parseInt(userId);
            } catch (NumberFormatException e) {
                uid = -1;
            }
        }
        return uid;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getDisplayVip() {
        return this.displayVip;
    }

    public boolean hasInitialized() {
        return initialized;
    }

    // One-way switch: it can only set the flag to true.
    public void setInitialized() {
        initialized = true;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getRoomName() {
        return roomName;
    }

    public RoomConfig.RoomTypeEnum getRoomType() {
        return roomType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getVipExpires() {
        return vipExpires;
    }

    public int getKdNum() {
        return kdNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public long getCharm() {
        return charm;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public String getLink() {
        return link;
    }

    public BaseInfo getDecorOfCar() {
        return decorOfCar;
    }

    public BaseInfo getDecorOfPendant() {
        return decorOfPendant;
    }

    public BaseInfo getDecorOfPanel() {
        return decorOfPanel;
    }

    public BaseInfo getDecorOfBubble() {
        return decorOfBubble;
    }

    public BaseInfo getDecorOfProfile() {
        return decorOfProfile;
    }

    public int getGoldCoinNum() {
        return goldCoinNum;
    }

    public DressInfo getCurrentCosPlayInfo() {
        return currentCosPlayInfo;
    }

    public int getBirthdayPublic() {
        return birthdayPublic;
    }

    public int getBirthYearOption() {
        return birthYearOption;
    }

    /**
     * @return false等于display年龄 true表示display生日
     */
    public boolean showBirthYearOption() {
        // Only 1 selects the birthday form; any other value, including 0 from a missing key,
        // selects the age.
        return birthYearOption == 1;
    }

    public boolean getSkipAd() {
        // Only 1 counts as skipping the ad.
        return skipAd == 1;
    }

    public boolean isDisplayUserRegion() {
        return displayUserRegion == 1;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public int getDecorationShow() {
        return decorationShow;
    }

    public int getDecorationShowCreateTime() {
        return decorationShowCreateTime;
    }

    public int getShowDecorationMenu() {
        return showDecorationMenu;
    }

    public int getShowCharm() {
        return showCharm;
    }

    public int getUseHisBeatCount() {
        return useHisBeatCount;
    }

    public int getShowUploadBeats() {
        return showUploadBeats;
    }

    public long getYachtExpires() {
        return yachtExpires;
    }

    public int getYachtLevel() {
        return yachtLevel;
    }

    public int getDisplayYacht() {
        return isDisplayYacht;
    }

    public FamilyEntity getFamily() {
        return family;
    }

    public GroupRoleEntity getFamilyRole() {
        return familyRole;
    }

    public GoldenMedalPanelEntity getWall() {
        return wall;
    }

    public JSONArray getRoomSortPages() {
        return roomSortPages;
    }

    public int getPrivateChatNotice() {
        // This and the following notice getters read a single sub-setting of noticeSettingEntity
        // and fall back to 0 when that sub-setting is null. They require noticeSettingEntity
        // itself to be set, as the JSON constructor always does.
        AppNoticeSetting appNoticeSetting = noticeSettingEntity.getAppSetting();
        return appNoticeSetting != null ? appNoticeSetting.getChatNotice() : 0;
    }

    public long getPrivateChatNoticeTime() {
        AppNoticeSetting appNoticeSetting = noticeSettingEntity.getAppSetting();
        return appNoticeSetting != null ? appNoticeSetting.getChatNoticeTime() : 0;
    }

    public int getExcludeStage() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getExcludeStage() : 0;
    }

    public int getPrivateChatPushNotice() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getChatPrivateNotice() : 0;
    }

    public int getFeedLike() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getFeedLike() : 0;
    }

    public int getFeedComment() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getFeedComment() : 0;
    }

    public int getFeedFollows() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getFeedFollows() : 0;
    }

    public int getChorus() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getFeedChorus() : 0;
    }

    public int getFeedReceiveGift() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getFeedReceiveGift() : 0;
    }

    /**
     * @return 直播间邀请强提醒
     */
    public int getRoomInvite() {
        // Reads the assistant sub-setting instead of the push sub-setting, and uses the same 0
        // fallback.
        AssistantNoticeSetting assistantNoticeSetting = noticeSettingEntity.getAssistantNoticeSetting();
        return assistantNoticeSetting != null ? assistantNoticeSetting.getRoomInvite() : 0;

    }

    public int getRoomCollect() {
        AssistantNoticeSetting assistantNoticeSetting = noticeSettingEntity.getAssistantNoticeSetting();
        return assistantNoticeSetting != null ? assistantNoticeSetting.getRoomCollect() : 0;
    }

    public int getFeedRank() {
        AssistantNoticeSetting assistantNoticeSetting = noticeSettingEntity.getAssistantNoticeSetting();
        return assistantNoticeSetting != null ? assistantNoticeSetting.getFeedRank() : 0;
    }

    /**
     * @return 开启关闭进房提醒
     */
    public int getEnterRoom() {
        // Goes two levels down, from push setting to other setting; if either level is missing,
        // the result is 0.
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        OtherNoticeSetting otherNoticeSetting = pushNoticeSetting != null ? pushNoticeSetting.getOtherSetting() : null;
        return otherNoticeSetting != null ? otherNoticeSetting.getIntoRoom() : 0;
    }

    public int getPushVisit() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        OtherNoticeSetting otherNoticeSetting = pushNoticeSetting != null ? pushNoticeSetting.getOtherSetting() : null;
        return otherNoticeSetting != null ? otherNoticeSetting.getVisit() : 0;
    }

    public int getOnMicNotice() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        OtherNoticeSetting otherNoticeSetting = pushNoticeSetting != null ? pushNoticeSetting.getOtherSetting() : null;
        return otherNoticeSetting != null ? otherNoticeSetting.getOnMic() : 0;
    }

    public int getChatRoomOpen() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        OtherNoticeSetting otherNoticeSetting = pushNoticeSetting != null ? pushNoticeSetting.getOtherSetting() : null;
        return otherNoticeSetting != null ? otherNoticeSetting.getChatRoomOpen() : 0;
    }

    public int getVisitRemind() {
        // Delegates directly, with no sub-setting lookup and no fallback.
        return noticeSettingEntity.getVisitRemind();
    }

    public String getFeedsRankRegion() {
        return feedsRankRegion;
    }

    public NoticeSettingEntity getNoticeSettingEntity() {
        return noticeSettingEntity;
    }

    public UserCoupleInfo getUserCoupleInfo() {
        return userCoupleInfo;
    }

    public long getNewUserExpiredAt() {
        return newUserExpiredAt;
    }

    public boolean isNewDevice() {
        return isNewDevice == 1;
    }

    public String getNewbieRedirection() {
        return newbieRedirection;
    }

    /**
     * @return true 需要显示完善资料页面 false 不显示完善资料页面
     */
    public boolean isShowRegression() {
        return isShowRegression == 1;
    }


    /**
     * 关闭完善资料开关
     */
    public void setImproveProfile() {
        // Setting improveProfile to 0 makes isImproveProfile false, which in turn makes
        // isLoginDone true.
        this.improveProfile = 0;
    }

    public boolean isImproveProfile() {
        // Only 1 counts; 0 and the JSON default -1 both give false.
        return improveProfile == 1;
    }

    /**
     * 完善资料时显示条数
     */
    public int getShowRegressionTimes() {
        return showRegressionTimes;
    }

    public boolean isPerfectEnable() {
        // isPerfectEnable and isLoginDone are always opposites, both derived from improveProfile
        // == 1.
        return isImproveProfile();
    }

    public boolean isLoginDone() {
        return !isImproveProfile();
    }

    //头像是否上传的判断标志位
    public boolean getPortraitUploaded() {
        return portraitUploaded == 1;
    }

    //头像是否随机标志位逻辑
    public boolean isRandomAvatar() {
        return isRandomAvatar == 1;
    }

    public void setIsRandomAvatar(boolean isRandomAvatar) {
        // Stores the boolean as the same 0/1 int that the parcel and toJson carry.
        this.isRandomAvatar = isRandomAvatar ? 1 : 0;
    }

    public int getShowMedalWall() {
        return showMedalWall;
    }

    public int getWantPlayNotificationSwitch() {
        // Like getVisitRemind, it delegates to noticeSettingEntity with no null fallback.
        return noticeSettingEntity.getNotReceiveWantplay();
    }

    /**
     * 返回机身性能优化是否开启
     *
     * @return 0:否 1:是
     */
    public int getPerformance() {
        return performance;
    }

    /**
     * 返回机身性能优化是否开启
     *
     * @return true:优化，false:不优化
     */
    public boolean getOptimizeState() {
        // Only 1 means optimized; the raw value is still available from getPerformance.
        return 1 == performance;
    }

    public void setPerformance(int performance) {
        this.performance = performance;
    }

    /**
     * 返回当前的机身性能模式
     *
     * @return 2机身自适应|优化开关开启时自动调节档位 1省电模式 0省流模式 -1颜值模式 -2竞技模式 -3均衡模式
     */
    public int getPerformanceMode() {
        return performanceMode;
    }

    public void setPerformanceMode(int performanceMode) {
        this.performanceMode = performanceMode;
    }

    // -------------------实现方法-----------------------


    @Override
    public String toString() {
        // Built by hand for logging. Nested decorations, notice settings and family are left out,
        // and userCoupleInfo appears under the label coupleUserId.
        return "{" +
                "roomId:" + roomId +
                ",roomName:" + roomName +
                ",userId:" + userId +
                ",portrait:" + portrait +
                ",nickname:" + nickname +
                ",gender:" + gender +
                ",level:" + level +
                ",kdNum:" + kdNum +
                ",followNum:" + followNum +
                ",fansNum:" + fansNum +
                ",charm:" + charm +
                ",vipExpires:" + vipExpires +
                ",initialized:" + initialized +
                ",displayVip:" + displayVip +
                ",locationSwitch:" + locationSwitch +
                ",location:" + location +
                ",link:" + link +
                ",goldCoinNum:" + goldCoinNum +
                ",birthdayPublic:" + birthdayPublic +
                ",birthYearOption:" + birthYearOption +
                ",displayUserRegion:" + displayUserRegion +
                ",userRegion:" + userRegion +
                ",skipAd:" + skipAd +
                ",decorationShow:" + decorationShow +
                ",decorationShowCreateTime:" + decorationShowCreateTime +
                ",showDecorationMenu:" + showDecorationMenu +
                ",showCharm:" + showCharm +
                ",useHisBeatCount:" + useHisBeatCount +
                ",showUploadBeats:" + showUploadBeats +
                ",yachtExpires:" + yachtExpires +
                ",yachtLevel:" + yachtLevel +
                ",isDisplayYacht:" + isDisplayYacht +
                ",feedsRankRegion:" + feedsRankRegion +
                ",coupleUserId:" + userCoupleInfo +
                ",newbieRedirection:" + newbieRedirection +
                ",isShowRegression:" + isShowRegression +
                ",improveProfile:" + improveProfile +
                ",showRegressionTimes:" + showRegressionTimes +
                ",portraitUploaded:" + portraitUploaded +
                ",isRandomAvatar:" + isRandomAvatar +
                "}";
    }

    @Override
    public int describeContents() {
        // Returns 0 because the class declares no special contents, such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor field for field; the two
        // are changed together.
        dest.writeInt(vipLevel);
        dest.writeInt(roomId);
        dest.writeString(roomName);

        dest.writeString(userId);
        dest.writeString(portrait);
        dest.writeString(nickname);
        dest.writeInt(gender);

        dest.writeInt(level);
        dest.writeInt(kdNum);
        dest.writeInt(followNum);
        dest.writeInt(fansNum);
        dest.writeLong(charm);
        dest.writeLong(vipExpires);
        // Written as one byte so the reader's readByte() != 0 check recovers the boolean.
        dest.writeByte((byte) (initialized ? 1 : 0));
        // writeParcelable accepts null nested values, and the reader then gets null back.
        dest.writeParcelable(decorOfCar, flags);
        dest.writeParcelable(decorOfPendant, flags);
        dest.writeParcelable(decorOfPanel, flags);
        dest.writeParcelable(decorOfBubble, flags);
        dest.writeParcelable(decorOfProfile, flags);
        dest.writeInt(locationSwitch);
        dest.writeParcelable(location, flags);
        dest.writeString(link);
        dest.writeInt(goldCoinNum);
        dest.writeParcelable(currentCosPlayInfo, flags);

        // displayUserRegion, userRegion and birthYearOption come here in the same order the
        // constructor reads them.
        dest.writeInt(displayUserRegion);
        dest.writeString(userRegion);
        dest.writeInt(birthYearOption);
        dest.writeLong(yachtExpires);
        dest.writeInt(yachtLevel);
        dest.writeInt(isDisplayYacht);
        dest.writeString(feedsRankRegion);
        dest.writeInt(displayVip);

        dest.writeInt(birthdayPublic);
        dest.writeInt(skipAd);

        dest.writeInt(decorationShow);
        dest.writeInt(decorationShowCreateTime);
        dest.writeInt(showDecorationMenu);
        dest.writeInt(showCharm);
        dest.writeInt(useHisBeatCount);
        dest.writeInt(showUploadBeats);

        // Notice and couple objects follow the six decoration-display ints, in the reader's order.
        dest.writeParcelable(noticeSettingEntity, flags);
        dest.writeParcelable(userCoupleInfo, flags);

        dest.writeLong(newUserExpiredAt);
        dest.writeInt(isNewDevice);

        dest.writeParcelable(family, flags);
        dest.writeParcelable(familyRole, flags);
        dest.writeParcelable(wall, flags);

        dest.writeString(newbieRedirection);
        dest.writeInt(isShowRegression);
        dest.writeInt(improveProfile);
        dest.writeInt(showRegressionTimes);

        // The last three ints close the parcel, matching the final three reads in the constructor.
        dest.writeInt(portraitUploaded);
        dest.writeInt(isRandomAvatar);
        dest.writeInt(showMedalWall);
    }

    public final JSONObject toJson() {
        // Writes a flat object. Some keys differ from the login response (goldCoinNum instead of
        // goldNum, displayVip instead of isDisplayVip, and room and user fields at top level), so
        // passing this output to the JSON constructor does not restore the same values.
        JSONObject json = new JSONObject();
        JsonUtils.buildJsonObject(json, "vipLevel", vipLevel);
        JsonUtils.buildJsonObject(json, "userId", userId);
        JsonUtils.buildJsonObject(json, "gender", gender);
        JsonUtils.buildJsonObject(json, "kdNum", kdNum);
        JsonUtils.buildJsonObject(json, "goldCoinNum", goldCoinNum);
        JsonUtils.buildJsonObject(json, "vipExpires", vipExpires);
        JsonUtils.buildJsonObject(json, "displayVip", displayVip);
        JsonUtils.buildJsonObject(json, "initialized", initialized ? 1 : 0);
        JsonUtils.buildJsonObject(json, "locationSwitch", locationSwitch);
        JsonUtils.buildJsonObject(json, "isDisplayYacht", isDisplayYacht);

        // From here on, fields are written only when they are non-null or nonzero, so a reader
        // must treat a missing level, followNum, fansNum, charm or roomId as 0.
        if (null != nickname) {
            JsonUtils.buildJsonObject(json, "nickname", nickname);
        }
        if (0 != level) {
            JsonUtils.buildJsonObject(json, "level", level);
        }
        if (0 != followNum) {
            JsonUtils.buildJsonObject(json, "followNum", followNum);
        }
        if (0 != fansNum) {
            JsonUtils.buildJsonObject(json, "fansNum", fansNum);
        }
        if (0L != charm) {
            JsonUtils.buildJsonObject(json, "charm", charm);
        }
        if (0 != roomId) {
            JsonUtils.buildJsonObject(json, "roomId", roomId);
        }
        if (null != roomName) {
            JsonUtils.buildJsonObject(json, "roomName", roomName);
        }
        // location is written only when it exists and passes its own self check.
        if (null != location && location.assertSelfNonNull()) {
            JsonUtils.buildJsonObject(json, "location", location.toJson());
        }

        // These flags are written unconditionally, so an improveProfile of -1 appears as -1.
        JsonUtils.buildJsonObject(json, "improveProfile", improveProfile);
        JsonUtils.buildJsonObject(json, "showRegressionTimes", showRegressionTimes);
        JsonUtils.buildJsonObject(json, "portraitUploaded", portraitUploaded);
        JsonUtils.buildJsonObject(json, "isRandomAvatar", isRandomAvatar);
        JsonUtils.buildJsonObject(json, "showMedalWall", showMedalWall);

        return json;
    }
}
