package com.pelnoren.chunk.app.cosplay.compose.delegate;

import com.pelnoren.chunk.app.cosplay.compose.util.BitmapWithTag;

/**
 * 这里负责加载的回调.
 * 默认的是:
 * 要求拿到的bitmap的宽高达到被压缩的效果
 * 即 如果压缩原图为 300X300 , 则得到的bitmap宽均为300 , 高均为300.
 */
public interface LoadBitmapDelegate {
    /**
     * Returns the bitmap at the scaled size, with isNewCopy telling the caller whether it may
     * recycle it.
     */
    BitmapWithTag fetchBitmap(int reqWidth, int reqHeight, String path);
}
