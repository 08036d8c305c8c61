package com.pelnoren.chunk.app.config;
import android.text.TextUtils;
import android.util.SparseArray;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.privacy.PrivacyResponseEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.LocationEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.UserMetaManager;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BaseUserConfig {

    private static volatile BaseUserConfig instance;

    private final AtomicReference<SparseArray<List<TagItemEntity>>> interestIds;

    private ArrayList<PersonalityItemsEntity> mCachedPersonality;

    private ArrayList<InterestEntity> mCachedInterests;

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

    public String getWorkingField() {
        return UserMetaManager.ins().getWorkingFieldById(getWorkingFieldId());
    }

    public int getWorkingFieldId() {
        // -1 is returned when no working field has been stored. The same default is used for
        // industry and emotional status.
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

    public static BaseUserConfig ins() {
        // Double-checked locking; the field is volatile so other threads never see a partly built
        // instance.
        if (instance == null) {
            synchronized (BaseUserConfig.class) {
                if (instance == null) {
                    instance = new BaseUserConfig();
                }
            }
        }
        return instance;
    }

    private boolean syncForcedSave() {
        return HelperUtils.getHelperInstance().sync();
    }

    public BaseUserEntity newUserEntity() {
        BaseUserEntity user = new BaseUserEntity(getUserIdInt(), getUserNickname(), getUserPortrait(), getGender(), getLevel(), getVipExpires(), getDisplayVip(),getYachtExpires(),getYachtLevel(),getDisplayYacht(),getVipLevel());
        return user;
    }

    public UserInformationEntity newUserInformation() {
        return new UserInformationEntity(getUserIdInt(), getUserNickname(), getUserPortrait(), getGender(), getLevel(),
                getVipExpires(), getVipLevel(), getDisplayVip(),getYachtExpires(),getYachtLevel(),getDisplayYacht(), getCharm(), getFansNum(), getFollowNum(), getUsingPendantDecorationEntity(),getUserFamily());
    }

    public LoginInfo newLoginInfo(int fileType, int fileSource, int sex) {
        RegionCodesEntity region = getRegion();
        // A missing region is sent as an empty brevity code.
        return new LoginInfo(getUserId(), getUserNickname(), getGender(), getUserPortrait(), fileType, fileSource, region == null ? "" : region.brevityCode,sex,1);
    }

    public void setProfile(JSONObject json) {
        // A null object is ignored and the stored profile is kept as it is.
        if (json != null) {
            HelperUtils.getHelperInstance().setValue("user_profile", json.toString());
        }
    }

    public void setProfile(ProfileEntity profile) {
        if (profile != null) {
            setProfile(profile.toJson());
        }
    }

    public void setInterests(List<InterestEntity> interests) {
        // An empty or null list is ignored entirely; unlike the two-argument overload it does not
        // clear the in-memory map.
        if (!CollectionUtils.isEmpty(interests)) {
            JSONArray array = new JSONArray();
            for (InterestEntity interest : interests) {
                array.put(interest.getInfoJSON());
            }
            setInterests(interests, array);
        }
    }

    public void setPersonalizedList(List<PersonalityItemsEntity> personalized) {
        // The same list instance is reused, so a reference obtained earlier from
        // getPersonalizedList sees the new contents. Null or empty input just clears it.
        if (mCachedPersonality == null) {
            mCachedPersonality = new ArrayList<>();
        } else {
            mCachedPersonality.clear();
        }
        if (!CollectionUtils.isEmpty(personalized)) {
            mCachedPersonality.addAll(personalized);
        }
    }

    /**
     * Returns the live list, not a copy. It is null until setPersonalizedList has been called
     * once.
     */
    public List<PersonalityItemsEntity> getPersonalizedList() {
        return mCachedPersonality;
    }

    public void setInterests(List<InterestEntity> interests, JSONArray array) {
        // The map is cleared first, so an empty or null list clears the interests used for
        // matching. The cached list and the stored JSON stay as they were in that case.
        interestIds.set(new SparseArray<List<TagItemEntity>>());
        if (CollectionUtils.isEmpty(interests)) {
            return;
        }
        // With an empty or null array the map stays empty and nothing is persisted.
        if (array != null && array.length() != 0) {
            interestIds.set(toSparseArray(interests));
            mCachedInterests = new ArrayList<>(interests);
            HelperUtils.getHelperInstance().setValue("user_interests", array.toString());
        }
    }

    private SparseArray<List<TagItemEntity>> toSparseArray(List<InterestEntity> interests) {
        SparseArray<List<TagItemEntity>> array = new SparseArray<>();
        if (!CollectionUtils.isEmpty(interests)) {
            for (InterestEntity interest : interests) {
                if (interest == null) {
                    continue;
                }
                List<TagItemEntity> items = interest.getItems();
                if (!CollectionUtils.isEmpty(items)) {
                    // Categories without items are left out. If two entries share a category id,
                    // the later one replaces the earlier.
                    array.put(interest.getCategoryId(), items);
                }
            }
        }
        return array;
    }

    public ArrayList<InterestEntity> getInterests() {
        // Once parsed, the cache is always used and storage is not read again. Callers always get
        // a fresh copy of the list.
        if (mCachedInterests != null) {
            return new ArrayList<>(mCachedInterests);
        }
        String interests = HelperUtils.getHelperInstance().getSValue("user_interests", "");
        if (!TextUtils.isEmpty(interests)) {
            try {
                JSONArray array = new JSONArray(interests);
                if (array.length() > 0) {
                    // The cache is set only for a non-empty array. An empty array or a parse
                    // failure leaves it null, so the next call parses the stored string again.
                    mCachedInterests = new ArrayList<>();
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        mCachedInterests.add(new InterestEntity(array.optJSONObject(i)));
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        // Null means nothing usable is stored, which is distinct from an empty list.
        return mCachedInterests == null ? null : new ArrayList<>(mCachedInterests);
    }

    public int getCommonInterestCount(List<InterestEntity> interests) {
        if (CollectionUtils.isEmpty(interests)) {
            return 0;
        }
        int sum = 0;
        SparseArray<List<TagItemEntity>> parameterSparseArray = toSparseArray(interests);
        // The in-memory map is filled only by setInterests, so when it is empty it is rebuilt from
        // getInterests, which may read the stored JSON.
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
        // Walk the keys of the map with fewer categories and look each one up in the other. On
        // equal sizes the parameter map is treated as the bigger one.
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
            // These are copies, so removing matched tags never changes the cached map or the
            // caller's entities.
            List<TagItemEntity> tempBiggerOne = new ArrayList<>(tags);
            List<TagItemEntity> tempSmallerOne = new ArrayList<>(items);
            if (tempBiggerOne.size() == 0 || tempSmallerOne.size() == 0) {
                continue;
            }
            // The longer list drives the outer loop and the shorter one is consumed. The result is
            // the same either way round; this only lets the early break fire sooner.
            if (tempBiggerOne.size() < tempSmallerOne.size()) {
                List<TagItemEntity> tempList = tempBiggerOne;
                tempBiggerOne = tempSmallerOne;
                tempSmallerOne = tempList;
            }
            int sizeOfBigger = tempBiggerOne.size();
            // Greedy one-to-one match per category: each tag of the shorter list can be matched
            // once and is removed when it is. For example, tags [1,2,2] against [2,5] give 1,
            // because the second 2 finds nothing left to match.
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

    public int getCommonInterestCount(int[] ints) {
        if (ints == null || ints.length == 0) {
            return 0;
        }
        int sum = 0;
        // An empty cache short-circuits without touching storage. A null cache falls through to
        // getInterests.
        if (mCachedInterests != null && mCachedInterests.size() == 0) {
            return 0;
        }
        ArrayList<InterestEntity> interests = getInterests();
        if (interests == null || interests.size() == 0) {
            return 0;
        }
        // Each id adds at most 1, even if several categories hold it, because the labelled break
        // leaves the whole search. A repeated id in the array is counted again.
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
                                break go;
                            }
                        }
                    } else {
                        // Entries with no items are pruned so later ids skip them. This only
                        // affects the copy returned by getInterests, not the cache.
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return sum;
    }

    public boolean onLoginSave(LoginInfo login, int flavour) {
        // Nothing is written when isPerfectEnable is true; the method returns false and leaves the
        // previous values in place.
        if (login == null || login.isPerfectEnable()) {
            return false;
        }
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
        // Location fields are overwritten only when a location is present; otherwise the previous
        // values remain.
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

        // Without dress info both animation ids are reset to 0, so values from an earlier login do
        // not carry over.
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
        // All values above are flushed in one forced sync, and its result is what the caller
        // receives.
        return syncForcedSave();
    }

    /**
     * Only the logged-in user's own record is updated. Unlike onLoginSave, no forced sync is done
     * here.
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

    public synchronized boolean onSave(PanelUserEntity user) {
        if (user == null || !user.assertSelfNonNull()) {
            return false;
        }
        if (!isLogin(user.getUserId())) {
            return false;
        }
        // The nested onSave takes the same lock again, which Java monitors allow. The couple info
        // below is saved even when the user is not a BaseUserEntity.
        if (user instanceof BaseUserEntity) {
            onSave((BaseUserEntity) user);
        }
        setCoupleUserInfo(user.getUserCoupleInfo());
        return true;
    }

    /**
     * The response must not be null, since its getters are called without a check.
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
}
