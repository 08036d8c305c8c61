package com.pelnoren.chunk.app.image.cache.disc.impl;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.image.cache.disc.DiskCache;
import com.pelnoren.chunk.app.image.cache.disc.naming.FileNameGenerator;
import com.pelnoren.chunk.app.image.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 不限大小的磁盘缓存：每个图片一个文件，文件名由{@link FileNameGenerator}根据imageUri生成
 */
public class UnlimitedDiskCache implements DiskCache {
    private static final String TEMP_SUFFIX = ".tmp";

    protected final File cacheDir;
    protected final FileNameGenerator fileNameGenerator;

    public UnlimitedDiskCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    /**
     * The file the uri is kept in; it exists only once the image has been saved.
     */
    @Override
    public File get(String imageUri) {
        return new File(cacheDir, fileNameGenerator.generate(imageUri));
    }

    /**
     * Written to a temporary file first and renamed when complete, so a reader never sees a
     * partly written image. The stream is not closed here.
     */
    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        File imageFile = get(imageUri);
        File tmpFile = new File(imageFile.getPath() + TEMP_SUFFIX);
        cacheDir.mkdirs();
        boolean saved = false;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), IoUtils.BUFFER_SIZE);
        try {
            saved = IoUtils.copyStream(imageStream, os, listener);
        } finally {
            IoUtils.closeSilently(os);
            saved = saved && tmpFile.renameTo(imageFile);
            if (!saved) {
                tmpFile.delete();
            }
        }
        return saved;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        File imageFile = get(imageUri);
        File tmpFile = new File(imageFile.getPath() + TEMP_SUFFIX);
        cacheDir.mkdirs();
        boolean saved;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), IoUtils.BUFFER_SIZE);
        try {
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            IoUtils.closeSilently(os);
        }
        saved = saved && tmpFile.renameTo(imageFile);
        if (!saved) {
            tmpFile.delete();
        }
        return saved;
    }

    @Override
    public boolean remove(String imageUri) {
        return get(imageUri).delete();
    }

    @Override
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public void close() {
    }
}
