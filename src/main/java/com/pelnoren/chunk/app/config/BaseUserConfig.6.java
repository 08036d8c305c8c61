package com.pelnoren.chunk.app.config;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.family.update.FamilyUpdatedResult;
import com.pelnoren.chunk.model.gift.DressCommodityInfo;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.home.HomeAutoPopupRecordInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.LocationEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keys that end with the user id hold separate values per account. Keys without it are shared by
 * all accounts that use the same store.
 */
public final class BaseUserConfig {

    private PackageInfo mPackageInfo;

    private int mCacheOfPreSentGiftId = -1;

    private DressInfo mCosPlayInfo;

    /**
     * Returns null without saving anything when the entity is null, fails its own non-null check,
     * or belongs to a user other than the one logged in. Otherwise it returns whatever
     * updateUserFamily produces. The method is synchronized, so two saves never interleave their
     * writes.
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
        // Profile fields are copied only when a profile is present and passes its check. Otherwise
        // the earlier values stay.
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
        // Without a location, the stored country, city, province and coordinates are left as they
        // were.
        if (location != null) {
            setUserCountry(location.getCountry());
            setUserCity(location.getCity());
            setUserProvince(location.getProvince());
            setUserLatitude(location.getLatitude());
            setUserLongitude(location.getLongitude());
        }
        // Called even when the profile is null or failed the check above.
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

        // With no dress info, both mic decoration animation ids are reset to 0, so animations from
        // an earlier dress do not remain.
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

        // The family update runs after the other fields are saved. Its result is what onSave
        // returns.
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
     * False when the info is null or not verified. TextUtils.equals treats two nulls as equal, so
     * a null stored city and a null new city do not count as a change.
     */
    public synchronized boolean hasChanged(LocationDataInfo locationDataInfo) {
        return locationDataInfo != null && locationDataInfo.hasVerify() &&
                (!TextUtils.equals(getUserCountry(), locationDataInfo.getCountry())
                        || !TextUtils.equals(getUserProvince(), locationDataInfo.getProvince())
                        || !TextUtils.equals(getUserCity(), locationDataInfo.getCity()));
    }

    /**
     * Keeps the in-memory field and the stored copy in step. Null clears both.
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
     * A null object is ignored and the current dress is kept. The private DressInfo overload
     * clears it instead.
     */
    public void setCosPlayInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        mCosPlayInfo = new DressInfo(json);
        HelperUtils.getHelperInstance().setCosPlayInfo(json.toString());
    }

    /**
     * Loads lazily from the stored JSON. If parsing fails, the cache stays null, so the next call
     * tries to parse again.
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
     * Falls back in three steps: the dress gender, then the account gender, then 2. For example,
     * dress gender 0 and account gender 0 give 2.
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
     * The default of -1 applies when no login type was ever recorded.
     */
    public boolean isGuestLogin() {
        return getLoginFlavourCode() == OtherConfig.LoginType.Visitor.FLAVOUR_CODE;
    }

    /**
     * The user id is appended to the key, so each account on the device keeps its own count.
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

    public void clearFashionShopPackageInfo(){
        if (mPackageInfo != null){
            mPackageInfo.emptyDressInfo();
        }
    }
    /**
     * 更新个人背包数据中拥有道具的状态
     */
    public void updatePackageInfo(int itemId){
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
        // The fixed locale keeps the key the same on every device language.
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
     * This no-argument overload removes the mark rather than setting it.
     */
    public void setCheckUploadSign(){
        HelperUtils.getHelperAppInstance().removeWithResult("mark_has_background_upload_task");
    }

    public void setFeedSaveToLocalSwitch(int feedSaveToLocalSwitch){
        HelperUtils.getHelperInstance().setValueWithResult("key_feed_save_to_local_switch", feedSaveToLocalSwitch);
    }
    public boolean getFeedSaveToLocalSwitch(){
        // On only when the stored value is exactly 1. Any other value, including an unset one,
        // reads as off.
        return HelperUtils.getHelperInstance().getIValue("key_feed_save_to_local_switch", 0) == 1;
    }

    public String getRoomLabelHintStatus(){
        return HelperUtils.getHelperAppInstance().getSValue("room_label_special_hint_"+ getUserId(),"");
    }
    public void setRoomLabelHintStatus(String status){
        HelperUtils.getHelperAppInstance().setValueWithResult("room_label_special_hint_"+ getUserId(), status);
    }

    public boolean hasSkipAd() {
        return HelperUtils.getHelperAppInstance().getBValue("auto_skip_ad",false);
    }

    public void setSkipAd(boolean skipAd){
        HelperUtils.getHelperAppInstance().setValueWithResult("auto_skip_ad", skipAd);
    }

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

    // 登录时间缓存，-1 表示尚未从本地读取
    private volatile long mLoginTimeCache = -1;
    /**
     * 记录登陆时间
     */
    public void setLoginTime(long loginTime) {
        mLoginTimeCache = loginTime;
        HelperUtils.getHelperInstance().setValue("login_time", loginTime);
    }
    /**
     * -1 marks a cache that has not been read yet. When nothing is stored, the read yields 0 and
     * that 0 stays cached, so later calls skip the store.
     */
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
        return HelperUtils.getHelperInstance().getLValue("user_check_in_time" + getUserId(),0);
    }
    public void setLastCheckInTime(long time){
        HelperUtils.getHelperInstance().setValue("user_check_in_time" + getUserId(), time);
    }

    private HomeAutoPopupRecordInfo autoPopupRecordInfo;
    /**
     * Counts automatic home popups per day. If the stored record is valid and its timestamp falls
     * on the same day as the current server-adjusted time, the count goes up by one. Otherwise the
     * timestamp is set to now and the count restarts at 1. For example, after two popups today the
     * next call stores 3, and the first call tomorrow stores 1.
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
     * Gives 0 for an invalid record. A valid count is returned as stored, without checking whether
     * its day is today.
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
     * If building the JSON throws, nothing is written and the error is dropped.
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
     * Returns {roomId, roomCode}. When nothing is stored or the value cannot be parsed, it returns
     * {0, 0}, and a missing field also reads as 0.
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
    //新人的跳转操作
    private int newbieRedirection;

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
     * Held in memory only: 0 means not yet requested, 1 means bound, 2 means unbound.
     */
    private int userTelephoneBindState;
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
        return userTelephoneBindState != 0;
    }

    /**
     * The prompt applies only from level 5 upward and only when the phone is known to be unbound.
     * The non-short-circuit & evaluates every operand.
     */
    public boolean getUserTelephoneBindStateInProfile(){
        return (getLevel() >= 5) & (userTelephoneBindState == 2);
    }

    public boolean getUserTelephoneBindStateInLevelUpMessage(BaseUserEntity user){
        if (user != null && isLogin(user.getUserId())){
            return (user.getLevel() >= 5) & (userTelephoneBindState == 2);
        }
        return false;
    }

    public boolean getUserTelephoneBindStateInAccountPage(){
        // Because & does not short-circuit, the tip-click flag is read from the store even below
        // level 5.
        return (getLevel() >= 5) & !getUserUnboundTelephoneTipClick() & (userTelephoneBindState == 2);
    }

    /**
     * Writes to the store only when the id differs from the cached one. Repeated sends of the same
     * gift therefore do no extra writes.
     */
    public void setPreSentGiftId(int giftId) {
        if (mCacheOfPreSentGiftId != giftId) {
            mCacheOfPreSentGiftId = giftId;
            HelperUtils.getHelperInstance().setValue("key_pre_sent_gift_id", giftId);
        }
    }

    /**
     * -1 means not yet loaded. A missing stored value loads as 0, and that 0 is cached from then
     * on.
     */
    public int getPreSentGiftId() {
        if (mCacheOfPreSentGiftId == -1) {
            mCacheOfPreSentGiftId = HelperUtils.getHelperInstance().getIValue("key_pre_sent_gift_id", 0);
        }
        return mCacheOfPreSentGiftId;
    }

    public void setUserHomePageDecorationShow(int show){
        HelperUtils.getHelperInstance().setValue("user_home_page_decorationshow", show);
    }
    public int getUserHomePageDecorationShow(){
        return  HelperUtils.getHelperInstance().getIValue("user_home_page_decorationshow", 1);
    }

    public void setUserHomePageDecorationShowCreateTime(int showTime){
        HelperUtils.getHelperInstance().setValue("user_home_page_decorationShowCreateTime", showTime);
    }
    public int getUserHomePageDecorationShowCreateTime(){
        return  HelperUtils.getHelperInstance().getIValue("user_home_page_decorationShowCreateTime", 1);
    }

    /**
     * The default of 1 means decorations count as shown until a value is stored.
     */
    public boolean isUserHomePageDecorationShow(){
        return  getUserHomePageDecorationShow() == 1;
    }
}
