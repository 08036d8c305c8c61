/*
 * Gives the export steps shared result codes plus helpers for files, bitmaps and streams, which
 * subclasses call before or after running an audio engine. The mergers below use
 * checkFileAvailable to prepare the output file and turn engine results into these codes. A static
 * flag records process-wide whether OpenGL has failed: shouldTryOpenGLFirst reads it and
 * markOpenGLFailed clears it.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.export.core;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoExportCore {

    /**
     * Result codes share one int space: 0 means success and each positive constant names a failed
     * step; subclasses return them in AudioMergeResult.code.
     */
    public final static int SUCCEED = 0;
    public final static int CANCELED = -1;

    public static final int ERROR_CODE_CREATE_AUDIO_FILE_FAILED = 1;
    public static final int ERROR_CODE_RENDER_AUDIO_FAILED = 2;
    public static final int ERROR_CODE_CREATE_SUBTITLES_FILE_FAILED = 3;
    public static final int ERROR_CODE_RENDER_SUBTITLES_FAILED = 4;
    public static final int ERROR_CODE_CREATE_VIDEO_WORK_FOLDER_FAILED = 5;
    public static final int ERROR_CODE_NOT_CONFIGURED_VIDEO_PARAMS = 6;
    public static final int ERROR_CODE_RENDER_VIDEO_FAILED = 7;
    public static final int ERROR_CODE_CREATE_CROP_IMAGE_FILE_FAILED = 8;
    public static final int ERROR_CODE_CROP_IMAGE_MEMORY_FULL = 9;
    public static final int ERROR_CODE_CROP_IMAGE_FAILED = 10;
    public static final int ERROR_CODE_CREATE_DIALOGUE_FILE_FAILED = 11;
    public static final int ERROR_CODE_NO_SOURCE = 12;
    public static final int ERROR_CODE_UNKNOWN = 13;
    public static final int ERROR_CODE_CREATE_DEFAULT_BACKGROUND_FAILED = 14;
    public static final int ERROR_CODE_CREATE_OUT_PUT_FILE_FAILED = 15;
    public static final int ERROR_CODE_DURATION_FAILED = 16;
    public static final int ERROR_CODE_CANCELED = 17;
    public static final int ERROR_CODE_COPY_COVER_FAILED = 18;
    public static final int ERROR_CODE_LINK_ORIGINAL_VOICE_FAILED = 19;
    public static final int ERROR_CODE_ORIGINAL_SIZE_FAILED = 20;

    /**
     * Static, so one value serves every instance; it starts true, and only markOpenGLFailed writes
     * it, setting it false with no member here to set it back.
     */
    private static boolean openGLNotFailed = true;

    /**
     * 判断文件是否可用,如果文件不存在,判断文件是否能创建
     */
    protected final boolean checkFileAvailable(File file) {
        // Gives true only when the parent folder exists or can be made and the file exists or was
        // just created; a null file, a bare name whose getParentFile is null, or an IOException
        // from createNewFile gives false.
        if (file == null) return false;
        boolean result = checkFolderAvailable(file.getParentFile());
        if (result) {
            try {
                if (!file.exists()) {
                    result = file.createNewFile();
                }
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 判断文件是否存在
     */
    protected final boolean checkFileExits(File file) {
        return file != null && file.exists();
    }

    /**
     * 创建目录
     */
    protected final boolean checkFolderAvailable(File folder) {
        return folder != null && (folder.exists() || folder.mkdirs());
    }

    /**
     * 判断是否是gif文件
     */
    protected final boolean isGifImageFile(File file) {
        boolean result = false;
        if (file != null && file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // Only the first byte is read and compared with 'G'; an empty file reads -1 and
                // gives false, as does any read error.
                final int read = fileInputStream.read();
                result = read == 'G';
            } catch (IOException ignored) {
            } finally {
                SDCardUtils.closeSafely(fileInputStream);
            }
        }
        return result;
    }


    /**
     * Null or missing paths return true at once, and a plain file returns its delete result. For a
     * directory, children are deleted recursively with deleteFolder passed as both flags, so
     * nested folders go only when deleteFolder is true. The folder itself is deleted only when
     * deleteFile is true; otherwise the result comes from the last child, or false for an empty
     * folder.
     */
    protected final boolean deleteFile(File file, boolean deleteFile, boolean deleteFolder) {
        boolean r;
        if (file == null || !file.exists()) {
            return true;
        } else if (file.isDirectory()) {
            final File[] files = file.listFiles();
            r = false;
            if (files != null) {
                for (File child : files) {
                    // only the last child's result is kept
                    r = deleteFile(child, deleteFolder, deleteFolder);
                }
            }
            if (deleteFile) {
                r = file.delete();
            }
        } else {
            r = file.delete();
        }
        return r;
    }

    protected final void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, and exceptions from recycle are dropped.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception ignored) {
            }
        }
    }

    protected final void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    protected static void markOpenGLFailed() {
        openGLNotFailed = false;
    }

    protected static boolean shouldTryOpenGLFirst() {
        return openGLNotFailed;
    }
}
