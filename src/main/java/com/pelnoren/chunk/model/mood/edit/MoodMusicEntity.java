/*
 * Describes one music resource for mood editing: a name, a duration, flags for script music, room
 * accompaniment and imported accompaniment, and a related accompaniment id. It is built from a
 * saved draft JSON, from server JSON with a file generator and an optional converter, from
 * explicit values, or from a Parcel. appendSelfJsonValueToDraft writes the six keys the draft
 * constructor reads. initSelf fills name and duration from the nested audio object, multiplying
 * the duration by 1000. assertSelfNonNull then requires a positive duration.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodMusicEntity extends AbsMoodResourceEntity {
    public final boolean isScriptMusic;
    public final boolean isRoomAccompany;
    public final int relatedAccompanyId;
    public final boolean isImportAccompany;//导入录音伴奏
    private String name;
    private int duration;

    /*package*/MoodMusicEntity(JSONObject json, boolean hasLocalFile){
        super(json, hasLocalFile);
        // optString gives an empty string for a missing name, and optInt gives 0 for a missing
        // duration.
        this.name = json.optString("name");
        this.duration = json.optInt("duration");
        this.isScriptMusic = json.optBoolean("isScriptMusic");
        this.isRoomAccompany = json.optBoolean("isRoomAccompany");
        this.isImportAccompany = json.optBoolean("isImportAccompany");
        // Defaults to 0 when absent; the server-JSON and Parcel constructors also always set 0.
        this.relatedAccompanyId = json.optInt("relatedAccompanyId", 0);
    }

    public MoodMusicEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator, SimplifiedConvertUtils simplifiedConvertUtils) {
        super(json, fileGenerator);
        // name is read right after the parent constructor, so s2t only sees a value if that
        // constructor has filled it; with a null converter the name is kept as it is.
        if(null != simplifiedConvertUtils) this.name = simplifiedConvertUtils.s2t(this.name);
        isScriptMusic = false;
        isRoomAccompany = false;
        isImportAccompany = false;
        this.relatedAccompanyId = 0;
    }

    public MoodMusicEntity(int version, String displayName, String uniqueName, String resourceName, int duration, File existResourceFile, boolean isScriptMusic, boolean isRoomAccompany, boolean isImportAccompany,
                           int relatedAccompanyId, boolean hasLocalFile) {
        // displayName and uniqueName go to the parent, while resourceName becomes this object's
        // name.
        super(version, displayName, uniqueName, existResourceFile, hasLocalFile);
        this.isScriptMusic = isScriptMusic;
        this.isRoomAccompany = isRoomAccompany;
        this.isImportAccompany = isImportAccompany;
        this.relatedAccompanyId = relatedAccompanyId;
        this.name = resourceName;
        this.duration = duration;
    }

    protected MoodMusicEntity(Parcel in) {
        super(in);
        name = in.readString();
        duration = in.readInt();
        isScriptMusic = in.readByte() != 0;
        isRoomAccompany = in.readByte() != 0;
        isImportAccompany = in.readByte() != 0;
        // relatedAccompanyId is not in the Parcel, so a copy read from one holds 0, and for an
        // imported accompaniment getReportBeatId then returns 0.
        this.relatedAccompanyId = 0;
    }

    @Override
    protected void appendSelfJsonValueToDraft(JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", name);
        jsonObject.put("duration", duration);
        jsonObject.put("isScriptMusic", isScriptMusic);
        jsonObject.put("isRoomAccompany", isRoomAccompany);
        jsonObject.put("isImportAccompany", isImportAccompany);
        jsonObject.put("relatedAccompanyId", relatedAccompanyId);
    }

    @Override
    public File generateResourceFile(MoodResourcesFileGenerator fileGenerator, String resourceName) {
        return fileGenerator.generateMoodMusicResourceFile(resourceName);
    }

    public boolean isSame(MoodMusicEntity entity){
        if(null == entity) return false;
        // Adds duration, the script flag and the name to the parent's check; the room, import and
        // related-id fields are not compared.
        return super.isSame(entity) && (this.duration == entity.duration && this.isScriptMusic == entity.isScriptMusic && TextUtils.equals(getName(), entity.getName()));
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        if(null != json) {
            JSONObject audioJson = json.optJSONObject("audio");
            if (null != audioJson) {
                this.name = audioJson.optString("name", null);
                // For example, an audio duration of 3 becomes 3000, while a missing duration
                // becomes 0 and fails assertSelfNonNull.
                this.duration = audioJson.optInt("duration") * 1000;
            } else {
                this.name = null;
                // -1 marks missing audio data; assertSelfNonNull rejects it like any value not
                // above zero.
                duration = -1;
            }
        }else{
            this.name = null;
            this.duration = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && duration > 0;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public static final Creator<MoodMusicEntity> CREATOR = new Creator<MoodMusicEntity>() {
        @Override
        public MoodMusicEntity createFromParcel(Parcel in) {
            return new MoodMusicEntity(in);
        }

        @Override
        public MoodMusicEntity[] newArray(int size) {
            return new MoodMusicEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: parent state, name, duration, then the
        // three flag bytes.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeByte((byte) (isScriptMusic ? 1 : 0));
        dest.writeByte((byte) (isRoomAccompany ? 1 : 0));
        dest.writeByte((byte) (isImportAccompany ? 1 : 0));
    }

    /**
     * 获取录音上报的beatid
     */
    public int getReportBeatId() {
        //导入的伴奏
        if (isImportAccompany) {
            // Reports the related accompaniment's id instead of this resource's own id; every
            // other track reports getId().
            return relatedAccompanyId;
        }
        return getId();
    }
}
