package com.mc.videokit.kit.record.filter.makeup;

import android.graphics.Bitmap;

import com.mc.framecache.CachedFrame;

/**
 * 美妆帧图片资源
 */

public abstract class MCCameraRecorderMakeupFrame extends CachedFrame {

    /**
     * Final bridge from the cache's createBitmap to the subclass's load().
     */
    @Override
    public final Bitmap createBitmap() {
        return load();
    }

    /**
     * Final bridge from the cache's recycleBitmap to the subclass's recycle().
     */
    @Override
    public final void recycleBitmap(Bitmap bitmap) {
        recycle(bitmap);
    }

    /**
     * 返回被缓存的图片
     */
    public abstract Bitmap load();

    /**
     * 如果需要，可以将参数中的图片及时回收或释放资源
     */
    public abstract void recycle(Bitmap bitmap);

}
