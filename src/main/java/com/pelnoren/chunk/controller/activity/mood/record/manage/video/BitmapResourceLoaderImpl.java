/*
 * Turns a resource type and path into an image-loader URI and decodes it synchronously into a
 * bitmap for the preassembling resource-loader interface.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.video;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.mc.videokit.kit.preassembling.MCPreassemblingBitmapResourceLoader;

public final class BitmapResourceLoaderImpl implements MCPreassemblingBitmapResourceLoader {

    /**
     * Full ARGB_8888 colour, cached in memory but never written to disk, and shared by every load.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .build();

    @Override
    public Bitmap loadResourceBitmap(int resourceType, String path) {
        // resource types: 1 drawable, 0 assets, 2 file; anything else is used as given
        String uri = path;
        // With a type such as 3, no branch matches and the path goes to the loader unchanged, so
        // it must already be a full URI.
        if (resourceType == 1) {
            uri = ImageDownloader.Scheme.DRAWABLE.wrap(path);
        } else if (resourceType == 0) {
            uri = ImageDownloader.Scheme.ASSETS.wrap(path);
        } else if (resourceType == 2) {
            uri = ImageDownloader.Scheme.FILE.wrap(path);
        }
        // Blocks the calling thread until decoding finishes and returns the loader's result
        // directly.
        return ImageLoader.ins().loadImageSync(uri, mOptions);
    }

    @Override
    public void recycleBitmap(int resourceType, Bitmap bitmap) {
    }

}
