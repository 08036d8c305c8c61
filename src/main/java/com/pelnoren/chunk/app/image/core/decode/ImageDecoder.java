package com.pelnoren.chunk.app.image.core.decode;

import android.graphics.Bitmap;

import com.pelnoren.chunk.app.image.core.download.IODownloadException;

import java.io.IOException;

/**
 * 用于将图片源数据解码为{@link Bitmap}
 */
public interface ImageDecoder {
    /**
     * 从src获取图片原始来源数据,根据源数据解码图片并返回{@link Bitmap}.
     *
     * @param imageDecodingInfo 包含关于目标图像，图像来源，解码选项和一些其他图像参数的信息.
     * @return 解码之后的图片
     * @throws IOException 读取源数据失败
     */
    Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException, IODownloadException;
}
