/*
 * Feeds an app asset into a MediaExtractor through an AssetFileDescriptor, and keeps that
 * descriptor open until it is replaced or released. The AssetManager is held weakly, so once it
 * has been collected both isAvailable and setDataSource fail.
 */
package com.mc.datasource;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaExtractor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AssetDataSource implements DataSource {
    public final String assetPath;
    public final WeakReference<AssetManager> assetManagerRef;

    /**
     * Stays open after a successful setDataSource because the extractor reads through its file
     * descriptor; it is null when nothing is held.
     */
    public AssetFileDescriptor descriptor;

    public AssetDataSource(AssetManager assetManager, String assetPath) {
        assetManagerRef = new WeakReference<>(assetManager);
        this.assetPath = assetPath;
    }

    @Override
    public boolean isAvailable() {
        final AssetManager assetManager = assetManagerRef.get();
        // An empty path counts as unavailable here, while setDataSource only rejects a null path.
        return assetManager != null && assetPath != null && assetPath.length() > 0;
    }

    @Override
    public synchronized void setDataSource(MediaExtractor extractor) throws IOException {
        synchronized (this) {
            // A descriptor from an earlier call is closed first, so repeated calls hold at most
            // one open descriptor.
            final AssetFileDescriptor oldDescriptor = descriptor;
            descriptor = null;
            if (oldDescriptor != null) {
                try {
                    oldDescriptor.close();
                } catch (Exception ignored) {
                }
            }
        }
        final AssetManager assetManager = assetManagerRef.get();
        if (assetManager == null || assetPath == null) {
            throw new FileNotFoundException("assetManager has been recycled or assetPath is null.");
        }
        // The descriptor covers the asset's byte range inside a larger file, which is why the
        // start offset and length are passed below.
        final AssetFileDescriptor descriptor = assetManager.openFd(assetPath);
        try {
            extractor.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        } catch (IOException e) {
            // On failure the new descriptor is closed before rethrowing, so it does not leak and
            // the field stays null.
            try {
                descriptor.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
        this.descriptor = descriptor;
    }

    @Override
    public synchronized void release() {
        final AssetFileDescriptor oldDescriptor = descriptor;
        descriptor = null;
        if (oldDescriptor != null) {
            try {
                oldDescriptor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
