/*
 * Holds one song or video entry together with its singer's profile, filled either from a server
 * JSON response or from an Android Parcel. The JSON constructor reads the nested "song" object and
 * the top-level "singer", "rankSummary", "flowerRank" and "recommend" parts, and hands list
 * parsing to the private json2 helpers. It also keeps the whole response as playInfo.
 * writeToParcel and the Parcel constructor move fields in one fixed order that both must share.
 * Integer flag fields are exposed through boolean getters that treat only the value 1 as true.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 歌曲信息
 */
public class SongInfo implements Parcelable{
    /**
     * Set to true by the JSON constructor once a non-null response has been mapped, restored from
     * a parcel, or set through setDataOk; the no-argument constructor leaves it false.
     */
    private boolean isDataOk;                   // 数据已经填充完成

    /**
     * Flower ranking entries built by json2FlowerRankList; each entry is given this song's songId
     * when it is built.
     */
    private List<FlowerRankInfo> flowerRankList;
    /**
     * Ranking summaries, kept only when their parsed rank is above zero and then passed through
     * RankSummaryInfo.sort.
     */
    private List<RankSummaryInfo> rankSummaryList;

    /**
     * Filled by setPhotos from a JSON array of strings and read through getPhotos, which hands out
     * a copy rather than this list.
     */
    private List<String> photos;                // 相册
    /**
     * Holds whatever ArtScoreUtl.Resolve returns for the raw server string, not the raw string
     * itself.
     */
    private String artScore;                    // 歌曲评分
    private String audioUrl;                    // 音频
    /**
     * Not set by either JSON constructor; getAudioFile returns it trimmed, or an empty string when
     * it is null.
     */
    private String audioFile;                   // 音频文件
    private String audioMd5;                    // 音频MD5
    /**
     * monitorName, effectName, adjustName, beatVolume, humanVolume, headset, device, distance and
     * lyricsFile are never set by the JSON constructor; they change only through their setters or
     * when read back from a parcel.
     */
    private String monitorName;                 // 耳返效果
    private String effectName;                  // 声效
    private String adjustName;                  // 校音
    private int beatId;                         // 伴奏版本Id
    private int wantRank;                       // 是否申请排名 1-是 0-否
    private int beatVolume;                     // 伴奏音量
    private int chorus;                         // 合唱人数
    private int comment;                        // 评论
    private long createTime;                    // 创建时间
    private String device;                      // 创建时使用的设备
    private String distance;                    // 距离
    private int audioDuration;                  // 音频时长
    private String fans;                        // 粉丝
    private int publicChorusBeat;               // 是否存在公开的合唱 0没有，1有
    private int flower;                         // 鲜花
    private int followed;                       // 是否已关注（未关注，已关注（也可能双方关注））
    private int followMe;                       // 是否被关注
    private long followTime;                    // 关注时间
    private String province;                    // 省
    private String city;                        // 城市
    private float longitude;                    // 经度
    private float latitude;                     // 纬度
    private int headset;                        // 是否使用耳机
    private int helloSent;                      // 是否发送了问候语
    private int hotScore;                       // 热度
    private int humanVolume;                    // 人声音量
    private String initiatorAvatar;             // 发起人-头像
    private String initiatorHonorJson;          // 发起人-荣耀json
    /**
     * Parsed form of initiatorHonorJson, filled only when the entry is a chorus; otherwise it
     * stays null after JSON parsing.
     */
    private ArrayList<Honor> initiatorHonorList;
    private String initiatorId;                 // 发起人-用户ID
    private String initiatorName;               // 发起人-昵称
    private int inMyBag;                        // 歌曲是否在我的包里面
    private int isMV;                              // 是否是视频
    private int isKTV;                          // 是否是ktv
    private String intro;                       // 描述（视频描述）
    private String chorusBeatId;                // 合唱编号（视频ID）
    private int isAudited;                      // 是否被审核通过
    private int isChorus;                       // 是否是合唱
    private int fromHCPro;                      // 来自唱伴
    private int isClassic;                      // 是否为经典歌曲
    private int isPrivate;                         // 是否为私密合唱
    private String commentThreadId;             // 评论ID
    private String lyrics;                      // 歌词内容（并不是歌词文件的路径）
    private String lyricsFile;                  // 歌词文件路径
    private String name;                        // 歌名
    private int play;                           // 播放
    private String playInfo;                    // 扩展字段（json字符串）
    private int share;                          // 分享
    private String singerAvatar;                // 演唱者-头像
    private String singerHonorJson;             // 演唱者-荣耀图片json
    /**
     * Parsed form of singerHonorJson; the JSON constructor always assigns it a list, which is
     * empty when the honor string is empty.
     */
    private ArrayList<HonorWithNote> singerHonorList;
    private String singerId;                    // 演唱者-用户编号
    private String singerName;                  // 演唱者-昵称
    private String songId;                      // 歌曲编号
    /**
     * Filled from the "file" key of the song's "video" object; isVideo treats the entry as a video
     * when this or videoFile is non-empty.
     */
    private String videoUrl;                    // 视频URL
    private String videoFile;                   // 视频文件
    private int videoDuration;                  // 视频时长
    private String videoMd5;                    // 视频MD5
    /**
     * Set directly by the JSON constructor from whether a "recommend" object is present; the four
     * recommend fields below are filled only in that case.
     */
    private boolean hasRecommend;
    private int recommendUserCount;             // 作者一共推荐了多少个用户
    private String recommendUserId;             // 被推荐的用户userId
    private String recommendNickname;           // 被推荐的用户昵称
    private String recommendRankGroupTitle;     // 被推荐用户所在的榜单名

    /**
     * Read with an explicit 0 passed as the fallback argument in the JSON constructor; isDeleted()
     * reports true only for the value 1.
     */
    private int isDeleted;                         // 是否删除
    private int isForbidden;                    // 是否被禁止

    /**
     * Leaves every field at its Java default, so isDataOk is false and the list fields are null
     * until a setter fills them.
     */
    public SongInfo() {
        super();
    }

    /**
     * Parses the string through JsonUtils and hands the result to the JSONObject constructor; if
     * that result is null, no field is set and isDataOk stays false.
     */
    public SongInfo(String jsonDataString) {
        this(JsonUtils.getJSONObject(jsonDataString));
    }

    /**
     * Maps a response in which the "song" object carries the track data and the top-level "singer"
     * object carries the performer profile.
     */
    public SongInfo(JSONObject data) {
        super();
        // A null response leaves the object as the no-argument constructor does, with isDataOk
        // still false.
        if (data != null) {
            // songId must be set first: json2FlowerRankList later passes the songId field to each
            // FlowerRankInfo it builds.
            JSONObject songJsonObj = JsonUtils.getJSONObject(data, "song");
            setSongId(JsonUtils.getString(songJsonObj, "songId"));
            setBeatId(JsonUtils.getInt(songJsonObj, "beatId"));
            setWantRank(JsonUtils.getInt(songJsonObj, "wantRank"));
            setName(JsonUtils.getString(songJsonObj, "name"));
            setIntro(JsonUtils.getString(songJsonObj, "intro"));
            setFromHCPro(JsonUtils.getInt(songJsonObj, "fromHCPro"));
            setIsClassic(JsonUtils.getInt(songJsonObj, "isClassic"));
            setIsChorus(JsonUtils.getInt(songJsonObj, "isChorus"));
            setInMyBag(JsonUtils.getInt(songJsonObj, "inMyBag"));
            setIsMV(JsonUtils.getInt(songJsonObj, "isMV"));
            setIsKTV(JsonUtils.getInt(songJsonObj, "isKTV"));

            // artScore is stored in the form returned by ArtScoreUtl.Resolve with
            // ResolveType.Other, not as the raw string.
            setArtScore(ArtScoreUtl.Resolve(JsonUtils.getString(songJsonObj, "artScore"), ArtScoreUtl.ResolveType.Other));
            setHotScore(JsonUtils.getInt(songJsonObj, "hotScore"));

            setCreateTime(JsonUtils.getLong(songJsonObj, "createTime"));
            setCommentThreadId(JsonUtils.getString(songJsonObj, "commentThreadId"));
            setLyrics(JsonUtils.getString(songJsonObj, "lyrics"));

            // The media fields come from the "file" key into audioUrl and videoUrl, so audioFile
            // and videoFile are left untouched here.
            JSONObject audioObject = JsonUtils.getJSONObject(songJsonObj, "audio");
            setAudioUrl(JsonUtils.getString(audioObject, "file"));
            setAudioDuration(JsonUtils.getInt(audioObject, "duration"));
            setAudioMd5(JsonUtils.getString(audioObject, "md5"));

            JSONObject videoObject = JsonUtils.getJSONObject(songJsonObj, "video");
            setVideoUrl(JsonUtils.getString(videoObject, "file"));
            setVideoDuration(JsonUtils.getInt(videoObject, "duration"));
            setVideoMd5(JsonUtils.getString(videoObject, "md5"));

            // Only these two reads pass 0 as a fallback argument; the other flag reads use the
            // two-argument form.
            setIsDeleted(JsonUtils.getInt(songJsonObj, "isDeleted", 0));
            setIsForbidden(JsonUtils.getInt(songJsonObj, "isForbidden", 0));
            // Relies on setIsChorus having run above. For a non-chorus entry the chorusBeat object
            // is not read at all, so the initiator fields, the chorus count, isAudited, isPrivate
            // and initiatorHonorList keep their defaults.
            if (isChorus()) {
                JSONObject chorusBeatObject = JsonUtils.getJSONObject(songJsonObj, "chorusBeat");
                setChorusBeatId(JsonUtils.getString(chorusBeatObject, "chorusBeatId"));
                setIsAudited(JsonUtils.getInt(chorusBeatObject, "isAudited"));
                setIsPrivate(JsonUtils.getInt(chorusBeatObject, "isPrivate"));
                JSONObject initiatorObject = JsonUtils.getJSONObject(chorusBeatObject, "singer");
                setInitiatorId(JsonUtils.getString(initiatorObject, "userId"));
                setInitiatorName(JsonUtils.getString(initiatorObject, "nickname"));
                JSONObject initiatorAvatarJson = JsonUtils.getJSONObject(initiatorObject, "avatar");
                setInitiatorAvatar(JsonUtils.getString(initiatorAvatarJson, "small"));

                // The raw honor string is kept as initiatorHonorJson and is also parsed into
                // initiatorHonorList, so both forms stay available.
                setInitiatorHonorJson(JsonUtils.getString(initiatorObject, "honor"));
                setInitiatorHonorList(json2HonorList(JsonUtils.getString(initiatorObject, "honor")));

                JSONObject chorusCounterObject = JsonUtils.getJSONObject(chorusBeatObject, "counter");
                setChorus(JsonUtils.getInt(chorusCounterObject, "chorus"));
            }

            // These counters come from the song's own "counter" object, separate from the chorus
            // counter read inside the chorus block above.
            JSONObject counterObject = JsonUtils.getJSONObject(songJsonObj, "counter");
            setPlay(JsonUtils.getInt(counterObject, "play"));
            setFlower(JsonUtils.getInt(counterObject, "flower"));
            setComment(JsonUtils.getInt(counterObject, "comment"));
            setShare(JsonUtils.getInt(counterObject, "share"));

            // The singer object sits at the top level of the response beside "song", not inside
            // it.
            JSONObject singerObject = JsonUtils.getJSONObject(data, "singer");
            setSingerId(JsonUtils.getString(singerObject, "userId"));
            setSingerName(JsonUtils.getString(singerObject, "nickname"));
            JSONObject singerAvatarJson = JsonUtils.getJSONObject(singerObject, "avatar");
            setSingerAvatar(JsonUtils.getString(singerAvatarJson, "small"));

            setSingerHonorJson(JsonUtils.getString(singerObject, "honor"));
            setSingerHonorList(json2HonorWithNoteList(JsonUtils.getString(singerObject, "honor")));

            // setPhotos leaves photos untouched when this array is null or empty, so a fresh
            // object keeps a null photos field in that case.
            JSONArray photosArray = JsonUtils.getJSONArray(singerObject, "photos");
            setPhotos(photosArray);
            // fans is read as a string from the singer counter, while publicChorusBeat from the
            // same counter object is read as an int.
            setFans(JsonUtils.getString(JsonUtils.getJSONObject(singerObject, "counter"), "fans"));
            setPublicChorusBeat(JsonUtils.getInt(JsonUtils.getJSONObject(singerObject, "counter"), "publicChorusBeat"));
            JSONObject followStatusObject = JsonUtils.getJSONObject(singerObject, "followStatus");
            setFollowed(JsonUtils.getInt(followStatusObject, "followed"));
            setFollowMe(JsonUtils.getInt(followStatusObject, "followMe"));
            setFollowTime(JsonUtils.getLong(followStatusObject, "followTime"));

            setHelloSent(JsonUtils.getInt(singerObject, "helloSent"));

            JSONObject locationObject = JsonUtils.getJSONObject(singerObject, "location");
            setProvince(JsonUtils.getString(locationObject, "province"));
            setCity(JsonUtils.getString(locationObject, "city"));
            setLongitude(JsonUtils.getFloat(locationObject, "longitude"));
            setLatitude(JsonUtils.getFloat(locationObject, "latitude"));

            // Both ranking lists are fetched as JSON strings and re-parsed by the helpers; each
            // helper always returns a list, so these two fields are non-null after this
            // constructor.
            setRankSummaryList(json2RankSummaryList(JsonUtils.getString(data, "rankSummary")));
            setFlowerRankList(json2FlowerRankList(JsonUtils.getString(data, "flowerRank")));

            // playInfo keeps the full response text, so callers can read keys that this class does
            // not map.
            setPlayInfo(data.toString());              // 扩展字段（完整的json字符串）

            // isDataOk becomes true here, before the recommend block, and every non-null response
            // reaches this line.
            setDataOk(true);

            // Example: a response without "recommend" gives hasRecommend false and leaves the user
            // count at 0 and the three recommend strings null.
            JSONObject recommend = JsonUtils.getJSONObject(data, "recommend");
            if (recommend == null) {
                hasRecommend = false;
            } else {
                hasRecommend = true;
                setRecommendUserCount(JsonUtils.getInt(recommend, "userCount"));
                JSONObject user = JsonUtils.getJSONObject(recommend, "user");
                setRecommendUserId(JsonUtils.getString(user, "userId"));
                setRecommendNickname(JsonUtils.getString(user, "nickname"));
                setRecommendRankGroupTitle(JsonUtils.getString(user, "rankGroupTitle"));
            }
        }
    }

    /**
     * Builds one FlowerRankInfo per array element, tagging each one with the current songId. When
     * JsonUtils yields no array, an empty list is returned. A JSONException while reading an
     * element ends the loop but keeps the entries already added; for example, a failure at index 2
     * of 5 returns two entries.
     */
    private List<FlowerRankInfo> json2FlowerRankList(String data) {
        List<FlowerRankInfo> flowerRankList = new ArrayList<FlowerRankInfo>();
        JSONArray jsonArray = JsonUtils.getJSONArray(data);
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is cast to JSONObject, so the array is expected to hold
                        // objects only.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        FlowerRankInfo flowerRankInfo = new FlowerRankInfo(jsonObject, songId);
                        flowerRankList.add(flowerRankInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flowerRankList;
    }

    /**
     * Keeps only elements that are JSON objects and whose parsed rank is above zero, then sorts
     * the kept ones. Example: ranks 3, 0 and 1 give two entries, ranks 3 and 1, in whatever order
     * RankSummaryInfo.sort produces. An absent or empty array gives an empty list, never null.
     */
    private List<RankSummaryInfo> json2RankSummaryList(String data) {
        List<RankSummaryInfo> rankSummaryList = new ArrayList<RankSummaryInfo>();
        JSONArray jsonArray = JsonUtils.getJSONArray(data);
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that
                // element is skipped rather than raising an exception.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    RankSummaryInfo rankSummaryInfo = new RankSummaryInfo(jsonObject);
                    if (rankSummaryInfo.getRank() > 0) {
                        rankSummaryList.add(rankSummaryInfo);
                    }
                }
            }
            // Sorting runs only when the array had elements; sort is given the list itself and any
            // value it returns is ignored.
            RankSummaryInfo.sort(rankSummaryList);
        }
        return rankSummaryList;
    }

    /**
     * Parses the singer honor string into HonorWithNote objects. A null or empty string skips
     * parsing and returns an empty list. A JSONException while reading an element stops the loop
     * and returns what was collected so far.
     */
    private ArrayList<HonorWithNote> json2HonorWithNoteList(String data) {
        ArrayList<HonorWithNote> honorList = new ArrayList<HonorWithNote>();
        if (!TextUtils.isEmpty(data)) {
            JSONArray jsonArray;
            try {
                jsonArray = JsonUtils.getJSONArray(data);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject != null) {
                            HonorWithNote honorWithNote = new HonorWithNote(jsonObject);
                            honorList.add(honorWithNote);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return honorList;
    }

    /**
     * Works like json2HonorWithNoteList but builds plain Honor objects; the constructor uses it
     * only for the chorus initiator.
     */
    private ArrayList<Honor> json2HonorList(String data) {
        ArrayList<Honor> honorList = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            JSONArray jsonArray;
            try {
                jsonArray = JsonUtils.getJSONArray(data);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject != null) {
                            Honor honor = new Honor(jsonObject);
                            honorList.add(honor);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return honorList;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public int getBeatId() {
        return beatId;
    }

    public void setBeatId(int beatId) {
        this.beatId = beatId;
    }

    /**
     * Only 1 means a rank was requested; any other value, 2 for example, reads as false.
     */
    public boolean isWantRank() {
        return wantRank == 1;
    }

    public int getWantRank() {
        return wantRank;
    }

    public void setWantRank(int wantRank) {
        this.wantRank = wantRank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setFromHCPro(int fromHCPro) {
        this.fromHCPro = fromHCPro;
    }

    /**
     * Like the other boolean flag getters, this is true only for exactly 1.
     */
    public boolean isFromHCPro() {
        return fromHCPro == 1;
    }

    public boolean isClassic() {
        return isClassic == 1;
    }

    public void setIsClassic(int isClassic) {
        this.isClassic = isClassic;
    }

    /**
     * The JSON constructor calls this to decide whether to read the chorusBeat block, so
     * setIsChorus must run before that check.
     */
    public boolean isChorus() {
        return isChorus == 1;
    }

    public void setIsChorus(int isChorus) {
        this.isChorus = isChorus;
    }

    public boolean isInMyBag() {
        return inMyBag == 1;
    }

    public void setInMyBag(int inMyBag) {
        this.inMyBag = inMyBag;
    }

    public boolean isMV() {
        return isMV == 1;
    }

    /**
     * Sets the flag behind isMV(); isVideo() does not read this flag.
     */
    public void setIsMV(int isVideo) {
        this.isMV = isVideo;
    }

    public boolean isKTV() {
        return isKTV == 1;
    }

    public void setIsKTV(int isKTV) {
        this.isKTV = isKTV;
    }

    public String getArtScore() {
        return artScore;
    }

    public void setArtScore(String artScore) {
        this.artScore = artScore;
    }

    public int getHotScore() {
        return hotScore;
    }

    public void setHotScore(int hotScore) {
        this.hotScore = hotScore;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCommentThreadId() {
        return commentThreadId;
    }

    public void setCommentThreadId(String id) {
        commentThreadId = id;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getLyricsFile() {
        return lyricsFile;
    }

    public void setLyricsFile(String lyricsFile) {
        this.lyricsFile = lyricsFile;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Returns an empty string instead of null and strips surrounding whitespace, so "  a.mp3 "
     * comes back as "a.mp3" and callers can test the result with isEmpty directly.
     */
    public String getAudioFile() {
        return audioFile == null ? "" : audioFile.trim();
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getAudioMd5() {
        return audioMd5;
    }

    public void setAudioMd5(String audioMd5) {
        this.audioMd5 = audioMd5;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public String getVideoMd5() {
        return videoMd5;
    }

    public void setVideoMd5(String videoMd5) {
        this.videoMd5 = videoMd5;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public boolean isHeadset() {
        return headset == 1;
    }

    public void setHeadset(int headset) {
        this.headset = headset;
    }

    public int getHumanVolume() {
        return humanVolume;
    }

    public void setHumanVolume(int humanVolume) {
        this.humanVolume = humanVolume;
    }

    public int getBeatVolume() {
        return beatVolume;
    }

    public void setBeatVolume(int beatVolume) {
        this.beatVolume = beatVolume;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public String getAdjustName() {
        return adjustName;
    }

    public void setAdjustName(String adjustName) {
        this.adjustName = adjustName;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public boolean isAudited() {
        return isAudited == 1;
    }

    public void setIsAudited(int isAudited) {
        this.isAudited = isAudited;
    }

    public boolean isPrivate() {
        return isPrivate == 1;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public String getInitiatorAvatar() {
        return initiatorAvatar;
    }

    public void setInitiatorAvatar(String initiatorAvatar) {
        this.initiatorAvatar = initiatorAvatar;
    }

    public String getInitiatorHonorJson() {
        return initiatorHonorJson;
    }

    public void setInitiatorHonorJson(String initiatorHonorJson) {
        this.initiatorHonorJson = initiatorHonorJson;
    }

    public int getChorus() {
        return chorus;
    }

    public void setChorus(int chorus) {
        this.chorus = chorus;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public int getFlower() {
        return flower;
    }

    public void setFlower(int flower) {
        this.flower = flower;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSingerAvatar() {
        return singerAvatar;
    }

    public void setSingerAvatar(String singerAvatar) {
        this.singerAvatar = singerAvatar;
    }

    public String getSingerHonorJson() {
        return singerHonorJson;
    }

    public void setSingerHonorJson(String singerHonorJson) {
        this.singerHonorJson = singerHonorJson;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public int getPublicChorusBeat() {
        return publicChorusBeat;
    }

    public void setPublicChorusBeat(int publicChorusBeat) {
        this.publicChorusBeat = publicChorusBeat;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    /**
     * Boolean view of followed; the int setter can store other values, and those read as false
     * here.
     */
    public boolean isFollowed() {
        return followed == 1;
    }

    /**
     * Maps true to 1 and false to 0, so isFollowed() reads back what was passed.
     */
    public void setFollowed(boolean isFollowed) {
        this.followed = isFollowed ? 1 : 0;
    }

    public int getFollowMe() {
        return followMe;
    }

    public void setFollowMe(int followMe) {
        this.followMe = followMe;
    }

    public boolean isFollowMe() {
        return followMe == 1;
    }

    /**
     * Maps true to 1 and false to 0, matching the check in isFollowMe().
     */
    public void setFollowMe(boolean isFollowMe) {
        this.followMe = isFollowMe ? 1 : 0;
    }

    public long getFollowTime() {
        return followTime;
    }

    public void setFollowTime(long followTime) {
        this.followTime = followTime;
    }

    public int getHelloSent() {
        return helloSent;
    }

    public void setHelloSent(int helloSent) {
        this.helloSent = helloSent;
    }

    /**
     * True only when helloSent is exactly 1.
     */
    public boolean isHelloSent() {
        return helloSent == 1;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public List<RankSummaryInfo> getRankSummaryList() {
        return rankSummaryList;
    }

    public void setRankSummaryList(List<RankSummaryInfo> rankSummaryList) {
        this.rankSummaryList = rankSummaryList;
    }

    public List<FlowerRankInfo> getFlowerRankList() {
        return flowerRankList;
    }

    public void setFlowerRankList(List<FlowerRankInfo> flowerRankList) {
        this.flowerRankList = flowerRankList;
    }

    public ArrayList<Honor> getInitiatorHonorList() {
        return initiatorHonorList;
    }

    public void setInitiatorHonorList(ArrayList<Honor> initiatorHonorList) {
        this.initiatorHonorList = initiatorHonorList;
    }

    public ArrayList<HonorWithNote> getSingerHonorList() {
        return singerHonorList;
    }

    public void setSingerHonorList(ArrayList<HonorWithNote> singerHonorList) {
        this.singerHonorList = singerHonorList;
    }

    /**
     * Returns a fresh list copied from photos, so changes made by the caller never reach this
     * object; a null or empty photos field gives an empty list, never null.
     */
    public List<String> getPhotos() {
        List<String> returnValue = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(photos)) {
            returnValue.addAll(photos);
        }
        return returnValue;
    }

    /**
     * Replaces photos with the string elements of the array when it has at least one element. A
     * null or empty array leaves the current list as it is rather than clearing it. A
     * JSONException on an element stops the copy and keeps the photos added before it.
     */
    public void setPhotos(JSONArray photosArray) {
        if (photosArray != null) {
            if (photosArray.length() > 0) {
                photos = new ArrayList<String>();
                String photo;
                int length = photosArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        photo = (String) photosArray.get(i);
                        photos.add(photo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(String playInfo) {
        this.playInfo = playInfo;
    }

    public String getChorusBeatId() {
        return chorusBeatId;
    }

    public void setChorusBeatId(String chorusBeatId) {
        this.chorusBeatId = chorusBeatId;
    }

    public boolean isDataOk() {
        return isDataOk;
    }

    public void setDataOk(boolean isDataOk) {
        this.isDataOk = isDataOk;
    }

    /**
     * True when either videoUrl or videoFile is non-empty; the isMV flag is not consulted.
     */
    public boolean isVideo() {
        return !TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(videoFile);
    }

    public boolean isHasRecommend() {
        return hasRecommend;
    }

    public void setHasRecommend(boolean hasRecommend) {
        this.hasRecommend = hasRecommend;
    }

    public int getRecommendUserCount() {
        return recommendUserCount;
    }

    public void setRecommendUserCount(int recommendUserCount) {
        this.recommendUserCount = recommendUserCount;
    }

    public String getRecommendUserId() {
        return recommendUserId;
    }

    public void setRecommendUserId(String recommendUserId) {
        this.recommendUserId = recommendUserId;
    }

    public String getRecommendNickname() {
        return recommendNickname;
    }

    public void setRecommendNickname(String recommendNickname) {
        this.recommendNickname = recommendNickname;
    }

    public String getRecommendRankGroupTitle() {
        return recommendRankGroupTitle;
    }

    public void setRecommendRankGroupTitle(String recommendRankGroupTitle) {
        this.recommendRankGroupTitle = recommendRankGroupTitle;
    }

    /**
     * Builds instances from a parcel through the Parcel constructor; a null source yields null
     * instead of an object.
     */
    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        public SongInfo createFromParcel(Parcel source) {
            SongInfo returnValue = null;
            if (source != null) {
                returnValue = new SongInfo(source);
            }
            return returnValue;
        }

        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * on one side must be changed on the other too, or every later read takes the wrong value.
     */
    public SongInfo(Parcel source) {
        super();
        if (source != null) {
            // Booleans travel as ints, where 1 means true.
            isDataOk      = source.readInt() == 1;

            // Each list is created fresh before readList fills it, so these three fields are
            // non-null after unparceling even if they were null when written.
            flowerRankList = new ArrayList<FlowerRankInfo>();
            source.readList(flowerRankList, FlowerRankInfo.class.getClassLoader());
            rankSummaryList = new ArrayList<RankSummaryInfo>();
            source.readList(rankSummaryList, RankSummaryInfo.class.getClassLoader());

            photos = new ArrayList<String>();
            source.readList(photos, String.class.getClassLoader());
            artScore      = source.readString();
            audioUrl      = source.readString();
            audioMd5      = source.readString();
            monitorName   = source.readString();
            effectName    = source.readString();
            adjustName    = source.readString();
            beatId        = source.readInt();
            wantRank      = source.readInt();
            beatVolume    = source.readInt();
            chorus        = source.readInt();
            comment       = source.readInt();
            createTime    = source.readLong();
            device        = source.readString();
            distance      = source.readString();
            audioDuration = source.readInt();
            fans          = source.readString();
            publicChorusBeat = source.readInt();
            flower        = source.readInt();
            followed      = source.readInt();
            followMe      = source.readInt();
            followTime    = source.readLong();
            province      = source.readString();
            city          = source.readString();
            longitude = source.readFloat();
            latitude  = source.readFloat();
            headset           = source.readInt();
            helloSent         = source.readInt();
            hotScore          = source.readInt();
            humanVolume       = source.readInt();
            initiatorAvatar   = source.readString();
            initiatorHonorJson = source.readString();
            initiatorId       = source.readString();
            initiatorName     = source.readString();
            inMyBag           = source.readInt();
            isMV              = source.readInt();
            isKTV             = source.readInt();
            intro             = source.readString();
            chorusBeatId      = source.readString();
            isAudited         = source.readInt();
            isChorus          = source.readInt();
            fromHCPro         = source.readInt();
            isClassic         = source.readInt();
            isPrivate         = source.readInt();
            commentThreadId   = source.readString();
            lyrics            = source.readString();
            lyricsFile        = source.readString();
            name              = source.readString();
            play              = source.readInt();
            playInfo          = source.readString();
            share             = source.readInt();
            singerAvatar      = source.readString();
            singerHonorJson   = source.readString();
            singerId          = source.readString();
            singerName        = source.readString();
            songId            = source.readString();
            videoUrl          = source.readString();
            videoDuration     = source.readInt();
            videoMd5          = source.readString();

            // playInfo is read a second time here because writeToParcel writes it again at this
            // position; the reads and writes must stay paired.
            playInfo          = source.readString();
            hasRecommend = source.readInt() == 1;
            recommendUserCount   = source.readInt();
            recommendUserId      = source.readString();
            recommendNickname    = source.readString();
            recommendRankGroupTitle    = source.readString();

            // isDeleted and isForbidden close the sequence on both sides.
            isDeleted = source.readInt();
            isForbidden = source.readInt();
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every parcelled field in the order the Parcel constructor reads them; a null dest
     * writes nothing.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeInt(isDataOk ? 1 : 0);

            // The three lists go through writeList, so their elements must be of types that Parcel
            // can write.
            dest.writeList(flowerRankList);
            dest.writeList(rankSummaryList);

            dest.writeList(photos);
            dest.writeString(artScore);
            dest.writeString(audioUrl);
            dest.writeString(audioMd5);
            dest.writeString(monitorName);
            dest.writeString(effectName);
            dest.writeString(adjustName);
            dest.writeInt(beatId);
            dest.writeInt(wantRank);
            dest.writeInt(beatVolume);
            dest.writeInt(chorus);
            dest.writeInt(comment);
            dest.writeLong(createTime);
            dest.writeString(device);
            dest.writeString(distance);
            dest.writeInt(audioDuration);
            dest.writeString(fans);
            dest.writeInt(publicChorusBeat);
            dest.writeInt(flower);
            dest.writeInt(followed);
            dest.writeInt(followMe);
            dest.writeLong(followTime);
            dest.writeString(province);
            dest.writeString(city);
            dest.writeFloat(longitude);
            dest.writeFloat(latitude);
            dest.writeInt(headset);
            dest.writeInt(helloSent);
            dest.writeInt(hotScore);
            dest.writeInt(humanVolume);
            dest.writeString(initiatorAvatar);
            dest.writeString(initiatorHonorJson);
            dest.writeString(initiatorId);
            dest.writeString(initiatorName);
            dest.writeInt(inMyBag);
            dest.writeInt(isMV);
            dest.writeInt(isKTV);
            dest.writeString(intro);
            dest.writeString(chorusBeatId);
            dest.writeInt(isAudited);
            dest.writeInt(isChorus);
            dest.writeInt(fromHCPro);
            dest.writeInt(isClassic);
            dest.writeInt(isPrivate);
            dest.writeString(commentThreadId);
            dest.writeString(lyrics);
            dest.writeString(lyricsFile);
            dest.writeString(name);
            dest.writeInt(play);
            dest.writeString(playInfo);
            dest.writeInt(share);
            dest.writeString(singerAvatar);
            dest.writeString(singerHonorJson);
            dest.writeString(singerId);
            dest.writeString(singerName);
            dest.writeString(songId);
            dest.writeString(videoUrl);
            dest.writeInt(videoDuration);
            dest.writeString(videoMd5);

            // Second write of playInfo, matched by the second read in the Parcel constructor.
            dest.writeString(playInfo);
            dest.writeInt(hasRecommend ? 1 : 0);
            dest.writeInt(recommendUserCount);
            dest.writeString(recommendUserId);
            dest.writeString(recommendNickname);
            dest.writeString(recommendRankGroupTitle);

            dest.writeInt(isDeleted);
            dest.writeInt(isForbidden);
        }
    }

    /**
     * True only when the stored value is exactly 1, so the JSON constructor's fallback of 0 reads
     * as false.
     */
    public boolean isDeleted() {
        return isDeleted == 1;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * True only when the stored value is exactly 1; the JSON constructor also falls back to 0
     * here.
     */
    public boolean isForbidden() {
        return isForbidden == 1;
    }

    public void setIsForbidden(int isForbidden) {
        this.isForbidden = isForbidden;
    }
}
