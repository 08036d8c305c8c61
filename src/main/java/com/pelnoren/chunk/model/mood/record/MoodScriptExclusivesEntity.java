/*
 * Parses the optional background and audio resources attached to a script from a JSON object and
 * carries them through a Parcel. Each section has a presence flag taken from whether its key
 * exists. Its fields are then read from the nested object, or reset to -1 and null when that
 * object is missing. assertSelfNonNull only validates a section whose flag is set. The convertor
 * is used only while the JSON constructor runs initSelf.
 */
package com.pelnoren.chunk.model.mood.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 静态剧情包含的独家资源：背景和音频
 *
 */
public class MoodScriptExclusivesEntity implements IEntity, Parcelable {

    private SimplifiedConvertUtils convertor;
    private boolean hasBackground;//是否包含动态背景
    private boolean hasAudio;//是否包含背景音频
    private int backgroundId;//动态背景的id
    private int audioId;//动态音频id
    private String audioName;//动态音频名称
    private String backgroundFileName;//动态背景资源文件夹的名称
    private String backgroundMd5;//动态背景资源的md5
    private String audioFileName;//动态音频资源文件夹的名称
    private int audioDuration;//情景剧独家背景音频时长
    private String audioMd5;//动态音频资源的md5
    private String audioUrl;//动态音频的url

    public MoodScriptExclusivesEntity(JSONObject data, SimplifiedConvertUtils convertor) {
        this.convertor = convertor;
        initSelf(data);
        this.convertor = null;
    }

    @Override
    public void initSelf(JSONObject data) {
        if (null != data) {
            // The flag follows the key alone. If the value is not an object, the fields fall back
            // to -1 and null, and assertSelfNonNull then fails the background section.
            if (data.has("background")) {
                hasBackground = true;
                JSONObject background = data.optJSONObject("background");
                if (null != background) {
                    backgroundId = background.optInt("resourceId", -1);
                    // A null fallback keeps a missing key as null, so the completeness check can
                    // catch it.
                    backgroundFileName = background.optString("fileName", null);
                    backgroundMd5 = background.optString("md5", null);
                } else {
                    backgroundId = -1;
                    backgroundFileName = null;
                    backgroundMd5 = null;
                }
            } else {
                hasBackground = false;
                backgroundId = -1;
                backgroundFileName = null;
                backgroundMd5 = null;
            }

            if (data.has("audio")) {
                hasAudio = true;
                JSONObject audio = data.optJSONObject("audio");
                if (null != audio) {
                    audioId = audio.optInt("resourceId", -1);
                    audioDuration = audio.optInt("duration", -1);
                    // Scaled by 1000, so 30 becomes 30000. A missing duration becomes -1000, which
                    // fails the positive-duration check.
                    audioDuration = audioDuration * 1000;
                    audioName = audio.optString("name", null);
                    if (convertor != null) {
                        // Applied only when a convertor was supplied; the file names, url and md5
                        // are stored unconverted.
                        audioName = convertor.s2t(audioName);
                    }
                    audioFileName = audio.optString("fileName", null);
                    audioUrl = audio.optString("url", null);
                    audioMd5 = audio.optString("md5", null);
                } else {
                    audioId = -1;
                    audioDuration = -1;
                    audioName = null;
                    audioFileName = null;
                    audioUrl = null;
                    audioMd5 = null;
                }
            } else {
                hasAudio = false;
                audioId = -1;
                audioDuration = -1;
                audioName = null;
                audioFileName = null;
                audioMd5 = null;
            }

        } else {
            // The presence flags are left as they were, which is false on a freshly constructed
            // object, so an entity built from null data passes assertSelfNonNull.
            this.backgroundId = -1;
            this.backgroundFileName = null;
            this.backgroundMd5 = null;
            this.audioId = -1;
            this.audioDuration = -1;
            this.audioName = null;
            this.audioFileName = null;
            this.audioMd5 = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        boolean b1 = !hasBackground || (backgroundId >= 0 && backgroundFileName != null && backgroundMd5 != null);
        // Audio needs every field to be present plus a duration above zero.
        boolean b2 = !hasAudio || (audioId >= 0 && audioName != null && audioFileName != null && audioDuration > 0 && audioUrl != null && audioMd5 != null);
        return b1 && b2;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public int getAudioId() {
        return audioId;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasBackground() {
        return hasBackground;
    }

    public String getBackgroundFileName() {
        return backgroundFileName;
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public String getBackgroundMd5() {
        return backgroundMd5;
    }

    public String getAudioMd5() {
        return audioMd5;
    }

    protected MoodScriptExclusivesEntity(Parcel in) {
        // Field order must match writeToParcel exactly; the convertor is not transferred.
        hasBackground = in.readByte() != 0;
        hasAudio = in.readByte() != 0;
        backgroundId = in.readInt();
        backgroundFileName = in.readString();
        backgroundMd5 = in.readString();
        audioId = in.readInt();
        audioName = in.readString();
        audioFileName = in.readString();
        audioDuration = in.readInt();
        audioUrl = in.readString();
        audioMd5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (hasBackground ? 1 : 0));
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeInt(backgroundId);
        dest.writeString(backgroundFileName);
        dest.writeString(backgroundMd5);
        dest.writeInt(audioId);
        dest.writeString(audioName);
        dest.writeString(audioFileName);
        dest.writeInt(audioDuration);
        dest.writeString(audioUrl);
        dest.writeString(audioMd5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoodScriptExclusivesEntity> CREATOR = new Creator<MoodScriptExclusivesEntity>() {
        @Override
        public MoodScriptExclusivesEntity createFromParcel(Parcel in) {
            return new MoodScriptExclusivesEntity(in);
        }

        @Override
        public MoodScriptExclusivesEntity[] newArray(int size) {
            return new MoodScriptExclusivesEntity[size];
        }
    };
}
