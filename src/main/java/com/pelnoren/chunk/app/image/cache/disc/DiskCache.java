/*
 * Contract for a disk cache keyed by image URI. It can look up a cached file, save from a stream
 * with copy callbacks or from a bitmap, remove one entry, clear all entries and close.
 */
package com.pelnoren.chunk.app.image.cache.disc;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.image.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 磁盘缓存接口，定义磁盘的基础操作方法
 *
 */
public interface DiskCache {
    File getDirectory();

    File get(String imageUri);

    boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    boolean save(String imageUri, Bitmap bitmap) throws IOException;

    boolean remove(String imageUri);

    void clear();

    void close();
}
