/*
 * Holds the data shown on a user's profile panel, on top of the base user fields of
 * BaseUserEntity: counters, rooms, decorations, privacy and display flags, family data and game
 * records. initSelf fills most fields from a JSON object. updatePart2Information fills a second
 * group from a UserPartInfo2: couple, guide, display tags, positioning, family and game records.
 * Both write the three family fields, so whichever runs last decides them. The class is
 * Parcelable: the Parcel constructor reads the base part and then every field in exactly the order
 * writeToParcel writes them.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelDressInfo;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.DrawguessRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GrabRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.GuessRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SharkBiteRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SingerDuelRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.SongquizRecordEntity;
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.family.UserFamilyCounterEntity;
import com.pelnoren.chunk.model.user.GalleryWorkEntity;
import com.pelnoren.chunk.model.user.UserPanelDisplayInfo;
import com.pelnoren.chunk.model.user.UserPanelGuideInfo;
import com.pelnoren.chunk.model.user.UserPartInfo2;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most int flags here are tested only against 1, as in isOnline or isBuyMicrophone, so any other
 * value, including the 0 default used when a JSON key is missing, reads as off.
 */
public class PanelUserEntity extends BaseUserEntity implements Parcelable {
    private UserCoupleInfo mUserCoupleInfo;
    private UserPanelGuideInfo mUserPanelGuideInfo;
    /**
     * Set only by updatePart2Information and the Parcel constructor, never by initSelf, so it
     * stays null until one of those runs.
     */
    private ArrayList<UserPanelDisplayInfo> mUserPanelDisplayTagInfo;
    private int hasHCHomePage;

    public int getIsOnline() {
        return isOnline;
    }

    /**
     * True only for the exact value 1; 0, 2 or any other number gives false.
     */
    public boolean isOnline() {
        return isOnline == 1;
    }

    public int getRelationShip() {
        return relationShip;
    }

    private int isOnline;
    private int relationShip;

    private String integralTitle;
    private long charm;
    private int kdNum;
    private int followNum;
    private int fansNum;

    private SketchyRoomEntity room;
    private SketchyRoomEntity currentRoom;
    private int locationSwitch;
    private LocationEntity location;
    private DecorationEntity pendant;
    private DecorationEntity panel;
    private DecorationEntity chatEffect;
    private DecorationEntity profileEffect;
    private AlbumEntity album;
    private int stealth;
    private int isBuyMicrophone;
    private ProfileEntity profile;
    private ArrayList<RecommendReasonEntity> recommendReasonList;
    private DressInfo dressInfo;
    /**
     * Filled from the JSON key goldNum, not goldCoinNum, with 0 when the key is missing.
     */
    private int goldCoinNum; // --金币
    private int showDressInfo; // --穿戴信息开关
    private List<PersonalityItemsEntity> personalityItems;
    /**
     * Read from the JSON key birthdaySwitch with a default of 1, so hasBirthdayPublic returns true
     * when the server omits the key.
     */
    private int birthdayPublic;//"生日" 默认公开
    private int blockRelation;// 拉黑关系
    private int visitStealth;//隐身
    private UserPanelDressInfo panelDressInfo;
    private int showCharm;//财富等级开关
    private int isZoom;
    private String certificate;//实名认证图标链接
    private int recommendByDistance;
    private String recommendDistance;

    /**
     * Not read by initSelf; only updatePart2Information and the Parcel constructor set it, and a
     * null info sets it to 2.
     */
    private int positioning;//是否可定位

    public int getShowCharm() {
        return showCharm;
    }

    public int getIsZoom() {
        return isZoom;
    }

    public String getCertificate() {
        return certificate;
    }

    public DecorationEntity getChatEffect() {
        return chatEffect;
    }

    public DecorationEntity getProfileEffect() {
        return profileEffect;
    }

    /**
     * The flag and the distance text are separate fields; callers should check this before showing
     * getRecommendDistance, which is an empty string when the JSON key is missing.
     */
    public boolean showRecommendDistance() {
        return recommendByDistance == 1;
    }

    public String getRecommendDistance() {
        return recommendDistance;
    }

    public UserPanelGuideInfo getUserPanelGuideInfo() {
        return mUserPanelGuideInfo;
    }

    public UserCoupleInfo getUserCoupleInfo() {
        return mUserCoupleInfo;
    }

    public ArrayList<UserPanelDisplayInfo> getUserPanelDisplayTagInfo() {
        return mUserPanelDisplayTagInfo;
    }

    public FamilyEntity getUserFamilyEntity() {
        return userFamilyEntity;
    }

    public GroupRoleEntity getUserFamilyRole() {
        return userFamilyRole;
    }

    public UserFamilyCounterEntity getUserFamilyCounter() {
        return userFamilyCounter;
    }

    /**
     * These three are written by initSelf from the keys family, userFamilyInfo and familyCounter,
     * and again by updatePart2Information; a missing key or a null info sets them back to null.
     */
    private FamilyEntity userFamilyEntity;
    private GroupRoleEntity userFamilyRole;
    private UserFamilyCounterEntity userFamilyCounter;

    public void setUserFamilyRole(GroupRoleEntity userFamilyRole) {
        this.userFamilyRole = userFamilyRole;
    }

    public void setUserFamilyCounter(UserFamilyCounterEntity userFamilyCounter) {
        this.userFamilyCounter = userFamilyCounter;
    }


    public void setUserFamilyEntity(FamilyEntity userFamilyEntity) {
        this.userFamilyEntity = userFamilyEntity;
    }

    public int getPositioning() {
        return positioning;
    }

    public PanelUserEntity() {
        super();
    }

    /**
     * Each constructor only forwards its arguments to the matching BaseUserEntity constructor;
     * none sets a field of this class itself.
     */
    public PanelUserEntity(JSONObject jObj) {
        super(jObj);
    }


    public PanelUserEntity(String jData) throws JSONException {
        super(jData);
    }

    public PanelUserEntity(int lUserID, String pchNickName, String avatarURL, int nGender, int nAge, long wDunCoins,
                           int dwState, long dwSocial, int timeCreate, int timeLastLoginUnused, int timeLastActivity) {
        super(lUserID, pchNickName, avatarURL, nGender, nAge, wDunCoins, dwState, dwSocial, timeCreate, timeLastLoginUnused, timeLastActivity);
    }

    /**
     * Calls the base parser first, then either reads every panel key with a default or, for a null
     * object, resets the object fields. In the null branch the int counters, the four decoration
     * slots, recommendReasonList, personalityItems and the game records other than sharkBiteRecord
     * keep whatever values they already had.
     */
    @Override
    public void initSelf(JSONObject jObj) {
        super.initSelf(jObj);
        if (jObj != null) {
            // Counters and flags default to 0 when their key is absent, so a sparse response such
            // as {"charm":5} leaves fansNum at 0 and charm at 5.
            hasHCHomePage = jObj.optInt("hasHCHomePage", 0);
            charm = jObj.optLong("charm", 0);
            isOnline = jObj.optInt("isOnline", 0);
            relationShip = jObj.optInt("relationShip", 0);
            kdNum = jObj.optInt("kdNum", 0);
            followNum = jObj.optInt("followNum", 0);
            fansNum = jObj.optInt("fansNum", 0);
            integralTitle = jObj.optString("integralTitle", "");
            // Both room objects are always built, even when the key is missing and optJSONObject
            // passes null, so after a non-null parse getRoom and getCurrentRoom return an object.
            room = new SketchyRoomEntity(jObj.optJSONObject("room"));
            currentRoom = new SketchyRoomEntity(jObj.optJSONObject("currentRoom"));
            // optInt without a default gives 0 for a missing or non-numeric value.
            locationSwitch = jObj.optInt("locationSwitch");
            stealth = jObj.optInt("stealth", 0);
            // Replaced only when the key exists, so a response without location keeps the previous
            // value; if the key holds a non-object, the constructor receives null.
            if (jObj.has("location")) {
                location = new LocationEntity(jObj.optJSONObject("location"));
            }

            // Each of the four slots is replaced only when its own key is present, so hasPendant
            // and hasPanel keep answering from an earlier parse for any slot the response leaves
            // out.
            if (jObj.has("decorations")) {
                JSONObject jo = jObj.optJSONObject("decorations");
                if (jo != null) {
                    if (jo.has("pendant")) {
                        pendant = new DecorationEntity(jo.optJSONObject("pendant"));
                    }
                    if (jo.has("panel")) {
                        panel = new DecorationEntity(jo.optJSONObject("panel"));
                    }
                    if (jo.has("chatEffect")) {
                        chatEffect = new DecorationEntity(jo.optJSONObject("chatEffect"));
                    }
                    if (jo.has("profileEffect")) {
                        profileEffect = new DecorationEntity(jo.optJSONObject("profileEffect"));
                    }
                }
            }

            // Always rebuilt, even from a null object, unlike profile and dressInfo below.
            album = new AlbumEntity(jObj.optJSONObject("album"));
            isBuyMicrophone = jObj.optInt("isBuyMicrophone");
            ProfileEntity tmp;
            // The parsed profile is kept only if it passes its own assertSelfNonNull check;
            // otherwise the previous profile stays, which is null on a fresh object.
            if ((tmp = new ProfileEntity(jObj.optJSONObject("profile"))).assertSelfNonNull()) {
                profile = tmp;
            }
            // A new empty list is made on every non-null parse, so this list is never null
            // afterwards even when recommendReasons is absent; a non-object array entry reaches
            // the constructor as null.
            recommendReasonList = new ArrayList<>();
            if (jObj.has("recommendReasons")) {
                JSONArray ja = jObj.optJSONArray("recommendReasons");
                if (ja != null) {
                    int c = ja.length();
                    for (int i = 0; i < c; i++) {
                        recommendReasonList.add(new RecommendReasonEntity(ja.optJSONObject(i)));
                    }
                }
            }
            DressInfo dressInfo;
            // Same guard as profile: an invalid dressInfo leaves the field unchanged rather than
            // storing a half-filled object.
            if ((dressInfo = new DressInfo(jObj.optJSONObject("dressInfo"))).assertSelfNonNull()) {
                this.dressInfo = dressInfo;
            }

            goldCoinNum = jObj.optInt("goldNum");
            showDressInfo = jObj.optInt("showDressInfo");
            // Unlike recommendReasonList, personalityItems is replaced only when a tags array
            // exists, so it can stay null or keep old items.
            JSONArray ja = jObj.optJSONArray("tags");
            if (ja != null) {
                int c = ja.length();
                personalityItems = new ArrayList<>(c);
                for (int i = 0; i < c; i++) {
                    personalityItems.add(new PersonalityItemsEntity(ja.optJSONObject(i)));
                }
            }
            birthdayPublic = jObj.optInt("birthdaySwitch", 1);
            blockRelation = jObj.optInt("blockRelation", 0);
            visitStealth = jObj.optInt("visitStealth");
            JSONObject tmpObj = jObj.optJSONObject("decorationsCount");
            if (tmpObj != null) {
                // Each count falls back to 0 through optInt when its key is missing, and the last
                // argument is always 1; without decorationsCount the old panelDressInfo is kept.
                panelDressInfo = new UserPanelDressInfo(tmpObj.optInt("car"), tmpObj.optInt("pendant"), tmpObj.optInt("panel"),
                        tmpObj.optInt("onMicQueue"), tmpObj.optInt("inMicQueue"), tmpObj.optInt("chatEffect"),tmpObj.optInt("profileEffect"),1);
            }
            showCharm = jObj.optInt("showCharm", 0);
            isZoom = jObj.optInt("isZoom", 0);
            certificate = jObj.optString("certificate");
            recommendByDistance = jObj.optInt("recommendByDistance", 0);
            recommendDistance = jObj.optString("recommendDistance");

            // Overwritten on every parse; setContribution can change it later without touching
            // JSON.
            contribution = jObj.optInt("contribution");

            // Unlike location, a missing family object clears the field to null instead of keeping
            // the old value.
            JSONObject jsonObject = jObj.optJSONObject("family");
            if (jsonObject != null)
                userFamilyEntity = new FamilyEntity(jsonObject);
            else
                userFamilyEntity = null;

            jsonObject = jObj.optJSONObject("userFamilyInfo");
            if (jsonObject != null)
                userFamilyRole = new GroupRoleEntity(jsonObject);
            else
                userFamilyRole = null;

            jsonObject = jObj.optJSONObject("familyCounter");
            if (jsonObject != null)
                userFamilyCounter = new UserFamilyCounterEntity(jsonObject);
            else
                userFamilyCounter = null;

        } else {
            // integralTitle is set to an empty string rather than null so that assertSelfNonNull
            // still passes after a null parse.
            integralTitle = "";
            room = SketchyRoomEntity.buildFancied();
            currentRoom = SketchyRoomEntity.buildFancied();
            location = null;
            album = null;
            profile = null;
            dressInfo = null;

            panelDressInfo = null;
            userFamilyEntity = null;
            userFamilyRole = null;
            userFamilyCounter = null;
            sharkBiteRecord = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when the base check passes, integralTitle is non-null and couple info is
        // either absent or itself valid. For example, after setIntegralTitle(null) this returns
        // false even with a valid base.
        return super.assertSelfNonNull() && integralTitle != null && (mUserCoupleInfo == null || mUserCoupleInfo.assertSelfNonNull());
    }

    public AlbumEntity getAlbum() {
        return album;
    }

    public int getHasHCHomePage() {
        return hasHCHomePage;
    }

    /**
     * Compares the raw value with 1; getHasHCHomePage returns that raw value.
     */
    public boolean hasHCHomePage() {
        return hasHCHomePage == 1;
    }

    public long getCharm() {
        return charm;
    }

    public String getIntegralTitle() {
        return integralTitle;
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

    public SketchyRoomEntity getRoom() {
        return room;
    }

    public SketchyRoomEntity getCurrentRoom() {
        return currentRoom;
    }

    public DecorationEntity getPendant() {
        return pendant;
    }

    /**
     * Protected, so only this package and subclasses can swap the pendant; JSON parsing sets it
     * directly.
     */
    protected void setPendant(DecorationEntity entity) {
        pendant = entity;
    }

    public DecorationEntity getPanel() {
        return panel;
    }

    /**
     * Depends only on non-null, so a pendant built from an empty decoration object still counts.
     */
    public boolean hasPendant() {
        return pendant != null;
    }

    public boolean hasPanel() {
        return panel != null;
    }

    public void setHasHCHomePage(int hasHCHomePage) {
        this.hasHCHomePage = hasHCHomePage;
    }

    public void setCharm(long charm) {
        this.charm = charm;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public void setIntegralTitle(String integralTitle) {
        this.integralTitle = integralTitle;
    }

    public void setKdNum(int kdNum) {
        this.kdNum = kdNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setRoom(SketchyRoomEntity room) {
        this.room = room;
    }

    public void setCurrentRoom(SketchyRoomEntity currentLivingRoom) {
        this.currentRoom = currentLivingRoom;
    }

    public boolean isLocationSwitchOn() {
        return locationSwitch == 1;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public int getStealth() {
        return stealth;
    }

    public List<PersonalityItemsEntity> getPersonalityItems() {
        return personalityItems;
    }

    /**
     * Returns this so calls can be chained.
     */
    public PanelUserEntity setStealth(int stealth) {
        this.stealth = stealth;
        return this;
    }

    public boolean isBuyMicrophone() {
        return isBuyMicrophone == 1;
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public void setRecommendReasonList(ArrayList<RecommendReasonEntity> list) {
        recommendReasonList = list;
    }

    public ArrayList<RecommendReasonEntity> getRecommendReasonList() {
        return recommendReasonList;
    }

    public DressInfo getDressInfo() {
        return dressInfo;
    }

    public int getGoldCoinNum() {
        return goldCoinNum;
    }

    public int getShowDressInfo() {
        return showDressInfo;
    }

    public boolean showDressInfo() {
        return showDressInfo == 1;
    }

    public boolean hasBirthdayPublic() {
        return birthdayPublic == 1;
    }

    /**
     * Raw value behind hasBirthdayPublic, 1 by default from JSON.
     */
    public int birthdayPublic() {
        return birthdayPublic;
    }

    public int getBlockRelation() {
        return blockRelation;
    }

    public void setBlockRelation(int blockRelation) {
        this.blockRelation = blockRelation;
    }

    /**
     * True for blockRelation 0 or 2, false for 1 and for any other value.
     */
    public boolean hasBlockAdd() {
        return blockRelation == 0 || blockRelation == 2;
    }

    public int getVisitStealth() {
        return visitStealth;
    }

    public UserPanelDressInfo getPanelDressInfo() {
        return panelDressInfo;
    }

    private int contribution;

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    public int getContribution() {
        return contribution;
    }

    /**
     * 音乐宝丽相关数据
     **/
    private int showMedalWall;
    /**
     * None of these records is read by initSelf; they come only from updatePart2Information or a
     * Parcel, and the null branch of initSelf clears only sharkBiteRecord.
     */
    private DrawguessRecordEntity drawguessRecordEntity;
    private GrabRecordEntity grabRecordEntity;
    private GuessRecordEntity guessRecordEntity;
    /**
     * Filled from info.getSongquizRecordEntity and returned by getGongquizRecordEntity; both names
     * refer to this one field.
     */
    private SongquizRecordEntity gongquizRecordEntity;
    private SingerDuelRecordEntity singerDuelRecordEntity;
    private GoldenMedalPanelEntity goldenMedalPanelEntity;
    private List<GalleryWorkEntity> galleryWorks;
    private SharkBiteRecordEntity sharkBiteRecord;

    /**
     * Only the value 1 shows the wall; updatePart2Information(null) sets 0.
     */
    public boolean isShowMedalWall() {
        return showMedalWall == 1;
    }

    public DrawguessRecordEntity getDrawguessRecordEntity() {
        return drawguessRecordEntity;
    }

    public GrabRecordEntity getGrabRecordEntity() {
        return grabRecordEntity;
    }

    public GuessRecordEntity getGuessRecordEntity() {
        return guessRecordEntity;
    }

    public SongquizRecordEntity getGongquizRecordEntity() {
        return gongquizRecordEntity;
    }

    public SingerDuelRecordEntity getSingerDuelRecordEntity() {
        return singerDuelRecordEntity;
    }

    public GoldenMedalPanelEntity getGoldenMedalPanelEntity() {
        return goldenMedalPanelEntity;
    }

    public List<GalleryWorkEntity> getGalleryWorks() {
        return galleryWorks;
    }

    public SharkBiteRecordEntity getSharkBiteRecord() {
        return sharkBiteRecord;
    }

    /**
     * Copies the second group of fields from info, storing whatever each getter returns with no
     * validation. A null info clears every field in that group, including the three family fields
     * that initSelf may have filled.
     */
    public void updatePart2Information(UserPartInfo2 info) {
        if (info == null) {
            mUserCoupleInfo = null;
            mUserPanelGuideInfo = null;
            mUserPanelDisplayTagInfo = null;
            userFamilyEntity = null;
            userFamilyRole = null;
            userFamilyCounter = null;
            // A null info gives 2 here, not the 0 an int field would otherwise hold.
            positioning = 2;

            showMedalWall = 0;
            drawguessRecordEntity = null;
            grabRecordEntity = null;
            guessRecordEntity = null;
            gongquizRecordEntity = null;
            singerDuelRecordEntity = null;
            goldenMedalPanelEntity = null;
            galleryWorks = null;
            sharkBiteRecord = null;
        } else {
            // Runs after initSelf in any caller that uses both, so the family values from info
            // replace the ones parsed from JSON, even when info returns null for them.
            mUserCoupleInfo = info.getUserCoupleInfo();
            mUserPanelGuideInfo = info.getGuideInfo();
            mUserPanelDisplayTagInfo = info.getDisplayTags();
            positioning = info.getPositioning();
            userFamilyEntity = info.getFamilyEntity();
            userFamilyRole = info.getFamilyRole();
            userFamilyCounter = info.getFamilyCounter();

            showMedalWall = info.getShowMedalWall();
            drawguessRecordEntity = info.getDrawguessRecordEntity();
            grabRecordEntity = info.getGrabRecordEntity();
            guessRecordEntity = info.getGuessRecordEntity();
            gongquizRecordEntity = info.getSongquizRecordEntity();
            singerDuelRecordEntity = info.getSingerDuelRecordEntity();
            goldenMedalPanelEntity = info.getGoldenMedalPanelEntity();
            galleryWorks = info.getGalleryWorks();
            sharkBiteRecord = info.getSharkBiteRecord();
        }
    }

    /**
     * Reads must follow writeToParcel one for one; super(in) must come first so the base part is
     * consumed before these fields. Adding, removing or reordering a field in only one of the two
     * methods shifts every later read and corrupts the object.
     */
    protected PanelUserEntity(Parcel in) {
        super(in);
        hasHCHomePage = in.readInt();
        charm = in.readLong();
        isOnline = in.readInt();
        relationShip = in.readInt();
        integralTitle = in.readString();
        kdNum = in.readInt();
        followNum = in.readInt();
        fansNum = in.readInt();
        room = in.readParcelable(SketchyRoomEntity.class.getClassLoader());
        currentRoom = in.readParcelable(SketchyRoomEntity.class.getClassLoader());
        locationSwitch = in.readInt();
        location = in.readParcelable(LocationEntity.class.getClassLoader());
        pendant = in.readParcelable(DecorationEntity.class.getClassLoader());
        panel = in.readParcelable(DecorationEntity.class.getClassLoader());
        chatEffect = in.readParcelable(DecorationEntity.class.getClassLoader());
        profileEffect = in.readParcelable(DecorationEntity.class.getClassLoader());
        album = in.readParcelable(AlbumEntity.class.getClassLoader());
        stealth = in.readInt();
        isBuyMicrophone = in.readInt();
        profile = in.readParcelable(ProfileEntity.class.getClassLoader());
        dressInfo = in.readParcelable(DressInfo.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList; a list written as null is read back as
        // null, so this field can be null after unparceling even though initSelf never leaves it
        // null.
        recommendReasonList = in.createTypedArrayList(RecommendReasonEntity.CREATOR);
        goldCoinNum = in.readInt();
        showDressInfo = in.readInt();
        personalityItems = in.createTypedArrayList(PersonalityItemsEntity.CREATOR);
        birthdayPublic = in.readInt();
        blockRelation = in.readInt();
        visitStealth = in.readInt();
        showCharm = in.readInt();
        isZoom = in.readInt();
        certificate = in.readString();
        recommendByDistance = in.readInt();
        recommendDistance = in.readString();
        mUserCoupleInfo = in.readParcelable(UserCoupleInfo.class.getClassLoader());
        mUserPanelGuideInfo = in.readParcelable(UserPanelGuideInfo.class.getClassLoader());
        positioning = in.readInt();
        contribution = in.readInt();
        userFamilyEntity = in.readParcelable(FamilyEntity.class.getClassLoader());
        userFamilyRole = in.readParcelable(GroupRoleEntity.class.getClassLoader());
        userFamilyCounter = in.readParcelable(UserFamilyCounterEntity.class.getClassLoader());
        showMedalWall = in.readInt();
        drawguessRecordEntity = in.readParcelable(DrawguessRecordEntity.class.getClassLoader());
        grabRecordEntity = in.readParcelable(GrabRecordEntity.class.getClassLoader());
        guessRecordEntity = in.readParcelable(GuessRecordEntity.class.getClassLoader());
        gongquizRecordEntity = in.readParcelable(SongquizRecordEntity.class.getClassLoader());
        singerDuelRecordEntity = in.readParcelable(SingerDuelRecordEntity.class.getClassLoader());
        goldenMedalPanelEntity = in.readParcelable(GoldenMedalPanelEntity.class.getClassLoader());
        sharkBiteRecord = in.readParcelable(SharkBiteRecordEntity.class.getClassLoader());
        // The two plain lists are written last with writeList and read here with readArrayList;
        // they must keep this position and this order in both methods.
        mUserPanelDisplayTagInfo = in.readArrayList(UserPanelDisplayInfo.class.getClassLoader());
        galleryWorks = in.readArrayList(GalleryWorkEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its part first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(hasHCHomePage);
        dest.writeLong(charm);
        dest.writeInt(isOnline);
        dest.writeInt(relationShip);
        dest.writeString(integralTitle);
        dest.writeInt(kdNum);
        dest.writeInt(followNum);
        dest.writeInt(fansNum);
        // writeParcelable stores a marker for null, so nullable fields such as location or profile
        // come back as null rather than failing.
        dest.writeParcelable(room, flags);
        dest.writeParcelable(currentRoom, flags);
        dest.writeInt(locationSwitch);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(pendant, flags);
        dest.writeParcelable(panel, flags);
        dest.writeParcelable(chatEffect, flags);
        dest.writeParcelable(profileEffect, flags);
        dest.writeParcelable(album, flags);
        dest.writeInt(stealth);
        dest.writeInt(isBuyMicrophone);
        dest.writeParcelable(profile, flags);
        dest.writeParcelable(dressInfo, flags);
        // Paired with createTypedArrayList for RecommendReasonEntity; the element type must offer
        // a matching CREATOR.
        dest.writeTypedList(recommendReasonList);
        dest.writeInt(goldCoinNum);
        dest.writeInt(showDressInfo);
        dest.writeTypedList(personalityItems);
        dest.writeInt(birthdayPublic);
        dest.writeInt(blockRelation);
        dest.writeInt(visitStealth);
        dest.writeInt(showCharm);
        dest.writeInt(isZoom);
        dest.writeString(certificate);
        dest.writeInt(recommendByDistance);
        dest.writeString(recommendDistance);
        // Couple and guide info are written before positioning, matching the reads in the
        // constructor.
        dest.writeParcelable(mUserCoupleInfo, flags);
        dest.writeParcelable(mUserPanelGuideInfo, flags);
        dest.writeInt(positioning);
        dest.writeInt(contribution);
        dest.writeParcelable(userFamilyEntity, flags);
        dest.writeParcelable(userFamilyRole, flags);
        dest.writeParcelable(userFamilyCounter, flags);
        dest.writeInt(showMedalWall);
        dest.writeParcelable(drawguessRecordEntity, flags);
        dest.writeParcelable(grabRecordEntity, flags);
        dest.writeParcelable(guessRecordEntity, flags);
        dest.writeParcelable(gongquizRecordEntity, flags);
        dest.writeParcelable(singerDuelRecordEntity, flags);
        dest.writeParcelable(goldenMedalPanelEntity, flags);
        dest.writeParcelable(sharkBiteRecord, flags);
        // Written with writeList, so each element is stored with its type and read back through
        // the class loader passed to readArrayList.
        dest.writeList(mUserPanelDisplayTagInfo);
        dest.writeList(galleryWorks);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field here carries a file descriptor.
        return 0;
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor, and
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<PanelUserEntity> CREATOR = new Creator<PanelUserEntity>() {
        @Override
        public PanelUserEntity createFromParcel(Parcel in) {
            return new PanelUserEntity(in);
        }

        @Override
        public PanelUserEntity[] newArray(int size) {
            return new PanelUserEntity[size];
        }
    };
}
