/*
 * Base for a downloadable mood resource carrying an id, url, md5 and local file, together with
 * download progress, downloading and selected state. It is built from a server JSON object through
 * initSelf and then generateResourceFile, from a draft JSON object written by toDraftJsonObject,
 * from explicit values, or from a Parcel written by writeToParcel. The setters for downloading,
 * progress and selection call notifyDataChanged with one of three bind codes only when a value
 * really changes. next then delivers each code to the binder interface that matches it, and
 * checkBinder rejects a binder of the wrong interface for a code.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.mood.DownloadableMoodResource;
import com.pelnoren.chunk.model.room.IEntity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsMoodResourceEntity extends Bindable<AbsMoodResourceEntity.MoodResourceEntityBinder> implements
        IEntity, Parcelable, DownloadableMoodResource {
    /**
     * Bind codes passed to notifyDataChanged and checked in next and checkBinder; each maps to one
     * binder sub-interface.
     */
    public static final int BIND_DOWNLOAD_STATE = 1;
    public static final int BIND_DOWNLOAD_PROGRESS = 2;
    public static final int BIND_SELECTED = 3;

    private int id;
    private String url;
    private String md5;
    private File localFile;
    private boolean isSelected;
    private int downloadProgress;
    private int downloadMax;
    private boolean isDownloading;

    /**
     * Reads the keys written by toDraftJsonObject, which differ from the server keys read in
     * initSelf (id here versus resourceId there). The isDraft argument is not read.
     */
    protected AbsMoodResourceEntity(JSONObject json, boolean isDraft) {
        this.id = json.optInt("id", -1);
        this.md5 = json.optString("md5", null);
        this.url = json.optString("url", null);

        this.isDownloading = json.optBoolean("isDownloading");
        this.downloadProgress = json.optInt("downloadProgress");
        // A draft without downloadMax falls back to 100, the same default used by the other
        // constructors.
        this.downloadMax = json.optInt("downloadMax", 100);
        this.isSelected = json.optBoolean("isSelected");

        // optString returns an empty string for a missing key, so the length check maps both
        // missing and empty to a null file.
        final String pathLocalFile = json.optString("localFile");
        if (pathLocalFile != null && pathLocalFile.length() > 0) {
            this.localFile = new File(pathLocalFile);
        } else {
            this.localFile = null;
        }
    }

    public AbsMoodResourceEntity(int id, String url, String md5, File localFile, boolean isSelected) {
        this.id = id;
        this.url = url;
        this.md5 = md5;
        this.localFile = localFile;
        this.isSelected = isSelected;

        this.downloadProgress = 0;
        this.downloadMax = 100;
    }

    /**
     * url is set by initSelf first, because generateResourceFile receives it to derive the local
     * file.
     */
    public AbsMoodResourceEntity(JSONObject json, MoodResourcesFileGenerator generator) {
        initSelf(json);
        localFile = generateResourceFile(generator, url);
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected AbsMoodResourceEntity(Parcel in) {
        id = in.readInt();
        url = in.readString();
        md5 = in.readString();
        isDownloading = in.readByte() != 0x00;
        downloadProgress = in.readInt();
        downloadMax = in.readInt();
        isSelected = in.readByte() != 0x00;
        String localFilePath = in.readString();
        // writeToParcel stores an empty string for a null file, and this check turns it back into
        // null.
        if (localFilePath != null && localFilePath.length() > 0)
            localFile = new File(localFilePath);
    }

    /**
     * The output is what the draft constructor reads. If a put throws, the partly filled object is
     * still returned.
     */
    final JSONObject toDraftJsonObject() {
        final JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("url", url);
            json.put("md5", md5);
            if (localFile != null) {
                json.put("localFile", localFile.getAbsolutePath());
            }
            json.put("isDownloading", isDownloading);
            json.put("downloadProgress", downloadProgress);
            json.put("downloadMax", downloadMax);
            json.put("isSelected", isSelected);

            // Subclasses add their own keys last, after all base keys are in place.
            appendSelfJsonValueToDraft(json);
        } catch (JSONException e) {
            // nothing to do
        }
        return json;
    }

    protected void appendSelfJsonValueToDraft(JSONObject json) throws JSONException {
        // for children
    }

    @Override
    protected final void next(int which, MoodResourceEntityBinder binder, Object arg) {
        switch (which) {
            case BIND_DOWNLOAD_STATE:
                if (binder instanceof MoodResourceDownloadStateBinder) {
                    ((MoodResourceDownloadStateBinder) binder).onDownloadStateChanged(isDownloading);
                }
                break;
            case BIND_DOWNLOAD_PROGRESS:
                if (binder instanceof MoodResourceDownloadProgressBinder) {
                    ((MoodResourceDownloadProgressBinder) binder).onDownloadingProgressChanged(downloadProgress, downloadMax);
                }
                break;
            case BIND_SELECTED:
                if (binder instanceof MoodResourceSelectedBinder) {
                    ((MoodResourceSelectedBinder) binder).onSelectedChanged(isSelected);
                }
                break;
        }
    }

    @Override
    protected final void checkBinder(int which, MoodResourceEntityBinder binder) throws IllegalArgumentException {
        switch (which) {
            case BIND_DOWNLOAD_STATE:
                if (!(binder instanceof MoodResourceDownloadStateBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
            case BIND_DOWNLOAD_PROGRESS:
                if (!(binder instanceof MoodResourceDownloadProgressBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
            case BIND_SELECTED:
                if (!(binder instanceof MoodResourceSelectedBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
        }
    }

    /**
     * Compares only id, url and md5, using null-safe string equality; download, selection and file
     * state are ignored.
     */
    protected boolean isSame(AbsMoodResourceEntity another) {
        if (another == null) {
            return false;
        }
        return id == another.id
                && TextUtils.equals(url, another.url)
                && TextUtils.equals(md5, another.md5);
    }

    public final int getId() {
        return id;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getMd5() {
        return md5;
    }

    public final boolean isDownloading() {
        return isDownloading;
    }

    @Override
    public final void setDownloading(boolean downloading) {
        if (isDownloading != downloading) {
            isDownloading = downloading;
            notifyDataChanged(BIND_DOWNLOAD_STATE);
        }
    }

    /**
     * Both values are stored before the notification, so a binder reading the pair never sees one
     * old and one new value.
     */
    public final void setDownloadProgress(int progress, int max) {
        if (downloadProgress != progress
                || downloadMax != max) {
            downloadMax = max;
            downloadProgress = progress;
            notifyDataChanged(BIND_DOWNLOAD_PROGRESS);
        }
    }

    public final boolean isSelected() {
        return isSelected;
    }

    /**
     * Not final, unlike the other setters; it notifies BIND_SELECTED only when the value changes.
     */
    public void setSelected(boolean selected) {
        if (selected != isSelected) {
            isSelected = selected;
            notifyDataChanged(BIND_SELECTED);
        }
    }

    /**
     * True only when a file is set and it exists on disk at the time of the call.
     */
    public boolean haslocalFile() {
        return localFile != null && localFile.exists();
    }

    @Override
    public abstract File generateResourceFile(MoodResourcesFileGenerator generator, String url);

    @Override
    public boolean ignoreMd5() {
        return false;
    }

    @Override
    public final File getLocalFile() {
        return localFile;
    }

    @Override
    public final void setResourceFile(File file) {
        if (file != null) {
            localFile = file;
        }
    }

    public final String getPath() {
        // Returns an empty string, not null, when there is no file or it does not exist yet.
        return localFile != null && localFile.exists() ? localFile.getAbsolutePath() : "";
    }

    @Override
    public void initSelf(JSONObject json) {
        // Server payload: the id comes from resourceId, and url and md5 may come from a nested
        // audio object instead of the top level.
        if (json != null) {
            id = json.optInt("resourceId", -1);
            // url和md5可能在audio段中
            if (json.has("audio")) {
                JSONObject audioObject = json.optJSONObject("audio");
                if (audioObject != null) {
                    url = audioObject.optString("url", null);
                    md5 = audioObject.optString("md5", null);
                } else {
                    url = null;
                    md5 = null;
                }
            } else {
                md5 = json.optString("md5", null);
                url = json.optString("url", null);
            }
        } else {
            id = -1;
            md5 = url = null;
        }

        // Download progress is reset to 0 of 100 whatever the JSON held; isDownloading and
        // isSelected are not touched here.
        downloadProgress = 0;
        downloadMax = 100;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Requires a non-negative id and both url and md5; for example, an audio key that is not
        // an object makes this false.
        return id >= 0
                && url != null
                && md5 != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeByte((byte) (isDownloading ? 0x01 : 0x00));
        dest.writeInt(downloadProgress);
        dest.writeInt(downloadMax);
        dest.writeByte((byte) (isSelected ? 0x01 : 0x00));
        // A null file is written as an empty string, which the Parcel constructor reads back as
        // null.
        dest.writeString(localFile == null ? "" : localFile.getAbsolutePath());
    }

    /**
     * Package-private marker type that is the binder bound for Bindable; listeners implement one
     * of the public sub-interfaces below.
     */
    interface MoodResourceEntityBinder {
    }

    public interface MoodResourceDownloadStateBinder extends MoodResourceEntityBinder {
        void onDownloadStateChanged(boolean isDownloading);
    }

    public interface MoodResourceDownloadProgressBinder extends MoodResourceEntityBinder {
        void onDownloadingProgressChanged(int progress, int max);
    }

    public interface MoodResourceSelectedBinder extends MoodResourceEntityBinder {
        void onSelectedChanged(boolean isSelected);
    }
}
