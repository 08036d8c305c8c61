package com.pelnoren.chunk.app.utils;

import android.text.TextUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts zip files (with zip4j), optionally password protected (an empty password means none).
 * The unzip methods return the extracted files (not the folders).
 */
public class ZipUtil {

    /**
     * Told the share of the archive extracted so far, 0 to 100.
     */
    public interface ZipProgressListener {
        void onProgressChanged(int percentValue);
    }

    private ZipUtil() {
    }

    public static File[] unzip(File zip, File destDir, String password) throws ZipException {
        return unzip(zip, destDir, password, (ZipProgressListener) null);
    }

    public static File[] unzip(String zipPath, String destPath, String password) throws ZipException {
        return unzip(new File(zipPath), new File(destPath), password);
    }

    /**
     * Extracts into the folder that holds the zip.
     */
    public static File[] unzip(File zip, String password, ZipProgressListener listener) throws ZipException {
        return unzip(zip, zip.getParentFile(), password, listener);
    }

    /**
     * Tries up to attempts times; the failure of the last try is thrown.
     */
    public static File[] unzip(File zip, File destDir, String password, int attempts) throws ZipException {
        ZipException failure = null;
        for (int i = 0; i < Math.max(1, attempts); i++) {
            try {
                return unzip(zip, destDir, password, (ZipProgressListener) null);
            } catch (ZipException e) {
                failure = e;
            }
        }
        throw failure;
    }

    public static File[] unzip(File zip, File destDir, String password, ZipProgressListener listener) throws ZipException {
        if (zip == null || !zip.isFile()) {
            throw new ZipException("zip file does not exist: " + zip);
        }
        if (destDir == null) {
            throw new ZipException("no destination for " + zip);
        }
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new ZipException("cannot create " + destDir);
        }
        ZipFile zipFile = TextUtils.isEmpty(password) ? new ZipFile(zip) : new ZipFile(zip, password.toCharArray());
        if (!zipFile.isValidZipFile()) {
            throw new ZipException("not a valid zip file: " + zip);
        }
        List<FileHeader> headers = zipFile.getFileHeaders();
        long total = 0;
        for (FileHeader header : headers) {
            total += Math.max(0, header.getUncompressedSize());
        }
        long done = 0;
        List<File> files = new ArrayList<>();
        String destPath = destDir.getAbsolutePath();
        for (int i = 0; i < headers.size(); i++) {
            FileHeader header = headers.get(i);
            zipFile.extractFile(header, destPath);
            if (!header.isDirectory()) {
                files.add(new File(destDir, header.getFileName()));
            }
            if (listener != null) {
                done += Math.max(0, header.getUncompressedSize());
                int percent = total > 0 ? (int) (done * 100 / total) : (i + 1) * 100 / headers.size();
                listener.onProgressChanged(percent);
            }
        }
        return files.toArray(new File[0]);
    }

    /**
     * unzip that returns null instead of throwing.
     */
    public static File[] unzipSilent(File zip, File destDir, String password) {
        try {
            return unzip(zip, destDir, password);
        } catch (ZipException e) {
            LogUtil.e(e);
            return null;
        }
    }
}
