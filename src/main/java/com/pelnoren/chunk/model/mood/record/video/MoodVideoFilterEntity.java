/*
 * Describes one video filter by id, name string resource, icon drawable resource and color lookup
 * table resource. It also provides a lookup-table frame that decodes the table bitmap from the app
 * assets each time load() is called. The frame holds the AssetManager only through a weak
 * reference, so load() yields null once the manager is gone or when no filter was given. recycle()
 * releases a bitmap that load() produced.
 */
package com.pelnoren.chunk.model.mood.record.video;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.mc.videokit.kit.record.filter.MCCameraRecorderColorLookupTableFrame;
import com.mc.videokit.kit.record.filter.MCCameraRecorderColorLookupTableResource;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 视频滤镜实体
 */
public class MoodVideoFilterEntity {

    public final int id;
    public final int nameStringRes;
    public final int iconDrawableRes;
    public final MCCameraRecorderColorLookupTableResource resource;

    public MoodVideoFilterEntity(int id, int nameStringRes, int iconDrawableRes,
                                 MCCameraRecorderColorLookupTableResource resource) {
        this.id = id;
        this.nameStringRes = nameStringRes;
        this.iconDrawableRes = iconDrawableRes;
        this.resource = resource;
    }

    public static final class LookupTableFrameImpl extends MCCameraRecorderColorLookupTableFrame {

        /**
         * Weak so the frame does not keep the AssetManager alive by itself; load() must cope with
         * get() returning null.
         */
        private final WeakReference<AssetManager> MANAGER_REFERENCE;
        private final MoodConfig.VideoFilters FILTER;

        public LookupTableFrameImpl(AssetManager assetManager, MoodConfig.VideoFilters filter) {
            MANAGER_REFERENCE = new WeakReference<>(assetManager);
            FILTER = filter;
        }

        @Override
        public Bitmap load() {
            final AssetManager am = MANAGER_REFERENCE.get();
            Bitmap bitmap = null;
            if (am != null && FILTER != null) {
                InputStream inputStream = null;
                try {
                    // Any exception from opening the asset path or decoding it is caught and
                    // leaves bitmap null, and decodeStream returns null for data it cannot decode,
                    // so callers must handle a null result.
                    inputStream = am.open(FILTER.assetsPath);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {

                } finally {
                    SDCardUtils.closeSafely(inputStream);
                }
            }
            return bitmap;
        }

        @Override
        public void recycle(Bitmap bitmap) {
            // Skips null or already recycled bitmaps, so calling this twice with the same bitmap
            // does nothing the second time.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

}
