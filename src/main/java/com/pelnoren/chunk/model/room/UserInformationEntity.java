/*
 * Extends PanelUserEntity with per-user data: interests, the last meet location, visit counts,
 * decoration counts, reminder flags and notification settings. initSelf first lets the superclass
 * parse its part, then reads this class's keys from the same JSON object. The Parcel constructor
 * and writeToParcel move these fields in one fixed order after the superclass fields. The
 * notification getters read through noticeSettingEntity, which is assigned only by initSelf with a
 * non-null object or by the Parcel constructor, so one of those must have run before they are
 * called.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.notice.AppNoticeSetting;
import com.pelnoren.chunk.model.room.notice.AssistantNoticeSetting;
import com.pelnoren.chunk.model.room.notice.NoticeSettingEntity;
import com.pelnoren.chunk.model.room.notice.OtherNoticeSetting;
import com.pelnoren.chunk.model.room.notice.PushNoticeSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInformationEntity extends PanelUserEntity implements Parcelable {
    /**
     * 兴趣
     */
    private List<InterestEntity> interests;
    /**
     * 用户的共同兴趣
     */
    private List<InterestEntity> commonInterests;

    private String followSourceText;
    /**
     * 相册中照片的数量
     */
    private int albumPhotoCount;
    /**
     * 用户在《遇见》显示的数量
     */
    private int meetCount;
    /**
     * 最后一次建立遇见时间
     */
    private int meetLastTime;
    /**
     * Read from the nested meet object; a missing lastLongitude or lastLatitude key there gives
     * NaN, since optDouble without a fallback returns NaN.
     */
    private double meetLastLongitude;
    private double meetLastLatitude;
    private String meetStaticMapUrl;
    /**
     * 是否有兴趣，0：没有，1：有
     */
    private int hasInterests;
    /**
     * 是否隐藏在遇见显示，0：隐藏，1：不隐藏
     */
    private int meetSwitch;
    /**
     * 是否显示距离
     */
    private int distanceSwitch;
    /**
     * 可领取的免费宝箱数量
     */
    private int freeBox;
    private String vipCenterUrl;
    /**
     * 今日访问量
     */
    private int visitCountToday;
    /**
     * 历史总访问量
     */
    private int visitCountTotal;
    /**
     * 是否屏蔽粉丝与关注的数量：0，不屏蔽，1，屏蔽
     */
    private int maskFansAndFollowNum;
    /**
     * 免全局广告权限
     */
    private int skipAd;
    /**
     * 用户地区
     */
    private String userRegion;
    /**
     * 是否新人（1：满足新人条件  0:不满足）
     */
    private int newAnchor;
    /**
     * 是否显示上传的伴奏
     */
    private int showUploadBeats;
    private int useHisBeatCount;
    /**
     * 优惠红包（非0 相关控件展示，其他不展示）
     */
    private int promoRedPackets;
    /**
     * 展示用 车辆
     */
    private int car;
    /**
     * 展示用 挂件
     */
    private int pendant;
    /**
     * 展示用 坑位
     */
    private int panel;
    /**
     * 在排队列表中
     */
    private int onMicQueue;
    /**
     * 在麦上麦位置
     */
    private int inMicQueue;
    /**
     * 气泡item数量
     */
    private int chatEffectNumber;
    /**
     * 资料特效item数量
     */
    private int profileEffectNumber;

    /**
     * 进房特效是否显示 1展示 0不展示
     */
    private int decorationShow;
    /**
     * 进房特效是否通知 1通知 0不通知
     */
    private int decorationShowCreateTime;
    /**
     * 是否显示装饰位气泡
     */
    private int showDecorationMenu;

    /**
     * 背包物品数量
     *
     */
    private int backpackTotal;

    /**
     * 游艇提醒 1打开提醒 0关闭
     */
    private int yachtInfo;
    /**
     * 生日提醒 1打开提醒 0关闭
     */
    private int birthday;

    /**
     * 用户消息通知设置
     */
    private NoticeSettingEntity noticeSettingEntity;

    /**
     * Builds a user from individual values rather than JSON; note that the superclass constructor
     * takes vipGrade last, after roomId. Charm, fan and follow counts, the head decoration and the
     * family go through inherited setters. interests and noticeSettingEntity stay null, so
     * assertSelfNonNull returns false and the notification getters should only be used on
     * instances built from JSON or a Parcel.
     */
    public UserInformationEntity(int userId, String nickname, String avatarUrl, int sex, int age, long wealth,
                                 int vipGrade, int level, long starLight, int onlineState,
                                 int roomId, long charm, int fansNum, int followNum,
                                 DecorationEntity headEntity, FamilyEntity userFamilyEntity) {
        super(userId, nickname, avatarUrl, sex, age, wealth, level, starLight, onlineState, roomId, vipGrade);
        setCharm(charm);
        setFansNum(fansNum);
        setFollowNum(followNum);
        setPendant(headEntity);
        setUserFamilyEntity(userFamilyEntity);
    }

    /**
     * Only delegates to the superclass constructor; the fields declared in this class are filled
     * solely by initSelf.
     */
    public UserInformationEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // The superclass fields are parsed first, from the same object, before this class reads
        // its own keys.
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            albumPhotoCount = jsonObject.optInt("albumPhotoCount");
            // A fresh list is created on each call, so parsing again replaces rather than appends;
            // a missing or empty array leaves it empty, not null, which is what assertSelfNonNull
            // checks.
            interests = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("interests");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // Entries use the two-argument InterestEntity constructor, unlike
                    // commonInterests below; an element that is not an object reaches the
                    // constructor as null, and any entry failing its own assertSelfNonNull is
                    // dropped.
                    InterestEntity interestEntity = new InterestEntity(object, false);
                    if (interestEntity.assertSelfNonNull()){
                        interests.add(interestEntity);
                    }
                }
            }
            commonInterests = new ArrayList<>();
            jsonArray = jsonObject.optJSONArray("commonInterests");
            if(jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // Uses the one-argument constructor with the same drop rule, so either list
                    // can end up shorter than its JSON array.
                    InterestEntity interestEntity = new InterestEntity(object);
                    if(interestEntity.assertSelfNonNull()) {
                        commonInterests.add(interestEntity);
                    }
                }
            }

            // optString gives an empty string for a missing key, so this is not null after a
            // non-null parse.
            followSourceText = jsonObject.optString("followSourceText");

            hasInterests = jsonObject.optInt("hasInterests");
            meetSwitch = jsonObject.optInt("meetSwitch");
            distanceSwitch = jsonObject.optInt("distanceSwitch");

            freeBox = jsonObject.optInt("freeBox");

            // Meet values are written only when the meet object exists; without it they keep
            // whatever they held before, the Java defaults on a new instance.
            JSONObject meetObj = jsonObject.optJSONObject("meet");
            if (meetObj != null) {
                meetCount = meetObj.optInt("count");
                meetLastTime = meetObj.optInt("lastTime");
                meetLastLongitude = meetObj.optDouble("lastLongitude");
                meetLastLatitude = meetObj.optDouble("lastLatitude");
                meetStaticMapUrl = meetObj.optString("mapImage");
            }

            vipCenterUrl = jsonObject.optString("vipCenterUrl");

            // As with meet, today and total change only when visitCount is present.
            JSONObject visitCountJsonObject = jsonObject.optJSONObject("visitCount");
            if(visitCountJsonObject != null) {
                visitCountToday = visitCountJsonObject.optInt("today");
                visitCountTotal = visitCountJsonObject.optInt("total");
            }
            maskFansAndFollowNum = jsonObject.optInt("maskFansAndFollowNum");
            newAnchor = jsonObject.optInt("newAnchor");
            // Falls back to an empty string when the key is missing.
            userRegion = jsonObject.optString("userRegion", "");
            skipAd = jsonObject.optInt("skipAd");


            // Decoration counts come from a nested object; the JSON keys chatEffect and
            // profileEffect feed chatEffectNumber and profileEffectNumber, and a missing object
            // leaves all seven counts unchanged.
            JSONObject decorationsCount = jsonObject.optJSONObject("decorationsCount");

            if(decorationsCount != null){
                car = decorationsCount.optInt("car");
                pendant = decorationsCount.optInt("pendant");
                panel = decorationsCount.optInt("panel");
                onMicQueue = decorationsCount.optInt("onMicQueue");
                inMicQueue = decorationsCount.optInt("inMicQueue");
                chatEffectNumber = decorationsCount.optInt("chatEffect");
                profileEffectNumber = decorationsCount.optInt("profileEffect");
            }
            decorationShow = jsonObject.optInt("decorationShow");
            decorationShowCreateTime = jsonObject.optInt("decorationShowCreateTime");
            showDecorationMenu = jsonObject.optInt("showDecorationMenu");
            promoRedPackets = jsonObject.optInt("promoRedPackets");
            useHisBeatCount = jsonObject.optInt("useHisBeatCount");
            // The JSON key here is showBeats, not showUploadBeats.
            showUploadBeats = jsonObject.optInt("showBeats");
            backpackTotal = jsonObject.optInt("backpackTotal",0);
            // The yacht and birthday flags live in the nested yachtNotification object and keep
            // their earlier values when it is absent.
            JSONObject yachtNotificationCount = jsonObject.optJSONObject("yachtNotification");
            if(yachtNotificationCount != null){
                yachtInfo = yachtNotificationCount.optInt("yachtInfo",0);
                birthday = yachtNotificationCount.optInt("birthday",0);
            }

            // Created on every non-null parse, even when noticeSetting is missing, in which case
            // the NoticeSettingEntity constructor receives null.
            noticeSettingEntity = new NoticeSettingEntity(jsonObject.optJSONObject("noticeSetting"));

        } else {
            // Only the two lists are reset; every other field keeps its earlier value, and the
            // null interests list makes assertSelfNonNull fail.
            interests = null;
            commonInterests = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when the superclass is valid and interests is non-null; an empty interests
        // list still passes.
        boolean result = super.assertSelfNonNull();
        if(!result) {
            return false;
        }
        return interests != null;
    }

    public List<InterestEntity> getInterests() {
        return interests;
    }

    public int getAlbumPhotoCount() {
        return albumPhotoCount;
    }

    public List<InterestEntity> getCommonInterests() {
        return commonInterests;
    }

    public String getFollowSourceText() {
        return followSourceText;
    }

    public int getHasInterests() {
        return hasInterests;
    }

    public int getMeetSwitch() {
        return meetSwitch;
    }

    public int getDistanceSwitch() {
        return distanceSwitch;
    }

    public int getFreeBoxCount() {
        return freeBox;
    }

    public int getMeetCount() {
        return meetCount;
    }

    public int getMeetLastTime() {
        return meetLastTime;
    }

    public double getMeetLastLongitude() {
        return meetLastLongitude;
    }

    public double getMeetLastLatitude() {
        return meetLastLatitude;
    }

    public String getMeetStaticMapUrl() {
        return meetStaticMapUrl;
    }

    public String getVipCenterUrl() {
        return vipCenterUrl;
    }

    public int getVisitCountToday() {
        return visitCountToday;
    }

    public int getVisitCountTotal() {
        return visitCountTotal;
    }

    /**
     * Returns the raw mask flag, where 1 means the counts are hidden per the field comment,
     * despite the getter name; isShowFansAndFollowNum gives the inverted boolean.
     */
    public int getShowFansAndFollowNum() {
        return maskFansAndFollowNum;
    }

    public boolean isShowFansAndFollowNum() {
        // True when the counts are not masked (flag 0, per the field comment).
        return maskFansAndFollowNum == 0;
    }

    public int getNewAnchor() {
        return newAnchor;
    }

    /**
     * Only the value 1 maps to true; 0 or any other number gives false.
     */
    public boolean getSkipAd() {
        return skipAd == 1;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public int getShowDecorationMenu() {
        return showDecorationMenu;
    }

    public int getCar() {
        return car;
    }

    public int getPendant1() {
        return pendant;
    }

    public int getPanel1() {
        return panel;
    }

    public int getOnMicQueue() {
        return onMicQueue;
    }

    public int getInMicQueue() {
        return inMicQueue;
    }

    public int getChatEffectNumber() {
        return chatEffectNumber;
    }

    public int getProfileEffectNumber() {
        return profileEffectNumber;
    }

    public int getDecorationShow() {
        return decorationShow;
    }

    public int getDecorationShowCreateTime() {
        return decorationShowCreateTime;
    }

    public int getPromoRedPackets() {
        return promoRedPackets;
    }

    public int getUseHisBeatCount() {
        return useHisBeatCount;
    }

    public int getShowUploadBeats() {
        return showUploadBeats;
    }

    public boolean isShowUploadBeats() {
        return showUploadBeats == 1;
    }

    /**
     * 背包物品数量
     */
    public int getBackpackTotal() {
        return backpackTotal;
    }

    /**
     * Exactly 1 means the reminder is on; any other value, including the 0 left when
     * yachtNotification is missing, means off.
     */
    public boolean getYachtInfo() {
        return yachtInfo == 1;
    }

    public boolean getBirthday() {
        return birthday == 1;
    }

    /**
     * 通知设置相关 -- start
     */

    public int getFeedLike() {
        // Each push-setting getter returns 0 when the push section is null, but
        // noticeSettingEntity itself must be non-null.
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

    public int getFeedRank() {
        // Assistant settings follow the same pattern, giving 0 when that section is null.
        AssistantNoticeSetting assistantSetting = noticeSettingEntity.getAssistantNoticeSetting();
        return assistantSetting != null ? assistantSetting.getFeedRank() : 0;
    }

    public int getRoomInvite() {
        AssistantNoticeSetting assistantSetting = noticeSettingEntity.getAssistantNoticeSetting();
        return assistantSetting != null ? assistantSetting.getRoomInvite() : 0;
    }

    public int getRoomCollect() {
        AssistantNoticeSetting assistantSetting = noticeSettingEntity.getAssistantNoticeSetting();
        return assistantSetting != null ? assistantSetting.getRoomCollect() : 0;
    }

    public int getPrivateChatPushNotice() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getChatPrivateNotice() : 0;
    }

    public int getPrivateChatNotice() {
        // App settings likewise default to 0; getPrivateChatNoticeTime returns the time as a long.
        AppNoticeSetting appSetting = noticeSettingEntity.getAppSetting();
        return appSetting != null ? appSetting.getChatNotice() : 0;
    }

    public long getPrivateChatNoticeTime() {
        AppNoticeSetting appSetting = noticeSettingEntity.getAppSetting();
        return appSetting != null ? appSetting.getChatNoticeTime() : 0;
    }

    public int getExcludeStage(){
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        return pushNoticeSetting != null ? pushNoticeSetting.getExcludeStage() : 0;
    }

    public int getVisitRemind() {
        // Read straight from noticeSettingEntity with no section in between, so there is no 0
        // fallback here.
        return noticeSettingEntity.getVisitRemind();
    }

    public int getWantPlayNotificationSwitch() {
        return noticeSettingEntity.getNotReceiveWantplay();
    }

    public int getEnterRoom() {
        // Walks two levels, the push setting and then its other setting, and returns 0 if either
        // is null; the three getters below repeat this for the other flags.
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        if (pushNoticeSetting != null) {
            OtherNoticeSetting otherSetting = pushNoticeSetting.getOtherSetting();
            if (otherSetting != null) {
                return otherSetting.getIntoRoom();
            }
        }
        return 0;
    }

    public int getPushVisit() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        if (pushNoticeSetting != null) {
            OtherNoticeSetting otherSetting = pushNoticeSetting.getOtherSetting();
            if (otherSetting != null) {
                return otherSetting.getVisit();
            }
        }
        return 0;
    }

    public int getOnMic() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        if (pushNoticeSetting != null) {
            OtherNoticeSetting otherSetting = pushNoticeSetting.getOtherSetting();
            if (otherSetting != null) {
                return otherSetting.getOnMic();
            }
        }
        return 0;
    }

    public int getChatRoomOpen() {
        PushNoticeSetting pushNoticeSetting = noticeSettingEntity.getPushSetting();
        if (pushNoticeSetting != null) {
            OtherNoticeSetting otherSetting = pushNoticeSetting.getOtherSetting();
            if (otherSetting != null) {
                return otherSetting.getChatRoomOpen();
            }
        }
        return 0;
    }

    /**
     * 通知设置相关 -- end
     */

    protected UserInformationEntity(Parcel in) {
        // Superclass fields come first, then this class's fields in exactly the order
        // writeToParcel writes them; a new field must be inserted at the same position in both
        // methods or every later value shifts.
        super(in);
        // A null list written by writeTypedList comes back as null here, so a parcelled copy keeps
        // the same assertSelfNonNull result.
        interests = in.createTypedArrayList(InterestEntity.CREATOR);
        albumPhotoCount = in.readInt();
        commonInterests = in.createTypedArrayList(InterestEntity.CREATOR);
        followSourceText = in.readString();
        meetCount = in.readInt();
        meetLastTime = in.readInt();
        meetLastLongitude = in.readDouble();
        meetLastLatitude = in.readDouble();
        meetStaticMapUrl = in.readString();
        hasInterests = in.readInt();
        meetSwitch = in.readInt();
        distanceSwitch = in.readInt();
        freeBox = in.readInt();
        vipCenterUrl = in.readString();
        visitCountToday = in.readInt();
        visitCountTotal = in.readInt();
        maskFansAndFollowNum = in.readInt();
        newAnchor = in.readInt();
        skipAd = in.readInt();
        userRegion = in.readString();
        car = in.readInt();
        pendant = in.readInt();
        panel = in.readInt();

        onMicQueue = in.readInt();
        inMicQueue = in.readInt();
        chatEffectNumber = in.readInt();
        profileEffectNumber = in.readInt();
        decorationShow = in.readInt();
        decorationShowCreateTime = in.readInt();
        showDecorationMenu = in.readInt();
        promoRedPackets = in.readInt();
        useHisBeatCount = in.readInt();
        showUploadBeats = in.readInt();
        backpackTotal = in.readInt();
        yachtInfo = in.readInt();
        birthday = in.readInt();
        // Uses NoticeSettingEntity's class loader so the nested Parcelable can be recreated; a
        // null entity written by writeParcelable reads back as null.
        noticeSettingEntity = in.readParcelable(NoticeSettingEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the superclass fields first, matching the read order of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(interests);
        dest.writeInt(albumPhotoCount);
        dest.writeTypedList(commonInterests);
        dest.writeString(followSourceText);
        dest.writeInt(meetCount);
        dest.writeInt(meetLastTime);
        dest.writeDouble(meetLastLongitude);
        dest.writeDouble(meetLastLatitude);
        dest.writeString(meetStaticMapUrl);
        dest.writeInt(hasInterests);
        dest.writeInt(meetSwitch);
        dest.writeInt(distanceSwitch);
        dest.writeInt(freeBox);
        dest.writeString(vipCenterUrl);
        dest.writeInt(visitCountToday);
        dest.writeInt(visitCountTotal);
        dest.writeInt(maskFansAndFollowNum);
        dest.writeInt(newAnchor);
        dest.writeInt(skipAd);
        dest.writeString(userRegion);
        dest.writeInt(car);
        dest.writeInt(pendant);
        dest.writeInt(panel);
        dest.writeInt(onMicQueue);
        dest.writeInt(inMicQueue);
        dest.writeInt(chatEffectNumber);
        dest.writeInt(profileEffectNumber);
        dest.writeInt(decorationShow);
        dest.writeInt(decorationShowCreateTime);
        dest.writeInt(showDecorationMenu);
        dest.writeInt(promoRedPackets);
        dest.writeInt(useHisBeatCount);
        dest.writeInt(showUploadBeats);
        dest.writeInt(backpackTotal);
        dest.writeInt(yachtInfo);
        dest.writeInt(birthday);
        dest.writeParcelable(noticeSettingEntity, flags);
    }

    /**
     * 0 declares no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Recreates instances through the protected Parcel constructor.
     */
    public static final Creator<UserInformationEntity> CREATOR = new Creator<UserInformationEntity>() {
        @Override
        public UserInformationEntity createFromParcel(Parcel in) {
            return new UserInformationEntity(in);
        }

        @Override
        public UserInformationEntity[] newArray(int size) {
            return new UserInformationEntity[size];
        }
    };


}
