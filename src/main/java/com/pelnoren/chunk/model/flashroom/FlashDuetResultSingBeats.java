/*
 * Represents one song sung in a quick-match duet room, with its id, name and original singers
 * parsed from JSON. getBeatName and getSingerStr pass text through LangManager's convertString
 * before returning it. getSingerStr builds its display string in a StringBuilder kept on the
 * instance and reused between calls. Only beatId, beatName and singers go into the Parcel.
 */
package com.pelnoren.chunk.model.flashroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 速配双人房演唱曲目
 */
public class FlashDuetResultSingBeats implements IEntity, Parcelable {

    private int beatId; //曲库id
    private String beatName; //曲名称
    private String[] singers; //原唱

    /**
     * Created lazily by getSingerStr and cleared on each call; it is not parcelled, so a restored
     * instance creates its own.
     */
    private StringBuilder sb;

    public FlashDuetResultSingBeats(JSONObject obj) {
        initSelf(obj);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (null != obj) {
            beatId = obj.optInt("beatId");
            beatName = obj.optString("beatName");
            JSONArray singers = obj.optJSONArray("singers");
            // A missing or empty array leaves singers null, which getSingerStr treats as no
            // singers.
            if (null != singers && singers.length() > 0) {
                this.singers = new String[singers.length()];
                for (int i = 0; i < singers.length(); i++) {
                    this.singers[i] = singers.optString(i);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing "beatId" parses as 0 and fails this check.
        return beatId > 0;
    }

    public int getBeatId() {
        return beatId;
    }

    public String getBeatName() {
        return LangManager.instance().convertString(beatName);
    }

    public String getSingerStr() {
        if (sb == null) {
            sb = new StringBuilder();
        } else {
            sb.setLength(0);
        }
        // Caps output at two names: ["A","B","C"] gives "A/B", ["A"] gives "A", and null gives an
        // empty string; the slash is added only between names.
        int length = singers == null ? 0 : Math.min(singers.length, 2);//只显示前两个歌手
        for (int i = 0; i < length; i++) {
            String convert = LangManager.instance().convertString(singers[i]);
            sb.append(convert);
            if (i < length - 1) {
                sb.append("/");
            }
        }
        return sb.toString();
    }

    public static final Creator<FlashDuetResultSingBeats> CREATOR = new Creator<FlashDuetResultSingBeats>() {
        @Override
        public FlashDuetResultSingBeats createFromParcel(Parcel source) {
            return new FlashDuetResultSingBeats(source);
        }

        @Override
        public FlashDuetResultSingBeats[] newArray(int size) {
            return new FlashDuetResultSingBeats[size];
        }
    };

    protected FlashDuetResultSingBeats(Parcel in) {
        this.beatId = in.readInt();
        this.beatName = in.readString();
        this.singers = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.beatId);
        dest.writeString(this.beatName);
        dest.writeStringArray(this.singers);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
