/*
 * Models one downloadable fingering pack for an instrument and timbre; initSelf reads its id, url,
 * md5, version, bpm and speeds from JSON. The constructor then finds the locally kept version
 * folder, checks that a version folder holds the expected number of .m4a chord files, and picks a
 * suggested speed from a notation's bpm. Download, progress and selection changes reach bound
 * listeners through notifyDataChanged, while checkBinder and next pair each event type with its
 * binder interface. Chord audio paths resolve against the version whose files were last checked.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.model.room.IEntity;

import java.io.File;
import java.io.FileFilter;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MusicFingeringEntity extends Bindable<MusicFingeringEntity.MusicFingeringBinder> implements IEntity {

    private int id;
    private String name;
    private String url;
    private String md5;
    private boolean hasHit;
    /**
     * Tempo of the pack; it is 0 (NONE_BPM) when the JSON has none, which turns off speed matching
     * by bpm.
     */
    private int bpm;
    private long version;
    /**
     * Version whose folder was last checked by checkVersionFiles, 0 before any check;
     * getLocalChordPath prefers it over version.
     */
    private long versionOfAvailable = 0;
    /**
     * Parsed from the name of the available-version folder; 0 when that folder is absent or its
     * name is not a number.
     */
    private long versionOfLocal = 0;
    /**
     * Playback speed factors, set only from a JSON array of exactly SPEED_COUNT entries.
     */
    private float[] speed;
    private int suggestSpeedIndex;
    /**
     * Index into speed, set by the suggestion or through setSelectingSpeedIndex; -1 while unset.
     */
    private int mSelectingSpeed;
    private File localZipFile;

    public final int instrumentId;
    public final int timbreId;

    public MusicFingeringEntity(MusicInstrumentResourceFileGenerator generator, NotationEntity notation, int instrumentId, int timbreId, JSONObject json) {
        this.instrumentId = instrumentId;
        this.timbreId = timbreId;
        // Order matters: initSelf must fill id, version, bpm and speed before the file check and
        // the speed suggestion read them.
        initSelf(json);
        checkResources(generator, null);
        generateSuggestSpeedIndex(notation);
    }

    private void generateSuggestSpeedIndex(NotationEntity notation) {
        // Example: a notation bpm of 90 and a pack bpm of 120 give a ratio of 0.75. With speeds
        // {0.5, 0.75, 1, 1.25, 1.5} the scaled distances are 250, 0, 250, 500, 750, so index 1 is
        // chosen.
        mSelectingSpeed = -1;
        // Without a notation or speeds, index 2 is selected but no suggestion is made, which is
        // marked by -1.
        if (notation == null || speed == null) {
            mSelectingSpeed = 2;
            suggestSpeedIndex = -1;
            return;
        }
        int bpm = notation.getBpm();
        if (bpm > 0 && this.bpm > 0) {
            int offset = Integer.MAX_VALUE;
            float suggestValue = 1.0f * bpm / this.bpm;
            // Distances are scaled by 1000 and rounded, so speeds that differ by less than half a
            // thousandth tie. Walking from the end with <= lets the earlier index win a tie.
            for (int i = speed.length - 1; i >= 0; i--) {
                int temp = (int) (Math.abs(suggestValue - speed[i]) * 1000 + 0.5f);
                if (temp <= offset) {
                    offset = temp;
                    suggestSpeedIndex = i;
                    mSelectingSpeed = suggestSpeedIndex;
                }
            }
            return;
        }
        // Without usable bpm values, the first speed exactly equal to SUGGEST_SPEED is used, with
        // index 2 as the fallback when none matches.
        for (int i=0; i<speed.length; i++) {
            if (speed[i] == SUGGEST_SPEED) {
                suggestSpeedIndex = i;
                mSelectingSpeed = suggestSpeedIndex;
                break;
            }
        }
        if (mSelectingSpeed == -1) {
            suggestSpeedIndex = 2;
            mSelectingSpeed = suggestSpeedIndex;
        }
    }

    void checkResources(MusicInstrumentResourceFileGenerator generator, ICheckResource cr) {
        ResCheckResult result;
        // Must run first, because it sets versionOfLocal, which the else branch reads.
        File resFolder = generateLocalFolderOfAvailableVersion(generator);
        if (resFolder == null || !resFolder.exists()) {
            // No version folder is kept, so the files of the advertised version are checked
            // instead.
            result = checkVersionFiles(generator, version);
        } else {
            result = checkVersionFiles(generator, versionOfLocal);
            // When the kept version equals the current one, the folder from
            // generateMusicFingeringResourceFolder(id) is reported to cr as cleanable if it
            // exists. The constructor passes null, so nothing is reported there.
            if (versionOfLocal > 0 && this.version == versionOfLocal) {
                File folder = generator.generateMusicFingeringResourceFolder(id);
                if (cr != null && folder.exists()) {
                    cr.onHasSubFolderOfCleanable(folder);
                }
            }
        }
        setResCheckResult(result);
    }

    void setResCheckResult(ResCheckResult result) {
        // A null result, which checkVersionFiles returns for a null generator, resets to unknown
        // files, no hit and version 0.
        if (result != null) {
            hasLocalFiles = result.hasLocalFiles;
            hasHit = result.hasHit;
            versionOfAvailable = result.version;
        } else {
            hasLocalFiles = 0;
            hasHit = false;
            versionOfAvailable = 0;
        }
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            this.id = json.optInt("fingeringId");
            this.name = json.optString("name");
            this.url = json.optString("url");
            this.md5 = json.optString("md5");
            this.version = json.optLong("version");
            // The opt getters default missing keys to 0 or empty text, so a JSON without url or
            // version yields a pack that assertSelfNonNull rejects.
            this.bpm = json.optInt("bpm", 0);
            mSelectingSpeed = -1;
            JSONArray array = json.optJSONArray("speed");
            // A speed array of any other length leaves speed unchanged (null on the first parse),
            // which makes canChangeSpeed false.
            if (array != null && array.length() == SPEED_COUNT) {
                speed = new float[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    speed[i] = (float) array.optDouble(i);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only with an http or https url, a positive version and a non-empty md5; ignoreMd5
        // returns false and the class is final, so md5 is always required.
        return name != null && URLUtil.isNetworkUrl(url) && version > 0 && (ignoreMd5() || !TextUtils.isEmpty(md5));
    }

    boolean ignoreMd5() {
        return false;
    }

    void checkFilesOfCurrentVersion(MusicInstrumentResourceFileGenerator generator) {
        ResCheckResult result = checkVersionFiles(generator, getVersion());
        setResCheckResult(result);
    }

    void checkFilesOfLocalVersion(MusicInstrumentResourceFileGenerator generator) {
        ResCheckResult result = checkVersionFiles(generator, getVersionOfLocal());
        setResCheckResult(result);
    }

    private ResCheckResult checkVersionFiles(MusicInstrumentResourceFileGenerator generator, long version) {
        if (generator == null) {
            return null;
        }
        boolean hasHit = false;
        int hasLocal = ResCheckResult.UNKNOWN;
        File hp = generateLocalFolder(generator, version);
        // A missing folder leaves the result UNKNOWN, as does a folder that listFiles cannot read.
        if (hp.exists()) {
            hasHit = new File(hp, ChordEntity.HIT_CHORD_FILE_NAME).exists();
            File[] files = hp.listFiles(new FileFilter() {

                private final String suffix = ".m4a";

                @Override
                public boolean accept(File pathname) {
                    return pathname != null && pathname.getName().endsWith(suffix);
                }
            });
            if (files != null) {
                // The expected count is all names in ChordEntity.CHORD, 120, plus one when hit.m4a
                // exists. For example, with a hit file present, 121 .m4a files give T and 120 give
                // F.
                int count = 0;
                for (String[] aCHORD : ChordEntity.CHORD) {
                    count += aCHORD.length;
                }
                if (hasHit) {
                    count += 1;
                }
                //noinspection SimplifiableIfStatement
                if (files.length == count) {
                    hasLocal = ResCheckResult.T;
                } else {
                    hasLocal = ResCheckResult.F;
                }
            }
        }
        return new ResCheckResult(version, hasLocal, hasHit);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public boolean hasHit() {
        return hasHit;
    }

    public long getVersion() {
        return version;
    }

    long getVersionOfLocal() {
        return versionOfLocal;
    }

    public long getVersionOfAvailable() {
        return versionOfAvailable;
    }

    /**
     * versionOfLocal is 0 when no folder is kept, so any positive version then counts as new.
     */
    public boolean hasNewVersion() {
        return version > versionOfLocal;
    }

    public boolean canChangeSpeed() {
        return speed != null && speed.length == SPEED_COUNT;
    }

    public float[] getSpeed() {
        return speed;
    }

    public int getSuggestSpeedIndex() {
        return suggestSpeedIndex;
    }

    public int getSelectingSpeedIndex() {
        return mSelectingSpeed;
    }

    public void setSelectingSpeedIndex(int selectingSpeedIndex) {
        mSelectingSpeed = selectingSpeedIndex;
    }

    public int getBpm() {
        return bpm;
    }

    private boolean isDownloading;

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        // Listeners hear only real changes; setting the same value again sends nothing.
        if (isDownloading != downloading) {
            isDownloading = downloading;
            notifyDataChanged(TYPE_DOWNLOAD_STATUS_CHANGED);
        }
    }

    private boolean isPrepareDownloading;

    boolean isPrepareDownloading() {
        return isPrepareDownloading;
    }

    void setPrepareDownloading(boolean prepareDownloading) {
        isPrepareDownloading = prepareDownloading;
    }

    private long downloadMax;
    private long downloadProgress;

    public void setDownloadProgress(long progress, long max) {
        if (downloadProgress != progress || downloadMax != max) {
            downloadMax = max;
            downloadProgress = progress;
            notifyDataChanged(TYPE_DOWNLOAD_PROGRESS_CHANGED);
        }
    }

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        if (selected != isSelected) {
            isSelected = selected;
            notifyDataChanged(TYPE_SELECTING_STATUS_CHANGED);
        }
    }

    File getLocalZipFile() {
        return localZipFile;
    }

    void setLocalZipFile(File localZipFile) {
        this.localZipFile = localZipFile;
    }

    private int hasLocalFiles;

    public boolean hasLocalFiles() {
        return hasLocalFiles == ResCheckResult.T;
    }

    File generateLocalZipFileOfVersion(MusicInstrumentResourceFileGenerator generator) {
        return generator.generateMusicFingeringResourceFile(id, version);
    }

    File generateLocalFolder(MusicInstrumentResourceFileGenerator generator, long version) {
        return generator.generateMusicFingeringResourceFolder(id, version);
    }

    File generateLocalFolderTemp(MusicInstrumentResourceFileGenerator generator, long version) {
        // Negates a positive version: 7 maps to the folder for -7, giving a staging folder apart
        // from the final one. 0 and negative values pass unchanged.
        return generator.generateMusicFingeringResourceFolder(id, version > 0 ? version * -1 : version);
    }

    private File availableVersionFolder;

    private File generateLocalFolderOfAvailableVersion(MusicInstrumentResourceFileGenerator generator) {
        File f = generator.generateMusicFingeringAvailableVersionResourceFolder(id);
        if (f != null && f.exists()) {
            try {
                // The folder's name is read as the version number; a name that is not a number
                // counts as no kept version.
                versionOfLocal = Long.parseLong(f.getName());
                availableVersionFolder = f;
            } catch (NumberFormatException e) {
                availableVersionFolder = null;
                versionOfLocal = 0;
            }
        } else {
            availableVersionFolder = null;
            versionOfLocal = 0;
        }
        return availableVersionFolder;
    }

    public String getLocalChordPath(MusicInstrumentResourceFileGenerator generator, String name) {
        if (generator == null || TextUtils.isEmpty(name)) {
            return null;
        }
        // Uses the version whose files were last checked when there is one, otherwise the
        // advertised version; returns null when the chord file is absent.
        if (versionOfAvailable > 0) {
            return getLocalChordPath(generator, versionOfAvailable, name);
        }
        return getLocalChordPath(generator, version, name);
    }

    private String getLocalChordPath(MusicInstrumentResourceFileGenerator generator, long version, String name) {
        File folder = generateLocalFolder(generator, version);
        folder = generator.generateChordResourceFile(folder, name);
        if (folder.exists()) {
            return folder.getAbsolutePath();
        }
        return null;
    }

    public static final int TYPE_SELECTING_STATUS_CHANGED = 1;
    public static final int TYPE_DOWNLOAD_STATUS_CHANGED = 2;
    public static final int TYPE_DOWNLOAD_PROGRESS_CHANGED = 3;

    @Override
    protected void next(int type, MusicFingeringBinder binder, Object extra) {
        switch (type) {
            case TYPE_SELECTING_STATUS_CHANGED:
                ((MusicFingeringSelectingStatusBinder) binder).onSelectingStatusChanged(this, isSelected);
                break;
            case TYPE_DOWNLOAD_STATUS_CHANGED:
                ((MusicFingeringDownloadStatusBinder) binder).onDownloadStatusChanged(this, isSelected, isDownloading);
                break;
            case TYPE_DOWNLOAD_PROGRESS_CHANGED:
                // Progress is sent only once a positive maximum is known.
                if (downloadMax > 0) {
                    ((MusicFingeringDownloadProgressBinder) binder).onDownloadProgressChanged(this, downloadProgress, downloadMax);
                }
                break;
        }
    }

    @Override
    protected void checkBinder(int type, MusicFingeringBinder binder) throws IllegalArgumentException {
        // Rejects a binder that does not implement the interface next casts it to for this event
        // type; unknown types pass.
        switch (type) {
            case TYPE_SELECTING_STATUS_CHANGED:
                if (!(binder instanceof MusicFingeringSelectingStatusBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_DOWNLOAD_STATUS_CHANGED:
                if (!(binder instanceof MusicFingeringDownloadStatusBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_DOWNLOAD_PROGRESS_CHANGED:
                if (!(binder instanceof MusicFingeringDownloadProgressBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
        }
    }

    static class ResCheckResult {
        @IntDef({UNKNOWN, T, F})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface CheckLocalFilesResultDef {
        }

        /**
         * UNKNOWN means the folder could not be listed, T that the .m4a count matched, and F that
         * it did not. The entity's hasLocalFiles starts at UNKNOWN through its default of 0.
         */
        private static final int UNKNOWN = 0;
        private static final int T = 1;
        private static final int F = -1;

        private final long version;
        private final int hasLocalFiles;
        private final boolean hasHit;

        ResCheckResult(long version, @CheckLocalFilesResultDef int hasLocalFiles, boolean hasHit) {
            this.version = version;
            this.hasLocalFiles = hasLocalFiles;
            this.hasHit = hasHit;
        }
    }

    interface MusicFingeringBinder {
    }

    public interface MusicFingeringSelectingStatusBinder extends MusicFingeringBinder {
        void onSelectingStatusChanged(MusicFingeringEntity notation, boolean isSelected);
    }

    public interface MusicFingeringDownloadStatusBinder extends MusicFingeringBinder {
        void onDownloadStatusChanged(MusicFingeringEntity notation, boolean isSelected, boolean isDownloading);
    }

    public interface MusicFingeringDownloadProgressBinder extends MusicFingeringBinder {
        void onDownloadProgressChanged(MusicFingeringEntity notation, long progress, long max);
    }

    public interface ICheckResource {
        void onHasSubFolderOfCleanable(File f);
    }

    /**
     * Equals the default bpm that initSelf uses when the key is missing.
     */
    public static final int NONE_BPM = 0;
    public static final float SUGGEST_SPEED = 1.0f;
    public static final int SPEED_COUNT = 5;
}
