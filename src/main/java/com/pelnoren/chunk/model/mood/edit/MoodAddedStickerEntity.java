/*
 * Records a sticker placed on a mood edit: the sticker itself, its local image file, its original
 * width and height, and its placement as a centre position, rotation and scale, plus an edit-mode
 * flag. It round-trips through a draft JSON object (the package-private constructor and
 * toDraftJsonObject) and through a Parcel. Package-private setters let code in this package move,
 * rotate and scale it. Equality and hash code are built around the local file path.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodAddedStickerEntity implements Parcelable {
    public final MoodStickerEntity sticker;
    private final int originalWidth;
    private final int originalHeight;
    private float centerXPercent;
    private float centerYPercent;
    private float rotate;
    private float scale;
    private boolean isInEditMode;
    private final File localFile;

    /**
     * Reads the keys written by toDraftJsonObject. optDouble yields NaN for a missing key, so a
     * key skipped for being NaN comes back as NaN, and missing sizes become 0.
     */
    MoodAddedStickerEntity(JSONObject json, boolean isDraft) {
        this.sticker = new MoodStickerEntity(json.optJSONObject("sticker"), isDraft);
        final String localFilePath = json.optString("localFile");
        if (localFilePath != null && localFilePath.length() > 0) {
            localFile = new File(localFilePath);
        } else {
            localFile = null;
        }
        // A missing scale gives NaN here, not the default of 1 that the public constructor sets.
        this.scale = (float) json.optDouble("scale");
        this.rotate = (float) json.optDouble("rotate");
        this.originalWidth = json.optInt("originalWidth");
        this.originalHeight = json.optInt("originalHeight");
        this.centerXPercent = (float) json.optDouble("centerXPercent");
        this.centerYPercent = (float) json.optDouble("centerYPercent");
        this.isInEditMode = json.optBoolean("isInEditMode");
    }

    /**
     * A new placement starts at scale 1 with no rotation and not in edit mode.
     */
    public MoodAddedStickerEntity(MoodStickerEntity sticker, File localFile, int originalWidth, int originalHeight, float centerXPercent, float centerYPercent) {
        this.sticker = sticker;
        this.localFile = localFile;
        this.scale = 1f;
        this.rotate = 0f;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.centerXPercent = centerXPercent;
        this.centerYPercent = centerYPercent;
    }

    /**
     * Copies the placement of another sticker but points at a different file. isInEditMode is not
     * copied and starts as false.
     */
    public MoodAddedStickerEntity(MoodAddedStickerEntity another, File localFile) {
        this.sticker = another.sticker;
        this.localFile = localFile;
        this.scale = another.scale;
        this.rotate = another.rotate;
        this.originalWidth = another.originalWidth;
        this.originalHeight = another.originalHeight;
        this.centerXPercent = another.centerXPercent;
        this.centerYPercent = another.centerYPercent;
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected MoodAddedStickerEntity(Parcel in) {
        sticker = in.readParcelable(MoodStickerEntity.class.getClassLoader());
        originalWidth = in.readInt();
        originalHeight = in.readInt();
        centerXPercent = in.readFloat();
        centerYPercent = in.readFloat();
        rotate = in.readFloat();
        scale = in.readFloat();
        isInEditMode = in.readByte() != 0x00;
        final String localFilePath = in.readString();
        // writeToParcel writes a null string for a null file, which maps back to null here.
        localFile = localFilePath != null ? new File(localFilePath) : null;
    }

    /**
     * NaN floats are left out because JSONObject.put rejects non-finite numbers with a
     * JSONException. That exception would otherwise skip every later key.
     */
    JSONObject toDraftJsonObject() {
        final JSONObject json = new JSONObject();
        try {
            if (sticker != null) {
                json.put("sticker", sticker.toDraftJsonObject());
            }
            if (localFile != null) {
                json.put("localFile", localFile.getAbsolutePath());
            }
            json.put("originalWidth", originalWidth);
            json.put("originalHeight", originalHeight);
            // The sticker and file keys are omitted when null, and the draft constructor then
            // reads them as a missing object and a null file.
            if (!Float.isNaN(centerXPercent)) {
                json.put("centerXPercent", centerXPercent);
            }
            if (!Float.isNaN(centerYPercent)) {
                json.put("centerYPercent", centerYPercent);
            }
            if (!Float.isNaN(rotate)) {
                json.put("rotate", rotate);
            }
            if (!Float.isNaN(scale)) {
                json.put("scale", scale);
            }
            json.put("isInEditMode", isInEditMode);
        } catch (JSONException e) {
            // nothing to do
        }
        return json;
    }

    public File getLocalFile() {
        return localFile;
    }

    public boolean isLocalFileExists() {
        return localFile != null && localFile.exists();
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public float getCenterXPercent() {
        return centerXPercent;
    }

    void setCenterXPercent(float x) {
        centerXPercent = x;
    }

    public float getCenterYPercent() {
        return centerYPercent;
    }

    void setCenterYPercent(float y) {
        centerYPercent = y;
    }

    /**
     * Adds deltas to the current centre; for example, 0.5 offset by 0.1 becomes 0.6.
     */
    void offsetCenterXYPercent(float x, float y) {
        centerXPercent += x;
        centerYPercent += y;
    }

    public float getRotate() {
        return rotate;
    }

    void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getScale() {
        return scale;
    }

    void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    public void setInEditMode(boolean edit) {
        isInEditMode = edit;
    }

    /**
     * Two different instances are equal only if valueEqual holds, which also needs both files to
     * be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MoodAddedStickerEntity)) {
            return false;
        }
        return valueEqual((MoodAddedStickerEntity) obj);
    }

    @Override
    public int hashCode() {
        // Hashes only the file path. Objects that are equal share the same path, so they get the
        // same hash.
        return localFile != null ? localFile.getAbsolutePath().hashCode() : 0;
    }

    /**
     * Compares the placement, the edit flag and the file path. The sticker and the original sizes
     * are not compared, and two instances with no file are never equal.
     */
    private boolean valueEqual(MoodAddedStickerEntity another) {
        return rotate == another.rotate
                && scale == another.scale
                && centerXPercent == another.centerXPercent
                && centerYPercent == another.centerYPercent
                && isInEditMode == another.isInEditMode
                && localFile != null
                && another.localFile != null
                && localFile.getAbsolutePath().equals(another.localFile.getAbsolutePath());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sticker, flags);
        dest.writeInt(originalWidth);
        dest.writeInt(originalHeight);
        dest.writeFloat(centerXPercent);
        dest.writeFloat(centerYPercent);
        dest.writeFloat(rotate);
        dest.writeFloat(scale);
        dest.writeByte((byte) (isInEditMode ? 0x01 : 0x00));
        // localFile may be null here; the constructor that reads the parcel restores null for a
        // null string.
        dest.writeString(localFile != null ? localFile.getAbsolutePath() : null);
    }

    /**
     * Parcelable factory that rebuilds an instance through the Parcel constructor.
     */
    public static final Creator<MoodAddedStickerEntity> CREATOR = new Creator<MoodAddedStickerEntity>() {
        @Override
        public MoodAddedStickerEntity createFromParcel(Parcel in) {
            return new MoodAddedStickerEntity(in);
        }

        @Override
        public MoodAddedStickerEntity[] newArray(int size) {
            return new MoodAddedStickerEntity[size];
        }
    };
}
