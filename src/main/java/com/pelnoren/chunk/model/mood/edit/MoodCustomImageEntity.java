/*
 * Models one picked image in the mood editor: its source file, an optional cropped file, a crop
 * rectangle kept as fractions of the image, a quarter-turn rotation, flip flags and a selected
 * flag. Changes to selection, rotation and flips go through Bindable's notifyDataChanged with one
 * of four indices. next turns each index into a call on the matching binder sub-interface, and
 * checkBinder throws when a binder does not implement the interface for its index. Draft JSON
 * keeps all editing state except selection. The Parcel form carries rotation, rectangle, flags and
 * the source path, but not the cropped file or the EXIF flag, and it always reads selection back
 * as false.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.binding.Bindable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodCustomImageEntity extends Bindable<MoodCustomImageEntity.MoodCustomImageBinder> implements Parcelable {

    /**
     * Change indices passed to notifyDataChanged; next and checkBinder pair each with one binder
     * interface declared below.
     */
    public static final int BIND_SELECTED_CHANGED = 1;
    public static final int BIND_ROTATE_CHANGED = 2;
    public static final int BIND_HORIZONTAL_TURN_OVER_CHANGED = 3;
    public static final int BIND_VERTICAL_TURN_OVER_CHANGED = 4;

    /**
     * Final; the copying constructor stores the cropped file here in place of the original.
     */
    public final File localFile;
    /**
     * Null until set; draft JSON includes it only when non-null.
     */
    public File cropppedFile;
    /**
     * Only rotateCW reduces this mod 360, e.g. 270 then rotateCW gives 0; fixExifRotation and
     * setRotation store whatever they are given.
     */
    private int rotation;
    /**
     * Crop edges as fractions of the image size; fixExifRotation mirrors them with 1 - x, which
     * relies on the 0..1 range.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    private boolean horizontalTurnOver;
    private boolean verticalTurnOver;
    private boolean isSelected;
    /**
     * Once true, fixExifRotation does nothing. New entities start true, while entities loaded from
     * a draft without the key, or from a parcel, start false.
     */
    private boolean isUseExifVersion;

    public void setCropppedFile(File cropppedFile) {
        this.cropppedFile = cropppedFile;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Unlike rotateCW, this sends no notification to binders.
     */
    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Returns this so calls can be chained; it does no range check and sends no notification.
     */
    public MoodCustomImageEntity setRange(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    public boolean isHorizontalTurnOver() {
        return horizontalTurnOver;
    }

    /**
     * Toggles, so two calls restore the original state; binders receive the new value through
     * next.
     */
    void horizontalTurnOver() {
        horizontalTurnOver = !horizontalTurnOver;
        notifyDataChanged(BIND_HORIZONTAL_TURN_OVER_CHANGED);
    }

    public boolean isVerticalTurnOver() {
        return verticalTurnOver;
    }

    void verticalTurnOver() {
        verticalTurnOver = !verticalTurnOver;
        notifyDataChanged(BIND_VERTICAL_TURN_OVER_CHANGED);
    }

    /**
     * Adds a quarter turn and wraps, e.g. 270 becomes 360 and then 0, before notifying.
     */
    void rotateCW() {
        rotation += 90;
        rotation %= 360;
        notifyDataChanged(BIND_ROTATE_CHANGED);
    }

    /**
     * The crop rectangle starts at 0,0,0,0 and cropppedFile starts null; isUseExifVersion starts
     * true, so fixExifRotation has no effect on such an entity.
     */
    MoodCustomImageEntity(File localFile) {
        this.localFile = localFile;
        this.rotation = 0;
        this.horizontalTurnOver = false;
        this.verticalTurnOver = false;
        this.isUseExifVersion = true;
    }

    /**
     * The given cropped file becomes localFile and this entity's own cropppedFile stays null;
     * every other field, including selection, is copied from target.
     */
    public MoodCustomImageEntity(MoodCustomImageEntity target, File cropppedFile) {
        this.localFile = cropppedFile;
        this.rotation = target.rotation;
        this.left = target.left;
        this.top = target.top;
        this.right = target.right;
        this.bottom = target.bottom;
        this.horizontalTurnOver = target.horizontalTurnOver;
        this.verticalTurnOver = target.verticalTurnOver;
        this.isSelected = target.isSelected;
        this.isUseExifVersion = target.isUseExifVersion;
    }

    /**
     * Rotation, flips, rectangle and localFile are required, and their JSONException reaches the
     * caller. cropppedFile is optional, isUseExifVersion defaults to false when absent, and
     * selection always starts false.
     */
    MoodCustomImageEntity(JSONObject json, boolean isDraft) throws JSONException {
        this.rotation = json.getInt("rotation");
        this.horizontalTurnOver = json.getBoolean("horizontalTurnOver");
        this.verticalTurnOver = json.getBoolean("verticalTurnOver");
        this.isSelected = false;
        this.left = (float) json.getDouble("left");
        this.top = (float) json.getDouble("top");
        this.right = (float) json.getDouble("right");
        this.bottom = (float) json.getDouble("bottom");
        this.localFile = new File(json.getString("localFile"));
        // optString gives an empty string when the key is absent, so the length check turns a
        // missing key into null.
        String cropppedFile = json.optString("cropppedFile");
        if (cropppedFile != null && cropppedFile.length() > 0) {
            this.cropppedFile = new File(cropppedFile);
        } else {
            this.cropppedFile = null;
        }
        this.isUseExifVersion = json.optBoolean("isUseExifVersion", false);
    }

    /**
     * Writes the same keys the JSON constructor reads, except isSelected, which is not saved.
     */
    JSONObject toDraftJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("rotation", rotation);
            json.put("left", left);
            json.put("top", top);
            json.put("right", right);
            json.put("bottom", bottom);
            json.put("horizontalTurnOver", horizontalTurnOver);
            json.put("verticalTurnOver", verticalTurnOver);
            json.put("localFile", localFile.getAbsolutePath());
            if (cropppedFile != null) {
                json.put("cropppedFile", cropppedFile.getAbsolutePath());
            }
            json.put("isUseExifVersion", isUseExifVersion);
        } catch (JSONException e) {
        }
        return json;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Notifies only on a real change, so repeated calls with the same value are silent.
     */
    public void setSelected(boolean selected) {
        if (this.isSelected != selected) {
            this.isSelected = selected;
            notifyDataChanged(BIND_SELECTED_CHANGED);
        }
    }

    /**
     * Turns the normalized crop rectangle by the EXIF angle and adds that angle to rotation, only
     * once per entity, since it then sets isUseExifVersion. Angles that are not a multiple of 90
     * are ignored. The remainder can be negative, so -3 pairs with 1, -2 with 2 and -1 with 3. For
     * example, 90 maps left=0.1, top=0.2, right=0.5, bottom=0.6 to 0.2, 0.5, 0.6, 0.9. Rotation is
     * not reduced mod 360 here.
     */
    public void fixExifRotation(int exifRotation) {
        if (!this.isUseExifVersion && exifRotation % 90 == 0) {
            this.rotation += exifRotation;
            RectF rect = new RectF();
            // Any angle reduces to a quarter-turn count, e.g. 450 / 90 = 5 and 5 % 4 = 1, the same
            // branch as 90. Multiples of 360 reach default: the rectangle stays as it is, but
            // rotation is still updated and the flag is still set.
            switch (exifRotation / 90 % 4) {
                case -3:
                case 1:
                    rect.left = this.top;
                    rect.top = 1 - this.right;
                    rect.right = this.bottom;
                    rect.bottom = 1 - this.left;
                    break;
                case -2:
                case 2:
                    rect.left = 1 - this.right;
                    rect.top = 1 - this.bottom;
                    rect.right = 1 - this.left;
                    rect.bottom = 1 - this.top;
                    break;
                case -1:
                case 3:
                    rect.left = 1 - this.bottom;
                    rect.top = this.left;
                    rect.right = 1 - this.top;
                    rect.bottom = this.right;
                    break;
                default:
                    rect.left = this.left;
                    rect.top = this.top;
                    rect.right = this.right;
                    rect.bottom = this.bottom;
                    break;
            }
            // The new edges are built in rect first so that each case reads only old values;
            // assigning the fields in place would mix old and new edges.
            this.left = rect.left;
            this.right = rect.right;
            this.top = rect.top;
            this.bottom = rect.bottom;
            this.isUseExifVersion = true;
        }
    }

    public boolean isUseExifVersion() {
        return isUseExifVersion;
    }

    /**
     * Compares rotation, rectangle, flips and the source path without regard to case. It ignores
     * selection, cropppedFile and the EXIF flag. A null localFile on either side makes two
     * different instances unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof MoodCustomImageEntity)) {
            return false;
        } else {
            return valueEquals((MoodCustomImageEntity) obj);
        }
    }

    private boolean valueEquals(MoodCustomImageEntity obj) {
        if (this.rotation != obj.rotation
                || this.left != obj.left
                || this.top != obj.top
                || this.right != obj.right
                || this.bottom != obj.bottom
                || this.horizontalTurnOver != obj.horizontalTurnOver
                || this.verticalTurnOver != obj.verticalTurnOver
                || this.localFile == null
                || obj.localFile == null
                || !this.localFile.getAbsolutePath().equalsIgnoreCase(obj.localFile.getAbsolutePath())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes. The selection byte is consumed to keep
     * that order, then overridden to false; cropppedFile stays null and isUseExifVersion is false.
     */
    protected MoodCustomImageEntity(Parcel in) {
        rotation = in.readInt();
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        horizontalTurnOver = in.readByte() != 0;
        verticalTurnOver = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        localFile = new File(in.readString());
        this.isUseExifVersion = false;
        this.isSelected = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rotation);
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);
        dest.writeByte((byte) (horizontalTurnOver ? 1 : 0));
        dest.writeByte((byte) (verticalTurnOver ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(this.localFile.getAbsolutePath());
    }

    static interface MoodCustomImageBinder {
    }

    public static interface MoodCustomImageSelectedBinder extends MoodCustomImageBinder {
        public void onSelectedStateChanged(boolean selected);
    }

    public static interface MoodRotateBinder extends MoodCustomImageBinder {
        public void onRotateChanged(int rotation);
    }

    public static interface MoodHorizontalTurnOverBinder extends MoodCustomImageBinder {
        public void onHorizontalTurnOverStateChanged(boolean turnOver);
    }

    public static interface MoodVerticalTurnOverBinder extends MoodCustomImageBinder {
        public void onVerticalTurnOverStateChanged(boolean turnOver);
    }

    public static final Parcelable.Creator<MoodCustomImageEntity> CREATOR = new Parcelable.Creator<MoodCustomImageEntity>() {
        @Override
        public MoodCustomImageEntity createFromParcel(Parcel in) {
            return new MoodCustomImageEntity(in);
        }

        @Override
        public MoodCustomImageEntity[] newArray(int size) {
            return new MoodCustomImageEntity[size];
        }
    };

    @Override
    protected void next(int index, MoodCustomImageBinder binder, Object data) {
        switch (index) {
            case BIND_SELECTED_CHANGED:
                if (binder instanceof MoodCustomImageSelectedBinder) {
                    ((MoodCustomImageSelectedBinder) binder).onSelectedStateChanged(this.isSelected);
                }
                break;
            case BIND_ROTATE_CHANGED:
                if (binder instanceof MoodRotateBinder) {
                    ((MoodRotateBinder) binder).onRotateChanged(this.rotation);
                }
                break;
            case BIND_HORIZONTAL_TURN_OVER_CHANGED:
                if (binder instanceof MoodHorizontalTurnOverBinder) {
                    ((MoodHorizontalTurnOverBinder) binder).onHorizontalTurnOverStateChanged(this.horizontalTurnOver);
                }
                break;
            case BIND_VERTICAL_TURN_OVER_CHANGED:
                if (binder instanceof MoodVerticalTurnOverBinder) {
                    ((MoodVerticalTurnOverBinder) binder).onVerticalTurnOverStateChanged(this.verticalTurnOver);
                }
                break;
        }
    }

    @Override
    protected void checkBinder(int index, MoodCustomImageBinder binder) throws IllegalArgumentException {
        boolean isAssignableFrom = true;
        switch (index) {
            case BIND_SELECTED_CHANGED:
                isAssignableFrom = binder instanceof MoodCustomImageSelectedBinder;
                break;
            case BIND_ROTATE_CHANGED:
                isAssignableFrom = binder instanceof MoodRotateBinder;
                break;
            case BIND_HORIZONTAL_TURN_OVER_CHANGED:
                isAssignableFrom = binder instanceof MoodHorizontalTurnOverBinder;
                break;
            case BIND_VERTICAL_TURN_OVER_CHANGED:
                isAssignableFrom = binder instanceof MoodVerticalTurnOverBinder;
                break;
        }
        if (!isAssignableFrom) {
            throw new IllegalArgumentException();
        }
    }
}
