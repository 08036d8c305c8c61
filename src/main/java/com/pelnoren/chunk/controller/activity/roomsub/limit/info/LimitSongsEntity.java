/*
 * Describes one song (beat) offered in a room's restriction setup. It holds an id, a name, a
 * quality flag, a main singer and an optional singer list, like statistics, the guide audio file,
 * several timing integers and a select flag. initSelf fills it from a nested JSON object and hands
 * each singer to LimitSingerEntity.initSelf. hasExist matches songs by beatId and marks both
 * selected. The Parcel constructor and writeToParcel carry all sixteen fields in one fixed order.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitSongsEntity implements IEntity , Parcelable{

    private int beatId ;
    private String name ;
    private int isHQ ;
    private LimitSingerEntity singer ;
    /**
     * Stays null unless initSelf sees a "singers" array or a Parcel carried a list; the all-args
     * constructor does not set it.
     */
    private ArrayList<LimitSingerEntity> singers ;
    private boolean select ;
    private long beatsCreateTime ;
    private long total ;//点赞数
    private String favorableRate ; //好评率
    private String originalBeatUrl;// 伴奏地址, [伴奏地址,伴奏fileMD5,伴奏文件大小]
    private String originalBeatFileMd5;// 伴奏fileMD5
    private int originalBeatFileSize;// 伴奏文件大小
    private int half;
    private int deputy;
    private int preludeTime;//前奏时间
    private int isDuet;
    public LimitSongsEntity() {
    }

    /**
     * Takes every field except the singer list and the select flag, which stay null and false.
     */
    public LimitSongsEntity(int beatId, long songCreateTime, String name, int isHQ, LimitSingerEntity signer, long total, String favorableRate, String originalBeatUrl, String originalBeatMd5, int originalBeatSize, int half, int deputy, int preTime, int isDuet) {
        this.beatId = beatId;
        this.name = name;
        this.isHQ = isHQ;
        this.singer = signer;
        this.beatsCreateTime = songCreateTime ;
        this.total = total ;
        this.favorableRate = favorableRate ;
        this.originalBeatUrl = originalBeatUrl ;
        this.originalBeatFileMd5 = originalBeatMd5 ;
        this.originalBeatFileSize = originalBeatSize ;
        this.half = half ;
        this.deputy = deputy ;
        this.preludeTime = preTime ;
        this.isDuet = isDuet ;

    }

    /**
     * Follows the same id-only rule as LimitSingerEntity.hasExist: equal beatIds set select on
     * both songs and return true; otherwise nothing changes.
     */
    public boolean hasExist(LimitSongsEntity songsEntity){
        if(songsEntity.beatId == beatId){
            songsEntity.select = true ;
            select = true ;
            return true ;
        }
        return false ;
    }

    /**
     * The read order must match writeToParcel exactly; here the creation time comes before the
     * singer, unlike the order in which the fields are declared.
     */
    protected LimitSongsEntity(Parcel in) {
        beatId = in.readInt();
        name = in.readString();
        isHQ = in.readInt();
        beatsCreateTime = in.readLong();
        singer = in.readParcelable(LimitSingerEntity.class.getClassLoader());
        singers = in.createTypedArrayList(LimitSingerEntity.CREATOR);
        select = in.readByte() != 0;
        total = in.readLong();
        favorableRate = in.readString();
        originalBeatUrl = in.readString() ;
        originalBeatFileMd5 = in.readString() ;
        originalBeatFileSize = in.readInt() ;
        half = in.readInt();
        deputy = in.readInt();
        preludeTime = in.readInt();
        isDuet = in.readInt();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if( jsonObject !=null) {
            beatId = jsonObject.optInt("beatId"); //歌曲ID,
            name = jsonObject.optString("name"); //歌曲名称,
            isHQ = jsonObject.optInt("isHQ");
            beatsCreateTime = jsonObject.optLong("serverCreateTime"); //歌曲上传时间,
            // A singer object is always created, so getSinger is non-null after this call; with no
            // "singer" key it keeps id 0 and a null name.
            singer = new LimitSingerEntity();
            JSONObject singerJ = jsonObject.optJSONObject("singer");
            if(singerJ != null) {
                singer.initSelf(singerJ);
            }
            JSONArray singersArray = jsonObject.optJSONArray("singers");
            if(singersArray != null) {
                // A fresh list replaces any earlier one each time the array is present; an absent
                // array leaves the previous list, or null, in place.
                singers = new ArrayList<>();

                for(int i = 0 ; i < singersArray.length() ; i ++) {
                    LimitSingerEntity singer = new LimitSingerEntity();
                    singer.initSelf(singersArray.optJSONObject(i));
                    singers.add(singer);
                }
            }

            JSONObject like = jsonObject.optJSONObject("like");
            if(like != null) {
                // The count is read as an int and widened to the long field; without a "like"
                // object both values keep their previous contents.
                total  = like.optInt("total");
                favorableRate = like.optString("favorableRate", "");
            }
            JSONObject files = jsonObject.optJSONObject("files");
            if( files != null) {
                // Only the "guide" entry inside "files" feeds the three original-beat fields, each
                // falling back to an empty string or 0 when its key is missing.
                JSONObject origin = files.optJSONObject("guide");
                if( origin != null) {
                    originalBeatUrl = origin.optString("url", ""); //伴奏url
                    originalBeatFileMd5 = origin.optString("fileMd5", "");
                    originalBeatFileSize = origin.optInt("size", 0);
                }
                // These three values are read whenever "files" exists, even if "guide" is absent.
                half = files.optInt("half");
                deputy = files.optInt("deputy");
                preludeTime = files.optInt("preludeTime");
            }
            // The explicit default of 0 makes a missing key mean not a duet.
            isDuet = jsonObject.optInt("isDuet", 0);
        }
    }
    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, whatever initSelf read.
        return true;
    }

    public int getBeatId() {
        return beatId;
    }

    public String getName() {
        return name;
    }

    /**
     * Only isHQ == 1 counts as high quality.
     */
    public boolean hasHQ() {
        return isHQ == 1;
    }

    public long getBeatsCreateTime() {
        return beatsCreateTime;
    }

    public LimitSingerEntity getSinger() {
        return singer;
    }

    public ArrayList<LimitSingerEntity> getSingers() {
        return singers;
    }

    public boolean isSelect() {
        return select;
    }

    public long getTotal() {
        return total;
    }

    public String getFavorableRate() {
        return favorableRate;
    }

    public String getOriginalBeatUrl() {
        return originalBeatUrl;
    }

    public String getOriginalBeatFileMd5() {
        return originalBeatFileMd5;
    }

    public int getOriginalBeatFileSize() {
        return originalBeatFileSize;
    }

    public int getHalf() {
        return half;
    }

    public int getDeputy() {
        return deputy;
    }

    public int getPreludeTime() {
        return preludeTime;
    }
    /**
     * Only 1 means duet; getDuet and setDuet expose the raw integer.
     */
    public boolean isDuet() {
        return isDuet == 1 ;
    }
    public int getDuet(){
        return isDuet ;
    }

    public void setDuet(int duet) {
        isDuet = duet;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beatId);
        dest.writeString(name);
        dest.writeInt(isHQ);
        dest.writeLong(beatsCreateTime);
        dest.writeParcelable(singer, flags);
        // writeTypedList accepts a null list, and createTypedArrayList turns it back into null, so
        // an absent singer list survives the round trip as null.
        dest.writeTypedList(singers);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeLong(total);
        dest.writeString(favorableRate);
        dest.writeString(originalBeatUrl);
        dest.writeString(originalBeatFileMd5);
        dest.writeInt(originalBeatFileSize);
        dest.writeInt(half);
        dest.writeInt(deputy);
        dest.writeInt(preludeTime);
        dest.writeInt(isDuet);
    }
    public static final Creator<LimitSongsEntity> CREATOR = new Creator<LimitSongsEntity>() {
        @Override
        public LimitSongsEntity createFromParcel(Parcel in) {
            return new LimitSongsEntity(in);
        }

        @Override
        public LimitSongsEntity[] newArray(int size) {
            return new LimitSongsEntity[size];
        }
    };
}
