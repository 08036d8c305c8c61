/*
 * Represents one downloadable preassembled video effect, adding a display name and a preview URL
 * to the fields handled by AbsMoodResourceEntity. Instances come from server JSON or from a
 * Parcel. They are written into draft JSON under the same keys they are read from. Their on-disk
 * folder and zip file are resolved through the file generator from the effect id and a URL.
 */
package com.pelnoren.chunk.model.mood.record.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频预组装特效实体
 */
public final class MoodVideoPreassemblingEffectResourceEntity extends AbsMoodResourceEntity implements Parcelable {

    public static final Creator<MoodVideoPreassemblingEffectResourceEntity> CREATOR = new Creator<MoodVideoPreassemblingEffectResourceEntity>() {
        @Override
        public MoodVideoPreassemblingEffectResourceEntity createFromParcel(Parcel parcel) {
            return new MoodVideoPreassemblingEffectResourceEntity(parcel);
        }

        @Override
        public MoodVideoPreassemblingEffectResourceEntity[] newArray(int size) {
            return new MoodVideoPreassemblingEffectResourceEntity[size];
        }
    };

    private String name;
    private String previewUrl;

    public MoodVideoPreassemblingEffectResourceEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator) {
        super(json, fileGenerator);
    }

    /**
     * Reads name then previewUrl after the superclass fields; this order must match writeToParcel
     * exactly or the two strings come back swapped or misread.
     */
    protected MoodVideoPreassemblingEffectResourceEntity(Parcel parcel) {
        super(parcel);
        name = parcel.readString();
        previewUrl = parcel.readString();
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        // A null JSON leaves name and previewUrl unchanged; missing keys give empty strings, not
        // null.
        if (json != null) {
            this.name = json.optString("name");
            this.previewUrl = json.optString("styleUrl");
        }
    }

    public boolean isSame(MoodVideoPreassemblingEffectResourceEntity entity) {
        if (entity == null) {
            return false;
        }
        // Equal only when the superclass comparison passes and the names match; TextUtils.equals
        // treats two null names as equal.
        return super.isSame(entity)
                && TextUtils.equals(name, entity.name);
    }

    public String getName() {
        return name;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    protected void appendSelfJsonValueToDraft(JSONObject json) throws JSONException {
        // Uses the same keys that initSelf reads, so a draft written here can be parsed back by
        // initSelf.
        json.put("name", name);
        json.put("styleUrl", previewUrl);
    }

    @Override
    public File generateResourceFile(MoodResourcesFileGenerator fileGenerator, String url) {
        return fileGenerator.generateSomeMoodPreAssemblingResourceSomeVersionFolder(getId(), url);
    }

    public File generateDownloadZipFile(MoodResourcesFileGenerator fileGenerator, String url) {
        return fileGenerator.generateSomeMoodPreAssemblingResourceSomeVersionZipFile(getId(), url);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(name);
        parcel.writeString(previewUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
