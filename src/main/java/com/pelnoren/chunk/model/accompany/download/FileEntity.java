/*
 * Describes one file to download for an accompaniment: its type, URL, local path, root folder and
 * an expected MD5 for the file and for a zip form. It also holds two progress start/percent pairs,
 * one for the file and one for the zip. The shorter constructors set the zip pair to 0 and leave
 * either MD5 null. Validation hashes a given file and compares it with the expected MD5, and
 * passes at once when none was given.
 */
package com.pelnoren.chunk.model.accompany.download;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;

import java.io.File;

public class FileEntity {
    private final int fileType;
    protected final String mUrl;
    private final String mMd5;
    private final String mZipMd5;
    private final int mProgressStart;
    private final int mProgressPercent;
    private final int mZipProgressStart;
    private final int mZipProgressPercent;
    protected final String mFileRootPath;
    /**
     * The only non-final field; setLocalFilePath can repoint it, and isLocalFileExist checks
     * whichever path it holds at that moment.
     */
    private String mLocalFilePath;

    public FileEntity(int fileType, String rootPath, int progressStart,
            int progressPercent, String path, String url) {
        this(fileType,rootPath,progressStart,progressPercent,path,url,null);
    }

    public FileEntity(int fileType, String rootPath, int progressStart,
            int progressPercent, String path, String url, String md5) {
        this(fileType,rootPath,progressStart,progressPercent,0, 0,path,url,md5,null);
    }

    public FileEntity(int fileType,String rootPath, int progressStart,
            int progressPercent, int zipProgressStart,
            int zipProgressPercent,String path, String url, String md5,String zipMd5) {
        this.fileType = fileType;
        this.mFileRootPath = rootPath;
        this.mProgressStart = progressStart;
        this.mProgressPercent = progressPercent;
        this.mZipProgressStart = zipProgressStart;
        this.mZipProgressPercent = zipProgressPercent;
        mLocalFilePath = path;
        mUrl = url;
        mMd5 = md5;
        this.mZipMd5 = zipMd5;
    }

    public int getFileType() {
        return fileType;
    }

    public String getUrl() {
        return mUrl;
    }

    int getProgressStart() {
        return mProgressStart;
    }

    int getProgressPercent() {
        return mProgressPercent;
    }

    int getZipProgressStart() { return mZipProgressStart; }

    int getZipProgressPercent() { return mZipProgressPercent; }

    public String getMd5() {
        return mMd5;
    }

    public String getZipMd5() { return mZipMd5; }

    public boolean isLocalFileExist() {
        return SDCardUtils.isPathExist(mLocalFilePath);
    }

    /**
     * The path is resolved by AccompanyConfig from the beat id, URL and root path, and does not
     * depend on mLocalFilePath.
     */
    protected File getDownFile(int beatId) {
        return AccompanyConfig.getDownFile(beatId,mUrl,mFileRootPath);
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setLocalFilePath(String mLocalFilePath) {
        this.mLocalFilePath = mLocalFilePath;
    }

    /**
     * Type 0 counts as text; this class does not tell other type values apart.
     */
    public boolean isText() {
        return (fileType == 0);
    }

    /**
     * A null or empty mMd5 skips the check, so any file passes; otherwise a new hash is computed
     * on each call.
     */
    public boolean isFileValid(File file) {
        return (TextUtils.isEmpty(mMd5) || TextUtils.equals(new HashUtils().md5File(file), mMd5));
    }

    /**
     * Applies the same rule as isFileValid, but against the zip MD5.
     */
    public boolean isZipFileValid(File file) {
        return (TextUtils.isEmpty(mZipMd5) || TextUtils.equals(new HashUtils().md5File(file), mZipMd5));
    }
}
