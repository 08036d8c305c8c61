/*
 * Sticker item model on top of the generic mood resource entity, adding a first-frame image URL
 * that is carried through JSON reading, draft JSON output, Parcel transport and the completeness
 * check. The sticker's resource file is located by the file generator's sticker-specific method.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情贴纸数据类
 */
public class MoodStickerEntity extends AbsMoodResourceEntity {

    public static final Parcelable.Creator<MoodStickerEntity> CREATOR = new Parcelable.Creator<MoodStickerEntity>() {
        @Override
        public MoodStickerEntity createFromParcel(Parcel in) {
            return new MoodStickerEntity(in);
        }

        @Override
        public MoodStickerEntity[] newArray(int size) {
            return new MoodStickerEntity[size];
        }
    };
    private String firstFrameUrl;

    MoodStickerEntity(JSONObject json, boolean deprecatedParamsTmp) {
        super(json, deprecatedParamsTmp);
        // This path reads the key firstFrameUrl, the same key appendSelfJsonValueToDraft writes,
        // so a draft written by this class reads back here.
        this.firstFrameUrl = json.optString("firstFrameUrl");
    }

    public MoodStickerEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator) {
        super(json, fileGenerator);
    }

    protected MoodStickerEntity(Parcel in) {
        super(in);
        // Must be read right after the base fields, matching the order in which writeToParcel
        // writes them.
        firstFrameUrl = in.readString();
    }

    @Override
    protected void appendSelfJsonValueToDraft(JSONObject json) throws JSONException {
        json.put("firstFrameUrl", firstFrameUrl);
    }

    @Override
    public File generateResourceFile(MoodResourcesFileGenerator fileGenerator, String codeFileName) {
        return fileGenerator.generateMoodStickerResourceFile(codeFileName);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        if (json != null) {
            // Reads the URL from styleUrl, not from firstFrameUrl; with the null fallback, a
            // missing key leaves the field null and assertSelfNonNull then returns false.
            firstFrameUrl = json.optString("styleUrl", null);
        } else {
            firstFrameUrl = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Complete only when the base is complete and the URL is present; an empty string still
        // counts as present.
        return super.assertSelfNonNull() &&
                firstFrameUrl != null;
    }

    public String getFirstFrameUrl() {
        return this.firstFrameUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor reads them in the same order.
        dest.writeString(firstFrameUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
