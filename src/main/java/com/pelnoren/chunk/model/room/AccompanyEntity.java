/*
 * Holds one accompaniment track parsed from JSON (id, name, lyric URL, HD flag, artists and two
 * related beat ids) and passes it between components as a Parcelable. initSelf reads the same JSON
 * keys that toJsonObject writes, so an instance can be rebuilt from its own output. The display
 * text and the local lyric path are derived lazily and cached per instance. The prelude-skip and
 * duration values are set by callers afterwards and go into neither the JSON nor the parcel.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.cache.disc.naming.HashCodeFileNameGenerator;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AccompanyEntity implements Parcelable, IEntity {
    private static final String ARTISTS_DATA_SPACE = ",";
    private static final String ARTISTS_DISPLAY_SPACE = "/";

    /***搜索：歌曲码*/
    private int accompanyId;
    /***搜索：歌名*/
    private String accompanyName;
    /***搜索：标清/高清*/
    private int hd;
    /***搜索：歌词地址*/
    private String lyricUrl;
    /***搜索：歌手*/
    private String artists;
    /*搜索：伴奏id与原唱id的关系*/
    private int relationOfficialBeatId;
    /**搜索:原唱id与伴奏id的关系*/
    private int shadowBeatId;

    private String songNameAndSinger;

    /**
     * Shared instance handed out by buildFancied; it is volatile so the double-checked creation
     * publishes a fully built object.
     */
    private volatile static AccompanyEntity mFanciedInstance = null;

    /**
     * Empty instance: the strings become empty and all ints stay 0, so assertSelfNonNull holds.
     */
    public AccompanyEntity() {
        initSelf(null);
    }
    /**
     * Reads the fields in the exact order writeToParcel writes them; changing only one side shifts
     * every later field.
     */
    protected AccompanyEntity(Parcel in) {
        accompanyId = in.readInt();
        accompanyName = in.readString();
        hd = in.readInt();
        lyricUrl = in.readString();
        artists = in.readString();
        relationOfficialBeatId = in.readInt();
        shadowBeatId = in.readInt();
    }

    public AccompanyEntity(String json) throws JSONException {
        initSelf(new JSONObject(json));
    }

    public AccompanyEntity(JSONObject obj) {
        initSelf(obj);
    }

    /**
     * 收藏使用
     * @return
     */
    public static AccompanyEntity buildFancied(){
        if (mFanciedInstance == null){
            synchronized (AccompanyEntity.class){
                if (mFanciedInstance == null){
                    mFanciedInstance = new AccompanyEntity();
                }
            }
        }

        return mFanciedInstance;
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null) {
            accompanyId = obj.optInt("accompanyId", 0);
            // A missing accompanyName leaves the field null, which makes assertSelfNonNull return
            // false; the other strings fall back to empty.
            accompanyName = obj.optString("accompanyName", null);
            lyricUrl = obj.optString("lyricUrl","");
            hd = obj.optInt("hd", 0);
            artists = obj.optString("artists","");
            // The JSON key officialBeatId fills relationOfficialBeatId, and toJsonObject writes it
            // back under the same key.
            relationOfficialBeatId = obj.optInt("officialBeatId", 0);
            shadowBeatId = obj.optInt("shadowBeatId", 0);
        } else {
            accompanyName = "";
            lyricUrl = "";
            artists = "";
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return accompanyName != null && lyricUrl != null && artists != null;
    }

    public String getAccompanyName() {
        return accompanyName;
    }

    public String convertAccompanyName(){
        return AccompanyConfig.getConvertAccompanyOrSingerName(accompanyId, accompanyName);
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public String getArtists() {
        return artists;
    }

    public int getAccompanyId() {
        return accompanyId;
    }

    /**
     * Private collections always use accompanyId; otherwise a non-zero shadowBeatId wins. Example:
     * isPrivate false with shadowBeatId 57 gives 57, and with shadowBeatId 0 it falls back to
     * accompanyId.
     */
    public int getBeatIdForCollect(boolean isPrivate){
        return isPrivate? accompanyId : shadowBeatId == 0 ? accompanyId : shadowBeatId;
    }

    public boolean isHd() {
        return hd == 1;
    }

    public int getRelationOfficialBeatId() {
        return relationOfficialBeatId;
    }

    /**
     * Joins the converted song name and the artists with a dash, after turning the commas in
     * artists into slashes. Example: an empty name with artists "X,Y" gives the converted "X/Y"
     * and no dash. When both are empty it returns an empty string without caching it, so later
     * calls rebuild it.
     */
    public String buildSongNameAndSinger() {
        if (songNameAndSinger == null) {
            synchronized (this) {
                if (songNameAndSinger == null) {
                    boolean emptySongName = TextUtils.isEmpty(accompanyName);
                    boolean emptySinger = TextUtils.isEmpty(artists);
                    StringBuilder sb = new StringBuilder();
                    if (!emptySongName) {
                        sb.append(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyId,accompanyName));
                    }
                    if (!emptySinger) {
                        if (!emptySongName) {
                            sb.append("-");
                        }
                        sb.append(AccompanyConfig.getConvertAccompanyOrSingerName(accompanyId,artists.replaceAll(ARTISTS_DATA_SPACE, ARTISTS_DISPLAY_SPACE)));
                    }
                    if (sb.length() <= 0) {
                        return "";
                    }
                    songNameAndSinger = sb.toString();
                }
            }
        }
        return songNameAndSinger;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accompanyId);
        dest.writeString(accompanyName);
        dest.writeInt(hd);
        dest.writeString(lyricUrl);
        dest.writeString(artists);
        dest.writeInt(relationOfficialBeatId);
        dest.writeInt(shadowBeatId);
    }

    public static final Creator<AccompanyEntity> CREATOR = new Creator<AccompanyEntity>() {
        @Override
        public AccompanyEntity createFromParcel(Parcel in) {
            return new AccompanyEntity(in);
        }

        @Override
        public AccompanyEntity[] newArray(int size) {
            return new AccompanyEntity[size];
        }
    };

    private String mLyricLocalPath = null;
    /**
     * Maps a network lyric URL to a file name under SDCardConfig.ACCOMPANY using the hash-based
     * generator. A non-network URL, or a failure while naming, caches an empty string, so callers
     * should test for empty rather than null, and the work runs only once.
     */
    public String getLyricLocalPath() {
        if (mLyricLocalPath == null) {
            synchronized (this) {
                if (mLyricLocalPath == null) {
                    if (URLUtil.isNetworkUrl(lyricUrl)) {
                        try {
                            mLyricLocalPath = SDCardConfig.ACCOMPANY + new HashCodeFileNameGenerator().generateWithExt(lyricUrl, false);
                        } catch (Exception e) {
                            mLyricLocalPath = "";
                        }
                    } else {
                        mLyricLocalPath = "";
                    }
                }
            }
        }
        return mLyricLocalPath;
    }

    /**
     * 跳转开关
     */
    private boolean skipPrelude = false;
    /**
     * Only turns skipping on; no method here turns it back off.
     */
    public void setSkipPreludeEnable(){
        skipPrelude = true;
    }
    public boolean isSkipPreludeEnable(){
        return skipPrelude;
    }
    /**
     * 具体跳转的时间
     */
    private int skipPreludeDuration;
    public int getSkipPreludeDuration() {
        return skipPreludeDuration;
    }
    public void setSkipPreludeDuration(int skipPreludeDuration) {
        this.skipPreludeDuration = skipPreludeDuration;
    }

    private int duration;
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**转换为json*/
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("accompanyId", accompanyId);
            json.put("accompanyName", accompanyName == null ? "" : accompanyName);
            json.put("lyricUrl", lyricUrl == null ? "" : lyricUrl);
            json.put("hd", hd);
            json.put("artists", artists == null ? "" : artists);
            json.put("officialBeatId", relationOfficialBeatId);
            json.put("shadowBeatId", shadowBeatId);
        } catch (JSONException e) {

        }
        return json;
    }
}
