package com.pelnoren.chunk.app.image.core.decode;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.image.core.assist.ViewScaleType;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;

/**
 * 解码一张图片所需的信息：从哪里读、解码到多大、怎样缩放
 */
public final class ImageDecodingInfo {

    final String imageUri;
    final ImageSize targetSize;
    final ViewScaleType viewScaleType;
    final ImageDownloader downloader;
    final ImageScaleType imageScaleType;
    final boolean considerExifParams;
    final Bitmap.Config bitmapConfig;

    /**
     * imageUri is what is read (it may be the disk-cached copy of the original URI).
     */
    public ImageDecodingInfo(String imageUri, ImageSize targetSize, ViewScaleType viewScaleType,
                             ImageDownloader downloader, DisplayImageOptions options) {
        this.imageUri = imageUri;
        this.targetSize = targetSize;
        this.viewScaleType = viewScaleType;
        this.downloader = downloader;
        this.imageScaleType = options.getImageScaleType();
        this.considerExifParams = options.isConsiderExifParams();
        this.bitmapConfig = options.getBitmapConfig();
    }
}
