/*
 * Holds one posted mood work as a plain model. It is filled from a server JSON object by initSelf,
 * or rebuilt from an Android Parcel and written back by writeToParcel in the same field order.
 * Most flags arrive as ints and are read through boolean getters that treat only 1 as true. While
 * parsing, the server type is turned into localType. That value then picks which name
 * getTypeNameVal and generateSave2LocalEndingTitle produce, and whether the song-part methods fall
 * back to scenarioId. The nested ExtractEntity carries the clip range and scenario id that those
 * song-part methods read.
 */
package com.pelnoren.chunk.model.home.mood;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo;
import com.pelnoren.chunk.model.mood.contribution.MoodContributionUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IEntity through initSelf and assertSelfNonNull, and SongsMoodRecordPartInfo through
 * isMoodSingType and the three getSongPart methods, so callers can read the song clip through that
 * interface.
 */
public class BaseMoodInfo implements IEntity,Parcelable, SongsMoodRecordPartInfo {

    /**
     * Values of status; isPublic, isPrivate and setPublic compare or assign them, while getStatus
     * and setStatus pass any int through unchecked.
     */
    public static final int FEED_STATUS_PUBLIC = 1;
    public static final int FEED_STATUS_FRIEND = 2;
    public static final int FEED_STATUS_PRIVATE = 3;

    /**
     * Lets Android rebuild instances through the protected Parcel constructor, which must read in
     * the order writeToParcel writes.
     */
    public static final Creator<BaseMoodInfo> CREATOR = new Creator<BaseMoodInfo>() {
        @Override
        public BaseMoodInfo createFromParcel(Parcel in) {
            return new BaseMoodInfo(in);
        }

        @Override
        public BaseMoodInfo[] newArray(int size) {
            return new BaseMoodInfo[size];
        }
    };

    /**
     * Values documented for chorusStatus; getChorusStatus returns the raw int, so callers compare
     * it against these.
     */
    public static final int CHORUS_STATUS_NO_CHORUS = 0;
    public static final int CHORUS_STATUS_CAN_CHORUS = 1;
    public static final int CHORUS_STATUS_HAD_CHORUS = 2;

    private BaseUserEntity user;
    private int isFollow;
    private String feedId;
    private String cover;
    private String video;
    private int videoDuration;
    private long createTime;
    private int isOfficial;
    private int isLike;
    private long likeCount;
    private int commentCount;
    private int shareCount;
    private int status;
    private String scenarioName;
    private int scenarioUse;
    private int scenarioId;
    private int scenarioStatus;
    private int isOnline;
    private int type;
    private int localType;
    private MoodRelatedAccompanyEntity relatedAccompany;
    private SimpleNotation notation;
    private int coverWatermark; //水印; 0:无; 1:有

    private String titles;
    private SingScore singScore; //演唱评分

    private String describe; //描述
    private boolean isMv; //自定义画面; 0:不是; 1:是
    private int filterId;
    private int chorusStatus; //合唱状态; 0:无;1:有;2:已经合唱
    private BaseUserEntity chorusUser; //合唱人员
    private int chorusUserIsFollow;
    private ChorusSing chorusSing;
    private List<ChorusSingRoleTimes> chorusSingRoleTimes;
    private int magicId = 0;//滤镜

    private boolean isHQ; //是否是醒神馆
    private int skipPreludeDuration; //跳过前奏时长
    private long playCount; //播放数
    private long chorusCount; //参与合唱人数
    private int isBoard; // 是否为上传击打板 , 有上传击打板视频为1；反之为0
    private int chorusType;//合唱来源; 0:无;1:官方;2:大神;3:用户
    private String chorusFeedId; //合唱的作品动态id
    private int collected;  //用于返回是否已经被该用户收藏; (0:未收藏，1：收藏)
    private int videoWidth; //视频宽度
    private int videoHeight; //视频高度
    private int boardFirstTime;//上传击打板第一个声音的时间

    private ExtractEntity extractEntity; //截取信息
    private int templateApplyStatus; //模板作品申请状态; 0:可申请大神/达人/标配; 1:审核通过, 已获得达人资质; 2:已获得资质, 点此发布达人模板; 3:生成中; 4:已有1个模板, 不可再申请/上传; 5:审核中; 6:驳回, 可点此重新提交; 7:达人, 点此快速申请模板; 8:AI机器人会自动给你配标配模板的哦; 9:你已获得该作品模板, 点此前往查看; 10:作品未审核通过, 不可申请
    private int isTemplate; //是否是模板
    private List<MoodRankEntity> rank; //作品动态排行榜 信息

    private long giftPrice; //作品动态-礼物金额
    private ArrayList<MoodContributionUserEntity> giftPriceRank; //作品动态-贡献榜
    private int isChoiceness; //0：不是精选，1：是精选
    private int isDelete;
    private int isForbidden;
    private int isTop;//是否是推荐作品

    /**
     * Leaves every field at its Java default until initSelf or setters fill it; for example status
     * 0 is neither public (1) nor private (3).
     */
    public BaseMoodInfo(){

    }

    /**
     * Null JSON leaves the object as the no-arg constructor made it, since initSelf does nothing
     * on null.
     */
    public BaseMoodInfo(JSONObject jObj){
        this();
        initSelf(jObj);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * on one side must change on the other too, or every later read shifts and picks up the wrong
     * values. Booleans come back from a single byte, and a null list written by writeTypedList
     * comes back as null from createTypedArrayList.
     */
    protected BaseMoodInfo(Parcel in) {
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        isFollow = in.readInt();
        feedId = in.readString();
        cover = in.readString();
        video = in.readString();
        videoDuration = in.readInt();
        createTime = in.readLong();
        isOfficial = in.readInt();
        isLike = in.readInt();
        likeCount = in.readLong();
        commentCount = in.readInt();
        shareCount = in.readInt();
        status = in.readInt();
        scenarioName = in.readString();
        scenarioUse = in.readInt();
        scenarioId = in.readInt();
        scenarioStatus = in.readInt();
        isOnline = in.readInt();
        type = in.readInt();
        localType = in.readInt();
        relatedAccompany = in.readParcelable(MoodRelatedAccompanyEntity.class.getClassLoader());
        notation = in.readParcelable(SimpleNotation.class.getClassLoader());
        titles = in.readString();
        coverWatermark = in.readInt();
        describe = in.readString();
        isMv = in.readByte() != 0;
        filterId = in.readInt();
        chorusStatus = in.readInt();
        chorusUser = in.readParcelable(BaseUserEntity.class.getClassLoader());
        chorusUserIsFollow = in.readInt();
        chorusSing = in.readParcelable(ChorusSing.class.getClassLoader());
        chorusSingRoleTimes = in.createTypedArrayList(ChorusSingRoleTimes.CREATOR);
        magicId = in.readInt();
        isHQ = in.readByte() != 0;
        skipPreludeDuration = in.readInt();
        playCount = in.readLong();
        chorusCount = in.readLong();
        isBoard = in.readInt();
        chorusType = in.readInt();
        chorusFeedId = in.readString();
        collected = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        boardFirstTime = in.readInt();
        extractEntity = in.readParcelable(ExtractEntity.class.getClassLoader());
        templateApplyStatus = in.readInt();
        isTemplate = in.readInt();
        rank = in.createTypedArrayList(MoodRankEntity.CREATOR);
        giftPriceRank = in.createTypedArrayList(MoodContributionUserEntity.CREATOR);
        giftPrice = in.readLong();
        isChoiceness = in.readInt();
        isTop = in.readInt();
    }



    /**
     * Picks a display name by localType: 0 and 1 give scenarioName, 2, 5 and 6 the accompaniment
     * name, 3 the title or the R.string.accapella text when the title is empty, and 4 the notation
     * name. A missing accompaniment or notation, or any other localType such as 7, yields an empty
     * string.
     */
    public String getTypeNameVal(Context context){
        String result = "";
        switch (localType) {
            case 0:
            case 1: //玩法选中的名字
                result = scenarioName;
                break;
            case 2:
            case 5:
            case 6:
                //导入的伴奏
                result = relatedAccompany != null ? relatedAccompany.getName() : "";
                break;
            case 3:
                result = TextUtils.isEmpty(titles) ? context.getString(R.string.accapella) : titles;
                break;
            case 4:
                result = notation != null ? notation.getName() : "";
                break;
        }
        return result;
    }

    @Override
    public boolean assertSelfNonNull() {
        // An entity counts as complete only with a user, a non-empty feedId and a positive
        // createTime, so JSON lacking createTime parses to 0 and fails here. initSelf creates a
        // user object for any non-null data, so after parsing the user test alone never fails.
        return user != null && !TextUtils.isEmpty(feedId) && createTime > 0;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public void setUser(BaseUserEntity user) {
        this.user = user;
    }

    public boolean isFollow() {
        // Only the value 1 counts as followed; any other int from the server reads as false, as
        // with the other int-backed flag getters.
        return 1 == isFollow;
    }

    public void setIsFollow(boolean isFollow){
        // Stores 1 or 0 so the int matches what initSelf reads and writeToParcel writes.
        this.isFollow = isFollow ? 1 : 0;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideo() {
        return video;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isOfficial() {
        return 1 == isOfficial;
    }

    public boolean isPublic() {
        return FEED_STATUS_PUBLIC == status;
    }

    public boolean isPrivate(){
        return FEED_STATUS_PRIVATE == status;
    }

    public void setPublic(){
        status = FEED_STATUS_PUBLIC;
    }

    public boolean isLike() {
        return 1 == isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike ? 1 : 0;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount){
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount){
        this.shareCount = shareCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public int getScenarioUse() {
        // Caps the reported use count at 9999, so a stored 12345 reads as 9999; the field itself
        // and the parceled value keep the full number.
        return Math.min(scenarioUse,9999);
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public boolean isChoiceness(){
        return isChoiceness == 1;
    }

    @Override
    public boolean isMoodSingType() {
        // Treats localType 1 as the sing type; the same value lets getSongPartScenarioId fall back
        // to scenarioId.
        return localType == 1;
    }

    @Override
    public int getSongPartScenarioId() {
        ExtractEntity extractEntity = getExtractEntity();
        // With no extract the id starts at -1, the same value as ExtractEntity.UNKNOWN, so a
        // missing extract and an extract without scenarioId both reach the fallback below.
        int id = extractEntity == null ? -1 : extractEntity.getScenarioId();
        // For localType 1 the work's own scenarioId fills the gap: no extract, localType 1 and
        // scenarioId 42 give 42, while the same with localType 3 gives -1.
        if( id == ExtractEntity.UNKNOWN && localType == 1 ){
            id = scenarioId;
        }
        return id;
    }

    @Override
    public int getSongPartStartTime() {
        ExtractEntity extractEntity = getExtractEntity();
        // Without an extract both start and end report 0, so callers get an empty range instead of
        // a null.
        return extractEntity == null ? 0 : extractEntity.getStartTime();
    }

    @Override
    public int getSongPartEndTime() {
        ExtractEntity extractEntity = getExtractEntity();
        return extractEntity == null ? 0 : extractEntity.getEndTime();
    }

    public int getScenarioStatus() {
        return scenarioStatus;
    }

    public boolean isOnLine() {
        return isOnline == 1;
    }

    public boolean isDelete() {
        return isDelete == 1;
    }

    public boolean isForbidden() {
        return isForbidden == 1;
    }

    public int getType() {
        return type;
    }

    public int getLocalType() {
        return localType;
    }

    public MoodRelatedAccompanyEntity getRelatedAccompany() {
        return relatedAccompany;
    }

    public SimpleNotation getNotation() {
        return notation;
    }

    public String getTitles() {
        return titles;
    }

    public int getCoverWatermark() {
        return coverWatermark;
    }

    public SingScore getSingScore() {
        return singScore;
    }

    public String getDescribe() {
        return describe;
    }

    public boolean isMv() {
        return isMv;
    }

    public int getFilterId() {
        return filterId;
    }

    public int getChorusStatus() {
        return chorusStatus;
    }

    public boolean isChorusUserIsFollow() {
        return chorusUserIsFollow == 1;
    }

    public void setChorusUserIsFollow(int chorusUserIsFollow) {
        // Takes the raw int, so any value other than 1 makes isChorusUserIsFollow false.
        this.chorusUserIsFollow = chorusUserIsFollow;
    }

    public BaseUserEntity getChorusUser() {
        return chorusUser;
    }

    public ChorusSing getChorusSing() {
        return chorusSing;
    }

    public void setChorusSing(ChorusSing chorusSing) {
        this.chorusSing = chorusSing;
    }

    public boolean hasChorusSingRoleTimes(){
        // Guards callers, since initSelf leaves the list null rather than empty when the key is
        // missing or the array is empty.
        return chorusSingRoleTimes != null && chorusSingRoleTimes.size() > 0;
    }

    public List<ChorusSingRoleTimes> getChorusSingRoleTimes() {
        // May return null; the stored list itself is returned, so changes made by the caller show
        // up here.
        return chorusSingRoleTimes;
    }

    public void setChorusSingRoleTimes(List<ChorusSingRoleTimes> chorusSingRoleTimes) {
        this.chorusSingRoleTimes = chorusSingRoleTimes;
    }

    public int getMagicId() {
        return magicId;
    }

    public void setMagicId(int magicId) {
        this.magicId = magicId;
    }

    public boolean isHQ() {
        return isHQ;
    }

    @Override
    public void initSelf(JSONObject data) {
        // Null data leaves every field as it was. Missing keys read as 0 for ints and longs and as
        // an empty string for strings, through the org.json opt methods, unless a default is
        // passed.
        if( data != null ) {
            // Created even when the user key is missing, with a null JSON object passed on, so
            // user is non-null after this call.
            user = new BaseUserEntity(data.optJSONObject("user"));
            isFollow = data.optInt("isFollow");
            feedId = data.optString("feedId");
            cover = data.optString("cover");
            video = data.optString("video");
            videoDuration = data.optInt("videoDuration");
            createTime = data.optLong("createTime");
            isOfficial = data.optInt("isOfficial");
            isLike = data.optInt("isLike");
            likeCount = data.optLong("likeCount");
            commentCount = data.optInt("commentCount");
            shareCount = data.optInt("shareCount");
            status = data.optInt("status");
            scenarioName = data.optString("scenarioName");
            scenarioUse = data.optInt("scenarioUse");
            scenarioId = data.optInt("scenarioId");
            scenarioStatus = data.optInt("scenarioStatus");
            isOnline = data.optInt("isOnline");
            type = data.optInt("type");
            // The accompaniment comes from the beat key. When that key or notation is absent, the
            // field keeps its earlier value, unlike chorusUser and chorusSing below, which are
            // reset to null.
            JSONObject relatedAccompanyJobj = data.optJSONObject("beat");
            if (relatedAccompanyJobj != null) {
                relatedAccompany = new MoodRelatedAccompanyEntity(relatedAccompanyJobj);
            }
            JSONObject notationJobj = data.optJSONObject("notation");
            if (notationJobj != null) {
                notation = new SimpleNotation(notationJobj);
            }
            titles = data.optString("title");
            coverWatermark = data.optInt("coverWatermark");
            // Must follow the read of type, since localType is derived from it; getTypeNameVal,
            // generateSave2LocalEndingTitle and the song-part methods all branch on the result.
            localType = MoodConfig.convertServerScriptType2LocalValue(type);
            // A score is kept only when its own check passes, otherwise singScore becomes null;
            // when the key is absent the earlier value stays.
            if( data.has("singScore") ) {
                singScore = new SingScore(data.optJSONObject("singScore"));
                if( !singScore.assertSelfNonNull() ) singScore = null;
            }

            describe = data.optString("describe");
            // isMv and isHQ are turned into booleans here and parceled as bytes, while most other
            // flags stay ints.
            isMv = data.optInt("isMv",0) == 1;
            filterId = data.optInt("filterId",0);
            chorusStatus = data.optInt("chorusStatus",0);
            if( data.has("chorusUser") ) {
                chorusUser = new BaseUserEntity(data.optJSONObject("chorusUser"));
            } else {
                chorusUser = null;
            }
            chorusUserIsFollow = data.optInt("chorusUserIsFollow",0);
            if( data.has("chorusSing") ){
                chorusSing = new ChorusSing(data.optJSONObject("chorusSing"));
            } else {
                chorusSing = null;
            }
            // Yields null both for a missing key and for an empty or non-array value, never an
            // empty list, so callers test with hasChorusSingRoleTimes.
            if( data.has("chorusSingRoleTimes") ){
                chorusSingRoleTimes = new ArrayList<>();
                JSONArray chorusSingRoleTimesJSONArray = data.optJSONArray("chorusSingRoleTimes");
                if( chorusSingRoleTimesJSONArray != null && chorusSingRoleTimesJSONArray.length() > 0) {
                    for (int i = 0; i < chorusSingRoleTimesJSONArray.length(); i++) {
                        JSONObject jsonObject = chorusSingRoleTimesJSONArray.optJSONObject(i);
                        chorusSingRoleTimes.add(new ChorusSingRoleTimes(jsonObject));
                    }
                } else {
                    chorusSingRoleTimes = null;
                }
            } else {
                chorusSingRoleTimes = null;
            }
            magicId = data.optInt("magicId");
            isHQ = data.optInt("isHQ",0) == 1;
            skipPreludeDuration = data.optInt("skipPreludeDuration",0);
            playCount = data.optLong("playCount",0);
            chorusCount = data.optLong("chorusCount",0);
            isBoard = data.optInt("isBoard",0);
            chorusType = data.optInt("chorusType",0);
            chorusFeedId = data.optString("chorusFeedId");
            collected = data.optInt("collected");
            isDelete = data.optInt("isDelete");
            isForbidden = data.optInt("isForbidden");
            videoWidth = data.optInt("videoWidth");
            videoHeight = data.optInt("videoHeight");
            boardFirstTime = data.optInt("boardFirstTime",0);
            // Replaced only when extract is present; without it the song-part getters see the
            // earlier extract or null.
            if( data.has("extract"))
                extractEntity = new ExtractEntity(data.optJSONObject("extract"));
            // A missing status defaults to 10, which isCannotApplyGuide reports as true, rather
            // than 0, which isCanApplyGuide would read as able to apply.
            templateApplyStatus = data.optInt("templateApplyStatus",10);
            isTemplate = data.optInt("isTemplate",0);
            // As with chorusSingRoleTimes, a missing or empty rank array leaves rank null, not an
            // empty list.
            if( data.has("rank") ) {
                JSONArray rankArray = data.optJSONArray("rank");
                rank = new ArrayList<MoodRankEntity>();
                if( rankArray != null && rankArray.length() > 0 ) {
                    for(int i = 0,len = rankArray.length();i < len;i ++) {
                        JSONObject rankObj = rankArray.optJSONObject(i);
                        rank.add(new MoodRankEntity(rankObj));
                    }
                } else {
                    rank = null;
                }
            } else {
                rank = null;
            }

            giftPrice = data.optLong("giftPrice");
            // Unlike rank, an empty array gives an empty list here, and entries that are not JSON
            // objects are skipped. The list is null only when the key is missing or its value is
            // not an array.
            if(data.has("giftPriceRank")){
                JSONArray jsonArray = data.optJSONArray("giftPriceRank");
                if(jsonArray != null){
                    giftPriceRank = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if(jsonObject != null){
                            giftPriceRank.add(new MoodContributionUserEntity(jsonObject));
                        }
                    }
                }else{
                    giftPriceRank = null;
                }

            }else{
                giftPriceRank = null;
            }

            isChoiceness = data.optInt("isChoiceness",0);
            isTop = data.optInt("isTop",0);
        }
    }

    public int getSkipPreludeDuration() {
        return skipPreludeDuration;
    }

    public void setSkipPreludeDuration(int skipPreludeDuration) {
        this.skipPreludeDuration = skipPreludeDuration;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getChorusCount() {
        return chorusCount;
    }

    public boolean isBoard() {
        return isBoard == 1;
    }

    public int getChorusType() {
        return chorusType;
    }

    public String getChorusFeedId() {
        return chorusFeedId;
    }

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getBoardFirstTime() {
        return boardFirstTime;
    }

    public boolean isTop() {
        return isTop == 1;
    }

    public void setTop(boolean top) {
        isTop = top ? 1 : 0;
    }

    /**
     * 生成保存到本地的结尾标题
     */
    public String generateSave2LocalEndingTitle(Resources resources){
        // A null Resources yields an empty string, since every string lookup below needs it.
        if( resources == null ) return "";
        StringBuilder mBuilder = new StringBuilder();
        int type = getLocalType();
        // Branches on localType as getTypeNameVal does, but also looks at beatId for the
        // accompaniment types and reads strings from Resources rather than a Context.
        switch (type){
            case 2:
            case 6:
            case 5:
                {
                    MoodRelatedAccompanyEntity accompanyEntity = relatedAccompany;
                    if( accompanyEntity != null ){
                        int beatId = accompanyEntity.getBeatId();
                        // A beatId of 0 gives only the R.string.accapella text and ignores the
                        // name.
                        if( beatId == 0 ){
                            mBuilder.append(resources.getString(R.string.accapella));
                        }else{
                            // A negative beatId puts the R.string.selected_import text before the
                            // name, so beatId -3 with name Song gives that text followed by Song;
                            // a positive id gives the name alone.
                            if( beatId < 0 ){
                                mBuilder.append(resources.getString(R.string.selected_import));
                            }

                            String name = accompanyEntity.getName();
                            if( name != null && name.length() > 0 ){
                                mBuilder.append(name);
                            }
                        }
                    }
                }

                break;
            case 1:
            case 0:
                if( scenarioName != null && scenarioName.length() > 0 ){
                    mBuilder.append(scenarioName);
                }
                break;
            case 3:{
                if( TextUtils.isEmpty(titles) ){
                    mBuilder.append(resources.getString(R.string.accapella));
                }else{
                    mBuilder.append(titles);
                }
            }
            break;
            case 4: {
                    SimpleNotation simpleNotation = notation;
                    if( simpleNotation != null ){
                        String name = simpleNotation.getName();
                        if( name != null && name.length() > 0 ){
                            mBuilder.append(name);
                        }
                    }
                }
                break;
            // Any other localType returns an empty string.
            default:
                break;
        }
        return mBuilder.toString();
    }

    public ExtractEntity getExtractEntity() {
        return extractEntity;
    }

    public int getTemplateApplyStatus() {
        return templateApplyStatus;
    }

    public void setTemplateApplyStatus(int templateApplyStatus) {
        this.templateApplyStatus = templateApplyStatus;
    }

    /**
     * Each of these three tests checks one raw templateApplyStatus value, 0, 3 or 10; any other
     * status makes all three false.
     */
    public boolean isCanApplyGuide() {
        return templateApplyStatus == 0;
    }

    public boolean isApplyingGuide(){
        return templateApplyStatus == 3;
    }

    public boolean isCannotApplyGuide(){
        return templateApplyStatus == 10;
    }

    public boolean isTemplate() {
        return isTemplate == 1;
    }

    public List<MoodRankEntity> getRank() {
        return rank;
    }

    public ArrayList<MoodContributionUserEntity> getGiftPriceRank() {
        return giftPriceRank;
    }

    public void setGiftPriceRank(ArrayList<MoodContributionUserEntity> giftPriceRank) {
        this.giftPriceRank = giftPriceRank;
    }

    public long getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(long giftPrice) {
        this.giftPrice = giftPrice;
    }

    /**
     * Booleans go out as one byte, 1 or 0, matching the readByte checks in the Parcel constructor,
     * and the flags argument is passed on to each nested parcelable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(user, i);
        parcel.writeInt(isFollow);
        parcel.writeString(feedId);
        parcel.writeString(cover);
        parcel.writeString(video);
        parcel.writeInt(videoDuration);
        parcel.writeLong(createTime);
        parcel.writeInt(isOfficial);
        parcel.writeInt(isLike);
        parcel.writeLong(likeCount);
        parcel.writeInt(commentCount);
        parcel.writeInt(shareCount);
        parcel.writeInt(status);
        parcel.writeString(scenarioName);
        parcel.writeInt(scenarioUse);
        parcel.writeInt(scenarioId);
        parcel.writeInt(scenarioStatus);
        parcel.writeInt(isOnline);
        parcel.writeInt(type);
        parcel.writeInt(localType);
        parcel.writeParcelable(relatedAccompany, i);
        parcel.writeParcelable(notation, i);
        parcel.writeString(titles);
        parcel.writeInt(coverWatermark);
        parcel.writeString(describe);
        parcel.writeByte((byte) (isMv ? 1 : 0));
        parcel.writeInt(filterId);
        parcel.writeInt(chorusStatus);
        parcel.writeParcelable(chorusUser, i);
        parcel.writeInt(chorusUserIsFollow);
        parcel.writeParcelable(chorusSing, i);
        parcel.writeTypedList(chorusSingRoleTimes);
        parcel.writeInt(magicId);
        parcel.writeByte((byte) (isHQ ? 1 : 0));
        parcel.writeInt(skipPreludeDuration);
        parcel.writeLong(playCount);
        parcel.writeLong(chorusCount);
        parcel.writeInt(isBoard);
        parcel.writeInt(chorusType);
        parcel.writeString(chorusFeedId);
        parcel.writeInt(collected);
        parcel.writeInt(videoWidth);
        parcel.writeInt(videoHeight);
        parcel.writeInt(boardFirstTime);
        parcel.writeParcelable(extractEntity, i);
        parcel.writeInt(templateApplyStatus);
        parcel.writeInt(isTemplate);
        parcel.writeTypedList(rank);
        parcel.writeTypedList(giftPriceRank);
        parcel.writeLong(giftPrice);
        parcel.writeInt(isChoiceness);
        parcel.writeInt(isTop);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Holds a work's clip range and the scenario id it came from, filled from the extract JSON
     * object or a Parcel. The outer class reads it through getSongPartScenarioId,
     * getSongPartStartTime and getSongPartEndTime.
     */
    public static class ExtractEntity implements IEntity,Parcelable{

        /**
         * Marks a missing scenarioId; equal to the -1 that getSongPartScenarioId uses when no
         * extract exists.
         */
        public static final int UNKNOWN = -1;

        public static final Creator<ExtractEntity> CREATOR = new Creator<ExtractEntity>() {
            @Override
            public ExtractEntity createFromParcel(Parcel in) {
                return new ExtractEntity(in);
            }

            @Override
            public ExtractEntity[] newArray(int size) {
                return new ExtractEntity[size];
            }
        };

        private int scenarioId;//模板id
        private int startTime; //起始时间
        private int endTime; //结束时间

        /**
         * Leaves scenarioId at 0, not UNKNOWN, so an entity built this way or from null JSON does
         * not reach the scenarioId fallback in getSongPartScenarioId.
         */
        public ExtractEntity(){

        }

        public ExtractEntity(JSONObject jObj){
            this();
            initSelf(jObj);
        }

        /**
         * Reads scenarioId, startTime and endTime in the order writeToParcel writes them.
         */
        protected ExtractEntity(Parcel in) {
            scenarioId = in.readInt();
            startTime = in.readInt();
            endTime = in.readInt();
        }

        @Override
        public void initSelf(JSONObject data) {
            if( data != null ) {
                // A missing scenarioId becomes UNKNOWN so the outer class can fall back; missing
                // times become 0.
                scenarioId = data.optInt("scenarioId",UNKNOWN);
                startTime = data.optInt("startTime",0);
                endTime = data.optInt("endTime",0);
            }
        }

        public int getScenarioId() {
            return scenarioId;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(scenarioId);
            parcel.writeInt(startTime);
            parcel.writeInt(endTime);
        }

        @Override
        public boolean assertSelfNonNull() {
            // Accepts every instance, whatever its fields hold.
            return true;
        }
    }
}
