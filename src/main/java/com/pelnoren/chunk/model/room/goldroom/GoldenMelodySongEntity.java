/*
 * Holds one song of a grab-the-mic round. The song is filled from a JSON object by initSelf and
 * moved between Android components as a Parcelable. The JSON constructor and any later initSelf
 * call use the same parsing. The Parcel constructor and writeToParcel copy every field, including
 * the download timings that only the setters fill. assertSelfNonNull decides whether an entry is
 * usable, and getBeatIdForCollect picks between the normal beat and the shadow beat.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * <b>功能描述：</b>抢麦歌曲信息<br>
 */
public class GoldenMelodySongEntity implements IEntity,Parcelable {
    private int songId;
    private int beatId;
    private String name;
    private String singer;
    private long duration;
    private String mediaUrl;
    private String taskId;
    /**
     * Zero means no shadow beat, and getBeatIdForCollect then falls back to beatId.
     */
    private int shadowBeatId ; //节奏或影子节奏ID
    /**
     * @see #getBeatIdForCollect()
     */
    public static  int NONE_BEAT_ID=0;
    public GoldenMelodySongEntity(JSONObject object) {
        initSelf(object);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing a field on one
     * side only shifts every later read.
     */
    protected GoldenMelodySongEntity(Parcel in) {
        songId = in.readInt();
        beatId = in.readInt();
        name = in.readString();
        singer = in.readString();
        duration = in.readLong();
        mediaUrl = in.readString();
        downloadStartTime = in.readLong();
        downloadDuration = in.readLong();
        taskId = in.readString();
        shadowBeatId = in.readInt();
    }



    public static final Creator<GoldenMelodySongEntity> CREATOR = new Creator<GoldenMelodySongEntity>() {
        @Override
        public GoldenMelodySongEntity createFromParcel(Parcel in) {
            return new GoldenMelodySongEntity(in);
        }

        @Override
        public GoldenMelodySongEntity[] newArray(int size) {
            return new GoldenMelodySongEntity[size];
        }
    };

    /**
     * 根据JSON更新或初始化自身
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null){
            songId = jsonObject.optInt("songId");
            beatId = jsonObject.optInt("beatId");
            shadowBeatId = jsonObject.optInt("shadowBeatId", 0);
            name = jsonObject.optString("name");
            singer = jsonObject.optString("singer");
            // Converts server seconds to milliseconds and adds one extra second: 3 gives 1000 +
            // 3000 = 4000, and a missing key gives 1000 + (-1 * 1000) = 0.
            duration = 1000l + jsonObject.optLong("duration", -1) * 1000;
            mediaUrl = jsonObject.optString("mediaUrl");
            taskId = jsonObject.optString("taskId");
        }else {
            // Null input sets the ids and duration to -1 so that assertSelfNonNull fails; singer,
            // taskId and the download timings keep their previous values.
            name = null;
            songId = -1;
            beatId = -1;
            shadowBeatId = 0;
            duration = -1;
            mediaUrl = null;
        }
    }

    /**
     * 判断对象本身及其包含的所有对象validate
     */
    @Override
    public boolean assertSelfNonNull() {
        // With JSON input, optString gives an empty string rather than null for absent keys, so
        // the taskId length test is what rejects a missing task id. songId and beatId default to 0
        // from optInt and only become -1 through the null branch or an explicit -1.
        return songId != -1 && beatId != -1 && duration >= 0
                && name != null && mediaUrl != null && taskId  != null && taskId.length() > 0;
    }

    public int getSongId() {
        return songId;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
    /**
     * Example: beatId 12 with shadowBeatId 0 returns 12, and with shadowBeatId 7 it returns 7.
     */
    public int getBeatIdForCollect(){  //影子节奏ID为0时使用普通节奏ID
        return shadowBeatId == 0 ? beatId : shadowBeatId;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null){
            return  false;
        }else if (o == this){
            return true;
        }else if (!(o instanceof GoldenMelodySongEntity)){
            return false;
        }
        GoldenMelodySongEntity song = (GoldenMelodySongEntity) o;
        // Two songs match on songId and beatId alone; name, shadowBeatId, taskId and the download
        // timings are not compared.
        return song.songId == songId && song.beatId == beatId;
    }

    /**
     * Not parsed from JSON; this value is set from outside through the setter and kept across
     * parceling.
     */
    private long downloadStartTime;

    public long getDownloadStartTime() {
        return downloadStartTime ;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    private long downloadDuration;

    public long getDownloadDuration() {
        return downloadDuration;
    }

    public void setDownloadDuration(long downloadDuration) {
        this.downloadDuration = downloadDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(songId);
        dest.writeInt(beatId);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeLong(duration);
        dest.writeString(mediaUrl);
        dest.writeLong(downloadStartTime);
        dest.writeLong(downloadDuration);
        dest.writeString(taskId);
        dest.writeInt(shadowBeatId );
    }
}
