/*
 * Adapts LookupImage so a lookup-table frame supplies its bitmap through load and releases it
 * through recycle.
 */
package com.mc.videokit.kit.record.filter;

import android.graphics.Bitmap;

import com.mc.lut.LookupImage;

/**
 * 视频滤镜，查找表帧图片资源
 */

public abstract class MCCameraRecorderColorLookupTableFrame extends LookupImage {

    /**
     * Final, so subclasses cannot bypass load; every bitmap the base requests comes from it, and
     * recycleBitmap likewise always reaches recycle.
     */
    @Override
    public final Bitmap createBitmap() {
        return load();
    }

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
