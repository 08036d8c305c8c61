package com.pelnoren.chunk.app.tools.v2.upload.info;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.FileTypeUtil;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;
import java.util.Locale;

@SuppressWarnings("all")
abstract class AbsInfo {

    /**
     * The scheme checks lowercase with Locale.ENGLISH, so the comparison does not depend on the
     * device locale; a null path matches neither scheme.
     */
    private boolean hasContentScheme(String filePath){
        return filePath != null && filePath.toLowerCase(Locale.ENGLISH).startsWith("content://");
    }

    private boolean hasFileScheme(String filePath){
        return filePath != null && filePath.toLowerCase(Locale.ENGLISH).startsWith("file://");
    }

    /**
     * Queries the URI for six MediaStore columns and builds a MediaStoreSimple only when the
     * result has exactly one row. Zero or several rows, a null cursor, or any exception (such as a
     * missing column reported by getColumnIndexOrThrow) gives null.
     */
    public MediaStoreSimple getMediaInfo(Context context, Uri uri) {
        MediaStoreSimple simple = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.MediaColumns.DATE_ADDED,MediaStore.MediaColumns.MIME_TYPE,
                            MediaStore.MediaColumns.SIZE,MediaStore.MediaColumns._ID }, null,
                    null);
            if (cursor != null) {
                try {
                if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                    String path =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    String fileName =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    Long dateToken =
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                    String mimeType =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    String id =
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    simple = new MediaStoreSimple(id, fileName, mimeType, dateToken, path);
                }
                } finally {
                // Closed on every path, including an exception thrown while reading columns.
                cursor.close();
                }
            }
        }catch (Exception unused){
        }
        return simple;
    }

    public abstract File provideFile(Context context);

    protected final File provideFile(Context context,String filePath){
        LogUtil.d("AbsUpI",filePath);
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The source is read through the resolver, so a non-null result on this branch is
            // always a new cache file, never the source itself.
            if (hasContentScheme(filePath)) {
                Uri src = Uri.parse(filePath);
                MediaStoreSimple mediaInfo = getMediaInfo(context, src);
                // The MIME subtype decides first; for example, "image/heic" gives "heic" and is
                // re-encoded. Unlike the File overload, there is no 2 MB threshold, so a small
                // image from a URI is still converted.
                if (mediaInfo != null && isImageTranscoding(mediaInfo.mimeType)) {
                    File dst = provideTempFile(context, ".jpeg");
                    // A false return counts as failure: the partial output is deleted and file
                    // stays null.
                    if (!SDCardUtils.transformSaveImage(context, src, dst, Bitmap.CompressFormat.JPEG, 90)) {
                        SDCardUtils.delete(dst);
                    } else {
                        file = dst;
                    }
                } else if (isImageTranscoding(context, src)) {
                    File dst = provideTempFile(context, ".jpeg");
                    if (!SDCardUtils.transformSaveImage(context, src, dst, Bitmap.CompressFormat.JPEG, 90)) {
                        SDCardUtils.delete(dst);
                    } else {
                        file = dst;
                    }
                } else {
                    File dst = provideTempFile(context);
                    if (!SDCardUtils.copyStreamWithBytesBuffer(context, src, dst)) {
                        SDCardUtils.delete(dst);
                    } else {
                        file = dst;
                    }
                }
            } else if (hasFileScheme(filePath)) {
                File srcFile = new File(Uri.parse(filePath).getPath());
                file = provideFile(context, srcFile);
            } else {
                file = provideFile(context, new File(filePath));
            }
        } else {
            if (hasFileScheme(filePath)) {
                file = new File(Uri.parse(filePath).getPath());
            } else {
                file = new File(filePath);
            }
            file = provideFile(context, file);
        }
        LogUtil.d("AbsUpR",file);
        return file;
    }

    /**
     * Returns null for a null or missing file. A file of at most 2,097,152 bytes, or one not
     * detected as heic, jpeg or png, is returned as is. For example, a 1.5 MB png is uploaded
     * unchanged, while a 3 MB heic is re-encoded to a cache JPEG at quality 90, or gives null if
     * that fails.
     */
    private File provideFile(Context context, File srcFile) {
        if (srcFile != null && srcFile.exists()) {
            if (srcFile.length() <= 1024 * 1024 * 2 || !isImageTranscoding(srcFile)) {
                return srcFile;
            }
            File dstFile = provideTempFile(context, ".jpeg");
            if (SDCardUtils.transformSaveImage(srcFile, dstFile, Bitmap.CompressFormat.JPEG, 90)) {
                return dstFile;
            } else {
                SDCardUtils.delete(dstFile);
            }
        }
        return null;
    }


    private File provideTempFile(Context context) {
        return provideTempFile(context, null);
    }

    /**
     * Names the file up_<current millis>_<suffix> in the app cache directory; for example, millis
     * 123 and ".jpeg" give up_123_.jpeg. A null or empty suffix becomes .tmp, and the file itself
     * is not created here.
     */
    private File provideTempFile(Context context, String suffixName) {
        if (TextUtils.isEmpty(suffixName)) {
            suffixName = ".tmp";
        }
        String fileName = String.format(Locale.ENGLISH, "up_%1$d_%2$s", System.currentTimeMillis(), suffixName);
        File cacheP = context.getCacheDir();
        if (!cacheP.exists()) {
            cacheP.mkdirs();
        }
        return new File(cacheP, fileName);
    }

    private boolean isImageTranscoding(File src) {
        String fileType = FileTypeUtil.getFileType(src);
        return hasImageTranscoding(fileType);
    }

    private boolean isImageTranscoding(Context context, Uri src) {
        String fileType = FileTypeUtil.getFileType(context, src);
        return hasImageTranscoding(fileType);
    }

    /**
     * Uses the part after the last slash, so "image/png" and a bare "png" both give "png"; null or
     * empty gives false.
     */
    private boolean isImageTranscoding(String mimeType) {
        if (mimeType == null || mimeType.length() == 0) {
            return false;
        }
        String tmp[] = mimeType.split("/");
        return hasImageTranscoding(tmp[tmp.length - 1]);
    }

    /**
     * Only these three names match, compared without regard to case; every isImageTranscoding
     * overload ends in this check.
     */
    private boolean hasImageTranscoding(String fileType) {
        return fileType != null && fileType.length() != 0 && ("heic".equalsIgnoreCase(fileType)||"jpeg".equalsIgnoreCase(fileType)||"png".equalsIgnoreCase(fileType));
    }

    /**
     * Holds the values read from one MediaStore row; provideFile reads only mimeType.
     */
    static class MediaStoreSimple{
        final String id;
        final String name;
        final String mimeType;
        final Long dateTime;
        final String path;
        public MediaStoreSimple(final String id, final String name, final String mimeType,final Long dateTime,final String path) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.dateTime = dateTime;
            this.path = path;
        }
    }
}
