/*
 * Describes one image resource for mood editing, with flags for script, avatar and chorus images
 * and a first-frame URL or path. Instances come from four sources: a saved draft JSON, server JSON
 * with a file generator, explicit values, or a Parcel. Only the draft constructor restores every
 * flag, and appendSelfJsonValueToDraft writes the same five keys it reads. initSelf takes the
 * first frame from the styleUrl key. Avatar and chorus images report ignoreMd5 as true, and chorus
 * images always report a local file.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodImageEntity extends AbsMoodResourceEntity {
    public final boolean isScriptImage;
    public final boolean isAvatarImage;
    //是否合唱贴图
    public final boolean isChorusImage;
    //第一帧图片url或本地路径
    private String firstFrameUrl;
    //是否头像上传成功
    private boolean isAvatarSucceed;

    /*package*/MoodImageEntity(JSONObject json, boolean hasLocalFile){
        super(json, hasLocalFile);
        // optString yields an empty string rather than null for a missing key, so a draft without
        // this key still passes the null check in assertSelfNonNull.
        firstFrameUrl = json.optString("firstFrameUrl");
        isScriptImage = json.optBoolean("isScriptImage");
        isAvatarImage = json.optBoolean("isAvatarImage");
        isChorusImage = json.optBoolean("isChorusImage");
        isAvatarSucceed = json.optBoolean("isAvatarSucceed", false);
    }

    public MoodImageEntity(JSONObject json, MoodResourcesFileGenerator fileGenerator) {
        super(json, fileGenerator);
        // Server images are never script, avatar or chorus images, and firstFrameUrl is not set in
        // this constructor.
        isScriptImage = false;
        isAvatarImage = false;
        isChorusImage = false;
    }

    public MoodImageEntity(int version, String resourceName, String firstFrameUrl, File existResourceFile, boolean isAvatarImage, boolean isScriptImage, boolean hasLocalFile) {
        // firstFrameUrl goes to the parent's second argument and resourceName to the third, the
        // slots that MoodMusicEntity fills with displayName and uniqueName.
        super(version, firstFrameUrl, resourceName, existResourceFile, hasLocalFile);
        this.isScriptImage = isScriptImage;
        this.isAvatarImage = isAvatarImage;
        this.isChorusImage = false;
        // The firstFrameUrl argument only reaches the parent; the field becomes the local file's
        // absolute path, so a null existResourceFile throws NullPointerException here.
        this.firstFrameUrl = existResourceFile.getAbsolutePath();
    }

    public MoodImageEntity(int version, File chorusFile, String avatarImageResourceName) {
        // Chorus images pass empty names and hasLocalFile false, yet haslocalFile() still returns
        // true because isChorusImage is set; the avatar resource name is kept in firstFrameUrl.
        super(version, "", "", chorusFile, false);
        this.firstFrameUrl = avatarImageResourceName;
        this.isScriptImage = false;
        this.isAvatarImage = false;
        this.isChorusImage = true;
    }

    /**
     * Reads in the order writeToParcel writes: parent state, firstFrameUrl, then the script and
     * avatar bytes. The chorus flag is not in the Parcel and comes back false, and isAvatarSucceed
     * keeps its default of false.
     */
    protected MoodImageEntity(Parcel in) {
        super(in);
        firstFrameUrl = in.readString();
        isScriptImage = in.readByte() != 0;
        isAvatarImage = in.readByte() != 0;
        isChorusImage = false;
    }

    @Override
    protected void appendSelfJsonValueToDraft(JSONObject jsonObject) throws JSONException {
        jsonObject.put("firstFrameUrl", firstFrameUrl);
        jsonObject.put("isScriptImage", isScriptImage);
        jsonObject.put("isAvatarImage", isAvatarImage);
        jsonObject.put("isChorusImage", isChorusImage);
        jsonObject.put("isAvatarSucceed", isAvatarSucceed);
    }

    @Override
    public boolean ignoreMd5() {
        // Returns true for avatar and chorus images whatever the parent says, and defers to the
        // parent otherwise.
        return isAvatarImage || isChorusImage || super.ignoreMd5();
    }

    @Override
    public File generateResourceFile(MoodResourcesFileGenerator fileGenerator, String resourceName) {
        return fileGenerator.generateMoodImageResourceFile(resourceName);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        if(null != json) {
            // With the explicit null default, a missing styleUrl leaves firstFrameUrl null, which
            // makes assertSelfNonNull return false.
            this.firstFrameUrl = json.optString("styleUrl", null);
        }else{
            this.firstFrameUrl = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && null != this.firstFrameUrl;
    }

    public boolean isSame(MoodImageEntity entity) {
        if(null == entity) return false;
        // Adds the script and avatar flags and firstFrameUrl to the parent's check; isChorusImage
        // and isAvatarSucceed are not compared, and TextUtils.equals counts two nulls as equal.
        return super.isSame(entity) && (isScriptImage == entity.isScriptImage && isAvatarImage == entity.isAvatarImage && TextUtils.equals(firstFrameUrl, entity.firstFrameUrl));
    }

    public String getFirstFrameUrl() {
        return firstFrameUrl;
    }

    @Override
    public boolean haslocalFile() {
        return isChorusImage || super.haslocalFile();
    }

    public boolean isAvatarSucceed() {
        return isAvatarSucceed;
    }

    public void setAvatarSucceed(boolean avatarSucceed) {
        isAvatarSucceed = avatarSucceed;
    }

    public static final Creator<MoodImageEntity> CREATOR = new Creator<MoodImageEntity>() {
        @Override
        public MoodImageEntity createFromParcel(Parcel in) {
            return new MoodImageEntity(in);
        }

        @Override
        public MoodImageEntity[] newArray(int size) {
            return new MoodImageEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(firstFrameUrl);
        dest.writeByte((byte) (isScriptImage ? 1 : 0));
        dest.writeByte((byte) (isAvatarImage ? 1 : 0));
    }
}
