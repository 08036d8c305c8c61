/*
 * Parcelable record of one cache entry: directory paths, an int label, an int type, an optional
 * Activity class, and mutable size, selection and extra values set through chainable setters. The
 * constructor makes each non-empty path end with the file separator. writeToParcel, the Parcel
 * constructor and readFromParcel must keep one field order: paths, showName, type, clazz, size,
 * selected, extParam. Any field added to one of them must be added to all three at the same
 * position.
 */
package com.pelnoren.chunk.model.cache;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class CacheFileInfo implements Parcelable {

    private String[] paths;
    private int showName;
    private int type;
    private Class<? extends Activity> clazz;
    private long size;
    private boolean selected = false;
    private int extParam;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value.
     */
    protected CacheFileInfo(Parcel in) {
        paths = in.createStringArray();
        showName = in.readInt();
        type = in.readInt();
        // Class implements Serializable, so it travels through writeSerializable; the cast back is
        // unchecked.
        clazz = (Class<? extends Activity>) in.readSerializable();//泛型擦除后需要这样才能使用
        size = in.readLong();
        selected = in.readByte() != 0;
        extParam = in.readInt();
    }

    public CacheFileInfo(String[] paths, int showName, int type) {
        this(paths, showName, type, null);
    }

    public CacheFileInfo(String[] paths, int showName, int type, Class<? extends Activity> clazz) {
        this.paths = paths;
        this.showName = showName;
        this.type = type;
        this.clazz = clazz;
        // The caller's array is changed in place. Null or empty entries are left alone, so
        // "cache/img" becomes "cache/img/" where the separator is "/", and "cache/img/" stays as
        // it is.
        if (null != paths) {
            for (int i = 0, length = paths.length; i < length; i++) {
                if (null != (paths[i]) && (paths[i]).length() > 0 && !(paths[i]).endsWith(File.separator)) {
                    paths[i] = paths[i] + File.separator;
                }
            }
        }
    }

    public String[] getPaths() {
        return paths;
    }

    public int getShowName() {
        return showName;
    }

    public int getType() {
        return type;
    }

    public Class<? extends Activity> getClazz() {
        return clazz;
    }

    public long getSize() {
        return size;
    }

    /**
     * Setters return this so size, selection and extParam can be chained after construction.
     */
    public CacheFileInfo setSize(long size) {
        this.size = size;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public CacheFileInfo setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public int getExtParam() {
        return extParam;
    }

    public CacheFileInfo setExtParam(int extParam) {
        this.extParam = extParam;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(paths);
        dest.writeInt(showName);
        dest.writeInt(type);
        dest.writeSerializable(clazz);
        dest.writeLong(size);
        // The boolean is stored as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(extParam);
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CacheFileInfo> CREATOR = new Creator<CacheFileInfo>() {
        @Override
        public CacheFileInfo createFromParcel(Parcel in) {
            return new CacheFileInfo(in);
        }

        @Override
        public CacheFileInfo[] newArray(int size) {
            return new CacheFileInfo[size];
        }
    };

    /**
     * Overwrites this object's fields in place, using the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel src) {
        paths = src.createStringArray();
        showName = src.readInt();
        type = src.readInt();
        clazz = (Class<? extends Activity>) src.readSerializable();
        size = src.readLong();
        selected = src.readByte() != 0;
        extParam = src.readInt();
    }
}
