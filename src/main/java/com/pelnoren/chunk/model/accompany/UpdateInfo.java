/*
 * Holds the description of a downloadable resource package update and carries it between Android
 * components as a Parcelable. The fields are the URL, the package and database MD5 strings, title,
 * image, version, update time, intro, description and new item count. writeToParcel and the
 * private Parcel constructor must handle the ten strings in the same order, so a new field has to
 * go in at the same position in both. Two getters turn a null field into an empty string, and
 * getVersionNumber reads the version as an integer.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * @describe 本地伴奏数据资源包更新信息
 */
public class UpdateInfo implements Parcelable {

    /**
     * Rebuilds instances for the Parcelable mechanism; a null parcel yields null instead of an
     * object, so callers must cope with null entries.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {

        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            UpdateInfo returnValue = null;
            if (source != null) {
                returnValue = new UpdateInfo(source);
            }
            return returnValue;
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
    /**
     * 资源包地址
     */
    private String url;
    /**
     * 资源包MD5
     */
    private String zipMd5;
    /**
     * 资源包数据库MD5
     */
    private String dbMd5;
    /**
     * 标题
     */
    private String title;
    /**
     * 图片地址
     */
    private String image;
    /**
     * 版本
     */
    private String version;
    /**
     * 更新时间
     */
    private String versionTime;
    /**
     * 更新简介
     */
    private String intro;
    /**
     * 更新描述
     */
    private String description;
    /**
     * 新增数量
     */
    private String newItemCount;//新增数量

    public UpdateInfo() {
    }

    /**
     * Fills only the four fields needed to fetch and verify a package; title, image, time, intro,
     * description and item count stay null until their setters run.
     */
    public UpdateInfo(String url, String version, String zipMd5, String dbMd5) {
        this.url = url;
        this.version = version;
        this.zipMd5 = zipMd5;
        this.dbMd5 = dbMd5;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; a null parcel leaves every
     * field null.
     */
    private UpdateInfo(Parcel source) {
        if (source != null) {
            setUrl(source.readString());
            setZipMd5(source.readString());
            setDbMd5(source.readString());
            setTitle(source.readString());
            setImage(source.readString());
            setVersion(source.readString());
            setVersionTime(source.readString());
            setIntro(source.readString());
            setDescription(source.readString());
            setNewItemCount(source.readString());
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getZipMd5() {
        return zipMd5;
    }

    public void setZipMd5(String zipMd5) {
        this.zipMd5 = zipMd5;
    }

    public String getDbMd5() {
        return dbMd5;
    }

    public void setDbMd5(String dbMd5) {
        this.dbMd5 = dbMd5;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Never returns null. writeToParcel writes through this getter, so a null version arrives as
     * an empty string after a round trip.
     */
    public String getVersion() {
        return version == null ? "" : version;
    }

    /**
     * Parses the whole version string as a decimal int and falls back to 0 when it is null, empty
     * or not an integer. For example, "12" gives 12 while "1.2" or "v12" give 0, so 0 cannot be
     * told apart from a bad value.
     */
    public int getVersionNumber() {
        int returnValue = 0;
        if (!TextUtils.isEmpty(version)) {
            try {
                returnValue = Integer.parseInt(version);
            } catch (NumberFormatException exception) {
            }
        }
        return returnValue;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionTime() {
        return versionTime;
    }

    public void setVersionTime(String versionTime) {
        this.versionTime = versionTime;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Like getVersion, maps null to an empty string, and that empty string is also what gets
     * parceled.
     */
    public String getNewItemCount() {
        return newItemCount == null ? "" : newItemCount;
    }

    public void setNewItemCount(String newItemCount) {
        this.newItemCount = newItemCount;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes through the getters, so version and new item count are never written as null; a
        // null destination writes nothing.
        if (dest != null) {
            dest.writeString(getUrl());
            dest.writeString(getZipMd5());
            dest.writeString(getDbMd5());
            dest.writeString(getTitle());
            dest.writeString(getImage());
            dest.writeString(getVersion());
            dest.writeString(getVersionTime());
            dest.writeString(getIntro());
            dest.writeString(getDescription());
            dest.writeString(getNewItemCount());
        }
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so null values print as null.
        return "UpdateInfo{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", versionTime='" + versionTime + '\'' +
                ", version='" + version + '\'' +
                ", intro='" + intro + '\'' +
                ", description='" + description + '\'' +
                ", newItemCount='" + newItemCount + '\'' +
                ", zipMd5='" + zipMd5 + '\'' +
                ", dbMd5='" + dbMd5 + '\'' +
                '}';
    }
}
